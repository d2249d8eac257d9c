/*
 * Presents a history query's results as a database view that cannot search the trash and describes
 * itself through a query-parameters translator. The static submit method starts a query through
 * MOMCSubmitQueryController, handing it a SubmitPicuseQueryResult that carries the schedule
 * parameter-set controller and the history config manager. That result's overridden factory method
 * builds this view type with the same two objects, which the constructor passes on to the
 * translator. The superclass must be constructed before _init runs, because the translator needs
 * the view's connection and query.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.kernel.MOMCNotificationConstants;
import com.dalnefen.merlin.client.kernel.MOMCQueryDatabaseView;
import com.dalnefen.merlin.client.kernel.MOMCSubmitQueryController;
import com.dalnefen.merlin.client.m5QuerySupport.MOMCQueryParametersTranslator;
import com.dalnefen.merlin.core.MOMCQueryInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;

public class MOMCPicuseQueryDatabaseView
    extends MOMCQueryDatabaseView
    implements MOMCNotificationConstants {

    // +++++
    // +++++ STATIC PUBLIC METHODS
    // +++++

    static public void submitQueryForDocument(MOMCDatabaseViewWindowControllerInterface winController,
                                              MOMCSearchScheduleParameterSetController  scheduledParamSetController,
                                              MOMCHistoryConfigManager            historyConfigManager,
                                              MOMCQueryInterface                  query)
    {
        // No submission flags are passed.
        int flags = 0;
        // The controller is not kept here; the result object holds what the resulting view will
        // need.
        new MOMCSubmitQueryController(winController.uiRealm(),
                                      winController.connection(),
                                      winController.getConnectionDocWindow(),
                                      query,
                                      flags,
                                      new SubmitPicuseQueryResult(winController,
                                                                  scheduledParamSetController,
                                                                  historyConfigManager));
    }

    // +++++
    // +++++ CONSTRUCTORS
    // +++++

    /**
     * Designated initializer.
     */
    public MOMCPicuseQueryDatabaseView(MOMCDatabaseViewWindowControllerInterface winController,
                                       boolean                                   isSearchingTrash,
                                       MOMCQueryInterface                        query,
                                       MOMCRecordSetInterface                       queryRecordSet,
                                       MOMCSearchScheduleParameterSetController  scheduledParamSetController,
                                       MOMCHistoryConfigManager            historyConfigManager)
    {
        super(winController,
              isSearchingTrash,
              query,
              queryRecordSet);
        // Runs after super, so connection() and getQuery() already return this view's values when
        // the translator is built.
        this._init(scheduledParamSetController,
                   historyConfigManager);
    }

    // +++++
    // +++++ ACCESSING
    // +++++

    public MOMCQueryParametersTranslator getQueryParametersTranslator()
    {
        return _translator;
    }

    // +++++
    // +++++ OVERRIDDEN (MOMCQueryDatabaseView)
    // +++++

    public boolean isTrashSearchable() {
        // Always false, whatever isSearchingTrash value was passed to the constructor.
        return false;
    }

    public String getDescription() {
        // The description comes wholly from the translator, which _init sets during construction.
        return this.getQueryParametersTranslator().getHumanReadableRepresentation();
    }

    // +++++
    // +++++ PRIVATE METHODS
    // +++++

    private void _init(MOMCSearchScheduleParameterSetController  scheduledParamSetController,
                       MOMCHistoryConfigManager            historyConfigManager)
    {
        _translator = new MOMCQueryParametersTranslator(this.connection(),
                                                        scheduledParamSetController,
                                                        this.getQuery(),
                                                        historyConfigManager);
    }

    // +++++
    // +++++ INNER CLASSES
    // +++++

    static protected class SubmitPicuseQueryResult
        extends MOMCQueryDatabaseView.SubmitQueryResult
    {
        // +++++
        // +++++ CONSTRUCTORS
        // +++++

        public SubmitPicuseQueryResult(MOMCDatabaseViewWindowControllerInterface    winController,
                                        MOMCSearchScheduleParameterSetController  scheduledParamSetController,
                                        MOMCHistoryConfigManager            historyConfigManager)
        {
            // The base result takes only the window controller, so the parameter-set controller
            // and config manager are kept in this subclass's own fields.
            super(winController);

            _paramSetController = scheduledParamSetController;
            _configManager      = historyConfigManager;
        }

        // +++++
        // +++++ OVERRIDDEN (SubmitQueryResult)
        // +++++

        public MOMCQueryDatabaseView
                createQueryDatabaseView(MOMCDatabaseViewWindowControllerInterface winController,
                                        boolean                                   isSearchingTrash,
                                        MOMCQueryInterface                        query,
                                        MOMCRecordSetInterface                       queryRecordSet)
        {
            // Overridden so the view made for the query result is this subclass, carrying forward
            // the parameter-set controller and config manager that were given to
            // submitQueryForDocument.
            return new MOMCPicuseQueryDatabaseView(winController,
                                                   isSearchingTrash,
                                                   query,
                                                   queryRecordSet,
                                                   _paramSetController,
                                                   _configManager);
        }

        // +++++
        // +++++ FIELDS
        // +++++

        // initialized by constructor
        private MOMCSearchScheduleParameterSetController  _paramSetController;
        private MOMCHistoryConfigManager            _configManager;
    }

    // +++++
    // +++++ FIELDS
    // +++++

    // initialized by _init().
    private MOMCQueryParametersTranslator _translator;
}
