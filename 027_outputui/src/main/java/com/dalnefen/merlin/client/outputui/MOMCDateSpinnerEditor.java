/*
 * Date spinner that also serves as a metadata field editor. Schema, display name, data size,
 * editability and action-listener calls are all passed to an MOMCMetadataFieldEditorSupport. That
 * support object is created on first use and monitors this spinner as its text component. A null
 * value is replaced with a new MOMCDate, and suspending editing commits the spinner's text first.
 */
package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldEditorInterface;
import com.dalnefen.merlin.core.MOMCDate;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.views.MODateSpinner;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;

public class MOMCDateSpinnerEditor extends MODateSpinner 
                                   implements MOMCMetadataFieldEditorInterface
{

    public MOMCDateSpinnerEditor()
    {
	_init();
    }

    public MOUIRealm uiRealm()
    {
        // setWindowController must have been called first; with no controller set, this throws
        // NullPointerException.
        return getWindowController().uiRealm();
    }
    
    public MOMCDatabaseViewWindowControllerInterface getWindowController()
    {
        return _winController;
    }
    
    public void setWindowController(MOMCDatabaseViewWindowControllerInterface
                                    winController)
    {
        _winController = winController;
    }
    
    public MOMCFieldSchemaInterface getFieldSchema()
    {
	return getEditorSupport().getFieldSchema();
    }
    
    public void setFieldSchema(MOMCFieldSchemaInterface schema)
    {
	getEditorSupport().setFieldSchema(schema);
    }
    
    public String getDisplayName()
    {
	return getEditorSupport().getDisplayName();
    }
    
    public void setDisplayName(String displayName)
    {
	getEditorSupport().setDisplayName(displayName);
    }
    
    public int getDataSize()
    {
	return getEditorSupport().getDataSize();
    }
    
    public void setDataSize(int size)
    {
	getEditorSupport().setDataSize(size);
    }
    
    public boolean isValueEditable()
    {
	return getEditorSupport().isValueEditable();
    }
    
    public void setValueIsEditable(boolean flag)
    {
	getEditorSupport().setValueIsEditable(flag);
    }
    
    public Object getValue()
    {
	return super.getValue();
    }
    
    public void setValue(Object value)
    {
	// Replacing null with a new MOMCDate means the spinner is never handed a null value.
	if (value == null) {
	    value = new MOMCDate();
	}
	super.setValue(value);
    }
    
    public void suspendEditing()
    {
	try {
	    // Typed text is committed before editing is suspended, so that the latest entry becomes
	    // the value. A failed commit is only printed, and editing is suspended anyway.
	    commitEdit();
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
	getEditorSupport().suspendEditing();
    }
    
    public boolean hasOptionalEditorControl()
    {
	return false;
    }

    /**
     * The flag is ignored, so hasOptionalEditorControl stays false.
     */
    public void setHasOptionalEditorControl(boolean hasControl)
    {
	// do nothing, not applicable for date editors
    }
    
    public Component getOptionalEditorControl()
    {
	return null;
    }
    
    public void addActionListener(ActionListener listener)
    {
	getEditorSupport().addActionListener(listener);
    }
    
    public void removeActionListener(ActionListener listener)
    {
	getEditorSupport().removeActionListener(listener);
    }
    
    protected MOMCMetadataFieldEditorSupport getEditorSupport()
    {
	// The support is created on first use, so each delegating method works without a separate
	// setup step.
	if (_editorSupport == null) {
	    _editorSupport = new MOMCMetadataFieldEditorSupport(this);
	}
	return _editorSupport;
    }
    
    private void _init()
    {
	// Only the width is forced to 64; the height keeps the superclass's preferred value.
	Dimension prefSize = getPreferredSize();
	prefSize.width = 64;
	setPreferredSize(prefSize);
        // This registers the spinner itself as the component the support watches for edits.
        getEditorSupport().setTextComponentToMonitor(this);
    }

    private MOMCDatabaseViewWindowControllerInterface _winController;
    private MOMCMetadataFieldEditorSupport _editorSupport;

}
