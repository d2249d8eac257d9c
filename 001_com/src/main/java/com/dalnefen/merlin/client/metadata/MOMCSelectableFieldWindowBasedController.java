package com.dalnefen.merlin.client.metadata;

import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.kernel.MOMCNotificationConstants;
import com.dalnefen.merlin.client.kernel.MOMCWorkspaceWindowBasedController;
import com.dalnefen.merlin.client.metadata.custom.MOMCFieldPreferencesController;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.core.MOMCRecordInterface;

import java.util.Collection;
import java.util.Map;

/**
* Subclass of MOMCWorkspaceWindowBasedController that provides the bindings for handling the display and editing of the auxiliary data that is represented by MOMCMetadataFieldConfig instances.   Subclasses supply the selectable field editor.
*/
public abstract class MOMCSelectableFieldWindowBasedController extends MOMCWorkspaceWindowBasedController implements MOMCNotificationConstants
{
	private MOMCFetchedRecordInfo _recordInfo;
	private MOMCMetadataFieldConfig[] _selectableFields;
	private MOMCSelectableFieldController _selectableFieldController;

	public MOMCSelectableFieldWindowBasedController(MOMCConnectionDocWindow window) throws Exception
	{
		super(window);
		_init();
	}

	/**
	 * Return the record info for the record currently being edited and viewed.
	 */
	public MOMCFetchedRecordInfo recordInfo()
	{
		return _recordInfo;
	}

	/**
	 * Set the record currently being edited and viewed. The document is saved before switching away from the previous record.
	 */
	public void setRecordInfo(MOMCFetchedRecordInfo info)
	{
		if (info != _recordInfo)
		{
			if (_recordInfo != null)
			{
				// The document is saved while _recordInfo still points at the outgoing record,
				// before the editor is turned off.
				if (_recordInfo != null) MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm()).saveDocument(this);

				this.setSelectableFieldEditorActive(false);
			}

			_recordInfo = info;

			// Turning the editor on passes the new record through to the selectable field
			// controller, so _recordInfo must be assigned first.
			if (info != null) this.setSelectableFieldEditorActive(true);
		}
	}

	/**
	 * The MOMCMetadataPrefsManager for this controller's realm.
	 */
	public MOMCMetadataPrefsManager metadataPrefsManager()
	{
		return MOMCMetadataPrefsManager.getMetadataPrefsManagerForRealm(this.uiRealm());
	}

	/**
	 * MOMCMetadataConfigManager that represents the fields' configuration being edited.
	 */
	public MOMCMetadataConfigManager metadataConfigManager()
	{
		return MOMCMetadataPrefsManager.getMetadataConfigManagerForRealm(this.uiRealm());
	}

	/**
	 * The controller for editing field configuration preferences.
	 */
	public MOMCFieldPreferencesController fieldPreferencesController()
	{
		return MOMCFieldPreferencesController.getFieldPreferencesControllerForRealm(this.uiRealm());
	}

	/**
	 * The editor view that permits selecting a selectable field configuration and editing its value.
	 */
	public abstract MOMCSelectableFieldEditor selectableFieldEditor();

	/**
	 * Return the controller used to control the display of the selectable field panel.
	 */
	public MOMCSelectableFieldController selectableFieldController()
	{
		if (_selectableFieldController == null)
		{
			_selectableFieldController = new MOMCSelectableFieldController(this.getWindowController(), this.metadataConfigManager(),
																																										 this.selectableFieldEditor());
		}
		return _selectableFieldController;
	}

	/**
	 * Invoked when the metadata configuration changes.
	 */
	public void metadataConfigurationDidChange(MONotification notification)
	{
		// The target realm is normalized to its connection document realm, so configuration
		// changes in any realm under that document reach every descendant window.
		MOUIRealm target = MOMCConnectionDocRealm.connectionDocRealmForRealm((MOUIRealm)notification.info().get("target"));

		if (this.uiRealm().isDescendantOf(target))
		{
			Map info = notification.info();
			MOMCMetadataConfigManager mdConfig = (MOMCMetadataConfigManager)info.get("object");

			this.setSelectableFields(mdConfig.orderedSelectableFields());
		}
	}

	/**
	 * Invoked when records change the data provider associated with the controller. If the currently viewed record has changed, the associated view will be updated.
	 */
	public void recordsDidChange(MONotification notification)
	{
		MOUIRealm target = (MOUIRealm)notification.info().get("target");

		if (target.isDescendantOf(this.uiRealm()))
		{
			MOMCFetchedRecordInfo recInfo = this.recordInfo();

			if (recInfo != null)
			{
				MOMCRecordInterface record = recInfo.record();
				Map info = notification.info();
				Collection records = (Collection)info.get("object");

				if (records.contains(record))
				{
					// Setting null and then the same info again forces a save and a full reload,
					// because setRecordInfo ignores the same info passed twice.
					this.setRecordInfo(null);
					this.setRecordInfo(recInfo);
				}
			}
		}
	}

	
/**
	 * Invoked when a record is deselected in the table view. The recordInfo will be nilled and the editor will be turned off in response to this message.
	 */
	public void recordWasDeselected(MONotification notification)
	{
		// only react to this window's selection manager while the workspace is active
		if ((notification.sender() == _getSelectionManager()) && this.isWorkspaceActive())
		{
			MOMCFetchedRecordInfo recInfo = (MOMCFetchedRecordInfo)notification.info().get("object");
			if (recInfo == this.recordInfo()) this.setRecordInfo(null);
		}
	}

	/**
	 * Invoked when a record is selected in the table view. The selected record is presented in the editor.
	 */
	public void recordWasSelected(MONotification notification)
	{
		// only react to this window's selection manager while the workspace is active
		if ((notification.sender() == _getSelectionManager()) && this.isWorkspaceActive())
		{
			MOMCFetchedRecordInfo recInfo = (MOMCFetchedRecordInfo)notification.info().get("object");
			this.setRecordInfo(recInfo);
		}
	}

	/**
	 * Steer the focus toward the behind-fields selector.
	 */
	public void goToAuxiliaryFieldSelector(Object sender)
	{
		if (this.isWorkspaceActive()) this.selectableFieldController().selectableFieldEditor().getFieldSelectorControl().requestFocus();
	}
	
	/**
	 * Steer focus towards the behind-fields editor.
	 */
	public void goToAuxiliaryFieldEditor(Object sender)
	{
		if (this.isWorkspaceActive())
		{
			this.selectableFieldController().selectableFieldEditor().getTextView().requestFocus();
		}
	}


	/**
	 * Stops displaying the actively viewed record when the workspace deactivates.
	 */
	public void workspaceWillDeactivate(MONotification notification)
	{
		super.workspaceWillDeactivate(notification);

		if (this.isNotificationForWorkspace(notification))
		{
			this.setRecordInfo(null);
		}
	}
	
	/**
	 * Presents the currently selected record once the workspace has activated.
	 */
	public void workspaceDidActivate(MONotification notification)
	{
		super.workspaceDidActivate(notification);
		if (this.isNotificationForWorkspace(notification)) this.presentRecordFollowingWorkspaceActivation();
	}
	
	/**
	 * Loads the current set of selectable fields before the workspace activates.
	 */
	public void workspaceWillActivate(MONotification notification)
	{
		if (this.isNotificationForWorkspace(notification))
		{
			//setting the selectable field also triggers the selectablefieldcontroller
			this.setSelectableFields(this.metadataConfigManager().orderedSelectableFields());
		}

		super.workspaceWillActivate(notification);
	}
	
	/**
	 * Release any connections or other reference-heavy elements that are attached to this controller. Resources in the parent window are not affected.
	 */
	public void terminate()
	{
		// Clearing the record first saves the document and turns the editor off while the field
		// controller still exists.
		this.setRecordInfo(null);

		if (_selectableFieldController != null)
		{
			_selectableFieldController.terminate();
			_selectableFieldController = null;
		}

		super.terminate();
	}

	/**
	 * Used to present the viewed record whenver the workspace is activated. The workspace must be activated. The 'presentation' method for this controller is to simply invoke setRecordInfo() with the selectionManager()'s current selected recordInfo.
	 */
	protected void presentRecordFollowingWorkspaceActivation()
	{
		this.setRecordInfo(this.selectionManager().selectedRecordInfo());
	}
	
	/**
	 * Turn the editor on or off. When turning off the editor, this method also nils the selectableFieldController's recordInfo.
	 */
	protected void setSelectableFieldEditorActive(boolean flag)
	{
		MOMCSelectableFieldEditor editor = this.selectableFieldController().selectableFieldEditor();

		// Nothing changes when the editor is already in the requested state, so repeated
		// activation does not reset the field controller's record.
		if (flag != editor.isEnabled())
		{
			// The selector is filled on demand in case activation has not loaded the fields yet,
			// so a record is never shown with an empty selector.
			if (editor.selectableFields() == null) this.setSelectableFields(this.metadataConfigManager().orderedSelectableFields());

			editor.setEnabled(flag);

			if (flag)
			{
				this.selectableFieldController().setRecordInfo(this.recordInfo());
			}
			else
			{
				this.selectableFieldController().setRecordInfo(null);
			}
		}
	}


/**
	 * The set of fields available for selection. Setting a new value for the fields will update all views in the workspace.
	 */
	protected void setSelectableFields(MOMCMetadataFieldConfig[] fields)
	{
		if (fields != _selectableFields)
		{
			MOMCFieldUseDescriptorInterface fieldUseDescriptor = this.getFieldUseDescriptor();

			// Old field names are unregistered from the field-use descriptor before the new set is
			// registered, so names kept in both sets stay registered.
			if (_selectableFields != null)
			{
				for (int i = 0; i < _selectableFields.length; i++)
				{
					String fieldName = _selectableFields[i].fieldName();
					fieldUseDescriptor.removeDisplayedFieldName(fieldName);
				}
			}

			_selectableFields = fields;

			MOMCSelectableFieldEditor fieldEditor = this.selectableFieldEditor();
			// The editor is updated between removal and addition, and its selection change can
			// start editing a field through the controller.
			if (fieldEditor != null) fieldEditor.setSelectableFields(fields);

			if (fields != null)
			{
				for (int i = 0; i < fields.length; i++)
				{
					String fieldName = fields[i].fieldName();
					fieldUseDescriptor.addDisplayedFieldName(fieldName);
				}
			}
		}
	}

	/**
	 * Initializer called by constructor to finish configuring the object.
	 */
	private void _init()
	{
		// make sure the field preferences controller exists for this realm
		this.fieldPreferencesController();
}

	/**
	 * Returns null with no window controller, so selection notifications are then ignored only if
	 * their sender is also non-null.
	 */
	private MOMCArchiveSelectionManager _getSelectionManager()
	{
		MOMCDatabaseViewWindowControllerInterface winController = this.getWindowController();
		if (winController != null) return winController.archiveSelectionManager();
		return null;
	}
}
