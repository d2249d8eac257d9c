/*
 * Represents a database view whose contents are the record set produced by a query, and provides
 * the static path for submitting such a query. submitQueryForDocument packs the trash-search and
 * new-window choices into one flags word and hands the query to a MOMCSubmitQueryController with a
 * SubmitQueryResult callback. On success that callback sets the record set's fetch direction from
 * the query's SortDirection specifier, picks a window controller and installs a view built by the
 * global, replaceable factory. Activating and deactivating a view post notifications carrying its
 * query.
 */
package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MONotification;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.core.MOMCMutableRecordSetInterface;
import com.dalnefen.merlin.core.MOMCQueryAttribute;
import com.dalnefen.merlin.core.MOMCQueryInterface;
import com.dalnefen.merlin.core.MOMCQueryManagerInterface;
import com.dalnefen.merlin.core.MOMCQuerySpecifierInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;

import java.util.HashMap;
import java.util.Map;

public class MOMCQueryDatabaseView extends MOMCAbstractDatabaseView implements MOMCNotificationConstants {

    /** Query flag identifying whether the query result should be presented
     * in a new document window. */
    public static final int PRESENT_IN_NEW_WINDOW_OPTION = Integer.MIN_VALUE;

    /** Value identifying the type of database view as one that was created from a query. */
    public static final String QUERY_TYPE_IDENTIFIER = "query";

    public interface FactoryInterface {

        /**
        * Constructs a MOMCQueryDatabaseView instance bound to the MOMCDatabaseViewWindowControllerInterface and set up to view a MOMCRecordSetInterface resulting from the submission of a MOMCQueryInterface to the connection content DB; also specifies whether the query was made on the connection trash.
        */
        public MOMCQueryDatabaseView createQueryDatabaseView(MOMCDatabaseViewWindowControllerInterface winController, boolean isSearchingTrash, MOMCQueryInterface query, MOMCRecordSetInterface queryRecordSet);

    }

    /** Retrieves the factory which is responsible for constructing MOMCQueryDatabaseView instances; the factory is a global entity for this type of instance */
    public static synchronized FactoryInterface getQueryDatabaseViewFactory() {
        // Lazily installs a default factory that calls the constructor; because the check runs on
        // every call, setting the factory to null makes the next call install the default again.
        // Both accessors synchronize on the class, so lazy creation and replacement cannot
        // interleave.
        if (_factory == null) {
            _factory = new FactoryInterface() {
                    public MOMCQueryDatabaseView createQueryDatabaseView(MOMCDatabaseViewWindowControllerInterface winController, boolean isSearchingTrash, MOMCQueryInterface query, MOMCRecordSetInterface queryRecordSet) {
                        return new MOMCQueryDatabaseView(winController, isSearchingTrash, query, queryRecordSet);
                    }
                };
        }
        return _factory;
    }

    /** Specifies the factory responsible for constructing MOMCQueryDatabaseView instances from MOMCQueryInterface and MOMCRecordSetInterface objects; this is a global entity for this type of instance */
    public static synchronized void setQueryDatabaseViewFactory(FactoryInterface queryDbViewFactory) {
        _factory = queryDbViewFactory;
    }

    /**
     * Same as the four-argument form with the result shown in the calling window.
     */
    public static void submitQueryForDocument(MOMCDatabaseViewWindowControllerInterface winController, boolean isSearchingTrash, MOMCQueryInterface query) {
        submitQueryForDocument(winController, isSearchingTrash, false, query);
    }

    /**
     * Example: searching trash without a new window gives flags = TRASH_SEARCH_OPTION; asking for
     * a new window also sets the sign bit. The submit controller is not kept; results come back
     * through the SubmitQueryResult bound to winController.
     */
    public static void submitQueryForDocument(MOMCDatabaseViewWindowControllerInterface winController, boolean isSearchingTrash, boolean presentInNewWindow, MOMCQueryInterface query) {
        int flags = 0;
        flags = flags | (isSearchingTrash ? MOMCQueryManagerInterface.TRASH_SEARCH_OPTION : 0);
        flags = flags | (presentInNewWindow ? PRESENT_IN_NEW_WINDOW_OPTION : 0);
        new MOMCSubmitQueryController(winController.uiRealm(), winController.connection(), winController.getConnectionDocWindow(), query, flags,
                                      new SubmitQueryResult(winController));
    }

    public MOMCQueryDatabaseView(MOMCDatabaseViewWindowControllerInterface winController, boolean isSearchingTrash, MOMCQueryInterface query, MOMCRecordSetInterface queryRecordSet) {
        super(winController, isSearchingTrash);
        this._init(query, queryRecordSet);

        return;
    }

    public MOMCQueryInterface getQuery() {
        return(this._query);
    }

    public String getTypeIdentifier() {
        return(QUERY_TYPE_IDENTIFIER);
    }

    /**
     * Listeners receive the realm as "target" and this view's query as "object"; deactivate posts
     * the matching "queryWasDeactivated".
     */
    public void activate() {
        MOUIRealm realm = this.uiRealm();
        Map info = new HashMap();
        info.put("target", realm);
        info.put("object", this.getQuery());
        realm.notificationManager().postNotification(new MONotification(this, "queryWasActivated", info));

        return;
    }

    public void deactivate() {
        MOUIRealm realm = this.uiRealm();
        Map info = new HashMap();
        info.put("target", realm);
        info.put("object", this.getQuery());
        realm.notificationManager().postNotification(new MONotification(this, "queryWasDeactivated", info));

        return;
    }

    public MOMCRecordSetInterface getRecordSet() {
        return(this._recordset);
    }

    /**
     * Query views report trash as searchable whether or not this one searched it.
     */
    public boolean isTrashSearchable() {
        return(true);
    }

    /**
     * Callback for one submission; it remembers the window controller that started it so results
     * can fall back to that window and errors are reported in its realm.
     */
    protected static class SubmitQueryResult implements MOMCSubmitQueryController.SubmitQueryCallback {

        public SubmitQueryResult(MOMCDatabaseViewWindowControllerInterface winController) {
            this._winController = winController;
            return ;
        }

        /**
         * Goes through the global factory, so a factory set with setQueryDatabaseViewFactory
         * decides what view is built.
         */
        public MOMCQueryDatabaseView createQueryDatabaseView(MOMCDatabaseViewWindowControllerInterface winController, boolean isSearchingTrash, MOMCQueryInterface query, MOMCRecordSetInterface queryRecordSet) {
            return(MOMCQueryDatabaseView.getQueryDatabaseViewFactory().createQueryDatabaseView(winController, isSearchingTrash, query, queryRecordSet));
        }

        /**
         * Only a SortDirection of 0 or 1 replaces the record set's own direction; any other
         * number, say 2, keeps defaultDirection, and a NumberFormatException is printed and also
         * keeps it. A query without that specifier keeps the default too.
         */
        public int getFetchDirectionForQuery(MOMCQueryInterface query, int defaultDirection) {
            int retVal = defaultDirection;
            int dir = 0;
            MOMCQuerySpecifierInterface spec = null;

            spec = query.getSpecifierForAttribute(new MOMCQueryAttribute("SortDirection"));
            if (spec != null) {
                try {
                    dir = spec.getValue().getValueAsNumber().intValue();

                    if ((dir == 1) || (dir == 0)) {
                        retVal = dir;
                    }
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }

            return(retVal);
        }

        /**
         * The record set must be a MOMCMutableRecordSetInterface, since its fetch direction is set
         * before any view is built.
         */
        public void queryWasSubmittedSuccessfully(MOMCQueryInterface query, MOMCRecordSetInterface queryRecordSet, int optionFlags) {
            boolean isSearchingTrash = (optionFlags & MOMCQueryManagerInterface.TRASH_SEARCH_OPTION) != 0;
            MOMCDatabaseViewWindowControllerInterface winController = null;

            ((MOMCMutableRecordSetInterface)queryRecordSet).setFetchDirection(this.getFetchDirectionForQuery(query, queryRecordSet.getFetchDirection()));

            winController = null;
            // A new window is tried only when the flag is set; if no connection document realm is
            // found or it yields no controller, the result goes to the original window instead.
            if ((optionFlags & PRESENT_IN_NEW_WINDOW_OPTION) != 0) {
                winController = this.presentNewDocumentWindowInRealm(MOMCConnectionDocRealm.connectionDocRealmForRealm(this._winController.uiRealm()));
            }
            if (winController == null) {
                winController = this._winController;
            }
            winController.setDatabaseView(this.createQueryDatabaseView(winController, isSearchingTrash, query, queryRecordSet));

            return;
        }

        /**
         * Reports the error's message as a general error in the originating controller's realm,
         * passing that realm for both of the first two arguments.
         */
        public void querySubmissionFailed(MOMCQueryInterface query, Throwable error) {
            MOUIRealm uiRealm = this._winController.uiRealm();
            MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, error.getMessage());

            return;
        }

        /**
         * Returns null rather than failing when there is no document realm or it cannot create a
         * "primaryWindowType" controller; otherwise the new controller's window is made visible
         * before the view is installed in it.
         */
        private MOMCDatabaseViewWindowControllerInterface presentNewDocumentWindowInRealm(MOMCConnectionDocRealm docRealm) {

            MOMCDatabaseViewWindowControllerInterface winController = null;
            if (docRealm == null) {
                return null;
            }
            winController = docRealm.createNewDocumentWindowController("primaryWindowType");
            if (winController == null) {
                return null;
            }
            winController.getConnectionDocWindow().setVisible(true);

            return(winController);
        }

        private MOMCDatabaseViewWindowControllerInterface _winController;

    }

    /** Initialization routine. */
    private void _init(MOMCQueryInterface query, MOMCRecordSetInterface queryRecordSet) {
        this._query = query;
        this._recordset = queryRecordSet;

        return;
    }

    /** Data member holding the query. */
    private MOMCQueryInterface _query;

    /** Data member holding the record set resulting from execution of the query. */
    private MOMCRecordSetInterface _recordset;

    /** Database view factory which creates the appropriate database view in response to receiving the MOMCQueryInterface and MOMCRecordSetInterface objects resulting from the submitted query */
    private static FactoryInterface _factory;

}
