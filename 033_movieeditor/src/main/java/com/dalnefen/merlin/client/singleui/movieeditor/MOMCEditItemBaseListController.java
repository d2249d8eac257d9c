package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.util.MOTaskRunner;

import java.util.Map;

import javax.swing.Icon;
import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

/**
 * Base class for list controllers that edit items bound to a record. Handles the duties that are
 * generally-applicable to list controller implementations (icon, record, empty model, terminate()).
 */
abstract public class MOMCEditItemBaseListController
	extends MOMCEditItemAbstractListController
{
	// Private Instance Variables
	
	private MOMCEditItemListModelInterface _emptyModel;
	private Icon _icon;
	private MOMCRecordInterface _record;
	private MOTaskRunner _taskRunner;
	
	
	// Public Constructors
	
	/**
	 * Creates an instance of this class that performs its task asynchronously using the given
	 * task runner.
	 */
	public MOMCEditItemBaseListController(MOUIRealm uiRealm,
		MOMCDatabaseViewWindowControllerInterface winController,
		MOTaskRunner taskRunner)
	{
		super(uiRealm, winController);
		// Models built by subclasses read this runner through getTaskRunner(). A null runner would
		// fail in a model's startTask.
		_taskRunner = taskRunner;
	}
	
	
	// Public Instance Methods
	
	/**
	 * Returns an icon representing the type of list managed by this class.
	 */
	public Icon getIcon()
	{
		// The icon is created lazily, once. createIcon() is not called again unless it returned
		// null.
		if(_icon == null)
			_icon = createIcon();
		return _icon;
	}
	
	/**
	 * Returns the merlin record that this controller is currently set to.
	 */
	public MOMCRecordInterface getRecord()
	{
		return _record;
	}
	
	/**
	 * Changes this controller to take on the given record. If non-<b>null</b>, this
	 * causes the sub-class to create a new model to handle the given record and 
	 * set the list UI to use that model.
	 */
	public void setRecord(MOMCRecordInterface record)
	{
		// Setting a record equal to the current one does nothing, so the model is not rebuilt.
		// When the current record is null, any call, even with null, passes this test.
		if((_record == null) || !_record.equals(record))
		{
			// The old record is deactivated before the field changes, so its model is terminated
			// and swapped for the empty model before the new one is created.
			if(_record != null)
				deactivateForRecord(_record);
			_record = record;
			// Setting null leaves the empty model installed and getRecord() returning null.
			if(record != null)
				activateForRecord(record);
		}
	}
	
	/**
	 * Terminates this controller. This implementation does nothing.
	 */
	public void terminate()
	{
		// subclasses should override
	}
	
	/**
	 * Invoked when a new record is to be set. This implementation
	 * installs an appropriate model on this new record.
	 */
	protected void activateForRecord(MOMCRecordInterface record)
	{
		setModel(createModel(record));
	}
	
	/**
	 * Creates an icon for the sub-class' list view.
	 */
	abstract protected Icon createIcon();
	
	/**
	 * Creates a new model for this view.
	 */
	abstract protected MOMCEditItemListModelInterface createModel(MOMCRecordInterface record);
	
	/**
	 * Invoked when a record is no longer current. This implementation
	 * cleans up the current model and replaces it with the empty model.
	 */
	protected void deactivateForRecord(MOMCRecordInterface record)
	{
		// tell the current model to clean itself up then set an empty model
		ListModel curModel = getModel();
		// Only a MOMCEditItemBaseListModel is terminated. Other model types are replaced without
		// cleanup.
		if(curModel instanceof MOMCEditItemBaseListModel)
			((MOMCEditItemBaseListModel)curModel).terminate();
		setModel(getEmptyModel());
	}
	
	/**
	 * Returns the "empty" model for this controller, creating it on first use.
	 */
	protected MOMCEditItemListModelInterface getEmptyModel()
	{
		if(_emptyModel == null)
			{
			// The empty model is created once and reused for every record change, so it must hold
			// no state.
			_emptyModel = new MOMCEditItemListModelInterface()
			{
				/**
				 * Returns <b>0</b>, since the empty model has no elements.
				 */
				public int getSize()
				{
					return 0;
				}
				
				/**
				 * Returns <b>null</b>, since the empty model has no elements.
				 */
				public Object getElementAt(int index)
				{
					return null;
				}
				
				/**
				 * Ignored, as this model never fires events.
				 */
				public void addListDataListener(ListDataListener l) {}
				
				/**
				 * Ignored, as this model never fires events.
				 */
				public void removeListDataListener(ListDataListener l) {}
				
				/**
				 * Returns <b>null</b>, as this model never changes.
				 */
				public Object createNewElement(Map initialValuesOrNull)
				{
					return null;
				}
								
				/**
				 * Ignored, as this model never changes.
				 */
				public void removeElements(Object[] elementsToRemove) {}
				
				/**
				 * Ignored, as this model never changes.
				 */
				public void commitElement(Object element, Map columnValues) {}
				
				/**
				 * Ignored, as this model has no elements.
				 */
				public void updateElements() {}
			};
		}
		
		return _emptyModel;
	}
	
	protected MOTaskRunner getTaskRunner()
	{
		return _taskRunner;
	}
}
