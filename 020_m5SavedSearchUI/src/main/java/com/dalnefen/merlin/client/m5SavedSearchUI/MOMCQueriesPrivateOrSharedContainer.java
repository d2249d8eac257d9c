/*
 * Builds the saved-searches panel with private and shared lists on top of the generic collections
 * container. It supplies localized header and tooltip texts, a tree built with the queries
 * transfer handler, and an extra footer button for setting the login search. The constructor hands
 * the transfer handler to _init, which stores it and sets _isInitialized before calling
 * initialize. The superclass setup therefore runs only once the handler is available. The footer
 * controls are placed with GridBagConstraints in one row: the login button in column 4, the
 * sharing button in column 5 and the selector in column 6.
 */
package com.dalnefen.merlin.client.m5SavedSearchUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsPrivateOrSharedContainer;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsTree;
import com.dalnefen.views.MOIconButton;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.GridBagConstraints;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;

////////////////////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////////////////
public class MOMCQueriesPrivateOrSharedContainer
extends MOMCAbstractCollectionsPrivateOrSharedContainer
{

    /**
     * Each of these texts is passed to the localizer as a key through its own getter below.
     */
    public final static String ADD_QUERY_TOOLTIP = "Save Recent Search";
    public final static String ADD_QUERY_GROUP_TOOLTIP = "New Search Group";
    public final static String MAKE_PRIVATE_TOOLTIP = "Add Item to Private List";
    public final static String MAKE_PUBLIC_TOOLTIP = "Add Item to Shared List";
    public final static String PRIVATE_TOOLTIP = "Private Searches";
    public final static String PUBLIC_TOOLTIP = "Shared Searches";
    public final static String SET_LOGIN_QUERY_TOOLTIP = "Set search to run at login.";

    /**
     * False during the superclass constructor; initialize ignores calls until _init sets it.
     */
    private boolean _isInitialized;
    private JButton _setLoginButton;
    private MOMCQueriesTransferHandler _xferHandler;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public MOMCQueriesPrivateOrSharedContainer(MOUIRealm uiRealm,
            MOMCQueriesTransferHandler xferHandler)
    {
        super(uiRealm);
        _init(xferHandler);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public MOMCAbstractCollectionsTree createCollectionsTree() {
        // The tree is given the transfer handler that _init stored.
        return new MOMCQueriesEditorTree(uiRealm(), _xferHandler);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public String getHeaderLabelText() {
        return uiRealm().localizer().localize(this, "Saved Searches");
    }

    public String getAddButtonToolTip() {
        return uiRealm().localizer().localize(this, ADD_QUERY_TOOLTIP);
    }

    public String getRemoveButtonToolTip() {
        return uiRealm().localizer().localize(this, "Delete");
    }

    public String getAddGroupButtonToolTip() {
        return uiRealm().localizer().localize(this, ADD_QUERY_GROUP_TOOLTIP);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public String getMakePrivateButtonToolTip() {
        return uiRealm().localizer().localize(this, MAKE_PRIVATE_TOOLTIP);
    }

    public String getMakeSharedButtonToolTip() {
        return uiRealm().localizer().localize(this, MAKE_PUBLIC_TOOLTIP);
    }

    public String getPrivateButtonTooltip() {
        return uiRealm().localizer().localize(this, PRIVATE_TOOLTIP);
    }

    public String getSharedButtonTooltip() {
        return uiRealm().localizer().localize(this, PUBLIC_TOOLTIP);
    }
    
    public String getSetLoginQueryTooltip() {
        return uiRealm().localizer().localize(this, SET_LOGIN_QUERY_TOOLTIP);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public JButton getSetLoginQueryButton() {
        // Created on the first request and cached, so the footer and any other caller receive the
        // same button.
        if (_setLoginButton == null) {
            _setLoginButton = createSetLoginQueryButton();
        }
        return _setLoginButton;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public JComponent createEditorView() {
        JComponent retVal = super.createEditorView();
        // The superclass result must be a JScrollPane whose viewport view is a JTree; any other
        // structure makes these casts throw ClassCastException.
        JTree tree = (JTree)((JScrollPane)retVal).getViewport().getView();
        try  {
            MOStyleManager styleMgr = MOStyleManager.sharedStyleManager();
            // Moves the tree from the panel.tree style to the panel.sidebar style; a style failure
            // is only printed, and the view is returned as built.
            MOStyleInterface style = styleMgr.getStyleForPath("panel.tree");
            style.removeComponent(tree);
            style = styleMgr.getStyleForPath("panel.sidebar");
            style.addComponent(tree);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }

        return retVal;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public JComponent createFooterPanel() {
        JComponent retVal = super.createFooterPanel();
        // The button joins the superclass footer in column 4, just left of the sharing button in
        // column 5.
        Object gbc = createLoginQueryButtonConstraints();
        retVal.add(getSetLoginQueryButton(), gbc);
        return retVal;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    protected void initialize() {
        // Calls made before _init has set the flag, including any during the superclass
        // constructor, do nothing.
        if (_isInitialized) super.initialize();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    protected Object createChangeSharingButtonConstraints() {
        // Column 5, with no fill, anchored at the line end and given a 4-pixel right inset.
        // Weightx 0 keeps the column at its preferred width, and weighty 1 gives the cell spare
        // height while fill NONE keeps the button at its size.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 5;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = gbc.NONE;

        gbc.insets.top = CONTROL_PANEL_INSETS.top;
        gbc.insets.left = 0;
        gbc.insets.right = 4;
        gbc.insets.bottom = CONTROL_PANEL_INSETS.bottom;

        gbc.ipadx = gbc.ipady = 0;
        gbc.anchor = gbc.LINE_END;

        gbc.weightx = 0.0;
        gbc.weighty = 1.0;

        return gbc;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    protected JButton createSetLoginQueryButton() {
        // Icons are loaded from the resource prefix with type png, resolved relative to this
        // class; a style failure is only printed and the button is still returned.
        MOIconButton retVal = createIconButton();

        retVal.loadIconsForResourcePrefixAndType(
                "/com/merlinone/merlin/client/m5SavedSearchUI/DarkSetLoginQuery", "png", getClass());
        retVal.setToolTipText(getSetLoginQueryTooltip());

        try {
            MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath(
                    "button.iconbutton.setloginquery");
            style.addComponent(retVal);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }

        return retVal;
    }

    protected Object createLoginQueryButtonConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();
        // Column 4; all other settings match the sharing button's constraints.
        gbc.gridx = 4;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = gbc.NONE;

        gbc.insets.top = CONTROL_PANEL_INSETS.top;
        gbc.insets.left = 0;
        gbc.insets.right = 4;
        gbc.insets.bottom = CONTROL_PANEL_INSETS.bottom;

        gbc.ipadx = gbc.ipady = 0;
        gbc.anchor = gbc.LINE_END;

        gbc.weightx = 0.0;
        gbc.weighty = 1.0;

        return gbc;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    protected Object createSelectorConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();
        // Column 6, the last of the three, with a 3-pixel right inset instead of 4.
        gbc.gridx = 6;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = gbc.NONE;

        gbc.insets.top = CONTROL_PANEL_INSETS.top;
        gbc.insets.left = 0;
        gbc.insets.right = 3;
        gbc.insets.bottom = CONTROL_PANEL_INSETS.bottom;

        gbc.ipadx = gbc.ipady = 0;
        gbc.anchor = gbc.LINE_END;

        gbc.weightx = 0.0;
        gbc.weighty = 1.0;

        return gbc;
    }

    private void _init(MOMCQueriesTransferHandler xferHandler) {
        _xferHandler = xferHandler;
        // The flag is set before initialize is called, so this call runs the superclass setup.
        _isInitialized = true;
        initialize();
    }
}
