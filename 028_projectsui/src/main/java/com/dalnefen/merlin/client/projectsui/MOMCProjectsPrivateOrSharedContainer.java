package com.dalnefen.merlin.client.projectsui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsPrivateOrSharedContainer;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsTree;
import com.dalnefen.views.MOGlassButtonGroupContainer;
import com.dalnefen.views.MOIconButton;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;

/** A projects tree container with private and shared item lists. */
public class MOMCProjectsPrivateOrSharedContainer extends MOMCAbstractCollectionsPrivateOrSharedContainer {
    /**
     * Tooltip text for 'new project' button.
     * 
     * Like all tooltip constants, this should not be used directly.
     * Use {@link #getAddButtonToolTip()} instead so that you
     * respect the localized string overrides.
     */
    public static final String ADD_PROJECT_TOOLTIP = "New Project";
    /**
     * Tooltip text for 'new project group' button.
     * 
     * Like all tooltip constants, this should not be used directly.
     * Use {@link #getAddGroupButtonToolTip()} instead so that you
     * respect the localized string overrides.
     */
    public static final String ADD_PROJECT_GROUP_TOOLTIP = "New Project Group";
    /**
     * Tooltip text for 'edit displayed users' button.
     * 
     * Like all tooltip constants, this should not be used directly.
     * Use {@link #getEditDisplayedUsersTooltip()} instead so that you
     * respect the localized string overrides.
     */
    public static final String EDIT_DISPLAYED_USERS_TOOLTIP = "Select Items to Display";
    
    /**
     * Tooltip text for 'make private' button.
     * 
     * Like all tooltip constants, this should not be used directly.
     * Use {@link #getMakePrivateButtonToolTip()} instead so that you
     * respect the localized string overrides.
     */
    public static final String MAKE_PRIVATE_TOOLTIP = "Add Item to Private List";

    /**
     * Tooltip text for 'make shared' button.
     * 
     * Like all tooltip constants, this should not be used directly.
     * Use {@link #getMakeSharedButtonToolTip()} instead so that you
     * respect the localized string overrides.
     */
    public static final String MAKE_PUBLIC_TOOLTIP = "Add Item to Shared List";

    /**
     * Tooltip text for 'private' button.
     * 
     * Like all tooltip constants, this should not be used directly.
     * Use {@link #getPrivateButtonTooltip()} instead so that you
     * respect the localized string overrides.
     */
    public static final String PRIVATE_TOOLTIP = "Private Projects";

    /**
     * Tooltip text for 'shared' button.
     * 
     * Like all tooltip constants, this should not be used directly.
     * Use {@link #getSharedButtonTooltip()} instead so that you
     * respect the localized string overrides.
     */
    public static final String PUBLIC_TOOLTIP = "Shared Projects";

    /**
     * Tooltip text for the 'other users' projects' button.
     * 
     * Like all tooltip constants, this should not be used directly.
     * Use {@link #getOtherUsersButton()} instead so that you
     * respect the localized string overrides. 
    */
    public static final String VIEW_OTHER_USERS_PROJECTS_TEXT = "View User Projects";

    /**
     * View mode returned by {@link #getViewMode()} to indicate that
     * the user has selected the 'other users' button.
     */
    protected static final int OTHER_USERS_VIEW = 3;

    /**
     * Stays false until the subclass constructor has run _init, so any initialize() call made
     * during super(uiRealm) is skipped while _xferHandler is still null.
     */
    private boolean _isInitialized;
    private MOMCProjectsTransferHandler _xferHandler;
    private AbstractButton _otherUsersButton;
    private JButton _editDisplayedUsersButton;
    
    public MOMCProjectsPrivateOrSharedContainer(MOUIRealm uiRealm, MOMCProjectsTransferHandler xferHandler) {
        super(uiRealm);
        _init(xferHandler);
    }
    
    public MOMCAbstractCollectionsTree createCollectionsTree() {
        return new MOMCProjectsEditorTree(uiRealm(), _xferHandler);
    }

    public String getHeaderLabelText() {
        return uiRealm().localizer().localize(this, "Projects");
    }

    public String getAddButtonToolTip() {
        return uiRealm().localizer().localize(this, ADD_PROJECT_TOOLTIP);
    }

    public String getRemoveButtonToolTip() {
        return uiRealm().localizer().localize(this, "Delete");
    }

    public String getAddGroupButtonToolTip() {
        return uiRealm().localizer().localize(this, ADD_PROJECT_GROUP_TOOLTIP);
    }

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
    
    /** Returns the tool tip for the edit displayed users button. */
    public String getEditDisplayedUsersTooltip() {
        return uiRealm().localizer().localize(this, EDIT_DISPLAYED_USERS_TOOLTIP);
    }
    
    /** Returns the edit displayed users button. This button is where 
     * styling can be set for the button used to edit displayed users when the "Other Users" button visible on
     * projects.
     */
    public JButton getEditDisplayedUsersButton() {
        // Built lazily on first use and cached, so every later call returns the same styled
        // instance.
        if (_editDisplayedUsersButton ==  null) {
            MOIconButton retVal = createIconButton();
            retVal.loadIconsForResourcePrefixAndType("/com/dalnefen/merlin/client/projectsui/DarkEditDisplayedUsersIcon", "png", getClass());
            retVal.setToolTipText(getEditDisplayedUsersTooltip());
            
            try {
                MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("button.iconbutton.editdisplayedusers");
                style.addComponent(retVal);
            } catch  (MOStyleException se) {
                // If the style cannot be found, the button is still cached and returned, only
                // without that style.
                se.printStackTrace();
            }
            _editDisplayedUsersButton = retVal;
        }
        return _editDisplayedUsersButton;
    }

    
    /** Creates the editor view from the superclass and moves its tree
     *  from the tree style to the sidebar style.
     */    
    public JComponent createEditorView() {
        JComponent retVal = super.createEditorView();
        // Assumes the superclass view is a JScrollPane whose viewport holds a JTree; any other
        // view would throw ClassCastException here.
        JTree tree = (JTree)((JScrollPane)retVal).getViewport().getView();
        try {
            MOStyleManager styleMgr = MOStyleManager.sharedStyleManager();
            MOStyleInterface style = styleMgr.getStyleForPath("panel.tree");
            // The tree is taken out of the tree style before it joins the sidebar style. If the
            // style lookup fails, the tree keeps whatever style it had when the exception was
            // thrown.
            style.removeComponent(tree);
            style = styleMgr.getStyleForPath("panel.sidebar");
            style.addComponent(tree);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }
        return retVal;
    }
        
    /** Returns true if the 'other users projects' button is shown in the selector control. */
    public boolean isOtherUsersModeEnabled() {
        // Membership in the selector control is the only record of whether this mode is on; no
        // separate flag is kept.
        return getOtherUsersButton().getParent() == getSelectorControl();        
    }

    /** Sets whether user selection mode is enabled.
      * When enabled, the 'other users projects' button is added to the container's
      * button bar.
      * @see #getOtherUsersButton()
      */
    public void setOtherUsersModeEnabled(boolean isEnabled) {
        // The check against the current state keeps the button from being added twice or removed
        // when it is absent.
        if (isEnabled != isOtherUsersModeEnabled()) {
            if (isEnabled) {
                getSelectorControl().add(getOtherUsersButton());
            } else {
                getSelectorControl().remove(getOtherUsersButton());
            }
        }
    }

    public AbstractButton getOtherUsersButton() {
        if (_otherUsersButton == null) {
            ImageIcon icon = new ImageIcon(uiRealm().resourceManager().getImageResourceWithName(this, "/com/dalnefen/merlin/client/projectsui/OtherUsersIcon"));

            // make sure the selector control exists before the button is created
            getSelectorControl();
            _otherUsersButton = MOGlassButtonGroupContainer.createIconButton(JToggleButton.class, icon);
            _otherUsersButton.setToolTipText(uiRealm().localizer().localize(this, VIEW_OTHER_USERS_PROJECTS_TEXT));
            _otherUsersButton.setFocusable(false);
        }
        return _otherUsersButton;
    }

    public void updateChangeSharingButton() {
        JButton button = getChangeSharingButton();
        // In other-users view the sharing button takes on the look of the edit-displayed-users
        // button and stays enabled. Every other mode uses the superclass rules.
        if (button != null && getViewMode() == OTHER_USERS_VIEW) {
            configureButtonAppearanceFrom(button, getEditDisplayedUsersButton());
            button.setEnabled(true);
        } else {
            super.updateChangeSharingButton();
        }
    }
    
    
    /* inherited javadoc */
    protected void initialize() {
        // Skips the superclass setup while _isInitialized is false, which includes any call from
        // the superclass constructor; _init calls this again once _xferHandler is set so the tree
        // is built with the handler.
        if (_isInitialized) {
            super.initialize();
        }
    }

    /* inherited javadoc */
    protected int getViewMode() {
        // A selected other-users toggle overrides whatever mode the superclass would report.
        if (getOtherUsersButton().isSelected()) {
            return OTHER_USERS_VIEW;
        } else {
            return super.getViewMode();
        }
    }
            
    /**
     * The handler has to be stored before initialize() runs, because createCollectionsTree()
     * passes _xferHandler to the new tree.
     */
    private void _init(MOMCProjectsTransferHandler xferHandler) {
        _xferHandler = xferHandler;
        _isInitialized = true;
        initialize();
    }
}
