/*
 * Has an administrator define URL menu items in Preferences and checks how they appear and behave
 * for the user. One admin connection, its main window controller and its preferences window are
 * set up once and shared. define adds and saves an item through the Menu Items pane. fileMenuItem
 * then looks for it by its text in the File menu, and tests poll for it with waitFor. One test
 * checks that the item is stored in the default UI preferences. The other checks that an item for
 * the lead record is enabled only while records are selected, and what clicking it shows.
 */
package com.dalnefen.merlin.client.m5CustomMenusUI.prefspane;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnefen.app.MOJMenuBar;
import com.dalnefen.merlin.client.kernel.MOMCApplyCancelOkPreferencesPane;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindowController;
import com.dalnefen.merlin.client.kernel.MOMCPreferencesWindowController;

import java.awt.Component;
import java.nio.file.Files;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuSelectionManager;

import jobs.PluginTestSupport;
import jobs.ProgramHarness;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** P010 (010_m5CustomMenusUI): an administrator defines URL menu items; users open them for the selection. */
class CustomMenusTest {
	private static MOMCConnectionDocRealm _doc;
	private static MOMCConnectionDocWindowController _window;
	private static MOMCPreferencesWindowController _prefs;

	@BeforeAll
	static void connect() throws Exception {
		_doc = ProgramHarness.startConnected("admin", "admin");
		_window = (MOMCConnectionDocWindowController) ProgramHarness.window(MOMCConnectionDocWindow.class).getWindowController();
		_prefs = _doc.preferencesWindowController();
	}

	@Test
	void aDefinedItemJoinsTheFileMenuAndIsStoredForAllUsers() throws Exception {
		// The URL format is a quoted literal with no placeholders, and it is written to the
		// preferences file exactly as typed, quotes included.
		define("Archive Page", "\"http://localhost/archive\"", false);
		assertNotNull(ProgramHarness.waitFor(() -> fileMenuItem("Archive Page")));
		ProgramHarness.waitFor(() -> Files.readString(ProgramHarness.archive().resolve("prefs/default/UI.properties"))
			.contains("<menutext>Archive Page</menutext><urlformat>\"http://localhost/archive\"</urlformat>"));
	}

	@Test
	void anItemForTheLeadRecordOpensItsUrlWhereThePlatformAllows() throws Exception {
		// The quoted pattern has two placeholders, {0} and {1}, and two names follow it after
		// commas: cimageid and serverinfo.username.
		define("Look Up Record", "\"http://localhost/lookup?id={0}&user={1}\",cimageid,serverinfo.username", true);
		JMenuItem item = ProgramHarness.waitFor(() -> fileMenuItem("Look Up Record"));

		ProgramHarness.onEdt(() -> { _window.deselectAll(null); return null; });
		// With nothing selected there is no lead record, so the item's action must be disabled.
		assertFalse(ProgramHarness.onEdt(() -> item.getAction().isEnabled()));

		// Selection is repeated until at least one record is selected; the action must then be
		// enabled.
		ProgramHarness.waitFor(() -> { _window.selectAll(null); return !_window.getAllSelectedRecordInfos().isEmpty(); });
		assertTrue(ProgramHarness.onEdt(() -> item.getAction().isEnabled()));
		ProgramHarness.onEdt(() -> { item.doClick(); return null; });
		// the code opens browsers only on mac and win; elsewhere the user is told so
		assertTrue(ProgramHarness.waitFor(() -> ProgramHarness.showsText("Opening a URL in a web browser is not supported on this platform.")));
	}

	/** Adds a menu item in Preferences > Menu Items and applies it; the main window comes back to the front. */
	private static void define(String text, String urlFormat, boolean forLeadRecord) throws Exception {
		// Opens the "Menu Items" pane of the preferences window and returns its panel.
		MOMCCustomMenusPrefsPanel panel = PluginTestSupport.preferencePane(_prefs, "Menu Items", MOMCCustomMenusPrefsPanel.class);
		ProgramHarness.onEdt(() -> {
			panel.getAddButton().doClick();
			// Of the items in the list, the one picked is the one for which Component::isShowing
			// holds; this is expected to be the editor that Add just opened.
			MOMCCustomMenusPrefsPanel.CustomMenuListItem editor = PluginTestSupport.find(panel.getCustomMenusList(),
				MOMCCustomMenusPrefsPanel.CustomMenuListItem.class, Component::isShowing);
			editor.getMenuTextControl().setText(text);
			editor.getUrlFormatControl().setText(urlFormat);
			// Choosing lead selection makes the item depend on the selected records; without it
			// the item is defined for no record.
			if (forLeadRecord) {
				editor.getEnableModeControl().getLeadSelectionButton().doClick();
			}
			((MOMCApplyCancelOkPreferencesPane) _prefs.getActivePreferencesPane()).okButton().doClick();
			// with no window manager to do it, the main window is brought back to the front by hand
			_window.getConnectionDocWindow().toFront();
			// Focus is asked for after toFront, so the menu lookups that follow work on the main
			// window.
			_window.getConnectionDocWindow().requestFocus();
			return null;
		});
	}

	/**
	 * Returns null when no item matches, which lets callers keep polling with waitFor until the
	 * new item appears.
	 */
	private static JMenuItem fileMenuItem(String text) {
		JMenu file = ((MOJMenuBar) _window.getConnectionDocWindow().getJMenuBar()).getMenuWithName("file");
		// Clicking selects the File menu as a user opening it would, and clearing the selected
		// path closes it again before its items are read.
		file.doClick();
		MenuSelectionManager.defaultManager().clearSelectedPath();
		for (Component c : file.getMenuComponents()) {
			// Labels are compared after trimming surrounding white space; only JMenuItem entries
			// are checked, so separators are skipped.
			if (c instanceof JMenuItem && ((JMenuItem) c).getText().trim().equals(text)) {
				return (JMenuItem) c;
			}
		}
		return null;
	}
}
