/*
 * Drives the connection controller through four connection attempts against the server the harness
 * runs, and checks what the user sees and whether a document opens. Each controller call runs on
 * the event thread through ProgramHarness.onEdt. The first attempt has an empty user name, the
 * second a wrong password, the third a network address of this machine, and the last the right
 * login. The steps share one app and one port and must stay in this order: the assertion that no
 * document is open depends on no earlier attempt having succeeded, and the last step reads
 * document 0.
 */
package com.dalnefen.merlin.client.connectionui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnefen.merlin.client.kernel.MOMCAppRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.core.MOMCServerInfo;

import jobs.ProgramHarness;

import org.junit.jupiter.api.Test;

/** Connecting from the New Connection window, with a wrong password, no user name, to a network address, and right. */
class ConnectTest {
	@Test
	void badLoginIsRefusedAndAGoodOneOpensTheDocumentWindow() throws Exception {
		MOMCAppRealm app = ProgramHarness.start();
		// The connection controller is reached through the plugin manager by the plugin's class
		// name; both casts fail the test at once if the plugin or controller has another type.
		MOMCNewConnectionController controller = (MOMCNewConnectionController)
			((MOMCConnectionUIPlugin) app.pluginManager().pluginWithName(MOMCConnectionUIPlugin.class.getName())).connectionController();
		// The harness gives the port as text; a non-numeric value throws here and fails the test
		// before any attempt.
		int port = Integer.parseInt(ProgramHarness.port());

		// The user name, the last MOMCServerInfo argument, is empty here, with "admin" as the
		// password.
		ProgramHarness.onEdt(() -> { controller.connectToServer(new MOMCServerInfo("Archive", "localhost", port, ""), "admin"); return null; });
		// There is no text to wait for when the attempt is refused up front, so a fixed second
		// passes before checking that no "Connecting" progress text is showing.
		Thread.sleep(1000);
		assertFalse(ProgramHarness.onEdt(() -> ProgramHarness.showsText("Connecting")));

		ProgramHarness.onEdt(() -> { controller.connectToServer(new MOMCServerInfo("Archive", "localhost", port, "guest"), "wrong"); return null; });
		// The password "wrong" must be refused with the invalid-login text, and no document may be
		// opened.
		assertTrue(ProgramHarness.waitFor(() -> ProgramHarness.showsText("user name or password is invalid")));
		assertEquals(0, app.getDocuments().length);

		// this machine's network address: the stand-in serves loopback addresses only
		java.net.InetAddress lan = java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces()).stream()
			.flatMap(i -> java.util.Collections.list(i.getInetAddresses()).stream()).filter(a -> !a.isLoopbackAddress()).findFirst().orElse(null);
		// When no interface has a non-loopback address, lan is null and this step is skipped, so
		// the test still runs on a machine with no network.
		if (lan != null) {
			ProgramHarness.onEdt(() -> { controller.connectToServer(new MOMCServerInfo("Archive", lan.getHostAddress(), port, "guest"), "guest"); return null; });
			// The same valid login sent to a non-loopback address must be refused with a message
			// naming localhost, again with no document opened.
			assertTrue(ProgramHarness.waitFor(() -> ProgramHarness.showsText("connect to localhost")));
			assertEquals(0, app.getDocuments().length);
		}

		// With the right login the document window must show, and the only document's connection
		// must carry the user name "guest" from this server info.
		ProgramHarness.onEdt(() -> { controller.connectToServer(new MOMCServerInfo("Archive", "localhost", port, "guest"), "guest"); return null; });
		assertTrue(ProgramHarness.window(MOMCConnectionDocWindow.class).isShowing());
		assertEquals("guest", app.getDocuments()[0].connection().serverInfo().username());
	}
}
