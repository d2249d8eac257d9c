/*
 * Abstract base for a workspace view whose navigation menu is a MOMenuPropertyNode, loaded once in
 * the constructor from either a named resource for this object or a given stream. Each constructor
 * first runs the realm owner's constructor so that uiRealm() is available. It then loads the node
 * through a MenuPropertyLoader, between the menu manager's begin and end load calls, and stores it
 * with _init. Subclasses supply the icon, name and view.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOMenuManager;
import com.dalnefen.app.MOMenuManagerException;
import com.dalnefen.app.MOMenuPropertyNode;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.util.MOPropertyParseException;

import java.io.IOException;
import java.io.InputStream;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
	 * An abstract workspace view class provided for convenience.
	 */
public abstract class MOMCAbstractWorkspace extends MOUIRealmOwner implements MOMCWorkspaceInterface{

	public MOMCAbstractWorkspace(
		MOUIRealm					uiRealm)
	{
		super (uiRealm);
		// No menu is loaded here, so getWorkspaceNavigationMenu returns null for workspaces built
		// this way.
		this._init(null);
	}
	
	public MOMCAbstractWorkspace(
		MOUIRealm					uiRealm,
		final String				resourceName)
	throws MOMenuManagerException, MOPropertyParseException, IOException
	{
		super (uiRealm);
		
		// The anonymous loader captures resourceName, which is why the parameter is final.
		MOMenuPropertyNode menuNode = 
			this.loadMenuPropertiesWithLoader(
				new MenuPropertyLoader(){
					public MOMenuPropertyNode loadMenuProperties(
						MOMenuManager					mMgr)
					throws MOMenuManagerException , IOException
					{
						return mMgr.loadMenuPropertiesForObject(MOMCAbstractWorkspace.this,resourceName);
					}
				});
		
		this._init(
			menuNode);
	}

	public MOMCAbstractWorkspace(
		MOUIRealm					uiRealm,
		final InputStream				menuPropsStream)
	throws MOMenuManagerException, MOPropertyParseException, IOException
	{
		super (uiRealm);
		
		MOMenuPropertyNode menuNode = 
			this.loadMenuPropertiesWithLoader(
				new MenuPropertyLoader(){
					public MOMenuPropertyNode loadMenuProperties(
						MOMenuManager					mMgr)
					throws MOMenuManagerException , IOException
					{
						return mMgr.loadMenuPropertiesFromStream(menuPropsStream);
					}
				});
		
		this._init(
			menuNode);
	}
	
	public abstract Icon getWorkspaceIcon();
	
	public Object getWorkspaceIdentifier()
	{
		// The name doubles as the identifier, so two workspaces with the same name yield equal
		// identifiers.
		return this.getWorkspaceName();
	}

	public abstract String getWorkspaceName();
	
	public abstract JComponent getWorkspaceView();
	
	public MOMenuPropertyNode getWorkspaceNavigationMenu()
	{
		return this._menuPropertyNode;
	}


	/* (non-Javadoc)
	 * @see com.dalnefen.merlin.client.views.MOMCWorkspaceInterface#getPreferredWorkspaceOrder()
	 */
	public int getPreferredWorkspaceOrder()
	{
		// Returns -1 unless a subclass overrides it.
		return -1;
	}

	/*
	 * local variables
	 */
	private MOMenuPropertyNode						_menuPropertyNode;
	
	/*
	 * public, protected and package-scoped instance methods
	 */
	protected MOMenuPropertyNode getMenuPropertyNode()
	{
		return this._menuPropertyNode;
	}
	
	protected MOMenuPropertyNode loadMenuPropertiesWithLoader(
		MenuPropertyLoader					loader)
	throws MOMenuManagerException, MOPropertyParseException, IOException
	{
		MOMenuPropertyNode menuNode = this.getMenuPropertyNode();
		// Loads only when no node is stored yet; otherwise the stored node is returned and the
		// loader is never called. Inside the constructors the field is still null here, because
		// _init has not run yet.
		if (null == menuNode){
			MOMenuManager mMgr = this.uiRealm().menuManager();
			mMgr.beginLoadMenuProperties();
			menuNode = loader.loadMenuProperties(mMgr);
			mMgr.endLoadMenuProperties();
		}
		return menuNode;
	}

	/*
	 * private methods
	 */
	
	private void _init(
		MOMenuPropertyNode				menuPropertyNode)
	{
		this._menuPropertyNode = menuPropertyNode;
	}
	
	/*
	 * inner interfaces 
	 */
	protected static interface MenuPropertyLoader{
		
		public MOMenuPropertyNode loadMenuProperties(
			MOMenuManager				mgr) throws MOMenuManagerException, IOException;
		
	}
}
