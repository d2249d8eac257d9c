/*
 * Exercises the search features of a connected document window on a sample archive. connect()
 * first extends that archive with one trashed record written as a properties file. Before each
 * test, browse() waits until no sheet is shown, brings the window forward and switches to browsing
 * all records outside the trash. Actions go through send(), which clicks the enabled menu item for
 * a command the way a user would. Results are read through shown(), which polls the fetched record
 * cache until the ids stay the same over several reads. The lookup helpers walk the component tree
 * recursively, and all Swing access runs on the event thread.
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnefen.app.MOJMenu;
import com.dalnefen.merlin.client.kernel.MOMCAllRecordsDatabaseView;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindowController;
import com.dalnefen.merlin.client.kernel.MOMCQueryDatabaseView;
import com.dalnefen.merlin.client.queryui.MOMCAutoUpdateControl;
import com.dalnefen.merlin.client.queryui.MOMCQueryController;
import com.dalnefen.merlin.client.queryui.MOMCQueryTemplateEditorDialog;
import com.dalnefen.merlin.client.queryui.MOMCQueryUIPlugin;
import com.dalnefen.views.MOMenuButton;
import com.dalnefen.views.MOSheetComponent;
import com.dalnefen.views.parameter.MOEditableParameterForm;
import com.dalnefen.views.parameter.MOParameterInterface;
import com.dalnefen.views.parameter.MOParameterSetComboBox;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Search: the query sheet, search templates, more like this, auto-update, the trash, back
 * and forward, selected records only, updating and sorting the results, on the sample archive with
 * one record more in its trash.
 */
class SearchTest {
	private static MOMCConnectionDocRealm _doc;
	private static MOMCConnectionDocWindow _window;
	private static MOMCConnectionDocWindowController _controller;
	/**
	 * The id of the record written as trashed before connecting; the trash tests expect exactly
	 * this id.
	 */
	private static long _trashed;

	@BeforeAll
	static void connect() throws Exception {
		// The id is taken and the file written before the program starts, so the archive already
		// holds the record when it connects.
		_trashed = PluginTestSupport.nextRecordId();
		// The last entry of the record file marks it as trashed, which puts it in the trash
		// results rather than among the browsed records.
		Files.writeString(ProgramHarness.archive().resolve("records/" + _trashed + ".properties"), "cobject205=old-pier.jpg\n"
				+ "mhead2105=Old pier before demolition\ncbyline280=Eli Net\ndatecr255=2021-05-10\nckey225=pier; history\n_trashed=true\n");
		_doc = ProgramHarness.startConnected("admin", "admin");
		_window = ProgramHarness.window(MOMCConnectionDocWindow.class);
		// The controller that owns the database view, the record set and the fetched record cache
		// that the tests inspect.
		_controller = (MOMCConnectionDocWindowController) _window.getWindowController();
	}

	@BeforeEach
	void browse() throws Exception {
		// A sheet left by an earlier test would block the menu commands, so the test waits until
		// none is showing.
		ProgramHarness.waitFor(() -> sheet() == null);
		// a window an earlier test closed (the template editor) leaves no front window under Xvfb, which has no window manager
		PluginTestSupport.front(_controller);
		send("browseDatabase");
		// Browsing only counts as done once the view shows all records and is no longer searching
		// the trash.
		ProgramHarness.waitFor(() -> _controller.getDatabaseView() instanceof MOMCAllRecordsDatabaseView
				&& !_controller.getDatabaseView().isSearchingTrash());
	}

	/** The sheet's text, field, date range and object type find exactly the records matching all four. */
	@Test
	void searchShowsTheRecordsMatchingTheSheet() throws Exception {
		PluginTestSupport.front(_controller);
		// The search button may be disabled at first, so the test waits before clicking it.
		ProgramHarness.waitFor(() -> button(_window, "searchButton").isEnabled());
		click(() -> button(_window, "searchButton").doClick());
		ProgramHarness.waitFor(() -> form() != null && form().isShowing());
		typeText("harbour");
		// The last combo on the fresh form is the object type value, set to "Photos".
		ProgramHarness.onEdt(() -> choose(lastCombo(JComboBox.class), "Photos"));
		addRow("cbyline280", null);
		// After the byline row is added, the last combo is that row's value box, set to "Sample".
		ProgramHarness.onEdt(() -> { lastCombo(JComboBox.class).setSelectedItem("Sample"); return null; });
		addRow("datecr255", "is between");
		ProgramHarness.onEdt(() -> {
			// The "is between" date row has two spinners: the first takes the start date and the
			// second the end date.
			List<JSpinner> spinners = all(form(), JSpinner.class);
			spinners.get(0).setValue(date(2024, 3, 15));
			spinners.get(1).setValue(date(2024, 3, 31));
			return null;
		});
		search();
		// Only record 2 matches all four conditions in the sample archive.
		assertEquals(Set.of(2L), shownSet());
		assertTrue(_window.getTitle().contains("byline contains 'Sample'"));
	}

	/** A search nothing matches shows an empty result. */
	@Test
	void searchMatchingNothingShowsNoRecords() throws Exception {
		send("newQuery");
		typeText("zeppelin");
		search();
		// Even with nothing found, the window switches to a query view.
		assertTrue(_controller.getDatabaseView() instanceof MOMCQueryDatabaseView);
		assertEquals(List.of(), shown());
	}

	/** The sheet refuses an object type that is not "any type" and shows why. */
	@Test
	void sheetRefusesAnObjectTypeThatIsNotAnyType() throws Exception {
		send("newQuery");
		// The first combo of the form is the object type qualifier; "is not" makes the term
		// invalid.
		ProgramHarness.onEdt(() -> choose(all(form(), JComboBox.class).get(0), "is not"));
		click(() -> button(sheet(), "Search").doClick());
		assertTrue(ProgramHarness.waitFor(() -> ProgramHarness.showsText("An invalid search term was specified")));
		// The refused search leaves the browse view in place.
		assertTrue(_controller.getDatabaseView() instanceof MOMCAllRecordsDatabaseView);
		// The "OK" button is found in the alert window through button()'s search of other windows.
		click(() -> button(_window, "OK").doClick());
		ProgramHarness.waitFor(() -> sheet() != null && sheet().isShowing());
		// The sheet reappears after the alert and is cancelled, so the next test's browse() can
		// proceed.
		click(() -> button(sheet(), "Cancel").doClick());
	}

	/** Twelve words typed in the sheet's text field are taken back one by one with Undo. */
	@Test
	void undoTakesBackMoreThanTenWordsTypedInTheSheet() throws Exception {
		send("newQuery");
		// The text field is found first and focused, so the undo command acts on it.
		JTextComponent field = ProgramHarness.onEdt(() -> find(form(), JTextComponent.class));
		ProgramHarness.onEdt(() -> { field.requestFocus(); return null; });
		ProgramHarness.waitFor(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == field);
		for (int i = 1; i <= 12; i++) {
			String word = " word" + i;
			// Each word is inserted at the end of the text as its own replacement, giving twelve
			// separate edits to undo.
			ProgramHarness.onEdt(() -> { field.setCaretPosition(field.getDocument().getLength()); field.replaceSelection(word); return null; });
		}
		try {
			for (int i = 1; i <= 12; i++) {
				send("undo");
			}
			// Twelve undos must bring the field back to empty.
			assertEquals("", ProgramHarness.onEdt(() -> field.getText()));
		} finally {
			// The sheet is cancelled even when the assertion fails, so it cannot block later
			// tests.
			click(() -> button(sheet(), "Cancel").doClick());
		}
	}

	/** A sheet saved as a template and renamed in the template editor comes back from the Search menu, opened with the mouse after the sheet was cancelled behind another window; the editor deletes it. */
	@Test
	void savedTemplateIsActivatedFromTheSearchMenuAndDeleted() throws Exception {
		send("newQuery");
		typeText("lighthouse");
		ProgramHarness.onEdt(() -> {
			MOMenuButton templates = find(sheet(), MOMenuButton.class);
			// The menu button's click opens its popup, whose items are searched next.
			templates.doClick();
			return null;
		});
		click(() -> PluginTestSupport.commandItemIn(find(sheet(), MOMenuButton.class).getPopupMenu().getComponents(), "saveQueryTemplateAs").doClick());
		MOMCQueryTemplateEditorDialog editor = ProgramHarness.window(MOMCQueryTemplateEditorDialog.class);
		// Saving opens the template editor with the new template's name already in edit.
		ProgramHarness.waitFor(() -> find(editor, JTree.class).isEditing());
		ProgramHarness.onEdt(() -> {
			JTree tree = find(editor, JTree.class);
			find(tree, JTextComponent.class).setText("Lighthouse");
			// stopEditing commits the typed name before the editor is closed.
			tree.stopEditing();
			editor.closeWindow();
			return null;
		});
		// the sheet is cancelled while a window of no document is in front (the Search menu holds no templates then)
		Window tasks = ProgramHarness.onEdt(() -> {
			PluginTestSupport.app().showActiveTasks(null);
			return PluginTestSupport.app().activeTasksWindowController().window();
		});
		// The window is pushed to the front repeatedly until no document is frontmost.
		ProgramHarness.waitFor(() -> { tasks.toFront(); tasks.requestFocus(); return PluginTestSupport.app().frontDocument() == null; });
		click(() -> button(sheet(), "Cancel").doClick());
		ProgramHarness.waitFor(() -> sheet() == null);
		// The tasks window is hidden and the document window brought back, so the Search menu
		// again holds templates.
		click(() -> tasks.setVisible(false));
		PluginTestSupport.front(_controller);
		JMenuItem lighthouse = templateItemByMouse("Lighthouse");
		click(() -> PluginTestSupport.click(lighthouse, new Rectangle(lighthouse.getSize()), 1, 0));
		// Activating the template restores its text "lighthouse" into a new sheet.
		ProgramHarness.waitFor(() -> "lighthouse".equals(find(form(), JTextComponent.class).getText()));
		search();
		// Records 3, 5 and 7 match "lighthouse".
		assertEquals(Set.of(3L, 5L, 7L), shownSet());
		send("editTemplates");
		MOMCQueryTemplateEditorDialog templates = ProgramHarness.window(MOMCQueryTemplateEditorDialog.class);
		ProgramHarness.onEdt(() -> {
			find(templates, JTree.class).setSelectionRow(0);
			// The remove button is found by its name, which is an icon path.
			button(templates, "/com/dalnefen/merlin/client/views/DarkRemoveIcon").doClick();
			return null;
		});
		// The template item disappears from the Search menu once the template is deleted.
		assertTrue(ProgramHarness.waitFor(() -> templateItem("Lighthouse") == null));
		ProgramHarness.onEdt(() -> { templates.closeWindow(); return null; });
	}

	/** More like the selected record finds the records sharing its keywords or words. */
	@Test
	void findMoreLikeThisShowsRecordsLikeTheSelectedOne() throws Exception {
		PluginTestSupport.select(_controller, 1);
		send("findMoreLikeThis");
		ProgramHarness.waitFor(() -> _controller.getDatabaseView() instanceof MOMCQueryDatabaseView);
		// Records 2, 4, 5, 6 and 7 share keywords or words with record 1.
		assertEquals(Set.of(2L, 4L, 5L, 6L, 7L), shownSet());
		assertTrue(_window.getTitle().contains("More Like Record is '1'"));
	}

	/** With auto-update on, a record added to the archive appears in the results. */
	@Test
	void autoUpdateShowsARecordAddedToTheArchive() throws Exception {
		send("newQuery");
		typeText("lantern");
		search();
		assertEquals(List.of(), shown());
		send("toggleAutoUpdate");
		MOMCAutoUpdateControl control = queryController().autoUpdateController().autoUpdateControl();
		ProgramHarness.onEdt(() -> {
			// Sets 5 in the auto-update field, and the action event commits the value.
			control.editField().setText("5");
			control.editField().postActionEvent();
			return null;
		});
		long id = PluginTestSupport.nextRecordId();
		// The new record's heading contains "lantern", so it matches the running search.
		Files.writeString(ProgramHarness.archive().resolve("records/" + id + ".properties"), "mhead2105=The lantern of the north mole\n");
		// shownOnce keeps polling, because the record only appears after an auto-update pass.
		assertEquals(Set.of(id), shownOnce(Set.of(id)));
		send("toggleAutoUpdate");
		assertFalse(queryController().autoUpdateController().isAutoUpdateEnabled());
	}

	/** The trash search shows the trashed record; undeleting it moves it back to the archive. */
	@Test
	void trashSearchAndUndelete() throws Exception {
		send("toggleTrashSearch");
		ProgramHarness.waitFor(() -> _controller.getDatabaseView().isSearchingTrash());
		// The trash search shows exactly the record written in connect().
		assertEquals(List.of(_trashed), shown());
		PluginTestSupport.select(_controller, _trashed);
		send("undeleteRecords");
		// Once undeleted, the record leaves the trash results, so the shown set becomes empty.
		assertEquals(Set.of(), shownOnce(Set.of()));
		send("toggleTrashSearch");
		ProgramHarness.waitFor(() -> !_controller.getDatabaseView().isSearchingTrash());
		// Back in the browse view, the undeleted record is among the shown ones.
		assertTrue(shown().contains(_trashed));
	}

	/** Back returns to the earlier result set, forward to the later one. */
	@Test
	void backAndForwardThroughResultSets() throws Exception {
		send("newQuery");
		typeText("lighthouse");
		search();
		// The query view is remembered by identity, so Back must bring back the same object, not
		// an equal one.
		Object queryView = _controller.getDatabaseView();
		send("browseDatabase");
		ProgramHarness.waitFor(() -> _controller.getDatabaseView() instanceof MOMCAllRecordsDatabaseView);
		click(() -> button(_window, "back").doClick());
		ProgramHarness.waitFor(() -> _controller.getDatabaseView() == queryView);
		assertEquals(Set.of(3L, 5L, 7L), shownSet());
		click(() -> button(_window, "forward").doClick());
		assertNotNull(ProgramHarness.waitFor(() -> _controller.getDatabaseView() instanceof MOMCAllRecordsDatabaseView));
	}

	/** Show selected records only shows just the selection. */
	@Test
	void showSelectedRecordsOnly() throws Exception {
		PluginTestSupport.select(_controller, 2, 5);
		send("showSelectedRecordsOnly");
		// The view type identifier shows when the selected-records view is active.
		ProgramHarness.waitFor(() -> "selectedRecords".equals(_controller.getDatabaseView().getTypeIdentifier()));
		assertEquals(Set.of(2L, 5L), shownSet());
	}

	/** Update results runs the search again; refresh and revalidate keep the results. */
	@Test
	void updateResultsShowsNewRecords() throws Exception {
		send("newQuery");
		typeText("quay");
		search();
		assertEquals(Set.of(2L, 5L), shownSet());
		long id = PluginTestSupport.nextRecordId();
		// The new record matches "quay" but is not shown until the results are updated.
		Files.writeString(ProgramHarness.archive().resolve("records/" + id + ".properties"), "mhead2105=New moorings on the quay\n");
		send("updateResults");
		assertEquals(Set.of(2L, 5L, id), shownOnce(Set.of(2L, 5L, id)));
		send("refreshRecordSet");
		// Refresh and revalidate must not change the updated set.
		send("revalidateRecordSet");
		assertEquals(Set.of(2L, 5L, id), shownSet());
	}

	/** The results follow the chosen sort field and order. */
	@Test
	void sortByFieldsAndOrder() throws Exception {
		send("newQuery");
		typeText("harbour");
		search();
		send("sortByByline");
		send("orderAscending");
		// The expected orders come from the six records that match "harbour" in the sample
		// archive.
		assertEquals(List.of(1L, 2L, 6L, 7L, 5L, 4L), shown());
		send("orderDescending");
		assertEquals(List.of(4L, 5L, 7L, 6L, 2L, 1L), shown());
		send("sortByCreationDate");
		assertEquals(List.of(4L, 2L, 6L, 5L, 1L, 7L), shown());
		send("sortByObject");
		assertEquals(List.of(2L, 1L, 7L, 5L, 6L, 4L), shown());
		send("sortByInputDate");
		assertEquals(List.of(7L, 6L, 5L, 4L, 2L, 1L), shown());
		send("sortByRelevance");
		// For relevance only the first record is checked.
		assertEquals(5L, shown().get(0));
		// The menu item of the current sort must show as selected.
		assertTrue(ProgramHarness.onEdt(() -> item("sortByRelevance").isSelected()));
	}

	/** Sorting a search whose only condition is the object type "any type" (a browse of the archive) keeps all its records. */
	@Test
	void sortingAnObjectTypeOnlySearchKeepsAllItsRecords() throws Exception {
		send("newQuery");
		// The fresh sheet has only the object type "any type", so this search lists every record.
		search();
		Set<Long> all = shownSet();
		send("sortByByline");
		List<Long> sorted = shown();
		// Comparing both the set and the size catches records that are lost as well as records
		// that appear twice.
		assertEquals(all, new HashSet<>(sorted));
		assertEquals(all.size(), sorted.size());
	}

	/** The rule the trash search and undelete rest on: records can be undeleted only from the trash. */
	@Test
	void undeleteIsOfferedOnlyInTheTrash() throws Exception {
		PluginTestSupport.select(_controller, 1);
		// With a record selected outside the trash, the undelete item must be disabled.
		assertFalse(ProgramHarness.onEdt(() -> item("undeleteRecords").isEnabled()));
	}

	// ---------------------------------------------------------------------------------------

	private static MOMCQueryController queryController() throws Exception {
		return PluginTestSupport.controller(_doc, MOMCQueryUIPlugin.class, MOMCQueryController.class);
	}

	/** Chooses the menu item that sends the message, as the user does (the menus validate when opened). */
	private static void send(String message) throws Exception {
		// Failing on a disabled item, with the command as the message, shows which step could not
		// run.
		ProgramHarness.onEdt(() -> {
			JMenuItem item = item(message);
			assertTrue(item.isEnabled(), message);
			item.doClick();
			return null;
		});
		// These two commands open the sheet, so the call returns only once its form is showing.
		if (message.equals("newQuery") || message.equals("editQuery")) {
			ProgramHarness.waitFor(() -> form() != null && form().isShowing());
		}
	}

	private static JMenuItem item(String message) {
		return PluginTestSupport.commandItem(_window.getJMenuBar(), message);
	}

	private static JMenuItem templateItem(String name) {
		// The Search menu is found by matching menu names, because its index in the bar is not
		// fixed.
		JMenu search = _window.getJMenuBar().getMenu(Arrays.asList(names()).indexOf("search"));
		((MOJMenu) search).validateMenuItem();
		for (Component c : search.getMenuComponents()) {
			if (c instanceof JMenu && "searchtemplates".equals(c.getName())) {
				for (Component t : ((JMenu) c).getMenuComponents()) {
					if (t instanceof JMenuItem && ((JMenuItem) t).getText().trim().equals(name)) {
						return (JMenuItem) t;
					}
				}
			}
		}
		// Null when the template is absent; the delete test waits for this.
		return null;
	}

	/** Opens Search > Search Templates as the mouse does (a press on Search, the pointer on Search Templates) and returns the template's item in it. */
	private static JMenuItem templateItemByMouse(String name) throws Exception {
		JMenu search = _window.getJMenuBar().getMenu(Arrays.asList(names()).indexOf("search"));
		// The press on the menu title opens its popup as a real mouse press would.
		click(() -> PluginTestSupport.click(search, new Rectangle(search.getSize()), 1, 0));
		JMenu templates = ProgramHarness.waitFor(() -> search.isPopupMenuVisible()
			? (JMenu) MOJMenu.getMenuComponentWithName(search, "searchtemplates") : null);
		// The pointer entering the Search Templates item opens its submenu.
		click(() -> templates.dispatchEvent(new MouseEvent(templates, MouseEvent.MOUSE_ENTERED, System.currentTimeMillis(), 0, 5, 5, 0, false)));
		ProgramHarness.waitFor(() -> templates.isPopupMenuVisible());
		for (Component c : templates.getMenuComponents()) {
			if (c instanceof JMenuItem && ((JMenuItem) c).getText().trim().equals(name)) {
				return (JMenuItem) c;
			}
		}
		// Fails the test instead of returning null, because callers click the item right away.
		throw new AssertionError("no template " + name);
	}

	private static String[] names() {
		JMenuBar bar = _window.getJMenuBar();
		String[] retVal = new String[bar.getMenuCount()];
		for (int i = 0; i < retVal.length; i++) {
			// An entry is null for a menu that has no name.
			retVal[i] = bar.getMenu(i).getName();
		}
		return retVal;
	}

	private static Component sheet() {
		MOSheetComponent sheet = find(_window.getRootPane(), MOSheetComponent.class);
		// A sheet that exists but is hidden counts as absent.
		return (sheet != null && sheet.isShowing()) ? sheet : null;
	}

	private static Container form() {
		return find(_window.getRootPane(), MOEditableParameterForm.class);
	}

	private static void typeText(String text) throws Exception {
		ProgramHarness.onEdt(() -> {
			JTextComponent field = find(form(), JTextComponent.class);
			field.requestFocus();
			// Replaces the whole text of the form's first text field.
			field.setText(text);
			return null;
		});
	}

	/** Adds a row with the plus button of the last row and picks its parameter (and qualifier). */
	private static void addRow(String parameter, String qualifier) throws Exception {
		ProgramHarness.onEdt(() -> {
			List<AbstractButton> plus = new ArrayList<>();
			for (AbstractButton b : all(form(), AbstractButton.class)) {
				if ("PlusButton".equals(b.getName())) {
					plus.add(b);
				}
			}
			// The plus button of the last row adds a new row after it.
			plus.get(plus.size() - 1).doClick();
			MOParameterSetComboBox params = lastCombo(MOParameterSetComboBox.class);
			for (int i = 0; i < params.getModel().getSize(); i++) {
				// The new row's parameter combo is the last one; if no parameter has the given
				// name, the selection is left unchanged.
				if (((MOParameterInterface) params.getModel().getElementAt(i)).getName().equals(parameter)) {
					params.setSelectedIndex(i);
				}
			}
			return null;
		});
		if (qualifier != null) {
			ProgramHarness.onEdt(() -> {
				List<JComboBox> qualifiers = new ArrayList<>();
				for (Component c : form().getComponents()) {
					// Qualifier combos are the form's direct children that are neither parameter
					// combos nor combos whose class name ends in "ValueComboBox".
					if (c instanceof JComboBox && !(c instanceof MOParameterSetComboBox) && !c.getClass().getName().endsWith("ValueComboBox")) {
						qualifiers.add((JComboBox) c);
					}
				}
				// choose returns the text, so this lambda yields a value.
				return choose(qualifiers.get(qualifiers.size() - 1), qualifier);
			});
		}
	}

	private static <T extends JComboBox> T lastCombo(Class<T> type) {
		List<T> combos = all(form(), type);
		// Throws when the form has no combo of that type.
		return combos.get(combos.size() - 1);
	}

	private static Object choose(JComboBox combo, String text) {
		for (int i = 0; i < combo.getItemCount(); i++) {
			// Items are matched by their string form, so non-string items can be chosen by their
			// text.
			if (String.valueOf(combo.getItemAt(i)).equals(text)) {
				combo.setSelectedIndex(i);
				return text;
			}
		}
		throw new AssertionError("no choice " + text);
	}

	private static void click(Runnable click) throws Exception {
		ProgramHarness.onEdt(() -> {
			// Wraps a plain action into the value-returning form that onEdt takes.
			click.run();
			return null;
		});
	}

	private static void search() throws Exception {
		Object before = ProgramHarness.onEdt(() -> _controller.getDatabaseView());
		click(() -> button(sheet(), "Search").doClick());
		// The search is done once the sheet is gone and the database view has been replaced by a
		// new object.
		ProgramHarness.waitFor(() -> sheet() == null && _controller.getDatabaseView() != before);
	}

	/** The ids of the records the window shows, in its order, once they stay the same for a moment. */
	private static List<Long> shown() throws Exception {
		List<Long> last = null;
		int same = 0;
		long end = System.currentTimeMillis() + 30000;
		// The ids are read every 250 ms, and the loop ends after three reads in a row equal their
		// predecessor, so the same list has been seen four times over about a second.
		while (same < 3) {
			Thread.sleep(250);
			List<Long> now = ProgramHarness.onEdt(() -> {
				List<Long> ids = new ArrayList<>();
				// Reading stops as soon as the cache no longer holds the controller's current
				// record set, so a set that is still being swapped gives a short list that does
				// not count as stable.
				for (int i = 0; _controller.fetchedRecordCache().getRecordSet() == _controller.recordSet() && i < _controller.recordSet().size(); i++) {
					ids.add(_controller.fetchedRecordCache().fetchRecordAtIndex(i).record().identifier());
				}
				return ids;
			});
			same = now.equals(last) ? same + 1 : 0;
			last = now;
			// Fails once the results have not settled within 30 seconds.
			assertTrue(System.currentTimeMillis() < end, "the results keep changing");
		}
		return last;
	}

	/** The shown ids once they are the given ones (or the last ones after 30 seconds). */
	private static Set<Long> shownOnce(Set<Long> ids) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		Set<Long> now = shownSet();
		// The loop needs no sleep of its own, because every shownSet call waits for stable
		// results.
		while (!now.equals(ids) && System.currentTimeMillis() < end) {
			now = shownSet();
		}
		// After the deadline the last ids are returned, so the caller's assertion reports the
		// actual set.
		return now;
	}

	private static Set<Long> shownSet() throws Exception {
		return new HashSet<>(shown());
	}

	private static java.util.Date date(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the time fields, so date(2024, 3, 15) is midnight, local time, on 15
		// March 2024.
		c.clear();
		// Calendar counts months from 0, so month 3 becomes 2, which is March.
		c.set(year, month - 1, day);
		return c.getTime();
	}

	private static AbstractButton button(Component in, String textOrName) {
		for (AbstractButton b : all(in, AbstractButton.class)) {
			// Inside the given component, a button matches by either its text or its name.
			if (b.isShowing() && (textOrName.equals(b.getText()) || textOrName.equals(b.getName()))) {
				return b;
			}
		}
		for (Window w : Window.getWindows()) {
			// Only a lookup in the document window falls back to other showing windows, such as
			// alerts, and there matches by text alone.
			if (w != in && w.isShowing() && in == _window) {
				for (AbstractButton b : all(w, AbstractButton.class)) {
					if (b.isShowing() && textOrName.equals(b.getText())) {
						return b;
					}
				}
			}
		}
		throw new AssertionError("no button " + textOrName);
	}

	private static <T> T find(Component c, Class<T> type) {
		List<T> found = all(c, type);
		// Returns the first match in depth-first order, starting with the component itself, or
		// null when there is none.
		return found.isEmpty() ? null : found.get(0);
	}

	private static <T> List<T> all(Component c, Class<T> type) {
		List<T> retVal = new ArrayList<>();
		// The component itself is included when it matches, before its children.
		if (type.isInstance(c)) {
			retVal.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				retVal.addAll(all(child, type));
			}
		}
		return retVal;
	}
}
