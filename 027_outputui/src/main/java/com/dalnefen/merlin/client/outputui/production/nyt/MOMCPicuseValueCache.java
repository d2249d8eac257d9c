/*
 * Holds field values for one record, loaded from that record's picuse history and written back as
 * a new scheduled history entry. The constructor fills the map through loadLastOutputDefaults,
 * which asks the loader for the record's picuse entry and copies the columns named in
 * PICUSE_FIELD_BY_NYT_FIELD_MAP. get and put lock the instance around the shared map. flush copies
 * the map under that lock, then storeCachedValuesAsScheduleForProduction maps each field to its
 * schedule column, cuts strings to the column size and submits the entry on a pool thread.
 */
package com.dalnefen.merlin.client.outputui.production.nyt;

import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCRecordHistoryInterface;
import com.dalnefen.merlin.core.MOMCRecordHistoryManagerInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCTableSchemaInterface;
import com.dalnefen.util.MOThreadPool;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Fields with no picuse column are never preloaded, so get returns null for them until a value is
 * put.
 */
class MOMCPicuseValueCache extends MOUIRealmOwner implements
        MOMCValueCacheInterface, MOMCNytFieldConstants {

    private MOMCConnectionInterface _connection;

    private MOMCRecordInterface _record;

    /**
     * The same list controls which columns are read on construction and which are written on
     * flush.
     */
    private String[] _fields;

    private MOMCPicuseMultirecordLoader _loader;


    /**
     * Map< String fieldName, Object value >
     */
    private Map _valueCache;

    /**
     * Order matters: the entry at each index is written to the SCHED_FIELDS column at the same
     * index in storeCachedValuesAsScheduleForProduction.
     */
    public final static String[] LAST_OUTPUT_FIELDS = { "pub_date",
            "article_name", "zone", "layout_desk", "imagename", "pub_caption",
            "page_name" };

    /**
     * Field names referenced on p_production vs picuse fields. Used to load
     * cache with picuse data for field.
     */
    private final static Map PICUSE_FIELD_BY_NYT_FIELD_MAP;

    static {
        // Only four of the seven LAST_OUTPUT_FIELDS have a picuse column here, so article_name,
        // zone and pub_caption always start empty.
        final Map m = new HashMap(4);

        m.put("imagename", "slug");
        m.put("pub_date", "printwhen");
        m.put("page_name", "section");
        m.put("layout_desk", "desk");

        PICUSE_FIELD_BY_NYT_FIELD_MAP = m;
    }

    public MOMCPicuseValueCache(final MOUIRealm uiRealm,
            MOMCConnectionInterface connection, MOMCPicuseMultirecordLoader loader, MOMCRecordInterface record,
            String[] fieldsToLoad) {

        super(uiRealm);
        _connection = connection;
        _fields = fieldsToLoad;
        _loader = loader;
        _record = record;
        
        _valueCache = createCache(loader, record, fieldsToLoad);
    }

    
    /**
     * The map never holds a null value, because put removes the key instead, so a null result
     * means the field has no value.
     */
    public synchronized Object get(String key) {

        if (key == null) {
            return null;
        }

        if (_valueCache.containsKey(key)) {
            return _valueCache.get(key);
        } else {
            return null;
        }
    }

    
    public synchronized void put(String key, Object value) {

        if (key == null) {
            return;
        }

        // Removing the key means a later flush sets that field's schedule column to null.
        if (value == null) {
            _valueCache.remove(key);

        } else {
            _valueCache.put(key, value);
        }
    }

    public void flush() throws Exception {

        // The copy is taken under the instance lock so that puts made while the entry is built
        // cannot change it, and the store step then runs without holding the lock.
        Map cacheCopy = new HashMap(_valueCache.size());

        synchronized (this) {
            for (Iterator mapIter = _valueCache.entrySet().iterator(); mapIter
                    .hasNext();) {

                Map.Entry entry = (Map.Entry) mapIter.next();
                cacheCopy.put(entry.getKey(), entry.getValue());
            }
        }

        storeCachedValuesAsScheduleForProduction(uiRealm(), _connection, _record, cacheCopy,
                _fields);
    }

    private static Map createCache(MOMCPicuseMultirecordLoader loader, MOMCRecordInterface record,
            String[] fields) {

        return loadLastOutputDefaults(loader, record, null, fields);
    }

    /**
     * Only String columns change: the text is cut to the column's data size, so a size of 10 turns
     * "abcdefghijklmn" into "abcdefghij". Other types, null, and every value when no picuse schema
     * is found pass through unchanged.
     */
    private static Object ensureValidScheduleValue(
            MOMCConnectionInterface connection, String field, Object value) {

        if (value == null) {
            return null;
        }

        final MOMCTableSchemaInterface picuseSchema = connection
                .schemaManager().getSchemaForTableWithName("picuse");

        if (picuseSchema == null) {
            return value;
        }

        final MOMCFieldSchemaInterface schema = picuseSchema
                .getSchemaForFieldWithName(field);

        if (schema.getDataType().equals(String.class)) {
            String strValue = value.toString();
            final int dataSize = schema.getDataSize();
            if (strValue.length() > dataSize) {
                strValue = strValue.substring(0, dataSize);
            }

            value = strValue;
        }

        return value;
    }
    
    /**
     * Picks the entry with the greatest printwhen. Entries with no printwhen are skipped, a tie
     * goes to the later array element because of the >= test, and an empty array returns null.
     */
    private static MOMCRecordHistoryInterface findLatestScheduleEntry(MOMCRecordHistoryInterface[] recordSchedules) {
    
        MOMCRecordHistoryInterface latest = null;
        Calendar latestPrintWhen = null;
        
        for (int i = 0; i < recordSchedules.length; i++) {
            
            MOMCRecordHistoryInterface entry = recordSchedules[i];
            Calendar printwhen = (Calendar)entry.getValueForColumn("printwhen");
            
            if (printwhen != null && (latestPrintWhen == null || printwhen.compareTo(latestPrintWhen) >= 0)) {
                
                latestPrintWhen = printwhen;
                latest = entry;
            }
        }
        
        return latest;
    }

    /**
     * Returns null when there is no entry or when the field has no picuse column, and
     * loadLastOutputDefaults then leaves that field out of the map.
     */
    private static Object loadHistoryValueOfField(MOMCRecordHistoryInterface latestScheduleEntry, String prodDataFieldName) {
        
        Object retVal = null; // safe default.
        
        if (latestScheduleEntry != null) {
        
            // find picuse name corresponding to p_production field.
            
            String picuseColName = (String)PICUSE_FIELD_BY_NYT_FIELD_MAP.get(prodDataFieldName);

            if (picuseColName != null) {
                
                retVal = latestScheduleEntry.getValueForColumn(picuseColName);
           }
        }
        
        return retVal;
    }
    
    
    /**
     * A null record returns an empty or unchanged map without calling the loader.
     */
    private static Map loadLastOutputDefaults(MOMCPicuseMultirecordLoader loader, MOMCRecordInterface record,
            Map valuesByFieldOrNull, String[] fields) {

        if (valuesByFieldOrNull == null) {
            valuesByFieldOrNull = new HashMap();
        }

        if (record == null) {
            return valuesByFieldOrNull;
        }
        
        MOMCRecordHistoryInterface latestScheduleEntry = loader.getPicuseEntryForRecord(record);
        

        for (int i = 0; i < fields.length; i++) {

            String field = fields[i];

            Object val = loadHistoryValueOfField(latestScheduleEntry, field);

            // Null column values are not stored, which keeps put's rule that the map holds no
            // nulls.
            if (val != null) {
                valuesByFieldOrNull.put(field, val);
            }
        }

        return valuesByFieldOrNull;
    }

    private static void storeCachedValuesAsScheduleForProduction(
            final MOUIRealm uiRealm, final MOMCConnectionInterface connection, final MOMCRecordInterface record,
            final Map valuesByField, final String[] fields)
            throws Exception {

        if (record == null) {
            return;
        }

        Map __valuesByField;
        if (valuesByField == null) {
            __valuesByField = new HashMap();
        } else {
            __valuesByField = valuesByField;
        }

        // SCHED_FIELDS correspond by position to LAST_OUTPUT_FIELDS.
        final List SCHED_FIELDS = Arrays.asList(new String[] { "printwhen",
                "scheduser", "zone", "desk", "slug", "picnotes", "section" });
        
        final List lastOuptutFieldsList = Arrays.asList(LAST_OUTPUT_FIELDS);

        MOMCRecordHistoryManagerInterface histMgr = record.getHistoryManager();
        final MOMCRecordHistoryInterface schedRecord = histMgr
                .createHistoryEntry();

        schedRecord.setScheduled(true);

        // Fields not in LAST_OUTPUT_FIELDS are skipped, and a listed field missing from the map
        // sets its column to null. For example, imagename is at index 4, so its value goes to the
        // slug column.
        for (int i = 0; i < fields.length; i++) {

            String field = fields[i];

            int fieldIdx = lastOuptutFieldsList.indexOf(field);

            if (fieldIdx >= 0) {

                String schedField = (String) SCHED_FIELDS.get(fieldIdx);

                Object valueObj = __valuesByField.get(field);

                schedRecord.setValueForColumn(schedField, ensureValidScheduleValue(connection, schedField,
                        valueObj));
            }
        }
        
        // Submission runs on the shared pool, so flush returns before the entry is saved. A
        // failure is printed and posted as a general error notification, not thrown to the caller
        // of flush.
        MOThreadPool.sharedThreadPool().start(new Runnable() {
            public void run() {
                try {
                    schedRecord.submitAsScheduleEntry();
                }catch (Exception e) {
                    e.printStackTrace();
                    MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
                }
            }
        });

    }
}
