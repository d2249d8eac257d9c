/*
 * Exercises the input plugin's controller against an archive that is started once, as the
 * administrator, for the whole class. The tests send a temporary text file through the
 * send-options panel, replace the file of a selected record, check which commands are enabled with
 * and without a selection, and confirm a guest's upload is refused. Each test gets its controller
 * through PluginTestSupport, runs UI actions on the event dispatch thread through
 * ProgramHarness.onEdt, and then checks the archive's record files or the text on screen.
 */
package com.dalnefen.merlin.client.m5InputUI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;

import java.io.File;
import java.nio.file.Files;

import jobs.PluginTestSupport;
import jobs.ProgramHarness;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** P013: sending files to the archive's input queues and replacing a record's file. */
class InputUITest {
	/**
	 * Administrator connection shared by every test. Only the guest test uses a connection of its
	 * own.
	 */
	private static MOMCConnectionDocRealm _admin;

	@BeforeAll
	static void start() throws Exception {
		_admin = ProgramHarness.startConnected("admin", "admin");
	}

	/**
	 * Each test passes the connection it acts as, so the guest test gets a controller tied to the
	 * guest's connection rather than the administrator's.
	 */
	private static m5InputUIController controller(MOMCConnectionDocRealm doc) throws Exception {
		return PluginTestSupport.controller(doc, m5InputUIPlugin.class, m5InputUIController.class);
	}

	/**
	 * The random middle of the temp file's name makes story.getName() unique. Later checks rely on
	 * that to find the file in the record or in the archive's images folder.
	 */
	private static File story(String text) throws Exception {
		File story = Files.createTempFile("tide", ".txt").toFile();
		Files.write(story.toPath(), text.getBytes("UTF-8"));
		return story;
	}

	@Test
	void aFileSentThroughTheOptionsSheetBecomesARecord() throws Exception {
		m5InputUIController controller = controller(_admin);
		File story = story("High tide at 06:12.");
		// The id is taken before the send, so it identifies the record that this send creates.
		long id = PluginTestSupport.nextRecordId();
		// presentSendToMerlinOptionsForFiles returns nothing, so the lambda returns null to give
		// onEdt a result.
		ProgramHarness.onEdt(() -> { controller.presentSendToMerlinOptionsForFiles(new File[] { story }); return null; });
		MOMCSendToMerlinOptionsPanel panel = controller.getSendOptionsController().getOptionsPanel();
		assertEquals("Default", panel.getDefaultInputTarget().getName());
		ProgramHarness.onEdt(() -> { panel.getSendButton().doClick(); return null; });
		String record = PluginTestSupport.recordFileWith(id, "High tide");
		// The whole record text is the failure message, so a mismatch shows every stored field.
		assertTrue(record.contains("datatype=TEXT") && record.contains("cobject205=" + story.getName()), record);
	}

	@Test
	void replacingTheSelectedRecordsFileStoresTheNewFileAsANewRevision() throws Exception {
		m5InputUIController controller = controller(_admin);
		PluginTestSupport.select(controller.getWindowController(), 3);
		// replaceFile becomes enabled only once the selection of record 3 has taken effect, so the
		// replacement waits for it.
		assertTrue(ProgramHarness.waitFor(() -> controller.validateMessage("replaceFile")));
		File market = ProgramHarness.archive().resolve("images/market.jpg").toFile();
		ProgramHarness.onEdt(() -> { controller.replaceFileForRecord(market, controller.getCurrentSelection().record()); return null; });
		// Replacing with market.jpg is expected to store market-2.jpg as the hires file and raise
		// the revision count to 2.
		String record = PluginTestSupport.recordFileWith(3, "hires=images/market-2.jpg");
		assertTrue(record.contains("revcount=2"), record);
	}

	@Test
	void replacingNeedsASelectedRecord() throws Exception {
		m5InputUIController controller = controller(_admin);
		// Selecting no ids leaves nothing selected. replaceFile must then be disabled, while
		// sendFileToMerlin, which needs no record, stays enabled.
		PluginTestSupport.select(controller.getWindowController());
		assertFalse(ProgramHarness.onEdt(() -> controller.validateMessage("replaceFile")));
		assertTrue(ProgramHarness.onEdt(() -> controller.validateMessage("sendFileToMerlin")));
	}

	@Test
	void aUserWithoutTheUploadPrivilegeIsRefused() throws Exception {
		m5InputUIController controller = controller(PluginTestSupport.connectAs("guest", "guest"));
		File story = story("Guest notes.");
		// Calls the upload directly, skipping the options panel, with the guest's default input
		// target and an empty options map.
		ProgramHarness.onEdt(() -> { controller.startUploadToQueue(new File[] { story },
			controller.connection().inputManager().getDefaultInputTarget(), new java.util.HashMap()); return null; });
		assertTrue(ProgramHarness.waitFor(() -> ProgramHarness.showsText("The server refused to accept the file.")));
		// Besides the message, the refused file must not have been copied into the archive's
		// images folder.
		assertFalse(Files.exists(ProgramHarness.archive().resolve("images/" + story.getName())));
	}
}
