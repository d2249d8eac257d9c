/*
 * Refreshes a window controller's database view on a lazily created task runner, then optionally
 * runs a completion task on the Swing event thread. updateWithCompletionTask gets an updater from
 * an overridable factory method. It queues a repopulation only when the runner has no pending
 * tasks; otherwise it queues just a step that hands the completion task to the event thread. The
 * view is read from the controller on each update, so a view swapped on the controller is used by
 * the next call.
 */
package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.views.MOMCViewNotificationConstants;
import com.dalnefen.merlin.core.MOMCDatabaseCacheInterface;
import com.dalnefen.util.MOTaskRunner;

import javax.swing.SwingUtilities;

public class MOMCDatabaseViewRepopulatorTask extends MOUIRealmOwner
    implements Runnable, MOMCViewNotificationConstants
{
    ////////////////////
    // Instance vars
    ////////////////////
    
    private MOMCDatabaseViewWindowControllerInterface _winController;

    /**
     * Created lazily by getTaskRunner, one per repopulator, so its updates run in the order they
     * were queued.
     */
    private MOTaskRunner _taskRunner;
    
    

    ////////////////////
    // Constructors
    ////////////////////
    
    public MOMCDatabaseViewRepopulatorTask(MOMCDatabaseViewWindowControllerInterface winController)
    {
        super(winController.uiRealm());
        _init(winController);
    }
    
    
    ///////////////////////////
    // Accessor methods
    ///////////////////////////
    
    public MOMCDatabaseViewWindowControllerInterface getWindowController()
    {
        return _winController;
    }
    

    public MOMCDatabaseViewInterface getDatabaseView()
    {
        return getWindowController().getDatabaseView();
    }


    /**
     * Reaches through the controller's fetched record cache to its database cache, and keeps no
     * copy here.
     */
    public MOMCDatabaseCacheInterface getRecordCache()
    {
        return getWindowController().fetchedRecordCache().databaseCache();
    }
    
    
    ///////////////////////////
    // Record retrieval methods
    ///////////////////////////
    
    public void run()
    {
        //-- run with no completion task
        updateWithCompletionTask(null);
    }
    
    
    /**
     * Example: if the runner already reports one pending task when a call arrives with task T, no
     * second repopulation is queued. Instead a step is queued behind the pending work that posts T
     * to the event thread, so T still runs after that earlier refresh.
     */
    public void updateWithCompletionTask(Runnable task)
    {
        final DatabaseViewUpdater dbUpdater = createDatabseViewUpdaterForView(getDatabaseView());
        // A subclass factory may return null, and then neither the view refresh nor the completion
        // task runs.
        if (dbUpdater != null)
        {
            Runnable updateDbViewTask = new Runnable()
            {
                public void run()
                {
                    dbUpdater.update(task);
                }
            };
            
            MOTaskRunner taskRunner = getTaskRunner();
            // Merges refresh requests that arrive while earlier work is still waiting, so a burst
            // of calls does not queue one repopulation per call.
            if (taskRunner.pendingTaskCount() == 0)
            {
                getTaskRunner().addTask(updateDbViewTask);
            }
            else if (task != null)
            {
                getTaskRunner().addTask(new Runnable()
                                        {
                                            public void run()
                                            {
                                                SwingUtilities.invokeLater(task);
                                            }
                                        });
            }
        }
    }
    

    
    ///////////////////////////
    //--  DatabaseViewUpdater
    ///////////////////////////
    
    protected class DatabaseViewUpdater
    {
        private MOMCDatabaseViewInterface _dbView;

        public DatabaseViewUpdater(MOMCDatabaseViewInterface dbView)
        {
            _dbView = dbView;
        }

        public MOMCDatabaseViewInterface getDatabaseView()
        {
            return _dbView;
        }

        public void update(Runnable task)
        {
            // Repopulation comes first so that the completion task sees the refreshed view.
            getDatabaseView().repopulateDatabaseView();
            runCompletionTask(task);
        }
        
        
        protected void runCompletionTask(Runnable task)
        {
            if (task != null)
            {
                // Runs the task at once when already on the event thread and otherwise posts it
                // there, so the task always runs on the event thread.
                if (SwingUtilities.isEventDispatchThread())
                {
                    task.run();
                }
                else
                {
                    SwingUtilities.invokeLater(task);
                }
            }
        }
    }
    
    /**
     * Hook used by updateWithCompletionTask; a subclass can override it to supply its own updater
     * for the controller's current view.
     */
    protected DatabaseViewUpdater createDatabseViewUpdaterForView(MOMCDatabaseViewInterface dbView)
    {
        return (new DatabaseViewUpdater(dbView));
    }
    

    ///////////////////////////
    // Update Methods
    ///////////////////////////

    protected MOTaskRunner getTaskRunner()
    {
        if (_taskRunner == null)
        {
            // Appends this object's toString() so that runners of separate repopulators can be
            // told apart by name, as far as toString differs per instance.
            _taskRunner = new MOTaskRunner("Database View Repopulator" + toString());
        }
        
        return _taskRunner;
    }
    
    
    private void _init(MOMCDatabaseViewWindowControllerInterface winController)
    {
        _winController = winController;
    }
}
