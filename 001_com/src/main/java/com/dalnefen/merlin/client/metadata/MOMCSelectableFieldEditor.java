package com.dalnefen.merlin.client.metadata;

import com.welrilia.dlgedit.loader.DialogResource;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCTextEditor;
import com.dalnefen.merlin.client.views.MOMCTextView;
import com.dalnefen.views.MOAutoCompleteComboBox;
import com.dalnefen.views.MOViewConstants;
import com.dalnefen.views.MOViewRack;
import com.dalnefen.views.MOViewRackableAdapter;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
* The view that provides the text view on the selectable field data with a subviews: the combobox that provides the UI for selecting which of the selectable fields to view and the scroll panel that will contain the textview and interact to the controller.
*/
public class MOMCSelectableFieldEditor extends MOViewRack
{
	private JLabel _selectorLabel;
    private MOAutoCompleteComboBox _fieldSelectorComboBox;
	private JComponent  _fieldSelectorPanel;
	private boolean _isEnabled;
	private MOUIRealm _realm;
	private MOMCMetadataFieldConfig[] _selectableFields;
	private MOMCSFESelectableFieldsModel _selectorModel;
	private MOMCTextView _textView;// is a scroll pane cntaining the textEditor

	/**
	 * Primary initializer called by constructor.
	 */
	public MOMCSelectableFieldEditor(MOUIRealm uiRealm)
	{
		_init(uiRealm);
	}

	/**
	 * Getter method for the _realm
	*/
	public MOUIRealm uiRealm()
	{
		return _realm;
	}
	
	/**
	 * Getter method for the _selectableFields
	*/
	public MOMCMetadataFieldConfig[] selectableFields()
	{
		return _selectableFields;
	}
	
	/**
	 * Return the field with the specifed name, or nil if none exists.
	 */
	public MOMCMetadataFieldConfig selectableFieldWithName(String fieldName)
	{
		MOMCMetadataFieldConfig retVal = null;
		if (fieldName != null)
		{	 
			MOMCMetadataFieldConfig configs[] = selectableFields();

			if (configs != null)
			{
				// The lookup lowercases only the argument, so it matches only configs whose
				// fieldName() is already lowercase.
				fieldName = fieldName.toLowerCase();
				// The loop stops at the first match, so with duplicate names the earliest config
				// wins.
				for (int i = 0; (retVal == null) && (i < configs.length); i++)
				{
					MOMCMetadataFieldConfig config = configs[i];
					if (fieldName.equals(config.fieldName())) retVal = config;
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Setter method for the _selectableFields is used to start and stop monitoring the data in the combobox
	*/
	public void setSelectableFields(MOMCMetadataFieldConfig[] fields)
	{
		if (fields != _selectableFields)
		{
			// The current selection's name is captured before the model is replaced, because
			// replacing it selects the first new field.
			String selectedField = getSelectedFieldName();

			// The model is cleared first so listeners see the old interval removed before the new
			// one is added.
			if (_selectableFields != null) selectorModel().setSelectableFields(null);

			_selectableFields = fields;

			if (fields != null)
			{
				selectorModel().setSelectableFields(fields);
				// Reselects the previous field by name in the new list; if no field by that name
				// exists, this sets the selection to null.
				getFieldSelectorControl().setSelectedItem(this.selectableFieldWithName(selectedField));
			}
		}
	}
	
	/**
	 * The JComponent instance that contains the combo box to select auxiliary fields from the associated document.
	 */
	public JComponent getFieldSelectorPanel()
	{
		if (_fieldSelectorPanel == null) _fieldSelectorPanel = createFieldSelectorPanel();

		return _fieldSelectorPanel;
	}

	/**
	 * Return the name of the selectable field currently selected in the field selector, or null if none is selected.
	 */
	public String getSelectedFieldName()
	{
		String retVal = null;
		JComboBox selector = getFieldSelectorControl();

		MOMCMetadataFieldConfig selection = (MOMCMetadataFieldConfig)selector.getSelectedItem();

		if (selection != null) retVal = selection.fieldName();

		return retVal ;
	}


	/**
	 * Getter method for the _fieldSelectorComboBox.
	*/
	public JComboBox getFieldSelectorControl()
	{
		return _fieldSelectorComboBox;
	}
	
	/**
	 * Initializing getter method for the textView. Returns the scroll pane contining the text editor.
	*/
	public MOMCTextView getTextView()
	{
		if (_textView == null)
		{
			_textView = createTextView();
		}
		return _textView;
	}
	
	/**
	 * Indicates whether the editor is currently enabled or disabled. This affects the fieldSelectorControl and the textView.
	*/
	public boolean isEnabled()
	{
		return _isEnabled;
	}

	/**
	 * Sets whether this text view is enabled or disabled. This affects the fieldSelectorControl and the textView.
	 */
	public void setEnabled(boolean flag)
	{ 
		_isEnabled = flag;
		getFieldSelectorControl().setEnabled(flag);
		// Disabling leaves the text view visible and only makes it read-only.
		getTextView().getTextEditor().setEditable(flag);
	}

	/**
	 * Combo box model class for selecting selectable fields.
	 */
	protected static class MOMCSFESelectableFieldsModel extends AbstractListModel implements ComboBoxModel
	{
		private MOMCMetadataFieldConfig[] _fields;
		private Object _item;

		/**
		 * Initializer called by constructor.
		 */
		public MOMCSFESelectableFieldsModel()
		{
		}

		/**
		 * Return the field at the specified index, or null if the index is past the end.
		 */
		public Object getElementAt(int index)
		{
			// Negative indexes are not guarded and would fail on the array access.
			if (index < this.getSize())
			{
				MOMCMetadataFieldConfig config = this.getSelectableFields()[index];
				return config;
			}

			return null;
		}

		/**
		 * Getter method for the _fields.
		*/
		public MOMCMetadataFieldConfig[] getSelectableFields()
		{
			return _fields;
		}
	
		/**
		 * Getter method for the item.
		*/
		public Object getSelectedItem()
		{
			return _item;
		}
	
		/**
		 * Getter method for the size.
		*/
		public int getSize()
		{
			MOMCMetadataFieldConfig fields[] = this.getSelectableFields();
			if (fields != null) return this.getSelectableFields().length;

			return 0;
		}

		/**
		 * Setter method for the selected item.
		*/
		public void setSelectedItem(Object item)
		{
			if (item != _item)
			{
				// Identity comparison: reselecting the same object fires nothing.
				_item = item;
				// With no fields this fires the range 0 to -1, which still reaches contentsChanged
				// listeners.
				this.fireContentsChanged(this, 0, this.getSize() - 1);
			}
		}
	
		/**
		 * Setter method for the _fields.
		*/
		public void setSelectableFields(MOMCMetadataFieldConfig[] fields)
		{
			if (fields != _fields)
			{
				MOMCMetadataFieldConfig oldFields[] = _fields;
				_fields = fields;
				if ((oldFields != null) && (oldFields.length > 0)) this.fireIntervalRemoved(this, 0, oldFields.length - 1);
				if ((fields != null) && (fields.length > 0))
				{
					this.fireIntervalAdded(this, 0, fields.length - 1);
					// Loading a non-empty list always selects its first field; loading null or an
					// empty list leaves the old selected item in place.
					this.setSelectedItem(fields[0]);
				}
			}
		}
	}

	/**
	 * Initializer called by constructors. Use to add any default subcomponents to this rack.
	 */
	protected void addDefaultComponents()
	{
		JComponent comp = getFieldSelectorPanel();

		add(comp, new MOViewRackableAdapter(comp, 0, false));
		comp = getTextView();
		add(comp, new MOViewRackableAdapter(comp, 1, false));
	}
	
	/**
	 * Called during initialization to set the styles for the various ui elements rendered by this view.
	 */
	protected void configureAppearance()
	{
		try
		{
			MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
			MOStyleInterface style = sMgr.getStyleForPath("selectablefield.fieldselectorpanel");
			style.addComponent(this.getFieldSelectorPanel());
			
			style = sMgr.getStyleForPath("selectablefield.textpanel.scrollpane");
			style.addComponent(this.getTextView());
		}
		catch (MOStyleException se) {se.printStackTrace();}
	}

	/**
	 * Creates the panel that contains the field selector.
	 */
	protected JComponent createFieldSelectorPanel()
	{
		// The panel and its named subcomponents come from a dialog resource beside this class; the
		// combo box field stays null until this panel is built.
		JPanel panel = DialogResource.load(this.getClass().getResourceAsStream("SelectableFieldHeader.gui_xml"));
		_selectorLabel = (JLabel)DialogResource.getComponentByName(panel, "_selectorLabel");
		_selectorLabel.setForeground(null);
		_fieldSelectorComboBox = (MOAutoCompleteComboBox)DialogResource.getComponentByName(panel, "_fieldSelectorComboBox");
		_fieldSelectorComboBox.setShouldAllowCustomValues(false);
		// isEnabled() is still false during construction, so the selector starts disabled.
		_fieldSelectorComboBox.setEnabled(this.isEnabled());
	
		_fieldSelectorComboBox.setModel(this.selectorModel());

		panel.setFocusable(false);
		panel.setBackground( uiRealm().hostContext().colorProfile().accentBackgroundColor() );
		panel.setMinimumSize(panel.getPreferredSize());

		return panel;
	}
	
	/**
	 * Creates the textView and customizes how it's rendered in this view.
	 */
	protected MOMCTextView createTextView()
	{
		MOMCTextView retVal = new MOMCTextView(this.uiRealm());
		MOMCTextEditor editor = retVal.getTextEditor();
		retVal.getViewport().setBackground(null);	
		editor.setEditable(this.isEnabled());
		editor.setBorder(null);
		return retVal;
	}
	
	/**
	* Getter method for the _selectorModel.
	*/
	protected MOMCSFESelectableFieldsModel selectorModel()
	{
		if (_selectorModel == null) _selectorModel = new MOMCSFESelectableFieldsModel();

		return _selectorModel;
	}

	/**
	 * Initializer called by the designated constructor to finish configuring the object.
	 */
	private void _init(MOUIRealm realm)
	{
		_realm = realm;
		setDividerThickness(0);
		// configureAppearance runs before addDefaultComponents and calls the lazy getters, so the
		// selector panel and text view already exist when they are added to the rack.
		this.configureAppearance();
		this.addDefaultComponents();
		this.setMaximumSize(MOViewConstants.DEFAULT_MAX_SIZE);
	}

}
