package com.dalnefen.views.keyphrase;

import javax.swing.text.Element;

public interface MOKeyPhraseEditorInterface {
  /**
   * Tells the view whether a whole element counts as selected, so it can draw it with the selected
   * key phrase colors.
   */
  public boolean isElementSelected(Element theElement);
}
