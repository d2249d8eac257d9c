/*
 * Measures and paints glyph runs of a Swing text view, drawing every word found in a highlight set
 * in a bold version of the view's font and, when one is set, in a highlight color. Each
 * GlyphPainter entry point first calls sync to refresh the shared metrics field, then fetches the
 * view's text and splits it into plain and HighlightedSegment pieces. It walks those pieces left
 * to right, switching to bold metrics or font for highlighted ones, so widths, hit offsets and
 * painting all agree. Tab expansion and row justification go through package-private
 * javax.swing.text helpers reached by reflection and cached per instance. Segments obtained from
 * view.getText are returned to the shared segment cache once the method is done with them.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.util.MOStringUtilities;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import javax.swing.text.BadLocationException;
import javax.swing.text.GlyphView;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.TabExpander;
import javax.swing.text.View;

public class MOMCTextEditorGlyphPainter extends GlyphView.GlyphPainter {

	/**
	 * Finds how many characters from the start of segment fit before pixel x when drawing starts
	 * at x0, measuring highlighted words with bold metrics. Offsets of whole pieces are summed and
	 * x0 moves past each piece's width. The loop stops at the first piece whose offset is short of
	 * its count, because x falls inside that piece. Example: pieces "a " (2) and "cat" (3) with x
	 * inside "cat" at its second char gives 2 + 1 = 3.
	 */
	protected int getOffsetOfHighlightedTabbedText(View view, Segment segment, FontMetrics metrics, int x0, int x,
			TabExpander tabExpander, int startOffset, boolean round, int[] justificationData) {
		int retVal = 0;
		FontMetrics highlightedMetrics = null;
		FontMetrics originalMetrics = metrics;

		Segment[] textSegs = _splitSegmentOnWords(segment, getHighlightWords());

		for (int i = 0; i < textSegs.length; i++) {
			Segment seg = textSegs[i];
			boolean highlight = false;

			if (seg instanceof HighlightedSegment) {
				// Bold metrics are fetched lazily, at most once per call, and only when a
				// highlighted piece is present.
				if (highlightedMetrics == null) {
					highlightedMetrics = getHighlightedFontMetricsForFont(view, metrics.getFont());
				}
				metrics = highlightedMetrics;
				highlight = true;
			}
			int offset = getTabbedTextOffset(view, seg, metrics, x0, x, tabExpander, seg.offset, round, justificationData);
			retVal += offset;
			if (offset < seg.count) {
				break;
			}
			x0 += getTabbedTextWidth(view, seg, metrics, x0, tabExpander, seg.offset, justificationData);
			// Restoring the caller's metrics keeps the next plain piece from being measured bold.
			if (highlight) {
				metrics = originalMetrics;
			}
		}
		return retVal;
	}

	/**
	 * Shared by every measuring and painting method; sync replaces it whenever the view's font
	 * changes, so it must be called before any read.
	 */
	FontMetrics metrics;
	/**
	 * A null value means no highlighting; the getter then hands out an empty set so the splitter
	 * returns the text whole.
	 */
	private HashSet _highlightWords = new HashSet(1);
	/**
	 * Reflected members are looked up on first use and reused for the life of this painter.
	 */
	private Method _drawTabbedTextMethod;
	private Method _getTabbedTextOffsetMethod;
	private Method _getTabbedTextWidthMethod;
	private Field _paraViewRowJustDataField;
	private Method _releaseSharedSegMethod;
	private Color _highlightColor;

	/**
	 * Marks a piece of text as a matched word; the only test made on it is instanceof, which
	 * decides bold font and highlight color.
	 */
	public static class HighlightedSegment extends Segment {
		public HighlightedSegment(char[] array, int offset, int count) {
			super(array, offset, count);
		}
	}

	public Set getHighlightWords() {
		return _highlightWords != null ? _highlightWords : new HashSet(1);
	}

	public void setHighlightWords(Collection words) {
		if ((words == null) || (words.size() == 0)) {
			_highlightWords = null;
		}
		else {
			// The words are copied into a fresh set, so later changes to the caller's collection
			// do not alter the highlighting.
			HashSet wordSet = new HashSet(words.size());

			for (Iterator iter = words.iterator(); iter.hasNext();) {
				wordSet.add(iter.next());
			}
			_highlightWords = wordSet;
		}
	}

	public Color getHighlightColor() {
		return _highlightColor;
	}

	public void setHighlightColor(Color color) {
		_highlightColor = color;
	}

	@Override
	public float getSpan(GlyphView view, int startOffset, int endOffset, TabExpander tabExpander, float x) {
		sync(view);
		Segment text = view.getText(startOffset, endOffset);
		int[] justificationData = getJustificationData(view);
		int width = getWithOfHighlightedTabbedText(view, text, metrics, (int) x, tabExpander, startOffset, justificationData);
		releaseSharedSegment(text);
		return width;
	}

	@Override
	public float getHeight(GlyphView view) {
		sync(view);
		return metrics.getHeight();
	}

	@Override
	public float getAscent(GlyphView view) {
		sync(view);
		return metrics.getAscent();
	}

	@Override
	public float getDescent(GlyphView view) {
		sync(view);
		return metrics.getDescent();
	}

	@Override
	public void paint(GlyphView view, Graphics graphics, Shape allocation, int startOffset, int endOffset) {
		sync(view);
		TabExpander expander = view.getTabExpander();
		Rectangle alloc = (allocation instanceof Rectangle) ? (Rectangle) allocation : allocation.getBounds();
		int x = alloc.x;
		int viewStart = view.getStartOffset();
		int[] justificationData = getJustificationData(view);

		// Text between the view start and startOffset is measured with the same highlight rules,
		// so a partial repaint begins at the x where a full paint would reach.
		if ((viewStart != startOffset)) {
			Segment text = view.getText(viewStart, startOffset);
			int width = getWithOfHighlightedTabbedText(view, text, metrics, x, expander, viewStart, justificationData);
			x += width;
			releaseSharedSegment(text);
		}

		// Baseline: for alloc.y 10, height 16 and descent 4, y is 22.
		int y = alloc.y + metrics.getHeight() - metrics.getDescent();
		Segment text = view.getText(startOffset, endOffset);

		Font originalFont = metrics.getFont();
		Font hlFont = getHighlightedFontForFont(originalFont);

		// Assure the graphics object has the original font set that the
		// metrics are derived off of. Otherwise it's possible we might be
		// painting with the highlighted font
		graphics.setFont(originalFont);

		// The incoming color is kept so it can be restored after each highlighted piece.
		Color normalFg = graphics.getColor();
		Color hlColor = getHighlightColor();

		Segment[] textSegs = _splitSegmentOnWords(text, getHighlightWords());

		for (int i = 0; i < textSegs.length; i++) {
			Segment seg = textSegs[i];
			boolean highlight = false;

			if (seg instanceof HighlightedSegment) {
				if (hlColor != null) {
					graphics.setColor(hlColor);
				}
				graphics.setFont(hlFont);
				highlight = true;
			}

			// drawTabbedText returns the x just past the drawn text, which chains each piece onto
			// the end of the previous one.
			x = drawTabbedText(view, seg, x, y, graphics, expander, seg.offset, justificationData);

			if (highlight) {
				graphics.setColor(normalFg);
				graphics.setFont(originalFont);
			}
		}

		// Released only after the loop, because every piece shares the character array of this
		// segment.
		releaseSharedSegment(text);
	}

	@Override
	public Shape modelToView(GlyphView view, int pos, Position.Bias bias, Shape allocation) throws BadLocationException {
		sync(view);
		Rectangle alloc = (allocation instanceof Rectangle) ? (Rectangle) allocation : allocation.getBounds();
		int viewStart = view.getStartOffset();
		int viewEnd = view.getEndOffset();
		TabExpander expander = view.getTabExpander();

		if (pos == viewEnd) {
			// The end of the view maps to the right edge of the allocation
			return new Rectangle(alloc.x + alloc.width, alloc.y, 0, metrics.getHeight());
		}

		if ((pos >= viewStart) && (pos <= viewEnd)) {
			Segment text = view.getText(viewStart, pos);
			int[] justificationData = getJustificationData(view);
			int width = getWithOfHighlightedTabbedText(view, text, metrics, alloc.x, expander, viewStart, justificationData);

			releaseSharedSegment(text);
			return new Rectangle(alloc.x + width, alloc.y, 0, metrics.getHeight());
		}
		throw new BadLocationException("modelToView - can't convert", viewEnd);
	}

	@Override
	public int viewToModel(GlyphView view, float x, float y, Shape allocation, Position.Bias[] biasReturn) {
		sync(view);
		Rectangle alloc = (allocation instanceof Rectangle) ? (Rectangle) allocation : allocation.getBounds();
		int viewStart = view.getStartOffset();
		int viewEnd = view.getEndOffset();
		TabExpander expander = view.getTabExpander();
		Segment text = view.getText(viewStart, viewEnd);
		int[] justificationData = getJustificationData(view);

		int offs = getOffsetOfHighlightedTabbedText(view, text, metrics, alloc.x, (int) x, expander, viewStart, true, justificationData);

		releaseSharedSegment(text);
		// stay inside the view when off the right side
		int retValue = viewStart + offs;

		// A result equal to the view end is pulled back by one to stay inside the view, and the
		// bias is always Forward.
		if (retValue == viewEnd) {
			retValue--;
		}
		biasReturn[0] = Position.Bias.Forward;
		return retValue;
	}

	@Override
	public int getBoundedPosition(GlyphView view, int startOffset, float x, float len) {
		sync(view);
		TabExpander expander = view.getTabExpander();
		Segment segment = view.getText(startOffset, view.getEndOffset());
		int[] justificationData = getJustificationData(view);
		int index = getOffsetOfHighlightedTabbedText(view, segment, metrics, (int) x, (int) (x + len), expander, startOffset, false, justificationData);
		releaseSharedSegment(segment);
		int endOffset = startOffset + index;
		return endOffset;
	}

	/**
	 * Refetches metrics only when there are none or the view font differs; with no container the
	 * default toolkit supplies them.
	 */
	void sync(GlyphView view) {
		Font font = view.getFont();

		if ((metrics == null) || !font.equals(metrics.getFont())) {
			// fetch a new FontMetrics
			Container container = view.getContainer();
			metrics = (container != null) ? container.getFontMetrics(font) : Toolkit.getDefaultToolkit().getFontMetrics(font);
		}
	}

	// -------------------------------------
	// Miscellaneous reflection stuff to access private members.
	// -------------------------------------

	private int[] getJustificationData(GlyphView view) {
		int[] result = null;
		// Justification data is read only when the parent is a ParagraphView row; otherwise null
		// is returned, which lets offset lookups use the public Utilities method.
		View parent = view.getParent();

		if (parent != null) {
			if (parent.getClass().getName().equals("javax.swing.text.ParagraphView$Row")) {
				result = getParagraphViewRowJustitificationData(parent);
			}
		}
		return result;
	}

	/*
	 * Returns 0 if the strings are equal ignoring diacritics and case, -1 otherwise.
	 */
	protected static synchronized int diacriticInsensitiveCompare(String word1, String word2) {
		if (MOStringUtilities.areStringsEqualIgnoringDiacriticsAndCase(word1, word2)) {
			return 0;
		}
		return -1;
	}

	/**
	 * Scans linearly because matching ignores diacritics and case, which HashSet.contains cannot
	 * do.
	 */
	protected boolean doesWordSetContain(Collection wordSet, String word) {
		for (Iterator iter = wordSet.iterator(); iter.hasNext();) {
			if (diacriticInsensitiveCompare((String) iter.next(), word) == 0) {
				return true;
			}
		}
		return false;
	}

	protected Font getHighlightedFontForFont(Font font) {
		return font.deriveFont(Font.BOLD);
	}

	/**
	 * Measures the bold variant through the view's container.
	 */
	protected FontMetrics getHighlightedFontMetricsForFont(View view, Font font) {
		Container parent = view.getContainer();
		Font hfont = getHighlightedFontForFont(font);
		return parent.getFontMetrics(hfont);
	}

	/**
	 * Sums the widths of the pieces, advancing x by each width so tabs in later pieces expand from
	 * where that piece actually starts; the float total is truncated to int.
	 */
	protected int getWithOfHighlightedTabbedText(View view, Segment segment, FontMetrics metrics, int x, TabExpander tabExpander, int startOffset, int[] justificationData) {
		float retVal = 0;
		FontMetrics highlightedMetrics = null;
		FontMetrics originalMetrics = metrics;

		Segment[] textSegs = _splitSegmentOnWords(segment, getHighlightWords());

		for (int i = 0; i < textSegs.length; i++) {
			Segment seg = textSegs[i];
			boolean highlight = false;

			if (seg instanceof HighlightedSegment) {
				if (highlightedMetrics == null) {
					highlightedMetrics = getHighlightedFontMetricsForFont(view, metrics.getFont());
				}
				metrics = highlightedMetrics;
				highlight = true;
			}
			float width = getTabbedTextWidth(view, seg, metrics, x, tabExpander, seg.offset, justificationData);
			retVal += width;
			x += width;
			if (highlight) {
				metrics = originalMetrics;
			}
		}
		return (int) retVal;
	}

	/**
	 * Splits seg into plain Segments and HighlightedSegments that share seg's array. Example: "a
	 * cat sat" at offset 0 with set {cat} yields "a " (0,2), highlighted "cat" (2,3) and " sat"
	 * (5,4). If no word matches, seg itself is returned alone.
	 */
	private Segment[] _splitSegmentOnWords(Segment seg, Set wordSet) {
		if (wordSet.size() == 0) {
			return new Segment[] { seg };
		}

		// Walk the text, splitting out highlighted words into their own segments
		int wordStart = -1;
		int wordEnd = -1;
		// segStart marks where the next plain piece begins and moves past each matched word.
		int segStart = seg.offset;
		LinkedList segs = new LinkedList();

		for (int i = 0; i < seg.count; i++) {
			int index = i + seg.offset;

			char theChar = seg.array[index];

			if (wordStart < 0) {
				// If we don't have a word already, see if this character
				// brings one
				// If not, keep walking.
				if ((wordStart < 0) && _isWordChar(theChar)) {
					wordStart = index;
				}
			}
			else {
				// try to find the end of this word
				if (!_isWordChar(theChar)) {
					wordEnd = index - 1;
				}
				else if (i + 1 >= seg.count) {
					// the text ends inside the word
					wordEnd = index;
				}
				// A word ends at the first non-word character or at the last character of the
				// text.
				if (wordEnd >= 0) {
					// Found a word
					Segment newSeg;

					if (wordSet.size() > 0) {
						int wordLen = (wordEnd - wordStart) + 1;
						String thisWord = new String(seg.array, wordStart, wordLen);

						// A plain piece of zero length is added when a matched word begins exactly
						// at segStart.
						if (doesWordSetContain(wordSet, thisWord)) {
							newSeg = new Segment(seg.array, segStart, wordStart - segStart);
							segs.add(newSeg);
							newSeg = new HighlightedSegment(seg.array, wordStart, wordLen);
							segs.add(newSeg);
							segStart = wordEnd + 1;
						}
					}
					wordStart = -1;
					wordEnd = -1;
				}
			}
		}
		// segStart has moved only if some word matched; any text after the last match becomes a
		// final plain piece.
		if (segStart != seg.offset) {
			if ((segStart - seg.offset) < seg.count) {
				segs.add(new Segment(seg.array, segStart, seg.count - (segStart - seg.offset)));
			}
			return (Segment[]) segs.toArray(new Segment[segs.size()]);
		}

		return new Segment[] { seg };
	}

	private boolean _isWordChar(char theChar) {
		return MOStringUtilities.isWordChar(theChar);
	}

	/**
	 * Returns the x after drawing; if the reflective call fails, the stack trace is printed and 0
	 * is returned.
	 */
	private int drawTabbedText(View view, Segment segment, int x, int y, Graphics graphics, TabExpander tabExpander, int startOffset, int[] justificationData) {
		try {
			if (_drawTabbedTextMethod == null) {
				Class classObj = Class.forName("javax.swing.text.Utilities");
				_drawTabbedTextMethod = classObj.getDeclaredMethod("drawTabbedText", new Class[] { View.class, Segment.class, int.class, int.class, Graphics.class,
						TabExpander.class, int.class, int[].class });
				_drawTabbedTextMethod.setAccessible(true);
			}

			Object result = _drawTabbedTextMethod.invoke(null, new Object[] { view, segment, new Integer(x), new Integer(y), graphics, tabExpander, new Integer(startOffset),
					justificationData });
			return ((Integer) result).intValue();
		}
		catch (Exception err) {
			err.printStackTrace();
		}
		return 0;
	}

	/**
	 * Reads the row's private justificationData array; when reflection fails, an empty array is
	 * returned instead of null.
	 */
	private int[] getParagraphViewRowJustitificationData(View view) {
		try {
			if (_paraViewRowJustDataField == null) {
				java.lang.Class classObj = java.lang.Class.forName("javax.swing.text.ParagraphView$Row");

				_paraViewRowJustDataField = classObj.getDeclaredField("justificationData");
				_paraViewRowJustDataField.setAccessible(true);
			}
			return (int[]) _paraViewRowJustDataField.get(view);
		}
		catch (Exception err) {
			err.printStackTrace();
		}
		return new int[0];
	}

	private int getTabbedTextOffset(View view, Segment segment, FontMetrics metrics, int x0, int x, TabExpander tabExpander, int startOffset, boolean round, int[] justificationData) {
		// Without justification data the public form gives the same offset; JDK 9 and later have
		// only the float form of the package-private method looked up below.
		if (justificationData == null) {
			// Takes the public method when there is no justification data.
			return javax.swing.text.Utilities.getTabbedTextOffset(segment, metrics, x0, x, tabExpander, startOffset, round);
		}
		try {
			if (_getTabbedTextOffsetMethod == null) {
				Class classObj = Class.forName("javax.swing.text.Utilities");
				_getTabbedTextOffsetMethod = classObj.getDeclaredMethod("getTabbedTextOffset", new Class[] { View.class, Segment.class, FontMetrics.class, float.class, float.class,
						TabExpander.class, int.class, boolean.class, int[].class, boolean.class });
				_getTabbedTextOffsetMethod.setAccessible(true);
			}
			Object result = _getTabbedTextOffsetMethod.invoke(null, new Object[] { view, segment, metrics, new Float(x0), new Float(x), tabExpander, new Integer(startOffset),
					new Boolean(round), justificationData, Boolean.FALSE });
			return ((Integer) result).intValue();
		}
		catch (InvocationTargetException ite) {
			// An ArrayIndexOutOfBoundsException raised by the target is not printed, and every
			// failure returns 0.
			Throwable cause = ite.getCause();
			if (!ArrayIndexOutOfBoundsException.class.isInstance(cause)) {
				ite.getCause().printStackTrace();
				System.err.println("MOMCTextEditorGlyphPainter.getTabbedTextOffset(): justificationData is:" + justificationData);
			}
		}
		catch (Exception err) {
			err.printStackTrace();
		}
		return 0;
	}

	/**
	 * Reflective width of one piece; any failure prints the stack trace and counts the piece as
	 * width 0.
	 */
	private int getTabbedTextWidth(View view, Segment segment, FontMetrics metrics, int x, TabExpander tabExpander, int startOffset, int[] justificationData) {
		try {
			if (_getTabbedTextWidthMethod == null) {
				Class classObj = Class.forName("javax.swing.text.Utilities");
				_getTabbedTextWidthMethod = classObj.getDeclaredMethod("getTabbedTextWidth",
						new Class[] { View.class, Segment.class, FontMetrics.class, int.class, TabExpander.class, int.class, int[].class });
				_getTabbedTextWidthMethod.setAccessible(true);
			}
			Object result = _getTabbedTextWidthMethod.invoke(null, new Object[] { view, segment, metrics, new Integer(x), tabExpander, new Integer(startOffset), justificationData });
			return ((Integer) result).intValue();
		}
		catch (Exception err) {
			err.printStackTrace();
		}
		return 0;
	}

	/**
	 * Hands a Segment from view.getText back to Swing's shared cache; the segment must not be used
	 * after this call.
	 */
	private void releaseSharedSegment(Segment seg) {
		try {
			if (_releaseSharedSegMethod == null) {
				Class classObj = Class.forName("javax.swing.text.SegmentCache");
				_releaseSharedSegMethod = classObj.getDeclaredMethod("releaseSharedSegment", new Class[] { Segment.class });
				_releaseSharedSegMethod.setAccessible(true);
			}
			_releaseSharedSegMethod.invoke(null, new Object[] { seg });
		}
		catch (Exception err) {
			err.printStackTrace();
		}
	}
}
