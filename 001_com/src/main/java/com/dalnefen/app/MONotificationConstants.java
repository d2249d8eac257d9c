/*
 * Names the notifications the application posts. The manager calls the listener method with the
 * same name, so each value is also a public method name taking an MONotification. The two keys
 * name info entries: a title and a text.
 */
package com.dalnefen.app;

public interface MONotificationConstants {
	
	///CONSTANTS
	
	String nApplicationDidFinishLaunching =  "applicationDidFinishLaunching";
	String nApplicationWillTerminate = "applicationWillTerminate";
	String nDocumentWasInitialized = "documentWasInitialized";
	String nDocumentWillTerminate = "documentWillTerminate";
	String nDocumentWindowWasAdded = "documentWindowWasAdded";
	String nDocumentWindowWillBeRemoved = "documentWindowWillBeRemoved";
	String nErrorOccurred = "errorOccurred";
	String nFrontDocumentWillChange = "frontDocumentWillChange";
	String nFrontDocumentDidChange = "frontDocumentDidChange";
	String nRedoWillBePerformed = "redoWillBePerformed";
	String nRedoWasPerformed = "redoWasPerformed";
	String nUndoWillBePerformed = "undoWillBePerformed";
	String nUndoWasPerformed = "undoWasPerformed";
	String nWarningOccurred = "warningOccurred";

	String OBJECT_KEY = "object";
	String OBJECT2_KEY = "object2";

}
