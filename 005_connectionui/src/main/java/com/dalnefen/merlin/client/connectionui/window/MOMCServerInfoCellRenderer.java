/*
 * Renders each server entry in a JList as a two-row panel: a bold name above a dimmed URL built
 * from protocol, address and optional port, plus an info button that shows only on the selected
 * row. The renderer asks the supplied default renderer to draw an empty string, then copies that
 * component's foreground and background so the rows match the list's look. One panel is built
 * lazily and reused for every cell, so its text and last selection state carry over between calls.
 * The edit button is exposed so the owner reaches the same instance the panel draws.
 */
package com.dalnefen.merlin.client.connectionui.window;

import com.dalnefen.merlin.core.MOMCServerInfoInterface;
import com.dalnefen.views.MOIconButton;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

class MOMCServerInfoCellRenderer implements ListCellRenderer {

    /**
     * Passed to the default renderer in place of the real value, so that renderer supplies only
     * selection-aware colours and never formats the server info itself.
     */
    private static final String DEFAULT_VALUE = "";
	private ListCellRenderer _defaultRenderer;
	private ServerInfoComponent _rendererComponent;
	
	public MOMCServerInfoCellRenderer(ListCellRenderer defaultRenderer) {
		_defaultRenderer = defaultRenderer;
	}
	
	public AbstractButton getEditButton() {
	    return getRendererComponent().getEditButton();
	}
	
	public Component getListCellRendererComponent(JList list, 
            Object value, 
            int index, 
            boolean isSelected,
            boolean cellHasFocus) {
	    
	    // This component is consulted only for its colours and is never returned.
	    Component defaultComp = _defaultRenderer.getListCellRendererComponent(list, DEFAULT_VALUE, index, isSelected, cellHasFocus);
	    // Values that are not server infos become null, which configureForServerInfo ignores, so
	    // the panel keeps whatever text and selection the previous cell left in it.
	    MOMCServerInfoInterface serverInfo = (value instanceof MOMCServerInfoInterface) ? (MOMCServerInfoInterface) value : null;
	    ServerInfoComponent thisComp = getRendererComponent();
	    thisComp.configureForServerInfo(serverInfo, isSelected);
	    thisComp.setForeground(defaultComp.getForeground());
	    thisComp.setBackground(defaultComp.getBackground());
	    return thisComp;
	}
	
	/**
	 * Builds the one shared panel on first use, so getEditButton and rendering always see the same
	 * instance, whichever is called first.
	 */
	private ServerInfoComponent getRendererComponent() {
	    if (_rendererComponent == null) {
	        _rendererComponent = new ServerInfoComponent();
	    }
	    return _rendererComponent;
	}

    /**
     * Uses a GridBagLayout where column 1 holds the name (row 0) and the address (row 1), and
     * column 10 holds the button spanning both rows.
     */
    private static class ServerInfoComponent extends JPanel {
        
        private static final int GAP = 4;
        private JLabel _nameLabel;
        private JLabel _netAddressLabel;
        /**
         * Starts false, which matches the freshly built state: the button is hidden and the labels
         * carry their styled colours.
         */
        private boolean _wasSelected;
        private Color _notSelectedAddrFg;
        private Color _notSelectedNameFg;
        private AbstractButton _editButton;

        
        public ServerInfoComponent() {
            setLayout(new GridBagLayout());
            addDefaultComponents();
        }
        
        public void configureForServerInfo(MOMCServerInfoInterface info, boolean isSelected) {
            if (info == null) {
                return;
            }
            getNameLabel().setText(info.serverName());            
            getNetAddressLabel().setText(formatNetworkAddress(info));
            setSelected(isSelected);
        }

        private void addDefaultComponents() {
            add(getNameLabel(), getNameLabelConstraints());
            add(getNetAddressLabel(), getNetAddressConstraints());
            add(getEditButton(), getEditButtonConstraints());
        }
        
        /**
         * Registers the label with the named style from the shared manager, then clears its
         * background so the panel's background shows through. If the style lookup fails, the stack
         * trace is printed and a plain label is returned.
         */
        private JLabel createLabelWithStyle(String styleName) {
            JLabel retVal = new JLabel();
            try {
                MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath(styleName);
                style.addComponent(retVal);
                retVal.setBackground(null);
            } catch (MOStyleException se) {
                se.printStackTrace();
            }
            return retVal;
        }

        private String formatNetworkAddress(MOMCServerInfoInterface info) {
            // kProtocolHttps means https; any other value falls back to http.
            String proto = info.protocol() == MOMCServerInfoInterface.kProtocolHttps ? "https" : "http"; 
            String addr = info.networkAddress(); 
            String port = info.httpPort() != null ? (new StringBuffer().append(":").append(info.httpPort().toString()).toString()) : "";  
            
            return new StringBuffer().append(proto).append("://").append(addr).append(port).toString();            
        }
        
        private AbstractButton getEditButton() {
            if (_editButton == null) {
                MOIconButton button = new MOIconButton();
                // Loads the icon images from resources beside this renderer class, using the given
                // name prefix and png type.
                button.loadIconsForResourcePrefixAndType("InfoIcon-Light16-", "png", MOMCServerInfoCellRenderer.class);
                button.setVisible(false);
                _editButton = button;
            }
            return _editButton;
        }
        
        private Object getEditButtonConstraints() {
            GridBagConstraints gbc = new GridBagConstraints();
            // Columns 2 to 9 hold nothing and so take no width, which places the button directly
            // right of the labels.
            gbc.gridx = 10;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            // Spanning both label rows with CENTER anchor centres the button vertically against
            // the name and address together.
            gbc.gridheight = 2;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets.top = 2;
            gbc.insets.left = 2;
            gbc.insets.right = 8;
            gbc.insets.bottom = 0;
            gbc.ipadx = 0;
            gbc.ipady = 0;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.weightx = 0;
            gbc.weighty = 0.0;
            return gbc;
        }

        private JLabel getNameLabel() {
            if (_nameLabel == null) { 
                _nameLabel = createLabelWithStyle("label.largetext.strong");
            }
            return _nameLabel;
        }
        
        private Object getNameLabelConstraints() {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets.top = GAP; 
            gbc.insets.left = 8; 
            gbc.insets.right = 2;
            gbc.insets.bottom = 0;
            gbc.ipadx = 0;
            gbc.ipady = 0;
            gbc.anchor = GridBagConstraints.LINE_START;
            // A weight of 1.0 gives the label column all extra width, pushing the button to the
            // right edge.
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;
            return gbc;
        }
        
        private JLabel getNetAddressLabel() {
            if (_netAddressLabel == null) { 
                _netAddressLabel = createLabelWithStyle("label.smalltext.dimmed");
            }
            return _netAddressLabel;
        }
        
        private Object getNetAddressConstraints() {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 1;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets.top = 0; 
            gbc.insets.left = 8; 
            gbc.insets.right = 2;
            gbc.insets.bottom = GAP;
            gbc.ipadx = 0;
            gbc.ipady = 0;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;
            return gbc;
        }
        
        // Remembers the unselected label colours so they can be restored when the row is deselected.
        private void setSelected(boolean isSelected) {
            // Acting only on a change matters: handling selected twice in a row would save the
            // already-nulled foregrounds and later restore null instead of the styled colours.
            if (isSelected != _wasSelected) {
                if (isSelected) {
                    _notSelectedAddrFg = getNetAddressLabel().getForeground();
                    _notSelectedNameFg = getNameLabel().getForeground();
                    // A null foreground makes the label inherit the panel's foreground, which was
                    // copied from the default renderer's selected colour.
                    getNetAddressLabel().setForeground(null);
                    getNameLabel().setForeground(null);
                    getEditButton().setVisible(true);
                } else {
                    getNameLabel().setForeground(_notSelectedNameFg);
                    getNetAddressLabel().setForeground(_notSelectedAddrFg);
                    getEditButton().setVisible(false);
                }
                _wasSelected = isSelected;
            }
        }

    }


}
