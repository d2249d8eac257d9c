package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MONotification;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCPrivilegesInterface;
import com.dalnefen.merlin.core.MOMCQueryRecordSetInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Base of the database views shown by a document window controller.  It knows
 * its window controller and whether it searches the trash, and supplies the
 * behaviour common to views over records of the archive: records of a query
 * record set are deleted through the window's MOMCDeleteController, and
 * listeners are told ("recordsWereDeleted") after records are deleted
 * through the view.
 * Subclasses supply the type identifier and the record set.
 */
public abstract class MOMCAbstractDatabaseView
	implements MOMCDatabaseViewInterface
{

	public MOMCAbstractDatabaseView(MOMCDatabaseViewWindowControllerInterface winController)
	{
		// Defaults to a view that does not search the trash.
		this(winController, false);
	}

	public MOMCAbstractDatabaseView(MOMCDatabaseViewWindowControllerInterface winController, boolean isSearchingTrash)
	{
		super();
		_init(winController, isSearchingTrash);
	}

	// Accessors

	public MOMCDatabaseViewWindowControllerInterface getWindowController()
	{
		return _winController;
	}

	public MOUIRealm uiRealm()
	{
		return getWindowController().uiRealm();
	}

	public MOMCConnectionInterface connection()
	{
		return getWindowController().connection();
	}

	// MOMCDatabaseViewInterface

	/**
	 * The window controller posts "databaseViewWasActivated" itself; the base
	 * view brings the window title up to date with its description.
	 * Subclasses add their own activation work.
	 */
	public void activate()
	{
		getWindowController().updateTitle();
	}

	/**
	 * The base view holds nothing that needs releasing when another view takes
	 * its place; subclasses undo their own activation work here.
	 */
	public void deactivate()
	{
	}

	/**
	 * Brings the view's record set up to date with the archive.  Called by
	 * the repopulator off the event thread.
	 */
	public void repopulateDatabaseView()
	{
		MOMCRecordSetInterface rs = getRecordSet();

		// A view without a record set has nothing to bring up to date.
		if (rs != null)
			rs.update();
	}

	/**
	 * Deletes records of a query record set through the window's delete
	 * controller, which asks the user to confirm and then deletes the records
	 * from the archive.  Listeners get "recordsWereDeleted" once the
	 * deletion has completed.
	 */
	public void deleteRecords(Set records)
	{
		MOMCRecordSetInterface rs = getRecordSet();

		// Only query record sets go to the delete controller. A null or empty set, or another kind
		// of record set, is ignored without any message.
		if ((records != null) && !records.isEmpty() && (rs instanceof MOMCQueryRecordSetInterface)) {
			MOMCDatabaseViewWindowControllerInterface winController = getWindowController();

			// The callback reports the outcome only after the controller has finished, in the form
			// of a notification or a cache revalidation.
			winController.deleteController().deleteRecordsFromRecordSet(records,
					(MOMCQueryRecordSetInterface) rs,
					winController.archiveSelectionManager(),
					winController.fetchedRecordCache(),
					winController.getConnectionDocWindow().getRootPane(),
					new _DeleteCallback());
		}
	}

	/**
	 * The current user may delete the view's records: the view does not show
	 * the trash, and the user has the privilege to delete objects.
	 */
	public boolean isEditableByCurrentUser()
	{
		// A trash view is never editable, whatever the user's privileges.
		if (isSearchingTrash())
			return false;

		MOMCConnectionInterface connection = connection();
		// Without a connection or privileges, the view is treated as read-only.
		if (connection == null)
			return false;

		MOMCPrivilegesInterface privs = connection.privileges();
		return (privs != null) && privs.canDeleteObjects();
	}

	public boolean isSearchingTrash()
	{
		return _isSearchingTrash;
	}

	/**
	 * Only views over query results can be switched to the trash.
	 */
	public boolean isTrashSearchable()
	{
		return false;
	}

	/**
	 * Records are shown in the record set's sort order; views over collections
	 * that keep their own order answer true.
	 */
	public boolean isSortableByCustomOrder()
	{
		return false;
	}

	/**
	 * Returns null: the base view adds nothing to the window title.
	 */
	public String getDescription()
	{
		return null;
	}

	// Deletion hooks

	/**
	 * Called before records are deleted through a subclass; nothing here.
	 */
	protected void recordsWillBeDeleted(Set records)
	{
	}

	/**
	 * Posts "recordsWereDeleted" (info: "target" the realm, "object" the
	 * records) after records were deleted through this view.
	 */
	protected void recordsWereDeleted(Set records)
	{
		postRecordsNotification(MOMCNotificationConstants.nRecordsWereDeleted, records);
	}

	protected void postRecordsNotification(String message, Set records)
	{
		MOUIRealm realm = uiRealm();
		Map info = new HashMap(4);

		info.put(MONotification.TARGET_KEY, realm);
		info.put(MOMCNotificationConstants.OBJECT_KEY, records);
		// The view is the sender, so listeners can tell which view deleted the records.
		realm.notificationManager().postNotification(new MONotification(this, message, info));
	}

	// Private Inner Classes

	/**
	 * Reports the outcome of a deletion handed to the delete controller.  The
	 * controller has removed the records from the database cache before asking
	 * the archive to delete them, so after a failure the cache is revalidated
	 * to show them again.
	 */
	private class _DeleteCallback implements MOMCDeleteController.DeleteCallbackInterface
	{
		public void deleteOperationCompleted(MOMCDeleteController.DeleteResult result)
		{
			recordsWereDeleted(result.getRecords());
		}

		public void deleteOperationFailed(MOMCDeleteController.DeleteResult result)
		{
			MOUIRealm realm = uiRealm();

			// Revalidated before the error is posted, so the records are back in the cache by the
			// time the user sees the message.
			result.getRecordCache().databaseCache().revalidate();
			MONotificationManager.postGeneralErrorNotification(realm, MOMCAbstractDatabaseView.this, "The records could not be deleted.");
		}
	}

	// Private Methods

	private void _init(MOMCDatabaseViewWindowControllerInterface winController, boolean isSearchingTrash)
	{
		_winController = winController;
		_isSearchingTrash = isSearchingTrash;
	}

	// Instance Variables
	private MOMCDatabaseViewWindowControllerInterface _winController;
	/**
	 * Fixed at construction: a view never switches between the trash and the archive afterwards.
	 */
	private boolean _isSearchingTrash;
}
