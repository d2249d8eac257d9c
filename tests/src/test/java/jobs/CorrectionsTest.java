/*
 * Exercises corrections in one admin connection's window: a correction for one record, one
 * appended to several records, one the archive refuses, and the selection the command needs.
 * connect finds the corrections plugin's controller and brings its window to the front; the tests
 * select records, open the corrections panel through open, type and apply, then read the record's
 * properties file straight from the archive to see what it stored. The selection carries over
 * between tests, so every test selects first.
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindowController;
import com.dalnefen.merlin.client.m5CorrectionsUI.MOMCCorrectionThumbnailEnhancement;
import com.dalnefen.merlin.client.m5CorrectionsUI.MOMCCorrectionsPanel;
import com.dalnefen.merlin.client.m5CorrectionsUI.m5CorrectionsUIController;
import com.dalnefen.merlin.client.m5CorrectionsUI.m5CorrectionsUIPlugin;
import com.dalnefen.merlin.client.views.MOMCThumbnailEnhancementInterface;
import com.dalnefen.views.MOMessagePanel;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** P009 (009_m5CorrectionsUI): a correction for one record, added to many records, and the corrected badge. */
class CorrectionsTest {
	private static MOMCConnectionDocRealm _doc;
	private static m5CorrectionsUIController _controller;
	private static MOMCConnectionDocWindowController _window;

	@BeforeAll
	static void connect() throws Exception {
		_doc = ProgramHarness.startConnected("admin", "admin");
		// The plugin controller of the one document; its window controller is the one used for
		// selections below.
		_controller = PluginTestSupport.controller(_doc, m5CorrectionsUIPlugin.class, m5CorrectionsUIController.class);
		_window = (MOMCConnectionDocWindowController) _controller.getWindowController();
		PluginTestSupport.frontByHand(_controller);
	}

	@Test
	void aCorrectionForOneRecordIsSavedWithTheCorrectedFlag() throws Exception {
		select(1);
		MOMCCorrectionsPanel panel = open();
		assertEquals("Editing correction data for 1 item. (ID: 1)", ProgramHarness.onEdt(() -> panel.getPromptLabel().getText()));
		ProgramHarness.onEdt(() -> {
			panel.getEditor().setText("The boat is the Morning Star.");
			panel.getApplyButton().doClick();
			// Saving sends the applied correction to the archive; the file check below waits for
			// it.
			_doc.saveDocument(null);
			return null;
		});
		// The correction line must come directly before the corrected flag in the file.
		ProgramHarness.waitFor(() -> record(1).contains("correction=The boat is the Morning Star.\ncorrected=true"));
		// the corrected record gets the badge, one never corrected does not
		select(1, 4);
		MOMCCorrectionThumbnailEnhancement badge = ProgramHarness.onEdt(() -> {
			for (MOMCThumbnailEnhancementInterface e : _window.getConnectionDocWindow().thumbnailEnhancementManager().thumbnailEnhancements()) {
				if (e instanceof MOMCCorrectionThumbnailEnhancement) {
					return (MOMCCorrectionThumbnailEnhancement) e;
				}
			}
			return null;
		});
		// Polled, since the badge can follow the save a little later.
		ProgramHarness.waitFor(() -> badge.shouldDrawIconForRenderable(((MOMCFetchedRecordInfo) infos(1).get(0)).getRenderable()));
		assertFalse(ProgramHarness.onEdt(() -> badge.shouldDrawIconForRenderable(((MOMCFetchedRecordInfo) infos(4).get(0)).getRenderable())));
	}

	@Test
	void aCorrectionAddedAfterTheNotesOfManyRecords() throws Exception {
		// Two records, so the prompt speaks of items and lists no ID.
		select(2, 3);
		MOMCCorrectionsPanel panel = open();
		assertEquals("Editing correction data for 2 items.", ProgramHarness.onEdt(() -> panel.getPromptLabel().getText()));
		ProgramHarness.onEdt(() -> {
			panel.getAppendOrPrependPanel().getAppendButton().doClick();
			panel.getEditor().setText("Date checked.");
			panel.getApplyButton().doClick();
			return null;
		});
		// Append mode puts the text at the end of each record's correction, right before the
		// corrected flag.
		ProgramHarness.waitFor(() -> record(2).contains("Date checked.\ncorrected=true") && record(3).contains("Date checked.\ncorrected=true"));
		// An unselected record gets no correction.
		assertFalse(record(4).contains("correction="));
	}

	@Test
	void aCorrectionTheArchiveRefusesForManyRecordsShowsAnError() throws Exception {
		select(6, 7);
		MOMCCorrectionsPanel panel = open();
		ProgramHarness.onEdt(() -> {
			panel.getAppendOrPrependPanel().getAppendButton().doClick();
			// longer than the archive's 1024 characters for a correction
			panel.getEditor().setText("Checked. ".repeat(120));
			panel.getApplyButton().doClick();
			return null;
		});
		MOMessagePanel error = ProgramHarness.waitFor(() -> ProgramJobsTest.showingMessagePanel("An Error Occurred"));
		// The first action button closes the error panel; record 6 must still have no correction.
		ProgramHarness.onEdt(() -> { ((AbstractButton) error.getActionButtons()[0]).doClick(); return null; });
		assertFalse(record(6).contains("correction="));
	}

	@Test
	void correctionsNeedASelection() throws Exception {
		// With no selection the command's validation must say no.
		ProgramHarness.onEdt(() -> { _window.deselectAll(null); return null; });
		assertFalse(ProgramHarness.onEdt(() -> _controller.validateMessage("editCorrections")));
	}

	/** Corrections... on the selection; returns the sheet's panel once it shows. */
	private static MOMCCorrectionsPanel open() throws Exception {
		// The command is checked before it is sent, as a menu would be.
		assertTrue(ProgramHarness.onEdt(() -> _controller.validateMessage("editCorrections")));
		ProgramHarness.onEdt(() -> { _controller.editCorrections(null); return null; });
		MOMCCorrectionsPanel panel = _controller.getCorrectionsPanelController().getCorrectionsPanel();
		// The panel is taken from the panel controller and returned only once it shows.
		ProgramHarness.waitFor(panel::isShowing);
		return panel;
	}

	/**
	 * Empty when the record with the ID is not selected.
	 */
	private static List<Object> infos(long id) {
		List<Object> found = new ArrayList<>();
		for (Object info : _window.getAllSelectedRecordInfos()) {
			if (((MOMCFetchedRecordInfo) info).record().identifier() == id) {
				found.add(info);
			}
		}
		return found;
	}

	/** Selects the records with the given ids in the main window. */
	private static void select(long... ids) throws Exception {
		PluginTestSupport.selectFromAll(_window, ids);
	}

	/**
	 * Reads the record's file in the archive directly, not through the connection.
	 */
	private static String record(long id) throws Exception {
		return Files.readString(ProgramHarness.archive().resolve("records/" + id + ".properties"));
	}
}
