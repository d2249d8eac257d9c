/*
 * Tests the record-link plugin by selecting records in the main window, calling the link, unlink
 * and browse actions on its controller, and reading each record's properties file. There the links
 * appear as a line "REFS: " followed by the other record ids. All tests share one controller, and
 * links that one test leaves in the archive remain for the others. Only the guest test is pinned
 * to run last.
 */
package com.dalnefen.merlin.client.recordlinkui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.views.MOMCOptionalWarningMessagePanel;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;

import java.nio.file.Files;

import jobs.PluginTestSupport;
import jobs.ProgramHarness;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** P030: linking, unlinking and browsing linked records (links live in each record's museage field). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RecordLinkUITest {
	private static MOMCRecordLinkUIController _controller;

	@BeforeAll
	static void start() throws Exception {
		MOMCConnectionDocRealm doc = ProgramHarness.startConnected("admin", "admin");
		_controller = PluginTestSupport.controller(doc, MOMCRecordLinkUIPlugin.class, MOMCRecordLinkUIController.class);
	}

	/**
	 * Returns the text after "museage=" up to the next newline, or an empty string when the record
	 * file has no such line.
	 */
	private static String usage(long id) throws Exception {
		String file = new String(Files.readAllBytes(ProgramHarness.archive().resolve("records/" + id + ".properties")), "UTF-8");
		int at = file.indexOf("museage=");
		return at < 0 ? "" : file.substring(at + "museage=".length(), file.indexOf('\n', at));
	}

	@Test
	void linkingTheSelectedRecordsLinksEachToTheOthersAndUndoRemovesTheLinks() throws Exception {
		PluginTestSupport.select(_controller.getWindowController(), 2, 3);
		// With two records selected, validation must allow linking.
		assertTrue(ProgramHarness.onEdt(() -> _controller.validateMessage("linkRecords")));
		ProgramHarness.onEdt(() -> { _controller.linkRecords(null); return null; });
		// Each record of the pair lists the other one.
		PluginTestSupport.recordFileWith(2, "museage=REFS: 3");
		PluginTestSupport.recordFileWith(3, "museage=REFS: 2");

		// Undo of the link should clear both records' lines, which the test polls for.
		ProgramHarness.onEdt(() -> { _controller.undoManager().undo(); return null; });
		assertTrue(ProgramHarness.waitFor(() -> usage(2).isEmpty() && usage(3).isEmpty()));
	}

	@Test
	void unlinkingARecordTakesItOutOfItsGroup() throws Exception {
		PluginTestSupport.select(_controller.getWindowController(), 1, 4, 6);
		ProgramHarness.onEdt(() -> { _controller.linkRecords(null); return null; });
		// Linking records 1, 4 and 6 makes each list the other two, so record 6 reads "REFS: 1 4".
		PluginTestSupport.recordFileWith(6, "museage=REFS: 1 4");

		PluginTestSupport.select(_controller.getWindowController(), 4);
		// Validation is polled because the new selection of record 4 may not have reached the
		// controller yet.
		assertTrue(ProgramHarness.waitFor(() -> _controller.validateMessage("unlinkRecords")));
		ProgramHarness.onEdt(() -> { _controller.unlinkRecords(null); return null; });
		ProgramHarness.onEdt(() -> {
			((MOMCOptionalWarningMessagePanel) _controller.getWarningMessagePanelController().getMessagePanel()).getOkButton().doClick();
			return null;
		});
		// Unlinking record 4 empties its own line and removes 4 from records 1 and 6, which stay
		// linked only to each other.
		assertTrue(ProgramHarness.waitFor(() -> usage(4).isEmpty() && usage(1).equals("REFS: 6") && usage(6).equals("REFS: 1")));
	}

	@Test
	void browsingShowsTheSelectedRecordWithTheRecordsItIsLinkedTo() throws Exception {
		PluginTestSupport.select(_controller.getWindowController(), 5, 7);
		ProgramHarness.onEdt(() -> { _controller.linkRecords(null); return null; });
		PluginTestSupport.recordFileWith(5, "museage=REFS: 7");
		PluginTestSupport.select(_controller.getWindowController(), 5);
		assertTrue(ProgramHarness.waitFor(() -> _controller.validateMessage("browseLinkedRecords")));

		// Browsing replaces the window's database view with a link view, which the test waits for.
		ProgramHarness.onEdt(() -> { _controller.browseLinkedRecords(null); return null; });
		MOMCRecordLinkDatabaseView view = ProgramHarness.waitFor(() -> _controller.getWindowController().getDatabaseView() instanceof MOMCRecordLinkDatabaseView
			? (MOMCRecordLinkDatabaseView) _controller.getWindowController().getDatabaseView() : null);
		MOMCRecordSetInterface linked = view.getRecordSet();
		// The link view holds record 5 together with the record it is linked to, 7: two records.
		assertEquals(2, linked.size());
		assertTrue(ProgramHarness.waitFor(() -> _controller.getWindowController().title().contains("Links to Merlin ID 5")));
		// The window returns to browsing so that later tests see the normal database view.
		ProgramHarness.onEdt(() -> { _controller.getWindowController().browseDatabase(null); return null; });
	}

	@Test
	void linkedRecordsCarryTheLinkBadge() throws Exception {
		PluginTestSupport.select(_controller.getWindowController(), 5, 7);
		ProgramHarness.onEdt(() -> { _controller.linkRecords(null); return null; });
		PluginTestSupport.recordFileWith(7, "museage=REFS: 5");
		MOMCFetchedRecordCache cache = _controller.getWindowController().fetchedRecordCache();
		// Builds the thumbnail badge for the window and checks it against renderables taken from
		// the window's fetched record cache.
		MOMCRecordLinkThumbnailEnhancement badge = new MOMCRecordLinkThumbnailEnhancement(_controller.getWindowController());
		// Record 7 has just been linked, so its badge is polled until it is drawn.
		assertTrue(ProgramHarness.waitFor(() -> badge.shouldDrawIconForRenderable(cache.infoForRecordIdentifier(7).getRenderable())));
		// Record 2 is expected to have no links here; this negative check runs once rather than
		// being polled.
		assertFalse(ProgramHarness.onEdt(() -> badge.shouldDrawIconForRenderable(cache.infoForRecordIdentifier(2).getRenderable())));
	}

	/** Last: the guest's window then stays in front. */
	@Test
	@Order(Integer.MAX_VALUE)
	void aSingleRecordCannotBeLinkedAndAUserWithoutTheLinkPrivilegeChangesNoLinks() throws Exception {
		PluginTestSupport.select(_controller.getWindowController(), 2);
		// A single selected record cannot be linked.
		assertFalse(ProgramHarness.onEdt(() -> _controller.validateMessage("linkRecords")));

		MOMCConnectionDocRealm guestDoc = PluginTestSupport.connectAs("guest", "guest");
		MOMCRecordLinkUIController guest = PluginTestSupport.controller(guestDoc, MOMCRecordLinkUIPlugin.class, MOMCRecordLinkUIController.class);
		PluginTestSupport.select(guest.getWindowController(), 2, 4);
		ProgramHarness.onEdt(() -> { guest.linkRecords(null); return null; });
		// The guest's refused link gives nothing to wait for, so a fixed two-second pause comes
		// before the files are read.
		Thread.sleep(2000);
		assertEquals("", usage(2));
		// Record 2 must still have no museage line, and record 4 must not list 2.
		assertFalse(usage(4).contains("2"));
	}
}
