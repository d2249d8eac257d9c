package com.dalnefen.merlin.client.metadata;

import com.dalnefen.app.MOJMenu;
import com.dalnefen.app.MOResponderMessageConstants;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.views.MOMCEditabilityAuthorityInterface;
import com.dalnefen.merlin.client.views.MOMCEditabilityAuthorityOwnerInterface;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.util.MOHtmlToTextInputStream;
import com.dalnefen.views.MOExpandableTextArea;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
    MOMCExpandableFieldEditor is a text area that can be used to edit
    metadata field values.  It provides dynamic resizing of its
    container as the object being edited gets bigger, occupying more
    lines of text.

    <MOMCExpandableFieldEditor> implements
    <MOMCMetadataFieldEditorInterface> so behaves as required while
    interacting with Merlin's metadata system.
*/
public class MOMCExpandableFieldEditor
    extends MOExpandableTextArea
    implements MOMCMetadataFieldEditorInterface, MOMCEditabilityAuthorityOwnerInterface, MOResponderMessageConstants
{
	/********* Public methods ********/

    /**
        Constructs a new <MOMCExpandableFieldEditor>.
    */
    public MOMCExpandableFieldEditor()
    {
        // Listener and key bindings are installed here, so every subclass constructor runs after
        // they exist.
        _init();
    }
	
    /**
        Returns the <MOUIRealm> of the receiver.
    */
    public MOUIRealm uiRealm()
    {
        // Throws NullPointerException if no window controller has been set yet.
        return _winController.uiRealm();
    }

    /**
        Returns the window controller of the receiver.
    */
    public MOMCDatabaseViewWindowControllerInterface getWindowController()
    {
        return _winController;
    }
    
    public void setWindowController(MOMCDatabaseViewWindowControllerInterface winController)
    {
        _winController = winController;
    }

    /**
        Returns the <code>Color</code> that is used for
        the receiver's foreground when the receiver is editing mode.
        If this attribute was not set this method returns the
        value of <code>super.getEnabledTextColor()</code>.
    */
    public Color getEditModeEnabledForeground()
    {
        if (_editModeEnabledFg != null) {
            return _editModeEnabledFg;
        } else {
            return super.getEnabledTextColor();
        }
    }

    /**
        Sets the foreground color that is used for the receiver
        when it is in edit mode (not read-only) to <code>aColor</code>.
    */
    public void setEditModeEnabledForeground(Color aColor)
    {
        _editModeEnabledFg = aColor;
    }

    /**
        Returns the <code>Color</code> that is used for
        the receiver's foreground when the receiver is not editing
        mode.  If this attribute was not set this method returns the
        value of <code>super.getDisabledTextColor()</code>.
    */
    public Color getEditModeDisabledForeground()
    {
        if (_editModeDisabledFg != null) {
            return _editModeDisabledFg;
        } else {
            return super.getDisabledTextColor();
        }
    }

    /**
        Sets the foreground color that is used for the receiver
        when it is not in edit mode (read-only) to <code>aColor</code>.
    */
    public void setEditModeDisabledForeground(Color aColor)
    {
        _editModeDisabledFg = aColor;
    }
    

    /**
        @see MOMCMetadataFieldEditorInterface 
    */
    public void editingDidComplete()
    {
        fireActionPerformed();
        setDidChange(false);
    }

    /**
        @see MOMCEditabilityAuthorityOwnerInterface
    */
    public MOMCEditabilityAuthorityInterface getEditabilityAuthority()
    {
        return _editAuthority;
    }

    /**
        @see MOMCEditabilityAuthorityOwnerInterface
    */
    public void setEditabilityAuthority(MOMCEditabilityAuthorityInterface auth)
    {
        _editAuthority = auth;
    }

    /**
        See comment on <MOMCMetadataFieldEditorInterface :: getFieldSchema>.

        @see MOMCMetadataFieldEditorInterface
    */
    public MOMCFieldSchemaInterface getFieldSchema()
    {
        return _fieldSchema;
    }

    /**
        See comment on <MOMCMetadataFieldEditorInterface :: setFieldSchema>.

        @see MOMCMetadataFieldEditorInterface
    */
    public void setFieldSchema(MOMCFieldSchemaInterface schema)
    {
        // Only a change of schema renames the component, so setting the same schema twice keeps a
        // display name set afterwards by setDisplayName.
        if (_fieldSchema == null || !_fieldSchema.equals(schema)) {
            if (_fieldSchema != null) {
                this.setName(null);
            }
            _fieldSchema = schema;
            if (schema != null) {
                this.setName(schema.getText());
            }
        }
    }

    /**
        Returns the name by which the receiver should be displayed.
    */
    public String getDisplayName()
    {
        return getName();
    }

    /**
        Sets the name by which the receiver should be displayed to
        <code>displayName</code>.
    */
    public void setDisplayName(String displayName)
    {
        MOMCMetadataPrefsManager prefsMgr = MOMCMetadataPrefsManager.getMetadataPrefsManagerForRealm(uiRealm());
        // Lower-casing depends on the realm's metadata preferences, so this needs a window
        // controller to find the realm.
        if (displayName != null && (prefsMgr != null && prefsMgr.getViewOptions().shouldUseLowerCaseDisplayNames())) {
            displayName = displayName.toLowerCase();
        }
        setName(displayName);
    }

    /**
        Returns the size of the data represented by the receiver, which is
        the maximum character count, or <code>Integer.MAX_VALUE</code> if
        no maximum is set.
    */
    public int getDataSize()
    {
        // With no maximum set, Integer.MAX_VALUE stands for unlimited; setDataSize treats the same
        // value as removing the limit, so the two round-trip.
        int          retVal = Integer.MAX_VALUE;
        Number len = getMaximumCharacterCount();

        if (len != null) {
            retVal = len.intValue();
        } else {
            retVal = Integer.MAX_VALUE;
        }

        return retVal;
    }

    /**
        Sets the size of the data.  <code>Integer.MAX_VALUE</code> removes
        the maximum character count.
    */
    public void setDataSize(int size)
    {
        Integer value = null;
        
        // Integer.MAX_VALUE is the sentinel for no limit and becomes a null maximum rather than a
        // count of that size.
        if (size != Integer.MAX_VALUE) {
            value = new Integer(size);
        }

        setMaximumCharacterCount(value);
    }

    /**
        This method returns the value for the receiver.  This value
        will be either a string or document, depending on the document
        type it is editing.
    */
    public Object getValue()
    {
        if (_shouldUseDocAsValue == true) {
            return getValueDocument();
        } else {
            return getText();
        }
    }

    /**
        Sets the value of the receiver to <code>value</code>.  If the value
        being set is a html document, it is converted to equivalent
        plain text.
    */
    public void setValue(Object value)
    {
        // A Document value switches the editor to returning the document from getValue; every
        // other value clears that mode in the finally block.
        if (value instanceof Document) {
            _shouldUseDocAsValue = true;
            setValueDocument((Document)value);
        } else {
            try {
                if (value!= null) {
                    String valueStr = value.toString();
                    if (MOHtmlToTextInputStream.isHtml(valueStr)) {
                        this.setText(MOHtmlToTextInputStream.convertToPlainText(valueStr));
                    } else {
                        this.setText(valueStr);
                    }
                } else {
                    // Null clears the field: a fresh PlainDocument replaces the document when in
                    // document mode, otherwise the text becomes empty.
                    if (_shouldUseDocAsValue == true) {
                        setDocument(new PlainDocument());
                    } else {
                        this.setText("");
                    }
                }
            } catch (Exception e) {
                // Any failure while converting or setting the text leaves the field empty instead
                // of keeping stale content.
                e.printStackTrace();
                this.setText("");
            } finally {
                _shouldUseDocAsValue = false;
            }
        }
    }

    /**
        For editors like text/icon buttons, this method disables
        editing for the component, but does not display any controls
        which trigger editing.
    */
    public void suspendEditing()
    {
        setEditable(false);
    }

    /**
        Returns <code>true</code> if the receiver will display a control
        which will interfere with an associated scrolling column view.
        In other words, non-editing fields should be cable of displaying
        a control associated with an editable field.
    */
    public boolean hasOptionalEditorControl()
    {
        return false;
    }

    /**
        Sets the flag that indicates whether the receiver shows a
        control for editing purposes.
    */
    public void setHasOptionalEditorControl(boolean hasControl)
    {
        
    }

    /**
        Returns the optional control which can be associated with the
        receiver, or <code>null</code> if no such control is associated
        with the receiver.
    */
    public Component getOptionalEditorControl()
    {
        return null;
    }

    /**
        @see MODisplayComponentInterface
    */
    public void configureStyle()
    {
        try {
            MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("textfield.raised.expandable.editmode");
            style.addComponent(this);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }
    }

    /**
        Sets whether or not the receiver is editable.
    */
    public void setEditable(boolean flag)
    {
        // The requested flag can be downgraded: a non-editable value or a refusing editability
        // authority turns true into false.
        boolean oldValue = isEditable();

        if (flag) {
            if (isValueEditable() == false) {
                flag = false;
            } else {
                flag = confirmEditability(flag);
            }
        }

       	// Leaving edit mode detaches the change listener first, then commits pending changes
       	// through editingDidComplete.
       	if (oldValue == true && (flag != oldValue)) {
       	    Document doc = getValueDocument();
            if (doc != null) {
                doc.removeDocumentListener(documentListener());            
            }
            if (didChange()) {
                editingDidComplete();
            }
        }

        if (flag != oldValue) {
            super.setEditable(flag);
        }

        if (flag) {
            Document doc = getValueDocument();
            if (doc != null) {
                // Removing before adding keeps exactly one listener registered when
                // setEditable(true) is called repeatedly.
                doc.removeDocumentListener(documentListener());
                doc.addDocumentListener(documentListener());
            }
        }
    }
    
    /**
        Process action listeners associated with the is <code>MOMCExpandableFieldEditor</code>.
        This is overridden as a convenience for clients so they can tell if the
        receiver triggered the action listners.
    */
    public void fireActionPerformed()
    {
        try {
            // The flag lets listeners and subclasses tell that this editor is the source of the
            // action; the finally block resets it even if a listener throws.
            _isFiringAction = true;
            super.fireActionPerformed();
        } finally {
            _isFiringAction = false;
        }
	}

    /**
        Overridden to mark the receiver's document as loading (the
        "isLoading" property) while its text is replaced.
    */
    public void setText(String text)
    {
        Document doc = getValueDocument();
        // The previous "isLoading" value is restored afterwards, so nested calls keep an outer
        // loading mark.
        Object wasLoading = doc.getProperty("isLoading");
        doc.putProperty("isLoading", Boolean.TRUE);        
        super.setText(text);
        doc.putProperty("isLoading", wasLoading);
    }

    /**
        Returns the <code>Color</code> to be used for the receiver's
        foreground when the component is enabled.

        @see MODisplayComponentInterface
    */
    public Color getEnabledTextColor()
    {
        // With an authority present the colour follows its editing state rather than this
        // component's enabled state.
        MOMCEditabilityAuthorityInterface auth = getEditabilityAuthority();

        if (auth != null) {
            if (auth.isEditingEnabled()) {
                return getEditModeEnabledForeground();
            } else {
                return getEditModeDisabledForeground();
            }
        } else {
            return super.getEnabledTextColor();
        }
    }

    /**
        Selects all of the receiver's text.
    */
    public void selectAll()
    {
        super.selectAll();
    }

    /**
        Performs configureKeyBindings processing.
        @see javax.swing.text.JTextComponent
    */
    protected void configureKeyBindings()
    {
        super.configureKeyBindings();
        
        InputMap map     = this.getInputMap(JComponent.WHEN_FOCUSED);
        // Ctrl+F is bound to an action name with no entry in the action map, so the key does
        // nothing in this field.
        map.put(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_DOWN_MASK), "nop");
        map = this.getInputMap(JComponent.WHEN_FOCUSED);
        String cmdName = "save";
        map.put(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_S, 
                                                      Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),
                                                      false),
                     cmdName);
        // The menu shortcut (Ctrl+S or Cmd+S) leaves edit mode, committing changes, and then
        // passes a save message up the responder chain.
        getActionMap().put(cmdName, new _PropagateSaveMessage());
    }

    /**
        Checks to see if the object that owns the receiver can enter
        edit mode (if <code>flag</code> is <code>true</code>), and returns
        <code>true</code> if the object can do so.
    */
    protected boolean confirmEditability(boolean inFlag)
    {
        boolean                            retVal = inFlag;
        MOMCEditabilityAuthorityInterface auth   = getEditabilityAuthority();        

        if (auth != null) {
            // Only an explicit refusal from the authority turns editing off; without an authority
            // the requested flag stands.
            if (auth.isEditingPermittedForObject(getFieldSchema()) == false) {
                retVal = false;
            }
        }
        return retVal;
    }

    /**
        Returns the <code>DocumentListener</code> that notifies the receiver
        of document changes.
    */
    protected DocumentListener documentListener()
    {
        // Created once and reused, so removeDocumentListener in setEditable finds the same
        // instance it added.
        if (_docListener == null) {
            _docListener = new _DocumentListener();
        }
        return _docListener;
    }
    
    /**
        Returns <code>true</code> if the value of the encapsulated document
        is different than the originally inserted value.
    */
    protected boolean didChange()
    {
        return _didChange;
    }

    /**
        Returns <code>true</code> if the receiver is processing an
        actionEvent that originated within this method (to prevent
        recursion).
    */
    protected boolean isFiringActionPerformed()
    {
        return _isFiringAction;
    }

    /**
        Sets whether the encapsulated document has a different value than
        was originally inserted.
    */
    protected void setDidChange(boolean flag)
    {
        // Only a transition fires events, so repeated document edits notify action listeners once
        // until the flag is reset.
        if (flag != _didChange) {
            _didChange = flag;

            if (_didChange) {
                // In document mode no action is fired per change; only the edit menu is
                // revalidated.
                if (_shouldUseDocAsValue == false) {
                    fireActionPerformed();
                }
                validateMenuItems();
            }
        }
    }

    /**
        Revalidates the edit menu, used to by the menu manger to update
        menu status messages (disabled etc).
    */
    protected void validateMenuItems()
    {
        MOUIRealm uiRealm = this.uiRealm();
        if (uiRealm != null) {
            MOJMenu editMenu = (MOJMenu)(uiRealm.menuManager().sharedMenuBar().getMenuWithName("edit"));
            if (editMenu != null) {
                editMenu.validateMenuItem();
            }
        }
    }

    /*********** Private EventListener class definitions ***********/
    
    private class _DocumentListener implements DocumentListener
    {
        public void changedUpdate(DocumentEvent e)
        {
            setDidChange(true);
        }
        public void insertUpdate(DocumentEvent e)
        {
            setDidChange(true);
        }
        public void removeUpdate(DocumentEvent e)
        {
            setDidChange(true);
        }

        private void setDidChange(boolean didChange)
        {
            // Deferred to the event thread after the document event finishes, so listeners do not
            // run while the document is still being mutated.
            SwingUtilities.invokeLater(new Runnable()
                {
                    public void run() {
                        MOMCExpandableFieldEditor.this.setDidChange(didChange);
                    }
                });
        }
    }
    private class _FocusListener implements FocusListener
    {
        public void focusGained(FocusEvent fe)
        {
            // Selects everything only on the first focus gain, not when focus returns after a
            // temporary loss such as a popup.
            if (_isFocussed == false) {
                MOMCExpandableFieldEditor.this.selectAll();
            }
            _isFocussed = true;
        }

        public void focusLost(FocusEvent fe)
        {
            // Temporary focus losses (menus, other windows) do not complete editing.
            if (fe.isTemporary() == false) {
                _isFocussed = false;
                if (MOMCExpandableFieldEditor.this.didChange()) {
                    MOMCExpandableFieldEditor.this.editingDidComplete();
                }
            }
        }

        private boolean _isFocussed = false;
    }

    private class _PropagateSaveMessage extends AbstractAction
    {
        public void actionPerformed(ActionEvent ae)
        {
            // setEditable(false) runs first so the pending text is committed before the save
            // message goes out.
            MOMCExpandableFieldEditor.this.setEditable(false);
            MOMCExpandableFieldEditor.this.uiRealm().responderContext().rootContext().passMessageFrom("saveDocument",
                                                                                                      MOMCExpandableFieldEditor.this);
        }
    }

    /*********** Private methods *************/

   private void _init()
    {
        this.addFocusListener(new _FocusListener());
        configureKeyBindings();
    }

   
   /*********** Data Members ***************/

    private MOMCDatabaseViewWindowControllerInterface _winController;    
    private MOMCFieldSchemaInterface                  _fieldSchema;
    private MOMCEditabilityAuthorityInterface        _editAuthority;
    private Color                                    _editModeEnabledFg;
    private Color                                    _editModeDisabledFg;
    private boolean                                  _shouldUseDocAsValue;
    private DocumentListener                         _docListener;
    private boolean                                  _didChange = false;
    private boolean                                  _isFiringAction;
}
