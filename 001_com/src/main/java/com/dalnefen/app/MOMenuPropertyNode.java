/*
 * Turns a tree of property nodes into Swing menus and menu items. Each node reads its settings
 * through get, which prefers a key prefixed with the host's OS short name over the plain key.
 * menuItem builds the component lazily and caches it: a node whose isMenu value is set, or that
 * has children, becomes a JMenu filled group by group from its children, and every other node
 * becomes a plain or check-box item. Actions are shared per message through an MOActionTracker.
 * Any put, addChild or removeChild clears the cache up the parent chain and keeps the old
 * component for reuse.
 */
package com.dalnefen.app;

import com.dalnefen.util.MOPositionablePropertyNode;
import com.dalnefen.util.MOPropertyNode;
import com.dalnefen.util.MOPropertyParseException;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

public class MOMenuPropertyNode extends MOPositionablePropertyNode {
	
	///CONSTANTS
	public static final String ACCELERATOR = "accelerator";
	public static final String ACTION = "action";
	public static final String CONTEXTUAL = "contextual";
	public static final String CONTEXTID = "context";
	public static final String GROUP = "group";
	public static final String IS_MENU = "isMenu";
	public static final String MNEMONIC = "mnemonic";
	public static final String NAME = "name";
	public static final String POSITION = "position";
	
	public static final String TYPE = "type";
	/**
	 * Group given to children that have no group property; with no group order child it works only
	 * when it is the sole group.
	 */
	public static final String DEFAULT_GROUP = "[default]";
	
	/**
	 * Serves as the boolean property key, the client property name on the item, and the type value
	 * that selects a check-box item.
	 */
	public static final String TOGGLE_VALUE = "toggle";
	
	///MEMBER VARIABLES
	private MOActionTracker _actionTracker;
	/**
	 * Component returned by menuItem until a change clears it; null means the next call rebuilds.
	 */
	private JMenuItem _cachedMenuItem;
	private MOHostContextInterface _hostContext;
	/**
	 * Component retired by clearCachedMenuItem; the next build reuses it if it is of the matching
	 * kind, then drops it.
	 */
	private JMenuItem _lastMenuItem;
	
	private MOMenuManager _menuManager;
	private MOResponderContext _responderContext;
	
	public MOMenuPropertyNode(MOHostContextInterface hostContext, MOResponderContext responder) {
		_init(hostContext, responder, null);
	}
	
	public MOMenuPropertyNode(MOHostContextInterface hostContext, MOResponderContext responder, MOActionTracker actionTracker) {
		_init(hostContext, responder, actionTracker);
	}
	
	public MOMenuPropertyNode(MOHostContextInterface hostContext, MOResponderContext responder, MOActionTracker actionTracker, String name) {
		super(name);
		_init(hostContext, responder, actionTracker);
	}

	public MOMenuPropertyNode(MOHostContextInterface hostContext, MOResponderContext responder, MOActionTracker actionTracker, Properties parseProperties) {
		_init(hostContext, responder, actionTracker);
		
		// The contexts and tracker are stored before the properties are loaded.
		load(parseProperties);
	}
		
	public MOHostContextInterface hostContext() {
		return _hostContext;
	}
			
	public MOResponderContext responderContext() {
		return _responderContext;
	}
	
	public MOActionTracker actionTracker() {
        // With no tracker passed in, one is created here and kept, so later calls and nodes made
        // by createPropertyNodeWithName share it.
        if (_actionTracker == null) {
            _actionTracker = new MOActionTracker();
        }
        
        return _actionTracker;
    }
    	
	public void clearCachedMenuItem() {
		// The parent must also be an MOMenuPropertyNode. Ancestors are cleared first because their
		// cached menus contain this node's component.
		MOMenuPropertyNode parent = (MOMenuPropertyNode) parent();
		
		if (parent != null) {
			parent.clearCachedMenuItem();
		}
		
		if (_cachedMenuItem != null) {
			_lastMenuItem = _cachedMenuItem;
		}
		
		// Any top level menu has at least an empty menu remaining.  This MAY not really be what
		// we want, but if it isn't, we need to fix that here...
		if (JMenu.class.isInstance(_lastMenuItem)) {
			((JMenu) _lastMenuItem).removeAll();
		}
		
		_cachedMenuItem = null;
	}
	
	///BEHAVIOUR
	public boolean isMenu() {
		// An explicit isMenu value wins: only "true", in any case, gives true. Without it a node
		// is a menu exactly when it has children, so isMenu=false with two children builds a plain
		// item.
		boolean retVal = false;
		String value = get(IS_MENU);
		
		if (value == null) {
			MOMenuPropertyNode[] children = (MOMenuPropertyNode[]) children();
			
			retVal = (children.length > 0);
		} else {
			retVal = Boolean.valueOf(value).booleanValue();
		}
		
		return retVal;
	}
	
	public JMenuItem menuItem() throws MOPropertyParseException {
		if (_cachedMenuItem == null) {
			if (isMenu()) {
				// Each child's own menuItem is called, so the subtree builds recursively, while
				// unchanged children return their cached components.
				MOMenuPropertyNode[] children = (MOMenuPropertyNode[]) children();
				JMenu item;
				
				if (_lastMenuItem instanceof JMenu) {
					// The retired item is reused only if it was built while this node was a menu.
					item = (JMenu) _lastMenuItem;
				} else {
					item = createMenu();
				}
				// Cleared whether or not it was reused, so a retired component of the wrong kind
				// is discarded.
				_lastMenuItem = null;
	
				// Grouping runs only with children, since an empty array with no group order child
				// would throw.
				if (children.length > 0) {
					Component[] menuItems = createGroupedMenuItemsArray(children);
					
					for (int i = 0; i < menuItems.length; i++) {
						item.add(menuItems[i]); 
					}
				}
							
				configureMenuItemProperties(item);
				_cachedMenuItem = item;
			} else {
				JMenuItem item;
				
				if ((_lastMenuItem != null) && !(_lastMenuItem instanceof JMenu)) {
					item = _lastMenuItem;
				} else {
					item = createMenuItem();
				}
				_lastMenuItem = null;
								
				configureMenuItemProperties(item);
					
				// Only leaf items get an accelerator, such as "control S". A missing or empty
				// string sets null, which also clears any stroke left on a reused item.
				item.setAccelerator(acceleratorForString(get(ACCELERATOR)));
				_cachedMenuItem = item;
			}
		}
		
		return _cachedMenuItem;
	}
	
	public Character mnemonic() {
		// Uses the first character only, so "File" gives 'F'; a missing or empty value gives null.
		Character retVal = null;
		String mnemStr = get(MNEMONIC);
		
		if ((mnemStr != null) && (mnemStr.length() > 0)) {
			retVal = new Character(mnemStr.charAt(0));
		}
		
		return retVal;		
	}
	
	public Component[] menuItemChildren() throws MOPropertyParseException {
		// Gives the children's grouped components and separators without wrapping them in this
		// node's own menu.
		return createGroupedMenuItemsArray((MOMenuPropertyNode[]) children());
	}
	
	///ACCESSORS
	public String get(String key) {
		// With host short name X and key "accelerator", "X_accelerator" is tried first and the
		// plain key only if that is null.
		String retVal = null;
		hostContext();
		
		// host-specific values take precedence over the generic key
		String hostSpecificKey = hostContext().osShortName() + "_" + key;   
				
		retVal = super.get(hostSpecificKey);
		
		if (retVal == null) {
			retVal = super.get(key);
		}

		return retVal;
	}
	
	public void put(String key, String value) {
		// Any property change invalidates this node's component and every ancestor's.
		super.put(key, value);
		clearCachedMenuItem();
	}	
	
	public void addChild(MOPropertyNode child) {
		// Changing the children alters both the isMenu fallback and the layout, so the caches are
		// cleared.
		super.addChild(child);
		clearCachedMenuItem();
	}
	
	public void removeChild(MOPropertyNode child) {
		super.removeChild(child);
		clearCachedMenuItem();
	}
		
	public String toString() {
		return super.toString() + "[" + name() + "]";
	}
	
	protected KeyStroke acceleratorForString(String keySequence) {
		KeyStroke retVal = null;
		
		if ((keySequence != null) && (keySequence.length() > 0)) {
			retVal = KeyStroke.getKeyStroke(keySequence);
		}
		
		return retVal;
	}
	
	protected Action actionForMessage(String actionMessage) {
	    // Null or empty messages give no action. Otherwise the first request for a message creates
	    // an action and registers it, and later requests get that same instance.
	    Action retVal = null;
	    MOActionTracker aTracker = actionTracker();
	    
	    if ((aTracker != null) && (actionMessage != null) && (actionMessage.length() > 0)) {
	        Action action = aTracker.actionForMessage(actionMessage);
            
	        if (action == null) {
	            action = createActionForMessage(actionMessage);
                aTracker.addAction(action);
            }
            
            retVal = action;
        }
        
        return retVal;
    }
	
	protected void configureMenuItemProperties(JMenuItem item) {
		String action = get(ACTION);
		String name = get(NAME);
		Character mnemonic = mnemonic();
		Boolean contextual = null;
		Boolean isToggle = null;
		// Boolean.valueOf yields true only for "true", ignoring case. Unset toggle and contextual
		// values stay null rather than false.
		String toggleStr = get(TOGGLE_VALUE);

		if (toggleStr != null) {
			isToggle = Boolean.valueOf(toggleStr);
		}
		
		String contextualStr = get(CONTEXTUAL);
		
		if (contextualStr != null) {
			contextual = Boolean.valueOf(contextualStr);
		}
		
		String context = get(CONTEXTID);
		
		// A context id forces contextual to true, whatever the contextual property says.
		if (context != null) {
			contextual = Boolean.TRUE;
		}
			
		Action a = actionForMessage(action);
		
		// With no name, the label falls back to the action message.
		if (name == null) {
			name = action;
		}
		
		if (a != null) {
			String curName = (String) a.getValue(Action.NAME);
			
			// A shared action is used if it still carries its default name or already this name; if another
			// node already named it differently, this item gets its own unregistered action so the
			// other label is kept.
			if ((curName == null) || curName.equals(action) || curName.equals(name)) {
				a.putValue(Action.NAME, name);
			} else {
				a = createActionForMessage(action);
				a.putValue(Action.NAME, name);
			}
		}
		
		// setText follows setAction so the label is this node's name even when there is no action,
		// and the mnemonic is applied last so it wins.
		item.setAction(a);
		item.setText(name);
		
		// Storing null for a client property removes it.
		item.putClientProperty(CONTEXTUAL, contextual);
		item.putClientProperty(CONTEXTID, context);
		item.putClientProperty(TOGGLE_VALUE, isToggle);
		
		if (mnemonic != null) {
			item.setMnemonic((int) mnemonic.charValue());
		}
		
	}
		
	protected Action createActionForMessage(String message) {
		return new MOFirstResponderAction(message, message, responderContext());	    
	}
	
	protected JMenu createMenu() {
		JMenu retVal = new MOJMenu();
		
		retVal.setName(name());
		
		return retVal;
	}
	
	protected JMenuItem createMenuItem() {
		JMenuItem retVal;
		String type = get(TYPE);
		
		// A type of "toggle" in any case gives a check-box item; anything else, or no type, gives
		// a plain item.
		if (TOGGLE_VALUE.equalsIgnoreCase(type)) {
			retVal = new MOJCheckBoxMenuItem();
		} else {
			retVal = new MOJMenuItem();
		}
		
		retVal.setName(name());
		
		return retVal;
	}
	
	protected Component[] createGroupedMenuItemsArray(MOMenuPropertyNode[] menuItems) throws MOPropertyParseException {
		HashMap groupHash = createGroupedMenuItemsHash(menuItems);
		List menuList = new LinkedList();
		
		// The group order comes from this node's child named "group", whose ordered children name
		// the groups.
		MOMenuPropertyNode groupOrderChild = (MOMenuPropertyNode) childWithName(MOMenuPropertyNode.GROUP);
		MOPropertyNode[] groupOrder;
		
		if (groupOrderChild == null) {
			// With no order child, exactly one group is allowed; zero or several groups throw.
			if (groupHash.size() == 1) {
				String keyName = (String) groupHash.keySet().iterator().next();
				groupOrder = new MOMenuPropertyNode[1];
				groupOrder[0] = createPropertyNodeWithName(keyName);
			} else {
				throw new MOMenuPropertyParseException("Missing group order specification for object: " + this);
			}
		} else {
			groupOrder = groupOrderChild.orderedChildren();
		}
		
		// Groups that are named but have no items are skipped, and groups with items but no name
		// in the order are left out. E.g. order [file, edit] with two file items and one edit item
		// gives item, item, separator, item.
		for (int count = 0; count < groupOrder.length; count++) {
			String groupName = groupOrder[count].name();
			List itemList = (List) groupHash.get(groupName);
			
			if (itemList != null) {
				Iterator items = itemList.iterator();
				MOMenuPropertyNode node;
						
				if ((count > 0) && items.hasNext()) {
					menuList.add(createSeparator());
				}
				
				while (items.hasNext()) {
					node = (MOMenuPropertyNode) items.next();
					menuList.add(node.menuItem());
				}
			}
		}
		
		return (Component[]) menuList.toArray(new Component[0]);
		
	}

	/**
	 * Maps group name to a map keyed by child name, so a later child with the same name in the
	 * same group replaces the earlier one.
	 */
	protected HashMap createGroupedMenuItemsHash(MOMenuPropertyNode[] menuItems) throws MOPropertyParseException {
		HashMap groupHash = new HashMap();
		
		for (int i = 0; i < menuItems.length; i++) {
			String group = menuItems[i].get(GROUP);
			
			if (group == null) {
				group = MOMenuPropertyNode.DEFAULT_GROUP;
			}
			
			HashMap nameHash = (HashMap) groupHash.get(group);
			
			if (nameHash == null) {
				nameHash = new HashMap();
				groupHash.put(group, nameHash);
			}
			
			nameHash.put(menuItems[i].name(), menuItems[i]);
		}
		
		Iterator keys = groupHash.keySet().iterator();
		
		while (keys.hasNext()) {
			String groupKey = (String) keys.next();
			HashMap nameHash = (HashMap) groupHash.get(groupKey);
				
			// Only the values of existing keys are replaced, which is not a structural change, so
			// the key iterator stays valid.
			groupHash.put(groupKey, createOrderedPropertyNodeListFromNameHash(nameHash));
		}
	
		return groupHash;
	}
	
	protected List createOrderedPropertyNodeListFromNameHash(HashMap nameHash) throws MOPropertyParseException {
		List retVal = new ArrayList(nameHash.size());
		Iterator keys = nameHash.keySet().iterator();
		
		while (keys.hasNext()) {
			String key = (String) keys.next();
			MOPropertyNode node = (MOPropertyNode) nameHash.get(key);
			
			// A node the list already holds is not stored again.
			if (retVal.indexOf(node) < 0) {
				storePropertyNodeInOrderedList(nameHash, node, retVal);
			}
		}
		
		return retVal;
	}
	
	protected JSeparator createSeparator() {
		return new MOJSeparator();
	}
	
	protected Object[] childrenArrayType() {
		return new MOMenuPropertyNode[0];
	}
	
	protected MOPropertyNode createPropertyNodeWithName(String name) {
		// New nodes share this node's host, responder and tracker; actionTracker() creates the
		// tracker here if it is still missing.
		return new MOMenuPropertyNode(hostContext(), responderContext(), actionTracker(), name);
	}
	
	private void _init(MOHostContextInterface hostContext, MOResponderContext responderContext, MOActionTracker actionTracker) {
		_actionTracker = actionTracker;
		_hostContext = hostContext;
		_responderContext = responderContext;
	}
}
