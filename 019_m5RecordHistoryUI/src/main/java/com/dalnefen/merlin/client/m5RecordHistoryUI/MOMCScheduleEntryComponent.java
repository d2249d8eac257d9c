/*
 * Displays one scheduled entry as a row of three labels (scheduled date, page and slug) placed by
 * grid constraints in columns 0, 1 and 2. The labels are created lazily by their getters, so
 * callers such as the schedule controller can reach them before or after addDefaultComponents
 * runs. updateStateForElement resets every label and then fills them from the element, which suits
 * reuse of one instance as a list cell renderer.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A display/input component suitable for displaying the contents of a
 * scheduled usage entry record.
 */
public class MOMCScheduleEntryComponent extends MOMCAbstractPicuseEntryComponent
{
	public static final String	PAGE_FIELD =
		"page";
	public static final String	PRINTWHEN_FIELD =
		"printwhen";
	public static final String	SLUG_FIELD =
		"slug";
		
	public static final String	DATE_SAMPLE_TEXT =
		"12/22/2222";
	public static final String	PAGE_SAMPLE_TEXT =
		"WWWW";
	public static final String	SLUG_SAMPLE_TEXT =
		"WWWWWWWWWWWWWWWW";
	private JLabel	_pageLabel;
	private JLabel	_scheduledDateLabel;
	private JLabel	_slugLabel;
		
	/**
	 * Constructor.
	 */
	public MOMCScheduleEntryComponent(MOUIRealm uiRealm)
	{
		super(uiRealm);
		_init();
	}
	public void updateStateForElement(final MOMCAbstractPicuseEntriesModel.ElementInterface element)
	{
		/* always reconfigure displayables
		 */
		getScheduledDateLabel().setText("");
		getPageLabel().setText("");
		getSlugLabel().setText("");
		
		if (element == null)
		{	
			return;
		}
		
		/* set all of the labels
		 */
		updateLabels(element);
	}
	public JLabel getScheduledDateLabel()
	{
		// Whichever caller reaches a getter first creates and configures the label; later calls
		// return that same instance.
		if (_scheduledDateLabel == null)
		{
			_scheduledDateLabel = new DateLabel();
			configureLabel(_scheduledDateLabel);
		}
		
		return _scheduledDateLabel;
	}
	public JLabel getPageLabel()
	{
		if (_pageLabel == null)
		{
			// The sample text is only passed to the label's constructor; real page text is set
			// later by updateLabels.
			_pageLabel = new BoundedSizeLabel(PAGE_SAMPLE_TEXT);
			configureLabel(_pageLabel);
		}
		
		return _pageLabel;
	}
	public JLabel getSlugLabel()
	{
		if (_slugLabel == null)
		{
			_slugLabel = new BoundedSizeLabel(SLUG_SAMPLE_TEXT);
			configureLabel(_slugLabel);
		}
		
		return _slugLabel;
	}
	/**
	 * Configures the style for this component.
	 */
	public void configureStyle()
	{
		try 
		{
			MOStyleInterface style = MOStyleManager.sharedStyleManager().
													getStyleForPath("panel.reorderableitem.scheduleentry");
			
			style.addComponent(this);
		}
		catch (MOStyleException se)
		{
			// On a style failure the trace is printed and the component stays unstyled rather than
			// failing construction.
			se.printStackTrace();
		}
	}
	
	protected void addDefaultComponents()
	{
		add(getScheduledDateLabel(), getScheduledDateContraints());
		add(getPageLabel(), getPageContraints());
		add(getSlugLabel(), getSlugConstraints());
	}
	protected void configureLabel(JLabel l)
	{
		// Applies the container's shared label setup, then forces leading alignment so text starts
		// at the column's left edge in left-to-right layouts.
		MOMCAbstractPicuseEntryContainer.configureLabel(l);
		l.setHorizontalAlignment(SwingConstants.LEADING);
	}
	protected Object getCroppedIconConstraints()
	{
		GridBagConstraints gbc = new GridBagConstraints();
		
		// Uses the same cell as the page label: column 1, row 0, with an 8-pixel left gap.
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets.top = 0;
		gbc.insets.left = 8;
		gbc.insets.right = 0;
		gbc.insets.bottom = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		
		return gbc;
	}	
	protected Object getPageContraints()
	{
		GridBagConstraints gbc = new GridBagConstraints();
		
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets.top = 0;
		gbc.insets.left = 8;
		gbc.insets.right = 0;
		gbc.insets.bottom = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		
		return gbc;
	}
	protected Object getScheduledDateContraints()
	{
		GridBagConstraints gbc = new GridBagConstraints();
		
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets.top = 0;
		gbc.insets.left = 0;
		gbc.insets.right = 0;
		gbc.insets.bottom = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		
		return gbc;
	}
	protected Object getSlugConstraints()
	{
		GridBagConstraints gbc = new GridBagConstraints();
		
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets.top = 0;
		gbc.insets.left = 8;
		gbc.insets.right = 0;
		gbc.insets.bottom = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		// Weight 2.0 against 1.0 for the other two columns means that 40 extra pixels are split
		// 10, 10 and 20, so the slug column widens fastest.
		gbc.weightx = 2.0;
		gbc.weighty = 0.0;
		
		return gbc;
	}
	protected void updateLabels(final MOMCAbstractPicuseEntriesModel.ElementInterface element)
	{
		String schedDateText = "";
		String pageText = schedDateText;
		String slugText = schedDateText;
		
		// The null check lets updateLabels be called directly; with a null element all three
		// labels are set to empty strings.
		if (element != null)
		{
			schedDateText = formatDate(element.getDate());
			
			Object value = element.getPage();
			
			// Page and slug are shown through toString and become empty when null, while the date
			// always goes through formatDate.
			if (value != null)
			{
				pageText = value.toString();
			}
			
			value = element.getSlug();
			
			if (value != null)
			{
				slugText = value.toString();
			}
		}
			
		getScheduledDateLabel().setText(schedDateText);
		getPageLabel().setText(pageText);
		getSlugLabel().setText(slugText);
	}
	
	private void _init()
	{
	}
}
