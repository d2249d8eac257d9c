/*
 * Builds the print-options form from the PrintOptions.gui_xml resource and keeps its named
 * controls in fields, which the controller reaches through the getters. It registers several of
 * those controls with shared styles. The form is placed in the center of this panel's border
 * layout once, from the constructor.
 */
package com.dalnefen.merlin.client.m5PrintUI;

import com.welrilia.dlgedit.loader.DialogResource;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class MOMCPrintOptionsPanel extends JPanel {

	public MOMCPrintOptionsPanel() {
		_init();
	}

	public JButton getPrintButton() {
		return _printButton;
	}

	public JButton getCancelButton() {
		return _cancelButton;
	}

	public JCheckBox getOverflowCheckbox() {
		return _overflowCheckbox;
	}

	public JTextField getLabelTextField() {
		return _labelText;
	}

	public JTextArea getDescriptionTextArea() {
		return _descriptionText;
	}

	public JComboBox getTemplateSelector() {
		return _templateSelector;
	}

	/**
	 * Focus requests on the panel are sent on to the label field instead.
	 */
	public void requestFocus() {
		getLabelTextField().requestFocus();
	}

	protected JPanel loadFormPanel() {

		// Each control is fetched by name from the loaded form, and each cast requires that name
		// to hold that component type.
		JPanel panel = DialogResource.load(this.getClass().getResourceAsStream("PrintOptions.gui_xml"));

		_printButton = (JButton) DialogResource.getComponentByName(panel, "_printButton");
		_cancelButton = (JButton) DialogResource.getComponentByName(panel, "_cancelButton");
		_templateLabel = (JLabel) DialogResource.getComponentByName(panel, "_templateLabel");
		_toolLabel = (JLabel) DialogResource.getComponentByName(panel, "_toolLabel");
		_labelLabel = (JLabel) DialogResource.getComponentByName(panel, "_labelLabel");
		_labelText = (JTextField) DialogResource.getComponentByName(panel, "_labelText");
		_descriptionText = (JTextArea) DialogResource.getComponentByName(panel, "_descriptionText");
		_templateSelector = (JComboBox) DialogResource.getComponentByName(panel, "_templateSelector");
		_overflowCheckbox = (JCheckBox) DialogResource.getComponentByName(panel, "_overflowCheckbox");
		_dividerLine = (JPanel) DialogResource.getComponentByName(panel, "_dividerLine");
		
		panel.setOpaque(true);

		// Register components with their styles
		try {

			MOStyleManager styleMgr = MOStyleManager.sharedStyleManager();
			MOStyleInterface style = null;

			// Styles are looked up by path in the shared manager. If any lookup throws, the
			// remaining registrations are skipped, but the form is still returned.
			style = styleMgr.getStyleForPath("label.heading");
			style.addComponent(_toolLabel);

			style = styleMgr.getStyleForPath("textfield.control");
			style.addComponent(_labelText);
			
			style = styleMgr.getStyleForPath("textfield.control.printfield");
			style.addComponent(_descriptionText);
			
		   style = styleMgr.getStyleForPath("scrollpane");
		   // Two steps up from the text area are taken to reach its scroll pane: the first parent
		   // is the viewport, the second the scroll pane.
		   JScrollPane scrollPane = (JScrollPane)_descriptionText.getParent().getParent();
		   style.addComponent(scrollPane);

			style = styleMgr.getStyleForPath("panel.sheet");
			style.addComponent(panel);

		} catch (MOStyleException se) {
			se.printStackTrace();
		}

		return panel;
	}

	protected void setFormPanel(JPanel formPanel) {
		// The form panel displayed is typically loaded from resources.
		// This method can also be used to set another formPanel.
		if (formPanel != _formPanel) {
			if (_formPanel != null)
				remove(_formPanel);
			_formPanel = formPanel;
			if (formPanel != null)
				add(formPanel);
		}
	}

	protected JPanel getFormPanel() {
		return _formPanel;
	}

	private void _init() {
		// The layout is set first, so the form added without constraints goes to the center.
		setLayout(new BorderLayout());
		setFormPanel(loadFormPanel());
	}

	private JPanel _formPanel = null;
	private JButton _printButton;
	private JButton _cancelButton;
	private JLabel _templateLabel;
	private JLabel _toolLabel;
	private JLabel _labelLabel;
	private JTextField _labelText;
	private JTextArea _descriptionText;
	private JComboBox _templateSelector;
	private JCheckBox _overflowCheckbox;
	private JPanel _dividerLine;

}
