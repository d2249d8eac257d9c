package com.dalnefen.app;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 ** A generic container for application specific objects. These objects may
 ** include data models, or UI elements such as windows and menus. Each sandbox
 ** shares the key host components of its root: Menu Manager, Window Manager,
 ** Preferences Manager, Notification Manager, Localizer, Resource Manager,
 ** Responder Context and the Undo Manager. These components are created by
 ** the root sandbox the first time they are requested.
 ** <p>
 ** A sandbox created with the default constructor is a root. Sandboxes
 ** created with <code>MOUIRealm(MOUIRealm)</code> use the given realm as
 ** their parent and share its host components.
 **
 ** To later terminate these sandboxes when the application is about to
 ** end, the root should be sent the <code>terminate()</code> method:
 ** <br><code><b>
 **     owner.terminate();
 ** System.exit(0);
 ** </b></code>
 **/
public class MOUIRealm implements MOResponderInterface,
                                  MOResponderContextOwnerInterface,
                                  MOMutableDelegateInterface
{
  /**
   ** Creates a parentless sandbox.
   **/
  public MOUIRealm()
  {
    // A root keeps its own host components; the hostContext() call in _init creates the host
    // context here, so construction may run configureSystemProperties() and the factory lookup.
    _init(null);
  }

  /**
   ** Creates a sandbox whose parent is the given realm,
   ** <em>parent</em>
   **/
  public MOUIRealm(MOUIRealm parent)
  {
    // The parent is stored before hostContext() runs in _init, so a child never creates its own
    // host context and reuses the root's.
    _init(parent);
  }

  /**
   ** Retrieves the top-most sandbox of this parent-child
   ** sandbox hierarchy.
   **/
  public MOUIRealm root()
  {
    MOUIRealm	retVal;
    MOUIRealm	sandBox;

    // Walks parent links until one returns null; a realm with no parent is its own root.
    retVal = this;
    sandBox = retVal.parent();

    while (sandBox != null)
    {
      retVal = sandBox;
      sandBox = retVal.parent();
    }

    return retVal;
  }

  /**
   ** Retrieves the parent sandbox or <code>null</code>
   ** if this sandbox has no parent.
   **/
  public MOUIRealm parent()
  {
    return _parent;
  }

  /**
   ** Returns <code>true</code> if <em>realm</em> is this
   ** sandbox or its parent chain contains <em>realm</em>.
   **/
  public boolean isDescendantOf(MOUIRealm realm)
  {
    boolean	retVal;
    MOUIRealm	checkRealm;

    retVal = false;
    checkRealm = this;

    // The do-while tests this realm first, so a realm counts as a descendant of itself; passing
    // null returns true, because the walk ends on a null parent.
    do
    {
      if (checkRealm == realm)
      {
	retVal = true;
      }
      else
      {
	checkRealm = checkRealm.parent();
      }
    } while (retVal == false && checkRealm != null);

    return retVal;
  }

  /**
   ** Retrieves the application host context, creating it in the
   ** root sandbox on first use.
   **/
  public MOHostContextInterface hostContext()
  {
    MOHostContextInterface retVal;
    MOUIRealm		parent;

    // Every shared component is fetched through the parent chain, so only the root ever holds or
    // creates it; children keep these fields null.
    if ((parent = parent()) != null)
    {
      retVal = parent.hostContext();
    }
    else
    {
      if (_hostContext == null)
      {
	// System properties are set before the factory builds the host context, so an override can
	// affect how that context is made.
	configureSystemProperties();
	_hostContext = createHostContextFactory().hostContext();
      }

      retVal = _hostContext;
    }

    return retVal;
  }

  /**
   ** Returns the Localizer instance for this sandbox
   ** tree, creating it with <code>createLocalizer()</code>
   ** on first use.
   **/
  public MOLocalizer localizer()
  {
    MOLocalizer		retVal;
    MOUIRealm		parent;

    if ((parent = parent()) != null)
    {
      retVal = parent.localizer();
    }
    else
    {
      if (_localizer == null)
      {
	_localizer = createLocalizer();
      }

      retVal = _localizer;
    }

    return retVal;
  }

  /**
   ** Retrieves the preferences manager.
   **/
  public MOPreferencesManager preferencesManager()
  {
    MOPreferencesManager	retVal;
    MOUIRealm			parent;

    if ((parent = parent()) != null)
    {
      retVal = parent.preferencesManager();
    }
    else
    {
      if (_preferencesManager == null)
      {
	_preferencesManager = createPreferencesManager();
      }

      retVal = _preferencesManager;
    }

    return retVal;
  }

  /**
   ** Retrieves the responder context.
   **/
  public MOResponderContext responderContext()
  {
    MOResponderContext	retVal;
    MOUIRealm		parent;

    if ((parent = parent()) != null)
    {
      retVal = parent.responderContext();
    }
    else
    {
      if (_responderContext == null)
      {
	_responderContext = createResponderContext();
      }

      retVal = _responderContext;
    }

    return retVal;
  }

  /**
   ** Retrieves the sandbox's application specific menu manager.
   **/
  public MOMenuManager menuManager()
  {
    MOMenuManager	retVal;
    MOUIRealm		parent;

    if ((parent = parent()) != null)
    {
      retVal = parent.menuManager();
    }
    else
    {
      if (_menuManager == null)
      {
	_menuManager = createMenuManager();
      }

      retVal = _menuManager;
    }

    return retVal;
  }

  /**
   ** Returns this sandbox's window manager which is managing
   ** all UI windows within this sandbox hierarchy.
   **/
  public MOWindowManager windowManager()
  {
    MOWindowManager	retVal;
    MOUIRealm		parent;

    if ((parent = parent()) != null)
    {
      retVal = parent.windowManager();
    }
    else
    {
      if (_windowManager == null)
      {
	_windowManager = createWindowManager();
      }

      retVal = _windowManager;
    }

    return retVal;
  }

  /**
   ** Retrieves the shared resource manager.
   **/
  public MOResourceManager resourceManager()
  {
    MOResourceManager	retVal;
    MOUIRealm		parent;

    if ((parent = parent()) != null)
    {
      retVal = parent.resourceManager();
    }
    else
    {
      if (_resourceManager == null)
      {
	_resourceManager = createResourceManager();
      }

      retVal = _resourceManager;
    }

    return retVal;
  }

  /**
   ** Returns the shared notification manager.
   **/
  public MONotificationManager notificationManager()
  {
    MONotificationManager retVal;
    MOUIRealm		parent;

    if ((parent = parent()) != null)
    {
      retVal = parent.notificationManager();
    }
    else
    {
      if (_notificationManager == null)
      {
	_notificationManager = createNotificationManager();
      }

      retVal = _notificationManager;
    }

    return retVal;
  }

  /**
   ** Returns the undo manager used.
   **/
  public MOUndoManager undoManager()
  {
    MOUndoManager	retVal;
    MOUIRealm		parent;

    if ((parent = parent()) != null)
    {
      retVal = parent.undoManager();
    }
    else
    {
      // createUndoManager() needs the notification manager, menu manager and localizer, so asking
      // for the undo manager first creates all three on the root.
      if (_undoManager == null)
      {
	_undoManager = createUndoManager();
      }

      retVal = _undoManager;
    }

    return retVal;
  }

  /**
   ** Retrieves a named property of this sandbox.
   **/
  public Object getProperty(String key)
  {
    return _properties.get(key);
  }

  /**
   ** Sets a property and fires change notification
   ** if the value changed.
   **/
  public void setProperty(String key, Object value)
  {
    Object oldValue;

    // A stored null is never kept: a null value removes the key, so getProperty cannot tell an
    // absent key from one cleared to null.
    oldValue = getProperty(key);

    // With no old value, any call fires an event, even one setting null over an absent key; when
    // the old value exists and equals the new one, nothing is stored or fired.
    if (oldValue == null || oldValue.equals(value) == false)
    {
      if (value != null)
      {
	_properties.put(key, value);
      }
      else
      {
	_properties.remove(key);
      }

      firePropertyChanged(key, oldValue, value);
    }
  }

  /**
   ** Returns current {@link PropertyChangeListener}.
   **/
  public PropertyChangeListener[] getPropertyChangeListeners()
  {
    PropertyChangeListener[]	retVal;

    // With no listeners added yet, an empty array is returned and the listener list is not
    // created.
    if (_propertyListeners != null)
    {
      LinkedList		list = _getPropertyListenersList();
      // A copy is returned, so a listener may add or remove listeners while an event is being
      // dispatched without disturbing the loop.
      retVal = (PropertyChangeListener[])
	list.toArray(new PropertyChangeListener[list.size()]);
    }
    else
    {
      retVal = new PropertyChangeListener[0];
    }

    return retVal;
  }

  /**
   ** Adds a {@link PropertyChangeListener}.
   **/
  public void addPropertyChangeListener(PropertyChangeListener l)
  {
    if (l != null)
    {
      // New listeners go to the front, so the most recently added listener is notified first.
      _getPropertyListenersList().add(0,l);
    }
  }

  /**
   ** Removes a {@link PropertyChangeListener}.
   **/
  public void removePropertyChangeListener(PropertyChangeListener l)
  {
    if (l != null)
    {
      _getPropertyListenersList().remove(l);
    }
  }

  /**
   ** Fires property change event if {@link PropertyChangeListener}s
   ** have been added.
   **/
  public void firePropertyChanged(String propertyName,
				  Object oldValue,
				  Object newValue)
  {
    // No event object is built while there are no listeners.
    if (_propertyListeners != null && _propertyListeners.size() > 0)
    {
      dispatchEvent(new PropertyChangeEvent(this,
					    propertyName,
					    oldValue,
					    newValue));
    }
  }

  /**
   ** Returns all children of this sandbox.
   **/
  public MOUIRealm[] children()
  {
    // A copy is returned; changing it does not change the children of this realm.
    return (MOUIRealm[]) _children.toArray(new MOUIRealm[0]);
  }

  /**
   ** Returns the number of children this sandbox has.
   **/
  public int childrenCount()
  {
    return _children.size();
  }

  /**
   ** Adds <em>child</em> to this sandbox's children.
   **/
  public void addChild(MOUIRealm child)
  {
    // addChild does not set the child's parent and does not check for duplicates; the same child
    // can be listed twice.
    if (child != null)
    {
      _children.add(child);
    }
  }

  /**
   ** Removes a child or does nothing if it is not a member
   ** of this sandbox.
   **/
  public void removeChild(MOUIRealm child)
  {
    if (child != null)
    {
      _children.remove(child);
    }
  }

  /**
   ** Opens the default web browser and goes to a specified url.
   **
   ** @param url URL
   **/
  public void openUrlInBrowser(URL url)
  {
    MOHostContextInterface	host;
    String			name;

    host = hostContext();
    name = host.osShortName();

    // Only the "mac" and "win" short names are handled; any other platform throws instead of
    // failing silently.
    if ("mac".equals(name) == true)
    {
      launchMacBrowser(url);
    }
    else
    if ("win".equals(name) == true)
    {
      launchWindowsBrowser(url);
    }
    else
    {
      throw new UnsupportedOperationException("Opening a URL in a web browser is not supported on this platform.");
    }
  }

  /**
   ** Returns <code>true</code> if this sandbox has previously been
   ** terminated. Note this does not check wether this realm
   ** has been detached from its parents however - only if
   ** <code>terminate()</code> has been called.
   **/
  public boolean hasTerminated()
  {
    return _hasTerminated;
  }

  /**
   ** Releases Menu Manager, Window Manager, Responder Context and
   ** forces termination of each child.
   **
   ** @see #terminateChildren
   **/
  public void terminate()
  {
    // Children are terminated first, while this realm's managers still exist, since a child's
    // accessors reach them through the parent chain.
    terminateChildren();

    // After this, addChild, removeChild, children() and childrenCount() on this realm would hit a
    // null list.
    _children = null;

    // On a child these fields are null, so the shared managers are released only when the root
    // terminates.
    if (_menuManager != null)
    {
      _menuManager.terminate();
    }

    if (_windowManager != null)
    {
      // Deletes every window the manager holds before the reference is dropped.
      _windowManager.deleteWindows(_windowManager.windows());
      _windowManager = null;
    }

    // notificationManager() goes through the parent chain, so on a child this removes the listener
    // from the root's manager; on a root with none yet, it creates one first.
    notificationManager().removeListener(this);

    if (_responderContext != null)
    {
      _responderContext.terminate();
    }

    // The parent link is cut after the shared managers were used above, and the child leaves the
    // parent's list so it is not terminated twice.
    if (_parent != null)
    {
      _parent.removeChild(this);
      _parent = null;
    }

    if (_properties != null)
    {
      _properties.clear();
    }

    if (_propertyListeners != null)
    {
      _propertyListeners.clear();
    }

    _delegate = null;
    _hostContext = null;
    _localizer = null;
    _menuManager = null;
    _nextResponder = null;
    _notificationManager = null;
    _preferencesManager = null;
    _resourceManager = null;
    _responderContext = null;
    // The undo and window managers are not in this list; _undoManager keeps its reference after
    // terminate.
    _hasTerminated = true;
  }

  /**
   ** Removes each child sandbox and calls <code>terminate()</code> on it.
   **
   ** @see #terminate
   **/
  public void terminateChildren()
  {
    MOUIRealm	realm;

    if (_children != null)
    {
      // Each child is removed before it terminates, and a child's own terminate also removes
      // itself from this list, so the loop always shrinks and ends.
      while (_children.size() > 0)
      {
	realm = (MOUIRealm) _children.get(0);
	removeChild(realm);
	realm.terminate();
      }
    }
  }

  //
  // MOMutableDelegateInterface
  //
  public Object delegate()
  {
    return _delegate;
  }

  /**
   ** Sets the delegate, or <code>null</code>.
   **/
  public void setDelegate(Object delegate)
  {
    _delegate = delegate;
  }

  //
  // MOResponderInterface
  //

  public Object	nextResponder()
  {
    return _nextResponder;
  }

  /**
   ** Sets the next responder to <em>responder</em>
   **/
  public void	setNextResponder(Object responder)
  {
    _nextResponder = responder;
  }

  //
  // INTERNAL METHODS
  //

  protected void clearProperties()
  {
    _properties.clear();
  }

  /**
   ** Overriden to establish config details defaults.
   ** This class' impl does nothing.
   **/
  protected void configureSystemProperties()
  {
    // Do nothing.
  }

  /**
   ** Creates a default <code>MOHostContextFactory</code> instance
   ** for this sandbox.
   **/
  protected MOHostContextFactory createHostContextFactory()
  {
    return MOHostContextFactory.sharedFactory();
  }

  /**
   ** Creates a localizer for this sandbox.
   **/
  protected MOLocalizer createLocalizer()
  {
    return new MOLocalizer();
  }

  /**
   ** Creates a default menu manager for this sandbox.
   **/
  protected MOMenuManager createMenuManager()
  {
    return new MOMenuManager(hostContext(), responderContext());
  }

  /**
   ** Creates the default Notification Manager instance.
   **/
  protected MONotificationManager createNotificationManager()
  {
    return new MONotificationManager();
  }

  /**
   ** Creates the Preferences Manager used in this sandbox.
   **/
  protected MOPreferencesManager createPreferencesManager()
  {
    return new MOPreferencesManager(this);
  }

  /**
   ** Creates a default resource manager for this sandbox.
   **/
  protected MOResourceManager createResourceManager()
  {
    return new MOResourceManager(hostContext());
  }

  /**
   ** Creates this sandbox's responder context.
   **/
  protected MOResponderContext createResponderContext()
  {
    return new MOResponderContext();
  }

  /**
   ** Creates an undo manager for this sandbox.
   **/
  protected MOUndoManager createUndoManager()
  {
    return new MOUndoManager(this,
			     notificationManager(),
			     menuManager(),
			     localizer());
  }

  /**
   ** Creates a window manager for this sandbox
   **/
  protected MOWindowManager createWindowManager()
  {
    return new MOWindowManager(responderContext(), menuManager());
  }

  /**
   ** Dispatches property changes to {@link PropertyChangeListener}s.
   **/
  protected void dispatchEvent(PropertyChangeEvent pe)
  {
    PropertyChangeListener[]	listeners = getPropertyChangeListeners();

    // The copied array is used, so listener changes during delivery take effect only on the next
    // event.
    for (int i = 0; i < listeners.length; i++)
    {
      listeners[i].propertyChange(pe);
    }
  }

  /**
   ** Opens the default MAC OS X browser.
   **
   ** @param url URL
   **/
  protected void launchMacBrowser(URL url)
  {
    try
    {
      // Launch failures are only printed; the caller gets no exception and no result.
      Runtime.getRuntime().exec(new String[] {"open",
                                              url.toString()});
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
    }
  }

  /**
   ** Opens the default Windows browser.
   **
   ** @param url URL
   **/
  protected void launchWindowsBrowser(URL url)
  {
    try
    {
      Runtime.getRuntime().exec(new String[] {
				  "rundll32",
				  "url.dll,FileProtocolHandler",
				  url.toString()});
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
    }
  }

  //
  // INTERNAL METHODS
  //

  /**
   ** Called by both public constructors.
   **/
  private void _init(MOUIRealm parent)
  {
    _parent = parent;
    // Forces the root's host context to exist as soon as any realm is built, before first use
    // elsewhere.
    hostContext(); // Initialize the host context now.
    // The parent realm becomes the next responder, so responder chains follow the realm tree; a
    // root has none.
    setNextResponder(parent);
  }

  private LinkedList _getPropertyListenersList()
  {
    if (_propertyListeners == null)
    {
      _propertyListeners = new LinkedList();
    }

    return _propertyListeners;
  }

  //
  // INSTANCE VARIABLES
  //

  private List			_children = new LinkedList();
  private Object		_delegate;
  private boolean		_hasTerminated;
  private MOHostContextInterface _hostContext = null;
  private MOLocalizer		_localizer = null;
  private MOMenuManager		_menuManager = null;
  private Object		_nextResponder;
  private MONotificationManager	_notificationManager = null;
  private MOUIRealm		_parent;
  private MOPreferencesManager	_preferencesManager;
  private HashMap		_properties = new HashMap();
  private LinkedList		_propertyListeners;
  private MOResourceManager	_resourceManager = null;
  private MOResponderContext	_responderContext = null;
  private MOUndoManager		_undoManager = null;
  private MOWindowManager	_windowManager = null;
}
