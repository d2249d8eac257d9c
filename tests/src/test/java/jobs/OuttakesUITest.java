/*
 * Tests the outtakes command as the administrator, with the program started once for the class.
 * With record 1 selected, the command is enabled and the outtakes page lists records 1 and 6 of
 * its collection but no Lighthouse record. Opening that page in a browser ends with a platform
 * error. Record 3 has no outtakes id, so the command stays disabled.
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.m5OuttakesUI.m5OuttakesUIController;
import com.dalnefen.merlin.client.m5OuttakesUI.m5OuttakesUIPlugin;

import java.io.InputStream;
import java.net.URL;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** P017: the outtakes collection of the selected record. */
class OuttakesUITest {
	private static m5OuttakesUIController _controller;

	@BeforeAll
	static void start() throws Exception {
		MOMCConnectionDocRealm doc = ProgramHarness.startConnected("admin", "admin");
		_controller = PluginTestSupport.controller(doc, m5OuttakesUIPlugin.class, m5OuttakesUIController.class);
	}

	@Test
	void theSelectedRecordsOuttakesPageListsTheRecordsOfItsCollection() throws Exception {
		PluginTestSupport.select(_controller.getWindowController(), 1);
		assertTrue(ProgramHarness.onEdt(() -> _controller.validateMessage("openOuttakes")));
		// The page's URL comes from the connection's outtakes manager and is read directly, so its
		// contents can be checked without a browser.
		URL url = _controller.connection().outtakesManager().getOuttakesURLForRecord(_controller.getSelectedRecordInfo().record());
		String page;
		try (InputStream in = url.openStream()) {
			page = new String(in.readAllBytes(), "UTF-8");
		}
		// The page is the failure message, so a failed check shows what it listed.
		assertTrue(page.contains("1: Fishing boat leaves") && page.contains("6: Boats back at their moorings"), page);
		assertFalse(page.contains("Lighthouse"), page);
		// opening a browser is supported on mac and win only (the code's own limit): reported as an error here
		ProgramHarness.onEdt(() -> { _controller.openOuttakes(null); return null; });
		// Polls every showing window until some label or text component shows the error.
		assertTrue(ProgramHarness.waitFor(() -> ProgramHarness.showsText("not supported on this platform")));
	}

	@Test
	void aRecordWithoutAnOuttakesIdHasNoOuttakes() throws Exception {
		// Record 3 has no outtakes id.
		PluginTestSupport.select(_controller.getWindowController(), 3);
		assertFalse(ProgramHarness.onEdt(() -> _controller.validateMessage("openOuttakes")));
	}
}
