/*
 * Starts the program without a connection and checks that the text editor plugin is loaded, that
 * the Edit and Window menus exist, and that the New Connection window is showing.
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnefen.merlin.client.connectionui.window.MOMCNewConnectionWindow;
import com.dalnefen.merlin.client.kernel.MOMCAppRealm;

import org.junit.jupiter.api.Test;

/** The program starts with its plugins and shows the New Connection window. */
class StartTest {
	@Test
	void startShowsTheNewConnectionWindowWithTheMenuBar() throws Exception {
		MOMCAppRealm app = ProgramHarness.start();
		MOMCNewConnectionWindow window = ProgramHarness.window(MOMCNewConnectionWindow.class);
		// The plugin is looked up by its fully qualified class name.
		assertNotNull(app.pluginManager().pluginWithName("com.dalnefen.merlin.client.singleui.texteditor.MOMCTextEditorSinglePlugin"));
		assertTrue(ProgramHarness.onEdt(() -> app.menuManager().getEditMenu() != null && app.menuManager().getWindowMenu() != null));
		assertTrue(window.isShowing());
	}
}
