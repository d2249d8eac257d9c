/*
 * Drives the find and replace plugin as admin, with edit mode turned on in the main window. Each
 * test selects records, opens the find panel through the controller's find, fills in both texts
 * with type, and runs findNext, replace or replaceAll. It then closes the dialog, saves, and reads
 * the record's properties file to check what reached the archive. setActiveTextComponent, called
 * before find, chooses the scope: an editor limits the search to that field, while null spreads it
 * over the fields of all selected records. The realm, controller and window are static and shared,
 * and no two tests change the same record.
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnefen.app.MONotification;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindowController;
import com.dalnefen.merlin.client.m5FindAndReplaceUI.MOMCClientFindPanel;
import com.dalnefen.merlin.client.m5FindAndReplaceUI.MOMCClientFindPanelWindowController;
import com.dalnefen.merlin.client.m5FindAndReplaceUI.m5FindAndReplaceUIController;
import com.dalnefen.merlin.client.m5FindAndReplaceUI.m5FindAndReplaceUIPlugin;
import com.dalnefen.merlin.client.views.MOMCTextEditor;
import com.dalnefen.merlin.core.MOMCRecordInterface;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** P011 (011_m5FindAndReplaceUI): find/replace in the field being edited and across the fields of the selected records. */
class FindAndReplaceTest {
	private static MOMCConnectionDocRealm _doc;
	private static m5FindAndReplaceUIController _controller;
	private static MOMCConnectionDocWindowController _window;

	@BeforeAll
	static void connect() throws Exception {
		_doc = ProgramHarness.startConnected("admin", "admin");
		_controller = PluginTestSupport.controller(_doc, m5FindAndReplaceUIPlugin.class, m5FindAndReplaceUIController.class);
		_window = (MOMCConnectionDocWindowController) _controller.getWindowController();
		PluginTestSupport.frontByHand(_controller);
		// Edit mode is turned on once for all tests, since each one replaces text in record
		// fields.
		ProgramHarness.onEdt(() -> { _window.setEditingEnabled(true); return null; });
	}

	@Test
	void findAndReplaceInTheFieldBeingEdited() throws Exception {
		select(1);
		// Waits for the showing field editor whose text contains "storm", found by fieldEditor's
		// depth-first search.
		MOMCTextEditor editor = ProgramHarness.waitFor(() -> fieldEditor(_window.getConnectionDocWindow(), "storm"));
		MOMCClientFindPanelWindowController find = _controller.getFindWindowController();
		// what the focus monitor passes on when the user clicks into the field
		ProgramHarness.onEdt(() -> { find.setActiveTextComponent(editor); _controller.find(null); return null; });
		// With an editor set as the active component, the search stays inside it.
		assertFalse(ProgramHarness.onEdt(find::isSearchingBeyondTheActiveTextComponent));

		ProgramHarness.onEdt(() -> {
			// findNext selects the first "storm" in the editor, and replace puts "gale" in its
			// place; saving then writes the edited record to the archive.
			type(find.getClientFindPanel(), "storm", "gale");
			find.findNext(null);
			assertEquals("storm", editor.getSelectedText());
			find.replace(null);
			find.close(find.getFindDialog());
			_doc.saveDocument(null);
			return null;
		});
		ProgramHarness.waitFor(() -> record(1).contains("after the gale."));
	}

	@Test
	void replaceAllInTheFieldsOfTheSelectedRecords() throws Exception {
		select(2, 3);
		PluginTestSupport.frontByHand(_controller);
		// Revealed is registered for the main window's reveal notifications; the final check
		// expects record 2, the first match.
		Revealed revealed = new Revealed();
		MOMCClientFindPanelWindowController find = _controller.getFindWindowController();
		ProgramHarness.onEdt(() -> {
			_doc.root().notificationManager().addListener(revealed);
			// A null active component makes the search cover the fields of the selected records,
			// which is why the panel counts 2.
			find.setActiveTextComponent(null);
			_controller.find(null);
			MOMCClientFindPanel panel = find.getClientFindPanel();
			panel.setAdvancedFindSettingsVisible(true);
			assertEquals(2, panel.getSelectedItemCount());
			type(panel, "quay", "harbourside");
			find.findNext(null);
			// The first match is found in record 2, whose name the advanced settings show.
			assertEquals("Merlin ID: 2", panel.getAdvancedFindSettingsPanel().getMatchRecordNameLabel().getText());
			find.replaceAll(null);
			find.close(find.getFindDialog());
			_doc.saveDocument(null);
			// The listener is removed inside the same event-thread block, so later tests do not
			// update it.
			_doc.root().notificationManager().removeListener(revealed);
			return null;
		});
		// replaceAll changed two fields of record 2, the heading and the slug, while record 3,
		// though selected, held no "quay" and is left without "harbourside".
		ProgramHarness.waitFor(() -> record(2).contains("mhead2105=Saturday market on the harbourside\n")
			&& record(2).contains("slug=harbourside-MARKET\n"));
		assertFalse(record(3).contains("harbourside"));
		assertEquals(2L, revealed.record.identifier());
	}

	@Test
	void replaceAllInThePlainDateFieldKeepsTheNewDate() throws Exception {
		select(6);
		PluginTestSupport.frontByHand(_controller);
		MOMCClientFindPanelWindowController find = _controller.getFindWindowController();
		ProgramHarness.onEdt(() -> {
			find.setActiveTextComponent(null);
			_controller.find(null);
			MOMCClientFindPanel panel = find.getClientFindPanel();
			panel.setAdvancedFindSettingsVisible(true);
			assertEquals(1, panel.getSelectedItemCount());
			// the day of Date Created (2024-03-14), in whatever way the date is shown in the match field
			type(panel, "14", "15");
			find.replaceAll(null);
			// The status reports one replacement for the single selected record.
			assertEquals("1 replaced", panel.getStatusMessageLabel().getText());
			find.close(find.getFindDialog());
			_doc.saveDocument(null);
			return null;
		});
		// The file keeps the date in year-month-day form with the new day, so the replacement in
		// the shown date is turned back into a stored date.
		ProgramHarness.waitFor(() -> record(6).contains("datecr255=2024-03-15\n"));
	}

	@Test
	void replaceAllWithNothingRemovesALetterThatComesTwiceInARow() throws Exception {
		select(7);
		PluginTestSupport.frontByHand(_controller);
		MOMCClientFindPanelWindowController find = _controller.getFindWindowController();
		ProgramHarness.onEdt(() -> {
			find.setActiveTextComponent(null);
			_controller.find(null);
			MOMCClientFindPanel panel = find.getClientFindPanel();
			panel.setAdvancedFindSettingsVisible(true);
			assertEquals(1, panel.getSelectedItemCount());
			// the first "o" of the caption is the doubled one in "looks"
			type(panel, "o", "");
			find.replaceAll(null);
			find.close(find.getFindDialog());
			_doc.saveDocument(null);
			return null;
		});
		// Every "o" is removed, including both letters of a doubled pair: "looks" becomes "lks",
		// not "loks", so removing one match does not make the next one get skipped.
		ProgramHarness.waitFor(() -> record(7).contains("mhead2105=Strm waves ver the nrth mle\n"));
		assertTrue(record(7).contains("capt2120=[0:00] The camera lks alng the nrth mle as the strm builds."), record(7));
	}

	@Test
	void nothingToReplaceSaysNotFound() throws Exception {
		select(3);
		MOMCClientFindPanelWindowController find = _controller.getFindWindowController();
		String status = ProgramHarness.onEdt(() -> {
			find.setActiveTextComponent(null);
			_controller.find(null);
			MOMCClientFindPanel panel = find.getClientFindPanel();
			panel.setAdvancedFindSettingsVisible(true);
			type(panel, "zeppelin", "airship");
			find.replaceAll(null);
			String text = panel.getStatusMessageLabel().getText();
			find.close(find.getFindDialog());
			return text;
		});
		// A text absent from record 3 leaves the status label at "Not found", and nothing is
		// saved.
		assertEquals("Not found", status);
	}

	/** Listens for the main window's request to show a record. */
	public static class Revealed {
		/**
		 * Volatile, since the notification sets it inside the event-thread block and the test
		 * thread reads it afterwards.
		 */
		volatile MOMCRecordInterface record;

		public void revealRecordRequested(MONotification notification) {
			record = (MOMCRecordInterface) notification.info().get("object");
		}
	}

	/** Types the find and replace texts into the panel's fields, as the user does. */
	private static void type(MOMCClientFindPanel panel, String findText, String replaceText) {
		// Each text goes both to the combo box editor and to the panel's own setter, so the shown
		// field and the panel's text agree.
		panel.getFindField().getEditor().setItem(findText);
		panel.setFindText(findText);
		panel.getReplaceField().getEditor().setItem(replaceText);
		panel.setReplaceText(replaceText);
	}

	/** The main window's field editor showing the given text. */
	private static MOMCTextEditor fieldEditor(Container c, String text) throws Exception {
		// Depth-first search that checks each child before descending into it and returns the
		// first match; null when none is found, so the caller's wait goes on.
		for (Component child : c.getComponents()) {
			if (child instanceof MOMCTextEditor && child.isShowing()) {
				MOMCTextEditor editor = (MOMCTextEditor) child;
				if (editor.getDocument().getText(0, editor.getDocument().getLength()).contains(text)) {
					return editor;
				}
			}
			if (child instanceof Container) {
				MOMCTextEditor found = fieldEditor((Container) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Selects the records with the given ids in the main window. */
	private static void select(long... ids) throws Exception {
		PluginTestSupport.selectFromAll(_window, ids);
	}

	private static String record(long id) throws Exception {
		// Reads the record's properties file straight from the archive, so the checks see only
		// what a save has written.
		return Files.readString(ProgramHarness.archive().resolve("records/" + id + ".properties"));
	}
}
