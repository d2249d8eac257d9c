package com.dalnefen.merlin.client.m5ListUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.metadata.MOMCMetadataAutoCompletePopupController;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Uses a caller-supplied formatted value editor as its text editor and places it directly, without
 * the scroll pane wrapper.
 */
public class MOMCAutoCompleteFormattedValueEditorWithPopup 
	extends MOMCAutoCompleteEditorWithPopup {
		
	/**
	 * Stays false during the superclass constructor, so the inherited _init skips creating a
	 * controller before _valueEditor is set.
	 */
	private boolean _isInitialized;
	private MOMCAbstractTableFormattedValueEditor _valueEditor;

	/**
	 UIRealm instances are used to manage UI classes by providing
	 access to app-global objects such as a preference manager. The
	 MOUIRealm argument is required to create an instance of this class.
	 @param uiRealm The UIRealm instance to associate with this
	 object. 
	 @param fieldConfig The MOMCMetadataFieldConfig instance to associate
	 with this object.
	 @param valueEditor The MOMCAbstractTableFormattedValueEditor instance to use
	 as the text editor for this panel.
	*/
	public MOMCAutoCompleteFormattedValueEditorWithPopup(MOUIRealm uiRealm,
		MOMCMetadataFieldConfig fieldConfig,
		MOMCAbstractTableFormattedValueEditor valueEditor) {
	
		super(uiRealm, fieldConfig);
	
		_init(valueEditor);
	}
	
	/**
	 Returns the formatted value editor supplied at construction
	 as the text editor for this panel.
	*/
	public JTextComponent createTextEditor() { return _valueEditor; }
	
	/**
	 Returns the JComponent to add to this composite UI component.
	 Here this is the text editor itself.
	*/
	public JComponent getTextEditorContainer() { return getTextEditor(); }
	
	/**
	 * Commits the typed text; if it does not parse, the text reverts to the initial value, and if
	 * that cannot be formatted, to an empty string.
	 */
	public void commitEdits() {
	
		MOMCAbstractTableFormattedValueEditor valueEditor =
			(MOMCAbstractTableFormattedValueEditor)getTextEditor();

		try {
			valueEditor.commitEdit();
		} catch (ParseException pe) {
			try {
				valueEditor.setText(
					valueEditor.getFormatter().valueToString(getInitialValue()));
			} catch (Exception e) {
				valueEditor.setText("");
			}
		}
	}
	
	/**
	 Returns the current value of this edit panel.
	 @return The current value of this edit panel or <tt>null</tt>
	 if not applicable.
	*/
	public Object getValue() { 
		
		MOMCAbstractTableFormattedValueEditor editor =
			(MOMCAbstractTableFormattedValueEditor)getTextEditor();
		return editor.getValue(); 
	}
	
	/**
	 Sets the current value of this edit panel to <tt>value</tt>.
	 @param value The value for this edit panel.
	*/
	public void setValue(Object value) { 
	
		// Recorded first so a later failed commit can revert to this value.
		setInitialValue(value);
		MOMCAbstractTableFormattedValueEditor editor =
			(MOMCAbstractTableFormattedValueEditor)getTextEditor();
		editor.setValue(value);
	}
	
	/**
	 Returns <tt>true</tt> if this object is initialized.
	*/
	protected boolean isInitialized() { return _isInitialized; }

// Private Methods
	
	private void _init(MOMCAbstractTableFormattedValueEditor valueEditor) {
	
		_valueEditor = valueEditor;
		// Enter through this action commits the edit before notifying listeners, so listeners see
		// the parsed value.
		_valueEditor.getActionMap().put("notify-field-accept",
			new AbstractAction() {
		
				public void actionPerformed(ActionEvent ae) {
					
					commitEdits();
					fireActionPerformed();
				}
			});
		
		_valueEditor.addActionListener(new ActionListener() {
			
				public void actionPerformed(ActionEvent ae) {
					
					fireActionPerformed();
				}
			});
			
		// Must be set before addDefaultComponents and controller creation, which depend on
		// isInitialized() being true.
		_isInitialized = true;
		addDefaultComponents();
		if (isInitialized()) {
			setAutoCompletePopupController(
				new MOMCMetadataAutoCompletePopupController(uiRealm(), 
					getTextEditor(), getPopupTrigger()));
		}
	}
}
