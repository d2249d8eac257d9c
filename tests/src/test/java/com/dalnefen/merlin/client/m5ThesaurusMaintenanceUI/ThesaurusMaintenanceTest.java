/*
 * Checks the thesaurus word lists of the Thesaurus preferences pane against the archive's
 * thesaurus.properties file. Setup connects as admin, opens the Preferences window, clicks the
 * Thesaurus pane button and waits until the word-list tree shows two parent words with loading
 * done. The word-list controller is kept for all tests, which add words through addWord and poll
 * the file for the result. A guest connection shows that the core call is refused without the
 * privilege.
 */
package com.dalnefen.merlin.client.m5ThesaurusMaintenanceUI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCThesaurusParentWordInterface;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import jobs.PluginTestSupport;
import jobs.ProgramHarness;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** P025-1: the thesaurus word lists of the Thesaurus preferences pane; only keyword list maintainers change them. */
class ThesaurusMaintenanceTest {
	/**
	 * Shared by every test, so words added by one test stay for the next; tests address parent
	 * words by their index under the root node.
	 */
	private static MOMCWordListController _words;

	@BeforeAll
	static void start() throws Exception {
		MOMCConnectionDocRealm doc = ProgramHarness.startConnected("admin", "admin");
		// The pane is looked up until the preferences window controller returns one.
		MOMCThesaurusPrefsPaneController pane = ProgramHarness.waitFor(() ->
			(MOMCThesaurusPrefsPaneController) doc.preferencesWindowController().getPreferencesPaneOfClass(MOMCThesaurusPrefsPaneController.class));
		_words = ProgramHarness.onEdt(() -> pane.getPrefsContainerController().getWordListController());
		// Preferences window, Thesaurus pane
		ProgramHarness.onEdt(() -> { doc.preferencesWindowController().openWindow(); return null; });
		AbstractButton paneButton = ProgramHarness.waitFor(() -> PluginTestSupport.find(doc.preferencesWindowController().getPreferencesWindow(),
			AbstractButton.class, b -> "Thesaurus".equals(b.getText())));
		ProgramHarness.onEdt(() -> { paneButton.doClick(); return null; });
		ProgramHarness.waitFor(() -> _words.getWordListEditor().isShowing());
		// Two parent words with loading finished means the tree is ready for the tests' indexes.
		ProgramHarness.waitFor(() -> _words.getRootNode().getChildCount() == 2 && !_words.isLoadingWords());
	}

	@Test
	void aChildWordAddedToAParentWordIsStoredInTheThesaurus() throws Exception {
		// Row 0 is boat, so row 1, which addWord uses, is harbour.
		assertEquals("boat", ProgramHarness.onEdt(() -> _words.getRootNode().getChildAt(0).toString()));
		addWord(1, "quay");
		Path file = ProgramHarness.archive().resolve("thesaurus.properties");
		String text = ProgramHarness.waitFor(() -> { String t = new String(Files.readAllBytes(file), "UTF-8"); return t.contains("quay") ? t : null; });
		// All child words are stored as one property value, one word per line, written as an
		// escaped newline followed by a line continuation; quay comes after port and marina.
		assertTrue(text.contains("harbour=port\\n\\\nmarina\\n\\\nquay"), text);
	}

	@Test
	void aNewParentWordWithTwoChildWordsIsStoredInTheThesaurus() throws Exception {
		addWord(-1, "jetty");
		// once the client has made the parent word (until then it takes no child words)
		int jetty = ProgramHarness.waitFor(() -> {
			for (int i = 0; i < _words.getRootNode().getChildCount(); i++) {
				if ("jetty".equals(_words.getRootNode().getChildAt(i).toString())
					&& ((MOMCWordListParentNode) _words.getRootNode().getChildAt(i)).getThesaurusParentWord() != null) {
					return i;
				}
			}
			return null;
		});
		addWord(jetty, "pier");
		addWord(jetty, "landing");
		Path file = ProgramHarness.archive().resolve("thesaurus.properties");
		String text = ProgramHarness.waitFor(() -> { String t = new String(Files.readAllBytes(file), "UTF-8"); return t.contains("landing") ? t : null; });
		assertTrue(text.contains("jetty=pier\\n\\\nlanding"), text);
	}

	@Test
	void aParentWordRenamedToTheNameOfAnotherIsRefusedAndKept() throws Exception {
		// harbour clicked in the tree and opened for editing with Enter, then named boat
		ProgramHarness.onEdt(() -> {
			SwingUtilities.getWindowAncestor(_words.getWordListEditor()).toFront();
			// A real mouse click on row 1, harbour, gives the tree the focus and the selection
			// that the Enter key needs to start editing.
			PluginTestSupport.click(_words.getWordListEditor(), _words.getWordListEditor().getRowBounds(1), 1, 0);
			return null;
		});
		// Robot sends real key events, so the tree's own Enter binding starts the edit.
		Robot robot = new Robot();
		ProgramHarness.waitFor(() -> _words.getWordListEditor().isFocusOwner() && _words.getWordListEditor().isRowSelected(1));
		robot.keyPress(KeyEvent.VK_ENTER);
		robot.keyRelease(KeyEvent.VK_ENTER);
		JTextField editor = ProgramHarness.waitFor(() -> _words.getWordListEditor().isEditing()
			? PluginTestSupport.find(_words.getWordListEditor(), JTextField.class, f -> true) : null);
		ProgramHarness.onEdt(() -> { editor.setText("boat"); _words.getWordListEditor().stopEditing(); return null; });
		// The refusal appears as a message naming the existing parent word.
		ProgramHarness.waitFor(() -> ProgramHarness.showsText("same name as an existing parent word"));
		PluginTestSupport.clickButton("OK");
		String text = new String(Files.readAllBytes(ProgramHarness.archive().resolve("thesaurus.properties")), "UTF-8");
		// The file must still hold harbour with its child word port.
		assertTrue(text.contains("harbour=port"), text);
		// The tree reloads and must show harbour again at row 1.
		ProgramHarness.waitFor(() -> !_words.isLoadingWords() && "harbour".equals(_words.getRootNode().getChildAt(1).toString()));
	}

	@Test
	void aUserWithoutTheKeywordListPrivilegeCannotChangeTheThesaurus() throws Exception {
		MOMCConnectionDocRealm guest = PluginTestSupport.connectAs("guest", "guest");
		MOMCThesaurusParentWordInterface boat = Arrays.stream(guest.connection().thesaurusManager().getParentWords())
			.filter(w -> w.getWordText().equals("boat")).findFirst().get();
		// The core call itself throws for a user without the privilege, and the file then lacks
		// skiff.
		assertThrows(MOMCConnectionException.class, () -> boat.addChildWord("skiff"));
		assertFalse(new String(Files.readAllBytes(ProgramHarness.archive().resolve("thesaurus.properties")), "UTF-8").contains("skiff"));
	}

	/** Selects the parent word (none for -1), adds a word (Add button) and names it in the tree's editor. */
	private static void addWord(int parentIndex, String word) throws Exception {
		ProgramHarness.onEdt(() -> {
			// A negative index clears the selection, so Add makes a new parent word.
			if (parentIndex < 0) {
				_words.getWordListEditor().clearSelection();
			} else {
				MOMCWordListNode parent = (MOMCWordListNode) _words.getRootNode().getChildAt(parentIndex);
				_words.getWordListEditor().setSelectionPath(new TreePath(_words.getTreeModel().getPathToRoot(parent)));
			}
			_words.getWordListContainer().getAddButton().doClick();
			return null;
		});
		// Once editing starts, the tree's editor is its JTextField, found by a search that takes
		// the first text field.
		JTextField editor = ProgramHarness.waitFor(() -> _words.getWordListEditor().isEditing()
			? PluginTestSupport.find(_words.getWordListEditor(), JTextField.class, f -> true) : null);
		ProgramHarness.onEdt(() -> { editor.setText(word); _words.getWordListEditor().stopEditing(); return null; });
	}
}
