/*
 * Extends the collections container with a private/shared view switch and a single change-sharing
 * button in the footer. The switch is a button group holding two toggle buttons, and the current
 * view mode comes from whichever toggle is selected. The change-sharing button has no look of its
 * own: on each update it copies the action, text, tooltip and icons of one of two prototype
 * buttons, make-private or make-shared, depending on the mode. It is enabled only when the tree
 * has a selected node and the permissions allow sharing or unsharing. Every control is built
 * lazily by its getter, so the first call to a getter creates it.
 */
package com.dalnefen.merlin.client.m5Collections;

import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOGlassButtonGroupContainer;
import com.dalnefen.views.MOIconButton;
import com.dalnefen.views.MOTree;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.GridBagConstraints;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;

public abstract class MOMCAbstractCollectionsPrivateOrSharedContainer extends MOMCAbstractCollectionsContainer {

    /**
     * View mode codes returned by getViewMode; -1 there means neither toggle is selected.
     */
    protected static int      PRIVATE_VIEW = 0;
    protected static int      PUBLIC_VIEW  = 1;

    private MOGlassButtonGroupContainer _selector;
    private AbstractButton              _privateButton;
    private AbstractButton              _publicButton;
    /**
     * The only sharing button placed in the footer; the make-private and make-shared buttons below
     * serve only as prototypes whose appearance it copies.
     */
    private JButton                     _changeSharingButton;

    private JButton                     _makePrivateButton;
    private JButton                     _makeSharedButton;

    /**
     * No buttons are created here; each is built on the first call to its getter.
     */
    public MOMCAbstractCollectionsPrivateOrSharedContainer(MOUIRealm uiRealm) {
        super(uiRealm);
        _init();
    }

    public abstract String getMakePrivateButtonToolTip();

    public abstract String getMakeSharedButtonToolTip();

    public abstract String getPrivateButtonTooltip();

    public abstract String getSharedButtonTooltip();

    /**
     * Builds the private toggle through the selector so that it ends up inside the button group.
     */
    public AbstractButton getPrivateButton() {
        if (_privateButton == null) {
            ImageIcon icon = new ImageIcon(uiRealm().resourceManager().getImageResourceWithName(
                    this,
                    "/com/merlinone/merlin/client/m5Collections/PrivateIcon"));
            // When the selector does not exist yet, this call creates it, and it calls back into
            // this getter. The inner call sees a non-null selector, creates the button and adds it
            // to the group.
            getSelectorControl();
            // After that nested creation the field is already set, so returning here avoids
            // building a second button that would sit outside the group; in that path the icon was
            // loaded twice.
            if (_privateButton != null) return _privateButton;
            _privateButton = MOGlassButtonGroupContainer.createIconButton(JToggleButton.class, icon);
            _privateButton.setToolTipText(uiRealm().localizer().localize(
                    this,
                    getPrivateButtonTooltip()));
            // Binds the action named showPrivate, targeted at this container, to the toggle.
            _privateButton.setAction(new MOResponderAction(_privateButton, "showPrivate", this));
            _privateButton.setFocusable(false);
        }
        return _privateButton;
    }

    /**
     * Mirrors getPrivateButton, including the nested creation through getSelectorControl, for the
     * shared toggle and the action named showPublic.
     */
    protected AbstractButton getSharedButton() {
        if (_publicButton == null) {
            ImageIcon icon = new ImageIcon(uiRealm().resourceManager().getImageResourceWithName(
                    this,
                    "/com/merlinone/merlin/client/m5Collections/PublicIcon"));
            getSelectorControl();
            if (_publicButton != null) return _publicButton;
            _publicButton = MOGlassButtonGroupContainer.createIconButton(JToggleButton.class, icon);
            _publicButton.setToolTipText(uiRealm().localizer().localize(
                    this,
                    getSharedButtonTooltip()));
            _publicButton.setAction(new MOResponderAction(_publicButton, "showPublic", this));
            _publicButton.setFocusable(false);
        }
        return _publicButton;
    }

    public JButton getChangeSharingButton() {
        if (_changeSharingButton == null) _changeSharingButton = createChangeSharingButton();
        return _changeSharingButton;
    }

    /**
     * Prototype for the change-sharing button's appearance in public view. If the style lookup
     * fails, the trace is printed and the button is still cached without that style.
     */
    public JButton getMakePrivateButton() {
        if (_makePrivateButton == null) {
            MOIconButton retVal = createIconButton();
            retVal.loadIconsForResourcePrefixAndType(
                    "/com/merlinone/merlin/client/m5Collections/DarkMakePrivateIcon",
                    "png");
            retVal.setToolTipText(getMakePrivateButtonToolTip());
            try {
                MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath(
                        "button.iconbutton.makeprivate");
                style.addComponent(retVal);
            } catch (MOStyleException se) {
                se.printStackTrace();
            }
            _makePrivateButton = retVal;
        }
        return _makePrivateButton;
    }

    public JButton getMakeSharedButton() {
        if (_makeSharedButton == null) {
            MOIconButton retVal = createIconButton();
            retVal.loadIconsForResourcePrefixAndType(
                    "/com/merlinone/merlin/client/m5Collections/DarkMakePublicIcon",
                    "png");
            retVal.setToolTipText(getMakeSharedButtonToolTip());
            try {
                MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath(
                        "button.iconbutton.makepublic");
                style.addComponent(retVal);
            } catch (MOStyleException se) {
                se.printStackTrace();
            }
            _makeSharedButton = retVal;
        }
        return _makeSharedButton;
    }

    /**
     * The field is assigned before the buttons are added, so the nested getter calls see an
     * existing selector instead of recursing without end.
     */
    public MOGlassButtonGroupContainer getSelectorControl() {
        if (_selector == null) {
            _selector = new MOGlassButtonGroupContainer(uiRealm());
            _selector.add(getPrivateButton());
            _selector.add(getSharedButton());
            _selector.setDragSelectable(true);
        }
        return _selector;
    }

    /**
     * Run this after the view mode, selection or permissions change, so the button matches them.
     */
    public void updateChangeSharingButton() {
        // configure button (based on permissions, selection state &c.)
        // make shared when in private mode
        // make unshared when in public mode
        JButton button = getChangeSharingButton();
        if (button != null) {
            // Public view offers make-private. Private view, and the -1 case where no toggle is
            // selected, both get make-shared.
            if (getViewMode() == PUBLIC_VIEW)
                // make "private" button
                configureButtonAppearanceFrom(button, getMakePrivateButton());
            else
                // make "shared" button
                configureButtonAppearanceFrom(button, getMakeSharedButton());
            // With no permissions object the button is allowed; otherwise either right is enough.
            boolean canShareAndUnshare = true;
            MOMCCollectionsPermissionInterface permissions = getPermissions();
            if (permissions != null)
                // we have permission to either share or unshare
                canShareAndUnshare = permissions.canShareNodes() || permissions.canUnshareNodes();
            // Requires the editor view to be a JScrollPane whose viewport holds a MOTree; any
            // other view throws ClassCastException here.
            MOTree tree = (MOTree) ((JScrollPane) getEditorView()).getViewport().getView();
            boolean hasSelections = tree.getSelectedTreeNode() != null;
            button.setEnabled(hasSelections && canShareAndUnshare);

        }
    }

    /**
     * Changes the vertical scroll bar policy only when the superclass returns a scroll pane; any
     * other component is returned untouched.
     */
    public JComponent createEditorView() {
        JComponent retVal = super.createEditorView();
        if (retVal instanceof JScrollPane) {
            JScrollPane sp = (JScrollPane) retVal;
            sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        }
        return retVal;
    }

    /**
     * Adds three cells in row 0: a spacer in column 3, the change-sharing button in column 4 and
     * the selector in column 5. The spacer's weight pushes the other two to the trailing edge. The
     * constraints are GridBagConstraints, so the superclass panel needs a GridBagLayout.
     */
    public JComponent createFooterPanel() {
        JComponent retVal = super.createFooterPanel();
        Object gbc;

        gbc = createSelectorConstraints();
        retVal.add(getSelectorControl(), gbc);

        // spacer
        JComponent spacer = new JPanel();
        spacer.setOpaque(false);
        retVal.add(spacer, createSpacerPanelConstraints());

        JButton csButton = getChangeSharingButton();
        retVal.add(csButton, createChangeSharingButtonConstraints());
        return retVal;
    }

    /**
     * The action is set first because setAction reloads text, tooltip and icon from the action's
     * properties. The explicit copies that follow then override those values with the source's. If
     * the source has no action, the target keeps its previous one.
     */
    protected void configureButtonAppearanceFrom(JButton target, JButton source) {
        Action action = source.getAction();
        if (action != null) target.setAction(action);
        target.setText(source.getText());
        target.setToolTipText(source.getToolTipText());
        target.setIcon(source.getIcon());
        target.setPressedIcon(source.getPressedIcon());
        target.setDisabledIcon(source.getDisabledIcon());
        target.setSelectedIcon(source.getSelectedIcon());
        target.setRolloverIcon(source.getRolloverIcon());
        target.setRolloverSelectedIcon(source.getRolloverSelectedIcon());
    }

    /**
     * Starts in the make-shared look, the same look updateChangeSharingButton gives in private
     * view or with no toggle selected.
     */
    protected JButton createChangeSharingButton() {
        MOIconButton retVal = new MOIconButton();
        configureButtonAppearanceFrom(retVal, getMakeSharedButton());
        return retVal;
    }

    /**
     * Column 4, just before the selector, with a 4-pixel right inset and no horizontal weight, so
     * it keeps its preferred width.
     */
    protected Object createChangeSharingButtonConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 4;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = CONTROL_PANEL_INSETS.top;
        gbc.insets.left = 0;
        gbc.insets.right = 4;
        gbc.insets.bottom = CONTROL_PANEL_INSETS.bottom;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.weightx = 0;
        gbc.weighty = 1;
        return gbc;
    }

    /**
     * Column 5 is the rightmost cell placed here, with a 3-pixel right inset from the panel edge.
     */
    protected Object createSelectorConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 5;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = CONTROL_PANEL_INSETS.top;
        gbc.insets.left = 0;
        gbc.insets.right = 3;
        gbc.insets.bottom = CONTROL_PANEL_INSETS.bottom;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.weightx = 0;
        gbc.weighty = 1;
        return gbc;
    }

    /**
     * weightx 1 with horizontal fill gives this empty, transparent panel all the spare width. Its
     * insets are zero, unlike the control cells, which use CONTROL_PANEL_INSETS.
     */
    protected Object createSpacerPanelConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 0;
        gbc.insets.left = 0;
        gbc.insets.right = 0;
        gbc.insets.bottom = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.weightx = 1;
        gbc.weighty = 1;
        return gbc;
    }

    /**
     * The private toggle is checked first, so if both toggles were selected the result would be
     * PRIVATE_VIEW.
     */
    protected int getViewMode() {
        if (getPrivateButton().isSelected()) return PRIVATE_VIEW;
        if (getSharedButton().isSelected()) return PUBLIC_VIEW;
        return -1;
    }

    /**
     * Called at the end of the constructor; with an empty body, construction does only what the
     * superclass constructor does.
     */
    private void _init() {

    }

}
