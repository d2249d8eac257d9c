package com.dalnefen.views;

import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A JList that reports a chosen item to popup selection listeners when the left mouse button is
 * released. The widest rendered cell so far becomes the fixed cell width.
 */
public class MOPopupJList extends JList implements MOPopupSelectionEventSourceInterface
{
    //
    //	INSTANCE DATA
    //
    private _CellRenderer               _cellRendererWrapper;
    /**
     * Grows as cells are rendered. Null means nothing has been measured since the last reset.
     */
    private Dimension                   _largestCellSize;
    private _ListChangeListener    	    _listChangeListener;
    /**
     * Unsynchronized. Swing calls reach it from the event thread.
     */
    private LinkedList                  _listeners = new LinkedList();




    /*M**
     * Constructs a MOPopupJList.
     *
     *P**/

    public MOPopupJList() 
    {
        this._init();
    }

    /**
     * JList's model constructor is not expected to call setModel here, so the data listener is not
     * attached by this path.
     */
    public MOPopupJList(ListModel model) 
    {
        super(model);
        this._init();
    }

    public MOPopupJList(Object[] items) 
    {
        super(items);
        this._init();
    }

    public MOPopupJList(Vector items) 
    {
        super(items);
        this._init();
    }

    /*M**
     *
     * Answers with an array of all registered autocomplete selection listeners.
     *
     *P**/

    public MOPopupSelectionListenerInterface[] getAutoCompleteSelectionListeners()
    {
        MOPopupSelectionListenerInterface[]	retVal;

        // The copy lets a listener remove itself during dispatch without upsetting the loop over
        // the live list.
        retVal = (MOPopupSelectionListenerInterface[]) _listeners.toArray(new MOPopupSelectionListenerInterface[_listeners.size()]);

        return(retVal);
    }

    /*M* MOPopupSelectionEventSourceInterface
     *
     * Registers a MOPopupSelectionListener on the receiver.  The listener will be sent item selection events for each item selected
     *
     *P**/

    public void addPopupSelectionListener(MOPopupSelectionListenerInterface l)
    {
        // Nulls are ignored. Adding the same listener twice means it is notified twice.
        if(l != null) {
            _listeners.add(l);
        }
    }

    /*M* MOPopupSelectionEventSourceInterface
     *
     * Deregisters a MOPopupSelectionListener on the receiver.  Any event on the listener will no longer be sent
     *
     *P**/

    public void removePopupSelectionListener(MOPopupSelectionListenerInterface l)
    {
        if(l != null) {
            _listeners.remove(l);
        }
    }

    /*M**
     *
     * Broadcasts an item selection event to all listeners
     *
     *P**/

    public void fireItemWasSelected(Object item)
    {
    	// Button items are clicked rather than broadcast, so listeners never receive an event for
    	// them.
    	if (AbstractButton.class.isInstance(item)) {
            ((AbstractButton)item).doClick();
        } else {
            this.dispatchEvent(new MOPopupSelectionEvent(this, MOPopupSelectionEvent.ITEM_WAS_SELECTED, item));
        }
    }

    /*M**
     *
     * Answers with the cell renderer used to render the value of each list item.
     *
     *P**/

    public ListCellRenderer getCellRenderer() 
    {
        ListCellRenderer    retVal;

        // Each call wraps whatever renderer JList currently holds, so a renderer set later is
        // still wrapped. The one wrapper instance is reused.
        retVal = super.getCellRenderer();
        if(retVal != null) {
            if(_cellRendererWrapper == null) {
                _cellRendererWrapper = new _CellRenderer(retVal);
            } else {
                _cellRendererWrapper.setCellRenderer(retVal);
            }
            retVal = _cellRendererWrapper;
        }

        return(retVal);
    }

    /*M**
     *
     * Answers with the visible row count
     *
     *P**/

    public int getVisibleRowCount() 
    {
        int 	    	retVal;
        ListModel       model;

        model = this.getModel();
        // Shows every row with no upper bound. A scroll pane around the list decides what actually
        // fits.
        retVal = model.getSize();

        //  if the model is empty show three rows ...

        if(retVal == 0) {
            // An empty list still gets room for a few rows.
            retVal = 3;
        }

        return(retVal);
    }

    /*M**
     *
     * Sets the model that represents the contents or "value" of the list, notifies property change listeners, 
     * and then clears the list's selection.
     *
     *P**/

    public void setModel(ListModel model)
    {
        ListModel		oldModel;

        // The old model is read before it is replaced so its listener can be detached.
        oldModel = super.getModel();
        this.changeModel(model);
        if(oldModel != null) {
            // getListChangeListener() creates _listChangeListener on first use, so the same
            // instance that was attached is detached here.
            oldModel.removeListDataListener(this.getListChangeListener());
        }
        // A model that is also a ListSelectionModel drives selection as well.
        if (ListSelectionModel.class.isInstance(model)) {
            this.setSelectionModel((ListSelectionModel)model);
        }
        // Clearing the measured size releases the fixed width, so the new contents get measured
        // again.
        this.setLargestCellSize(null);
        // A null model makes this line throw after changeModel has already run.
        model.addListDataListener(this.getListChangeListener());
    }

    /*M**
     *
     * Sets the model that represents the contents or "value" of the list, notifies property change listeners, 
     * and then clears the list's selection.
     *
     *P**/

    protected void changeModel(ListModel model)
    {
        // A separate hook so subclasses can change how the model is installed without copying the
        // listener bookkeeping.
        super.setModel(model);
    }

    /*M**
     *
     * Dispatches an event to all listeners
     *
     *P**/

    protected void dispatchEvent(MOPopupSelectionEvent e)
    {
        MOPopupSelectionListenerInterface[]		listeners;
        int                                     eventID;

        listeners = this.getAutoCompleteSelectionListeners();
        eventID = e.getID();

        // Only ITEM_WAS_SELECTED is delivered. Any other id reaches no listener.
        for(int i =0; i < listeners.length; i++) {
            if(eventID == MOPopupSelectionEvent.ITEM_WAS_SELECTED) {
                listeners[i].itemWasSelected(e);
            }
        }
    }

    /*M**
     *
     * Answers with the size of the largest cell in the list
     *
     *P**/
    
    protected Dimension getLargestCellSize() 
    {
        Dimension   retVal;
        
        // Measuring starts from 0x0, so the first rendered cell always becomes the largest.
        if(_largestCellSize == null) {
            _largestCellSize = new Dimension(0, 0);
        } 
        
        retVal = _largestCellSize;

        return(retVal);
    }

    /*M**
     *
     * Answers with the list change listener for this instance
     *
     *P**/

    protected ListDataListener getListChangeListener()
    {
        if(_listChangeListener == null) {
            _listChangeListener = new _ListChangeListener();
        }
        return(_listChangeListener);
    }

    /*M**
     *
     * Sets the size of the largest cell in the list
     *
     *P**/
    protected void setLargestCellSize(Dimension size) 
    {
        if(size != null) {
            // A copy is stored so that later changes to the caller's Dimension cannot shift the
            // width.
            _largestCellSize = new Dimension(size);
            // The width is pinned to the widest cell seen. With -1, JList measures cells itself
            // again.
            this.setFixedCellWidth(size.width);
        } else {
            this.setFixedCellWidth(-1);
            _largestCellSize = null;

        }
    }

    /*M**
     *
     * Inits the receiver
     *
     *P**/

    private void _init()
    {
        // A 2 pixel inset on every side.
        this.setBorder(new EmptyBorder(2,2,2,2));
        this._configureStyle();
        this.addMouseListener(new _MouseListener());
    }

    /*M**
     *
     * Configure the style 
     *
     *P**/
    private void _configureStyle()
    {
        try {
            MOStyleInterface    style;

            style = MOStyleManager.sharedStyleManager().getStyleForPath("list.control");
            style.addComponent(this);
        } catch(MOStyleException se) {
            // A missing style is logged and the list keeps its default look.
            se.printStackTrace();
        }
    }


    //
    //	INNER CLASS
    //
    private class _ListChangeListener implements ListDataListener 
    {
        public _ListChangeListener() 
        {
            super();
        }

        /*M* ListDataListener
         *
         * Notification that the contents of the list changed
         *
         *P**/

        public void contentsChanged(ListDataEvent e)
        {
            // Any change throws away the measured width so it can be worked out again from
            // scratch.
            MOPopupJList.this.setLargestCellSize(null);
        }

        /*M* ListDataListener
         *
         * Notification that an interval was added to the list
         *
         *P**/

        public void intervalAdded(ListDataEvent e)
        {
            MOPopupJList.this.setLargestCellSize(null);
        }

        /*M* ListDataListener
         *
         * Notification that an interval was removed from the list
         *
         *P**/

        public void intervalRemoved(ListDataEvent e)
        {
        }
    }

    /**
     * Wraps the real renderer so that component and button items draw directly, and records the
     * largest preferred size seen.
     */
    private class _CellRenderer implements ListCellRenderer 
    {
        //
        //	INSTANCE DATA
        //

        private ListCellRenderer        _renderer;

        public _CellRenderer(ListCellRenderer wrapped)
        {
            super();
            this.setCellRenderer(wrapped);
        }


        /*M**
         *
         * Sets the renderer being wrapped
         *
         *P**/

        public void setCellRenderer(ListCellRenderer wrapped) 
        {
            _renderer = wrapped;
        }

        /*M* ListCellRenderer
         *
         * Answers with the component used to render a cell, tracking the largest cell size
         *
         *P**/

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
        {
            Component   retVal;
            Dimension   largestSize, prefSize;

            largestSize = MOPopupJList.this.getLargestCellSize();
            if (AbstractButton.class.isInstance(value)) {
                AbstractButton      button;

                button = (AbstractButton)value;
                // A button is shown by its text through the wrapped renderer.
                value = button.getText();
            } 
            if (Component.class.isInstance(value)) {
                // Component items are returned as the cell itself. Only their colours are set to
                // match the selection state.
                retVal = (Component) value;
                if (isSelected) {
                    retVal.setForeground(list.getSelectionForeground());
                    retVal.setBackground(list.getSelectionBackground());
                } else {
                    retVal.setForeground(list.getForeground());
                    retVal.setBackground(list.getBackground());
                }
            } else {
                retVal = _renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
            prefSize = retVal.getPreferredSize();
            // The current largest grows to cover a size that is larger in either dimension. For
            // example, with the current largest at 100x20, a size of 120x18 makes it 120x20.
            if(prefSize.width > largestSize.width || prefSize.height > largestSize.height) {
                MOPopupJList.this.setLargestCellSize(new Dimension(Math.max(prefSize.width, largestSize.width), Math.max(prefSize.height, largestSize.height)));
            }

            return(retVal);
        }

    }

    private class _MouseListener extends MouseAdapter 
    {
        public _MouseListener() 
        {
            super();
        }

        /*M* MouseListener
         *
         * Called when the mouse is released
         *
         *P**/

        public void mouseReleased(MouseEvent me) 
        {
            if(me.getButton() == MouseEvent.BUTTON1) {
                int     index;

                // The lead index is read on release, so it reflects the row the press or drag last
                // selected.
                index = MOPopupJList.this.getLeadSelectionIndex();
                if(index >= 0) {
                    MOPopupJList.this.fireItemWasSelected(MOPopupJList.this.getModel().getElementAt(index));
                }

            }
        }
    }
}
