/*
 * Caches per-connection database state for the arch1 table and coordinates saving edits. The
 * constructor loads large and small field names from the arch1 schema once and splits the small
 * ones into batches sized by the server's field limit. Proxy records are kept in a map of
 * identifier to weak reference, so an entry lives only while something else holds the record, and
 * every access locks the map. Edited records and changed field value authorities collect in two
 * sets until commitFieldChanges commits the authorities and then queues a flush task, which
 * commits updated records and flushes the server's edit cache.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCBatchRecordHistoryManagerInterface;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCDatabaseInterface;
import com.dalnefen.merlin.core.MOMCFailureToSaveException;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCPreferencesCategoryInterface;
import com.dalnefen.merlin.core.MOMCRecordFieldValueAuthorityInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.merlin.core.MOMCSchemaManagerInterface;
import com.dalnefen.merlin.core.MOMCTableSchemaInterface;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

class MOMerDbProxy
    extends MOMerCancelableObject
    implements MOMCDatabaseInterface, MOMerAdministrativeFieldConstants
{
//  PUBLIC METHODS

    public MOMerDbProxy(MOMerConnection connection)
    {
        super(connection);
        _init(connection);
    }

    
    public MOMerConnection connection()
    {
        return _connection;
    }
    

    public MOMerServerCapabilities serverCapabilities()
    {
        return ((MOMerServerCapabilities)connection().serverCapabilities());
    }
    
    
    /**
     * Returns null when the schema manager has no table named arch1; the load methods below index
     * the result directly, so they need that table to exist.
     */
    public MOMCFieldSchemaInterface[] getSchemasForArch1Fields()
    {
        MOMCFieldSchemaInterface[] retVal = null;
        
        MOMCSchemaManagerInterface schemaMgr = 
            connection().schemaManager();
        MOMCTableSchemaInterface tableSchema = 
            schemaMgr.getSchemaForTableWithName("arch1");
        if (tableSchema != null)
        {
            retVal = tableSchema.getSchemasForFields();
        }

        return retVal;
    }


    /**
     * Wraps each proxy record that is still reachable in a new MOMerRecord, pruning collected
     * entries on the way; the result is never null, falling back to an empty array.
     */
    public MOMerRecord[] getCachedRecords()
    {
        MOMerRecord[] retVal = null;
        Map recordsById = recordsByIdMap();
        synchronized (recordsById)
        {
            // The keys are copied before the loop because _getProxyRecordWithIdImpl removes
            // entries whose record was collected, and removing from the map while iterating its
            // live key set would throw ConcurrentModificationException.
            Collection idsSet = Arrays.asList(recordsById.keySet().toArray());
            List objList = new ArrayList(idsSet.size());
            Iterator idIter = idsSet.iterator();
            while (idIter.hasNext())
            {
                Number id = (Number)idIter.next();
                MOMerDbProxyRecord proxyRec = 
                    _getProxyRecordWithIdImpl(recordsById, id);
                if (proxyRec != null)
                {
                    objList.add(new MOMerRecord(proxyRec));
                }
            }
            if (objList.size() > 0)
            {
                retVal = 
                    (MOMerRecord[])
                        objList.toArray(
                            new MOMerRecord[objList.size()]);
            }
        }
        
        if (retVal != null)
        {
            return retVal;
        }
        else
        {
            return new MOMerRecord[0];
        }
    }
    
    
    /**
     * Each call builds a new wrapper, so two calls for the same identifier give different
     * MOMerRecord objects over the same proxy record.
     */
    public MOMerRecord getRecordWithIdentifier(long identifier)
    {

        MOMerDbProxyRecord proxyRec = getProxyRecordWithIdentifier(identifier);
        if (proxyRec != null)
        {
            return new MOMerRecord(proxyRec);
        }
        return null;
    }

    
    /**
     * The key is boxed as a Long to match the keys stored by newRecordFromRecordSetWithIdentifier;
     * a key of another Number type would not be equal to them.
     */
    public MOMerDbProxyRecord getProxyRecordWithIdentifier(long identifier)
    {
        MOMerDbProxyRecord retVal = null;
        Map recordsById = recordsByIdMap();
        synchronized (recordsById)
        {
            retVal = _getProxyRecordWithIdImpl(recordsById, new Long(identifier));
        }
        
        return retVal;
    }

    
    /**
     * Returns the live record for the identifier if there is one, ignoring rs in that case;
     * otherwise it creates a record bound to rs and registers it. Lookup and insertion share one
     * hold of the map lock, so two callers with the same identifier get the same record.
     */
    public MOMerDbProxyRecord newRecordFromRecordSetWithIdentifier
    (MOMCRecordSetInterface rs, long identifier)
    {
        MOMerDbProxyRecord retVal = null;
        Map recordsById = recordsByIdMap();
        synchronized (recordsById)
        {
            // Locking the map again inside getProxyRecordWithIdentifier is allowed because Java
            // monitors are reentrant.
            MOMerDbProxyRecord existing = getProxyRecordWithIdentifier(identifier);
            if (existing == null)
            {
                retVal = new MOMerDbProxyRecord(this, identifier);
                retVal.setRecordSet(rs);
                // Only a weak reference is stored, so the map does not keep the record alive; a
                // caller must hold the returned record for it to stay cached.
                WeakReference ref = new WeakReference(retVal);
                recordsById.put(new Long(identifier), ref);
            }
            else
            {
                retVal = existing;
            }
        }
        return retVal;
    }
    
    
    /**
     * Removes whatever entry has the record's identifier, even if it maps to a different record
     * object with that identifier.
     */
    public void remove(MOMerDbProxyRecord record)
    {
        if (record != null)
        {
            Map recordsById = recordsByIdMap();
            synchronized (recordsById)
            {
                recordsById.remove(new Long(record.identifier()));
            }
        }
    }
    

    /**
     * Returns a copy taken under the set's lock, so callers can iterate it while other threads add
     * or remove records.
     */
    public MOMerDbProxyRecord[] updatedRecords()
    {
        MOMerDbProxyRecord[] records;
        synchronized (_updatedRecordSet)
        {
            records = (MOMerDbProxyRecord[])
            _updatedRecordSet.toArray(new MOMerDbProxyRecord[0]);
        }
        return records;
    }

    
    public void addUpdatedRecord(MOMerDbProxyRecord record)
    {
        if (record != null)
        {
            synchronized (_updatedRecordSet)
            {
                _updatedRecordSet.add(record);
            }
        }
    }
    

    public void removeUpdatedRecord(MOMerDbProxyRecord record)
    {
        if (record != null)
        {
            synchronized (_updatedRecordSet)
            {
                _updatedRecordSet.remove(record);
            }
        }
    }


    
//  MOMCDatabaseInterface METHODS
    
    
    public boolean isTrashSupported()
    {
        // The server's answer is cached in _hasTrash only when the query succeeds; after a
        // connection failure the method returns false and asks the server again on the next call.
        boolean retVal = false;
        if (_hasTrash == null)
        {
            try
            {
                retVal = connection().getBridgedServer().isTrashEnabled();
                _hasTrash = new Boolean(retVal);
            }
            catch (MOMCConnectionException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            retVal = _hasTrash.booleanValue();
        }
        
        return retVal;
    }


    public String[] getLargeFieldNames()
    {
        return _largeFieldNames;
    }

    
    /**
     * The argument is lowercased before the lookup, but the set holds names as the schema spells
     * them, so a name matches only if its schema spelling is lower case.
     */
    public boolean isLargeField(String fieldName)
    {
        return _largeFieldNameSet.contains(fieldName.toLowerCase());
    }
    
    
    public String[] getSmallFieldNames()
    {
        return _smallFieldNames;
    }


    public boolean isSmallField(String fieldName)
    {
        return _smallFieldNameSet.contains(fieldName.toLowerCase());
    }

    
    public int getCountOfSmallFieldBatches()
    {
        return _smallFieldNameBatchList.size();
    }


    /**
     * Returns the first batch holding the lowercased name, or null if none does; since batches are
     * cut from a set, each small field name appears in only one batch.
     */
    public Collection getSmallFieldBatchForField(String fieldName)
    {
        fieldName = fieldName.toLowerCase();
        Collection retVal = null;
        Iterator iter = _smallFieldNameBatchList.iterator();
        while (iter.hasNext())
        {
            Collection batch = (Collection)iter.next();
            if (batch.contains(fieldName))
            {
                retVal = batch;
                break;
            }
        }
        return retVal;
    }


    /**
     * Reports changes when the server's edit cache holds edited records or any field value
     * authority is registered; the edit cache is checked first, without taking the authorities
     * lock.
     */
    public boolean hasFieldChanges()
    {
        MOMerEditCache editCache = getEditCache();
        if (editCache.numRecordsEdited() > 0)
        {
            return true;
        }
        
        boolean hasChanges;
        synchronized (_changedFieldValueAuthorities)
        {
            hasChanges = _changedFieldValueAuthorities.size() > 0;
        }
        
        return hasChanges;
    }


    /**
     * Field value authorities commit on the calling thread. The edit cache flush is queued on the
     * record set task processor from the event dispatch thread. Off the event thread (and outside
     * a flush) the call waits for the flush, so a save the server refuses reaches the caller.
     */
    public void commitFieldChanges() throws MOMCFailureToSaveException
    {
        // Each authority commits while the set is locked, so none can be added or removed
        // mid-commit; the set is cleared only after every commit returns, so if one throws, the
        // set is left as it was.
        synchronized(_changedFieldValueAuthorities)
        {
            Iterator iter = _changedFieldValueAuthorities.iterator();
            while (iter.hasNext())
            {
                MOMCRecordFieldValueAuthorityInterface fva =
                    (MOMCRecordFieldValueAuthorityInterface)iter.next();
                fva.commitChanges();
            }
            _changedFieldValueAuthorities.clear();
        }
        
        // Retains the connection for the queued flush; _FlushEditCacheTask releases it in its
        // finally block once it has run.
        connection().retainConnection();
        
        final _FlushEditCacheTask flushTask = new _FlushEditCacheTask();
        Runnable commitTask = 
            new Runnable()
            {
                public void run()
                {
                    connection().getRecordSetTaskProcessor().performTaskLater(flushTask);
                }
            };
        // On the event dispatch thread the task is queued directly and the method returns without
        // waiting for the flush.
        if (SwingUtilities.isEventDispatchThread())
        {
            commitTask.run();
        }
        else
        {
            SwingUtilities.invokeLater(commitTask);
            // The thread currently running a flush task does not wait, since it would block on a
            // later flush from inside the current one.
            if (Thread.currentThread() != _flushThread)
            {
                try
                {
                    flushTask.getResult();
                }
                catch (MOMCFailureToSaveException ftse)
                {
                    throw ftse;
                }
                catch (Throwable t)
                {
                    t.printStackTrace();
                }
            }
        }
    }


    /**
     * The set absorbs duplicates, so an authority registered twice is committed once.
     */
    public void addChangeFromFieldValueAuthority(
        MOMCRecordFieldValueAuthorityInterface fva)
    {
        synchronized (_changedFieldValueAuthorities)
        {
            _changedFieldValueAuthorities.add(fva);
        }
    }

    
    public void removeChangeFromFieldValueAuthority(
            MOMCRecordFieldValueAuthorityInterface fva)
        {
            synchronized (_changedFieldValueAuthorities)
            {
                _changedFieldValueAuthorities.remove(fva);
            }
        }

    
    public MOMCBatchRecordHistoryManagerInterface getBatchRecordHistoryManager()
    {
        return _historyManager;
    }

    
    /**
     * Read from the CORE node of the CFG preferences on first call, defaulting to upper, and
     * cached for the life of the proxy under this object's lock. An empty stored value is returned
     * as null, and because it is cached as an empty string it is not read again.
     */
    public String getUserNameTransformationType()
    {
        String name;
        synchronized (this)
        {
            if (_userNameTransformationType == null)
            {
                MOMCPreferencesCategoryInterface prefsCat =
                    connection().preferencesManager().categoryWithName(
                        "CFG");
                Preferences cfgPrefs = prefsCat.preferences();
                Preferences corePrefs = cfgPrefs.node("CORE");
                _userNameTransformationType =
                    corePrefs.get("userNameTransformation", "upper");
            }
            name = (_userNameTransformationType != null &&
                    _userNameTransformationType.length() > 0) ?
                _userNameTransformationType : null;
        }
        return name;
    }
    

    
//  PROTECTED METHODS
    
    protected void commitUpdatedRecords()
    {
        // Works on a snapshot, so records added while this loop runs wait for the next commit;
        // each record leaves the set only after its own commit returns.
        MOMerDbProxyRecord[] records = updatedRecords();
        
        for (int i = 0; i < records.length; i++)
        {
            records[i].commitFieldValueChanges();
            removeUpdatedRecord(records[i]);
        }
    }


    /**
     * Splits the names into sets of at most the server's field limit, in the collection's
     * iteration order. With a limit of 3, seven names give sets of 3, 3 and 1, while six names
     * give two sets and no empty trailing one, thanks to the final size check. The limit must be
     * positive, since zero throws ArithmeticException at the capacity division.
     */
    protected List createFieldNameBatches(Collection allFields)
    {
        int fieldLimit = getMsoFieldLimit();
        ArrayList retVal = 
            new ArrayList((allFields.size() / fieldLimit) + 1);
        int count = 0;
        HashSet batch = new HashSet(128);
        Iterator iter = allFields.iterator();
        while (iter.hasNext())
        {
            String field = (String)iter.next();
            batch.add(field);
            if ((++count) >= fieldLimit)
            {
                count = 0;
                retVal.add(batch);
                batch = new HashSet(128);
            }
        }
        if (batch.size() > 0)
        {
            retVal.add(batch);
        }
        
        return retVal;
    }
    
    
    protected MOMCTableSchemaInterface getArch1Schema()
    {
        MOMCSchemaManagerInterface sMgr = connection().schemaManager();
        return sMgr.getSchemaForTableWithName("arch1");
   }
    
    
    /**
     * Returns null when the connection has no bridged server or the server call fails; the failure
     * is printed, not thrown.
     */
    protected MOMerEditCache getEditCache()
    {
        MOMerEditCache retVal = null;
        
        MOMerServer server = connection().getBridgedServer();
        if (server != null)
        {
            try
            {
                retVal = server.getEditCacheRef();
            }
            catch (MOMCConnectionException ce)
            {
                ce.printStackTrace();
            }
        }
        
        return retVal;
    }
    
    
    protected int getMsoFieldLimit()
    {
        return serverCapabilities().getMaxNumberOfSpecificFields();
    }


    /**
     * Keeps the large fields of the arch1 schema but leaves out any named in
     * ALL_ADMINISTRATIVE_FIELDS; the name comparison is case-sensitive.
     */
    protected String[] loadLargeFieldNames()
    {
        MOMCFieldSchemaInterface[] fields = getSchemasForArch1Fields();
        ArrayList list = new ArrayList(fields.length);
        Collection allAdminFields = Arrays.asList(ALL_ADMINISTRATIVE_FIELDS);
        for (int i = 0; i < fields.length; i++)
        {
            MOMCFieldSchemaInterface fieldSchema = fields[i];
            if (fieldSchema.isLargeField())
            {
                String name = fieldSchema.getName();
                if (!allAdminFields.contains(name))
                {
                    list.add(name);
                }
            }
        }
            
        return (String[])list.toArray(new String[list.size()]);
    }


    /**
     * Takes every arch1 field not in the large list, skipping intimedate, outtimedate and
     * outtimedat, and appends cimageid when the schema has no field of that name in any case. It
     * reads getLargeFieldNames, so _largeFieldNames must already be loaded.
     */
    protected String[] loadSmallFieldNames()
    {
        MOMCFieldSchemaInterface[] fields = getSchemasForArch1Fields();
        ArrayList list = new ArrayList(fields.length);
        boolean didAddCimageid = false;
        Collection largeFields = Arrays.asList(getLargeFieldNames());
        for (int i = 0; i < fields.length; i++)
        {
            MOMCFieldSchemaInterface fieldSchema = fields[i];
            String name = fieldSchema.getName();
            if (!largeFields.contains(name))
            {
                if (name.equals("intimedate") ||
                    name.equals("outtimedate") ||
                    name.equals("outtimedat"))
                {
                    continue;
                }
                list.add(name);
                if (!didAddCimageid)
                {
                    didAddCimageid = name.equalsIgnoreCase("cimageid");
                }
            }
        }
        if (!didAddCimageid)
        {
            list.add("cimageid");
        }
            
        return (String[])list.toArray(new String[list.size()]);
    }


    /**
     * Created lazily under this object's lock; callers then lock the returned map itself for each
     * read or write.
     */
    protected synchronized Map recordsByIdMap()
    {
        if (_recordsByIdMap == null)
        {
            _recordsByIdMap = new HashMap(100);
        }
        return _recordsByIdMap;
    }
    
    
//  PRIVATE METHODS
    
    private class _FlushEditCacheTask extends MOMerRecordSetTaskProcessor.Task
    {
        public MOMerRecordSetTaskProcessor.TaskStateInterface getState() 
        { 
            return null; 
        }
        
        /**
         * Commits updated records and then flushes the edit cache, but only when the cache has
         * edited records. The cancel idler is marked busy meanwhile and cleared in a finally
         * block, and the connection retained by commitFieldChanges is released even when nothing
         * was flushed or the flush threw.
         */
        public Object performTask() throws Exception
        {
            MOMerEditCache editCache = MOMerDbProxy.this.getEditCache();
            // Recording the running thread lets commitFieldChanges, when called on this thread,
            // skip waiting on a flush task.
            _flushThread = Thread.currentThread();
            try
            {
                if (editCache.numRecordsEdited() > 0)
                {
                    MOMerDbProxy.this.cancelIdler().setIsPerformingOperation(true);
                    try
                    {
                        MOMerDbProxy.this.commitUpdatedRecords();
                        editCache.flush(MOMerDbProxy.this.cancelIdler(), null);
                    }
                    finally
                    {
                        MOMerDbProxy.this.cancelIdler().setIsPerformingOperation(false);                    
                    }
                }
            }
            finally
            {
                _flushThread = null;
                MOMerDbProxy.this.connection().releaseConnection();
            }
            return null;
        }
    }
    
    /**
     * Order matters: the connection is set before the loads, which use connection(), and large
     * names are loaded before small ones, which exclude them; batches are then cut from the small
     * name set.
     */
    private void _init(MOMerConnection connection)
    {
        _connection = connection;
        _historyManager = new MOMerBatchRecordHistoryManager(connection);
        _largeFieldNames = loadLargeFieldNames();
        _largeFieldNameSet = new HashSet(_largeFieldNames.length);
        _largeFieldNameSet.addAll(Arrays.asList(_largeFieldNames));
        _smallFieldNames = loadSmallFieldNames();
        _smallFieldNameSet = new HashSet(_smallFieldNames.length);
        _smallFieldNameSet.addAll(Arrays.asList(_smallFieldNames));
        _smallFieldNameBatchList = createFieldNameBatches(_smallFieldNameSet);

    }


    /**
     * The caller must hold the map's lock. Returns null for an unknown identifier or a collected
     * record, and in the latter case removes the stale entry.
     */
    private MOMerDbProxyRecord _getProxyRecordWithIdImpl(Map recordsById,
        Number id)
    {
        MOMerDbProxyRecord retVal = null;
        Reference ref = (Reference)recordsById.get(id);
        if (ref != null)
        {
            retVal = (MOMerDbProxyRecord)ref.get();
            if (retVal == null)
            {
                recordsById.remove(id);
            }
        }
        return retVal;
    }
    
    

    private Set _changedFieldValueAuthorities = new HashSet();
    private MOMerConnection _connection;
    /**
     * Volatile because the flush task's thread writes it and committing threads read it.
     */
    private volatile Thread _flushThread;
    /**
     * Null until the trash query first succeeds.
     */
    private Boolean _hasTrash;
    private MOMerBatchRecordHistoryManager _historyManager;
    private String[] _largeFieldNames;
    private HashSet _largeFieldNameSet;
    private Map _recordsByIdMap;
    private String[] _smallFieldNames;
    private HashSet _smallFieldNameSet;
    private List _smallFieldNameBatchList;
    private Set _updatedRecordSet = new HashSet();
    private String _userNameTransformationType;
}
