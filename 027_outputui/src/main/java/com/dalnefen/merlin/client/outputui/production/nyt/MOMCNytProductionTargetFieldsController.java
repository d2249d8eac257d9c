/*
 * Adds required-field checks and value caching to the base production target-fields controller.
 * Before output, isReadyToOutput gathers the required fields whose editor value is null or an
 * empty string. If any are found, it shows a lazily built warning sheet whose Output and Cancel
 * buttons forward to the caller's callback. When the task field resources are swapped, the old
 * resources cache their values and the panel's pub-date and platform defaults are written to their
 * defaults cache. The new resources' cached values are then pushed into the editors, and their
 * defaults are put back on the panel. The code casts its fields panel to
 * MOMCNytProductionTargetFieldsPanel and its resources to MOMCNytProductionTaskFieldResources.
 */
package com.dalnefen.merlin.client.outputui.production.nyt;

import com.dalnefen.app.MOLocalizer;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.outputui.MOMCAbstractProductionTargetFieldsPanel;
import com.dalnefen.merlin.client.outputui.MOMCOutputTask;
import com.dalnefen.merlin.client.outputui.production.MOMCProductionDataConfigManager;
import com.dalnefen.merlin.client.outputui.production.MOMCProductionDataFieldResources;
import com.dalnefen.merlin.client.outputui.production.MOMCProductionTargetFieldsController;
import com.dalnefen.merlin.client.outputui.production.MOMCProductionTargetFieldsControllerInterface;
import com.dalnefen.merlin.client.outputui.production.MOMCProductionTaskFieldResourcesInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRemoteOutputTargetInterface;
import com.dalnefen.merlin.core.MOMCTableSchemaInterface;
import com.dalnefen.views.MOInvalidStateException;
import com.dalnefen.views.MOMessagePanelController;
import com.dalnefen.views.MOWarningMessagePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MOMCNytProductionTargetFieldsController
  extends MOMCProductionTargetFieldsController
  implements MOMCNytFieldConstants
{
  /**
   * Warning panel used as the missing-fields sheet; the title, message and output-button text go
   * straight to MOWarningMessagePanel.
   */
  protected static class OutputWarningPanel
    extends MOWarningMessagePanel
  {
    public OutputWarningPanel(MOUIRealm uiRealm,
			      String title, String msg,
			      String outputButtonText)
    {
      super(uiRealm, title, msg, outputButtonText);
    }
  }

  protected static class MessageController
    extends MOMessagePanelController
  {
    public MessageController(MOUIRealm uiRealm, String title,
			     String outputButtonText)
    {
      // The panel starts with an empty message; showErrorSheetWithMessage sets the real text on
      // each showing.
      super(uiRealm, new OutputWarningPanel(uiRealm, title, "",
					    outputButtonText));
    }
  }

  public MOMCNytProductionTargetFieldsController(
    MOUIRealm                                realm,
    MOMCConnectionInterface                  conn,
    MOMCRemoteOutputTargetInterface          target,
    MOMCProductionDataConfigManager          prodDataCfgMgr,
    MOMCAbstractProductionTargetFieldsPanel  fieldsPanel)
    throws Exception
  {
    super(realm, conn, target, prodDataCfgMgr, fieldsPanel);
  }

  /**
   * Follows task, then record info, then record, and returns null as soon as either link is
   * missing.
   */
  public MOMCRecordInterface getRecord()
  {
    MOMCOutputTask task = getProductionTaskFieldResources().getOutputTask();
    if (task == null) {
      return null;
    }
    MOMCFetchedRecordInfo recInfo = task.recordInfo();
    if (recInfo == null) {
      return null;
    }
    return recInfo.record();
  }
  
  /*
   * %%% OVERRIDE: Overridden to also commit the NYT-specific field
   * values to the memory-based cache.
   */
  public void commitFieldValuesToCache()
  {
    // Base values are committed first; the resources' own cache step then runs, which needs
    // resources to be set and to be the NYT type.
    super.commitFieldValuesToCache();
    getNytTaskFieldResources().cacheFieldValues();
  }

  /*
   * %%% OVERRIDE: Overridden to check that all of the fields flagged
   * as 'required' (NOTE: this list is hard-coded in here) have values
   * in them before we allow the callback to be called.
   */
  public boolean isReadyToOutput(final ReadyToOutputCallback callWhenReadyOrNull)
  {
    try {
      // Empty when every required field present in the resources has a value.
      MOMCProductionDataFieldResources[] missingFields =
	getFieldsWithMissingData();
      // DISALLOW the output (missing fields were found);
      // list the missing fields to be provided in an error sheet.
      if ((missingFields != null) && (missingFields.length > 0)) {
	String errStr = createMissingFieldValuesErrorMessage(missingFields);
	// The sheet is shown and false is returned at once; the callback runs later, readyToOutput if
	// the user clicks Output and notReadyToOutput on Cancel, or never if no callback was given.
	showErrorSheetWithMessage(errStr, callWhenReadyOrNull);
	return false;
      }

      // ALLOW the output (no missing fields were found),
      // but don't forget to call the callback first.
      if (callWhenReadyOrNull != null) {
	// On success the callback runs synchronously, before true is returned.
	callWhenReadyOrNull.readyToOutput(this);
      }
      return true;
    }
    catch (MOInvalidStateException ise) {
      // For now, just disallow the output.
      ise.printStackTrace();
      // The exception comes from showing the sheet; in that case the callback is never called.
      return false;
    }
  }

  /*
   * %%% OVERRIDE: Only MOMCNytProductionTaskFieldResources (or null)
   * are accepted. When the resources change, the field values and
   * defaults of the previous resources are cached and stored, and the
   * cached values of the new resources are loaded into the editors.
   */
  public void setProductionTaskFieldResources(
    MOMCProductionTaskFieldResourcesInterface resources)
  {
    // Handle null specially, because we allow for this sometimes.
    if ((resources != null) &&
	(!(resources instanceof MOMCNytProductionTaskFieldResources))) {
      // Refusing other types here is what keeps the casts in getNytTaskFieldResources and below
      // valid.
      throw new IllegalArgumentException(
	"taskFieldResources must be a " +
	"MOMCNytProductionTaskFieldResources instance " +
	"when used with the NYT customizations");
    }

    MOMCNytProductionTaskFieldResources fieldResources =
	(MOMCNytProductionTaskFieldResources)resources;
    MOMCNytProductionTaskFieldResources curFieldResources =
      (MOMCNytProductionTaskFieldResources)
	getProductionTaskFieldResources();
    // %%% Try to avoid overhead, unless really changing.
	if (curFieldResources != fieldResources) {
	// Cache the field values of the previous resources and store
	// the current default values before switching.
	if (curFieldResources != null) {
	  try {
	    // Both steps must run before the base setter, because getNytTaskFieldResources and
	    // getDefaultsValueCache read whichever resources are current at the time.
	    getNytTaskFieldResources().cacheFieldValues();
	    storeDefaultFieldValues();
	  }
	  catch (Exception ex) {
	    // A failure here, such as from the defaults cache flush, is printed and posted as a
	    // general error, but the switch to the new resources still goes ahead.
	    ex.printStackTrace();
	    MOUIRealm uiRealm = uiRealm();
	    MONotificationManager.postGeneralErrorNotification(uiRealm,
							       uiRealm,
							       ex.getMessage());
	  }
	}
	// Installed before loading, so that restoreDefaultFieldValues reads the new resources'
	// defaults cache.
	super.setProductionTaskFieldResources(fieldResources);

	if (fieldResources != null) {
	  // Push any cached, NYT-specific values into the field
	  // editors, then restore the default values.
	  Map valuesByField = fieldResources.getProductionFieldValues();
	  loadProductionFieldValues(getProductionTaskFieldResources(),
				    valuesByField);
	  // Runs after the values are loaded; missing cache entries come back as null, and the panel
	  // setters ignore null, so the current defaults stay.
	  restoreDefaultFieldValues();
	}
      }
  }

  /**
   * Localized through the realm's localizer when used, not when declared.
   */
  private static final String ERROR_CANNOT_OUTPUT_MESSAGE =
    "The output operation should not be performed unless " +
    "values are provided for these fields:";
  private static final String ERROR_CANNOT_OUTPUT_TITLE =
    "Required Fields Are Empty";
  private static final String OUTPUT_BUTTON_TEXT = "Output";
  public static final String RESTORE_LAST_OUTPUT_FEATURE =
    "restoreLastOutput";

  // %%% OVERRIDE: Overridden to provide for NYT-specific default
  // values.
  protected void populateDefaultFieldValues()
  {
    super.populateDefaultFieldValues();
    // Ensure default values for the NYT output items.
    MOMCProductionTaskFieldResourcesInterface prodTaskFieldResources =
      getProductionTaskFieldResources();
    // Runs after the base defaults and fills pub_date only when its editor is still empty, so a
    // value the user typed is kept.
    setEditorValueForFieldIfEmpty(prodTaskFieldResources,
				  "pub_date", getTomorrowsDate());
  }
  
  /**
   * Matched exactly, including case, against each resource's fieldConfig().fieldName(); a listed
   * name with no matching resource is never reported. The trailing comments give the form label
   * for each field.
   */
  private static final String[] NYT_REQUIRED_FIELDS = {
    "pub_date",
    "imagename",      // Slug
    "pub_date",       // Pub date
    "page_name",      // Crop
    "article_name",   // Sender
    "layout_desk"     // Layout desk
  };
  
  private String
  createMissingFieldValuesErrorMessage(
    MOMCProductionDataFieldResources[] missingFields)
  {
    // For missing fields with display names "Slug" and "Crop", the text is the localized message,
    // a newline, then "SLUG, CROP", with no comma after the last name.
    StringBuffer retVal = new StringBuffer(1024);
    retVal.append(uiRealm().localizer().localize(
		    this, ERROR_CANNOT_OUTPUT_MESSAGE));
    retVal.append("\n");
    if (missingFields != null) {
      for (int i = 0; i < missingFields.length; i++) {
	retVal.append(missingFields[i].fieldConfig().displayName().
		      toUpperCase());
	if ((i+1) < missingFields.length) {
	  retVal.append(", ");
	}
      }
    }
    return retVal.toString();
  }

  /*
   * Truncates string values to the data size of the matching field
   * in the "picuse" table schema.
   */
  private Object ensureValidScheduleValue(String field, Object value)
  {
    if (value == null) {
      return null;
    }
    MOMCConnectionInterface connection = connection();
    MOMCTableSchemaInterface picuseSchema = connection.schemaManager().
      getSchemaForTableWithName("picuse");
    if (picuseSchema == null) {
      return value;
    }
    MOMCFieldSchemaInterface schema =
      picuseSchema.getSchemaForFieldWithName(field);
    if (schema.getDataType().equals(String.class)) {
      String strValue = value.toString();
      int dataSize = schema.getDataSize();
      if (strValue.length() > dataSize) {
	strValue = strValue.substring(0, dataSize);
      }
      value = (Object)strValue;
    }
    return value;
  }

  private MOMCValueCacheInterface getDefaultsValueCache()
  {
    // The cache comes from the current resources, so it changes whenever
    // setProductionTaskFieldResources swaps them.
    return getNytTaskFieldResources().getDefaultsValueCache();
  }
    
  private MOMessagePanelController _msgPanelController;
  private MOMessagePanelController getMessagePanelController()
  {
    // Built once on first use and reused for every sheet after that, so the title and button text
    // are localized only at creation.
    if (_msgPanelController == null) {
      MOUIRealm realm = uiRealm();
      MOLocalizer localizer = realm.localizer();
      _msgPanelController = new MessageController(
	realm,
	localizer.localize(this, ERROR_CANNOT_OUTPUT_TITLE),
	localizer.localize(this, OUTPUT_BUTTON_TEXT));
    }
    return _msgPanelController;
  }

  private MOMCProductionDataFieldResources[] getFieldsWithMissingData()
  {
    // Scans every data field resource in order, so the result follows resource order rather than
    // the order of NYT_REQUIRED_FIELDS.
    Collection requiredFields = Arrays.asList(NYT_REQUIRED_FIELDS);
    MOMCProductionDataFieldResources[] fieldsResources =
      getProductionTaskFieldResources().getProductionDataFieldResources();
    List missingFields = new ArrayList(fieldsResources.length);
    for (int i = 0; i < fieldsResources.length; i++) {
      MOMCProductionDataFieldResources field = fieldsResources[i];
      if (requiredFields.contains(field.fieldConfig().fieldName())) {
	Object value =
	  field.fieldEditorController().getDataSource().getValue();
	// Also detect empty string (user may have added/backspaced)
	if ((value == null) ||
	    ((value instanceof String) && (((String)value).length() == 0))) {
	  // Only null and "" count as missing; a value of "  " counts as present.
	  missingFields.add(field);
	}
      }
    }
    return (MOMCProductionDataFieldResources[])
      missingFields.toArray(
	new MOMCProductionDataFieldResources[missingFields.size()]);
  }
  
  /*
   * Convenience method that simply reduces to a narrower class.
   */
  private MOMCNytProductionTaskFieldResources getNytTaskFieldResources()
  {
    // The cast holds because setProductionTaskFieldResources accepts only this type or null.
    return (MOMCNytProductionTaskFieldResources)
      getProductionTaskFieldResources();
  }

  private void
  loadProductionFieldValues(
    MOMCProductionTaskFieldResourcesInterface prodTaskFieldResources,
    Map                                       valuesByField)
  {
    Iterator fieldNameIter = valuesByField.keySet().iterator();
    while (fieldNameIter.hasNext()) {
      // Keys are turned into strings with toString; a key with no matching field resource is
      // skipped without any error.
      String field = fieldNameIter.next().toString();
      MOMCProductionDataFieldResources fieldResources =
	prodTaskFieldResources.getProductionDataFieldResourcesForField(field);
      if (fieldResources != null) {
	Object fieldVal = valuesByField.get(field);
	// storeValue pushes the cached value into that field's editor controller.
	fieldResources.fieldEditorController().storeValue(fieldVal);
      }
    }
  }

  private void restoreDefaultFieldValues()
  {
    MOMCNytProductionTargetFieldsPanel fieldsPanel =
      (MOMCNytProductionTargetFieldsPanel)getFieldsPanel();
    MOMCValueCacheInterface defCache = getDefaultsValueCache();
    // Reads the "pub_date" and "zone" entries that storeDefaultFieldValues wrote for these
    // resources.
    fieldsPanel.setPubDateDefault((String)defCache.get("pub_date"));
    fieldsPanel.setPlatformDefault((String)defCache.get("zone"));
  }
      
  private void storeDefaultFieldValues()
    throws Exception
  {
    MOMCNytProductionTargetFieldsPanel fieldsPanel =
	(MOMCNytProductionTargetFieldsPanel)getFieldsPanel();
    MOMCValueCacheInterface defCache = getDefaultsValueCache();
    // pub_date is stored even when null, but zone is stored only when non-empty, so clearing the
    // platform default keeps the last stored platform.
    defCache.put("pub_date", fieldsPanel.getPubDateDefault());
    String platform = fieldsPanel.getPlatformDefault();
    if ((platform != null) && (platform.length() > 0)) {
      defCache.put("zone", platform);
    }
    // Flushed once, after both puts.
    defCache.flush();
  }

  private void
  showErrorSheetWithMessage(String message,
			    final ReadyToOutputCallback callWhenReadyOrNull)
    throws MOInvalidStateException
  {
    // The controller and its panel are shared across showings, so listeners added here are removed
    // by the cleanup Runnable to keep them from piling up.
    final MOMessagePanelController controller = getMessagePanelController();
    Runnable cleanup = null;
    if (callWhenReadyOrNull != null) {
      ActionListener outputListener = null;
      ActionListener cancelListener = null;
      outputListener =
	  new ActionListener() {
	    public void actionPerformed(ActionEvent ae) {
	      callWhenReadyOrNull.readyToOutput(
		MOMCNytProductionTargetFieldsController.this);
	    }
	  };
      cancelListener =
	  new ActionListener() {
	    public void actionPerformed(ActionEvent ae) {
	      callWhenReadyOrNull.notReadyToOutput(
		MOMCNytProductionTargetFieldsController.this);
	    }
	  };
      // Final copies are needed for the anonymous cleanup class to capture them, since the
      // originals are assigned after being set to null.
      final ActionListener fOutputListener = outputListener;
      final ActionListener fCancelListener = cancelListener;
      cleanup =
	  new Runnable() {
	    public void run() {
	      ((MOWarningMessagePanel)(controller.getMessagePanel())).
		getOkButton().removeActionListener(fOutputListener);
	      ((MOWarningMessagePanel)(controller.getMessagePanel())).
		getCancelButton().removeActionListener(fCancelListener);
	    }
	  };
      ((MOWarningMessagePanel)(controller.getMessagePanel())).
	getOkButton().addActionListener(outputListener);
      ((MOWarningMessagePanel)(controller.getMessagePanel())).
	getCancelButton().addActionListener(cancelListener);
    }
    // Without a callback, cleanup stays null and the sheet only shows the message, attached to the
    // fields panel's root pane.
    controller.getMessagePanel().setMessageText(message);
    controller.showMessageRelativeToWithCleanup(getFieldsPanel().
						getRootPane(), cleanup);
  }
}
