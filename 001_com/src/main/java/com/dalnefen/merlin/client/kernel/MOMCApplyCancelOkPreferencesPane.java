/*
 * Holds a preferences pane whose content panel comes from the subclass and whose Apply, Cancel and
 * OK footer is loaded from a dialog resource, with both placed in one container. That container is
 * built lazily on the first call to getPanel or getPreferencesPanel. Loading the footer is what
 * assigns the three button fields, so the button accessors return null until the container exists.
 * The icon is likewise created once and cached; subclasses supply state, name, position, focus
 * component and content.
 */
package com.dalnefen.merlin.client.kernel;

import com.welrilia.dlgedit.loader.DialogResource;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Base class for preference panes. This class has built-in
 * support for the Ok/Cancel/Apply buttons for preference panes.
 * 
 */
public abstract class MOMCApplyCancelOkPreferencesPane extends MOUIRealmOwner
        implements MOMCPreferencesPaneInterface {

    public MOMCApplyCancelOkPreferencesPane(MOUIRealm realm) {
        super(realm);
        _init();
    }
    
    public abstract Icon createIcon();
    public abstract JPanel createPanel();
    
    public JPanel getPreferencesPanel() {
        // The cast holds because the content always comes from createPanel, which returns a
        // JPanel.
        return (JPanel) getPanelContainer().getPreferencePanel();
    }

    public JButton applyButton() {
        return _applyButton;
    }

    public JButton cancelButton() {
        return _cancelButton;
    }

    public JButton okButton() {
        return _okButton;
    }
    
    @Override
    public abstract MOMCPreferencesStateInterface getState();
    
    @Override
    public abstract void synchronizeState();
    
    @Override
    public Icon getIcon() {
        if (_icon == null) {
            _icon = createIcon();
        }
        return _icon;
    }

    @Override
    public abstract String getName();

    @Override
    public Component getPanel() {
        return getPanelContainer();
    }
    
    @Override
    public abstract int getPreferredPosition();
    
    @Override
    public abstract Component getInitialFocusComponent();

    @Override
    public boolean isResizable() {
        // Every pane of this type reports a fixed size.
        return false;
    }

    /**
     * The footer sits at SOUTH and the content at CENTER, and as focus cycle root the container
     * keeps Tab traversal inside the pane.
     */
    protected static class PanelAndButtonContainer extends JPanel {
        public PanelAndButtonContainer(JComponent buttonPanel) {
            setLayout(new BorderLayout());
            setOpaque(false);
            setFocusCycleRoot(true);
            _buttonPanel = buttonPanel;
            add(_buttonPanel, BorderLayout.SOUTH);
        }

        public JComponent getPreferencePanel() {
            return _prefPanel;
        }

        public void setPreferencePanel(JComponent panel) {
            // Passing the current panel again does nothing; passing null just removes the current
            // content.
            if (panel != _prefPanel) {
                if (_prefPanel != null) {
                    remove(_prefPanel);
                }
                _prefPanel = panel;
                if (panel != null) {
                    // The content gives up its own focus cycle so traversal flows between its
                    // fields and the footer buttons.
                    panel.setFocusCycleRoot(false);
                    panel.setFocusable(false);
                    add(panel, BorderLayout.CENTER);
                }
            }
        }

        private JComponent _buttonPanel, _prefPanel;
    }

    public JPanel createButtonPanel() {
        JPanel panel = DialogResource.load(MOMCApplyCancelOkPreferencesPane.class.getResourceAsStream("PrefsPanelFooter.gui_xml"));
        // These lookups depend on component names in the resource file; each result is cast to
        // JButton.
        _applyButton = (JButton)DialogResource.getComponentByName(panel, "_applyButton");
        _cancelButton = (JButton)DialogResource.getComponentByName(panel, "_cancelButton");
        _okButton = (JButton)DialogResource.getComponentByName(panel, "_okButton");
        panel.setFocusable(false);
        try {
            MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
            MOStyleInterface style = sMgr.getStyleForPath("panel");
            style.addComponent(panel);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }
        return panel;
    }

    protected PanelAndButtonContainer getPanelContainer() {
        if (_panelContainer == null) {
            // The footer is built first, so the button fields are already set when the subclass's
            // createPanel runs.
            _panelContainer = new PanelAndButtonContainer(createButtonPanel());
            _panelContainer.setPreferencePanel(createPanel());
        }
        return _panelContainer;
    }
    
    public static final String PANE_TITLE = "Units";
    
    private void _init() {

    }
    
    /**
     * Assigned only in createButtonPanel.
     */
    private JButton _okButton, _applyButton, _cancelButton;
    private Icon _icon;
    private PanelAndButtonContainer _panelContainer;
    
}
