package com.dalnefen.merlin.core;

/**
 * A general interface for a Thesaurus word with no implication about whether
 * the word has a parent word or not.
 *
 */

public interface 	MOMCThesaurusWordInterface
  extends MOMCCancelOperationInterface {
  /**
   * The text of this word as last read or set.
   */
  public String getWordText();

  /** 
   * Set the word text for this word to wordText.
   */
  public void setWordText(String wordText)
    throws MOMCCanceledException, MOMCConnectionException;

  /** 
   * Get the parent word for this word.
   */
  public MOMCThesaurusWordInterface getParentWord();

  /** 
   * Delete this word from the thesaurus.
   */
  public void deleteWord()
    throws MOMCCanceledException, MOMCConnectionException;

  /**
   * Returns a string representation of this word.
   */
  public String toString();
}
