/*
 * Holds the message name for detaching the editor from the single view.
 */
package com.dalnefen.merlin.client.singleui;

public interface MOMCSingleViewResponderMessageConstants {
    String DETACH_EDITOR_MESSAGE = "detachEditor";    
}
