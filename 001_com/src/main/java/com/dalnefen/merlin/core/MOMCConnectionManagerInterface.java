package com.dalnefen.merlin.core;

/**
 * <code>MOMCConnectionManagerInterface</code> is responsible for creating connection objects.
 *
 */
public interface MOMCConnectionManagerInterface extends MOMCCancelOperationInterface {

    /**
     * <code>createConnection</code> generates or reuses a connection for the given connection
     * information and password.
     *
     * @param connInfo a <code>MOMCServerInfoInterface</code> value
     * @param password a <code>String</code> value
     * @return a <code>MOMCConnectionInterface</code> value
     * @exception MOMCAuthenticationException if authentication fails
     * @exception MOMCCanceledException if the user cancels the login
     * @exception MOMCConnectionException if connection attempts fail for some other reason
     */
    MOMCConnectionInterface createConnection(MOMCServerInfoInterface connInfo,
                                              String password)
        throws MOMCAuthenticationException,
               MOMCCanceledException,
               MOMCConnectionException;

    /**
     *
     * <code>decodePasswordFromWeb</code> takes an encoded password sequence (such as
     * produced by <code>encodePasswordForWeb</code>) and converts it to a printable password
     * (this is NOT a secure operation).
     *
     * @param codified a <code>String</code> value
     * @return a <code>String</code> value
     */
    String decodePasswordFromWeb(String codified);
    /**
     * <code>encodePasswordForWeb</code> takes a printable ASCII string and converts it
     * to a form that than can be passed in a web request
     * (this is NOT a secure operation).
     *
     * @param password a <code>String</code> value
     * @return a <code>String</code> value
     */
    String encodePasswordForWeb(String password);

    /**
     * <code>terminate</code> shuts down this connection manager.
     */
    void terminate ();

}
