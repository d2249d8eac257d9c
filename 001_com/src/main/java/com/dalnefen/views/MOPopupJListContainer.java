package com.dalnefen.views;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollPane;
import javax.swing.event.EventListenerList;

/**
 * A popup that closes itself and fires an action event when a nested selection source reports a
 * choice.
 */
public class MOPopupJListContainer extends MOPopupContainer 
{
    //
    //	INSTANCE DATA
    //
    private Object 	                    _lastSelected;
    /**
     * Action listeners, stored as class/listener pairs.
     */
    private EventListenerList	        _listenerList = new EventListenerList();
    private _PopupSelectionListener     _popupSelectionListener;
    




    public MOPopupJListContainer(Component relativeTo)
    {
        super(relativeTo);
        this._init();
    }

    /*M**
     *
     * Answers with the last selected item
     *
     *P**/

    public Object getLastSelectedItem() 
    {
        return(_lastSelected);
    }

    /*M**
     *
     * Sets the last selected item
     *
     *P**/

    public void setLastSelectedItem(Object selected)
    {
        _lastSelected = selected;
    }

    /*M**
     *
     * Adds an action listener to the container
     *
     *P**/
    
    public void addActionListener(ActionListener l) 
    {
        _listenerList.add(ActionListener.class, l);
    }

    /*M**
     *
     * Removes an action listener from the container
     *
     *P**/
    
    public void removeActionListener(ActionListener l) 
    {
        _listenerList.remove(ActionListener.class, l);
    }

    /*M**
     *
     * Broadcasts an action performed message
     *
     *P**/
    
    public void fireActionPerformed() 
    {
        Object[]    listeners;
        ActionEvent e;

        listeners = _listenerList.getListenerList();
        e = null;

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for(int i = listeners.length-2; i>=0; i-=2) {
            if(listeners[i]==ActionListener.class) {
                if(e == null) {
                    // The event is created lazily and shared by every listener.
                    e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "itemSelected");
                }
                ((ActionListener)listeners[i+1]).actionPerformed(e);
            }
        }

    }

    /*M* Component
     *
     * Answers with the preferred size of the receiver
     *
     *P**/

    public Dimension getPreferredSize()
    {
        Dimension   retVal;

        // An explicitly set preferred size is used unchanged.
        retVal = this.getSpecifiedPreferredSize();
        if(retVal == null) {
            retVal = super.getPreferredSize();
            // Otherwise 20 pixels of extra width are added to the computed size.
            retVal.width += 20;
        }

        return(retVal);
    }


    /*M* Component
     *
     * Removes a component from the receiver
     *
     *P**/

    public void remove(int index)
    {
        Component   comp;
        MOPopupSelectionEventSourceInterface eventSource;

        comp = this.getComponent(index);
        // Looks through a JScrollPane to its view, so a wrapped list is found too.
        eventSource = (MOPopupSelectionEventSourceInterface)this.getConformingObjectForComponent(comp, MOPopupSelectionEventSourceInterface.class);
        if(eventSource != null) {
            // The listener is detached before removal so a removed child can no longer close this
            // popup.
            eventSource.removePopupSelectionListener(_popupSelectionListener);
        }       
        super.remove(index);
    }

    /*M* Component
     *
     * Answers with the component that conforms to the interface
     *
     *P**/
    
    protected Object getConformingObjectForComponent(Component comp, Class interfaceClass)
    {
        Object    retVal;

        retVal = null;

        if(interfaceClass.isInstance(comp)) {
            retVal = comp;
        } else if (JScrollPane.class.isInstance(comp) ) {
            // Recurses into nested scroll panes. An empty viewport returns null.
            retVal = this.getConformingObjectForComponent(((JScrollPane)comp).getViewport().getView(), interfaceClass);
        }

        return(retVal);
    }

    /*M* Component
     *
     * Adds a component to the receiver
     *
     *P**/

    protected void addImpl(Component comp, Object constraints, int index)
    {
        MOPopupSelectionEventSourceInterface eventSource;

        // Each child that is a selection source is wired in on add, so whatever it selects closes
        // the popup.
        eventSource = (MOPopupSelectionEventSourceInterface)this.getConformingObjectForComponent(comp, MOPopupSelectionEventSourceInterface.class);
        if(eventSource != null) {
            eventSource.addPopupSelectionListener(_popupSelectionListener);
        }       
        super.addImpl(comp, constraints,index);
    }

    /*M**
     *
     * Inits the receiver
     *
     *P**/
    private void _init()
    {
        // Must run after construction and before children are added, or addImpl would register
        // null.
        _popupSelectionListener = new _PopupSelectionListener();
    }

    //
    //	INNER CLASS
    //	

    private class _PopupSelectionListener implements MOPopupSelectionListenerInterface 
    {
        public _PopupSelectionListener() 
        {
            super();
        }

        /*M* MOPopupSelectionListenerInterface
         *
         * Received when an item is selected 
         *
         *P**/

        public void itemWasSelected(MOPopupSelectionEvent e) 
        {
            // The selection is stored first so that action listeners can read it through
            // getLastSelectedItem().
            MOPopupJListContainer.this.setLastSelectedItem(e.getSelection());
            MOPopupJListContainer.this.fireActionPerformed();
            MOPopupJListContainer.this.close();
        }
    }

}
