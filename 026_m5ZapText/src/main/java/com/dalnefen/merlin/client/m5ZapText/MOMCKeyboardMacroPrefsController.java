/*
 * Connects the keyboard macro preferences UI to its storage. It lazily creates one container,
 * creates a storage object over the user preferences node "/keyboardmacros", and creates a pane
 * sharing both. Construction installs the storage, which adds an action listener to each macro
 * text area in the container; when an area fires an action, its listener writes the area's text
 * into storage under its "F<n>" key. Changing the storage first detaches all old listeners, so no
 * area keeps writing for the previous storage.
 */
package com.dalnefen.merlin.client.m5ZapText;

import com.dalnefen.merlin.client.kernel.MOMCApplyCancelOkPreferencesController;
import com.dalnefen.merlin.client.kernel.MOMCApplyCancelOkPreferencesPane;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.views.MOExpandableTextArea;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

public class MOMCKeyboardMacroPrefsController
  extends MOMCApplyCancelOkPreferencesController
{
  //================================================================
  // Constants
  //================================================================
  public static final String KEYBOARD_MACRO_PREFS_PATH = "/keyboardmacros";

  
  //================================================================
  // Instance Variables
  //================================================================
  private MOMCKeyboardMacroPrefsContainer _prefsContainer;
  

  private MOMCKeyboardMacroPrefsStorage _prefsStorage;


  /**
   * Kept so every listener can be removed from its text area when the storage changes.
   */
  private List _macroFieldListeners;

  //================================================================
  // Constructors
  //================================================================
  public MOMCKeyboardMacroPrefsController
  (MOMCConnectionDocRealm docRealm)
  {
    // The superclass receives both the realm and that realm's connection.
    super(docRealm, docRealm.connection());
    _init();
  }


  //================================================================
  // Accessors/Mutators
  //================================================================
  public MOMCConnectionDocRealm connectionDocRealm()
  {
    // The cast holds because the realm given to the superclass is the MOMCConnectionDocRealm
    // passed to the constructor.
    return (MOMCConnectionDocRealm)uiRealm();
  }


  public Preferences getKeyboardMacroPrefsNode()
  {
    // The absolute path is resolved from the root of the user preference tree.
    return 
      uiRealm()                   .
      preferencesManager()        .
      userPreferences()           .
      node(KEYBOARD_MACRO_PREFS_PATH);
  }


  public MOMCKeyboardMacroPrefsStorage getKeyboardMacrosPrefsStorage()
  {
    return _prefsStorage;
  }


  public MOMCApplyCancelOkPreferencesPane createPreferencesPane()
  {
    // The pane gets the same storage and container as this controller, so what the pane shows and
    // what the listeners save are the same objects.
    return new MOMCKeyboardMacroPrefsPane
    (
      connectionDocRealm(),
      getKeyboardMacrosPrefsStorage(),
      getKeyboardMacroPrefsContainer(),
      this
    );
  }


  public MOMCKeyboardMacroPrefsPane getKeyboardMacroPrefsPane()
  {
    // The cast holds because createPreferencesPane builds only this pane type.
    return (MOMCKeyboardMacroPrefsPane)getPreferencesPane();
  }


  public MOMCKeyboardMacroPrefsContainer getKeyboardMacroPrefsContainer()
  {
    if (_prefsContainer == null)
    {
      _prefsContainer =
        new MOMCKeyboardMacroPrefsContainer(uiRealm());
    }
    
    return _prefsContainer;
  }



  
  //================================================================
  // Other Methods
  //================================================================
  protected MOMCKeyboardMacroPrefsStorage
  createKeyboardMacrosPrefsStorage()
  {
    // Building the storage also creates the container if needed, so it exists before listeners are
    // attached.
    return new MOMCKeyboardMacroPrefsStorage
    (
      connectionDocRealm(),
      getKeyboardMacroPrefsNode(),
      getKeyboardMacroPrefsContainer()
    );
  }


  /**
   * Switches to a new storage object: removes the action listeners
   * installed on the macro fields for the old storage and installs
   * new ones that write field changes into the new storage.
   *
   * @see #_prefsStorage
   */
  protected void setKeyboardMacrosPrefsStorage
  (MOMCKeyboardMacroPrefsStorage storage)
  {    
    // Passing the storage already in use does nothing.
    if (_prefsStorage != storage)
    {
      if ((_prefsStorage != null) && (_macroFieldListeners != null))
      {
        Iterator iter = _macroFieldListeners.iterator();
        
        while (iter.hasNext())
        {
          _MacroFieldActionListener listener = 
            (_MacroFieldActionListener)iter.next();

          // Each listener is removed from the same area it was added to.
          listener.getTextComponent().removeActionListener(listener);
        }

        _macroFieldListeners.clear();
        _macroFieldListeners = null;
      }


      _prefsStorage = storage;

      // A null storage leaves the fields with no listeners at all.
      if (storage != null)
      {
        Map fieldMap = 
          getKeyboardMacroPrefsContainer().getFkeyTextPanes(); 
        
        Set keySet = fieldMap.keySet();
        
        _macroFieldListeners = new ArrayList(keySet.size());

        Iterator iter = keySet.iterator();
        
        while (iter.hasNext())
        {
          String key = (String)iter.next();
          MOExpandableTextArea textComp = 
            (MOExpandableTextArea)fieldMap.get(key);
          
          _MacroFieldActionListener listener = 
            new _MacroFieldActionListener(key, textComp);

          textComp.addActionListener(listener);

          _macroFieldListeners.add(listener);
        }
      }
    }
  }

  private class _MacroFieldActionListener implements ActionListener
  {
    private String _fkeyName;
    private MOExpandableTextArea _textComp;

    public _MacroFieldActionListener
    (String fkeyName, MOExpandableTextArea field)
    {
      _fkeyName = fkeyName;
      _textComp = field;
    }

    public String getFkeyName()
    {
      return _fkeyName;
    }

    public MOExpandableTextArea getTextComponent()
    {
      return _textComp;
    }
   
    public void actionPerformed(ActionEvent ae)
    {
      // The storage is looked up when the event fires, not when the listener was made.
      getKeyboardMacrosPrefsStorage().setCurrentValueForKey
        (_fkeyName, _textComp.getText());
    }
  }

  private void _init()
  {
    // Creating and installing the storage here attaches a listener to each field before any pane
    // exists.
    setKeyboardMacrosPrefsStorage(createKeyboardMacrosPrefsStorage());
  }
}
