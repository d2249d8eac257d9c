/*
 * Owns the thesaurus preferences panel and the controller for its word list. The constructor
 * creates the word list controller right away. Creating it forces the panel to be built, so that
 * the panel's word list container can be handed to the controller. Later calls to either getter
 * return the same cached objects.
 */
package com.dalnefen.merlin.client.m5ThesaurusMaintenanceUI;

import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;

public class MOMCThesaurusPrefsContainerController extends MOUIRealmOwner
{

//////////////////////////////////////////////////////////////////
// Constructors
//////////////////////////////////////////////////////////////////
public MOMCThesaurusPrefsContainerController(MOMCConnectionDocRealm docRealm)
{
	super(docRealm);
	_init();
}

/////////////////////
// Instance Variables
/////////////////////
private MOMCThesaurusPrefsContainer _container;
private MOMCWordListController _wordListController;

/////////////////////////////////////////////
// MOMCThesaurusPrefsContainerController Methods
/////////////////////////////////////////////
public MOMCConnectionDocRealm connectionDocRealm()
{
	return (MOMCConnectionDocRealm)uiRealm();
}

public MOMCThesaurusPrefsContainer getPrefsContainer()
{
	if (_container == null)
		_container = new MOMCThesaurusPrefsContainer(uiRealm());
	return _container;
}

public MOMCWordListController getWordListController()
{
	if (_wordListController == null)
		setWordListController(createWordListController());
	return _wordListController;
}

protected MOMCWordListController createWordListController()
{
	// This calls getPrefsContainer, so the panel is created here if it does not exist yet, and its
	// word list container is bound to the new controller.
	return new MOMCWordListController(connectionDocRealm(),
			getPrefsContainer().getWordListContainer());

}

protected void setWordListController(MOMCWordListController controller)
{
	// Passing the instance that is already held changes nothing.
	if (_wordListController != controller)
	{
		if (_wordListController != null)
		{
		}
		_wordListController = controller;
	}
}


/////////////////////
// Private "init" API
/////////////////////
private void _init()
{
	setWordListController(createWordListController());
}

}
