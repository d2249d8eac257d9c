/*
 * Checks that server-level colour codes and rights alerts set in Preferences reach the thumbnail
 * enhancements of the colour-code plugin. One admin connection is opened for all tests, and the
 * document, plugin controller, window controller and preferences window are kept in static fields.
 * Each test first selects the "this server" configuration in the Color Codes pane and changes it.
 * It then presses Apply and asks the plugin's enhancement about particular records, which are
 * found by identifier among all selected records. Both tests edit the same server configuration,
 * so what one applies is still set when the other runs.
 */
package com.dalnefen.merlin.client.m5ColorCodeUI;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCApplyCancelOkPreferencesPane;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindowController;
import com.dalnefen.merlin.client.kernel.MOMCPreferencesWindowController;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManager;
import com.dalnefen.merlin.client.views.MOMCConfigSelectorControl;
import com.dalnefen.merlin.core.MOMCRecordInterface;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import jobs.PluginTestSupport;
import jobs.ProgramHarness;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** P008 (008_m5ColorCodeUI): colour codes and the rights alert set for the server apply to the user's thumbnails. */
class ColorCodeTest {
	/**
	 * Set once in connect and shared by both tests and the static helpers.
	 */
	private static MOMCConnectionDocRealm _doc;
	private static m5ColorCodeUIController _controller;
	private static MOMCConnectionDocWindowController _window;
	private static MOMCPreferencesWindowController _prefs;

	@BeforeAll
	static void connect() throws Exception {
		_doc = ProgramHarness.startConnected("admin", "admin");
		_controller = PluginTestSupport.controller(_doc, m5ColorCodeUIPlugin.class, m5ColorCodeUIController.class);
		_window = (MOMCConnectionDocWindowController) _controller.getWindowController();
		_prefs = _doc.preferencesWindowController();
		// The number of files in the archive's records directory is taken as the number of records
		// the server holds.
		long count;
		try (Stream<Path> files = Files.list(ProgramHarness.archive().resolve("records"))) {
			count = files.count();
		}
		// Selection is repeated until it covers that many records, so the later lookups by
		// identifier do not miss records that were not yet loaded.
		ProgramHarness.waitFor(() -> { _window.selectAll(null); return _window.getAllSelectedRecordInfos().size() == count; });
	}

	@Test
	void aServerColourCodeMarksTheMatchingThumbnails() throws Exception {
		MOMCColorCodeConfigContext server = editServerConfiguration();
		ProgramHarness.onEdt(() -> {
			// The colour code is tied to the "slug" field, using its configuration from the
			// document's metadata manager.
			MOMCColorCodeFieldConfig field = new MOMCColorCodeFieldConfig(_doc,
				MOMCMetadataConfigManager.getMetadataConfigManagerForRealm(_doc).configurationForField("slug"));
			field.setShape(new MOMCSquareIcon());
			MOMCValueMatchConfig match = new MOMCValueMatchConfig(field);
			// The condition is given in lower case; the saved file checked below shows it as
			// "HARBOUR".
			match.setConditionText("harbour");
			match.setColor(MOMCValueMatchContainer.createValueMatchColors()[0]);
			field.setValueMatchCriteria(new MOMCValueMatchConfig[] { match });
			server.setColorCodeFields(new MOMCColorCodeFieldConfig[] { field });
			// The configuration is marked dirty before Apply is pressed.
			server.setDirty(true);
			apply();
			return null;
		});
		// Waits until the server's colour-coding preferences file holds the new condition, so the
		// enhancement is only asked after the change has been stored.
		ProgramHarness.waitFor(() -> Files.readString(ProgramHarness.archive().resolve("prefs/default/COLORCODING.properties"))
			.contains("/COLORCODES/FIELDS/0/VALUEMATCHES/0.CONDITION=HARBOUR"));

		MOMCColorCodeThumbnailEnhancement enhancement = _controller.getColorCodeThumbnailEnhancement();
		// The field is read back from the enhancement's own context, so the check uses the
		// configuration the thumbnails are drawn with, not the object that was edited.
		MOMCColorCodeFieldConfig active = ProgramHarness.onEdt(() -> enhancement.getConfigContext().getColorCodeFields()[0]);
		// Record 1 is expected to match "harbour" in its slug and get an icon; record 3 is
		// expected not to match and gets none.
		assertNotNull(ProgramHarness.onEdt(() -> enhancement.getIconForField(record(1), active)));
		assertNull(ProgramHarness.onEdt(() -> enhancement.getIconForField(record(3), active)));
	}

	@Test
	void aServerRightsAlertTintsRightsCheckedRecords() throws Exception {
		MOMCColorCodeConfigContext server = editServerConfiguration();
		ProgramHarness.onEdt(() -> {
			// The rights-checked background is set to the second colour choice.
			server.getRightsAlertConfig().setRightsCheckedBackground(MOMCRightsAlertPanel.getColorChoices()[1]);
			server.getRightsAlertConfig().setDirty(true);
			apply();
			// Only record 2 gets rights1 set to true; record 3 is left unchanged as the record
			// that must not be tinted.
			record(2).setValueForField(this, Boolean.TRUE, "rights1");
			return null;
		});
		MOMCRightsAlertThumbnailEnhancement alert = _controller.getRightsAlertThumbnailEnhancement();
		assertTrue(ProgramHarness.onEdt(() -> alert.shouldPaintRightsCheckedBackground(alert.getRightsAlertConfig(), record(2))));
		assertFalse(ProgramHarness.onEdt(() -> alert.shouldPaintRightsCheckedBackground(alert.getRightsAlertConfig(), record(3))));
	}

	/** Preferences > Color Codes, settings for "this server"; returns the configuration being edited. */
	private static MOMCColorCodeConfigContext editServerConfiguration() throws Exception {
		// Opens the "Color Codes" pane; selecting SERVER_KEY in its group selector switches the
		// edit to the server's configuration, which is then taken from the preferences state under
		// the identifier being edited.
		MOMCConfigSelectorControl selector = PluginTestSupport.preferencePane(_prefs, "Color Codes", MOMCConfigSelectorControl.class);
		return ProgramHarness.onEdt(() -> {
			selector.groupSelector().setSelectedItem(MOMCColorCodePrefsManager.SERVER_KEY);
			MOMCColorCodePreferencesController controller = _controller.getColorCodePreferencesController();
			return (MOMCColorCodeConfigContext) controller.getPreferencesState().getCurrentValueForKey(controller.getIdentifierOfConfigurationToEdit());
		});
	}

	/**
	 * Presses Apply on the pane that is showing; callers run it inside onEdt, after their changes.
	 */
	private static void apply() {
		((MOMCApplyCancelOkPreferencesPane) _prefs.getActivePreferencesPane()).applyButton().doClick();
	}

	/**
	 * Returns null when no record has the identifier; in the tests that null would be passed to
	 * the enhancements.
	 */
	private static MOMCRecordInterface record(long id) {
		// Everything is selected first, so the list of selected record infos holds every record to
		// search.
		_window.selectAll(null);
		for (Object info : _window.getAllSelectedRecordInfos()) {
			if (((MOMCFetchedRecordInfo) info).record().identifier() == id) {
				return ((MOMCFetchedRecordInfo) info).record();
			}
		}
		return null;
	}
}
