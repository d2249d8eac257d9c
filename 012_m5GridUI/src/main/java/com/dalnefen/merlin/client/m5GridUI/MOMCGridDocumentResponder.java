package com.dalnefen.merlin.client.m5GridUI;

import com.dalnefen.merlin.client.kernel.MOMCWorkspaceDocumentResponder;
import com.dalnefen.merlin.client.kernel.MOMCWorkspaceWindowBasedController;

/**
 *  This class is a Document-Specific subclass of
 *  {@link MOMCWorkspaceDocumentResponder}. It handles menu commands for the
 *  grid workspace.
 */
public class MOMCGridDocumentResponder extends MOMCWorkspaceDocumentResponder {
  //
  // Constructor
  //
  
  /**
   *  Creates a responder for the supplied workspace controller.
   */
  public MOMCGridDocumentResponder (MOMCWorkspaceWindowBasedController controller) {
    // The controller is handed to the superclass, which is what activateWorkspace later acts on.
    super(controller);
  }//end MOMCGridDocumentResponder
  
  //
  // Menu Item Actions
  //
  
  /**  
    This method is the action method for a menu item. It activates the
    workspace of this responder.
  */
  public void goToGalleryView (Object sender) {
    // Hand this message down to this responder's workspace to act upon.
    activateWorkspace();
  }
  
  //
  // Private Methods
  //
  private void _init () {}
  
}//end MOMCGridDocumentResponder
