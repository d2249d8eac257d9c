/*
 * Drives the preferences window of a program that is connected as admin, working its Swing
 * components on the event thread and then reading back what was stored or applied. Each test opens
 * one pane through pane() and changes its selectors. It then presses Apply, Cancel or OK on the
 * active pane and checks the user preference nodes or the shared style manager. connect() makes
 * the realm and the window controller once, and every test of the class shares them. The Fields
 * test collects the visible field rows and hides three of them by key and by click, then cancels.
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dalnefen.merlin.client.kernel.MOMCApplyCancelOkPreferencesPane;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCPreferencesWindowController;
import com.dalnefen.merlin.client.m5AdvancedSettingsUI.MOMCAdvancedSettingsPrefsContainer;
import com.dalnefen.merlin.client.m5AppearanceUI.MOMCAppearancePrefsContainer;
import com.dalnefen.merlin.client.metadata.custom.MOMCCustomMetadataEditorTree;
import com.dalnefen.merlin.client.metadata.custom.MOMCCustomMetadataFieldNode;
import com.dalnefen.views.MOSheetController;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** P006 and P007 (006_m5AdvancedSettingsUI, 007_m5AppearanceUI): the dialog-style and appearance preference panes. */
class PreferencePanesTest {
	/**
	 * The realm of the single connected startup, whose preference nodes the assertions read.
	 */
	private static MOMCConnectionDocRealm _doc;
	/**
	 * The window controller whose active pane receives every Apply, Cancel and OK press.
	 */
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
			// The selector index is expected back as the stored int: index 1 gives a stored sheet
			// type of 1.
			panel.getSheetTypeSelector().setSelectedIndex(1);
			((MOMCApplyCancelOkPreferencesPane) _prefs.getActivePreferencesPane()).applyButton().doClick();
			return null;
		});
		assertEquals(1, sheetType());

		// a choice that is cancelled is not stored
		ProgramHarness.onEdt(() -> {
			// Index 0 is chosen and then cancelled, so the stored value must stay the 1 that was
			// applied above.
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
			// Index 1 of each selector is expected to store the font size code 1 and the paragraph
			// style name "paragraphSpacingStyle".
			panel.getFontSizeSelector().setSelectedIndex(1);
			panel.getParagraphStyleSelector().setSelectedIndex(1);
			((MOMCApplyCancelOkPreferencesPane) _prefs.getActivePreferencesPane()).okButton().doClick();
			return null;
		});
		// The font size is read from the root's preferences and the paragraph style from the
		// document's own preferences; the default 0 means a missing key also fails the check.
		assertEquals(1, ProgramHarness.onEdt(() -> _doc.root().preferencesManager().userPreferences().node("style").getInt("editorFontSizeCode", 0)));
		assertEquals("paragraphSpacingStyle", ProgramHarness.onEdt(() -> _doc.preferencesManager().userPreferences().node("editor/paragraph").get("styleName", null)));
		// Checks that the style is not only stored but applied: the shared style manager's editor
		// text field style must carry it.
		assertEquals("paragraphSpacingStyle", ProgramHarness.onEdt(() -> MOStyleManager.sharedStyleManager().getStyleForPath("textfield.editor").getProperty("presentationStyle")));
	}

	@Test
	void theDefaultFontFaceClearsTheStoredFace() throws Exception {
		MOMCAppearancePrefsContainer panel = pane("Appearance", MOMCAppearancePrefsContainer.class);
		// A face is applied first (index 1) and then the default (index 0), so the second apply
		// must remove a key that really exists.
		for (int index : new int[] { 1, 0 }) {
			ProgramHarness.onEdt(() -> {
				panel.getFontFaceSelector().setSelectedIndex(index);
				((MOMCApplyCancelOkPreferencesPane) _prefs.getActivePreferencesPane()).applyButton().doClick();
				return null;
			});
		}
		// The null default tells an absent key from a stored value.
		assertNull(ProgramHarness.onEdt(() -> _doc.root().preferencesManager().userPreferences().node("style").get("editorFontFace", null)));
	}

	/** In the Fields pane V hides the selected field, and so does a click on a field's visibility box, whatever row was painted last. */
	@Test
	void theVisibilityBoxOrVHidesThatField() throws Exception {
		MOMCCustomMetadataEditorTree tree = pane("Fields", MOMCCustomMetadataEditorTree.class);
		// The supplier returns null, meaning not ready, until more than two displayed field rows
		// exist, so each of the three steps below gets its own row.
		List<TreePath> shown = ProgramHarness.waitFor(() -> {
			List<TreePath> paths = new ArrayList<>();
			for (int row = 0; row < tree.getRowCount(); row++) {
				TreePath path = tree.getPathForRow(row);
				if (path.getLastPathComponent() instanceof MOMCCustomMetadataFieldNode && field(path).getFieldConfiguration().shouldDisplay()) {
					paths.add(path);
				}
			}
			return paths.size() > 2 ? paths : null;
		});
		// from the bottom up: V, a click on the box, V; each hidden row is painted again, as the tree asks
		for (int i = 1; i <= 3; i++) {
			// For i = 1, 2 and 3 this picks the last, second-last and third-last shown rows.
			TreePath path = shown.get(shown.size() - i);
			// Only the second step uses the mouse; the first and third press V.
			boolean byKey = i != 2;
			ProgramHarness.onEdt(() -> { tree.scrollPathToVisible(path); tree.setSelectionPath(path); tree.requestFocus(); return null; });
			// The key event goes to the tree, so the test waits until the tree really owns
			// keyboard focus.
			ProgramHarness.waitFor(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == tree);
			ProgramHarness.onEdt(() -> {
				// The row's bounds are taken before the change, so the same rectangle is used for
				// the click and the repaint.
				Rectangle row = tree.getPathBounds(path);
				if (byKey) {
					tree.dispatchEvent(new KeyEvent(tree, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_V, 'v'));
				} else {
					Rectangle box = tree.getVisibilityColumnBounds();
					// The box's x and width come from the visibility column and its y and height
					// from this row, so the click lands on this row's box.
					PluginTestSupport.click(tree, new Rectangle(box.x, row.y, box.width, row.height), 1, 0);
				}
				// The row is painted at once, so the next step runs with a different row painted
				// last.
				tree.paintImmediately(row);
				return null;
			});
			assertFalse(field(path).getFieldConfiguration().shouldDisplay(), byKey ? "V" : "click");
		}
		// Cancel is pressed so the hidden fields are not applied.
		ProgramHarness.onEdt(() -> { ((MOMCApplyCancelOkPreferencesPane) _prefs.getActivePreferencesPane()).cancelButton().doClick(); return null; });
	}

	private static MOMCCustomMetadataFieldNode field(TreePath path) {
		// Callers pass only paths whose last component was already checked to be a field node.
		return (MOMCCustomMetadataFieldNode) path.getLastPathComponent();
	}

	private static int sheetType() throws Exception {
		// Reads the stored sheet type, or 0 when none is stored.
		return ProgramHarness.onEdt(() -> MOSheetController.getSheetPreferences(_doc).getInt(MOSheetController.SHEET_TYPE_PROP, 0));
	}

	/** Opens the Preferences window on the named pane and returns the pane's panel of the given class. */
	private static <T extends Component> T pane(String name, Class<T> type) throws Exception {
		return PluginTestSupport.preferencePane(_prefs, name, type);
	}
}
