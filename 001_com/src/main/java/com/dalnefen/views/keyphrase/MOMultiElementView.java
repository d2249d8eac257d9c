package com.dalnefen.views.keyphrase;

import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.WrappedPlainView;

/**
 * View of a MOMultiElementDocument that shows every child element of its element as one child
 * view (a MultiElementWrappedLine), so subclasses can draw each element on its own. In vertical
 * layout the elements are stacked, each as wide as the view and word wrapped within it, like the
 * lines of a WrappedPlainView; in horizontal layout they are placed side by side on one line, each
 * as wide as its text plus the element padding. Text is drawn through WrappedPlainView, so
 * subclasses can still change how selected and unselected text is drawn.
 */
public class MOMultiElementView extends WrappedPlainView {

	/**
	 * The second argument to super turns on word wrapping in WrappedPlainView; setAxis then stacks
	 * the children (Y axis) or lines them up side by side (X axis).
	 */
	public MOMultiElementView(Element element, boolean isVerticalLayout) {
		super(element, true);
		_isVerticalLayout = isVerticalLayout;
		setAxis(isVerticalLayout ? View.Y_AXIS : View.X_AXIS);
	}

	public boolean isVerticalLayout() {
		return _isVerticalLayout;
	}

	/**
	 * Metrics of the host component's current font, which the text is drawn and measured with.
	 */
	public FontMetrics getMetrics() {
		Container host = getContainer();
		return host.getFontMetrics(host.getFont());
	}

	/**
	 * Horizontal room an element may need around its text, added to the element's width in
	 * horizontal layout and kept free when wrapping in vertical layout. The base view needs none.
	 */
	public int getElementPadding() {
		return 0;
	}

	/**
	 * Creates the child view for one child element; subclasses return their own kind of line.
	 */
	protected MultiElementWrappedLine createWrappedLine(Element element) {
		return new MultiElementWrappedLine(element);
	}

	/**
	 * One child view per child element, made by createWrappedLine.
	 */
	protected void loadChildren(ViewFactory f) {
		Element e = getElement();
		int n = e.getElementCount();
		if (n > 0) {
			View[] added = new View[n];
			for (int i = 0; i < n; i++) {
				added[i] = createWrappedLine(e.getElement(i));
			}
			replace(0, 0, added);
		}
	}

	/**
	 * As in WrappedPlainView, the children are brought in step with the element first and the
	 * change is then passed to the child at the change's offset.
	 */
	public void insertUpdate(DocumentEvent e, Shape a, ViewFactory f) {
		updateLineViews(e, a);
		// Without a valid allocation the child gets null, and its update then repaints only if its
		// size changed.
		Rectangle alloc = ((a != null) && isAllocationValid()) ? getInsideAllocation(a) : null;
		View v = getViewAtPosition(e.getOffset(), alloc);
		if (v != null) {
			v.insertUpdate(e, alloc, f);
		}
	}

	public void removeUpdate(DocumentEvent e, Shape a, ViewFactory f) {
		updateLineViews(e, a);
		Rectangle alloc = ((a != null) && isAllocationValid()) ? getInsideAllocation(a) : null;
		View v = getViewAtPosition(e.getOffset(), alloc);
		if (v != null) {
			v.removeUpdate(e, alloc, f);
		}
	}

	public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
		updateLineViews(e, a);
	}

	/**
	 * Replaces the child views of the elements the event removed with lines for the elements it
	 * added. Events that change only the text of a leaf carry no change for this view's element
	 * and leave the children as they are.
	 */
	protected void updateLineViews(DocumentEvent e, Shape a) {
		Element elem = getElement();
		DocumentEvent.ElementChange ec = e.getChange(elem);
		if (ec != null) {
			Element[] removedElems = ec.getChildrenRemoved();
			Element[] addedElems = ec.getChildrenAdded();
			View[] added = new View[addedElems.length];
			for (int i = 0; i < addedElems.length; i++) {
				added[i] = createWrappedLine(addedElems[i]);
			}
			// loadChildren made one view per element, so the change's index and counts apply
			// directly to the child views.
			replace(ec.getIndex(), removedElems.length, added);

			// Size and repaint are requested only when a shape was given.
			if (a != null) {
				preferenceChanged(null, true, true);
				getContainer().repaint();
			}
		}
	}

	/**
	 * Width available to a wrapped element; zero or less means the view has no width yet and
	 * nothing is wrapped.
	 */
	protected int getLineBreakWidth() {
		int width = getWidth();
		// Integer.MAX_VALUE is the width before the first layout. It is returned unchanged, so the
		// text is broken as if width were unlimited.
		if (width == Integer.MAX_VALUE) {
			return width;
		}
		return width - getElementPadding();
	}

	/**
	 * Reads document text into the segment; the end is kept within the document, since the last
	 * leaf of a MOMultiElementDocument ends one past its length.
	 */
	protected void loadDocumentText(Segment segment, int p0, int p1) {
		Document doc = getDocument();
		// The last leaf ends one past the document length, so the end is clamped; Math.max turns a
		// start past the end into an empty read instead of a negative length.
		p1 = Math.min(p1, doc.getLength());
		try {
			doc.getText(p0, Math.max(0, p1 - p0), segment);
		} catch (BadLocationException ble) {
			throw new IllegalStateException("Can't get the text from " + p0 + " to " + p1, ble);
		}
	}


	/**
	 * The view of one element, broken into lines like a WrappedPlainView line when the layout is
	 * vertical and kept on a single line when it is horizontal.
	 */
	protected class MultiElementWrappedLine extends View {

		public MultiElementWrappedLine(Element element) {
			super(element);
			// -1 marks the lines as never broken, so the first getLineCount breaks them.
			_lineCount = -1;
		}

		public float getPreferredSpan(int axis) {
			switch (axis) {
				case View.X_AXIS:
					if (MOMultiElementView.this.isVerticalLayout()) {
						float width = MOMultiElementView.this.getWidth();
						if (width == Integer.MAX_VALUE) {
							// no width yet; a reasonable guess, as WrappedPlainView makes
							return 100f;
						}
						return width;
					}
					return getTextWidth() + MOMultiElementView.this.getElementPadding();
				case View.Y_AXIS:
					// Height is lines times font height: 3 lines at 16 px give 48.
					return getLineCount() * MOMultiElementView.this.getMetrics().getHeight();
				default:
					throw new IllegalArgumentException("Invalid axis: " + axis);
			}
		}

		public void paint(Graphics g, Shape shape) {
			paintElementContent(g, shape, _NO_INSETS, true);
		}

		/**
		 * Draws the element's lines inside the shape less the insets, through the outer view's
		 * drawLine so its selected and unselected text drawing applies. Layered highlights (the
		 * selection) are painted first only when shouldPaintHighlights is set; an element that
		 * draws its own selected look passes false.
		 */
		public void paintElementContent(Graphics g, Shape shape, Insets insets, boolean shouldPaintHighlights) {
			Rectangle alloc = shape.getBounds();
			FontMetrics metrics = MOMultiElementView.this.getMetrics();
			float x = alloc.x + insets.left;
			float y = alloc.y + insets.top + metrics.getAscent();
			JTextComponent host = (JTextComponent)getContainer();
			Highlighter h = host.getHighlighter();
			LayeredHighlighter dh = null;
			if (shouldPaintHighlights && (h instanceof LayeredHighlighter)) {
				dh = (LayeredHighlighter)h;
			}

			int start = getStartOffset();
			int end = getEndOffset();
			int p0 = start;
			int lineCount = getLineCount();
			int[] lineEnds = _lineEnds;
			for (int i = 0; i < lineCount; i++) {
				int p1 = (lineEnds == null) ? end : start + lineEnds[i];
				if (dh != null) {
					// the element's last position is past its text, so it is left out
					int hOffset = (p1 == end) ? (p1 - 1) : p1;
					dh.paintLayeredHighlights(g, p0, hOffset, shape, host, this);
				}
				MOMultiElementView.this.drawLine(p0, p1, (Graphics2D)g, x, y);
				p0 = p1;
				y += metrics.getHeight();
			}
		}

		/**
		 * A one pixel wide rectangle at the position, a line high, on the line holding it.
		 */
		public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
			Rectangle alloc = a.getBounds();
			FontMetrics metrics = MOMultiElementView.this.getMetrics();
			alloc.height = metrics.getHeight();
			alloc.width = 1;

			int p0 = getStartOffset();
			if (pos < p0 || pos > getEndOffset()) {
				throw new BadLocationException("Position out of range", pos);
			}
			// A backward bias places the position at the end of the line before a break.
			int testP = (b == Position.Bias.Forward) ? pos : Math.max(p0, pos - 1);
			int line = findLine(testP - p0);
			if (line > 0) {
				// A line starts where the previous one ends; findLine returns 0 while _lineEnds is
				// null, so line > 0 implies it is set.
				p0 += _lineEnds[line - 1];
			}
			alloc.y += alloc.height * line;
			if (pos > p0) {
				Segment segment = new Segment();
				MOMultiElementView.this.loadDocumentText(segment, p0, pos);
				// Width of the text from the line start up to pos, with tabs expanded from the
				// line's left edge.
				alloc.x += (int)Utilities.getTabbedTextWidth(segment, metrics, (float)alloc.x, MOMultiElementView.this, p0);
			}
			return alloc;
		}

		public int viewToModel(float fx, float fy, Shape a, Position.Bias[] bias) {
			bias[0] = Position.Bias.Forward;
			Rectangle alloc = a.getBounds();
			int x = (int)fx;
			int y = (int)fy;
			int lineCount = getLineCount();
			// Above the element gives its start; below it gives its last position before the end
			// offset.
			if (y < alloc.y) {
				return getStartOffset();
			} else if (y > alloc.y + alloc.height) {
				return getEndOffset() - 1;
			}

			FontMetrics metrics = MOMultiElementView.this.getMetrics();
			int lineHeight = metrics.getHeight();
			int line = (lineHeight > 0) ? (y - alloc.y) / lineHeight : lineCount - 1;
			if (line >= lineCount) {
				return getEndOffset() - 1;
			}

			int p0 = getStartOffset();
			int p1;
			if (_lineEnds == null) {
				p1 = getEndOffset();
			} else {
				p1 = p0 + _lineEnds[line];
				if (line > 0) {
					p0 += _lineEnds[line - 1];
				}
			}
			if (x < alloc.x) {
				return p0;
			} else if (x > alloc.x + alloc.width) {
				return p1 - 1;
			}
			Segment segment = new Segment();
			MOMultiElementView.this.loadDocumentText(segment, p0, p1);
			int n = Utilities.getTabbedTextOffset(segment, metrics, (float)alloc.x, (float)x,
												  MOMultiElementView.this, p0, false);
			// p1 is the next line's start, or the element's end, so the result is kept at p1 - 1
			// to stay on this line.
			return Math.min(p0 + n, p1 - 1);
		}

		public void insertUpdate(DocumentEvent e, Shape a, ViewFactory f) {
			update(a);
		}

		public void removeUpdate(DocumentEvent e, Shape a, ViewFactory f) {
			update(a);
		}

		/**
		 * Number of lines the element takes, breaking it again when it was never broken or the
		 * width to break at has changed.
		 */
		protected int getLineCount() {
			// Comparing with the width the lines were broken at makes a resize rebreak lazily, on
			// the next size, paint or position request.
			if ((_lineCount < 0) || (_brokenAtWidth != MOMultiElementView.this.getLineBreakWidth())) {
				breakLines();
			}
			return _lineCount;
		}

		/**
		 * Width of the element's text on one line.
		 */
		protected float getTextWidth() {
			Segment segment = new Segment();
			int start = getStartOffset();
			MOMultiElementView.this.loadDocumentText(segment, start, getEndOffset());
			return Utilities.getTabbedTextWidth(segment, MOMultiElementView.this.getMetrics(), 0f,
												MOMultiElementView.this, start);
		}

		/**
		 * Breaks the text at word boundaries so every line fits the break width, at least one
		 * character a line. _lineEnds holds the end of each line relative to the element's start,
		 * and stays null when the element fits on one line.
		 */
		protected void breakLines() {
			int width = MOMultiElementView.this.getLineBreakWidth();
			_brokenAtWidth = width;
			_lineEnds = null;
			_lineCount = 1;
			// Horizontal layout, or a view with no width yet, keeps one line with _lineEnds null.
			if (!MOMultiElementView.this.isVerticalLayout() || (width <= 0)) {
				return;
			}

			FontMetrics metrics = MOMultiElementView.this.getMetrics();
			int start = getStartOffset();
			int end = getEndOffset();
			// the last leaf of a MOMultiElementDocument ends one past the document's text
			int textEnd = Math.min(end, getDocument().getLength());
			int[] lineEnds = new int[4];
			int count = 0;
			Segment segment = new Segment();
			int p0 = start;
			while (p0 < textEnd) {
				MOMultiElementView.this.loadDocumentText(segment, p0, textEnd);
				int p = p0 + Utilities.getBreakLocation(segment, metrics, 0f, (float)width, MOMultiElementView.this, p0);
				// getBreakLocation can report no progress when not even one character fits; taking
				// one character anyway keeps every line non-empty and ends the loop.
				if (p <= p0) {
					p = p0 + 1;
				}
				// The array starts at 4 entries and doubles when full.
				if (count == lineEnds.length) {
					int[] tmp = new int[count * 2];
					System.arraycopy(lineEnds, 0, tmp, 0, count);
					lineEnds = tmp;
				}
				lineEnds[count++] = p - start;
				p0 = p;
			}
			// Empty text (count 0) or a single line keeps _lineCount 1 and _lineEnds null.
			if (count > 1) {
				// the last line runs to the element's end
				lineEnds[count - 1] = end - start;
				_lineEnds = new int[count];
				System.arraycopy(lineEnds, 0, _lineEnds, 0, count);
				_lineCount = count;
			}
		}

		/**
		 * Index of the line holding the offset, relative to the element's start; offsets past the
		 * last line belong to it.
		 */
		protected int findLine(int offset) {
			int lineCount = getLineCount();
			if (_lineEnds == null) {
				return 0;
			}
			for (int i = 0; i < lineCount; i++) {
				// Line ends are exclusive: an offset equal to a line's end is the next line's
				// first position.
				if (offset < _lineEnds[i]) {
					return i;
				}
			}
			return lineCount - 1;
		}

		/**
		 * A change in the line count, or any change in horizontal layout, changes the element's
		 * size; otherwise only its area is repainted.
		 */
		private void update(Shape a) {
			int oldCount = _lineCount;
			breakLines();
			boolean isVertical = MOMultiElementView.this.isVerticalLayout();
			// In horizontal layout any edit changes the text width, so the width preference
			// changes. In vertical layout only a new line count changes the height. Either way
			// later elements move, so the whole container is repainted.
			if (!isVertical || (oldCount != _lineCount)) {
				MOMultiElementView.this.preferenceChanged(this, !isVertical, isVertical);
				getContainer().repaint();
			} else if (a != null) {
				Component c = getContainer();
				Rectangle alloc = a.getBounds();
				c.repaint(alloc.x, alloc.y, alloc.width, alloc.height);
			}
		}

		private int _lineCount;
		private int[] _lineEnds;
		private int _brokenAtWidth;
	}

	private boolean _isVerticalLayout;
	/**
	 * Shared by every line view and never changed here.
	 */
	private static final Insets _NO_INSETS = new Insets(0, 0, 0, 0);
}
