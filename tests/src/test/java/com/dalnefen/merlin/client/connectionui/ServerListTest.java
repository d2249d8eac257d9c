/*
 * Edits the saved server list through the New Connection controller, then checks what a fresh
 * preferences object reads back. Two servers are added and the first is edited, then the second is
 * removed. terminate stands for quitting and makes the list be written, so the result is read from
 * preferences rather than from the controller. Only the renamed server must remain, and it must
 * also be the last selected server.
 */
package com.dalnefen.merlin.client.connectionui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalnefen.merlin.client.kernel.MOMCAppRealm;
import com.dalnefen.merlin.core.MOMCServerInfo;

import jobs.ProgramHarness;
import com.dalnefen.merlin.core.MOMCServerInfoInterface;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Servers are added, edited and removed in the New Connection window, and the list is kept. */
class ServerListTest {
	@Test
	void addEditRemoveAndTheListIsKeptBetweenRuns() throws Exception {
		MOMCAppRealm app = ProgramHarness.start();
		MOMCConnectionUIPlugin plugin = (MOMCConnectionUIPlugin) app.pluginManager().pluginWithName(MOMCConnectionUIPlugin.class.getName());
		MOMCNewConnectionController controller = (MOMCNewConnectionController) plugin.connectionController();
		MOMCServerInfo archive = new MOMCServerInfo("Archive", "localhost", 8080, "admin");
		MOMCServerInfo spare = new MOMCServerInfo("Spare", "localhost", 8081, "guest");
		MOMCServerInfo renamed = new MOMCServerInfo("Archive 2", "localhost", 8082, "admin");

		// All edits, the save and the read-back run in one onEdt block, so they happen on the
		// event thread in this order and the read sees the saved list.
		String[] kept = ProgramHarness.onEdt(() -> {
			controller.addInfo(archive, 0);
			controller.addInfo(spare, 1);
			// Index 0 holds "Archive" at this point; the assertion below expects the edit to leave
			// "Archive 2" there with port 8082.
			controller.editInfo(renamed, 0);
			controller.removeInfo(spare);
			controller.terminate(); // what quitting does: the list is saved
			// A new MOMCConnectionPreferences reads the stored list, so a list that was edited but
			// never saved would fail here; only the server names are compared.
			return Arrays.stream(new MOMCConnectionPreferences(app).checkOutServerList())
				.map(MOMCServerInfoInterface::serverName).toArray(String[]::new);
		});
		assertArrayEquals(new String[] {"Archive 2"}, kept);
		// The port identifies the entry: 8082 belongs only to the edited "Archive 2", not to the
		// original 8080 or the removed 8081.
		MOMCServerInfoInterface last = ProgramHarness.onEdt(() -> new MOMCConnectionPreferences(app).getLastSelectedServer());
		assertEquals(8082, last.httpPort().intValue());
	}
}
