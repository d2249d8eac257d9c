/*
 * Holds the resources for one displayable metadata field and creates controllers for it. The
 * constructor resolves the field's configuration through loadFieldConfig before the superclass is
 * built, falling back to a default when the config manager has none. createFieldEditorController
 * hands that configuration, the window and the autocomplete database to a new
 * MOMCMetadataFieldEditorController.
 */
package com.dalnefen.merlin.client.metadata;

import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;

public class MOMCMetadataFieldResources
						extends MOMCAbstractFieldResources
{
    //////////////////////////////////////////////////////////////////
    // Constructors
    //

    public MOMCMetadataFieldResources
	 (MOMCConnectionDocWindow   connectionWindow,
	  MOMCMetadataConfigManager configMgr,
	  MOMCFieldSchemaInterface  fieldSchema)
    {
		// loadFieldConfig is static because it must run inside the super call, before any instance
		// state exists.
		super(connectionWindow.uiRealm(),
				configMgr,
				loadFieldConfig(configMgr, fieldSchema));
		_init(connectionWindow);
    }

    //
    // 'Lazy Accessors'
    //

    public MOMCConnectionDocWindow connectionDocWindow()
    {
		return _connectionWindow;
    }

    /////////////////////////////////////////////////////////////////
    // Methods
    //

    /** Creates a field editor controller that can be used to load
     *  a MOMCFetchedRecordInfo and create the field editor.
     */
    public MOMCAbstractFieldEditorController createFieldEditorController()
    {
		return new MOMCMetadataFieldEditorController
		(connectionDocWindow(), fieldAutoCompleteDatabase(), fieldConfig());
    }

    /////////////////////////////////////////////////////////////////
    // Implementation
    //

    protected static MOMCMetadataFieldConfig loadFieldConfig(MOMCMetadataConfigManager cfgMgr,
											 MOMCFieldSchemaInterface  schema)
    {
		String name = schema.getName();
		MOMCMetadataFieldConfig retVal = cfgMgr.configurationForField(name);

		// Create default configuration
		if (retVal == null)
		{
			// Built from the schema, its name and schema.getText() only when configurationForField
			// returns null.
			retVal = new MOMCMetadataFieldConfig
			(schema, name, schema.getText());
		}

		return retVal;
    }

    private void _init(MOMCConnectionDocWindow connectionWindow)
    {
		// Stored after super() returns, so connectionDocWindow() is null if the superclass
		// constructor calls it.
		_connectionWindow = connectionWindow;
    }

    /////////////////////////////////////////////////////////////////
    // Instance Variables
    //
    private MOMCConnectionDocWindow _connectionWindow;
}
