package com.dalnefen.app.osnative;

/** This is a simple class factory for the MOWindowConfigurationInterface.
 */

public class MOWindowConfigurationFactory
{
    public static MOWindowConfigurationInterface sharedWindowConfiguration(){
		// Returns the same singleton every time.
		return MOWindowConfiguration.sharedWindowConfiguration();
	} 
	}
