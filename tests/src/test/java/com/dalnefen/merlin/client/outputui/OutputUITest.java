/*
 * Checks the output plugin by sending selected records to a server target named Web, to a local
 * folder, and to a record reserved by another user. Results are read from files that appear under
 * the archive's delivery folder or a temporary folder. Output completes asynchronously, so each
 * check polls with waitFor on file existence, size or on-screen text instead of testing once.
 * Before connecting, the setup adds text record 100 to the archive. One document and one
 * controller serve all tests.
 */
package com.dalnefen.merlin.client.outputui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.core.MOMCRemoteOutputTargetInterface;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.Callable;

import jobs.PluginTestSupport;
import jobs.ProgramHarness;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** P027: output to a server target, to a folder, reserving; a reservation blocks others' output. */
class OutputUITest {
	private static MOMCConnectionDocRealm _doc;
	private static MOMCOutputUIController _controller;

	@BeforeAll
	static void start() throws Exception {
		// a text story whose file name has no .txt ending, beside the sample archive's one
		Files.write(ProgramHarness.archive().resolve("records/100.properties"), String.join("\n",
			"datatype=TEXT", "cobject205=ferry", "mhead2105=Ferry back on timetable", "slug=FERRY",
			"text=The island ferry ran to its normal timetable on Friday.", "").getBytes("UTF-8"));
		_doc = ProgramHarness.startConnected("admin", "admin");
		_controller = PluginTestSupport.controller(_doc, MOMCOutputUIPlugin.class, MOMCOutputUIController.class);
	}

	@Test
	void outputToAServerTargetDeliversTheRecordsFileThere() throws Exception {
		PluginTestSupport.select(_controller.getWindowController(), 4);
		// Picks the remote target named "Web" from the output manager. get() fails the test if no
		// target has that name.
		MOMCRemoteOutputTargetInterface web = Arrays.stream(_controller.connection().outputManager().getRemoteOutputTargets())
			.filter(t -> t.getName().equals("Web")).findFirst().get();
		ProgramHarness.onEdt(() -> { _controller.setLastOutputTarget(web); _controller.outputToSelected(null); return null; });
		// The test expects the delivered file to be named by the record id, a hyphen and the image
		// file name: record 4 with chart.png gives 4-chart.png.
		Path delivered = ProgramHarness.archive().resolve("delivery/Web/4-chart.png");
		// The test also waits for a size above zero, because the file can exist before its bytes
		// are written.
		assertTrue(ProgramHarness.waitFor(() -> Files.exists(delivered) && Files.size(delivered) > 0));
		// A size equal to that of images/chart.png shows the whole file was copied.
		assertEquals(Files.size(ProgramHarness.archive().resolve("images/chart.png")), Files.size(delivered));
		// A request properties file beside the delivered file names the requesting user; here that
		// must be admin.
		assertTrue(new String(Files.readAllBytes(delivered.resolveSibling("4-chart.png.request.properties")), "UTF-8").contains("user=admin"));
	}

	@Test
	void outputWithCropOnOutputRecordsTheSavedCropInTheRequest() throws Exception {
		PluginTestSupport.select(_controller.getWindowController(), 1);
		com.dalnefen.merlin.core.MOMCRecordCropManagerInterface crops = _controller.getWindowController().getSelectedRecordInfo().record().getCropManager();
		com.dalnefen.merlin.core.MOMCCropBoxInterface box = crops.newCropBox();
		// A crop box with a left margin of 0.25 and a width of 0.5 covers the middle half of
		// record 1 and is saved before output.
		box.setLeftMarginProportion(0.25);
		box.setWidthProportion(0.5);
		crops.setCropBox(box);
		// The crop spec saved in record 1's properties file is captured as the word characters
		// after "cropspec=". The request must carry exactly that value.
		java.util.regex.Matcher spec = java.util.regex.Pattern.compile("cropspec=(\\w+)").matcher(PluginTestSupport.recordFileWith(1, "cropspec="));
		assertTrue(spec.find());
		MOMCRemoteOutputTargetInterface web = Arrays.stream(_controller.connection().outputManager().getRemoteOutputTargets())
			.filter(t -> t.getName().equals("Web")).findFirst().get();
		ProgramHarness.onEdt(() -> {
			// Crop on output is switched on only for this output and toggled back once the request
			// exists, so later outputs are not cropped.
			_controller.toggleCropOnOutput(null);
			_controller.setLastOutputTarget(web);
			_controller.outputToSelected(null);
			return null;
		});
		Path request = ProgramHarness.archive().resolve("delivery/Web/1-harbour.jpg.request.properties");
		assertTrue(ProgramHarness.waitFor(() -> Files.exists(request)));
		ProgramHarness.onEdt(() -> { _controller.toggleCropOnOutput(null); return null; });
		// The trailing "\n" makes the match cover the whole spec rather than a prefix of a longer
		// value.
		assertTrue(new String(Files.readAllBytes(request), "UTF-8").contains("crop=" + spec.group(1) + "\n"));
	}

	@Test
	void sendingToAFolderTargetDownloadsTheFileIntoTheFolder() throws Exception {
		File folder = Files.createTempDirectory("download").toFile();
		PluginTestSupport.select(_controller.getWindowController(), 3);
		ProgramHarness.onEdt(() -> {
			// Record 3 is sent straight to a folder target built on the fresh temporary folder,
			// without going through a server target.
			_controller.outputRecordsTo(_controller.getRecordInfosToProcess(), new MOMCFolderTarget(_controller.uiRealm(), folder));
			return null;
		});
		// Polls until the folder holds exactly one non-empty file, then returns the listing.
		File[] files = ProgramHarness.waitFor(() -> { File[] f = folder.listFiles(); return f != null && f.length == 1 && f[0].length() > 0 ? f : null; });
		// The downloaded file must have the same size as images/lighthouse.jpg, record 3's image.
		assertEquals(Files.size(ProgramHarness.archive().resolve("images/lighthouse.jpg")), files[0].length());
	}

	@Test
	void sendingATextStoryTwiceToAFolderTargetKeepsTheFirstFile() throws Exception {
		File folder = Files.createTempDirectory("download").toFile();
		PluginTestSupport.select(_controller.getWindowController(), 100);
		// The same send is run twice, so both outputs use identical records and the same target.
		Callable<Object> send = () -> {
			_controller.outputRecordsTo(_controller.getRecordInfosToProcess(), new MOMCFolderTarget(_controller.uiRealm(), folder));
			return null;
		};
		ProgramHarness.onEdt(send);
		File first = ProgramHarness.waitFor(() -> { File[] f = folder.listFiles(); return f != null && f.length == 1 && f[0].length() > 0 ? f[0] : null; });
		// The first file's modification time is kept so that writing over it can be detected
		// later.
		long written = first.lastModified();
		ProgramHarness.onEdt(send);
		// the second output is done once a second file is there, or once the first was written again
		File[] files = ProgramHarness.waitFor(() -> {
			File[] f = folder.listFiles();
			return f.length == 2 && f[0].length() > 0 && f[1].length() > 0 || first.lastModified() != written ? f : null;
		});
		// Two files pass the test. A single file whose timestamp changed fails it, with the
		// message naming the file that was overwritten.
		assertEquals(2, files.length, "the second output overwrote " + first.getName());
	}

	@Test
	void aReservationBlocksTheOutputOfOtherUsers() throws Exception {
		PluginTestSupport.select(_controller.getWindowController(), 2);
		// Admin reserves record 2. OK confirms the dialog, and the record file is then expected to
		// contain lockedby=admin.
		ProgramHarness.onEdt(() -> { _controller.reserveObject(null); return null; });
		PluginTestSupport.clickButton("OK");
		PluginTestSupport.recordFileWith(2, "lockedby=admin");

		// A second session as guest, with its own output controller, tries to output the reserved
		// record.
		MOMCConnectionDocRealm guestDoc = PluginTestSupport.connectAs("guest", "guest");
		MOMCOutputUIController guest = PluginTestSupport.controller(guestDoc, MOMCOutputUIPlugin.class, MOMCOutputUIController.class);
		PluginTestSupport.select(guest.getWindowController(), 2);
		// outputs once the guest's window is in front with the record (the admin's window may take the focus back late)
		ProgramHarness.waitFor(() -> {
			guest.getWindowController().getConnectionDocWindow().toFront();
			guest.getWindowController().getConnectionDocWindow().requestFocus();
			// Returns false until the guest's selection holds exactly one record, so output is
			// never started on an empty selection.
			if (guest.getRecordInfosToProcess().size() != 1) {
				return false;
			}
			guest.outputToDefault(null);
			return true;
		});
		// the client warns, and the server refuses the output when overridden
		assertTrue(ProgramHarness.waitFor(() -> ProgramHarness.showsText("has been reserved by the following user")));
		// Override bypasses the client-side warning so that the refusal must come from the server.
		PluginTestSupport.clickButton("Override");
		assertTrue(ProgramHarness.waitFor(() -> ProgramHarness.showsText("Record 2 is reserved by admin")));
		// Any name starting with "2-" in the delivery folder would be output of record 2. A null
		// listing counts as nothing delivered.
		File[] delivered = ProgramHarness.archive().resolve("delivery").toFile().listFiles((d, n) -> n.startsWith("2-"));
		assertFalse(delivered != null && delivered.length > 0);
	}
}
