package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.util.MOFormattedTime;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JTextField;

/**
 * Time-column editor that parses and reformats its text as a time in seconds.
 */
public class MOMCEditItemFieldEditorTime
    extends MOMCEditItemFieldEditorText {
	public MOMCEditItemFieldEditorTime(MOUIRealm uiRealm, Object idObj, int colWidth) {
		this(uiRealm,idObj,colWidth,null);
	}

	public MOMCEditItemFieldEditorTime(MOUIRealm uiRealm, Object idObj, int colWidth, Object callback) {
		super(uiRealm, idObj, colWidth, callback);
	}

	// accessors
	public Object getValue(){
		try{
			// Reading the value rewrites the text in canonical format as a side effect.
			double time = ((EditTimeField)getTextField()).getTime();
			((EditTimeField)getTextField()).setTime(time);
			return new Double(time);
		}catch(NumberFormatException nfe){
			// Unparseable text beeps and reverts to the last good value, or 0 if none is numeric.
			Toolkit.getDefaultToolkit().beep();
			double val = 0.;
			if ( _lastValue == null )
				_lastValue = new Double(0.);
			if ( _lastValue instanceof Number)
				val = ((Number)_lastValue).doubleValue();
			((EditTimeField)getTextField()).setTime(val);
			return _lastValue;
		}
	}
	public void setValue(Object valueObj){
		// Captures the current value before overwriting, for use as the fallback on later parse
		// failures.
		_lastValue = getValue();
		if(valueObj instanceof Number){
			((EditTimeField)getTextField()).setTime(((Number)valueObj).doubleValue());
		}else{
			super.setValue(valueObj);
		}
	}
	public static class EditTimeField extends JTextField {
		public double getTime() throws NumberFormatException {
			return createFormattedTimeWithString(getText()).getTime();
		}
		public void setTime(double time) {
			// Clearing first forces a change notification even when the formatted text is
			// unchanged.
			setText(null);
			setText(createFormattedTimeWithSeconds(time).toString());
		}
		public Dimension getMinimumSize() {
			return getPreferredSize();
		}
		/**
		 * Convenience method to configure a MOFormattedTime object
		 * for use as part of the TIME column in the editor.
		 */
		protected MOFormattedTime configureFormattedTime(MOFormattedTime time) {
			// Two decimal places of sub-second precision for the time column.
			time.setSubSecondDecimalPlaces(2);
			time.setTimeFormat(MOFormattedTime.SHOW_HOURS);
			return time;
		}
		/**
		 * Convenience method to create a new MOFormattedTime 
		 * for use as part of the TIME column in the editor.
		 */
		protected MOFormattedTime createFormattedTimeWithSeconds(double secs) {
			return configureFormattedTime(new MOFormattedTime(secs));
		}
		/**
		 * Convenience method to create a new MOFormattedTime
		 * for use as part of the TIME column in the editor.
		 */
		protected MOFormattedTime createFormattedTimeWithString(String time) {
			return configureFormattedTime(new MOFormattedTime( time));
		}
	}

	private Object _lastValue = new Double(0.);
	protected JTextField createTextField(){
		EditTimeField field = new EditTimeField();
		return field;
	}
	protected void configureTextField(JTextField field){
		super.configureTextField(field);
		// Sizes the field to fit the widest expected time text, then fixes that size and clears
		// the text.
		field.setText("99:99:99.99");
		Dimension prefSize = field.getPreferredSize();
		field.setPreferredSize(prefSize);
		field.setText("");
	}
}
