/*
 * Exercises the record history plugin against a file archive. It covers the history and schedule
 * sheets, which store picuse rows, and batch publish and the scheduled search with their
 * templates. It also covers the thumbnail badges and the refusal of batch publish without a
 * selection or the right user. The static setup seeds picuse.properties and two record files, and
 * takes tomorrow from the run date so scheduled and published states stay relative to today. Tests
 * share one controller, read stored rows back through picuse(), and poll with waitFor until the
 * expected text or state appears.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCRenderableRecord;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindowController;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCDate;
import com.dalnefen.merlin.core.MOMCRecordHistoryInterface;
import com.dalnefen.views.parameter.MOCustomParameterValue;
import com.dalnefen.views.parameter.MOEditParametersSheetController;
import com.dalnefen.views.parameter.MOParameterQualifierInterface;
import com.dalnefen.views.parameter.MOParameterSpecifier;
import com.dalnefen.views.parameter.MOParameterSpecifierInterface;

import java.nio.file.Files;
import java.util.Calendar;

import jobs.PluginTestSupport;
import jobs.ProgramHarness;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** P019: publication history, production schedule, batch publish, their templates, search scheduled, history badge. */
class RecordHistoryUITest {
	private static m5RecordHistoryUIController _controller;

	@BeforeAll
	static void start() throws Exception {
		// record 5 is scheduled for tomorrow's paper; record 6 was published and record 7 is to be published tomorrow (their
		// pubdates mirror that)
		String tomorrow = java.time.LocalDate.now().plusDays(1).toString();
		// Three rows: record 5 scheduled only, record 6 printed on a past date and record 7
		// printed for tomorrow; the trailing empty string ends the file with a newline.
		Files.write(ProgramHarness.archive().resolve("picuse.properties"), String.join("\n", "rows=1,2,3",
			"1.cimageid=5", "1.scheduled=true", "1.printwhen=" + tomorrow, "1.publication=Daily Example",
			"2.cimageid=6", "2.printed=true", "2.printwhen=2024-03-16", "2.publication=Daily Example",
			"3.cimageid=7", "3.printed=true", "3.printwhen=" + tomorrow, "3.publication=Daily Example", "").getBytes("UTF-8"));
		// APPEND adds the pubdate and publication lines after what the record file already holds.
		Files.write(ProgramHarness.archive().resolve("records/6.properties"), "pubdate=2024-03-16\npublication=Daily Example\n".getBytes("UTF-8"),
			java.nio.file.StandardOpenOption.APPEND);
		Files.write(ProgramHarness.archive().resolve("records/7.properties"), ("pubdate=" + tomorrow + "\npublication=Daily Example\n").getBytes("UTF-8"),
			java.nio.file.StandardOpenOption.APPEND);
		MOMCConnectionDocRealm doc = ProgramHarness.startConnected("admin", "admin");
		_controller = PluginTestSupport.controller(doc, m5RecordHistoryUIPlugin.class, m5RecordHistoryUIController.class);
	}

	private static String picuse() throws Exception {
		java.nio.file.Path file = ProgramHarness.archive().resolve("picuse.properties");
		// A missing file reads as empty text, so the contains checks on it just fail until the
		// file is written.
		return Files.exists(file) ? Files.readString(file) : "";
	}

	@Test
	void anEntryAddedInTheHistorySheetIsStoredAndMirroredInTheRecord() throws Exception {
		PluginTestSupport.select(_controller.getWindowController(), 1);
		ProgramHarness.onEdt(() -> { _controller.showHistory(null); return null; });
		MOMCRecordHistoryController history = _controller.getRecordHistoryController();
		ProgramHarness.waitFor(() -> history.getPanel().isShowing());
		// addItem creates one entry; the model is polled until it holds exactly one element, and
		// that element's entry is taken.
		ProgramHarness.onEdt(() -> { history.getListController().addItem(null); return null; });
		MOMCAbstractPicuseEntriesModel model = history.getCurrentEntriesModel();
		MOMCRecordHistoryInterface entry = ProgramHarness.waitFor(() -> model.getSize() == 1
			? ((MOMCAbstractPicuseEntriesModel.ElementInterface) model.getElementAt(0)).getPicuseEntry() : null);
		javax.swing.JCheckBox published = ((MOMCHistoryDetailController) history.getDetailController()).getPublicationInfoPanel().getTitleCheckBox();
		// The Published check box is clicked only once it is enabled.
		ProgramHarness.waitFor(published::isEnabled);
		// ticking Published dates the entry now (a date-time); the date column keeps its date
		ProgramHarness.onEdt(() -> {
			entry.setValueForColumn("publication", "Daily Example");
			entry.setValueForColumn("page", "A1");
			published.doClick();
			history.getPanel().getDoneButton().doClick();
			return null;
		});
		// Polls until a row with the page value is stored, then returns the whole file for the
		// checks below.
		String rows = ProgramHarness.waitFor(() -> picuse().contains(".page=A1") ? picuse() : null);
		// The printwhen value must be today's date followed directly by a newline, so no time part
		// is stored with it.
		assertTrue(rows.contains(".cimageid=1") && rows.contains(".printed=true") && rows.contains(".page=A1")
			&& rows.contains(".printwhen=" + java.time.LocalDate.now() + "\n"), rows);
		// The publication must also appear in record 1's own file.
		PluginTestSupport.recordFileWith(1, "publication=Daily Example");
	}

	/** A shortcut kept for the desk, a field of the history alone, is among the desk's values in batch publish. */
	@Test
	void batchPublishOffersTheShortcutsOfTheDesk() throws Exception {
		MOMCBatchPublishParameterSetController params = _controller.getHistoryPrefsManager().getHistoryParameterSetController();
		ProgramHarness.onEdt(() -> {
			// Adds Metro as an auto-complete item of the desk field of the picuse table.
			params.connectionDocRealm().fieldAutoCompleteDatabase().getAutoCompleteInfoForField(
				params.connection().schemaManager().getSchemaForTableWithName("picuse").getSchemaForFieldWithName("desk")).addAutoCompleteItem("Metro");
			return null;
		});
		// The desk parameter's offered values must then include Metro.
		assertTrue(ProgramHarness.onEdt(() -> java.util.Arrays.stream(params.getParameterWithName("desk").getValueDescription().getValues())
			.anyMatch(v -> v.getText().equals("Metro"))));
	}

	@Test
	void anEntryAddedInTheScheduleSheetIsStoredAsScheduledByTheUser() throws Exception {
		PluginTestSupport.select(_controller.getWindowController(), 4);
		ProgramHarness.onEdt(() -> { _controller.showSchedule(null); return null; });
		MOMCScheduleController schedule = _controller.getScheduleController();
		ProgramHarness.waitFor(() -> schedule.getPanel().isShowing());
		ProgramHarness.onEdt(() -> { schedule.getListController().addItem(null); return null; });
		MOMCAbstractPicuseEntriesModel model = schedule.getCurrentEntriesModel();
		MOMCRecordHistoryInterface entry = ProgramHarness.waitFor(() -> model.getSize() == 1
			? ((MOMCAbstractPicuseEntriesModel.ElementInterface) model.getElementAt(0)).getPicuseEntry() : null);
		ProgramHarness.onEdt(() -> {
			// The month uses Calendar's zero-based constant.
			entry.setValueForColumn("printwhen", new MOMCDate(2024, Calendar.MARCH, 21));
			entry.setValueForColumn("desk", "Graphics");
			// Hiding the panel stores the entry here; no Done button is pressed.
			schedule.hidePanel();
			return null;
		});
		String rows = ProgramHarness.waitFor(() -> picuse().contains("Graphics") ? picuse() : null);
		// scheduser records the connected user, admin.
		assertTrue(rows.contains(".cimageid=4") && rows.contains(".scheduled=true") && rows.contains(".scheduser=admin"), rows);
		// A scheduled entry is not mirrored into the record: record 4's file gets no pubdate.
		assertFalse(Files.readString(ProgramHarness.archive().resolve("records/4.properties")).contains("pubdate="));
	}

	@Test
	void batchPublishGivesEachSelectedRecordAPublishedEntry() throws Exception {
		PluginTestSupport.select(_controller.getWindowController(), 2, 3);
		// With records 2 and 3 selected, the batchPublishRecords message must validate.
		assertTrue(ProgramHarness.onEdt(() -> _controller.validateMessage("batchPublishRecords")));
		ProgramHarness.onEdt(() -> { _controller.batchPublishRecords(null); return null; });
		MOMCBatchPublishParameterSheetController sheet = _controller.getBatchPublishSheetController();
		// Waits for the edit view and for a publication row to exist before replacing its value.
		ProgramHarness.waitFor(() -> sheet.isShowingEditParametersView()
			&& java.util.Arrays.stream(sheet.getParameterSpecifiers()).anyMatch(spec -> spec.getParameter().getName().equals("publication")));
		ProgramHarness.onEdt(() -> {
			MOParameterSpecifierInterface[] specs = sheet.getParameterSpecifiers();
			for (int i = 0; i < specs.length; i++) {
				if (specs[i].getParameter().getName().equals("publication")) {
					// The specifier keeps its parameter and qualifier and gets a typed value; the
					// whole array is set back on the sheet.
					specs[i] = new MOParameterSpecifier(specs[i].getParameter(), specs[i].getQualifier(),
						new MOCustomParameterValue(sheet.uiRealm(), "Evening Example"));
				}
			}
			sheet.setParameterSpecifiers(specs);
			return null;
		});
		// Waits until the sheet reports the new value, so applyEdits uses it.
		ProgramHarness.waitFor(() -> java.util.Arrays.stream(sheet.getParameterSpecifiers())
			.anyMatch(spec -> spec.getValue().getText().equals("Evening Example")));
		ProgramHarness.onEdt(() -> { sheet.applyEdits(null); return null; });
		PluginTestSupport.recordFileWith(2, "publication=Evening Example");
		PluginTestSupport.recordFileWith(3, "publication=Evening Example");
		// The picuse file must hold a printed row.
		assertTrue(picuse().contains(".printed=true"));
	}

	@Test
	void aBatchPublishTemplateIsSavedListedInTheMenuAndActivated() throws Exception {
		PluginTestSupport.select(_controller.getWindowController(), 2);
		ProgramHarness.onEdt(() -> { _controller.batchPublishRecords(null); return null; });
		MOMCBatchPublishParameterSheetController sheet = _controller.getBatchPublishSheetController();
		// publicationText stays null until the publication row exists.
		ProgramHarness.waitFor(() -> sheet.isShowingEditParametersView() && publicationText(sheet) != null);
		ProgramHarness.onEdt(() -> { setPublication(sheet, "Weekly Example"); return null; });
		ProgramHarness.waitFor(() -> "Weekly Example".equals(publicationText(sheet)));
		// Equals is the qualifier chosen for the printwhen row, with MARCH_20 as its typed value.
		ProgramHarness.onEdt(() -> { setPublicationDate(sheet, "Equals", MARCH_20); return null; });
		ProgramHarness.waitFor(() -> MARCH_20.equals(publicationDate(sheet)));
		// Save Template As... names it "untitled"; Use Default Template goes back to the default
		ProgramHarness.onEdt(() -> { _controller.saveBatchPublishTemplateAs(null); return null; });
		ProgramHarness.onEdt(() -> { _controller.loadDefaultBatchPublishTemplate(null); return null; });
		// Loading the default must change the publication away from the edited value.
		ProgramHarness.waitFor(() -> !"Weekly Example".equals(publicationText(sheet)));
		// the Edit > Record History Templates menu lists it; choosing it brings its values back
		javax.swing.JMenuItem item = ProgramHarness.waitFor(() -> untitledItem(_controller.getBatchPublishResources().getTemplateMenuUpdater().getMenu()));
		ProgramHarness.onEdt(() -> { _controller.activateBatchPublishTemplate(item); return null; });
		ProgramHarness.waitFor(() -> "Weekly Example".equals(publicationText(sheet)));
		assertEquals(MARCH_20, publicationDate(sheet));
		// Canceling closes the sheet so it is not left showing for later tests.
		ProgramHarness.onEdt(() -> { sheet.cancelEdits(null); return null; });
	}

	@Test
	void aScheduledSearchTemplateBringsBackItsDate() throws Exception {
		ProgramHarness.onEdt(() -> { _controller.searchScheduled(null); return null; });
		MOMCSearchScheduleParameterSheetController sheet = _controller.getSearchScheduleParameterSheetController();
		ProgramHarness.waitFor(() -> sheet.isShowingEditParametersView() && sheet.getParameterSpecifiers().length > 0);
		// GreaterThan is the qualifier chosen for the printwhen row here.
		ProgramHarness.onEdt(() -> { setPublicationDate(sheet, "GreaterThan", MARCH_20); return null; });
		ProgramHarness.waitFor(() -> MARCH_20.equals(publicationDate(sheet)));
		// Save Template As... names it "untitled"; Use Default Template goes back to the default
		ProgramHarness.onEdt(() -> { _controller.saveSearchScheduledTemplateAs(null); return null; });
		ProgramHarness.onEdt(() -> { _controller.loadDefaultSearchScheduledTemplate(null); return null; });
		// Loading the default must replace the MARCH_20 date.
		ProgramHarness.waitFor(() -> !MARCH_20.equals(publicationDate(sheet)));
		// the Search > Scheduled Search Templates menu lists it; choosing it brings its date back
		javax.swing.JMenuItem item = ProgramHarness.waitFor(() -> untitledItem(_controller.getSearchScheduledResources().getTemplateMenuUpdater().getMenu()));
		ProgramHarness.onEdt(() -> { _controller.activateSearchScheduledTemplate(item); return null; });
		ProgramHarness.waitFor(() -> MARCH_20.equals(publicationDate(sheet)));
		// cancel closes the search sheet.
		ProgramHarness.onEdt(() -> { sheet.cancel(null); return null; });
	}

	/** The template menu's item named "untitled" (what Save Template As... names it), or null. */
	private static javax.swing.JMenuItem untitledItem(javax.swing.JMenu menu) {
		// getItem gives null for entries that are not menu items, such as separators, so those are
		// skipped; the text is trimmed before comparing.
		for (int i = 0; i < menu.getItemCount(); i++) {
			if (menu.getItem(i) != null && menu.getItem(i).getText().trim().equals("untitled")) {
				return menu.getItem(i);
			}
		}
		return null;
	}

	/**
	 * Built with Calendar's zero-based month; getTime gives midnight of that day in the local time
	 * zone.
	 */
	private static final java.util.Date MARCH_20 = new java.util.GregorianCalendar(2024, Calendar.MARCH, 20).getTime();

	/** Sets the sheet's publication date row to the qualifier and a typed date. */
	private static void setPublicationDate(MOEditParametersSheetController sheet, String qualifier, java.util.Date date) {
		MOParameterSpecifierInterface[] specs = sheet.getParameterSpecifiers();
		for (int i = 0; i < specs.length; i++) {
			if (specs[i].getParameter().getName().equals("printwhen")) {
				// Stays null when no qualifier has that name; when several match, the last one
				// wins.
				MOParameterQualifierInterface chosen = null;
				for (MOParameterQualifierInterface q : specs[i].getParameter().getQualifierDescription().getQualifiers()) {
					if (q.getName().equals(qualifier)) {
						chosen = q;
					}
				}
				// Only the printwhen row is replaced; the other specifiers are set back unchanged.
				specs[i] = new MOParameterSpecifier(specs[i].getParameter(), chosen, new MOCustomParameterValue(sheet.uiRealm(), date));
			}
		}
		sheet.setParameterSpecifiers(specs);
	}

	private static Object publicationDate(MOEditParametersSheetController sheet) {
		for (MOParameterSpecifierInterface spec : sheet.getParameterSpecifiers()) {
			// Only a typed custom value yields its raw value; any other kind of value, or a
			// missing row, gives null.
			if (spec.getParameter().getName().equals("printwhen") && spec.getValue() instanceof MOCustomParameterValue) {
				return ((MOCustomParameterValue) spec.getValue()).getValue();
			}
		}
		return null;
	}

	private static String publicationText(MOMCBatchPublishParameterSheetController sheet) {
		for (MOParameterSpecifierInterface spec : sheet.getParameterSpecifiers()) {
			if (spec.getParameter().getName().equals("publication")) {
				// Returns the text of the first publication row.
				return spec.getValue().getText();
			}
		}
		return null;
	}

	private static void setPublication(MOMCBatchPublishParameterSheetController sheet, String text) {
		MOParameterSpecifierInterface[] specs = sheet.getParameterSpecifiers();
		for (int i = 0; i < specs.length; i++) {
			if (specs[i].getParameter().getName().equals("publication")) {
				// Every publication row gets the typed text.
				specs[i] = new MOParameterSpecifier(specs[i].getParameter(), specs[i].getQualifier(), new MOCustomParameterValue(sheet.uiRealm(), text));
			}
		}
		sheet.setParameterSpecifiers(specs);
	}

	@Test
	void searchScheduledFindsTheRecordsScheduledForTomorrow() throws Exception {
		ProgramHarness.onEdt(() -> { _controller.searchScheduled(null); return null; });
		MOMCSearchScheduleParameterSheetController sheet = _controller.getSearchScheduleParameterSheetController();
		ProgramHarness.waitFor(() -> sheet.isShowingEditParametersView() && sheet.getParameterSpecifiers().length > 0);
		// Runs the query with the sheet's default parameters.
		ProgramHarness.onEdt(() -> { sheet.executeQuery(null); return null; });
		MOMCDatabaseViewWindowControllerInterface wc = _controller.getWindowController();
		// The window must switch to the picuse query view, find one record and have its info
		// fetched before the identifier is read.
		ProgramHarness.waitFor(() -> wc.getDatabaseView() instanceof MOMCPicuseQueryDatabaseView && wc.recordSet().size() == 1
			&& wc.fetchedRecordCache().infoForIndex(0) != null);
		// The one record found must be record 5, the seeded row scheduled for tomorrow.
		assertEquals(5L, (long) ProgramHarness.onEdt(() -> wc.fetchedRecordCache().infoForIndex(0).record().identifier()));
		// Browsing the database again leaves the query view before later tests use the window.
		ProgramHarness.onEdt(() -> { ((MOMCConnectionDocWindowController) wc).browseDatabase(null); return null; });
		ProgramHarness.waitFor(() -> !(wc.getDatabaseView() instanceof MOMCPicuseQueryDatabaseView));
	}

	@Test
	void thumbnailsOfPublishedRecordsGetTheHistoryBadge() throws Exception {
		MOMCDatabaseViewWindowControllerInterface wc = _controller.getWindowController();
		// Record 6 has a printed row with a past date; record 5 is only scheduled.
		PluginTestSupport.select(wc, 6, 5);
		MOMCHistoryThumbnailEnhancement badge = (MOMCHistoryThumbnailEnhancement) java.util.Arrays.stream(
			wc.getConnectionDocWindow().thumbnailEnhancementManager().thumbnailEnhancements())
			.filter(e -> e instanceof MOMCHistoryThumbnailEnhancement).findFirst().get();
		for (Object o : ProgramHarness.onEdt(() -> wc.archiveSelectionManager().selectedItems())) {
			MOMCFetchedRecordInfo info = (MOMCFetchedRecordInfo) o;
			long id = info.record().identifier();
			// The badge decision is made only after pubdate and outdate are loaded on the record.
			ProgramHarness.waitFor(() -> info.record().hasValuesForFields(new String[] { "pubdate", "outdate" }));
			// Only record 6 should get the history badge.
			assertEquals(id == 6, (boolean) ProgramHarness.onEdt(() -> badge.shouldDrawIconForRenderable(
				new MOMCRenderableRecord(wc.fetchedRecordCache(), info.record()))));
		}
	}

	@Test
	void thumbnailsOfRecordsToBePublishedLaterGetTheScheduledBadge() throws Exception {
		MOMCDatabaseViewWindowControllerInterface wc = _controller.getWindowController();
		// Record 7 is printed for tomorrow; record 6 was printed on a past date.
		PluginTestSupport.select(wc, 7, 6);
		MOMCScheduledThumbnailEnhancement badge = (MOMCScheduledThumbnailEnhancement) java.util.Arrays.stream(
			wc.getConnectionDocWindow().thumbnailEnhancementManager().thumbnailEnhancements())
			.filter(e -> e instanceof MOMCScheduledThumbnailEnhancement).findFirst().orElseThrow();
		for (Object o : ProgramHarness.onEdt(() -> wc.archiveSelectionManager().selectedItems())) {
			MOMCFetchedRecordInfo info = (MOMCFetchedRecordInfo) o;
			ProgramHarness.waitFor(() -> info.record().hasValuesForFields(new String[] { "pubdate" }));
			// Only record 7 should get the scheduled badge.
			assertEquals(info.record().identifier() == 7, (boolean) ProgramHarness.onEdt(() -> badge.shouldDrawIconForRenderable(
				new MOMCRenderableRecord(wc.fetchedRecordCache(), info.record()))));
		}
	}

	@Test
	void batchPublishNeedsSelectedRecordsAndTheHistoryPrivilege() throws Exception {
		// Called with no identifiers, leaving nothing selected for the batch publish below.
		PluginTestSupport.select(_controller.getWindowController());
		ProgramHarness.onEdt(() -> { _controller.batchPublishRecords(null); return null; });
		// A fixed pause gives the sheet the time it would need to appear; it must stay hidden.
		Thread.sleep(500);
		assertFalse(ProgramHarness.onEdt(() -> _controller.getBatchPublishSheetController().isShowingEditParametersView()));

		// A second connection as guest, whose controller must not offer batch publish.
		m5RecordHistoryUIController guest = PluginTestSupport.controller(PluginTestSupport.connectAs("guest", "guest"),
			m5RecordHistoryUIPlugin.class, m5RecordHistoryUIController.class);
		PluginTestSupport.select(guest.getWindowController(), 1);
		assertFalse(ProgramHarness.onEdt(() -> guest.validateMessage("batchPublishRecords")));
		MOMCRecordHistoryInterface entry = guest.getCurrentRecordInfo().record().getHistoryManager().createHistoryEntry();
		entry.setValueForColumn("publication", "Guest Gazette");
		// Submitting the entry directly must be refused by the connection with a message about the
		// publication history, and nothing reaches the picuse file.
		MOMCConnectionException refused = assertThrows(MOMCConnectionException.class, entry::submitAsHistoryEntry);
		assertTrue(refused.getMessage().contains("may not change the publication history"), refused.getMessage());
		assertFalse(picuse().contains("Guest Gazette"));
	}
}
