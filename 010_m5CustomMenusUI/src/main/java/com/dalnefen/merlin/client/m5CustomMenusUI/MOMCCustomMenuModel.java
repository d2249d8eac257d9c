package com.dalnefen.merlin.client.m5CustomMenusUI;

import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCPreferencesCategoryInterface;
import com.dalnefen.merlin.core.MOMCPreferencesManagerInterface;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Holds the list of custom menu definitions, loads them lazily from the user's preferences and saves them back on
 * flush. Listeners are notified on the event dispatch thread whenever the list changes.
 */
public class MOMCCustomMenuModel extends MOUIRealmOwner
{
    // Public type/pref names
    /**
     * This is just the name of the properties that will be fired when the internal collection is changed. 
     */
    public static final String CUSTOM_MENU_DEFINITIONS_PROP = "customMenuDefinitions";
    /**
     * This is the name of the preferences node that holds the custom menu settings. 
     */
    static public final String CUSTOM_MENUS_PREFS_NODE = "CustomMenus";
    /**
     * This is the node name that the set of menu definitions will be saved under. The name of each entry is from 
     * zero (<i>0</i>) to n, where n is the number of menu definitions - 1. 
     */
    static public final String MENU_DEFINITIONS_PREFS_NODE = "MenuDefs";
    /**
     * Name of the preference key, under each numbered definition node, that holds one definition's
     * markup string.
     */
    static public final String CUSTOM_MENU_MARKUP_PREFS_PROP = "Markup";
    
    // Guts
    private static final String DEFAULT_PARENT_MENU_PATH = "file";
    private MOMCConnectionInterface _connection;
    private EventListenerList _eventListenerList = new EventListenerList();
    private Object _loadLock = new Object();
    /**
     * Starts as a mutable, empty list; after the first successful load it is replaced by the
     * mutable LinkedList returned from loadCustomMenuDefs. Volatile so the swap is seen by every
     * thread.
     */
    private volatile List _menuDefsList = new LinkedList();
    /**
     * Cleared only when a load succeeds, so a failed load is tried again on the next call.
     */
    private volatile boolean _shouldLoad = true;

    public MOMCCustomMenuModel(MOUIRealm uiRealm, MOMCConnectionInterface connection)
    {
        super(uiRealm);
        _connection = connection;
    }

    public MOMCConnectionInterface getConnection()
    {
        return _connection;
    }
    
    /**
     * @return	A non-null array of custom menu definitions. This list can be modified without incurring changes in the 
     *          underlying data structure. 
     */
    public MOMCCustomMenuDefinitionInterface[] getCustomMenuDefinitions()
    {
        // A load failure is reported but not rethrown, so callers always get an array, possibly
        // empty.
        try {
            loadCustomMenuDefsIfNeeded();
        } catch (Exception e) {
            e.printStackTrace();
            MOUIRealm uiRealm = uiRealm();
            MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
        }
        MOMCCustomMenuDefinitionInterface[] retVal;
        // Locks the list object itself; the mutators lock the same object, so a snapshot never
        // sees a half-done change.
        synchronized (_menuDefsList) {
            retVal = (MOMCCustomMenuDefinitionInterface[]) _menuDefsList.toArray(new MOMCCustomMenuDefinitionInterface[_menuDefsList
                    .size()]);
        }
        return retVal;
    }

    /**
     * Sets the internal collection to the object set provided. All previous entries are removed and the provided ones 
     * are added.
     */
    public void setCustomMenuDefinitions(MOMCCustomMenuDefinitionInterface[] menuDefs)
    {
        try {
            loadCustomMenuDefsIfNeeded();
        } catch (Exception e) {
            e.printStackTrace();
            MOUIRealm uiRealm = uiRealm();
            MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
        }
        MOMCCustomMenuDefinitionInterface[] oldVal;
        MOMCCustomMenuDefinitionInterface[] newVal;
        // The old and new snapshots and the change are taken under one lock, so the event
        // describes exactly this replacement. Passing null for menuDefs throws from Arrays.asList
        // after the list has been cleared.
        synchronized (_menuDefsList) {
            oldVal = (MOMCCustomMenuDefinitionInterface[]) _menuDefsList
                    .toArray(new MOMCCustomMenuDefinitionInterface[_menuDefsList.size()]);
            _menuDefsList.clear();
            _menuDefsList.addAll(Arrays.asList(menuDefs));
            newVal = (MOMCCustomMenuDefinitionInterface[]) _menuDefsList
                    .toArray(new MOMCCustomMenuDefinitionInterface[_menuDefsList.size()]);
        }
        // Fired outside the lock so listeners cannot deadlock against other threads calling into
        // the model.
        firePropertyChangeOnEventThread(CUSTOM_MENU_DEFINITIONS_PROP, oldVal, newVal);
    }

    /**
     * Adds the provided custom menu definitions object to the end of the list unless it already exists, in which case 
     * nothing is done.
     * 
     * @return	<i><b>menuDef</b></i> after being added to the collection.
     */
    public MOMCCustomMenuDefinitionInterface addCustomMenuDefinition(MOMCCustomMenuDefinitionInterface menuDef)
    {
        return addCustomMenuDefinitionBefore(menuDef, null);
    }

    /**
     * Adds the custom menu definition provided before the custom menu definition provided in <i><b>beforeDef</b></i> 
     * or adds it to the end if <i><b>beforeDef</b></i> is <i>null</i> or not present. If it already exists nothing
     * is done.
     * 
     * @return  The definition provided added to the collection.
     */
    public MOMCCustomMenuDefinitionInterface addCustomMenuDefinitionBefore(MOMCCustomMenuDefinitionInterface menuDef,
            MOMCCustomMenuDefinitionInterface beforeDef)
    {
        try {
            loadCustomMenuDefsIfNeeded();
        } catch (Exception e) {
            e.printStackTrace();
            MOUIRealm uiRealm = uiRealm();
            MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
        }
        MOMCCustomMenuDefinitionInterface[] oldVal;
        MOMCCustomMenuDefinitionInterface[] newVal;
        synchronized (_menuDefsList) {
            // Membership uses equals, so an equal but distinct definition also counts as already
            // present and is not added.
            if (_menuDefsList.contains(menuDef)) {
                return menuDef;
            }
            oldVal = (MOMCCustomMenuDefinitionInterface[]) _menuDefsList
                    .toArray(new MOMCCustomMenuDefinitionInterface[_menuDefsList.size()]);
            int index = -1;
            if (beforeDef != null) {
                index = _menuDefsList.indexOf(beforeDef);
            }
            // indexOf returns -1 when beforeDef is absent, which falls through to appending.
            // Example: list [A,B], beforeDef B gives index 1 and [A,new,B]; beforeDef X gives
            // index 2 and [A,B,new].
            if (index < 0) {
                index = _menuDefsList.size();
            }
            _menuDefsList.add(index, menuDef);
            newVal = (MOMCCustomMenuDefinitionInterface[]) _menuDefsList
                    .toArray(new MOMCCustomMenuDefinitionInterface[_menuDefsList.size()]);
        }
        firePropertyChangeOnEventThread(CUSTOM_MENU_DEFINITIONS_PROP, oldVal, newVal);
        return menuDef;
    }

    /**
     * Removes the custom menu definition provided from the internal collection, if present, else nothing is done.
     */
    public void removeCustomMenuDefinition(MOMCCustomMenuDefinitionInterface menuDef)
    {
        try {
            loadCustomMenuDefsIfNeeded();
        } catch (Exception e) {
            e.printStackTrace();
            MOUIRealm uiRealm = uiRealm();
            MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
        }
        MOMCCustomMenuDefinitionInterface[] oldVal;
        MOMCCustomMenuDefinitionInterface[] newVal;
        synchronized (_menuDefsList) {
            // Returning early means no event is fired when nothing changes.
            if (!_menuDefsList.contains(menuDef)) {
                return;
            }
            oldVal = (MOMCCustomMenuDefinitionInterface[]) _menuDefsList
                    .toArray(new MOMCCustomMenuDefinitionInterface[_menuDefsList.size()]);
            _menuDefsList.remove(menuDef);
            newVal = (MOMCCustomMenuDefinitionInterface[]) _menuDefsList
                    .toArray(new MOMCCustomMenuDefinitionInterface[_menuDefsList.size()]);
        }
        firePropertyChangeOnEventThread(CUSTOM_MENU_DEFINITIONS_PROP, oldVal, newVal);
    }

    static Class propertyChangeListenerClass;
    
    /**
     * @see javax.swing.JComponent#addPropertyChangeListener
     */
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        // The class is resolved once and cached in a static field; firePropertyChange compares
        // against this same Class object to find the matching listeners.
        _eventListenerList
                .add((propertyChangeListenerClass == null ? (propertyChangeListenerClass = loadClass("java.beans.PropertyChangeListener"))
                        : propertyChangeListenerClass), listener);
    }

    /**
     * @see javax.swing.JComponent#removePropertyChangeListener
     */
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        _eventListenerList
                .remove((propertyChangeListenerClass == null ? (propertyChangeListenerClass = loadClass("java.beans.PropertyChangeListener"))
                        : propertyChangeListenerClass), listener);
    }

    /**
     * Saves the current definitions to the user's preferences.
     */
    public void flush()
    {
        try {
            MOMCPreferencesManagerInterface prefsMgr = _connection.preferencesManager();
            // Saving goes through the connection's "UI" preference category, while loading reads
            // uiRealm's user preferences. The two node paths are built the same way below each
            // root.
            MOMCPreferencesCategoryInterface prefsCat = prefsMgr.categoryWithNameForGroup("UI", "$");
            Preferences menuDefsPrefs = prefsCat.preferences().node(CUSTOM_MENUS_PREFS_NODE).node(MENU_DEFINITIONS_PREFS_NODE);
            // The stored definitions are read in before they are overwritten; if that load fails
            // nothing is saved.
            loadCustomMenuDefsIfNeeded();
            saveCustomMenuDefs(getCustomMenuDefinitions(), menuDefsPrefs);
        } catch (Exception e) {
            e.printStackTrace();
            MOUIRealm uiRealm = uiRealm();
            MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
        }
    }

    /* This is the class responsible for mapping the custom menu definition to 
       the markup string structure.*/
    private static class CustomMenuProps
    {
        public String parentmenupath;
        public boolean isenabled;
        public String activemode;
        public String menutext;
        public String urlformat;
        public KeyStroke menushortcut;
        
        public CustomMenuProps()
        {}
        
        public CustomMenuProps(MOMCCustomMenuDefinitionInterface mDef)
        {
            parentmenupath = mDef.getParentMenuPath();
            isenabled = mDef.isEnabled();
            // A missing active mode is saved as an empty element.
            activemode = mDef.getActiveMode() != null ? mDef.getActiveMode().toString() : null;
            menutext = mDef.getMenuText();
            menushortcut = mDef.getMenuShortcut();
            urlformat = mDef.getUrlFormatString();
        }
    }
    
    static Class customMenuPropsClass;
    static Class stringClass;
    
    private String createMarkupFromCustomMenuProperties(CustomMenuProps menuProps) throws IllegalArgumentException,
            IllegalAccessException
    {
        if (menuProps == null)
            return "";
        StringBuffer buffer = new StringBuffer(4096);
        // getFields returns the public fields; their order is not guaranteed, but the loader
        // matches by name, so order does not matter.
        Field[] fields = (customMenuPropsClass == null ? (customMenuPropsClass = loadClass("com.dalnefen.merlin.client.m5CustomMenusUI.MOMCCustomMenuModel$CustomMenuProps"))
                : customMenuPropsClass).getFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            Object val = field.get(menuProps);
            // A null value is written as an empty element, and the loader reads it back as an
            // empty string.
            val = val != null ? val.toString() : "";
            String tag = field.getName();
            buffer.append('<');
            buffer.append(tag);
            buffer.append('>');
            String valStr;
            // Escapes &, < and >; for example "a<b & c" becomes "a&lt;b &amp; c". The XML parser
            // turns these back into the original characters on load.
            valStr = MOMCCustomMenuModel.encodeValue((String) val);
            buffer.append(valStr);
            buffer.append('<');
            buffer.append('/');
            buffer.append(tag);
            buffer.append('>');
        }
        String retVal = buffer.toString();
        return retVal;
    }

    private Preferences getCustomMenusRootPreferences()
    {
        Preferences userPrefs = uiRealm().preferencesManager().userPreferences();
        return userPrefs.node(CUSTOM_MENUS_PREFS_NODE);
    }

    private Preferences getMenuDefinitionsPreferences()
    {
        return getCustomMenusRootPreferences().node(MENU_DEFINITIONS_PREFS_NODE);
    }

    /**
     * Listeners always run on the event dispatch thread. Off that thread the event is queued, so
     * it arrives after the call has returned.
     */
    private void firePropertyChangeOnEventThread(final String propName, final Object oldVal, final Object newVal)
    {
        if (SwingUtilities.isEventDispatchThread()) {
            firePropertyChange(propName, oldVal, newVal);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    firePropertyChange(propName, oldVal, newVal);
                }
            });
        }
    }

    private void firePropertyChange(String propName, Object oldVal, Object newVal)
    {
        Object[] listeners;
        // getListenerList returns an array snapshot, so listeners may add or remove themselves
        // during dispatch without disturbing this loop.
        synchronized (_eventListenerList) {
            listeners = _eventListenerList.getListenerList();
        }
        PropertyChangeEvent event = null;
        // The array holds pairs of class and listener. Stepping back by 2 from the last pair calls
        // the most recently added listener first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == (propertyChangeListenerClass == null ? (propertyChangeListenerClass = loadClass("java.beans.PropertyChangeListener"))
                    : propertyChangeListenerClass)) {
                if (event == null) {
                    // The event is built lazily, so nothing is allocated when no property-change
                    // listener is registered.
                    event = new PropertyChangeEvent(this, propName, oldVal, newVal);
                }
                ((PropertyChangeListener) listeners[i + 1]).propertyChange(event);
            }
        }
    }

    private void loadCustomMenuDefsIfNeeded() throws Exception
    {
        // The flag is tested, the load performed and the flag cleared under one lock, so only one
        // caller performs the load and any other caller waits until it finishes.
        synchronized (_loadLock) {
            if (_shouldLoad) {
                _menuDefsList = loadCustomMenuDefs(getMenuDefinitionsPreferences());
                _shouldLoad = false;
            }
        }
    }

    private List loadCustomMenuDefs(Preferences prefsNode) throws Exception
    {
        LinkedList retVal = new LinkedList();
        // Children are sorted so the numeric names 0..n-1 written by save are read in numeric order.
        String[] childNames = prefsNode.childrenNames();
        Arrays.sort(childNames, new Comparator() {
            public int compare(Object a, Object b)
            {
                String s1 = (String) a;
                String s2 = (String) b;
                return s1.length() != s2.length() ? s1.length() - s2.length() : s1.compareTo(s2);
            }
        });
        for (int i = 0; i < childNames.length; i++) {
            String childName = childNames[i];
            MOMCCustomMenuDefinitionInterface menuDef = loadCustomMenuDef(prefsNode.node(childName));
            if (menuDef != null) {
                retVal.add(menuDef);
            }
        }
        return retVal;
    }

    private MOMCMutableCustomMenuDefinitionInterface loadCustomMenuDef(Preferences prefsNode) throws SAXException,
            IOException
    {
        if (prefsNode == null) {
            return null;
        }
        String prefValMarkup = prefsNode.get(CUSTOM_MENU_MARKUP_PREFS_PROP, null);
        CustomMenuProps props = loadCustomMenuPropertiesFromMarkup(prefValMarkup);
        // A definition with no markup, or an empty one, is skipped instead of failing the whole
        // load.
        if (props == null) {
            return null;
        }
        // An empty or missing parent path falls back to "file". An empty or missing active mode
        // becomes null.
        MOMCDefaultMutableCustomMenuDefinition mDef = new MOMCDefaultMutableCustomMenuDefinition(
                (props.parentmenupath != null && !props.parentmenupath.isEmpty()) ? props.parentmenupath
                        : DEFAULT_PARENT_MENU_PATH, props.isenabled, (props.activemode != null && !props.activemode.isEmpty()) ? new MOMCCustomMenuDefinitionInterface.ActiveMode(
                        props.activemode)
                        : null, props.menutext, props.urlformat, props.menushortcut);
        return mDef;
    }

    private CustomMenuProps loadCustomMenuPropertiesFromMarkup(String markup) throws SAXException, IOException
    {
        if (markup == null || markup.isEmpty()) {
            return null;
        }
        final String itemTag = "_item_";
        String leading = "<?xml";
        // Stored markup is a bare list of elements; wrap it in a root element to make it a document.
        if (markup.length() < leading.length() || !markup.substring(0, leading.length()).equalsIgnoreCase(leading)) {
            String startXml = new StringBuffer().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append('<').append(itemTag).append(
                    '>').toString();
            markup = new StringBuffer().append(startXml).append(markup).append("</").append(itemTag).append('>').toString();
        }
        final CustomMenuProps retVal = new CustomMenuProps();
        final StringBuffer buffer = new StringBuffer(4096);
        final Field[] curField = new Field[1];
        XMLReader xmlReader = XMLReaderFactory.createXMLReader();
        // External entities are turned off so stored markup cannot make the parser read outside
        // resources.
        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        xmlReader.setContentHandler(new ContentHandler() {
            public void characters(char[] ch, int start, int length) throws SAXException
            {
                buffer.append(ch, start, length);
            }

            public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
            {
            }

            public void skippedEntity(String name) throws SAXException
            {
            }

            public void processingInstruction(String target, String data) throws SAXException
            {
            }

            public void setDocumentLocator(Locator locator)
            {
            }

            public void startDocument() throws SAXException
            {
            }

            public void endDocument() throws SAXException
            {
            }

            public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
            {
                // The wrapper element is skipped; it has no matching field.
                if (localName.equalsIgnoreCase(itemTag)) {
                    return;
                }
                String fieldName = localName.toLowerCase();
                try {
                    // An element that matches no field fails the parse with a SAXException, which
                    // rejects the whole load.
                    Field fieldRef = (customMenuPropsClass == null ? (customMenuPropsClass = loadClass("com.dalnefen.merlin.client.m5CustomMenusUI.MOMCCustomMenuModel$CustomMenuProps"))
                            : customMenuPropsClass).getField(fieldName);
                    curField[0] = fieldRef;
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new SAXException(e);
                }
            }

            public void endPrefixMapping(String prefix) throws SAXException
            {
            }

            public void startPrefixMapping(String prefix, String uri) throws SAXException
            {
            }

            public void endElement(String uri, String localName, String qName) throws SAXException
            {
                if (localName.equalsIgnoreCase(itemTag)) {
                    return;
                }
                Field field = curField[0];
                Class fieldType = field.getType();
                try {
                    // The buffer holds every character since the last end tag, so nested or mixed
                    // content would be folded into one value.
                    String val = MOMCCustomMenuModel.decodeValue(buffer.toString());
                    if (fieldType.isAssignableFrom(stringClass == null ? (stringClass = loadClass("java.lang.String"))
                            : stringClass)) {
                        field.set(retVal, val);
                    } else if (fieldType.isAssignableFrom(Boolean.TYPE)) {
                        // Boolean.valueOf gives false for any text other than "true", ignoring
                        // case, including an empty element.
                        field.set(retVal, Boolean.valueOf(val));
                    } else if (fieldType.isAssignableFrom(Integer.TYPE)) {
                        field.set(retVal, Integer.valueOf(val));
                    } else if (fieldType.isAssignableFrom(keyStrokeClass == null ? (keyStrokeClass = loadClass("javax.swing.KeyStroke"))
                            : keyStrokeClass)) {
                        // getKeyStroke returns null for text it cannot parse, including an empty
                        // string, so the shortcut is left unset.
                        field.set(retVal, KeyStroke.getKeyStroke(val));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new SAXException(e);
                }
                buffer.setLength(0);
            }
        });
        xmlReader.parse(new InputSource(new StringReader(markup)));
        return retVal;
    }

    private void saveCustomMenuDefs(MOMCCustomMenuDefinitionInterface[] menuDefs, Preferences toMenuDefsPrefs)
            throws Exception
    {
        // Every existing child node is removed first, so definitions that were deleted do not
        // survive the save.
        String[] children = toMenuDefsPrefs.childrenNames();
        for (int i = 0; i < children.length; i++)
            toMenuDefsPrefs.node(children[i]).removeNode();
        if (menuDefs == null || menuDefs.length == 0) {
            return;
        }
        for (int i = 0; i < menuDefs.length; i++) {
            // Children are named by position, "0" to n-1, as described for
            // MENU_DEFINITIONS_PREFS_NODE.
            Preferences childPrefsNode = toMenuDefsPrefs.node(new StringBuffer().append(i).append("").toString());
            MOMCCustomMenuDefinitionInterface menuDef = menuDefs[i];
            saveCustomMenuDef(menuDef, i, childPrefsNode);
        }
        // On an empty list the method returns before this flush, so the removals are left to the
        // preferences backend to persist.
        toMenuDefsPrefs.flush();
    }

    private void saveCustomMenuDef(MOMCCustomMenuDefinitionInterface menuDef, int weight, Preferences toPrefsNode)
            throws Exception
    {
        // A null entry leaves its numbered node empty; on load that node yields no markup and is
        // skipped.
        if (menuDef == null || toPrefsNode == null) {
            return;
        }
        CustomMenuProps menuProps = new CustomMenuProps(menuDef);
        String markup = createMarkupFromCustomMenuProperties(menuProps);
        toPrefsNode.put(CUSTOM_MENU_MARKUP_PREFS_PROP, markup);
    }
    
    private static String decodeValue(String valStr) throws UnsupportedEncodingException, IOException
    {
        return valStr;
    }

    private static String encodeValue(String valStr)
    {
        String retVal = valStr.replaceAll("\\x26", "&amp;");
        retVal = retVal.replaceAll("\\x3c", "&lt;");
        retVal = retVal.replaceAll("\\x3e", "&gt;");
        return retVal;
    }
    
    static Class keyStrokeClass;
    
    static Class loadClass(String className)
    {
        try {
            // Failing to find a class is treated as a linkage error, not a checked exception.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
