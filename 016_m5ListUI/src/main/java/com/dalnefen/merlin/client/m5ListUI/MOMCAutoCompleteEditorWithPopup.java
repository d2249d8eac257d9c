package com.dalnefen.merlin.client.m5ListUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.metadata.MOMCMetadataAutoCompletePopupController;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.client.metadata.MOMCMetadataPrefsManager;
import com.dalnefen.merlin.client.views.MOMCFieldAutoCompleteDatabase;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.text.JTextComponent;

/**
 * Editor with an autocomplete popup; the popup controller is attached in _init only when
 * isInitialized() reports true at construction time.
 */
public class MOMCAutoCompleteEditorWithPopup 
	extends MOMCAbstractEditorWithPopup {
		
	private MOMCMetadataAutoCompletePopupController _autoCompleteController;
	private JScrollPane _editorContainer;
	private Object _initialValue;

	/**
	 UIRealm instances are used to manage UI classes by providing
	 access to app-global objects such as a preference manager. The
	 MOUIRealm argument is required to create an instance of this class.
	 @param uiRealm The UIRealm instance to associate with this
	 object. 
	 @param fieldConfig The MOMCMetadataFieldConfig instance to associate
	 with this object.
	*/
	public MOMCAutoCompleteEditorWithPopup(MOUIRealm uiRealm,
		MOMCMetadataFieldConfig fieldConfig) {
	
		super(uiRealm, fieldConfig);
	
		// Runs after the superclass constructor, so subclasses whose isInitialized() is still
		// false here skip controller creation and must attach one themselves.
		_init();
	}
	
	/**
	 Returns the initial value for this edit panel.
	*/
	public Object getInitialValue() { return _initialValue; }
	
	/**
	 Sets the initial value for this edit panel to <tt>value</tt>.
	*/
	public void setInitialValue(Object value) { 
	
		_initialValue = value; 
	}
	
	/**
	 Returns the MOMCFieldAutoCompleteDatabase instance to use
	 with this edit panel's controller.
	*/
	public MOMCFieldAutoCompleteDatabase getFieldAutoCompleteDatabase() {
		
		// Looked up on every call, so the database always comes from the current realm's metadata
		// config manager.
		return MOMCMetadataPrefsManager.getMetadataConfigManagerForRealm(
				uiRealm()).fieldAutoCompleteDatabase();
	}
	
	/**
	 Creates a text editor for MOMCAbstractEditorWithPopup.
	*/
	public JTextComponent createTextEditor() {
	
		MOMCTableTextEditor retVal = 
			new MOMCTableTextEditor(getFieldConfig());
		// Action events from the text editor are re-fired from this panel so listeners register on
		// the panel, not the editor.
		retVal.addActionListener(new _EditorActionListener());
		return retVal;
	}
	
	/**
	 Returns the JComponent to add to this composite UI component.
	 Typically this will be the same instance as the text editor,
	 but subclasses can provide a different container if needed.
	*/
	public JComponent getTextEditorContainer() {
	
		if (_editorContainer == null) {
			// The scroll pane is created once and cached; both scroll bars are disabled so it only
			// clips the editor.
			JScrollPane scrollPane = 
				new JScrollPane(getTextEditor()) { 

					// Focus requests on the wrapper are forwarded to the viewport's view so the
					// editor, not the scroll pane, receives keyboard focus.
					public void requestFocus() {
				
						JViewport vp = getViewport();
						if (vp != null) {
							Component view = vp.getView();
							if (view != null) { view.requestFocus(); }
						}
					}
				};
				
			scrollPane.setHorizontalScrollBarPolicy(
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane.setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			
			JViewport vp = scrollPane.getViewport();
			// Clearing these lets the viewport inherit colours and font from its parent rather
			// than keeping its own.
			vp.setForeground(null);
			vp.setBackground(null);
			vp.setFont(null);
			
			_editorContainer = scrollPane;
		}
		return _editorContainer;
	}
	
	/**
	 Returns the MOMCMetadataAutoCompletePopupController instance
	 managing autocomplete behavior for this editor.
	*/
	protected MOMCMetadataAutoCompletePopupController 
		getAutoCompletePopupController() { return _autoCompleteController; }
		
	/**
	 Sets the MOMCMetadataAutoCompletePopupController instance
	 managing autocomplete behavior for this editor to <tt>controller</tt>.
	*/
	protected void setAutoCompletePopupController(
		MOMCMetadataAutoCompletePopupController controller) {
		
		// Passing the current controller again does nothing; a replaced controller has its schema
		// and database cleared before the new one is wired.
		if (controller != _autoCompleteController) {
			if (_autoCompleteController != null) {
				_autoCompleteController.setFieldSchema(null);
				_autoCompleteController.setFieldAutoCompleteDatabase(null);
			}
			_autoCompleteController = controller;
			if (controller != null) { 
				controller.setFieldSchema(getFieldConfig().fieldSchema()); 
				controller.setFieldAutoCompleteDatabase(
					getFieldAutoCompleteDatabase());	
			}
		}
	}
	
// Private Inner Classes
	
	private class _EditorActionListener
		implements ActionListener {
		
		public void actionPerformed(ActionEvent ae) {
		
			fireActionPerformed();
		}
	}
	
// Private Methods
	
	private void _init() {
	
		// isInitialized() can be overridden; a subclass that reports false here defers controller
		// setup to its own init.
		if (isInitialized()) {
			setAutoCompletePopupController(
				new MOMCMetadataAutoCompletePopupController(uiRealm(), 
					getTextEditor(), getPopupTrigger()));
		}
	}
}
