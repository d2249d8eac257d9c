/*
 * Checks that one admin connection to the sample archive shows every record outside the trash:
 * with the toolbar's browse button, in the grid, the list and the single view, and as an article's
 * text in the text editor. connect runs once and fills the static _count, _window and _controller
 * that every test shares. The workspace and selection a test leaves behind stay for the next one,
 * so each test that needs a view opens it itself through showGrid or openInSingleView. waitFor
 * polls a probe until it gives a non-null value or true; onEdt hands a callable to the program and
 * returns its result.
 */
package jobs;

import static jobs.PluginTestSupport.click;
import static jobs.PluginTestSupport.find;
import static jobs.PluginTestSupport.record;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.kernel.MOMCAllRecordsDatabaseView;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindowController;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewInterface;
import com.dalnefen.merlin.client.m5GridUI.MOMCGridView;
import com.dalnefen.merlin.client.m5ListUI.MOMCRecordTable;
import com.dalnefen.merlin.client.m5ListUI.MOMCRecordTableColumn;
import com.dalnefen.merlin.client.singleui.MOMCDetachedEditorWindow;
import com.dalnefen.merlin.client.singleui.MOMCDetailContainer;
import com.dalnefen.merlin.client.singleui.MOMCSingleController;
import com.dalnefen.merlin.client.singleui.MOMCSingleUIPlugin;
import com.dalnefen.merlin.client.singleui.MOMCSingleView;
import com.dalnefen.merlin.client.views.MOMCObjectDetailControllerInterface;
import com.dalnefen.merlin.client.views.MOMCObjectTypeThumbnailEnhancement;
import com.dalnefen.merlin.client.views.MOMCRecordNavControl;
import com.dalnefen.merlin.client.views.MOMCTextEditor;
import com.dalnefen.merlin.client.views.MOMCThumbnailEnhancementInterface;
import com.dalnefen.merlin.client.views.MOMCThumbnailList;
import com.dalnefen.merlin.client.views.MOMCThumbnailSizeFooterView;
import com.dalnefen.merlin.client.views.MOMCWorkspaceContainer;
import com.dalnefen.merlin.core.MOMCRecordInterface;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.JTableHeader;
import javax.swing.text.Document;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Browse the archive: after connecting, the document window shows every
 * record of the sample archive as a grid of thumbnails, as a list and one at a time, and an
 * article's text in the text editor.
 */
class BrowseArchiveTest {
	/** The records of the archive outside the trash. */
	private static int _count;
	/**
	 * The main document window of the one shared connection; the helpers search it for components.
	 */
	private static MOMCConnectionDocWindow _window;
	private static MOMCConnectionDocWindowController _controller;

	@BeforeAll
	static void connect() throws Exception {
		try (Stream<Path> files = Files.list(ProgramHarness.archive().resolve("records"))) {
			// A record counts unless its file text holds "_trashed=true": with eight record files
			// of which one is trashed, _count is 7. readString wraps IOException because a lambda
			// in the stream may not throw it.
			_count = (int) files.filter(f -> !readString(f).contains("_trashed=true")).count();
		}
		MOMCConnectionDocRealm doc = ProgramHarness.startConnected("admin", "admin");
		// The probe returns null until the main window exists and shows, so waitFor keeps polling
		// until then.
		_window = ProgramHarness.waitFor(() -> doc.mainWindow() != null && doc.mainWindow().isShowing() ? doc.mainWindow() : null);
		_controller = (MOMCConnectionDocWindowController) _window.getWindowController();
		// Tests compare against _count, so they start only once the record set holds every
		// untrashed record.
		ProgramHarness.waitFor(() -> _controller.recordSet() != null && _controller.recordSet().size() == _count);
	}

	/** All records after connecting and again from the toolbar's browse button; thumbnails over HTTP. */
	@Test
	void connectingAndBrowsingShowAllRecordsWithTheirThumbnails() throws Exception {
		// Kept to compare by identity: the browse button has to put a new view in place, not just
		// keep the old one.
		MOMCDatabaseViewInterface first = ProgramHarness.onEdt(() -> _controller.getDatabaseView());
		assertTrue(first instanceof MOMCAllRecordsDatabaseView);
		// The status text shows the total as "of N".
		assertTrue(ProgramHarness.showsText("of " + _count));
		ProgramHarness.onEdt(() -> { button("browseDatabase").doClick(); return null; });
		// The probe yields the view only once it is a different object from the first one.
		MOMCDatabaseViewInterface browsed = ProgramHarness.waitFor(() -> _controller.getDatabaseView() != first ? _controller.getDatabaseView() : null);
		assertTrue(browsed instanceof MOMCAllRecordsDatabaseView);
		// The new view's record set must hold the full count again.
		assertEquals(_count, (int) ProgramHarness.waitFor(() -> _controller.recordSet().size()));
		// record 3 is the portrait lighthouse picture (120 x 180)
		MOMCRecordInterface lighthouse = ProgramHarness.waitFor(() -> record(_controller.fetchedRecordCache(), 3));
		MOMCFetchedRecordCache cache = _controller.fetchedRecordCache();
		// Polls until the cache has fetched the thumbnail; the lighthouse is taller than wide, so
		// a portrait thumbnail has height greater than width.
		BufferedImage thumb = ProgramHarness.waitFor(() -> cache.thumbnailCache().getThumbnailForRecord(lighthouse, null));
		assertTrue(thumb.getHeight() > thumb.getWidth());
	}

	/** The grid shows every record with its type badge; the size control and selection work. */
	@Test
	void gridShowsBadgedThumbnailsResizesAndSelects() throws Exception {
		MOMCThumbnailList grid = showGrid();
		// One grid cell per untrashed record.
		assertEquals(_count, (int) ProgramHarness.waitFor(() -> grid.getModel().getSize()));
		// Picks the type-badge enhancement out of the window's enhancements; null if the window
		// has none.
		MOMCObjectTypeThumbnailEnhancement badges = ProgramHarness.onEdt(() -> {
			for (MOMCThumbnailEnhancementInterface e : _window.thumbnailEnhancementManager().thumbnailEnhancements()) {
				if (e instanceof MOMCObjectTypeThumbnailEnhancement) {
					return (MOMCObjectTypeThumbnailEnhancement) e;
				}
			}
			return null;
		});
		// Record 5, the text story, must get the text badge and record 1 the image badge, both
		// compared by identity.
		assertSame(badges.getTextIcon(), badges.getObjectTypeIconForRecord(ProgramHarness.waitFor(() -> record(_controller.fetchedRecordCache(), 5))));
		assertSame(badges.getImageIcon(), badges.getObjectTypeIconForRecord(ProgramHarness.waitFor(() -> record(_controller.fetchedRecordCache(), 1))));

		// Size before the change, so the wait below can see it grow.
		int before = ProgramHarness.onEdt(() -> grid.getThumbnailSize());
		ProgramHarness.onEdt(() -> {
			// The predicate accepts any footer view, so the first one found is used.
			JSlider slider = find(_window, MOMCThumbnailSizeFooterView.class, v -> true).getThumbnailResizeSlider();
			slider.setValue(slider.getMaximum());
			return null;
		});
		ProgramHarness.waitFor(() -> grid.getThumbnailSize() > before);

		// A plain click on cell 1, then a ctrl-click on cell 2, which adds cell 2 to the selection
		// rather than replacing it.
		ProgramHarness.onEdt(() -> { click(grid, grid.getCellBounds(1, 1), 1, 0); click(grid, grid.getCellBounds(2, 2), 1, InputEvent.CTRL_DOWN_MASK); return null; });
		assertEquals(2, (int) ProgramHarness.waitFor(() -> _controller.archiveSelectionManager().selectedItems().size()));
		// The status bar reports the selection against the total.
		assertTrue(ProgramHarness.showsText("2 of " + _count + " selected"));
	}

	/** The list has a row per record; a column is hidden from the header menu and added back. */
	@Test
	void listShowsRowsAndHidesAndAddsAColumn() throws Exception {
		// Workspace buttons are found by their tooltip text.
		ProgramHarness.onEdt(() -> { workspaceButton("List").doClick(); return null; });
		MOMCRecordTable table = ProgramHarness.waitFor(() -> find(_window, MOMCRecordTable.class, Component::isShowing));
		assertEquals(_count, (int) ProgramHarness.waitFor(() -> table.getRowCount()));
		int columns = ProgramHarness.onEdt(() -> table.getColumnCount());
		// Column 3 is kept as an object because, once it is hidden, its index no longer reaches
		// it; its visibility is checked on this object afterwards.
		MOMCRecordTableColumn column = ProgramHarness.onEdt(() -> (MOMCRecordTableColumn) table.getColumnModel().getColumn(3));

		// A right-button press and release in the middle of the header of column 3 opens the
		// header's popup menu; the press carries the popup-trigger flag.
		ProgramHarness.onEdt(() -> {
			JTableHeader header = table.getTableHeader();
			Rectangle r = header.getHeaderRect(3);
			header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
					r.x + r.width / 2, r.y + r.height / 2, 1, true, MouseEvent.BUTTON3));
			header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
					r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON3));
			return null;
		});
		// menuItem searches every window, since the popup can show in a window of its own.
		JMenuItem hide = ProgramHarness.waitFor(() -> menuItem("Hide Column"));
		ProgramHarness.onEdt(() -> { hide.doClick(); return null; });
		ProgramHarness.waitFor(() -> table.getColumnCount() == columns - 1);
		assertFalse(column.isVisible());

		// The add-column button lists the hidden columns by their toString text, and that text is
		// used to find the entry.
		ProgramHarness.onEdt(() -> { table.getAddColumnComponent().getButton().doClick(); return null; });
		JMenuItem add = ProgramHarness.waitFor(() -> menuItem(column.toString()));
		ProgramHarness.onEdt(() -> { add.doClick(); return null; });
		ProgramHarness.waitFor(() -> table.getColumnCount() == columns);
		assertTrue(column.isVisible());
	}

	/** Double-click opens a record in the single view; next, previous, detach, back to the grid. */
	@Test
	void singleViewStepsDetachesAndReturnsToTheGrid() throws Exception {
		// Index of record 5 in the grid, used to check where next and previous lead.
		int index = openInSingleView(5);
		assertEquals("Single", ProgramHarness.onEdt(() -> container().activeWorkspace().getWorkspaceName()));

		MOMCRecordNavControl nav = ProgramHarness.onEdt(() -> find(_window, MOMCRecordNavControl.class, Component::isShowing));
		ProgramHarness.onEdt(() -> { nav.getNextButton().doClick(); return null; });
		// Next moves the selection one index on, previous brings it back.
		ProgramHarness.waitFor(() -> _controller.getSelectedRecordInfo().index() == index + 1);
		ProgramHarness.onEdt(() -> { nav.getPreviousButton().doClick(); return null; });
		ProgramHarness.waitFor(() -> _controller.getSelectedRecordInfo().index() == index);

		// the toolbar button follows the menu validation of its action
		AbstractButton detach = ProgramHarness.waitFor(() -> button("detachEditor").isEnabled() ? button("detachEditor") : null);
		ProgramHarness.onEdt(() -> { detach.doClick(); return null; });
		// The detached editor opens in its own window and must hold record 5.
		MOMCDetachedEditorWindow detached = ProgramHarness.window(MOMCDetachedEditorWindow.class);
		assertEquals(5L, (long) ProgramHarness.onEdt(() -> detached.getRecordInfo().identifier()));
		// Sends the same closing event the window's close box would, then waits until the window
		// is gone.
		ProgramHarness.onEdt(() -> { detached.dispatchEvent(new WindowEvent(detached, WindowEvent.WINDOW_CLOSING)); return null; });
		ProgramHarness.waitFor(() -> !detached.isShowing());

		showGrid();
		assertEquals("Grid", ProgramHarness.onEdt(() -> container().activeWorkspace().getWorkspaceName()));
	}

	/** Next record and Deselect All typed while the program is busy leave no record in the single view's editors. */
	@Test
	void nextRecordThenDeselectAllTypedAheadLeavesNoRecordShown() throws Exception {
		openInSingleView(5);
		// The single view's controller comes from the single UI plugin of this window's document
		// realm.
		MOMCSingleController single = PluginTestSupport.controller(MOMCConnectionDocRealm.connectionDocRealmForRealm(_controller.uiRealm()),
				MOMCSingleUIPlugin.class, MOMCSingleController.class);
		PluginTestSupport.front(_controller);
		JComponent thumbs = ProgramHarness.onEdt(() -> single.thumbnailViewController().getThumbnailView());
		// Focus is requested again on every poll until the thumbnail view owns it, so the keys
		// reach that view.
		ProgramHarness.waitFor(() -> { thumbs.requestFocusInWindow(); return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == thumbs; });
		// the program is busy for a moment, so both keys are queued before it shows the next record
		SwingUtilities.invokeLater(() -> { try { Thread.sleep(1500); } catch (InterruptedException e) { } });
		// Robot keys go through the system event queue the way typing does, unlike events
		// dispatched to a component.
		Robot robot = new Robot();
		// A short pause gives the queued sleep time to start, so both keys arrive while the event
		// thread is blocked.
		robot.delay(200);
		robot.keyPress(KeyEvent.VK_RIGHT);
		robot.keyRelease(KeyEvent.VK_RIGHT);
		// Ctrl+Shift+A is the Deselect All key typed after the right arrow.
		robot.keyPress(KeyEvent.VK_CONTROL);
		robot.keyPress(KeyEvent.VK_SHIFT);
		robot.keyPress(KeyEvent.VK_A);
		robot.keyRelease(KeyEvent.VK_A);
		robot.keyRelease(KeyEvent.VK_SHIFT);
		robot.keyRelease(KeyEvent.VK_CONTROL);
		// The second key has been handled once no record is selected.
		ProgramHarness.waitFor(() -> _controller.archiveSelectionManager().selectedItems().isEmpty());
		// Time for a next-record display that was still pending to land, so a record it leaves in
		// an editor shows up below.
		Thread.sleep(1000);
		ProgramHarness.onEdt(() -> {
			// Every detail editor of the single view in this window must show no record.
			for (MOMCObjectDetailControllerInterface editor : single.getObjectEditorManager().getObjectDetailControllersForWindow(_window)) {
				assertNull(editor.recordInfo(), editor + " shows a record while none is selected");
			}
			return null;
		});
	}

	/** Records fetched again (browsing again) change their fields' documents on the event thread only. */
	@Test
	void recordsFetchedAgainChangeTheirFieldDocumentsOnTheEventThreadOnly() throws Exception {
		MOMCRecordInterface lighthouse = ProgramHarness.waitFor(() -> record(_controller.fetchedRecordCache(), 3));
		// The document behind record 3's field mhead2105 (its headline); fetching the record again
		// is what changes it.
		Document headline = ProgramHarness.onEdt(() -> lighthouse.acquireFieldValueAuthorityForField("mhead2105").getFieldValueDocument());
		AtomicInteger changes = new AtomicInteger();
		AtomicBoolean offTheEventThread = new AtomicBoolean();
		ProgramHarness.onEdt(() -> {
			// Counts inserts and removals; changedUpdate covers only attribute changes and is not
			// counted.
			headline.addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {
					changed();
				}
				public void removeUpdate(DocumentEvent e) {
					changed();
				}
				public void changedUpdate(DocumentEvent e) {
				}
				private void changed() {
					changes.incrementAndGet();
					// compareAndSet from false means the flag turns true on the first change made
					// off the event thread and never turns back.
					offTheEventThread.compareAndSet(false, !SwingUtilities.isEventDispatchThread());
				}
			});
			return null;
		});
		// Browsing again fetches the records again, which rewrites the headline document.
		ProgramHarness.onEdt(() -> { button("browseDatabase").doClick(); return null; });
		// At least one change has to arrive before the flag means anything.
		ProgramHarness.waitFor(() -> changes.get() > 0);
		assertFalse(offTheEventThread.get());
	}

	/** A text story opens in the text editor of the single view with its text from the archive. */
	@Test
	void articleOpensInTheTextEditorWithItsText() throws Exception {
		openInSingleView(5);
		MOMCTextEditor editor = ProgramHarness.waitFor(() -> article());
		// The whole document text.
		String text = ProgramHarness.onEdt(() -> editor.getDocument().getText(0, editor.getDocument().getLength()));
		assertTrue(text.startsWith("The harbour reopened to shipping on Thursday morning"), text);
	}

	/** The article's lines wrap at the editor's width (the glyph painter finds line breaks). */
	@Test
	void articleTextWrapsAtTheEditorWidth() throws Exception {
		openInSingleView(5);
		MOMCTextEditor editor = ProgramHarness.waitFor(() -> article());
		ProgramHarness.onEdt(() -> {
			String text = editor.getDocument().getText(0, editor.getDocument().getLength());
			// the first paragraph is longer than the editor is wide
			Rectangle start = editor.modelToView(0);
			// A later line for "closed it." than for the text's start means the first paragraph
			// wrapped; an x inside the editor's width means that text shows.
			Rectangle end = editor.modelToView(text.indexOf("closed it."));
			assertTrue(end.y > start.y, "first paragraph on one line");
			assertTrue(end.x < editor.getWidth());
			return null;
		});
	}

	// ---------------------------------------------------------------------------------------------

	private static String readString(Path file) {
		try {
			// Wrapped in UncheckedIOException so connect can call it from a stream lambda.
			return Files.readString(file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static MOMCWorkspaceContainer container() {
		return _window.getWorkspaceContainer();
	}

	/** Clicks the Grid workspace button and returns the grid's thumbnail list. */
	private static MOMCThumbnailList showGrid() throws Exception {
		// The probe returns null until a showing grid view holds a showing thumbnail list, so
		// waitFor keeps polling.
		ProgramHarness.onEdt(() -> { workspaceButton("Grid").doClick(); return null; });
		return ProgramHarness.waitFor(() -> {
			MOMCGridView view = find(_window, MOMCGridView.class, Component::isShowing);
			return view == null ? null : find(view, MOMCThumbnailList.class, Component::isShowing);
		});
	}

	/** Double-clicks the record with the ID in the grid; returns its index once the single view shows it. */
	private static int openInSingleView(long id) throws Exception {
		MOMCThumbnailList grid = showGrid();
		// Scans the fetched cache for the record with the ID; infoForIndex is null for rows not
		// fetched yet, and null from the probe means poll again.
		int index = ProgramHarness.waitFor(() -> {
			MOMCFetchedRecordCache cache = _controller.fetchedRecordCache();
			for (int i = 0; i < _count; i++) {
				if (cache.infoForIndex(i) != null && cache.infoForIndex(i).identifier() == id) {
					return i;
				}
			}
			return null;
		});
		// A single click selects the cell, then a click with a count of 2 opens the record in the
		// single view.
		ProgramHarness.onEdt(() -> { click(grid, grid.getCellBounds(index, index), 1, 0); click(grid, grid.getCellBounds(index, index), 2, 0); return null; });
		ProgramHarness.waitFor(() -> find(_window, MOMCSingleView.class, Component::isShowing));
		// Returns only once the window controller reports the record with the ID as selected.
		ProgramHarness.waitFor(() -> _controller.getSelectedRecordInfo() != null && _controller.getSelectedRecordInfo().identifier() == id);
		return index;
	}

	/** The text editor of the single view's detail area, once it holds text. */
	private static MOMCTextEditor article() {
		MOMCDetailContainer detail = find(_window, MOMCDetailContainer.class, Component::isShowing);
		MOMCSingleView single = find(_window, MOMCSingleView.class, Component::isShowing);
		// Only a showing editor holding text counts, and editors inside the single view's
		// selectable field editor are left out, so the article's editor is returned rather than a
		// field editor; null means the probe waits.
		return detail == null ? null : find(detail, MOMCTextEditor.class, e -> e.isShowing() && e.getDocument().getLength() > 0
				&& !SwingUtilities.isDescendingFrom(e, single.selectableFieldEditor()));
	}

	private static AbstractButton workspaceButton(String name) {
		// Workspace buttons carry their workspace name as tooltip text.
		return find(container().workspaceSelectorControl(), AbstractButton.class, b -> name.equals(b.getToolTipText()));
	}

	private static AbstractButton button(String name) {
		// Toolbar buttons are matched by component name, not by label.
		return find(_window, AbstractButton.class, b -> name.equals(b.getName()));
	}


	/** A showing menu item (of a popup menu) with the text, or null. */
	private static JMenuItem menuItem(String text) {
		// Popup menus can show in windows of their own, so every window is searched.
		for (Window w : Window.getWindows()) {
			JMenuItem item = find(w, JMenuItem.class, i -> i.isShowing() && text.equals(i.getText()));
			if (item != null) {
				return item;
			}
		}
		return null;
	}
}
