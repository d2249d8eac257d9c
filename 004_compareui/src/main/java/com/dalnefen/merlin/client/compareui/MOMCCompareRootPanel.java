package com.dalnefen.merlin.client.compareui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.views.MOViewRack;
import com.dalnefen.views.MOViewRackableAdapter;

import java.awt.Component;

/** The panel which contains all the components for comparing records. There should be exactly one of these 
* per compare window. In general it should not be instanciated, extended, or subclassed externally. Inspect
* the subcomponents, such as containers or thumbnail list to affect external behavior. It contains the
* ComparePanel in the lower portion of the view and the CompareStatusPanel in the upper portion. */
public class MOMCCompareRootPanel extends MOViewRack
{
	/** @link aggregation */
	private MOUIRealm _uiRealm;
  /** @supplierCardinality 1 */ 
  private MOMCDatabaseViewWindowControllerInterface _winController; 
	/** @link aggregation */
	private MOMCArchiveSelectionManager _thumbSelectionManager;
	
	/** @link aggregation */
	private MOMCCompareStatusPanel _statusPanel;
  
	/** @link aggregation */
	private MOMCComparePanel _comparePanel;
	
/** When created, users pass a MOUIRealm that will be used throughout the life of this panel and 
 * all its subcomponents. Typically this is simply the window's uiRealm(). */
public MOMCCompareRootPanel(MOUIRealm uiRealm,MOMCDatabaseViewWindowControllerInterface winController,MOMCArchiveSelectionManager thumbSelMgr)
{
  super();
  _init(uiRealm,winController,thumbSelMgr);
}	

/** Returns the uiRealm() that was passed into our constructor.
 */
public MOUIRealm uiRealm()
{
  return _uiRealm;
}

public MOMCDatabaseViewWindowControllerInterface getWindowController()
{
  return _winController;
}

public MOMCArchiveSelectionManager getThumbSelectionManager()
{
  return _thumbSelectionManager;
}

public MOMCCompareStatusPanel getStatusPanel()
{
  if (_statusPanel==null) {
    _statusPanel=createStatusPanel();
    _statusPanel.setName("statusPanel");
  }
  return _statusPanel;
}

public MOMCComparePanel getComparePanel()
{
  if (_comparePanel==null) {
    _comparePanel=createComparePanel();
    _comparePanel.setName("comparePanel");
  }
  return _comparePanel;
}

/**
 * The status panel goes at index 0 (upper) and the compare panel at index 1 (lower). Only the last
 * adapter flag differs between them.
 */
protected void addComponents()
{
  Component view=getStatusPanel();
  add(view,new MOViewRackableAdapter(view,0,
  false,false));
  view=getComparePanel();
  add(view,new MOViewRackableAdapter(view,1,
  false,true));
}

protected MOMCCompareStatusPanel createStatusPanel()
{
  MOMCCompareStatusPanel retVal=new MOMCCompareStatusPanel(uiRealm(),getWindowController());
  return retVal;
}

/**
 * The root panel's realm, controller and selection manager are shared with the compare panel
 * instead of new ones being created.
 */
protected MOMCComparePanel createComparePanel()
{
  MOMCComparePanel retVal=new MOMCComparePanel(uiRealm(),getWindowController(),
  getThumbSelectionManager());
  return retVal;
}

/**
 * The fields are assigned before addComponents because the lazy getters build the subpanels from
 * them.
 */
private void _init(MOUIRealm uiRealm,MOMCDatabaseViewWindowControllerInterface winController,MOMCArchiveSelectionManager thumbSelMgr)
{
  _uiRealm=uiRealm;
  _thumbSelectionManager=thumbSelMgr;
  _winController=winController;
  // With a zero thickness divider, the status strip and the compare panel sit directly against
  // each other.
  setDividerThickness(0);
  addComponents();
}  	  
}
