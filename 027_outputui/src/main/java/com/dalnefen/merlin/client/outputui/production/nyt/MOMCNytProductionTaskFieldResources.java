package com.dalnefen.merlin.client.outputui.production.nyt;

import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.metadata.MOMCAbstractFieldEditorController;
import com.dalnefen.merlin.client.outputui.MOMCServerTargetOutputTask;
import com.dalnefen.merlin.client.outputui.production.MOMCProductionDataConfigManager;
import com.dalnefen.merlin.client.outputui.production.MOMCProductionDataFieldResources;
import com.dalnefen.merlin.client.outputui.production.MOMCProductionTaskFieldResources;
import com.dalnefen.merlin.core.MOMCCoercionUtilities;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCDate;
import com.dalnefen.merlin.core.MOMCRemoteOutputTargetInterface;
import com.dalnefen.util.MOTaskRunner;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

/**
* MOMCNytProductionTaskFieldResources - Field resources for editing the production data of an NYT output task, loading/storing sticky values.
*/
public class MOMCNytProductionTaskFieldResources extends MOMCProductionTaskFieldResources implements MOMCNytFieldConstants {

  /** This member is <code>true</code> when field values have been edited */
  private boolean _hasEdits = false;

  /** Cache for default values of user interface fields 'pub_date' and 'zone' */
  private MOMCValueCacheInterface _defaultValueCache;

  /** Cache for field values of the most recent output of the task's record */
  private MOMCValueCacheInterface _lastOutputValueCache;

  /** Preferences node name for default values of user interface fields */
  private static final String DEFAULTS_PREFS_NODE         = "defaults";

  /** Preferences node name under which the nodes for enabling/disabling features are stored */
  private static final String FEATURES_PREFS_NODE         = "features";

  /** Preferences node name for indicating that field values should be loaded from the most recent output for a record */
  private static final String RESTORE_LAST_OUTPUT_FEATURE = "restoreLastOutput";

  /** Property name for the "enabled" flag in a preferences node for a feature */
  private static final String ENABLED_PROP                = "enabled";

  /** Names of fields that will receive values from the most recent scheduled output of this record (from picuse). */
  private static String[] LAST_OUTPUT_LOAD_FIELD_NAMES = {
      "imagename",
      "page_name",
  };

  /** Names of fields to save when the record is (about to be) output */
  private static String[] LAST_OUTPUT_SAVE_FIELD_NAMES = MOMCPicuseValueCache.LAST_OUTPUT_FIELDS;

  /** Names of fields whose values are kept in the sticky value cache. */
  private static String[] STICKY_FIELD_NAMES = MOMCNytProductionOutputContext.STICKY_FIELD_NAMES;

  /** Names of fields whose values are stored as user interface defaults in the user's preferences (and restored from there the next time the UI loads) */
  private static String[] UI_DEFAULT_FIELD_NAMES = {
    "pub_date",
    "zone"
  };

  /** Path of the user preferences node for output targets */
  private static final String NYT_CCI_PREFERENCES_PATH = "/services/output/trgt";

  /** A single thread to run value caching tasks serially */
  private MOTaskRunner _taskRunner;

  /**
   * <p>
   * Returns a calendar object representing the date of the next occurrence of a given weekday.
   * If dayOfWeek is an empty string, null or an invalid string, then today's date (default value) will be returned.
   * "tomorrow" is the only allowed weekday string that is not a day name.
   * If dayOfWeek names today's weekday, the date one week from today is returned.
   * </p>
   * <p>
   * For instance, if this method is called on Wednesday, January 17, 2001, and the dayOfWeek string "friday" is passed,
   * then a calendar object representing January 19, 2001 will be returned.
   * If "wednesday" is passed, a calendar object representing January 24, 2001 will be returned.
   * If "monday" is passed, a calendar object representing January 22, 2001 will be returned.
   * If "tomorrow" is passed, a calendar object representing January 18, 2001 will be returned.
   * </p>
   * @param dayOfWeek - the weekday that the returned calendar will represent; this parameter is not case sensitive.
   * @return - a calendar object representing the date of the next occurrence of the given weekday as of right now.
   */
  static public Calendar getDateForDayOfWeek(String dayOfWeek) {
    // Lowercasing makes day names case-insensitive; null becomes empty so the equals checks below
    // never dereference null.
    if (dayOfWeek != null) dayOfWeek = dayOfWeek.toLowerCase();
    else dayOfWeek = "";
    //
    MOMCDate retVal = new MOMCDate();
    // "tomorrow" adds exactly one day even when tomorrow is a different weekday from any name
    // passed.
    if (dayOfWeek.equals("tomorrow")) {
      // treat calendar as lenient in case the addition overflows
      retVal.setLenient(true);
      // add one to the day field
      retVal.set(Calendar.DATE, (retVal.get(Calendar.DATE) + 1));
    } else {
      int   thisDayNum   = retVal.get(Calendar.DAY_OF_WEEK);
      // Any string that is not a day name, including the empty string used for null, leaves this
      // at -1 so the date stays today.
      int   targetDayNum =  -1;   // default is to not advance the calendar (if dayOfWeek is invalid)
      if (dayOfWeek.equals("monday")) {
        targetDayNum = Calendar.MONDAY;
      } else if (dayOfWeek.equals("tuesday")) {
        targetDayNum = Calendar.TUESDAY;
      } else if (dayOfWeek.equals("wednesday")) {
        targetDayNum = Calendar.WEDNESDAY;
      } else if (dayOfWeek.equals("thursday")) {
        targetDayNum = Calendar.THURSDAY;
      } else if (dayOfWeek.equals("friday")) {
        targetDayNum = Calendar.FRIDAY;
      } else if (dayOfWeek.equals("saturday")) {
        targetDayNum = Calendar.SATURDAY;
      } else if (dayOfWeek.equals("sunday")) {
        targetDayNum = Calendar.SUNDAY;
      }
      //
      if (targetDayNum >= 0) {
        // if the target weekday is today or earlier in the week, move into the next week
        int addAmt = 0;
        // Using <= rather than < makes a request for today's weekday jump a full week ahead
        // instead of returning today.
        if (targetDayNum <= thisDayNum) addAmt = 7;
        // Calendar.SUNDAY is 1 and SATURDAY is 7, so the difference alone lies in -6..6; adding 7
        // when the target is not later keeps the result in 1..7, e.g. today Wednesday (4), target
        // Monday (2) gives 7 + 2 - 4 = 5 days.
        addAmt += (targetDayNum - thisDayNum);        // results in between 1 and 7 days
        // treat calendar as lenient in case the addition overflows
        retVal.setLenient(true);
        // advance the day field by the computed number of days
        retVal.set(Calendar.DATE, (retVal.get(Calendar.DATE) + addAmt));
      }
    }
    //
    return retVal;
  }





  /** Constructs and returns an initialized field resources object */
  public MOMCNytProductionTaskFieldResources(MOUIRealm realm, MOMCDatabaseViewWindowControllerInterface winController, MOMCConnectionInterface connection, MOMCProductionDataConfigManager prodDataCfgMgr, MOMCNytProductionOutputContext outputContext, MOMCServerTargetOutputTask outputTask) {
    super(realm, winController, connection, prodDataCfgMgr, outputContext, outputTask);
  }





  /** Returns the values of all fields, including sticky values for applicable fields. */
  public Map getProductionFieldValues() {
    // After cacheFieldValues has run once, UI defaults such as pub_date and zone are no longer
    // reapplied, so edited values are not overwritten by preference defaults.
    if (_hasEdits) return createEditedFieldValuesForForm();
    else return createFieldValuesForForm();
  }

  /**
   * Returns the value cache for default values for the user interface only (not sticky values for fields).
   */
  public MOMCValueCacheInterface getDefaultsValueCache() {
    if (_defaultValueCache == null) {
      Preferences rootTargetPrefs = getTargetPreferences();
      // One defaults node per server target name, so each target keeps its own pub_date and zone.
      Preferences thisTargetPrefs = rootTargetPrefs.node(getServerTarget().getName());
      Preferences defPrefs        = thisTargetPrefs.node(DEFAULTS_PREFS_NODE);      // prefs node for default values
      // Created once and reused, so puts made by cacheFieldValues are visible to later loads
      // before a flush.
      _defaultValueCache = new MOMCPrefsValueCache(defPrefs, UI_DEFAULT_FIELD_NAMES);
    }
    return _defaultValueCache;
  }

  /** Returns the value cache for sticky values of fields. */
  public MOMCValueCacheInterface getStickyValueCache() {
    return getNytOutputContext().getStickyValueCache();
  }

  /**
   * Returns the value cache for last produced output for the record.
   */
  public MOMCValueCacheInterface getLastOutputValueCache() {
    if (_lastOutputValueCache == null) {
      _lastOutputValueCache = new MOMCPicuseValueCache(uiRealm(), connection(), getNytOutputContext().getPicuseLoader(), getOutputTask().record(), LAST_OUTPUT_SAVE_FIELD_NAMES);
    }
    return _lastOutputValueCache;
  }

  /** Saves field values to their various caches (default, sticky, etc.) */
  public void cacheFieldValues() {
    // Set before storing so that a later request for values takes the edited path even if a store
    // below throws.
    _hasEdits = true;   // edits were made, so don't restore defaults the next time values are requested
    //
    // save values to default value cache
    storeDefaultFieldValues(getDefaultsValueCache());
    // save values to sticky value cache
    storeStickyFieldValues(getStickyValueCache());
    // store last output field values of record (in cache)
    storeLastOutputDefaults(getLastOutputValueCache());
  }

  /** Commits all field values stored in their various caches (e.g. default, sticky) by scheduling them to be flushed on another thread */
  @Override
  public void commitCachedValues() {
    // The caches are resolved on the calling thread so the worker only flushes; creating them
    // lazily inside the task would touch preferences and the connection off the caller's thread.
    final MOMCValueCacheInterface defaultsCache    = getDefaultsValueCache();
    final MOMCValueCacheInterface stickyValueCache = getStickyValueCache();
    final MOMCValueCacheInterface lastOutputCache  = getLastOutputValueCache();
    // flush on a worker thread so the caller isn't blocked
    getTaskRunner().addTask(new Runnable() {
      @Override
      public void run() {
        try {
          // Flushes run in this order and stop at the first failure, so a failing defaults flush
          // leaves sticky and last-output values unflushed.
          defaultsCache.flush();
          stickyValueCache.flush();
          lastOutputCache.flush();
        } catch (Exception e) {
          e.printStackTrace();
          MOUIRealm uiRealm = MOMCNytProductionTaskFieldResources.this.uiRealm();
          // Only Exceptions reach the user as a notification; other Throwables are just printed so
          // the runner thread survives.
          MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
        } catch (Throwable t) {
          t.printStackTrace();
        }
      }
    });
  }

  /** Returns a single-threaded task executer used for value caching operations */
  protected MOTaskRunner getTaskRunner() {
    if (_taskRunner == null) {
      // Lazily created once per instance, so all commits of this object run serially on one thread
      // in submission order.
      _taskRunner = new MOTaskRunner("NYT Production Task Fields Resources: " + this.toString());
    }
    return _taskRunner;
  }

  /** Loads sticky and last output default values and returns a map of field names to values */
  private Map createEditedFieldValuesForForm() {
    // start with sticky values
    Map valuesByField = loadStickyFieldValues(STICKY_FIELD_NAMES, null);
    // load default values from picuse if enabled
    if (getFeaturePreferences(RESTORE_LAST_OUTPUT_FEATURE).getBoolean(ENABLED_PROP, true)) {
      // This path restores all saved last-output fields and skips UI defaults, so picuse values
      // take precedence over sticky values.
      valuesByField = loadLastOutputDefaults(LAST_OUTPUT_SAVE_FIELD_NAMES, valuesByField);
    }
    //
    return valuesByField;
  }

  /** Loads default values from various caches and returns a map of field names to values */
  private Map createFieldValuesForForm() {
    // start with sticky values
    Map valuesByField = loadStickyFieldValues(STICKY_FIELD_NAMES, null);
    // then override some of those values with default values (by weight: default, then sticky, then picuse)
    valuesByField = loadDefaultFieldValues(valuesByField);
    // load default values from picuse if enabled
    if (getFeaturePreferences(RESTORE_LAST_OUTPUT_FEATURE).getBoolean(ENABLED_PROP, true)) {
      // Only the load field names are restored here, whereas the edited path restores every saved
      // field name; the two lists differ on purpose and must be kept in step with what is saved.
      valuesByField = loadLastOutputDefaults(LAST_OUTPUT_LOAD_FIELD_NAMES, valuesByField);
    }
    //
    return valuesByField;
  }

  /** Returns the preferences node for the given feature name. */
  private Preferences getFeaturePreferences(String featureName) {
    Preferences rootTargetPrefs = getTargetPreferences();
    // The enabled flag defaults to true at its callers, so a missing node or property means the
    // feature is on.
    return rootTargetPrefs.node(FEATURES_PREFS_NODE).node(featureName);
  }

  /** Typecasts output context to NYT context and returns it */
  private MOMCNytProductionOutputContext getNytOutputContext() {
    return (MOMCNytProductionOutputContext)getOutputContext();
  }

  /** Returns the server target of the output task */
  private MOMCRemoteOutputTargetInterface getServerTarget() {
    return (MOMCRemoteOutputTargetInterface)getOutputTask().target();
  }

  /** Returns the root target preferences node for the application (creates it if it doesn't already exist) */
  private Preferences getTargetPreferences() {
    return uiRealm().preferencesManager().userPreferences().node(NYT_CCI_PREFERENCES_PATH);
  }

  /**
   * Loads default values which have been cached in the user preferences, and saves them into the given map by field name.
   * If a map is not passed in, then a new map gets created for the new values and returned.
   */
  private Map loadDefaultFieldValues(Map defaultValuesByField) {
    if (defaultValuesByField == null) defaultValuesByField = new HashMap();
    //
    MOMCValueCacheInterface defPrefs = getDefaultsValueCache();
    // load default value for pub_date
    Calendar defaultDate = MOMCNytProductionTaskFieldResources.getDateForDayOfWeek((String)defPrefs.get("pub_date"));
    defaultValuesByField.put("pub_date", defaultDate);
    // load default value for zone
    String  item = (String)defPrefs.get("zone");
    // A null zone is still put into the map, replacing any sticky zone value with null.
    defaultValuesByField.put("zone", item);

    return defaultValuesByField;
  }

  /**
   * Loads last-output field values (probably from a MOMCPicuseValueCache).
   * If a map is not passed in, then a new map gets created for the new values and returned.
   * @param fieldNames - names of fields to load values for
   * @param valuesByFieldOrNull - map in which to store values
   * @return - map in which values were stored (same instance as valuesByFieldOrNull if it's non-null, or a new map if it was null)
   */
  private Map loadLastOutputDefaults(String[] fieldNames, Map valuesByFieldOrNull) {
    if (valuesByFieldOrNull == null) valuesByFieldOrNull = new HashMap();
    //
    MOMCValueCacheInterface picuseCache = getLastOutputValueCache();
    for (int i = 0; i < fieldNames.length; i++) {
      String fieldName = fieldNames[i];
      // A record with no last output yields null here; fields whose coerced value is null are left
      // unchanged in the map.
      String stringVal = (String)picuseCache.get(fieldName);
      // get the production data field resources for the field
      MOMCProductionDataFieldResources fieldResources = getProductionDataFieldResourcesForField(fieldName);
      // coerce the string value to a real value object
      Object fieldVal = MOMCCoercionUtilities.coerceStringValueToObject(stringVal, fieldResources.fieldSchema());
      // store it if it's good
      if (fieldVal != null) {
        valuesByFieldOrNull.put(fieldName, fieldVal);
      }
    }
    //
    return valuesByFieldOrNull;
  }

  /**
   * Loads field values from the sticky field values cache into the editor controllers of empty fields.
   * If a map is not passed in, then a new map gets created and returned.
   * @param valuesByFieldOrNull - map to return
   * @return - same instance as valuesByFieldOrNull if it was non-null, otherwise a new instance
   */
  private Map loadStickyFieldValues(String[] fieldNames, Map valuesByFieldOrNull) {
    if (valuesByFieldOrNull == null) valuesByFieldOrNull = new HashMap();
    //
    for (int i = 0; i < fieldNames.length; i++) {
      loadStickyValueOfField(valuesByFieldOrNull, fieldNames[i]);
    }
    //
    return valuesByFieldOrNull;
  }

  /** Loads the given production data field name's string value from the sticky cache and sets it into its editor controller */
  private void loadStickyValueOfField(Map valuesByField, String prodDataFieldName) {
    MOMCValueCacheInterface stickyCache = getStickyValueCache();
    MOMCProductionDataFieldResources fieldResources = getProductionDataFieldResourcesForField(prodDataFieldName);
    // Sticky values only fill fields that are still empty, so existing values are never
    // overwritten; the map argument is not written to here.
    if (fieldResources != null && isFieldEmpty(fieldResources)) {
      String stringVal = (String)stickyCache.get(prodDataFieldName);
      // coerce the string value to a real value object
      Object fieldVal = MOMCCoercionUtilities.coerceStringValueToObject(stringVal, fieldResources.fieldSchema());
      // set it in to the field editor controller
      fieldResources.fieldEditorController().storeValue(fieldVal);
    }
  }

  /**
   * Stores field values from the given value cache in the default values cache.
   * @param valueCache - cache to read the pub_date and zone values from
   */
  private void storeDefaultFieldValues(MOMCValueCacheInterface valueCache) {
    // get cache
    MOMCValueCacheInterface defCache = getDefaultsValueCache();
    // store pub_date
    defCache.put("pub_date", (String)valueCache.get("pub_date"));
    // store zone only if it's non empty
    String item = (String)valueCache.get("zone");
    // An empty or null zone keeps the previous default, whereas pub_date is always overwritten,
    // even with null.
    if (item != null && item.length() > 0) {
      defCache.put("zone", item);
    }
  }

  /** Saves values of fields that might be reloaded when this record is edited again into the given value cache. */
  private void storeLastOutputDefaults(MOMCValueCacheInterface valueCache) {
    for (int i = 0; i < LAST_OUTPUT_SAVE_FIELD_NAMES.length; i++) {
      String fieldName = LAST_OUTPUT_SAVE_FIELD_NAMES[i];
      // get the field resources
      MOMCProductionDataFieldResources fieldResources = getProductionDataFieldResourcesForField(fieldName);
      // Unlike the sticky loop, a missing field resource here throws.
      MOMCAbstractFieldEditorController fieldEditorController = fieldResources.fieldEditorController();
      // get the field value as a value object
      fieldEditorController.suspendEditing();
      Object valueObj = fieldEditorController.getDataSource().getValue();
      String stringVal = MOMCCoercionUtilities.coerceValueObjectToString(valueObj, fieldResources.fieldSchema());
      // store it
      valueCache.put(fieldName, stringVal);
    }
  }

  /**
   * Stores the value of each sticky production data field into the given value cache.
   * @param valueCache - cache in which to store the field values
   */
  private void storeStickyFieldValues(MOMCValueCacheInterface valueCache) {
    for (int i = 0; i < STICKY_FIELD_NAMES.length; i++) {
      String fieldName = STICKY_FIELD_NAMES[i];
      MOMCProductionDataFieldResources fieldResources = getProductionDataFieldResourcesForField(fieldName);
      // get the field value as a value object
      if (fieldResources != null) {
        Object fieldVal = fieldResources.fieldEditorController().getDataSource().getValue();
        String stringVal = MOMCCoercionUtilities.coerceValueObjectToString(fieldVal, fieldResources.fieldSchema());
        // Null is stored as an empty string so the cache holds a value for every sticky field.
        if (stringVal == null) stringVal = "";
        // store it
        valueCache.put(fieldName, stringVal);
      }
    }
  }





}
