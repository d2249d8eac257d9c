package com.dalnefen.views.parameter;

/**
 * This interface defines string constants used to set up a parameter value
 * definitions notification dictionary.  Each constant defines a keyword string
 * that references an object appearing in the dictionary.
 **/
public interface MOParameterNotificationConstants {
	
	/**
	 * Notification name indicating that a parameter value editor changed.
	 */
	public static final String nParameterValueEditorDidChangeNotification = "parameterValueEditorDidChange";

	/**
	 * Notification name indicating that the selected parameter changed.
	 */
	public static final String nSelectedParameterDidChangeNotification = "selectedParameterDidChange";

	/**
	 * Notification name indicating that the selected qualifier changed.
	 */
	public static final String nSelectedQualifierDidChangeNotification = "selectedQualifierDidChange";

	/**
	 * A parameter value editor identifier string that indicates that
	 * a value editor is about to change.
	 */
	public static final String nParameterValueEditorWillChangeNotification = "parameterValueEditorWillChange";

	/**
	 * A parameter identifier string that indicates that
	 * a parameter is about to change.
	 */
	public static final String nSelectedParameterWillChangeNotification = "selectedParameterWillChange";

	/**
	 * A qualifier identifier string that indicates that
	 * a qualifier is about to change.
	 */
	public static final String nSelectedQualifierWillChangeNotification = "selectedQualifierWillChange";

	/**
	 * Key for the value editor component in a notification's info map.
	 */
	public static final String EDITOR_COMPONENT_KEY = "editorComponent";

	/**
	 * Returns a MOParameterInterface object associated with a
	 * "nSelectedParameterDidChangeNotification" or "nSelectedParameterWillChangeNotification"
	 * notification.  
	 */
	public static final String PARAMETER_KEY = "parameter";

	/**
	 * Returns a MOParameterQualifierInterface object associated with a
	 * "nSelectedQualifierDidChangeNotification" or "nSelectedQualifierWillChangeNotification" notification.
	 */
	public static final String QUALIFIER_KEY = "qualifier";

}
