/*
 * Declares what a component hosting key phrase editing offers: the data source it shares with its
 * document, its policy on duplicate phrases, the atom currently active, the colors for recognized
 * phrases in their unselected and selected states, and a per-element selection test. The view
 * treats its container as this type whenever it is one.
 */
package com.dalnefen.views.keyphrase;

import java.awt.Color;

import javax.swing.text.Element;

public interface MOKeyPhraseEditorInterface {
  public MOKeyPhraseDataSourceInterface getKeyPhraseDataSource();
  public void setKeyPhraseDataSource(MOKeyPhraseDataSourceInterface source);
  public boolean isDuplicateKeyPhrase(String keyPhraseStr);
  public boolean shouldAllowDuplicateKeyPhrases();
  public void setAllowDuplicateKeyPhrases(boolean allowsDups);
  public MOKeyPhraseAtomInterface getActiveKeyPhraseAtom();

  /** Colors of recognized key phrases, unselected and selected. */
  public Color getRecognizedKeyPhraseBackground();
  public void setRecognizedKeyPhraseBackground(Color c);
  public Color getRecognizedKeyPhraseBorder();
  public void setRecognizedKeyPhraseBorder(Color c);
  public Color getRecognizedKeyPhraseForeground();
  public void setRecognizedKeyPhraseForeground(Color c);
  public Color getRecognizedSelectedKeyPhraseBackground();
  public void setRecognizedSelectedKeyPhraseBackground(Color c);
  public Color getRecognizedSelectedKeyPhraseBorder();
  public void setRecognizedSelectedKeyPhraseBorder(Color c);
  public Color getRecognizedSelectedKeyPhraseForeground();
  public void setRecognizedSelectedKeyPhraseForeground(Color c);

  /**
   * The view calls this for each leaf while drawing a selection and while painting a recognized
   * line, and a true result switches that leaf to the selected background, border and foreground
   * colors.
   */
  public boolean isElementSelected(Element theElement);
}
