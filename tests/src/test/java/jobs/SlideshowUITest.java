/*
 * Checks the slideshow plugin against a program connected as admin: one setup step fetches the
 * plugin's controller, and the test uses it to select record 3, open the show and move through it
 * with the sequence controller. The identifiers shown in the panel are compared with the order of
 * the selected records, captured before the show opens. Every read or action on the controller and
 * windows goes through ProgramHarness.onEdt.
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.m5SlideshowUI.MOMCSlideshowSequenceController;
import com.dalnefen.merlin.client.m5SlideshowUI.MOMCSlideshowWindow;
import com.dalnefen.merlin.client.m5SlideshowUI.MOMCSlideshowWindowController;
import com.dalnefen.merlin.client.m5SlideshowUI.m5SlideshowUIController;
import com.dalnefen.merlin.client.m5SlideshowUI.m5SlideshowUIPlugin;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** P021: the slideshow of the selection or the result set, and its controls. */
class SlideshowUITest {
	/**
	 * Set once in start before any test runs and shared by all tests in the class.
	 */
	private static m5SlideshowUIController _controller;

	@BeforeAll
	static void start() throws Exception {
		MOMCConnectionDocRealm doc = ProgramHarness.startConnected("admin", "admin");
		_controller = PluginTestSupport.controller(doc, m5SlideshowUIPlugin.class, m5SlideshowUIController.class);
	}

	/**
	 * Reads the identifier of the record that the slideshow panel currently holds.
	 */
	private static long shownId(MOMCSlideshowWindowController slideshow) throws Exception {
		return ProgramHarness.onEdt(() -> slideshow.slideshowWindow().getSlideshowPanel().getRecordInfo().record().identifier());
	}

	@Test
	void oneSelectedRecordStartsTheShowThereAndTheControlsStepThroughIt() throws Exception {
		// The assertions below expect identifier 3 at the head of the selected records.
		PluginTestSupport.select(_controller.getWindowController(), 3);
		assertTrue(ProgramHarness.onEdt(() -> _controller.validateMessage("showSlideshow")));
		List<Long> order = new ArrayList<>();
		for (Object info : ProgramHarness.onEdt(() -> _controller.getSelectedRecords())) {
			order.add(((MOMCFetchedRecordInfo) info).record().identifier());
		}
		// The selected list is as long as the window's record set, so the show covers the whole
		// set, starting at the selected record.
		assertEquals((int) ProgramHarness.onEdt(() -> _controller.getWindowController().recordSet().size()), order.size());
		assertEquals(3L, order.get(0));

		// P021-1: the show opens on the selected record
		ProgramHarness.onEdt(() -> { _controller.showSlideshow(null); return null; });
		MOMCSlideshowWindowController slideshow = _controller.getSlideshowWindowController();
		// shownId dereferences the panel's record info, so it is read only after the window shows
		// and that info is set.
		ProgramHarness.waitFor(() -> slideshow.slideshowWindow().isShowing() && slideshow.slideshowWindow().getSlideshowPanel().getRecordInfo() != null);
		assertEquals(3L, shownId(slideshow));

		// P021-2: step forward, to the tail, wrap to the head, close
		MOMCSlideshowSequenceController sequence = slideshow.slideshowSequenceController();
		ProgramHarness.onEdt(() -> { sequence.doGoToNext(); return null; });
		assertEquals((long) order.get(1), shownId(slideshow));
		ProgramHarness.onEdt(() -> { sequence.doGoToTail(); return null; });
		assertEquals((long) order.get(order.size() - 1), shownId(slideshow));
		// From the tail, next wraps to the head, which is record 3; for example, with the order 3,
		// 4, 5, next from 5 shows 3 again.
		ProgramHarness.onEdt(() -> { sequence.doGoToNext(); return null; });
		assertEquals(3L, shownId(slideshow));
		// Kept in a local so that isShowing is checked on the same window that was closed.
		MOMCSlideshowWindow window = slideshow.slideshowWindow();
		ProgramHarness.onEdt(() -> { slideshow.close(window); return null; });
		assertFalse(ProgramHarness.onEdt(window::isShowing));
	}
}
