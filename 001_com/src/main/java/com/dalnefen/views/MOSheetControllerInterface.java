package com.dalnefen.views;

import com.dalnefen.app.MOResponderContext;
import com.dalnefen.app.MOUIRealm;

import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JRootPane;

/**
 * Defines the interface for sheet controllers. Provides for specification of a responder context and root pane, and
 * provides methods for managing the presentation of sheets.
 */

interface MOSheetControllerInterface {

  // Properties ---------------------------------------------------------------

  /**
   * Returns the responder context that is associated with this sheet controller.  May return null.
   */

  public MOResponderContext responderContext ();


  /**
   * Returns the UI realm of this sheet controller.
   */

  public MOUIRealm uiRealm ();


  /**
   * Sets the UI realm for this controller.
   */

  public void setUIRealm (MOUIRealm realm);


  /**
   * Returns the anchor for sheets that will be presented.  May return null.
   */

  public JRootPane rootPane ();


  /**
   * Changes the root pane view that is the anchor for sheets.  If a sheet is currently set, the operation throws
   * an invalid state exception.
   */

  public void setRootPane (JRootPane pane) throws MOInvalidStateException;


  /**
   * Returns the sheet that is currently being displayed. Returns null if no sheet component is currently set.
   */

  public JComponent sheet ();


  /**
   * Returns the container the sheet is presented in.
   */

  public Container sheetContainer ();

  // Public Methods -----------------------------------------------------------

  /**
   * Returns true if a sheet component is being presented but the presentation is still animating.
   */

  public boolean isPresentingSheet ();


  /**
   * Presents the component as a sheet, and during the presentation, the component receives keyboard focus.  Allows
   * the subclass to decide what to do if a sheet is already being presented, whether to wait, throw an exception
   * or do something else.
   *
   * @throws MOInvalidStateException implementation dependant.
   */

  public void presentSheet (JComponent comp) throws MOInvalidStateException;


  /**
   * Presents the component as a sheet and invokes the given runnable when the presentation is finished.
   * During the presentation, the component receives keyboard focus.
   *
   * @throws MOInvalidStateException implementation dependant.
   */

  public void presentSheetAndInvoke (JComponent comp, Runnable revealTask) throws MOInvalidStateException;


  /**
   * Returns true if the sheet controller is hiding a sheet that was previously presented but the sheet removal
   * is still under way.
   */

  public boolean isHidingSheet ();


  /**
   * Hides the sheet if it was previously set as a sheet to the root pane.
   */

  public void hideSheet ();


  /**
   * Immediately removes the sheet from the screen, and does not animate the removal.
   */

  public void hideSheetImmediately ();


  /**
   * Hides the sheet if it was previously set as a sheet to the root pane, and runs the given runnable once the
   * sheet has been hidden.
   */

  public void hideSheetAndInvoke (Runnable completionTask);
} // interface MOSheetControllerInterface
