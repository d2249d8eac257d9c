package com.dalnefen.merlin.client.m5ListUI;

import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * A panel that contains a scrolling view of records.
 * The actual implementation of the records view can be a list,
 * a table, etc.
 */
public class MOMCListView extends JPanel {

    // Instance Variables
    private JComponent _list;
    private JScrollPane _listScrollPane;

    /**
     * Init the receiver with its record list scroll pane.
     */
    public MOMCListView() {
        _init();
    }

// Accessing Properties
    /**
     * Get the record list of the receiver.
     */
    public JComponent getRecordList() {
        return _list;
    }

    /**
     * Set the record list of the receiver.
     */
    public void setRecordList(JComponent list) {
        // Setting the same list again does nothing, so the viewport is not reset needlessly.
        if ( list != _list ) {
            if ( _list != null ) {
                // The old list is detached from the viewport before the field changes; a null list
                // leaves the scroll pane empty.
                getRecordListScrollPane().setViewportView(null);
            }
            _list = list;
            if ( list != null ) {
                getRecordListScrollPane().setViewportView(list);
            }
        }
    }

    /**
     * Get the scroll pane of the record list of the receiver.
     */
    public JScrollPane getRecordListScrollPane() {
        if (_listScrollPane == null) {
            _listScrollPane = new JScrollPane();
            // Both scroll bars are always shown, so the viewport width does not jump as rows are
            // added.
            _listScrollPane.setVerticalScrollBarPolicy(
                  _listScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            _listScrollPane.setHorizontalScrollBarPolicy(
                  _listScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            // Simple scroll mode repaints the whole viewport on each scroll instead of blitting.
            _listScrollPane.getViewport().setScrollMode(
                  JViewport.SIMPLE_SCROLL_MODE);
            try {
                MOStyleManager sMgr =
                      MOStyleManager.sharedStyleManager();
                MOStyleInterface style = sMgr.getStyleForPath(
                      "scrollpane");
                style.addComponent(_listScrollPane);
            }
            catch (MOStyleException se) {
                se.printStackTrace();
            }
        }
        return _listScrollPane;
    }

// Visibility
    /**
     * If the receiver is showing, request the keyboard focus for
     * the record list; otherwise, func as a no-op.
     */
    public void requestFocus() {
        // Focus requests are ignored while the panel is off screen.
        if ( ! isShowing() ) {
            return;
        }

        Component comp = getRecordList();
        if ( comp != null ) {
            comp.requestFocus();
        }
        else {
            // With no record list installed, the panel itself takes focus.
            super.requestFocus();
        }
    }

// Private Methods
    /**
     * Add the default subviews of the receiver (the list scroll pane).
     *
     * @see #_init
     */
    protected void addDefaultComponents() {
        add(getRecordListScrollPane());
    }

    /**
     * Initialize  the receiver;  this includes  the adding  of common
     * components.
     *
     * @see #MOMCListView
     */
    private void _init() {
        setOpaque(true);
        // BorderLayout must be set before adding, so the scroll pane is placed in the center and
        // fills the panel.
        setLayout(new BorderLayout());
        addDefaultComponents();
    }
}
