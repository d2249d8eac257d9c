package com.dalnefen.merlin.client.m5Taxonomy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCTaxonomyHierarchyInterface;
import com.dalnefen.merlin.core.MOMCTaxonomyTagInterface;

import java.nio.file.Files;
import java.util.Arrays;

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
