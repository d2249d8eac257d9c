/*
 * A JFormattedTextField editor for one metadata field, whose text is converted to and from values
 * by a java.text.Format that the subclass supplies. The constructor installs a formatter factory,
 * Tab and Ctrl+F key bindings, a character-limit document built from the field config, the shared
 * record-table style and COMMIT_OR_REVERT focus-loss handling. Each parse and format goes through
 * a _Formatter that calls back into this editor's confirm hooks, so subclasses can reject parsed
 * values or adjust values before they are shown. Pressing Tab commits the text and then notifies
 * action listeners.
 */
package com.dalnefen.merlin.client.m5ListUI;

import com.dalnefen.merlin.client.metadata.MOMCMetadataConstants;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.Format;
import java.text.ParseException;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.KeyStroke;

/**
 * Abstract base class for formatted table value editor components.
 * Extensions supply the {@link java.text.Format} through {@link #createFormatInstance()} and
 * may check parsed and formatted values by overriding {@link #confirmValidParsedValue(Object)}
 * and {@link #confirmFormattableValueObject(Object)}.
 *
 */
public abstract class MOMCAbstractTableFormattedValueEditor extends JFormattedTextField
    implements MOMCValueBrokerInterface, MOMCMetadataConstants
{
    /**
     * This is the breathing room that is added to the preferred width in the
     * {@link #getPreferredSize()} method.
     */
    public static final int HORIZONTAL_PADDING = 32;
    
    /**
     * Construct the editor component for the given metadata field configuration.
     */
    public MOMCAbstractTableFormattedValueEditor(MOMCMetadataFieldConfig fieldConfig)
    {
        super();
        // The field config must be stored before the document is built, since
        // MOMCCharacterLimitDocument is created from it.
        _init(fieldConfig);
    }

    /**
     * Called by the formatter factory every time it hands out a formatter, not once per editor.
     */
    public abstract Format createFormatInstance();
    
    /**
     * Returning null rejects the parse: stringToValue then throws a ParseException, so the commit
     * fails and the last valid value is kept.
     */
    public Object confirmValidParsedValue(Object value)
        throws ParseException
    {
        return (value);
    }
    
    /**
     * Called only for non-null values; whatever it returns is what gets passed to Format.format.
     */
    public Object confirmFormattableValueObject(Object valueObj)
    {
        return (valueObj);
    }
    
    public MOMCMetadataFieldConfig getFieldConfig()
    {
        return (_fieldConfig);
    }
    
    public void commitEdit()
        throws java.text.ParseException
    {
        try
        {
            super.commitEdit();
        }
        catch(ParseException pe)
        {
            // The beep gives the user feedback, but the exception is still rethrown so callers
            // such as the Tab action see the failure.
            java.awt.Toolkit.getDefaultToolkit().beep();
            throw (pe);
        }
    }
    
    //
    // Overridden JFormattedTextField methods
    //
    
    public java.awt.Dimension getPreferredSize()
    {
        java.awt.Dimension    retVal = super.getPreferredSize();
        
        // The padding is added only to a computed size, so a width set by setPreferredSize is left
        // as is; a computed width of 100 becomes 132.
        if (!isPreferredSizeSet())
        {
            retVal.width += HORIZONTAL_PADDING;
        }
        
        return (retVal);
    }
    
    public void setText(String text)
    {
        super.setText(text);
        
        if (isEditable())
        {
            // Selecting all the text after it is set means the next keystroke replaces the whole
            // value rather than appending to it.
            selectAll();
        }
    }
    
    //
    // Other members
    //

    protected void configureKeyBindings()
    {
        //this is posted when the user presses Tab or finishes the edits
        String notifyFieldAccept = "notify-field-accept";
        //bind the editor components to this action command for keyboard behavior navigation
        getInputMap(JComponent.WHEN_FOCUSED).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false), notifyFieldAccept);
        //Ignore Ctrl+F (Find)
        getInputMap(JComponent.WHEN_FOCUSED).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK), "nop");
        
        getActionMap().put(notifyFieldAccept, new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    // A parse failure is only printed here, and listeners are notified whether or
                    // not the commit succeeded.
                    commitEdit();
                }
                catch (ParseException pe) {
                    pe.printStackTrace();
                }

                fireActionPerformed();
            }
        });
    }

    protected void configureStyle()
    {
        try
        {
            MOStyleInterface   style;
            
            style = MOStyleManager.sharedStyleManager().getStyleForPath("textfield.recordtable");

            // If the style lookup fails, the error is printed and the field keeps its default
            // look.
            style.addComponent(this);
        }
        catch(MOStyleException se)
        {
            se.printStackTrace();
        }
    }
    
    
    /**
     * Ties each formatter to the owning editor so that the confirm hooks of the concrete subclass
     * are used.
     */
    private static class _FormatterFactory extends javax.swing.JFormattedTextField.AbstractFormatterFactory
    {
        public _FormatterFactory(MOMCAbstractTableFormattedValueEditor valueEditor)
        {
            _valueEditor = valueEditor;
        }
        
        public AbstractFormatter getFormatter(JFormattedTextField field)
        {
            // A new formatter wraps a new Format on every call, so formatters never share Format
            // state.
            _Formatter         retVal = new _Formatter(_valueEditor.createFormatInstance());
            
            retVal.setValueEditor(_valueEditor);
            
            return (retVal);
        }
        
        public void setValueEditor(MOMCAbstractTableFormattedValueEditor valueEditor)
        {
            _valueEditor = valueEditor;
        }
        
        private MOMCAbstractTableFormattedValueEditor _valueEditor;
    }
    
    private static class _Formatter extends javax.swing.JFormattedTextField.AbstractFormatter
    {
        public _Formatter(Format formatter)
        {
            _formatter = formatter;
        }
        
        public Object stringToValue(String text)
            throws ParseException
        {
            Object                  parsed = _formatter().parseObject(text);
            // The parsed object always goes through the hook before it is accepted, so a subclass
            // can replace it or reject it with null.
            Object                  retVal = _valueEditor.confirmValidParsedValue(parsed);
            
            if (retVal == null)
            {
                // An error offset of 0 reports the whole text as unparseable.
                throw (new ParseException("Could not parse the provided text: " + text, 0));
            }
            
            return (retVal);
        }
        
        public String valueToString(Object value)
        {
            String              retVal = null;
            
            // A null value yields null text and never reaches the hook or the Format.
            if (value != null)
            {
                value = _valueEditor.confirmFormattableValueObject(value);
                
                retVal = _formatter().format(value);
            }
            
            return (retVal);
        }
        
        public void setValueEditor(MOMCAbstractTableFormattedValueEditor valueEditor)
        {
            _valueEditor = valueEditor;
        }
        
        private Format _formatter()
        {
            return (_formatter);
        }
        
        private Format                              _formatter;
        private MOMCAbstractTableFormattedValueEditor   _valueEditor;
    }
    
    private void _init(MOMCMetadataFieldConfig config)
    {
        _fieldConfig = config;
        
        _FormatterFactory factory = new _FormatterFactory(this);

        setFormatterFactory(factory);

        configureKeyBindings();
        setDocument(new MOMCCharacterLimitDocument(config));

        configureStyle();

        setBorder(null);
        // On focus loss the text is committed if it parses; otherwise it reverts to the last
        // committed value.
        setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
    }

    /**
     * The configuration object that indicates the content type of the edited metadata field.
     */
    private MOMCMetadataFieldConfig _fieldConfig;
}
