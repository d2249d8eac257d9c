/*
 * Paints a glyph view's text with query hits drawn in a bold derived font and an optional
 * highlight color, and measures text the same way so that spans, caret rectangles and hit testing
 * agree with what is painted. Each GlyphPainter entry point first calls sync to refresh the cached
 * FontMetrics, then fetches text with getText. It splits that text on the sorted hits into plain
 * and HighlightedSegment runs with _splitSegmentOnHits, and measures or draws the runs in order,
 * carrying x from one run to the next. Package-private Swing helpers in Utilities and SegmentCache
 * are reached by reflection, and their Method and Field handles are cached on first use.
 * Justification data is read from the parent only when that parent is a ParagraphView row.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.merlin.core.MOMCQueryHitInterface;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.text.BadLocationException;
import javax.swing.text.GlyphView;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.TabExpander;
import javax.swing.text.View;

/**
 * A class that can be used to paint query hits in a text editor.
 */
public class MOMCTextEditorQueryHitGlyphPainter extends GlyphView.GlyphPainter {

	/**
	 * Kept in ascending order of character offset by setQueryHits, because _splitSegmentOnHits
	 * walks the hits front to back; null means there are no hits.
	 */
	private MOMCQueryHitInterface[] _queryHits;
	/**
	 * When null, highlighted runs keep the graphics' current color and only the font changes to
	 * bold.
	 */
	private Color _highlightColor;
	
	// These are used because the methods on Utilities to draw text, get/widths text etc... are not public 
	// and this will save some runtime by caching
	private Method _drawTabbedTextMethod;
	private Method _getTabbedTextOffsetMethod;
	private Method _getTabbedTextWidthMethod;
	private Method _releaseSharedSegMethod;
	/**
	 * Reflective handle on the justificationData field of ParagraphView.Row, resolved on first use
	 * by getParagraphViewRowJustitificationData.
	 */
	private Field _paraViewRowJustDataField;

	/**
	 * Marker type: _splitSegmentOnHits returns it for runs covered by a hit, and paint and the
	 * measuring methods test for it with instanceof to switch to the bold font and metrics.
	 */
	public static class HighlightedSegment extends Segment {
		public HighlightedSegment(char[] array, int offset, int count) {
			super(array, offset, count);
		}
	}
	
	/**
	 * Returns an array of the MOMCQueryHitInterfaces that this object knows about.  This is 
	 * guaranteed to be non null.
	 * 
	 * @return an array of the MOMCQueryHitInterfaces that this object knows about.
	 */
	public MOMCQueryHitInterface[] getQueryHits() {
		// A new empty array is built on each call while no hits are set, so callers can test
		// length without a null check.
		return (this._queryHits != null) ? this._queryHits : new MOMCQueryHitInterface[0];
	}
	
	/**
	 * Sets the querhits this painter knows about.
	 * 
	 * @param hits an array of MOMCQueryHitInterfaces that this glyph painter will know about.
	 */
	public void setQueryHits(MOMCQueryHitInterface[] hits) {
		if (hits == null) {
			this._queryHits = null;
			return;
		}
		// Insertion sort: each hit goes before the first stored hit whose offset is not smaller.
		// With input offsets 5a, 2, 5b the list grows as [5a], then [2, 5a], then [2, 5b, 5a], so
		// among equal offsets the later input comes first.
		ArrayList hitsList = new ArrayList(hits.length);
		for (int i = 0; i < hits.length; i++) {
			MOMCQueryHitInterface insertHit = hits[i];
			int insertIdx = 0;
			
			// find the index where this one sorts
			for (Iterator iter = hitsList.iterator(); iter.hasNext(); insertIdx++) {
				MOMCQueryHitInterface curHit = (MOMCQueryHitInterface)iter.next();
				if (insertHit.getCharacterOffset() <= curHit.getCharacterOffset()) {
					break;
				}
			}
			hitsList.add(insertIdx, insertHit);
		}
		// Only the new sorted array is kept; the caller's array is not retained.
		this._queryHits = (MOMCQueryHitInterface[])hitsList.toArray(new MOMCQueryHitInterface[hitsList.size()]);				
	}
	
	/**
	 * Returns the highlight color that the query hit glyph painter is currently set to use.
	 * 
	 * @return the highlightColor.
	 */
	public Color getHighlightColor() {
		return this._highlightColor;
	}
	
	/**
	 * Sets the highlight color that the query hit glyph painter is currently set to use.
	 * 
	 * @param color the highlightColor
	 */
	public void setHighlightColor(Color color) {
		this._highlightColor = color;
	}
			
	/**
	 * Width of the text between p0 and p1, with highlighted runs measured in bold; x is the
	 * starting position used for tab stops, and the result is truncated to whole pixels.
	 */
	public float getSpan(GlyphView glyphView, int p0, int p1,
			TabExpander e, float x) {
		sync(glyphView);
		Segment text = glyphView.getText(p0, p1);
		int[] justificationData = getJustificationData(glyphView);
		// p0 is the document offset of the segment's first character, which lets hit offsets be
		// mapped onto the text.
		int result = getWithOfHighlightedTabbedText(glyphView, text, metrics, (int) x, e, p0, justificationData);
		releaseSharedSegment(text);
		return result;
	}
	
	public float getHeight(GlyphView glyphView) {
		sync(glyphView);
		return metrics.getHeight();
	}
	
	public float getAscent(GlyphView glyphView) {
		sync(glyphView);
		return metrics.getAscent();
	}
	
	public float getDescent(GlyphView glyphView) {
		sync(glyphView);
		return metrics.getDescent();
	}
	
	public void paint(GlyphView glyphView, Graphics graphics, Shape allocation, int p0, int p1) {
		sync(glyphView);
		TabExpander expander = glyphView.getTabExpander();
		Rectangle alloc = (allocation instanceof Rectangle) ? 
			(Rectangle)allocation : allocation.getBounds();
    	int x = alloc.x;
    	int viewStart = glyphView.getStartOffset();
		int[] justificationData = getJustificationData(glyphView);
    	// When painting starts partway into the view, the leading text is measured with
    	// highlighted widths so that p0 is drawn exactly where a full repaint would put it.
    	if (viewStart != p0) {
    		Segment text = glyphView.getText(viewStart, p0);
    		int width = getWithOfHighlightedTabbedText(glyphView, text, metrics, x, expander, viewStart, justificationData);
    		x += width;
    		releaseSharedSegment(text);
    	}
    	// The baseline is the top of the allocation plus the line height minus the descent.
    	int y = alloc.y + metrics.getHeight() - metrics.getDescent();
    	Segment text = glyphView.getText(p0, p1);
	    Font originalFont = metrics.getFont();
	    Font hlFont = getHighlightedFontForFont(originalFont);
	    // The view's font is set explicitly so that plain runs never inherit a font left on the
	    // graphics.
	    graphics.setFont(originalFont);
	    Color normalFg = graphics.getColor();
   		Color hlColor = getHighlightColor();
		Segment[] textSegs = _splitSegmentOnHits(text, p0, getQueryHits());
		for (int i = 0; i < textSegs.length; i++) {
			Segment seg = textSegs[i];
			boolean highlight = false;
			if (seg instanceof HighlightedSegment) {
				if (hlColor != null) graphics.setColor(hlColor);
				graphics.setFont(hlFont);
				highlight = true;
			}
	    	// drawTabbedText returns the x just past the drawn run, so each following run
	    	// continues from there.
	    	x = drawTabbedText(glyphView, seg, x, y, graphics, expander, seg.offset, justificationData);
			// Restore the original color and font before the next run, which may be plain.
			if (highlight) {
				graphics.setColor(normalFg);
				graphics.setFont(originalFont);
			}
		}
		// Only the segment from getText is released; the split pieces share its array and are not
		// released.
		releaseSharedSegment(text);
	}
		
	public Shape modelToView(GlyphView glyphView, int pos, Position.Bias bias,
			Shape allocation) throws BadLocationException {
		sync(glyphView);
		Rectangle alloc = (allocation instanceof Rectangle) ? 
			(Rectangle)allocation : allocation.getBounds();
    	int startPos = glyphView.getStartOffset();
    	int endPos = glyphView.getEndOffset();
    	TabExpander expander = glyphView.getTabExpander();
    	// At the view's end offset the caret sits at the right edge of the allocation as a
    	// zero-width rectangle.
    	if (pos == endPos) {
    		// fencepost
    		return new Rectangle(alloc.x + alloc.width, alloc.y, 0, metrics.getHeight());
    	}
		// Otherwise the caret x is the highlighted-aware width of the text from the view start up
		// to pos.
		if ((pos >= startPos) && (pos <= endPos)) {
			Segment text = glyphView.getText(startPos, pos);
			int[] justificationData = getJustificationData(glyphView);
			int width = getWithOfHighlightedTabbedText(glyphView, text, metrics, alloc.x, expander, startPos, justificationData);
			releaseSharedSegment(text);
			return new Rectangle(alloc.x + width, alloc.y, 0, metrics.getHeight());
		}
		// Reached only when pos lies outside the view's range.
		throw new BadLocationException("modelToView - can't convert", endPos);
	}

	/**
	 * The y coordinate is ignored; the offset comes from x alone, rounded to the nearest character
	 * boundary.
	 */
	public int viewToModel(GlyphView glyphView, float x, float y, Shape allocation,
			Position.Bias[] biasReturn) {
		sync(glyphView);
		Rectangle alloc = (allocation instanceof Rectangle) ? 
			(Rectangle)allocation : allocation.getBounds();
    	int startPos = glyphView.getStartOffset();
    	int endPos = glyphView.getEndOffset();
    	TabExpander expander = glyphView.getTabExpander();
    	Segment text = glyphView.getText(startPos, endPos);
		int[] justificationData = getJustificationData(glyphView);
		int offs = getOffsetOfHighlightedTabbedText(glyphView, text, metrics, alloc.x, (int)x,
								  expander, startPos, true, justificationData);
		releaseSharedSegment(text);
		int retValue = startPos + offs;
		// An offset equal to the end offset is pulled back by one so that it stays inside this
		// view; the bias is always Forward.
		if (retValue == endPos) {
			retValue--;
		}
		biasReturn[0] = Position.Bias.Forward;
		return retValue;
	}
	
    /**
     * Counts how many characters from startPos fit between startX and startX + len, without
     * rounding, and returns the document position they reach.
     */
    public int getBoundedPosition(GlyphView glyphView, int startPos, float startX, float len) {
		sync(glyphView);
		final TabExpander expander = glyphView.getTabExpander();
		Segment s = glyphView.getText(startPos, glyphView.getEndOffset());
		int[] justificationData = getJustificationData(glyphView);
		int index = getOffsetOfHighlightedTabbedText(glyphView, s, metrics, (int)startX, (int)(startX + len), expander, 
			startPos, false, justificationData);
		releaseSharedSegment(s);
		int position = startPos + index;
		return position;
    }

    // --- local methods ---------------------------------------------

    void sync(GlyphView glyphView) {
		// Metrics are fetched again only when the view's font differs from the cached one. They
		// come from the container when the view is attached, otherwise from the default toolkit.
		Font font = glyphView.getFont();
		if ((metrics == null) || (!font.equals(metrics.getFont()))) {
			// fetch a new FontMetrics
			Container container = glyphView.getContainer();
			metrics = (container != null) ? 
					container.getFontMetrics(font) : Toolkit.getDefaultToolkit().getFontMetrics(font);
 		}
    }

	/**
	 * Shared cache written by sync and read by every painter method after its sync call.
	 */
	FontMetrics metrics;

	/**
	 * Returns null unless the parent's class name is exactly ParagraphView$Row;
	 * getTabbedTextOffset takes null as no justification and uses the public Utilities call.
	 */
	private int[] getJustificationData(GlyphView glyphView) {
		View parent = glyphView.getParent();
		int[] ret = null;
		if ((parent != null) && parent.getClass().getName().equals("javax.swing.text.ParagraphView$Row")) {
			ret = getParagraphViewRowJustitificationData(parent);
		}
		return ret;
	}
	

	/**
	 * Returns 0 when the strings match ignoring diacritics and case and -1 otherwise; it never
	 * returns a positive value, so it gives equality and not an ordering.
	 */
	protected synchronized static int diacriticInsensitiveCompare(String string1, String string2) {
		if (MOStringUtilities.areStringsEqualIgnoringDiacriticsAndCase(string1, string2)) {
			return 0;
		}
		else {
			return -1;
		}
	}

	
	/**
	 * Returns true if the word set contains the argument word.
	 * 
	 * Note that if the set contains the word multiple times it will return true
	 * since there are no indexes passed in (a-la Set).
	 * 
	 * @param wordSet The set of words to be tested.
	 * @param word The word to test against to see if they are included.
	 * @return true if the set contains word. 
	 */
	protected boolean doesWordSetContain(Collection wordSet, String word) {
		// Non-allocating comparison
		Iterator iter = wordSet.iterator();
		// Linear scan; every element is cast to String, and the scan stops at the first match.
		while (iter.hasNext()) {
			String curWord = (String)iter.next();
			if (diacriticInsensitiveCompare(curWord, word) == 0) {
				return true;
			}
		}
		return false;
	}
	
	protected Font getHighlightedFontForFont(Font font) {
		// Keeps the family and size and changes only the style to bold.
		return font.deriveFont(Font.BOLD);
	}
	
	protected FontMetrics getHighlightedFontMetricsForFont(View view, Font font) {
		// The view must be inside a container here, because its metrics are taken from that
		// container.
		Container parent = view.getContainer();
		Font hfont = getHighlightedFontForFont(font);
		return parent.getFontMetrics(hfont);
	}

	/**
	 * Returns the offset into the text for the position x, measuring highlighted
	 * segments with the highlighted font.
	 */
	protected int getOffsetOfHighlightedTabbedText(View view, Segment s, FontMetrics metrics, int x0, final int x,
			final TabExpander e, final int startOffset, final boolean round, final int[] justificationData) {
		// Each run adds its character offset for x. A run that ends before x returns its full
		// count; for example, runs of 4 plain and 3 bold characters with x inside the bold run
		// give 4 + 1 = 5.
		int retVal = 0;
		FontMetrics highlightedMetrics = null;
   			FontMetrics originalMetrics = metrics;
			Segment[] textSegs = _splitSegmentOnHits(s, startOffset, this.getQueryHits());
			for (int i = 0; i < textSegs.length; i++) {
				Segment seg = textSegs[i];
				boolean highlight = false;
				if (seg instanceof HighlightedSegment) {
					if (highlightedMetrics == null) {
						// Bold metrics are looked up at most once per call, on the first
						// highlighted run.
						highlightedMetrics = getHighlightedFontMetricsForFont(view, metrics.getFont());
					}
					metrics = highlightedMetrics;
					highlight = true;
				}
				int offset = getTabbedTextOffset(view, seg, metrics, x0, x, e, seg.offset, round, justificationData);
				retVal += offset;
				if (offset < seg.count) {
					// offset not past the word so don't worry about x offset or anything else
					break;
				}
				// x0 moves past the run just measured so that tabs in the next run expand from the
				// true position.
				x0 += getTabbedTextWidth(view, seg, metrics, x0, e, seg.offset, justificationData);
				if (highlight) {
					metrics = originalMetrics;
				}
			}
		return retVal;
	}
		
	protected int getWithOfHighlightedTabbedText(View view, Segment s, FontMetrics metrics, int x, final TabExpander e, final int startOffset, final int[] justificationData) {
		float retVal = 0f;
		FontMetrics highlightedMetrics = null;
		   	FontMetrics originalMetrics = metrics;
				Segment[] textSegs = _splitSegmentOnHits(s, startOffset, this.getQueryHits());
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
					// x advances with each run so that tab stops in later runs are measured from
					// where the run actually starts.
					float width = getTabbedTextWidth(view, seg, metrics, x, e, seg.offset, justificationData);
					retVal += width;
					x += width;
					if (highlight) {
						metrics = originalMetrics;
					}
				}
		return (int)retVal;
	}
		
	private Segment[] _splitSegmentOnHits(Segment seg, int fromDocIndex, MOMCQueryHitInterface[] hits) {
		if ((hits == null) || (hits.length == 0)) {
			return new Segment[]{seg};
		}
		// Maps document offsets to array indexes. With seg.offset 10, fromDocIndex 100 and length
		// 20, the run covers document offsets 100 to 119 and segPosToArray is -90.
		int segPosToArray = (seg.offset - fromDocIndex);
		int segStart = fromDocIndex;
		int segLimit = segStart + (seg.length());
		LinkedList segs = null;
		
		// Stops once the whole run has been consumed by highlighted pieces.
		for(int i = 0; (i < hits.length) && segStart < segLimit; i++) {
			int wordStart = -1, wordEnd = -1;
			MOMCQueryHitInterface hit = hits[i];
			int hitOffset = hit.getCharacterOffset();
			int hitEnd = hitOffset + hit.getLength();
						
			// build it this way so it handles things that fall on the packet boundry
			// -ok - it doesn't handle them that well at all 
			if ((hitOffset >= segStart) && (hitOffset < segLimit)) {
				// found the start of this one, back off beginning
				wordStart = hitOffset;
				// A hit that starts in this run but reaches its end or beyond is clipped at
				// segLimit.
				if (hitEnd >= segLimit) {
					// hit starts in this run and reaches its end
					wordEnd = segLimit;
				}
			}
			// A hit that ends inside this run is highlighted from the run start when it began
			// before the run.
			if ((hitEnd > segStart) && (hitEnd <= segLimit)) {
				// found the end of this hit
				if (wordStart < 0) {
					// which started before this run
					wordStart = segStart;
				}
				wordEnd = hitEnd;
			}
			// Emits the plain text from segStart up to the hit (zero length when the hit starts at
			// segStart), then the highlighted piece. In the example, a hit at 105 of length 3
			// gives plain array offset 10, count 5, then bold offset 15, count 3, and segStart
			// becomes 108.
			if ((wordStart >= 0) && (wordEnd >= 0)) {
				if (segs == null) { 
					segs = new LinkedList();
				}
				int wordLen = wordEnd - wordStart;
				Segment newSeg = new Segment(seg.array, segStart + segPosToArray, wordStart-segStart);
				segs.add(newSeg);
				newSeg = new HighlightedSegment(seg.array, wordStart + segPosToArray, wordLen);
				segs.add(newSeg);
				segStart = wordEnd;
			}
		}
		if ((segs != null) && (segs.size() > 0)) {
			// Adds the remaining plain tail; in the example 108 - 90 - 10 = 8 < 20, so the tail
			// starts at array offset 18 with count 12.
			if ((segStart + segPosToArray - seg.offset) < seg.count) {
				segs.add(new Segment(seg.array, segStart + segPosToArray, seg.count - (segStart + segPosToArray - seg.offset)));
			}
			Segment[] retVal = (Segment[])segs.toArray(new Segment[segs.size()]);
			return retVal;
		} else {
			// No hit overlapped the run, so it is returned whole as a plain segment.
			return new Segment[]{seg};
		}
	}

	/**
	 * Calls the package-private Utilities.drawTabbedText overload that takes a View and
	 * justification data; on any failure it prints the trace and returns 0.
	 */
	private int drawTabbedText(View view, Segment s, int x, int y, Graphics g, TabExpander e, int startOffset, int[] justificationData) {
		try {
			if(_drawTabbedTextMethod == null) {
				Class classObj = Class.forName("javax.swing.text.Utilities");
				_drawTabbedTextMethod = classObj.getDeclaredMethod("drawTabbedText", new Class[] {
						View.class, Segment.class, int.class, int.class, Graphics.class, 
						TabExpander.class, int.class, int[].class});
				_drawTabbedTextMethod.setAccessible(true);
			}
			Object result = _drawTabbedTextMethod.invoke(null, new Object[] {view, s, new Integer(x), new Integer(y), g, e, new Integer(startOffset), justificationData});
			return ((Integer)result).intValue();
		} catch (Exception err) {
			err.printStackTrace();
			return 0;
		} 
	}

	private int[] getParagraphViewRowJustitificationData(View v) {
		try {
			if(_paraViewRowJustDataField == null) {
				Class classObj = Class.forName("javax.swing.text.ParagraphView$Row");
				_paraViewRowJustDataField = classObj.getDeclaredField("justificationData");
				_paraViewRowJustDataField.setAccessible(true);
			}
			// Reads the row's current justification array on every call; if reading fails, an
			// empty array is returned instead of null.
			int[] retVal = (int[])_paraViewRowJustDataField.get(v); 
			return retVal;
		} catch (Exception err) {
			err.printStackTrace();
			return new int[0];
		} 
	}
	
	private int getTabbedTextOffset(View view, Segment s, FontMetrics metrics, int x0, int x, TabExpander e, int startOffset, boolean round, int[] justificationData) {
		// Without justification data the public form gives the same offset; JDK 9 and later have
		// only the float form of the package-private method looked up below.
		if (justificationData == null) {
			return javax.swing.text.Utilities.getTabbedTextOffset(s, metrics, x0, x, e, startOffset, round);
		}
		try {
			if(_getTabbedTextOffsetMethod == null) {
				Class classObj = Class.forName("javax.swing.text.Utilities");
				// Uses the float-position overload; its trailing boolean is passed as FALSE.
				_getTabbedTextOffsetMethod = classObj.getDeclaredMethod("getTabbedTextOffset", new Class[] {
						View.class, Segment.class, FontMetrics.class, float.class, float.class, TabExpander.class, int.class, boolean.class, int[].class, boolean.class});
				_getTabbedTextOffsetMethod.setAccessible(true);
			}
			return ((Integer)_getTabbedTextOffsetMethod.invoke(null, new Object[] {view, s, metrics, new Float(x0), new Float(x), e, new Integer(startOffset), new Boolean(round), justificationData, Boolean.FALSE})).intValue();
		} catch (InvocationTargetException ite) {
			// A cause of ArrayIndexOutOfBoundsException is dropped silently, while other causes
			// are printed with the justification array; both paths return 0.
			Throwable cause = ite.getCause();
			if (!ArrayIndexOutOfBoundsException.class.isInstance(cause)) {
				// an ArrayIndexOutOfBoundsException is not reported
				ite.getCause().printStackTrace();
				System.err.println("MOMCTextEditorQueryHitGlyphPainter.getTabbedTextOffset(): justificationData is:" + justificationData);
			}
			return 0;
		} catch (Exception err) {
			err.printStackTrace();
			return 0;
		}
	}

	/**
	 * Calls the int-position Utilities.getTabbedTextWidth overload reflectively; on failure it
	 * prints the trace and returns 0.
	 */
	private int getTabbedTextWidth(View view, Segment s, FontMetrics metrics, int x, TabExpander e, int startOffset, int[] justificationData) {
		try {
			if(_getTabbedTextWidthMethod == null) {
				Class classObj = Class.forName("javax.swing.text.Utilities");
				_getTabbedTextWidthMethod = classObj.getDeclaredMethod("getTabbedTextWidth", new Class[] {
						View.class, Segment.class, FontMetrics.class, int.class, TabExpander.class, int.class, int[].class});
				_getTabbedTextWidthMethod.setAccessible(true);
			}
			return ((Integer)_getTabbedTextWidthMethod.invoke(null, new Object[] {view, s, metrics, new Integer(x), e, new Integer(startOffset), justificationData})).intValue();
		} catch (Exception err) {
			err.printStackTrace();
			return 0;
		}
	}

	/**
	 * Hands a segment obtained from getText back to SegmentCache reflectively; callers call it
	 * only after their last use of that segment and of the pieces split from it.
	 */
	private void releaseSharedSegment(Segment seg) {
		try {
			if(_releaseSharedSegMethod == null) {
				Class classObj = Class.forName("javax.swing.text.SegmentCache");
				_releaseSharedSegMethod = classObj.getDeclaredMethod("releaseSharedSegment", new Class[] {Segment.class});
				_releaseSharedSegMethod.setAccessible(true);
			}
			_releaseSharedSegMethod.invoke(null, new Object[] {seg});
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

}
