/*
 * Edits date fields in table cells through a formatted editor. The format is date-only when the
 * field's schema type is MOMCDate and date plus time otherwise. Parsed dates earlier than MIN_DATE
 * are rejected with a beep. Calendars are turned into Dates for formatting, and getValue turns the
 * parsed Date back into the schema's type through that type's constructor that takes a Date.
 */
package com.dalnefen.merlin.client.m5ListUI;

import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.core.MOMCDate;
import com.dalnefen.util.MODateFormat;

import java.awt.Toolkit;
import java.lang.reflect.Constructor;
import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.text.Document;

public class MOMCTableDateEditor extends MOMCAbstractTableFormattedValueEditor {

  public MOMCTableDateEditor(MOMCMetadataFieldConfig fieldConfig) {
    super( fieldConfig);
    this._init();
  }

  /**
   * With no field config, or any schema type other than MOMCDate, the short date-and-time format
   * is used.
   */
  public Format createFormatInstance() {
    MODateFormat format = null;
    
    MOMCMetadataFieldConfig fConfig = this.getFieldConfig();
    if (fConfig != null) {
      Class dataType = fConfig.fieldSchema().getDataType();
      if (dataType == MOMCDate.class) {
        format = new MODateFormat( DateFormat.getDateInstance( DateFormat.SHORT)); 
      }

    }

    if (format == null) {
      format = new MODateFormat( DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT));
    }

    return( (Format)(Object)format);
  }

  /**
   * Treats the parsed value as a Date and compares it with MIN_DATE. An earlier date throws a
   * ParseException at offset 0.
   */
  public Object confirmValidParsedValue( Object value) throws ParseException {
    if (MOMCTableDateEditor.MIN_DATE.getTime().compareTo( (Date)value) > 0) {
      // date can't come before MIN_DATE
      Toolkit.getDefaultToolkit().beep();
      throw new ParseException( "The given date " + value + " falls before " + MOMCTableDateEditor.MIN_DATE.toString(), 0);
    }

    else {
      return( value);
    }

  }

  public Object confirmFormattableValueObject( Object valueObj) {
    Object retVal = valueObj;

    if (Calendar.class.isInstance( retVal)) { 
      retVal = ((Calendar)retVal).getTime(); 
    }

    return( retVal);
  }

  //Makes sure the value returned is a type matching the schema and not a java.util.Date 
  public Object getValue() {
    // A value that is not already of the schema's type, whether a Date or a Calendar, is converted
    // to a Date and passed to that type's constructor that takes a Date; if the conversion fails,
    // the result is null.
    Object retVal = super.getValue();
    if(retVal != null) {
      MOMCMetadataFieldConfig fConfig = this.getFieldConfig();
      if (fConfig != null) {
        Class dataType = fConfig.fieldSchema().getDataType();
        if(! dataType.isInstance(retVal)) {
          retVal = createObjectTypeOf(dataType, coerceToDate(retVal));
        }
      }
    }
    return retVal;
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

  /**
   * Dates and Calendars are passed on unchanged, any String is replaced by the current date, and
   * any other value, including null, clears the text.
   */
  public void setValue(Object o) {
    if(o instanceof Calendar || o instanceof Date) {  
      super.setValue(o);
    } else if(o instanceof String) {
      super.setValue(new Date());
    } else {
      setText("");
    }
  }
  
  protected Date coerceToDate(Object value) {
    Date retVal;
  
    if (Calendar.class.isInstance( value)) { 
           retVal = ((Calendar)value).getTime();
    } else {
           retVal = (Date)value;
    }
    
    return( retVal);
 }
 
 /**
  * Any reflection failure is printed and null is returned.
  */
 protected Object createObjectTypeOf(Class dataType, Date dateObj) {
     Object retVal = null;
     try {
         Constructor c = dataType.getConstructor(new Class[] { Date.class });
         retVal = c.newInstance(new Object[] { dateObj });
     } catch (Exception e) {
         e.printStackTrace();
     }
     
     return( retVal);
 }
 
  private void _init() {}

}
