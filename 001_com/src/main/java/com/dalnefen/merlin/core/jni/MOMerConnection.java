/*
 * Keeps one logged-in session to a media server and hands out the manager objects that work
 * through it. Construction runs _init, which logs in through connect, records session ID, version
 * and capabilities, and builds the database proxy and collection roots before registering an inner
 * listener. Most managers are created lazily under _connectionLock on first request and then
 * reused. Cancelable operations announce themselves through fireCancelableOperationWillBegin and
 * fireCancelableOperationDidTerminate, and the inner listener turns those events into additions to
 * and removals from the _cancelableOps list that cancelNextOperation works from. A retain count
 * decides when releaseConnection logs out on a background thread and clears the server reference.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCAdministratorAccessInterface;
import com.dalnefen.merlin.core.MOMCAssignmentManagerInterface;
import com.dalnefen.merlin.core.MOMCAuthenticationException;
import com.dalnefen.merlin.core.MOMCBatchEditManagerInterface;
import com.dalnefen.merlin.core.MOMCCancelOperationInterface;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCDatabaseInterface;
import com.dalnefen.merlin.core.MOMCEditCategoryManagerInterface;
import com.dalnefen.merlin.core.MOMCFeedbackManagerInterface;
import com.dalnefen.merlin.core.MOMCInputManagerInterface;
import com.dalnefen.merlin.core.MOMCKeywordManagerInterface;
import com.dalnefen.merlin.core.MOMCLinkManagerInterface;
import com.dalnefen.merlin.core.MOMCMeasurementPrefsInterface;
import com.dalnefen.merlin.core.MOMCOutputManagerInterface;
import com.dalnefen.merlin.core.MOMCOuttakesManagerInterface;
import com.dalnefen.merlin.core.MOMCPreferencesManagerInterface;
import com.dalnefen.merlin.core.MOMCPrivilegesInterface;
import com.dalnefen.merlin.core.MOMCProjectRootInterface;
import com.dalnefen.merlin.core.MOMCQueryManagerInterface;
import com.dalnefen.merlin.core.MOMCQueryRootInterface;
import com.dalnefen.merlin.core.MOMCReservationManagerInterface;
import com.dalnefen.merlin.core.MOMCSchemaManagerInterface;
import com.dalnefen.merlin.core.MOMCServerCapabilitiesInterface;
import com.dalnefen.merlin.core.MOMCServerInfo;
import com.dalnefen.merlin.core.MOMCServerInfoInterface;
import com.dalnefen.merlin.core.MOMCSubjectRootInterface;
import com.dalnefen.merlin.core.MOMCTaxonomyManagerInterface;
import com.dalnefen.merlin.core.MOMCThesaurusManagerInterface;
import com.dalnefen.merlin.core.MOMCThumbnailManagerInterface;
import com.dalnefen.merlin.core.MOMCVersionManagerInterface;
import com.dalnefen.merlin.core.event.MOMCConnectionEvent;
import com.dalnefen.merlin.core.event.MOMCConnectionListenerAdapter;
import com.dalnefen.merlin.core.event.MOMCConnectionListenerInterface;
import com.dalnefen.merlin.thumb.MOMCThumbnailCache;
import com.dalnefen.merlin.thumb.MOMCThumbnailManager;
import com.dalnefen.util.MOVersion;

import java.util.LinkedList;
import java.util.List;

/**
 *  This class is a decorator of the <code>MOMerServer</code>
 *  class that implements the connection interface.
 */

 class MOMerConnection extends MOMerCancelableObject implements
        MOMCConnectionInterface {

    // PUBLIC CONSTRUCTORS //

    /**
     *  Simple constructor.
     */
    public MOMerConnection(MOMCServerInfoInterface serverInfo,
                           String password,
                           MOIIdler idler)
            throws MOMCAuthenticationException,
            MOMCCanceledException,
            MOMCConnectionException {
        // Login happens before the listener, record set helpers and thumbnail downloader are
        // built, so a failed login throws out of the constructor with none of them created.
        _init(serverInfo, password, idler);
    }

    // PUBLIC METHODS //

    /**
     *  Obtains the bridged <code>MOMerServer</code> object.
     */
    public MOMerServer getBridgedServer() {
        // Reading under _connectionLock makes this see the value written by connect or cleared by
        // releaseConnection on another thread; it returns null once the last retainer has released
        // the connection.
        synchronized (_connectionLock) {
            return (_merServer);
        }
    }

    /**
     *  Returns the version of the server this connection is logged
     *  into, in Major.Minor form.
     *
     *  @return A <code>MOVersion</code> object representing the
     *    version of this server.
     */
    public MOVersion serverVersion() {
        // Set once in connect from the server's major and minor numbers; it can be null if
        // createServerVersion received no server.
        return (_serverVersion);
    }
    
    /**
     * Created on the first call and kept for the life of the connection; unlike the manager
     * getters below, this is done without taking _connectionLock.
     */
    public MOMerCollectionsCache getCollectionsCache() {
    	if (_collectionsCache == null) {
    		_collectionsCache = new MOMerCollectionsCache(this);
    	}
    	
    	return _collectionsCache;
    }

    /**
     * Same lazy pattern as getCollectionsCache: the first call builds the manager bound to this
     * connection, and later calls return that instance.
     */
    public MOMCEditCategoryManagerInterface getEditCategoryManager() 
    {
    	if (_editCategoryManager == null) {
    		_editCategoryManager = new MOMerEditCategoryManager(this);
    	}
    	return _editCategoryManager;
    }

    /**
     * Built in _init after login, so it is non-null for any fully constructed connection.
     */
    public MOMerRecordSetFactory getRecordSetFactory() {
        return (_recordsetFactory);
    }

    /**
     * Also built in _init, but without a reference to this connection.
     */
    public MOMerRecordSetTaskProcessor getRecordSetTaskProcessor() {
        return (_recordsetTaskProcessor);
    }

    // METHODS FOR THE MERLIN INTERFACE API //

    @Override
    public MOMCServerInfoInterface serverInfo() {
        synchronized (_connectionLock) {
            return (_serverInfo);
        }
    }

    /**
     *  Returns an object that knows the server capabilities.
     */
    @Override
    public MOMCServerCapabilitiesInterface serverCapabilities() {
        // Built in connect as a MOMerServerCapabilities, which createOutputManager relies on when
        // it casts this value.
        return (_serverCapabilities);
    }

    /**
     * For a non-administrator the field stays null, so each later call repeats the privileges
     * check instead of caching the negative answer.
     */
    @Override
    public MOMCAdministratorAccessInterface getAdministratorAccess() {
        //
        // The Administrator Access interface is demand-created, and
        // only if the logged in user is actually an administrator.
        //
        if (_adminAccess == null) {
            MOMCPrivilegesInterface privs = this.privileges();
            if (privs.isAdministrator()) {
                _adminAccess = new MOMerAdministratorAccess(this);
            }
        }
        return (_adminAccess);
    }

    /**
     * Zero before login completes and again after releaseConnection logs out.
     */
    @Override
    public long sessionID() {
        synchronized (_connectionLock) {
            return (_sessionID);
        }
    }

   
    
    /**
     * Connected means only that the bridged server reference is still set; releaseConnection
     * clears it when the retain count drops to zero.
     */
    @Override
    public boolean isConnected() {
        synchronized (_connectionLock) {
            return (_merServer != null);
        }
    }

    /**
     * Uses case-sensitive String.equals on the two server names only; unique name, address and
     * port are not consulted, so two entries with equal names but different addresses count as the
     * same server.
     */
    @Override
    public boolean isConnectedToSameServer(MOMCConnectionInterface otherConnection) {
        MOMCServerInfoInterface info = this.serverInfo();
        MOMCServerInfoInterface otherInfo = otherConnection.serverInfo();

        // Servers are compared by their server name.
        if(info.serverName().equals(otherInfo.serverName())) {
            return true;
        }

        return false;
    }

    /**
     * Each call should be balanced by one releaseConnection; the count starts at zero, so a
     * connection that was never retained is logged out by its first release.
     */
    @Override
    public void retainConnection() {
        synchronized (_connectionLock) {
            ++_retainCount;
        }
    }

    /**
     * Example: two retains raise the count to 2, the first release leaves 1 and does nothing else,
     * and the second reaches 0 and logs out. The _merServer check means later releases only
     * decrement the count, which can then go below zero.
     */
    @Override
    public void releaseConnection() {
        synchronized (_connectionLock) {
            --_retainCount;
            if ((_retainCount <= 0) && (_merServer != null)) {
                //
                // The last retainer is gone: log out of the server.
                //
                this.startLogOutSequence(_merServer);

                //
                // Dispose of the thumbnail manager's resources.
                //
                if (_thumbManager instanceof MOMCThumbnailManager) {
                    // Only a thumbnail manager of this concrete type is disposed; a null field or
                    // any other implementation is skipped.
                    MOMCThumbnailManager tm = (MOMCThumbnailManager) _thumbManager;
                    tm.dispose();
                }
                // The server was handed to the log-out thread before this reference is cleared, so
                // that thread still holds it while isConnected already reports false.
                _merServer = null;
                _sessionID = 0;
            }
        }
    }

    @Override
    public MOMCDatabaseInterface getDatabase() {
        // Built in connect and never replaced, so it stays set even after the connection is
        // released.
        return (_database);
    }

    /**
     * Returns the "Message Of The Day" registered with the server.
     */
    @Override
    public String getMessageOfTheDay() throws MOMCConnectionException {
        // Needs the connection still held: after releaseConnection clears the bridged server,
        // getBridgedServer returns null here.
        return getBridgedServer().getMessageOfTheDay();
    }

    /**
     * The three collection roots are built in connect; the subject root is null when the server
     * has no subject manager.
     */
    @Override
    public MOMCProjectRootInterface getProjectCollectionsRoot() {
        return (_projectRoot);
    }

    @Override
    public MOMCQueryRootInterface getQueryCollectionsRoot() {
        return (_queryRoot);
    }

    @Override
    public MOMCSubjectRootInterface getSubjectCollectionsRoot() {
        return (_subjectRoot);
    }

    @Override
    public int getCollectionsGroupCacheExpirationMillis() {
        return (_cacheExpirationMillis);
    }

    /**
     * Stored without any range check; the default is 15000, that is 15 seconds, and within this
     * class only the getter reads it.
     */
    @Override
    public void setCollectionsGroupCacheExpirationMillis(int millis) {
        _cacheExpirationMillis = millis;
    }

    @Override
    public int cancelableOperationCount() {
        // Counts operations registered through the inner listener, that is, begun but not yet
        // terminated.
        synchronized (_cancelableOps) {
            return (_cancelableOps.size());
        }
    }

    /**
     * Returns an array filled under the lock, so callers can walk it while operations start and
     * finish on other threads.
     */
    @Override
    public MOMCCancelOperationInterface[] cancelableOperations() {
        synchronized (_cancelableOps) {
            return ((MOMCCancelOperationInterface[]) _cancelableOps.toArray(
                    new MOMCCancelOperationInterface[_cancelableOps.size()]));
        }
    }

    /**
     * Rotates the list so repeated calls walk through all pending operations: with [A, B] the
     * first call cancels A and leaves [B, A]; if A has not yet terminated and been removed, the
     * next call cancels B.
     */
    @Override
    public void cancelNextOperation() {
        MOMCCancelOperationInterface cancelObj = null;
        synchronized (_cancelableOps) {
            if (_cancelableOps.size() > 0) {
                cancelObj = (MOMCCancelOperationInterface)
                        _cancelableOps.get(0);
                if (cancelObj != null) {
                    //
                    // Move this item to the end of the list.
                    //
                    _cancelableOps.remove(0);
                    _cancelableOps.add(cancelObj);
                }
            }
        }

        // cancelOperation runs after the _cancelableOps lock is released, so the list is not held
        // while the cancel runs and can be changed by termination events meanwhile.
        if (cancelObj != null) {
            cancelObj.cancelOperation();
        }
    }

    /**
     * A flag is used rather than a null check because createFeedbackManager returns null on
     * servers without a feedback reference; the flag makes that null answer final instead of
     * retrying it on every call.
     */
    @Override
    public MOMCFeedbackManagerInterface feedbackManager() {
        synchronized (_connectionLock) {
            if (!_isFeedbackManagerInitialized) {
                _isFeedbackManagerInitialized = true;
                _feedbackManager = createFeedbackManager();
            }
            return (_feedbackManager);
        }
    }

    /**
     * The creator always returns a new object, so the null check alone makes creation happen once.
     */
    @Override
    public MOMCKeywordManagerInterface keywordManager() {
        synchronized (_connectionLock) {
            if (_keywordManager == null) {
                _keywordManager = createKeywordManager();
            }
            return (_keywordManager);
        }
    }

    @Override
    public MOMCInputManagerInterface inputManager() {
        synchronized (_connectionLock) {
            if (_inputMgr == null) {
                _inputMgr = createInputManager();
            }
            return (_inputMgr);
        }
    }

    @Override
    public MOMCReservationManagerInterface reservationManager() {
        synchronized (_connectionLock) {
            if (_reservationManager == null) {
                _reservationManager = createReservationManager();
            }
            return (_reservationManager);
        }
    }

    /**
     * Flagged like feedbackManager: null for a server without an outtakes reference, and the
     * creator is not called again.
     */
    @Override
    public MOMCOuttakesManagerInterface outtakesManager() {
        synchronized (_connectionLock) {
            if (!_isOuttakesManagerInitialized) {
                _isOuttakesManagerInitialized = true;
                _outtakesManager = createOuttakesManager();
            }
            return (_outtakesManager);
        }
    }

    /**
     * The implementation is chosen from the server capabilities on the first call and kept
     * afterwards.
     */
    @Override
    public MOMCOutputManagerInterface outputManager() {
        synchronized (_connectionLock) {
            if (_outputMgr == null) {
                _outputMgr = createOutputManager();
            }
            return (_outputMgr);
        }
    }

    @Override
    public MOMCPreferencesManagerInterface preferencesManager() {
        synchronized (_connectionLock) {
            if (_prefsManager == null) {
                _prefsManager = createPreferencesManager();
            }
            return (_prefsManager);
        }
    }

    /**
     * Flagged like feedbackManager; the result is null when the server has no topics reference.
     */
    @Override
    public MOMCTaxonomyManagerInterface taxonomyManager() {
        synchronized (_connectionLock) {
            if (!_isTaxonomyManagerInitialized) {
                _isTaxonomyManagerInitialized = true;
                _taxonomyManager = createTaxonomyManager();
            }
            return (_taxonomyManager);
        }
    }

    @Override
    public MOMCThesaurusManagerInterface thesaurusManager() {
        synchronized (_connectionLock) {
            if (_thesManager == null) {
                _thesManager = createThesaurusManager();
            }
            return (_thesManager);
        }
    }

    @Override
    public MOMCMeasurementPrefsInterface measurementPreferences() {
        synchronized (_connectionLock) {
            if (_measurementPrefs == null) {
                _measurementPrefs = new MOMerMeasurementPrefsImpl(this);
            }
            return (_measurementPrefs);
        }
    }

    /**
     * Not part of the connection interface, yet lazily created under the same lock as the
     * interface managers.
     */
    public MOMerMeasurementUtilities measurementUtilities() {
        synchronized (_connectionLock) {
            if (_measurementUtils == null) {
                _measurementUtils = new MOMerMeasurementUtilities(this);
            }
            return (_measurementUtils);
        }
    }

    /**
     * On a connection failure the exception is printed and null is returned; the field stays null,
     * so the next call tries again. getBridgedServer takes _connectionLock again, which a Java
     * monitor allows on the same thread.
     */
    @Override
    public MOMCPrivilegesInterface privileges() {
        synchronized (_connectionLock) {
            if (_privileges == null) {
                try {
                    MOMerServer server = this.getBridgedServer();
                    _privileges = new MOMerPrivileges(this,
                            server.getPrivilegesRef());
                } catch (MOMCConnectionException ce) {
                    ce.printStackTrace();
                }
            }
            return (_privileges);
        }
    }

    @Override
    public MOMCQueryManagerInterface queryManager() {
        synchronized (_connectionLock) {
            if (_queryManager == null) {
                _queryManager = createQueryManager();
            }
            return (_queryManager);
        }
    }

    @Override
    public MOMCSchemaManagerInterface schemaManager() {
        synchronized (_connectionLock) {
            if (_schemaManager == null) {
                _schemaManager = createSchemaManager();
            }
            return (_schemaManager);
        }
    }

    /**
     * createThumbnailManager uses the downloader built at the end of _init.
     */
    @Override
    public MOMCThumbnailManagerInterface thumbnailManager() {
        synchronized (_connectionLock) {
            if (_thumbManager == null) {
                _thumbManager = createThumbnailManager();
            }
            return (_thumbManager);
        }
    }

    @Override
    public MOMCAssignmentManagerInterface assignmentManager() {
        synchronized (_connectionLock) {
            if (_assignmentManager == null) {
                _assignmentManager = createAssignmentManager();
            }
            return (_assignmentManager);
        }
    }

    @Override
    public MOMCLinkManagerInterface linkManager() {

        synchronized (_connectionLock) {
            if (_linkMgr == null) {
                _linkMgr = createLinkManager();
            }
            return (_linkMgr);
        }
    }

    @Override
    public MOMCBatchEditManagerInterface batchEditManager() {

        synchronized (_connectionLock) {
            if (_batchEditMgr == null) {
                _batchEditMgr = createBatchEditManager();
            }
            return (_batchEditMgr);
        }
    }

    /**
     * Always null; this connection provides no version manager.
     */
    @Override
    public MOMCVersionManagerInterface getVersionManager() {
        return(null);
    }
    // METHODS THAT SUPPORT THE MERLIN EVENT FRAMEWORK

    @Override
    public MOMCConnectionListenerInterface[] connectionListeners() {
        // Filled under the lock; dispatchEvent walks this copy, so listeners may add or remove
        // listeners while an event is delivered.
        synchronized (_listeners) {
            return ((MOMCConnectionListenerInterface[])
                    _listeners.toArray(new MOMCConnectionListenerInterface
                            [_listeners.size()]));
        }
    }

    /**
     * Null listeners are ignored; a listener added twice is kept twice and is called twice per
     * event.
     */
    @Override
    public void addConnectionListener(MOMCConnectionListenerInterface l) {
        synchronized (_listeners) {
            if (l != null) {
                _listeners.add(l);
            }
        }
    }

    /**
     * Removes one occurrence, matched by equals; a listener that is not registered leaves the list
     * unchanged.
     */
    @Override
    public void removeConnectionListener(MOMCConnectionListenerInterface l) {
        synchronized (_listeners) {
            if (l != null) {
                _listeners.remove(l);
            }
        }
    }

    /**
     * Called as a cancelable operation starts; through the listener installed in _init this adds
     * the operation to _cancelableOps. The hasListeners check skips building the event when nobody
     * would receive it.
     */
    public void fireCancelableOperationWillBegin(MOMerCancelableObject op) {
        if (hasListeners()) {
            dispatchEvent(new MOMCConnectionEvent(
                    this, MOMCConnectionEvent.CANCELABLE_OPERATION_WILL_BEGIN_EVENT, op));
        }
    }

    /**
     * The matching end call, which takes the operation off _cancelableOps; an operation that never
     * fires it stays pending, and cancelNextOperation keeps cycling back to it.
     */
    public void fireCancelableOperationDidTerminate(MOMerCancelableObject op) {
        if (hasListeners()) {
            dispatchEvent(new MOMCConnectionEvent(
                    this, MOMCConnectionEvent.CANCELABLE_OPERATION_DID_TERMINATE_EVENT, op));
        }
    }

    // PROTECTED METHODS

    protected void addCancelableOperation(MOMCCancelOperationInterface op) {
        // Duplicates are allowed: an operation begun twice is listed twice until each termination
        // removes one entry.
        synchronized (_cancelableOps) {
            _cancelableOps.add(op);
        }
    }

    /**
     * Establishes a new connection to the server specified by the
     * <code>serverInfo</code> parameter, logging in with the username of
     * <code>serverInfo</code> and the given password.
     * 
     * @param serverInfo Information about the server to connect to.
     * @param password Password to use to log in to the server.
     * @param idler The idler that is associated with this operation.
     */
    protected void connect(MOMCServerInfoInterface serverInfo,
                           String password,
                           MOIIdler idler)
            throws MOMCAuthenticationException,
            MOMCCanceledException,
            MOMCConnectionException {
        // The whole sequence runs under _connectionLock, so other threads calling
        // getBridgedServer, serverInfo or isConnected block until login and setup finish.
        synchronized (_connectionLock) {
            // The caller's info is wrapped in a new MOMCServerInfo held by this connection; the
            // unique name below is still written to the caller's object, while the server version
            // goes only to this connection's one.
            _serverInfo = new MOMCServerInfo(serverInfo);
            MOMerServer server = new MOMerServer();
            server.setProtocol(serverInfo.protocol());
            server.setLocalName(serverInfo.serverName());
            server.setAddress(serverInfo.networkAddress());
            // intValue is called on the port, so serverInfo must supply a non-null port or this
            // throws before any login.
            server.setHttpPort(serverInfo.httpPort().intValue());
            // If logIn throws, connect exits before _merServer and _sessionID are assigned, so
            // isConnected stays false.
            server.logIn(serverInfo.username(), password, idler, null);

            // Must be set before the create calls below, which reach the server through
            // getBridgedServer.
            _merServer = server;
            _sessionID = _merServer.sessionID();
            serverInfo.setUniqueName(_merServer.uniqueName());

            //
            // Record the server version.
            //
            _serverVersion = this.createServerVersion(server);
            _serverInfo.setServerVersion(_serverVersion);

            _serverCapabilities = new MOMerServerCapabilities(this);

            //
            // Instantiate various interfaces to remote servers...
            //
            _database = this.createDatabase();
            _projectRoot = this.createProjectRoot();
            _queryRoot = this.createQueryRoot();
            _subjectRoot = this.createSubjectRoot();
        }
    }

    protected MOMerAssignmentManager createAssignmentManager() {
        return new MOMerAssignmentManager(this);
    }

    protected MOMerBatchEditManager createBatchEditManager()
    {
        return new MOMerBatchEditManager(this);
    }

    protected MOMerDbProxy createDatabase() {
        return new MOMerDbProxy(this);
    }

    /**
     * Any exception, not only a connection error, is printed and turned into a null manager.
     */
    protected MOMCFeedbackManagerInterface createFeedbackManager() {
        try {
            MOMerServer server = this.getBridgedServer();
            if (server.getFeedbackRef() == null) {
                return null;
            } else {
                return new MOMerFeedbackManager(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected MOMCKeywordManagerInterface createKeywordManager() {
        return new MOMerKeywordManager(this);
    }

    protected MOMerLinkManager createLinkManager() {
        return new MOMerLinkManager(this);
    }

    protected MOMCInputManagerInterface createInputManager() {
        return new MOMerInputManagerImpl(this);
    }

    protected MOMCOuttakesManagerInterface createOuttakesManager() {
        MOMCOuttakesManagerInterface retval = null;
        try {
            MOMerServer server = this.getBridgedServer();
            if (server.getOuttakesUtilsRef() != null) {
                retval = new MOMerOuttakesManager(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (retval);
    }

    protected MOMCOutputManagerInterface createOutputManager() {
        // Video-clipping support selects the video edit output manager, otherwise the plain one is
        // used; the cast holds because connect stores a MOMerServerCapabilities.
        if (((MOMerServerCapabilities) this.serverCapabilities()).supportsVideoClippingOutput()) {
            return new MOMerVideoEditOutputManagerImpl(this);
        } else {
            return new MOMerOutputManagerImpl(this);
        }
    }

    protected MOMCPreferencesManagerInterface createPreferencesManager() {
        return new MOMerPreferencesManager(this);
    }

    protected MOMerProjectRoot createProjectRoot()
            throws MOMCConnectionException {
        // Builds a bridged node whose id is the server's projects root node and wraps it;
        // createQueryRoot does the same with the queries root node.
        MOMerCollections collections = getBridgedServer().getCollectionsRef();
        MOMerCollectionsNode bridgedNode = new MOMerCollectionsNode();
        bridgedNode.SetId(collections.projectsRootNode());
        return new MOMerProjectRoot(this, bridgedNode);
    }

    protected MOMCQueryManagerInterface createQueryManager() {
        return new MOMerQueryManager(this);
    }

    protected MOMerQueryRoot createQueryRoot()
            throws MOMCConnectionException {
        MOMerCollections collections = getBridgedServer().getCollectionsRef();
        MOMerCollectionsNode bridgedNode = new MOMerCollectionsNode();
        bridgedNode.SetId(collections.queriesRootNode());
        return new MOMerQueryRoot(this, bridgedNode);
    }

    protected MOMCReservationManagerInterface createReservationManager() {
        return new MOMerReservationManager(this);
    }

    protected MOMCSchemaManagerInterface createSchemaManager() {
        return new MOMerSchemaManager(this);
    }

    /**
     *  Creates the MOVersion object that represents the version of the
     *  server, formatted as major.minor. Falls back to "0.0" if the
     *  version cannot be determined.
     */
    protected MOVersion createServerVersion(MOMerServer server) {
        // Example: major 5 and minor 2 give "5.2". A null server returns null without any
        // fallback; only an exception while reading or parsing the numbers leads to "0.0".
        MOVersion retVal = null;
        if (server != null) {
            try {
                String verStr = server.serverMajorVersion()
                        + "." + server.serverMinorVersion();
                retVal = new MOVersion(verStr);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    retVal = new MOVersion("0.0");
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }
        }
        return (retVal);
    }

    /**
     * Null when the server has no subject manager or the bridged server lookup fails; the failure
     * is printed, not thrown.
     */
    protected MOMCSubjectRootInterface createSubjectRoot() {
        try {
            MOMerServer server = this.getBridgedServer();
            MOMerSubjectMgr subMgr = server.getSubjectMgrRef();
            if (subMgr == null) {
                return (null);
            } else {
                return (new MOMerSubjectRoot(this));
            }
        } catch (MOMCConnectionException ce) {
            ce.printStackTrace();
        }
        return (null);
    }

    /**
     * Catches every exception, like createFeedbackManager, and answers null for it.
     */
    protected MOMCTaxonomyManagerInterface createTaxonomyManager() {
        try {
            MOMerServer server = this.getBridgedServer();
            if (server.getTopicsRef() == null) {
                return (null);
            } else {
                return (new MOMerTaxonomyManager(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (null);
    }

    protected MOMCThesaurusManagerInterface createThesaurusManager() {
        return (new MOMerThesaurusManager(this));
    }

    protected MOMCThumbnailManagerInterface createThumbnailManager() {
        // The same downloader fills both of those two parameter positions, and the cache is built
        // from this connection's server info.
        return (new MOMerThumbnailManager2(this, 
        	new MOMCThumbnailCache(this.serverInfo(),
                _thumbDownloader, _thumbDownloader,  "M5")));
    }

    /**
     * Runs on the caller's thread without holding _listeners, so a listener that adds or removes
     * listeners does not block on that monitor and does not change the array being walked.
     */
    protected void dispatchEvent(MOMCConnectionEvent e) {
        MOMCConnectionListenerInterface[] listeners = this.connectionListeners();
        int eventID = e.getID();

        for (int i=0; i<listeners.length; i++) {
            // Only CANCELABLE_OPERATION_WILL_BEGIN_EVENT and
            // CANCELABLE_OPERATION_DID_TERMINATE_EVENT are delivered. Any other ID reaches no
            // listener.
            if (eventID == MOMCConnectionEvent.CANCELABLE_OPERATION_WILL_BEGIN_EVENT) {
                listeners[i].cancelableOperationWillBegin(e);
            } else if (eventID == MOMCConnectionEvent.CANCELABLE_OPERATION_DID_TERMINATE_EVENT) {
                listeners[i].cancelableOperationDidTerminate(e);
            }
        }
    }

    /**
     * Used by the fire methods to skip building events; after _init it is true unless the inner
     * listener has been removed.
     */
    protected boolean hasListeners() {
        synchronized (_listeners) {
            return (_listeners.size() > 0);
        }
    }

    /**
     * Removes the first matching entry; removing an operation that is not listed does nothing.
     */
    protected void removeCancelableOperation(MOMCCancelOperationInterface op) {
        synchronized (_cancelableOps) {
            _cancelableOps.remove(op);
        }
    }

    protected void startLogOutSequence(MOMerServer server) {
        // The log out request is sent on a daemon thread so that the
        // caller does not wait for the server's answer.
        //
        Thread threadObj = new Thread(new _LogOutTask(server));
        // A daemon thread does not keep the JVM alive, so a log out started just before exit may
        // never reach the server.
        threadObj.setDaemon(true);
        threadObj.start();
    }

    // INNER CLASSES THAT SERVE THE NEEDS FOR THIS CONNECTION //

    /**
     *  Special event handling for this class.
     */
    private class _ConnectionListener
            extends MOMCConnectionListenerAdapter {
        @Override
        public void cancelableOperationWillBegin(MOMCConnectionEvent e) {
            // The cast relies on the event's operation implementing MOMCCancelOperationInterface;
            // any other type raises a ClassCastException here.
            MOMCCancelOperationInterface op = (MOMCCancelOperationInterface)
                    e.getOperation();
            MOMerConnection.this.addCancelableOperation(op);
        }

        @Override
        public void cancelableOperationDidTerminate(MOMCConnectionEvent e) {
            MOMCCancelOperationInterface op = (MOMCCancelOperationInterface)
                    e.getOperation();
            MOMerConnection.this.removeCancelableOperation(op);
        }
    }

    /**
     *  This class supports the log out of a connection when it is no
     *  longer needed.
     */
    private static class _LogOutTask implements Runnable {
        public _LogOutTask(MOMerServer merServer) {
            _merServer = merServer;
        }

        @Override
        public void run() {
            try {
                // A fresh cancelable object supplies the idler for the log-out call, since this
                // static class holds no reference to the connection.
                MOMerCancelableObject cancelable = new MOMerCancelableObject();
                // shutdown runs only if logOut returns normally; a MOMCConnectionException from
                // logOut is printed and ends the task.
                _merServer.logOut(cancelable.cancelIdler(), null);
                _merServer.shutdown();
            }catch (MOMCConnectionException ce) {
                ce.printStackTrace();
            }
        }
        /**
         * Once releaseConnection has cleared the connection's reference, this task holds the
         * server alone.
         */
        private MOMerServer _merServer;
    }

    // PRIVATE HELPER METHODS //

    private void _init(MOMCServerInfoInterface serverInfo, String password, MOIIdler idler)
            throws MOMCAuthenticationException,
            MOMCCanceledException,
            MOMCConnectionException {

        // Done before connect, so the idler already has this connection while the login runs.
        this.cancelIdler().setConnection(this);
        connect(serverInfo, password, idler);
        // Registered after connect, so cancelable operations fired during login reach no listener
        // and are not added to _cancelableOps.
        this.addConnectionListener(new _ConnectionListener());
        _recordsetFactory = new MOMerRecordSetFactory(this);
        _recordsetTaskProcessor = new MOMerRecordSetTaskProcessor();
        // Must exist before thumbnailManager is first called, since createThumbnailManager passes
        // it to the cache.
        _thumbDownloader = new MOMerThumbDownloader(serverInfo);
    }

    // PRIVATE ATTRIBUTES //

    private int _cacheExpirationMillis = 15000;
    /**
     * Pending cancelable operations, guarded by their own monitor rather than _connectionLock;
     * order is start order, except that cancelNextOperation moves the cancelled entry to the end.
     */
    private List _cancelableOps = new LinkedList();
    private MOMerCollectionsCache _collectionsCache;
    /**
     * Guards the server reference, session ID, server info, retain count and the lazily built
     * managers.
     */
    private Object _connectionLock = new Object();
    private MOMerDbProxy _database;
    private MOMerEditCategoryManager _editCategoryManager;
    private MOMCFeedbackManagerInterface _feedbackManager;
    private MOMCInputManagerInterface _inputMgr;
    private MOMCKeywordManagerInterface _keywordManager;
    /**
     * These three flags record that a creator has run even when it returned null.
     */
    private boolean _isFeedbackManagerInitialized;
    private boolean _isOuttakesManagerInitialized;
    private boolean _isTaxonomyManagerInitialized;
    private MOMerLinkManager _linkMgr;
    /**
     * Guarded by its own monitor; after _init it holds the inner _ConnectionListener.
     */
    private List _listeners = new LinkedList();
    private MOMerMeasurementPrefsImpl _measurementPrefs;
    private MOMerMeasurementUtilities _measurementUtils;
    private MOMerServer _merServer;
    private MOMCOuttakesManagerInterface _outtakesManager;
    private MOMCOutputManagerInterface _outputMgr;
    private MOMCPreferencesManagerInterface _prefsManager;
    private MOMerPrivileges _privileges;
    private MOMerProjectRoot _projectRoot;
    private MOMCQueryManagerInterface _queryManager;
    private MOMerQueryRoot _queryRoot;
    private MOMerRecordSetFactory _recordsetFactory;
    private MOMerRecordSetTaskProcessor _recordsetTaskProcessor;
    private MOMCReservationManagerInterface _reservationManager;
    /**
     * Incremented by retainConnection and decremented by releaseConnection under _connectionLock;
     * it may go below zero.
     */
    private int _retainCount;

    private MOMCSchemaManagerInterface _schemaManager;
    private long _sessionID;
    private MOMCServerCapabilitiesInterface _serverCapabilities;
    private MOMCServerInfo _serverInfo;
    private MOVersion _serverVersion;
    private MOMCSubjectRootInterface _subjectRoot;
    private MOMCTaxonomyManagerInterface _taxonomyManager;
    private MOMCThesaurusManagerInterface _thesManager;
    private MOMerThumbDownloader _thumbDownloader;
    private MOMCThumbnailManagerInterface _thumbManager;
    private MOMCAdministratorAccessInterface _adminAccess;
    private MOMerBatchEditManager _batchEditMgr;
    private MOMCAssignmentManagerInterface _assignmentManager;
}
