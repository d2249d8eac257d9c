package com.dalnefen.views.text;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.text.Element;
import javax.swing.text.PlainView;
import javax.swing.text.View;
import javax.swing.text.WrappedPlainView;

/**
 * This text area UI class replaces the original class, so we can give our own rendering view
 * implementations; have a look at them for more details.
 */
public class MOTextAreaUI extends BasicTextAreaUI {

/**
 * Creates a UI for a JTextArea.
 *
 * @param ta a text area
 * @return the UI object
 */
public static ComponentUI createUI(JComponent ta) {
    // Each call returns a new UI object; the text area argument is not used.
    return new MOTextAreaUI();
}

public MOTextAreaUI() {
    this._init();
}

/**
 * Creates a view for an element.
 *
 * @param elem the element
 * @return the view
 */
public View create(Element elem) {
    // The base class chooses between wrapped and unwrapped rendering, and that choice is kept;
    // only the view class is swapped.
    View retVal = super.create(elem);
    // Here we simply create our implementations instead of the default ones if necessary.
    if (retVal instanceof WrappedPlainView) {
        // Word wrapping is always on here, whatever word-wrap setting the text area has.
        retVal = new MOWrappedPlainView(elem);
    } else if (retVal instanceof PlainView) {
        retVal = new MOPlainView(elem);
    }
    // Views of any other type are returned as the base class made them.
    return retVal;
}

private void _init() {
}

}
