/*
 * Copies the selected text of the active text component into a chosen field of the record selected
 * in a database window. The controller owns a menu updater that builds one item per zappable
 * field; each item's action asks validateMessage whether it is enabled and calls zapToField with
 * itself when clicked. zapToField maps the item back to a field config, coerces and size-checks
 * the text, moves keyword fields to the next free keyword slot, sets the value and stores an undo
 * entry. Outside code must supply the text source through setActiveTextComponent, and terminate
 * detaches the menu.
 */
package com.dalnefen.merlin.client.m5ZapText;

import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManagerInterface;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.client.metadata.MOMCMetadataPrefsManager;
import com.dalnefen.merlin.client.metadata.MOMCValueChangeUndoTask;
import com.dalnefen.merlin.core.MOMCCoercionUtilities;
import com.dalnefen.merlin.core.MOMCImmutableException;
import com.dalnefen.merlin.core.MOMCInsufficientPrivilegesException;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCRecordInterface;

import java.awt.Toolkit;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.text.JTextComponent;

public class MOMCZapToFieldController extends MOUIRealmOwner 
				   				  implements MOMCZapTextResponderMessageConstants, 
				   				 			 MOMessageValidationInterface {
	
	private MOMCDatabaseViewWindowControllerInterface _winController;
	private MOMCZapToFieldMenuUpdater _menuUpdater;
	/**
	 * Built on the first call to getZappableFields and not refreshed afterwards.
	 */
	private MOMCMetadataFieldConfig[] _zappableFields;
	/**
	 * Source of the text to zap, supplied from outside through setActiveTextComponent.
	 */
	private JTextComponent _activeTextComp;
	/**
	 * Lazily built list of keyword field names, with ckey225 first.
	 */
	private List _keywordFields;
	
	public MOMCZapToFieldController(MOMCDatabaseViewWindowControllerInterface winController, JMenu zapToFieldMenu) {
		super(winController.uiRealm());
		this._init(winController,zapToFieldMenu);
	}
	
	public MOMCDatabaseViewWindowControllerInterface getWindowController() {
		return this._winController;
	}
	
	public MOMCMetadataConfigManagerInterface getMetadataConfigManager() {
		return MOMCMetadataPrefsManager.getMetadataConfigManagerForRealm(this.uiRealm());
	}
	
	public MOMCMetadataFieldConfig[] getZappableFields() {
		// Zappable means both editable and displayable: the editable configs are intersected with
		// the displayable ones, so a field that is editable but not displayable gets no menu item.
		// The HashSet drops duplicates and leaves the order undefined, which is why the menu
		// updater sorts the result.
		if (this._zappableFields == null) {
			MOMCMetadataConfigManagerInterface cfgMgr = this.getMetadataConfigManager();
			MOMCMetadataFieldConfig[] fields = cfgMgr.configurationsForEditableFields();
			HashSet editableFieldSet = new HashSet(fields.length);
			editableFieldSet.addAll(Arrays.asList(fields));
			editableFieldSet.retainAll(Arrays.asList(cfgMgr.configurationsForDisplayableFields()));
			this._zappableFields = (MOMCMetadataFieldConfig[])editableFieldSet.toArray(new MOMCMetadataFieldConfig[editableFieldSet.size()]); 
		}
		return this._zappableFields;
	}
	
	public MOMCZapToFieldMenuUpdater getMenuUpdater() {
		if (this._menuUpdater == null) {
			this._menuUpdater = new MOMCZapToFieldMenuUpdater(this,ZAP_TO_FIELD_MESSAGE);
		}
		return this._menuUpdater;
	}
	
	public JTextComponent getActiveTextComponent() {
		return this._activeTextComp;
	}
	
	public void setActiveTextComponent(JTextComponent textComp) {
		if (textComp != this._activeTextComp) {
			if (this._activeTextComp != null) {
			}
			this._activeTextComp = textComp;
		}
	}
	
	public boolean isReadyToZap() {
		boolean retVal = false;
		JTextComponent textComp = this.getActiveTextComponent();
		if (textComp != null) {
		   // Ready only when the selection is non-empty; a bare caret has equal start and end.
		   retVal = textComp.getSelectionStart() != textComp.getSelectionEnd();
		}
		return retVal;
	}
	
	public String getTextToZap() {
		String retVal = null;
		JTextComponent textComp = this.getActiveTextComponent();
		if (textComp != null) {
			retVal = textComp.getSelectedText();
		}
		return retVal;
	}
	
	public void zapTextToFieldInRecord(String text, String fieldName, MOMCFetchedRecordInfo recInfo) 
	                                            throws MOMCInvalidFieldException, MOMCInsufficientPrivilegesException, MOMCImmutableException, ParseException {
		MOMCRecordInterface record = recInfo.record();
		// Null text, as when no component is active, leaves the record untouched and stores no
		// undo entry.
		if (text != null) {
		   MOMCMetadataFieldConfig fieldConfig = this.getMetadataConfigManager().configurationForField(fieldName);
		   Object value = MOMCCoercionUtilities.coerceFormattedStringValueToObject(text,fieldConfig.fieldSchema());
		   // Coercion uses the selected field's schema; a null result means the text did not
		   // convert to that field's type.
		   if (value == null) {
   			   throw new ParseException("The value '" + text + "' is not valid for the field '" 
   			   									+ fieldConfig.displayName() + "'.",0);
   		   }
   		   if (value instanceof String) {
              int dataSize = fieldConfig.fieldSchema().getDataSize();
		      // The length check uses the selected field's data size: with a size of 10, a
		      // 12-character value is rejected before anything is written.
		      if (((String)value).length() > dataSize) {
			      throw new ParseException("The value '" + text + "' exceeds the maximum data size of "
			      							+ dataSize + " for the field'" + fieldConfig.displayName() + "'.", 0);
		      }
		   }
		   // Keyword fields are redirected only after validation, so the value lands in the next
		   // empty keyword slot instead of overwriting the one picked.
		   if (this.isKeywordField(fieldName)) {
		      fieldName = this.getNextAvailableKeywordField(record,fieldName);
		      fieldConfig = this.getMetadataConfigManager().configurationForField(fieldName);
		   }
		   // The previous value is read before the write so the undo entry can restore it.
		   Object oldValue = record.valueForField(fieldName);
		   record.setValueForField(this,value,fieldName);
		   // The undo entry uses the config of the field that actually received the value.
		   MOMCValueChangeUndoTask.storeUndoableFieldChange(this.getWindowController(),recInfo,fieldConfig,oldValue,value);
		}
	}
	
	public boolean canZapToField() {
		return this.getWindowController().connection().privileges().canEdit();
	}
	
	public MOMCFetchedRecordInfo getCurrentRecordInfo() {
		return this.getWindowController().archiveSelectionManager().selectedRecordInfo();
	}
	
	public boolean validateMessage(String message) {
	  boolean retVal = true;
	  if (ZAP_TO_FIELD_MESSAGE.equals(message)) {
	     MOMCFetchedRecordInfo curObj = this.getCurrentRecordInfo();
	     // Messages other than zapToField are always allowed. A zap needs edit privilege on the
	     // connection, a non-empty selection and the window's permission to edit the currently
	     // selected record.
	     retVal = this.canZapToField() &&
	               this.isReadyToZap() &&
	     		   this.getWindowController().isEditingPermittedForObject(curObj);
	  }
	  return retVal;
	}
	
	public void zapToField(Object sender) {
		MOMCFetchedRecordInfo recInfo = this.getCurrentRecordInfo();
		String fieldName = null;
		// Only a menu item that the updater maps to a field config selects a field; any other
		// sender leaves fieldName null and nothing happens.
		if (sender instanceof JMenuItem) {
		     MOMCZapToFieldMenuUpdater updater = this.getMenuUpdater();
		     Object fieldObj = updater.objectForMenuItem((JMenuItem)sender);
		     if (fieldObj != null) {
		        fieldName = ((MOMCMetadataFieldConfig)fieldObj).fieldName();
		     }
		}
		if ((recInfo != null) && (fieldName != null)) {
		   try {
		      this.zapTextToFieldInRecord(this.getTextToZap(),fieldName,recInfo);
		   } catch (Exception e) {
		   	   e.printStackTrace();
		   	   Toolkit.getDefaultToolkit().beep();
		   }
		}
	}
	
    public void terminate() {
       // Detaches the menu and drops the updater, so a later getMenuUpdater call builds a new
       // updater that has no menu.
       if (this._menuUpdater != null) {
          this._menuUpdater.setMenu(null);
          this._menuUpdater = null;
       }
	}
    
    protected boolean isKeywordField(String fieldName) {
    	// Lowercased before lookup because the list holds lowercase names, so CKEY1 also counts as
    	// a keyword field.
    	fieldName = fieldName.toLowerCase();
    	return this.getKeywordFieldNames().indexOf(fieldName) >= 0;
    }
    
    protected List getKeywordFieldNames() {
    	if (this._keywordFields == null) {
    		ArrayList kwList = new ArrayList(16);
    		kwList.add("ckey225"); // Always add ckey225 first!
    		MOMCMetadataConfigManagerInterface cfgMgr = this.getMetadataConfigManager();
    		MOMCMetadataFieldConfig fieldConfig = null;
    		// Probes ckey1, ckey2 and so on and stops at the first name with no config: with
    		// configs for ckey1 to ckey3 the list becomes ckey225, ckey1, ckey2, ckey3 after a
    		// failed probe of ckey4, and a gap at ckey2 would leave ckey3 out.
    		int kwNum = 1;
    		do {
    			String fieldName = "ckey" + kwNum;
    			fieldConfig = cfgMgr.configurationForField(fieldName);
    			if (fieldConfig != null) {
    				kwList.add(fieldName);
    			}
    			++kwNum;
    		} while (fieldConfig != null);
    		this._keywordFields = kwList;
    	}
    	return this._keywordFields;
    }
    
    /**
     * Returns the next empty keyword field, starting with the keyword field that was selected.
     * When every keyword field is filled, returns the field following the selected one.
     * @param record
     * @param fieldName
     * @return the keyword field to write to
     */
    protected String getNextAvailableKeywordField(MOMCRecordInterface record, String fieldName) {
    	String retVal = fieldName;
    	List kwList = this.getKeywordFieldNames();
    	// The name is matched as given, without lowercasing; a name not in the list starts the
    	// search at index 0, which is ckey225.
    	int startIndex = kwList.indexOf(fieldName);
    	if (startIndex < 0) {
    	  startIndex = 0;
    	}
    	int listSize = kwList.size();
    	int curIndex = startIndex;
    	try {
    	  boolean done = false;
    	  do {
    	    String curField = (String)(kwList.get(curIndex));
    	    String strValue = record.stringValueForField(curField);
    	    // A field counts as free when its string value is null or empty.
    	    if ((strValue == null) || (strValue.length() == 0)) {
    		  retVal = curField;
    		  done = true;
    	    } else {
    		   // Walks forward with wraparound. With the list ckey225, ckey1, ckey2, ckey3 and
    		   // ckey1 picked, a full ckey1 and an empty ckey2 yield ckey2; if all four are full,
    		   // the walk returns to ckey1, steps once more and yields ckey2.
    		   curIndex = (curIndex + 1) % listSize;
    		   if (curIndex == startIndex) {
    			 curIndex = (curIndex + 1) % listSize;
    			 retVal = (String)kwList.get(curIndex);
    			 done = true;
    		   }
    	    }
    	   } while (!done);
    	} catch (Exception e) {
          e.printStackTrace();
    	}
    	return retVal;
    }
	
	private void _init(MOMCDatabaseViewWindowControllerInterface winController, JMenu zapToFieldMenu) {
		// The window controller is stored before the updater is built, and the updater is then
		// attached to the menu it fills.
		this._winController = winController;
		this.getMenuUpdater().setMenu(zapToFieldMenu);
	}
	
}
