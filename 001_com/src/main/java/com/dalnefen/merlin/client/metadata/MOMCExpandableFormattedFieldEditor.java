package com.dalnefen.merlin.client.metadata;

import java.awt.Toolkit;
import java.text.Format;
import java.text.ParseException;

/**    The class MOMCExpandableFormattedFieldEditor implements editors for
    metadata field types which rquire formated editing.

    How it works:  The original value is recorded when the editor
    becomes editable.  The value is parsed on various notifications
    and the text value is updated when a parseObject method on the
    formatter succeeds.  If the parse fails, the original value is 
    restored.
*/

public class MOMCExpandableFormattedFieldEditor extends MOMCExpandableTextPaneFieldEditor

{
	/**********************  Public methods **********************/

    public MOMCExpandableFormattedFieldEditor(Format formatter)
    {
        super();
        _init(formatter);
    }
    
    /**
       The <code>Format</code> which converts from string to value and value to
       string.
    */
    public Format formatter()
    {
        return _formatter;
    }
    
    /**
       Returns the value produced by the last parse attempt.
    */
    public Object parsedObject()
    {
        return _parsedObject;
    }

    /**
       Parses <code>value</code> into system native value using the
       receiver's formatter.
    */
    public Object parseValue(String value) throws ParseException
    {
        Format formatter = formatter();

        if (formatter != null && value != null) {
            return formatter.parseObject(value);
        } else {
            return value;
        }
    }

    /**
       Enables or disables the receiver as an editing control.
    */
    public void setEditable(boolean flag)
    {
        boolean wasEditable = isEditable();

        // Captured before the state change so the value shown when editing starts becomes the
        // original value.
        String curValue = getText();

        if (flag) {
            flag = confirmEditability(flag);
        }
        
        if  (flag == false && isEditable()) {
            if (commitCurrentValue() == false) {
                // If the text cannot be parsed, the recorded original is kept instead of the
                // rejected text.
                curValue = getOriginalValue();
            }
        }
        super.setEditable(flag);
        if (wasEditable == false && isEditable()) {
            setOriginalValue(curValue);
        } else if (wasEditable && isEditable() == false) {
            setOriginalValue(null);
        }
    }

    /**
       Returns <code>true</code> if the current value of the editor succeeded in
       commiting the parse to text modifications.
    */
    protected boolean commitCurrentValue()
    {
        boolean retVal = false;

        // Guards re-entry, since setValue and setText below can trigger notifications that call
        // back into committing.
        if (_isCommitting == false) {
            _isCommitting = true;
            Object value    = null;
            String curValue = getText();
            // An empty field counts as null and clears the value instead of being parsed.
            if (curValue != null && curValue.length() == 0) {
                curValue = null;
            }
            Object orgValue = getOriginalValue();

            // Text equal to the original is neither parsed nor committed, and the method returns
            // false.
            if (curValue != null  && curValue != orgValue  &&
                curValue.equals(orgValue) == false) {
            
                try {
                    value = parseValue(curValue);
                } catch (ParseException pe) {
                    pe.printStackTrace();
                }

                setParsedObject(value);
                // value will be null if the parse fails.
                if (value != null) {
                    setValue(value);
                    retVal = true;
                } else {
                    // A failed parse puts back the original text and beeps; the parsed object is
                    // recorded as null.
                    setText(getOriginalValue());
                    Toolkit.getDefaultToolkit().beep();
                }
            } else if (curValue == null) {
                value = null;
                setValue(null);
                retVal = true;
            }
            _isCommitting = false;
        }
        return retVal;
    }

    /**
        Returns the <code>String</code> value that was recorded when
        the edit control became editable.
    */
    protected String getOriginalValue()
    {
        return _originalValue;
    }

    /**
        Sets the original value of the receiver to <code>value</code>.
    */
    protected void setOriginalValue(String value)
    {
        _originalValue = value;
    }

    /**
        Sets the parsed object of the receiver..
    */
    protected void setParsedObject(Object obj)
    {
        _parsedObject = obj;
    }

    /**
        Notifies the receiver that editing was completed.
    */
    public void editingDidComplete()
    {
        // The action always fires, but the baseline and change flag are reset only after a
        // successful commit.
        boolean didCommitFlag = commitCurrentValue();
        fireActionPerformed();
        if (didCommitFlag) {
            setOriginalValue(getText());
            setDidChange(false);      
        }
    }

    /***************** Private Methods ***************/
    
    private void _init(Format formatter)
    {
        _formatter = formatter;
    }

    /******************* Data Members *******************/
    
    private boolean                 _isCommitting;
    private Format                  _formatter;
    private String                  _originalValue;
    private Object                  _parsedObject;
    
    
}
