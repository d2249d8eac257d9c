/*
 * Preferences pane for keyboard macros that reuses the container and storage given by its
 * controller. It supplies the container as its panel and initial focus target and the storage as
 * its state, and synchronizeState copies each stored macro text into the text area with the
 * matching "F<n>" key. Name, icon, position and resizability describe the pane to the surrounding
 * preferences window.
 */
package com.dalnefen.merlin.client.m5ZapText;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCApplyCancelOkPreferencesPane;
import com.dalnefen.merlin.client.kernel.MOMCPreferencesStateInterface;

import java.awt.Component;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public class MOMCKeyboardMacroPrefsPane
  extends MOMCApplyCancelOkPreferencesPane

{
  //================================================================
  // Instance Variables
  //================================================================
  private MOMCKeyboardMacroPrefsController _owner;


  private MOMCKeyboardMacroPrefsContainer _prefsContainer;


  private MOMCPreferencesStateInterface _prefsState;


  private MOMCKeyboardMacroPrefsStorage _prefsStorage;


  //================================================================
  // Constructors
  //================================================================
  public MOMCKeyboardMacroPrefsPane
  (
    MOUIRealm uiRealm, 
    MOMCKeyboardMacroPrefsStorage storage,
    MOMCKeyboardMacroPrefsContainer prefsContainer,
    MOMCKeyboardMacroPrefsController owner
  )
  {
    super(uiRealm);
    
    _init(storage, prefsContainer, owner);
  }

  //================================================================
  // Accessors/Mutators
  //================================================================
  public MOMCKeyboardMacroPrefsController getKeyboardMacroPrefsController()
  {
    return _owner;
  }


  //================================================================
  // Abstract Method Implementations
  //================================================================
  public Icon createIcon()
  {
    // The icon file is looked up relative to this class's package.
    return new ImageIcon(getClass().getResource("KeyboardMacroPrefsIcon.png"));
  }
  

  public JPanel createPanel()
  {
    // Each call returns the same shared container rather than a new panel.
    return _prefsContainer;
  }


  public MOMCKeyboardMacroPrefsContainer getKeyboardMacroPrefsContainer()
  {
    return _prefsContainer;
  }


  public MOMCPreferencesStateInterface getState()
  {
    // The storage object doubles as the pane's state, so reads here see edits written by the
    // controller's listeners.
    return _prefsStorage;
  }


  /**
   * Copies the stored macro texts into their text fields.
   */
  public void synchronizeState()
  {
    MOMCPreferencesStateInterface storage = getState();


    Map fieldMap = 
      getKeyboardMacroPrefsContainer().getFkeyTextPanes(); 
    
    Set keySet = fieldMap.keySet();

    Iterator iter = keySet.iterator();

    while (iter.hasNext())
    {
      String          key      = (String)iter.next();
      JTextComponent  textComp = (JTextComponent)fieldMap.get(key);


      // A null stored value clears the field, since setText with null deletes the old text.
      textComp.setText((String)storage.getCurrentValueForKey(key));
    }
  }


  public String getName()
  {
    return uiRealm().localizer().localize(this, "Macros");
  }


  public int getPreferredPosition()
  {
    // Fixed ordering value for placing this pane among the other preference panes.
    return 10;
  }


  /**
   * Returns the getKeyboardMacroPrefsContainer().
   */
  public Component getInitialFocusComponent()
  {
    // The container forwards focus requests to its group panel of text areas.
    return getKeyboardMacroPrefsContainer();
  }


  public boolean isResizable()
  {
    return true;
  }


  //================================================================
  // Other Methods
  //================================================================
  private void _init
  (
    MOMCKeyboardMacroPrefsStorage storage, 
    MOMCKeyboardMacroPrefsContainer prefsContainer,
    MOMCKeyboardMacroPrefsController owner
  )
  {
    _owner          = owner;
    _prefsStorage   = storage;
    _prefsContainer = prefsContainer;
  }
}
