/*
 * Maintains a keyword list: counting it, fetching up to maxCount keywords that start with a
 * prefix, and adding, removing or replacing one. Every call can be cancelled or fail with
 * MOMCException.
 */
package com.dalnefen.merlin.core;

public interface MOMCKeywordManagerInterface 
        extends MOMCCancelOperationInterface {

    public int getKeywordCount()
            throws MOMCCanceledException, MOMCException;
    public String[] getKeywordsStartingWith(String prefix, int maxCount)
            throws MOMCCanceledException, MOMCException;

    public void addKeyword(String keyword)
            throws MOMCCanceledException, MOMCException;
    public void removeKeyword(String keyword)
            throws MOMCCanceledException, MOMCException;

    public void replaceKeywordWith(String oldKeyword, String newKeyword)
            throws MOMCCanceledException, MOMCException;
}
