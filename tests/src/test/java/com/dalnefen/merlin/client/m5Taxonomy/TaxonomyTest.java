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
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCTaxonomyHierarchyInterface;
import com.dalnefen.merlin.core.MOMCTaxonomyTagInterface;
import com.dalnefen.views.keyphrase.MOKeyPhraseEditor;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import jobs.PluginTestSupport;
import jobs.ProgramHarness;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** P024: the topic and person keyphrase pickers' data, adding topics, the Taxonomy preferences pane; who may add. */
class TaxonomyTest {
	private static MOMCConnectionDocRealm _doc;
	private static m5TaxonomyController _controller;

	@BeforeAll
	static void start() throws Exception {
		_doc = ProgramHarness.startConnected("admin", "admin");
		_controller = PluginTestSupport.controller(_doc, m5TaxonomyPlugin.class, m5TaxonomyController.class);
	}

	@Test
	void thePickersOfTheTaxonomyFieldsShowTheServersTopicsAndPersons() throws Exception {
		assertNotNull(_doc.preferencesWindowController().getPreferencesPaneOfClass(MOMCTaxonomyPreferencesPane.class));
		MOMCTaxonomyKeyPhraseDataSource topics = (MOMCTaxonomyKeyPhraseDataSource)
			ProgramHarness.onEdt(() -> _controller.getTaxonomyEditorControllerForField("taxonomy").getKeyPhraseDataSource());
		MOMCTaxonomyTagInterface root = topics.getTaxonomyHierarchy().getTaxonomyRoot();
		ProgramHarness.waitFor(() -> root.getChildTagsCount() == 2);
		assertNotNull(root.getChildTagForString("WEATHER"));
		// an administrator sees the topic that is not accepted yet
		assertNotNull(ProgramHarness.waitFor(() -> root.getChildTagForString("WEATHER").getChildTagForString("FOG")));

		MOMCTaxonomyKeyPhraseDataSource persons = (MOMCTaxonomyKeyPhraseDataSource)
			ProgramHarness.onEdt(() -> _controller.getTaxonomyEditorControllerForField("person").getKeyPhraseDataSource());
		MOMCTaxonomyTagInterface people = persons.getTaxonomyHierarchy().getTaxonomyRoot();
		ProgramHarness.waitFor(() -> people.getChildTagsCount() == 3);
		assertEquals("HANSEN, ANNA-[HARBOUR MASTER]", Arrays.stream(people.getChildTags()).map(Object::toString).sorted().findFirst().get());
	}

	@Test
	void topicsAndPersonsTypedInTheSingleViewAreStoredBySave() throws Exception {
		MOMCSingleController single = PluginTestSupport.controller(_doc, MOMCSingleUIPlugin.class, MOMCSingleController.class);
		PluginTestSupport.select(single.getWindowController(), 2);
		JMenuBar bar = single.getWindowController().getConnectionDocWindow().getJMenuBar();
		ProgramHarness.onEdt(() -> { PluginTestSupport.commandItem(bar, "goToSingleView").doClick(); return null; });
		ProgramHarness.waitFor(() -> single.isWorkspaceActive());
		JMenuItem editMode = ProgramHarness.onEdt(() -> PluginTestSupport.commandItem(bar, "toggleEditMode"));
		ProgramHarness.onEdt(() -> { if (!editMode.isSelected()) editMode.doClick(); return null; });
		type("topics", "WEATHER-ST", "WATERFRONT-LI");
		type("persons", "HANSEN, ANNA-[H", "OKAF");
		ProgramHarness.onEdt(() -> { PluginTestSupport.commandItem(bar, "saveDocument").doClick(); return null; });
		PluginTestSupport.recordFileWith(2, "taxonomy=<xrec>WEATHER-STORMS</xrec><xrec>WATERFRONT-LIGHTHOUSES</xrec>");
		PluginTestSupport.recordFileWith(2, "person=<xrec>HANSEN, ANNA-[HARBOUR MASTER]</xrec><xrec>OKAFOR, DAVID</xrec>");
	}

	/** Types the beginnings of the phrases into the keyphrase field with the label, each completed and accepted with Tab. */
	private static void type(String label, String... phrases) throws Exception {
		MOKeyPhraseEditor editor = ProgramHarness.waitFor(() -> {
			MOMCKeyphraseFieldEditor field = null;
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				field = field != null ? field : PluginTestSupport.find(w, MOMCKeyphraseFieldEditor.class,
					f -> f.isShowing() && label.equalsIgnoreCase(f.getDisplayName()));
			}
			return field == null ? null : field.getKeyphraseFieldEditorComponent().getKeyPhraseEditor();
		});
		ProgramHarness.onEdt(() -> { editor.requestFocusInWindow(); return null; });
		ProgramHarness.waitFor(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == editor);
		for (int p = 0; p < phrases.length; p++) {
			for (char c : phrases[p].toCharArray()) {
				ProgramHarness.onEdt(() -> { editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c)); return null; });
			}
			// the completion is selected; Tab accepts it, and a second Tab moves on to a new phrase
			ProgramHarness.waitFor(() -> editor.getSelectedText() != null);
			for (int tabs = (p < phrases.length - 1) ? 2 : 1; tabs > 0; tabs--) {
				ProgramHarness.onEdt(() -> {
					editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_TAB, KeyEvent.CHAR_UNDEFINED));
					editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_TAB, KeyEvent.CHAR_UNDEFINED));
					return null;
				});
			}
		}
	}

	@Test
	void anAddedTopicIsStoredOnTheServer() throws Exception {
		MOMCTaxonomyHierarchyInterface topics = _doc.connection().taxonomyManager().getTaxonomyHierarchyForKey("taxonomy");
		MOMCTaxonomyTagInterface waterfront = ProgramHarness.waitFor(() -> topics.getTaxonomyRoot().getChildTagForString("WATERFRONT"));
		MOMCTaxonomyTagInterface piers = topics.defineTaxonomyTag(waterfront, "piers", true);
		assertEquals("WATERFRONT-PIERS", piers.toString());
		String file = new String(Files.readAllBytes(ProgramHarness.archive().resolve("taxonomy.properties")), "UTF-8");
		assertTrue(file.contains("=WATERFRONT-PIERS"), file);
	}

	@Test
	void aUserWhoMayNotEditAddsNoTopicsAndSeesOnlyAcceptedOnes() throws Exception {
		MOMCConnectionDocRealm guest = PluginTestSupport.connectAs("guest", "guest");
		MOMCTaxonomyHierarchyInterface topics = guest.connection().taxonomyManager().getTaxonomyHierarchyForKey("taxonomy");
		MOMCTaxonomyTagInterface weather = ProgramHarness.waitFor(() -> topics.getTaxonomyRoot().getChildTagForString("WEATHER"));
		assertThrows(MOMCConnectionException.class, () -> topics.defineTaxonomyTag(weather, "hail", false));
		ProgramHarness.waitFor(() -> weather.getChildTagsCount() == 1);
		assertEquals("WEATHER-STORMS", weather.getChildTags()[0].toString());
		assertFalse(new String(Files.readAllBytes(ProgramHarness.archive().resolve("taxonomy.properties")), "UTF-8").contains("HAIL"));
	}
}
