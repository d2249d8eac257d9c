/*
 * Tests joining two text stories as the administrator, in one program started for the class.
 * Before the program starts, a second text record, 100, is written into the archive copy beside
 * record 5. The first test searches for both records, selects them and opens the join panel with
 * delete ticked. It then clicks Join, waits for record 5's file to hold both texts, confirms the
 * delete sheet and waits for record 100 to be trashed. The second test checks that the join
 * command stays disabled for one selected record and for a guest.
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.kernel.MOMCDeleteRecordsPanel;
import com.dalnefen.merlin.client.kernel.MOMCQueryDatabaseView;
import com.dalnefen.merlin.client.m5JoinStoriesUI.MOMCJoinStoriesPanelController;
import com.dalnefen.merlin.client.m5JoinStoriesUI.m5JoinStoriesUIController;
import com.dalnefen.merlin.client.m5JoinStoriesUI.m5JoinStoriesUIPlugin;
import com.dalnefen.merlin.core.MOMCQueryInterface;
import com.dalnefen.merlin.core.MOMCQueryRecordSetInterface;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** P014: joining text stories into one. */
class JoinStoriesUITest {
	/**
	 * Set once in start and shared by both tests, which run in the same program and archive.
	 */
	private static m5JoinStoriesUIController _controller;

	@BeforeAll
	static void start() throws Exception {
		// a second story beside the sample archive's one
		Files.write(ProgramHarness.archive().resolve("records/100.properties"), String.join("\n",
			"datatype=TEXT", "cobject205=ferry.txt", "mhead2105=Ferry back on timetable", "slug=FERRY",
			"text=The island ferry ran to its normal timetable on Friday.", "").getBytes("UTF-8"));
		// Started only after record 100 is written, so the record is already in the archive the
		// program opens.
		MOMCConnectionDocRealm doc = ProgramHarness.startConnected("admin", "admin");
		_controller = PluginTestSupport.controller(doc, m5JoinStoriesUIPlugin.class, m5JoinStoriesUIController.class);
	}

	@Test
	void twoStoriesAreJoinedIntoTheLeadOneAndTheOtherIsDeleted() throws Exception {
		// the two stories found by a search (a search result's records can be deleted)
		MOMCDatabaseViewWindowControllerInterface wc = _controller.getWindowController();
		// A search-ID query for exactly the two story ids, 5 and 100.
		MOMCQueryInterface query = wc.connection().queryManager().createSearchIDQuery(new HashSet<>(Arrays.asList(5L, 100L)));
		ProgramHarness.onEdt(() -> { MOMCQueryDatabaseView.submitQueryForDocument(wc, false, query); return null; });
		// Waits until the view shows the query's record set and the cache holds both records;
		// otherwise select could not find both ids.
		ProgramHarness.waitFor(() -> wc.getDatabaseView().getRecordSet() instanceof MOMCQueryRecordSetInterface
			&& wc.fetchedRecordCache().getRecordSet().size() == 2);
		// Replaces the selection with records 100 and 5; record 5 is the one whose file must gain
		// the other story's text.
		PluginTestSupport.select(wc, 100, 5);
		assertTrue(ProgramHarness.onEdt(() -> _controller.validateMessage("joinStories")));
		// The panel appears after this returns, so the next lines wait for it to show and to have
		// its target record before using it.
		ProgramHarness.onEdt(() -> { _controller.joinStories(null); return null; });
		MOMCJoinStoriesPanelController panel = _controller.getJoinStoriesWindowController().getJoinStoriesPanelController();
		ProgramHarness.waitFor(() -> panel.getJoinStoriesPanel().isShowing() && panel.getTargetRecordInfo() != null);
		ProgramHarness.onEdt(() -> {
			// Ticking delete makes the join ask, through the window's delete sheet, to remove the
			// other story.
			panel.getJoinStoriesPanel().getDeleteButton().setSelected(true);
			panel.getJoinStoriesPanel().getJoinButton().doClick();
			return null;
		});
		// Polls record 5's file until it contains record 100's text, then returns the whole file.
		String joined = PluginTestSupport.recordFileWith(5, "The island ferry ran");
		assertTrue(joined.contains("The harbour reopened to shipping"), joined);
		// the window's delete sheet asks to confirm the deletion of the other story
		MOMCDeleteRecordsPanel confirm = ProgramHarness.waitFor(() -> wc.deleteController().sheetPanel() instanceof MOMCDeleteRecordsPanel
			&& wc.deleteController().sheetPanel().isShowing() ? (MOMCDeleteRecordsPanel) wc.deleteController().sheetPanel() : null);
		ProgramHarness.onEdt(() -> { confirm.deleteButton().doClick(); return null; });
		// Waits, for up to 30 seconds, until record 100's file is marked trashed; a timeout fails
		// the test.
		PluginTestSupport.recordFileWith(100, "_trashed=true");
	}

	@Test
	void joiningNeedsTwoStoriesAndTheTextPrivilege() throws Exception {
		// With only record 5 selected, there is nothing to join it with.
		PluginTestSupport.select(_controller.getWindowController(), 5);
		assertFalse(ProgramHarness.onEdt(() -> _controller.validateMessage("joinStories")));
		// A second connection as guest, with its own controller for the new document.
		m5JoinStoriesUIController guest = PluginTestSupport.controller(PluginTestSupport.connectAs("guest", "guest"),
			m5JoinStoriesUIPlugin.class, m5JoinStoriesUIController.class);
		// Two stories are selected here, so the refusal comes only from the guest's missing
		// privilege.
		PluginTestSupport.select(guest.getWindowController(), 5, 1);
		assertFalse(ProgramHarness.onEdt(() -> guest.validateMessage("joinStories")));
	}
}
