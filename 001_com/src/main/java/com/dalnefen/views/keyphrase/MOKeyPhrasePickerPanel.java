package com.dalnefen.views.keyphrase;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOButtonPanel;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

/**
 * The key phrase picker panel class displays the key phrases inside a scroll
 * list with a text box to filter the phrases.
 */

public class MOKeyPhrasePickerPanel extends JPanel {
	/**
	 * Text used for the limit checkbox
	 */
	public static final String LIMIT_CHECKBOX_TEXT = "Match from beginning";

	/** The item list */
	private JList _itemList;

	/** The item list scroll pane */
	private JScrollPane _itemListScrollPane;

	/** The filter field */
	private JTextComponent _filterField;

	/** The filter field may be contained by a container. */
	private JComponent _filterFieldContainer;

	/** The filter icon */
	private Icon _filterIcon;

	/** The filter icon label */
	private JLabel _iconLabel;

	/** The filter limit checkbox */
	private JCheckBox _filterLimit;

	/** The button panel */
	private MOButtonPanel _buttonPanel;

	/** The insert button */
	private AbstractButton _insertButton;

	/** The maintained ui realm */
	private MOUIRealm _uiRealm;

	/** The margin used around the components. */
	protected static final Insets MARGIN = new Insets(8, 8, 8, 8);

	/**
	 * Initialize a key phrase picker panel within the given ui realm.
	 */
	public MOKeyPhrasePickerPanel(MOUIRealm uiRealm) {
		this._init(uiRealm);
	}

	/**
	 * Retrieve the ui realm associated with the picker panel.
	 */
	public MOUIRealm uiRealm() {
		return _uiRealm;
	}

	/**
	 * Get the filter field
	 */
	public JTextComponent getFilterField() {
		// Components are created lazily on first access, so subclasses can override the create
		// methods and have their versions used everywhere.
		if (_filterField == null) {
			_filterField = this.createFilterField();
		}
		return _filterField;
	}

	/**
	 * Get the filter limit checkbox
	 */
	public JCheckBox getFilterLimitCheckbox() {
		if (_filterLimit == null) {
			_filterLimit = this.createCheckBox(LIMIT_CHECKBOX_TEXT);
		}
		return _filterLimit;
	}

	/**
	 * Get a reference to the item list.
	 */
	public JList getItemList() {
		if (_itemList == null) {
			_itemList = this.createItemList();
		}
		return _itemList;
	}

	/**
	 * Get the scroll pane used by the list which contains the items.
	 */
	public JScrollPane getItemListScrollPane() {
		if (_itemListScrollPane == null) {
			_itemListScrollPane = this.createItemListScrollPane();
		}
		return _itemListScrollPane;
	}

	/**
	 * Get the icon used for filtering items.
	 */
	public Icon getFilterIcon() {
		if (_filterIcon == null) {
			// The icon goes through setFilterIcon so it is also installed on the icon label, not
			// just stored.
			this.setFilterIcon(this.createFilterIcon());
		}
		return _filterIcon;
	}

	/**
	 * Get the insert button.
	 */
	public AbstractButton getInsertButton() {
		if (_insertButton == null) {
			_insertButton = new JButton("Insert");
		}
		return _insertButton;
	}

	/**
	 * Change the filter icon.
	 */
	public void setFilterIcon(Icon icon) {
		if (icon != _filterIcon) {
			// The old icon is removed from the label first, so setting null leaves the label
			// empty.
			if (_filterIcon != null) {
				this.getIconLabel().setIcon(null);
			}

			_filterIcon = icon;

			if (icon != null) {
				this.getIconLabel().setIcon(icon);
			}
		}
	}

	/**
	 * Get the button panel for the picker panel
	 */
	public MOButtonPanel getButtonPanel() {
		if (_buttonPanel == null) {
			// The button panel reuses the lazily created insert button, so getInsertButton returns
			// the same instance that is shown.
			_buttonPanel = new MOButtonPanel(new JComponent[] { this
					.getInsertButton() });
		}
		return _buttonPanel;
	}

	/**
	 * Get the filter field container.
	 */
	public JComponent getFilterFieldContainer() {
		if (_filterFieldContainer == null) {
			_filterFieldContainer = this.createFilterFieldContainer();
		}
		return _filterFieldContainer;

	}

	/**
	 * Call this method to force the field to gain input focus.
	 */
	public void requestFocus() {
		this.getFilterField().requestFocus();
	}

	/**
	 * Add all the default components to the panel
	 */
	protected void addDefaultComponents() {
		// Components are stacked in one column at rows 0, 1, 5 and 10. Only the relative order of
		// the rows matters, so the gaps between them have no layout effect.
		this.add(this.getFilterFieldContainer(), this.getFilterFieldConstraints());
		this.add(this.getFilterLimitCheckbox(), this.getFilterLimitCheckboxConstraints());
		this.add(this.getItemListScrollPane(), this.getItemListScrollPaneConstraints());
		this.add(this.getButtonPanel(), this.getButtonPanelConstraints());
	}

	/**
	 * Configure the panel component for a default style.
	 */
	protected void configureStyle() {
		// A missing style is only printed, and the panel is still built with default Swing looks.
		try {
			MOStyleInterface style = MOStyleManager.sharedStyleManager()
					.getStyleForPath("panel");
			style.addComponent(this);
		} catch (MOStyleException se) {
			se.printStackTrace();
		}
	}

	/**
	 * Convenience method used to create a check box component with the given
	 * text.
	 */
	protected JCheckBox createCheckBox(String text) {
		MOUIRealm uiRealm = this.uiRealm();
		if (uiRealm != null) {
			// Without a ui realm, the checkbox text is used unlocalized.
			text = uiRealm().localizer().localize(this, text);
		}
		return new JCheckBox(text);
	}

	/**
	 * Create a filter text field for searching within the key phrase list.
	 */
	protected JTextComponent createFilterField() {
		// Begin with a standard Swing text component and install the
		// text field style on it.
		JTextComponent retVal = new JTextField();

		try {
			MOStyleInterface style = MOStyleManager.sharedStyleManager()
					.getStyleForPath("textfield");
			style.addComponent(retVal);
		} catch (MOStyleException se) {
			se.printStackTrace();
		}

		return retVal;
	}

	/**
	 * Returns a component container which contains the filter field. The
	 * container takes over the look of the text component and holds it
	 * together with the icon label.
	 */
	protected JComponent createFilterFieldContainer() {
		// Create the container
		JPanel container = new JPanel();

		// Fetch the field
		JTextComponent field = this.getFilterField();

		// The container copies the field's look before the field's own properties are cleared
		// below, so this order must be kept.
		container.setFocusable(false);
		container.setBackground(field.getBackground());
		container.setForeground(field.getForeground());
		container.setFont(field.getFont());
		container.setBorder(field.getBorder());

		// A very simple GridBag Layout
		container.setLayout(new GridBagLayout());

		// Add the search icon to the container
		container.add(this.getIconLabel(), this.getContainerInnerIconConstraints());

		// Add the field to the container
		container.add(field, this.getContainerInnerFieldConstraints());

		// With its border, colors and font cleared, the field inherits them from the container. It
		// then looks like one text box that includes the icon.
		field.setBorder(null);
		field.setBackground(null);
		field.setForeground(null);
		field.setFont(null);

		return container;
	}

	/**
	 * Create the default icon used for filtering.
	 */
	protected Icon createFilterIcon() {
		URL url = MOKeyPhrasePickerPanel.class
				.getResource("LightSearchIconEnabled.png");
		return new ImageIcon(url);
	}

	/**
	 * Create the label that displays the filter icon.
	 */
	protected JLabel createIconLabel() {
		JLabel retVal = new JLabel();
		// A fixed 16x16 size keeps the text from shifting whether or not an icon is set.
		retVal.setPreferredSize(new Dimension(16, 16));
		retVal.setHorizontalAlignment(SwingConstants.CENTER);
		retVal.setVerticalAlignment(SwingConstants.CENTER);
		retVal.setIconTextGap(0);
		return retVal;
	}

	/**
	 * Create the item list which will contain the items which are displayed
	 * within the picker panel.
	 */
	protected JList createItemList() {
		JList retVal = new JList();
		retVal.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		try {
			MOStyleInterface style = MOStyleManager.sharedStyleManager()
					.getStyleForPath("list.control.jlist");
			style.addComponent(retVal);
		} catch (MOStyleException se) {
			se.printStackTrace();
		}

		return retVal;
	}

	/**
	 * Create the scroll pane containing the item list. This is invoked from
	 * {@link #getItemListScrollPane} when it's initially accessed.
	 */
	protected JScrollPane createItemListScrollPane() {
		JScrollPane retVal = new JScrollPane(this.getItemList());

		try {
			MOStyleInterface style = MOStyleManager.sharedStyleManager()
					.getStyleForPath("scrollpane");
			style.addComponent(retVal);
		} catch (MOStyleException se) {
			se.printStackTrace();
		}

		return retVal;
	}

	/**
	 * Define the constraints for the button panel.
	 */
	protected Object getButtonPanelConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 10;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets.top = 0;
		gbc.insets.left = MARGIN.left;
		gbc.insets.right = MARGIN.right;
		gbc.insets.bottom = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		return gbc;
	}

	/**
	 * Get the layout constraints for the filter field in the container.
	 */
	protected Object getContainerInnerFieldConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets.top = 0;
		// This leaves a 3 pixel gap between the icon and the text.
		gbc.insets.left = 3;
		gbc.insets.right = 0;
		gbc.insets.bottom = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		return gbc;
	}

	/**
	 * Get the layout constraints for the icon label in the container.
	 */
	protected Object getContainerInnerIconConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets.top = 0;
		gbc.insets.left = 0;
		gbc.insets.right = 0;
		gbc.insets.bottom = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.LINE_END;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		return gbc;
	}

	/**
	 * Get the constraints object for the filter field.
	 */
	protected Object getFilterFieldConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets.top = MARGIN.top;
		gbc.insets.left = MARGIN.left;
		gbc.insets.right = MARGIN.right;
		gbc.insets.bottom = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		return gbc;
	}

	/**
	 * Get the constraints object for the filter limit checkbox.
	 */
	protected Object getFilterLimitCheckboxConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets.top = 0;
		gbc.insets.left = MARGIN.left;
		gbc.insets.right = MARGIN.right;
		gbc.insets.bottom = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		return gbc;
	}

	/**
	 * The search icon label may be placed inside other components.
	 */
	protected JLabel getIconLabel() {
		if (_iconLabel == null) {
			_iconLabel = this.createIconLabel();
		}
		return _iconLabel;
	}

	/**
	 * Get the constraints object for the item list scroll pane.
	 */
	protected Object getItemListScrollPaneConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 5;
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
		// Only the scroll pane has vertical weight, so it takes all extra height when the panel
		// grows.
		gbc.weighty = 1.0;
		return gbc;
	}

	/**
	 * Initialize the picker panel.
	 */
	private void _init(MOUIRealm uiRealm) {
		_uiRealm = uiRealm;
		this.setLayout(new GridBagLayout());
		// getFilterIcon creates and installs the icon on first call, so the following
		// setFilterIcon with the same icon does nothing.
		this.setFilterIcon(this.getFilterIcon());
		this.addDefaultComponents();
		// The panel is not focusable, so focus lands on the filter field, which requestFocus also
		// forwards to.
		this.setFocusable(false);
		// The panel requests 320x320 pixels before the style is applied.
		this.setPreferredSize(new Dimension(320, 320));
		this.configureStyle();
	}

}
