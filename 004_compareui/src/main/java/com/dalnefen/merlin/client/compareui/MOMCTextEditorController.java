/*
 * Edits a record's "text" field: construction stores the field-use descriptor, marks that field as
 * displayed and installs a newly created text view, and textEditorDocument fetches the editing
 * document from the field's value authority.
 */
package com.dalnefen.merlin.client.compareui;

import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.metadata.MOMCAbstractTextController;
import com.dalnefen.merlin.client.views.MOMCTextView;
import com.dalnefen.merlin.core.MOMCRecordFieldValueAuthorityInterface;

import javax.swing.JComponent;
import javax.swing.text.Document;

public class MOMCTextEditorController extends MOMCAbstractTextController {
    public static final String TEXT_FIELD = "text";
    private MOMCFieldUseDescriptorInterface _fieldUseDescriptor;

	
	public MOMCTextEditorController (MOMCDatabaseViewWindowControllerInterface winController, MOMCFieldUseDescriptorInterface fieldUseDescriptor) {
    	super(winController);
    	
    	_init (fieldUseDescriptor);
    }
	
	public MOMCFieldUseDescriptorInterface getFieldUseDescriptor () {return _fieldUseDescriptor;}
	
	public Document textEditorDocument () {
		// Stays null when no value authority exists for the field, so callers must handle a null
		// document.
		Document retVal = null;
		MOMCRecordFieldValueAuthorityInterface fva = getFieldValueAuthorityForField (getDatabaseField());
		if (fva != null) retVal = fva.getFieldValueDocument();
		return retVal;
	}
	
	public JComponent detailView () {
		return textView();
	}
	
	@Override
	public void terminate () {super.terminate();}
	
	/**
	 * The same name drives both the authority lookup in textEditorDocument and the displayed-field
	 * registration in _init.
	 */
	public String getDatabaseField () {
		return TEXT_FIELD;
	}
	
	public MOMCTextView createTextView () {
		MOMCTextView retVal = new MOMCTextView (uiRealm());
		return retVal;
	}
	
	private void _init (MOMCFieldUseDescriptorInterface fieldUseDescriptor) {
		_fieldUseDescriptor = fieldUseDescriptor;
		// A null descriptor throws NullPointerException here, after it has already been stored.
		_fieldUseDescriptor.addDisplayedFieldName(TEXT_FIELD);
		setTextView (createTextView());
	}
}
