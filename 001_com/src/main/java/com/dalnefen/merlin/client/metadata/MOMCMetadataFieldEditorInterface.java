/*
 * Declares what a metadata field editor exposes to its controller: the window controller and field
 * schema it is wired to, the display name, data size, an editable flag, the edited value, an
 * optional extra control, and action listeners. The controller normalizes the value returned by
 * getValue as the new value when it records undo.
 */
package com.dalnefen.merlin.client.metadata;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;

import java.awt.Component;
import java.awt.event.ActionListener;

public interface MOMCMetadataFieldEditorInterface
{
    public MOUIRealm uiRealm();

    public MOMCDatabaseViewWindowControllerInterface
      getWindowController();

    public void setWindowController
      (MOMCDatabaseViewWindowControllerInterface controller);

    public MOMCFieldSchemaInterface getFieldSchema();

    public void setFieldSchema(MOMCFieldSchemaInterface schema);

    public String getDisplayName();

    public void setDisplayName(String displayName);

    public int  getDataSize();

    public void setDataSize(int size);

    public boolean isValueEditable();

    public void setValueIsEditable(boolean editable);

    public Object getValue();

    public void setValue(Object value);

    /**
     * Implementations define what suspending editing does.
     */
    public void suspendEditing();

    public boolean hasOptionalEditorControl();

    public void setHasOptionalEditorControl(boolean hasControl);

    public Component getOptionalEditorControl();

    public void addActionListener(ActionListener listener);

    public void removeActionListener(ActionListener listener);
}
