package com.dalnefen.merlin.client.m5CustomMenusUI;

import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.merlin.client.m5CustomMenusUI.prefspane.MOMCCustomMenusPrefsPaneController;
import com.dalnefen.util.MOLogger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;
import java.util.logging.Logger;

/**
 * One controller exists per document window. All windows of the same connection document share one
 * CustomMenusResources instance, which is stored as a property on the document realm.
 */
public class m5CustomMenusUIController extends MOMCWindowBasedController
	implements MOResponderInterface, MOMessageValidationInterface
{
	/*======================================================================
			C l a s s   M e m b e r s
	======================================================================*/
	public static final String M5CUSTOMMENUS_CONTROLLER_RESOURCES_PROP =
		"m5CustomMenusControllerResources";


	private Object _nextResponder;
	
	/*======================================================================
			I n s t a n c e   M e m b e r s
	======================================================================*/
	private CustomMenusResources _uiResources;
	
	
	/*======================================================================
			C o n s t r u c t o r s
	======================================================================*/
	public m5CustomMenusUIController(MOMCConnectionDocWindow window)
		throws Exception
	{
	    super(window);
	    
		// Resources are created or looked up before the controller registers as a responder, so
		// validation and notifications never reach it without resources.
		_uiResources = createCustomMenusControllerResourcesIfNeeded(
				MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm()));
				
		// register with the window to receive validations of our actions.
		connectionDocWindow().addResponder(this);
	}
	
	/*======================================================================
		A b s t r a c t   M e t h o d   I m p l e m e n t a t i o n s
	======================================================================*/	
	/**********************************************************************
	 * Returns the <code>MOMCFetchedRecordInfo</code> for the current
	 * record.
	 * 
	 * @return the <code>MOMCFetchedRecordInfo</code> for the currently
	 * 		selected record.
	 **********************************************************************/
	public MOMCFetchedRecordInfo getSelectedRecordInfo()
	{	return selectionManager().selectedRecordInfo();
	}
	
	public boolean validateMessage(String message)
    {
        // Every message is accepted, so this controller never disables any action in the responder
        // chain.
        return true;
    }
	
	/**********************************************************************
	 * A user has changed the 'front document,' meaning the data field
	 * focus has changed to another window.  If this window no longer is
	 * the front document, the custom menus should be hidden.  If we are,
	 * the custom menus should be made visible.
	 **********************************************************************/
	public void frontDocumentDidChange(MONotification notification)
	{
		Map info = notification.info();
		// A null target, or a missing "target" entry, matches neither branch, so the menus stay in
		// their current state.
		Object doc = info.get("target");

		// the notification lets us know the front document that has
		// received the focus.  If it is this document, we should be
		// visible.  If it's a different document, we should go away.
		MOMCConnectionDocRealm thisDocRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
		// Equality is checked on the realm side, so a null doc safely yields false.
		if (thisDocRealm.equals(doc))
		{
			getCustomMenuController().showCustomMenus();
		}
		else if (doc != null)
		{
			getCustomMenuController().hideCustomMenus();
		}
	}
	
	/**********************************************************************
	 * Returns the next responder in the responder chain.
	 * 
	 * @return the next responder in this responder chain.
	 **********************************************************************/
	public Object nextResponder()
	{ return _nextResponder;
	}
	
	/**********************************************************************
	 * Sets the next responder in the chain of responders.
	 * 
	 * @param responder the responder which is next in the responder chain.
	 **********************************************************************/
	public void setNextResponder(Object responder)
	{_nextResponder = responder;
	}
	
	//
	// Method: terminate
	// Type:   instance
	// Scope:  public
	// Args:   none
	// Return: void
	//
	// Class:  Plugin
	// Plugin: m5CustomMenusUI
	//
	// Unregisters this controller; the last remaining controller also
	// hides the custom menus and releases the shared resources.
	//
	public void terminate()
	{
		connectionDocWindow().removeResponder(this);
		
		// The resources are shared, so only the last controller of the document hides the menus
		// and clears the realm property. Earlier windows closing must leave them in place.
		if (this.isLastRemainingWindowBasedController())
		{
			getCustomMenuController().hideCustomMenus();
			
			MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm()).setProperty(
				m5CustomMenusUIController.M5CUSTOMMENUS_CONTROLLER_RESOURCES_PROP,
				null);
		}

		// Called after this controller's own cleanup so that it runs while the base class still
		// has its window and realm state.
		super.terminate();
	}
	
	
	/*======================================================================
		L o g g i n g   M e t h o d s
	======================================================================*/
	protected Logger logger()
	{ return MOLogger.sharedLogger();
	}
	
	/*======================================================================
			I n t e r n a l   S u p p o r t   C l a s s e s
	======================================================================*/
	private static class CustomMenusResources
	{
		private MOMCConnectionDocRealm _docRealm;
		private MOMCCustomMenusPrefsPaneController _prefsPaneController;
		private MOMCCustomMenuModel _customMenuModel;
		private MOMCCustomMenuController _customMenuController;
		
		public CustomMenusResources(MOMCConnectionDocRealm docRealm)
		{
			_docRealm = docRealm;
			
			// Only administrators get the preferences pane, and it is wired to the realm's
			// preferences window. The menus below are loaded for every user.
			if (docRealm.connection().privileges().isAdministrator())
			{
				MOMCCustomMenusPrefsPaneController prefsPaneController =
					getCustomMenusPrefsPaneController();
					
				if (prefsPaneController != null)
					prefsPaneController.setPreferencesWindowController(
						docRealm.preferencesWindowController());
			}
						
			getCustomMenuController().loadCustomMenus(getCustomMenuModel());
		}
		
		public MOMCCustomMenuModel getCustomMenuModel()
		{
			if (_customMenuModel == null)
			{
				_customMenuModel = 
					new MOMCCustomMenuModel(_docRealm, _docRealm.connection());
				// Reloads the menus whenever the model's definitions change. The listener calls
				// getCustomMenuModel, which returns the cached field because it is already set by
				// then.
				_customMenuModel.addPropertyChangeListener(new PropertyChangeListener()
				{
					public void propertyChange(PropertyChangeEvent evt)
					{
						if (evt.getPropertyName().equals(
							"customMenuDefinitions"))
						{
							getCustomMenuController().loadCustomMenus(
									getCustomMenuModel());
						}
					}
				});
			}
			
			return _customMenuModel;
		}
		
		public MOMCCustomMenusPrefsPaneController getCustomMenusPrefsPaneController()
		{
			if (_prefsPaneController == null)
			{
				_prefsPaneController = new MOMCCustomMenusPrefsPaneController(
					getCustomMenuModel());
			}
			
			return _prefsPaneController;
		}
		
		public MOMCCustomMenuController getCustomMenuController()
		{
			if (_customMenuController == null)
			{
				_customMenuController = new MOMCCustomMenuController(_docRealm);
			}
			
			return _customMenuController;
		}
	}
	
	public MOMCCustomMenuController getCustomMenuController()
	{	return getCustomMenusControllerResources().getCustomMenuController();
	}
	
	/*======================================================================
		S e r v i c e   M e t h o d s
	======================================================================*/
	private CustomMenusResources createCustomMenusControllerResourcesIfNeeded(
		MOMCConnectionDocRealm docRealm)
	{
		// Lookup and store are not atomic, so two controllers created at the same time for one
		// realm could each build their own resources.
		CustomMenusResources retVal = (CustomMenusResources) docRealm.getProperty(
			M5CUSTOMMENUS_CONTROLLER_RESOURCES_PROP);
		
		if (retVal != null) return retVal;
		
		retVal = new CustomMenusResources(docRealm);
		docRealm.setProperty(M5CUSTOMMENUS_CONTROLLER_RESOURCES_PROP, retVal);
		return retVal;
	}
	
	private CustomMenusResources getCustomMenusControllerResources()
	{
		// Re-creates the resources when _uiResources is null. After the last window terminates,
		// the realm property has been cleared, so a later call builds fresh resources.
		if (_uiResources == null)
		{
			MOMCConnectionDocRealm docRealm = 
				MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
			_uiResources = 
				createCustomMenusControllerResourcesIfNeeded(docRealm);
		}
		
		return _uiResources;
	}
}
