/*
 * Drives the keyword pane of the preferences window through one admin connection. The tests check
 * that a keyword replacement is written into a record file, that the list prints on one page, and
 * that saving writes one keyword per line. They also check that an error from an out-of-date list
 * shows only in the document whose operation failed, and that an untitled keyword can be deleted
 * without an error. Each test first opens the pane and waits for the list to load.
 */
package com.dalnefen.merlin.client.m5KeywordMaintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.views.MOResizingViewPresenter;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.tree.TreePath;

import jobs.PluginTestSupport;
import jobs.ProgramHarness;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** P015: the keyword list in the preferences: browse and edit, print, save to a file. */
class KeywordMaintenanceTest {
	private static MOMCConnectionDocRealm _admin;
	private static m5KeywordMaintenanceController _controller;

	@BeforeAll
	static void start() throws Exception {
		// One connected document and its plugin controller serve every test, so state such as the
		// error sheet carries from one test to the next.
		_admin = ProgramHarness.startConnected("admin", "admin");
		_controller = PluginTestSupport.controller(_admin, m5KeywordMaintenancePlugin.class, m5KeywordMaintenanceController.class);
	}

	/** Opens the preferences window on the Keywords pane and waits for the list. */
	private static MOMCKeywordListManager showKeywordsPane(MOMCConnectionDocRealm doc, m5KeywordMaintenanceController controller) throws Exception {
		// Clicks each preference button whose view is the keyword pane's panel; the loop does not
		// stop at the first match.
		ProgramHarness.onEdt(() -> {
			doc.preferencesWindowController().openWindow();
			MOResizingViewPresenter presenter = doc.preferencesWindowController().getPreferencesWindow().getPreferencePresenter();
			for (AbstractButton button : presenter.buttons()) {
				if (presenter.getViewForButton(button) == controller.getKeywordPrefsPane().getPanel()) {
					button.doClick();
				}
			}
			return null;
		});
		MOMCKeywordListManager list = controller.getKeywordListManager();
		// Loading runs apart from this thread, so the wait needs both loading done and at least
		// one keyword, since an empty list may not have filled yet.
		ProgramHarness.waitFor(() -> !list.isLoadingKeywords() && list.getKeywordCount() > 0);
		return list;
	}

	@Test
	void theKeywordsPaneListsTheKeywordsAndAReplacementReachesTheRecords() throws Exception {
		MOMCKeywordListManager list = showKeywordsPane(_admin, _controller);
		assertTrue(ProgramHarness.onEdt(() -> list.getIndexOfKeyword("dawn") >= 0));
		MOMCKeywordPrefsController prefs = _controller.getKeywordPrefsController();
		ProgramHarness.onEdt(() -> { prefs.replaceKeywordWith("dawn", "sunrise"); return null; });
		// The replacement asks for confirmation first; its OK button is clicked only once it is
		// showing.
		AbstractButton ok = prefs.getConfirmReplaceKeywordPanel().okButton();
		ProgramHarness.waitFor(ok::isShowing);
		ProgramHarness.onEdt(() -> { ok.doClick(); return null; });
		// The expected line keeps the other keywords as they were and has the replacement in upper
		// case.
		assertTrue(PluginTestSupport.recordFileWith(1, "ckey225=harbour; boats; fishing; SUNRISE").length() > 0);
	}

	@Test
	void theKeywordListPrintsOnOnePage() throws Exception {
		showKeywordsPane(_admin, _controller);
		Printable printable = _controller.getKeywordPrefsController().getPrintKeywordsController().getPrintable();
		// The image only gives the printable a graphics to draw on; page 0 must exist and page 1
		// must not.
		BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		assertEquals(Printable.PAGE_EXISTS, ProgramHarness.onEdt(() -> printable.print(page.createGraphics(), new PageFormat(), 0)));
		assertEquals(Printable.NO_SUCH_PAGE, ProgramHarness.onEdt(() -> printable.print(page.createGraphics(), new PageFormat(), 1)));
	}

	@Test
	void theKeywordListIsSavedOneKeywordALine() throws Exception {
		MOMCKeywordListManager list = showKeywordsPane(_admin, _controller);
		File file = Files.createTempFile("keywords", ".txt").toFile();
		ProgramHarness.onEdt(() -> { _controller.getKeywordPrefsController().getSaveKeywordsController().saveKeywordsToFile(file); return null; });
		List<String> lines = Files.readAllLines(file.toPath());
		assertEquals(list.getKeywordCount(), lines.size());
		// Saved keywords are expected in upper case.
		assertTrue(lines.contains("HARBOUR") && lines.contains("LIGHTHOUSE"), lines.toString());
	}

	@Test
	void aFailedOperationIsShownOnlyInItsOwnDocument() throws Exception {
		MOMCConnectionDocRealm other = PluginTestSupport.connectAs("admin", "admin");
		m5KeywordMaintenanceController otherController = PluginTestSupport.controller(other, m5KeywordMaintenancePlugin.class,
			m5KeywordMaintenanceController.class);
		MOMCKeywordListManager mine = showKeywordsPane(_admin, _controller);
		MOMCKeywordListManager theirs = showKeywordsPane(other, otherController);
		// the other connection removes a keyword; this one, with the list it loaded before, then renames it
		ProgramHarness.onEdt(() -> theirs.removeKeyword("evening"));
		// Checking record 6's file without the keyword makes sure the removal is stored before
		// this connection, still holding the list it loaded earlier, tries the rename.
		PluginTestSupport.recordFileWith(6, "ckey225=harbour; boats\n");
		ProgramHarness.onEdt(() -> mine.replaceKeywordWith("evening", "dusk"));
		assertNotNull(ProgramHarness.waitFor(() -> _controller.getKeywordErrorSheetController().getError()));
		// The second document's error sheet stays empty.
		assertNull(otherController.getKeywordErrorSheetController().getError());
	}

	@Test
	void anUntitledKeywordIsRemovedWithoutAnError() throws Exception {
		MOMCKeywordListManager list = showKeywordsPane(_admin, _controller);
		MOMCKeywordPrefsController prefs = _controller.getKeywordPrefsController();
		ProgramHarness.onEdt(() -> {
			// Clears any error left on this shared controller by an earlier test, so the final
			// assertion sees only what this removal does.
			_controller.getKeywordErrorSheetController().setError(null);
			prefs.getKeywordListContainer().getAddButton().doClick();
			// The add button opens the new untitled keyword for naming; its path is kept so it can
			// be selected again once editing is canceled.
			TreePath untitled = prefs.getKeywordListEditor().getEditingPath();
			prefs.getKeywordListEditor().cancelEditing();
			prefs.getKeywordListEditor().setSelectionPath(untitled);
			prefs.getKeywordListContainer().getRemoveButton().doClick();
			return null;
		});
		AbstractButton ok = prefs.getConfirmDeleteKeywordsPanel().okButton();
		ProgramHarness.waitFor(ok::isShowing);
		ProgramHarness.onEdt(() -> { ok.doClick(); return null; });
		// Waits for the delete to finish before looking the keyword up.
		ProgramHarness.waitFor(() -> !list.isPerformingKeywordOperations());
		assertEquals(-1, (int) ProgramHarness.onEdt(() -> list.getIndexOfKeyword("untitled")));
		assertNull(ProgramHarness.onEdt(() -> _controller.getKeywordErrorSheetController().getError()));
	}
}
