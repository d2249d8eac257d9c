package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOAddRemoveButtonPanel;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.RoundRectangle2D;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;

/**
 * Panel of history entries laid out in one GridBag column: header at row 2, list region at row 49,
 * add/remove buttons at row 99, so subclasses can insert rows between them.
 */
public class MOMCAbstractPicuseEntriesPanel extends JPanel {

    // subclasses of MOMCAbstractPicuseEntryComponent can use this to create
    // rounded rectangular panels w/ painted background
    protected static final int ROUND_CORNER_RADIUS = 5;

    private JComponent _headerPanel;
    private JList _list;
    private MOAddRemoveButtonPanel _addRemovePanel;
    private MOUIRealm _realm;
    private JScrollPane _scrollPane;
    
    /**
     * Order matters: components must exist before the style is applied, and the add/remove buttons
     * must exist before key bindings that click them.
     */
    public MOMCAbstractPicuseEntriesPanel(MOUIRealm uiRealm) {
        _realm = uiRealm;
        setLayout(new GridBagLayout());
        setFocusable(false);
        addDefaultComponents();
        configureStyle();
        configureKeyBindings();
    }
    
    public MOUIRealm uiRealm() {
        return _realm;
    }

    public JComponent getHeaderPanel() {
        return _headerPanel;
    }

    /**
     * Removes the old header before adding the new one; passing null just removes the current
     * header.
     */
    public void setHeaderPanel(JComponent headerPanel) {
        if (headerPanel != _headerPanel) {
            if (_headerPanel != null)
                remove(_headerPanel);

            _headerPanel = headerPanel;
            if (headerPanel != null)
                add(headerPanel, getHeaderPanelConstraints());
        }
    }
    
    /**
     * Created lazily through createList so a subclass override is used even when called during
     * construction.
     */
    public JList getList() {
        if (_list  == null)
            _list = createList();

        return _list;
    }

    public AbstractButton getAddButton() {
        return getAddRemovePanel().getAddButton();
    }

    public AbstractButton getRemoveButton() {
        return getAddRemovePanel().getRemoveButton();
    }

    /**
     * Gets the background color which this panel should be painted to create an
     * overall effect with the entry rows. The default implementation returns
     * null.
     *
     * @return A <CODE>Color</CODE> to use as the background paint color.
     */
    public Color getPanelBackgroundColor() {
        return null;
    }

    /**
     * Sets the background color which this panel should be painted. This is not
     * implemented by this class, so it does nothing.
     *
     * @param c - A color to use as the background color for the painting this
     * panel.
     */
    public void setPanelBackgroundColor(Color c) {
    }

    /**
     * Focus is sent to the list, since this panel itself is not focusable.
     */
    public void requestFocus()  {
        getList().requestFocus();
    }

    /**
     * An inner-class implementation which can be assigned as the value of fields
     * of type <CODE>EntriesList</CODE>. This subclass is implemented so other
     * code does not need to worry about assigning the correct implementation class
     * in the <CODE>MOMCAbstractPicuseEntriesPanel.createList()</CODE> method.
     */
    protected static class EntriesList extends MOMCAbstractPicuseEntriesJList
    {
        public EntriesList(MOUIRealm uiRealm) {
            super(uiRealm);
        }
    }

    /**
     * The header is only defaulted when none is set, so a header installed earlier is kept.
     */
    protected void addDefaultComponents() {
        add(getListRegion(), getListRegionConstraints());
        add(getAddRemovePanel(), getAddRemovePanelConstraints());

        if (getHeaderPanel() == null)
            setHeaderPanel(createDefaultHeaderPanel());
    }

    /**
     * Bindings use WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the shortcuts fire while any child such
     * as the list has focus, not only this unfocusable panel.
     */
    protected void configureKeyBindings() {
        String addItemCmd = "_addItem";
        String removeItemCmd = "_removeItem";
        // forward key bindings from this panel to add/remove buttons

        //create key bindings
        final int menuShortcutKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

        //bind cmd-= to the add command and cmd-- to the remove command
        InputMap iMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // The modifier is the platform menu shortcut key, for example Command on macOS and Control
        // elsewhere.
        iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, menuShortcutKeyMask), addItemCmd);
        iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, menuShortcutKeyMask), removeItemCmd);

        // action map
        ActionMap aMap = getActionMap();
        // doClick goes through the button's own action listeners and enabled state, so the
        // shortcut behaves the same as a click.
        aMap.put(addItemCmd, new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                getAddButton().doClick();
            }
        });
        aMap.put(removeItemCmd, new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                getRemoveButton().doClick();
            }
        });
    }

    /**
     * A missing style only prints the stack trace; the panel is still built unstyled.
     */
    protected void configureStyle() {
        MOStyleInterface styleForEntriesList = null;
        try {
            styleForEntriesList = MOStyleManager.sharedStyleManager().getStyleForPath("panel.history.entrieslist");
            styleForEntriesList.addComponent(this);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }
    }

    /**
     * The default header is an 8-pixel-high spacer with zero preferred width; the fill and weight
     * of its constraints stretch it across the panel.
     */
    protected JComponent createDefaultHeaderPanel() {
        JPanel retVal = new JPanel()
        {
            // allows a panel to grow to its maximum width, but preferred height.
            public Dimension getMaximumSize() {
                // An explicitly set maximum size wins; otherwise the height is capped at the
                // preferred height, so the spacer never grows taller than 8 pixels.
                Dimension sz = super.getMaximumSize();
                if (isMaximumSizeSet())
                    return sz;

                Dimension prefSize = getPreferredSize();
                if (sz.height > prefSize.height)
                    sz.height = prefSize.height;

                return sz;
            }
        };
        retVal.setBackground(null);
        retVal.setForeground(null);
        retVal.setFocusable(false);
        retVal.setPreferredSize(new Dimension(0, 8));
        return retVal;
    }

    protected JList createList() {
        return new EntriesList(uiRealm());
    }

    protected MOAddRemoveButtonPanel getAddRemovePanel() {
        if (_addRemovePanel == null)
            _addRemovePanel = new MOAddRemoveButtonPanel();
        return _addRemovePanel;
    }

    protected Object getAddRemovePanelConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        // Row 99 keeps the buttons below the list (row 49) and header (row 2) regardless of add
        // order.
        gbc.gridy = 99;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 0;
        // Only this row gets the bottom inset, so the button bar closes the panel's padding.
        gbc.insets.left = getInsetsForPositioningChildren().left;
        gbc.insets.right = getInsetsForPositioningChildren().right;
        gbc.insets.bottom = getInsetsForPositioningChildren().bottom;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        return gbc;
    }

    /**
     * Gets the insets in pixels which will be used in positioning
     * this panel's subcomponents.
     *
     * @return An <CODE>Insets</CODE> object.
     */
    protected Insets getInsetsForPositioningChildren() {
        // Subclasses can override this to change the padding around every child row.
        return new Insets(5,5,5,5);
    }

    protected Object getHeaderPanelConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 0;
        gbc.insets.left = getInsetsForPositioningChildren().left;
        gbc.insets.right = getInsetsForPositioningChildren().right;
        gbc.insets.bottom = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        return gbc;
    }

    protected JComponent getListRegion() {
        return getScrollPane();
    }

    protected Object getListRegionConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 49;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 0;
        gbc.insets.left = getInsetsForPositioningChildren().left;
        gbc.insets.right = getInsetsForPositioningChildren().right;
        gbc.insets.bottom = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 1.0;
        // The only nonzero weighty in the layout, so the list region takes all extra vertical
        // space.
        gbc.weighty = 10.0;
        return gbc;
    }

    /**
     * Scroll pane and viewport get null colours and font so they inherit from this panel and let
     * its painted background show through.
     */
    protected JScrollPane getScrollPane() {
        if (_scrollPane  == null) {
            _scrollPane = new JScrollPane(getList());
            _scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            _scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            _scrollPane.setBorder(null);
            _scrollPane.setBackground(null);
            _scrollPane.setForeground(null);
            _scrollPane.setFont(null);
            _scrollPane.setFocusable(false);

            JViewport vp = _scrollPane.getViewport();
            vp.setBackground(null);
            vp.setForeground(null);
            vp.setFont(null);
            vp.setFocusable(false);
        }
        
        return _scrollPane;
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D)g;

        // determine where the panel's background should be painted
        // (considering its insets and the label comp's bounds)
        Dimension size = getSize();
        Insets insets = getInsets();
        // The rectangle is always empty, so the top inset becomes 0 and painting starts at the top
        // edge, ignoring the border's top inset.
        Rectangle labelCompBounds = new Rectangle(0,0,0,0);
        insets.top = labelCompBounds.y + labelCompBounds.height;
        Point loc = new Point(insets.left, insets.top);
        size.width -= insets.left + insets.right;
        size.height -= insets.top + insets.bottom;

        Stroke stroke = g2d.getStroke();
        g.setColor(getBackground());

        // Only set a custom stroke if we're not rendering through Quartz.
        if (!Boolean.valueOf(System.getProperty("apple.awt.graphics.UseQuartz", "false")))
            g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL));
        // Width and height shrink by 1 so the shape fits inside the component; corner arc diameter
        // is 2*5 = 10 pixels.
        RoundRectangle2D roundRect = new RoundRectangle2D.Float(
            loc.x, loc.y, size.width-1, size.height-1,
            (float)ROUND_CORNER_RADIUS*2, (float)ROUND_CORNER_RADIUS*2);
        g2d.fill(roundRect);
        // Restores the caller's stroke, since the Graphics is shared with later painting.
        g2d.setStroke(stroke);
    }
}
