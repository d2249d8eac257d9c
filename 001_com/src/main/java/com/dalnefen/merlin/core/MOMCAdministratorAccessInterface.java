package com.dalnefen.merlin.core;

/**
* Protocol to be implemented by adapters to the Merlin Media Pool authentication
* and authorization systems
*/
public interface MOMCAdministratorAccessInterface extends MOMCCancelOperationInterface {
	///////// Public Instance Methods
	/**
	 * Returns the names of all user groups as a String array
	 */
	public String [] getAllUserGroups ();
} // MOMCAdministratorAccessInterface
