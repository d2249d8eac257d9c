package com.dalnefen.merlin.client.compareui;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

/**
 * Installs a drop target on a component and passes accepted drops on
 * to a delegate.
 * <p>
 * Note that a flavor is only accepted if its mime type equals an accepted
 * flavor's and its representation class is assignable to that flavor's.
 */
public class MOMCDropAdapter {

  public MOMCDropAdapter(
  	 Component dropComponent,
     DropTargetDelegateInterface delegate,
     DataFlavor[] acceptsDataFlavors,
     int dropActions) {
       _init(dropComponent, delegate, acceptsDataFlavors, dropActions);
     }
  


  public Component getDropComponent() {
    return _dropComponent;
  }
  
  public DropTargetDelegateInterface getDropTargetDelegate() {
    return _dropTargetDelegate;
  }
  
  public int getDropActions() {
    return _dropActions;
  }


  public DataFlavor[] getAcceptsDataFlavors() {
    return _acceptsDataFlavors;
  }


  /**
   * Returns false if the accepted flavors array is empty; a null array throws a
   * NullPointerException.
   */
  public boolean acceptsDataFlavor(DataFlavor flavor) {
    boolean retVal = false;
    DataFlavor[] validFlavors = getAcceptsDataFlavors();
    for (int i = 0; (!retVal) && (i < validFlavors.length); i++) {
      if (isFlavorCompatibleWithFlavor(flavor, validFlavors[i])) 
        retVal = true;
    }
    return retVal;
  }

  /**
   * Returns the first offered flavor, in the drag source's order, that matches any accepted
   * flavor, or null.
   */
  public DataFlavor getAppropriateDataFlavor(DataFlavor[] flavors) {
    DataFlavor retVal = null;
    for (int i = 0; (retVal==null) && (i < flavors.length); i++) {
      if (acceptsDataFlavor(flavors[i]))
        retVal = flavors[i];
    }
    return retVal;
  }
  protected DropTarget createDropTarget() {
    // Builds an active drop target that only allows the configured drop actions.
    return new DropTarget(getDropComponent(), 
    	getDropActions(), new _DropTargetListener(), true);
  }

  protected boolean isFlavorCompatibleWithFlavor(
    DataFlavor target, DataFlavor reference) {
      boolean retVal = false;
      // first make sure that the mimeTypes are compatible
      if (reference.isMimeTypeEqual(target)) {
        Class testClass = target.getRepresentationClass();
        Class refClass = reference.getRepresentationClass();
        // The offered representation class may be a subclass of the accepted one, but not a
        // superclass.
        if (refClass.isAssignableFrom(testClass)) 
          retVal = true;
      }
      return retVal;
  }
  
  public static interface DropTargetDelegateInterface {
    public void dragWasRejected(MOMCDropAdapter adapter);
    public boolean dragWithFlavorsWillBeAccepted(MOMCDropAdapter adapter,
      DataFlavor[] flavors, Point point);
    public boolean processImport(MOMCDropAdapter adapter, Transferable transferable);
  }
  private class _DropTargetListener extends DropTargetAdapter {

    @Override
    public void dragExit(DropTargetEvent e) {
      // Leaving the component counts as a rejection, so the delegate can clear any drag feedback.
      DropTargetDelegateInterface delegate = getDropTargetDelegate();
      delegate.dragWasRejected(MOMCDropAdapter.this);
    }
    @Override
    public void dragOver(DropTargetDragEvent e) {
      DataFlavor[] flavors = e.getCurrentDataFlavors();
      DropTargetDelegateInterface delegate = getDropTargetDelegate();
      // acceptsDataFlavors is checked against the flavors coming in the
      // event, if not null, then pass control to the delegate, who will
      // implement logic.  in the event that the drag is rejected, the
      // delegate is told so.
      if (getAppropriateDataFlavor(flavors) != null && 
      		delegate.dragWithFlavorsWillBeAccepted(MOMCDropAdapter.this,
      		flavors, e.getLocation()))
        e.acceptDrag(getDropActions());
      else {
        delegate.dragWasRejected(MOMCDropAdapter.this);
        e.rejectDrag();
      }
    }
    @Override
    public void drop(DropTargetDropEvent e) {
      DataFlavor[] flavors = e.getCurrentDataFlavors();
      DropTargetDelegateInterface delegate = getDropTargetDelegate();
      // acceptsDataFlavors is checked against the flavors coming in the
      // event, if not null, then pass control to the delegate, who will
      // implement logic.  in the event that the drop is rejected, the
      // delegate is told so.
      if (getAppropriateDataFlavor(flavors) != null && 
      		delegate.dragWithFlavorsWillBeAccepted(MOMCDropAdapter.this,
      		flavors, e.getLocation())) {
      	Transferable t = e.getTransferable();
        // The drop has to be accepted before the transfer data is read in processImport; the
        // delegate's result reports success to the drag source.
        e.acceptDrop(getDropActions());
        //  the drop is completed with the result of the delegate's import
        e.dropComplete(delegate.processImport(MOMCDropAdapter.this, t));
      } else {
        delegate.dragWasRejected(MOMCDropAdapter.this);
        e.rejectDrop();
      }
    }
   
  }
  
  
  private void _init(Component dropComponent, 
		  	DropTargetDelegateInterface delegate, 
		  	DataFlavor[] acceptsDataFlavors,
		  	int dropActions) {
  	_dropComponent = dropComponent;
    _acceptsDataFlavors = acceptsDataFlavors;
    _dropTargetDelegate = delegate;
    _dropActions = dropActions;
    // Installs the drop target as soon as the adapter is built, replacing any drop target the
    // component already had.
    dropComponent.setDropTarget(this.createDropTarget());
  }
  
  // Instance variables
  private int _dropActions = DnDConstants.ACTION_COPY;
  private DataFlavor[] _acceptsDataFlavors;
  private Component _dropComponent;
  private DropTargetDelegateInterface _dropTargetDelegate;
}
