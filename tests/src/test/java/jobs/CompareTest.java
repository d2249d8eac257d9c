/*
 * Drives the compare plugin as admin against a connected archive. Setup resolves the plugin's
 * controller and the document window it belongs to once, and keeps them in static fields shared by
 * every test. Each test selects records in that window, opens the compare window (from the Records
 * menu or by calling compareSelection), checks it, and closes it through close. The second test
 * writes a grid layout preference before opening, then checks that deleting the active well
 * shrinks the layout and that closing keeps the shrunken one.
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnefen.app.MOJMenu;
import com.dalnefen.app.MOJMenuBar;
import com.dalnefen.merlin.client.compareui.MOMCCompareContainer;
import com.dalnefen.merlin.client.compareui.MOMCCompareUIController;
import com.dalnefen.merlin.client.compareui.MOMCCompareUIPlugin;
import com.dalnefen.merlin.client.compareui.MOMCCompareWindow;
import com.dalnefen.merlin.client.compareui.MOMCCompareWindowController;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindowController;

import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** P004 (004_compareui): compare selected records, rearrange the comparison. */
class CompareTest {
	private static MOMCConnectionDocRealm _doc;
	private static MOMCCompareUIController _controller;
	private static MOMCConnectionDocWindowController _window;

	@BeforeAll
	static void connect() throws Exception {
		_doc = ProgramHarness.startConnected("admin", "admin");
		_controller = PluginTestSupport.controller(_doc, MOMCCompareUIPlugin.class, MOMCCompareUIController.class);
		// The controller's window controller is the connection document window whose menu bar and
		// selection the tests drive.
		_window = (MOMCConnectionDocWindowController) _controller.getWindowController();
		// Makes the same call that close makes after each compare window goes away, so every test
		// starts from the plugin's window in front.
		PluginTestSupport.frontByHand(_controller);
	}

	@Test
	void compareSelectedRecordsOpensTheCompareWindow() throws Exception {
		// Selects the records with ids 1, 2 and 3 from all records; the returned list is checked
		// to hold three at the end.
		List<Object> records = PluginTestSupport.selectFromAll(_window, 1, 2, 3);
		ProgramHarness.onEdt(() -> {
			// Clicking the Records menu opens it, and the selection path is cleared afterwards so
			// the open menu does not stay up while the compare item is clicked.
			JMenuItem records_ = ((MOJMenuBar) _window.getConnectionDocWindow().getJMenuBar()).getMenuWithName("records");
			records_.doClick();
			JMenuItem compare = ((MOJMenu) records_).getMenuItemWithName("compare");
			MenuSelectionManager.defaultManager().clearSelectedPath();
			// Three records are selected, so the command is enabled; compareNeedsTwoRecords shows
			// that one record is not enough.
			assertTrue(compare.isEnabled());
			compare.doClick();
			return null;
		});
		MOMCCompareWindow window = ProgramHarness.window(MOMCCompareWindow.class);
		// The title counts the compared records, 3 here.
		assertTrue(window.getTitle().endsWith("Comparing 3 items"));
		MOMCCompareWindowController compare = _controller.getCompareWindowController();
		// Waits until the second well (index 1) holds a record before closing, so the close
		// happens only after more than one well has been filled.
		assertTrue(ProgramHarness.waitFor(() -> compare.getComparePanel().getCompareContainer().getImageWellAtIndex(1).getRecordInfo() != null));
		close(compare);
		assertEquals(3, records.size());
	}

	@Test
	void nextRecordFillsTheActiveWellAndClosingKeepsTheLayout() throws Exception {
		ProgramHarness.onEdt(() -> {
			// Writing "2 1" under the grid node before the window opens makes the window start
			// with that layout, which the check on getLayoutFormat confirms.
			_doc.preferencesManager().userPreferences().node(MOMCCompareWindowController.GRID_NODENAME)
				.put(MOMCCompareWindowController.GRID_LAYOUT, "2 1");
			return null;
		});
		PluginTestSupport.selectFromAll(_window, 1, 2, 3, 6);
		// Opens the compare window by calling the action directly rather than through the menu.
		ProgramHarness.onEdt(() -> { _controller.compareSelection(null); return null; });
		ProgramHarness.window(MOMCCompareWindow.class);
		MOMCCompareWindowController compare = _controller.getCompareWindowController();
		MOMCCompareContainer wells = compare.getComparePanel().getCompareContainer();
		assertEquals("2 1", ProgramHarness.onEdt(wells::getLayoutFormat));

		Object before = ProgramHarness.waitFor(() -> compare.getThumbSelectionManager().selectedRecordInfo());
		// nextRecord moves the thumbnail selection to another record and puts that record into the
		// active well; both are checked below.
		ProgramHarness.onEdt(() -> { compare.nextRecord(null); return null; });
		Object after = ProgramHarness.onEdt(() -> compare.getThumbSelectionManager().selectedRecordInfo());
		assertNotEquals(before, after);
		assertEquals(after, ProgramHarness.onEdt(() -> compare.getCompareGridController().getActiveWell().getRecordInfo()));

		// Deleting the active well takes the layout from "2 1" down to "2".
		ProgramHarness.onEdt(() -> { compare.getCompareGridController().delete(null); return null; });
		assertEquals("2", ProgramHarness.onEdt(wells::getLayoutFormat));
		close(compare);
		// After closing, the stored preference is the shrunken "2", not the "2 1" written at the
		// start.
		assertEquals("2", ProgramHarness.onEdt(() -> compare.getComparePreference()));
	}

	@Test
	void compareNeedsTwoRecords() throws Exception {
		PluginTestSupport.selectFromAll(_window, 3);
		// With only record 3 selected, the compare command does not validate.
		assertFalse(ProgramHarness.onEdt(() -> _controller.validateMessage("compareSelection")));
	}

	private static void close(MOMCCompareWindowController compare) throws Exception {
		ProgramHarness.onEdt(() -> { compare.close(compare.getCompareWindow()); return null; });
		// Waits until no compare window is still showing, so the next test's window is not
		// confused with this one.
		ProgramHarness.waitFor(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w instanceof MOMCCompareWindow && w.isShowing()) {
					return false;
				}
			}
			return true;
		});
		PluginTestSupport.frontByHand(_controller);
	}

}
