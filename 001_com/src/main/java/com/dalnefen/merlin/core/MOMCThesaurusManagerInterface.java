package com.dalnefen.merlin.core;

/**
 * A MOMCThesaurusManagerInterface object allows applications to read and
 * modify the server-supplied thesaurus, which consists of parent words and
 * their child words.
 */

public interface MOMCThesaurusManagerInterface
  extends MOMCCancelOperationInterface {

  /**
   * Returns all parent words of the thesaurus; this may need a server round trip and can be
   * canceled.
   */
  public MOMCThesaurusParentWordInterface[]
    getParentWords()
    throws MOMCCanceledException, MOMCConnectionException;

  /** 
   * Add a new parent word to the thesaurus.
   */
  public MOMCThesaurusParentWordInterface
    addParentWord(String wordText)
    throws MOMCCanceledException, MOMCConnectionException;

}
