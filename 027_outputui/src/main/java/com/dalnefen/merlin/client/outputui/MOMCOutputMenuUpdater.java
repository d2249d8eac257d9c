/*
 * Fills a dynamic menu with one check-box item per remote output target reported by the
 * connection's output manager. populateMenu asks the output manager for the targets each time it
 * runs and passes them to the inherited populateWithItems. The overrides here shape the items:
 * each is a MOSharedJCheckBoxMenuItem whose text is the localized "Use " prefix followed by the
 * target's toString, and the separator hook adds nothing.
 */
package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MOSharedJCheckBoxMenuItem;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCDynamicMenuUpdater;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCOutputManagerInterface;
import com.dalnefen.merlin.core.MOMCRemoteOutputTargetInterface;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

// ----------------------------------------------------------------------
/**
Populates a JMenu with the output manager's remote output targets.
*/

public class MOMCOutputMenuUpdater extends MOMCDynamicMenuUpdater
{


  //=============================================================================
  // Constants:
  //=============================================================================

  public static final String OUTPUT_TO_TARGET_PREFIX = "Use ";


  //=============================================================================

  public MOMCOutputMenuUpdater(
                                MOUIRealm uiRealm,
                                String actionCommand,
                                MOMCConnectionInterface connection)
  {
    // The action command is handled by the base updater.
    super(uiRealm, actionCommand);
    _init(connection);
  }


  //=============================================================================

  public MOMCConnectionInterface connection()
  {
    return _connection;
  }


  //=============================================================================

  public MOMCOutputManagerInterface outputManager()
  {
    // The manager is fetched from the connection on every call; a null connection throws
    // NullPointerException here.
    return(connection().outputManager());
  }


  //=============================================================================
  // Public interface:
  //=============================================================================
  //=============================================================================
  /**
  Populates the menu with the current output targets.
  */

  public void populateMenu()
  {
    // Targets are fetched fresh on each call, so the menu reflects the output manager's current
    // list.
    final MOMCRemoteOutputTargetInterface targs[] = outputManager().getRemoteOutputTargets();
    populateWithItems(getOutputTargetObjects(targs));
  }


  //=============================================================================
  // Getting Items:
  //=============================================================================
  //=============================================================================
  /**
  Returns the objects to create menu items for.
  */

  protected Object[] getOutputTargetObjects(MOMCRemoteOutputTargetInterface[] targs)
  {
    // Returns the array unchanged; subclasses can override this to filter or reorder targets
    // before items are made.
    return(targs);
  }


  //=============================================================================
  // Menu:
  //=============================================================================
  //=============================================================================

  protected void addMenuSeparatorIfNeeded(JMenu menu)
  {
    // Overridden to do nothing, so this hook never adds a separator to the menu.
    return;
  }


  //=============================================================================
  /**
   * @param queryObj an MOMCRemoteOutputTargetInterface
   *
 */

  @Override
  protected JMenuItem createMenuItemForObject(Object queryObj, JMenu menu)
  {
    // The base item is built first and its text then replaced; a target whose toString is "Lab
    // Printer" gives "Use Lab Printer" when the prefix is not translated.
    JMenuItem retVal = super.createMenuItemForObject(queryObj, menu);
    retVal.setText(uiRealm().localizer().localize(this, OUTPUT_TO_TARGET_PREFIX)
                                       + queryObj.toString());
    return(retVal);
  }


  //=============================================================================

  protected JMenuItem createMenuItem()
  {
    // Check-box items are used so each target entry can show a checked state.
    return(new MOSharedJCheckBoxMenuItem());
  }


  //=============================================================================
  // Implementation:
  //=============================================================================

  private void _init(MOMCConnectionInterface connection)
  {
    // Kept rather than the output manager itself, so outputManager() always asks the connection
    // for its current manager.
    this._connection = connection;
  }


  //=============================================================================
  // Instance vars:
  //=============================================================================

  private MOMCConnectionInterface _connection;


}
// End: class MOMCOutputMenuUpdater
