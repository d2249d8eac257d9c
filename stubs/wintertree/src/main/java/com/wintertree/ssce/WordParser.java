// Small replacement for the unavailable commercial spelling library (com.wintertree.ssce):
// only what the spell-check plugin uses, written from its calls.
package com.wintertree.ssce;

/**
 * Walks the words of a text for SpellingSession.check and applies the corrections. The cursor is
 * the offset of the current word in the text; after an edit the word at the cursor is current
 * again, so the checker looks at it anew.
 */
public interface WordParser
{
	/**
	 * @return true while there is a current word, false at the end of the text
	 */
	public boolean hasMoreElements();

	/**
	 * @return the current word, or null at the end of the text
	 */
	public String getWord();

	/**
	 * Moves on to the word after the current one.
	 */
	public void nextWord();

	/**
	 * @return the offset of the current word (the end of the text when there is none)
	 */
	public int getCursor();

	/**
	 * Moves the cursor; the word at or after offset becomes the current word.
	 */
	public void setCursor(int offset);

	/**
	 * Replaces the current word; the cursor stays at its offset.
	 */
	public void replaceWord(String newWord);

	/**
	 * Deletes the current word together with the white space that separates it from the previous
	 * word (or, at the start, from the next one).
	 * @param deletedText receives the deleted text
	 * @return the offset the deleted text started at
	 */
	public int deleteWord(StringBuffer deletedText);

	/**
	 * Deletes count characters at the cursor.
	 */
	public void deleteText(int count);

	/**
	 * Inserts text at offset; an insertion at the cursor becomes part of what is checked next.
	 */
	public void insertText(int offset, String text);

	/**
	 * Shows the current word to the user (for a text component: selects it).
	 */
	public void highlightWord();
}
