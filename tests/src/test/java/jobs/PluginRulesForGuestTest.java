/*
 * Checks what a guest connection receives from systemwide settings an administrator made. Before
 * the program starts as guest, a custom menu item is appended to the default UI preferences, and
 * the colour-coding preferences are rewritten with one rule on the slug field. The tests then find
 * the menu item in the File menu but no Menu Items pane. They find the slug colour code applied
 * but no contexts the guest may edit, and batch edit, rights and corrections all disabled. Every
 * test reads the shared document and window that connect sets.
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.dalnefen.app.MOJMenuBar;
import com.dalnefen.merlin.client.batcheditui.MOMCBatchEditUIController;
import com.dalnefen.merlin.client.batcheditui.MOMCBatchEditUIPlugin;
import com.dalnefen.merlin.client.kernel.MOMCAbstractDocWindowPlugin;
import com.dalnefen.merlin.client.kernel.MOMCAppRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindowController;
import com.dalnefen.merlin.client.kernel.MOMCPreferencesPaneInterface;
import com.dalnefen.merlin.client.m5ColorCodeUI.m5ColorCodeUIController;
import com.dalnefen.merlin.client.m5ColorCodeUI.m5ColorCodeUIPlugin;
import com.dalnefen.merlin.client.m5CorrectionsUI.m5CorrectionsUIController;
import com.dalnefen.merlin.client.m5CorrectionsUI.m5CorrectionsUIPlugin;

import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules the plugin jobs of 002, 008, 009 and 010 rest on, for a user without edit privileges:
 * menu items and colour codes an administrator set for all users (the systemwide group "$") reach
 * this user; editing, corrections and the administrators' panes do not.
 */
class PluginRulesForGuestTest {
	/**
	 * The guest's document, used to find plugins' controllers and the preferences window.
	 */
	private static MOMCConnectionDocRealm _doc;
	private static MOMCConnectionDocWindowController _window;

	@BeforeAll
	static void connect() throws Exception {
		Path prefs = ProgramHarness.archive().resolve("prefs/default");
		// APPEND keeps the sample archive's existing UI settings and adds one menu definition at
		// index 0.
		Files.writeString(prefs.resolve("UI.properties"), "/CUSTOMMENUS/MENUDEFS/0.MARKUP=<parentmenupath></parentmenupath>"
			+ "<isenabled>true</isenabled><activemode>all</activemode><menutext>Picture Desk</menutext>"
			+ "<urlformat>\"http://localhost/desk\"</urlformat><menushortcut></menushortcut>\n", StandardOpenOption.APPEND);
		// Without options, writeString creates or truncates the file, so this colour-coding setup
		// replaces any the archive had.
		Files.writeString(prefs.resolve("COLORCODING.properties"), "/COLORCODES.USELEGACY=false\n/COLORCODES.NUMCOLORCODEFIELDS=1\n"
			+ "/COLORCODES/FIELDS/0.FIELD=slug\n/COLORCODES/FIELDS/0.SHAPE=circle\n/COLORCODES/FIELDS/0.NUMVALUEMATCHES=1\n"
			+ "/COLORCODES/FIELDS/0/VALUEMATCHES/0.CONDITION=QUAY\n/COLORCODES/FIELDS/0/VALUEMATCHES/0.COLORINDEX=2\n"
			+ "/COLORCODES/FIELDS/0/VALUEMATCHES/0.WHOLEWORDMATCH=false\n");
		// Connecting after both writes, so the program reads the settings at start.
		_doc = ProgramHarness.startConnected("guest", "guest");
		_window = (MOMCConnectionDocWindowController) ProgramHarness.window(MOMCConnectionDocWindow.class).getWindowController();
		// Repeats select all until records are fetched and selected, so the disabled commands
		// below are not down to an empty selection.
		ProgramHarness.waitFor(() -> { _window.selectAll(null); return !_window.getAllSelectedRecordInfos().isEmpty(); });
	}

	@Test
	void menuItemsOfTheAdministratorAppearButNotTheirPane() throws Exception {
		assertNotNull(ProgramHarness.waitFor(() -> {
			// The menu bar is looked up again on each poll, since the custom item may arrive after
			// the window shows.
			JMenu file = ((MOJMenuBar) _window.getConnectionDocWindow().getJMenuBar()).getMenuWithName("file");
			// Opening the menu fills it; clearing the selected path then closes it again before
			// its items are read.
			file.doClick();
			MenuSelectionManager.defaultManager().clearSelectedPath();
			for (Component c : file.getMenuComponents()) {
				// The text is trimmed before comparing, because the item's text may carry
				// surrounding spaces.
				if (c instanceof JMenuItem && ((JMenuItem) c).getText().trim().equals("Picture Desk")) {
					return c;
				}
			}
			return null;
		}));
		// The administrators' pane for editing menu items must not be offered to the guest.
		assertFalse(ProgramHarness.onEdt(() -> paneNames().contains("Menu Items")));
	}

	@Test
	void serverColourCodesApplyButOnlyAdministratorsEditThem() throws Exception {
		m5ColorCodeUIController colors = (m5ColorCodeUIController) controller(m5ColorCodeUIPlugin.class);
		// The first colour-code field of the applied configuration is the slug field from the
		// systemwide rule.
		assertEquals("slug", ProgramHarness.onEdt(() ->
			colors.getColorCodeThumbnailEnhancement().getConfigContext().getColorCodeFields()[0].getFieldConfig().fieldName()));
		// No context keys means the guest's preference manager offers no colour codes to edit.
		assertEquals(0, ProgramHarness.onEdt(() -> colors.getColorCodePrefsManager().getContextKeys().length));
	}

	@Test
	void withoutEditPrivilegesRecordsCannotBeBatchEditedOrCorrected() throws Exception {
		MOMCBatchEditUIController batch = (MOMCBatchEditUIController) controller(MOMCBatchEditUIPlugin.class);
		m5CorrectionsUIController corrections = (m5CorrectionsUIController) controller(m5CorrectionsUIPlugin.class);
		// Both batch commands are validated with records selected, so a false result comes from
		// missing edit privileges.
		assertFalse(ProgramHarness.onEdt(() -> batch.validateMessage("batchEditRecords")));
		assertFalse(ProgramHarness.onEdt(() -> batch.validateMessage("setRightsForSelectedRecords")));
		assertFalse(ProgramHarness.onEdt(() -> corrections.canEditCorrections()));
	}

	/**
	 * Finds the plugin by its class name in the app's plugin manager and waits, for up to 30
	 * seconds, until it has made a controller for the guest document. It returns the first such
	 * controller.
	 */
	private static Object controller(Class<? extends MOMCAbstractDocWindowPlugin> pluginClass) throws Exception {
		MOMCAbstractDocWindowPlugin plugin = (MOMCAbstractDocWindowPlugin) ((MOMCAppRealm) _doc.root()).pluginManager()
			.pluginWithName(pluginClass.getName());
		return ProgramHarness.waitFor(() -> plugin.getControllersForDocument(_doc).length > 0 ? plugin.getControllersForDocument(_doc)[0] : null);
	}

	/**
	 * Collects the names of the preference panes offered to this document; callers run it on the
	 * Swing thread.
	 */
	private static List<String> paneNames() {
		List<String> names = new ArrayList<>();
		for (MOMCPreferencesPaneInterface pane : _doc.preferencesWindowController().getPreferencePanes()) {
			names.add(pane.getName());
		}
		return names;
	}
}
