package com.dalnefen.views.text;

import javax.swing.text.Element;
import javax.swing.text.PlainView;

/**
 * This view renderer is just a specialization of the javax.swing.text.PlainView class
 * that reports the paragraph owner element (see
 * <code>MOTextViewUtilities.getParagraphOwnerElement</code>) instead of the element it was
 * created for.
 */
public class MOPlainView extends PlainView {
/**
 * Created for the same element as a plain PlainView; only the element reported by getElement
 * differs.
 */
public MOPlainView(Element elem) {
    super(elem);
    this._init();
}

/**
 * Callers get the paragraph owner of the element this view was created for, not that element
 * itself.
 */
public Element getElement() {
    return MOTextViewUtilities.getParagraphOwnerElement(super.getElement());
}

private void _init() {
}

}
