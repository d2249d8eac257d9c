package com.dalnefen.views.text;

import javax.swing.text.Element;
import javax.swing.text.WrappedPlainView;

/**
 * This view renderer is just a specialization of the javax.swing.text.WrappedPlainView class
 * that reports the paragraph owner element (see
 * <code>MOTextViewUtilities.getParagraphOwnerElement</code>) instead of the element it was
 * created for.
 */
public class MOWrappedPlainView extends WrappedPlainView {
public MOWrappedPlainView(Element elem) {
    // Word wrapping is on for views made with this constructor.
    super(elem, true);
    this._init();
}

public MOWrappedPlainView(Element elem, boolean wordWrap) {
    super(elem, wordWrap);
    this._init();
}

/**
 * Reports the paragraph owner of the element this view was created for, like MOPlainView.
 */
public Element getElement() {
    return MOTextViewUtilities.getParagraphOwnerElement(super.getElement());
}

private void _init() {
}

}
