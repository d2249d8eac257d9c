/*
 * Adds back and forward buttons to a connection window's toolbar and keeps a history of the
 * database views shown in that window so the user can step between them. When a database view in
 * this window's realm is about to be deactivated, the notification handler stores a snapshot of it
 * as a previous entry in a sequence that is created on first use. The back and forward handlers
 * snapshot the current view, flag it so that handler skips it, and let the sequence restore the
 * stored snapshot. The back and forward messages validate only when the sequence holds an entry in
 * that direction. The constructor registers the controller as a responder and adds the buttons,
 * and terminate undoes both.
 */
package com.dalnefen.merlin.client.browsenavigatorui;

import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewInterface;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.merlin.client.views.MOMCToolbar;
import com.dalnefen.views.MOIconButton;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Dimension;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JToolBar;

public class MOMCBrowseNavigatorController extends MOMCWindowBasedController
implements MOResponderInterface,MOMCBrowseNavigatorMessageConstants,MOMessageValidationInterface {
    private AbstractButton _backToolbarButton;
    private AbstractButton _forwardToolbarButton;
    private Object _nextResponder;
    /**
     * History of view snapshots for this window, created by getDatabaseViewStateSequence on first
     * use; read it through that getter so it is never null.
     */
    private MOMCDatabaseViewStateSequence _sequence;
    private JToolBar.Separator _tbSeparator;
    private JToolBar.Separator _tbSpacer;
    /**
     * Set by the back and forward handlers just before the view switches, and cleared by
     * databaseViewWillBeDeactivated after any deactivation in this realm, so it suppresses a
     * single notification.
     */
    private MOMCDatabaseViewInterface _navigatingFromView;

    public static final String BACK_TOOLTIP = "Show the previous set of records.";
    public static final String FORWARD_TOOLTIP = "Show the next set of records.";

    public MOMCBrowseNavigatorController(MOMCConnectionDocWindow window) throws Exception {
        super(window);
        _init();
    }

    public MOMCDatabaseViewStateSequence getDatabaseViewStateSequence() {
        if (_sequence == null) {
            _sequence = new MOMCDatabaseViewStateSequence();
        }
        return _sequence;
    }

    /**
     * Messages other than back and forward always validate; back or forward is valid only while
     * the sequence has a top entry on that side.
     */
    public boolean validateMessage(String message) {
        boolean retVal = true;
        if (BACK_MESSAGE.equals(message)) {
            retVal = getDatabaseViewStateSequence().getPrevious() != null;
        } else if (FORWARD_MESSAGE.equals(message)) {
            retVal = getDatabaseViewStateSequence().getNext() != null;
        }
        return retVal;
    }

    public Object nextResponder() {
        return _nextResponder;
    }

    public void setNextResponder(Object responder) {
        _nextResponder = responder;
    }

    /**
     * Does nothing when there is no next entry. The snapshot of the current view, with its
     * reference record and selected IDs, is pushed onto the previous side by activateNext before
     * the next snapshot is restored.
     */
    public void goToNextDatabaseView(Object sender) {
        MOMCDatabaseViewStateSequence seq = getDatabaseViewStateSequence();
        if (seq.getNext() != null) {
            MOMCDatabaseViewWindowControllerInterface winController = getWindowController();
            MOMCDatabaseViewInterface dbView = winController.getDatabaseView();
            setNagivatingAwayFromDatabaseView(dbView); // keeps the deactivation notification from recording this view again
            MOMCDatabaseViewState state = new MOMCDatabaseViewState(winController,dbView);
            seq.activateNext(state);
            updateNavigationActions();
        }
    }

    public void goToPreviousDatabaseView(Object sender) {
        MOMCDatabaseViewStateSequence seq = getDatabaseViewStateSequence();
        if (seq.getPrevious() != null) {
            MOMCDatabaseViewWindowControllerInterface winController = getWindowController();
            MOMCDatabaseViewInterface dbView = winController.getDatabaseView();
            setNagivatingAwayFromDatabaseView(dbView); // keeps the deactivation notification from recording this view again
            MOMCDatabaseViewState state = new MOMCDatabaseViewState(winController,dbView);
            seq.activatePrevious(state);
            updateNavigationActions();
        }
    }

    /**
     * The info map carries the realm under "target" and the outgoing view under "object". Only
     * notifications for a realm this controller's realm descends from are handled. Recording a new
     * previous entry through addPrevious also drops any forward history, so a view change made
     * outside the back and forward buttons starts a fresh branch.
     */
    public void databaseViewWillBeDeactivated(MONotification notification) {
        Map info = notification.info();
        MOUIRealm docRealm = (MOUIRealm)info.get("target");
        if (uiRealm().isDescendantOf(docRealm)) {
            MOMCDatabaseViewInterface oldView = (MOMCDatabaseViewInterface)info.get("object");
            MOMCDatabaseViewInterface navigatingFrom = getNagivatingAwayFromDatabaseView();
            if ((navigatingFrom == null)||(!navigatingFrom.equals(oldView))) {
                getDatabaseViewStateSequence().addPrevious(new MOMCDatabaseViewState(getWindowController(),oldView));
                updateNavigationActions();
            }
            // clearing because we have processed it.
            setNagivatingAwayFromDatabaseView(null);
        }
    }

    /**
     * Buttons are removed and the responder is deregistered before the superclass terminates.
     */
    public void terminate() {
        removeToolbarButtons();
        connectionDocWindow().removeResponder(this);
        super.terminate();
    }

    /**
     * Fixed indices 0 to 3 put back, forward, separator and spacer at the front of the toolbar, in
     * that order, ahead of whatever it already holds.
     */
    protected void addToolbarButtons() {
        MOMCToolbar toolbar = connectionDocWindow().getToolbar();
        toolbar.add(getBackToolbarButton(),0);
        toolbar.add(getForwardToolbarButton(),1);
        toolbar.add(getToolbarSeparator(),2);
        toolbar.add(getToolbarSpacer(),3);
    }

    protected Action getBackAction() {
        return uiRealm().menuManager().sharedActionTracker().actionForMessage(BACK_MESSAGE);
    }

    /**
     * Built once and cached, so removeToolbarButtons removes the same instance that was added. If
     * the style lookup throws, the trace is printed and the button is still returned, just
     * unstyled.
     */
    protected AbstractButton getBackToolbarButton() {
        if (_backToolbarButton == null) {
            MOIconButton retVal = new MOIconButton();
            retVal.loadIconsForResourcePrefixAndType("/com/dalnefen/merlin/client/browsenavigatorui/DarkBackIcon","png",this.getClass());
            retVal.setAction(getBackAction());
            // Set after setAction so that this localized text replaces any tooltip the Swing
            // action supplies.
            retVal.setToolTipText(uiRealm().localizer().localize(this,BACK_TOOLTIP));
            retVal.setName("back");
            try {
                MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("button.iconbutton.back");
                style.addComponent(retVal);
            } catch (MOStyleException se) {
                se.printStackTrace();
            }
            _backToolbarButton = retVal;
        }
        return _backToolbarButton;
    }

    protected Action getForwardAction() {
        return uiRealm().menuManager().sharedActionTracker().actionForMessage(FORWARD_MESSAGE);
    }

    /**
     * Same construction as the back button, with the forward icon prefix, action, tooltip, name
     * and style path.
     */
    protected AbstractButton getForwardToolbarButton() {
        if (_forwardToolbarButton == null) {
            MOIconButton retVal = new MOIconButton();
            retVal.loadIconsForResourcePrefixAndType("/com/dalnefen/merlin/client/browsenavigatorui/DarkForwardIcon","png",this.getClass());
            retVal.setAction(getForwardAction());
            retVal.setToolTipText(uiRealm().localizer().localize(this,FORWARD_TOOLTIP));
            retVal.setName("forward");
            try {
                MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("button.iconbutton.forward");
                style.addComponent(retVal);
            } catch (MOStyleException se) {
                se.printStackTrace();
            }
            _forwardToolbarButton = retVal;
        }
        return _forwardToolbarButton;
    }

    protected MOMCDatabaseViewInterface getNagivatingAwayFromDatabaseView() {
        return _navigatingFromView;
    }

    protected JComponent getToolbarSeparator() {
        if (_tbSeparator == null) {
            _tbSeparator = new JToolBar.Separator(new Dimension(4,16));
        }
        return _tbSeparator;
    }

    protected JComponent getToolbarSpacer() {
        if (_tbSpacer == null) {
            _tbSpacer = new JToolBar.Separator(new Dimension(8,1));
            _tbSpacer.setName("spacer");
        }
        return _tbSpacer;
    }

    /**
     * The getters return the cached components, so the instances added earlier are the ones
     * removed.
     */
    protected void removeToolbarButtons() {
        MOMCToolbar toolbar = connectionDocWindow().getToolbar();
        toolbar.remove(getBackToolbarButton());
        toolbar.remove(getForwardToolbarButton());
        toolbar.remove(getToolbarSeparator());
        toolbar.remove(getToolbarSpacer());
    }

    protected void setNagivatingAwayFromDatabaseView(MOMCDatabaseViewInterface dbView) {
        _navigatingFromView = dbView;
    }

    protected void updateNavigationActions() {
        getBackAction().isEnabled();
        getForwardAction().isEnabled();
    }

    private void _init() {
        connectionDocWindow().addResponder(this);
        addToolbarButtons();
    }
}
