/*
 * Stands in for a server connection by answering every connection request locally with fixed
 * values, empty arrays, nulls or actions that do nothing, so code written against the connection
 * interface can run without a server. Most manager getters build an anonymous implementation on
 * first call and keep it in a private field, so later calls return the same object.
 * serverCapabilities, getAdministratorAccess, getDatabase, preferencesManager, privileges,
 * linkManager and batchEditManager instead build a new object on each call. The only real data is
 * the schema: two table schemas built once from the field-name constants, with lookups that ignore
 * case. No call order is required, and five getters simply return null.
 */
package com.dalnefen.merlin.core;

import com.dalnefen.merlin.core.event.MOMCCollectionsNodeListenerInterface;
import com.dalnefen.merlin.core.event.MOMCConnectionListenerInterface;
import com.dalnefen.util.MONullPreferences;
import com.dalnefen.util.MOVersion;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

/**
 * A connection that talks to no server: every manager is an empty stub.
 */
public class MOMCNullConnection implements MOMCConnectionInterface {

    //  * * * * * * Constructor  * * * * * *

    public MOMCNullConnection() {
        // Calls the Object constructor; all state lives in lazily filled fields, so construction
        // does no work beyond the empty _init hook.
        super();
        // _init is empty, so every cached manager field stays null until its getter is first
        // called.
        _init();
    }

    //  * * * * * * MOMCOperationManagerInterface Implementation  * * * * * *

    public boolean isPerformingOperation() { return false; }

    /**
     * No work ever runs in the background, so the connection never reports a running operation or
     * a pending cancel, and cancelOperation has nothing to stop. The nested managers repeat this
     * same trio of constant answers.
     */
    public boolean shouldCancel() { return false; }

    public void cancelOperation() {}

    //  * * * * * * MOMCConnectionInterface Implementation * * * * * *

    public MOMCServerInfoInterface serverInfo() {
        // Built on first call and kept, so every caller gets the same server-info object. The
        // name, host, the two integer values, the false flag and the user string are fixed and
        // never come from a server.
        if (_serverInfo == null) {
            _serverInfo = new MOMCServerInfo("NULL SERVER", "localhost", new Integer(80), new Integer(21), false, "nobody");
        }
        return _serverInfo;
    }

    /**
     * A new capabilities object is made on each call, so two results are never the same object.
     * The version is null, every feature flag is false, and the maximum number of specific fields
     * is the fixed value 93.
     */
    public MOMCServerCapabilitiesInterface serverCapabilities() {
        return new MOMCServerCapabilitiesInterface() {

            public MOVersion getVersion() { return null; }

            public boolean canExchangeMarkup()                        { return false; }
            public boolean canPerformOutputStaging()                        { return false; }
            public int     getMaxNumberOfSpecificFields()                        { return 93; }
            public boolean shouldStoreMarkupInRecordField(MOMCRecordInterface rec, String fieldName)  { return false; }
            public boolean wantsHtmlText()                        { return false; }
        };
    }

    /**
     * Returns a new administrator-access object on each call, with no background work. The group
     * list is a new three-element array on each call, so changing one returned array does not
     * affect the next.
     */
    public MOMCAdministratorAccessInterface getAdministratorAccess() {
        return new MOMCAdministratorAccessInterface() {

            public boolean  isPerformingOperation()             { return false; }
            public boolean  shouldCancel()                      { return false; }
            public void     cancelOperation()                   {}

            public String[] getAllUserGroups()                  { return new String[] { "*", "$", "MERLINUSERS"}; }

        };
    }

    /**
     * A fixed negative value that never changes and is the same for every instance of this class,
     * so it cannot tell two of these connections apart.
     */
    public long sessionID() {
        return -42;
    }

    /**
     * Reports connected for the whole life of the object, since there is no link that could drop;
     * none of its methods throws a connection exception.
     */
    public boolean isConnected() {
        return true;
    }

    /**
     * Returns false for every argument, including this same object or another instance of this
     * class, so no two connections are ever treated as sharing a server.
     */
    public boolean isConnectedToSameServer(MOMCConnectionInterface otherConnection) {
        return false;
    }

    /**
     * Retain and release keep no count and hold no resource, so unbalanced calls have no effect.
     */
    public void retainConnection() {}
    public void releaseConnection() {}

    /**
     * A new database object on each call. It claims trash support but offers no field names and
     * reports no pending field changes. commitFieldChanges returns without throwing, so saving
     * appears to succeed while storing nothing.
     */
    public MOMCDatabaseInterface getDatabase() {
        return new MOMCDatabaseInterface() {

            public boolean isPerformingOperation()              { return false; }
            public boolean shouldCancel()                       { return false; }
            public void cancelOperation()                       {}

            public boolean isTrashSupported()                        { return true; }
            public boolean hasFieldChanges()                 { return false; }
            public String[] getLargeFieldNames() { return new String[0]; }
            public String[] getSmallFieldNames() { return new String[0]; }
            public boolean  isLargeField(String fieldName)      { return false; }

            public void commitFieldChanges() throws MOMCFailureToSaveException { }

            // Each call builds another history manager. Its template entry is null, batch
            // publishing does nothing, and history lookups give an empty collection.
            public MOMCBatchRecordHistoryManagerInterface getBatchRecordHistoryManager() {
                return new MOMCBatchRecordHistoryManagerInterface() {

                    public boolean isPerformingOperation()             { return false; }
                    public boolean shouldCancel()                      { return false; }
                    public void cancelOperation()                      {}

                    public MOMCRecordHistoryInterface createHistoryTemplateEntry()                         { return null; }
                    public void                       batchPublish(MOMCRecordHistoryInterface historyTemplateEntry,
                                                                Set/*MOMCRecordInterface*/               toRecords) throws MOMCConnectionException,
                                                        MOMCCanceledException                   {}
                    // Returns a new empty, modifiable ArrayList with initial capacity one, so a
                    // caller may add to its copy without affecting later calls.
                    public Collection/*MOMCRecordHistoryInterface*/
                                                      getHistoryForRecords(Set /*MOMCRecordInterface*/
                                                                           records) throws MOMCConnectionException, MOMCCanceledException { return new ArrayList(1); }
                };
            }
        };
    }


    /**
     * A fixed message that is never fetched from anywhere; the declared connection exception is
     * never thrown.
     */
    public String getMessageOfTheDay() throws MOMCConnectionException {
        return "NULL CONNECTION!";
    }

    /**
     * Builds the project tree once: a single empty group object and a root that hands out that
     * same group for both shared and user projects. The root is then cached, so later calls return
     * the identical tree.
     */
    public MOMCProjectRootInterface getProjectCollectionsRoot() {
        if (_projectRoot == null) {
            // Local group captured by the root below, which Java allows because the variable is
            // never reassigned. It has identifier 1, no parent and no children, accepts no
            // additions, and createGroup and createChild return null.
            MOMCProjectGroupInterface emptyProjectGroup = new MOMCProjectGroupInterface() {

                public boolean isPerformingOperation()                              { return false; }
                public boolean shouldCancel()                                       { return false; }
                public void cancelOperation()                                       {}

                // Listeners are dropped, so no node-change events ever arrive. setName and
                // setOwner likewise leave the fixed name and owner strings in place.
                public void addListener(MOMCCollectionsNodeListenerInterface l)     {}
                public void removeListener(MOMCCollectionsNodeListenerInterface l)  {}
                public void invalidateCache()                                       {}
                public void setName(String name)                                    {}

                public String   getName()                                            { return "null name"; }
                public String   getOwner()                                           { return "null owner"; }
                public void     setOwner(String owner)                               { }
                public boolean  isRenameable()                                       { return false; }
                public MOMCCollectionsNodeInterface
                        getParent()                                          { return null; }
                public long     getIdentifier()                                      { return 1L; }

                public MOMCCollectionsGroupInterface
                        createGroup(String name) throws MOMCCanceledException, MOMCException
                { return null; }

                // A new zero-length array on each call, so a loop over the children ends at once.
                public MOMCCollectionsNodeInterface[] getChildren() throws MOMCException, MOMCCanceledException
                { return new MOMCCollectionsNodeInterface[0]; }

                public boolean isAddable( MOMCCollectionsNodeInterface node)         { return false; }

                public void addChild(MOMCCollectionsNodeInterface child)
                    throws MOMCException, MOMCCanceledException                 {}
                public void addChildren(MOMCCollectionsNodeInterface[] children)
                    throws MOMCException, MOMCCanceledException                 {}
                public void removeChild(MOMCCollectionsNodeInterface child)
                    throws MOMCException, MOMCCanceledException                 {}
                public void removeChildren(MOMCCollectionsNodeInterface[] children)
                    throws MOMCException, MOMCCanceledException                 {}

                public MOMCProjectNodeInterface createChild(String name)
                    throws MOMCCanceledException, MOMCException                 { return null; }
            };

            // The root has identifier 100, which sets it apart from the group's 1. Path lookups
            // return an empty path for any identifier, and both the all-users list and the
            // projects-storing-a-record list are empty.
            _projectRoot = new MOMCProjectRootInterface() {

                public boolean isPerformingOperation()                              { return false; }
                public boolean shouldCancel()                                       { return false; }
                public void cancelOperation()                                       {}

                public void addListener(MOMCCollectionsNodeListenerInterface l)     {}
                public void removeListener(MOMCCollectionsNodeListenerInterface l)  {}
                public void invalidateCache()                                       {}
                public void setName(String name)                                    {}

                public String   getName()                                            { return "null project root"; }
                public String   getOwner()                                           { return "null owner"; }
                public void     setOwner(String owner)                               { }
                public boolean  isRenameable()                                       { return false; }
                public MOMCCollectionsNodeInterface
                        getParent()                                          { return null; }
                public long     getIdentifier()                                      { return 100L; }

                public MOMCCollectionsNodeInterface[]
                        getPathToCollectionsNode(long identifier)
                            throws MOMCException, MOMCCanceledException     { return new MOMCCollectionsNodeInterface[0]; }

                // Shared and user projects are the very same object, so getSharedProjects() ==
                // getUserProjects() holds and both show the same empty group.
                public MOMCProjectGroupInterface getSharedProjects()            { return emptyProjectGroup; }
                public MOMCProjectGroupInterface  getUserProjects()             { return emptyProjectGroup; }
                public MOMCProjectGroupInterface[] getProjectRootsForAllUsers() throws MOMCException, MOMCCanceledException
                                                                                { return new MOMCProjectGroupInterface[0]; }
                public MOMCProjectNodeInterface[] getProjectsStoringRecord(MOMCRecordInterface rec) throws MOMCException,
                                                                                                            MOMCCanceledException
                                                                                { return new MOMCProjectNodeInterface[0]; }
            };
        }
        return _projectRoot;
    }
    /**
     * Mirrors the project tree: built once and cached, with one empty query group shared by the
     * shared and user slots, and a root with identifier 200 against the group's 2.
     */
    public MOMCQueryRootInterface getQueryCollectionsRoot() {
        if (_queryRoot == null) {
            MOMCQueryGroupInterface emptyQueryGroup = new MOMCQueryGroupInterface() {

                public boolean isPerformingOperation()                              { return false; }
                public boolean shouldCancel()                                       { return false; }
                public void cancelOperation()                                       {}

                public void addListener(MOMCCollectionsNodeListenerInterface l)     {}
                public void removeListener(MOMCCollectionsNodeListenerInterface l)  {}
                public void invalidateCache()                                       {}
                public void setName(String name)                                    {}

                public String   getName()                                            { return "null name"; }
                public String   getOwner()                                           { return "null owner"; }
                public void     setOwner(String owner)                               { }
                public boolean  isRenameable()                                       { return false; }
                public MOMCCollectionsNodeInterface
                    getParent()                                          { return null; }
                public long     getIdentifier()                                      { return 2L; }

                public MOMCCollectionsGroupInterface
                        createGroup(String name) throws MOMCCanceledException, MOMCException
                { return null; }

                public MOMCCollectionsNodeInterface[] getChildren() throws MOMCException, MOMCCanceledException
                    { return new MOMCCollectionsNodeInterface[0]; }

                public boolean isAddable( MOMCCollectionsNodeInterface node)         { return false; }

                public void addChild(MOMCCollectionsNodeInterface child)
                    throws MOMCException, MOMCCanceledException                 {}
                public void addChildren(MOMCCollectionsNodeInterface[] children)
                    throws MOMCException, MOMCCanceledException                 {}
                public void removeChild(MOMCCollectionsNodeInterface child)
                    throws MOMCException, MOMCCanceledException                 {}
                public void removeChildren(MOMCCollectionsNodeInterface[] children)
                    throws MOMCException, MOMCCanceledException                 {}

                // Receives the query to store but keeps nothing and returns null, so callers never
                // get a new node back.
                public MOMCQueryNodeInterface     createChild(String name, MOMCQueryInterface query)
                    throws MOMCCanceledException, MOMCException                 {return null;}
            };

            _queryRoot = new MOMCQueryRootInterface() {

                public boolean isPerformingOperation()                              { return false; }
                public boolean shouldCancel()                                       { return false; }
                public void cancelOperation()                                       {}

                public void addListener(MOMCCollectionsNodeListenerInterface l)     {}
                public void removeListener(MOMCCollectionsNodeListenerInterface l)  {}
                public void invalidateCache()                                       {}
                public void setName(String name)                                    {}

                public String   getName()                                            { return "null query root"; }
                public String   getOwner()                                           { return "null owner"; }
                public void     setOwner(String owner)                               { }
                public boolean  isRenameable()                                       { return false; }
                public MOMCCollectionsNodeInterface
                    getParent()                                          { return null; }
               public long     getIdentifier()                                      { return 200L; }

                public MOMCCollectionsNodeInterface[]
                        getPathToCollectionsNode(long identifier)
                            throws MOMCException, MOMCCanceledException     { return new MOMCCollectionsNodeInterface[0]; }

                // Unlike the project root, the query root also offers lookup by identifier. It
                // returns null for every identifier, including the root's own 200 and the group's
                // 2.
                public MOMCCollectionsNodeInterface findNodeWithIdentifier(long identifier)
                    throws MOMCException, MOMCCanceledException                 { return null; }

                public MOMCQueryGroupInterface     getSharedQueries()                   { return emptyQueryGroup; }
                public MOMCQueryGroupInterface      getUserQueries()                    { return emptyQueryGroup; }

                // A new empty array on each call, unlike the shared and user slots above, which
                // return the cached group.
                public MOMCQueryGroupInterface[]    getQueryRootsForAllUsers()          { return new MOMCQueryGroupInterface[0]; }
            };
        }
        return _queryRoot;
    }

    /**
     * No subject tree exists, so this returns null rather than an empty root, and callers must
     * check before use.
     */
    public MOMCSubjectRootInterface getSubjectCollectionsRoot() {
        return null;
    }

    /**
     * Always 1000 ms, because the setter below discards its argument; a caller that sets 5000
     * still reads back 1000.
     */
    public int getCollectionsGroupCacheExpirationMillis() {
        return 1000;
    }

   public void setCollectionsGroupCacheExpirationMillis(int millis) {}

    /**
     * No operations are ever queued: the count is zero, the list is a new empty array, and
     * cancelNextOperation finds nothing to cancel.
     */
    public int cancelableOperationCount() { return 0; }
    public MOMCCancelOperationInterface[] cancelableOperations() { return new MOMCCancelOperationInterface[0]; }
    public void cancelNextOperation() {}

    /**
     * There is no feedback manager, so this returns null on every call.
     */
    public MOMCFeedbackManagerInterface feedbackManager() { return null; }

    /**
     * Cached keyword manager with an always-empty keyword list. The count is 0, prefix searches
     * return an empty array whatever the prefix or limit, and add, remove and replace change
     * nothing, so a keyword just added is not found afterwards.
     */
    public MOMCKeywordManagerInterface keywordManager() {
        if (_kwManager == null) {
            _kwManager = new MOMCKeywordManagerInterface() {

                public boolean isPerformingOperation()                          { return false; }
                public boolean shouldCancel()                                   { return false; }
                public void cancelOperation()                                   {}

                public int  getKeywordCount() throws MOMCCanceledException, MOMCException  { return 0; }
                public String[] getKeywordsStartingWith(String startsWith, int limit) throws MOMCCanceledException, MOMCException
                                                                                { return new String[0]; }
                public void addKeyword(String keyword) throws MOMCCanceledException, MOMCException {}
                public void removeKeyword(String keyword) throws MOMCCanceledException, MOMCException {}
                public void replaceKeywordWith(String keyword, String replaceWith) throws MOMCCanceledException, MOMCException {}

            };
        }
        return _kwManager;
    }

    /**
     * Cached input manager offering no targets: both single-target getters return null and the
     * target list is empty. Uploads never read the file or use the target.
     */
    public MOMCInputManagerInterface inputManager() {

        if (_inputManager == null) {
            _inputManager = new MOMCInputManagerInterface() {

                //    Remote Targets:
                public MOMCRemoteInputTargetInterface getDefaultInputTarget() { return null; }
                public MOMCRemoteInputTargetInterface getReplaceObjectInputTarget() { return null; }
                public MOMCRemoteInputTargetInterface[] getRemoteInputTargets() { return new MOMCRemoteInputTargetInterface[0]; }

                //    Upload:
                public MOMCUploadStatusInterface uploadFileTo( File uploadFile,
                        MOMCRemoteInputTargetInterface remoteTarget ) throws MOMCConnectionException, MOMCCanceledException
                { return uploadFileTo(uploadFile, remoteTarget, null); }

                // The two-argument form passes a null parameter map to this one, so both forms
                // give the same result. Each upload returns a new status that is already complete:
                // progress 1.0, completion code 0, and waitForUpload returns 0 at once.
                public MOMCUploadStatusInterface uploadFileTo( File uploadFile,
                        MOMCRemoteInputTargetInterface remoteTarget,
                        Map parameters ) throws MOMCConnectionException, MOMCCanceledException
                {
                    return new MOMCUploadStatusInterface () {

                        public boolean isPerformingOperation()  { return false; }
                        public boolean shouldCancel()           { return false; }
                        public void cancelOperation()           {}

                        public boolean isComplete()             { return true; }
                        public int     getCompletionCode()      { return 0; }
                        public float   getProgress()            { return (float) 1.0; }
                        public int     waitForUpload() throws MOMCConnectionException, MOMCCanceledException
                        { return 0; }
                    };
                }
            };
        }
        return _inputManager;
    }

    /**
     * Cached reservation manager that never records a reservation. isReserved is false and the
     * until-date is null for any record, while the reserving-user lookup returns a fixed string
     * rather than null. Reserve and unreserve do nothing and never throw.
     */
    public MOMCReservationManagerInterface reservationManager() {
        if (_reservationManager == null) {
            _reservationManager = new MOMCReservationManagerInterface() {

                public boolean isPerformingOperation()  { return false; }
                public boolean shouldCancel()           { return false; }
                public void cancelOperation()           {}

                public boolean    isReserved(MOMCRecordInterface record)        { return false; }
                public MOMCDate   getReservedUntilDate(MOMCRecordInterface rec) { return null; }
                public String     getReservedByUser(MOMCRecordInterface record) { return "null user"; }

                public void reserveObjects(Set/*MOMCRecordInterface*/ records, Calendar until)
                    throws MOMCFailureToReserveException, MOMCCanceledException, MOMCConnectionException {}

                public void unreserveObjects(Set/*MOMCRecordInterface*/ records)
                    throws MOMCFailureToUnreserveException, MOMCCanceledException, MOMCConnectionException  {}
            };
        }
        return _reservationManager;
    }

    /**
     * Returns null on every call; there is no outtakes manager to cache.
     */
    public MOMCOuttakesManagerInterface outtakesManager() {
        return null;
    }

    /**
     * Cached output manager in which every download and output request returns null and every
     * single-target getter returns null. The target list and the production-class parameter list
     * are new empty arrays, so callers receive no URL, staging string or download status.
     */
    public MOMCOutputManagerInterface outputManager() {
        if (_outputManager == null) {
            _outputManager = new MOMCOutputManagerInterface() {

                public boolean isPerformingOperation()              { return false; }
                public boolean shouldCancel()                       { return false; }
                public void cancelOperation()                       {}

                public MOMCDownloadStatusInterface
                        requestDownloadOfRecordTo(MOMCRecordInterface record, File directory)
                            throws MOMCConnectionException, MOMCCanceledException, MOMCInvalidFieldException { return null; }


                public MOMCDownloadStatusInterface
                        requestDownloadWithNameOfRecordTo(String downloadedFilename,
                                                          MOMCRecordInterface record, File directory,
                                                          Map options)
                            throws MOMCConnectionException, MOMCCanceledException, MOMCInvalidFieldException
                                                    { return null;}


                public MOMCRemoteOutputTargetInterface
                    getFtpOutputTarget() { return null; }
                public MOMCRemoteOutputTargetInterface
                    getNleOutputTarget() { return null; }
                    public MOMCRemoteOutputTargetInterface
                        getStreamOutputTarget() { return null; }
                public MOMCRemoteOutputTargetInterface[]
                    getRemoteOutputTargets() { return new MOMCRemoteOutputTargetInterface[0];}


                public String getProductionTargetClass(MOMCRemoteOutputTargetInterface inTarget)
                    throws MOMCConnectionException {return null;}
                public String[] getParametersForProductionClass(String inClass)
                    throws MOMCConnectionException {return new String[0];}
                public URL requestOutputForRecord(MOMCRecordInterface record, MOMCRemoteOutputTargetInterface target)
                    throws MOMCConnectionException, MOMCCanceledException, MOMCInvalidFieldException {return null;}
                public URL requestOutputForRecordWithName(MOMCRecordInterface record,
                                                                MOMCRemoteOutputTargetInterface target,
                                                                String filename, Map options)
                    throws MOMCConnectionException, MOMCCanceledException, MOMCInvalidFieldException {return null;}
                public String requestStagingOfRecordData(MOMCRecordInterface record, MOMCRemoteOutputTargetInterface target)
                    throws MOMCConnectionException, MOMCCanceledException, MOMCInvalidFieldException {return null;}
                public String requestStagingOfRecordDataWithName(MOMCRecordInterface record,
                                                                MOMCRemoteOutputTargetInterface target,
                                                                String filename, Map options)
                    throws MOMCConnectionException, MOMCCanceledException, MOMCInvalidFieldException {return null;}
            };
        }
        return _outputManager;
    }

    /**
     * A new preferences manager, with its own empty category map, is created on each call.
     * Categories are therefore reused only while the caller keeps the same manager, and two calls
     * to this method hand out different category objects for the same name.
     */
    public MOMCPreferencesManagerInterface preferencesManager() {
        return new MOMCPreferencesManagerInterface() {

            public MOMCPreferencesCategoryInterface categoryWithName( String name ) {
                //  return the cached category for this name, creating it on first use.
                name = name.toLowerCase();
                // The key is the lower-cased name, so "Display" and "DISPLAY" map to the same
                // category. A null name has already thrown NullPointerException from toLowerCase
                // above.
                MOMCPreferencesCategoryInterface cat = (MOMCPreferencesCategoryInterface) _catsByName.get(name);
                if (cat == null) {
                    // The new category keeps the lower-cased name, so categoryName() returns
                    // "display" even when "Display" was asked for.
                    cat = new _PreferencesCategoryImpl(name);
                    _catsByName.put(name, cat);
                }
                  return cat;
            }
            // The group name is ignored, so every group gets the same category as
            // categoryWithName(name).
            public MOMCPreferencesCategoryInterface categoryWithNameForGroup( String name, String groupName ) { return categoryWithName(name); }

            // Field of the anonymous manager, set up when the manager is constructed, so the map
            // exists before categoryWithName can be called.
            private HashMap _catsByName = new HashMap();
        };
    }

    /**
     * Returns null; there is no taxonomy manager.
     */
    public MOMCTaxonomyManagerInterface taxonomyManager() {
        return null;
    }

    /**
     * Cached thesaurus manager with no parent words. Listing gives an empty array, and adding a
     * word returns null without storing it, so a later listing is still empty.
     */
    public MOMCThesaurusManagerInterface thesaurusManager() {
        if (_thesManager == null) {
            _thesManager = new MOMCThesaurusManagerInterface() {

                public boolean isPerformingOperation()                                      { return false; }
                public boolean shouldCancel()                                               { return false; }
                public void cancelOperation()                                               {}

                public MOMCThesaurusParentWordInterface[]
                        getParentWords() throws MOMCCanceledException, MOMCConnectionException
                            { return new MOMCThesaurusParentWordInterface[0]; }

                public MOMCThesaurusParentWordInterface
                        addParentWord(String word) throws MOMCCanceledException, MOMCConnectionException
                            { return null; }
            };
        }
        return _thesManager;
    }

    /**
     * Builds one column spec and one preferences object on first call and caches the preferences,
     * which return that same column spec every time.
     */
    public MOMCMeasurementPrefsInterface measurementPreferences() {

        if (_measurementPrefs == null) {

            // Column spec whose width and gutter are always a new zero-inch measurement; the
            // setters discard their argument. Conversions give zero both ways: 3 columns converts
            // to 0 inches, and any size converts to 0.0 columns.
            MOMCColumnSpecInterface colSpec = new MOMCColumnSpecInterface() {

                public int compareTo(Object other)      { return -1; }

                public MOMCMeasurementInterface getWidth()              { return new MOMCMeasurement(new Integer(0), new MOMCInchMeasurementUnit()); }
                public void                             setWidth(MOMCMeasurementInterface size) {}
                public MOMCMeasurementInterface getGutter()             { return new MOMCMeasurement(new Integer(0), new MOMCInchMeasurementUnit()); }
                public void                             setGutter(MOMCMeasurementInterface size) {}
                public MOMCMeasurementInterface columnsToMeasurement(double inColumns, MOMCMeasurementUnitInterface desiredUnits)
                                                                { return new MOMCMeasurement(new Integer(0), new MOMCInchMeasurementUnit()); }
                public double measurementToColumns( MOMCMeasurementInterface size ) { return 0.0; }
            };

            // Both unit flags read true and their setters ignore the new value. flush writes
            // nothing, and property-change listeners are neither stored nor notified, so
            // getPropertyChangeListeners always returns an empty array.
            _measurementPrefs = new MOMCMeasurementPrefsInterface() {

                public void flush() {}

                public boolean useTraditionalPoints() { return true; }
                public void setUseTraditionalPoints(boolean flag) {}

                public boolean useDecimalPicas() { return true; }
                public void setUseDecimalPicas(boolean flag) {}

                // A new resolution object on each call: 200 pixels per inch, shown as "200 dpi".
                // Its compareTo returns 0, so it ranks equal to any other resolution. The setter
                // ignores its argument, so the default stays 200.
                public MOMCResolutionInterface getDefaultResolution() {

                    return new MOMCResolutionInterface() {

                        public Number getPixelCount()                   { return new Integer(200); }
                        public MOMCMeasurementUnitInterface getUnit()   { return new MOMCInchMeasurementUnit(); }
                        public int compareTo(Object other)              { return 0; }
                        public String toString()                        { return "200 dpi"; }
                    };
                }
                public void setDefaultResolution(MOMCResolutionInterface res) {}

                public MOMCColumnSpecInterface getColumnDefinition() { return colSpec; }

                public PropertyChangeListener[] getPropertyChangeListeners() {return new PropertyChangeListener[0];}
                public void addPropertyChangeListener(PropertyChangeListener l) {}
                public void removePropertyChangeListener(PropertyChangeListener l) {}
            };
        }
        return _measurementPrefs;
    }

    /**
     * A new privileges object on each call in which every permission, administrator included, is
     * false, so any feature that checks a privilege stays unavailable.
     */
    public MOMCPrivilegesInterface privileges() {
        return new MOMCPrivilegesInterface() {

            public boolean isAdministrator()            { return false; }

            public boolean canProtect()                 { return false; }
            public boolean canUnprotect()               { return false; }
            public boolean canLibrarianCheck()          { return false; }
            public boolean canEdit()                    { return false; }
            public boolean canMaintainKeywordList()     { return false; }
            public boolean canEditPublicationHistory()  { return false; }
            public boolean canEditTextObjects()         { return false; }
            public boolean canDeleteObjects()           { return false; }
            public boolean canDeleteCheckedObjects()    { return false; }
            public boolean canCrop()                    { return false; }
            public boolean canEditSharedProjects()      { return false; }
            public boolean canDeleteSharedProjects()    { return false; }
            public boolean canMoveSharedProjects()      { return false; }
            public boolean canOutput()                  { return false; }
            public boolean canSaveQueries()             { return false; }
            public boolean canEditLinks()               { return false; }
            public boolean canConfigureViews()          { return false; }
            public boolean canChangePassword()          { return false; }
            public boolean canUpload()                  { return false; }
            public boolean canEditSpecialInstructions() { return false; }
        };
    }

    /**
     * Cached query manager that builds no queries: the three create methods and both submit
     * methods return null, testQuery reports 0, and the valid object types are a new empty array.
     */
    public MOMCQueryManagerInterface queryManager() {

        if (_queryManager == null) {
            _queryManager = new MOMCQueryManagerInterface() {

                public boolean isPerformingOperation()              { return false; }
                public boolean shouldCancel()                       { return false; }
                public void cancelOperation()                       {}

                public MOMCQueryInterface createQuery()
                    { return null; }
                public MOMCQueryInterface createProductionQuery()
                    { return null; }
                public MOMCQueryInterface createSearchIDQuery(Set/*String or MOMCRecordInterface*/ recsOrCimageidSet)
                    { return null; }

                public MOMCQueryValueInterface[] getValidObjectTypes()
                    { return new MOMCQueryValueInterface[0]; }

                public MOMCRecordSetInterface submitQuery( MOMCQueryInterface query ) throws MOMCQueryException
                    { return null;  }
                public MOMCRecordSetInterface submitQueryWithOptions(
                    MOMCQueryInterface query,
                    int optionFlags) throws MOMCQueryException
                    { return null; }
                public int testQuery(
                    MOMCQueryInterface query,
                    int optionFlags) throws MOMCQueryException
                { return 0; }

                // Returns 0 whatever was passed to the setter, which discards its argument.
                public int  remembersNumberOfQueries()
                    { return 0; }
                public void setRemembersNumberOfQueries( int count )
                    {}

                // Arrays.asList over a zero-length array gives a fixed-size empty list; add or
                // remove on it throws UnsupportedOperationException.
                public List/*MOMCQueryInterface*/ recentQueries()
                    { return Arrays.asList( new MOMCQueryInterface[0] ); }
            };
        }
        return _queryManager;
    }

    /**
     * On first call, builds two table schemas named arch1 and picuse from the field-name arrays
     * below and caches a manager that exposes just those two tables. Neither table is given a
     * parent schema.
     */
    public MOMCSchemaManagerInterface schemaManager() {
        if (_schemaManager == null) {
            _TableSchemaImpl arch1Table = new _TableSchemaImpl(null, "arch1", _ARCH1_FIELDS);
            _TableSchemaImpl picuseTable = new _TableSchemaImpl(null, "picuse", _PICUSE_FIELDS);

            _schemaManager = new MOMCSchemaManagerInterface() {

                public MOMCSchemaInterface getParentSchema() { return null; }
                public String getName() { return "NULL SCHEMA MANAGER"; }
                // A new array on each call, holding the same two table objects in the order arch1,
                // then picuse.
                public MOMCTableSchemaInterface[] getSchemasForAllTables() {
                    return new MOMCTableSchemaInterface[] { arch1Table, picuseTable };
                }
                // Matches table names without regard to case, so "ARCH1" finds arch1. Any other
                // name gives null, and so does null, since equalsIgnoreCase returns false for it.
                public MOMCTableSchemaInterface getSchemaForTableWithName(String name) {
                    MOMCTableSchemaInterface retVal = null;
                    if ("arch1".equalsIgnoreCase(name)) {
                        retVal = arch1Table;
                    } else if ("picuse".equalsIgnoreCase(name)) {
                        retVal = picuseTable;
                    }
                    return retVal;
                }
            };
        }
        return _schemaManager;
    }

    /**
     * Cached thumbnail manager that never produces a thumbnail. Listeners are not stored, so a
     * request for a record never leads to a callback, and rotation does nothing.
     */
    public MOMCThumbnailManagerInterface thumbnailManager() {
        if (_thumbManager == null) {
            _thumbManager = new MOMCThumbnailManagerInterface() {

                public boolean isPerformingOperation() { return false; }
                public boolean shouldCancel() { return false; }
                public void cancelOperation() {}

                public void addThumbnailListener( MOMCThumbnailListenerInterface listener ) {}
                public void removeThumbnailListener( MOMCThumbnailListenerInterface listener ) {}
                public void requestThumbnailForRecord( Object requester, MOMCRecordInterface record, String rawPath ) {}
                public void rotateThumbnailsForRecords( Set records, int orientation ) throws MOMCConnectionException, MOMCCanceledException {}
            };
        }
        return _thumbManager;
    }

    /**
     * Cached assignment manager in which every lookup and URL method returns null. The name search
     * returns null rather than an empty array, so callers must check before reading its length.
     */
    public MOMCAssignmentManagerInterface assignmentManager() {
        if (_assignmentManager == null) {
            _assignmentManager = new MOMCAssignmentManagerInterface() {

                public boolean isPerformingOperation() { return false; }
                public boolean shouldCancel() { return false; }
                public void cancelOperation() {}

                public MOMCAssignmentUserInfoInterface
                fetchAssignmentUserWithId(int userId)
                    throws MOMCConnectionException, MOMCCanceledException
                { return null; }

                public MOMCAssignmentUserInfoInterface[]
                fetchAssignmentUsersWithName(String userName, boolean isExactMatch)
                    throws MOMCConnectionException, MOMCCanceledException
                { return null; }

                public URL getURLForAssignmentIdentifier( Object assignmentId ) throws MalformedURLException, MOMCException
                { return null; }

                public URL getURLForTraxUserIdentifier( Object assignmentId ) throws MalformedURLException, MOMCException
                { return null; }

                public URL getURLForTodaysAssignments() throws MalformedURLException, MOMCException
                { return null; }

                public URL getURLForContactSearch() throws MalformedURLException, MOMCException
                { return null; }
            };
        }
        return _assignmentManager;
    }

    /**
     * A new link manager on each call. The record-set lookup returns null, and linking or
     * unlinking a set of records changes nothing.
     */
    public MOMCLinkManagerInterface linkManager() {
        return new MOMCLinkManagerInterface() {

            public boolean isPerformingOperation()  { return false; }
            public boolean shouldCancel()           { return false; }
            public void cancelOperation()           {}

            public MOMCRecordSetInterface getRecordSetForRecord( MOMCRecordInterface record ) throws MOMCCanceledException, MOMCException { return null; }

            public void linkRecords(Set/*MOMCRecordInterface*/ records) throws MOMCCanceledException, MOMCException {}
            public void unlinkRecords(Set/*MOMCRecordInterface*/ records) throws MOMCCanceledException, MOMCException {}
        };
    }

    /**
     * A new batch-edit manager on each call. Validation accepts every edit array without throwing,
     * and processing leaves every record as it was.
     */
    public MOMCBatchEditManagerInterface batchEditManager() {
        return new MOMCBatchEditManagerInterface() {

            public boolean isPerformingOperation()  { return false; }
            public boolean shouldCancel()           { return false; }
            public void cancelOperation()           {}

            public void validateEdits(MOMCEditOperationInterface[] fieldsToEdit) throws MOMCException {}
            public void processEditsForRecords(MOMCEditOperationInterface[] fieldsToEdit, Set/*MOMCRecordInterface*/ records)
                            throws MOMCCanceledException, MOMCException {}
        };
    }

    /**
     * Returns null; there is no version manager.
     */
    public MOMCVersionManagerInterface getVersionManager() {
        return null;
    }


    /**
     * Listeners are neither stored nor notified, so the list is a new empty array even right after
     * addConnectionListener.
     */
    public MOMCConnectionListenerInterface[] connectionListeners()  { return new MOMCConnectionListenerInterface[0]; }
    public void addConnectionListener( MOMCConnectionListenerInterface l ) {}
    public void removeConnectionListener( MOMCConnectionListenerInterface l ) {}

    //  * * * * * * Private Methods  * * * * * *

    private void _init() {}

    //  * * * * * * Private Members  * * * * * *

    private MOMCServerInfo _serverInfo;
    /**
     * Like _serverInfo above, each cached manager here starts null and is filled on the first call
     * to its getter, after which that getter returns the same object.
     */
    private MOMCKeywordManagerInterface _kwManager;
    private MOMCInputManagerInterface _inputManager;
    private MOMCReservationManagerInterface _reservationManager;
    private MOMCOutputManagerInterface _outputManager;
    private MOMCThesaurusManagerInterface _thesManager;
    private MOMCQueryRootInterface _queryRoot;
    private MOMCProjectRootInterface _projectRoot;
    private MOMCMeasurementPrefsInterface _measurementPrefs;
    private MOMCQueryManagerInterface _queryManager;
    private MOMCSchemaManagerInterface _schemaManager;
    private MOMCThumbnailManagerInterface _thumbManager;
    private MOMCAssignmentManagerInterface _assignmentManager;

    //  * * * * * * Constants  * * * * * *

    private static final String[] _ARCH1_FIELDS = new String [] {
        /* 00 */"CIMAGEID", "CSERVICE13", "COBJECT205", "CATEGOR215", "MINSTR240",
        /* 05 */"DATECR255", "CBYLINE280", "CITY290", "CSTATE295", "CTRY2101",
        /* 10 */"REF2103", "MHEAD2105", "CREDIT2110", "SOURCE2115", "CAPWRI2122",
        /* 15 */"IMAGE2130", "THUMB128", "THUMB512", "THUMBWEB", "SELECTP",
        /* 20 */"MUSEAGE", "HEADHIRES", "HIRES", "LIBRARIAN", "RIGHTS1",
        /* 25 */"PIXELS320", "LINES330", "INDATE", "SUPCAT220", "APCAT",
        /* 30 */"BYTITLE285", "EDITION", "PAGE", "ZONE", "SECTION",
        /* 35 */"PUBLICATION", "PUBDATE", "CORRECTED", "MACTYPE", "MACCREATOR",
        /* 40 */"INTIMEDATE", "OUTTIMEDATE", "OUTDATE", "BITFLAGS", "TAXONOMY",
        /* 45 */"PERSON", "REVCOUNT", "SUBJYEAR", "SUBJMONTH", "SUBJDAY",
        /* 50 */"TRAXID", "SCROUNGEID", "LOCKEDBY", "LOCKDATE", "CORRECTION",
        /* 55 */"LASTEDITOR", "LASTEDTIME", "ARCHIVIST", "ARCHIVEDDT", "SHARECHG",
        /* 60 */"SHARECODE", "FILECRTIME", "FILEMODTIME", "TRASH", "QUALITY",
        /* 65 */"AFFILIATE", "AIMAGEID", "FORMATS", "ROYALTIES", "DOWNLOADS",
        /* 70 */"HCSALES", "VOTES", "PRICECODES", "CAPT2120", "CKEY225",
        /* 75 */"CKEY1", "CKEY2", "CKEY3", "CKEY4", "CKEY5",
        /* 80 */"CKEY6", "CKEY7", "CKEY8", "CKEY9", "CKEY10",
        /* 85 */"TEXT", "CRYEAR", "CRHOLDER", "CRHOLDER1"
            };

     /**
      * Fifteen names for the picuse table, while the arch1 list above holds 89, with each row
      * labelled by the index of its first name. The mixed-case entry is lower-cased like the rest
      * when the table is built, so "EDITOR" and "editor" both find it. Names such as PAGE and
      * EDITION appear in both lists, but each table keeps its own map, so they do not clash.
      */
     private static final String[] _PICUSE_FIELDS = new String [] {
        /* 00 */"EXPORTDATE", "PRINTED", "PRINTWHEN", "PICUSER", "PICNOTES",
        /* 05 */"PAGE", "SECTION", "EDITION", "ZONE", "PUBLICATION",
        /* 10 */"IMGWIDTH", "IMGHEIGHT", "CFORMAT", "SCHEDUSER", "Editor"
            };

     /**
      * Table schema whose fields are all created up front from a name array and kept in a HashMap
      * keyed by lower-cased name.
      */
     private static class _TableSchemaImpl implements MOMCTableSchemaInterface
     {
         public _TableSchemaImpl( MOMCSchemaInterface parent, String tableName, String[] fields  )
         {
             _parent = parent;
             _tableName = tableName;
             // Each name is lower-cased before it becomes both the map key and the field's own
             // name, so getName on the field for "CIMAGEID" returns "cimageid". A name repeated in
             // the array would keep only the last field object created for it.
             for (int i=0; i < fields.length; i++) {
                  String field = fields[i].toLowerCase();
                  // The field's parent is this table itself, not the table's own parent, which is
                  // null for both tables built here.
                  _fieldsByName.put(field, new _FieldSchemaImpl(this, field));
             }
         }

         public String getName() { return _tableName; }
         public MOMCSchemaInterface getParentSchema() { return _parent; }

         /**
          * The order follows the HashMap, not the original array, so it can differ from the
          * constant's order. The length equals the number of distinct lower-cased names: 89 for
          * arch1 and 15 for picuse.
          */
         public MOMCFieldSchemaInterface[] getSchemasForFields()
         {
             return (MOMCFieldSchemaInterface[]) _fieldsByName.values().toArray(new MOMCFieldSchemaInterface[_fieldsByName.size()]);
         }

         /**
          * These three subsets are empty regardless of the per-field flags, so a caller building a
          * display, edit or search list from them gets nothing.
          */
         public MOMCFieldSchemaInterface[] getSchemasForDisplayableFields() { return new MOMCFieldSchemaInterface[0]; }
         public MOMCFieldSchemaInterface[] getSchemasForEditableFields()    { return new MOMCFieldSchemaInterface[0]; }
         public MOMCFieldSchemaInterface[] getSchemasForSearchableFields()  { return new MOMCFieldSchemaInterface[0]; }

         public MOMCFieldSchemaInterface getSchemaForFieldWithName(String name)
         {
             // Lower-cases the lookup name to match the keys, so case does not matter. An unknown
             // name gives null, and a null name throws NullPointerException.
             name = name.toLowerCase();
             return (MOMCFieldSchemaInterface) _fieldsByName.get(name);
         }

         private HashMap _fieldsByName = new HashMap();
         private MOMCSchemaInterface _parent;
         private String _tableName;
     }

     /**
      * Field schema that carries only a name and a parent. Every field reports String data of 32
      * bytes; is not large, sortable or a keyword; has no search descriptor; and is writable,
      * editable for all object kinds and viewable.
      */
     private static class _FieldSchemaImpl implements MOMCFieldSchemaInterface
     {
         public _FieldSchemaImpl( MOMCSchemaInterface parent, String fieldName ) { _parent = parent; _fieldName = fieldName; }

         /** Returns the name of the field. */
         public String getName() { return _fieldName; }

         /** Returns the parent schema. */
         public MOMCSchemaInterface getParentSchema() { return _parent; }

         /** Returns a description of the field. */
         public String getText() { return getName(); }

         /** Returns the corresponding java type (one of String, Integer, Float, MOMCDate). */
         public Class getDataType() { return String.class; }

         /** Returns true if the field contains a large chunk of text or binary data. */
         public boolean isLargeField() { return false; }

         /** Returns the size of the field in bytes (zero if not limited). */
         public int getDataSize() { return 32; }

         /** Returns true if the application can write to the indicated field. */
         public boolean canCommitToDatabase() { return true; }
         /**
          * Discards the flag, so canCommitToDatabase keeps returning true.
          */
         public void    setCanCommitToDatabase(Boolean canCommitFlag) {}

         /** Returns true if the field can be edited for photographic objects. */
         public boolean isEditableForPhotoObjects() { return true; }

         /** Returns true if the field can be edited for text objects. */
         public boolean isEditableForTextObjects() { return true; }

         /** Returns true if the field can be edited for other objects (or all objects if respective type methods return false). */
         public boolean isEditableForOtherObjects() { return true; }

         /** Returns true if the field can be shown in the viewer. */
         public boolean isViewable() { return true; }

         /** Returns true if the field can be sorted. */
         public boolean isSortable() { return false; }

         /** Returns true if the field represents a keyword field. */
         public boolean isKeyword() { return false; }

         /** Returns the search descriptor for the field if the field is searchable; otherwise returns a null. */
         public MOMCFieldSearchDescriptorInterface getSearchDescriptor() { return null; }

         /**
          * Returns this same instance, so the result is identical (==) to the original.
          */
         public Object clone() throws CloneNotSupportedException { return this; }

         private String _fieldName;
         private MOMCSchemaInterface _parent;
     }

     /**
      * Preference category that holds the lower-cased name it was created with and one preferences
      * object, made on the first call to preferences() and reused afterwards.
      */
     private static class _PreferencesCategoryImpl implements MOMCPreferencesCategoryInterface
     {
         public _PreferencesCategoryImpl(String name) { _name = name; }
         public String categoryName() { return _name; }
         /**
          * The MONullPreferences instance is created once per category, so repeated calls on one
          * category return the same object.
          */
         public Preferences preferences() { if (_prefs == null) _prefs = new MONullPreferences(); return _prefs; }
         /**
          * reload does nothing, since there is no stored source to read again.
          */
         public void reload() {}

         private String _name;
         private Preferences _prefs;
     }
}
