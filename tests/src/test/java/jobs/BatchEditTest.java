/*
 * Drives the batch-edit plugin the way a user would: records are selected in the main window, Edit
 * menu items are clicked, and one-row specifiers are filled into the parameter sheet. Results are
 * checked by reading the record property files in the archive. connect() finds the plugin's
 * controller for the connected document and brings the window to the front; after that every test
 * reselects its own records, because the static state is shared. Swing work goes through onEdt,
 * and anything that happens later is awaited with waitFor polling.
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnefen.app.MOJMenu;
import com.dalnefen.app.MOJMenuBar;
import com.dalnefen.merlin.client.batcheditui.MOMCBatchEditParameterSheetController;
import com.dalnefen.merlin.client.batcheditui.MOMCBatchEditUIController;
import com.dalnefen.merlin.client.batcheditui.MOMCBatchEditUIPlugin;
import com.dalnefen.merlin.client.kernel.MOMCAppRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindowController;
import com.dalnefen.merlin.client.views.MOMCParameterTemplate;
import com.dalnefen.views.parameter.MOCustomParameterValue;
import com.dalnefen.views.parameter.MOParameterInterface;
import com.dalnefen.views.parameter.MOParameterQualifierInterface;
import com.dalnefen.views.parameter.MOParameterSpecifier;
import com.dalnefen.views.parameter.MOParameterSpecifierInterface;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** P002 (002_batcheditui): edit many records at once, quick change of a flag, batch-edit templates. */
class BatchEditTest {
	private static MOMCConnectionDocRealm _doc;
	private static MOMCBatchEditUIController _controller;
	private static MOMCConnectionDocWindowController _window;

	@BeforeAll
	static void connect() throws Exception {
		_doc = ProgramHarness.startConnected("admin", "admin");
		// The plugin is looked up in the app's plugin manager under its class name.
		MOMCBatchEditUIPlugin plugin = (MOMCBatchEditUIPlugin) ((MOMCAppRealm) _doc.root()).pluginManager()
			.pluginWithName(MOMCBatchEditUIPlugin.class.getName());
		// Yields null until the plugin has a controller for the document, so the wait continues
		// until one exists.
		_controller = (MOMCBatchEditUIController) ProgramHarness.waitFor(
			() -> plugin.getControllersForDocument(_doc).length > 0 ? plugin.getControllersForDocument(_doc)[0] : null);
		_window = (MOMCConnectionDocWindowController) _controller.getWindowController();
		// with no window manager to do it, the main window is brought to the front by hand
		ProgramHarness.onEdt(() -> { _window.getConnectionDocWindow().toFront(); _window.getConnectionDocWindow().requestFocus(); return null; });
		// Selection-based menu actions are tested next, so this waits until the controller reports
		// a selection owner.
		ProgramHarness.waitFor(() -> _controller.getSelectionOwner() != null);
	}

	@Test
	void editMultipleRecordsReplacesTheFieldOfEverySelectedRecord() throws Exception {
		// Record 3 is left out on purpose, so it can show that unselected records keep their
		// value.
		PluginTestSupport.selectFromAll(_window, 1, 2);
		click("edit", "batchedit");
		MOMCBatchEditParameterSheetController sheet = _controller.batchEditSheetController();
		shown(sheet);
		// Equals replaces the stored slug outright.
		apply(sheet, "slug", "Equals", "QUAY");

		// The trailing newline anchors the match, so a longer value starting with QUAY would not
		// pass.
		ProgramHarness.waitFor(() -> record(1).contains("slug=QUAY\n") && record(2).contains("slug=QUAY\n"));
		assertTrue(record(3).contains("slug=LIGHTHOUSE\n"));
	}

	@Test
	void quickChangeSetsAndClearsRightsOfTheSelection() throws Exception {
		PluginTestSupport.selectFromAll(_window, 3);
		// Set and clear run in this order on the same record; each step waits for its file change
		// before the next click.
		click("edit", "quickchange", "setrights");
		ProgramHarness.waitFor(() -> record(3).contains("rights1=true"));
		click("edit", "quickchange", "clearrights");
		ProgramHarness.waitFor(() -> record(3).contains("rights1=false"));
	}

	@Test
	void aNewTemplateIsListedAndOpensTheSheet() throws Exception {
		PluginTestSupport.selectFromAll(_window, 6);
		click("edit", "batchedittemplates", "newtemplate");
		// Read once on the event thread right after the click: the new template must already be in
		// the model.
		assertTrue(ProgramHarness.onEdt(() -> names(_controller.batchEditTemplateModel().orderedParameterTemplates()).contains("untitled")));

		// itemWithText returns null until the template's menu item exists, so this waits for the
		// menu to list it.
		JMenuItem templateItem = ProgramHarness.waitFor(() -> itemWithText(menu("edit", "batchedittemplates"), "untitled"));
		ProgramHarness.onEdt(() -> { templateItem.doClick(); return null; });
		MOMCBatchEditParameterSheetController sheet = _controller.batchEditSheetController();
		shown(sheet);
		assertEquals("untitled", sheet.getActiveTemplate().templateName());
		// Cancelling closes the sheet, so the next test starts without it open.
		ProgramHarness.onEdt(() -> { sheet.batchEditParametersView().cancelButton().doClick(); return null; });
		ProgramHarness.waitFor(() -> !sheet.isShowingEditParametersView());
	}

	@Test
	void aSavedTemplateOpensTheSheetWithItsTextAndAppliesIt() throws Exception {
		PluginTestSupport.selectFromAll(_window, 1, 2);
		click("edit", "batchedit");
		MOMCBatchEditParameterSheetController sheet = _controller.batchEditSheetController();
		shown(sheet);
		// The leading space in the appended text is kept; together with the separator the result
		// has two spaces after the caption's full stop.
		ProgramHarness.onEdt(() -> { sheet.setParameterSpecifiers(new MOParameterSpecifierInterface[] { row(sheet, "capt2120", "Append", " Pool picture.") }); return null; });
		click("edit", "batchedittemplates", "saveas");
		// Read back from the sheet because Save Template As picks the name itself.
		String name = ProgramHarness.onEdt(() -> sheet.getActiveTemplate().templateName());
		ProgramHarness.onEdt(() -> { sheet.batchEditParametersView().cancelButton().doClick(); return null; });
		ProgramHarness.waitFor(() -> !sheet.isShowingEditParametersView());
		// back from the templates window that Save Template As opened
		PluginTestSupport.front(_window);

		JMenuItem templateItem = ProgramHarness.waitFor(() -> itemWithText(menu("edit", "batchedittemplates"), name));
		// Clears the menus opened by walking the path before clicking, so no popup stays open over
		// the sheet.
		ProgramHarness.onEdt(() -> { MenuSelectionManager.defaultManager().clearSelectedPath(); templateItem.doClick(); return null; });
		shown(sheet);
		ProgramHarness.onEdt(() -> { sheet.batchEditParametersView().applyButton().doClick(); return null; });
		// Both captions keep their own text and gain the appended sentence, e.g. "days." becomes
		// "days.  Pool picture.".
		ProgramHarness.waitFor(() -> record(1).contains("days.  Pool picture.\n") && record(2).contains("works.  Pool picture.\n"));
	}

	@Test
	void addAfterAppendsToTheStoredValue() throws Exception {
		PluginTestSupport.selectFromAll(_window, 4);
		// Calls the action directly instead of going through the menu; the sheet opens the same
		// way.
		ProgramHarness.onEdt(() -> { _controller.batchEditRecords(null); return null; });
		MOMCBatchEditParameterSheetController sheet = _controller.batchEditSheetController();
		shown(sheet);
		apply(sheet, "slug", "Append", "2024");

		// The stored slug CATCH-CHART with appended 2024 gives "CATCH-CHART 2024", so a space is
		// placed between the stored value and the added text.
		ProgramHarness.waitFor(() -> record(4).contains("slug=CATCH-CHART 2024\n"));
	}

	@Test
	void batchEditNeedsASelection() throws Exception {
		ProgramHarness.onEdt(() -> { _window.deselectAll(null); return null; });
		// With nothing selected, the action must not validate.
		assertFalse(ProgramHarness.onEdt(() -> _controller.validateMessage("batchEditRecords")));
	}

	/** Waits until the sheet has slid in (a sheet being presented takes no parameters yet). */
	private static void shown(MOMCBatchEditParameterSheetController sheet) throws Exception {
		// Both parts are needed: the sheet can report its parameters view while the slide-in
		// animation is still running.
		ProgramHarness.waitFor(() -> sheet.isShowingEditParametersView() && !sheet.sheetController().isPresentingSheet());
	}

	/** Fills the sheet with one row (field, qualifier, typed value), presses Apply and waits until the sheet has slid out. */
	private static void apply(MOMCBatchEditParameterSheetController sheet, String field, String qualifier, String value) throws Exception {
		ProgramHarness.onEdt(() -> {
			sheet.setParameterSpecifiers(new MOParameterSpecifierInterface[] { row(sheet, field, qualifier, value) });
			sheet.batchEditParametersView().applyButton().doClick();
			return null;
		});
		// The sheet sliding out marks the end of Apply; the caller then waits for the record files
		// themselves.
		ProgramHarness.waitFor(() -> !sheet.isShowingEditParametersView());
	}

	/** A row of the sheet: the field, the qualifier of that name and a typed value. */
	private static MOParameterSpecifierInterface row(MOMCBatchEditParameterSheetController sheet, String field, String qualifier, String value) {
		MOParameterInterface param = sheet.parameterSetController().getParameterWithName(field);
		MOParameterQualifierInterface chosen = null;
		// Keeps the last qualifier with a matching name; if none matches, chosen stays null and
		// goes into the specifier as null.
		for (MOParameterQualifierInterface q : param.getQualifierDescription().getQualifiers()) {
			if (q.getName().equals(qualifier)) {
				chosen = q;
			}
		}
		// The typed text is wrapped as a custom value bound to the connected document.
		return new MOParameterSpecifier(param, chosen, new MOCustomParameterValue(_doc, value));
	}

	/** Opens the window's menus along the path (which validates their items) and clicks the last item. */
	private static void click(String... path) throws Exception {
		ProgramHarness.onEdt(() -> {
			JMenuItem item = menu(path);
			MenuSelectionManager.defaultManager().clearSelectedPath();
			// The failure message names the menu path joined with dots, e.g.
			// "edit.quickchange.setrights".
			assertTrue(item.isEnabled(), String.join(".", path) + " is disabled");
			item.doClick();
			return null;
		});
	}

	private static JMenuItem menu(String... path) {
		// The top menu and each intermediate submenu are clicked to open them, which lets their
		// items validate; the last item is only returned.
		JMenuItem item = ((MOJMenuBar) _window.getConnectionDocWindow().getJMenuBar()).getMenuWithName(path[0]);
		item.doClick();
		for (int i = 1; i < path.length; i++) {
			item = ((MOJMenu) item).getMenuItemWithName(path[i]);
			if (i < path.length - 1) {
				item.doClick();
			}
		}
		return item;
	}

	private static JMenuItem itemWithText(JMenuItem menu, String text) {
		for (java.awt.Component c : ((MOJMenu) menu).getMenuComponents()) {
			// Compared after trimming, so padding in the item text does not prevent a match.
			if (c instanceof JMenuItem && ((JMenuItem) c).getText().trim().equals(text)) {
				return (JMenuItem) c;
			}
		}
		return null;
	}

	private static List<String> names(MOMCParameterTemplate[] templates) {
		List<String> names = new ArrayList<>();
		for (MOMCParameterTemplate t : templates) {
			names.add(t.templateName());
		}
		return names;
	}

	private static String record(long id) throws Exception {
		// Reads the whole file, e.g. records/3.properties; callers look for "field=value" followed
		// by a newline.
		return Files.readString(ProgramHarness.archive().resolve("records/" + id + ".properties"));
	}
}
