/*
 * Lays out each document element as a wrapped line and paints recognized key phrases as rounded,
 * bordered boxes with their text inset by half the element padding. Colors come first from the
 * container's client properties and fall back to the defaults filled in by the constructor. The
 * caret rectangle for a position inside a recognized phrase is moved by the same inset. Left and
 * right moves over a recognized phrase become up and down moves, which jump by whole elements.
 * Foreground color changes reach the superclass drawing code by writing the private "unselected"
 * field of WrappedPlainView through reflection around each draw.
 */
package com.dalnefen.views.keyphrase;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.RoundRectangle2D;
import java.lang.reflect.Field;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

public class MOKeyPhraseEditorView extends MOMultiElementView implements MOKeyPhraseEditorConstants {

	public MOKeyPhraseEditorView(Element textElement) {
		this(textElement, true);
	}

	/**
	 * The layout flag goes to the superclass unchanged. The six default colors here are used only
	 * when the container has no client property of the same name.
	 */
	public MOKeyPhraseEditorView(Element textElement, boolean isVerticalLayout) {
		super(textElement, isVerticalLayout);
		_defaultPropsMap.put("recognizedKeyPhraseBackground",
			new Color(202, 216, 243));
		_defaultPropsMap.put("recognizedKeyPhraseBorder",
			new Color(155, 184, 234));
		_defaultPropsMap.put("recognizedKeyPhraseForeground",
			Color.black);
		_defaultPropsMap.put("recognizedSelectedKeyPhraseBackground",
			new Color(75,130,234));
		_defaultPropsMap.put("recognizedSelectedKeyPhraseBorder",
			new Color(39,75,141));
		_defaultPropsMap.put("recognizedSelectedKeyPhraseForeground",
			Color.white);
	}

	public int getElementPadding() {
		// Half of this value, 8 pixels, is both the text margin used by paint and the caret shift
		// used by adjustModelToViewShape, so the caret lines up with the inset text.
		return 16; //8 pix on each side
	}

	public Insets getRecognizedElementInsets() {
		// A single shared instance shrinks the painted rounded box by 1 pixel at the top and
		// bottom and by 2 pixels at the left and right inside the line's shape.
		return _RECOG_ELEMENT_INSETS;
	}

	public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
		Shape retVal = super.modelToView(pos, a, b);
		retVal = adjustModelToViewShape(pos, retVal);
		return retVal;
	}

	public Shape modelToView(int p0, Position.Bias b0, int p1,
							 Position.Bias b1, Shape a) throws BadLocationException {

		Shape retVal = super.modelToView(p0, b0, p1, b1, a);
		retVal = adjustModelToViewShape(p0, retVal);
		return retVal;
	}

	/**
	 * The shape is changed in place and must be a Rectangle. For a position inside a recognized
	 * phrase, x moves right by 16 / 2 = 8.
	 */
	protected Shape adjustModelToViewShape(int pos, Shape shape) {
		Element leaf = MOMultiElementDocument.getLeafElementForOffsetInElement(pos, getElement());
		if (leaf instanceof MOKeyPhraseAtomInterface) {
			if (((MOKeyPhraseAtomInterface)leaf).isRecognizedKeyPhrase() == true) {
				int padding = getElementPadding();
				((Rectangle)shape).x += padding / 2;
			}
		}
		return shape;
	}

	protected MOMultiElementView.MultiElementWrappedLine createWrappedLine(Element element) {
		return new KeyPhraseElementWrappedLine(element);
	}

	/**
	 * Draws the range one leaf at a time. For example, with p0=3, p1=10 and leaves [0,5) and
	 * [5,12): the first pass draws 3..5, x becomes the returned end, and startOffs becomes 5. The
	 * second pass clips the end 12 to 10 and the loop stops. The returned value is the x after the
	 * last run drawn.
	 */
	protected int drawSelectedText(Graphics g, int x, int y, int p0, int p1) throws BadLocationException {
		int retVal = 0;
		MOKeyPhraseEditorInterface editor = null;
		Container c = getContainer();
		if (c instanceof MOKeyPhraseEditorInterface) {
			editor = (MOKeyPhraseEditorInterface)c;
		}
		int startOffs = p0;
		int endOffs = p1;
		// Draws the range one leaf at a time so selected elements can use their own colors.
		// A leaf's end offset is the next leaf's start, so the next pass starts there.
		do {
			Element leaf = MOMultiElementDocument.getLeafElementForOffsetInElement(startOffs, getElement());
			if (leaf != null) {
				endOffs = leaf.getEndOffset();
				if (endOffs > p1) {
					endOffs = p1;
				}
				if (editor != null) {
					if (editor.isElementSelected(leaf) == true) {
						//selected elements are drawn through the unselected path with the selected key phrase colors
						updateUnselectedTextColor(true);
						retVal = drawUnselectedText(g, x, y, startOffs, endOffs);
					} else {
						retVal = super.drawSelectedText(g, x, y, startOffs, endOffs);
					}
				} else {
					retVal = super.drawSelectedText(g, x, y, startOffs, endOffs);
				}
				x = retVal;
				startOffs = endOffs;
			} else {
				retVal = super.drawSelectedText(g, x, y, startOffs, endOffs);
			}
		} while (endOffs < p1);

		return retVal;
	}

	/**
	 * When a color has been set through setUnselectedTextColor, it is written into the superclass
	 * field only for the length of this draw, and the previous value is put back afterwards. The
	 * previous value is restored only if it was non-null.
	 */
	protected int drawUnselectedText(Graphics g, int x, int y, int p0, int p1) throws BadLocationException {
		Color lastUnselected = null;
		if (_unselected != null) {
			lastUnselected = _getUnselected();
			_setUnselected(_unselected);
		}
		int retVal = super.drawUnselectedText(g, x, y, p0, p1);
		if (lastUnselected != null) {
			_setUnselected(lastUnselected);
		}

		return retVal;
	}

	/**
	 * In a recognized phrase, EAST maps to SOUTH and any other direction maps to NORTH. The caret
	 * therefore never stops inside the phrase and moves as if across one unit.
	 */
	protected int getNextEastWestVisualPositionFrom(int pos, Position.Bias b, Shape a, int direction, Position.Bias[] biasRet)
													throws BadLocationException {

		Element thisElem = getElement();
		Element curElement = MOMultiElementDocument.getLeafElementForOffsetInElement(pos, thisElem);
		if (curElement instanceof MOKeyPhraseAtomInterface) {
			MOKeyPhraseAtomInterface atom = (MOKeyPhraseAtomInterface)curElement;
			if (atom.isRecognizedKeyPhrase() == true) {
				//VK_RIGHT and VK_LEFT
				if (direction == SwingConstants.EAST) {
					direction = SwingConstants.SOUTH;
				} else {
					direction = SwingConstants.NORTH;
				}
				return getNextNorthSouthVisualPositionFrom(pos, b, a, direction, biasRet);
			}
		}

		return  super.getNextEastWestVisualPositionFrom(pos, b, a, direction, biasRet);
	}

	/**
	 * Inside an unrecognized element, the caret first snaps to its start when moving north or to
	 * its last character when moving south. For example, in [10,15), position 12 moving north goes
	 * to 10. From a boundary, or from any position in a recognized element, the caret moves to the
	 * neighbouring child view. It lands on the neighbour's last character if that neighbour is
	 * unrecognized text, and on its start otherwise.
	 */
	protected int getNextNorthSouthVisualPositionFrom(int pos, Position.Bias b, Shape a, int direction, Position.Bias[] biasRet)
													  throws BadLocationException {

		Element thisElem = getElement();
		Element curElement = MOMultiElementDocument.getLeafElementForOffsetInElement(pos, thisElem);
		if (curElement != null) {
			boolean isRecognized = (curElement instanceof MOKeyPhraseAtomInterface && ((MOKeyPhraseAtomInterface)curElement).isRecognizedKeyPhrase());

			int startPos = curElement.getStartOffset();
			int endPos = (curElement.getEndOffset() - 1);

			if ((isRecognized == false) &&
			   ((pos != startPos) || (direction != SwingConstants.NORTH)) &&
			   ((pos != endPos) || (direction != SwingConstants.SOUTH))) {

				if (direction == SwingConstants.NORTH) {
					return startPos;
				} else {
					return endPos;
				}
			}

			// A direction other than north or south leaves inc at 0, so nextIndex is the current
			// view.
			int inc = 0;

			if (direction == SwingConstants.NORTH) {
				inc = -1;
			} else if (direction == SwingConstants.SOUTH) {
				inc = 1;
			}
			int thisIndex = getViewIndex(pos, b);
			int nextIndex = thisIndex + inc;

			if (nextIndex >= 0) {
				View child = getView(nextIndex);
				if (child != null) {
					Element childElem = child.getElement();
					if ((childElem instanceof MOKeyPhraseAtomInterface) &&
						(((MOKeyPhraseAtomInterface)childElem).isRecognizedKeyPhrase() == false)) {

						return childElem.getEndOffset() - 1;
					} else {
						return childElem.getStartOffset();
					}
				}
			}
		}

		return super.getNextNorthSouthVisualPositionFrom(pos, b, a, direction, biasRet);
	}

	/**
	 * A null value means drawUnselectedText leaves the superclass color as it is.
	 */
	protected Color getUnselectedTextColor() {
		return _unselected;
	}

	protected void setUnselectedTextColor(Color color) {
		_unselected = color;
	}

	/**
	 * Picks the foreground for recognized text from the selection state. paint clears it again to
	 * null after drawing the content.
	 */
	protected void updateUnselectedTextColor(boolean isSelected) {
		if (isSelected) {
			setUnselectedTextColor(_getColorProperty("recognizedSelectedKeyPhraseForeground"));
		} else {
			setUnselectedTextColor(_getColorProperty("recognizedKeyPhraseForeground"));
		}
	}

	/**
	 * The container is cast to JComponent so that its client properties can override the defaults.
	 */
	private Color _getColorProperty(String property) {
		Color retVal = (Color)((JComponent)getContainer()).getClientProperty(property);
		if (retVal == null) {
			retVal = (Color)_defaultPropsMap.get(property);
		}
		return retVal;
	}

	private Color _getUnselected() {
		try {
			return (Color)_getUnselectedField().get(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	private void _setUnselected(Color unselected) {
		try {
			_getUnselectedField().set(this, unselected);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The Field is looked up once and cached, and it is made accessible because the field is
	 * private in WrappedPlainView. On any failure the stack trace is printed and null is returned.
	 */
	private Field _getUnselectedField() {
		try {
			if (_unselectedField == null) {
				_unselectedField = (wrappedPlainViewClass == null ?
									   wrappedPlainViewClass = loadClass("javax.swing.text.WrappedPlainView") :
									   wrappedPlainViewClass).getDeclaredField("unselected");
				_unselectedField.setAccessible(true);
			}
			return _unselectedField;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}


	/**
	 * One line object exists per element, created through createWrappedLine. Recognized phrases
	 * are painted here, and all other lines are left to the superclass.
	 */
	protected class KeyPhraseElementWrappedLine extends MultiElementWrappedLine {

		KeyPhraseElementWrappedLine(Element textElement) {
			super(textElement);
		}

		public boolean isKeyPhrase() {
			boolean retVal = false;
			Element elem = getElement();
			if (elem instanceof MOKeyPhraseAtomInterface) {
				retVal = ((MOKeyPhraseAtomInterface)elem).isRecognizedKeyPhrase();
			}
			return retVal;
		}

		public boolean isSelected() {
			Container c = getContainer();
			if (c instanceof MOKeyPhraseEditorInterface) {
				return ((MOKeyPhraseEditorInterface)c).isElementSelected(getElement());
			}
			return false;
		}

		/**
		 * The box is the line's shape minus the recognized-element insets, with a corner arc equal
		 * to the font height. In Y-axis layout the width is clipped to the container width, and
		 * otherwise the height is clipped to the container height. The graphics color and stroke
		 * are restored before returning.
		 */
		public void paintRecongizedElementBackground(Graphics g, Shape shape, boolean isSelected) {
			Color fg = g.getColor();
			FontMetrics metrics = MOKeyPhraseEditorView.this.getMetrics();

			Rectangle b = ((Rectangle)shape);
			Insets recogInsets = MOKeyPhraseEditorView.this.getRecognizedElementInsets();

			int x = b.x + recogInsets.left;
			int y = b.y + recogInsets.top;
			int width = b.width - (recogInsets.left + recogInsets.right);
			int height = b.height - (recogInsets.top + recogInsets.bottom);

			//could do this better, but for the time being just get done, so make
			//the PH assumption that right now we're only going to be left/right, no
			//up/down, so parallel to the max path along our baseline
			float arcH;
			float arcW;

			if (MOKeyPhraseEditorView.this.getAxis() == View.Y_AXIS) {
				arcH = ((float)metrics.getHeight()) / 1.0f;
				arcW = arcH;

				//fix the width
				int w = getContainer().getWidth();
				if (width > w) {
					width = w;
				}

			} else {
				arcW = ((float)metrics.getHeight()) / 1.0f;
				arcH = arcW;

				//fix the height
				int h = getContainer().getHeight();
				if (height > h) {
					height = h;
				}
			}

			RoundRectangle2D rrect = new RoundRectangle2D.Float(x, y, width, height, arcW, arcH);

			Color bgColor;
			if (isSelected) {
				bgColor = _getColorProperty("recognizedSelectedKeyPhraseBackground");
			} else {
				bgColor = _getColorProperty("recognizedKeyPhraseBackground");
			}
			Color borderColor;
			if (isSelected) {
				borderColor = _getColorProperty("recognizedSelectedKeyPhraseBorder");
			} else {
				borderColor = _getColorProperty("recognizedKeyPhraseBorder");
			}

			g.setColor(bgColor);
			Graphics2D g2d = (Graphics2D)g;
			g2d.fill(rrect);

			Stroke lastStroke = g2d.getStroke();
			g2d.setColor(borderColor);
			g2d.setStroke(_getStroke());
			g2d.draw(rrect);
			g2d.setStroke(lastStroke);

			g.setColor(fg);
		}

		/**
		 * Recognized text is drawn with an 8-pixel margin on each side in the chosen foreground
		 * color. That color is then reset to null so that later lines use the default color.
		 */
		public void paint(Graphics g, Shape shape) {
			boolean isKeyPhrase = isKeyPhrase();
			if (isKeyPhrase) {
				boolean isSelected = isSelected();
				paintRecongizedElementBackground(g, shape, isSelected);
				int margin = MOKeyPhraseEditorView.this.getElementPadding() / 2;
				Insets i = new Insets(0, margin, 0, margin);
				MOKeyPhraseEditorView.this.updateUnselectedTextColor(isSelected);
				paintElementContent(g, shape, i, false);
				MOKeyPhraseEditorView.this.setUnselectedTextColor(null);
			} else {
				super.paint(g, shape);
			}
		}

		private Stroke _getStroke() {
			if (_stroke == null) {
				_stroke = new BasicStroke(1.0f);
			}
			return _stroke;
		}

		private Stroke _stroke;
	}

	private Field _unselectedField;
	private Color _unselected;
	private static final Insets _RECOG_ELEMENT_INSETS = new Insets(1, 2, 1, 2);
	private HashMap _defaultPropsMap = new HashMap(8);
	/**
	 * Filled on the first field lookup and reused after that.
	 */
	static Class wrappedPlainViewClass; 

	/**
	 * A missing class is rethrown as NoClassDefFoundError, with the original exception set as its
	 * cause.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex) {
			throw (NoClassDefFoundError)(new NoClassDefFoundError().initCause(ex));
		}        
	}
}
