/*
 * Commits pending field edits of a connection's database and reports the outcome through the UI
 * realm's notification manager. canSave and save both ask the connection's database whether field
 * changes exist. save then runs a _CommitChangesTask, either on the lazily created task runner or
 * inline in the caller's thread. The task retains the connection when it is built, releases it
 * when run ends, and posts a success or failure notification on the Swing event thread. Two
 * instances are equal when they wrap equal connections, and hashCode follows the connection too.
 */
package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCDatabaseInterface;
import com.dalnefen.merlin.core.MOMCFailureToSaveException;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOTaskRunner;

import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

public class MOMCDatabaseFieldSavable extends MOUIRealmOwner
    implements MOMCSavableInterface,
               MOMCNotificationConstants
{
    //////////////////////
    // Instance Variables
    //////////////////////

    private MOMCConnectionInterface _connection;
    
    /**
     * Created on first use by getTaskRunner and then reused, so every asynchronous commit from
     * this instance goes through the same runner.
     */
    private MOTaskRunner _taskRunner;



    ////////////////////
    // Constructors
    ////////////////////
    
    public MOMCDatabaseFieldSavable(MOUIRealm uiRealm, MOMCConnectionInterface connection)
    {
        super(uiRealm);
        _init(connection);
    }
    
    
    //////////////////////
    // Accessor methods
    //////////////////////
    
    public MOMCConnectionInterface connection()
    {
        return _connection;
    }
    
    
    //////////////////////////////////////
    // MOMCSavableInterface methods
    //////////////////////////////////////

    public boolean canSave()
    {
        // Asks the database on each call and caches nothing, so the answer can change between
        // canSave and save.
        return connection().getDatabase().hasFieldChanges();
    }
    
    
    /**
     * The options map must not be null, because it is read without a check. Only its "async" entry
     * is read, and that entry must hold a Boolean or the cast fails.
     */
    public void save(Map options)
        throws Exception
    {
        MOMCDatabaseInterface db = connection().getDatabase();
        if (db.hasFieldChanges())
        {
            //-- fields have changed, so commit them
            Boolean asyncFlag = (Boolean)options.get("async");
            // A missing "async" entry counts as true, so an empty map commits in the background.
            // An entry of false blocks the caller until the commit and its error handling finish.
            if (asyncFlag == null ||
                asyncFlag.booleanValue())
            {
                //-- run commit in background thread
                getTaskRunner().addTask(new _CommitChangesTask(connection()));
            }
            else
            {
                //-- run commit task in same thread
                new _CommitChangesTask(connection()).run();
            }
        }
    }
    
    
    ////////////////////////////////////////
    // Hashing and equality methods
    ////////////////////////////////////////

    public int hashCode()
    {
        // Kept consistent with equals, which also compares only the connections.
        return connection().hashCode();
    }
    
    
    public boolean equals(Object other)
    {
        boolean retVal = (other == this);
        if (!retVal &&
            (MOMCDatabaseFieldSavable.class.isInstance(other)))
        {
            // Two savables over the same connection compare equal, so a set of savables holds at
            // most one per connection.
            retVal = connection().equals(((MOMCDatabaseFieldSavable)other).connection());
        }
        
        return retVal;
    }
    
    
    ////////////////////////////////////////
    // Utility methods
    ////////////////////////////////////////

    protected MOTaskRunner getTaskRunner()
    {
        if (_taskRunner == null)
        {
            // The runner is named after the runtime class, so a subclass gets a runner under its
            // own name.
            _taskRunner = new MOTaskRunner(getClass().getName());
        }
        
        return _taskRunner;
    }

    
    /**
     * Posts "recordsFailedToSave" with the realm as "target", the error ids as "object" and the
     * affected ids as "object2". Within this class it is called only from the event thread.
     */
    protected void notifyRecordsFailedToSave(final long[] errorIds,
                                             final long[] affectedIds)
    {
        HashMap info = new HashMap();
        MOUIRealm realm = uiRealm();
        info.put("target",realm);
        info.put("object",errorIds);
        info.put("object2",affectedIds);
        realm.notificationManager().postNotification(
                new MONotification(this, "recordsFailedToSave", info));
    }
    

    /**
     * Posts "recordsWereCommitted" whose info holds only the realm as "target".
     */
    protected void notifyRecordsWereComitted()
    {
        HashMap info = new HashMap();
        MOUIRealm realm = uiRealm();
        info.put("target",realm);
        realm.notificationManager().postNotification(
                new MONotification(this, "recordsWereCommitted", info));
    }

    
    
    private void _init(MOMCConnectionInterface connection)
    {
        _connection = connection;
    }

///////////////////
// Inner Class
///////////////////

    private class _CommitChangesTask extends MORunnable
    {
        /**
         * Held so that the retain in the constructor can be matched by the release in run.
         */
        private MOMCConnectionInterface _connection;
        
        private MOMCDatabaseInterface _database;
        
        public _CommitChangesTask(MOMCConnectionInterface connection)
        {
            _connection = connection;
            // The database is taken from the outer savable's connection at construction time,
            // before the task is queued.
            _database = MOMCDatabaseFieldSavable.this.connection().getDatabase();
            // Retained here and released in run's finally block, so the connection is held from
            // queuing until the commit ends.
            _connection.retainConnection();
        }
        
        public void run()
        {
            try
            {
                // When isRunning() is false, nothing is committed and no notification is posted,
                // but the finally block still releases the connection.
                if (isRunning())
                {
                    //-- run blocking operation synchronously
                    _database.commitFieldChanges();
                    
                    //-- on success, notify any interested listeners from event thread
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            notifyRecordsWereComitted();
                        }
                    });
                }
            }
            catch (final MOMCFailureToSaveException ftse)
            {
                // A failure to save is logged and then reported to listeners with the error and
                // affected identifiers the exception carries.
                System.err.println("ERROR: FAILURE TO COMMIT FIELDS!!!!");
                ftse.printStackTrace();
                
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        notifyRecordsFailedToSave(ftse.getErrorIdentifiers(),
                                                   ftse.getAffectedIdentifiers());
                    }
                });
            }
            catch (Throwable t)
            {
                // Any other error is only printed, and no notification is posted for it.
                t.printStackTrace();
            }
            finally
            {
                //-- always release connection
                _connection.releaseConnection();
            }
        }
    }
}
