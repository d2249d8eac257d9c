package jobs;

import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCAbstractDocWindowPlugin;
import com.dalnefen.merlin.client.kernel.MOMCAppRealm;
import com.dalnefen.merlin.client.kernel.MOMCCliProgram;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.merlin.core.MOMCServerInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Small steps the plugin job tests share: plugin controllers, a second connection, selecting records, record files. */
public final class PluginTestSupport {
	private PluginTestSupport() {
	}

	/** The controller the plugin made for the document's (first) window. */
	public static <T extends MOMCWindowBasedController> T controller(MOMCConnectionDocRealm doc, Class<? extends MOMCAbstractDocWindowPlugin> plugin,
			Class<T> type) throws Exception {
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
		List<MOMCConnectionDocRealm> before = Arrays.asList(app().getDocuments());
		app().presentDocumentForConnection(app().connectionManager().createConnection(new MOMCServerInfo("Archive", "localhost", port, user), password));
		return ProgramHarness.waitFor(() -> {
			for (MOMCConnectionDocRealm doc : app().getDocuments()) {
				if (!before.contains(doc) && user.equals(doc.connection().serverInfo().username())) {
					return doc;
				}
			}
			return null;
		});
	}

	/** Brings the window to the front, as clicking it does, and waits until the program takes it as its front window. */
	public static void front(MOMCDatabaseViewWindowControllerInterface wc) throws Exception {
		ProgramHarness.waitFor(() -> {
			wc.getConnectionDocWindow().toFront();
			wc.getConnectionDocWindow().requestFocus();
			return wc.uiRealm().windowManager().frontWindow() == wc.getConnectionDocWindow();
		});
	}

	/** Selects the records with the ids in the (front) window, replacing its selection, as clicking them does. */
	public static void select(MOMCDatabaseViewWindowControllerInterface wc, long... ids) throws Exception {
		front(wc);
		List<MOMCFetchedRecordInfo> infos = ProgramHarness.waitFor(() -> {
			MOMCFetchedRecordCache cache = wc.fetchedRecordCache();
			List<MOMCFetchedRecordInfo> found = new ArrayList<>();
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
			wc.archiveSelectionManager().removeSelectedItems(wc.archiveSelectionManager().getSelectedItemsIncludingPending());
			wc.archiveSelectionManager().addSelectedItems(infos);
			return null;
		});
	}

	/** The id the archive gives the next record it makes (one more than its highest). */
	public static long nextRecordId() throws Exception {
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
			String s = Files.exists(file) ? new String(Files.readAllBytes(file), "UTF-8") : "";
			return s.contains(text) ? s : null;
		});
	}
}
