/*
 * Drives the list workspace of a connection document window. The table controller, list root
 * container and workspace are built lazily on first access, and the table controller is dropped
 * and rebuilt when the metadata config manager is replaced, which also moves the displayed field
 * names and reattaches the list view. Realm notifications about records, record sets, record
 * order, reveal requests and workspace activation are filtered to this realm and then passed to
 * the table or footer. The constructor adds a document responder; initialize sets the config,
 * registers drag and drop, builds the footer and registers it for notifications; terminate undoes
 * these in turn.
 */
package com.dalnefen.merlin.client.m5ListUI;

import com.dalnefen.app.MOMenuManagerException;
import com.dalnefen.app.MOMenuPropertyNode;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCPluginWorkspace;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManager;
import com.dalnefen.merlin.client.metadata.MOMCMetadataPrefsManager;
import com.dalnefen.merlin.client.metadata.MOMCSelectableFieldEditor;
import com.dalnefen.merlin.client.metadata.MOMCSelectableFieldWindowBasedController;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.client.views.MOMCWorkspaceFooterController;
import com.dalnefen.merlin.client.views.MOMCWorkspaceInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.util.MOPropertyParseException;

import java.awt.Image;
import java.io.IOException;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class m5ListUIController extends MOMCSelectableFieldWindowBasedController
								implements MOResponderInterface
	{

	////////////////////////////////////////////////////////////////////////////
	// Constructors and Init
	////////////////////////////////////////////////////////////////////////////

	public m5ListUIController(MOMCConnectionDocWindow contextWindow) throws Exception
		{
		super(contextWindow);
		_init();
		}

	////////////////////////////////////////////////////////////////////////////
	// Metadata config prefs
	////////////////////////////////////////////////////////////////////////////

	public MOMCWorkspaceInterface getWorkspace()
		{
        // A failed workspace construction is only printed and leaves _workspace null, so the next
        // call tries again.
        if (_workspace == null)
			{
			try { _workspace = new Workspace(uiRealm()); }
			catch (Exception e) { e.printStackTrace(); }
			}
		return _workspace;
		}

	public MOMCMetadataConfigManager getMetadataConfigManager()
		{
		return _mdConfigManager;
		}

	public void setMetadataConfigManager(MOMCMetadataConfigManager mgr)
		{
        // Passing the current manager again does nothing. Passing null tears down the old table
        // controller without building a new one, so the list view keeps pointing at the old table
        // until a non-null manager arrives.
        if (mgr != _mdConfigManager)
			{
			// Fields from the old config are withdrawn and the table controller is unregistered,
			// terminated and dropped, so the next access rebuilds it for the new config.
			boolean replacing = (_mdConfigManager != null);
			if (_mdConfigManager != null)
				{
				// _recordTableFields still holds the previous config's fields at this point, so
				// those names are the ones withdrawn.
				getFieldUseDescriptor().removeDisplayedFieldNames(_recordTableFields);
				connectionDocWindow().getDnDRegistrar().unregisterDragRecordsCapableObject(getRecordTableController());
				connectionDocWindow().getDnDRegistrar().unregisterDropRecordsCapableObject(getRecordTableController());
				getRecordTableController().terminate();
				_tableController = null; // prepare for reload at next getRecordTableController()
				}

            _mdConfigManager = mgr;
			if (mgr != null)
				{
				// When a previous manager was set, _tableController was nulled above, so this call
				// builds a controller for the new manager; on the first set an existing controller
				// is reused.
				_recordTableFields = getRecordTableController().getFieldUseDescriptor();
				// Only a replacement re-registers drag and drop here; on the first set from
				// initialize, registration is done by initialize itself.
				if (replacing)
					{
					connectionDocWindow().getDnDRegistrar().registerDragRecordsCapableObject(getRecordTableController());
					connectionDocWindow().getDnDRegistrar().registerDropRecordsCapableObject(getRecordTableController());
					}
				getFieldUseDescriptor().addDisplayedFieldNames(_recordTableFields);
				// The list view is pointed at the current table, since the root container may
				// still show the one from the old controller.
				getListRootContainer().getListView().setRecordList(getRecordTableController().getRecordTable());
				}
			}
		}

	public MOMCListRootContainer getListRootContainer()
		{
		if (_rootContainer == null)
			{
			_rootContainer = new MOMCListRootContainer(uiRealm());
			// The first access also creates the table controller if none exists, using whatever
			// config manager is set at that moment.
			_rootContainer.getListView().setRecordList(getRecordTableController().getRecordTable());
			}

		return _rootContainer;
		}


	public MOMCRecordTableController getRecordTableController()
		{
		if (_tableController == null)
			{
			// Create the record table
			_tableController = new MOMCRecordTableController(connectionDocWindow(), getMetadataConfigManager());
			}
		return _tableController;
		}

	public MOMCRecordTable getRecordTable()
		{
		return getRecordTableController().getRecordTable();
		}
 

	public MOMCListFooterController getFooterController() { return _footerController; }


	/**
	Does nothing
	 */
	public void saveChanges()
		{
		}

	////////////////////////////////////////////////////////////////////////////
	// Event handling
	////////////////////////////////////////////////////////////////////////////

	/**
    metadataConfigurationDidChange(MONotification)

	Something has changed our metadata config.
	 */
	public void metadataConfigurationDidChange(MONotification notification)
		{
		// The target realm is widened to its connection document realm, and this controller reacts
		// when its own realm lies below it; this is the reverse of the record handlers, where the
		// target must lie below this realm.
		MOUIRealm target = MOMCConnectionDocRealm
			.connectionDocRealmForRealm((MOUIRealm) notification.info().get("target"));
		if (uiRealm().isDescendantOf(target))
			{
			saveChanges();
			Map info = notification.info();
			setMetadataConfigManager((MOMCMetadataConfigManager) info.get("object"));
			}
		}


	public void recordsDidChange(MONotification notification)
		{
		Map info = notification.info();
		MOUIRealm target = (MOUIRealm) info.get("target");
		// Notifications for other realms are ignored; for this realm only the table is repainted
		// and the record set is not reloaded.
		if (target.isDescendantOf(uiRealm()))
			{
			getRecordTable().repaint();
			}
		}


	public void recordSetDidChange(MONotification notification)
		{
		Map info = notification.info();
		MOUIRealm target = (MOUIRealm) info.get("target");
		if (target.isDescendantOf(uiRealm()))
			{
			MOMCRecordSetInterface rs = (MOMCRecordSetInterface)info.get("object");
			// The footer and the table controller both get the new record set, footer first; a
			// null record set from the notification is passed on as is.
			getFooterController().setRecordSet(rs);
			getRecordTableController().setRecordSet(rs);
			}
		}


	public void recordOrderDidChange(MONotification notification)
		{
		// Order changes are ignored while the list workspace is not active.
		if (isWorkspaceActive())
			{
			Map info = notification.info();
			MOUIRealm target = (MOUIRealm) info.get("target");
			if ( target.isDescendantOf(uiRealm()) )
				{
				MOMCRecordTable table = getRecordTable();
				table.clearSelection();
				getRecordTable().refresh();

				// Reset the record set so the table reloads it
				MOMCRecordTableController controller = getRecordTableController();
				// Going through null first makes the second call a real change even when the
				// window still holds the same record set object.
				controller.setRecordSet(null);
				controller.setRecordSet(getWindowController().recordSet());
				}
			}
		}


	////////////////////////////////////////////////////////////////////////////
	// Notifications
	////////////////////////////////////////////////////////////////////////////

	/**
	Scroll the record table to the record given in the notification.
	 */
	public void revealRecordRequested(MONotification notification)
		{
		// Reveal requests are ignored while inactive and when the notification carries no object.
		if (isWorkspaceActive() )
			{
			Map info = notification.info();
			MOUIRealm target = (MOUIRealm) info.get("target");
			if (target.isDescendantOf(uiRealm()))
				{
				Object rec = info.get("object");
				if (rec != null)
					{
					MOMCFetchedRecordInfo recInfo = selectionManager().getInfoForObject(rec);

					// recInfo may be null, in which case the object itself is used
					if (recInfo != null)
						rec = recInfo;
						
					getRecordTable().scrollToItem(rec);

					// The table is refreshed after scrolling so the revealed row is redrawn.
					getRecordTable().refresh();
					}
				}
			}
		}


	/**
	Override: If we are the active plugin, inform the rest of things.
	 */
	public void workspaceDidActivate(MONotification notification)
		{
		// The superclass handler always runs first; the list-specific steps follow only when the
		// notification is for this workspace.
		super.workspaceDidActivate(notification);
		if (isNotificationForWorkspace(notification))
			{
            // Validation runs now, so the table is laid out before the deferred step reads its
            // columns and scrolls.
            getRecordTable().validate();

            // Finish activation later on the event queue
            SwingUtilities.invokeLater(new Runnable()
                {
                public void run()
                    {
                    // Bail out if there is no longer a connection
                    if (connection() != null)
                        {
                        // Columns marked invisible are removed from the column model on each
                        // activation.
                        MOMCRecordTableColumnModel colModel = (MOMCRecordTableColumnModel) getRecordTable().getColumnModel();
                        colModel.removeInvisibleColumns();

                        MOMCFetchedRecordInfo recInfo = selectionManager().selectedRecordInfo();
                        // Scrolling is requested even when there is no selected record info, but
                        // the lead selection is only set when some index is known.
                        getRecordTable().scrollToItem(recInfo);
                        if (recInfo != null)
                            {
                            int index = recInfo.index();
                            // A negative index from the record info is replaced by the index of a
                            // pending last selected item. For example, index -1 with a pending
                            // item at 7 sets the lead selection to 7, while -1 with no pending
                            // item leaves the lead unchanged.
                            if (index < 0)
                                {
                                Object lastSelected = selectionManager().lastSelectedItem();
                                if (lastSelected instanceof MOMCArchiveSelectionManager.PendingItem)
                                    {
                                    index = ((MOMCArchiveSelectionManager.PendingItem)lastSelected).getIndex();
                                    }
                                }

                            if (index >= 0)
                                {
                                getRecordTable().getSelectionModel().setLeadSelectionIndex(index);
                                }
                            }

                        // Focus goes to the table whether or not a selection was restored.
                        getRecordTable().requestFocus();
                        }
                    }
                });
			}
		}


	public void workspaceWillActivate (MONotification notification)
		{
		super.workspaceWillActivate(notification);
		if (isNotificationForWorkspace(notification))
			{
			// Re-enable cell editing
			getRecordTableController().setEnabled(true);

			// Detailed hit data is switched off only when the window has a record set.
			MOMCRecordSetInterface rs = getWindowController().recordSet();
			if (rs != null)
				{
				// Don't fetch detailed hit data automatically
				getWindowController().recordSet().setShouldFetchDetailedHitData(false);
				}

			// Start up fetching of thumbs for the current size
			getFooterController().fetchThumbnailsOfSelectedSize();
			}
		}


	/**
	 * Deactivation only disables cell editing; the table and its record set stay in place for the
	 * next activation.
	 */
	public void workspaceWillDeactivate (MONotification notification)
		{
		super.workspaceWillDeactivate(notification);
		if (isNotificationForWorkspace(notification))
			{
			// Disable cell editing
			getRecordTableController().setEnabled(false);
			}
		}


	////////////////////////////////////////////////////////////////////////////
	// Workspace
	////////////////////////////////////////////////////////////////////////////

	protected class Workspace extends MOMCPluginWorkspace
		{
		public Workspace(MOUIRealm uiRealm)
			throws MOMenuManagerException, MOPropertyParseException, IOException
			{
			// Menu definitions for the workspace come from listNavigationMenu.properties; if this
			// constructor throws, getWorkspace prints the trace and returns null.
			super(uiRealm, "listNavigationMenu.properties");
			}


		/**
		Override to return a particular Icon for this plugin
		*/
		public Icon getWorkspaceIcon()
			{
			if (_icon == null)
				{
				// The icon image is loaded from the realm's resources on the first call and cached
				// in _icon for later calls.
				Image image = uiRealm().resourceManager().getImageResourceWithName(this, "listicon");
				_icon = new ImageIcon(image);
				}

			return _icon;
			}

		/**
		Override to return a particular name for this plugin
		*/
		public String getWorkspaceName()
			{ return "List"; }

		public JComponent getWorkspaceView()
			{ return getListRootContainer(); }

		public int getPreferredWorkspaceOrder()
			{ return 2; }

		public MOMCFieldUseDescriptorInterface getFieldUseDescriptor()
			{ return m5ListUIController.this.getFieldUseDescriptor(); }

		protected MOMenuPropertyNode getMenuPropertyNode()
			{
			// A menu node from the workspace's own properties takes precedence; otherwise the
			// controller's shared navigation menu is used.
			MOMenuPropertyNode retVal = super.getMenuPropertyNode();
			if (retVal != null)
				return retVal;
			return m5ListUIController.this.getSharedWorkspaceNavigationMenu();
			}

		private Icon _icon;
		}


	////////////////////////////////////////////////////////////////////////////
	// Responder chain, selection
	////////////////////////////////////////////////////////////////////////////
	
	public Object nextResponder() { return _nextResponder; }


	public void setNextResponder(Object responder)
		{ _nextResponder = responder; }


	public MOMCSelectableFieldEditor selectableFieldEditor()
		{
		return getListRootContainer().selectableFieldEditor();
		}
			

	////////////////////////////////////////////////////////////////////////////
	// Termination
	////////////////////////////////////////////////////////////////////////////

	public void terminate()
		{
		// Teardown reverses setup: drag and drop first, then the table controller, then the
		// document responder added in the constructor, then the superclass, and last the footer's
		// notification listener.
		connectionDocWindow().getDnDRegistrar().unregisterDragRecordsCapableObject(getRecordTableController());
		connectionDocWindow().getDnDRegistrar().unregisterDropRecordsCapableObject(getRecordTableController());
		getRecordTableController().terminate();
		connectionDocWindow().removeResponder(_docResponder);
		super.terminate();
		_unregisterNotificationListeners(getFooterController()); 
		}


	////////////////////////////////////////////////////////////////////////////
	// Implementation
	////////////////////////////////////////////////////////////////////////////

	protected MOMCListFooterController createFooterController()
		{
		// Building the footer touches the root container and the record table, so both are created
		// here if they do not exist yet.
		return new MOMCListFooterController(uiRealm(),
			selectionManager(),
			getListRootContainer().footerView(),
			getWindowController().thumbnailModel(),
			getRecordTable());
		}


    protected void initialize()
        {
        // The config is set first, so the table controller exists with the realm's config before
        // drag and drop are registered on it.
        setMetadataConfigManager(MOMCMetadataPrefsManager.getMetadataConfigManagerForRealm(uiRealm()));

		// Register the table controller for dragging and dropping records
		connectionDocWindow().getDnDRegistrar().registerDragRecordsCapableObject(getRecordTableController());
		connectionDocWindow().getDnDRegistrar().registerDropRecordsCapableObject(getRecordTableController());

		// Create the footer controller
		_footerController = createFooterController();
		// The footer starts on the window's current record set; later changes arrive through
		// recordSetDidChange.
		_footerController.setRecordSet(getWindowController().recordSet());

		// Call superclass implementation
        super.initialize();
		
		// Listener registration comes after super.initialize, and terminate removes the same
		// footer controller.
		_registerNotificationListeners(_footerController);
        }


	////////////////////////////////////////////////////////////////////////////
	// Initialization
	////////////////////////////////////////////////////////////////////////////

	private void _init()
		{
		// The responder is added during construction and is removed again in terminate.
		_docResponder = new MOMCListDocumentResponder(this);
		connectionDocWindow().addResponder(_docResponder);
		}
		

	////////////////////////////////////////////////////////////////////////////
	// Notification handling
	////////////////////////////////////////////////////////////////////////////
	
	/**
	Common method for all listeners to register. Uses UI realm tree
	 */
	private void _registerNotificationListeners(MOMCWorkspaceFooterController footerController)
		{
		MONotificationManager notMgr = uiRealm().notificationManager();
		notMgr.addListener(footerController);
		}


	/**
	Corresondence with above, uses UI realm tree
	 */
	private void _unregisterNotificationListeners(MOMCWorkspaceFooterController footerController)
		{
		MONotificationManager notMgr = uiRealm().notificationManager();
		notMgr.removeListener(footerController);
		}


	////////////////////////////////////////////////////////////////////////////
	// Ivars
	////////////////////////////////////////////////////////////////////////////

	private Workspace _workspace;

	/**
	 * Null until the first call to setMetadataConfigManager.
	 */
	private MOMCMetadataConfigManager _mdConfigManager;

	/**
	 * Created on the first getListRootContainer call and kept for the controller's lifetime.
	 */
	private MOMCListRootContainer _rootContainer;

    // The record table controller
    private MOMCRecordTableController _tableController;

	private MOMCListFooterController _footerController;

	/**
	 * Held only for nextResponder; nothing in this class walks the chain.
	 */
	private Object _nextResponder;

	/**
	 * Field names this controller added to its field use descriptor, kept so they can be removed
	 * on the next config change.
	 */
	private MOMCFieldUseDescriptorInterface _recordTableFields;

	/**
	 * Kept so terminate can remove the same responder that _init added.
	 */
	private MOMCListDocumentResponder _docResponder;

	} /* m5ListUIController */
