package com.dalnefen.views;

import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOUIRealm;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.border.EmptyBorder;

/**
 * <p>Title: MOAbstractAddRemoveBulkScrollModel</p>
 * <p>Description: A base implementation for 
 * use with an MOBulkScroll view. Has support
 * for dynamically adding and removing items to/from
 * the bulk scroll.</p>
 * 
 **/
public abstract class MOAbstractAddRemoveBulkScrollModel extends MOAbstractBulkScrollModel implements MOMessageValidationInterface {
    /**
     * Notification names posted around each add and remove; the component in the notification's
     * user info is stored under COMPONENT_KEY.
     */
    public static final String nAddRemoveContainerWillBeAddedNotification = "addRemoveContainerWillBeAdded";
    public static final String nAddRemoveContainerWasAddedNotification = "addRemoveContainerWasAdded";

    public static final String nAddRemoveContainerWillBeRemovedNotification = "addRemoveContainerWillBeRemoved";
    public static final String nAddRemoveContainerWasRemovedNotification = "addRemoveContainerWasRemoved";
    
    /**
     * User-info key for the component; postNotificationForComponent leaves it out when the
     * component is null.
     */
    public static final String COMPONENT_KEY = "component";
    
    /**
     * Constructor with an MOUIRealm
     */
    public MOAbstractAddRemoveBulkScrollModel(MOUIRealm uiRealm) {
        super();
        _init(uiRealm);
    }
    
    /**
     * @return the MOUIRealm
     */
    public MOUIRealm uiRealm() {
        return _realm;
    }
    
    /**
     * Adds a new component after the one provided
     * Subclasses <b>must</b> implement this method!
     * @param component the original component
     * @return a new Component that was added.
     */
    public abstract Component addNewComponentAfterComponent(Component component) throws MOItemUnavailableException;
    
    /**
     * Removes the supplied component.
     * Subclasses <b>must</b> override this method and
     * remove the component through <code>super.removeComponent()</code>!
     * @param component the original component
     */
    public void removeComponent(Component component) throws MOItemUnavailableException {
        disposeAddRemoveContainerForComponent(component);
    }
    
    /**
     * Returns the component at the supplied index.
     * Subclasses <b>must</b> implement this method!
     * @return a <code>Component</code> or <code>null</code> if there is no component at index.
     */
    public abstract Component componentAtIndex(int index) throws MOItemUnavailableException;
    
    /**
     * Returns the index of the supplied component.
     * Subclasses <b>must</b> implement this method!
     * @return the index of component or <code>-1</code>
     * if it doesn't exist.
     */
    public abstract int indexOfComponent(Component component) throws MOItemUnavailableException;
    
    /**
     * Retrieves the component at the specified
     * <code>index</code>, wrapped in an MOAddRemoveContainer.
     * @param index the item index
     * @return A <code>MOAddRemoveContainer</code> view containing the item at
     * <code>index</code> and controls for adding and removing items
     */
    public Object getItem(int index) throws MOItemUnavailableException {
        // The subclass supplies the raw component, and this method wraps it in a cached add/remove
        // container.
        Component child = componentAtIndex(index);
        MOAddRemoveContainer retVal;
        if (child != null) {
            retVal = this.getAddRemoveContainerForComponent(child);
            // Item 0 always has its remove button hidden and disabled, so validateMessage reports
            // "removeItem" as unavailable when that container has focus.
            if (index == 0) {
                retVal.getRemoveButton().setVisible(false);         // cant remove the first one
                retVal.getRemoveButton().setEnabled(false);         // cant remove the first one
            }
        } else {
            // A null child is treated as unavailable rather than returned, so callers never get a
            // null item.
            throw new MOItemUnavailableException("componentAtIndex() returned null for item " + index);
        }
        return retVal;
    }
    
    /**
     * Adds a new item after the supplied container
     * and posts the will-be-added and was-added notifications.
     * @param arContainer the container after which the new item will be added
     * @return The newly added MOAddRemoveContainer or null if unable to add a new one.
     */
    public MOAddRemoveContainer addAfterContainer(MOAddRemoveContainer arContainer) {
        MOAddRemoveContainer retVal = null;
        Component child = arContainer.childComponent();
        try {
            
            // The index is read before the insert, so the new item ends up at index+1. For
            // example, adding after item 2 of 5 refreshes items 3 to 5 and scrolls to 3.
            int index = this.indexOfComponent(child);
            
            // The will-be-added notification carries the existing container, because the new one
            // does not exist yet.
            this.postNotificationForComponent(nAddRemoveContainerWillBeAddedNotification, arContainer);
            
            this.addNewComponentAfterComponent (child);
            
            
            // The update runs from the new item to the last item, since every later item shifts
            // down by one.
            this.fireItemsUpdatedAndScroll(index+1, this.getItemCount()-1, index+1);
            
            // This is a second getItem call, so it creates and caches the new item's container if
            // needed. The was-added notification carries that new container.
            this.postNotificationForComponent(nAddRemoveContainerWasAddedNotification, (Component)this.getItem(index+1));
            
            retVal = (MOAddRemoveContainer)this.getItem(index+1);
            
        } catch (MOItemUnavailableException iue) {
            // A failure is only printed. The caller gets null and may not get the was-added
            // notification.
            iue.printStackTrace();
        }
        return retVal;
    }
    
    
    
    /**
     * Removes the item in the supplied container
     * and posts the will-be-removed and was-removed notifications.
     * @param arContainer The container that contains the view to remove
     */
    public void removeContainer(MOAddRemoveContainer arContainer) {
        Component child = arContainer.childComponent();
        try {
            
            // The count is taken before removal, so the update range still covers the old last
            // index, which no longer exists.
            int lastItemCount = this.getItemCount();
            
            // If the component is not found this may be -1, and that value is passed straight into
            // the update range.
            int index = this.indexOfComponent(child);
            
            this.postNotificationForComponent(nAddRemoveContainerWillBeRemovedNotification, arContainer);
            
            // Subclasses must call super.removeComponent, or the stale container stays cached in
            // _containerMap.
            this.removeComponent (child);
            // Refreshes from the removed position to the old end, because every later item shifts
            // up by one.
            this.fireItemsUpdatedAndScroll(index, lastItemCount - 1, index);
            
            // The removed container is passed, because it is no longer reachable by index.
            this.postNotificationForComponent(nAddRemoveContainerWasRemovedNotification, arContainer);
            
        } catch (MOItemUnavailableException iue) {
            iue.printStackTrace();
        }
    }

    
    /**
     * MOMessageValidationInterface method.
     */
    public boolean validateMessage(String arCommandName) {
        MOAddRemoveContainer superBoxContainer;
        boolean retVal = false;
        
        // This model responds to the add and remove messages
        // itself, so their enabled state is taken from the
        // buttons of the focussed container.
        
        if (arCommandName.equals("addItem")) {
    		superBoxContainer = this.getFocussedAddRemoveContainer();
    		if (superBoxContainer != null) {
    		    retVal = superBoxContainer.getAddButton().isEnabled();
    		}
        } else if (arCommandName.equals("removeItem")) {
    		superBoxContainer = this.getFocussedAddRemoveContainer();
    		if (superBoxContainer != null) {
    		    retVal = superBoxContainer.getRemoveButton().isEnabled();
    		}
        } else {
            // Every other command is always reported as enabled.
            retVal = true;
        }
        
        return retVal;
    }
    
    /**
     * Accepts a addItem command from the responder chain,
     * determines the current focussed container and then
     * adds an item after the focussed container.
     */
    public void addItem(Object arSender) {
        MOAddRemoveContainer superBoxContainer = this.getFocussedAddRemoveContainer();
		if (superBoxContainer != null) {
		    this.addAfterContainer (superBoxContainer);
		}
    }
    /**
     * Reached through the responder chain from doAddItemAfter, where the sender is the container
     * that holds the button.
     */
    public void addItemAfter(Object arContainerSender) {
        MOAddRemoveContainer superBoxContainer = (MOAddRemoveContainer)arContainerSender;
        if (superBoxContainer != null) {
		    this.addAfterContainer (superBoxContainer);
		}
    }
    public void doAddItemAfter(Object arButtonSender) {
        // The message is passed from the button's parent, so the container becomes the sender of
        // addItemAfter.
        uiRealm().responderContext().rootContext().passMessageFrom("addItemAfter", ((Component)arButtonSender).getParent());
    }
    
    /**
     * Passes a removeItemAt message through the responder chain
     * from the container holding the supplied button.
     */
    public void doRemoveItemAt(Object arButtonSender) {
        // As with add, the button's parent container becomes the sender that removeItemAt casts.
        uiRealm().responderContext().rootContext().passMessageFrom("removeItemAt", ((Component)arButtonSender).getParent());
    }
    
    /**
     * Accepts a removeItem command from the responder chain,
     * determines the current focussed container and then
     * removes the focussed container.
     */
    public void removeItem(Object arSender) {
        MOAddRemoveContainer superBoxContainer = this.getFocussedAddRemoveContainer();
		if (superBoxContainer != null) {
		    this.removeContainer (superBoxContainer);
		}
    }
    /**
     * The sender must be an MOAddRemoveContainer, or the cast throws.
     */
    public void removeItemAt(Object arContainerSender) {
        MOAddRemoveContainer superBoxContainer = (MOAddRemoveContainer)arContainerSender;
        if (superBoxContainer != null) {
            this.removeContainer (superBoxContainer);
        }
    }
    
    /**
     * Overridden to return the current number of items
     * in the bulk scroll
     */
    public abstract int getItemCount();
    
    /**
     * Can be overridden to prepare the subcomponents to be shown. If the
     * subcomponents are complex (such as registering for items to support
     * add/remove or injection, etc.) they can be setup ahead of time by being
     * "prepared". Any component setup that needs to happen before the
     * components are needed can happen in this method, if needed. Based on the
     * supplied values, any data needed by components can be determined.
     * 
     * @param startIndex
     *            The suggested first item to prepare
     * @param endIndex
     *            The suggested last item to prepare
     * @param visibleStartIndex
     *            The first item that is currently visible
     * @param visibleEndIndex
     *            The last item that is currently visible
     */
    public abstract void prepareItemsForDisplay(int startIndex, int endIndex, int visibleStartIndex, int visibleEndIndex);
    
    /**
     * Configures the MOAddRemoveContainer. Subclasses should override this to provide their
     * own container style.
     */
    protected void configureAddRemoveContainer(MOAddRemoveContainer container) {
        // A right inset of 4 pixels only. Override to change the container style.
        container.setBorder(new EmptyBorder(0, 0, 0, 4));
    }
    
    /**
     * Creates the add MOResponderAction
     */
    protected Action createAddAction() {
        return new MOResponderAction("doAddItemAfter", this);
    }
    
    /**
     * Creates the remove MOResponderAction
     */
    protected Action createRemoveAction() {
        return new MOResponderAction("doRemoveItemAt", this);
    }
    
    /**
     * Creates a new, empty MOAddRemoveContainer for the supplied realm.
     */
    protected MOAddRemoveContainer createAddRemoveContainer(MOUIRealm uiRealm) {
        return new MOAddRemoveContainer (uiRealm);
    }
    
    /**
     * Creates and configures an MOAddRemoveContainer for the supplied component.
     */
    protected MOAddRemoveContainer createAddRemoveContainerForComponent(Component component) {
        MOAddRemoveContainer retVal = this.createAddRemoveContainer(this.uiRealm());
        retVal.setChildComponent(component);
        
        // Each container gets its own action instances, which route through the responder chain
        // instead of calling this model directly.
        retVal.getAddButton().setAction(this.createAddAction());
        retVal.getRemoveButton().setAction(this.createRemoveAction());
        
        this.configureAddRemoveContainer(retVal);
        return retVal;
    }
    
    /**
     * Disposes the MOAddRemoveContainer for the supplied component.
     */
    protected void disposeAddRemoveContainerForComponent(Component component) {
        // Dropping the cache entry means the next getItem for the same component builds a fresh
        // container.
        _containerMap.remove(component);
    }
    
    /**
     * Returns the MOAddRemoveContainer for the supplied component.
     */
    protected MOAddRemoveContainer getAddRemoveContainerForComponent(Component component) {
        // Containers are cached per component, so repeated getItem calls return the same container
        // and keep its button state.
        MOAddRemoveContainer retVal = (MOAddRemoveContainer)_containerMap.get(component);
        if (retVal == null) {
            retVal = this.createAddRemoveContainerForComponent(component);
            _containerMap.put(component, retVal);
        }
        return retVal;
    }
    
    /**
     * Returns the MOAddRemoveContainer which currently has the focus 
     */
    protected MOAddRemoveContainer getFocussedAddRemoveContainer() {
        MOAddRemoveContainer retVal = null;
        
        KeyboardFocusManager fMgr = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		// The search climbs from the permanent focus owner through its parents to the nearest
		// enclosing add/remove container. It returns null if there is no focus or no such
		// ancestor.
		Component comp = fMgr.getPermanentFocusOwner();
		while ((comp != null) && (retVal == null)) {
		    if (MOAddRemoveContainer.class.isInstance(comp)) {
		        retVal = (MOAddRemoveContainer)comp;
		    } else {
		        comp = comp.getParent();
		    }
		}
		return retVal;
		
    }
    
    /**
     * Posts a notification with the supplied component.
     */
    protected void postNotificationForComponent(String notificationName, Component component) {
        Map userInfo = new HashMap();
        if (component != null) {
            userInfo.put(COMPONENT_KEY, component);
        }
        // The user info map is always non-null, even when it has no component entry.
        this.uiRealm().notificationManager().postNotification(new MONotification(this, notificationName, userInfo));
    }

    private void _init(MOUIRealm uiRealm) {
        _realm = uiRealm;
    }

    private Map _containerMap = new HashMap();
    
    private MOUIRealm _realm;
}
