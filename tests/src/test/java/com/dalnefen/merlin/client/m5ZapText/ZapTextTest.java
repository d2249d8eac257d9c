/*
 * Drives the zap-text plugin's controller against a connected client. It checks four things: a
 * selected piece of a text field is copied into a record field, case conversion rewrites the
 * selection, shift plus a function key inserts the stored macro text, and a macro typed in the
 * preferences pane is stored when OK is pressed. One document and one controller are created
 * before all tests and reused, so record and preference changes made by one test stay visible to
 * the later ones. Swing components are built and driven on the event dispatch thread through the
 * harness.
 */
package com.dalnefen.merlin.client.m5ZapText;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dalnefen.merlin.client.kernel.MOMCApplyCancelOkPreferencesPane;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCPreferencesWindowController;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.views.MOExpandableTextArea;

import java.awt.event.KeyEvent;
import java.text.ParseException;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import jobs.PluginTestSupport;
import jobs.ProgramHarness;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** P026: zap selected text into a field, change case, keyboard macros; text too long for its field is refused. */
class ZapTextTest {
	private static MOMCConnectionDocRealm _doc;
	private static m5ZapTextController _controller;

	@BeforeAll
	static void start() throws Exception {
		_doc = ProgramHarness.startConnected("admin", "admin");
		_controller = PluginTestSupport.controller(_doc, m5ZapTextPlugin.class, m5ZapTextController.class);
	}

	@Test
	void selectedTextIsZappedIntoTheChosenFieldOfTheRecord() throws Exception {
		// Record 3 becomes the current record, so the zap has a record to write into; its slug is
		// read back from that record at the end.
		PluginTestSupport.select(_controller.getWindowController(), 3);
		MOMCZapToFieldController zap = _controller.getZapToFieldController();
		// Offsets 7 to 18 of "at the Quay Street pier" select the 11 characters "Quay Street",
		// which is the value the slug field is expected to receive.
		JTextField text = selected("at the Quay Street pier", 7, 18);
		ProgramHarness.onEdt(() -> { zap.setActiveTextComponent(text); return null; });
		// The menu item for the slug field is polled through item() until it appears, because the
		// zap menu may not be filled yet when this runs.
		JMenuItem slugItem = ProgramHarness.waitFor(() -> item(zap, "slug"));
		ProgramHarness.onEdt(() -> { zap.zapToField(slugItem); return null; });
		assertEquals("Quay Street", zap.getCurrentRecordInfo().record().stringValueForField("slug"));
	}

	@Test
	void theCaseOfTheSelectionChanges() throws Exception {
		// Offsets 0 to 9 cover only "lights of". Title case therefore capitalises those two words
		// and leaves "the harbour" as typed, which the next assertion shows.
		JTextField text = selected("lights of the harbour", 0, 9);
		ProgramHarness.onEdt(() -> {
			_controller.getChangeCaseController().setActiveTextComponent(text);
			_controller.changeTextToTitleCase(null);
			return null;
		});
		assertEquals("Lights Of the harbour", text.getText());
		// The whole text is selected again first, so upper case applies to every character and not
		// only to the earlier range.
		ProgramHarness.onEdt(() -> { text.select(0, text.getText().length()); _controller.changeTextToUpperCase(null); return null; });
		assertEquals("LIGHTS OF THE HARBOUR", text.getText());
	}

	@Test
	void shiftF2InsertsTheTextOfTheF2Macro() throws Exception {
		MOMCInsertMacroTextController macros = _controller.getInsertMacroTextController();
		// An empty selection at offset 7, the end of "Photo: ", puts the caret there, so the macro
		// text is inserted and nothing is replaced.
		JTextField text = selected("Photo: ", 7, 7);
		ProgramHarness.onEdt(() -> {
			// The text is stored under the key "F2" before the keystroke. Shift+F2 then looks the
			// text up by that key.
			macros.getKeyboardMacroPrefsStorage().setCurrentValueForKey("F2", "Anna Hansen");
			macros.setActiveTextComponent(text);
			macros.processMacroKeystroke(KeyStroke.getKeyStroke(KeyEvent.VK_F2, KeyEvent.SHIFT_DOWN_MASK));
			return null;
		});
		assertEquals("Photo: Anna Hansen", text.getText());
	}

	@Test
	void aMacroTypedInPreferencesAndConfirmedWithOkIsStoredAndInsertedByItsShortcut() throws Exception {
		MOMCPreferencesWindowController prefs = _doc.preferencesWindowController();
		// The Macros pane is looked up in the preferences window by its title and its expected
		// class.
		MOMCKeyboardMacroPrefsContainer panel = PluginTestSupport.preferencePane(prefs, "Macros", MOMCKeyboardMacroPrefsContainer.class);
		// typed into the F3 field, then OK while the field still has the focus
		ProgramHarness.onEdt(() -> {
			((MOExpandableTextArea) panel.getFkeyTextPanes().get("F3")).setText("Harbour Office");
			((MOMCApplyCancelOkPreferencesPane) prefs.getActivePreferencesPane()).okButton().doClick();
			return null;
		});
		// The value is read straight from the preferences node with a null default, so a null
		// result means OK did not commit the text typed into the F3 pane.
		assertEquals("Harbour Office", _controller.getKeyboardMacroPrefsController().getKeyboardMacroPrefsNode().get("F3", null));
		// Offset 6 is the end of "Desk: ", so the F3 text is expected to be appended there.
		JTextField text = selected("Desk: ", 6, 6);
		ProgramHarness.onEdt(() -> {
			MOMCInsertMacroTextController macros = _controller.getInsertMacroTextController();
			macros.setActiveTextComponent(text);
			macros.processMacroKeystroke(KeyStroke.getKeyStroke(KeyEvent.VK_F3, KeyEvent.SHIFT_DOWN_MASK));
			return null;
		});
		assertEquals("Desk: Harbour Office", text.getText());
	}

	@Test
	void textLongerThanTheFieldIsNotZapped() throws Exception {
		PluginTestSupport.select(_controller.getWindowController(), 3);
		MOMCZapToFieldController zap = _controller.getZapToFieldController();
		// The field's value is kept before the attempt so the test can show that a refused zap
		// leaves the record as it was.
		String before = zap.getCurrentRecordInfo().record().stringValueForField("cbyline280");
		// A string of 65 characters is more than the cbyline280 field takes, so the call must
		// throw ParseException instead of writing a shortened value.
		assertThrows(ParseException.class, () -> zap.zapTextToFieldInRecord("x".repeat(65), "cbyline280", zap.getCurrentRecordInfo()));
		assertEquals(before, zap.getCurrentRecordInfo().record().stringValueForField("cbyline280"));
	}

	/**
	 * Creates and selects the field on the event dispatch thread. Start and end are character
	 * offsets, and equal offsets give a bare caret.
	 */
	private static JTextField selected(String text, int start, int end) throws Exception {
		return ProgramHarness.onEdt(() -> { JTextField f = new JTextField(text); f.select(start, end); return f; });
	}

	/**
	 * Walks the zap menu's items and returns the first whose mapped object is a field config with
	 * the given field name. Null items, such as separators, are skipped before the lookup. It
	 * returns null when the menu is missing or has no match, which lets waitFor keep polling.
	 */
	private static JMenuItem item(MOMCZapToFieldController zap, String field) {
		JMenu menu = _controller.getZapToFieldMenu();
		for (int i = 0; menu != null && i < menu.getItemCount(); i++) {
			JMenuItem item = menu.getItem(i);
			Object config = (item == null) ? null : zap.getMenuUpdater().objectForMenuItem(item);
			if (config instanceof MOMCMetadataFieldConfig && field.equals(((MOMCMetadataFieldConfig) config).fieldName())) {
				return item;
			}
		}
		return null;
	}
}
