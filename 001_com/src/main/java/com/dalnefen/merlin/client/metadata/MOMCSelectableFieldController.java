package com.dalnefen.merlin.client.metadata;

import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.views.MOMCObjectDetailControllerInterface;
import com.dalnefen.merlin.core.MOMCRecordFieldValueAuthorityInterface;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.text.Document;

/**
* Controller that provides the data and handles the delegation for a text-based view on a record object. Specifically, it implements the logic needed to present and edit in a text editor view on a selected record on a selectable field associated with a record's data format type.   The model (textDocument) is the record to which the view pertains.
*/
public class MOMCSelectableFieldController extends MOMCAbstractTextController implements MOMCObjectDetailControllerInterface
{
	private ListDataListener _dataListener;
	private MOMCMetadataConfigManager _configManager;
	private MOMCSelectableFieldEditor _selectableFieldEditor;
	private MOMCMetadataFieldConfig _selectedField;
	private MOMCSelectableFieldPreferences _selectableFieldPrefs;

	/**
	 * Creates the controller for the given window controller, config manager and editor.
	 */
	public MOMCSelectableFieldController(MOMCDatabaseViewWindowControllerInterface winController,
																								 MOMCMetadataConfigManager configMgr,
																								 MOMCSelectableFieldEditor editor)
	{
		super(winController);
		_init(configMgr, editor);
	}

	/**
	 * The metadata configuration manager associated with this controller. Needed to access the currently definded sets of auxiliary data fields.
	 */
	public MOMCMetadataConfigManager metadataConfigManager()
	{
		return _configManager;
	}

	/**
	 * Getter method for the _selectableFieldPrefs
	*/
	public MOMCSelectableFieldPreferences selectableFieldPreferences()
	{
		if (_selectableFieldPrefs == null)
		{
			_selectableFieldPrefs = new MOMCSelectableFieldPreferences(uiRealm(),
																																 metadataConfigManager());
		}
		return _selectableFieldPrefs;
	}

	/**
	 *  Getter method for the editor (view) that presents the field's value and the selector for the field in which that field selected. 
	 */
	public MOMCSelectableFieldEditor selectableFieldEditor()
	{
		return _selectableFieldEditor;
	}

	/**
	 * Getter method for the config object that defines a selectable field instance 
	*/
	public MOMCMetadataFieldConfig selectedFieldConfig()
	{
		return _selectedField;
	}

	/**
	* Setter method for the config representing the selectable field for which the field should be edited
	*/
	public void setSelectedFieldConfig(MOMCMetadataFieldConfig config)
	{
		// Identity comparison: setting the same config again is a no-op, and null clears the
		// selection after stopping the old field.
		if (config != _selectedField)
		{
			if (_selectedField != null)
			{
				// Editing of the outgoing field is stopped and this controller is unregistered
				// from its value authority before _selectedField changes, because
				// getDatabaseField() reads _selectedField and would otherwise resolve the new
				// field's authority.
				this.stopEditingRecordField(recordInfo(), _selectedField.fieldName());

				MOMCRecordFieldValueAuthorityInterface fva = this.getFieldValueAuthorityForField(this.getDatabaseField());
				if (fva != null) fva.removeFieldDisplayer(this);
			}
			
			_selectedField = config;

			if (config != null)
			{
				// Registration happens only after _selectedField is assigned, so
				// getDatabaseField() now names the new field.
				MOMCRecordFieldValueAuthorityInterface fva = this.getFieldValueAuthorityForField(this.getDatabaseField());
				if (fva != null) fva.addFieldDisplayer(this);
				
				MOMCFetchedRecordInfo info = this.recordInfo();
				if (info != null)
				{
					// The choice is stored per record datatype only when a record is present, so a
					// selection made with no record never overwrites the saved default.
					this.selectableFieldPreferences().setDefaultSelectableFieldForRecord(config, info.record());
					configureView();		// presents the value for the newly selected field in the text view
				}// keeps persistent selection by saving the selected field in user preferences
				
				// This runs even when recordInfo() is null, so the call is made with a null record
				// in that case.
				this.startEditingRecordField(this.recordInfo(), config.fieldName());

			}
		}
	}

	/**
	 * Depending on the field, it returns the associated document by getting the FieldValueAuthority and querying for the value for the field value.   Consider caching these.
	 */
  public Document textEditorDocumentForField(String fieldName)
  {
		Document retVal = null;
		MOMCRecordFieldValueAuthorityInterface fva = this.getFieldValueAuthorityForField(fieldName);
		if (fva != null) retVal = fva.getFieldValueDocument();

		return retVal;
  }

	/**
	* The View method on a Controller. Use to get the 'root' of the view component tree.
	*/
	public JComponent detailView()
	{
		return textView();
	}
	
	/**
	 * Invoked when the field selection changes in the field selector combo box. The controller's data source is set to the newly selected field.
	 */
	public void fieldSelectionChanged(Object sender)
	{
		JComboBox selector = this.selectableFieldEditor().getFieldSelectorControl();

		Object selectedItem = selector.getSelectedItem();
		MOMCMetadataFieldConfig selectedConfig = null;

		// Anything other than a field config, including null or typed text, is treated as no
		// selection.
		if (selectedItem instanceof MOMCMetadataFieldConfig) selectedConfig = (MOMCMetadataFieldConfig)selectedItem;

		if (selectedConfig == null)
		{
			// An empty selection falls back to the first entry so a non-empty selector never
			// leaves the controller without a field; with an empty model the selection becomes
			// null.
			ComboBoxModel model = selector.getModel();
			if (model.getSize() > 0)
			{
				selectedConfig = (MOMCMetadataFieldConfig)model.getElementAt(0);
				// Setting the item on the selector can fire contentsChanged on the model and
				// re-enter this method through the list data listener; that nested call finds a
				// config and sets the field first.
				selector.setSelectedItem(selectedConfig);
			}
		}

		this.setSelectedFieldConfig(selectedConfig);
	}
	



	
	/**
	 * Return the selected field's name so it can be used to load data from the correct field.
	 */
	public String getDatabaseField()
	{
		String retVal = null;
		MOMCMetadataFieldConfig config = this.selectedFieldConfig();

		if (config != null) retVal = config.fieldName();

		return retVal;
	}

	/**
	 * Set the record info for the specified fetched record.
	 */
	public void setRecordInfo(MOMCFetchedRecordInfo recordInfo)
	{
		MOMCFetchedRecordInfo oldInfo = this.recordInfo();

		// A null record or the same record skips the selector update and falls straight through to
		// the superclass call.
		if ((recordInfo != oldInfo) && (recordInfo != null))
		{
			//nil the old info to stop editing the old record but without clearing the text view
			super.setRecordInfo(null);
			
			//now update the selector so changing the record automatically changes the default field
			MOMCMetadataFieldConfig field = this.selectableFieldPreferences().getDefaultSelectableFieldForRecord(recordInfo.record());
			
			// Changing the selector fires the list data listener, which calls
			// setSelectedFieldConfig while the superclass record is null, so the old record's
			// editing is not switched to the new field.
			if (field != null) this.selectableFieldEditor().getFieldSelectorControl().setSelectedItem(field);
		}

		//Ordering matters because the fieldselectioncontroller will start editing this record's value for the default field
		super.setRecordInfo(recordInfo);
	}
	
	/**
	 * Method for setting the selectableFieldEditor
	*/
	protected void setSelectableFieldEditor(MOMCSelectableFieldEditor editor)
	{
		if (editor != _selectableFieldEditor)
		{
			if (_selectableFieldEditor != null)
			{
				JComboBox cb = _selectableFieldEditor.getFieldSelectorControl();
				setTextView(null);
				// The listener is removed from the old editor's model so a detached editor no
				// longer drives this controller.
				cb.getModel().removeListDataListener(_dataListener);
			}

			_selectableFieldEditor = editor;

			if (editor != null)
			{
				JComboBox cb = editor.getFieldSelectorControl();
				cb.getModel().addListDataListener(_dataListener);
				this.setTextView(editor.getTextView());

				//just give it a nudge to get it intialized
				this.fieldSelectionChanged(this);
			}
		}
	}

	/**
	 * List data listener class used to monitor the field selector to update the editor as the field selection changes.
	 */
	private class _MOMCSFCListDataListener implements ListDataListener
	{
		public void contentsChanged(ListDataEvent e)
		{
			// Only contentsChanged is handled; the model fires it on every selection change, while
			// interval events from replacing the field list are followed by a selection change
			// anyway.
			MOMCSelectableFieldController.this.fieldSelectionChanged(MOMCSelectableFieldController.this.selectableFieldEditor().getFieldSelectorControl());
		}

		public void intervalAdded(ListDataEvent e) {}
		public void intervalRemoved(ListDataEvent e) {}
	}

	/**
	 * Initializer that is invoked during construction by the designated constructor to complete the initialization.
	 */
	private void _init(MOMCMetadataConfigManager configMgr, MOMCSelectableFieldEditor editor)
	{
		_configManager = configMgr;
		_dataListener = new _MOMCSFCListDataListener();
		// _dataListener must exist before the editor is attached, since setSelectableFieldEditor
		// registers it on the combo box model.
		this.setSelectableFieldEditor(editor);
	}

}
