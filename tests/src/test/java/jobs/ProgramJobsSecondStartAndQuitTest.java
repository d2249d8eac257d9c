/*
 * Runs the program inside the test JVM with its single-instance service enabled, then starts a
 * second JVM with a --url so the running program opens the connection. The three ordered tests
 * share the program through _app: the first opens the only document, the second closes it through
 * a logout and the third connects again. The third test blocks System.exit so the quit path can be
 * checked against the files written into the archive.
 */
package jobs;

import static jobs.ProgramHarness.onEdt;
import static jobs.ProgramHarness.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnefen.app.MONotification;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.merlin.client.connectionui.window.MOMCNewConnectionWindow;
import com.dalnefen.merlin.client.kernel.MOMCAppRealm;
import com.dalnefen.merlin.client.kernel.MOMCCliProgram;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindowController;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.views.MOMessagePanel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * A second start of the program hands its arguments to the running one (over RMI on this machine,
 * so this program is started without --disable-rmi); errors and logouts reported for a connection show
 * their message, and quit saves and logs out.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProgramJobsSecondStartAndQuitTest {
	/**
	 * The GUI application of the program started in startHostingTheSingleInstanceService; later
	 * tests read their documents from it.
	 */
	private static MOMCAppRealm _app;

	@BeforeAll
	static void startHostingTheSingleInstanceService() throws Exception {
		ProgramHarness.archive();
		// The (Object) cast passes the string array as the single argument of main instead of
		// spreading it as the reflective varargs. No --disable-rmi is given, so the next assertion
		// expects RMI to be on.
		Class.forName("Merlin").getMethod("main", String[].class).invoke(null, (Object) new String[] {"--with-plugins",
			"com.dalnefen.merlin.client.connectionui.MOMCConnectionUIPlugin:com.dalnefen.merlin.client.m5GridUI.m5GridUIPlugin"});
		// The supplier yields null until the shared program has built its GUI application.
		_app = waitFor(() -> MOMCCliProgram.sharedProgram().getGuiApplication());
		assertTrue(MOMCCliProgram.sharedProgram().isRmiEnabled());
		// without connection arguments the program asks for a connection
		assertNotNull(ProgramHarness.window(MOMCNewConnectionWindow.class));
	}

	@Test
	@Order(1)
	void aSecondStartHandsItsUrlToTheRunningProgramAndEnds() throws Exception {
		// The second JVM gets the same options and class path through javaCommand; inheritIO sends
		// its output to this test's console.
		Process second = new ProcessBuilder(ProgramJobsTest.javaCommand("--url",
			"merlin://localhost:" + ProgramHarness.port() + "/?username=admin&password=admin")).inheritIO().start();
		// Ending within 60 seconds with code 0 shows the second start handed over its arguments
		// and stopped instead of staying up.
		assertTrue(second.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, second.exitValue());

		// The supplier yields the document only once exactly one exists, so a second, unexpected
		// document keeps the wait going.
		MOMCConnectionDocRealm doc = waitFor(() -> _app.getDocuments().length == 1 ? _app.getDocuments()[0] : null);
		assertEquals("admin", doc.connection().serverInfo().username());
		waitFor(() -> doc.mainWindow().isShowing());
	}

	@Test
	@Order(2)
	void errorsAndLogoutsReportedForTheConnectionShowTheirMessages() throws Exception {
		MOMCConnectionDocRealm doc = _app.getDocuments()[0];
		// The document is passed both as the sender and as the object the error is reported for.
		MONotificationManager.postGeneralErrorNotification(doc, doc, "The archive could not be read.");
		MOMessagePanel error = waitFor(() -> ProgramJobsTest.showingMessagePanel("An Error Occurred"));
		assertEquals("The archive could not be read.", error.getMessageText());
		// The first action button dismisses the panel; onEdt takes a Callable, hence the return of
		// null.
		onEdt(() -> { ((AbstractButton) error.getActionButtons()[0]).doClick(); return null; });
		waitFor(() -> !error.isShowing());

		// a logout reported by the server (as the record cache reports it) shows why, then closes the window
		Map<String, Object> info = new HashMap<>();
		// The notification info keys: "object" becomes the panel's title ("Inactivity Logout") and
		// "object2" its message, which the asserts below check.
		info.put("target", doc);
		info.put("object", "Inactivity Logout");
		info.put("object2", "Your current session has expired.  Please log in again.");
		onEdt(() -> { doc.notificationManager().postNotification(new MONotification(doc, "logoutOccurred", info)); return null; });
		MOMessagePanel logout = waitFor(() -> ProgramJobsTest.showingMessagePanel("Inactivity Logout"));
		assertTrue(logout.getMessageText().contains("expired"));
		onEdt(() -> { ((AbstractButton) logout.getActionButtons()[0]).doClick(); return null; });
		// Dismissing the logout panel closes the document, so the program falls back to asking for
		// a new connection.
		waitFor(() -> _app.getDocuments().length == 0);
		assertNotNull(ProgramHarness.window(MOMCNewConnectionWindow.class));
	}

	@Test
	@Order(3)
	void quitSavesTheChangesLogsOutAndEnds() throws Exception {
		// connect again, as a second start with --url does
		MOMCCliProgram.sharedProgram().run(new String[] {"--url",
			"merlin://localhost:" + ProgramHarness.port() + "/?username=admin&password=admin"});
		MOMCConnectionDocRealm doc = waitFor(() -> _app.getDocuments().length == 1 ? _app.getDocuments()[0] : null);
		MOMCConnectionDocWindowController wc = waitFor(() -> doc.mainWindow().isShowing()
			? (MOMCConnectionDocWindowController) doc.mainWindow().getWindowController() : null);
		// At least one fetched record is needed, because index 0 is edited next.
		waitFor(() -> wc.fetchedRecordCache().getRecordSet() != null && wc.fetchedRecordCache().getRecordSet().size() > 0);
		MOMCRecordInterface record = onEdt(() -> wc.fetchedRecordCache().fetchRecordAtIndex(0).record());
		// Sets the "slug" field to a marker value, which leaves a field change pending in the
		// database, as the next assertion checks.
		onEdt(() -> { record.setValueForField(this, "SAVED-ON-QUIT", "slug"); return null; });
		MOMCConnectionInterface connection = doc.connection();
		assertTrue(connection.getDatabase().hasFieldChanges());
		// A preference change, so the quit path must also write the user's preferences.
		connection.measurementPreferences().setUseDecimalPicas(true);

		// Integer.MIN_VALUE means exit was never requested; only a call to System.exit replaces
		// it.
		AtomicInteger exitCode = new AtomicInteger(Integer.MIN_VALUE);
		// Kept so the finally block restores it after the exit is caught.
		SecurityManager programs = System.getSecurityManager();
		// Allows every permission but turns System.exit into a recorded status and a
		// SecurityException, so the JVM running the tests keeps going.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				exitCode.set(status);
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// The SecurityException thrown by checkExit comes back out of the menu click once the
			// program has saved, logged out and asked to exit.
			ProgramJobsTest.clickMenu(doc.mainWindow(), "File", "Exit");
		} catch (SecurityException expected) {
			// the program ends here
		} finally {
			System.setSecurityManager(programs);
		}
		assertEquals(0, exitCode.get());
		// the record change and the user's preferences are in the archive
		Path recordFile = ProgramHarness.archive().resolve("records/" + record.identifier() + ".properties");
		assertTrue(Files.readString(recordFile).contains("slug=SAVED-ON-QUIT"));
		Path userPrefs = ProgramHarness.archive().resolve("prefs/user/admin");
		// Any file under the user's preference folder may hold the setting; the IOException is
		// wrapped because the stream's predicate cannot throw a checked exception.
		assertTrue(Files.isDirectory(userPrefs) && Files.list(userPrefs).anyMatch(f -> {
			try {
				return Files.readString(f).contains("DECIMALPICAS=true");
			} catch (java.io.IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
		}));
	}
}
