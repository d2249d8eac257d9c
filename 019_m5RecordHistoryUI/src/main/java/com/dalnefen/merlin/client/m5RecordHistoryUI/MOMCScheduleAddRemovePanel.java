/*
 * Supplies the schedule-specific parts of an add/remove panel: localized tooltip and header
 * strings, a header whose column labels line up with the columns of a sample schedule entry row,
 * and a preferred width fixed at construction. The superclass calls these overrides, and the
 * header panel recomputes the label positions each time it is laid out.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Add/remove panel for the schedule tab of the publish panel.
 */
public class MOMCScheduleAddRemovePanel extends MOMCAbstractPicuseAddRemovePanel
{
	public static final String	ADD_TOOLTIP =
		"Add schedule entry";
	public static final String	REMOVE_TOOLTIP =
		"Remove schedule entry";
	public static final String	HISTORY_LIST_HEADER =
		"Scheduled Usage";

	/**
	 * Constructor.
	 */
	public MOMCScheduleAddRemovePanel(MOUIRealm uiRealm)
	{
		super(uiRealm);
		_init();
	}

	public String getAddButtonToolTip()
	{
		// Each getter passes its constant to the realm's localizer as the lookup key, with this
		// panel as the context.
		return uiRealm().localizer().localize(this, ADD_TOOLTIP);
	}
	public String getRemoveButtonToolTip()
	{
		return uiRealm().localizer().localize(this, REMOVE_TOOLTIP);
	}
	public String getHeaderLabelText()
	{
		return uiRealm().localizer().localize(this, HISTORY_LIST_HEADER);
	}
	public JComponent createPicuseHeaderPanel()
	{
		return new _ScheduledHeaderPanel(uiRealm());
	}

	
	/**
	 * A header panel for the scheduled history entries list that
	 * displays a header that embeds column labels within it.
	 */
	private class _ScheduledHeaderPanel extends ListHeaderPanel
	{
		private MOMCScheduleEntryContainer _sampleItem;
		
		/**
		 * Constructor.
		 */
		public _ScheduledHeaderPanel(MOUIRealm uiRealm)
		{
			super(uiRealm);
			// The sample row is never shown; it exists only so doLayout can read where its columns
			// fall at the current width.
			_sampleItem = new MOMCScheduleEntryContainer(null);
		}
		public int getLeadingOffset()
		{
			return 0;
		}
		public void doLayout()
		{
			Dimension		size = getSize();
			Insets			insets = getInsets();
			
			// Removes the horizontal insets so the sample lays out in the same content width the
			// labels get.
			size.width -= insets.left + insets.right;
			
			_sampleItem.setSize(size);
			_sampleItem.doLayout();
			
			Component	[]sampleComps = _sampleItem.getComponents();
			Component	[]layoutComps = getComponents();
			Rectangle	sampleBounds = new Rectangle();
			
			// Children are paired by index up to the shorter array, so the order in which
			// setupChildComponents adds date, page and slug must match the sample's child order.
			// Each label takes its column's x and width and is centred vertically; for a height of
			// 20 and a label height of 14, y = 10 - 7 = 3.
			for (int index = 0; (index < sampleComps.length) && (index < layoutComps.length); index++)
			{
				Component layoutComp = layoutComps[index];
				
				sampleBounds = sampleComps[index].getBounds(sampleBounds);
				
				Dimension prefSize = layoutComp.getPreferredSize();
				
				layoutComp.setBounds(	sampleBounds.x, 
										((size.height / 2) - (prefSize.height / 2)), 
										sampleBounds.width, 
										prefSize.height);
			}
		}
		public void setupChildComponents()
		{
			JLabel	label = new JLabel(localize("date"));
			
			label.setBorder(new EmptyBorder(0, 4, 0, 4));
			add(configureComponent(label));
			
			Dimension	prefSize = label.getPreferredSize();
			
			label = new JLabel(localize("page"));
			
			label.setBorder(new EmptyBorder(0, 4, 0, 0));
			add(configureComponent(label));
			
			Dimension ps = label.getPreferredSize();
			
			if (ps.height > prefSize.height)
			{
				prefSize.height = ps.height;
			}
			
			// Preferred width is the sum of the label widths plus 8 for each later label, and
			// preferred height is the tallest label's height.
			prefSize.width += ps.width + 8;
			
			label = new JLabel(localize("slug"));
			
			label.setBorder(new EmptyBorder(0, 4, 0, 0));
			add(configureComponent(label));
			
			ps = label.getPreferredSize();
			
			if (ps.height > prefSize.height)
			{
				prefSize.height = ps.height;
			}
			
			prefSize.width += ps.width + 8;
			
			setPreferredSize(prefSize);
		}
		protected JComponent configureComponent(JLabel comp)
		{
			super.configureComponent(comp);
			comp.setHorizontalAlignment(SwingConstants.LEADING);
			return comp;
		}
	}
	
	private void _init()
	{
		Dimension	prefSize = getPreferredSize();
		
		// Only the width is forced to 256; the height keeps the value the superclass computed.
		prefSize.width = 256;
		setPreferredSize(prefSize);
	}
}
