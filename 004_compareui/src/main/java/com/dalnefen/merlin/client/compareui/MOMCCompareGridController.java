/*
 * Ties a compare container of image wells to a well selection manager and to the window's
 * responder chain. setCompareContainer makes this controller the container's delegate and takes
 * the container's own selection manager. It also registers focus, container, mouse and key
 * listeners, each created lazily and then reused. Container events and mouse clicks change the
 * selection, and the selection manager's events then recolor well borders and set each well's
 * selected flag. validateMessage and the Backspace/Delete key handler use the same test before the
 * selected wells are removed, and terminate detaches listeners before the superclass shuts down.
 */
package com.dalnefen.merlin.client.compareui;

import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.views.selection.MOMouseClickSelectionInterpreter;
import com.dalnefen.views.selection.MOSelectionEvent;
import com.dalnefen.views.selection.MOSelectionListenerInterface;
import com.dalnefen.views.selection.MOSelectionManager;

public class MOMCCompareGridController extends MOMCWindowBasedController implements MOMessageValidationInterface,
        MOResponderInterface {

    /**
     * Refreshes the selection display when focus is gained and when it is lost. updateSelections
     * needs both the selection manager and the container to be set.
     */
    private class _FocusListener implements java.awt.event.FocusListener {
        public void focusGained(java.awt.event.FocusEvent focusEVent) {
            updateSelections();
        }

        public void focusLost(java.awt.event.FocusEvent focusEVent) {
            updateSelections();
        }

    }

    private class _CompareContainerListener implements MOMCCompareContainerListenerInterface {
        /**
         * Looks up the new well by the event's row and column and adds it to the selected items.
         * If the lookup returns null, nothing is selected.
         */
        public void imageWellAdded(MOMCCompareContainerEvent compontentEvent) {
            MOMCCompareContainer compContainer = compontentEvent.getCompareContainer();
            MOMCCompareImageWell imagewell = compContainer.getImageWellAtRowAndColumn(compontentEvent.getRowIndex(),
                    compontentEvent.getColumnIndex());
            if (imagewell != null)
                getWellSelectionManager().addSelectedItem(imagewell);
        }

        /**
         * Removes the well found at the event's row and column from the selection. A null lookup
         * leaves the selection unchanged.
         */
        public void imageWellRemoved(MOMCCompareContainerEvent compontentEvent) {
            MOMCCompareContainer compContainer = compontentEvent.getCompareContainer();
            MOMCCompareImageWell imagewell = compContainer.getImageWellAtRowAndColumn(compontentEvent.getRowIndex(),
                    compontentEvent.getColumnIndex());
            if (imagewell != null)
                getWellSelectionManager().removeSelectedItem(imagewell);
        }

    }

    private class _KeyAdapter extends java.awt.event.KeyAdapter {
        /**
         * Acts on key release. It uses the same condition as validateMessage: at least one
         * selected well and a well present at index 2. All other keys are ignored.
         */
        public void keyReleased(java.awt.event.KeyEvent evt) {
            int keyCode = evt.getKeyCode();
            if ((keyCode == java.awt.event.KeyEvent.VK_BACK_SPACE || keyCode == java.awt.event.KeyEvent.VK_DELETE)
                    && getWellSelectionManager().selectedItems().size() > 0 &&
                    getCompareContainer().getImageWellAtIndex(2) != null) {
                getCompareContainer().removeSelectedComponents();
            }
        }
    }

    /**
     * Keeps each well's border color and selected flag in step with the selection manager. Every
     * target is cast to MOMCCompareImageWell, so the manager may hold only wells.
     */
    private class _WellSelectionListener implements MOSelectionListenerInterface {
        public void componentSelectionDidUpdate(MOSelectionEvent selectionEvent) {
            // Reapplies the border color for the current state without touching the selected flag.
            // updateSelections triggers this for every selected well.
            MOMCCompareImageWell imagewell = (MOMCCompareImageWell) selectionEvent.getTarget();
            imagewell.setBorderColor(selectionEvent.isSelected() ? selectionEvent.getSelectionBackground() : selectionEvent.getBackground());
        }

        public void componentWasDeselected(MOSelectionEvent selectionEvent) {
            MOMCCompareImageWell imagewell = (MOMCCompareImageWell) selectionEvent.getTarget();
            imagewell.setBorderColor(selectionEvent.getBackground());
            imagewell.setSelected(false);
        }

        public void componentWasSelected(MOSelectionEvent selectionEvent) {
            MOMCCompareImageWell imagewell = (MOMCCompareImageWell) selectionEvent.getTarget();
            imagewell.setBorderColor(selectionEvent.getSelectionBackground());
            imagewell.setSelected(true);
        }
    }

    public MOMCCompareGridController(MOMCConnectionDocWindow thewindow) throws Exception {
        super(thewindow);
        _init(thewindow);
    }

    /** Getter for thumbSelectionManager
     */
    public MOMCArchiveSelectionManager getThumbSelectionManager() {
        return _thumbSelectionManager;
    }

    /** Setter for thumbSelectionManager
     */
    public void setThumbSelectionManager(MOMCArchiveSelectionManager thumbSelMgr) {
        // Only stores the reference. Unlike the well manager setter, it attaches and removes no
        // listener.
        if (thumbSelMgr != _thumbSelectionManager) {
            if (_thumbSelectionManager != null) {
                _thumbSelectionManager = null;
            }
            _thumbSelectionManager = thumbSelMgr;
        }
    }

    /** Getter for compareContainer
     */
    public MOMCCompareContainer getCompareContainer() {
        return _compareContainer;
    }

    /** Setter for wellSelectionManager
     */
    public void setWellSelectionManager(MOSelectionManager wellSelMgr) {
        // Moves the single shared selection listener from the old manager to the new one, so only
        // the current manager recolors wells. Passing the same manager does nothing, and passing
        // null only detaches.
        if (wellSelMgr != _wellSelectionManager) {
            if (_wellSelectionManager != null) {
                _wellSelectionManager.removeSelectionListener(getWellSelectionListener());
                _wellSelectionManager = null;
            }

            _wellSelectionManager = wellSelMgr;

            if (_wellSelectionManager != null) {
                _wellSelectionManager.addSelectionListener(getWellSelectionListener());
            }
        }
    }

    /** Getter for wellSelectionManager
     */
    public MOSelectionManager getWellSelectionManager() {
        return _wellSelectionManager;
    }

    public MOMCCompareImageWell getActiveWell() {
        // The active well is the item the manager reports as last selected. The cast requires that
        // item to be an image well, and a well selection manager must be set.
        return (MOMCCompareImageWell) getWellSelectionManager().lastSelectedItem();
    }

    public void setCompareContainer(MOMCCompareContainer compContainer) {
        if (compContainer != _compareContainer) {
            if (_compareContainer != null) {
                // The old container's delegate and mouse listener are cleared, but its focus,
                // container and key listeners stay registered here.
                _compareContainer.setDelegate(null);
                _compareContainer.removeMouseListener(getMouseClickSelectionListener());
                _mouseClickSelectionListener = null;
                _compareContainer = null;
            }

            // Passing null only detaches; the well selection manager keeps its previous value.
            _compareContainer = compContainer;

            if (_compareContainer != null) {
                _compareContainer.setDelegate(this);
                // Order matters here. The manager is switched before the mouse interpreter is
                // created, because getMouseClickSelectionListener captures whichever manager is
                // current at that moment.
                setWellSelectionManager(_compareContainer.getSelectionManager());
                _compareContainer.addFocusListener(getFocusListener());
                _compareContainer.addCompareContainerListener(getCompareContainerListener());
                _compareContainer.addMouseListener(getMouseClickSelectionListener());
                _compareContainer.addKeyListener(getKeyAdapter());
            }
        }
    }

    public Object nextResponder() {
        return _nextResponder;
    }

    public void setNextResponder(Object responder) {
        _nextResponder = responder;
    }

    /**
     * Returns true for every message except delete and removeItem. Those two are enabled only when
     * a well is selected and a well exists at index 2. The message must not be null.
     */
    public boolean validateMessage(String messageToValidate) {
        boolean retVal = true;

        if (messageToValidate.equals("delete") ||
                messageToValidate.equals("removeItem"))
            retVal = getWellSelectionManager().selectedItems().size() > 0 &&
                    getCompareContainer().getImageWellAtIndex(2) != null;
        return retVal;
    }

    /**
     * Does not repeat validateMessage's test before asking the container to remove its selected
     * components.
     */
    public void delete(Object sender) {
        getCompareContainer().removeSelectedComponents();
    }

    public void removeItem(Object sender) {
        getCompareContainer().removeSelectedComponents();
    }

    /**
     * Removes the container, mouse and key listeners from the current container before the
     * superclass terminates. The container field, its delegate and the well selection manager are
     * left unchanged.
     */
    public void terminate() {
        if (_compareContainer != null) {
            _compareContainer.removeCompareContainerListener(getCompareContainerListener());
            _compareContainer.removeMouseListener(getMouseClickSelectionListener());
            _compareContainer.removeKeyListener(getKeyAdapter());
        }

        super.terminate();
    }

    protected MOMouseClickSelectionInterpreter getMouseClickSelectionListener() {
        // Built with the manager current at that time; a later setWellSelectionManager call
        // does not rebuild it, but setCompareContainer drops it when the container changes.
        if (_mouseClickSelectionListener == null) {
            _mouseClickSelectionListener = new MOMouseClickSelectionInterpreter(uiRealm(), getWellSelectionManager());
        }

        return _mouseClickSelectionListener;
    }

    /**
     * Each listener getter creates its instance on first use and returns that same instance
     * afterwards. This lets the remove calls in setCompareContainer and terminate match the
     * listener that was added.
     */
    protected java.awt.event.FocusListener getFocusListener() {
        if (_focusListener == null) {
            _focusListener = new _FocusListener();
        }
        return _focusListener;
    }

    protected MOMCCompareContainerListenerInterface getCompareContainerListener() {
        if (_compareContainerListener == null) {
            _compareContainerListener = new _CompareContainerListener();
        }
        return _compareContainerListener;
    }


    protected _KeyAdapter getKeyAdapter() {
        if (_keyAdapter == null) {
            _keyAdapter = new _KeyAdapter();
        }
        return _keyAdapter;
    }


    protected MOSelectionListenerInterface getWellSelectionListener() {
        if (_wellSelectionListener == null) {
            _wellSelectionListener = new _WellSelectionListener();
        }

        return _wellSelectionListener;
    }

    protected void updateSelections() {
        // Fires a did-update event for each selected item so _WellSelectionListener reapplies
        // border colors, then repaints the whole container.
        java.util.Iterator selIterator = getWellSelectionManager().selectedItems().iterator();
        while (selIterator.hasNext()) {
            getWellSelectionManager().fireComponentSelectionDidUpdate(selIterator.next());
        }
        getCompareContainer().repaint();
    }

    private void _init(MOMCConnectionDocWindow thewindow) {
        _compareDocWindow = thewindow;
    }

    private java.awt.event.FocusListener _focusListener;
    private Object _nextResponder;
    private MOMCConnectionDocWindow _compareDocWindow;
    private MOMCArchiveSelectionManager _thumbSelectionManager;
    private MOSelectionManager _wellSelectionManager;
    private MOMouseClickSelectionInterpreter _mouseClickSelectionListener;
    private MOMCCompareContainer _compareContainer;
    private _CompareContainerListener _compareContainerListener;
    private _KeyAdapter _keyAdapter;
    private _WellSelectionListener _wellSelectionListener;
}
