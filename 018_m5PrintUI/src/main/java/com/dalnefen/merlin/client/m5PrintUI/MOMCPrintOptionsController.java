/*
 * Runs the print-options sheet and then hands off to the printable. presentPrintOptionsSheet loads
 * saved preferences, builds the panel, fills the template list and shows the panel as a sheet.
 * Print or Enter copies the controls into fields, stores them back to preferences and, once the
 * sheet is hidden, calls performPrintJob with this controller as the options source. The getters
 * answer only after Print was pressed, because the _doingPrint flag gates them; Cancel or Escape
 * clears that flag and hides the sheet.
 */
package com.dalnefen.merlin.client.m5PrintUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.views.MOInvalidStateException;
import com.dalnefen.views.MOSheetController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class MOMCPrintOptionsController extends MOUIRealmOwner implements MOMCPrintOptionsInterface {
	
	public MOMCPrintOptionsController(MOMCPrintableInterface printable, MOMCConnectionInterface connection,
			MOUIRealm uiRealm, JRootPane rootPane) {
		
		super(uiRealm);
		_init(printable, connection, rootPane);
		
	}

	public MOMCPrintableInterface getPrintable() {
		return _printable;
	}

	public MOMCConnectionInterface connection() {
		return _connection;
	}
	
	MOMCPrintOptionsPanel getSheetPanel() {
		return _panel;
	}
	
	public void presentPrintOptionsSheet() {

		// Must run before the panel is filled, since the checkbox state, template selection and
		// label text set below all come from the fields loaded here.
		loadPrintOptionsPrefs();
		
		MOMCPrintTemplateMgrInterface mgr = getPrintable().getTemplateManager();
		String [] templateNames = mgr.getTemplateNames();
		_panel = new MOMCPrintOptionsPanel();
		// A new panel and sheet are built on every call, so the shared listeners are attached to
		// fresh controls each time.
		_sheet = new MOSheetController(uiRealm(), _rootPane);
		
		_panel.getPrintButton().addActionListener(_printButtonListener);
		_panel.getCancelButton().addActionListener(_cancelButtonListener);
		_panel.getTemplateSelector().addActionListener(_templateComboListener);
		
		KeyStroke escKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// Escape and Enter work anywhere in the window holding the panel, and they reuse the same
		// listeners as the Cancel and Print buttons.
		_panel.registerKeyboardAction(_cancelButtonListener, escKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		KeyStroke enterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		_panel.registerKeyboardAction(_printButtonListener, enterKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		// Set initial state of checkbox from saved prefs
		JCheckBox cb = _panel.getOverflowCheckbox();
		cb.setSelected(_shouldPrintOverflow);

		JComboBox cbo = _panel.getTemplateSelector();
		int selIndex = 0;
		// Picks the last template whose name equals the saved one and falls back to index 0 when
		// none matches; e.g. saved "B" among ["A","B"] selects index 1.
		for (int i = 0; i < templateNames.length; i++) {
			if (_templateName.equals(templateNames[i]))
				selIndex = i;
			cbo.addItem(templateNames[i]);
		}
		// With no templates, selIndex 0 is not below length 0, so no selection is set.
		if (selIndex < templateNames.length)
			cbo.setSelectedIndex(selIndex);

		// Set up description text for the selected template
		synchDescriptionWithTemplateSelection();
		
		// Set up label text field from saved prefs
		JTextField tf = _panel.getLabelTextField();
		tf.setText(_printJobLabel);
		
		try {
			// The runnable passed along moves focus to the label text field.
			_sheet.presentSheetAndInvoke(_panel,
                    new Runnable() {

                        public void run() {
                        	MOMCPrintOptionsPanel panel = getSheetPanel();
                        	panel.getLabelTextField().requestFocus();
                        }
                    });

		} catch (MOInvalidStateException ex) {
			ex.printStackTrace();
		}
		
	}

	public boolean shouldPrintOverflowPages() throws MOInvalidStateException {
		// Valid only after Print was pressed; before that, or after Cancel, this throws.
		if (!_doingPrint)
			throw new MOInvalidStateException(MSG_NOT_INITIALIZED);
		return _shouldPrintOverflow;
	}

	public String getTemplateName() throws MOInvalidStateException {
		if (!_doingPrint || (_templateName == null))
			throw new MOInvalidStateException(MSG_NOT_INITIALIZED);
		return _templateName;
	}

	public String getPrintJobLabel() throws MOInvalidStateException {
		if (!_doingPrint || (_printJobLabel == null))
			throw new MOInvalidStateException(MSG_NOT_INITIALIZED);
		return _printJobLabel;
	}

	
	protected void loadPrintOptionsPrefs() {
		Preferences printingPrefs = connection().preferencesManager().categoryWithName("PRINTING").preferences();
		Preferences jobOptions = printingPrefs.node("OPTIONS");
		// Defaults when nothing is stored: an empty template name, no overflow pages, and the job
		// label "Merlin".
		_templateName = jobOptions.get("TEMPLATE", "");
		_shouldPrintOverflow = jobOptions.getBoolean("OVERFLOW", false);
		_printJobLabel = jobOptions.get("JOBLABEL", "Merlin");
	}

	private void storePrintOptionsPrefs() {
		Preferences printingPrefs = connection().preferencesManager().categoryWithName("PRINTING").preferences();
		Preferences jobOptions = printingPrefs.node("OPTIONS");
		// Writes to the same PRINTING/OPTIONS node and keys that loadPrintOptionsPrefs reads, so
		// the next sheet opens with these values.
		jobOptions.put("TEMPLATE", _templateName);
		jobOptions.putBoolean("OVERFLOW", _shouldPrintOverflow);
		jobOptions.put("JOBLABEL", _printJobLabel);
	}
	
	
	
	
	
	private class _PrintButtonActionListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			// The flag is set before the controls are read, so the getters answer once
			// performPrintJob asks for the options.
			_doingPrint = true;
			JCheckBox cb = _panel.getOverflowCheckbox();
			_shouldPrintOverflow = cb.isSelected();
			JTextField tf = _panel.getLabelTextField();
			_printJobLabel = tf.getText();
			JComboBox cbo = _panel.getTemplateSelector();
			_templateName = (String) cbo.getSelectedItem();
			storePrintOptionsPrefs();
			// The print job starts only from the runnable given to hideSheetAndInvoke, with this
			// controller as its options.
			_sheet.hideSheetAndInvoke(new Runnable() {
				@Override
				public void run() {
					_printable.performPrintJob(MOMCPrintOptionsController.this);
				}
			});
		}
	}

	private class _CancelButtonActionListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			// Clearing the flag makes the options getters throw after a cancelled sheet.
			_doingPrint = false;
			_sheet.hideSheet();
		}
	}
	
	private class _TemplateComboActionListener implements ActionListener {
		public void actionPerformed(ActionEvent actionEvent) {
			synchDescriptionWithTemplateSelection();
		}
	}
	
	/**
	 * Looks up the description of the current combo selection and shows it; this runs during setup
	 * and on every selection change.
	 */
	private void synchDescriptionWithTemplateSelection() {
		JComboBox cbo = _panel.getTemplateSelector();
		String tempname = (String)cbo.getSelectedItem();
		MOMCPrintTemplateMgrInterface mgr = getPrintable().getTemplateManager();
		String description = mgr.getDescriptionForTemplate(tempname);
		JTextArea descText = _panel.getDescriptionTextArea();
		descText.setText(description);
	}

	private void _init(MOMCPrintableInterface printable, MOMCConnectionInterface connection, JRootPane rootPane) {
		_printable = printable;
		_connection = connection;
		_rootPane = rootPane;
		_cancelButtonListener = new _CancelButtonActionListener();
		_printButtonListener = new _PrintButtonActionListener();
		_templateComboListener = new _TemplateComboActionListener();
	}

	private JRootPane _rootPane = null;
	private MOMCPrintOptionsPanel _panel = null;
	private MOSheetController _sheet = null;
	private boolean _doingPrint = false;
	private MOMCPrintableInterface _printable = null;
	private boolean _shouldPrintOverflow = false;
	private String _templateName = null;
	private String _printJobLabel = null;
	private MOMCConnectionInterface _connection = null;
	private _CancelButtonActionListener _cancelButtonListener;
	private _PrintButtonActionListener _printButtonListener;
	private _TemplateComboActionListener _templateComboListener;

	private static final String MSG_NOT_INITIALIZED = "Print options are not available.";

}
