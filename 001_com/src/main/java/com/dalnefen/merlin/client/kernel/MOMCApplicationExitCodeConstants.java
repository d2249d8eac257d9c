package com.dalnefen.merlin.client.kernel;

public interface MOMCApplicationExitCodeConstants
{

	/**
	 * This exit code is to be returned when the application should be relaunched.
	 */
	public static final int RELAUNCH_APPLICATION_EXIT_CODE = 78;
	
	public static final int ERROR_PURGING_CACHE_EXIT_CODE = 79;
	
	public static final int NORMAL_TERMINATION_EXIT_CODE = 0;
	/**
	 * On POSIX hosts System.exit(-1) reaches the parent process as status 255.
	 */
	public static final int ABNORMAL_TERMINATION_EXIT_CODE = -1;
	
}
