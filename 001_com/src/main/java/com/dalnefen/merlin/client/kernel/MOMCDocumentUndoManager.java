package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUndoManager;
import com.dalnefen.util.MOStringUtilities;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

/**
 A specialized undo manager that can be used by UI realms to implement document
 oriented undo/redo operations.
**/
public class MOMCDocumentUndoManager extends MOUndoManager {

    /** The size of the undo stack. */
    public static final int APP_UNDO_STACK_SIZE = 32;

    /** Key used to look for boolean value in the document properties of a
        document that indicates whether the value for a given property
        is in the process of being changed. **/
    public static final String CHANGING_VALUE_PROP = "changingValue";

    /** Key used to look for boolean value in the properties of a document, used
        to indicate whether the document is being loaded, and so should not
        be undoable. */
    public static final String IS_LOADING_PROP = "isLoading";

    /**
     The designated initializer.  Constructs a MOMCDocumentUndoManager with an
     empty undo history for use with the given ui realm.<br>
     Parameters:<br>
     @param uiRealm The MOUIRealm for the document containing this undo
     manager.
    **/
    public MOMCDocumentUndoManager(MOUIRealm uiRealm) {
        super(uiRealm, uiRealm.notificationManager(), uiRealm.menuManager(),
              uiRealm.localizer());
        this._init(uiRealm);
    }

    /** returns the UI Realm associated with this undo manager.  **/
    public MOUIRealm uiRealm() {
        return this._uiRealm;
    }


    /** Convenience method to determine whether the provided component is visually
       within the realm's document window.  **/
    public boolean isComponentWithinDocument(Component comp) {
        return  this._textCompMonitoring.isComponentWithinDocument(comp);
    }

    /** Convenience method to return the active text component, or null if
        a valid text component can not be found.  **/
    public JTextComponent getActiveTextComponent() {
        return this._textCompMonitoring.getActiveTextComponent();
    }

    /** Clears all undo/redo for the currently active text component, if there is a current
        text component wherein an undo/redo operation is being represented.  **/
    public void resetTextComponentUndos() {
        this._undoListener.reset();
    }
    
    public void redo() {
        // The active text component is detached before undoing a plain edit, so the undo's own
        // document changes are not recorded as new edits, then it is reattached afterwards.
        JTextComponent activeComp = this.
            disableTextComponentForUndoIfNeeded(this.getPendingRedoEdit());
        super.redo();
        if (activeComp != null) {
            this._textCompMonitoring.setActiveTextComponent(activeComp);
        }
    }

    public void undo() {
        // Same detach and reattach as redo; typing groups are undone with the component still
        // attached.
        JTextComponent activeComp = this.
            disableTextComponentForUndoIfNeeded(this.getPendingUndoEdit());
        super.undo();
        if (activeComp != null) {
            this._textCompMonitoring.setActiveTextComponent(activeComp);
        }        
    }
    
    public void terminate() {
        // Stops monitoring before clearing, so no listener adds edits to the emptied history.
        this._textCompMonitoring.terminate();
        this.clear();
    }

    // [[ Protected API ]] //
    
    protected JTextComponent disableTextComponentForUndoIfNeeded(UndoableEdit pendingEdit) {

        JTextComponent retVal = null;
        // Typing groups leave the active component attached, and null tells the caller there is
        // nothing to restore.
        if ((pendingEdit instanceof _CustomCompoundEdit)) {
            return null;
        }

        retVal = this._textCompMonitoring.getActiveTextComponent();
        this._textCompMonitoring.setActiveTextComponent(null);

        return retVal;
    }
    
    protected MOMCActiveTextComponentMonitoring getActiveTextComponentMonitoring() {
        return this._textCompMonitoring;
    } 
    
    // [[ Private Classes ]] //
    
    /**
     * A specialization of CompoundEdit that defines a presentation
     * name for itself.
     *
     */
    private class _CustomCompoundEdit extends CompoundEdit {
        
        /**
         * A typing group can redo or undo only as far as its newest inner edit allows; an empty
         * group can do neither.
         */
        public boolean canRedo() {   
            UndoableEdit edit = this.lastEdit();
            if (edit != null) {
                return edit.canRedo();
            }
            return false;
        }
        
        public boolean canUndo() {
            UndoableEdit edit = this.lastEdit();
            if (edit != null) {
                return edit.canUndo();
            }
            return false;  
        }
        
        
        public String getPresentationName() {
            return MOMCDocumentUndoManager.this.localizer().localize(this, "Typing");
        }
    }
    
    
    private class _TextComponentMonitoring
    extends MOMCActiveTextComponentMonitoring {


        public _TextComponentMonitoring(MOUIRealm uiRealm) {
            super(uiRealm);
        }

        /**
         * Every change of active component also moves the undo listener to the new component's
         * document and drops recent typing edits.
         */
        public void setActiveTextComponent(JTextComponent comp) {
            super.setActiveTextComponent(comp);
            this._setLastComponent(comp);
            this._setActiveDocument((comp != null) ? comp.getDocument() : null);
        }

        private Document _getActiveDocument() {
            if (this._activeDoc != null) {
                return (Document) this._activeDoc.get();
            }
            return null;
        }

        /**
         * The listener is removed from the old document first so one document never feeds edits
         * twice; references are weak so a closed document can still be collected.
         */
        private void _setActiveDocument(Document doc) {
            Document lastDoc = this._getActiveDocument();
            if (lastDoc != null) {
                lastDoc.removeUndoableEditListener(MOMCDocumentUndoManager.this._undoListener);
            }

            MOMCDocumentUndoManager.this._undoListener.reset();
            if (doc != null) {
                this._activeDoc = new WeakReference(doc);
                doc.addUndoableEditListener(MOMCDocumentUndoManager.this._undoListener);
            } else {
                this._activeDoc = null;
            }
        }        

        /**
         * The property listener follows the component so a document swap on it is noticed.
         */
        private void _setLastComponent(JTextComponent comp) {
            JTextComponent oldComp = null;
            if (this._lastComp != null) {
                oldComp = (JTextComponent) this._lastComp.get();
            }
            if (oldComp != null) {
                oldComp.removePropertyChangeListener(MOMCDocumentUndoManager.this._textCompPropChangeListener);
            }
            if (comp != null) {
                this._lastComp = new WeakReference(comp);
                comp.addPropertyChangeListener(MOMCDocumentUndoManager.this._textCompPropChangeListener);
            } else {
                this._lastComp = null;
            }
        }
        
        private WeakReference _activeDoc;
        private WeakReference _lastComp;
    }

    private class _TextComponentPropertyChangeListener
    implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent pe) {

            JTextComponent activeComp = MOMCDocumentUndoManager.this.getActiveTextComponent();
            // Events from any component other than the active one are ignored.
            if (activeComp == pe.getSource()) {
                // there is one current text component that we are interested in knowing about
                // changes for.  so if we receive a property change from a component who is
                // not the current one, just return.
                String prop = pe.getPropertyName();
                Document oldDoc;
                Document newDoc;

                if (prop.equalsIgnoreCase("document")) {
                    // since document is the property that is changing,
                    // change the undo listener from the old document
                    // also, clear all undoable edits

                    oldDoc = (Document) pe.getOldValue();

                    // the old document property could be null if the text component was just initialized.
                    if (oldDoc != null) {
                        oldDoc.removeUndoableEditListener(MOMCDocumentUndoManager.this._undoListener);
                    }
                    newDoc = (Document) pe.getNewValue();
                    if (newDoc != null) {
                        newDoc.addUndoableEditListener(MOMCDocumentUndoManager.this._undoListener);
                    }
                    ((_TextComponentMonitoring) MOMCDocumentUndoManager.this._textCompMonitoring)._activeDoc =
                        (newDoc != null) ? new WeakReference(newDoc) : null;

                    // Edits recorded against the old document can no longer apply, so they are
                    // cleared.
                    MOMCDocumentUndoManager.this._undoListener.reset();
                }
            }
        }
        
    }

    private class _UndoableEditListener
    implements UndoableEditListener {

        public _UndoableEditListener() {
        }

        public void reset() {
            this.clearRecentUndoableEdits();
        }

        /**
         * An edit counts as within a word only if it touches exactly one character that is not
         * whitespace. For example, typing "a" joins the current group, typing a space ends it.
         */
        public boolean isIntrawordEdit(UndoableEdit edit) {
            
            if (edit instanceof DocumentEvent) {
                DocumentEvent docEvent = (DocumentEvent)edit;
                
                if (docEvent.getLength() == 1) {
                    
                    Document doc = docEvent.getDocument();
                    try {
                        String txt = doc.getText(docEvent.getOffset(), 1);
                        if (MOStringUtilities.isWhitespaceChar(txt.charAt(0))) {
                            return false;
                        }
                        return true;
                    }
                    catch (BadLocationException ble) {
                        ble.printStackTrace();
                        return false;
                    }
                }
                
            }
            return false;
        }

        public void undoableEditHappened(UndoableEditEvent ue) {

            Object source = ue.getSource();

            // We don't want to add undo events for this kind of event.
            //
            if (source instanceof Document) {
                // While a value is being set by code, recent typing edits are dropped and the
                // change is not recorded.
                Boolean isChangingValue =
                    (Boolean) ((Document)source).getProperty(MOMCDocumentUndoManager.CHANGING_VALUE_PROP);
                if (isChangingValue != null && isChangingValue.booleanValue()) {
                    this.reset();
                    return;
                }
                // Changes made while loading are not recorded, but earlier edits are kept.
                Boolean isLoading =
                    (Boolean) ((Document)source).getProperty(MOMCDocumentUndoManager.IS_LOADING_PROP);
                if (isLoading != null && isLoading.booleanValue()) {
                    return;
                }
                
            } // end if source instanceof Document.
            
            UndoableEdit edit = ue.getEdit();
            UndoableEdit storeEdit = null;
            if (edit instanceof DocumentEvent.ElementChange ||
                edit instanceof DocumentEvent )
            {
                // Check the pending undo to see if it is a last edit that is a compound edit,
                // and see if we should include textual document edits as part of the original
                // compound edit to make undo/redo look more uniform to some text changes.
    
                UndoableEdit pendingEdit = MOMCDocumentUndoManager.this.getPendingUndoEdit();
                if (pendingEdit instanceof MOMCDocumentUndoManager._CustomCompoundEdit) {
                    MOMCDocumentUndoManager._CustomCompoundEdit compoundEdit =
                        (MOMCDocumentUndoManager._CustomCompoundEdit) pendingEdit;
                    // A single non-whitespace character joins the open typing group; anything else
                    // closes it and starts a new group below.
                    if (compoundEdit.isInProgress()) {
                        if (this.isIntrawordEdit(edit)) {
                            compoundEdit.addEdit(edit);
                            return;
                        } else {
                            compoundEdit.end();
                        }
                    }
                }
            }

            if (storeEdit == null) {
                storeEdit = new MOMCDocumentUndoManager._CustomCompoundEdit();
            }
            storeEdit.addEdit(edit);
            MOMCDocumentUndoManager.this.pushUndoableEdit(storeEdit);
            this.addRecentEdit(storeEdit);
        }

        private void addRecentEdit(UndoableEdit edit) {
            // At most as many recent edits are tracked as the undo stack holds; the oldest is
            // dropped and also cleared from the undo stacks.
            if ((this._recentUndoableEdits.size() + 1) > MOMCDocumentUndoManager.APP_UNDO_STACK_SIZE) {
                this.removeOldestRecent();
            }
            this._recentUndoableEdits.add(edit);
        }

        private void clearRecentUndoableEdits() {
            if (this._recentUndoableEdits.size() == 0) {
                return;
            }
            // Recent edits are removed from the manager's stacks too, so a reset leaves nothing to
            // undo for them.
            MOMCDocumentUndoManager.this.clearItemsFromStacks((UndoableEdit[])
                this._recentUndoableEdits.toArray(
                    new UndoableEdit[this._recentUndoableEdits.size()]));
            this._recentUndoableEdits.clear();
        }

        protected void removeOldestRecent() {
            if (this._recentUndoableEdits.size() <= 0) {
                return;
            }
            UndoableEdit edit = (UndoableEdit) this._recentUndoableEdits.get(0);
            this._recentUndoableEdits.remove(0);
            MOMCDocumentUndoManager.this.clearItemsFromStacks(new UndoableEdit[] { edit });
        }

        private List _recentUndoableEdits = new ArrayList(16);
    }


    // [[ private methods for this class ]] //
    

    private void _init(MOUIRealm uiRealm) {
        
        this._uiRealm = uiRealm;        
        // The monitor is created before the listeners its methods use; this is safe only because
        // it does not set a component during construction.
        this._textCompMonitoring = new _TextComponentMonitoring(uiRealm);
        this._textCompPropChangeListener = new _TextComponentPropertyChangeListener();
        this._undoListener = new _UndoableEditListener();
        
        // Undo history is capped at 32 entries.
        this.setUndoStackSize(MOMCDocumentUndoManager.APP_UNDO_STACK_SIZE);
    }

    private MOMCActiveTextComponentMonitoring _textCompMonitoring;
    private PropertyChangeListener _textCompPropChangeListener;
    private MOUIRealm _uiRealm;
    private _UndoableEditListener _undoListener;

}
