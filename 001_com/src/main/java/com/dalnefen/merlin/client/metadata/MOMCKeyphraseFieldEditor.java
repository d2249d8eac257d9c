package com.dalnefen.merlin.client.metadata;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.views.MOMCEditabilityAuthorityInterface;
import com.dalnefen.merlin.client.views.MOMCEditabilityAuthorityOwnerInterface;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.views.keyphrase.MOKeyPhraseEditorController;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.Document;

/**
 * This class provides read/write access to keyphrase data
 * through a provided keyphrase editor picker controller.
 * This class delegates more or less directly to its controller.
 */
public class MOMCKeyphraseFieldEditor
    extends JPanel
    implements MOMCMetadataFieldEditorInterface,
               MOMCEditabilityAuthorityOwnerInterface,
               MOMCValueStorageBehaviorInterface
{

    //========================================================================
    // Class methods

    public MOMCKeyphraseFieldEditor() {

        _init();
    }

    /**
     * Returns a completely initialized component used by the editor.
     * Be aware that this component manages the display of
     * the keyphrase data.
     *
     * @return The component used by the editor for the field.
     *         This method should never return null.
     */
    public MOMCKeyphraseFieldEditorComponent getKeyphraseFieldEditorComponent() {
        if (_fieldEditorComp == null) {
            // The component is created lazily, so subclasses can override the factory method
            // before first use.
            _fieldEditorComp = createKeyphraseFieldEditorComponent();
        }
        return _fieldEditorComp;
    }

    /**
     * Returns a completely initialized keyphrase editor picker controller
     * instance used by the editor.
     *
     * @return The editor picker controller used by the editor.
     *         This method should never return null.
     */
    public MOKeyPhraseEditorController getKeyphraseEditorController() {
        if (_editorController == null) {
            // The controller is built from the component, so the component is always created
            // first.
            setKeyphraseEditorController(createKeyphraseEditorController());
        }
        return _editorController;
    }

    /**
     * Notifies the listeners that editing is complete and clears
     * the changed state.
     */
    public void editingDidComplete() {

        // Listeners are told before the changed flag clears; setDidChange(false) itself sends no
        // event.
        fireActionPerformed();
        setDidChange(false);
    }    

    public boolean shouldStoreOnlyChangedValues() {
        // Values are stored even when they did not change.
        return false;
    }

    public MOMCEditabilityAuthorityInterface getEditabilityAuthority() {
        return _editAuthority;
    }

    /**
     * @param auth The MOMCEditabilityAuthorityInterface instance that determines
     *        whether this editor can be edited
     */
    public void setEditabilityAuthority(MOMCEditabilityAuthorityInterface auth) {
        _editAuthority = auth;
    }

    public MOUIRealm uiRealm() {

        MOMCDatabaseViewWindowControllerInterface winController =
                getWindowController( );

        if (winController != null) {
            return winController.uiRealm( );
        }

        return null;        

    } // uiRealm()    
    
    public MOMCDatabaseViewWindowControllerInterface getWindowController() {
        return _winController;
    }

    public void setWindowController(
            MOMCDatabaseViewWindowControllerInterface winController) {
        if (winController != _winController) {
            _winController = winController;
            // Changing the window controller changes uiRealm(), so the picker frame title is
            // refreshed.
            updatePickerContainer();
        }
    }

    public MOMCFieldSchemaInterface getFieldSchema() {
        return _fieldSchema;
    }

    /**
     * This method is a setter for the field schema instance that
     * provides the display name.
     *
     */
    public void setFieldSchema(MOMCFieldSchemaInterface schema) {

        // Equal schemas are ignored; a null schema clears the display name only when one was set
        // before.
        if (_fieldSchema == null ||
            !_fieldSchema.equals(schema))
        {
            if (_fieldSchema != null) {
                setDisplayName(null);
            }

            _fieldSchema = schema;
            if (schema != null) {
                setDisplayName(schema.getText());
            }
        }
    }

    public String getDisplayName() {
        return _displayName;
    }

    public void setDisplayName(String displayName) {

        if (_displayName == null ||
            !_displayName.equals(displayName))
        {
            // The lower-case option depends on the realm, so the name set before a window
            // controller exists is not lowered.
            MOMCMetadataPrefsManager prefsMgr =
                MOMCMetadataPrefsManager.getMetadataPrefsManagerForRealm(
                        uiRealm());

            if (displayName != null &&
                prefsMgr != null &&
                prefsMgr.getViewOptions().shouldUseLowerCaseDisplayNames())
            {
                displayName = displayName.toLowerCase();
            }

            _displayName = displayName;

            if (displayName != null) {
                setName(displayName);
            } else {
                // The component name is never null; an empty string stands in.
                setName("");
            }

            updatePickerContainer();
        }
    }    
    
    /**
     * Returns the size of the data returned by {@link com.dalnefen.merlin.client.metadata.MOMCMetadataFieldEditorInterface#getValue}.
     */
    public int getDataSize() {
        return _dataSize;
    }

    /**
     * Sets the size of the data returned by {@link com.dalnefen.merlin.client.metadata.MOMCMetadataFieldEditorInterface#getValue}.
     */
    public void setDataSize(int size) {
        _dataSize = size;
    }

    /**
     * Gets whether the value of the editor is editable. This differs from
     * {@link #isEnabled} because this method does not associate a grey-out state
     * to the read-only attribute.
     */
    public boolean isValueEditable() {
        return _isValueEditable;
    }

    /**
     * Sets whether the value of the editor is editable. This is distinct from
     * whether the component is actually enabled. If the value editing is
     * set to false, then the component cannot be enabled at all.
     */
    public void setValueIsEditable(boolean flag) {
        // Turning value editing off disables the component as well; turning it on still goes
        // through the editability authority.
        _isValueEditable = flag;
        // Cause the component to disable itself if this is false
        setEnabled(flag);
    }

    /**
     * This editor does not provide a value; always returns null.
     */
    public Object getValue() {

        // The keyphrase data is committed through the action event, not through the value.
        return null;
    }

    /**
     * Ignores the value and clears the changed state.
     */
    public void setValue(Object value) {

        setDidChange(false);

    }
    /**
     * This method will force the keyphrase editor to apply whatever
     * changes are currently being edited prior to doing the work of
     * changing to another field editor.
     */
    public void suspendEditing() {

        // A pending edit is committed before the editor is switched, so listeners see it.
        if (didChange()) {
            editingDidComplete();
        }
    }

    public boolean hasOptionalEditorControl() {
        return _hasPopup;
    }

    /**
     * Sets whether this editor has an additional control button
     * that appears optionally, such as the lookup button in
     * a MOMCLookupFieldEditor.
     */
    public void setHasOptionalEditorControl(boolean hasControl) {

        _hasPopup = hasControl;
    }

    public Component getOptionalEditorControl() {

        return getKeyphraseFieldEditorComponent().getPickListButton();
    }

    public void addActionListener(ActionListener listener) {

        // Listeners are keyed by the ActionListener class in the EventListenerList.
        _listenerList.add(class$java$awt$event$ActionListener == null ?
                          (class$java$awt$event$ActionListener = class$("java.awt.event.ActionListener")) :
                          class$java$awt$event$ActionListener,
                          listener);
    }

    public void removeActionListener(ActionListener listener) {

        _listenerList.remove(class$java$awt$event$ActionListener == null ?
                             (class$java$awt$event$ActionListener = class$("java.awt.event.ActionListener")) :
                             class$java$awt$event$ActionListener,
                             listener);
    }

    /**
     * This method will allow the editor to be toggled between
     * ready for editing and read-only.
     * This is the override version that uses the editability authority, if any
     * to determine the editable state of the editor.
     */
    public void setEnabled(boolean isEditable) {

        // Both the value-editable flag and the authority have to allow editing for the editor to
        // be enabled.
        if (this.isValueEditable()) {
            isEditable = confirmEditability(isEditable);
        } else {
            isEditable = false;
        }

        // The editable state is updated first so document listening and any pending commit happen
        // before the component is greyed out.
        setEditable(isEditable);
        super.setEnabled(isEditable);
        getKeyphraseFieldEditorComponent().setEnabled(isEditable);
    }

    public Dimension getPreferredSize() 
    { 
        Dimension retVal = super.getPreferredSize();
        
        // If the super class didn't set the preferred size, we can use the
        // preferred size from the keyphrase field editor component on this panel.
        if ( !isPreferredSizeSet( ) )
        {
            retVal = getKeyphraseFieldEditorComponent().getPreferredSize();
        }
        
        return retVal;
    }
    
    public Dimension getMinimumSize() 
    { 
        Dimension retVal = super.getMinimumSize();
        
        // If the super class didn't set the minimum size, we can use the
        // minimum size from the keyphrase field editor component on this panel.
        if ( !isMinimumSizeSet( ) )
        {
            retVal = getKeyphraseFieldEditorComponent().getMinimumSize();
        }
        
        return retVal;
    }
    
    /**
     * Passes the focus request on to the keyphrase field editor component.
     */
    public void requestFocus() {

        getKeyphraseFieldEditorComponent().requestFocus();
    }

    protected void addComponents()
    {
        add(getKeyphraseFieldEditorComponent().getKeyPhraseEditorScrollPane());
    }

    protected FocusListener createFocusListener() {
        return new _FocusListener();
    }
    
    protected MOKeyPhraseEditorController createKeyphraseEditorController()
    {
        return new MOKeyPhraseEditorController(uiRealm(),
                                               getKeyphraseFieldEditorComponent(),
                                               null);
    }    

    protected MOMCKeyphraseFieldEditorComponent createKeyphraseFieldEditorComponent()
    {
        return new MOMCKeyphraseFieldEditorComponent(uiRealm(),
                                                     null);
    }    

    protected boolean confirmEditability(boolean inFlag)
    {
        boolean retVal = inFlag;

        MOMCEditabilityAuthorityInterface auth = getEditabilityAuthority();

        // With no authority, the requested state is kept unchanged.
        if (auth != null &&
            !auth.isEditingPermittedForObject(getFieldSchema()))
        {
            retVal = false;
        }

        return retVal;        
    }

    protected boolean didChange() {
        return _didChange;
    }

    protected void fireActionPerformed() 
    {
        Object[] listeners = _listenerList.getListenerList();
        ActionEvent event = null;

        // Create actual event on demand
        for (int i = listeners.length-2; i>=0; i-=2) 
        {
            if (listeners[i]==(class$java$awt$event$ActionListener == null ?
                               (class$java$awt$event$ActionListener = class$("java.awt.event.ActionListener")) :
                               class$java$awt$event$ActionListener)) 
            {
                if (event == null) 
                {
                    event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "commitKeyPhraseData");
                }

                ((ActionListener)listeners[i+1]).actionPerformed(event);
            }
        }        
    }    

    protected Document getDocument() {

        return getKeyphraseFieldEditorComponent().getKeyPhraseEditor().getDocument();
    }

    protected ChangedDocumentListener getDocumentListener() {

        if (_docListener == null) {
            _docListener = new ChangedDocumentListener();
        }

        return _docListener;
    }
    
    protected boolean isEditable() {
        return _isEditable;
    }

    /**
     * This method should be invoked by the changed document
     * listener whenever the text has changed after an edit.
     */
    protected void setDidChange(boolean flag) {

        // Only a change of state counts, so repeated document edits send one notification until
        // the flag is cleared.
        if (flag != _didChange) {
            _didChange = flag;

            // Whenever changes are first discovered, we notify so
            // that listeners can know right away.
            if (flag) {
                fireActionPerformed();
            }
        }
    }

    protected void setEditable(boolean isEditable)
    {
        boolean wasEditable = _isEditable;

        if (isValueEditable()) {
            isEditable = confirmEditability(isEditable);
        } else {
            isEditable = false;
        }

        // Stop listening and commit pending changes when editing is turned off.
        if (wasEditable &&
            !isEditable)
        {
            // Pending edits are committed once, when editing switches from on to off.
            getDocument().removeDocumentListener(getDocumentListener());

            if (didChange()) {
                editingDidComplete();
            }
        }

        _isEditable = isEditable;

        // Reinstall the listener without registering it twice.
        if (isEditable) {

            // Removing first keeps the listener from being registered twice when setEditable(true)
            // is called again.
            getDocument().removeDocumentListener(getDocumentListener());
            getDocument().addDocumentListener(getDocumentListener());
        }
    }

    protected void setKeyphraseEditorController(MOKeyPhraseEditorController controller)
    {
        _editorController = controller;
    }

    protected void updatePickerContainer()
    {
        // With no realm yet, the controller is not created here; it is created later on demand.
        if (uiRealm() == null) {
            return;
        }

        MOKeyPhraseEditorController editorController =
                getKeyphraseEditorController();
        
        if (editorController == null) {
            return;
        }

        Container c = editorController.getPickerPanelContainer();

        // Only a picker housed in a JFrame gets the field name as its title.
        if (c instanceof JFrame) {

            String title = getDisplayName();

            if (title == null) {
                title = "";
            }
            
            ((JFrame) c).setTitle(title);
        }        
    }

    private void _init() 
    {
        // Clear the panel's own colors and font.
        setBackground(null);
        setForeground(null);
        setFont(null);
        setOpaque(true);

        // The component is added in addComponents(), which subclasses may override, so the layout
        // is set before it.
        setLayout(new BorderLayout());

        // Likely overridden
        addComponents();

        // Setup this editor's extra functionality
        setHasOptionalEditorControl(true);

        // Pass focus on to the keyphrase editor component
        addFocusListener(new _FocusListener() {
            
            public void focusGained(FocusEvent fe) {
                requestFocus();
            }
        });
        
        getKeyphraseFieldEditorComponent().getKeyPhraseEditor().addFocusListener(
                createFocusListener());

    } // _init()    

    // Resolves a class by name, caching it in the static field below
    static Class class$(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    // Cached class used by class$()
    static Class class$java$awt$event$ActionListener;

    //----------------------------------------------------------------------
    // Private instance variables
    
    private int _dataSize = Integer.MAX_VALUE;

    private boolean _didChange = false;    

    private String _displayName;    
    
    private ChangedDocumentListener _docListener;
    
    private MOMCEditabilityAuthorityInterface _editAuthority;

    private MOKeyPhraseEditorController _editorController;
    
    private boolean _isEditable = false;
    
    private EventListenerList _listenerList = new EventListenerList();    

    private MOMCKeyphraseFieldEditorComponent _fieldEditorComp;
    
    private MOMCFieldSchemaInterface _fieldSchema;
    
    private boolean _hasPopup = false;
    
    /**
     * An editor may be fully editable portraying a disabled ready for editing
     * state to the user. But, in certain circumstances its value is such
     * that it should never appear enabled, and yet, not get confused with
     * read-only it.
     */
    private boolean _isValueEditable = false;

    private MOMCDatabaseViewWindowControllerInterface _winController;
    
    //----------------------------------------------------------------------
    // Inner classes
    
    private class _FocusListener
            implements FocusListener
    {

        //--------------------------------------------------
        // From FocusListener

        public void focusGained(FocusEvent fe)
        {

        }

        public void focusLost(FocusEvent fe)
        {
            // Temporary focus loss, such as to a popup, is ignored.
            if (!( fe.isTemporary( ) )) {
                if (didChange()) {
                }
            }
        }        
    }   

    /**
     * A class provided so that access to all change notification
     * can be removed easily when not needed.
     *
     */
    protected class ChangedDocumentListener
        implements DocumentListener
    {

        //----------------------------------------------------------------------
        // Class methods

        public boolean isEnabled() {
            return _isEnabled;
        }

        public void setEnabled(boolean isEnabled) {
            _isEnabled = isEnabled;
        }        

        //----------------------------------------------------------------------
        // From DocumentListener

        public void changedUpdate(DocumentEvent e)
        {
            if (isEnabled( )) {
                MOMCKeyphraseFieldEditor.this.setDidChange(true);
            }
        }

        public void insertUpdate(DocumentEvent e)
        {
            if (isEnabled( )) {
                MOMCKeyphraseFieldEditor.this.setDidChange(true);
            }
        }

        public void removeUpdate(DocumentEvent e)
        {
            if (isEnabled( )) {
                MOMCKeyphraseFieldEditor.this.setDidChange(true);
            }
        }        

        //----------------------------------------------------------------------
        // Private instance variables
        
        private boolean _isEnabled = true;
    } // ChangedDocumentListener
    
} /* MOMCKeyphraseFieldEditor */
