/*
 * Date text field whose text is passed through MOSubjectDateValueFormat to normalize it whenever
 * focus is lost permanently, a value is set, or the value is read. Its preferred width is measured
 * once from a sample string and cached, and the field registers itself with the shared "textfield"
 * style when constructed.
 */
package com.dalnefen.views;

import com.dalnefen.util.MOSubjectDateValueFormat;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

  public class MOMCSubjectDateTextField extends JTextField {
    
    public MOMCSubjectDateTextField() {
        super();
        addFocusListener(new FocusAdapter() {
          public void focusLost(FocusEvent fe) {
            // Temporary focus loss, such as switching windows, leaves the typed text unformatted.
            if (!fe.isTemporary()) {
              setFormattedValue(getText());
            }
          }
        }
        );
        configureStyle();
    }
    
    public Dimension getPreferredSize() {
        Dimension retVal = super.getPreferredSize();
        
        // Only when no explicit preferred size is set: the text is swapped for the sample,
        // measured and restored, and the width is reused after that.
        if (!isPreferredSizeSet()) {
            if (_prefWidth < 0) {
                String val = getText();
                setText("WW/WW/WWWW");
                Dimension calcSize = super.getPreferredSize();
                setText(val);
                _prefWidth = calcSize.width;
            }
            
            retVal.width = _prefWidth;
        }
        
        return retVal;
    }
    
    // autoformat support
    
    public String getValue() {
        // Reading the value also rewrites the displayed text into its formatted form.
        _dateFormatMgr.setFormattedValue(getText());
        setText(_dateFormatMgr.getFormattedValue());
        return _dateFormatMgr.getValue().toString();
    }
    
    public void setValue(Object merlinFormat) {
        _dateFormatMgr.setValue(merlinFormat);
        setText(_dateFormatMgr.getFormattedValue());
    }
    
    public void setFormattedValue(Object subjDateObj) {
        // Null is treated as an empty string, so the formatter never gets null here.
        if (subjDateObj == null) {
            subjDateObj = "";
        }
        String subjDateStr = subjDateObj.toString();
        _dateFormatMgr.setFormattedValue(subjDateStr);
        setText(_dateFormatMgr.getFormattedValue());
    }
    
    protected void configureStyle() {
        try {
            MOStyleInterface style = MOStyleManager.
                sharedStyleManager().getStyleForPath("textfield");
            style.addComponent(this);
        } catch (MOStyleException se) {
            // A missing style is only printed; the field is still built, without the style.
            se.printStackTrace();
        }
    }
    
    private MOSubjectDateValueFormat _dateFormatMgr =
        new MOSubjectDateValueFormat();
    /**
     * -1 marks the width as not yet measured.
     */
    private int _prefWidth = -1;
}
