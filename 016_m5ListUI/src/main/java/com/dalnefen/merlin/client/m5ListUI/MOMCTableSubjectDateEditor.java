/*
 * Serves as a date text field for cells of the record table. It holds a field config, binds plain
 * Tab to commit the typed value and then notify action listeners, disables Ctrl-F, takes the
 * shared "textfield.recordtable" style and drops its border. The constructor runs _init after the
 * superclass constructor, so bindings and style are set up on a fully built field. Its width is
 * widened by HORIZONTAL_PADDING unless a preferred size has been set, and any text set while the
 * field is editable is selected at once.
 */
package com.dalnefen.merlin.client.m5ListUI;

import com.dalnefen.merlin.client.metadata.MOMCMetadataConstants;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.views.MOSubjectDateTextField;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.ParseException;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * The getValue and setValue methods required by MOMCValueBrokerInterface are not declared here, so
 * they are inherited from MOSubjectDateTextField.
 */
public class MOMCTableSubjectDateEditor extends MOSubjectDateTextField implements MOMCValueBrokerInterface, MOMCMetadataConstants
	{
	
	////////////////////////////////////////////////////////////////////////////
	// Constants
	////////////////////////////////////////////////////////////////////////////
    
    // Horizontal padding added to the preferred width of the date field
    public static final int HORIZONTAL_PADDING = 32;

	
	////////////////////////////////////////////////////////////////////////////
	// Constructors and Init
	////////////////////////////////////////////////////////////////////////////

	public MOMCTableSubjectDateEditor(MOMCMetadataFieldConfig fieldConfig)
		{
		super();
		_init(fieldConfig);
		}

	
	////////////////////////////////////////////////////////////////////////////
	// Config
	////////////////////////////////////////////////////////////////////////////
		
	public MOMCMetadataFieldConfig getFieldConfig() { return _fieldConfig; }

	
	////////////////////////////////////////////////////////////////////////////
	// Actions
	////////////////////////////////////////////////////////////////////////////

    public void commitEdit() throws ParseException
		{
        getValue(); // fetch the value to cache internally
		}

    
    /**
     * For example, an inherited preferred width of 100 is reported as 132, while after
     * setPreferredSize has been called the size is returned unchanged.
     */
    public Dimension getPreferredSize()
        {
        Dimension retVal = super.getPreferredSize();
        
        // Unless a preferred size has been set explicitly, extend the
        // inherited one by HORIZONTAL_PADDING pixels
        if (isPreferredSizeSet() == false)
            retVal.width += HORIZONTAL_PADDING;
        
        return retVal;
        }
    
	public void setText (String text)
		{
        if (text != null && text.startsWith("2012-"))
            super.setText(text);
		else
			super.setText(text);
		// Selecting the whole text on every set means the first keystroke in an editable cell
		// replaces the old date rather than adding to it.
		if (isEditable())
			selectAll();
		}
	
	
	////////////////////////////////////////////////////////////////////////////
	// Key binding and event dispatch
	////////////////////////////////////////////////////////////////////////////

    protected void configureKeyBindings()
        {
        String notifyFieldAccept = "notify-field-accept";
        // The Tab press is mapped to a command name whose action is installed in the action map
        // below.
        getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false), notifyFieldAccept);
		
		// Ctrl-F does nothing in this field
        getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK), "nop");
		
        getActionMap().put(notifyFieldAccept,
            new AbstractAction()
                {
                public void actionPerformed(ActionEvent ae)
                    {
                    // Committing first lets the value be parsed and cached before listeners read
                    // it; a parse failure is only printed, and listeners are still notified.
                    try { commitEdit(); }
                    catch (ParseException pe) { pe.printStackTrace(); }
                    
                    fireActionPerformed();
                    }
                }
            );
        }


	protected void configureStyle()
		{
		try
			{
			MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("textfield.recordtable");
			// If the style lookup throws, the trace is printed and the field keeps its default
			// look.
			style.addComponent(this);
			}
		catch(MOStyleException se) { se.printStackTrace(); }
		}

    
	////////////////////////////////////////////////////////////////////////////
	// Other
	////////////////////////////////////////////////////////////////////////////

    /* init */
   	private void _init(MOMCMetadataFieldConfig config)
		{
		_fieldConfig = config;
		// Bindings and style are installed after the config is stored and before the border is
		// cleared, so any border the style applies is removed again.
		configureKeyBindings();
		configureStyle();
		setBorder(null); // no border inside the table cell
		} 

	
	////////////////////////////////////////////////////////////////////////////
	// Ivars
	////////////////////////////////////////////////////////////////////////////

	private MOMCMetadataFieldConfig _fieldConfig;
	
	} /* MOMCTableSubjectDateEditor */
