package com.dalnefen.merlin.client.m5ListUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.core.MOMCRecordFieldValueAuthorityInterface;
import com.dalnefen.views.MOPopupTriggerButton;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.event.EventListenerList;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Abstract base class for value editor components.
 *
 * Supports the following properties:
 * - background
 * - foreground
 * - border
 * - font
 *
 */
public abstract class MOMCAbstractEditorWithPopup extends JPanel
    implements MOMCValueBrokerInterface
{
    /**
     * Constant used as the action command for proxying an 'editCompleted' event back to the
     * text editor.
     */
    public static final String EDIT_COMPLETED_KEY = "editCompleted";

    /**
     * Create the editor component.
     */
    public MOMCAbstractEditorWithPopup(MOUIRealm uiRealm,
                                       MOMCMetadataFieldConfig fieldConfig)
    {
        super();
        
        // The panel's own properties are set here, before any subclass field initializers run, so
        // subclass fields read by overridden create methods are still unset at this point.
        _init(uiRealm, fieldConfig);
    }
    
    public MOUIRealm uiRealm()
    {
        return (_uiRealm);
    }
    
    public MOMCMetadataFieldConfig getFieldConfig()
    {
        return (_fieldConfig);
    }
    
    /**
     * Get the initial value as passed into the most recent call of {@link #setValue(Object)}.
     */
    public abstract Object getInitialValue();
    
    /**
     * Maintain the initial value that was provided in the most recent call of
     * {@link #setValue(Object)}. This is used to determine whether the field's value has
     * changed.
     */
    public abstract void setInitialValue(Object value);
    
    /**
     * Create the {@link JTextComponent} that will be added to this panel.
     * This method is invoked the first time {@link #getTextEditor()} is called and the
     * return value is cached. This method should be overridden to provide a different
     * implementation.
     */
    public JTextComponent createTextEditor()
    {
        JTextField         retVal = new JTextField();
        
        return (retVal);
    }
    
    /**
     * Get the container of the text editor component.
     */
    public JComponent getTextEditorContainer()
    {
        return (getTextEditor());
    }
    
    /**
     * Get the {@link JTextComponent} whose text value can be edited.
     */
    public JTextComponent getTextEditor()
    {
        // Created lazily and cached; the key bindings below are installed only once, on the first
        // call.
        if (_textEditor == null)
        {
            _textEditor = createTextEditor();

            JTextComponent comp = _textEditor;
            
            InputMap             inputMap = null;
            
            String notifyFieldAccept = "notify-field-accept";
            //this is posted when the user presses Tab or finishes the edits
            //bind the editor components to this action command for keyboard behavior
            inputMap = comp.getInputMap(JComponent.WHEN_FOCUSED);
            // Tab is routed to the "notify-field-accept" action, which must be present in the
            // editor's action map for Tab to commit. A plain JTextField does not supply it on its
            // own.
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false), notifyFieldAccept);
            
            ActionMap aMap = comp.getActionMap();
            //bind 'editCompleted' command key to the text component
            aMap.put(EDIT_COMPLETED_KEY, new AbstractAction() {
                    // Forwards to whatever "notify-field-accept" action is registered when the
                    // command fires, not when the binding is made. If none is registered, nothing
                    // happens.
                    public void actionPerformed(ActionEvent ae) {
                        ActionMap aMap = _textEditor.getActionMap();
                        Action action = aMap.get("notify-field-accept");
                        if (action != null) {
                            action.actionPerformed(ae);
                        }
                    }
            });
        }
        
        return (_textEditor);
    }
    
    /**
     * Get the button that triggers the popup.
     */
    public MOPopupTriggerButton getPopupTrigger()
    {
        if (_popupTrigger == null)
        {
            _popupTrigger = createPopupTrigger();
        }
        
        return (_popupTrigger);
    }
    
    public void addActionListener(ActionListener listener)
    {
        _listenerList.add(ActionListener.class, listener);
    }
    
    public void removeActionListener(ActionListener listener)
    {
        _listenerList.remove(ActionListener.class, listener);
    }
    
    public void fireActionPerformed()
    {
        ActionEvent           e = null;
        Object[]              listeners = _listenerList.getListenerList();
        
        // EventListenerList stores (class, listener) pairs in a flat array, so the loop steps by 2
        // and walks from the end, notifying the most recently added listener first.
        for(int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] != ActionListener.class)
            {
                continue;
            }
            
            if (e == null)
            {
                // One event is created lazily and shared by all listeners. If no ActionListener is
                // registered, no event is built at all.
                e = new ActionEvent(this,
                                    ActionEvent.ACTION_FIRST,
                                    "textCommitted");
            }
            
            ((ActionListener) listeners[i+1]).actionPerformed(e);
        }
    }
    
    //
    // MOMCValueBrokerInterface methods
    //
    
    /**
     * Get the editor's value: the current field value authority object if one is attached,
     * otherwise the text of the text editor.
     */
    public Object getValue()
    {
        // While an authority object is attached, the value is that object itself, not the text.
        // hasValueChanged then compares authority objects.
        if (_fva != null)
        {
            return (_fva);
        }
        
        return (getTextEditor().getText());
    }
    
    /**
     * Assign the editor component's value.
     */
    public void setValue(Object value)
    {
        JTextComponent textComp = getTextEditor();
        
        // The previous authority must be detached and the original document restored before a new
        // value is applied. Otherwise the old authority would keep this editor as a displayer and
        // the editor would keep showing its document.
        if (_fva != null)
        {
            _fva.removeFieldDisplayer(this);
            
            _fva = null;
            
            textComp.setDocument(_stockDocument);
        }
        
        MOMCRecordFieldValueAuthorityInterface valueFva = null;
        
        if (value instanceof MOMCRecordFieldValueAuthorityInterface)
        {
            valueFva = (MOMCRecordFieldValueAuthorityInterface) value;
        }
        
        if (valueFva != null)
        {
            // The first document the editor had is remembered only once, so repeated authority
            // swaps always return to that original document.
            if (_stockDocument == null)
            {
                _stockDocument = textComp.getDocument();
            }
            textComp.setDocument(valueFva.getFieldValueDocument());
            
            valueFva.addFieldDisplayer(this);
            
            _fva = valueFva;
        }
        else
        {
            // A non-authority value is reduced to a String, with null becoming "". The initial
            // value recorded below is therefore the same text that getValue() returns, so an
            // unedited field reports no change.
            if (value == null)
            {
                value = "";
            }
            else
            {
                value = value.toString();
            }
            
            String str = "";
            
            if (value != null)
            {
                str = value.toString();
            }
            
            getTextEditor().setText(str);
        }
        
        setInitialValue(value);
        
        MOPopupTriggerButton trigger = getPopupTrigger();
        
        if (trigger != null)
        {
            // The popup trigger is shown only for plain text values and is hidden while an
            // authority object supplies the document.
            trigger.setVisible(_fva == null);
        }
    }
    
    /**
     * Get the value of the <code>hasValueChanged</code> property, which indicates whether
     * the field's value has changed since the most recent call to {@link #setValue(Object)}.
     */
    public boolean hasValueChanged()
    {
        Object                val = getValue();
        Object                initial = getInitialValue();
        boolean               isEqual = (val == initial);
        
        // The identity check handles two nulls. A null current value with a non-null initial value
        // counts as changed.
        if (!isEqual && (val != null))
        {
            isEqual = val.equals(initial);
        }
        
        return (!isEqual);
    }
    
    /**
     * Commit any uncommitted changes to the value.
     */
    public void commitEdits()
    {
        // Reentrancy guard: if the completion action calls back into commitEdits, the nested call
        // is ignored. The flag is not reset if the action throws.
        if (!_isCommitting)
        {
            _isCommitting = true;
            
            JTextComponent comp =getTextEditor();
            ActionMap actions = comp.getActionMap();
            Action action = actions.get(EDIT_COMPLETED_KEY);

            if (action != null)
            {
                action.actionPerformed(new ActionEvent(this,
                                                       ActionEvent.ACTION_PERFORMED,
                                                       ""));
            }
            
            _isCommitting = false;
        }
    }
    
    //
    // JComponent overrides
    //
    
    /**
     * Give focus to the text editor and select all of its text.
     */
    public void requestFocus()
    {
        JTextComponent editor = getTextEditor();
        
        if (editor != null)
        {
            editor.requestFocus();
            editor.selectAll();
        }
    }
    
    /**
     * Assign the background color. If the component is initialized, assignment is also
     * made to the text editor component.
     */
    public void setBackground(java.awt.Color color)
    {
        super.setBackground(color);
        
        // Before _init runs (for example, the super() constructor setting defaults), the child
        // editors are not touched. This also keeps the text editor from being created too early.
        if (isInitialized())
        {
            getTextEditorContainer().setBackground(color);
            getTextEditor().setBackground(color);
        }
    }
    
    /**
     * Assign the border. If the component is initialized, assignment is instead made to the
     * border of the text editor container.
     */
    public void setBorder(Border border)
    {
        // After initialization the border belongs to the text editor container, so the panel
        // itself stays borderless.
        if (isInitialized())
        {
            getTextEditorContainer().setBorder(border);
        }
        else
        {
            super.setBorder(border);
        }
    }
    
    /**
     * Set's the panel's font. If the component is initialized, assignment is also made to the
     * text editor.
     */
    public void setFont(Font font)
    {
        super.setFont(font);
        
        if (isInitialized())
        {
            getTextEditor().setFont(font);
        }
    }
    
    /**
     * Assign the foreground color. If the component is initialized, assignment is also made
     * to the text editor component.
     */
    public void setForeground(java.awt.Color color)
    {
        super.setForeground(color);
        
        if (isInitialized())
        {
            getTextEditor().setForeground(color);
        }
    }
    
    /**
     * Assign the opaque property. If the component is initialized, assignment is instead made
     * to the text editor. Otherwise, it is applied to the default behavior.
     */
    public void setOpaque(boolean flag)
    {
        if (isInitialized())
        {
            getTextEditor().setOpaque(flag);
        }
        else
        {
            super.setOpaque(flag);
        }
    }
    
    
    
    //
    // Other members
    //
    
    /**
     * Add the editor components to this panel.
     */
    protected void addDefaultComponents()
    {
        // Guards against the add happening before _init sets the flag. After that, both lazily
        // created children are built here.
        if (isInitialized())
        {
            add(getTextEditorContainer(), getTextEditorConstraints());
            add(getPopupTrigger(), getPopupTriggerConstraints());
        }
    }
    
    /**
     * Create the component that will trigger the popup.
     */
    protected MOPopupTriggerButton createPopupTrigger()
    {
        return (new MOPopupTriggerButton());
    }
    
    /**
     * Get the layout constraints for the popup trigger button, which is the component that is
     * clicked to bring up the popup menu.
     */
    protected Object getPopupTriggerConstraints()
    {
        GridBagConstraints gbc = new GridBagConstraints();

        // Column 1 with no weight, so the trigger keeps its preferred size to the right of the
        // editor.
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = 0;
        gbc.insets.left = 0;
        gbc.insets.bottom = 0;
        gbc.insets.right = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 0;
        gbc.weighty = 0;
        
        return (gbc);
    }
    
    /**
     * Get the layout constraints for the text editor container.
     */
    protected Object getTextEditorConstraints()
    {
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 0;
        gbc.insets.left = 0;
        gbc.insets.bottom = 0;
        gbc.insets.right = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        // Column 0 takes all extra space in both directions.
        gbc.weightx = 1;
        gbc.weighty = 1;
        
        return (gbc);
    }
    
    /**
     * Check whether this component has been initialized by its constructor.
     */
    protected boolean isInitialized()
    {
        return (_isInitialized);
    }

    private void _init(MOUIRealm uiRealm,
                       MOMCMetadataFieldConfig fieldConfig)
    {
        _uiRealm = uiRealm;
        _fieldConfig = fieldConfig;
        // Set before the setters below so that overridden setters and addDefaultComponents act on
        // the child components.
        _isInitialized = true;

        // The panel itself is not focusable, so focus goes to the text editor.
        setFocusable(false);
        //clear the panel's own colors
        super.setBackground(null);
        super.setForeground(null);

        setLayout(new GridBagLayout());
        
        addDefaultComponents();
    }
    
    /**
     * The parent {@link MOUIRealm} instance.
     */
    private MOUIRealm _uiRealm;
    
    /**
     * The {@link MOMCMetadataFieldConfig} instance that configures the content type of this
     * editor.
     */
    private MOMCMetadataFieldConfig _fieldConfig;
    
    /**
     * Flag indicating whether this instance has been initialized by its constructor.
     */
    private boolean _isInitialized;
    
    /**
     * When the {@link #commitEdits()} method is invoked, this flag is set to true until
     * the processing of edits is completed.
     */
    private boolean _isCommitting;
    
    /**
     * List of action listeners notified by {@link #fireActionPerformed()}.
     */
    private EventListenerList _listenerList = new EventListenerList();
    
    /**
     * The document instance assigned to the text editor that is not a field value document.
     */
    private Document _stockDocument;
    
    /**
     * The button that which opens the popup menu.
     */
    private MOPopupTriggerButton _popupTrigger;
    
    /**
     * The current field value authority object, if any.
     */
    private MOMCRecordFieldValueAuthorityInterface _fva;

    /**
     * The text editor component instance.
     */
    private JTextComponent _textEditor;
}
