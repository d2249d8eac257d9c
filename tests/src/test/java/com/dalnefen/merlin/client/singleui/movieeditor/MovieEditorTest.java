/*
 * Tests the movie editor shown for video records in the single record view. It covers playback,
 * the clip, marker and category lists backed by the archive's videoedits.properties, search hits
 * in the transcript, clip output, and the rights of a guest user. Before connecting, the setup
 * writes two more video records: one pointing at videos/harbour-storm.mov and one whose .mov file
 * holds only text. showInSingleView is the entry point of most tests. Edits are checked by
 * rereading videoedits.properties, and @Order pins the tests whose counts depend on what other
 * tests add or leave behind.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnefen.app.MOJMenu;
import com.dalnefen.media.MOAbstractMovieContainer;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindowController;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.singleui.MOMCSingleController;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.views.MOSheetComponent;
import com.dalnefen.views.parameter.MOEditableParameterForm;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.text.JTextComponent;

import jobs.PluginTestSupport;
import jobs.ProgramHarness;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * P033: the sample video record (7) in the single record view: its movie on the QuickTime stand-in, and the
 * clips, markers and categories kept in the archive's videoedits.properties.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MovieEditorTest {
	private static MOMCConnectionDocRealm _doc;
	/** A second video record, so that the movie editor can leave the sample's movie and come back to it. */
	private static long _otherMovie;
	/** A video record whose file is text, not a movie. */
	private static long _notAMovie;

	@BeforeAll
	static void start() throws Exception {
		// The second movie record takes a fresh id from the support helper; the not-a-movie record
		// takes the id after it.
		_otherMovie = PluginTestSupport.nextRecordId();
		Files.write(ProgramHarness.archive().resolve("records/" + _otherMovie + ".properties"),
			"datatype=VIDE\nmhead2105=Second storm video\nhires=videos/harbour-storm.mov\n".getBytes("UTF-8"));
		_notAMovie = _otherMovie + 1;
		Files.write(ProgramHarness.archive().resolve("videos/notes.mov"), "Only notes, no movie.\n".getBytes("UTF-8"));
		Files.write(ProgramHarness.archive().resolve("records/" + _notAMovie + ".properties"),
			"datatype=VIDE\nmhead2105=Notes\nhires=videos/notes.mov\n".getBytes("UTF-8"));
		_doc = ProgramHarness.startConnected("admin", "admin");
	}

	/** The movie editor showing the record in the document's single record view (Go > Single Record). */
	static MOMCMovieObjectEditorController showInSingleView(MOMCConnectionDocRealm doc, long id) throws Exception {
		MOMCSingleController single = PluginTestSupport.showInSingleView(doc, id);
		MOMCDatabaseViewWindowControllerInterface wc = single.getWindowController();
		// Polls until the selected record's editor in the single view is a movie editor with its
		// movie loaded. The poll yields null while there is no selection, the editor is of another
		// kind, or no movie is loaded yet.
		return ProgramHarness.waitFor(() -> {
			MOMCFetchedRecordInfo info = wc.archiveSelectionManager().selectedRecordInfo();
			Object editor = (info == null) ? null : single.detailController().getObjectEditorControllerForRecordInfo(info);
			return (editor instanceof MOMCMovieObjectEditorController && ((MOMCMovieObjectEditorController) editor).getMovie() != null)
				? (MOMCMovieObjectEditorController) editor : null;
		});
	}

	/** The row of the list whose element has no title yet (the one just added). */
	static int untitledRow(MOMCEditItemAbstractListController list) {
		// Returns the first row whose title is null or empty, or -1 when no row qualifies.
		for (int i = 0; i < list.getModel().getSize(); i++) {
			Object title = ((Map) list.getModel().getElementAt(i)).get(MOMCEditItemBaseVideoEditListModel.TITLE_FIELD);
			if (title == null || title.toString().isEmpty()) {
				return i;
			}
		}
		return -1;
	}

	/** Whether the row's element has its object from the archive yet (until then removing it deletes nothing there). */
	static boolean stored(MOMCEditItemAbstractListController list, int row) {
		// Checks row >= 0 first, so a -1 from untitledRow gives false instead of an index error.
		return row >= 0 && ((Map) list.getModel().getElementAt(row)).get(MOMCEditItemBaseListModel.STORAGE_OBJECT_FIELD) != null;
	}

	/**
	 * Rereads the whole file as UTF-8, so every poll sees its current contents.
	 */
	static String videoEdits() throws Exception {
		return new String(Files.readAllBytes(ProgramHarness.archive().resolve("videoedits.properties")), "UTF-8");
	}

	@Test
	void theVideoRecordsMovieIsShownAndPlays() throws Exception {
		MOMCMovieObjectEditorController movie = showInSingleView(_doc, 7);
		// The sample movie lasts 45 seconds, within a tolerance of 0.01.
		assertEquals(45.0f, movie.getMovie().getDuration(), 0.01f);
		MOAbstractMovieContainer container = ProgramHarness.waitFor(() -> movie.getMovieContainer());
		MOMCEditMediaControlsController controls = movie.movieEditorController().getMediaControlsController();
		ProgramHarness.onEdt(() -> { controls.togglePlayback(null); return null; });
		// Playback must be running and past half a second, which shows that play time actually
		// advances.
		assertTrue(ProgramHarness.waitFor(() -> container.isPlaying() && container.getPlayTime() > 0.5f));
		// A second toggle stops playback, which the test then waits to see.
		ProgramHarness.onEdt(() -> { controls.togglePlayback(null); return null; });
		assertTrue(ProgramHarness.waitFor(() -> !container.isPlaying()));
	}

	@Test
	void theShownMovieRecordIsFetchedOnlyAFewTimes() throws Exception {
		java.util.concurrent.atomic.AtomicInteger fetches = new java.util.concurrent.atomic.AtomicInteger();
		// Counts the shared logger's messages about fetching record 7. The counter is atomic
		// because the logger may call publish from other threads.
		java.util.logging.Handler counter = new java.util.logging.Handler() {
			public void publish(java.util.logging.LogRecord r) {
				if (String.valueOf(r.getMessage()).startsWith("MOMerResultSet: Fetching 1, 0 away from id: 7,")) {
					fetches.incrementAndGet();
				}
			}
			public void flush() {
			}
			public void close() {
			}
		};
		com.dalnefen.util.MOLogger.sharedLogger().addHandler(counter);
		try {
			showInSingleView(_doc, 7);
			// The five-second wait gives repeated fetches time to show up in the count.
			Thread.sleep(5000);
		} finally {
			// The handler is removed in finally, so it stops counting even when showing the record
			// fails.
			com.dalnefen.util.MOLogger.sharedLogger().removeHandler(counter);
		}
		assertTrue(fetches.get() < 20, fetches.get() + " fetches");
	}

	@Test
	void aVideoRecordWithoutAMovieShowsNoneAfterTheSample() throws Exception {
		MOMCMovieObjectEditorController movie = showInSingleView(_doc, 7);
		PluginTestSupport.showInSingleView(_doc, _notAMovie);
		// After the not-a-movie record is shown, the same editor must switch to that record and
		// drop both its movie and its edit controls.
		assertTrue(ProgramHarness.waitFor(() -> movie.recordInfo().record().identifier() == _notAMovie
			&& movie.getMovie() == null && movie.movieView().getEditControlsView() == null));
		// The movie container must also be hidden.
		assertFalse(movie.getMovieContainer().isVisible());
	}

	/** The grid shows the record whose file has no picture (the newest) first: the other records still get their thumbnails. */
	@Test
	@Order(0)
	void aVideoRecordWithoutAPictureLeavesTheOtherThumbnailsInTheGrid() throws Exception {
		MOMCFetchedRecordCache cache = ((MOMCConnectionDocWindowController) _doc.mainWindow().getWindowController()).fetchedRecordCache();
		MOMCRecordInterface lighthouse = ProgramHarness.waitFor(() -> PluginTestSupport.record(cache, 3));
		// Polls until the thumbnail cache returns a thumbnail for record 3, the lighthouse record.
		ProgramHarness.waitFor(() -> cache.thumbnailCache().getThumbnailForRecord(lighthouse, null));
	}

	/** The titles in the list, in its order. */
	static List<Object> titles(MOMCEditItemAbstractListController list) {
		// Null titles are added as well, so the list has one entry per row, in row order.
		List<Object> retVal = new ArrayList<>();
		for (int i = 0; i < list.getModel().getSize(); i++) {
			retVal.add(((Map) list.getModel().getElementAt(i)).get(MOMCEditItemBaseVideoEditListModel.TITLE_FIELD));
		}
		return retVal;
	}

	/** First: the sample's clip and marker, as the archive has them, also when a later visit reads them again. */
	@Test
	@Order(1)
	void theSamplesClipAndMarkerShowOnEveryVisit() throws Exception {
		for (int visit = 1; visit <= 2; visit++) {
			// Each visit shows record 7 again and polls until the clip and marker lists hold
			// exactly the sample's single entries.
			MOMCMovieEditorController editor = showInSingleView(_doc, 7).movieEditorController();
			assertTrue(ProgramHarness.waitFor(() -> titles(editor.getEditItemClipListController()).equals(List.of("First wave"))
				&& titles(editor.getEditItemMarkerListController()).equals(List.of("Lighthouse in view"))), "visit " + visit);
			// the client keeps a record's edits 30 s (MOMerEditManager.CACHE_TIMEOUT_MILLIS); a later visit reads them again
			Thread.sleep(visit == 1 ? 31000 : 0);
			// Moving to the other movie between visits makes the next visit to record 7 load the
			// record again.
			showInSingleView(_doc, _otherMovie);
		}
	}

	@Test
	void clipsAndMarkersAreAddedToAndRemovedFromTheRecord() throws Exception {
		MOMCMovieEditorController editor = showInSingleView(_doc, 7).movieEditorController();
		MOMCEditItemClipListController clips = editor.getEditItemClipListController();
		// The sample starts with one clip.
		assertTrue(ProgramHarness.waitFor(() -> clips.getModel().getSize() == 1));
		ProgramHarness.onEdt(() -> {
			// The added item is committed and its editing stopped, so an untitled clip is stored.
			clips.addNewItem(null);
			clips.getEditItemJList().commitEdits();
			clips.getEditItemJList().stopEditing();
			return null;
		});
		// The new clip is expected as clip 3 of record 7. stored() also waits for its archive
		// object, because a removal before then would delete nothing in the file.
		assertTrue(ProgramHarness.waitFor(() -> videoEdits().contains("clip.3.record=7") && clips.getModel().getSize() == 2 && stored(clips, untitledRow(clips))));
		ProgramHarness.onEdt(() -> {
			clips.getEditItemJList().setSelectedIndex(untitledRow(clips));
			clips.removeSelectedItems(null);
			return null;
		});
		// Removing the clip must drop every clip.3 key while clip 1, "First wave", stays.
		assertTrue(ProgramHarness.waitFor(() -> !videoEdits().contains("clip.3.") && clips.getModel().getSize() == 1));
		assertTrue(videoEdits().contains("clip.1.title=First wave"));

		MOMCEditItemMarkerListController markers = editor.getEditItemMarkerListController();
		ProgramHarness.onEdt(() -> {
			markers.addNewItem(null);
			markers.getEditItemJList().commitEdits();
			markers.getEditItemJList().stopEditing();
			return null;
		});
		// A new marker is likewise expected as marker 3 of record 7.
		assertTrue(ProgramHarness.waitFor(() -> videoEdits().contains("marker.3.record=7") && markers.getModel().getSize() == 2));
	}

	@Test
	void categoriesAreCreatedAndDeleted() throws Exception {
		MOMCEditItemCategoryListController categories = showInSingleView(_doc, 7).movieEditorController().getEditItemCategoryListController();
		// The sample starts with three categories, so the new one is the fourth row, index 3,
		// stored as category 4.
		assertTrue(ProgramHarness.waitFor(() -> categories.getModel().getSize() == 3));
		ProgramHarness.onEdt(() -> {
			categories.addNewItem(null);
			categories.getEditItemJList().commitEdits();
			categories.getEditItemJList().stopEditing();
			return null;
		});
		assertTrue(ProgramHarness.waitFor(() -> videoEdits().contains("category.4.name=") && categories.getModel().getSize() == 4 && stored(categories, 3)));
		ProgramHarness.onEdt(() -> {
			categories.getEditItemJList().setSelectedIndex(3);
			categories.removeSelectedItems(null);
			return null;
		});
		// Removing row 3 must drop every category.4 key and bring the list back to three.
		assertTrue(ProgramHarness.waitFor(() -> !videoEdits().contains("category.4.") && categories.getModel().getSize() == 3));
	}

	/** Runs a search for the words from the query sheet (Search > New Search), as the user does. */
	static void search(MOMCConnectionDocWindow window, String words) throws Exception {
		// The current view is kept so the end of the search can be detected as a change to a
		// different view.
		Object before = ProgramHarness.onEdt(() -> window.getWindowController().getDatabaseView());
		ProgramHarness.onEdt(() -> {
			for (int i = 0; i < window.getJMenuBar().getMenuCount(); i++) {
				((MOJMenu) window.getJMenuBar().getMenu(i)).validateMenuItem();
				for (Component c : window.getJMenuBar().getMenu(i).getMenuComponents()) {
					if (c instanceof JMenuItem && "newQuery".equals(((JMenuItem) c).getActionCommand())) {
						((JMenuItem) c).doClick();
					}
				}
			}
			return null;
		});
		// Waits until a showing parameter form, the query sheet, is in the window.
		Container form = ProgramHarness.waitFor(() -> find(window.getRootPane(), MOEditableParameterForm.class));
		ProgramHarness.onEdt(() -> {
			// The words go into the form's first showing text component, and every Search button
			// in the showing sheet is clicked.
			find(form, JTextComponent.class).setText(words);
			for (AbstractButton button : all(find(window.getRootPane(), MOSheetComponent.class), AbstractButton.class)) {
				if ("Search".equals(button.getText())) {
					button.doClick();
				}
			}
			return null;
		});
		ProgramHarness.waitFor(() -> window.getWindowController().getDatabaseView() != before);
	}

	/**
	 * Returns the first match in depth-first preorder, or null.
	 */
	static <T> T find(Component c, Class<T> type) {
		List<T> found = all(c, type);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Collects components of the given type in depth-first order. A component is taken only while
	 * it is showing, but children of hidden containers are still searched.
	 */
	static <T> List<T> all(Component c, Class<T> type) {
		List<T> retVal = new ArrayList<>();
		if (type.isInstance(c) && c.isShowing()) {
			retVal.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				retVal.addAll(all(child, type));
			}
		}
		return retVal;
	}

	@Test
	void searchHitsInTheTranscriptMoveTheMovieToTheirTime() throws Exception {
		MOMCConnectionDocWindow window = showInSingleView(_doc, 7).getWindowController().getConnectionDocWindow();
		search(window, "lighthouse");
		// Showing record 7 again after the search gives the editor that displays the search hits.
		MOMCMovieObjectEditorController movie = showInSingleView(_doc, 7);
		MOMCMovieHitsList hits = movie.movieHitNavigator().movieHitsList();
		// Two transcript hits for "lighthouse" are expected.
		assertTrue(ProgramHarness.waitFor(() -> hits.getModel().getSize() == 2));
		ProgramHarness.onEdt(() -> { hits.setSelectedIndex(0); return null; });
		// The first hit, marked at 15 seconds, moves the movie to 14 seconds.
		assertTrue(ProgramHarness.waitFor(() -> Math.abs(movie.getMovieContainer().getPlayTime() - 14.0f) < 0.1f));
		ProgramHarness.onEdt(() -> { hits.setSelectedIndex(1); return null; });
		// a hit plays from one second before its time mark ([0:15], [0:30])
		assertTrue(ProgramHarness.waitFor(() -> Math.abs(movie.getMovieContainer().getPlayTime() - 29.0f) < 0.1f));
		// The window goes back to browsing, which ends the search for later tests.
		ProgramHarness.onEdt(() -> { window.getWindowController().browseDatabase(null); return null; });
	}

	@Test
	void aClipIsOutputToAServerTarget() throws Exception {
		MOMCEditItemClipListController clips = showInSingleView(_doc, 7).movieEditorController().getEditItemClipListController();
		assertTrue(ProgramHarness.waitFor(() -> clips.getModel().getSize() >= 1));
		ProgramHarness.onEdt(() -> {
			for (int i = 0; i < clips.getModel().getSize(); i++) {
				// Selects every row titled "First wave" and outputs the selection to the remote
				// target named Web.
				if ("First wave".equals(((Map) clips.getModel().getElementAt(i)).get(MOMCEditItemBaseVideoEditListModel.TITLE_FIELD))) {
					clips.getEditItemJList().setSelectedIndex(i);
				}
			}
			clips.outputSelectedItems("remote", "Web");
			return null;
		});
		// delivered under the clip's title, with the movie file's extension
		Path delivered = ProgramHarness.archive().resolve("delivery/Web/First wave.mov");
		assertTrue(ProgramHarness.waitFor(() -> Files.exists(delivered)));
	}

	/** After the tests that count the record's clips. */
	@Test
	@Order(Integer.MAX_VALUE - 1)
	void aNewClipStoresItsInOutAndTitle() throws Exception {
		MOMCEditItemClipListController clips = showInSingleView(_doc, 7).movieEditorController().getEditItemClipListController();
		assertTrue(ProgramHarness.waitFor(() -> clips.getModel().getSize() >= 1));
		// the new row's in, out and title typed, then Enter
		ProgramHarness.onEdt(() -> {
			clips.addNewItem(null);
			MOMCEditItemEditorsPanel row = (MOMCEditItemEditorsPanel) clips.getEditItemJList().getCellEditor();
			// Columns 1, 2 and 3 of the new row hold in, out and title; here 20 s, 26 s and the
			// title are typed in.
			row.getFieldEditorForColumn(1).setValue(20.0);
			row.getFieldEditorForColumn(2).setValue(26.0);
			row.getFieldEditorForColumn(3).setValue("Spray at the lighthouse");
			clips.getEditItemJList().commitEdits();
			clips.getEditItemJList().stopEditing();
			return null;
		});
		// Parses the file as properties and polls until some value equals the new title.
		java.util.Properties edits = ProgramHarness.waitFor(() -> {
			java.util.Properties p = new java.util.Properties();
			p.load(new java.io.StringReader(videoEdits()));
			return p.containsValue("Spray at the lighthouse") ? p : null;
		});
		// The title's key, clip.N.title, is reduced to clip.N so that the clip's record, in and
		// out keys can be read.
		String clip = edits.stringPropertyNames().stream().filter(k -> edits.getProperty(k).equals("Spray at the lighthouse")).findFirst().get()
			.replace(".title", "");
		assertEquals("7", edits.getProperty(clip + ".record"));
		assertEquals(20.0f, Float.parseFloat(edits.getProperty(clip + ".in")), 0.01f);
		assertEquals(26.0f, Float.parseFloat(edits.getProperty(clip + ".out")), 0.01f);
	}

	/** Last: the refusal leaves its error sheet, and the guest's window then stays in front. */
	@Test
	@Order(Integer.MAX_VALUE)
	void aCategoryInUseStaysAndAUserWithoutEditRightsChangesNoEdits() throws Exception {
		MOMCEditItemCategoryListController categories = showInSingleView(_doc, 7).movieEditorController().getEditItemCategoryListController();
		// The sample's three categories are still there at this point.
		assertTrue(ProgramHarness.waitFor(() -> categories.getModel().getSize() == 3));
		ProgramHarness.onEdt(() -> {
			categories.getEditItemJList().setSelectedIndex(0);
			// Category row 0 is in use by the sample, so removing it must leave category 1,
			// "Evaluation", in the file.
			categories.removeSelectedItems(null);
			return null;
		});
		// A refused removal gives nothing to wait for, so a fixed one-second pause comes before
		// the check.
		Thread.sleep(1000);
		assertTrue(videoEdits().contains("category.1.name=Evaluation"));

		MOMCConnectionDocRealm guestDoc = PluginTestSupport.connectAs("guest", "guest");
		MOMCEditItemClipListController guestClips = showInSingleView(guestDoc, 7).movieEditorController().getEditItemClipListController();
		// The file is captured before the guest tries to add a clip.
		String before = videoEdits();
		ProgramHarness.onEdt(() -> {
			guestClips.addNewItem(null);
			guestClips.getEditItemJList().commitEdits();
			guestClips.getEditItemJList().stopEditing();
			return null;
		});
		Thread.sleep(1000);
		// After a fixed pause, the file must be unchanged and must contain no entry made by guest.
		assertEquals(before, videoEdits());
		assertFalse(videoEdits().contains("user=guest"));
	}
}
