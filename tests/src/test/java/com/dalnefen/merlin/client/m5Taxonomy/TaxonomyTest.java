/*
 * Tests the taxonomy plugin with one administrator connection shared across tests. It covers the
 * topic and person pickers showing the server's tags, keyphrases typed in the single record view
 * being completed and saved, a newly defined tag being written to the archive's
 * taxonomy.properties, a subject date surviving a round trip through the server, a cleared date
 * being stored as zero parts, and a guest being unable to define tags or see unaccepted ones.
 * Later tests depend on state left by earlier ones, so @Order is used: unannotated tests take
 * JUnit's default order value of Integer.MAX_VALUE / 2 and so run before the two annotated tests.
 * Keyboard input is simulated by dispatching KeyEvents straight to the editor component.
 */
package com.dalnefen.merlin.client.m5Taxonomy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.metadata.MOMCKeyphraseFieldEditor;
import com.dalnefen.merlin.client.singleui.MOMCSingleController;
import com.dalnefen.merlin.client.singleui.MOMCSingleUIPlugin;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindowController;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCTaxonomyHierarchyInterface;
import com.dalnefen.merlin.core.MOMCTaxonomyTagInterface;
import com.dalnefen.views.keyphrase.MOKeyPhraseEditor;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Arrays;

import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import jobs.PluginTestSupport;
import jobs.ProgramHarness;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** P024: the topic and person keyphrase pickers' data, adding topics, the Taxonomy preferences pane, the subject date; who may add. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TaxonomyTest {
	/**
	 * Administrator connection shared by every test. The last two tests each open a further
	 * connection.
	 */
	private static MOMCConnectionDocRealm _doc;
	private static m5TaxonomyController _controller;

	@BeforeAll
	static void start() throws Exception {
		_doc = ProgramHarness.startConnected("admin", "admin");
		_controller = PluginTestSupport.controller(_doc, m5TaxonomyPlugin.class, m5TaxonomyController.class);
	}

	@Test
	void thePickersOfTheTaxonomyFieldsShowTheServersTopicsAndPersons() throws Exception {
		// The Taxonomy pane must be registered with the preferences window.
		assertNotNull(_doc.preferencesWindowController().getPreferencesPaneOfClass(MOMCTaxonomyPreferencesPane.class));
		// Cast to the taxonomy data source to reach its tag hierarchy.
		MOMCTaxonomyKeyPhraseDataSource topics = (MOMCTaxonomyKeyPhraseDataSource)
			ProgramHarness.onEdt(() -> _controller.getTaxonomyEditorControllerForField("taxonomy").getKeyPhraseDataSource());
		MOMCTaxonomyTagInterface root = topics.getTaxonomyHierarchy().getTaxonomyRoot();
		// Waits for both top-level topics to be present before looking them up by name.
		ProgramHarness.waitFor(() -> root.getChildTagsCount() == 2);
		assertNotNull(root.getChildTagForString("WEATHER"));
		// an administrator sees the topic that is not accepted yet
		assertNotNull(ProgramHarness.waitFor(() -> root.getChildTagForString("WEATHER").getChildTagForString("FOG")));

		MOMCTaxonomyKeyPhraseDataSource persons = (MOMCTaxonomyKeyPhraseDataSource)
			ProgramHarness.onEdt(() -> _controller.getTaxonomyEditorControllerForField("person").getKeyPhraseDataSource());
		MOMCTaxonomyTagInterface people = persons.getTaxonomyHierarchy().getTaxonomyRoot();
		// Three persons are expected. Sorting their strings makes the compared entry the
		// alphabetically first one, including its bracketed role, regardless of load order.
		ProgramHarness.waitFor(() -> people.getChildTagsCount() == 3);
		assertEquals("HANSEN, ANNA-[HARBOUR MASTER]", Arrays.stream(people.getChildTags()).map(Object::toString).sorted().findFirst().get());
	}

	@Test
	void topicsAndPersonsTypedInTheSingleViewAreStoredBySave() throws Exception {
		// Uses the single-view plugin on the same connection. It selects record 2, then switches
		// to the single view through its menu command.
		MOMCSingleController single = PluginTestSupport.controller(_doc, MOMCSingleUIPlugin.class, MOMCSingleController.class);
		PluginTestSupport.select(single.getWindowController(), 2);
		JMenuBar bar = single.getWindowController().getConnectionDocWindow().getJMenuBar();
		ProgramHarness.onEdt(() -> { PluginTestSupport.commandItem(bar, "goToSingleView").doClick(); return null; });
		ProgramHarness.waitFor(() -> single.isWorkspaceActive());
		JMenuItem editMode = ProgramHarness.onEdt(() -> PluginTestSupport.commandItem(bar, "toggleEditMode"));
		// A click toggles edit mode, so it is clicked only when edit mode is off; clicking when it
		// is already on would turn editing off.
		ProgramHarness.onEdt(() -> { if (!editMode.isSelected()) editMode.doClick(); return null; });
		// Each phrase is only the typed start of a tag, which the field completes: WEATHER-ST
		// becomes WEATHER-STORMS, as the expected record line shows.
		type("topics", "WEATHER-ST", "WATERFRONT-LI");
		type("persons", "HANSEN, ANNA-[H", "OKAF");
		ProgramHarness.onEdt(() -> { PluginTestSupport.commandItem(bar, "saveDocument").doClick(); return null; });
		// The stored field lists the completed tags in the order typed, each in its own xrec
		// element.
		PluginTestSupport.recordFileWith(2, "taxonomy=<xrec>WEATHER-STORMS</xrec><xrec>WATERFRONT-LIGHTHOUSES</xrec>");
		PluginTestSupport.recordFileWith(2, "person=<xrec>HANSEN, ANNA-[HARBOUR MASTER]</xrec><xrec>OKAFOR, DAVID</xrec>");
	}

	/** Types the beginnings of the phrases into the keyphrase field with the label, each completed and accepted with Tab. */
	private static void type(String label, String... phrases) throws Exception {
		// Searches every window for a showing keyphrase field whose display name matches the
		// label, ignoring case. Once a field is found, later windows cannot replace it. The lambda
		// yields null until a match exists.
		MOKeyPhraseEditor editor = ProgramHarness.waitFor(() -> {
			MOMCKeyphraseFieldEditor field = null;
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				field = field != null ? field : PluginTestSupport.find(w, MOMCKeyphraseFieldEditor.class,
					f -> f.isShowing() && label.equalsIgnoreCase(f.getDisplayName()));
			}
			return field == null ? null : field.getKeyphraseFieldEditorComponent().getKeyPhraseEditor();
		});
		ProgramHarness.onEdt(() -> { editor.requestFocusInWindow(); return null; });
		// Keys are dispatched only after the editor really owns the focus.
		ProgramHarness.waitFor(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == editor);
		for (int p = 0; p < phrases.length; p++) {
			for (char c : phrases[p].toCharArray()) {
				// Key-typed events must carry VK_UNDEFINED as the key code, or the KeyEvent
				// constructor rejects them. The character goes in the last argument.
				ProgramHarness.onEdt(() -> { editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c)); return null; });
			}
			// the completion is selected; Tab accepts it, and a second Tab moves on to a new phrase
			ProgramHarness.waitFor(() -> editor.getSelectedText() != null);
			// Every phrase but the last gets two Tabs, and the last gets one. With two phrases
			// that makes three Tab presses, ending on the accepted second phrase.
			for (int tabs = (p < phrases.length - 1) ? 2 : 1; tabs > 0; tabs--) {
				ProgramHarness.onEdt(() -> {
					// Each Tab is sent as a press and release pair with CHAR_UNDEFINED.
					editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_TAB, KeyEvent.CHAR_UNDEFINED));
					editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_TAB, KeyEvent.CHAR_UNDEFINED));
					return null;
				});
			}
		}
	}

	@Test
	void anAddedTopicIsStoredOnTheServer() throws Exception {
		// Goes to the connection's taxonomy manager directly rather than through a picker.
		MOMCTaxonomyHierarchyInterface topics = _doc.connection().taxonomyManager().getTaxonomyHierarchyForKey("taxonomy");
		MOMCTaxonomyTagInterface waterfront = ProgramHarness.waitFor(() -> topics.getTaxonomyRoot().getChildTagForString("WATERFRONT"));
		// The tag is given in lower case and comes back upper-cased and joined to its parent with
		// a hyphen, as the next assertion shows.
		MOMCTaxonomyTagInterface piers = topics.defineTaxonomyTag(waterfront, "piers", true);
		assertEquals("WATERFRONT-PIERS", piers.toString());
		// The file is read straight after the define call, so the tag must already be written by
		// the time it returns.
		String file = new String(Files.readAllBytes(ProgramHarness.archive().resolve("taxonomy.properties")), "UTF-8");
		assertTrue(file.contains("=WATERFRONT-PIERS"), file);
	}

	/** P024-5: a subject date edited in the single record view is kept as its parts and comes back from the server. */
	@Test
	void aSubjectDateEditedInTheSingleViewIsStoredAndShownAgain() throws Exception {
		MOMCConnectionDocWindowController wc = (MOMCConnectionDocWindowController) PluginTestSupport.showInSingleView(_doc, 3).getWindowController();
		MOMCConnectionDocWindow window = wc.getConnectionDocWindow();
		// Edit mode is toggled on only when it is not already enabled.
		if (!ProgramHarness.onEdt(() -> wc.isEditingEnabled())) {
			ProgramHarness.onEdt(() -> { PluginTestSupport.commandItem(window.getJMenuBar(), "toggleEditMode").doClick(); return null; });
		}
		// the sample's lighthouse: circa 1868 (year only)
		MOMCExpandableSubjectDateFieldEditor editor = ProgramHarness.waitFor(() -> {
			MOMCExpandableSubjectDateFieldEditor e = PluginTestSupport.find(window, MOMCExpandableSubjectDateFieldEditor.class, Component::isShowing);
			return (e != null && "1868".equals(e.getText())) ? e : null;
		});
		ProgramHarness.onEdt(() -> { editor.requestFocusInWindow(); return null; });
		ProgramHarness.waitFor(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == editor);
		// transferFocus takes the focus out of the field before Save is clicked in a separate
		// event-thread task.
		ProgramHarness.onEdt(() -> { editor.selectAll(); editor.replaceSelection("03/21/2024"); editor.transferFocus(); return null; });
		ProgramHarness.onEdt(() -> { PluginTestSupport.commandItem(window.getJMenuBar(), "saveDocument").doClick(); return null; });
		// 03/21/2024 is expected as year 2024, month 3 and day 21. The trailing newline keeps
		// subjmonth=3 from matching a longer value such as subjmonth=31, and the combined date key
		// must not be written.
		String file = PluginTestSupport.recordFileWith(3, "subjyear=2024");
		assertTrue(file.contains("subjmonth=3\n") && file.contains("subjday=21\n") && !file.contains("_subjdate"), file);
		// a new connection reads it from the server again
		MOMCConnectionDocRealm other = PluginTestSupport.connectAs("admin", "admin");
		MOMCConnectionDocWindow otherWindow = PluginTestSupport.showInSingleView(other, 3).getWindowController().getConnectionDocWindow();
		MOMCExpandableSubjectDateFieldEditor again = ProgramHarness.waitFor(() ->
			PluginTestSupport.find(otherWindow, MOMCExpandableSubjectDateFieldEditor.class, Component::isShowing));
		// Waits until the field shows the saved date, then asserts the returned text.
		assertEquals("03/21/2024", ProgramHarness.waitFor(() -> "03/21/2024".equals(again.getText()) ? again.getText() : null));
	}

	/** P024-5: run after the edit above (record 3 holds the sample's only subject date); a date cleared in the single view is stored as no date. */
	@Test
	@Order(Integer.MAX_VALUE - 1)
	void aSubjectDateClearedInTheSingleViewIsNoLongerStored() throws Exception {
		// Works on record 3, whose date the previous test set.
		MOMCConnectionDocWindowController wc = (MOMCConnectionDocWindowController) PluginTestSupport.showInSingleView(_doc, 3).getWindowController();
		MOMCConnectionDocWindow window = wc.getConnectionDocWindow();
		if (!ProgramHarness.onEdt(() -> wc.isEditingEnabled())) {
			ProgramHarness.onEdt(() -> { PluginTestSupport.commandItem(window.getJMenuBar(), "toggleEditMode").doClick(); return null; });
		}
		MOMCExpandableSubjectDateFieldEditor editor = ProgramHarness.waitFor(() -> {
			MOMCExpandableSubjectDateFieldEditor e = PluginTestSupport.find(window, MOMCExpandableSubjectDateFieldEditor.class, Component::isShowing);
			// Accepts any non-empty date, since the value depends on what earlier tests stored.
			return (e != null && !e.getText().isEmpty()) ? e : null;
		});
		ProgramHarness.onEdt(() -> { editor.requestFocusInWindow(); return null; });
		ProgramHarness.waitFor(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == editor);
		ProgramHarness.onEdt(() -> { editor.selectAll(); editor.replaceSelection(""); editor.transferFocus(); return null; });
		Path record = ProgramHarness.archive().resolve("records/3.properties");
		// The record's modification time before the save lets the wait below tell when the new
		// content has been written.
		FileTime before = Files.getLastModifiedTime(record);
		ProgramHarness.onEdt(() -> { PluginTestSupport.commandItem(window.getJMenuBar(), "saveDocument").doClick(); return null; });
		// the save reaches the archive; the stand-in stores a cleared date as zero parts
		ProgramHarness.waitFor(() -> !Files.getLastModifiedTime(record).equals(before));
		String file = new String(Files.readAllBytes(record), "UTF-8");
		// Each part must be exactly 0. The newlines stop a value such as subjyear=0 matching a
		// longer number.
		assertTrue(file.contains("subjyear=0\n") && file.contains("subjmonth=0\n") && file.contains("subjday=0\n"), file);
	}

	/** Last: the guest's window then stays in front. */
	@Test
	@Order(Integer.MAX_VALUE)
	void aUserWhoMayNotEditAddsNoTopicsAndSeesOnlyAcceptedOnes() throws Exception {
		// A guest connection is opened alongside the administrator's.
		MOMCConnectionDocRealm guest = PluginTestSupport.connectAs("guest", "guest");
		MOMCTaxonomyHierarchyInterface topics = guest.connection().taxonomyManager().getTaxonomyHierarchyForKey("taxonomy");
		MOMCTaxonomyTagInterface weather = ProgramHarness.waitFor(() -> topics.getTaxonomyRoot().getChildTagForString("WEATHER"));
		// Defining a tag as a guest must fail with a connection exception.
		assertThrows(MOMCConnectionException.class, () -> topics.defineTaxonomyTag(weather, "hail", false));
		// The guest sees only one child under WEATHER, so FOG, which the administrator saw, is
		// absent.
		ProgramHarness.waitFor(() -> weather.getChildTagsCount() == 1);
		assertEquals("WEATHER-STORMS", weather.getChildTags()[0].toString());
		// The refused tag must never reach the archive's taxonomy file.
		assertFalse(new String(Files.readAllBytes(ProgramHarness.archive().resolve("taxonomy.properties")), "UTF-8").contains("HAIL"));
	}
}
