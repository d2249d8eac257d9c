import com.dalnefen.merlin.client.m5SpellCheckUI.JTextComponentWordParser;
import com.dalnefen.merlin.client.m5SpellCheckUI.MOMCBackgroundCheckerInterface;
import com.dalnefen.merlin.client.m5SpellCheckUI.MOMCBackgroundCheckerSupportInterface;
import com.wintertree.ssce.EditableLexicon;
import com.wintertree.ssce.PropSpellingSession;
import com.wintertree.ssce.SpellingSession;
import com.wintertree.ssce.SuggestionSet;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;

/********************************************************************************************
 The application's background checker support, which m5SpellCheckUIPlugin loads by this class
 name and asks for with the static sharedBackgroundCheckerSupport(). Its checkers ("check spelling
 as you type") check a text component's words with the window's spelling session, underline the
 misspelled ones with a zig-zag line, recheck the words around each edit once the caret has left
 them, and fill the component's contextual menu with suggestions and a "Learn" item for the
 misspelled word under the mouse.
********************************************************************************************/
public class MOMCBackgroundCheckerSupport implements MOMCBackgroundCheckerSupportInterface
{
    private static MOMCBackgroundCheckerSupport _sharedSupport;

    //------------------------------------------------------ sharedBackgroundCheckerSupport
    /**
     * @return The one instance, shared by all windows.
     */
    public static synchronized MOMCBackgroundCheckerSupport sharedBackgroundCheckerSupport() {
        // Synchronized so two first calls cannot create two instances.
        if (_sharedSupport == null)
            _sharedSupport = new MOMCBackgroundCheckerSupport();
        return _sharedSupport;
    }

    //------------------------------------------------------ createBackgroundCheckerForComponent
    /**
     * Makes a checker listening to the component's document and caret; it checks nothing until
     * recheckAll() or an edit.
     */
    public MOMCBackgroundCheckerInterface createBackgroundCheckerForComponent(JTextComponent inTextComp,
                                                                               PropSpellingSession inSession) {
        return new _BackgroundChecker(inTextComp, inSession);
    }

    /**
     * A misspelled word: its place moves with the edits before it.
     */
    private static class _MisspelledWord {
        Position start;
        int      length;
        String   word;
        Object   highlightTag;

        boolean contains(int offset) {
            int s = start.getOffset();
            // The range is half-open: s + length is the first offset after the word.
            return offset >= s && offset < s + length;
        }
    }

    /**
     * The checker of one text component.
     */
    private static class _BackgroundChecker implements MOMCBackgroundCheckerInterface {
        private JTextComponent      _textComp;
        private Document            _document;
        private PropSpellingSession _session;
        private EditableLexicon     _userDictionary;
        private Color               _zigZagColor = Color.red;
        private boolean             _isStopped;
        private ArrayList           _misspelledWords = new ArrayList();
        /** start and end of the text edited since the last check, or -1 */
        private Position            _dirtyStart;
        private Position            _dirtyEnd;
        private boolean             _isCheckPending;
        private final Highlighter.HighlightPainter _painter = new _ZigZagPainter();

        _BackgroundChecker(JTextComponent textComp, PropSpellingSession session) {
            _textComp = textComp;
            _session = session;
            _document = textComp.getDocument();
            _document.addDocumentListener(this);
            _textComp.addCaretListener(this);
        }

        public void dispose() {
            // A null _textComp marks the checker disposed, so a second dispose does nothing.
            if (_textComp != null) {
                _document.removeDocumentListener(this);
                _textComp.removeCaretListener(this);
                _removeAllMarks();
                _textComp = null;
                _document = null;
            }
        }

        public void addMisspelledWord(String problem, int offset) throws BadLocationException {
            // Any mark already covering the offset is replaced, so a place is never marked twice.
            removeMisspelledWord(offset);
            _MisspelledWord mw = new _MisspelledWord();
            mw.start = _document.createPosition(offset);
            mw.length = problem.length();
            mw.word = problem;
            // The tag is the only handle for taking the underline off later.
            mw.highlightTag = _textComp.getHighlighter().addHighlight(offset, offset + mw.length, _painter);
            _misspelledWords.add(mw);
        }

        /**
         * Checks the word with the session from the offset on: it passes when the check stops
         * past it or at the end of the text.
         */
        public boolean checkWord(String word, int offset) {
            JTextComponentWordParser parser = _newParser();
            parser.setCursor(offset);
            int result = _session.check(parser, new StringBuffer());
            // The session stops at the first problem word from the cursor. The word passes when
            // the check ran to the end of the text or stopped at a later word.
            return (result & SpellingSession.END_OF_TEXT_RSLT) != 0 || parser.getCursor() > offset;
        }

        public void caretUpdate(CaretEvent ce) {
            // A caret move only matters while a range is pending, such as the caret word held back
            // by the last check.
            if (_dirtyStart != null)
                _scheduleCheck();
        }

        public void changedUpdate(DocumentEvent e) {
            // attribute changes leave the words as they are
        }

        public void insertUpdate(DocumentEvent e) {
            _noteEdit(e.getOffset(), e.getOffset() + e.getLength());
        }

        public void removeUpdate(DocumentEvent e) {
            // A removal leaves an empty range at its offset, widened to the surrounding words when
            // checked.
            _noteEdit(e.getOffset(), e.getOffset());
        }

        /**
         * Fills the menu for the misspelled word at the point the caller gives as posStart, posEnd
         * (x, y in the component): up to crLoc suggestions, each replacing the word, or a disabled
         * item labelled langLabel when there are none; then the item input ("Learn", action
         * command lang) that adds the word to the user dictionary.
         * @return whether there is a misspelled word at the point
         */
        public boolean fillPopupMenu(JPopupMenu poppu, int posStart, int posEnd, int crLoc,
                                     String input, String lang, String langLabel) {
            final _MisspelledWord mw = _misspelledWordAt(new Point(posStart, posEnd));
            if (mw == null)
                return false;
            // The capacity is at least 1 because crLoc may be zero or negative; the loop still
            // adds no more than crLoc items.
            SuggestionSet suggestions = new SuggestionSet(Math.max(1, crLoc));
            _session.suggest(mw.word, _session.getMinSuggestDepth(), _session.getComparator(), suggestions);
            for (int i = 0; i < suggestions.size() && i < crLoc; i++) {
                final String replacement = suggestions.wordAt(i);
                JMenuItem item = new JMenuItem(replacement);
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        _replaceMisspelledWord(mw, replacement);
                    }
                });
                poppu.add(item);
            }
            // The disabled item shows only when nothing was suggested, not when crLoc left
            // suggestions out.
            if (suggestions.size() == 0) {
                JMenuItem none = new JMenuItem(langLabel);
                none.setEnabled(false);
                poppu.add(none);
            }
            poppu.addSeparator();
            JMenuItem learn = new JMenuItem(input);
            learn.setActionCommand(lang);
            learn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    _learn(mw.word);
                }
            });
            poppu.add(learn);
            return true;
        }

        public JPopupMenu createPopupMenu(int posStart, int posEnd, int crLoc,
                                          String input, String lang, String langLabel) {
            JPopupMenu retVal = new JPopupMenu();
            fillPopupMenu(retVal, posStart, posEnd, crLoc, input, lang, langLabel);
            return retVal;
        }

        public boolean isInMisspelledWord(Point pt) {
            return _misspelledWordAt(pt) != null;
        }

        /**
         * Takes the marks off and checks the whole text again (unless stopped).
         */
        public void recheckAll() {
            if (_textComp == null)
                return;
            _removeAllMarks();
            _dirtyStart = null;
            _dirtyEnd = null;
            // While stopped, marks are taken off but nothing is checked until resume().
            if (!_isStopped)
                _checkRange(0, _document.getLength(), -1);
        }

        public void removeMisspelledWord(int offset) {
            for (Iterator i = _misspelledWords.iterator(); i.hasNext();) {
                _MisspelledWord mw = (_MisspelledWord) i.next();
                if (mw.contains(offset)) {
                    _textComp.getHighlighter().removeHighlight(mw.highlightTag);
                    i.remove();
                }
            }
        }

        public void resume() {
            if (_isStopped) {
                _isStopped = false;
                recheckAll();
            }
        }

        public void setUserDictionary(EditableLexicon elex) {
            _userDictionary = elex;
        }

        public void setZigZagColor(Color inColor) {
            _zigZagColor = inColor;
            // The repaint redraws the underlines in the new colour.
            if (_textComp != null)
                _textComp.repaint();
        }

        public Color getZigZagColor() {
            return _zigZagColor;
        }

        /**
         * Edits are still noted while stopped, and checked after resume() by recheckAll().
         */
        public void stop() {
            _isStopped = true;
        }

        //------------------------------------------------------ private

        private JTextComponentWordParser _newParser() {
            return new JTextComponentWordParser(_textComp,
                                                _session.getOption(SpellingSession.SPLIT_HYPHENATED_WORDS_OPT),
                                                false);
        }

        /**
         * Widens the range edited since the last check and checks it once the Swing event is over.
         */
        private void _noteEdit(int start, int end) {
            try {
                // The new range is joined with the pending one. Example: pending 5 to 9 plus an
                // insert at 20 to 23 gives 5 to 23. As Positions, both ends shift with later
                // edits.
                int s = (_dirtyStart == null) ? start : Math.min(start, _dirtyStart.getOffset());
                int e = (_dirtyEnd == null) ? end : Math.max(end, _dirtyEnd.getOffset());
                _dirtyStart = _document.createPosition(s);
                _dirtyEnd = _document.createPosition(e);
            }
            catch (BadLocationException ble) {
                // With no range, the queued run finds _dirtyStart null and checks nothing.
                _dirtyStart = null;
                _dirtyEnd = null;
            }
            _scheduleCheck();
        }

        private void _scheduleCheck() {
            // At most one check is queued however many events arrive. The flag is cleared before
            // checking, so an event during the check queues another.
            if (_isCheckPending)
                return;
            _isCheckPending = true;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    _isCheckPending = false;
                    _checkDirtyRange();
                }
            });
        }

        /**
         * Checks the words of the edited range, widened to whole words; the word the caret is in
         * or at the end of stays to be checked when the caret leaves it.
         */
        private void _checkDirtyRange() {
            if (_textComp == null || _dirtyStart == null || _isStopped)
                return;
            int start = _dirtyStart.getOffset();
            int end = _dirtyEnd.getOffset();
            String text;
            try {
                text = _document.getText(0, _document.getLength());
            }
            catch (BadLocationException ble) {
                return;
            }
            start = Math.min(start, text.length());
            end = Math.min(Math.max(end, start), text.length());
            // The range is widened to whitespace so partly edited words are checked whole. In "the
            // quik fox", an insert from 6 to 7 widens to 4 to 8, the word "quik".
            while (start > 0 && !Character.isWhitespace(text.charAt(start - 1)))
                start--;
            while (end < text.length() && !Character.isWhitespace(text.charAt(end)))
                end++;
            int caret = _textComp.getCaretPosition();
            int caretWordStart = caret;
            while (caretWordStart > 0 && !Character.isWhitespace(text.charAt(caretWordStart - 1)))
                caretWordStart--;
            int caretWordEnd = caret;
            while (caretWordEnd < text.length() && !Character.isWhitespace(text.charAt(caretWordEnd)))
                caretWordEnd++;
            // A caret between two whitespace characters has an empty word, and nothing is held
            // back.
            boolean caretInRange = caretWordEnd > caretWordStart && caret >= start && caret <= end;
            // The list is copied because removeMisspelledWord changes it during the walk.
            for (Iterator i = new ArrayList(_misspelledWords).iterator(); i.hasNext();) {
                _MisspelledWord mw = (_MisspelledWord) i.next();
                int s = mw.start.getOffset();
                // && binds tighter than ||. A mark goes when it overlaps the checked range, or
                // when the text at its place is no longer its word. _textAt gives null for a place
                // out of range, and equals(null) is false, so that mark goes too.
                if (s + mw.length > start && s < end || !mw.word.equals(_textAt(s, mw.length)))
                    removeMisspelledWord(s);
            }
            _dirtyStart = null;
            _dirtyEnd = null;
            // The caret's word is left out so a word still being typed is not marked.
            _checkRange(start, end, caretInRange ? caretWordStart : -1);
            // The caret word becomes the pending range again, so the next caret move or edit
            // checks it once the caret has left it.
            if (caretInRange) {
                try {
                    _dirtyStart = _document.createPosition(caretWordStart);
                    _dirtyEnd = _document.createPosition(caretWordEnd);
                }
                catch (BadLocationException ble) {
                    // the caret word is checked with the next edit
                }
            }
        }

        /**
         * Marks the problem words that start from start up to end, leaving out the word starting at
         * skipOffset.
         */
        private void _checkRange(int start, int end, int skipOffset) {
            JTextComponentWordParser parser = _newParser();
            parser.setCursor(start);
            StringBuffer replWord = new StringBuffer();
            while (parser.hasMoreElements() && parser.getCursor() < end) {
                int result = _session.check(parser, replWord);
                // End of text means no more problem words follow.
                if ((result & SpellingSession.END_OF_TEXT_RSLT) != 0)
                    break;
                int offset = parser.getCursor();
                String word = parser.getWord();
                // A word starting at or past end belongs outside this range.
                if (offset >= end || word == null)
                    break;
                if (offset != skipOffset) {
                    try {
                        addMisspelledWord(word, offset);
                    }
                    catch (BadLocationException ble) {
                        break;
                    }
                }
                // Without moving on, the next check would stop at the same word again.
                parser.nextWord();
            }
        }

        private String _textAt(int offset, int length) {
            try {
                return _document.getText(offset, length);
            }
            catch (BadLocationException ble) {
                return null;
            }
        }

        private _MisspelledWord _misspelledWordAt(Point pt) {
            if (_textComp == null)
                return null;
            // The point is turned into an offset, and the mark containing it is found.
            int offset = _textComp.viewToModel2D(pt);
            for (Iterator i = _misspelledWords.iterator(); i.hasNext();) {
                _MisspelledWord mw = (_MisspelledWord) i.next();
                if (mw.contains(offset))
                    return mw;
            }
            return null;
        }

        private void _replaceMisspelledWord(_MisspelledWord mw, String replacement) {
            if (_textComp == null || !_textComp.isEditable())
                return;
            int offset = mw.start.getOffset();
            // Nothing is replaced once the text at the mark is no longer the marked word, or the
            // component is read only.
            if (!mw.word.equals(_textAt(offset, mw.length)))
                return;
            // The mark goes first; the replacing edit then schedules a check of the new word.
            removeMisspelledWord(offset);
            JTextComponentWordParser parser = _newParser();
            parser.setCursor(offset);
            parser.replaceWord(replacement);
        }

        /**
         * Adds the word to the user dictionary (by default the session's own, which is kept in the
         * server preferences) and checks the text again.
         */
        private void _learn(String word) {
            // A set user dictionary is used first, then the session's temporary lexicon; with
            // neither, learning does nothing.
            EditableLexicon dictionary = (_userDictionary != null) ? _userDictionary : _session.getTempLexicon();
            if (dictionary == null)
                return;
            try {
                dictionary.addWord(word);
            }
            catch (IOException ioe) {
                // A failed add leaves all marks as they are.
                ioe.printStackTrace();
                return;
            }
            // recheckAll drops every mark and checks again, so other places of the learned word
            // lose their marks too.
            recheckAll();
        }

        private void _removeAllMarks() {
            for (Iterator i = _misspelledWords.iterator(); i.hasNext();) {
                _MisspelledWord mw = (_MisspelledWord) i.next();
                if (_textComp != null)
                    _textComp.getHighlighter().removeHighlight(mw.highlightTag);
            }
            _misspelledWords.clear();
        }

        /**
         * Draws a zig-zag line under the marked text in the checker's colour.
         */
        private class _ZigZagPainter extends javax.swing.text.LayeredHighlighter.LayerPainter {
            public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c) {
                // painted per view in paintLayer
            }

            public Shape paintLayer(Graphics g, int offs0, int offs1, Shape bounds, JTextComponent c, View view) {
                Rectangle r;
                try {
                    // Bounds of the marked run within this view; a run spanning several views is
                    // painted piece by piece.
                    Shape shape = view.modelToView(offs0, Position.Bias.Forward, offs1, Position.Bias.Backward, bounds);
                    r = (shape instanceof Rectangle) ? (Rectangle) shape : shape.getBounds();
                }
                catch (BadLocationException ble) {
                    return null;
                }
                // Drawing on a copy keeps the colour and stroke off the caller's Graphics.
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setColor(_zigZagColor);
                g2.setStroke(new BasicStroke(1f));
                // The line sits 2 px above the bottom of the text box.
                int y = r.y + r.height - 2;
                GeneralPath path = new GeneralPath();
                path.moveTo(r.x, y);
                // Steps are 2 px wide and alternate between y - 1 and y + 1. For x 10 and width 5,
                // the path runs through (12, y-1), (14, y+1) and (15, y-1).
                for (int x = r.x, up = 1; x < r.x + r.width; x += 2, up = -up)
                    path.lineTo(Math.min(x + 2, r.x + r.width), y - up);
                g2.draw(path);
                g2.dispose();
                // The returned rectangle is the area painted.
                return r;
            }
        }
    }
}
