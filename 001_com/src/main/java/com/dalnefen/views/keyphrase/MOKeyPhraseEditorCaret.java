/*
 * Wraps another Swing caret and passes most calls to it, but steers dot changes so that a
 * selection touching a recognized key-phrase leaf is widened to cover that whole leaf. Changes
 * from setDot, moveDot and the wrapped caret's change events all go through processCaretChange,
 * which may move the wrapped caret itself; reentrancy flags stop those nested moves from being
 * processed again. Caret visibility and blinking follow editor focus, and the change listener
 * records whether the selection runs forward or backward, which moveDot reads to pick the anchor.
 * Without an installed MOKeyPhraseEditor, processCaretChange returns false and calls go straight
 * to the wrapped caret.
 */
package com.dalnefen.views.keyphrase;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * The constructor adds a change listener to the wrapped caret, so each wrapper should own its
 * wrapped caret.
 */
public class MOKeyPhraseEditorCaret
	implements
		Caret
{
	// ACCESSING
	public Caret getWrappedCaret()
	{ return (_wrappedCaret); }
	public MOKeyPhraseEditor getKeyPhraseEditor()
	{ return (_textComp); }

	// ACTIONS
	public void install(JTextComponent c)
	{
		// The wrapped caret is installed first; only a MOKeyPhraseEditor is kept as the editor, so
		// any other component leaves the editor null and every call passes straight through.
		getWrappedCaret().install(c);
		if (c instanceof MOKeyPhraseEditor)
			setKeyPhraseEditor((MOKeyPhraseEditor)c);
	}
	public void deinstall(JTextComponent c)
	{
		// Clearing the editor first removes the focus listener while the wrapped caret is still
		// attached to the component.
		setKeyPhraseEditor(null);
		getWrappedCaret().deinstall(c);
	}
	public void paint(Graphics g)
	{ getWrappedCaret().paint(g); }

	public void addChangeListener(ChangeListener l)
	{ getWrappedCaret().addChangeListener(l); }
	public void removeChangeListener(ChangeListener l)
	{ getWrappedCaret().removeChangeListener(l); }
	public boolean isVisible()
	{ return (getWrappedCaret().isVisible()); }
	public void setVisible(boolean v)
	{
		// With an editor installed, the requested value is ignored and focus decides: an unfocused
		// editor never shows the caret, and blinking follows the same value.
		JTextComponent editor = getKeyPhraseEditor();
		if (editor != null)
			v = editor.hasFocus();
		setShouldBlink(v);
		getWrappedCaret().setVisible(v);
	}
	public boolean isSelectionVisible()
	{ return (getWrappedCaret().isSelectionVisible()); }
	public void setSelectionVisible(boolean v)
	{ getWrappedCaret().setSelectionVisible(v); }
	public void setMagicCaretPosition(Point p)
	{ getWrappedCaret().setMagicCaretPosition(p); }
	public Point getMagicCaretPosition()
	{ return (getWrappedCaret().getMagicCaretPosition()); }
	public void setBlinkRate(int rate)
	{ getWrappedCaret().setBlinkRate(rate); }
	public int getBlinkRate()
	{ return (getWrappedCaret().getBlinkRate()); }
	public int getDot()
	{ return (getWrappedCaret().getDot()); }
	public int getMark()
	{ return (getWrappedCaret().getMark()); }
	public void setDot(int dot)
	{
		// A true result means processCaretChange already placed the wrapped caret over a key
		// phrase; calling setDot after it would undo that widening.
		if (!processCaretChange(getWrappedCaret(), dot, dot))
			getWrappedCaret().setDot(dot);
	}
	public void moveDot(int dot)
	{
		// When the new dot crosses the anchor, the old dot becomes the anchor passed to
		// processCaretChange: a backward selection mark 10, dot 4 moved to 12 is processed as mark
		// 4, dot 12; a forward mark 4, dot 10 moved to 2 is processed as mark 10, dot 2.
		int oldMark = getMark();
		int oldDot = getDot();
		if (oldDot != oldMark)
		{
			int state = getSelectionRangeState();
			if (state == SELECTION_RANGE_BACKWARD)
			{
				if (dot >= oldMark)
				{
					int tmp = oldMark;
					{
						oldMark = oldDot;
						oldDot = tmp;
					}				
				}
			}
			else if (state == SELECTION_RANGE_FORWARD)
			{
				if (dot < oldMark)
				{
					int tmp = oldMark;
					{
						oldMark = oldDot;
						oldDot = tmp;
					}				
				}
			}
		}

		// If nothing is widened, the wrapped caret moves with its own mark; the swapped mark only
		// affects the widening.
		if (!processCaretChange(getWrappedCaret(), oldMark, dot))
			getWrappedCaret().moveDot(dot);
	}

	// PROTECTED
	protected Document getDocument()
	{
		Document retVal = null;

		JTextComponent comp = getKeyPhraseEditor();
		if (comp != null)
			retVal = comp.getDocument();

		return (retVal);
	}
	/**
	 * Needs an installed editor, because getDocument() returns null without one.
	 */
	protected Element getLeafElementForPosition(int dot)
	{
		Element retVal = null;

		retVal = MOMultiElementDocument.getLeafElementForOffsetInElement(
			dot,
			getDocument().getDefaultRootElement());

		return (retVal);
	}
	/**
	 * Walks leaves from the lower offset, jumping to each leaf's end, until an end passes the
	 * higher offset; leaves [0,5), [5,9), [9,14) with mark 3, dot 7 give the first two. The
	 * do-while adds at least one leaf, even for a collapsed caret.
	 */
	protected List getSelectedElements(int curMark, int curDot)
	{
		List retVal = new ArrayList(16);

		boolean swapped = (curDot < curMark);
		if (swapped)
		{
			int tmp = curDot;
			{ curDot = curMark; curMark = tmp; }

		}

		int startOffs = curMark;
		int endOffs = curDot;

		do
		{
			Element leaf = getLeafElementForPosition(startOffs);

			if (leaf == null)
				break;

			leaf.getStartOffset();
			endOffs = leaf.getEndOffset();

			retVal.add(leaf);

			// A leaf that ends where the walk stands gives no progress, so the walk stops instead
			// of looping.
			if (startOffs == endOffs)
				break;

			startOffs = endOffs;
		}
		while (endOffs <= curDot);

		return (retVal);
	}
	protected int getSelectionRangeState()
	{ return (_selectionRangeState); }
	/**
	 * Returns true only when it moved the caret itself. The flag makes the setDot and moveDot
	 * calls made here, and the change events they fire, return false and fall through to the
	 * wrapped caret.
	 */
	protected boolean processCaretChange(Caret caret, int mark, int dot)
	{
		if (_isProcessingCaretChange)
			return (false);
		_isProcessingCaretChange = true;

		boolean retVal = false;

		boolean swappedDot = (dot < mark);

		MOKeyPhraseEditor editor = getKeyPhraseEditor();
		if (editor == null)
		{
			_isProcessingCaretChange = false;
			return (retVal);
		}

		// VISIBILITY
		Element leaf = getLeafElementForPosition(dot);
		// The caret is hidden while the editor reports the leaf under the dot as selected.
		boolean isVisible = !editor.isElementSelected(leaf);
		if (isVisible != isVisible())
			caret.setVisible(isVisible);

		MOKeyPhraseAtomInterface activeAtom = null;
		if (leaf instanceof MOKeyPhraseAtomInterface)
			activeAtom = (MOKeyPhraseAtomInterface)leaf;

		// SELECTION
		List selected = getSelectedElements(mark, dot);
		int selectedSize = selected.size();
		// Only a non-empty leaf list that fails the comparison with the last recorded one causes a
		// repaint and a possible widening.
		if (selectedSize > 0 &&
			(_lastSelectedElements.size() != selectedSize ||
				!_lastSelectedElements.contains(selected)))
		{
			// SET THE SELECTION
			_lastSelectedElements = selected;
			editor.repaint();

			// IF SELECTION CONTAINS A KEY PHRASE
			// EXTEND THE SELECTION TO THE END OF THE KEY PHRASE
			Element first = (Element)selected.get(0);
			Element last = (Element)selected.get(selected.size() - 1);
			// A single recognized key-phrase leaf becomes the whole selection, start to end - 1:
			// leaf [5,12) gives 5..11. A collapsed caret inside the phrase is widened too. A
			// leftward selection keeps its direction, ending with the dot at 5 and the mark at 11.
			if (first.equals(last))
			{
				MOKeyPhraseAtomInterface atom = null;
				if (first instanceof MOKeyPhraseAtomInterface)
					atom = (MOKeyPhraseAtomInterface)first;

				if (atom != null && atom.isRecognizedKeyPhrase())
				{
					dot = first.getStartOffset();
					mark = first.getEndOffset() - 1;
					if (!swappedDot)
					{
						caret.setDot(dot);
						caret.moveDot(mark);
					}
					else
					{
						caret.setDot(mark);
						caret.moveDot(dot);
					}

					retVal = true;
				}
			}
			else
			{
				MOKeyPhraseAtomInterface firstAtom = null;
				MOKeyPhraseAtomInterface lastAtom = null;
				if (first instanceof MOKeyPhraseAtomInterface)
					firstAtom = (MOKeyPhraseAtomInterface)first;
				if (last instanceof MOKeyPhraseAtomInterface)
					lastAtom = (MOKeyPhraseAtomInterface)last;

				// Several leaves: mark and dot are ordered low to high, each end that lands in a
				// recognized key phrase is widened, then the original direction is restored. Mark
				// 3, dot 15 with phrases [0,5) and [12,20) gives 0..19.
				if (swappedDot)
				{
					int tmp = dot;
					{ dot = mark; mark = tmp; }
				}

				if (firstAtom != null && firstAtom.isRecognizedKeyPhrase())
					mark = first.getStartOffset();
				if (lastAtom != null && lastAtom.isRecognizedKeyPhrase())
					dot = last.getEndOffset() - 1;

				if (swappedDot)
				{
					caret.setDot(dot);
					caret.moveDot(mark);
				}
				else
				{
					caret.setDot(mark);
					caret.moveDot(dot);
				}

				// True even when neither end widened, because the caret has already been set
				// explicitly.
				retVal = true;
			}
		}

		_isProcessingCaretChange = false;

		return (retVal);
	}
	/**
	 * Moves the focus listener from the old editor to the new one; passing the same editor does
	 * nothing, so the listener is never added twice.
	 */
	protected void setKeyPhraseEditor(MOKeyPhraseEditor comp)
	{
		if (comp != _textComp)
		{
			if (_textComp != null)
				_textComp.removeFocusListener(_focusListener);

			_textComp = comp;

			if (comp != null)
				comp.addFocusListener(_focusListener);
		}
	}
	protected void setSelectionRangeState(int state)
	{ _selectionRangeState = state; }
	/**
	 * Turning blinking off saves the current positive rate and sets the wrapped caret's rate to 0.
	 * Turning it on restores the saved rate, or 500 ms when none has been saved, since the field
	 * starts at -1.
	 */
	protected void setShouldBlink(boolean shouldBlink)
	{
		_shouldBlink = shouldBlink;
		if (_shouldBlink)
		{
			if (_blinkRate <= 0)
				_blinkRate = 500;
			setBlinkRate(_blinkRate);
		}
		else
		{
			int rate = getBlinkRate();
			if (rate > 0)
				_blinkRate = rate;
			setBlinkRate(0);
		}
	}
	/**
	 * Returns false for a disabled editor and the request unchanged when there is no editor.
	 * Otherwise a requested true becomes false when the leaf at the higher offset is selected; a
	 * requested false stays false.
	 */
	protected boolean verifyVisibility(boolean isVisible, int mark, int dot)
	{
		boolean swappedDot = (dot < mark);
		if (swappedDot)
		{
			int tmp = dot;
			{ dot = mark; mark = tmp; }

		}

		MOKeyPhraseEditor editor = getKeyPhraseEditor();
		if (editor == null)
			return (isVisible);

		// A DISABLED EDITOR SHOWS NO CARET
		if (!editor.isEnabled())
			return (false);

		Element leaf = getLeafElementForPosition(dot);
		boolean v = !editor.isElementSelected(leaf);

		if (isVisible &&  v != isVisible)
			return (v);

		return (isVisible);
	}

	// PRIVATE
	private void _init(Caret wrappedCaret)
	{
		// The change listener stays on the wrapped caret for the wrapper's whole life.
		_changeListener = new _ChangeListener();
		_focusListener = new _FocusListener();
		_mouseListener = new _MouseListener();

		_wrappedCaret = wrappedCaret;
		_wrappedCaret.addChangeListener(_changeListener);
	}

	// HELPERS
	public MOKeyPhraseEditorCaret(Caret wrappedCaret)
	{
		_init(wrappedCaret);
	}

	// INNER CLASSES
	private class _ChangeListener
		implements
			ChangeListener
	{
		// ACTIONS
		public void stateChanged(ChangeEvent ce)
		{
			// The guard stops reentry, because processCaretChange and setDot below fire further
			// change events on the wrapped caret.
			if (!_isHandling)
			{
				_isHandling = true;

				int mark = getMark();
				int dot = getDot();
				if (!processCaretChange(getWrappedCaret(), mark, dot))
				{
					JTextComponent editor = getKeyPhraseEditor();
					if (editor != null)
					{
						// END OF DOCUMENT IS ALREADY A REGION EDGE
						dot = getDot();
						int docLen = getDocument().getLength();
						if (dot == docLen)
						{
							// With document length 20, a dot at 20 is pulled back to 19.
							dot = docLen - 1;
							setDot(dot);
						}
					}
				}
				setVisible(verifyVisibility(isVisible(), mark, dot));

				// Re-read because processCaretChange or the setDot above may have moved the caret;
				// the direction stored here is what moveDot reads next.
				mark = getMark();
				dot = getDot();
				if (mark == dot)
					setSelectionRangeState(SELECTION_RANGE_NONE);
				else if (mark < dot)
					setSelectionRangeState(SELECTION_RANGE_FORWARD);
				else
					setSelectionRangeState(SELECTION_RANGE_BACKWARD);

				_isHandling = false;
			}
		}

		// VARIABLES
		private boolean _isHandling;
	}
	private class _FocusListener
		extends
			FocusAdapter
	{
		public void focusGained(FocusEvent fe)
		{
			// RESTORE CARET VISIBILITY FOR THE CURRENT POSITION
			int mark = getMark();
			int dot = getDot();
			// setVisible checks focus, so the caret shows again and blinking resumes at the saved
			// rate.
			setVisible(verifyVisibility(isVisible(), mark, dot));
		}

		public void focusLost(FocusEvent fe)
		{
			// Hiding the caret also stops blinking and saves the current rate for focusGained to
			// restore.
			setVisible(false);
			setShouldBlink(false);
		}

	}
	private class _MouseListener
		extends
			MouseAdapter
	{
		public void mousePressed(MouseEvent me)
		{
		}
	}

	// VARIABLES
	protected static final int SELECTION_RANGE_NONE = 0;
	protected static final int SELECTION_RANGE_FORWARD = 1;
	protected static final int SELECTION_RANGE_BACKWARD = 2;

	/**
	 * Last positive blink rate, saved while blinking is off; -1 until a rate is saved.
	 */
	private int _blinkRate = -1;
	private ChangeListener _changeListener;
	private FocusListener _focusListener;
	private boolean _isProcessingCaretChange;
	/**
	 * The leaf list from the last processCaretChange that acted; starts as an empty set.
	 */
	private Collection _lastSelectedElements = new HashSet(1);
	private MouseListener _mouseListener;
	private int _selectionRangeState;
	private boolean _shouldBlink = true;
	private MOKeyPhraseEditor _textComp;
	private Caret _wrappedCaret;
}
