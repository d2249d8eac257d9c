/*
 * Adds and removes usage-history entries on the shared pick-use add/remove panel. It supplies only
 * localized texts and the list header component.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;

import javax.swing.JComponent;

/**
 * Add/remove panel for usage history entries.
 */

public class MOMCHistoryAddRemovePanel
    extends MOMCAbstractPicuseAddRemovePanel
{

  // ******************************************************* Creation & Initialization **************************************************************

  public MOMCHistoryAddRemovePanel(MOUIRealm uiRealm)
  {

    super(uiRealm);

    _init();

  }

  // *********************************************************** Overriding MOMCAbstractPicuseAddRemovePanel Methods ***************************************************

  public String getAddButtonToolTip()
  {
    // The constants below serve as localizer keys looked up against this panel.
    return uiRealm().localizer().localize(this, ADD_TOOLTIP);
  }

  public String getRemoveButtonToolTip()
  {
    return uiRealm().localizer().localize(this, REMOVE_TOOLTIP);
  }

  public String getHeaderLabelText()
  {
    return uiRealm().localizer().localize(this, HISTORY_LIST_HEADER);
  }

  public JComponent createPicuseHeaderPanel()
  {
    // Uses the base panel's stock header rather than a history-specific one.
    return new MOMCAbstractPicuseAddRemovePanel.ListHeaderPanel(uiRealm());
  }

  // ***************************************************** Internal (private) Methods ******

  private void _init() {

  }

  // ******************************************************* Class Variables *********************************************************

  public static final String ADD_TOOLTIP = "Add history entry";
  public static final String REMOVE_TOOLTIP = "Remove history entry";
  /**
   * The header and tooltip keys are public, so other code can refer to the same localizer entries.
   */
  public static final String HISTORY_LIST_HEADER = "Usage History";

}
