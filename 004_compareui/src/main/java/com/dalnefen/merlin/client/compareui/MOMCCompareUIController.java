/*
 * Adds record comparison to a connection document window. The constructor registers the controller
 * as a responder, adds a toolbar button bound to the "compareSelection" message, listens to
 * selection changes and registers a "COMPARE_RECORDS" service factory; terminate removes each of
 * these again. validateMessage allows "compareSelection" only when the selection holds enough
 * image or text records, and that answer is cached in a Boolean that the selection listener
 * clears. compareSelection passes the eligible records to a compare window controller that is
 * created on first use, and recordsDidChange refreshes the records that controller shows.
 */
package com.dalnefen.merlin.client.compareui;

import com.dalnefen.app.MODocWindow;
import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.fetchers.MOMCThumbnailCache;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.merlin.client.m5Service.MOMCServiceControllerFactoryInterface;
import com.dalnefen.merlin.client.m5Service.MOMCServiceControllerInterface;
import com.dalnefen.merlin.client.m5Service.MOMCServiceRegistryInterface;
import com.dalnefen.merlin.client.views.MOMCSelectionOwnerInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordTypeDescriptor;
import com.dalnefen.views.MOIconButton;
import com.dalnefen.views.selection.MOSelectionEvent;
import com.dalnefen.views.selection.MOSelectionListenerInterface;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;

/**
 * This class is intended to initialize all functionality required
 * to display objects for comparison.
 * <p>
 * The Compare window controller is lazy-initialized when it is
 * first requested and terminated together with this controller.
 */
public class MOMCCompareUIController extends MOMCWindowBasedController
	implements MOMessageValidationInterface, MOResponderInterface,
		MOMCCompareMessageConstants {

	
	/**
	 * Used as the localizer key for the toolbar button's tooltip, not shown as it stands.
	 */
	public static final String COMPARE_TOOLTIP = "Compare Objects In New Window";

    public MOMCCompareUIController(MOMCConnectionDocWindow docWindow) throws Exception {
		super(docWindow);
		// _init needs the window and selection manager reached through the superclass, so it runs
		// after super(docWindow).
		_init();
	}

	public MOMCServiceRegistryInterface getServiceRegistry() {
		return getWindowController().getServiceRegistry();
	}

	public MOMCServiceControllerFactoryInterface getCompareServiceControllerFactory() {
		// Created once and then reused, so registerServices and unregisterServices hand the
		// registry the same factory instance.
		if (_compareServiceFactory == null) {
			_compareServiceFactory = new _CompareServiceFactory();
		}
		return _compareServiceFactory;
	}
	
	/**
	 * @return the record infos selected in the current selection owner,
	 *   or an empty set if there is no selection owner.
	 */
	 public Set getSelectedItems() {
		MOMCSelectionOwnerInterface selectionOwner = getSelectionOwner();
		if (selectionOwner != null) {
			return selectionOwner.getAllSelectedRecordInfos();
		}
		// With no selection owner, callers count zero records and compare nothing.
		return new HashSet(0);
	}
	
	public void compareSelection(Object sender) {
		//get all the records from the current selection
		Set selectionSet = getSelectedEligibleRecords();
		// The set is empty when the selection is larger than the maximum or holds no image or text
		// record, and then no window is opened. The minimum of two is checked in validateMessage,
		// not here.
		if (selectionSet.size() > 0) {
			getCompareWindowController().showComparisonOfRecordsInSet(selectionSet);
		}
	}


	public boolean isEligibleRecordType(MOMCRecordInterface rec) {
		// only image and text records can be compared
		
		MOMCRecordTypeDescriptor typeDesc = rec.getTypeDescriptor();
		// Any other record type is skipped by the counting and collecting loops.
		if (!(typeDesc.isImageData() || typeDesc.isTextData()))
			return false;
		return true;
	}
	/**
	 * Counts the eligible records of the selection, up to the maximum
	 * selected records, and returns true if the minimum is reached.
	 * <p> 
	 * A selection larger than the maximum is never enough.
	 */
	public boolean areThereEnoughSelectedImageRecords() {
		// Implementation Note: the result is cached until the selection
		// listener resets it
		if (_selectedImageRecordThresholdReached == null) {
			// Example with the defaults of 2 and 100: three selected items, one image, one text
			// and one other, give a counter of 2, so the result is true. A selection of 101 items
			// skips the loop, leaves the counter at 0 and gives false.
			int minSelectedRecords = getMinSelectedRecords();
			int maxSelectedRecords = getMaxSelectedRecords();
			Set selectionSet = getSelectedItems();
			
			int counter = 0;
			if (selectionSet.size() <= maxSelectedRecords) {
				Iterator iter = selectionSet.iterator();
				while (iter.hasNext() && (counter < maxSelectedRecords)) {
					MOMCFetchedRecordInfo recInfo = (MOMCFetchedRecordInfo)iter.next();
				    if (!isEligibleRecordType(recInfo.record()))
				    	continue;
				   	counter++;
				}
			} 
			// The result is stored until the selection listener sets the field back to null.
			_selectedImageRecordThresholdReached = new Boolean(counter >= minSelectedRecords);		
		}
		return _selectedImageRecordThresholdReached.booleanValue();
	}
	
	public Set getSelectedEligibleRecords() {
		int maxSelectedRecords = getMaxSelectedRecords();
		Set selectionSet = getSelectedItems();
		// LinkedHashSet keeps the records in the selection set's iteration order, so the compare
		// window gets them in that order.
		Set retVal = new LinkedHashSet(maxSelectedRecords);
		// A selection larger than the maximum gives an empty set rather than the first 100
		// eligible records.
		if (selectionSet.size() <= maxSelectedRecords) {
			Iterator iter = selectionSet.iterator();
			int counter = 0;
			while (iter.hasNext() && (counter < maxSelectedRecords)) {
				MOMCFetchedRecordInfo recInfo = (MOMCFetchedRecordInfo)iter.next();
				MOMCRecordInterface rec = recInfo.record();
			    if (!isEligibleRecordType(rec))
			    	continue;
				retVal.add(recInfo);
				counter++;
			}
		} 			
		return retVal;
	}
	
	/**
	 * The compare window controller is created the first time
	 * anybody asks for it.
	 */
	public MOMCCompareWindowController getCompareWindowController() {
		if (null == _compareWindowController) {
			_compareWindowController = new MOMCCompareWindowController(
				MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm()),
				connectionDocWindow());
		}
		return _compareWindowController;
	}
	
	/**
	 * If the changed records belong to this window, their cached thumbnails
	 * are cleared, their display in the compare container is updated and the
	 * compare window is repainted.
	 */
	public void recordsDidChange(MONotification notification) {
		MOUIRealm target = (MOUIRealm) notification.info().get("target");
        // Only notifications whose "target" realm lies inside this window's realm are handled. The
        // "target" entry must be present and must be a MOUIRealm.
        if (target.isDescendantOf(getWindowController().uiRealm())){
        	Map info = notification.info();
        	Collection records = (Collection) info.get("object");

        	// This creates the compare window controller if it does not exist yet.
        	MOMCCompareWindowController winController = getCompareWindowController();
        	MOMCFetchedRecordCache recCache = winController.getFetchedRecordCache();
        	// Without a fetched record cache there is nothing to refresh, and no repaint is done.
        	if (recCache != null) {
        		MOMCThumbnailCache thumbCache = recCache.thumbnailCache();
        		MOMCCompareContainer compContainer
        			= winController.getComparePanel().getCompareContainer();
        		Iterator iter = records.iterator();
        		while (iter.hasNext()) {
        			MOMCRecordInterface rec = (MOMCRecordInterface)iter.next();
        			thumbCache.clearThumbnailForRecord(rec);
        			compContainer.updateDisplayForRecord(rec);
        		}
			    // Repaints once after all changed records are updated, not once per record.
			    winController.getCompareWindow().repaint(); // force a repaint
        	}
        }
	}
	
    /**
     * Implement the MOResponderInterface
     */
    public Object nextResponder() {
        return _nextResponder;
    }
	public void setNextResponder(Object responder) {
		_nextResponder = responder;
	}

	/**
	 * Only "compareSelection" is restricted; every other message is reported as valid.
	 */
	public boolean validateMessage(String message) {
		  boolean retVal = true;
		  
		  if ("compareSelection".equals(message)) {
			  retVal = areThereEnoughSelectedImageRecords();
		  }
		  
		  return retVal;
		}

	@Override
	public void terminate() {
		// Unregistering looks up the same lazily created factory instance that was registered.
		unregisterServices();
		// If no compare window was ever requested, this creates a compare window controller only
		// to terminate it.
		getCompareWindowController().terminate();
		connectionDocWindow().removeResponder(this);
		selectionManager().removeSelectionListener(_selectionListener);
		super.terminate();
	}
	
	
    /**
     * Selections larger than this count are treated as not comparable at all.
     */
    protected int getMaxSelectedRecords() {
    	return 100;
    }
    
	protected int getMinSelectedRecords() {
		// the minimum selection request is 2
		return 2;
	}


	/**
	 * The button is built once. Its action is the shared action tracked for "compareSelection", so
	 * it works through the same message as the menu.
	 */
	protected AbstractButton getCompareToolbarButton() {
		if (_compareToolbarButton == null) {
			MOIconButton retVal = new MOIconButton();
			retVal.loadIconsForResourcePrefixAndType(
				"/com/dalnefen/merlin/client/compareui/DarkCompareToolbarIcon", "png",
				this.getClass());
			retVal.setAction(uiRealm().menuManager().sharedActionTracker().actionForMessage(
				"compareSelection"));
			retVal.setToolTipText(uiRealm().localizer().localize(this,
				COMPARE_TOOLTIP));
			retVal.setName("compareObjects");
			try {
		    	MOStyleInterface style = 
		    		MOStyleManager.sharedStyleManager().getStyleForPath("button.iconbutton.compareobjects");
		    	style.addComponent(retVal);
		    } catch(MOStyleException se) {
		    	se.printStackTrace();
		    }
			_compareToolbarButton = retVal;
		}
		return _compareToolbarButton;
	}

	protected void registerServices() {
		MOMCServiceRegistryInterface registry = getServiceRegistry();
		// The factory is registered under "COMPARE_RECORDS", but unregistration at 257 passes only
		// the factory, not this name.
		registry.registerServiceFactory("COMPARE_RECORDS",
			getCompareServiceControllerFactory());
	}
	protected void unregisterServices() {
		MOMCServiceRegistryInterface registry = getServiceRegistry();
		registry.unregisterServiceFactory(getCompareServiceControllerFactory());
	}

	/**
     * Implement MOMCServiceControllerFactoryInterface.
     */
    private class _CompareServiceFactory implements MOMCServiceControllerFactoryInterface {

        /**
         * The uiRealm argument is passed on. winController must implement
         * MOMCDatabaseViewWindowControllerInterface, or the cast throws ClassCastException.
         * docWindow and fieldUseDescriptor are not used.
         */
        public MOMCServiceControllerInterface createServiceController(
        	MOUIRealm uiRealm, Object winController, MODocWindow docWindow,
            MOMCFieldUseDescriptorInterface fieldUseDescriptor) {
            // Every created service controller shares this controller's single compare window
            // controller.
            return new MOMCCompareRecordsServiceController(uiRealm, connection(),
                ((MOMCDatabaseViewWindowControllerInterface)winController).
                fetchedRecordCache(), getCompareWindowController() );
        }
    }

    
    private class _SelectionListener implements MOSelectionListenerInterface {
        public void componentSelectionDidUpdate(MOSelectionEvent se) {
        	// no-op
        }
        public void componentWasDeselected(MOSelectionEvent se) {
        	// Deselecting can lower the count below the minimum, so the cached answer is always
        	// discarded.
        	_selectedImageRecordThresholdReached = null;
        }
        
        public void componentWasSelected(MOSelectionEvent se) {
        	if (_selectedImageRecordThresholdReached == null 
        		|| !_selectedImageRecordThresholdReached.booleanValue()) {
        		// a further selection cannot drop below a reached
        		// threshold, so the cache is only reset if it is unknown
        		// or false
        		_selectedImageRecordThresholdReached = null;
        	}
        }
    }
    
	private void _init() {
		connectionDocWindow().addResponder(this);
		// The button is inserted at position 12 of the window's toolbar, which needs that many
		// components before it.
		connectionDocWindow().getToolbar().add(getCompareToolbarButton(), 12);
		_selectionListener = new _SelectionListener();
		selectionManager().addSelectionListener(_selectionListener);
		registerServices();
	}
	
	// Instance variables
    private _SelectionListener _selectionListener;
    private Object _nextResponder;
	private MOMCServiceControllerFactoryInterface _compareServiceFactory;
	private AbstractButton _compareToolbarButton;
	/**
	 * null means the answer is unknown and must be computed again on the next query.
	 */
	private Boolean _selectedImageRecordThresholdReached = null;
	private MOMCCompareWindowController _compareWindowController;
}
