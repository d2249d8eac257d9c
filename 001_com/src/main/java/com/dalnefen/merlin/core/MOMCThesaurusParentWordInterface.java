package com.dalnefen.merlin.core;

/**
 * A MOMCThesaurusParentWordInterface object represents a parent word.
 */

public interface 	MOMCThesaurusParentWordInterface
  extends MOMCThesaurusWordInterface {

  /**
   * Returns the child words of this parent word, possibly fetched from the server.
   */
  public MOMCThesaurusWordInterface[] 	getChildWords()
    throws MOMCCanceledException, MOMCConnectionException;

  /** 
   * Add a new child word for this parent word to the thesaurus.
   */
  public MOMCThesaurusWordInterface
    addChildWord(String wordText)
    throws MOMCCanceledException, MOMCConnectionException;

}
