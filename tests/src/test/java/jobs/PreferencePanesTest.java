package jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dalnefen.merlin.client.kernel.MOMCApplyCancelOkPreferencesPane;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCPreferencesWindowController;
import com.dalnefen.merlin.client.m5AdvancedSettingsUI.MOMCAdvancedSettingsPrefsContainer;
import com.dalnefen.merlin.client.m5AppearanceUI.MOMCAppearancePrefsContainer;
import com.dalnefen.views.MOSheetController;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** P006 and P007 (006_m5AdvancedSettingsUI, 007_m5AppearanceUI): the dialog-style and appearance preference panes. */
class PreferencePanesTest {
	private static MOMCConnectionDocRealm _doc;
	private static MOMCPreferencesWindowController _prefs;

	@BeforeAll
	static void connect() throws Exception {
		_doc = ProgramHarness.startConnected("admin", "admin");
		_prefs = _doc.preferencesWindowController();
	}

	@Test
	void traditionalDialogIsStoredForTheNextConnection() throws Exception {
		MOMCAdvancedSettingsPrefsContainer panel = pane("Advanced", MOMCAdvancedSettingsPrefsContainer.class);
		ProgramHarness.onEdt(() -> {
			panel.getSheetTypeSelector().setSelectedIndex(1);
			((MOMCApplyCancelOkPreferencesPane) _prefs.getActivePreferencesPane()).applyButton().doClick();
			return null;
		});
		assertEquals(1, sheetType());

		// a choice that is cancelled is not stored
		ProgramHarness.onEdt(() -> {
			panel.getSheetTypeSelector().setSelectedIndex(0);
			((MOMCApplyCancelOkPreferencesPane) _prefs.getActivePreferencesPane()).cancelButton().doClick();
			return null;
		});
		assertEquals(1, sheetType());
	}

	@Test
	void fontSizeAndParagraphStyleAreStoredAndApplied() throws Exception {
		MOMCAppearancePrefsContainer panel = pane("Appearance", MOMCAppearancePrefsContainer.class);
		ProgramHarness.onEdt(() -> {
			panel.getFontSizeSelector().setSelectedIndex(1);
			panel.getParagraphStyleSelector().setSelectedIndex(1);
			((MOMCApplyCancelOkPreferencesPane) _prefs.getActivePreferencesPane()).okButton().doClick();
			return null;
		});
		assertEquals(1, ProgramHarness.onEdt(() -> _doc.root().preferencesManager().userPreferences().node("style").getInt("editorFontSizeCode", 0)));
		assertEquals("paragraphSpacingStyle", ProgramHarness.onEdt(() -> _doc.preferencesManager().userPreferences().node("editor/paragraph").get("styleName", null)));
		assertEquals("paragraphSpacingStyle", ProgramHarness.onEdt(() -> MOStyleManager.sharedStyleManager().getStyleForPath("textfield.editor").getProperty("presentationStyle")));
	}

	@Test
	void theDefaultFontFaceClearsTheStoredFace() throws Exception {
		MOMCAppearancePrefsContainer panel = pane("Appearance", MOMCAppearancePrefsContainer.class);
		for (int index : new int[] { 1, 0 }) {
			ProgramHarness.onEdt(() -> {
				panel.getFontFaceSelector().setSelectedIndex(index);
				((MOMCApplyCancelOkPreferencesPane) _prefs.getActivePreferencesPane()).applyButton().doClick();
				return null;
			});
		}
		assertNull(ProgramHarness.onEdt(() -> _doc.root().preferencesManager().userPreferences().node("style").get("editorFontFace", null)));
	}

	private static int sheetType() throws Exception {
		return ProgramHarness.onEdt(() -> MOSheetController.getSheetPreferences(_doc).getInt(MOSheetController.SHEET_TYPE_PROP, 0));
	}

	/** Opens the Preferences window on the named pane and returns the pane's panel of the given class. */
	private static <T extends Component> T pane(String name, Class<T> type) throws Exception {
		return PluginTestSupport.preferencePane(_prefs, name, type);
	}
}
