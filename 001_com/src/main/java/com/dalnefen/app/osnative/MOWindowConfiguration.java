package com.dalnefen.app.osnative;

import java.awt.Component;
import java.awt.Window;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;

/** A singleton retrieved from the <code>MOWindowConfigurationFactory</code> object
 * that caches window-configurations by the root component in the window (i.e. the
 * window).
 */

final class MOWindowConfiguration implements MOWindowConfigurationInterface
{
	// Class Methods:
	public static synchronized MOWindowConfiguration sharedWindowConfiguration()
	{
		return _sharedWindowConfig;
	}
	
	public void registerWindowConfigurationForRoot(Component root, WindowProperties winConfig) {
		// Both arguments are required; null throws IllegalArgumentException.
		if ( root == null ) throw new IllegalArgumentException( "The root parameter cannot be null." );
		
		if ( winConfig == null ) throw new IllegalArgumentException( "The winConfig parameter cannot be null." );
		synchronized(_configsByRoot){
			// A WeakHashMap lets entries vanish once their window is collected.
			_configsByRoot.put( root, winConfig );
		}
	}
	
	public void unregisterWindowConfigurationForRoot(Component root) {
		if ( root == null ) throw new IllegalArgumentException( "The root parameter cannot be null." );
		
		synchronized(_configsByRoot){
			_configsByRoot.remove( root );
		}
	}
	
	//--------------------------------------------------------------------------
	// MOWindowConfigurationInterface method implementations:
	//--------------------------------------------------------------------------
	
	public WindowProperties getWindowPropertiesForComponent(Component comp) {
		// Each unique root component (i.e. window) gets a unique window configuration
		Component root = SwingUtilities.getRoot( comp );
		// A component not inside any root has no properties and yields null.
		if ( root == null ) return null;
		
		WindowProperties retVal = null;
		synchronized(_configsByRoot){
			retVal = _configsByRoot.get( root );
		}
		
		if ( retVal != null ) return retVal;
		
		// Looks like we haven't taken note of this root component (i.e. window) yet
		if ( root instanceof Window ) {
			
			// Creation runs on the event thread under the lock; no thread holds the lock while it
			// waits for the event thread, which would deadlock with a creation there.
			{
				if (SwingUtilities.isEventDispatchThread()){
					
					// Need this object to be created on the event dispatch thread
					synchronized(_configCreationLock){
		    		new MOWindowConfigurationMonitor(
		    				(Window)root);
					}
				} else {
					// invokeAndWait blocks here until the monitor exists; calling it on the event
					// thread would throw, hence the check above.
					try {
						SwingUtilities.invokeAndWait(new Runnable(){
			
							public void run() {
								synchronized(_configCreationLock){
								new MOWindowConfigurationMonitor(
			    				(Window)root);
								}
							}});
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				synchronized(_configsByRoot){
					// The monitor is expected to register itself while constructed; if not, null
					// is returned.
					retVal = _configsByRoot.get( root );
				}
			}
		}
		
		// Roots that are not windows always give null when not already registered.
		return retVal;
	}
	
	//==========================================================================
	// PROTECTED class: WindowPropertiesImpl
	//==========================================================================
	
	protected static class WindowPropertiesImpl implements
			MOWindowConfigurationInterface.WindowProperties {
		// Constructors
		public WindowPropertiesImpl( MOWindowConfigurationMonitor monitor ) {
			// A weak reference so these properties do not keep the monitor alive; getters then
			// return null.
			_monitorRef = new WeakReference<MOWindowConfigurationMonitor>(monitor);
			
			// Register for property change notifications from the monitor
			// and forward them on to our own listeners.
			monitor.addPropertyChangeListener( new PropertyChangeListener(){

                public void propertyChange(PropertyChangeEvent evt) {
                    // Events are re-fired with this object as source.
                    WindowPropertiesImpl.this.firePropertyChange(evt.getPropertyName(), evt.getOldValue(),
                            evt.getNewValue());
                }} );
            
		}

		//--------------------------------------------------------------------------
		// MOWindowConfigurationInterface.WindowProperties method implementations:
		//--------------------------------------------------------------------------

		public Window getWindow() {
			MOWindowConfigurationMonitor monitor = this.getMonitor();
			if ( monitor == null ) return null;
		
			return (Window)SwingUtilities.getRoot( monitor );
		}

		public ColorSpace getColorSpace() {
			MOWindowConfigurationMonitor monitor = this.getMonitor();
			if ( monitor == null ) return null;
			
			return monitor.getColorSpace();
		}
		
		public ICC_Profile getColorProfile() {
			MOWindowConfigurationMonitor monitor = this.getMonitor();
			if ( monitor == null ) return null;
			
			return monitor.getColorProfile();
		}

		public void addPropertyChangeListener(PropertyChangeListener l) {
			_listenerList.add( PropertyChangeListener.class, l );
		}

		public void removePropertyChangeListener(PropertyChangeListener l) {
			_listenerList.remove( PropertyChangeListener.class, l );
		}

		//--------------------------------------------------------------------------
		// PRIVATE methods:
		//--------------------------------------------------------------------------
		
		private void firePropertyChange(String propName, Object oldValue, Object newValue)
		{
			// Encapsulate the event
			PropertyChangeEvent theEvent = new PropertyChangeEvent(
				this,
				propName,
				oldValue,
				newValue);
				
			// Get a list of the listeners:
			Object[] listeners = _listenerList.getListenerList();
			
			// Notify PropertyChangeListeners of the event:
			for (int i = listeners.length - 2; i >= 0; i -= 2)
				if (listeners[i] == PropertyChangeListener.class)			
					((PropertyChangeListener)listeners[i+1]).propertyChange(theEvent);
		}
		
		private MOWindowConfigurationMonitor getMonitor(){
			return _monitorRef != null? _monitorRef.get() : null;
		}
		
		//--------------------------------------------------------------------------
		// PRIVATE Data Members:
		//--------------------------------------------------------------------------
		
		private EventListenerList _listenerList = new EventListenerList();
		private WeakReference<MOWindowConfigurationMonitor> _monitorRef;
	}
	
	//==========================================================================
	// PRIVATE methods:
	//==========================================================================
	
	private MOWindowConfiguration()
	{
		// Published in UIManager defaults when the singleton is built, so it is reachable by key.
		UIManager.put( MOWindowConfigurationInterface.WINDOW_CONFIGURATION_UIMANAGER_PROP, this );
	}
	
	
	//==========================================================================
	// PRIVATE data members:
	//==========================================================================

	private static MOWindowConfiguration _sharedWindowConfig = new MOWindowConfiguration();
	
	private Object _configCreationLock = new Object();
	
	/**
	 * Keyed by root component and weak so closed windows drop out; guarded by synchronizing on
	 * this map.
	 */
	private Map<Component, WindowProperties> _configsByRoot = new WeakHashMap<Component, WindowProperties>();
}
