/*
 * Gives administrator queries a path to the server behind a connection. Each call looks up the
 * bridged server through connection() again, and getAllUserGroups forwards to that server, turning
 * connection failures into an empty result.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCAdministratorAccessInterface;
import com.dalnefen.merlin.core.MOMCConnectionException;

/* ====[MOMerAdministratorAccess]==============================================
 * Administrator access bridged to the server of the connection.
 */
class MOMerAdministratorAccess
  extends MOMerCancelableObject
	implements MOMCAdministratorAccessInterface
{
  /* MOMerAdministratorAccess Constructor *******************************************************/
  public MOMerAdministratorAccess(MOMerConnection connection)
  {
		super(connection);
		_init();
	}
  
  /* Implementational Methods **************************************************/
  public MOMerServer bridgedServer() { return connection().getBridgedServer(); }
  
  // ==========================================================================
  // Public Interface
  // ==========================================================================
  public String[] getAllUserGroups()
  {
  	String[] retVal= null;
  	// A MOMCConnectionException from the server is printed and replaced with an empty array, so
  	// callers cannot tell a failed lookup from a server with no groups.
  	try { retVal= bridgedServer().getAllUserGroups(); }
  	catch (MOMCConnectionException ce) {
		ce.printStackTrace();
		retVal= new String[0];
	}
    return retVal;
  }
  
  // ==========================================================================
  // Implementational Methods
  // ==========================================================================
	private void _init() {}
}
