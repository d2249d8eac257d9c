/*
 * Builds the crop settings panel from a dialog resource and hands its controls to other code
 * through getters. Construction stores the realm and a shared focus-loss listener, then loads the
 * form. Loading looks up each named control, sets initial enabled states, attaches the listener to
 * the four text fields and applies styles. It then lets an overridable hook adjust focusability,
 * and the form is placed in the center of a border layout. The realm's user preferences decide
 * whether that hook limits focus to the edit fields. Focus requests on the panel go to the first
 * control that can take them.
 */
package com.dalnefen.merlin.client.singleui.imageeditor;

import com.welrilia.dlgedit.loader.DialogResource;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOIconToggleButton;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/** Crop Setting Panel
 * 
 * Loads the crop settings form and exposes its controls.
 * 
 */
public class MOMCCropSettingsPanel extends JPanel {
	
	private MOUIRealm _realm;
	
	private JPanel _formPanel;
	
	private JButton _revertButton;
	private JButton _clearButton;
	private JButton _saveButton;
	
	private JCheckBox _constrainProportionsCheckbox;

	
	private MOIconToggleButton _widthEnable;
	private MOIconToggleButton _heightEnable; 
	private JCheckBox _shouldResampleCheckbox;
	
	private JComboBox _templateSelector;
	private JComboBox _widthUnitsSelector;
	private JComboBox _heightUnitsSelector;
	private JComboBox _resampleResUnitSelector;
	
	private JLabel _templateLabel;
	private JLabel _widthLabel;
	private JLabel _heightLabel;
	private JLabel _rotationLabel;
	private JLabel _rotationUnits;

	
	private JLabel _resolutionLabel;
	private JLabel _effectiveResolution;	
	
	private JLabel _toolLabel;
	private JPanel _dividerLine;	
	
	private JTextField _widthField;
	private JTextField _heightField;
	private JTextField _rotationField;
	private JTextField _resampleResField;
	/**
	 * One listener instance, with no state of its own, is shared by the width, height, rotation
	 * and resample resolution fields. It must exist before loadFormPanel runs, because that method
	 * attaches it.
	 */
	private _AcceptOnFocusLoss _focusLossAction;

	
	
	public MOMCCropSettingsPanel(MOUIRealm uiRealm) {
		super();
		_init(uiRealm);
	}
	
	public MOUIRealm uiRealm() {
		return _realm;
	}
	
	public JPanel getFormPanel() {
		return _formPanel;
	}
	
	public JTextField getAngleOfRotationField() {
		return _rotationField;
	}
	
	public JCheckBox getConstrainProportionsCheckbox() {
		return _constrainProportionsCheckbox;
	}
	
	public JTextField getHeightField() 	{
		return _heightField;		
	}
	
	public JComboBox getHeightUnitsSelector() { 
		return _heightUnitsSelector; 
	}

	public JToggleButton getVariableWidthEnabledButton() { 
		return _widthEnable;  
	}
	
	public JToggleButton getVariableHeightEnabledButton() { 
		return _heightEnable; 
	}
	
	public JTextField getWidthField() {
		return _widthField;		
	}
	
	public JComboBox getWidthUnitsSelector() { 
		return _widthUnitsSelector; 
	}

	public JLabel getEffectiveResolutionField() { 
		return _effectiveResolution;
	}
	
	public JCheckBox getShouldResampleCheckbox() {
		return _shouldResampleCheckbox;
	}
	
	public JTextField getResampleResolutionField() { 
		return _resampleResField; 
	}
	
	public JComboBox getResampleResolutionUnitsSelector() { 
		return _resampleResUnitSelector; 
	}
	
	public JButton getClearButton() {
		return _clearButton;
	}
	
	public JButton getSaveButton() {
		return _saveButton;
	}
	
	public JButton getRevertButton() {
		return _revertButton;
	}
	
	public JComboBox getCropTemplateSelector() {
		return _templateSelector;
	}
	
	/**
	 * Tries width, then height, then the template selector, and stops at the first one that is
	 * non-null, focusable and enabled. If none of them qualifies, it falls back to the panel's own
	 * focus request.
	 */
	@Override
	public void requestFocus() {
		// focus the width field first
		Component comp = getWidthField();
		if (_canFocusComponent(comp)) {
			comp.requestFocus();
		} else {
			// if the width field can't take the focus then 
			//   try the height field
			comp = getHeightField();
			if (_canFocusComponent(comp)) {
				comp.requestFocus();
			} else {
				// if the height field can't take the focus then 
				//   try the template selector
				comp = getCropTemplateSelector();
				if (_canFocusComponent(comp)) {
					comp.requestFocus();
				} else {
					super.requestFocus();
				}
			}
		}
	}

	/**
	 * Hook that runs at the end of loadFormPanel, after every field is assigned, because it
	 * compares components against the text field fields. Only the given panel's direct children
	 * are checked, not nested ones. Focusability is only ever turned off: a child stays focusable
	 * only if it already was and is one of the four edit fields. In restricted mode, buttons,
	 * combo boxes and checkboxes therefore leave the focus cycle.
	 */
	protected void configurePanelCustomizationsForPanel(JPanel panel) {
		// when NYT CCI is active only the edit fields may keep the focus
		if (hasNytCropFocusRequirements()) {
			Component[] comps = panel.getComponents();
			for (int i = 0; i < comps.length; i++) {
				Component comp = comps[i];
				boolean shouldBeFocusable = 
							((comp == _widthField) ||						
							(comp == _heightField) ||
							(comp == _rotationField) ||
							(comp == _resampleResField));
				comp.setFocusable(comp.isFocusable() && shouldBeFocusable);
			}
		}
	}

	/**
	 * Registers the whole panel with a named style. If the style lookup fails, the trace is
	 * printed and construction continues without that style.
	 */
	protected void configureStyle() {
		try {
			MOStyleManager styleMgr = MOStyleManager.sharedStyleManager();
			MOStyleInterface style = styleMgr.getStyleForPath("panel.cropsettings.cropcontrols");
			style.addComponent(this);
		} catch (MOStyleException se) {
			se.printStackTrace();
		}
	}

	/**
	 * Preferences.node with a relative path resolves below the user preferences node and creates
	 * the node if it does not exist yet.
	 */
	protected Preferences getOutputServicesPreferences() {
		Preferences prefs = uiRealm().preferencesManager().userPreferences();
		return prefs.node("services/output");
	}
	
	/**
	 * Returns true only when the productionUiType value in the output services node equals the
	 * expected output UI key, ignoring case. A missing value reads as null and gives false, as
	 * does a null preferences node. This is called during construction, so _realm must already be
	 * set.
	 */
	protected boolean hasNytCropFocusRequirements() {
		Preferences prefs = getOutputServicesPreferences();
		if (prefs != null) {
			String activeServiceKey = prefs.get("productionUiType", null);
			return ("NYT_CCI_OUTPUT_UI".equalsIgnoreCase(activeServiceKey));
		}
		return false;
	}
	
	/**
	 * Each control is found by its name in the loaded resource and cast to its expected Swing
	 * type. The names here must match those in the resource, and a control of a different type
	 * fails with a ClassCastException.
	 */
	protected JPanel loadFormPanel() {
		 JPanel panel = DialogResource.load(getClass().getResourceAsStream("CropSettings.gui_xml"));


		 _revertButton = (JButton)DialogResource.getComponentByName(panel, "_revertButton");
		 _saveButton = (JButton)DialogResource.getComponentByName(panel, "_saveButton" );
		 _clearButton = (JButton)DialogResource.getComponentByName(panel, "_clearButton" );
		 _constrainProportionsCheckbox = (JCheckBox)DialogResource.getComponentByName(panel, "_constrainProportionsCheckbox" );
		 _widthEnable = (MOIconToggleButton)DialogResource.getComponentByName(panel, "_widthEnable" );
		 _heightEnable = (MOIconToggleButton)DialogResource.getComponentByName(panel, "_heightEnable" );
		 _shouldResampleCheckbox = (JCheckBox)DialogResource.getComponentByName(panel, "_shouldResampleCheckbox" );
		 _templateSelector = (JComboBox)DialogResource.getComponentByName(panel, "_templateSelector" );
		 _widthUnitsSelector = (JComboBox)DialogResource.getComponentByName(panel, "_widthUnitsSelector" );
		 _heightUnitsSelector = (JComboBox)DialogResource.getComponentByName(panel, "_heightUnitsSelector" );
		 _resampleResUnitSelector = (JComboBox)DialogResource.getComponentByName(panel, "_resampleResUnitSelector" );
		 _templateLabel = (JLabel)DialogResource.getComponentByName(panel, "_templateLabel" );
		 _widthLabel = (JLabel)DialogResource.getComponentByName(panel, "_widthLabel" );
		 _heightLabel = (JLabel)DialogResource.getComponentByName(panel, "_heightLabel" );
		 _rotationLabel = (JLabel)DialogResource.getComponentByName(panel, "_rotationLabel" );
		 _rotationUnits = (JLabel)DialogResource.getComponentByName(panel, "_rotationUnits" );
		 _resolutionLabel = (JLabel)DialogResource.getComponentByName(panel, "_resolutionLabel" );
		 _effectiveResolution = (JLabel)DialogResource.getComponentByName(panel, "_effectiveResolution" );
		 _toolLabel = (JLabel)DialogResource.getComponentByName(panel, "_toolLabel" );
		 _dividerLine = (JPanel)DialogResource.getComponentByName(panel, "_dividerLine" );
		 _widthField = (JTextField)DialogResource.getComponentByName(panel, "_widthField" );
		 _heightField = (JTextField)DialogResource.getComponentByName(panel, "_heightField" );
		 _rotationField  = (JTextField)DialogResource.getComponentByName(panel, "_rotationField" );
		 _resampleResField = (JTextField)DialogResource.getComponentByName(panel, "_resampleResField" );	
		 
		 _revertButton.setEnabled(false);
		 _effectiveResolution.setText("");
		 _resampleResField.setEnabled(false);
		 _resampleResUnitSelector.setEnabled(false);
		 // Add focus listener to allow accept to accept target field value change when focus lost
	     _widthField.addFocusListener(_focusLossAction);
	     _heightField.addFocusListener(_focusLossAction);
	     _rotationField.addFocusListener(_focusLossAction);
	     _resampleResField.addFocusListener(_focusLossAction);

		// load the lock icons for the _widthEnable and _heightEnable buttons
		_widthEnable.loadIconsForResourcePrefixAndType("/com/dalnefen/merlin/client/singleui/imageeditor/DarkLockIcon", "png", getClass());
		_heightEnable.loadIconsForResourcePrefixAndType("/com/dalnefen/merlin/client/singleui/imageeditor/DarkLockIcon", "png", getClass());
		
		// Default _templateSelector to showing 32 items without having to access the scroll bar
		_templateSelector.setMaximumRowCount(32);
		
		// customize some panel properties
		panel.setFocusable(false);
		// In Swing, null colors and font are inherited from the parent, so the style applied to
		// this panel shows through the form.
		panel.setBackground(null);
		panel.setForeground(null);
		panel.setFont(null);
		
		
		// A failure in any style lookup skips the registrations after it and is only printed. The
		// form is still returned, with partial styling.
		try {
			MOStyleManager styleMgr = MOStyleManager.sharedStyleManager();
			MOStyleInterface style = styleMgr.getStyleForPath("label.smalltext");

			style.addComponent(_templateLabel);
			style.addComponent(_widthLabel);
			style.addComponent(_heightLabel);
			style.addComponent(_rotationLabel);
			style.addComponent(_rotationUnits);
			style.addComponent(_resolutionLabel);
			style.addComponent(_effectiveResolution);
			
			style = styleMgr.getStyleForPath("label.heading");
			style.addComponent(_toolLabel);
			
			style = styleMgr.getStyleForPath("textfield.control");
			style.addComponent(_widthField);
			style.addComponent(_heightField);
			style.addComponent(_rotationField);
			style.addComponent(_resampleResField);
			
			style = styleMgr.getStyleForPath("button.iconbutton.cropdimension");
			style.addComponent(_widthEnable);
			style.addComponent(_heightEnable);	
			
		} catch (MOStyleException se) {
			se.printStackTrace();
		}
		// allow subclasses to customize form panel components further
		configurePanelCustomizationsForPanel(panel);
		return panel;
	}
	
	/**
	 * Does nothing when the same panel is passed again. The old form is removed before the new one
	 * is added. The preferred size is copied from the form and the minimum size is set to match,
	 * so the panel never shrinks below its content. Passing null removes the form and leaves the
	 * sizes as they were.
	 */
	protected void setFormPanel(JPanel formPanel) {
		if (_formPanel != formPanel) {
			if (_formPanel != null) {
				remove(_formPanel);
			}
			_formPanel = formPanel;
			if (formPanel != null) {
				setPreferredSize(formPanel.getPreferredSize());
				setMinimumSize(getPreferredSize());
				add(formPanel, BorderLayout.CENTER);
			}
		}
	}
	
	/**
	 * Fires a field's accept action when the field loses focus permanently. Temporary losses, such
	 * as switching windows, are ignored, so the value is committed only when focus moves to
	 * another component. The action is looked up under the key notify-field-accept in the
	 * component's ActionMap and invoked with the field as the source. Fields with no such binding
	 * are left alone.
	 */
	private static class _AcceptOnFocusLoss extends FocusAdapter {
		@Override
		public void focusLost(FocusEvent fe) {
			if (! fe.isTemporary()) {
				Object source = fe.getSource();
				if ( source instanceof JComponent) {
					JComponent comp = (JComponent) source;
					ActionMap aMap = comp.getActionMap();
					String cmd ="notify-field-accept";
					Action action = aMap.get(cmd);
					if (action != null) {
						action.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, cmd));
					}
				}
			}
		}
	}
	
	
	/**
	 * Order matters here. The listener and the realm must be set before loadFormPanel, which
	 * attaches the listener and reads preferences through the realm. The form must also be in
	 * place before configureStyle registers the panel.
	 */
	private void _init(MOUIRealm uiRealm) {
		this._focusLossAction = new _AcceptOnFocusLoss();
		this._realm = uiRealm;
		setOpaque(true);
		setLayout(new BorderLayout());
		setFocusable(false);
		setFormPanel(loadFormPanel());
		configureStyle();
	}
	
	/**
	 * A component qualifies only if it is non-null, focusable and enabled. Visibility is not
	 * checked.
	 */
	private boolean _canFocusComponent(Component comp) {
        return ((comp != null) && 
        		comp.isFocusable() && 
        		comp.isEnabled());
 	}
		
}
