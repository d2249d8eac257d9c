package com.dalnefen.views;

/**
 * MOViewNotificationConstants
 * ... notification names and keys used by the view layer.
 */
public interface MOViewNotificationConstants
{
    // =======================================================================
	// Constants
	// ========================================================================
	
    // Notifications
    public static final String  nSheetWasHidden = "sheetWasHidden";
    /**
     * SHEET_CONTROLLER_KEY names the entry carrying the sheet controller that goes with these
     * sheet notifications.
     */
    public static final String  nSheetWillBePresented = "sheetWillBePresented";
    public static final String  SHEET_CONTROLLER_KEY = "sheetController";
    
}
