/*
 * Shows a numeric bit-flag field as two check boxes: bit 1 is "Color" and bit 2 is "B & W".
 * Ticking a box sets or clears its bit in the stored Number and passes the result to setValue.
 * setValue stores the number, syncs both boxes from it and notifies the registered
 * ActionListeners. Enabling is filtered through an optional editability authority. Box captions
 * are localized only after a window controller is set, because the realm is reached through that
 * controller.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOLocalizer;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldEditorInterface;
import com.dalnefen.merlin.client.views.MOMCEditabilityAuthorityInterface;
import com.dalnefen.merlin.client.views.MOMCEditabilityAuthorityOwnerInterface;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

public class MOMCColorFormatFieldEditor
    extends JPanel
    implements MOMCMetadataFieldEditorInterface, MOMCEditabilityAuthorityOwnerInterface
{

  // ********************************************************** Nested Classes *******************************************************

  private class _CheckBoxStateListener
    implements ItemListener
  {

    /**
     * Starts from the current value so bits other than the two masks are kept. For example, with
     * value 5 (bits 4 and 1), unticking "Color" gives 5 & ~1 = 4. Ticking "B & W" on value 0 gives
     * 0 | 2 = 2.
     */
    public void itemStateChanged(ItemEvent e)
    {
      int bits = ((Number) getValue()).intValue();
      Object source = e.getSource();
      int changeType = e.getStateChange();

      if (source == getColorCheckBox())
      {
        if (changeType == ItemEvent.SELECTED)
          {
            bits |= COLOR_BITMASK;
          }
        else
          {
            bits &= (~ COLOR_BITMASK);
          }
      }

      if (source == getBlackAndWhiteCheckBox())
      {
        if (changeType == ItemEvent.SELECTED)
          {
            bits |= BW_BITMASK;
          }
        else
          {
            bits &= (~ BW_BITMASK);
          }
      }

      // setValue sets each box to the state it already has, and Swing fires no item event for an
      // unchanged state, so this does not call back into the listener.
      setValue(new Integer(bits));
    }

  }

  // ******************************************************* Creation & Initalization **************************************************************

  public MOMCColorFormatFieldEditor()
  {

    super();

    _init();

  }

  // ********************************************************* Accessor Methods *****************************************************

  public boolean isEnabled()
  {

    // Only the colour box is checked, because setEnabled always changes both boxes together.
    return getColorCheckBox().isEnabled();

  }

  public void setEnabled(boolean isEnabledFlag)
  {

    // The authority can turn an enable request into a disable. A disable request always passes
    // unchanged.
    isEnabledFlag = confirmEditability(isEnabledFlag);

    // Skipping an unchanged state avoids needless calls on both boxes.
    if (isEnabledFlag != isEnabled())
    {
      getColorCheckBox().setEnabled(isEnabledFlag);

      getBlackAndWhiteCheckBox().setEnabled(isEnabledFlag);
    }

  }

  public JCheckBox getBlackAndWhiteCheckBox()
  {

    if (_blackAndWhiteCheckbox == null)
    {
      // The label is kept as the component name and used later as the localization key. The box
      // shows no text until updateLabels runs.
      _blackAndWhiteCheckbox = createCheckBox("B & W");
    }

    return _blackAndWhiteCheckbox;

  }

  public JCheckBox getColorCheckBox()
  {

    if (_colorCheckbox == null)
    {
      _colorCheckbox = createCheckBox("Color");
    }

    return _colorCheckbox;

  }

  public void addActionListener(ActionListener l)
  {

    _listenerList.add(ActionListener.class, l);

  }

  public void removeActionListener(ActionListener l)
  {

    _listenerList.remove(ActionListener.class, l);

  }

  public MOMCEditabilityAuthorityInterface getEditabilityAuthority()
  {

    return _editAuthority;

  }

  public void setEditabilityAuthority(MOMCEditabilityAuthorityInterface auth)
  {
    _editAuthority = auth;
  }

  public MOUIRealm uiRealm()
  {

    // Goes through the window controller, so calling this before setWindowController, or after it
    // is set to null, throws a NullPointerException.
    return getWindowController().uiRealm();

  }

  public MOMCDatabaseViewWindowControllerInterface getWindowController()
  {

    return _winController;

  }

  public void setWindowController(MOMCDatabaseViewWindowControllerInterface winController)
  {

    if (winController != _winController)
    {

      _winController = winController;

      if (winController != null)
        {
          // Captions are localized here, so the boxes stay blank until a non-null controller is
          // installed.
          updateLabels(uiRealm());
        }

    }

  }

  public MOMCFieldSchemaInterface getFieldSchema()
  {

    return _fieldSchema;

  }

  public void setFieldSchema(MOMCFieldSchemaInterface schema)
  {

    // Re-assigning an equal schema changes nothing. Assigning null when a schema was set leaves
    // the display name null.
    if ((_fieldSchema == null) || (!_fieldSchema.equals(schema)))
    {

      if (_fieldSchema != null)
      {
        setDisplayName(null);
      }

      _fieldSchema = schema;

      if (schema != null)
      {
        // The display name is the schema text in lower case.
        setDisplayName(schema.getText().toLowerCase());
      }

    }

  }

  public String getDisplayName()
  {

    return _displayName;

  }

  public void setDisplayName(String name)
  {

    if ((_displayName == null) || (!_displayName.equals(name)))
    {
      _displayName = name;
    }

  }

  public int getDataSize()
  {

    return _dataSize;

  }

  public void setDataSize(int size)
  {

    _dataSize = size;

  }

  public boolean isValueEditable()
  {

    return _isValueEditable;

  }

  public void setValueIsEditable(boolean flag)
  {

    _isValueEditable = flag;

    // Routing through setEnabled means an editability authority can still keep the boxes disabled
    // when the flag is true.
    setEnabled(flag);

  }

  public Object getValue()
  {

    return _value;

  }

  public void setValue(Object value)
  {

    // Null is stored as 0. Any other value must be a Number, or the cast below fails.
    if (value == null)
    {
      value = new Integer(0);
    }

    // An equal value does nothing, so listeners are told only about real changes.
    if ((_value == null) || (!_value.equals(value)))
    {

      _value = (Number) value;

      if (value != null)
      {

        int bits = _value.intValue();

        // Value 3 ticks both boxes, value 2 ticks only "B & W", and value 0 clears both.
        getColorCheckBox().setSelected((bits & COLOR_BITMASK) != 0);

        getBlackAndWhiteCheckBox().setSelected((bits & BW_BITMASK) != 0);

        // Fired after the boxes are synced, so listeners that read the boxes see the new state.
        fireActionPerformed();
      }

    }

  }

  // ******************************************* MOMCMetadataFieldEditorInterface Methods *****************************************

  public void suspendEditing()
  {
  }

  public boolean hasOptionalEditorControl()
  {
    return false;
  }

  public void setHasOptionalEditorControl(boolean hasControl)
  {
  }

  public Component getOptionalEditorControl()
  {
    return null;
  }

  // *********************************************************** Instance Methods ***************************************************

  protected void addDefaultComponents()
  {
    add(getColorCheckBox());
    add(getBlackAndWhiteCheckBox());
  }

  protected void configureStyle()
  {

    try
    {

      MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("checkbox.metadata");

      style.addComponent(getColorCheckBox());

      style.addComponent(getBlackAndWhiteCheckBox());

    }
    catch (MOStyleException se)
    {
      se.printStackTrace();
    }

  }

  protected boolean confirmEditability(boolean inFlag)
  {

    boolean retVal = inFlag;

    MOMCEditabilityAuthorityInterface auth = getEditabilityAuthority();

    // Editing is refused for this field's schema only when an authority is set and it denies
    // permission. Without an authority the flag passes as given.
    if ((auth != null) && (!auth.isEditingPermittedForObject(getFieldSchema())))
    {
      retVal = false;
    }

    return retVal;

  }

  protected JCheckBox createCheckBox(String label)
  {

    // The text starts empty. The label goes into the name, which updateLabels then localizes.
    JCheckBox retVal = new JCheckBox("");

    retVal.setName(label);

    // Every box shares the one state listener, which tells the boxes apart by event source.
    retVal.addItemListener(_changeListener);

    return retVal;

  }

  protected void fireActionPerformed()
  {

    Object[] listeners = _listenerList.getListenerList();

    ActionEvent event = null;

    // The listener list holds class/listener pairs, so the loop steps by two from the end. The
    // last-added listener is notified first, and all of them share one lazily created event.
    for (int i = listeners.length - 2; i >= 0; i -= 2)
    {
      if (listeners[i] == ActionListener.class)
      {
        if (event == null)
        {
          event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "actionPerformed");
        }
        ((ActionListener) listeners[i + 1]).actionPerformed(event);
      }
    }

  }

  protected void updateLabels(MOUIRealm realm)
  {

    MOLocalizer l = realm.localizer();

    JCheckBox cb = getColorCheckBox();

    cb.setText(l.localize(this, cb.getName()));

    cb = getBlackAndWhiteCheckBox();

    cb.setText(l.localize(this, cb.getName()));

    invalidate();

    revalidate();

  }

  private void _init()
  {

    // This must come first: configureStyle is the first call to create the boxes, and
    // createCheckBox attaches this listener.
    _changeListener = new _CheckBoxStateListener();

    setBackground(null);

    setForeground(null);

    setFocusable(false);

    setOpaque(true);

    FlowLayout layout = new FlowLayout(FlowLayout.LEADING);

    layout.setHgap(8);

    setLayout(layout);

    configureStyle();

    // The boxes are added after styling, so the styled instances are the ones placed in the flow
    // layout.
    addDefaultComponents();

  }

  // ***************************************************** Instance Variables *******************************************************

  private EventListenerList _listenerList = new EventListenerList();

  private MOUIRealm _realm;

  /**
   * Starts at 0, so a first setValue of null or 0 fires no event.
   */
  private Number _value = new Integer(0);

  private int _dataSize;

  private boolean _isValueEditable;

  private String _displayName;

  private MOMCFieldSchemaInterface _fieldSchema;

  private JCheckBox _colorCheckbox;

  private JCheckBox _blackAndWhiteCheckbox;

  private MOMCEditabilityAuthorityInterface _editAuthority;

  private ItemListener _changeListener;

  private MOMCDatabaseViewWindowControllerInterface _winController;

  // ****************************************************** Static Variables *****************************************************

  public static final int COLOR_BITMASK = 1;

  /**
   * The two masks are separate bits, so both can be set at once, giving a value of 3.
   */
  public static final int BW_BITMASK = 2;

}
