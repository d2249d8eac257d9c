/*
 * Shows a boolean metadata field as a checkbox whose label comes from the field schema's text,
 * lowercased when the realm's view options ask for lowercase names. Values go in and out as
 * Boolean objects. Enabling passes through the editability authority, which can only turn an
 * enable request into a disable. setWindowController must come before setFieldSchema or
 * setDisplayName, since those reach the realm through the window controller.
 */
package com.dalnefen.merlin.client.metadata;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.views.MOMCEditabilityAuthorityInterface;
import com.dalnefen.merlin.client.views.MOMCEditabilityAuthorityOwnerInterface;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;

import javax.swing.JCheckBox;

/**
 * Editor for boolean metadata fields.
 */
public class MOMCBooleanFieldEditor
  extends JCheckBox
  implements MOMCMetadataFieldEditorInterface,
             MOMCEditabilityAuthorityOwnerInterface,
             MOMCMetadataFieldEditorLabelRequirementsInterface
{
  public MOMCBooleanFieldEditor()
  {
    // Runs after the JCheckBox constructor, so the style is registered only once the component
    // exists.
    _init();
  }

  public boolean shouldAlwaysDisplayLabel() { return false; }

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
    return getWindowController().uiRealm();
  }

  public MOMCDatabaseViewWindowControllerInterface getWindowController()
  {
    return _winController;
  }
  public void setWindowController(MOMCDatabaseViewWindowControllerInterface winController)
  {
    _winController = winController;
  }

  public MOMCFieldSchemaInterface getFieldSchema()
  {
    return _fieldSchema;
  }
  public void setFieldSchema(MOMCFieldSchemaInterface schema)
  {
    // Skips the work when the same schema is set again; a null schema replacing a null one leaves
    // everything unchanged.
    if ((_fieldSchema == null) || (_fieldSchema.equals(schema) == false)) {
      if (_fieldSchema != null) {
        // Clearing the old name first empties the label text, so a new schema without text does
        // not keep a stale label.
        setDisplayName(null);
      }
      _fieldSchema = schema;
      if (schema != null) {
        setDisplayName(schema.getText());
      }
    }
  }

  public String getDisplayName() { return _displayName; }
  public void setDisplayName(String displayName)
  {
    // With no stored name, even a null argument goes through, which sets the label to an empty
    // string.
    if ((_displayName == null) || (_displayName.equals(displayName) == false)) {
      final MOMCMetadataPrefsManager prefsMgr =
        MOMCMetadataPrefsManager.getMetadataPrefsManagerForRealm(uiRealm());
      // The stored name is the lowercased one, for example "Title" becomes "title".
      if ((displayName != null) && (prefsMgr != null) &&
          (prefsMgr.getViewOptions().shouldUseLowerCaseDisplayNames())) {
        displayName = displayName.toLowerCase();
      }
      _displayName = displayName;
      if (displayName != null) {
        this.setText(displayName);
      } else {
        this.setText("");
      }
    }
  }

  public int getDataSize() { return _dataSize; }
  public void setDataSize(int size) { _dataSize = size; }

  public boolean isValueEditable() { return _isValueEditable; }
  public void setValueIsEditable(boolean flag)
  {
    // Records the caller's flag, but the component may stay disabled if the editability authority
    // refuses.
    _isValueEditable = flag;
    this.setEnabled(flag);
  }

  public Object getValue()
  {
    return new Boolean(this.isSelected());
  }
  public void setValue(Object value)
  {
    boolean boolValue = false;
    // Anything but a Boolean, including null, leaves the box unchecked.
    if (Boolean.class.isInstance(value)) {
      boolValue = ((Boolean )value).booleanValue();
    }
    this.setSelected(boolValue);
  }

  public void suspendEditing()
  {
  }

  public boolean hasOptionalEditorControl() { return false; }
  public void setHasOptionalEditorControl(boolean hasControl)
  {
    // no-op
  }
  public Component getOptionalEditorControl()
  {
    return null;
  }

  public void setEnabled(boolean flag)
  {
    // A true request becomes false when the authority denies editing of the current schema; a
    // false request always stays false.
    flag = confirmEditability(flag);
    super.setEnabled(flag);
  }

  protected void configureStyle()
  {
    try {
      // If the style lookup fails, the trace is printed and the checkbox keeps its default look.
      final MOStyleInterface style = MOStyleManager.sharedStyleManager()
                                .getStyleForPath("checkbox.metadata");
      style.addComponent(this);
    } catch (MOStyleException se) {
      se.printStackTrace();
    }
  }

  protected boolean confirmEditability(boolean inFlag)
  {
    boolean retVal = inFlag;
    final MOMCEditabilityAuthorityInterface auth = getEditabilityAuthority();
    if (auth != null) {
      if (auth.isEditingPermittedForObject(getFieldSchema()) == false) {
        retVal = false;
      }
    }
    return retVal;

  }

  private void _init()
  {
    // non-opaque
    this.setOpaque(false);
    configureStyle();
  }

  private MOMCEditabilityAuthorityInterface _editAuthority;
  private int _dataSize;
  private MOMCFieldSchemaInterface _fieldSchema;
  private String _displayName;
  private boolean _isValueEditable;
  private MOMCDatabaseViewWindowControllerInterface _winController;
}
