/*
 * String constants for named messages, grouped into quit and window requests, window arrangement,
 * document and application commands, and editing commands.
 */
package com.dalnefen.app;

public interface MOResponderMessageConstants
{
  String REQUEST_QUIT_MESSAGE			= "requestQuit";
  String REQUEST_WINDOW_CLOSE_MESSAGE		= "requestWindowClose";
  String WINDOW_CLOSED_MESSAGE			= "windowClosed";

  /**
   * Window arrangement requests, from minimizing or maximizing a window to raising the sender or
   * all windows.
   */
  String MINIMIZE_WINDOW				= "minimizeWindow";
  String MAXIMIZE_WINDOW				= "maximizeWindow";
  String BRING_SENDER_TO_FRONT			= "bringSenderToFront";
  String BRING_ALL_WINDOWS_TO_FRONT		= "bringAllWindowsToFront";

  /**
   * Document commands: open, new, save, print, page setup, URL opening and close.
   */
  String SHOW_PREFERENCES_MESSAGE			= "showPreferences";
  String SHOW_ABOUT_MESSAGE				= "showAbout";
  String OPEN_DOCUMENT_MESSAGE			= "openDocument";
  String OPEN_NAMED_DOCUMENT_MESSAGE		= "openNamedDocument";
  String NEW_DOCUMENT_MESSAGE				= "newDocument";
  String SAVE_DOCUMENT_MESSAGE			= "saveDocument";
  String SAVE_DOCUMENT_AS_MESSAGE			= "saveDocumentAs";
  String PRINT_DOCUMENT_MESSAGE			= "printDocument";
  String PRINT_NAMED_DOCUMENT_MESSAGE		= "printNamedDocument";
  String PAGE_SETUP_DOCUMENT_MESSAGE		= "pageSetupDocument";
  String OPEN_URL_MESSAGE				= "openURL";
  String CLOSE_MESSAGE				= "close";

  String PERFORM_LAST_WINDOW_CLOSED_OPERATION	= "performLastWindowClosedOperation";

  /**
   * Editing commands for selection, clipboard, undo and redo.
   */
  String SELECT_ALL_MESSAGE			= "selectAll";
  String DELETE_MESSAGE				= "delete";
  String CUT_MESSAGE				= "cut";
  String COPY_MESSAGE				= "copy";
  String PASTE_MESSAGE				= "paste";
  String UNDO_MESSAGE				= "undo";
  String REDO_MESSAGE				= "redo";
}
