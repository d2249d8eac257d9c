package jobs;

import com.dalnefen.merlin.client.kernel.MOMCAppRealm;
import com.dalnefen.merlin.client.kernel.MOMCCliProgram;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Starts the program in this JVM as its start command does (Merlin with every plugin, named by
 * class with --with-plugins, on the core stand-in and a fresh copy of the sample archive), once
 * per test class: each test class runs in its own JVM.
 */
public final class ProgramHarness {
	/**
	 * The names are joined with ":" to form the value of --with-plugins.
	 */
	private static final String PLUGINS = String.join(":",
		"com.dalnefen.merlin.client.batcheditui.MOMCBatchEditUIPlugin",
		"com.dalnefen.merlin.client.browsenavigatorui.MOMCBrowseNavigatorPlugin",
		"com.dalnefen.merlin.client.compareui.MOMCCompareUIPlugin",
		"com.dalnefen.merlin.client.connectionui.MOMCConnectionUIPlugin",
		"com.dalnefen.merlin.client.m5AdvancedSettingsUI.m5AdvancedSettingsUIPlugin",
		"com.dalnefen.merlin.client.m5AppearanceUI.m5AppearanceUIPlugin",
		"com.dalnefen.merlin.client.m5ColorCodeUI.m5ColorCodeUIPlugin",
		"com.dalnefen.merlin.client.m5CorrectionsUI.m5CorrectionsUIPlugin",
		"com.dalnefen.merlin.client.m5CustomMenusUI.m5CustomMenusUIPlugin",
		"com.dalnefen.merlin.client.m5FindAndReplaceUI.m5FindAndReplaceUIPlugin",
		"com.dalnefen.merlin.client.m5GridUI.m5GridUIPlugin",
		"com.dalnefen.merlin.client.m5InputUI.m5InputUIPlugin",
		"com.dalnefen.merlin.client.m5JoinStoriesUI.m5JoinStoriesUIPlugin",
		"com.dalnefen.merlin.client.m5KeywordMaintenance.m5KeywordMaintenancePlugin",
		"com.dalnefen.merlin.client.m5ListUI.m5ListUIPlugin",
		"com.dalnefen.merlin.client.m5OuttakesUI.m5OuttakesUIPlugin",
		"com.dalnefen.merlin.client.m5PrintUI.m5PrintUIPlugin",
		"com.dalnefen.merlin.client.m5RecordHistoryUI.m5RecordHistoryUIPlugin",
		"com.dalnefen.merlin.client.m5SavedSearchUI.m5SavedSearchUIPlugin",
		"com.dalnefen.merlin.client.m5SlideshowUI.m5SlideshowUIPlugin",
		"com.dalnefen.merlin.client.m5SpellCheckUI.m5SpellCheckUIPlugin",
		"com.dalnefen.merlin.client.m5SubjectsUI.m5SubjectsUIPlugin",
		"com.dalnefen.merlin.client.m5Taxonomy.m5TaxonomyPlugin",
		"com.dalnefen.merlin.client.m5ThesaurusMaintenanceUI.m5ThesaurusMaintenanceUIPlugin",
		"com.dalnefen.merlin.client.m5ZapText.m5ZapTextPlugin",
		"com.dalnefen.merlin.client.outputui.MOMCOutputUIPlugin",
		"com.dalnefen.merlin.client.projectsui.MOMCProjectsUIPlugin",
		"com.dalnefen.merlin.client.queryui.MOMCQueryUIPlugin",
		"com.dalnefen.merlin.client.recordlinkui.MOMCRecordLinkUIPlugin",
		"com.dalnefen.merlin.client.singleui.MOMCSingleUIPlugin",
		"com.dalnefen.merlin.client.singleui.imageeditor.MOMCImageEditorSinglePlugin",
		"com.dalnefen.merlin.client.singleui.movieeditor.MOMCMovieEditorSinglePlugin",
		"com.dalnefen.merlin.client.singleui.texteditor.MOMCTextEditorSinglePlugin",
		"com.dalnefen.merlin.client.traxui.MOMCTraxUIPlugin");
	private static Path _archive;
	private static int _port;

	private ProgramHarness() {
	}

	/** A fresh copy of the sample archive, named to the stand-in by the merlin.archive setting. */
	public static synchronized Path archive() {
		// The archive is copied once per JVM. Later calls return the same folder.
		if (_archive == null) {
			try {
				_archive = Files.createTempDirectory("archive");
				Path sample = Paths.get(System.getProperty("sample.archive"));
				try (Stream<Path> files = Files.walk(sample)) {
					// Files.walk reaches a directory before what it holds, so each folder exists
					// before files are copied into it.
					for (Path p : (Iterable<Path>) files::iterator) {
						Path to = _archive.resolve(sample.relativize(p).toString());
						if (Files.isDirectory(p)) {
							Files.createDirectories(to);
						} else {
							Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
						}
					}
				}
				// Both settings must be in place before the program starts, which is why start
				// calls this first. The fresh preferences root keeps one run's stored preferences
				// out of the next.
				System.setProperty("merlin.archive", _archive.toString());
				System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return _archive;
	}

	/** The HTTP port this JVM's program connects to (the stand-in serves thumbnails there). */
	public static synchronized String port() {
		// The port is chosen once, so every connection in this JVM uses the same one. Port 0 lets
		// the system pick a free port.
		if (_port == 0) {
			// a port that is free now, for the stand-in's thumbnail server
			try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
				_port = socket.getLocalPort();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return Integer.toString(_port);
	}

	/** Runs Merlin.main with the plugin folder and the given arguments; returns the application realm. */
	public static MOMCAppRealm start(String... args) throws Exception {
		archive();
		// The fixed arguments come first, followed by the caller's.
		String[] all = new String[args.length + 3];
		all[0] = "--disable-rmi";
		all[1] = "--with-plugins";
		all[2] = PLUGINS;
		System.arraycopy(args, 0, all, 3, args.length);
		// Merlin is in the default package, which a named package cannot import
		Class.forName("Merlin").getMethod("main", String[].class).invoke(null, (Object) all);
		return waitFor(() -> MOMCCliProgram.sharedProgram().getGuiApplication());
	}

	/** Starts the program connected as the given user, and returns that connection's document. */
	public static MOMCConnectionDocRealm startConnected(String user, String password) throws Exception {
		MOMCAppRealm app = start("--server", "localhost", "--port", port(), "--username", user, "--password", password);
		return waitFor(() -> app.getDocuments().length > 0 ? app.getDocuments()[0] : null);
	}

	/** The first showing window of the given class. */
	public static <T extends Window> T window(Class<T> type) throws Exception {
		return waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					return type.cast(w);
				}
			}
			return null;
		});
	}

	/** Whether a showing window has a label or text component whose text contains the given text. */
	public static boolean showsText(String text) {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && containsText(w, text)) {
				return true;
			}
		}
		return false;
	}

	private static boolean containsText(Component c, String text) {
		// Only labels and text components are searched, so text on buttons is not found.
		String own = c instanceof JLabel ? ((JLabel) c).getText() : c instanceof JTextComponent ? ((JTextComponent) c).getText() : null;
		if (c.isShowing() && own != null && own.contains(text)) {
			return true;
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				if (containsText(child, text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Polls (on the Swing thread) until the value is non-null and not false, for up to 30 seconds. */
	public static <T> T waitFor(Callable<T> probe) throws Exception {
		// The probe runs every 100 ms on the Swing thread, so it must be quick. Both null and
		// FALSE mean "not yet". An exception from the probe ends the wait at once.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			T value = onEdt(probe);
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			// The probe runs once more after the deadline before the wait fails.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(100);
		}
	}

	/** Runs the call on the Swing thread and returns its value. */
	public static <T> T onEdt(Callable<T> call) throws Exception {
		AtomicReference<T> value = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		// invokeAndWait throws an Error when called on the Swing thread. So this and waitFor must
		// never be called from inside a probe or a call.
		SwingUtilities.invokeAndWait(() -> {
			try {
				value.set(call.call());
			} catch (Exception e) {
				// Only Exceptions are passed back here. An Error thrown in the call reaches the
				// caller wrapped by invokeAndWait.
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return value.get();
	}
}
