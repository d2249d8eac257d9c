package com.dalnefen.merlin.client.m5ListUI;

import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

/**
 * Document that truncates inserted text to the field schema's data size and beeps when it
 * truncates.
 */
public class MOMCCharacterLimitDocument 
	extends DefaultStyledDocument {
		
	private MOMCMetadataFieldConfig _fieldConfig;
	
	public MOMCCharacterLimitDocument(MOMCMetadataFieldConfig fieldConfig) {
	
		_init(fieldConfig);
	}
	
	/**
	 Returns the MOMCMetadataFieldConfig instance associated
	 with this object. Its field schema provides the size limit
	 for the text in this document.
	*/
	public MOMCMetadataFieldConfig getFieldConfig() { return _fieldConfig; }
	
	/**
	 Returns the MOMCFieldSchemaInterface instance providing data schema
	 information for this object. This is a convenience method which 
	 queries the object returned by <tt>getFieldConfig</tt> for that
	 information.
	*/
	public MOMCFieldSchemaInterface getFieldSchema() { 
	
		return getFieldConfig().fieldSchema(); 
	}
	
	public void insertString(int offs, String text, AttributeSet attributes)
		throws BadLocationException {

		int max		= getFieldSchema().getDataSize();
		int curLen	= getLength();
		int strLen	= text.length();
		
		// Example: max 10, current length 8, inserting "abcd" keeps "ab"; if the document already
		// exceeds max, nothing is inserted.
		if ((strLen + curLen) > max) {
			strLen = (max - curLen);
			if (strLen < 0) { strLen = 0; }
			text = text.substring(0,strLen);
			Toolkit.getDefaultToolkit().beep();
		}
		super.insertString(offs, text, attributes);
	}
	
// Private Methods
	
	private void _init(MOMCMetadataFieldConfig fieldConfig) {
	
		_fieldConfig = fieldConfig;
	}
}
