package jobs;

import static jobs.PluginTestSupport.click;
import static jobs.PluginTestSupport.find;
import static jobs.PluginTestSupport.record;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindowController;
import com.dalnefen.merlin.client.metadata.MOMCExpandableKeywordFieldEditor;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.client.metadata.MOMCSelectableFieldEditor;
import com.dalnefen.merlin.client.projectsui.MOMCProjectsEditorTree;
import com.dalnefen.merlin.client.views.MOMCTextEditor;
import com.dalnefen.merlin.client.views.MOMCThumbnailList;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCKeywordManagerInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;

import java.awt.Component;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Edit and act on records in the document window of the sample archive, as admin:
 * field editors with edit mode, save (and a save the archive refuses), undo/redo, delete (with the
 * summary for protected records), rotate, copy, selection, drag and drop into a project window.
 */
class EditRecordsTest {
	private static MOMCConnectionDocRealm _doc;
	private static MOMCConnectionDocWindow _window;
	private static MOMCConnectionDocWindowController _controller;
	/** The first of four photos added to the archive to be deleted; the third is librarian-checked (protected). */
	private static long _first;

	@BeforeAll
	static void connect() throws Exception {
		_first = PluginTestSupport.nextRecordId();
		Path records = ProgramHarness.archive().resolve("records");
		for (long id = _first; id < _first + 4; id++) {
			String values = "datatype=\nmhead2105=Harbour photo " + id + "\nhires=images/harbour.jpg\n" + (id == _first + 2 ? "librarian=true\n" : "");
			Files.write(records.resolve(id + ".properties"), values.getBytes(StandardCharsets.UTF_8));
		}
		_doc = ProgramHarness.startConnected("admin", "admin");
		_window = ProgramHarness.waitFor(() -> _doc.mainWindow() != null && _doc.mainWindow().isShowing() ? _doc.mainWindow() : null);
		_controller = (MOMCConnectionDocWindowController) _window.getWindowController();
		ProgramHarness.waitFor(() -> _controller.recordSet() != null && _controller.recordSet().size() > 0);
	}

	/** With edit mode on, typing in the grid footer's field editor changes the selected record. */
	@Test
	void editModeLetsTheFooterFieldEditorChangeTheRecord() throws Exception {
		editMode(false);
		MOMCTextEditor editor = footer(2, "mhead2105");
		assertFalse(ProgramHarness.onEdt(() -> editor.isEditable()));
		editMode(true);
		type(editor, " today");
		assertEquals("Saturday market on the quay today", ProgramHarness.waitFor(() -> value(2, "mhead2105").endsWith("today") ? value(2, "mhead2105") : null));
	}

	/** A saved edit reaches the archive and a new connection sees it. */
	@Test
	void savedEditReachesTheArchiveAndANewConnection() throws Exception {
		editMode(true);
		type(footer(4, "capt2120"), " Updated monthly.");
		send(_window, "saveDocument");
		PluginTestSupport.recordFileWith(4, "October to March. Updated monthly.");
		MOMCConnectionDocRealm other = PluginTestSupport.connectAs("admin", "admin");
		MOMCConnectionDocWindowController wc = (MOMCConnectionDocWindowController) ProgramHarness.waitFor(() -> other.mainWindow()).getWindowController();
		ProgramHarness.waitFor(() -> {
			MOMCRecordInterface r = record(wc.fetchedRecordCache(), 4);
			return r != null && r.stringValueForField("capt2120").endsWith("Updated monthly.");
		});
	}

	/** The error path of saving: a value the archive refuses (too long in bytes) shows the failure sheet; fixed, it saves. */
	@Test
	void refusedSaveShowsTheFailureSheet() throws Exception {
		editMode(true);
		MOMCTextEditor editor = footer(6, "mhead2105");
		type(editor, " " + "\u00e9".repeat(200));
		send(_window, "saveDocument");
		assertEquals("Save Error", ProgramHarness.waitFor(() -> text("_messageTitle")));
		ProgramHarness.onEdt(() -> { showing(AbstractButton.class, b -> "_okButton".equals(b.getName())).doClick(); return null; });
		ProgramHarness.onEdt(() -> { editor.selectAll(); editor.replaceSelection("Boats at their moorings"); return null; });
		send(_window, "saveDocument");
		PluginTestSupport.recordFileWith(6, "mhead2105=Boats at their moorings");
	}

	/** Undo takes a field edit back, redo makes it again. */
	@Test
	void undoAndRedoAFieldEdit() throws Exception {
		editMode(true);
		MOMCTextEditor editor = footer(5, "capt2120");
		String before = value(5, "capt2120");
		type(editor, " (draft)");
		ProgramHarness.waitFor(() -> value(5, "capt2120").equals(before + " (draft)"));
		send(_window, "undo");
		ProgramHarness.waitFor(() -> value(5, "capt2120").equals(before));
		send(_window, "redo");
		ProgramHarness.waitFor(() -> value(5, "capt2120").equals(before + " (draft)"));
	}

	/** Typing on at the end of a long line of a field breaks the line where a line of a field value must end. */
	@Test
	void typingOnALongLineBreaksItAtTheLineLimit() throws Exception {
		editMode(true);
		MOMCTextEditor editor = footer(1, "capt2120");
		String before = value(1, "capt2120");
		type(editor, " " + "word ".repeat(700));
		type(editor, "word ".repeat(200));
		String text = ProgramHarness.onEdt(() -> editor.getDocument().getText(0, editor.getDocument().getLength()));
		ProgramHarness.onEdt(() -> { editor.selectAll(); editor.replaceSelection(before); return null; });
		for (String line : text.split("\n")) {
			assertTrue(line.length() <= 4096, "a line of " + line.length());
		}
	}

	/** After most of an earlier line is deleted, typing on at the end of the last line still breaks it at the line limit. */
	@Test
	void typingAfterADeletionOnAnEarlierLineBreaksAtTheLineLimit() throws Exception {
		editMode(true);
		MOMCTextEditor editor = footer(1, "capt2120");
		String before = value(1, "capt2120");
		type(editor, "\n" + "word ".repeat(600) + "\n");
		int end = ProgramHarness.onEdt(() -> editor.getDocument().getLength());
		ProgramHarness.onEdt(() -> { editor.select(end - 2990, end - 10); editor.replaceSelection(""); return null; });
		type(editor, "word ".repeat(1000));
		String text = ProgramHarness.onEdt(() -> editor.getDocument().getText(0, editor.getDocument().getLength()));
		ProgramHarness.onEdt(() -> { editor.selectAll(); editor.replaceSelection(before); return null; });
		for (String line : text.split("\n")) {
			assertTrue(line.length() <= 4096, "a line of " + line.length());
		}
	}

	/** Typing in a field that is empty takes no more characters than the field holds. */
	@Test
	void typingInAnEmptyFieldStopsAtTheFieldSize() throws Exception {
		editMode(true);
		MOMCTextEditor editor = footer(_first + 2, "minstr240");
		type(editor, "harbour ".repeat(130));
		int length = ProgramHarness.onEdt(() -> editor.getDocument().getLength());
		ProgramHarness.onEdt(() -> { editor.selectAll(); editor.replaceSelection(""); return null; });
		assertTrue(length < 1024, "a value of " + length);
	}

	/** Confirmed, the selected records leave the results and go to the trash. */
	@Test
	void deletedRecordsLeaveTheResultsForTheTrash() throws Exception {
		int size = ProgramHarness.onEdt(() -> _controller.recordSet().size());
		select(_controller, _first, _first + 1);
		send(_window, "deleteRecords");
		assertEquals("Are you sure you want to delete 2 records?", ProgramHarness.waitFor(() -> text("_descriptionField")));
		ProgramHarness.onEdt(() -> { sheetButton("_deleteButton").doClick(); return null; });
		ProgramHarness.waitFor(() -> _controller.recordSet().size() == size - 2 && record(_controller.fetchedRecordCache(), _first) == null);
		PluginTestSupport.recordFileWith(_first, "_trashed=true");
		PluginTestSupport.recordFileWith(_first + 1, "_trashed=true");
	}

	/** Protected records are listed in the summary and kept unless the user asks to delete them too; the results lose only the deleted one. */
	@Test
	void deleteSummaryKeepsProtectedRecords() throws Exception {
		Set<Long> left = ProgramHarness.waitFor(() -> shownIds().contains(_first + 3) && !shownIds().contains(-1L) ? shownIds() : null);
		left.remove(_first + 3);
		select(_controller, _first + 2, _first + 3);
		send(_window, "deleteRecords");
		String summary = ProgramHarness.waitFor(() -> text("_descriptionField"));
		assertTrue(summary.contains("1  that is published or protected") && summary.contains("1  that is unprotected."), summary);
		assertTrue(ProgramHarness.onEdt(() -> sheetButton("_deleteProtectedCheckbox").isShowing()));
		ProgramHarness.onEdt(() -> { sheetButton("_deleteButton").doClick(); return null; });
		PluginTestSupport.recordFileWith(_first + 3, "_trashed=true");
		assertFalse(Files.readString(ProgramHarness.archive().resolve("records/" + (_first + 2) + ".properties")).contains("_trashed"));
		for (long end = System.currentTimeMillis() + 10000; !left.equals(ProgramHarness.onEdt(() -> shownIds())) && System.currentTimeMillis() < end;) {
			Thread.sleep(200);
		}
		assertEquals(left, ProgramHarness.onEdt(() -> shownIds()));
	}

	/** Rotating the selected thumbnail turns it in the archive (bitflags) and in the record. */
	@Test
	void rotateThumbnails() throws Exception {
		select(_controller, 2);
		send(_window, "thumbRotate90");
		PluginTestSupport.recordFileWith(2, "bitflags=1");
		send(_window, "thumbRotate180");
		PluginTestSupport.recordFileWith(2, "bitflags=3");
		send(_window, "thumbRotate270");
		PluginTestSupport.recordFileWith(2, "bitflags=2");
		ProgramHarness.waitFor(() -> "2".equals(value(2, "bitflags")));
	}

	/** Rotating turns only the rotation bits; the record's other flag bits (here 256) stay set. */
	@Test
	void rotateThumbnailKeepsTheOtherFlagBits() throws Exception {
		long id = PluginTestSupport.nextRecordId();
		Files.writeString(ProgramHarness.archive().resolve("records/" + id + ".properties"),
				"datatype=\nmhead2105=Harbour photo " + id + "\nhires=images/harbour.jpg\nbitflags=256\n");
		MOMCConnectionDocRealm other = PluginTestSupport.connectAs("admin", "admin");
		MOMCConnectionDocWindow window = ProgramHarness.waitFor(() -> other.mainWindow());
		MOMCConnectionDocWindowController wc = (MOMCConnectionDocWindowController) window.getWindowController();
		select(wc, id);
		send(window, "thumbRotate90");
		PluginTestSupport.recordFileWith(id, "bitflags=257");
		assertEquals("257", ProgramHarness.waitFor(() -> {
			String flags = record(wc.fetchedRecordCache(), id).stringValueForField("bitflags");
			return "256".equals(flags) ? null : flags;
		}));
	}

	/** A photo's thumbnail and a story's text go to the clipboard. */
	@Test
	void copyThumbnailOrTextToTheClipboard() throws Exception {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		select(_controller, 3);
		send(_window, "copyThumbnailToClipboard");
		Image image = ProgramHarness.waitFor(() -> clipboard.isDataFlavorAvailable(DataFlavor.imageFlavor)
				? (Image) clipboard.getData(DataFlavor.imageFlavor) : null);
		assertTrue(image.getHeight(null) > image.getWidth(null));
		select(_controller, 5);
		send(_window, "copyThumbnailToClipboard");
		ProgramHarness.waitFor(() -> clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)
				&& ((String) clipboard.getData(DataFlavor.stringFlavor)).startsWith("The harbour reopened to shipping"));
	}

	/** Select all / deselect all; clicks, ctrl-clicks and arrow keys in the grid; clicks in the list. */
	@Test
	void selectionByMenuMouseAndKeyboard() throws Exception {
		send(_window, "goToGalleryView");
		MOMCThumbnailList grid = ProgramHarness.waitFor(() -> find(_window, MOMCThumbnailList.class, Component::isShowing));
		send(_window, "selectAll");
		ProgramHarness.waitFor(() -> _controller.archiveSelectionManager().selectedItems().size() == _controller.recordSet().size());
		send(_window, "deselectAll");
		ProgramHarness.waitFor(() -> _controller.archiveSelectionManager().selectedItems().isEmpty());

		ProgramHarness.onEdt(() -> { click(grid, grid.getCellBounds(0, 0), 1, 0); click(grid, grid.getCellBounds(2, 2), 1, InputEvent.CTRL_DOWN_MASK); return null; });
		assertEquals(Set.of(id(0), id(2)), ProgramHarness.waitFor(() -> selectedIds().size() == 2 ? selectedIds() : null));
		ProgramHarness.onEdt(() -> { click(grid, grid.getCellBounds(0, 0), 1, 0); return null; });
		ProgramHarness.onEdt(() -> { key(grid, KeyEvent.VK_RIGHT, 0); return null; });
		assertEquals(Set.of(id(1)), ProgramHarness.waitFor(() -> selectedIds().equals(Set.of(id(1))) ? selectedIds() : null));
		ProgramHarness.onEdt(() -> { key(grid, KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK); return null; });
		ProgramHarness.waitFor(() -> selectedIds().equals(Set.of(id(1), id(2))));

		send(_window, "goToListView");
		JTable table = ProgramHarness.waitFor(() -> find(_window, JTable.class, Component::isShowing));
		ProgramHarness.onEdt(() -> { click(table, table.getCellRect(1, 2, true), 1, 0); click(table, table.getCellRect(3, 2, true), 1, InputEvent.SHIFT_DOWN_MASK); return null; });
		ProgramHarness.waitFor(() -> selectedIds().equals(Set.of(id(1), id(2), id(3))));
		send(_window, "goToGalleryView");
	}

	/** Records dragged from the grid of one window into another window's project join the project. */
	@Test
	void dragRecordsIntoAnotherWindowsProject() throws Exception {
		send(_window, "goToGalleryView");
		send(_window, "newWindow");
		MOMCConnectionDocWindow target = ProgramHarness.waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof MOMCConnectionDocWindow && w != _window && w.isShowing() && ((MOMCConnectionDocWindow) w).getWindowController() != null
						&& ((MOMCConnectionDocWindow) w).getWindowController().connection() == _doc.connection()) {
					return (MOMCConnectionDocWindow) w;
				}
			}
			return null;
		});
		ProgramHarness.onEdt(() -> { _window.setBounds(0, 0, 690, 800); target.setBounds(700, 0, 690, 800); return null; });
		// open the shared project "Storm coverage" (records 5, 1, 6) in the new window
		send(target, "goToPublicProjects");
		JTree projects = await("the shared projects", () -> find(target, MOMCProjectsEditorTree.class, t -> t.isShowing() && t.getRowCount() > 0));
		// the project is picked in the tree (which takes the focus), then opened from the Projects menu
		ProgramHarness.onEdt(() -> { click(projects, projects.getRowBounds(0), 1, 0); projects.requestFocusInWindow(); return null; });
		await("the focus in the projects", () -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == projects);
		ProgramHarness.onEdt(() -> { PluginTestSupport.commandItem(target.getJMenuBar(), "openProject").doClick(); return null; });
		MOMCConnectionDocWindowController wc = (MOMCConnectionDocWindowController) target.getWindowController();
		await("the project view", () -> wc.getDatabaseView() != null && "project".equals(wc.getDatabaseView().getTypeIdentifier()));
		int members = ProgramHarness.waitFor(() -> wc.recordSet().size());

		MOMCThumbnailList from = ProgramHarness.waitFor(() -> find(_window, MOMCThumbnailList.class, Component::isShowing));
		MOMCThumbnailList to = ProgramHarness.waitFor(() -> find(target, MOMCThumbnailList.class, c -> c.isShowing() && c.getModel().getSize() > 0));
		// a record outside the project whose thumbnail shows in the first window
		int index = await("a thumbnail to drag", () -> {
			Rectangle shown = from.getVisibleRect();
			for (int i = 0; i < from.getModel().getSize(); i++) {
				Rectangle cell = from.getCellBounds(i, i);
				long id = _controller.fetchedRecordCache().infoForIndex(i).identifier();
				if (id != 1 && id != 5 && id != 6 && shown.contains(cell.getCenterX(), cell.getCenterY())
						&& _window.getBounds().contains(centre(from, cell))) {
					return i;
				}
			}
			return null;
		});
		long dragged = ProgramHarness.onEdt(() -> id(index));
		Point start = ProgramHarness.onEdt(() -> centre(from, from.getCellBounds(index, index)));
		Point end = ProgramHarness.onEdt(() -> centre(to, to.getCellBounds(0, 0)));
		Robot robot = new Robot();
		robot.mouseMove(start.x, start.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 30; i++) {
			robot.mouseMove(start.x + (end.x - start.x) * i / 30, start.y + (end.y - start.y) * i / 30);
			robot.delay(30);
		}
		robot.delay(300);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		await("the dropped record in the project view", () -> wc.recordSet().size() == members + 1);
		await("the dropped record in the project", () -> Files.readString(ProgramHarness.archive().resolve("collections.properties")).matches("(?s).*node\\.5\\.members=[0-9,]*\\b" + dragged + "\\b.*"));
	}

	/** Rule the keyword editor rests on: a new keyword is added to the keyword list and set on the record. */
	@Test
	void newKeywordIsAddedToTheKeywordListAndTheRecord() throws Exception {
		editMode(true);
		select(_controller, 5);
		send(_window, "goToSingleView");
		MOMCExpandableKeywordFieldEditor editor = ProgramHarness.waitFor(() -> find(_window, MOMCExpandableKeywordFieldEditor.class,
				Component::isShowing));
		// the single view gives the focus to the story's text once it shows it; the keyword field takes it after that
		ProgramHarness.waitFor(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() instanceof MOMCTextEditor);
		ProgramHarness.onEdt(() -> { editor.requestFocusInWindow(); return null; });
		ProgramHarness.waitFor(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == editor);
		ProgramHarness.onEdt(() -> { editor.selectAll(); editor.replaceSelection("gulls"); editor.transferFocus(); return null; });
		AbstractButton add = await("the add keyword sheet", () -> sheetButton("_addButton"));
		ProgramHarness.onEdt(() -> { add.doClick(); return null; });
		ProgramHarness.waitFor(() -> "GULLS".equals(value(5, "ckey225")));
		MOMCKeywordManagerInterface keywords = _doc.connection().keywordManager();
		assertTrue(ProgramHarness.waitFor(() -> "GULLS".equals(keywords.getKeywordsStartingWith("GULLS", 1)[0])));
		send(_window, "goToGalleryView");
	}

	/** Rules of the keyword list: replacing or removing a keyword changes the records; a guest may not change the list. */
	@Test
	void keywordReplaceAndRemoveChangeTheRecordsOnlyForMaintainers() throws Exception {
		MOMCKeywordManagerInterface keywords = _doc.connection().keywordManager();
		keywords.replaceKeywordWith("LIGHTHOUSE", "BEACON");
		assertTrue(PluginTestSupport.recordFileWith(3, "ckey225=").contains("ckey225=BEACON; coast; night"));
		keywords.removeKeyword("COAST");
		PluginTestSupport.recordFileWith(3, "ckey225=BEACON; night");
		MOMCConnectionDocRealm guest = PluginTestSupport.connectAs("guest", "guest");
		assertThrows(MOMCException.class, () -> guest.connection().keywordManager().addKeyword("GULLS2"));
	}

	/** Privileges per user: with a record selected, a guest's window allows neither edit mode nor deleting. */
	@Test
	void guestCannotEditOrDelete() throws Exception {
		MOMCConnectionDocRealm guest = PluginTestSupport.connectAs("guest", "guest");
		MOMCConnectionDocWindow window = ProgramHarness.waitFor(() -> guest.mainWindow());
		MOMCConnectionDocWindowController wc = (MOMCConnectionDocWindowController) window.getWindowController();
		select(wc, 2);
		select(_controller, 2);
		assertTrue(ProgramHarness.onEdt(() -> _controller.validateMessage("deleteRecords") && _controller.validateMessage("toggleEditMode")));
		assertFalse(ProgramHarness.onEdt(() -> wc.validateMessage("deleteRecords")));
		assertFalse(ProgramHarness.onEdt(() -> wc.validateMessage("toggleEditMode")));
	}

	// ---------------------------------------------------------------------------------------------

	/** ProgramHarness.waitFor, failing with what was awaited. */
	private static <T> T await(String what, java.util.concurrent.Callable<T> probe) throws Exception {
		try {
			return ProgramHarness.waitFor(probe);
		} catch (AssertionError e) {
			throw new AssertionError("timed out waiting for " + what);
		}
	}

	/** Turns edit mode on or off from the Edit menu. */
	private static void editMode(boolean on) throws Exception {
		if (ProgramHarness.onEdt(() -> _controller.isEditingEnabled()) != on) {
			send(_window, "toggleEditMode");
			ProgramHarness.waitFor(() -> _controller.isEditingEnabled() == on);
		}
	}

	/** Selects the record in the grid and picks the field in the footer's field editor; returns its text editor. */
	private static MOMCTextEditor footer(long id, String field) throws Exception {
		send(_window, "goToGalleryView");
		select(_controller, id);
		MOMCSelectableFieldEditor footer = ProgramHarness.waitFor(() -> find(_window, MOMCSelectableFieldEditor.class, Component::isShowing));
		ProgramHarness.onEdt(() -> {
			for (MOMCMetadataFieldConfig config : footer.selectableFields()) {
				if (config.fieldName().equals(field)) {
					footer.getFieldSelectorControl().setSelectedItem(config);
				}
			}
			return null;
		});
		MOMCTextEditor editor = ProgramHarness.onEdt(() -> find(footer, MOMCTextEditor.class, e -> true));
		ProgramHarness.waitFor(() -> field.equals(footer.getSelectedFieldName()) && value(id, field).equals(text(editor)));
		return editor;
	}

	/** Types the text at the end of the editor, as the keyboard does once it has the focus. */
	private static void type(JTextComponent editor, String text) throws Exception {
		ProgramHarness.onEdt(() -> { editor.requestFocusInWindow(); return null; });
		ProgramHarness.waitFor(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == editor);
		ProgramHarness.onEdt(() -> { editor.setCaretPosition(editor.getDocument().getLength()); editor.replaceSelection(text); return null; });
	}

	private static void select(MOMCConnectionDocWindowController wc, long... ids) throws Exception {
		PluginTestSupport.select(wc, ids);
	}

	/** Brings the window to the front and clicks the (validated) menu item that sends the message in its menu bar. */
	private static void send(MOMCConnectionDocWindow window, String message) throws Exception {
		PluginTestSupport.front(window.getWindowController());
		ProgramHarness.onEdt(() -> {
			JMenuItem item = PluginTestSupport.commandItem(window.getJMenuBar(), message);
			assertTrue(item.isEnabled(), message);
			item.doClick();
			return null;
		});
	}

	private static String value(long id, String field) throws Exception {
		MOMCRecordInterface r = record(_controller.fetchedRecordCache(), id);
		return (r == null) ? null : r.stringValueForField(field);
	}

	/** The ids of the records the window shows (-1 for a blank cell). */
	private static Set<Long> shownIds() {
		Set<Long> retVal = new HashSet<>();
		for (int i = 0; i < _controller.recordSet().size(); i++) {
			MOMCFetchedRecordInfo info = _controller.fetchedRecordCache().infoForIndex(i);
			retVal.add((info == null || info.record() == null) ? -1L : info.identifier());
		}
		return retVal;
	}

	private static long id(int index) {
		return _controller.fetchedRecordCache().infoForIndex(index).identifier();
	}

	private static Set<Long> selectedIds() {
		Set<Long> retVal = new HashSet<>();
		for (Object info : _controller.archiveSelectionManager().selectedItems()) {
			retVal.add(((MOMCFetchedRecordInfo) info).identifier());
		}
		return retVal;
	}

	private static String text(JTextComponent editor) throws Exception {
		return editor.getDocument().getText(0, editor.getDocument().getLength());
	}

	/** The text of the showing label or text component with the name (in a sheet), or null. */
	private static String text(String name) {
		Component c = showing(Component.class, x -> name.equals(x.getName()));
		return (c instanceof javax.swing.JLabel) ? ((javax.swing.JLabel) c).getText()
				: (c instanceof JTextComponent) ? ((JTextComponent) c).getText() : null;
	}

	private static AbstractButton sheetButton(String name) {
		return showing(AbstractButton.class, b -> name.equals(b.getName()));
	}

	private static <T extends Component> T showing(Class<T> type, Predicate<T> test) {
		for (Window w : Window.getWindows()) {
			T found = find(w, type, c -> c.isShowing() && test.test(c));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Point centre(Component c, Rectangle r) {
		Point p = c.getLocationOnScreen();
		return new Point(p.x + r.x + r.width / 2, p.y + r.y + r.height / 2);
	}

	private static void key(Component c, int keyCode, int modifiers) {
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, keyCode, KeyEvent.CHAR_UNDEFINED));
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), modifiers, keyCode, KeyEvent.CHAR_UNDEFINED));
	}
}
