/*
 * A text field for a subject date that parses and reformats its text through a
 * MOSubjectDateValueFormat instance. Text is normalized when focus is lost for good and again on
 * each getValue, which returns the format's value as a string. setValue takes a raw value and
 * shows its formatted form. The preferred width is measured once from a sample date pattern and
 * then cached.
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

public class MOSubjectDateTextField extends JTextField
{
	public MOSubjectDateTextField()
	{
		super();
		addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent event)
			{
				// Temporary losses, such as focus moving to another window, are skipped.
				// Reformatting happens only when the user really leaves the field.
				if (! event.isTemporary())
					setFormattedValue(getText());
			}
		});
		configureStyle();
	}

	public Dimension getPreferredSize()
	{
		Dimension retVal = super.getPreferredSize();
		if (! isPreferredSizeSet())
		{
			// A value of -1 means not yet measured. The sample text is swapped in, measured and
			// the user's text restored, so the width fits a full date whatever is typed.
			if (_prefWidth < 0)
			{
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

	public Object getValue()
	{
		// Reading the value also rewrites the field with the normalized text as a side effect.
		_dateFormatMgr.setFormattedValue(getText());
		setText(_dateFormatMgr.getFormattedValue());
		
		return _dateFormatMgr.getValue().toString();
	}
	
	public void setValue(Object merlinFormat)
	{
		_dateFormatMgr.setValue(merlinFormat);
		setText(_dateFormatMgr.getFormattedValue());
	}
	
	public void setFormattedValue(Object subjDateObj)
	{
		// A null value is treated as an empty string before formatting.
		if (subjDateObj == null) subjDateObj = "";
		String subjDateStr = subjDateObj.toString();
		_dateFormatMgr.setFormattedValue(subjDateStr);
		setText(_dateFormatMgr.getFormattedValue());
	}
	
	protected void	configureStyle()
	{
		try
		{
			MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("textfield");
			style.addComponent(this);
		}
		catch (MOStyleException se)
		{
			se.printStackTrace();
		}
	}
	
	private MOSubjectDateValueFormat _dateFormatMgr = new MOSubjectDateValueFormat();
	
	private int _prefWidth = -1;
}
