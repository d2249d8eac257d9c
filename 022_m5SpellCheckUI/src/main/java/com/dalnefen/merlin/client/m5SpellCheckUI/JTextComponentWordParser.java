package com.dalnefen.merlin.client.m5SpellCheckUI;

import com.wintertree.ssce.WordParser;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Supplies the words of a text component to a spelling session and makes the corrections in the
 * component's document.
 *
 * A word is a run of letters and digits; an apostrophe, period, '@' or (unless hyphenated words
 * are split) hyphen between two such characters belongs to the word, so contractions, possessives,
 * hyphenated words and domain names come as one word. The cursor is the offset of the current
 * word. Edits go through the document and, like typing, only while the component is editable:
 * otherwise the component gives error feedback and the text stays as it is.
 */
public class JTextComponentWordParser implements WordParser {
    /**
     * @param textComp the component whose text is checked
     * @param splitHyphenatedWords true to take the parts of a hyphenated word as separate words
     * @param checkSelectionOnly true to check only the text selected when the parser is made (the
     *        whole text when nothing is selected)
     */
    public JTextComponentWordParser(JTextComponent textComp, boolean splitHyphenatedWords, boolean checkSelectionOnly) {
        // The range starts as the whole document; -1 as the end means text added at the end is
        // still checked.
        _textComp = textComp;
        _splitHyphenatedWords = splitHyphenatedWords;
        _rangeStart = 0;
        _rangeEnd = -1;
        if (checkSelectionOnly && textComp.getSelectionStart() < textComp.getSelectionEnd()) {
            _rangeStart = textComp.getSelectionStart();
            _rangeEnd = textComp.getSelectionEnd();
        }
        // The first word is current as soon as the parser is made, so hasMoreElements and getWord
        // need no earlier call.
        _scanFrom(_rangeStart);
    }

    public boolean hasMoreElements() {
        _ensureScanned();
        return _word != null;
    }

    public String getWord() {
        _ensureScanned();
        return _word;
    }

    public void nextWord() {
        _ensureScanned();
        if (_word != null) {
            // The character at _wordEnd is never a word character, so the scan cannot back up into
            // the word just passed.
            _scanFrom(_wordEnd);
        }
    }

    public int getCursor() {
        _ensureScanned();
        return _cursor;
    }

    /**
     * The word at or after offset becomes current when the parser is next asked for it, so text
     * deleted and inserted at offset in between is part of it. An offset inside a word stands for
     * that word.
     */
    public void setCursor(int offset) {
        _chunk = null;
        // An offset outside the checked range is moved to its nearest end.
        _cursor = Math.max(_rangeStart, Math.min(offset, _end()));
        _scanPending = true;
    }

    public void replaceWord(String newWord) {
        _ensureScanned();
        if (_word != null && _canEdit()) {
            _replaceText(_cursor, _wordEnd - _cursor, newWord);
            // The replacement is read back from the document, so a correction of two words makes
            // the first of them current.
            _scanFrom(_cursor);
        }
    }

    public int deleteWord(StringBuffer deletedText) {
        _ensureScanned();
        if (_word == null || !_canEdit()) {
            return _cursor;
        }
        int start = _cursor;
        int end = _wordEnd;
        int spaceStart = start;
        // For "one two three" with "two" at 4..7, the space at 3 goes with it and "one three" is
        // left, returning 3. For a word at the range start, the white space after it goes instead.
        while (spaceStart > _rangeStart && Character.isWhitespace(_charAt(spaceStart - 1))) {
            spaceStart--;
        }
        if (spaceStart < start && spaceStart > _rangeStart) {
            // the white space before the word goes with it, so the previous word keeps its place
            start = spaceStart;
        } else {
            int rangeEnd = _end();
            while (end < rangeEnd && Character.isWhitespace(_charAt(end))) {
                end++;
            }
        }
        deletedText.append(_getText(start, end - start));
        _replaceText(start, end - start, "");
        // The next word is found from the deletion point once it is asked for, skipping the white
        // space left there.
        _cursor = start;
        _scanPending = true;
        return start;
    }

    public void deleteText(int count) {
        _chunk = null;
        // The count is cut at the document end. Zero or less deletes nothing and gives no error
        // feedback, as _canEdit is not reached.
        int length = Math.min(count, _textComp.getDocument().getLength() - _cursor);
        if (length > 0 && _canEdit()) {
            _replaceText(_cursor, length, "");
            _scanPending = true;
        }
    }

    public void insertText(int offset, String text) {
        _chunk = null;
        if (text.length() == 0 || !_canEdit()) {
            return;
        }
        _replaceText(offset, 0, text);
        // Text inserted before the word shifts it: word 10..14 with "ab" inserted at 3 becomes
        // 12..16. Text inserted at or inside the word changes it, so it is scanned again; text
        // after it changes nothing here.
        if (offset < _cursor) {
            _cursor += text.length();
            _wordEnd += text.length();
        } else if (offset == _cursor || offset < _wordEnd) {
            _scanPending = true;
        }
    }

    /**
     * Selects the current word and scrolls it into view.
     */
    public void highlightWord() {
        _ensureScanned();
        if (_word == null) {
            return;
        }
        _textComp.select(_cursor, _wordEnd);
        // A component without focus hides its selection unless told otherwise.
        _textComp.getCaret().setSelectionVisible(true);
        try {
            Rectangle2D start = _textComp.modelToView2D(_cursor);
            Rectangle2D end = _textComp.modelToView2D(_wordEnd);
            if (start != null && end != null) {
                // The union covers both ends when a word is wrapped over two lines.
                Rectangle r = start.getBounds().union(end.getBounds());
                _textComp.scrollRectToVisible(r);
            }
        } catch (BadLocationException ble) {
            // the word stays selected even when it can't be scrolled to
        }
    }

    //--------------------------------------------------------------------------------

    /** characters fetched at once from the document while scanning */
    private static final int CHUNK_LENGTH = 1024;

    /**
     * Rescans after edits at the cursor, or when the text of the current word was changed
     * outside the parser.
     */
    private void _ensureScanned() {
        // The document may have changed since the last call, so no cached text is reused.
        _chunk = null;
        if (_scanPending) {
            _scanFrom(_cursor);
        } else if (_word != null) {
            Document doc = _textComp.getDocument();
            // The length is checked first so reading the old word's offsets cannot run past a
            // shortened document.
            if (_wordEnd > doc.getLength() || !_word.equals(_getText(_cursor, _wordEnd - _cursor))) {
                _scanFrom(_cursor);
            }
        }
    }

    /**
     * Makes the first word starting at or after from (or the word from is inside of) current.
     */
    private void _scanFrom(int from) {
        _chunk = null;
        _scanPending = false;
        int end = _end();
        int start = Math.max(_rangeStart, Math.min(from, end));
        // This backs up only across letters and digits, not across connectors.
        while (start > _rangeStart && start < end && _isWordChar(_charAt(start - 1)) && _isWordChar(_charAt(start))) {
            start--;
        }
        while (start < end && !_isWordChar(_charAt(start))) {
            start++;
        }
        if (start >= end) {
            _cursor = end;
            _wordEnd = end;
            _word = null;
            return;
        }
        // A connector is taken only with a word character after it, so a word never ends in one:
        // "end." gives "end", and "a--b" gives "a" and "b".
        int wordEnd = start + 1;
        while (wordEnd < end) {
            char c = _charAt(wordEnd);
            if (_isWordChar(c)) {
                wordEnd++;
            } else if (_isConnector(c) && wordEnd + 1 < end && _isWordChar(_charAt(wordEnd + 1))) {
                wordEnd += 2;
            } else {
                break;
            }
        }
        _cursor = start;
        _wordEnd = wordEnd;
        _word = _getText(start, wordEnd - start);
    }

    /**
     * @return the end of the text checked
     */
    private int _end() {
        int length = _textComp.getDocument().getLength();
        // The range end is cut to the document length in case text was removed outside the parser.
        return _rangeEnd < 0 ? length : Math.min(_rangeEnd, length);
    }

    private boolean _isWordChar(char c) {
        if (Character.isLetterOrDigit(c)) {
            return true;
        }
        int type = Character.getType(c);
        // Combining marks count as word characters, so a letter written with a separate accent
        // stays in its word.
        return type == Character.NON_SPACING_MARK || type == Character.COMBINING_SPACING_MARK;
    }

    private boolean _isConnector(char c) {
        return c == '\'' || c == '\u2019' || c == '.' || c == '@' || (c == '-' && !_splitHyphenatedWords);
    }

    private char _charAt(int index) {
        if (_chunk == null || index < _chunkStart || index >= _chunkStart + _chunk.length()) {
            Document doc = _textComp.getDocument();
            // The chunk starts 64 characters before index, so the backward steps of _scanFrom
            // still hit it.
            int start = Math.max(0, index - 64);
            _chunk = _getText(start, Math.min(CHUNK_LENGTH, doc.getLength() - start));
            _chunkStart = start;
        }
        return _chunk.charAt(index - _chunkStart);
    }

    private String _getText(int offset, int length) {
        try {
            return _textComp.getDocument().getText(offset, length);
        } catch (BadLocationException ble) {
            throw new IllegalStateException("Text range " + offset + "+" + length + " is outside the document", ble);
        }
    }

    /**
     * Edits are allowed only while the component is editable, as for typing.
     */
    private boolean _canEdit() {
        if (_textComp.isEditable()) {
            return true;
        }
        UIManager.getLookAndFeel().provideErrorFeedback(_textComp);
        return false;
    }

    private void _replaceText(int offset, int length, String text) {
        _chunk = null;
        Document doc = _textComp.getDocument();
        try {
            // AbstractDocument.replace makes one edit, and a DocumentFilter sees it as one
            // replace; other documents get a remove and then an insert.
            if (doc instanceof AbstractDocument) {
                ((AbstractDocument) doc).replace(offset, length, text, null);
            } else {
                if (length > 0) {
                    doc.remove(offset, length);
                }
                if (text.length() > 0) {
                    doc.insertString(offset, text, null);
                }
            }
        } catch (BadLocationException ble) {
            throw new IllegalStateException("Text range " + offset + "+" + length + " is outside the document", ble);
        }
        // This keeps the range on the same text. For range 10..20, replacing 3 characters at 5
        // with 5 moves it to 12..22. Removing 4 characters at 8 takes only the 2 inside the range
        // off its start, giving 8.
        if (offset < _rangeStart) {
            _rangeStart += text.length() - Math.min(length, _rangeStart - offset);
        }
        // Because of offset <= _rangeEnd, text inserted right at the range end is included in the
        // range, while text inserted right at the range start is not.
        if (_rangeEnd >= 0 && offset <= _rangeEnd) {
            _rangeEnd += text.length() - Math.min(length, _rangeEnd - offset);
        }
    }

    private final JTextComponent _textComp;
    private final boolean _splitHyphenatedWords;
    private int _rangeStart;
    /** end of the checked selection, or -1 for the end of the document */
    private int _rangeEnd;
    private int _cursor;
    private int _wordEnd;
    private String _word;
    /** set by edits at the cursor: the current word is found again when next asked for */
    private boolean _scanPending;
    private String _chunk;
    private int _chunkStart;
}
