package com.dalnefen.merlin.client.m5ThesaurusMaintenanceUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCAbstractDocWindowPlugin;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;

/**
 * Plugin that adds the thesaurus maintenance preferences pane to each connection document, through
 * one controller per document that adds the pane and removes it again when it is terminated.
 */
public class m5ThesaurusMaintenanceUIPlugin extends MOMCAbstractDocWindowPlugin
{
public m5ThesaurusMaintenanceUIPlugin(MOUIRealm realm) throws Exception
{
	super(realm);
}

public MOMCWindowBasedController createControllerForWindowInDocument(MOMCConnectionDocWindow window,
		MOMCConnectionDocRealm document) throws Exception
{
	// Only the first window of a document gets a controller; later windows share it.
	if (getControllersForDocument(document).length == 0)
		return new _PaneController(document);
	// A later window of the same document gets no controller of its own.
	return null;
}

/**
 * Holds the document's thesaurus preferences pane for as long as the document has windows.
 */
private static class _PaneController extends MOMCWindowBasedController
{
	private MOMCThesaurusPrefsPaneController _pane;

	public _PaneController(MOMCConnectionDocRealm document) throws Exception
	{
		super(document);
		_pane = new MOMCThesaurusPrefsPaneController(document);
		// The pane is added when the controller is built, which happens once per document.
		document.preferencesWindowController().addPreferencesPane(_pane);
	}

	/**
	 * Removes the same pane object that the constructor added, before the controller itself ends.
	 */
	public void terminate()
	{
		((MOMCConnectionDocRealm)uiRealm()).preferencesWindowController().removePreferencesPane(_pane);
		super.terminate();
	}
}
}
