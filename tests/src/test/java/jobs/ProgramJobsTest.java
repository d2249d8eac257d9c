/*
 * Tests one program started in the test JVM through ProgramHarness with a server, user and encoded
 * password, after adding a traxid field to the archive schema and a value to record 2. The nine
 * tests run in their @Order and share _app and _doc: the early ones drive menus, buttons and
 * panels of the open connection window, the seventh closes every window and drops _doc, and the
 * last two start separate JVMs built by javaCommand. The static helpers find Swing components by
 * text, name or type through depth-first walks over the windows, and run Swing calls through
 * ProgramHarness.onEdt. The other test class reuses javaCommand, clickMenu and
 * showingMessagePanel.
 */
package jobs;

import static jobs.ProgramHarness.onEdt;
import static jobs.ProgramHarness.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnefen.app.MOWindow;
import com.dalnefen.merlin.client.connectionui.window.MOMCNewConnectionWindow;
import com.dalnefen.merlin.client.kernel.MOMCAppRealm;
import com.dalnefen.merlin.client.kernel.MOMCCliProgram;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindowController;
import com.dalnefen.merlin.client.kernel.MOMCPreferencesWindow;
import com.dalnefen.merlin.client.kernel.MOMCUnitPreferencesPane;
import com.dalnefen.merlin.client.metadata.custom.MOMCFieldPreferencesPane;
import com.dalnefen.merlin.client.singleui.MOMCSingleController;
import com.dalnefen.merlin.client.singleui.movieeditor.MOMCMovieObjectEditorController;
import com.dalnefen.merlin.client.views.MOMCRecordListModel;
import com.dalnefen.util.MOThreadPool;
import com.dalnefen.views.MOMessagePanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Program-level jobs on one program started from the command line: connect at start, preferences,
 * about, active tasks and time profiler, theme, editing commands and the
 * windows, closing the last of which logs out, returns to the New Connection window and ends the
 * session; then the command line's help, a wrong option, and a second start beside this one (started with
 * --disable-rmi).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProgramJobsTest {
	/**
	 * The running program's GUI application, set once in startConnected.
	 */
	private static MOMCAppRealm _app;
	/**
	 * The connection document opened at start; set to null in the seventh test so the session can
	 * be collected.
	 */
	private static MOMCConnectionDocRealm _doc;
	/**
	 * The password in the form the --spassword option takes, reused when the same arguments are
	 * run again.
	 */
	private static String _encodedPassword;

	@BeforeAll
	static void startConnected() throws Exception {
		// my archive: record 2 carries the Trax ID 4711 in a traxid field
		Path archive = ProgramHarness.archive();
		Path schema = archive.resolve("schema.properties");
		Properties props = new Properties();
		try (java.io.Reader in = Files.newBufferedReader(schema)) {
			props.load(in);
		}
		// Adds traxid only when the listed fields lack it; the appended arch1.fields line comes
		// later in the file, and Properties.load keeps the last value it reads for a key, so it
		// replaces the earlier list.
		if (!java.util.Arrays.asList(props.getProperty("arch1.fields").split(",")).contains("traxid")) {
			Files.writeString(schema, "\narch1.fields=" + props.getProperty("arch1.fields") + ",traxid\narch1.traxid.label=Trax ID\n",
				java.nio.file.StandardOpenOption.APPEND);
		}
		// The leading newline keeps the new entry on its own line even if the file does not end
		// with one.
		Files.writeString(archive.resolve("records/2.properties"), "\ntraxid=4711\n", java.nio.file.StandardOpenOption.APPEND);

		_encodedPassword = MOMCCliProgram.sharedProgram().connectionManager().encodePasswordForWeb("admin");
		_app = ProgramHarness.start("--server", "localhost", "--port", ProgramHarness.port(), "--username", "admin",
			"--spassword", _encodedPassword);
		_doc = waitFor(() -> _app.getDocuments().length > 0 ? _app.getDocuments()[0] : null);
	}

	@Test
	@Order(1)
	void commandLineConnectsAtStartAndRunsTheTraxQuery() throws Exception {
		assertEquals("admin", _doc.connection().serverInfo().username());
		MOMCConnectionDocWindowController wc = waitFor(() -> _doc.mainWindow().isShowing()
			? (MOMCConnectionDocWindowController) _doc.mainWindow().getWindowController() : null);
		// More than one record must be fetched first so that the narrowing to a single record
		// after the traxid query can be seen.
		waitFor(() -> wc.fetchedRecordCache().getRecordSet() != null && wc.fetchedRecordCache().getRecordSet().size() > 1);
		assertFalse(onEdt(() -> java.util.Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof MOMCNewConnectionWindow && w.isShowing())));

		// the same arguments with a Trax ID (as a second start hands them over) query the open connection
		assertEquals(0, MOMCCliProgram.sharedProgram().run(new String[] {"--server", "localhost", "--port", ProgramHarness.port(),
			"--username", "admin", "--spassword", _encodedPassword, "--traxid", "4711"}));
		waitFor(() -> wc.fetchedRecordCache().getRecordSet().size() == 1);
		assertEquals(2L, (long) onEdt(() -> wc.fetchedRecordCache().fetchRecordAtIndex(0).identifier()));
		assertEquals(1, _app.getDocuments().length);
	}

	@Test
	@Order(2)
	void preferencesUnitsPaneAppliesCancelsAndKeepsValuesAndFieldsPaneOpens() throws Exception {
		clickMenu("File", "Preferences...");
		MOMCPreferencesWindow prefs = ProgramHarness.window(MOMCPreferencesWindow.class);
		clickButton(prefs, "Units");
		MOMCUnitPreferencesPane units = (MOMCUnitPreferencesPane) waitFor(() -> prefs.getActivePreferencesPane() instanceof MOMCUnitPreferencesPane
			? prefs.getActivePreferencesPane() : null);

		// Apply stores 150 and leaves the window open; the later edits to 200 and traditional
		// points are discarded by Cancel, so 150 and false are still read back.
		onEdt(() -> { units.defaultResolutionField().setText("150"); return null; });
		clickButton(prefs, "Apply");
		assertEquals(150, defaultResolution());
		assertTrue(prefs.isShowing());

		onEdt(() -> { units.defaultResolutionField().setText("200"); units.traditionalPointsButton().doClick(); return null; });
		clickButton(prefs, "Cancel");
		waitFor(() -> !prefs.isShowing());
		assertEquals(150, defaultResolution());
		assertFalse(_doc.connection().measurementPreferences().useTraditionalPoints());

		// The same preferences window and pane are shown again, so the field shows the applied
		// 150, not the cancelled 200.
		clickMenu("File", "Preferences...");
		waitFor(prefs::isShowing);
		assertEquals("150", onEdt(() -> units.defaultResolutionField().getText().trim()));
		onEdt(() -> { units.defaultResolutionField().setText("300"); return null; });
		// OK both applies 300 and closes the window.
		clickButton(prefs, "OK");
		waitFor(() -> !prefs.isShowing());
		assertEquals(300, defaultResolution());

		clickMenu("File", "Preferences...");
		clickButton(prefs, "Fields");
		waitFor(() -> prefs.getActivePreferencesPane() instanceof MOMCFieldPreferencesPane
			&& prefs.getActivePreferencesPane().getPanel().isShowing());
		clickButton(prefs, "Cancel");
		waitFor(() -> !prefs.isShowing());
	}

	@Test
	@Order(3)
	void aboutShowsNameVersionAndCopyrightYear() throws Exception {
		clickMenu("Help", "About");
		MOWindow about = waitFor(() -> _app.aboutController().aboutWindow().isShowing() ? _app.aboutController().aboutWindow() : null);
		// Only label texts are gathered by allText, so name, version and year must each appear in
		// a JLabel of the about window.
		String text = onEdt(() -> allText(about));
		MOMCCliProgram program = MOMCCliProgram.sharedProgram();
		assertTrue(text.contains(program.programName()), text);
		assertTrue(text.contains("Version " + program.programVersion().trim()), text);
		assertTrue(text.contains(program.programCopyrightYear()), text);
		onEdt(() -> { about.setVisible(false); return null; });
	}

	@Test
	@Order(4)
	void activeTasksAndTimeProfilerWindowsShowTheRunningTasks() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		// The task blocks on the latch until the test releases it, so it stays in the task list
		// long enough to be seen; toString gives the name that contains matches against the list.
		Runnable task = new Runnable() {
			public void run() {
				try {
					release.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}

			public String toString() {
				return "Task waiting for the test";
			}
		};
		MOThreadPool.sharedThreadPool().start(task);
		clickMenu("Window", "Active Tasks");
		waitFor(() -> _app.activeTasksWindowController().window().isShowing());
		waitFor(() -> contains(_app.activeTasksWindowController().taskListController().getTaskListModel(), task));
		// Releasing the latch lets the task finish, after which it must leave the task list.
		release.countDown();
		waitFor(() -> !contains(_app.activeTasksWindowController().taskListController().getTaskListModel(), task));

		clickMenu("Window", "Time Profiler");
		waitFor(() -> _app.getTimeProfilerWindowController().isTimeProfilerWindowVisible()
			&& _app.getTimeProfilerWindowController().getTimeProfilerWindow().isShowing());
		// The bounds of the screen the profiler window is on; the window's bounds must lie wholly
		// inside them.
		Rectangle screen = onEdt(() -> _app.getTimeProfilerWindowController().getTimeProfilerWindow().getGraphicsConfiguration().getBounds());
		assertTrue(screen.contains(onEdt(() -> _app.getTimeProfilerWindowController().getTimeProfilerWindow().getBounds())), "the profiler window is off screen");
		onEdt(() -> {
			_app.activeTasksWindowController().window().setVisible(false);
			_app.getTimeProfilerWindowController().setTimeProfilerWindowVisible(false);
			return null;
		});
	}

	@Test
	@Order(5)
	void defaultThemeIsLoadedAndStylesTheToolbarButtons() throws Exception {
		assertEquals("Mac Native", _app.uiThemeManager().getActiveTheme().getThemeName());
		// The toolbar button is found by its component name, then its colour and font size from
		// the active theme are checked.
		AbstractButton browse = onEdt(() -> (AbstractButton) named(_doc.mainWindow(), "browseDatabase"));
		assertEquals(new Color(20, 20, 20), browse.getForeground());
		assertEquals(12, browse.getFont().getSize());
	}

	@Test
	@Order(6)
	void editingCommandsWorkInTextFieldsFromTheEditMenuAndTheContextMenu() throws Exception {
		clickMenu("File", "Preferences...");
		MOMCPreferencesWindow prefs = ProgramHarness.window(MOMCPreferencesWindow.class);
		clickButton(prefs, "Units");
		JTextComponent field = onEdt(() -> ((MOMCUnitPreferencesPane) prefs.getActivePreferencesPane()).defaultResolutionField());
		// The preferences window must be active for its Edit menu to act on its own focused text
		// field.
		focus(prefs);
		onEdt(() -> { field.setText("150"); field.requestFocusInWindow(); return null; });
		waitFor(field::isFocusOwner);

		// From "150": Select All selects it, Copy puts it on the clipboard, Paste at caret 3 gives
		// "150150", and Cut of characters 0 to 3 leaves "150".
		clickMenu(prefs, "Edit", "Select All");
		assertEquals("150", onEdt(field::getSelectedText));
		clickMenu(prefs, "Edit", "Copy");
		assertEquals("150", clipboard());
		onEdt(() -> { field.setCaretPosition(3); return null; });
		clickMenu(prefs, "Edit", "Paste");
		assertEquals("150150", onEdt(field::getText));
		onEdt(() -> { field.select(0, 3); return null; });
		clickMenu(prefs, "Edit", "Cut");
		assertEquals("150", onEdt(field::getText));

		// a right click opens the text context menu with the same commands
		onEdt(() -> {
			// A different clipboard text, so the Paste below is told apart from the earlier copy.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new java.awt.datatransfer.StringSelection("275"), null);
			field.setCaretPosition(0);
			return null;
		});
		JMenuItem selectAll = item(contextMenu(field), "Select All");
		onEdt(() -> { selectAll.doClick(); return null; });
		assertEquals("150", onEdt(field::getSelectedText));
		// Paste replaces the selected "150" with the clipboard's "275"; the Cancel after it
		// discards the change.
		JMenuItem paste = item(contextMenu(field), "Paste");
		onEdt(() -> { paste.doClick(); return null; });
		assertEquals("275", onEdt(field::getText));
		clickButton(prefs, "Cancel");
	}

	private static Object clipboard() throws Exception {
		// Reads the system clipboard as a string on the event thread.
		return onEdt(() -> Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
	}

	@Test
	@Order(7)
	void windowsOpenListCascadeMinimizeAndCloseWithTheLogoutWarningOnTheLast() throws Exception {
		// the window that is not the last closes without a warning; its record list then stops listening to the records
		WeakReference<MOMCRecordListModel> closedList = openArrangeAndCloseASecondWindow();
		// A cleared weak reference shows nothing holds the closed window's record list any more.
		collectGarbageUntil(() -> closedList.get() == null);

		showTheSampleMovieAndLeaveIt();
		// The check connects to the harness port on the loopback address; it must answer while the
		// session is open.
		assertTrue(thumbnailServerListens());
		closeTheLastWindowWithLogout();
		// the session ends once nothing holds it (this test held its document, and the X selection the
		// preferences field that selected text above): the stand-in's thumbnail server for it stops listening
		_doc = null;
		// Replaces the text held by the system selection with an empty one, dropping the hold on
		// the preferences field.
		onEdt(() -> { Toolkit.getDefaultToolkit().getSystemSelection().setContents(new java.awt.datatransfer.StringSelection(""), null); return null; });
		collectGarbageUntil(() -> !thumbnailServerListens());
	}

	/** Shows the sample movie in the single view, then another record (a shown video record kept the session after Logout). */
	private static void showTheSampleMovieAndLeaveIt() throws Exception {
		// Switches the main window to browsing the database before showing a single record.
		onEdt(() -> { ((MOMCConnectionDocWindowController) _doc.mainWindow().getWindowController()).browseDatabase(null); return null; });
		// Record 7 is shown in the single view, and the wait lasts until its editor is a movie
		// editor with a loaded movie.
		MOMCSingleController single = PluginTestSupport.showInSingleView(_doc, 7);
		waitFor(() -> single.detailController().getObjectEditorControllerForRecordInfo(single.getWindowController().archiveSelectionManager()
			.selectedRecordInfo()) instanceof MOMCMovieObjectEditorController movie && movie.getMovie() != null);
		// Showing record 3 after it moves the single view off the movie.
		PluginTestSupport.showInSingleView(_doc, 3);
	}

	/** Opens a second window, arranges both from the Window menu and closes the second; returns its record list. */
	private static WeakReference<MOMCRecordListModel> openArrangeAndCloseASecondWindow() throws Exception {
		// Exactly one document window must be showing before a second is opened.
		MOMCConnectionDocWindow first = waitFor(() -> docWindows().size() == 1 ? docWindows().get(0) : null);
		clickMenu(first, "File", "New Window");
		// Window.getWindows gives no fixed order, so the second window is whichever of the two is
		// not the first.
		MOMCConnectionDocWindow second = waitFor(() -> docWindows().size() == 2
			? docWindows().get(docWindows().get(0) == first ? 1 : 0) : null);
		waitFor(() -> windowMenuTitles(first).containsAll(List.of(first.getTitle(), second.getTitle())));

		// Both windows must sit away from the left edge first, so the move to x 0 by Cascade
		// Windows can be seen.
		Thread.sleep(1000); // the new window settles in its place
		assertTrue(onEdt(() -> Math.min(second.getX(), first.getX()) > 0));
		clickMenu(first, "Window", "Cascade Windows");
		// stacked from the screen's corner, each one offset from the one before
		waitFor(() -> Math.min(second.getX(), first.getX()) == 0 && Math.abs(second.getX() - first.getX()) == 32);

		clickMenu(second, "Window", "Minimize");
		waitFor(() -> second.getExtendedState() == Frame.ICONIFIED);
		onEdt(() -> { second.setExtendedState(Frame.NORMAL); return null; });
		clickMenu(second, "Window", "Maximize");
		// Maximized state is only checked where the toolkit supports it; elsewhere the click just
		// must not fail.
		if (Toolkit.getDefaultToolkit().isFrameStateSupported(Frame.MAXIMIZED_BOTH)) {
			waitFor(() -> second.getExtendedState() == Frame.MAXIMIZED_BOTH);
		}
		clickMenu(second, "Window", "Bring All to Front");

		// Taken before closing, since the window controller is not reached after the window
		// closes.
		WeakReference<MOMCRecordListModel> retVal = new WeakReference<>(onEdt(() -> second.getWindowController().getRecordListModel()));
		clickMenu(second, "File", "Close Window");
		waitFor(() -> docWindows().size() == 1);
		return retVal;
	}

	/** The last window asks first; Logout ends the connection and brings back the New Connection window. */
	private static void closeTheLastWindowWithLogout() throws Exception {
		// With one document window left, closing it shows the Logout Warning panel instead of
		// closing at once.
		MOMCConnectionDocWindow last = waitFor(() -> docWindows().size() == 1 ? docWindows().get(0) : null);
		clickMenu(last, "File", "Close Window");
		MOMessagePanel warning = waitFor(() -> showingMessagePanel("Logout Warning"));
		assertTrue(warning.getMessageText().contains("logout"));
		// The Logout button is looked for inside the last window, where the warning panel is
		// shown.
		clickButton(last, "Logout");
		waitFor(() -> docWindows().isEmpty() && _app.getDocuments().length == 0);
		assertNotNull(ProgramHarness.window(MOMCNewConnectionWindow.class));
	}

	/** Collects garbage and runs finalization until the condition holds, for up to 30 seconds. */
	private static void collectGarbageUntil(Callable<Boolean> condition) throws Exception {
		// Checks the condition, then, while it is false, fails once 30 seconds have passed,
		// collects garbage, runs finalization and sleeps 200 ms; about 150 rounds at most.
		for (long end = System.currentTimeMillis() + 30000; !condition.call(); Thread.sleep(200)) {
			assertTrue(System.currentTimeMillis() < end, "still reachable");
			System.gc();
			System.runFinalization();
		}
	}

	private static boolean thumbnailServerListens() {
		// The socket is closed at once by try-with-resources; a refused connection or any other
		// IOException counts as not listening.
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(ProgramHarness.port()))) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Test
	@Order(8)
	void helpPrintsTheOptionsAndAWrongOptionPrintsThemAndEndsWithCodeOne() throws Exception {
		// Output is read to its end before waitFor, so a full output pipe cannot block the child;
		// stderr is merged so usage text is caught from either stream.
		Process help = new ProcessBuilder(javaCommand("--help")).redirectErrorStream(true).start();
		String helpText = new String(help.getInputStream().readAllBytes());
		assertEquals(0, help.waitFor());
		assertTrue(helpText.contains("OPTIONS:") && helpText.contains("--spassword") && helpText.contains("--disable-rmi"), helpText);

		Process wrong = new ProcessBuilder(javaCommand("--no-such-option")).redirectErrorStream(true).start();
		String wrongText = new String(wrong.getInputStream().readAllBytes());
		// An unknown option ends with code 1 and prints the invalid argument before the options.
		assertEquals(1, wrong.waitFor());
		assertTrue(wrongText.contains("INVALID ARGUMENT: --no-such-option") && wrongText.contains("OPTIONS:"), wrongText);
	}

	@Test
	@Order(9)
	void aSecondStartRunsOnItsOwnWhenTheRunningOneHostsNoServiceAndVerboseLogsToTheConsole() throws Exception {
		// this program was started with --disable-rmi, so there is nothing to hand the arguments to
		Process second = new ProcessBuilder(javaCommand("--disable-rmi", "--verbose")).redirectErrorStream(true).start();
		try {
			// Each flag turns true once, at the first line that matches, and compareAndSet then
			// keeps it true whatever later lines are.
			java.util.concurrent.atomic.AtomicBoolean fineLogged = new java.util.concurrent.atomic.AtomicBoolean();
			java.util.concurrent.atomic.AtomicBoolean started = new java.util.concurrent.atomic.AtomicBoolean();
			Thread reader = new Thread(() -> {
				try (java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(second.getInputStream()))) {
					for (String line = in.readLine(); line != null; line = in.readLine()) {
						fineLogged.compareAndSet(false, line.startsWith("FINE"));
						started.compareAndSet(false, line.startsWith("INFO: Finished."));
					}
				} catch (IOException e) {
					// the process was ended
				}
			});
			// A daemon thread does not hold the test JVM open if the child's output never ends.
			reader.setDaemon(true);
			reader.start();
			waitFor(() -> fineLogged.get() && started.get());
			// Two seconds more with the child still alive shows it did not end after starting, and
			// the running program gained no document from it.
			Thread.sleep(2000);
			assertTrue(second.isAlive());
			assertEquals(0, _app.getDocuments().length);
		} finally {
			// The child is killed in every case, and waiting for it keeps it from outliving the
			// test.
			second.destroyForcibly().waitFor();
		}
	}

	/** The command that starts this program again, with the JVM options of this one. */
	static List<String> javaCommand(String... args) {
		List<String> retVal = new ArrayList<>();
		retVal.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
		// Copies this JVM's options except a debug agent, so the child does not start a debug
		// agent of its own.
		for (String option : java.lang.management.ManagementFactory.getRuntimeMXBean().getInputArguments()) {
			if (!option.startsWith("-agentlib:jdwp")) {
				retVal.add(option);
			}
		}
		// The child uses the same preferences root as this JVM.
		retVal.add("-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot"));
		retVal.add("-cp");
		retVal.add(System.getProperty("java.class.path"));
		retVal.add("Merlin");
		retVal.addAll(List.of(args));
		return retVal;
	}

	private static int defaultResolution() {
		// The default resolution's pixel count as an int, read from the connection's measurement
		// preferences.
		return _doc.connection().measurementPreferences().getDefaultResolution().getPixelCount().intValue();
	}

	/** Clicks the menu item in the main window's menu bar. */
	static void clickMenu(String menu, String item) throws Exception {
		clickMenu(_doc.mainWindow(), menu, item);
	}

	/** Activates the window (unless it is active) and clicks the menu item in its menu bar. */
	static void clickMenu(JFrame frame, String menu, String item) throws Exception {
		// Menu items act on the active window, so an inactive frame is brought to the front first.
		if (!onEdt(frame::isActive)) {
			focus(frame);
		}
		onEdt(() -> {
			for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
				JMenu m = frame.getJMenuBar().getMenu(i);
				// The menu is matched on its trimmed text; no match ends in an AssertionError.
				if (m.getText().trim().equals(menu)) {
					// opening the menu validates its items, as a user's click does
					m.setSelected(true);
					JMenuItem menuItem = item(m.getPopupMenu(), item);
					m.setSelected(false);
					// A disabled item fails the test, because doClick would do nothing.
					assertTrue(menuItem.isEnabled(), item + " is disabled");
					menuItem.doClick();
					return null;
				}
			}
			throw new AssertionError("no menu " + menu);
		});
		// Gives the action started by the click time to run before the caller checks its effect.
		Thread.sleep(300);
	}

	/** Right-clicks the component and returns the context menu that opens. */
	static JPopupMenu contextMenu(Component comp) throws Exception {
		onEdt(() -> {
			// A right-button press at (5, 5) flagged as a popup trigger, handed straight to each
			// mouse listener of the component rather than through the event queue.
			MouseEvent press = new MouseEvent(comp, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3);
			for (MouseListener l : comp.getMouseListeners()) {
				l.mousePressed(press);
			}
			return null;
		});
		// The popup is matched by its invoker, so a popup opened for another component is not
		// taken.
		return waitFor(() -> {
			for (Window w : Window.getWindows()) {
				JPopupMenu popup = popup(w, comp);
				if (popup != null) {
					return popup;
				}
			}
			return null;
		});
	}

	/**
	 * Depth-first search for a showing popup menu opened by the given component; null if none.
	 */
	private static JPopupMenu popup(Container in, Component invoker) {
		for (Component c : in.getComponents()) {
			if (c instanceof JPopupMenu && c.isShowing() && ((JPopupMenu) c).getInvoker() == invoker) {
				return (JPopupMenu) c;
			}
			if (c instanceof Container) {
				JPopupMenu p = popup((Container) c, invoker);
				if (p != null) {
					return p;
				}
			}
		}
		return null;
	}

	static JMenuItem item(JPopupMenu menu, String text) {
		// Only the menu's direct children are checked, and the first item whose trimmed text
		// matches wins.
		for (Component c : menu.getComponents()) {
			if (c instanceof JMenuItem && ((JMenuItem) c).getText().trim().equals(text)) {
				return (JMenuItem) c;
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	static void clickButton(Container in, String text) throws Exception {
		// Waits until a showing button with that text exists, then clicks it on the event thread
		// and pauses 300 ms.
		AbstractButton button = waitFor(() -> button(in, text));
		onEdt(() -> { button.doClick(); return null; });
		Thread.sleep(300);
	}

	static AbstractButton button(Container in, String text) {
		for (Component c : in.getComponents()) {
			// Menu items are AbstractButtons too, so they are skipped; the text must match
			// exactly, untrimmed, and only showing buttons count.
			if (c instanceof AbstractButton && !(c instanceof JMenuItem) && c.isShowing()
				&& text.equals(((AbstractButton) c).getText())) {
				return (AbstractButton) c;
			}
			if (c instanceof Container) {
				AbstractButton b = button((Container) c, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	static Component named(Container in, String name) {
		for (Component c : in.getComponents()) {
			// Matches on the component name set with setName, not on displayed text; hidden
			// components are found as well.
			if (name.equals(c.getName())) {
				return c;
			}
			if (c instanceof Container) {
				Component found = named((Container) c, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static String allText(Container in) {
		StringBuilder text = new StringBuilder();
		for (Component c : in.getComponents()) {
			// A JLabel is itself a Container, so its own children are also walked after its text
			// is added.
			if (c instanceof javax.swing.JLabel) {
				text.append(((javax.swing.JLabel) c).getText()).append('\n');
			}
			if (c instanceof Container) {
				text.append(allText((Container) c));
			}
		}
		return text.toString();
	}

	/** The task list shows the tasks by name. */
	static boolean contains(javax.swing.ListModel<?> model, Object element) {
		for (int i = 0; i < model.getSize(); i++) {
			// Elements are compared with the string form of the object, so a task is found by its
			// toString text.
			if (String.valueOf(element).equals(model.getElementAt(i))) {
				return true;
			}
		}
		return false;
	}

	static void focus(Window window) throws Exception {
		// toFront then requestFocus, after which the wait lasts until the window is active.
		onEdt(() -> { window.toFront(); window.requestFocus(); return null; });
		waitFor(window::isActive);
	}

	static List<MOMCConnectionDocWindow> docWindows() {
		List<MOMCConnectionDocWindow> retVal = new ArrayList<>();
		for (Window w : Window.getWindows()) {
			// Only showing document windows count, so a closed window drops out of the list.
			if (w instanceof MOMCConnectionDocWindow && w.isShowing()) {
				retVal.add((MOMCConnectionDocWindow) w);
			}
		}
		return retVal;
	}

	/** The items of the Window menu, as an opened menu shows them. */
	static List<String> windowMenuTitles(JFrame frame) {
		List<String> retVal = new ArrayList<>();
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
			JMenu m = frame.getJMenuBar().getMenu(i);
			if (m.getText().trim().equals("Window")) {
				// Selecting and deselecting the menu fills its items as opening it would, before
				// the item texts are read.
				m.setSelected(true);
				m.setSelected(false);
				for (Component c : m.getPopupMenu().getComponents()) {
					if (c instanceof JMenuItem) {
						retVal.add(((JMenuItem) c).getText().trim());
					}
				}
			}
		}
		return retVal;
	}

	static MOMessagePanel showingMessagePanel(String title) {
		for (Window w : Window.getWindows()) {
			// Searches every window for a showing panel with that exact title; null when none is
			// showing, which makes waitFor keep waiting.
			MOMessagePanel panel = messagePanel(w, title);
			if (panel != null) {
				return panel;
			}
		}
		return null;
	}

	private static MOMessagePanel messagePanel(Container in, String title) {
		for (Component c : in.getComponents()) {
			// Depth-first search of one container; the first showing panel whose title text equals
			// the given title is returned.
			if (c instanceof MOMessagePanel && c.isShowing() && title.equals(((MOMessagePanel) c).getTitleText())) {
				return (MOMessagePanel) c;
			}
			if (c instanceof Container) {
				MOMessagePanel p = messagePanel((Container) c, title);
				if (p != null) {
					return p;
				}
			}
		}
		return null;
	}
}
