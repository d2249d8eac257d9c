// Small replacement for the unavailable commercial spelling library (com.wintertree.ssce):
// only what the spell-check plugin uses, written from its calls.
package com.wintertree.ssce;

/**
 * Rates how alike two words are, for SpellingSession.suggest (refused with the licence).
 */
public interface WordComparator
{
}
