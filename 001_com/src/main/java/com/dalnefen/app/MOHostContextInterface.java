package com.dalnefen.app;

/**
 * 	Interface version of the host context.
 */
public interface MOHostContextInterface {
	/** 
	 * 	System property containing the application's default identifier.
	 */
	public static final String APP_ID_PROPERTY = "com.dalnefen.app.id";

	/**
	 * The generic host has an empty short name, unlike the other platforms.
	 */
	public static final String GENERIC_SHORT_NAME = "";
	public static final String GENERIC_NAME = "generic";
	
	public static final String WINDOWS_SHORT_NAME = "win";
	public static final String WINDOWS_NAME = "Windows";
	
	public static final String LINUX_SHORT_NAME = "linux";
	public static final String LINUX_NAME = "Linux";
	
	public static final String MACINTOSH_SHORT_NAME = "mac";
	public static final String MACINTOSH_NAME = "Mac OS";
	
	public static final String SOLARIS_SHORT_NAME = "solaris";
	public static final String SOLARIS_NAME = "Solaris";
	
	/** Window system name in all lower-case. */
	public abstract String osShortName();
	
	/** Nice name of the host's window system. */
	public abstract String osName();
	
	/** 
	 * 	UIRealm that can be used to query properties and UI-related strings
	 * 	that are specific to the application.
	 */
	public abstract MOUIRealm applicationRealm();
	/**
	 * Replaces the realm returned by applicationRealm.
	 */
	public void setApplicationRealm(MOUIRealm realm);
	
	/**
	 * Color profile supplying the host's UI colors and the selected-control adjustment.
	 */
	public abstract MOHostColorProfileInterface colorProfile();
	
	/** The default mask for keyboard accelerators on this host. */
	public abstract int defaultAcceleratorKeyMask();
	
	/** Platform-dependent; whether window titles should show the application name. */
	public abstract boolean shouldDisplayApplicationNameInWindowTitle();
	
	/** Creates a file chooser. */
	public abstract MOFileChooserInterface createFileChooser();
}
