/*
 * Tests the spell-check plugin's controller against a text field holding misspelled words, shown
 * in a frame of its own and shared by both tests. Background checking is detected by looking for a
 * MOMCBackgroundCheckerInterface among the field document's listeners. It must be present after
 * background checking is switched on and the field made active, and gone again after the toggle.
 * The dialog test checks only that the window named SpellCheckDialog shows and that opening it
 * leaves the field's text as it was. Both tests set the active text component themselves, so
 * neither relies on the other having run first.
 */
package com.dalnefen.merlin.client.m5SpellCheckUI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;

import java.awt.Point;
import java.awt.Window;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;

import jobs.PluginTestSupport;
import jobs.ProgramHarness;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * P022: the spelling dialog and checking as you type. The spelling library's replacement accepts no
 * licence key (by design), so no word is ever reported.
 */
class SpellCheckUITest {
	/**
	 * Set once in start and read by both tests.
	 */
	private static m5SpellCheckUIController _controller;
	private static JTextField _field;

	@BeforeAll
	static void start() throws Exception {
		MOMCConnectionDocRealm doc = ProgramHarness.startConnected("admin", "admin");
		_controller = PluginTestSupport.controller(doc, m5SpellCheckUIPlugin.class, m5SpellCheckUIController.class);
		// The frame and field are built on the event dispatch thread. The misspelled text is
		// compared unchanged in the dialog test.
		_field = ProgramHarness.onEdt(() -> {
			JFrame frame = new JFrame("text");
			JTextField field = new JTextField("The harbor lihgts at nigth");
			frame.add(field);
			frame.pack();
			frame.setVisible(true);
			((com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindowController) _controller.getWindowController()).setEditingEnabled(true);
			return field;
		});
	}

	@Test
	void checkingAsYouTypeAttachesTheApplicationsCheckerToTheActiveField() throws Exception {
		// Background checking is switched on before the field is made the active component.
		ProgramHarness.onEdt(() -> { _controller.setShouldCheckSpellingInBackground(true); _controller.setActiveTextComponent(_field); return null; });
		assertTrue(ProgramHarness.onEdt(() -> checkerAttached()));
		// the licence is refused: nothing is marked
		assertFalse(ProgramHarness.onEdt(() -> _controller.getSpellingSession() != null
			&& m5SpellCheckUIPluginCheckerAt(new Point(60, 5))));
		ProgramHarness.onEdt(() -> { _controller.toggleCheckSpellingInBackground(null); return null; });
		assertFalse(_controller.shouldCheckSpellingInBackground());
		assertFalse(ProgramHarness.onEdt(() -> checkerAttached()));
	}

	@Test
	void checkSpellingOpensTheSpellingDialog() throws Exception {
		ProgramHarness.onEdt(() -> { _controller.setActiveTextComponent(_field); _controller.checkSpelling(null); return null; });
		Window dialog = ProgramHarness.waitFor(() -> Arrays.stream(Window.getWindows())
			.filter(w -> "SpellCheckDialog".equals(w.getName()) && w.isShowing()).findFirst().orElse(null));
		assertEquals("The harbor lihgts at nigth", _field.getText());
		ProgramHarness.onEdt(() -> { dialog.dispose(); return null; });
	}

	/**
	 * The cast to AbstractDocument holds because a JTextField's default PlainDocument extends it.
	 * It is the only way to list the document's listeners.
	 */
	private static boolean checkerAttached() {
		return Arrays.stream(((AbstractDocument) _field.getDocument()).getDocumentListeners())
			.anyMatch(l -> l instanceof MOMCBackgroundCheckerInterface);
	}

	/**
	 * Returns true only if an attached checker reports the point as inside a misspelled word. With
	 * no checker attached, the loop finds nothing and the result is false.
	 */
	private static boolean m5SpellCheckUIPluginCheckerAt(Point p) {
		for (DocumentListener l : ((AbstractDocument) _field.getDocument()).getDocumentListeners()) {
			if (l instanceof MOMCBackgroundCheckerInterface && ((MOMCBackgroundCheckerInterface) l).isInMisspelledWord(p)) {
				return true;
			}
		}
		return false;
	}
}
