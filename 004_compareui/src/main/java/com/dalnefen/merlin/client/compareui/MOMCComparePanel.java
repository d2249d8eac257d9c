package com.dalnefen.merlin.client.compareui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCCollectionRecordSet;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.views.MOMCAbstractDropRecordsAdapter;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.client.views.MOMCRecordListModel;
import com.dalnefen.merlin.client.views.MOMCThumbnailList;
import com.dalnefen.merlin.client.views.MOMCThumbnailListScrollPane;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.views.MOAdjustableViewRack;
import com.dalnefen.views.MOViewRackableAdapter;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/** The panel which contains all the components for comparing records. There should be exactly one of these 
* per compare window. In general it should not be instanciated, extended, or subclassed externally. Inspect
* the subcomponents, such as the CompareContainer or thumbnail list to affect external behavior. */
public class MOMCComparePanel extends MOAdjustableViewRack
{
	/** @link aggregationByValue 
	 * @supplierCardinality 1 */
	private MOMCCompareContainer _compareContainer;

	/** @link aggregation 
	 * @supplierCardinality 1 */
	private MOMCArchiveSelectionManager _thumbSelectionManager;

	/** @link aggregation */
	private MOMCThumbnailList _thumbnailList;
	
	/** @link aggregation */
	private JScrollPane _thumbnailListScrollPane;
	
	/** @link aggregation */
	private MOUIRealm _uiRealm;
  
	/** Points back to the window controller. 
	 ** @supplierCardinality 1 */
	private MOMCDatabaseViewWindowControllerInterface _winController;

/** When created, users pass a MOUIRealm that will be used throughout the life of this panel and 
 * all its subcomponents. Typically this is simply the compare window's uiRealm(). */
public MOMCComparePanel(MOUIRealm uiRealm, MOMCDatabaseViewWindowControllerInterface winController, MOMCArchiveSelectionManager thumbSelMgr)
{
  // The resource manager has to reach the superclass constructor before any field is set, so the
  // realm is passed in twice: once here and once to _init, which stores it.
  super(uiRealm.resourceManager());
  _init(uiRealm,winController,thumbSelMgr);
}	

/** Return the uiRealm() that's been used to create us and all our subcomponents. */
public MOUIRealm uiRealm()
{
  return _uiRealm;
}

public MOMCDatabaseViewWindowControllerInterface getWindowController()
{
  return _winController;
}

public MOMCConnectionInterface connection()
{
  return getWindowController().connection();
}

public MOMCArchiveSelectionManager getThumbSelectionManager()
{
  return _thumbSelectionManager;
}

/**
 * The list is created lazily on first access. Subclasses can supply their own list through
 * createThumbnailList, and every later call returns that same instance.
 */
public MOMCThumbnailList getThumbnailList()
{
  if(_thumbnailList==null) {
    _thumbnailList=createThumbnailList();
  }
  return _thumbnailList;
}

public JScrollPane getThumbnailListScrollPane()
{
  if(_thumbnailListScrollPane==null) {
    _thumbnailListScrollPane=new MOMCThumbnailListScrollPane(getThumbnailList());
    _thumbnailListScrollPane.setName("thumbnailView");
    _thumbnailListScrollPane.setHorizontalScrollBarPolicy(
        JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
  }
  return _thumbnailListScrollPane;
}

public MOMCCompareContainer getCompareContainer()
{
  if(_compareContainer==null) {
    _compareContainer=createCompareContainer();
    _compareContainer.setName("compareContainer");
  }
  return _compareContainer;
}

/** Adds an image well to our Compare Container. Typically you should not call this method directly
 * your should let the user do this by dropping images into the appropriate places in the compare
 * container. */
public MOMCCompareImageWell insertNewImageWellAtRowAndColumn(int row,int column)
{
  return getCompareContainer().insertNewImageWellAtRowAndColumn(row,column);
}

public MOMCCompareImageWell getImageWellAtIndex(int index)
{
  return getCompareContainer().getImageWellAtIndex(index);
}

protected void finalize()
throws Throwable
{
  _compareContainer=null;
  _thumbSelectionManager=null;
  _winController=null;
  super.finalize();
}

protected void addComponents()
{
  // Index 0 puts the thumbnail strip first in the rack and index 1 puts the compare container
  // after it. The boolean flag is the only difference between the two adapters.
  Component view=getThumbnailListScrollPane();
  add(view,new MOViewRackableAdapter(view,0,true));
  view=getCompareContainer();
  add(view,new MOViewRackableAdapter(view,1,false));
}

protected void configureStyle()
{
  try {
    MOStyleInterface style=MOStyleManager.sharedStyleManager().
        getStyleForPath("panel.viewrack.adjustable.noaccent");
    style.addComponent(this);
  } catch(MOStyleException se) {
    se.printStackTrace();
  }
}

protected MOMCCompareContainer createCompareContainer()
{
  MOMCCompareContainer retVal=new MOMCCompareContainer(uiRealm(),getWindowController());
  return retVal;
}

protected MOMCThumbnailList createThumbnailList()
{
  MOMCThumbnailList retVal=new MOMCThumbnailList(uiRealm(),getThumbSelectionManager(),null)
  {
    public Dimension getPreferredSize()
    {
      Dimension retVal=super.getPreferredSize();
	  // An explicit preferred size set by a caller always wins. The 128 pixel minimum only applies
	  // to the computed size, so for example a computed height of 40 becomes 128 while a computed
	  // height of 200 is left alone.
	  if(isPreferredSizeSet()) return retVal;
	  /* keep room for at least one row of thumbnails */
	  if(retVal.height<128) {
		  retVal.height=128;
	  }
      return retVal;
    }
  };
  // With one visible row and VERTICAL_WRAP, the thumbnails are laid out in a single horizontal
  // strip, which is why the scroll pane always shows a horizontal scrollbar.
  retVal.setVisibleRowCount(1);
  retVal.setLayoutOrientation(JList.VERTICAL_WRAP);
  retVal.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  // The augmenter is attached to the list's own drop adapter, so drops onto this list are
  // reordered within its collection instead of going through the default handling.
  retVal.getDropRecordsAdapter().addDropAugmenter(new _DropAugmenter(retVal.getDropRecordsAdapter()));
  retVal.addDropBehavior(new MOMCThumbnailList.DropBehavior()
  {
    public boolean isInsertionMarkerVisible(MOMCThumbnailList thumbList)
    {
      return true;
    }
    public boolean isDropDestinationReady(MOMCThumbnailList thumbList)
    {
      return true;
    }
  });
  return retVal;
}

private class _DropAugmenter
implements MOMCAbstractDropRecordsAdapter.ProcessDropAugmentationInterface,
		MOMCAbstractDropRecordsAdapter.IsDropDestinationReadyAugmentationInterface
{
/** @link aggregationByValue 
 * @supplierCardinality 1 */
	private MOMCAbstractDropRecordsAdapter _dropRecordsAdapter;
  
  public _DropAugmenter(MOMCAbstractDropRecordsAdapter dropAdapter)
  {
    _dropRecordsAdapter=dropAdapter;
  }
  
  /**
   * This returns null unless the component is a JList backed by a MOMCRecordListModel. A null
   * result makes processInsertionAt refuse the drop.
   */
  public MOMCRecordSetInterface getRecordSetForComponent(Component comp)
  {
    if(comp instanceof JList) {
      ListModel model=((JList)comp).getModel();
      if(model instanceof MOMCRecordListModel) {
        return ((MOMCRecordListModel)model).getRecordCache().getRecordSet();
      }
    }
    return null;
  }

public MOMCAbstractDropRecordsAdapter getDropRecordsAdapter()
{
  return _dropRecordsAdapter;
}

public boolean isDropDestinationReady(Component dropComponent)
{
  return true;
}

public boolean processInsertionAt(Transferable transferable,Component dropComponent, Point loc)
{
	getDropRecordsAdapter();
	MOMCAbstractDropRecordsAdapter.RecordInsertionInfo info=
	getDropRecordsAdapter().getRecordInsertionInfo(transferable,loc);
	// A null insertion info, or a record set that is not collection based, returns false and
	// leaves the collection untouched.
	if(info!=null) {
		/*prevent use of non-collection-based sets*/
		MOMCRecordSetInterface curRecSet=getRecordSetForComponent(dropComponent);
		if(curRecSet instanceof MOMCCollectionRecordSet) {
			MOMCCollectionRecordSet rs=(MOMCCollectionRecordSet)curRecSet;
			int atIndex=0;
			Collection recCollection=rs.getRecordCollection();
			Iterator iter=info.records.iterator();
			while(iter.hasNext()) {
				MOMCRecordInterface rec=(MOMCRecordInterface)iter.next();
				// The dragged records are removed first so they are not duplicated when they are
				// added back. The target record is kept so that its position can still serve as
				// the anchor.
				if(!rec.equals(info.atRecord)) recCollection.remove(rec);
			}
			// atIndex stays 0 when the collection is not a List. If the target record is not in
			// the list, indexOf returns -1 and that value is passed on as it is.
			if(recCollection instanceof List) {
				atIndex=((List)recCollection).indexOf(info.atRecord);            
			}
			rs.addRecordsToCollectionAfter(info.records,atIndex);
			return true;
		}
	}
	return false;
}
}

/**
 * The fields must be assigned before addComponents, because the lazy getters it triggers read the
 * realm, the controller and the selection manager.
 */
private void _init(MOUIRealm uiRealm,MOMCDatabaseViewWindowControllerInterface winController, MOMCArchiveSelectionManager thumbSelMgr)
{
  _uiRealm=uiRealm;
  _winController=winController;
  _thumbSelectionManager=thumbSelMgr;
  setName("compareui_ComparePanel");
  // The preferences have to be set before addComponents, and uiRealm() only works once _uiRealm
  // has been assigned on the line above.
  setPreferences(uiRealm().preferencesManager().userPreferences());
  addComponents();
  // This panel is made a focus cycle root so that keyboard focus traversal stays within the
  // compare panel.
  setFocusCycleRoot(true);
}	  
}
