package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MODocRealm;
import com.dalnefen.app.MOMenuManagerException;
import com.dalnefen.app.MOMenuPropertyNode;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOWindow;
import com.dalnefen.app.MOWindowRealm;
import com.dalnefen.merlin.client.views.MOMCAbstractWorkspace;
import com.dalnefen.util.MOPropertyParseException;

import java.io.IOException;
import java.io.InputStream;

/**
 * MOMCPluginWorkspace supplies the default constructors for
 * MOMCAbstractWorkspace
 *
 */
public abstract class MOMCPluginWorkspace extends MOMCAbstractWorkspace {
	/**
	 * constructs a workspace without menu properties
	 * @param uiRealm   the workspace's ui realm.
	 */
	public MOMCPluginWorkspace(MOUIRealm uiRealm) {
		super(uiRealm);
	}

	/**
	 * constructs a workspace loading menu properties with the given
	 * name
	 * @param uiRealm the workspace's ui realm
	 * @param resourceName - the name of the menuproperties resource
	 * @exception MOMenuManagerException - thrown when an error occurs
	 * 								loading the menu properties
	 * @exception MOPropertyParseException - thrown when an error occurs
	 * 								parsing the properties
	 * @exception IOException - thrown when the IO error occurs while
	 * 								reading the properties resource
	 */
	public MOMCPluginWorkspace(MOUIRealm uiRealm, String resourceName)
			throws MOMenuManagerException, MOPropertyParseException, IOException {
		super(uiRealm, resourceName);
	}

	/**
	 * constructs a workspace with an input stream containing menu
	 * properties.
	 * @param uiRealm the workspace's ui realm
	 * @param menuPropsStream - an input stream containing menu
	 * 				properties
	 * @exception MOMenuManagerException - thrown when an error occurs
	 * 								loading the menu properties
	 * @exception MOPropertyParseException - thrown when an error occurs
	 * 								parsing the properties
	 * @exception IOException - thrown when the IO error occurs while
	 * 								reading the properties input stream
	 */
	public MOMCPluginWorkspace(MOUIRealm uiRealm, InputStream menuPropsStream)
			throws MOMenuManagerException, MOPropertyParseException, IOException {
		super(uiRealm, menuPropsStream);
	}

	/**
	 * overrides loadMenuProperties to only load the menu properties if
	 * the workspace has not been initialized and the realm belongs to
	 * the first document window.
	 *
	 * @param loader - the loader to use to load the menu properties.
	 * @return MOMenuPropertyNode - the root menu property node
	 * @exception MOMenuManagerException - thrown when an error occurs
	 * 								loading the menu properties
	 * @exception MOPropertyParseException - thrown when an error occurs
	 * 								parsing the properties
	 * @exception IOException - thrown when the IO error occurs while
	 * 								reading the properties resource
	 */
	@Override
	protected MOMenuPropertyNode loadMenuPropertiesWithLoader(
			MOMCAbstractWorkspace.MenuPropertyLoader loader)
			throws MOMenuManagerException, MOPropertyParseException, IOException {
		// Menu properties are loaded at most once per workspace. Once a node exists, every later
		// call returns it unchanged.
		MOMenuPropertyNode menuNode = getMenuPropertyNode();

		// Only the workspace whose realm owns the first connection document window reads the menu
		// resource. The other workspaces return null until a node is set.
		if((menuNode == null) && isRealmForFirstDocumentWindow(uiRealm())) {
			return super.loadMenuPropertiesWithLoader(loader);
		} else {
			return menuNode;
		}
	}

	/**
	 * Returns false if the connection doc realm of the given ui realm
	 * has a connection doc window belonging to another ui realm, and
	 * true otherwise.  Subclasses may override this method.
	 * @param uiRealm the ui realm for the doc window.
	 * @return true identifying that the plugin workspace should be
	 *			added to the connection doc window that owns the given
	 *			ui realm.
	 */
	protected boolean isRealmForFirstDocumentWindow(MOUIRealm uiRealm) {
		if((uiRealm != null) && (uiRealm instanceof MOWindowRealm)) {
			// A realm with no connection doc realm counts as the first window, so standalone
			// workspaces still load their menus.
			MODocRealm docRealm = (MODocRealm) MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm);

			if(docRealm == null) {
				return true;
			}

			MOWindow[] wins = docRealm.docWindows();
			MOWindow win;

			for(int i = 0; i < wins.length; i++) {
				win = wins[i];

				// Any connection document window owned by a different realm means this realm is
				// not the first one. If there are no such windows, the result is true.
				if((win instanceof MOMCConnectionDocWindow) &&
						(win.uiRealm() != uiRealm)) {
					return false;
				}
			}

			return true;
		}

		return true;
	}
}
