/*
 * Message names shared by the zap controller and its menu updater; the updater is built with
 * ZAP_TO_FIELD_MESSAGE, and the controller checks it in validateMessage.
 */
package com.dalnefen.merlin.client.m5ZapText;

public interface MOMCZapTextResponderMessageConstants {
  
  public static final String ZAP_TO_FIELD_MESSAGE = "zapToField";
  public static final String CHANGE_TEXT_TO_UPPER_CASE_MESSAGE = "changeTextToUpperCase";
  public static final String CHANGE_TEXT_TO_LOWER_CASE_MESSAGE = "changeTextToLowerCase";
  public static final String CHANGE_TEXT_TO_TITLE_CASE_MESSAGE = "changeTextToTitleCase";
	
}
