/*
 * Tracks whether a field editor is being edited and notifies registered ActionListeners once, when
 * that edit ends. A focus listener, plus a change listener for spinners, sets _isEditing when the
 * monitored component gains focus or changes value. A permanent focus loss, or a call to
 * suspendEditing, runs editingDidComplete, which clears the flag and fires one ActionEvent whose
 * source is the editor component. When the editor is a JComboBox backed by
 * MOMCFieldShortcutsComboBoxModel, choosing the remember, forget or separator item is consumed
 * here instead: the auto-complete list is updated, the last edited value is put back and no action
 * is fired.
 */
package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

// ----------------------------------------------------------------------
/**
Support for a metadata field editor.  Monitors a text component with a
focus and change listener, and fires an action to registered listeners
when editing completes.

@see MOMCFieldShortcutsComboBoxModel
*/

public class MOMCMetadataFieldEditorSupport
{

  /**
   * The editor is the source of fired events and the component checked for combo-box shortcuts;
   * nothing is monitored until setTextComponentToMonitor is called.
   */
  public MOMCMetadataFieldEditorSupport(JComponent editor)
  {
    _init(editor);
  }


  //=============================================================================

  public JComponent getEditorComponent()
  {
    return(_editor);
  }


  //=============================================================================

  public String getLastEditedValue()
  {
    return(_lastEdited);
  }


  //=============================================================================

  public void setLastEditedValue(String aLastEdited)
  {
    // This is the value put back into a combo box after a shortcut item is chosen; it changes only
    // through this setter.
    this._lastEdited = aLastEdited;
  }


  //=============================================================================

  public MOUIRealm uiRealm()
  {
    // Throws NullPointerException until setWindowController has been called.
    return(getWindowController().uiRealm());
  }


  //=============================================================================

  public MOMCDatabaseViewWindowControllerInterface getWindowController()
  {
    return(_winController);
  }


  //=============================================================================

  public void setWindowController(MOMCDatabaseViewWindowControllerInterface winController)
  {
    this._winController = winController;
  }


  //=============================================================================

  public MOMCFieldSchemaInterface getFieldSchema()
  {
    return(_fieldSchema);
  }


  //=============================================================================

  public void setFieldSchema(MOMCFieldSchemaInterface fieldSchema)
  {
    this._fieldSchema = fieldSchema;
  }


  //=============================================================================

  public String getDisplayName()
  {
    return(_displayName);
  }


  //=============================================================================

  public void setDisplayName(String dn)
  {
    this._displayName = dn;
  }


  //=============================================================================

  public int getDataSize()
  {
    return(_dataSize);
  }


  //=============================================================================

  public void setDataSize(int dataSize)
  {
    this._dataSize = dataSize;
  }


  //=============================================================================

  public boolean isValueEditable()
  {
    return(_isEditable);
  }


  //=============================================================================

  public void setValueIsEditable(boolean isEditable)
  {
    this._isEditable = isEditable;
  }


  //=============================================================================
  /**
  Completes the current edit, firing an action if editing was in progress.
  */

  public void suspendEditing()
  {
    // A pending combo-box shortcut selection is handled even when no edit is in progress.
    editingDidComplete();
  }


  //=============================================================================

  public JComponent getTextComponentToMonitor()
  {
    return(_textComp);
  }


  //=============================================================================
  /**
  @param aTextComp can be null.
  */

  public void setTextComponentToMonitor(JComponent aTextComp)
  {
    // Setting the same component again does nothing, so listeners are never added twice to one
    // component.
    if(this._textComp != aTextComp)
    {
      if(this._textComp != null)
      {
        // A spinner's change listener and the focus listener on its editor's text field must come
        // off too, or the old spinner would keep setting _isEditing after it stops being
        // monitored.
        if(this._textComp instanceof JSpinner)
        {
          ((JSpinner) this._textComp).removeChangeListener(getChangeListener());
          JComponent spinEditor = ((JSpinner) this._textComp).getEditor();
          if(spinEditor instanceof JSpinner.DefaultEditor)
          {
            ((JSpinner.DefaultEditor) spinEditor).getTextField().removeFocusListener(getFocusListener());
          }
        }
        this._textComp.removeFocusListener(getFocusListener());
      }
      this._textComp = aTextComp;
      if(aTextComp != null)
      {
        // Spinners also get a change listener, so arrow-stepped values mark editing, and a focus
        // listener on their text field, which is where keyboard focus lands.
        aTextComp.addFocusListener(getFocusListener());
        if(aTextComp instanceof JSpinner)
        {
          ((JSpinner) aTextComp).addChangeListener(getChangeListener());
          JComponent spinEditor = ((JSpinner) aTextComp).getEditor();
          if(spinEditor instanceof JSpinner.DefaultEditor)
          {
            ((JSpinner.DefaultEditor) spinEditor).getTextField().addFocusListener(getFocusListener());
          }
        }
      }
    }
  }

  public String getActionCommand()
  {
    return(this._actionCommand);
  }


  //=============================================================================

  public void setActionCommand(String aActionCmd)
  {
    this._actionCommand = aActionCmd;
  }


  //=============================================================================
  /**
  For ActionListener-dependent client code that wants to receive an extra
  action when this editor no longer has focus.
  */

  public void addActionListener(ActionListener al)
  {
    // EventListenerList keeps duplicates, so adding the same listener twice makes it notified
    // twice per action.
    this._listenerList.add(ActionListener.class, al);
  }


  //=============================================================================

  public void removeActionListener(ActionListener al)
  {
    this._listenerList.remove(ActionListener.class, al);
  }


  //=============================================================================

  public void fireActionPerformed()
  {
    // The list holds pairs of class and listener; with two listeners the array has length 4, so ii
    // visits 2 then 0 and the later-added listener is notified first.
    final Object[] listeners = this._listenerList.getListenerList();
    ActionEvent ae = null;
    final Object source = getEditorComponent();

    // Process the listeners last to first, notifying
    // those that are interested in this event:
    for(int ii = listeners.length - 2; ii >= 0; ii -= 2)
    {
      if(listeners[ii] == ActionListener.class)
      {
        if(ae == null)
        {
          // The event is built only once a matching listener is found, and that single instance is
          // shared by all listeners.
          ae = new ActionEvent(source, ActionEvent.ACTION_PERFORMED, getActionCommand());
        }
        ((ActionListener) listeners[ii + 1]).actionPerformed(ae);
      }
    }
  }


  //=============================================================================
  /**
  Lazy create change listener
  */

  protected ChangeListener getChangeListener()
  {
    // One shared instance is kept because removeChangeListener only removes the same object that
    // was added.
    if(this._changeListener == null)
    {
      this._changeListener = new _ChangeListener();
    }
    return(this._changeListener);
  }


  //=============================================================================
  /**
  Lazy create focus listener
  */

  protected FocusListener getFocusListener()
  {
    // One shared instance is kept so the focus listener removed from an old component is the one
    // that was added to it.
    if(this._focusListener == null)
    {
      this._focusListener = new _FocusListener();
    }
    return(this._focusListener);
  }


  //=============================================================================
  /**
  Fires ActionPerformed method from other objects so they know we've stopped editing
  */

  protected void editingDidComplete()
  {
    // The combo-box check runs before the editing check, so shortcut selections are consumed even
    // when no edit was flagged; a handled selection leaves _isEditing set for the next focus loss.
    boolean shouldFireAction = true;

    // ----
    // if this is a combo box editor, handle selection
    // of shortcuts and ignore other selections
    // ----

    final JComponent editComp = getEditorComponent();
    if(editComp instanceof JComboBox)
    {
      final JComboBox comboBox = (JComboBox) editComp;
      shouldFireAction = !handleComboBoxSelection(comboBox);
    }

    if(shouldFireAction && this._isEditing)
    {
      // The flag is cleared before firing, so a listener that calls suspendEditing or moves focus
      // does not cause a second action.
      this._isEditing = false;
      fireActionPerformed();
    }
  }


  //*****************************************************************************
  //****** SUBCLASS HOOKS
  //*****************************************************************************
  //=============================================================================
  /**
   utility method for handleComboBoxSelection to
   restore the value prior to selection.

   @return the last edited value, which may be null
   */

  protected Object getAndRestoreEditedValue(final JComboBox comboBox)
  {
    // The value is captured now, so a later setLastEditedValue does not change what is restored; a
    // null value clears the combo-box selection.
    final Object value = getLastEditedValue();
    // restore edited value when done with the event that selected the popup item
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        comboBox.setSelectedItem(value);
      }
    });
    return(value);
  }


  //=============================================================================
  /**
  @return true if the selection was handled.
  */

  protected boolean handleComboBoxSelection(JComboBox comboBox)
  {
    boolean didHandle = false;
    final ComboBoxModel model = comboBox.getModel();

    // Any other model is never handled, and an ordinary value selection also returns false, so in
    // both cases the action fires as usual.
    if(model instanceof MOMCFieldShortcutsComboBoxModel)
    {
      final MOMCFieldShortcutsComboBoxModel shortCutsModel = (MOMCFieldShortcutsComboBoxModel) model;
      final Object selection = shortCutsModel.getSelectedItem();

      if(selection == null)
      {
        // ----
        // Nothing selected: leave didHandle=false because we don't know
        // what was selected.
        // ----
      }
      else if(selection == shortCutsModel.getRememberFieldValueItem())
      {
        // restore edited value when done with the event that selected the popup item
        final Object editedVal = getAndRestoreEditedValue(comboBox);
        // A null edited value adds nothing but still counts as handled, so no action fires for the
        // remember item.
        if(editedVal != null)
        {
          shortCutsModel.getAutoCompleteInfo().addAutoCompleteItem(editedVal.toString());
          shortCutsModel.refreshLater();
        }
        didHandle = true;
      }
      else if(selection == shortCutsModel.getForgetFieldValueItem())
      {
        final Object editedVal = getAndRestoreEditedValue(comboBox);
        if(editedVal != null)
        {
          shortCutsModel.getAutoCompleteInfo().removeAutoCompleteItem(editedVal.toString());
          shortCutsModel.refreshLater();
        }
        didHandle = true;
      }
      else if(selection instanceof JSeparator)
      {
        // ----
        // A separator is not a value: restore the edited value.
        // ----
        getAndRestoreEditedValue(comboBox);
        // Reported as handled so choosing a separator never fires an action.
        didHandle = true;
      }
    }

    return(didHandle);
  }


  //=============================================================================
  //=============================================================================

  private class _ChangeListener implements ChangeListener
  {

    @Override
    public void stateChanged(ChangeEvent aE)
    {
      // JSpinner reports changes made by code as well as by the user, so either kind marks editing
      // and leads to an action on the next permanent focus loss.
      MOMCMetadataFieldEditorSupport.this._isEditing = true;
    }

  } // End: class _ChangeListener


  //=============================================================================
  //=============================================================================

  private class _FocusListener implements FocusListener
  {

    @Override
    public void focusGained(FocusEvent aFE)
    {
      // Gaining focus alone marks editing, so leaving the field fires an action even if nothing
      // was typed.
      MOMCMetadataFieldEditorSupport.this._isEditing = true;
    }


    @Override
    public void focusLost(FocusEvent aFE)
    {
      // Temporary losses, such as switching to another window, keep the edit in progress.
      if(aFE.isTemporary() == false)
      {
        editingDidComplete();
      }
    }

  } // End: class _FocusListener


  private void _init(JComponent editor)
  {
    this._editor = editor;
  }


  //=============================================================================
  // Instance vars:
  //=============================================================================

  private MOMCDatabaseViewWindowControllerInterface _winController;

  /**
   * Set by either listener and cleared only in editingDidComplete.
   */
  private boolean _isEditing;
  private JComponent _textComp;
  private ChangeListener _changeListener;
  private FocusListener _focusListener;
  // The editor that we're supporting:
  private JComponent _editor;
  private String _lastEdited;
  private EventListenerList _listenerList = new EventListenerList();
  /**
   * Used as the command string of every fired ActionEvent unless replaced.
   */
  private String _actionCommand = "actionPerformed";

  private MOMCFieldSchemaInterface _fieldSchema;
  private String _displayName;
  /**
   * Only stored and returned; nothing here enforces this size.
   */
  private int _dataSize = Integer.MAX_VALUE;
  private boolean _isEditable;


}
// End: class MOMCMetadataFieldEditorSupport
