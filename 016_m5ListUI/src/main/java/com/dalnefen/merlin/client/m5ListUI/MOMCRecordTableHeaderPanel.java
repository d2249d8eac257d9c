package com.dalnefen.merlin.client.m5ListUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOButtonPanel;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * A utility panel for modifying the order and visibility of the columns in the
 * list view's table.
 */
public class MOMCRecordTableHeaderPanel extends JPanel
{
	public static final String CANCEL_TEXT = "Cancel";
	public static final String OK_TEXT = "Save";
	public static final String PROMPT_TEXT = "Set column order and visibility for List View:";
	public static final String VISIBILITY_TOOLTIP_TEXT = "Checked items (below) are visible columns.";

	public MOMCRecordTableHeaderPanel(MOUIRealm uiRealm)
	{
		super();
		_init(uiRealm);
	}

	public MOUIRealm uiRealm()
	{
		return _uiRealm;
	}

	/**
	 * Get the Cancel button.
	 *
	 * @return the Cancel button.
	 */
	public AbstractButton getCancelButton()
	{
		if (_cancelButton == null) _cancelButton = new JButton(uiRealm().localizer().localize(this, CANCEL_TEXT));
		return _cancelButton;
	}

	/**
	 * Get the OK button.
	 *
	 * @return the OK button.
	 */
	public AbstractButton getOkButton()
	{
		if (_okButton == null) _okButton = new JButton(uiRealm().localizer().localize(this, OK_TEXT));
		return _okButton;
	}

	/**
	 * Get the list of columns.
	 *
	 * @return the list of columns.
	 */
	public JList getColumnList()
	{
		// The cast assumes the scroll pane's view is the list set by createListComponent.
		return (JList) getColumnListScrollPane().getViewport().getView();
	}

	/**
	 * Get the scroll pane housing the list of columns.
	 *
	 * @return the scroll pane housing the list of columns.
	 */
	public JScrollPane getColumnListScrollPane()
	{
		if (_colListScrollPane == null)
		{
			// The list is made once, on first access; subclasses change it by overriding
			// createListComponent.
			_colListScrollPane = new JScrollPane(createListComponent());
			_colListScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			_colListScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		}

		return _colListScrollPane;
	}

	/**
	 * Get the prompt label.
	 *
	 * @return the prompt label.
	 */
	public JLabel getPromptLabel()
	{
		if (_prompt == null) _prompt = new JLabel(uiRealm().localizer().localize(this, PROMPT_TEXT));
		return _prompt;
	}

	/**
	 * Get the optional visibility Icon (drawn above the visibility checkboxes).
	 *
	 * @return the optional visibility Icon (drawn above the visibility checkboxes).
	 */
	public Icon getVisibilityIcon()
	{
		return _visibilityIcon;
	}

	/**
	 * Set the optional visibility Icon (drawn above the visibility checkboxes).
	 *
	 @param visibilityIcon The optional visibility Icon (drawn above the visibility checkboxes).
	 */
	public void setVisibilityIcon(Icon visibilityIcon)
	{
		// Setting the same icon again does nothing and the label is not rebuilt.
		if (visibilityIcon == _visibilityIcon) return;

		// Drops the old label before a new one is added, so only one icon label is ever in the
		// panel.
		if (_visibilityIcon != null && _visibilityLabel != null) remove(_visibilityLabel);

		_visibilityIcon = visibilityIcon;

		if (visibilityIcon != null)
		{
			_visibilityLabel = new JLabel(_visibilityIcon);
			_visibilityLabel.setHorizontalAlignment(SwingConstants.CENTER);
			// Sized like a check box so the icon lines up over the list's check boxes.
			_visibilityLabel.setPreferredSize(new JCheckBox().getPreferredSize());
			_visibilityLabel.setToolTipText(uiRealm().localizer().localize(this, VISIBILITY_TOOLTIP_TEXT));
			add(_visibilityLabel, getVisibilityIconConstraints());
		}

		return;
	}

	/**
	 * Configure this component for the current style.
	 */
	public void configureStyle()
	{
		MOStyleManager styleManager;
		MOStyleInterface style;

		try
		{
			styleManager = MOStyleManager.sharedStyleManager();

			// Styles are applied in this order, and "panel.sheet" is added after
			// "columnheader.visibility" for the panel.
			style = styleManager.getStyleForPath("columnheader.visibility");
			style.addComponent(this);

			style = styleManager.getStyleForPath("scrollpane");
			style.addComponent(getColumnListScrollPane());
			style = styleManager.getStyleForPath("panel.sheet");
			style.addComponent(this);
			style = styleManager.getStyleForPath("list.control.jlist");
			style.addComponent(getColumnList());
		}
		catch (MOStyleException se)
		{
			// A missing style is printed and the rest of the styles are skipped.
			se.printStackTrace();
		}
	}

	protected void addDefaultComponents()
	{
		// Grid rows 0, 5 and 10 leave gaps; only relative order counts, prompt on top, list, then
		// buttons.
		add(getColumnListScrollPane(), getListConstraints());
		add(getButtonBar(), getButtonBarConstraints());
		add(getPromptLabel(), getPromptConstraints());
	}

	protected JList createListComponent()
	{
		return new MOMCRecordTableHeaderList();
	}

	protected MOButtonPanel getButtonBar()
	{
		if (_buttonBar == null) _buttonBar = new MOButtonPanel(new AbstractButton[] { getOkButton(), getCancelButton() });
		return _buttonBar;
	}

	/**
	 * Get the GridBagConstraints object for the scroll pane housing the list of columns.
	 *
	 * @return the GridBagConstraints object for the scroll pane housing the list of columns.
	 */
	protected Object getListConstraints()
	{
		GridBagConstraints _constraints;

		_constraints = new GridBagConstraints();
		_constraints.gridx = 0;
		_constraints.gridy = 5;
		_constraints.gridwidth = 2;
		_constraints.gridheight = 1;
		_constraints.fill = GridBagConstraints.BOTH;
		_constraints.insets.top = 4;
		_constraints.insets.left = 0;
		_constraints.insets.bottom = 0;
		_constraints.insets.right = 0;
		_constraints.ipadx = 0;
		_constraints.ipady = 0;
		_constraints.anchor = GridBagConstraints.CENTER;
		_constraints.weightx = 1.0;
		_constraints.weighty = 1.00;

		return _constraints;
	}

	protected Object getButtonBarConstraints()
	{
		GridBagConstraints _constraints;

		_constraints = new GridBagConstraints();
		_constraints.gridx = 0;
		_constraints.gridy = 10;
		_constraints.gridwidth = 2;
		_constraints.gridheight = 1;
		_constraints.fill = GridBagConstraints.HORIZONTAL;
		_constraints.insets.top = 6;
		_constraints.insets.left = 12;
		_constraints.insets.bottom = 6;
		_constraints.insets.right = 12;
		_constraints.ipadx = 0;
		_constraints.ipady = 0;
		_constraints.anchor = GridBagConstraints.CENTER;
		_constraints.weightx = 1.0;
		_constraints.weighty = 0.0;

		return _constraints;
	}

	/**
	 * Get the GridBagConstraints object for the prompt label.
	 *
	 * @return the GridBagConstraints object for the prompt label.
	 */
	protected Object getPromptConstraints()
	{
		GridBagConstraints _constraints;

		_constraints = new GridBagConstraints();
		_constraints.gridx = 0;
		_constraints.gridy = 0;
		_constraints.gridwidth = 1;
		_constraints.gridheight = 1;
		_constraints.fill = GridBagConstraints.BOTH;
		_constraints.insets.top = 4;
		_constraints.insets.left = 4;
		_constraints.insets.bottom = 0;
		_constraints.insets.right = 4;
		_constraints.ipadx = 0;
		_constraints.ipady = 0;
		_constraints.anchor = GridBagConstraints.LINE_START;
		_constraints.weightx = 1.0;
		_constraints.weighty = 0.0;

		return _constraints;
	}

	/**
	 * Get the GridBagConstraints object for the visibility icon.
	 *
	 * @return the GridBagConstraints object for the visibility icon.
	 */
	protected Object getVisibilityIconConstraints()
	{
		GridBagConstraints _constraints;
		Dimension sbSize;
		int margin;

		_constraints = new GridBagConstraints();
		sbSize = getColumnListScrollPane().getVerticalScrollBar().getPreferredSize();
		// The icon sits one scroll bar width plus 4 in from the right, to clear the always-shown
		// vertical scroll bar and sit over the check boxes.
		margin = sbSize.width + 4;

		_constraints.gridx = 1;
		_constraints.gridy = 0;
		_constraints.gridwidth = 1;
		_constraints.gridheight = 1;
		_constraints.fill = GridBagConstraints.BOTH;
		_constraints.insets.top = 4;
		_constraints.insets.left = margin;
		_constraints.insets.bottom = 0;
		_constraints.insets.right = margin;
		_constraints.ipadx = 0;
		_constraints.ipady = 0;
		_constraints.anchor = GridBagConstraints.LINE_END;
		_constraints.weightx = 0.0;
		_constraints.weighty = 0.0;

		return _constraints;
	}

	private void _init(MOUIRealm uiRealm)
	{
		// Set first, since the components added next localize their text through it.
		_uiRealm = uiRealm;
		setLayout(new GridBagLayout());
		setPreferredSize(new Dimension(400, 400));
		addDefaultComponents();
		configureStyle();
	}

	private MOUIRealm _uiRealm;
	private AbstractButton _cancelButton;
	private AbstractButton _okButton;
	private MOButtonPanel _buttonBar;
	private JLabel _prompt;
	private JScrollPane _colListScrollPane;
	private Icon _visibilityIcon;
	private JLabel _visibilityLabel;
}
