package com.dalnefen.views.keyphrase.hierarchy;

import com.dalnefen.views.keyphrase.MOKeyPhraseDataInterface;
import com.dalnefen.views.keyphrase.MOKeyPhraseMutableDataSourceInterface;
import com.dalnefen.views.keyphrase.MOKeyPhraseStringData;

import java.util.TreeMap;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * The default mutable key phrase data source implementation. 
 * User objects can implement their own key phrase data sources, and
 * can use this implementation as a starting point.
 */
public class MOKeyPhraseHierarchyDataSource implements MOKeyPhraseMutableDataSourceInterface
{
   /**
    * Values of the sorted map in key order; null means stale and it is rebuilt on the next read.
    */
   private MOKeyPhraseHierarchyNodeInterface[]  _keyPhraseDataOrderCache;
   /**
    * Keys are lowercased full key phrase strings, so entries differing only in case collide and
    * stay in case-insensitive sorted order.
    */
   private TreeMap                              _keyPhraseDataMap = new TreeMap();
   private EventListenerList                    _listenerList = new EventListenerList();
   
   /**
    * Nesting depth of begin/end calls; notifications fire only when it is zero.
    */
   private int                                 _changeCounter;
   
   /**
    * Constructor.
    */
   public MOKeyPhraseHierarchyDataSource()
   {
      _init();
   }
  
   public MOKeyPhraseHierarchyNodeInterface  getKeyPhraseHierarchyNode(
                                       MOKeyPhraseDataInterface keyPhraseData)
   {
      return getKeyPhraseHierarchyNode(keyPhraseData.getKeyPhraseString());
   }
   
   /**
    * @param keyphrase The key phrase.
    * @return the {@link MOKeyPhraseHierarchyNodeInterface} for the given
    * <code>keyphrase</code>, if one exists, otherwise <code>null</code>.
    */
   public MOKeyPhraseHierarchyNodeInterface  getKeyPhraseHierarchyNode(
                                                   String keyphrase)
   {
      // Lowercasing here must match the key form used by addKeyPhraseData; a null keyphrase
      // throws.
      return (MOKeyPhraseHierarchyNodeInterface)_keyPhraseDataMap.get(
                                       keyphrase.toLowerCase());
   }
   
   // Defers change notifications until the matching endChangeKeyPhraseData()
   public synchronized void   beginChangeKeyPhraseData()
   {
      _changeCounter++;
   }
   
   // Fires the deferred change notification once all changes have ended
   public synchronized void   endChangeKeyPhraseData()
   {
      // Extra end calls would drive the counter negative; it is clamped so later begin calls still
      // defer correctly.
      if ((--_changeCounter) <= 0)
      {
         // Just incase...
         _changeCounter = 0;
         fireStateChangedOnDispatchThreadIfReady();
      }
   }
   
   // ========================== IMPLEMENED METHODS ===========================
   
   // MOKeyPhraseMutableDataSourceInterface interface method
   public synchronized void  clearAllKeyPhraseData()
   {
      _keyPhraseDataMap.clear();
      clearKeyPhraseDataCache();
      fireStateChangedOnDispatchThreadIfReady();
   }
   
   /**
    * {@inheritDoc} <br>
    * If a given <code> MOKeyPhraseDataInterface</code> object is not an
    * implementation of {@link MOKeyPhraseHierarchyNodeInterface} then one is 
    * converted from the key phrase returned from its {@link MOKeyPhraseDataInterface#getKeyPhraseString()} 
    * object and is stored.
    */
   public synchronized boolean   addKeyPhraseData( MOKeyPhraseDataInterface keyPhraseData)
   {
      if (keyPhraseData == null)
      {
         return false;
      }
      
      // Converting can add missing ancestor nodes to the map, each of which fires its own change
      // notification.
      if (!(keyPhraseData instanceof MOKeyPhraseHierarchyNodeInterface))
      {
         keyPhraseData = createHierarchyNodeForData(keyPhraseData);
      }
      
      // The key phrase string is case insensitive
      String            key = keyPhraseData.getKeyPhraseString().toLowerCase();
      
      // A key that already exists is left unchanged, so the first node stored for a
      // case-insensitive phrase wins.
      if (_keyPhraseDataMap.get(key) == null)
      {
         _keyPhraseDataMap.put(key, keyPhraseData);
         clearKeyPhraseDataCache();
         fireStateChangedOnDispatchThreadIfReady();
         
         return true;
      }
      
      return false;
   }

   /**
    * {@inheritDoc} <br>
    * For more info see the see note at {@link #addKeyPhraseData(com.dalnefen.views.keyphrase.MOKeyPhraseDataInterface)}.
    * @see MOKeyPhraseMutableDataSourceInterface#removeKeyPhraseData(com.dalnefen.views.keyphrase.MOKeyPhraseDataInterface)
    */
   public synchronized boolean  removeKeyPhraseData( MOKeyPhraseDataInterface keyPhraseData)
   {
      if (keyPhraseData == null)
      {
         return false;
      }
      
      // The converted node is used only for its key, so it is made without a parent, with the
      // separators its ancestors would join it by: looking its parent up would add the missing
      // ancestors to the map.
      if (!(keyPhraseData instanceof MOKeyPhraseHierarchyNodeInterface))
      {
         keyPhraseData = createHierarchyNode(null, keyPhraseData.getKeyPhraseString().replace(
                                       getPathSeparatorChar(), MOKeyPhraseHierarchyNodeInterface.HIERARCHY_SEPARATOR_CHAR));
      }

      // The key phrase string is case insensitive
      String            key = keyPhraseData.getKeyPhraseString().toLowerCase();
      
      if (_keyPhraseDataMap.get(key) == null)
      {
         return false;
      }
      
      _keyPhraseDataMap.remove(key);
      clearKeyPhraseDataCache();
      fireStateChangedOnDispatchThreadIfReady();
      
      return true;
   }
   
   /**
    * {@inheritDoc} <br>
    * The default implementation returns the first key phrase, in sorted
    * order, that starts with the parts of the partial key phrase.
    * See also {@link MOKeyPhraseStringData#doesKeyPhraseStartWithPhrase(MOKeyPhraseDataInterface, MOKeyPhraseDataInterface)}.
    */
   public synchronized MOKeyPhraseDataInterface  closestMatchForKeyPhrase( 
                                       MOKeyPhraseDataInterface partialKeyPhrase)
   {
      if (partialKeyPhrase == null)
      {
         return null;
      }
      
      MOKeyPhraseHierarchyNodeInterface thisData;
      MOKeyPhraseHierarchyNodeInterface[] cachedArray = cacheKeyPhraseData();
      
      // The cache is in sorted key order, so the first match is the smallest matching key.
      for (int i=0; i < cachedArray.length; i++)
      { 
         thisData = cachedArray[i];
         
         if (MOKeyPhraseStringData.doesKeyPhraseStartWithPhrase(thisData, partialKeyPhrase))
         {
            return thisData;
         }
      }
      
      return null;
   }

   /**
    * {@inheritDoc} <br>
    * 
    * @see MOKeyPhraseMutableDataSourceInterface#isKeyPhrase(com.dalnefen.views.keyphrase.MOKeyPhraseDataInterface)
    */
   public synchronized boolean   isKeyPhrase( MOKeyPhraseDataInterface keyPhraseData)
   {
      // The key phrase string is case insensitive
      String         key = keyPhraseData.getKeyPhraseString().toLowerCase();
      // Unlike add and remove, a null argument here throws instead of returning false.
      return (_keyPhraseDataMap.get(key) != null);
   }
   
   /**
    * {@inheritDoc} <br>
    * The ordered key phrases are built lazily and cached until the data
    * changes. Returns <code>null</code> for an out-of-range index.
    */
   public synchronized MOKeyPhraseDataInterface   getKeyPhraseAtIndex(int index)
   {
      MOKeyPhraseHierarchyNodeInterface[] cachedArray = cacheKeyPhraseData();
      
      if ((index < 0) || (index >= cachedArray.length))
      {
         return null;
      }
      
      return (MOKeyPhraseDataInterface)cachedArray[index];
   }
   
   public synchronized int   getKeyPhraseCount()
   {
      // Counts every stored node, including ancestors added automatically.
      return _keyPhraseDataMap.size();
   }
   
   public void addChangeListener(ChangeListener listener)
   {
      synchronized (_listenerList)
      {
         _listenerList.add(ChangeListener.class, listener);
      }
   }
   
   public void removeChangeListener(ChangeListener listener)
   {
      synchronized (_listenerList)
      {
         _listenerList.remove(ChangeListener.class, listener);
      }
   }
   
   // ======================== PROTECTED METHODS ==============================
   
   protected MOKeyPhraseHierarchyNodeInterface[]  cacheKeyPhraseData()
   {
      if (_keyPhraseDataOrderCache != null)
      {
         return _keyPhraseDataOrderCache;
      }
      
      // Must be cleared after every map change, or index lookups return stale entries.
      _keyPhraseDataOrderCache = (MOKeyPhraseHierarchyNodeInterface[])_keyPhraseDataMap.values().toArray(
                              new MOKeyPhraseHierarchyNodeInterface[_keyPhraseDataMap.size()]);
      return _keyPhraseDataOrderCache;
   }
   
   protected void clearKeyPhraseDataCache()
   {
      _keyPhraseDataOrderCache = null;
   }
   
   protected int compareNodes(   MOKeyPhraseDataInterface tupleData, 
                                    MOKeyPhraseDataInterface myTupleData)
   {
      // The key phrase string is case insensitive
      return tupleData.getKeyPhraseString().toLowerCase(
                  ).compareTo(myTupleData.getKeyPhraseString().toLowerCase());
   }
   
   
   /**
    * All components of the parent hierarchy are created using this method
    * @param parent The parent hierarchy object.
    * @param keyPhraseStr The key phrase that this new hierarchy object
    * represents.
    * @return a new {@link MOKeyPhraseHierarchyNodeInterface} object, which is
    * also a {@link MOKeyPhraseDataInterface} object.
    */
   protected MOKeyPhraseHierarchyNodeInterface createHierarchyNode(  MOKeyPhraseHierarchyNodeInterface parent, 
                                                                String keyPhraseStr)
   {
      return new MODefaultKeyPhraseHierarchyNode(parent, keyPhraseStr);
   }
   
   /**
    * @return a {@link MOKeyPhraseHierarchyNodeInterface} for the given 
    * <code>keyPhraseData</code> object.
    * @see #createHierarchyNodeForData(String)
    */
   protected MOKeyPhraseHierarchyNodeInterface createHierarchyNodeForData(  MOKeyPhraseDataInterface keyPhraseData)
   {
      return createHierarchyNodeForData(keyPhraseData.getKeyPhraseString());
   }
   
   /**
    * @param keyPhraseStr The key phrase.
    * @return a {@link MOKeyPhraseHierarchyNodeInterface} for the given 
    * <code>keyPhraseStr</code> object.
    */
   protected MOKeyPhraseHierarchyNodeInterface createHierarchyNodeForData(  String keyPhraseStr)
   {
      String            parentKeyPhraseStr = "";
      // Splits on the last separator only, e.g. "a-b-c" gives parent "a-b" and leaf "c".
      int               lastSeparatorIndex = keyPhraseStr.lastIndexOf(getPathSeparatorChar());
      MOKeyPhraseHierarchyNodeInterface parent = null;
      
      // A key phrase without a separator is a top-level node with no parent
      if (lastSeparatorIndex >= 0)
      {
         parentKeyPhraseStr = keyPhraseStr.substring(0, lastSeparatorIndex);
         keyPhraseStr = keyPhraseStr.substring(lastSeparatorIndex + 1);
         
         // The parent is looked up or created recursively, so every missing ancestor is added to
         // the map before the child node is built.
         parent =  getKeyPhraseHierarchyNode(parentKeyPhraseStr);
         
         if (parent == null)
         {
            // Create hierarchy, add it to the parent hierarchy, and tell them we've changed
            parent = createHierarchyNodeForData(parentKeyPhraseStr);
            // This is a synchronized method calling back into the synchronized addKeyPhraseData;
            // it works because Java monitors are reentrant.
            addKeyPhraseData(parent);
         }
      }
      
      return createHierarchyNode(parent, keyPhraseStr);
   }
   
   /**
    * Notifies any registered listeners that the state of this object has
    * changed. For the most part, listeners will be other components that
    * use this data model to maintain state or cache data derived from this
    * model's state.
    */
   protected void   fireStateChanged()
   {
      // Guaranteed to return a non-null array
      Object[]    listeners;
      
      // Make a copy of the listener list incase anyone adds/removes
      // listeners as a result of the change we're about to announce
      synchronized(_listenerList)
      {
         // EventListenerList stores pairs of class and listener, so the loop steps by two and
         // listeners are called in reverse order of registration.
         listeners = _listenerList.getListenerList();
      }
      
      ChangeEvent event = null;
      
      // Process the listeners last to first, notifying those
      // that are interested in this event
      for (int i = listeners.length-2; i>=0; i-=2)
      {
         if (listeners[i] == ChangeListener.class)
         {
            if (event == null)
            {
               event = new ChangeEvent(this);
            }
            
            ((ChangeListener)listeners[i+1]).stateChanged(event);
         }
      }
   }
   
   /**
    * Notifies any registered listeners, that the state of this has changed.
    * Iff this method is called on the <i>AWT Event Dispatching Thread</i> it
    * will invoke {@link #fireStateChanged()} directly. Otherwise, it will
    * queue the invocation using {@link SwingUtilities#invokeLater(Runnable)}.
    */
   protected void fireStateChangedOnDispatchThread()
   {
      if (SwingUtilities.isEventDispatchThread())
      {
         fireStateChanged();
      }
      else
      {
         // Off the event thread the notification runs later, when the data may already have
         // changed again.
         SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               fireStateChanged();
            }
         });
      }
   }
   
   protected void fireStateChangedOnDispatchThreadIfReady()
   {
      // Called while holding this object's lock, so the counter read is consistent with begin/end
      // calls.
      if (_changeCounter == 0)
      {
         fireStateChangedOnDispatchThread();
      }
   }
   
   /**
    * @return the separator character that separates hierarchy node key phrase
    * Strings from each other.
    */
   protected char getPathSeparatorChar()
   {
      return MOKeyPhraseHierarchyNodeInterface.HIERARCHY_SEPARATOR_CHAR;
   }
   
   // ========================== PRIVATE METHODS ==============================
   
   private void   _init()
   {
   }
   
}
