package com.dalnefen.merlin.client.m5KeywordMaintenance;

import com.dalnefen.views.MOIconButton;
import com.dalnefen.views.style.MOStyleManager;
import com.dalnefen.views.style.MOStyleException;

/**
 * Utility functions used by the keyword maintenance views.
 */
class MOMCKeywordViewUtils {
    
    /**
     * Creates an instance of `MOIconButton` and retrieves and adds the style specified
     * by `stylePath` to the new button object.
     */
    public static MOIconButton createIconButtonWithStyle(String stylePath) {
        // An anonymous subclass rather than a plain MOIconButton; each call creates a distinct
        // instance.
        MOIconButton retVal = new MOIconButton() {
        };

        try {
            MOStyleManager styleMgr = MOStyleManager.sharedStyleManager();
            // If the style lookup fails, the button is still returned, just unstyled, with the
            // stack trace printed.
            styleMgr.getStyleForPath(stylePath).addComponent(retVal);
        }
        catch (MOStyleException se) {
            se.printStackTrace();
        }
        return retVal;
    }
}
