package com.dalnefen.merlin.client.m5ListUI;

import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.metadata.MOMCAbstractKeywordFieldController;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.views.MOPopupTriggerButton;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 MOMCKeywordEditorWithPopup implements an editor with a popup
 for keyword values, which are kept in upper case.
*/
public class MOMCKeywordEditorWithPopup
	extends MOMCAbstractEditorWithPopup {
		
	/**
	 * Keyword editor whose values and typed text are held in upper case.
	 */
	private _KeywordFieldController _kwController;
	
	/**
	 The MOMCDatabaseViewWindowControllerInterface argument provides
	 the UIRealm for this object and is used by its keyword controller.
	 @param winController The MOMCDatabaseViewWindowControllerInterface
	 instance associated with this object.
	 @param fieldConfig The MOMCMetadataFieldConfig instance to associate
	 with this object.
	*/
	public MOMCKeywordEditorWithPopup(
		MOMCDatabaseViewWindowControllerInterface winController, 
		MOMCMetadataFieldConfig fieldConfig) {
	
		super(winController.uiRealm(), fieldConfig);
		_init(winController);
	}
	
	/**
	 Returns the initial value for this edit panel.
	*/
	public Object getInitialValue() { 
		
		// Initial value is kept by the keyword controller, not by this panel.
		return _kwController.getInitialValue(); 
	}
	
	/**
	 Sets the initial value for this edit panel to <tt>value</tt>.
	*/
	public void setInitialValue(Object value) { 
		
		_kwController.setInitialValue(value); 
	}
	
	/**
	 Creates a text editor for MOMCAbstractEditorWithPopup.
	*/
	public JTextComponent createTextEditor() {
	
		JTextComponent retVal =
			super.createTextEditor();
		retVal.setDocument(new _EditorDocument(getFieldConfig()));
		return retVal;
	}
	
	/**
	 Notifies this component that it has been added to a
	 container. 
	*/
	public void addNotify() {
	
		super.addNotify();
		
		// Assumes the parent is a JComponent; the root pane is only known once the panel is in a
		// hierarchy.
		_kwController.setRootPane(((JComponent)getParent()).getRootPane());
	}
	
	/**
	 Sets the current value of this edit panel to <tt>value</tt>.
	*/
	public void setValue(Object value) {
	
		if (value != null) {
			// Non-null values are converted to their upper-case string form, so non-String values
			// become Strings.
			value = value.toString().toUpperCase();
		}
		super.setValue(value);
	}
	
// ----------------------------------------------------------------
// Private Inner Classes
// ----------------------------------------------------------------
	
	private class _EditorDocument
		extends MOMCCharacterLimitDocument {
			
		public _EditorDocument(MOMCMetadataFieldConfig fieldConfig) {
		
			super(fieldConfig);
		}
		
		public void insertString(int offs, String text, AttributeSet attributes)
			throws BadLocationException {
		
			// Upper-cased before the length limit is applied by the superclass.
			text = text.toUpperCase();
			super.insertString(offs, text, attributes);
		}
	}
	
	private class _KeywordFieldController
		extends MOMCAbstractKeywordFieldController {
		
		private JRootPane _rootPane;

		public _KeywordFieldController(
			MOMCDatabaseViewWindowControllerInterface winController,
			JTextComponent editor,
			MOPopupTriggerButton popupTrigger) {
		
			super(winController, editor, popupTrigger);
		}

		public Object getValue() { 
			
			return MOMCKeywordEditorWithPopup.this.getValue(); 
		} 
		
		public void setValue(Object value) { 
				
			MOMCKeywordEditorWithPopup.this.setValue(value); 
		} 
		
		public JRootPane getRootPane() { return _rootPane; }
		
		public void setRootPane(JRootPane rootPane) { _rootPane = rootPane; }
		
		public void editedTextWasCommitted() {
		
			MOMCKeywordEditorWithPopup.this.fireActionPerformed();
		}
	}
	
// Private Methods

	private void _init(
		MOMCDatabaseViewWindowControllerInterface winController) {
		
		 // The controller needs the text editor and popup trigger, which exist only after the
		 // superclass constructor.
		 _kwController = new _KeywordFieldController(winController,
			getTextEditor(), getPopupTrigger());
	}
}
