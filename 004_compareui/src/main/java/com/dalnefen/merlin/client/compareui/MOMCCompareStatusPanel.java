package com.dalnefen.merlin.client.compareui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.views.MOPreviousOrNextControl;
import com.dalnefen.views.MOTrimPanel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.border.EmptyBorder;

/** The status panel is the panel that contains the seq row with the prev and next buttons.
 * In general it should not be instanciated, extended, or subclassed externally. Inspect
 * the subcomponents, such as the prevNext widget to affect external behavior. */
public class MOMCCompareStatusPanel extends MOTrimPanel
{
	/** @link aggregation 
	 * @supplierCardinality 1 */
	private MOPreviousOrNextControl _prevNextControl;
	
	/** @link aggregation 
	 * @supplierCardinality 1 */	
	private MOUIRealm _uiRealm;
  
  /** @supplierCardinality 1 */
  private MOMCDatabaseViewWindowControllerInterface _winController;
  
/** When created, users pass a MOUIRealm that will be used throughout the life of this panel and 
 * all its subcomponents. Typically this is simply the compare window's uiRealm(). */
public MOMCCompareStatusPanel(MOUIRealm uiRealm,MOMCDatabaseViewWindowControllerInterface winController)
{
  super();
  _init(uiRealm,winController);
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

public MOPreviousOrNextControl getPreviousOrNextControl()
{
  if (_prevNextControl==null) {
    _prevNextControl=createPreviousOrNextControl();
    _prevNextControl.setName("flipper");
  }
  return _prevNextControl;
}

/**
 * Values of zero or less are ignored, so an empty selection leaves the previous size and position
 * shown. The size is set before the value so that the new value is checked against the new size.
 */
public void customizeThumbSelectionCounter(int item,int itemCount)
{
    if(itemCount>0) getPreviousOrNextControl().setSequenceSize(itemCount);
    if(item>0) getPreviousOrNextControl().setSequenceValue(item);
}

/**
 * The value is the control's 1-based sequence position, since creation starts it at 1.
 */
public int getThumbSelectionIndex()
{
    return getPreviousOrNextControl().getSequenceValue();
}

protected void addComponents()
{
  Component view=getPreviousOrNextControl();
  add(view,BorderLayout.EAST);
}

protected MOPreviousOrNextControl createPreviousOrNextControl()
{
  // The null check never fails after a constructor call, so this configuration always runs.
  MOPreviousOrNextControl retVal=new MOPreviousOrNextControl(uiRealm());
  if(null!=retVal) {
    retVal.setSequenceValue(1);
    retVal.setShouldDisplaySequence(true);
    retVal.setOpaque(false);
    retVal.setBorder(new EmptyBorder(2,2,2,2));
  }
  return retVal;
}

/**
 * The BorderLayout has to be installed before addComponents, which adds the control under
 * BorderLayout.EAST.
 */
private void _init(MOUIRealm uiRealm,MOMCDatabaseViewWindowControllerInterface winController)
{
  _uiRealm=uiRealm;
  _winController=winController;
  BorderLayout bl=new BorderLayout();
  setLayout(bl);
  addComponents();
}	  
}
