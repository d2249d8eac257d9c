/*
 * Builds the keyword preferences panel: a grid-bag layout with a header label and save and print
 * buttons on the top row, and the keyword list container spanning the full width below. Each child
 * is created lazily by its getter and cached in a field, so repeated calls return the same
 * instance. The constructor stores the realm before any getter runs, because the getters localize
 * text through it or pass it to the list container. The panel starts hidden, turns visible when
 * added to a displayable hierarchy and hidden when removed, and reports each real visibility
 * change as a "visible" property change.
 */
package com.dalnefen.merlin.client.m5KeywordMaintenance;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * <p>Description: THIS IS A SWING CLASS</p>
 *
 * <p>The primary container for the keyword UI: a header label,
 * save and print buttons, and the keyword list container.
 *
 */

public class MOMCKeywordPrefsContainer extends JPanel
{
    public static final String          KEYWORD_HEADER_TEXT = "Keywords";
    public static final String          PRINT_BUTTON_TOOLTIP_TEXT = "Print the keyword list...";
    public static final String          SAVE_BUTTON_TOOLTIP_TEXT = "Save the keyword list to a file...";

    /**
     * Must be assigned before any getter is called; every getter except the button factories
     * dereferences it.
     */
    private MOUIRealm                   _realm;
    private MOMCKeywordListContainer    _kwListContainer;
    private JLabel                      _kwHeader;
    private AbstractButton              _printButton;
    private AbstractButton              _saveButton;

    /** returns the UI realm for this display */
    public MOUIRealm uiRealm()
      { return _realm; }

    public MOMCKeywordListContainer getKeywordListContainer()
    {
        if (_kwListContainer == null)
            _kwListContainer = new MOMCKeywordListContainer(uiRealm());

        return _kwListContainer;
    }

    public JLabel getKeywordHeaderLabel()
    {
        if (_kwHeader == null) {
            // The localized header text is lowercased, so a localization returning "Keywords"
            // shows as "keywords".
            _kwHeader = new JLabel(uiRealm().localizer().localize(this, KEYWORD_HEADER_TEXT).toLowerCase());
            _kwHeader.setFont(_kwHeader.getFont().deriveFont(Font.BOLD));
            _kwHeader.setEnabled(false);
        }

        return _kwHeader;
    }

    public AbstractButton getPrintButton()
    {
        if (_printButton == null) {
            _printButton = MOMCKeywordViewUtils.createIconButtonWithStyle("button.iconbutton.keywordprefs.print");
            _printButton.setToolTipText(uiRealm().localizer().localize(this, PRINT_BUTTON_TOOLTIP_TEXT));
        }

        return _printButton;
    }

    public AbstractButton getSaveButton()
    {
        if (_saveButton == null) {
            _saveButton = MOMCKeywordViewUtils.createIconButtonWithStyle("button.iconbutton.keywordprefs.save");
            _saveButton.setToolTipText(uiRealm().localizer().localize(this, SAVE_BUTTON_TOOLTIP_TEXT));
        }

        return _saveButton;
    }

    /**
     * Focus is passed to the list container because this panel is made non-focusable in _init; the
     * shared menu bar is then asked to validate its items.
     */
    public void requestFocus()
    {
        getKeywordListContainer().requestFocus();
        uiRealm().menuManager().sharedMenuBar().validateMenuItems();
    }

    /** shows the panel when it is added to a displayable hierarchy */
    public void addNotify()
    {
        super.addNotify();
        setVisible(true);
    }

    /** hides the panel when it is removed from a displayable hierarchy */
    public void removeNotify()
    {
        super.removeNotify();
        setVisible(false);
    }

    public void setVisible(boolean flag)
    {
        // The old value is read before the super call changes it, so the event fires only on a
        // real change: calling setVisible(true) on a visible panel fires nothing.
        boolean oldVal = isVisible();
        super.setVisible(flag);
        if (oldVal != flag) { firePropertyChange("visible", oldVal, flag); }
    }

    protected void addDefaultComponents()
    {
        // Grid: row 0 holds the header in column 0, save in column 1 and print in column 2; row 1
        // holds the list across all three columns.
        add(getKeywordHeaderLabel(), getKeywordHeaderConstraints());
        add(getSaveButton(), getSaveButtonConstraints());
        add(getPrintButton(), getPrintButtonConstraints());
        add(getKeywordListContainer(), getKeywordListContainerConstraints());
    }

    protected void configureStyle()
    {
        try {
            MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("panel");
            style.addComponent(this);
        } catch (MOStyleException se) {
            // A style lookup failure is only printed; the panel is still built, just without the
            // "panel" style applied.
            se.printStackTrace();
        }
    }

    protected Object getKeywordListContainerConstraints()
    {
        java.awt.GridBagConstraints gbc = new java.awt.GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        // Spanning three columns places the list under the header and both buttons; its weighty of
        // 1.0 is the only nonzero vertical weight, so row 1 takes all extra height.
        gbc.gridwidth = 3;
        gbc.gridheight = 1;
        gbc.fill = java.awt.GridBagConstraints.BOTH;
        gbc.insets.top = 0;
        gbc.insets.left = 0;
        gbc.insets.bottom = 0;
        gbc.insets.right = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = java.awt.GridBagConstraints.LINE_START;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        return gbc;
    }

    protected Object getKeywordHeaderConstraints()
    {
        java.awt.GridBagConstraints gbc = new java.awt.GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 6;
        gbc.insets.left = 24;
        gbc.insets.bottom = 6;
        gbc.insets.right = 6;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = java.awt.GridBagConstraints.CENTER;
        // The header's weightx of 1.0 against the buttons' 0.0 gives column 0 the extra width,
        // pushing both buttons toward the right edge.
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        return gbc;
    }

    protected Object getPrintButtonConstraints()
    {
        java.awt.GridBagConstraints gbc = new java.awt.GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = java.awt.GridBagConstraints.NONE;
        gbc.insets.top = 6;
        gbc.insets.left = 0;
        gbc.insets.bottom = 6;
        // The 16-pixel right inset puts more space after print, the last button, than the 6 pixels
        // between save and print.
        gbc.insets.right = 16;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = java.awt.GridBagConstraints.CENTER;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        return gbc;
    }

    protected Object getSaveButtonConstraints()
    {
        java.awt.GridBagConstraints gbc = new java.awt.GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = java.awt.GridBagConstraints.NONE;
        gbc.insets.top = 6;
        gbc.insets.left = 0;
        gbc.insets.bottom = 6;
        gbc.insets.right = 6;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = java.awt.GridBagConstraints.EAST;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        return gbc;
    }

    private void _init(MOUIRealm uiRealm)
    {
        // Set first because addDefaultComponents below calls getters that use the realm.
        _realm = uiRealm; 

        // Not focusable itself; requestFocus redirects focus to the list container.
        setFocusable(false);

        setLayout(new GridBagLayout());
        setBorder(new javax.swing.border.EmptyBorder(10,0,10,0));
        configureStyle();
        
        // Hidden while the children are added; addNotify shows the panel once it joins a
        // displayable hierarchy.
        setVisible(false);
        addDefaultComponents();
    }

    /** basic constructor */
    public MOMCKeywordPrefsContainer(MOUIRealm uiRealm)
      { super(); _init(uiRealm); }
}
