/*
 * Reports a key-phrase atom's data and recognition state, and holds a settable editing-in-progress
 * flag.
 */
package com.dalnefen.views.keyphrase;

public interface MOKeyPhraseAtomInterface
{
  public MOKeyPhraseDataInterface getKeyPhraseData();
  public boolean couldRecognizeKeyPhrase();
  public boolean isRecognizedKeyPhrase();
  public boolean isEditingInProgress();
  public void setEditingInProgress(boolean inProgress);
}
