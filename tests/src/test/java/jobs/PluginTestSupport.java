package jobs;

import com.dalnefen.app.MOJMenu;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCAbstractDocWindowPlugin;
import com.dalnefen.merlin.client.kernel.MOMCAppRealm;
import com.dalnefen.merlin.client.kernel.MOMCCliProgram;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindowController;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.kernel.MOMCPreferencesWindowController;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.merlin.client.singleui.MOMCSingleController;
import com.dalnefen.merlin.client.singleui.MOMCSingleUIPlugin;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCServerInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;

/**
 * Small steps the plugin job tests share: plugin controllers, a second connection, selecting records, record files,
 * finding and clicking components, menu items and preference panes.
 */
public final class PluginTestSupport {
	private PluginTestSupport() {
	}

	/** The controller the plugin made for the document's (first) window. */
	public static <T extends MOMCWindowBasedController> T controller(MOMCConnectionDocRealm doc, Class<? extends MOMCAbstractDocWindowPlugin> plugin,
			Class<T> type) throws Exception {
		// Plugins make their controllers after the document appears, so this polls. A wrong type
		// makes the cast throw, which ends the wait at once.
		return ProgramHarness.waitFor(() -> {
			MOMCAbstractDocWindowPlugin p = (MOMCAbstractDocWindowPlugin) app().pluginManager().pluginWithName(plugin.getName());
			MOMCWindowBasedController[] controllers = p.getControllersForDocument(doc);
			return controllers.length > 0 ? type.cast(controllers[0]) : null;
		});
	}

	public static MOMCAppRealm app() {
		return MOMCCliProgram.sharedProgram().getGuiApplication();
	}

	/** Opens one more connection to the running program's archive, as the user, and returns its document. */
	public static MOMCConnectionDocRealm connectAs(String user, String password) throws Exception {
		int port = Integer.parseInt(ProgramHarness.port());
		// The documents open beforehand are remembered so the new one can be told apart, even from
		// an earlier document of the same user.
		List<MOMCConnectionDocRealm> before = Arrays.asList(app().getDocuments());
		app().presentDocumentForConnection(app().connectionManager().createConnection(new MOMCServerInfo("Archive", "localhost", port, user), password));
		return ProgramHarness.waitFor(() -> {
			for (MOMCConnectionDocRealm doc : app().getDocuments()) {
				// A document counts only if it is new and belongs to this user.
				if (!before.contains(doc) && user.equals(doc.connection().serverInfo().username())) {
					return doc;
				}
			}
			return null;
		});
	}

	/** Brings the window to the front, as clicking it does, and waits until the program takes it as its front window. */
	public static void front(MOMCDatabaseViewWindowControllerInterface wc) throws Exception {
		// The program is asked again on every poll until it reports this window as its front
		// window.
		ProgramHarness.waitFor(() -> {
			wc.getConnectionDocWindow().toFront();
			wc.getConnectionDocWindow().requestFocus();
			return wc.uiRealm().windowManager().frontWindow() == wc.getConnectionDocWindow();
		});
	}

	/** Selects the records with the ids in the (front) window, replacing its selection, as clicking them does. */
	public static void select(MOMCDatabaseViewWindowControllerInterface wc, long... ids) throws Exception {
		// Selection acts on the front window, so the window is brought to the front first.
		front(wc);
		List<MOMCFetchedRecordInfo> infos = ProgramHarness.waitFor(() -> {
			MOMCFetchedRecordCache cache = wc.fetchedRecordCache();
			List<MOMCFetchedRecordInfo> found = new ArrayList<>();
			// Records are found in the order of the ids. An id that is never fetched, or a record
			// that appears twice in the cache, makes the count never match, and the wait times
			// out.
			for (long id : ids) {
				for (int i = 0; i < cache.getRecordSet().size(); i++) {
					MOMCFetchedRecordInfo info = cache.infoForIndex(i);
					if (info != null && info.record() != null && info.record().identifier() == id) {
						found.add(info);
					}
				}
			}
			return found.size() == ids.length ? found : null;
		});
		ProgramHarness.onEdt(() -> {
			// Pending selections are removed too, so nothing selected earlier remains.
			wc.archiveSelectionManager().removeSelectedItems(wc.archiveSelectionManager().getSelectedItemsIncludingPending());
			wc.archiveSelectionManager().addSelectedItems(infos);
			return null;
		});
	}

	/** The record with the id among the fetched records of the window's cache, or null. */
	public static MOMCRecordInterface record(MOMCFetchedRecordCache cache, long id) {
		// When the record set is null, the result is null instead of an exception.
		for (int i = 0; cache.getRecordSet() != null && i < cache.getRecordSet().size(); i++) {
			MOMCFetchedRecordInfo info = cache.infoForIndex(i);
			if (info != null && info.record() != null && info.identifier() == id) {
				return info.record();
			}
		}
		return null;
	}

	/** The id the archive gives the next record it makes (one more than its highest). */
	public static long nextRecordId() throws Exception {
		// Every file name must be a number followed by ".properties", or the parse throws. For
		// example, files 1 to 6 and 100 give 101, and an empty folder gives 1.
		long max = 0;
		try (java.util.stream.Stream<Path> files = Files.list(ProgramHarness.archive().resolve("records"))) {
			for (Path file : (Iterable<Path>) files::iterator) {
				max = Math.max(max, Long.parseLong(file.getFileName().toString().replace(".properties", "")));
			}
		}
		return max + 1;
	}

	/** The text of the record's file in the archive once it contains the text. */
	public static String recordFileWith(long id, String text) throws Exception {
		Path file = ProgramHarness.archive().resolve("records/" + id + ".properties");
		return ProgramHarness.waitFor(() -> {
			// A missing file reads as empty text, so this also waits for the file to be created.
			String s = Files.exists(file) ? new String(Files.readAllBytes(file), "UTF-8") : "";
			return s.contains(text) ? s : null;
		});
	}

	/**
	 * With no window manager to do it, brings the main window of the plugin's controller to the front by hand, and
	 * waits until the controller takes it as its selection owner.
	 */
	public static void frontByHand(MOMCWindowBasedController controller) throws Exception {
		MOMCDatabaseViewWindowControllerInterface window = controller.getWindowController();
		ProgramHarness.onEdt(() -> { window.getConnectionDocWindow().toFront(); window.getConnectionDocWindow().requestFocus(); return null; });
		ProgramHarness.waitFor(() -> controller.getSelectionOwner() != null);
	}

	/**
	 * Selects the records with the given ids in the main window once select all takes in every record of the archive,
	 * replacing its selection; returns them (in the order of the ids).
	 */
	public static List<Object> selectFromAll(MOMCConnectionDocWindowController window, long... ids) throws Exception {
		long count;
		try (Stream<Path> files = Files.list(ProgramHarness.archive().resolve("records"))) {
			// Every file in the folder counts as a record. If select all never takes in that many,
			// the wait times out.
			count = files.count();
		}
		ProgramHarness.waitFor(() -> { window.selectAll(null); return window.getAllSelectedRecordInfos().size() == count; });
		return ProgramHarness.onEdt(() -> {
			List<Object> chosen = new ArrayList<>();
			for (long id : ids) {
				for (Object info : window.getAllSelectedRecordInfos()) {
					// The list holds the records themselves, not their infos, in the order of the
					// ids.
					if (((MOMCFetchedRecordInfo) info).record().identifier() == id) {
						chosen.add(((MOMCFetchedRecordInfo) info).record());
					}
				}
			}
			// The whole selection is cleared before the chosen records are added.
			window.deselectAll(null);
			window.archiveSelectionManager().addSelectedItems(chosen);
			return chosen;
		});
	}

	/** Selects the record in the document's window and shows it in the single record view (Go > Single Record); returns the view's controller. */
	public static MOMCSingleController showInSingleView(MOMCConnectionDocRealm doc, long id) throws Exception {
		MOMCSingleController single = controller(doc, MOMCSingleUIPlugin.class, MOMCSingleController.class);
		MOMCDatabaseViewWindowControllerInterface wc = single.getWindowController();
		select(wc, id);
		// The menu is used only when the single view is not already active.
		if (!ProgramHarness.onEdt(() -> single.isWorkspaceActive())) {
			JMenuItem goToSingle = ProgramHarness.waitFor(() -> {
				// If the path does not exist, menuItemAt returns null. The call then fails at once
				// instead of waiting.
				JMenuItem item = menuItemAt(wc.getConnectionDocWindow().getJMenuBar(), "Go", "Single Record");
				return item.isEnabled() ? item : null;
			});
			ProgramHarness.onEdt(() -> { goToSingle.doClick(); return null; });
			ProgramHarness.waitFor(() -> single.isWorkspaceActive());
		}
		return single;
	}

	/** Opens the Preferences window on the named pane and returns the pane's showing component of the given class. */
	public static <T extends Component> T preferencePane(MOMCPreferencesWindowController prefs, String name, Class<T> type) throws Exception {
		ProgramHarness.onEdt(() -> {
			prefs.openWindow();
			// Every button with the name is clicked. If none matches, the wait below times out
			// unless a pane of the type is already showing.
			for (AbstractButton b : prefs.getPreferencesWindow().getPreferencePresenter().buttons()) {
				if (name.equals(b.getText())) {
					b.doClick();
				}
			}
			return null;
		});
		return ProgramHarness.waitFor(() -> find(prefs.getPreferencesWindow(), type, Component::isShowing));
	}

	/** The menu item with the text path (menu, item, ...) from the menu bar, or null. */
	public static JMenuItem menuItemAt(MenuElement bar, String... path) {
		MenuElement cur = bar;
		for (String name : path) {
			MenuElement found = null;
			for (MenuElement e : cur.getSubElements()) {
				// A top-level element that is a menu item is matched as it stands. Any other
				// element, such as a menu's popup, is searched one level down. If several items
				// match, the last one wins.
				for (MenuElement f : (e instanceof JMenuItem) ? new MenuElement[] { e } : e.getSubElements()) {
					if (f instanceof JMenuItem && name.equals(((JMenuItem) f).getText().trim())) {
						found = f;
					}
				}
			}
			// If a step finds nothing, cur becomes null. The next step then throws, and a missing
			// last step returns null.
			cur = found;
		}
		return (JMenuItem) cur;
	}

	/** The item of the menu bar that sends the message, its menus validated first (as opening them does). */
	public static JMenuItem commandItem(JMenuBar bar, String message) {
		for (int i = 0; i < bar.getMenuCount(); i++) {
			((MOJMenu) bar.getMenu(i)).validateMenuItem();
			JMenuItem item = commandItemIn(bar.getMenu(i).getMenuComponents(), message);
			if (item != null) {
				return item;
			}
		}
		throw new AssertionError("no menu item for " + message);
	}

	/** The item among the menu items (and in their submenus) that sends the message, or null. */
	public static JMenuItem commandItemIn(Component[] items, String message) {
		for (Component c : items) {
			// Submenus are searched before the item itself is tested.
			JMenuItem found = (c instanceof JMenu) ? commandItemIn(((JMenu) c).getMenuComponents(), message) : null;
			if (found != null) {
				return found;
			}
			if (c instanceof JMenuItem && message.equals(((JMenuItem) c).getActionCommand())) {
				return (JMenuItem) c;
			}
		}
		return null;
	}

	/** Clicks the showing, enabled button with the text, in any showing window. */
	public static void clickButton(String text) throws Exception {
		AbstractButton button = ProgramHarness.waitFor(() -> {
			for (Window w : Window.getWindows()) {
				AbstractButton b = w.isShowing()
					? find(w, AbstractButton.class, c -> c.isShowing() && c.isEnabled() && text.equals(c.getText())) : null;
				if (b != null) {
					return b;
				}
			}
			return null;
		});
		ProgramHarness.onEdt(() -> { button.doClick(); return null; });
	}

	/** Presses, releases and clicks the primary button in the middle of the bounds, as the n-th click. */
	public static void click(Component c, Rectangle r, int count, int modifiers) {
		// The click lands in the middle of the bounds, in the component's coordinates. For
		// example, (10, 20, 100, 40) gives (60, 40).
		int x = r.x + r.width / 2;
		int y = r.y + r.height / 2;
		long when = System.currentTimeMillis();
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
			// Only the press carries the button-down mask. The release and the click carry just
			// the given modifiers. A count of 2 makes this event the second click of a double
			// click.
			int mods = modifiers | (id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0);
			c.dispatchEvent(new MouseEvent(c, id, when, mods, x, y, count, false, MouseEvent.BUTTON1));
		}
	}

	/** The first component of the type that passes the test: the component itself or one inside it (depth first), or null. */
	public static <T> T find(Component c, Class<T> type, Predicate<T> test) {
		// The component itself is tested before its children, and children are searched in their
		// order, depth first.
		if (type.isInstance(c) && test.test(type.cast(c))) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
