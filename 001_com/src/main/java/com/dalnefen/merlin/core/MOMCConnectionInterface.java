package com.dalnefen.merlin.core;

import com.dalnefen.merlin.core.event.MOMCConnectionListenerInterface;

/**
 * <code>MOMCConnectionInterface</code> describes the interface for making real connections to a
 * database server instance.
 *
 */
public interface MOMCConnectionInterface extends MOMCCancelOperationInterface {

    /**
     * <code>serverInfo</code> returns a <code>MOMCServerInfoInterface</code> object that describes
     * the server to which this connection is made.  This will be the same MOMCServerInfoInterface
     * object that was passed in when the MOMCConnectionInterface object was obtained from the
     * MOMCConnectionManager file.
     *
     * @return a <code>MOMCServerInfoInterface</code> value
     */
    MOMCServerInfoInterface serverInfo();

    /**
     * <code>serverCapabilities</code> returns an instance of a
     * <code>MOMCServerCapabilitiesInterface</code> object that may be queried to determine server
     * capabilities.
     *
     * @return a <code>MOMCServerCapabilitiesInterface</code> value
     */
    MOMCServerCapabilitiesInterface serverCapabilities();

    /**
     * <code>getAdministratorAccess</code> returns an instance of a
     * <code>MOMCAdministratorAccessInterface</code> object that may be used to administer the
     * database to which this connection is attached.
     *
     * @return a <code>MOMCAdministratorAccessInterface</code> value
     */
    MOMCAdministratorAccessInterface getAdministratorAccess();
    /**
     * <code>sessionID</code> returns an identifier for this connection object.
     *
     * @return a <code>long</code> value
     */
    long sessionID();

    /**
     * <code>isConnected</code> returns <code>true</code> if this connection is still open and
     * ready for operation.
     *
     * @return a <code>boolean</code> value
     */
    boolean isConnected();

    /**
     * <code>isConnectedToSameServer</code> returns <code>true</code> if the current connection was
     * established using the same database server instance as the given connection.
     *
     * @param connection a <code>MOMCConnectionInterface</code> object
     * @return a <code>boolean</code> value
     */

    boolean isConnectedToSameServer(MOMCConnectionInterface connection);

    /**
     * <code>retainConnection</code> increments an internal use counter for this connection.
     * Retaining a connection guarantees that it will not be closed until a corresponding
     * call to <code>releaseConnection</code> is made.
     */
    void retainConnection();

    /**
     * <code>releaseConnection</code> decrements an internal use counter for this connection,
     * and closes the connection if the counter reaches zero.
     * <p>
     */
    void releaseConnection();

    /**
     * <code>getDatabase</code> returns a MOMCDatabaseInterface instance for querying database-wide
     * informaiont.
     *
     * @return a MOMCDatabaseInterface instance.
     */
    MOMCDatabaseInterface getDatabase();

    /**
     * <code>getMessageOfTheDay</code> returns a <code>String</code> describing a message
     * of the day for the database.  Typically this message is set by adminstrators for
     * warnings, maintance, etc.
     *
     * @return a <code>String</code> value
     * @exception MOMCConnectionException if the operation is called without a connection
     */
    String getMessageOfTheDay() throws MOMCConnectionException;

    /**
     * Roots of the three collection trees available through this connection: projects, queries and
     * subjects.
     */
    MOMCProjectRootInterface getProjectCollectionsRoot ();
    
    MOMCQueryRootInterface getQueryCollectionsRoot ();
    
    // Get the root node to the database (and taxonomy in question) being used for tagging data.
    MOMCSubjectRootInterface getSubjectCollectionsRoot ();

    /**
     * The amount of time that a <code>MOMCCollectionsNodeInterface</code> should cache data
     * for in the client.
     *
     * @return time in millis.
     */
    int getCollectionsGroupCacheExpirationMillis ();
    
    /**
     * Sets collections group cache expiration duration.
     * 
     * @param expirationMillis The timeout in milliseconds for cache data.
     */
    void setCollectionsGroupCacheExpirationMillis (int expirationMillis);
    
    /**
     * Operations that can currently be canceled on this connection. cancelNextOperation acts on
     * these.
     */
    int cancelableOperationCount();
    MOMCCancelOperationInterface[] cancelableOperations();

    /* (non-jdoc)
     * @see com.dalnefen.merlin.core.MOMCCancelOperationInterface#cancelNextOperation
     */
    void cancelNextOperation();

    /**
     * Accessors for the managers bound to this connection. Each one works against this
     * connection's server.
     */
    MOMCFeedbackManagerInterface feedbackManager();
    MOMCKeywordManagerInterface keywordManager();
    MOMCInputManagerInterface inputManager();
    MOMCReservationManagerInterface reservationManager();
    MOMCOutputManagerInterface outputManager();
      MOMCPreferencesManagerInterface preferencesManager();
    MOMCThesaurusManagerInterface thesaurusManager();
    MOMCMeasurementPrefsInterface measurementPreferences();
    MOMCPrivilegesInterface privileges();
    MOMCOuttakesManagerInterface outtakesManager();
    MOMCQueryManagerInterface queryManager();
    MOMCSchemaManagerInterface schemaManager();
    MOMCTaxonomyManagerInterface taxonomyManager();
      MOMCThumbnailManagerInterface thumbnailManager();
      MOMCVersionManagerInterface getVersionManager ();
      
      MOMCAssignmentManagerInterface assignmentManager ();

      MOMCLinkManagerInterface linkManager ();
      
      MOMCBatchEditManagerInterface batchEditManager ();


    /**
     * <code>connectionListeners</code> gets all connection listeners .
     *
     * @return a <code>MOMCConnectionListenerInterface</code> value
     */
    MOMCConnectionListenerInterface[] connectionListeners ();
    
    /**
     * <code>addConnectionListener</code> adds a listener to the connection object.
     * the listener will be notified of interesting events and errors on the connection.
     *
     * @param listener a <code>MOMCConnectionListenerInterface</code> object
     */
    void addConnectionListener (MOMCConnectionListenerInterface listener);
    
    /**
     * <code>removeConnectionListener</code> removes a registered listener from
     * the connection object.  If the listener is not registered, this method has no effect.
     *
     * @param listener a <code>MOMCConnectionListenerInterface</code> object
     */
    void removeConnectionListener (MOMCConnectionListenerInterface listener);
}
