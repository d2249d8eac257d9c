/*
 * Edits integer fields in table cells through a formatted editor that uses MOIntegerFormat. A
 * value that is not already an Integer is converted from its text by the editor's formatter.
 * setText marks the document as changing its value while the text is set.
 */
package com.dalnefen.merlin.client.m5ListUI;

import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.util.MOIntegerFormat;

import java.text.Format;
import java.text.ParseException;

import javax.swing.text.Document;

public class MOMCTableIntegerEditor extends MOMCAbstractTableFormattedValueEditor {

  public MOMCTableIntegerEditor(MOMCMetadataFieldConfig fieldConfig) {
    super( fieldConfig);
    this._init();
  }

  public Format createFormatInstance() { return( new MOIntegerFormat()); }

  /**
   * Null stays null. Text that fails to parse, such as "abc", is printed as an error and gives
   * null.
   */
  public Object confirmFormattableValueObject( Object valueObj) {
    Object retVal = null;

    if (Integer.class.isInstance( valueObj)) {
      retVal = valueObj;
    }

    else if (valueObj != null) {
      try {
        retVal = this.getFormatter().stringToValue( valueObj.toString());
      }

      catch( ParseException pe) { pe.printStackTrace();
      }

    }

    return( retVal);
  }
  
  /* (non-Javadoc)
   * @see javax.swing.JTextField#setText(java.lang.String)
   */
  public void setText(String text) {
    // Mark the document as changing its value while the text is set, so this change is not
    // treated as a user edit.
    Document doc = this.getDocument();
    // The earlier property value is restored rather than cleared, so an outer marker survives
    // nested calls.
    Object wasLoading = doc.getProperty("changingValue");
    doc.putProperty("changingValue", Boolean.TRUE);
    super.setText(text);
    doc.putProperty("changingValue", wasLoading);
  }
  
  private void _init() {}
}
