/*
 * Starts the program once, connected as admin, and finds the Trax controller of its window. The
 * tests then check the Trax page addresses the assignment manager builds from the sample archive's
 * settings: for the selected record's assignment, for today's assignments and for the contact
 * search. They also check the contact details shown for a record's byline, the thumbnail badge,
 * and the cases of a record with no Trax id and a name that finds nobody. Every test shares the
 * one controller, so each test that needs a selection makes its own first.
 */
package com.dalnefen.merlin.client.traxui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.core.MOMCAssignmentManagerInterface;
import com.dalnefen.merlin.core.MOMCAssignmentUserInfoInterface;

import java.awt.Rectangle;

import javax.swing.JComponent;

import jobs.PluginTestSupport;
import jobs.ProgramHarness;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * P035: Trax pages and contacts of the sample archive's Trax settings (trax.properties). Opening a page in the
 * browser works on mac and win only (MOUIRealm.openUrlInBrowser, the code's own limit), so the tests stop
 * at the page addresses.
 */
class TraxUITest {
	/**
	 * Set once by start() and shared by all tests, so a selection made in one test is still there
	 * in the next.
	 */
	private static MOMCTraxController _controller;

	@BeforeAll
	static void start() throws Exception {
		MOMCConnectionDocRealm doc = ProgramHarness.startConnected("admin", "admin");
		_controller = PluginTestSupport.controller(doc, MOMCTraxUIPlugin.class, MOMCTraxController.class);
	}

	/**
	 * Looked up through the controller's connection on each call, so it always uses the live
	 * connection of the started program.
	 */
	private static MOMCAssignmentManagerInterface assignments() {
		return _controller.connection().assignmentManager();
	}

	@Test
	void theSelectedRecordsAssignmentOpensAtItsTraxPage() throws Exception {
		PluginTestSupport.select(_controller.getWindowController(), 1);
		// Polled rather than checked once, because the action is valid only after the controller
		// has taken up the selection of record 1.
		assertTrue(ProgramHarness.waitFor(() -> _controller.validateMessage("openInTrax")));
		// The address carries the selected record's assignment id (20240314-07) and the login name
		// admin as ali.
		assertEquals("http://trax.example.com/trax/index.cgi?rq=view&doc=assign&id=20240314-07&ali=admin&f_startup=mclient",
			assignments().getURLForAssignmentIdentifier(_controller.getTraxIDForSelectedRecord()).toString());
	}

	@Test
	void todaysAssignmentsAndTheContactSearchHaveTheirPages() throws Exception {
		assertEquals("http://trax.example.com/trax/index.cgi?rq=list&doc=assign&f_1_a_start=today&f_startup=mclient&ali=admin",
			assignments().getURLForTodaysAssignments().toString());
		assertEquals("http://trax.example.com/trax/index.cgi?rq=search&doc=contact&ali=admin", assignments().getURLForContactSearch().toString());
	}

	@Test
	void theBylinesTraxContactsAreShownAndCanBeEditedInTrax() throws Exception {
		PluginTestSupport.select(_controller.getWindowController(), 1);
		// The content pane serves as the component the user-info display is placed relative to,
		// with a 200 by 200 rectangle at its corner.
		JComponent content = (JComponent) _controller.connectionDocWindow().getContentPane();
		// Runs the Swing call on the event thread; null is returned because onEdt takes a
		// value-returning block.
		ProgramHarness.onEdt(() -> {
			_controller.getUserInfoController().presentUserInfoForRecordRelativeTo(_controller.getSelectedRecordInfo().record(), content,
				new Rectangle(0, 0, 200, 200));
			return null;
		});
		// Waits until the byline contact's e-mail address appears anywhere in the shown UI.
		assertTrue(ProgramHarness.waitFor(() -> ProgramHarness.showsText("ann@example.com")));
		// With false this name finds two users, while in the last test the lowercase name with
		// true finds one.
		MOMCAssignmentUserInfoInterface[] found = assignments().fetchAssignmentUsersWithName("Ann Example", false);
		assertEquals(2, found.length);
		assertEquals("Harbour Gazette", found[0].getFieldValue(MOMCAssignmentUserInfoInterface.U_COMPANY));
		// The user's id (101 here) is boxed and becomes the id parameter of the edit-user address.
		assertEquals("http://trax.example.com/trax/index.cgi?rq=edit&doc=user&id=101&ali=admin&f_startup=mclient",
			assignments().getURLForTraxUserIdentifier(Integer.valueOf(found[0].getId())).toString());
	}

	@Test
	void recordsWithATraxIdCarryTheBadge() throws Exception {
		MOMCTraxThumbnailEnhancement badge = new MOMCTraxThumbnailEnhancement();
		// Polled, because record 1 has to be in the fetched record cache before its renderable can
		// be tested.
		assertTrue(ProgramHarness.waitFor(() -> badge.shouldDrawIconForRenderable(
			_controller.getWindowController().fetchedRecordCache().infoForRecordIdentifier(1).getRenderable())));
		// Record 3 has no Trax id, so no badge is drawn; once the cache holds record 1, a single
		// check on the event thread is enough.
		assertFalse(ProgramHarness.onEdt(() -> badge.shouldDrawIconForRenderable(
			_controller.getWindowController().fetchedRecordCache().infoForRecordIdentifier(3).getRenderable())));
	}

	@Test
	void aRecordWithoutATraxIdCannotBeOpenedAndAnUnknownBylineFindsNobody() throws Exception {
		PluginTestSupport.select(_controller.getWindowController(), 3);
		// Selecting record 3 must disable openInTrax; the wait covers the delay before the new
		// selection takes effect.
		assertTrue(ProgramHarness.waitFor(() -> !_controller.validateMessage("openInTrax")));
		assertEquals(0, assignments().fetchAssignmentUsersWithName("Carl Writer", false).length);
		assertEquals(1, assignments().fetchAssignmentUsersWithName("ann example", true).length);
	}
}
