package com.dalnefen.merlin.client.traxui;

import com.dalnefen.merlin.client.kernel.MOMCResponderMessageConstants;

/**
Constants for Trax command messages.
*/
public interface MOMCTraxMessageConstants extends MOMCResponderMessageConstants
{
  /**
  Constant for the "open in trax" command message.
  */
  public static final String OPEN_IN_TRAX_MESSAGE = "openInTrax";
  /**
  Constant for the "open today's assignments in trax" command message.
  */
  public static final String OPEN_TODAYS_ASSIGNMENTS_IN_TRAX_MESSAGE = "openTodaysAssignmentsInTrax";
  /**
  Constant for the "show info" message.
  */
  public static final String SHOW_INFO_MESSAGE = "showInfo";

}
