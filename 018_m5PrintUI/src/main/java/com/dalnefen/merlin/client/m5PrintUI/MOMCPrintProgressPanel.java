/*
 * Builds the printing-progress form from the Printing.gui_xml resource, keeps its named controls
 * in fields, styles the form as a sheet panel and places it in the center of this panel. Callers
 * get the cancel button and the current-page label through getters.
 */
package com.dalnefen.merlin.client.m5PrintUI;

import com.welrilia.dlgedit.loader.DialogResource;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class MOMCPrintProgressPanel extends JPanel {

	public MOMCPrintProgressPanel() {
		_init();
	}

	public JButton getCancelButton() {
		return _cancelButton;
	}

	public JLabel getCurrentPageLabel() {
		return _currentPage;
	}

	protected void setFormPanel(JPanel formPanel) {
		// The form panel displayed is typically loaded from
		// resources.  This method can also be
		// used to set another formPanel.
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

	protected JPanel loadFormPanel() {

		JPanel panel = DialogResource.load(this.getClass().getResourceAsStream("Printing.gui_xml"));
		_cancelButton = (JButton) DialogResource.getComponentByName(panel, "_cancelButton");
		_currentPage = (JLabel) DialogResource.getComponentByName(panel, "_currentPage");
		_operationLabel = (JLabel) DialogResource.getComponentByName(panel, "_operationLabel");
		_pagesLabel = (JLabel) DialogResource.getComponentByName(panel, "_pagesLabel");
		_progressBar = (JProgressBar) DialogResource.getComponentByName(panel, "_progressBar");

		// Create button if none in form.
		if (_cancelButton == null)
		   _cancelButton = new JButton("Cancel");
		   
		// Register the panel with its style
		try {
			MOStyleInterface style = null;
			// A failed style lookup is printed, and the unstyled form is still returned.
			style = MOStyleManager.sharedStyleManager().getStyleForPath("panel.sheet");
			style.addComponent(panel);

		} catch (MOStyleException se) {
			se.printStackTrace();
		}

		return panel;
	}

	private void _init() {
		setLayout(new BorderLayout());
		setFormPanel(loadFormPanel());
	}

	private JPanel _formPanel = null;
	private JButton _cancelButton;
	private JLabel _currentPage;
	private JLabel _operationLabel;
	private JLabel _pagesLabel;
	private JProgressBar _progressBar;

}
