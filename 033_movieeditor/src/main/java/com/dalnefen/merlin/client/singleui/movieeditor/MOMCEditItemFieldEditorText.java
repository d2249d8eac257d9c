/*
 * Edits a value as a text field that switches between an editable look and a read-only look, using
 * two styles taken from the shared style manager. The field is made on first use by getTextField,
 * which creates it and then lets configureTextField save its colours and load both styles. The
 * constructor deactivates the field at once, so every editor starts read-only. The activation
 * state makes repeated calls to activate or deactivate do nothing. The value is always the field's
 * current text.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class MOMCEditItemFieldEditorText
    extends MOMCEditItemAbstractFieldEditor {

	private static final int _NO_ACTIVATION_STATE 			= 0;
	private static final int _ACTIVATED_STATE 				= 1;
	private static final int _DEACTIVATED_STATE			= 2;
	/**
	 * Starts in neither state, so the first call to activate or deactivate always takes effect.
	 */
	private int _activationState 							= _NO_ACTIVATION_STATE;
	private Color _savedBg;
	private Color _savedFg;
	private JTextField _textField;
	private MOStyleInterface _disabledStyle;
	private MOStyleInterface _enabledStyle;
	
	/**
	 * Class constructor.
	 */
	public MOMCEditItemFieldEditorText(MOUIRealm uiRealm, Object idObj, int colWidth) {
		this(uiRealm,idObj,colWidth,null);
	}
	public MOMCEditItemFieldEditorText(MOUIRealm uiRealm, Object idObj, int colWidth, Object callback) {
		super(uiRealm, idObj, colWidth, callback);
		JTextField tf = getTextField();
		// Needs the styles that getTextField loads through configureTextField, so the field must
		// exist before this call.
		deactivateEditing(tf,null);
	}

	// accessors
	public boolean isEditing() {
		return getTextField().isEditable();
	}
	public void setEditing(boolean isEditing){
		JTextField field=getTextField();
		if(isEditing){
			activateEditing(field,getValue());
		}else{
			deactivateEditing(field,getValue());
		}
	}
	public Object getValue(){
		return getTextField().getText();
	}
	public void setValue(Object value){
		// A null value shows as empty text.
		String str="";
		if(value!=null){
			str=value.toString();
		}
		JTextField field=getTextField();
		field.setText(str);
		if(!isEditing()){
			// While the field is read-only, the caret goes back to the start so the beginning of
			// long text stays visible.
			field.getCaret().setDot(0);
		}
	}
	public JComponent getEditorComponent(){
		return getTextField();
	}


	// things to override
	protected void activateEditing(JTextField field,Object value){
		if(_activationState==_ACTIVATED_STATE){
			// Skipping a repeat call keeps the colours saved at deactivation from being lost.
			return;
		}
		_activationState=_ACTIVATED_STATE;
		field.setEditable(true);
		// Restores the colours captured when editing was last turned off.
		field.setForeground(_savedFg);
		field.setBackground(_savedBg);
		_disabledStyle.removeComponent(field);
		_enabledStyle.addComponent(field);
		field.setBorder(null);
		// Selects all the text so that typing replaces the old value.
		field.selectAll();
	}
	protected void configureTextField(JTextField field){
		field.setBorder(null);
		_savedBg=field.getBackground();
		_savedFg=field.getForeground();
		try{
			MOStyleManager styleMgr=MOStyleManager.sharedStyleManager();
			_enabledStyle=styleMgr.getStyleForPath("textfield.editlist.enabled");
			_disabledStyle=styleMgr.getStyleForPath("textfield.editlist.disabled");
		}catch(MOStyleException se){
			se.printStackTrace();
		}
	}
	protected JTextField createTextField(){
		JTextField field=new JTextField(){
			public Dimension getMinimumSize(){
				Dimension retVal=super.getMinimumSize();
				return retVal;
			}
			public Dimension getPreferredSize(){
				// Width becomes the assigned column width when there is one, with a floor of 80.
				// For example, 60 gives 80 and 120 gives 120; with no assigned width, the natural
				// width is used, also floored at 80.
				int minWidth=80;
				Dimension prefSize=super.getPreferredSize();
				Number colWidth=getAssignedColumnWidth();
				if(colWidth!=null){
					prefSize.width=colWidth.intValue();
				}
				if(prefSize.width<minWidth){
					prefSize.width=minWidth;
				}
				return prefSize;
			}
		};
		return field;
	}
	protected void deactivateEditing(JTextField field,Object value){
		if(_activationState==_DEACTIVATED_STATE){
			return;
		}
		_activationState=_DEACTIVATED_STATE;
		// Colours are saved before they are cleared so that activation can restore them.
		_savedBg=field.getBackground();
		_savedFg=field.getForeground();
		field.setForeground(null);
		field.setEditable(false);
		_enabledStyle.removeComponent(field);
		_disabledStyle.addComponent(field);
		field.setForeground(null);
		field.setBackground(null);
		field.setBorder(null);
	}
	protected JTextField getTextField() {
		if(_textField==null){
			_textField=createTextField();
			configureTextField(_textField);
		}
		return _textField;
	}
}
