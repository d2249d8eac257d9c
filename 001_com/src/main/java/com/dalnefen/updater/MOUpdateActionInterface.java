package com.dalnefen.updater;

/**
 * Defines the interface implemented by all classes which handle individual update
 * action commands.
 * 
 */
public interface MOUpdateActionInterface {
    /** Returns the application name associated with this update action */
    public String applicationName();

    /** Returns the command which this update action was created to handle */
    public String command();
  
    /** Returns the arguments provided for this update action */
    public String[] arguments();
  
    /** Executes the update action represented by the adopting class */
    public void performAction() throws Exception;
}
