/*
 * Shows one user-info record as a grid of label/value rows with an edit button below them. The
 * constructor sets up a GridBagLayout and builds one row for each three-entry group in
 * SHOW_FIELDS_INFO, storing it in _fieldRowByName under its field name. setUserInfo later walks
 * the same table to fill in each value and, for otherField rows, takes the label text from another
 * field of the same record. Every row must exist before any info is applied, because rows are
 * looked up by name with no null check.
 */
package com.dalnefen.merlin.client.traxui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.core.MOMCAssignmentUserInfoInterface;
import com.dalnefen.views.MOTranslucentPaletteButton;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

/**
 * May be used to visualize a {@link MOMCAssignmentUserInfoInterface} instance.
 * @see MOMCAssignmentUserInfoInterface
 * @see MOMCTraxUserInfoPanel
 */
public class MOMCTraxUserFieldsComponent extends JPanel
{
	public static final String EDIT_BUTTON_TEXT = "Edit";
		// Displayed on the edit button.


	public MOMCTraxUserFieldsComponent(MOUIRealm uiRealm)
	{
		super();
		this._init(uiRealm);
	}

	/**
	 * The {@link MOUIRealm} in which we are operating.
	 */
	public MOUIRealm uiRealm() {  return _realm;  }

	/**
	 * The information to display.
	 */
	public MOMCAssignmentUserInfoInterface getUserInfo() {  return _userInfo;  }
	public void setUserInfo(MOMCAssignmentUserInfoInterface info)
	{
		// The fields are refreshed on the first call, even one that passes null, and after that
		// only when equals reports a different record, so passing an equal record again is a
		// no-op.
		if (this._userInfo == null || !this._userInfo.equals(info)) {
			this._userInfo = info;
			this.configureFieldsFromUserInfo(info);
		}
	}


	/**
	 * Button that may be disabled by editors to take the user to edit in TraX.
	 */
	public AbstractButton getEditButton() {
		// The button is created lazily, and addDefaultComponents places that single instance in
		// the grid. It is localized through uiRealm(), so _realm has to be set before the first
		// call.
		if (this._editButton == null) {
			this._editButton = new MOTranslucentPaletteButton();
			this._editButton.setText(this.uiRealm().localizer().localize(this,EDIT_BUTTON_TEXT));
			this._editButton.setBorder(new EmptyBorder(4,8,4,8));
		}

		return _editButton;
	}

	public Dimension getPreferredSize()
	{
		Dimension retVal = super.getPreferredSize();

		// If user has set preferred size explicitly, we are done..
		if (this.isPreferredSizeSet())
			return retVal;

		// This sets only a minimum: a computed width of 180 becomes 220, and 300 stays at 300.
		final int minWidth = 220;
		if (retVal.width < minWidth) retVal.width = minWidth;

		return retVal;
	}

	protected static class LabelType
	{
		/**
		 * Both values are compared by identity (!=), so the table has to reference these exact
		 * instances.
		 */
		public static final Integer custom		= new Integer(0);
		public static final Integer otherField	= new Integer(1);
	}

	/**
	 * Associates a row of labels: (field name) (value)
	 */
	protected static class FieldRow
	{
		public FieldRow(JLabel fieldLabel, JTextComponent valueLabel)
		{
			this._label = fieldLabel;
			this._value = valueLabel;
		}

		public JLabel getFieldLabel() { return this._label; }
		public JTextComponent getValueLabel() { return this._value; }

		private JLabel _label;
		private JTextComponent _value;
	}


	protected void addDefaultComponents()
	{
		int curRow = 0;
		// Row numbering starts at 1. The table's 21 groups fill rows 1 to 21, and the edit button
		// goes on row 22.
		for (int i = 0; i < SHOW_FIELDS_INFO.length; i += SHOW_FIELDS_STRIDE)
		{
			++curRow;

			Object labType = SHOW_FIELDS_INFO[i + 1];
			String labText = (String)SHOW_FIELDS_INFO[i + 2];
			// Labels that come from another field start empty and are filled in when a record is
			// applied.
			if (labType != LabelType.custom) labText = ""; // updated later.
			JLabel fieldLabel = this.createFieldLabel(labText);
			this.add(fieldLabel,
					this.getConstraintsForLabelAtRow(curRow));

			JTextComponent valueLabel = this.createValueLabel();
			this.add(valueLabel,
					this.getConstraintsForValueAtRow(curRow));

			// A duplicated field name would replace the earlier row in the map, while both sets of
			// components stayed in the grid.
			this._fieldRowByName.put(SHOW_FIELDS_INFO[i],
					new FieldRow(fieldLabel, valueLabel));
		}

		AbstractButton editButton = this.getEditButton();
		++curRow;
		this.add(editButton,
				this.getConstraintsForEditButton(curRow));
	}

	protected void configureFieldsFromUserInfo(MOMCAssignmentUserInfoInterface info)
	{
		for (int i = 0; i < SHOW_FIELDS_INFO.length; i += SHOW_FIELDS_STRIDE)
		{
			final String fieldName = (String)SHOW_FIELDS_INFO[i];
			// This cannot be null, since addDefaultComponents put every table name into the map.
			FieldRow row = (FieldRow)this._fieldRowByName.get(fieldName);

			String value = "";
			if (info != null) {
				value = info.getFieldValue(fieldName);
			}
			row.getValueLabel().setText(value);

			String label = (String)SHOW_FIELDS_INFO[i + 2];
			// For U_PHONE1, for example, the label shows the record's U_TYPE1 value. With no
			// record, the label is cleared.
			if (SHOW_FIELDS_INFO[i + 1] != LabelType.custom) {
				// standard label text is defined by the label info field...
				// ...this is the label to be defined by the actual user info record for the field.
				if (info != null) {
					label = info.getFieldValue(label);
				} else {
					label = "";
				}
			}

			row.getFieldLabel().setText(label);
		}
	}

	protected JLabel createFieldLabel(String labelText)
	{
		// TRAILING alignment right-aligns labels against their values in the next column.
		JLabel retVal = this.newLabel();
		retVal.setHorizontalAlignment(JLabel.TRAILING);

		try {
			MOStyleInterface style =
				MOStyleManager.sharedStyleManager().getStyleForPath(
					"label.hud.traxinfo.fieldLabel");
			style.addComponent(retVal);
		} catch (MOStyleException se) {
			se.printStackTrace();
		}

		return retVal;
	}

	protected JTextComponent createValueLabel()
	{
		// This is a wrapping, read-only, transparent text area sized at 30 columns, so long values
		// break at word boundaries over the panel's own background.
		JTextArea retVal = new JTextArea();
		retVal.setWrapStyleWord(true);
		retVal.setColumns(30);
		retVal.setLineWrap(true);
		retVal.setOpaque(false);
		retVal.setEditable(false);

		try {
			MOStyleInterface style =
				MOStyleManager.sharedStyleManager().getStyleForPath(
					"label.hud.traxinfo.fieldValue.textarea");
			style.addComponent(retVal);
		} catch (MOStyleException se) {
			se.printStackTrace();
		}

		return retVal;
	}

	protected Object getConstraintsForEditButton(int row)
	{
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = row;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		// The button keeps its natural size and sits in the value column, pushed to the trailing
		// edge.
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets.top += 2;
		gbc.insets.left = 0;
		gbc.insets.right = 0;
		gbc.insets.bottom += 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.LINE_END;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;

		return gbc;
	}

	protected GridBagConstraints getConstraintsForLabelAtRow(int row)
	{
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = row;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets.top += 0;
		gbc.insets.left += 2;
		gbc.insets.right += 2;
		gbc.insets.bottom += 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.LINE_START;
		// Labels have zero horizontal weight, so any extra width goes to the value column.
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;

		return gbc;
	}

	protected GridBagConstraints getConstraintsForValueAtRow(int row)
	{
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = row;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets.top += 0;
		gbc.insets.left += 2;
		gbc.insets.right += 2;
		gbc.insets.bottom += 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;

		return gbc;
	}


	protected JLabel newLabel()
	{
		JLabel retVal = new JLabel();
		// Null foreground and font make the label inherit them from its parent container.
		retVal.setForeground(null);
		retVal.setFont(null);
		return retVal;
	}


	// (fieldName) (typeOfLabel) ([label text, if custom])

	protected static final int SHOW_FIELDS_STRIDE = 3;
	/**
	 * Each group is (field name, label type, label text or source field). The array length must be
	 * a multiple of SHOW_FIELDS_STRIDE, or index i + 2 runs past the end.
	 */
	protected static final Object[] SHOW_FIELDS_INFO =
	{
		"U_PK_ID",		LabelType.custom,		"ID",

		"U_FULLNAME",	LabelType.custom,		"Name",
		"U_COMPANY",	LabelType.custom,		"Company",

		"U_PHONE1",		LabelType.otherField,	"U_TYPE1",
		"U_PHONE2",		LabelType.otherField,	"U_TYPE2",
		"U_PHONE3",		LabelType.otherField,	"U_TYPE3",
		"U_PHONE4",		LabelType.otherField,	"U_TYPE4",

		"U_EMAIL1",		LabelType.custom,		"Email",
		"U_EMAIL2",		LabelType.custom,		"Email",
		"U_WEB",		LabelType.custom,		"Web",

		"U_ADDRESS1",	LabelType.custom,		"Address",
		"U_ADDRESS2",	LabelType.custom,		"",
		"U_ADDRESS3",	LabelType.custom,		"",
		"U_ADDRESS4",	LabelType.custom,		"",

		"U_CITY",		LabelType.custom,		"City",
		"U_STATE",		LabelType.custom,		"State",
		"U_COUNTRY",	LabelType.custom,		"Country",
		"U_ZIPCODE",	LabelType.custom,		"Zip",

		"U_AGENCY",		LabelType.custom,		"Agency",
		"U_CONTRACT",	LabelType.custom,		"Contract Type",

		"U_COMMENT",	LabelType.custom,		"Comments"
	};


	private AbstractButton _editButton;

	private void _init(MOUIRealm realm)
	{
		// _realm must be assigned before addDefaultComponents, because the edit button asks
		// uiRealm() for its localizer.
		this._realm = realm;
		this.setLayout(new GridBagLayout());
		this.setForeground(null);
		this.setBackground(null);
		this.setBorder(new EmptyBorder(4,4,4,4));
		this.setOpaque(false);
		this.addDefaultComponents();
	}

	private HashMap _fieldRowByName = new HashMap(SHOW_FIELDS_INFO.length);
	private MOUIRealm _realm;
	private MOMCAssignmentUserInfoInterface _userInfo;

}
