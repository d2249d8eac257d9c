/*
 * Presents preference panes in a single window whose content pane is a vertically adjusting view
 * presenter with one button per pane. Panes are kept in a list built with _PaneComparator. Two
 * maps link each pane to its button and each pane's panel back to its pane, and adding and
 * removing keep the list and both maps in step. When a pane's view becomes active, or the window
 * is shown, the window applies the pane's resizability and focus and asks its delegate controller
 * to resynchronize the pane.
 */
package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOWindow;
import com.dalnefen.util.MOSortedList;
import com.dalnefen.views.MOResizingViewPresenter;
import com.dalnefen.views.MOViewConstants;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractButton;

public class MOMCPreferencesWindow extends MOWindow {

    public static final String PREFS_WINDOW_TITLE = "Preferences";

    public MOMCPreferencesWindow() {
        super();

        _init();

        return;
    }

    /**
     * Returns the delegate only when it is a MOMCPreferencesWindowController; any other delegate,
     * or none, gives null. preferencePaneWasActivated expects this to return a controller.
     */
    public MOMCPreferencesWindowController getWindowController() {
        MOMCPreferencesWindowController retVal = null;
        Object delegateObject = null;

        delegateObject = this.delegate();
        if (MOMCPreferencesWindowController.class.isInstance(delegateObject)) {
            retVal = (MOMCPreferencesWindowController)delegateObject;
        }

        return(retVal);
    }

    public MOMCPreferencesPaneInterface[] getPreferencePanes() {
        return((MOMCPreferencesPaneInterface[])this._panes.toArray(new MOMCPreferencesPaneInterface[this._panes.size()]));
    }

    /**
     * Inserts the pane's button ahead of the button of whichever pane follows it in _panes, or at
     * the end when it is last, so button placement follows the list order. Both maps are filled
     * only after the button is added, and pack resizes the window for the new content. A pane that
     * indexOf cannot find after the add gets no button.
     */
    public void addPreferencesPane(MOMCPreferencesPaneInterface pane) {
        int index = -1;
        MOMCPreferencesPaneInterface nextPane = null;
        MOResizingViewPresenter presenter = null;
        AbstractButton beforeButton = null;
        AbstractButton paneButton = null;

        index = this.addPaneToOrderedList(pane);
        if (index >= 0) {
            nextPane = this.getPaneAtIndexInOrderedList(index + 1);

            presenter = this.getPreferencePresenter();
            paneButton = presenter.createButtonWithNameAndIcon(pane.getName(), pane.getIcon());
            if (nextPane != null) {
                beforeButton = (AbstractButton)this._paneButtonByPane.get(nextPane);
                presenter.addButtonBeforeButton(paneButton, pane.getPanel(), beforeButton);
            } else {
                presenter.addButton(paneButton, pane.getPanel());
            }

            this._paneButtonByPane.put(pane, paneButton);
            this._paneByView.put(pane.getPanel(), pane);

            this.pack();
        }

        return;
    }

    /**
     * The button lookup gates every step, so a pane that was never added, or was already removed,
     * changes nothing.
     */
    public void removePreferencesPane(MOMCPreferencesPaneInterface pane) {
        AbstractButton paneButton = null;

        paneButton = (AbstractButton)this._paneButtonByPane.get(pane);
        if (paneButton!= null) {
            this.getPreferencePresenter().removeButton(paneButton);

            this.removePaneFromOrderedList(pane);
            this._paneButtonByPane.remove(pane);
            this._paneByView.remove(pane.getPanel());
        }

        return;
    }

    /**
     * Maps the presenter's active view back to its pane through _paneByView; gives null when that
     * view is not a registered pane's panel.
     */
    public MOMCPreferencesPaneInterface getActivePreferencesPane() {
        return(this.getPaneForView(this.getPreferencePresenter().activeView()));
    }

    /**
     * Created lazily on first use, so panes can be added before the window has a realm; the same
     * instance later becomes the content pane in configureWindowForRealm.
     */
    public MOResizingViewPresenter getPreferencePresenter() {
        if (this._viewPresenter == null) {
            this._viewPresenter = new _ViewPresenter();

            this._viewPresenter.setAdjustmentDirection(MOViewConstants.ADJUST_VERTICALLY);
        }

        return(this._viewPresenter);
    }

    /**
     * Reconfigures title and content pane only when the realm changes to a non-null one, so
     * setting the same realm twice, or clearing it, leaves the window as it is.
     */
    public void setUIRealm(MOUIRealm realm) {
        MOUIRealm oldRealm = null;

        oldRealm = this.uiRealm();
        super.setUIRealm(realm);

        if ((realm != oldRealm) && (realm != null)) {
            this.configureWindowForRealm(realm);
        }

        return;
    }

    /**
     * Showing the window repeats the activation steps for the pane already active, which the
     * presenter only runs when its active view changes; hiding also hides that pane's panel.
     */
    public void setVisible(boolean flag) {
        MOMCPreferencesPaneInterface pane = null;

        super.setVisible(flag);

        if (flag) {
            pane = this.getActivePreferencesPane();
            if (pane != null) {
                pane.getPanel().setVisible(true);
                this.preferencePaneWasActivated(pane);
            }
        } else {
            pane = this.getActivePreferencesPane();
            if (pane != null) {
                pane.getPanel().setVisible(false);
            }
        }

        return;
    }

    /**
     * Returns the position indexOf reports right after the add, which addPreferencesPane uses to
     * find the following pane; if an equal pane is already present, indexOf gives the first match.
     */
    protected int addPaneToOrderedList(MOMCPreferencesPaneInterface pane) {
        int retVal = -1;

        this._panes.add(pane);
        retVal = this._panes.indexOf(pane);

        return(retVal);
    }

    /**
     * Colors the window from the realm's alternate background when a realm exists, then registers
     * the content pane and the window with the "panel.prefs" style; a MOStyleException is printed
     * and styling is skipped.
     */
    protected void configureStyle() {
        MOUIRealm realm = null;

        realm = this.uiRealm();
        if (realm != null) {
            this.setBackground(realm.hostContext().colorProfile().alternateBackgroundColor());
        }

        try {
            MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
            MOStyleInterface style;
            style = sMgr.getStyleForPath("panel.prefs");

            style.addComponent(this.getContentPane());
            style.addComponent(this);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }

        return;
    }

    /**
     * Builds a title such as "Preferences (serverName)" from the localized base title plus, when a
     * connection document realm is found up the chain, its server name.
     */
    protected void configureWindowForRealm(MOUIRealm realm) {
        String title = null;
        MOMCConnectionDocRealm docRealm = null;

        title = realm.localizer().localize(this, PREFS_WINDOW_TITLE);
        docRealm = this.getConnectionDocRealmForRealm(realm);
        if (docRealm != null ) {
            title = title + " (" + docRealm.connection().serverInfo().serverName() + ")";
        }

        this.setTitle(title);
        this.setContentPane(this.getPreferencePresenter());

        return;
    }

    /**
     * The loop body is empty because the condition does the work: it climbs parent() until a
     * MOMCConnectionDocRealm is met, and reaching the root without a match leaves loopRealm null.
     */
    protected MOMCConnectionDocRealm getConnectionDocRealmForRealm(MOUIRealm realm) {
        MOMCConnectionDocRealm retVal = null;
        MOUIRealm loopRealm = null;

        for (loopRealm = realm; (loopRealm != null) && !MOMCConnectionDocRealm.class.isInstance(loopRealm); loopRealm = loopRealm.parent()) {
        }

        if (loopRealm != null) {
            retVal = (MOMCConnectionDocRealm)loopRealm;
        }

        return(retVal);
    }

    /**
     * A fixed 320 by 200 frame placed at a quarter of the screen minus a quarter of the frame: on
     * a 1280 by 1024 screen that is x = 320 - 80 = 240 and y = 256 - 50 = 206.
     */
    protected Rectangle getInitialBounds() {
        Rectangle retVal = new Rectangle(0, 0, 320, 200);
        Dimension screenSize = null;

        screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        retVal.setLocation((screenSize.width / 4) - (retVal.width / 4), (screenSize.height / 4) - (retVal.height / 4));

        return(retVal);
    }

    /**
     * Indexes at or past the end give null, which addPreferencesPane reads as append last;
     * negative indexes are not checked, and the only caller passes index + 1.
     */
    protected MOMCPreferencesPaneInterface getPaneAtIndexInOrderedList(int index) {
        MOMCPreferencesPaneInterface retVal = null;

        if (index < this._panes.size()) {
            retVal = (MOMCPreferencesPaneInterface)this._panes.get(index);
        }

        return(retVal);
    }

    protected MOMCPreferencesPaneInterface getPaneForView(Component view) {
        MOMCPreferencesPaneInterface retVal = null;

        retVal = (MOMCPreferencesPaneInterface)this._paneByView.get(view);

        return(retVal);
    }

    /**
     * Runs both on a presenter view switch and when the window is shown; the controller's sync
     * reverts the pane's current values to its initial ones, discarding uncommitted edits.
     */
    protected void preferencePaneWasActivated(MOMCPreferencesPaneInterface pane) {
        Component initialFocusComponent = null;

        // Configure the window for the state of the pane that was activated.
        this.setResizable(pane.isResizable());

        // Set the initial focus for the pane.
        initialFocusComponent = pane.getInitialFocusComponent();
        if (initialFocusComponent != null) {
            initialFocusComponent.requestFocus();
        }

        // Ensure that the state of the pane is synchronized with the
        // initial preferences values.
        this.getWindowController().synchronizeStateOfPane(pane);

        return;
    }

    protected void removePaneFromOrderedList(MOMCPreferencesPaneInterface pane) {
        this._panes.remove(pane);

        return;
    }

    /**
     * Non-negative positions ascend first, negative ones ascend after them, and null sorts last.
     * For example 2 vs 5 gives -3; -1 vs 3 gives 1, so -1 follows 3; 3 vs -1 keeps the starting
     * -1. Differences are only taken between positions of the same sign, which keeps them from
     * overflowing.
     */
    private static class _PaneComparator implements Comparator {

        public int compare(Object first, Object second) {
            int retVal = -1;
            int firstPos = 0;
            int secondPos = 0;

            if (first != null) {
                if (second != null) {
                    firstPos = ((MOMCPreferencesPaneInterface)first).getPreferredPosition();
                    secondPos = ((MOMCPreferencesPaneInterface)second).getPreferredPosition();

                    if (firstPos == secondPos) {
                        retVal = 0;
                    } else if (((firstPos < 0) && (secondPos < 0)) || ((firstPos >= 0) && (secondPos >= 0))) {
                        retVal = firstPos - secondPos;
                    } else if ((firstPos < 0) && (secondPos >= 0)) {
                        retVal = 1;
                    }
                }
            } else if (second != null) {
                retVal = 1;
            } else {
                retVal = 0;
            }

            return(retVal);
        }

    }

    /**
     * Hooks the presenter's view switch so a change of active view to a registered pane's panel
     * runs preferencePaneWasActivated; setting the same view again does nothing extra.
     */
    private class _ViewPresenter extends MOResizingViewPresenter {

        protected void setActiveView(Component view) {
            Component oldView = null;
            MOMCPreferencesPaneInterface pane = null;

            oldView = this.activeView();
            super.setActiveView(view);

            if (view != oldView) {
                pane = MOMCPreferencesWindow.this.getPaneForView(view);
                if (pane != null) {
                    MOMCPreferencesWindow.this.preferencePaneWasActivated(pane);
                }
            }

            return;
        }

    }

    /**
     * The window starts non-resizable until an activated pane says otherwise.
     */
    private void _init() {
        _panes = new MOSortedList(new _PaneComparator());

        this.setBounds(this.getInitialBounds());
        this.setResizable(false);
        this.configureStyle();

        return;
    }

    /**
     * Panel to pane, for finding the active pane from the presenter's active view.
     */
    private HashMap _paneByView = new HashMap();
    /**
     * Pane to button, used to find the insertion point for later panes and to remove the button
     * along with the pane.
     */
    private HashMap _paneButtonByPane = new HashMap();
    /**
     * Created in _init with _PaneComparator; addPreferencesPane relies on its order for button
     * placement.
     */
    private List _panes;

    private MOResizingViewPresenter _viewPresenter;

}
