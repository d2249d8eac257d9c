/*
 * Drives a find-and-replace dialog that works in one of two modes: inside a single text component,
 * where it hands off to the inherited find logic, or across chosen fields of a set of fetched
 * records. The visibility of the panel's advanced settings is the mode switch.
 * presentWindowForRecords sets it, and each find, replace and replace-all action first calls the
 * matching prepare method. In record mode, a shared record iterator plus a current record and
 * current field form the search position. Switching the current field commits edits made to the
 * previous field and loads the next field's value into the panel's match text component.
 * Editability, checked through the window controller and refreshed by a listener, gates the
 * replace buttons.
 */
package com.dalnefen.merlin.client.m5FindAndReplaceUI;

import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.kernel.MOMCNotificationConstants;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.client.views.MOMCEditabilityAuthorityEvent;
import com.dalnefen.merlin.client.views.MOMCEditabilityAuthorityListenerInterface;
import com.dalnefen.merlin.client.views.MOMCTextEditorKit;
import com.dalnefen.merlin.client.views.MOMCViewNotificationConstants;
import com.dalnefen.merlin.core.MOMCCoercionUtilities;
import com.dalnefen.merlin.core.MOMCRecordFieldValueAuthorityInterface;
import com.dalnefen.util.MOStringUtilities;
import com.dalnefen.views.MOFindPanel;
import com.dalnefen.views.MOFindPanelWindowController;

import java.awt.Component;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class MOMCClientFindPanelWindowController
    extends MOFindPanelWindowController
    implements MOMCViewNotificationConstants, MOMCNotificationConstants {

    /**
     * Bit flags returned by performFindInFieldInDirection; a result of 0 means a match was found,
     * and 3 means a backward search ran out of fields without a match.
     */
    public static final int NOT_FOUND_FLAG = 1;
    public static final int AT_END_FLAG = 2;

    /**
     * Localization keys; the first labels record names in the match display and the second is the
     * message shown when a backward search runs out of fields.
     */
    public static final String MERLIN_ID_TEXT = "Merlin ID";
    public static final String RECORD_LIMIT_TEXT = "Record limit";

    /**
     * Localized record label, resolved once in _init and put in front of every record name shown
     * in the panel.
     */
    private String _localizedMerlinID;

    private MOMCDatabaseViewWindowControllerInterface _winController;

    private _EditabilityListener _editabilityListener;

    /**
     * Fields to visit in each record, in search order; reloaded from the panel on every
     * record-targeted preparation.
     */
    private MOMCMetadataFieldConfig[] _fieldsToSearch;
    
    /**
     * Records in scope and the iterator that walks them; the iterator position moves in step with
     * the current record, so it has to be restarted with getNextRecordToSearch(null) whenever the
     * collection changes.
     */
    private Collection _recordsToSearch;
    private Iterator _nextRecIterator;

    /**
     * Field and record whose value is currently loaded into the match text component; together
     * they are the point where the next find resumes.
     */
    private MOMCMetadataFieldConfig _currentField;

    private MOMCFetchedRecordInfo _currentRecInfo;

    /**
     * Held weakly so that the find controller does not keep a closed editor's text component
     * reachable; it may read back as null once collected.
     */
    private WeakReference _editingTextCompRef;

    /**
     * Last focused text component, which may lie inside the find dialog itself.
     */
    private JTextComponent _activeTextComp;

    /**
     * Full selection passed to presentWindowForRecords and its lead record;
     * prepareForRecordTargetedOperation picks one or the other as the search scope.
     */
    private Collection _recordInfoCollection;

    private MOMCFetchedRecordInfo _leadSelectionInfo;

    /**
     * Supplies empty documents that replace an authority's shared document when the match text
     * component is detached from a field.
     */
    private MOMCTextEditorKit _editorKit;
    
    public MOMCClientFindPanelWindowController(MOUIRealm uiRealm,
            MOMCDatabaseViewWindowControllerInterface winController,
            MOFindPanelWindowController.FindPanelDialog findDialog,
            MOMCClientFindPanel findPanel) {
        super(uiRealm, findDialog, findPanel);

        _editorKit = new MOMCTextEditorKit();
        
        _init(winController);
    }

    public MOMCDatabaseViewWindowControllerInterface getWindowController() {
        return _winController;
    }

    public MOMCClientFindPanel getClientFindPanel() {
        return (MOMCClientFindPanel)getFindPanel();
    }
    
    /**
     * Opens the dialog for a new selection: all earlier search position is dropped, the focused
     * component becomes the text target, and its selected text seeds the find field. When a text
     * component is being edited, the advanced settings are hidden, which puts every later action
     * in text mode; otherwise record mode is used.
     */
    public void presentWindowForRecords(Collection recInfoList,
            MOMCFetchedRecordInfo leadSelection) {
        int count = recInfoList.size();
        
        setCurrentFindInField(null);
        setCurrentFindInRecordInfo(null);
        setFieldsToSearch(null);

        // Replace buttons start disabled until a prepare step below knows what would be edited.
        setReplacementControlsEnabled(false);
        
        JTextComponent activeComp = getActiveTextComponent();

        setEditingTextComponent(activeComp);

        MOMCClientFindPanel findPanel = getClientFindPanel();
        
        findPanel.setFindText(getSelectedTextFromCompopnent(activeComp));
        findPanel.setSelectedItemCount(count);
        findPanel.setAdvancedFindSettingsVisible(!isEditingDatabaseFieldText());
        
        setFindInRecordInfoCollection(recInfoList);
        setLeadSelectionRecordInfo(leadSelection);
        
        // A missing record or text component must not stop the dialog from opening, so the prepare
        // exception is ignored here; the same failure is reported as not found on the next find.
        try {
            if (isSearchingBeyondTheActiveTextComponent()) {
                prepareForRecordTargetedOperation();
            }
            else {
                prepareForTextComponentTargetedOperation();
            }
        }
        catch (Exception e) {
        }
        
        getFindDialog().show();
        
        postFindOperationDidBegin();
    }
    
    public boolean isSearchingBeyondTheActiveTextComponent() {
        return getClientFindPanel().isAdvancedFindSettingsVisible();
    }
    
    /**
     * Returns null both when no component was captured and when the weakly held component has been
     * collected.
     */
    public JTextComponent getEditingTextComponent() {
        if (_editingTextCompRef != null && _editingTextCompRef != null) {
            return (JTextComponent)_editingTextCompRef.get();
        }
        else { 
            return null;
        }
    }
    
    public boolean isEditingDatabaseFieldText() {
        return getEditingTextComponent() != null;
    }

    public JTextComponent getActiveTextComponent() {
        return _activeTextComp;
    }
    
    /**
     * Components inside the find dialog are ignored as targets, so that focusing the dialog's own
     * find or replace field does not move the search away from the editor.
     */
    public void setActiveTextComponent(JTextComponent textComp) {
        if (textComp != _activeTextComp) {
            _activeTextComp = textComp;
            
            if (textComp != null && !isFindDialogComponent(textComp)) {
                setEditingTextComponent(textComp);
            }
        }
    }
    
    public Collection getRecordsToSearch() {
        return _recordsToSearch;
    }
    
    /**
     * Equality, not identity, decides whether the scope changed. Passing an equal collection again
     * keeps the iterator and current position, which lets repeated finds continue from the last
     * match. A real change drops the iterator and the current record and field, forcing a restart
     * from the first record.
     */
    public void setRecordsToSearch(Collection recs) {
        if (_recordsToSearch == null || !_recordsToSearch.equals(recs)) {
            // Invalidate the iterator for this array in preparation for
            // re-initialization when the iterator is accessed next.
            if (_recordsToSearch != null) {
                _nextRecIterator = null;
            }
            
            _recordsToSearch = recs;
            
            setCurrentFindInRecordInfo(null);
            setCurrentFindInField(null);

        }
    }
    
    public MOMCMetadataFieldConfig[] getFieldsToSearch() {
        return _fieldsToSearch;
    }
    
    /**
     * Null arrays never compare equal, so passing null always takes this branch; the current field
     * is cleared because it may not be in the new list.
     */
    public void setFieldsToSearch(MOMCMetadataFieldConfig[] fields) {
        if (!areFieldArraysEqual(fields, _fieldsToSearch)) {
            _fieldsToSearch = fields;

            setCurrentFindInField(null);
        }
    }
    
    public MOMCMetadataFieldConfig getCurrentFindInField() {
        return _currentField;
    }
    
    /**
     * Swaps the field shown in the match text component. Tear-down of the old field either commits
     * through the record's field value authority or parses the component text back into the
     * record, and then blanks the match name and text. Set-up either shares the authority's live
     * document, for editable fields, or shows a formatted copy of the value. The current record
     * must already be set for set-up to load anything, which is why callers set the record before
     * the field.
     */
    public void setCurrentFindInField(MOMCMetadataFieldConfig fieldConfig) {
        if (fieldConfig != _currentField) {
            
            if (_currentField != null) {
                if (canEditField(_currentField)) {
                    MOMCFetchedRecordInfo rec = getCurrentFindInRecordInfo();
            
                    if (rec != null) {
                        JTextComponent tComp = getTextComponent();
                    
                        if (tComp != null) {
                            try {
                                MOMCRecordFieldValueAuthorityInterface fva =
                                    rec.record().fieldValueAuthorityForField(
                                        _currentField.fieldName());
        
                                // With an authority, edits already live in its document;
                                // committing, detaching and then giving the component a fresh
                                // document keeps later typing from reaching this field.
                                if (fva != null) {
                                    fva.commitChanges();
                                    fva.removeFieldDisplayer(this);
        
                                    tComp.setDocument(
                                        _editorKit.createDefaultDocument());                        
                                }
                                else {
                                    // The value is written when parsing with the field's schema
                                    // produced one, or when the text is blank, so clearing the
                                    // text can clear the field; non-blank text that fails to parse
                                    // is not written.
                                    String text = tComp.getText();
                                    Object valueObj =
                                        MOMCCoercionUtilities.
                                                coerceFormattedStringValueToObject(
                                            text, _currentField.fieldSchema());
                                
                                    if (valueObj != null || 
                                        MOStringUtilities.isWhitespaceString(text)) {
                                        rec.record().setValueForField(this,
                                            valueObj, _currentField.fieldName());                                        
                                    }
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                else {
                    // For a read-only field the component is detached only if it still shows the
                    // authority's document, so a formatted copy is left alone.
                    MOMCFetchedRecordInfo rec = getCurrentFindInRecordInfo();
                    JTextComponent tComp = getClientFindPanel().getMatchTextComponent();

                    if (rec != null && tComp != null) {
                        try {
                            MOMCRecordFieldValueAuthorityInterface fva =
                                rec.record().fieldValueAuthorityForField(
                                    _currentField.fieldName());

                            if (fva != null &&
                                tComp.getDocument() == fva.getFieldValueDocument()) {
                                fva.removeFieldDisplayer(this);

                                tComp.setDocument(
                                    _editorKit.createDefaultDocument());
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                getClientFindPanel().setMatchFieldName("");
                getClientFindPanel().getMatchTextComponent().setText("");
            }
            
            _currentField = fieldConfig;
            
            if (fieldConfig != null) {
                getClientFindPanel().setMatchFieldName(
                    fieldConfig.displayName());
                
                MOMCFetchedRecordInfo rec = getCurrentFindInRecordInfo();
            
                if (rec != null) {
                    try {
                        JTextComponent tComp = getClientFindPanel().getMatchTextComponent();

                        MOMCRecordFieldValueAuthorityInterface fva =
                            rec.record().fieldValueAuthorityForField(
                                fieldConfig.fieldName());

                        // Sharing the authority's document sends edits and replacements made in
                        // the panel straight into the record's pending value; registering as
                        // displayer pairs with the removeFieldDisplayer calls in tear-down.
                        if (fva != null && canEditField(fieldConfig)) {
                            fva.addFieldDisplayer(this);
                            
                            tComp.setDocument(fva.getFieldValueDocument());                        
                        }
                        else {
                            Object valueObj = rec.record().valueForField(
                                fieldConfig.fieldName());
                            
                            tComp.setText(
                                MOMCCoercionUtilities.
                                        coerceValueObjectToFormattedString(
                                    valueObj, fieldConfig.fieldSchema()));
                        }
                        
                        // A caret at 0 makes a forward search start at the field's beginning,
                        // while a backward search treats the 0/0 caret as a signal to start from
                        // the end.
                        tComp.setCaretPosition(0);
                    
                        // Makes the match component the text that later find and replace steps
                        // operate on, as performFindInFieldInDirection reads it back through
                        // getTextComponent.
                        setTextComponent(tComp);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            
            // Runs even when the new field is null, which disables the replace buttons because
            // canEditField(null) is false.
            setReplacementControlsEnabled(canEditField(getCurrentFindInField()));
        }
    }
    
    /**
     * Null yields false; otherwise the window controller decides from the field's schema.
     */
    public boolean canEditField(MOMCMetadataFieldConfig fieldConfig) {
        boolean retVal = false;

        if (fieldConfig != null) {
            retVal = getWindowController().isEditingPermittedForObject(
                fieldConfig.fieldSchema());
        }
        
        return retVal;
    }
    
    /**
     * Searches the current field from the caret. On a miss it walks on through the remaining
     * fields and, going forward only, through later records, until it finds a match, runs out of
     * records, or loops back to where it started. Going backward it never crosses records: running
     * out of fields sets AT_END_FLAG. The result is 0 on a match, otherwise NOT_FOUND_FLAG,
     * possibly with AT_END_FLAG, and after a miss the original record and field are reloaded.
     */
    public int performFindInFieldInDirection(int direction,
            boolean shouldWrapAround) {
        boolean findCompleteFlag;
        int retVal = NOT_FOUND_FLAG;
        MOMCFetchedRecordInfo startRec = getCurrentFindInRecordInfo();
        MOMCMetadataFieldConfig curField = getCurrentFindInField();
        MOMCMetadataFieldConfig startField = curField;
        JTextComponent textComp = getTextComponent();
        
        // Needs a loaded field; with no record or field the method returns NOT_FOUND_FLAG
        // untouched.
        if (textComp != null && startRec != null && curField != null) {
            textComp.requestFocus();

            do {
                findCompleteFlag = false;

                int fromOffset;
                Caret caret = textComp.getCaret();
                
                // Backward searches start at the selection start so the current match is skipped;
                // a caret at 0 with no selection, as in a freshly loaded field, starts from the
                // document end instead. Forward searches start after the selection for the same
                // reason.
                if (direction < 0) {
                    int mark = caret.getMark();
                    int dot = caret.getDot();
                    
                    if (mark == 0 && dot == 0) {
                        fromOffset = textComp.getDocument().getLength();
                    }
                    else {
                        fromOffset = Math.min(caret.getMark(), caret.getDot());
                    }
                }
                else {
                    fromOffset = Math.max(caret.getMark(), caret.getDot());
                }
    
                if (performFindInDirection(direction, fromOffset, false)) {
                    // Found the sucker; clear the NOT_FOUND_FLAG bit.
                    retVal &= ~NOT_FOUND_FLAG;
                    notifyRevealRecordRequested(getCurrentFindInRecordInfo());
                }
                else {
                    boolean tryAgainFlag;
                    
                    // Picks the next field. When a forward search runs past the last field, the
                    // loop moves to the next record and goes round again, so that record's first
                    // field is picked, since getNextFieldToSearchInDirection(null, ...) returns
                    // the first field. Example: fields [A, B], records [r1, r2]; a miss in r1/B
                    // loads r2 and then r2/A.
                    do {
                        curField =
                            getNextFieldToSearchInDirection(curField, direction);
                
                        if (curField != null) {
                            setCurrentFindInField(curField);

                            if (direction == BACKWARD_DIRECTION) {
                                // A newly loaded field has its caret at 0, so a backward search
                                // moves it to the end to cover the whole field.
                                textComp.setCaretPosition(
                                    textComp.getDocument().getLength());
                            }
                        }
                        else if (direction == BACKWARD_DIRECTION) {
                            retVal |= AT_END_FLAG;
                        }

                        tryAgainFlag = curField == null && direction == FORWARD_DIRECTION;
                        
                        if (tryAgainFlag) {
                            MOMCFetchedRecordInfo nextRecInfo =
                                getNextRecordToSearch(
                                    getCurrentFindInRecordInfo());
                            
                            // Wrapping restarts the shared iterator at the first record; without
                            // wrapping, running out of records ends the search.
                            if (nextRecInfo == null && shouldWrapAround) {
                                nextRecInfo = getNextRecordToSearch(null);
                            }

                            if (nextRecInfo != null) {
                                // The field is cleared while the old record is still current, so
                                // its tear-down commits into that record.
                                setCurrentFindInField(null);
                                setCurrentFindInRecordInfo(nextRecInfo);
                            }
                            else {
                                tryAgainFlag = false;
                                findCompleteFlag = true;
                            }
                        }
                    } while (tryAgainFlag);
                    
                    // Also stops once the walk has wrapped back to the record and field it started
                    // in.
                    findCompleteFlag =
                        startRec.equals(getCurrentFindInRecordInfo()) &&
                        startField.equals(getCurrentFindInField());
                }
                
                // A field search that succeeded clears NOT_FOUND_FLAG, which ends the loop; so does
                // running out of fields, because the walk from here on would only revisit the
                // start.
                findCompleteFlag = findCompleteFlag || (retVal & NOT_FOUND_FLAG) == 0 ||
                    curField == null; 
            } while (!findCompleteFlag);
            
            // Restore current record to the original.
            if ((retVal & NOT_FOUND_FLAG) != 0) {
                // Same order as elsewhere: clear the field under the last visited record, then
                // reload the start record and field. The original selection is not brought back;
                // the caret lands at 0.
                setCurrentFindInField(null);
                
                setCurrentFindInRecordInfo(startRec);
                
                setCurrentFindInField(startField);
            }
        }
        
        return retVal;
    }
    
    /**
     * The field is cleared before the record so pending edits commit to it, and all scope state is
     * dropped so the next presentWindowForRecords starts fresh; closing is then passed on to the
     * connection document realm.
     */
    public void close(Object sender) {
        getClientFindPanel().setAdvancedFindSettingsVisible(false);

        postFindOperationDidEnd();

        setCurrentFindInField(null);

        setCurrentFindInRecordInfo(null);
        setRecordsToSearch(null);
        setEditingTextComponent(null);
        setFindInRecordInfoCollection(null);
        setFieldsToSearch(null);
        setLeadSelectionRecordInfo(null);

        MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm()).
            close(sender);
        
        System.gc();
    }
    
    /**
     * In record mode any nonzero result gives the not-found message. Prepare failures, such as no
     * record or no text component, land in the catch and also show not found.
     */
    public void findNext(Object sender) {
        try {
            if (isSearchingBeyondTheActiveTextComponent()) {
                prepareForRecordTargetedOperation();

                int result = performFindInFieldInDirection(FORWARD_DIRECTION,
                    getFindPanel().shouldWrapAround());
            
                if (result != 0) {
                    showErrorMessage(uiRealm().localizer().localize(this, "Not found"));
                }
            }
            else {
                prepareForTextComponentTargetedOperation();
                
                super.findNext(sender);
            }
        }
        catch (Exception e) {
            showNotFound();
        }
    }
    
    public void findPrevious(Object sender) {
        try {
            if (isSearchingBeyondTheActiveTextComponent()) {
                prepareForRecordTargetedOperation();

                int result = performFindInFieldInDirection(BACKWARD_DIRECTION,
                    getFindPanel().shouldWrapAround());
            
                if (result != 0) {
                    // AT_END_FLAG is reported as reaching the record limit in preference to a
                    // plain not found.
                    if ((result & AT_END_FLAG) != 0) {
                        showErrorMessage(uiRealm().localizer().localize(this, RECORD_LIMIT_TEXT));
                    }
                    else {
                        showErrorMessage(uiRealm().localizer().localize(this, "Not found"));
                    }
                }
            }
            else {
                prepareForTextComponentTargetedOperation();
                
                super.findPrevious(sender);
            }
        }
        catch (Exception e) {
            showNotFound();
        }
    }
    
    /**
     * In record mode, a replace with nothing loaded first runs findNext to get a match. If that
     * still leaves no field, or the field or component is not editable, NotEditableException ends
     * the action without a message; other failures show not found.
     */
    public void replace(Object sender) {
        try {
            if (isSearchingBeyondTheActiveTextComponent()) {
                // Go find something in case there isn't a match field
                // associated with the text to replace.
                if (getCurrentFindInField() == null) {
                    findNext(sender);
                    
                    if (getCurrentFindInField() == null) {
                        throw (new NotEditableException());
                    }
                }

                prepareForRecordTargetedOperation();
                confirmIsEditable(getCurrentFindInField());
                
                super.replace(sender);
            }
            else {
                prepareForTextComponentTargetedOperation();
                
                confirmIsEditable(getTextComponent());
            
                super.replace(sender);
            }
        }
        catch (NotEditableException e) {
            // Eat silently
        }
        catch (Exception e) {
            showNotFound();
        }
    }
    
    /**
     * Goes through every field of every record, starting again from the first record, and replaces
     * matches only in fields that may be edited. STARTS_WITH_FIND_MODE sets starts-with matching
     * and FULL_WORD_FIND_MODE sets starts-with plus must-end-with matching.
     */
    public void replaceAll(Object sender) {
        try {
            if (isSearchingBeyondTheActiveTextComponent()) {
                // Clearing the position makes prepareForRecordTargetedOperation restart the
                // iterator and load the first record and its first field, so replacing starts from
                // the beginning whatever was found before.
                setCurrentFindInField(null);

                setCurrentFindInRecordInfo(null);

                prepareForRecordTargetedOperation();

                MOFindPanel fp = getFindPanel();
            
                notifyFieldAcceptForComboBox(fp.getFindField());
                notifyFieldAcceptForComboBox(fp.getReplaceField());
                
                String findText = fp.getFindText();
                String replaceText = fp.getReplaceText();
                int findMode = fp.getSelectedFindMode();

                // Example: with FULL_WORD_FIND_MODE both flags are true; with
                // STARTS_WITH_FIND_MODE only startsWithFlag is; any other mode leaves both false.
                boolean startsWithFlag = (findMode == MOFindPanel.STARTS_WITH_FIND_MODE ||
                    findMode == MOFindPanel.FULL_WORD_FIND_MODE);
                boolean mustEndWithFlag = (findMode == MOFindPanel.FULL_WORD_FIND_MODE);

                boolean shouldIgnoreCase = fp.shouldIgnoreCase();
                
                int replaceCount = 0;

                MOMCFetchedRecordInfo curRec = getCurrentFindInRecordInfo();

                MOMCMetadataFieldConfig curField = getCurrentFindInField();
                
                // Visits each field of the current record in turn. Once the field list is used up,
                // it takes the next record from the shared iterator and loads that record's first
                // field. The loop ends when the iterator runs out. Each visited field is loaded as
                // current first, and only editable ones get replacements.
                while (curRec != null) {
                    if (curField == null) {
                        curRec = getNextRecordToSearch(curRec);
                        
                        if (curRec != null) {
                            setCurrentFindInRecordInfo(curRec);
                            
                            curField = getNextFieldToSearchInDirection(null, FORWARD_DIRECTION);
                            
                            setCurrentFindInField(curField);
                        }
                    }

                    if (curField != null && canEditField(curField)) {
                        replaceCount += replaceAllMatchesWith(findText,
                            replaceText, shouldIgnoreCase,
                            startsWithFlag, mustEndWithFlag);
                    }
                    
                    curField = getNextFieldToSearchInDirection(curField, FORWARD_DIRECTION);

                    setCurrentFindInField(curField);
                }

                // Example: three replacements show "3 replaced", with the word localized.
                if (replaceCount == 0) {
                    showErrorMessage(uiRealm().localizer().localize(this, "Not found"));
                }
                else {
                    showMessage(replaceCount + " " + uiRealm().localizer().localize(this, "replaced"));
                }
            
                addWordToHistory(replaceText, fp.getReplaceField());
                storeFindPanelStateToPrefs(fp, getFindPanelPrefs());
            }
            else {
                prepareForTextComponentTargetedOperation();
                
                confirmIsEditable(getTextComponent());

                super.replaceAll(sender);
            }
        }
        catch (NotEditableException e) {
            // Eat silently
        }
        catch (Exception e) {
            showNotFound();
        }
    }

    /**
     * Undoes the delegate and listener registration made in _init before the inherited teardown.
     */
    public void terminate() {
        getFindDialog().setDelegate(null);

        getWindowController().removeEditabilityListener(_editabilityListener);

        super.terminate();
    }

    /**
     * True for the same array, or for equal lengths with pairwise equal elements; false when
     * either array is null, including when both are.
     */
    protected boolean areFieldArraysEqual(MOMCMetadataFieldConfig[] fields1,
            MOMCMetadataFieldConfig[] fields2) {
        boolean retVal = false;
        
        if (fields1 != null && fields2 != null) {
            if (fields1 == fields2) {
                retVal = true;
            }
            else if (fields1.length == fields2.length) {
                retVal = true;
                
                for (int i = 0; retVal && i < fields1.length; i++) {
                    retVal = fields1[i].equals(fields2[i]);
                }
            }
        }
            
        return retVal;
    }

    /**
     * Passes for any non-null object, with text components also required to be editable and field
     * configs required to pass canEditField; null or a failed check throws.
     */
    protected void confirmIsEditable(Object obj)
        throws NotEditableException {
        if (obj != null &&
            (!JTextComponent.class.isInstance(obj) ||
                ((JTextComponent)obj).isEditable()) &&
            (!MOMCMetadataFieldConfig.class.isInstance(obj) ||
                canEditField((MOMCMetadataFieldConfig)obj))) {
        }
        else {
            throw(new NotEditableException());
        }
    }
    
    protected MOMCFetchedRecordInfo getCurrentFindInRecordInfo() {
        return _currentRecInfo;
    }
    
    protected Collection getFindInRecordInfoCollection() {
        return _recordInfoCollection;
    }

    protected MOMCFetchedRecordInfo getLeadSelectionRecordInfo() {
        return _leadSelectionInfo;
    }
    
    /**
     * Example: with the label unlocalized and a record identifier of 42, the name is "Merlin ID:
     * 42"; a null record gives null.
     */
    protected String getNameForRecord(MOMCFetchedRecordInfo recInfo) {
        String retVal = null;
        
        if (recInfo != null) {
            retVal = _localizedMerlinID + ": " + recInfo.record().identifier();
        }
        
        return retVal;
    }
    
    /**
     * Steps from afterField's index by direction: with fields [A, B, C] and a direction of 1, B
     * gives C and C gives null, since index 3 is out of range. A null afterField gives the first
     * field whatever the direction, and an afterField not in the list starts from index -1 plus
     * direction.
     */
    protected MOMCMetadataFieldConfig getNextFieldToSearchInDirection(
            MOMCMetadataFieldConfig afterField, int direction) {
        MOMCMetadataFieldConfig retVal = null;
        MOMCMetadataFieldConfig[] fieldsToSearch = getFieldsToSearch();
        
        if (fieldsToSearch != null && fieldsToSearch.length > 0) {
            if (afterField != null) {
                List fieldList = Arrays.asList(fieldsToSearch);
            
                int index = fieldList.indexOf(afterField) + direction;
                
                if (index >= 0 && index < fieldsToSearch.length) {
                    retVal = fieldsToSearch[index];
                }
            }
            else {
                retVal = fieldsToSearch[0];
            }
        }
        
        return retVal;
    }
    
    /**
     * Only a null argument matters: it restarts the iterator from the start of the scope. Any
     * non-null argument just advances the shared iterator, so callers must keep the current record
     * in step with it. When the records run out the iterator is dropped, and every later non-null
     * call returns null until a null call restarts it.
     */
    protected MOMCFetchedRecordInfo getNextRecordToSearch(
            MOMCFetchedRecordInfo afterRec) {
        MOMCFetchedRecordInfo retVal = null;

        if (afterRec == null) {
            Collection recsToSearch = getRecordsToSearch();

            if (recsToSearch != null) {
                _nextRecIterator = recsToSearch.iterator();
            }
        }
        
        if (_nextRecIterator != null) {
            if (_nextRecIterator.hasNext()) {
                retVal = (MOMCFetchedRecordInfo)_nextRecIterator.next();
            }
            else {
                _nextRecIterator = null;
            }
        }
        
        return retVal;
    }
    
    /**
     * Returns "" when there is no component or no selection, since start then equals end and a
     * zero-length range is read.
     */
    protected String getSelectedTextFromCompopnent(JTextComponent textComp) {
        String retVal = "";

        if (textComp != null) {
            Document doc = textComp.getDocument();
        
            try {
                int start = textComp.getSelectionStart();
                int end = textComp.getSelectionEnd();
            
                retVal = doc.getText(start, end - start);
            }
            catch (BadLocationException ble) {
                ble.printStackTrace();
            }
        }
        
        return retVal;
    }

    protected boolean isFindDialogComponent(Component comp) {
        return getFindDialog().isAncestorOf(comp);
    }
    
    /**
     * Asks listeners to bring the matched record into view; the target is the UI realm and the
     * object is the record itself.
     */
    protected void notifyRevealRecordRequested(MOMCFetchedRecordInfo recInfo) {
        MOUIRealm uiRealm = uiRealm();
        Map info = new HashMap(1);

        info.put("target", uiRealm);
        info.put("object", recInfo.record());

        uiRealm.notificationManager().postNotification(
            new MONotification(this, "revealRecordRequested", info));
    }

    /**
     * The begin and end notifications are both aimed at the connection document realm and bracket
     * the dialog's lifetime, from presentWindowForRecords to close.
     */
    protected void postFindOperationDidBegin() {
        Map info = new HashMap();
        
        info.put("target",
            MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm()));
        
        MOUIRealm uiRealm = uiRealm();

        uiRealm.notificationManager().postNotification(
            new MONotification(this, "findOperationDidBegin", info));
    }
    
    protected void postFindOperationDidEnd() {
        Map info = new HashMap();

        info.put("target",
            MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm()));

        MOUIRealm uiRealm = uiRealm();

        uiRealm.notificationManager().postNotification(
            new MONotification(this, "findOperationDidEnd", info));
    }

    /**
     * Sets the record scope and field list from the panel, then makes sure a current record and
     * field are loaded. The existing ones are kept when neither scope nor fields changed, so a
     * repeat find resumes after the last match. Throws NoRecordToSearchException when the scope
     * has no records; with no fields to search it walks through every record and finishes with no
     * current record.
     */
    protected void prepareForRecordTargetedOperation()
            throws NoRecordToSearchException {
        showMessage("");
        
        MOMCClientFindPanel fp = getClientFindPanel();

        // Search either all selected records or just the lead selection.
        if (fp.shouldSearchAllSelectedRecords()) {
            setRecordsToSearch(getFindInRecordInfoCollection());
        }
        else {
            ArrayList list = null;
            MOMCFetchedRecordInfo leadRec = getLeadSelectionRecordInfo();
            
            if (leadRec != null) {
                list = new ArrayList(1);
                list.add(leadRec);
            }

            setRecordsToSearch(list);
        }
        
        setFieldsToSearch(fp.getFieldsToSearch());
        
        MOMCMetadataFieldConfig curField = null;

        do {
            MOMCFetchedRecordInfo curRec = getCurrentFindInRecordInfo();

            if (curRec == null) {
                MOMCFetchedRecordInfo nextRecInfo =
                    getNextRecordToSearch(curRec);

                if (nextRecInfo == null) {
                    throw(new NoRecordToSearchException());
                }
                else {
                    setCurrentFindInRecordInfo(nextRecInfo);
                    curRec = nextRecInfo;
                }
            }
            
            curField = getCurrentFindInField();
            
            if (curField == null) {
                MOMCMetadataFieldConfig nextField =
                    getNextFieldToSearchInDirection(curField, FORWARD_DIRECTION);
                
                if (nextField != null) {
                    setCurrentFindInField(nextField);
                    curField = nextField;
                }
                else {
                    // A record that offers no field hands over to the next record from the
                    // iterator, which ends the loop once the records run out.
                    setCurrentFindInRecordInfo(getNextRecordToSearch(curRec));
                }
            }
        } while (curField == null && getCurrentFindInRecordInfo() != null);
        
        setReplacementControlsEnabled(canEditField(getCurrentFindInField()));
    }
    
    /**
     * Drops any record position, clearing the field first so edits commit, then targets the weakly
     * held editing component; throws NoTextComponentToSearchException when that component is gone
     * or was never set.
     */
    protected void prepareForTextComponentTargetedOperation()
            throws NoTextComponentToSearchException {
        setCurrentFindInField(null);

        setCurrentFindInRecordInfo(null);
        setRecordsToSearch(null);
        
        JTextComponent textComp = getEditingTextComponent();
        
        if (textComp != null) {
            setReplacementControlsEnabled(textComp.isEditable());
        
            setTextComponent(textComp);
        }
        else {
            throw(new NoTextComponentToSearchException());
        }
    }

    protected void setEditingTextComponent(JTextComponent editingComp) {
        if (editingComp != null) {
            _editingTextCompRef = new WeakReference(editingComp);
        }
        else { 
            _editingTextCompRef = null;
        }
    }
    
    /**
     * Keeps the panel's record label in step: cleared for the old record and set to the new
     * record's name.
     */
    protected void setCurrentFindInRecordInfo(MOMCFetchedRecordInfo recInfo) {
        if (recInfo != _currentRecInfo) {
            if (_currentRecInfo != null) {
                getClientFindPanel().setMatchRecordName(null);                
            }

            _currentRecInfo = recInfo;

            if (recInfo != null) {
                getClientFindPanel().setMatchRecordName(
                    getNameForRecord(recInfo));
            }
        }
    }
    
    protected void setFindInRecordInfoCollection(Collection recInfos) {
        _recordInfoCollection = recInfos;
    }

    protected void setLeadSelectionRecordInfo(MOMCFetchedRecordInfo recInfo) {
        _leadSelectionInfo = recInfo;
    }
    
    protected void showNotFound() {
        showErrorMessage(uiRealm().localizer().localize(this, "Not found"));
    }
    
    /**
     * All three replace actions share one enabled state.
     */
    protected void setReplacementControlsEnabled(boolean isReplaceable) {
        MOMCClientFindPanel fp = getClientFindPanel();

        fp.getReplaceAllButton().setEnabled(isReplaceable);
        fp.getReplaceButton().setEnabled(isReplaceable);
        fp.getReplaceAndFindButton().setEnabled(isReplaceable);
    }

    /**
     * Each registration here is undone in terminate.
     */
    private void _init(MOMCDatabaseViewWindowControllerInterface winController) {
        _winController = winController;

        _editabilityListener = new _EditabilityListener();
        
        _localizedMerlinID = uiRealm().localizer().localize(this, MERLIN_ID_TEXT);
        
        getFindDialog().setDelegate(this);

        getFindDialog().setBackground(getFindPanel().getBackground());

        getWindowController().addEditabilityListener(_editabilityListener);
    }

    /**
     * Re-evaluates the replace buttons whenever editability changes: in record mode from the
     * current field, in text mode from the target component's enabled state, disabling them when
     * there is no component.
     */
    private class _EditabilityListener
        implements MOMCEditabilityAuthorityListenerInterface {
        public void editabilityDidChange(MOMCEditabilityAuthorityEvent e) {
            if (isSearchingBeyondTheActiveTextComponent()) {
                setReplacementControlsEnabled(canEditField(
                    getCurrentFindInField()));
            }
            else {
                boolean isEnabled = false;
                JTextComponent textComp = getTextComponent();
                
                if (textComp != null) {
                    isEnabled = textComp.isEnabled();
                }
                
                setReplacementControlsEnabled(isEnabled);
            }
        }
    }

    /**
     * Signal exceptions carrying no data; find and replace actions catch the first two as general
     * failures and show not found, while NotEditableException is swallowed.
     */
    protected class NoRecordToSearchException extends Exception {
        public NoRecordToSearchException() {
            super();
        }
    }
    
    protected class NoTextComponentToSearchException extends Exception {
        public NoTextComponentToSearchException() {
            super();
        }
    }
    
    protected class NotEditableException extends Exception {
        public NotEditableException() {
            super();
        }
    }
}
