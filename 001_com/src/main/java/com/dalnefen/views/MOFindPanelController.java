/*
 * Connects a find/replace panel to a text component: it searches the component's document (or a
 * document set explicitly), selects matches, replaces the selection or every match, and shows
 * results in the panel's status label. Each search builds a new DocumentSearcher, which streams
 * document text through a CircularCharBuffer in the search direction and returns the offset of the
 * next match or -1. The panel is created or wired lazily, exactly once, by getFindPanel, and the
 * constructor then loads checkbox, mode and history state from preferences. After finds and
 * replaces, the typed words go into history combo models and the panel state is written back to
 * preferences.
 */
package com.dalnefen.views;

import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.util.MOStringUtilities;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * The strings handed to MOResponderAction in getFindPanel ("replaceAll", "replace",
 * "replaceAndFind") are the names of this class's public action methods taking one Object sender,
 * so renaming one of those methods means changing the string too.
 */
public class MOFindPanelController extends MOUIRealmOwner
  implements MOResponderInterface, MOMessageValidationInterface {
  public static final String FIND_REPLACE_PREFS_NODE = "findreplace";
  public static final String NOT_FOUND_TEXT = "Not found";
  public static final String REPLACED_TEXT = "replaced";
  /**
   * Search code only tests direction < 0 for backward, so any value of zero or above searches
   * forward.
   */
  public static final int BACKWARD_DIRECTION = -1;
  public static final int FORWARD_DIRECTION = 1;

  /**
   * Passing null makes _init call createFindPanel while this object is still being constructed, so
   * an override of createFindPanel runs before any subclass fields are initialized.
   */
  public MOFindPanelController(MOUIRealm uiRealm) {
    super(uiRealm);
    _init(null);
  }
  
  public MOFindPanelController(MOUIRealm uiRealm, MOFindPanel findPanel) {
    super(uiRealm);
    _init(findPanel);
  }

  /**
   * An explicitly set document wins; otherwise the text component's current document is used, and
   * the result is null when neither is set.
   */
  public Document getSearchDocument() {
    Document retVal = _searchDoc;
    if (retVal == null) {
      JTextComponent textComp = getTextComponent();
      if (textComp != null) {
        retVal = textComp.getDocument();
      }
    }
    return retVal;
  }
  public void setSearchDocument(Document doc) {_searchDoc = doc;}

  public JTextComponent getTextComponent() {return _targetComp;}
  /**
   * Only stores the reference; while it is null, findNext, findPrevious, replace and replaceAll
   * return without doing anything.
   */
  public void setTextComponent(JTextComponent targetComp) {
    if (_targetComp != targetComp) {
      if (_targetComp != null) {
      }
      _targetComp = targetComp;
    }
  }

  /**
   * Returns the panel given to the constructor or one built by createFindPanel, wiring its
   * buttons, key bindings and delegate on the first call only.
   */
  public MOFindPanel getFindPanel() {
    // The flag is set before wiring, so the nested getFindPanel call from configureKeyBindings
    // returns the panel at once instead of wiring it again; it also stays set when createFindPanel
    // returns null, so later calls return null without retrying.
    if (!_isFindPanelInitialized) {
      _isFindPanelInitialized = true;
      MOFindPanel p = _findPanel;
      if (p == null) {
        p = createFindPanel();  // virtual
        if (p != null) {
          _findPanel = p;
        } else {
          return null;
        }
      }
      // setAction replaces whatever action each replace button had, routing clicks to the method
      // named by the string.
      p.getReplaceAllButton().setAction(
        new MOResponderAction(
          p.getReplaceAllButton(), "replaceAll", 
          this
        )
      );
      p.getReplaceButton().setAction(
        new MOResponderAction(
          p.getReplaceButton(), "replace",
          this
        )
      );
      p.getReplaceAndFindButton().setAction(
        new MOResponderAction(
          p.getReplaceAndFindButton(), "replaceAndFind",
          this
        )
      );
      // Previous and Next use plain listeners instead, which look the panel up again when clicked
      // rather than capturing p.
      p.getPreviousButton().addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent ae) {
            findPrevious(getFindPanel().getPreviousButton());
          }
        }
      );
      p.getNextButton().addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent ae) {
            findNext(getFindPanel().getNextButton());
          }
        }
      );
      configureKeyBindings();

      p.setDelegate(this);
    }
    return _findPanel;
  }

  /**
   * Returns -1 both when nothing matches and when the document throws BadLocationException; a new
   * searcher is built per call, so no position carries over between calls.
   */
  public int findDocumentOffsetOfNextMatchInDirection(
    String findText, int fromOffset, int direction,
    boolean shouldIgnoreCase, boolean shouldWrap,
    boolean mustStartWithFlag, boolean mustEndWithFlag
  ) {
    int retVal = -1;
    try {
      DocumentSearcher searcher = getDocumentSearcherWithConfiguration(
        getSearchDocument(),
        findText,
        fromOffset,
        direction,
        shouldIgnoreCase,
        shouldWrap,
        mustStartWithFlag,
        mustEndWithFlag
      );
      retVal = searcher.getOffsetOfNextMatch();
    } catch (BadLocationException ble) {
      ble.printStackTrace();
    }
    return retVal;
  }

  /**
   * Clears the status line first, then needs a text component and non-empty find text; a hit
   * selects the range [offset, offset + length), so finding "cat" at 12 selects 12 to 15.
   */
  public boolean highlightNextMatchInDirection(
    String findText, int fromOffset, int direction,
    boolean shouldIgnoreCase, boolean shouldWrap,
    boolean mustStartWithFlag, boolean mustEndWithFlag
  ) {
    boolean retVal = false;
    showMessage("");
    JTextComponent textComp = getTextComponent();
    if ( (textComp != null) && (findText != null) && (findText.length() != 0) ) {
      int foundOffset = findDocumentOffsetOfNextMatchInDirection(
        findText, fromOffset, direction, shouldIgnoreCase, shouldWrap,
        mustStartWithFlag, mustEndWithFlag
      );
      if (foundOffset >= 0) {
        textComp.select(foundOffset, foundOffset+findText.length());
        retVal = true;
      }
      // History and preferences are updated whether or not a match was found.
      MOFindPanel fp = getFindPanel();
      addWordToHistory(findText, fp.getFindField());
      storeFindPanelStateToPrefs(fp, getFindPanelPrefs());
    }
    return retVal;
  }

  /**
   * Find modes: STARTS_WITH_FIND_MODE means the match must start a word, and FULL_WORD_FIND_MODE
   * means it must also end one (whole word). Any other value means a plain substring match. The
   * same mapping appears in replaceAll and in the prefs load/store methods, so all of them must
   * change together.
   */
  public boolean performFindInDirection(
    int direction, int fromOffset,
    boolean shouldWrapAround
  ) {
    MOFindPanel fp = getFindPanel();
    // Commits any text still being typed in the focused find combo before the panel's find text is
    // read.
    notifyFieldAcceptForComboBox(fp.getFindField());
    int findMode = fp.getSelectedFindMode();
    boolean startsWithFlag = (findMode == MOFindPanel.STARTS_WITH_FIND_MODE) || (findMode == MOFindPanel.FULL_WORD_FIND_MODE);
    boolean mustEndWithFlag = (findMode == MOFindPanel.FULL_WORD_FIND_MODE);
    return highlightNextMatchInDirection(
      fp.getFindText(), fromOffset, direction,
      fp.shouldIgnoreCase(), shouldWrapAround,
      startsWithFlag, mustEndWithFlag
    );
  }
  /**
   * Replaces the current selection and does nothing when the selection is empty; for example,
   * selection 4 to 7 replaced by "xy" removes three characters at 4, inserts at 4, and leaves the
   * caret at 6.
   */
  public void performReplaceWithText(String replaceText) {
    JTextComponent textComp = getTextComponent();    
    if (textComp != null) {
      Caret caret = textComp.getCaret();
      int fromOffset = Math.min(caret.getMark(),caret.getDot());
      int toOffset = Math.max(caret.getMark(),caret.getDot());
      if (fromOffset < toOffset) {
        Document doc = textComp.getDocument();
        try {
        // The remove and insert are two separate document edits, and replaceText must not be null;
        // replace substitutes "" for null before calling here.
        doc.remove(fromOffset, toOffset-fromOffset);
        doc.insertString(fromOffset, replaceText, null);
          fromOffset += replaceText.length();
          // Collapsing the caret to the end of the inserted text is what lets replaceAndFind
          // continue searching after the replacement.
          textComp.select(fromOffset, fromOffset);
        } catch (BadLocationException ble) {
          Toolkit.getDefaultToolkit().beep();
          ble.printStackTrace();
        }
      }
    }
  }

  /**
   * Returns the number of replacements. A null find text yields 0, and a null replacement means
   * deletion. The search never wraps, and it resumes after the inserted text so the replacement
   * itself is not searched. For example, replacing "a" with "aa" in "aXa" gives matches at 0 and
   * then 3, for a count of 2. The offset > firstOffset test ends the loop if a search ever returns
   * a position before the first replacement, or at it when the replacement text is not empty.
   */
  public int replaceAllMatchesWith(
    String findText, String replaceText,
    boolean shouldIgnoreCase,
    boolean mustStartWithFlag, boolean mustEndWithFlag
  ) {
    if (findText == null) {
      return 0;
    }
    if (replaceText == null) {
      replaceText = "";
    }
    int replaceCount = 0;
    int textLen = findText.length();
    // An empty find text returns 0 without touching the document; otherwise the scan starts at
    // offset 0 regardless of the caret, on the same document the searcher reads.
    if (textLen > 0) {
      Document doc = getSearchDocument();
      try { 
        int offset = 0;
        int firstOffset = -1;
        boolean shouldContinue;
        do {
          shouldContinue = false;
          offset = findDocumentOffsetOfNextMatchInDirection(
            findText, offset, FORWARD_DIRECTION, 
            shouldIgnoreCase, false,
            mustStartWithFlag, mustEndWithFlag
          );
          if ( (offset >= 0) && ( (offset > firstOffset) ||
               ((offset == firstOffset) && (replaceText.length() == 0)) ) ) {
            doc.remove(offset, textLen);
            doc.insertString(offset, replaceText, null);
            replaceCount++;
            if (firstOffset < 0) {
              firstOffset = offset;
            }
            offset += replaceText.length();
            shouldContinue = true;
          }
        } while (shouldContinue);
      } catch (BadLocationException ble) {
        Toolkit.getDefaultToolkit().beep();
        ble.printStackTrace();
      }
    }
    return replaceCount;
  }
  
  // MOMessageValidationInterface
  public boolean validateMessage(String message) {
    boolean retVal = true;
    if (message.equals("findNext") || message.equals("findPrevious")) {
      String findText = getFindPanel().getFindText();
      if ( (findText == null) || (findText.length()==0) ) {
        retVal = false;
      }
    }
    return retVal;
  }
  // actions
  public void findNext(Object sender) {
    JTextComponent textComp = getTextComponent();
    if (textComp != null) {
      Caret caret = textComp.getCaret();
      int fromOffset = Math.max(caret.getMark(),caret.getDot());
      if (!performFindInDirection(FORWARD_DIRECTION, fromOffset, getFindPanel().shouldWrapAround())) {
        showErrorMessage(uiRealm().localizer().localize(this,NOT_FOUND_TEXT));
      }
    }
  }
  /**
   * Uses the earlier end of the selection; a backward search returns matches that end at or before
   * that offset, so the selected match itself is skipped.
   */
  public void findPrevious(Object sender) {
    JTextComponent textComp = getTextComponent();
    if (textComp != null) {
      Caret caret = textComp.getCaret();
      int fromOffset = Math.min(caret.getMark(),caret.getDot());
      if (!performFindInDirection(BACKWARD_DIRECTION, fromOffset, getFindPanel().shouldWrapAround())) {
        showErrorMessage(uiRealm().localizer().localize(this,NOT_FOUND_TEXT));
      }
    }
  }
  /**
   * Replaces whatever is currently selected, whether or not it matches the find text, and records
   * the replace word in history.
   */
  public void replace(Object sender) {
    showMessage("");
    JTextComponent textComp = getTextComponent();
    if (textComp != null) {
      MOFindPanel fp = getFindPanel();
      notifyFieldAcceptForComboBox(fp.getReplaceField());
      String replaceText = fp.getReplaceText();
      if (replaceText == null) {
        replaceText = "";
      }
      performReplaceWithText(replaceText);
      addWordToHistory(replaceText, fp.getReplaceField());
      storeFindPanelStateToPrefs(fp, getFindPanelPrefs());
    }
  }
  /**
   * Reports either "Not found" or the count followed by the localized "replaced" text;
   * addWordToHistory ignores null words, so empty fields add nothing.
   */
  public void replaceAll(Object sender) {
    showMessage("");
    JTextComponent textComp = getTextComponent();
    if (textComp != null) {
      MOFindPanel fp = getFindPanel();
      notifyFieldAcceptForComboBox(fp.getFindField());
      notifyFieldAcceptForComboBox(fp.getReplaceField());
      String findText = fp.getFindText();
      String replaceText = fp.getReplaceText();
      int findMode = fp.getSelectedFindMode();
      boolean startsWithFlag = (findMode == MOFindPanel.STARTS_WITH_FIND_MODE) || (findMode == MOFindPanel.FULL_WORD_FIND_MODE);
      boolean mustEndWithFlag = (findMode == MOFindPanel.FULL_WORD_FIND_MODE);
      int replaceCount = replaceAllMatchesWith(
        findText, replaceText, 
        fp.shouldIgnoreCase(),
        startsWithFlag, mustEndWithFlag
      );
      if (replaceCount == 0) {
        showErrorMessage(uiRealm().localizer().localize(this,NOT_FOUND_TEXT));
      } else {
        showMessage(replaceCount + " " + uiRealm().localizer().localize(this,REPLACED_TEXT));
      }
      addWordToHistory(findText, fp.getFindField());
      addWordToHistory(replaceText, fp.getReplaceField());
      storeFindPanelStateToPrefs(fp, getFindPanelPrefs());
    }
  }
  /**
   * The order matters: replace leaves the caret after the inserted text, and findNext then starts
   * searching from there.
   */
  public void replaceAndFind(Object sender) {
    replace(sender);
    findNext(sender);
  }
  /**
   * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes both keystrokes work while focus is anywhere inside
   * the panel, not only on the panel itself.
   */
  public void configureKeyBindings() {
    JComponent panel = getFindPanel();
    AbstractAction findNextAction = new AbstractAction() {
      public void actionPerformed(ActionEvent ae) {
        AbstractButton b = getFindPanel().getNextButton();
        // Clicking the button rather than calling findNext directly means a disabled or hidden
        // button also disables its shortcut, and the button's own listener does the work.
        if (b.isEnabled() && b.isVisible()) {
          b.doClick();
        }
      }
    };
    AbstractAction findPrevAction = new AbstractAction() {
      public void actionPerformed(ActionEvent ae) {
        AbstractButton b = getFindPanel().getPreviousButton();
        if (b.isEnabled() && b.isVisible()) {
          b.doClick();
        }
      }
    };
    final String findNextMessage = "findNext";
    panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
      getFindNextKeyStroke(), findNextMessage
    );
    final String findPrevMessage = "findPrevious";
    panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
      getFindPreviousKeyStroke(), findPrevMessage
    );
    panel.getActionMap().put(findNextMessage, findNextAction);
    panel.getActionMap().put(findPrevMessage, findPrevAction);
  }
  /**
   * The menu shortcut mask is the platform's menu modifier (Command on macOS, Control elsewhere);
   * previous uses the same key with Shift added.
   */
  public KeyStroke getFindNextKeyStroke() {
    int menuShortcut = 
      Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    return KeyStroke.getKeyStroke(KeyEvent.VK_G, menuShortcut);
  }
  public KeyStroke getFindPreviousKeyStroke() {
    int menuShortcut = 
      Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    return KeyStroke.getKeyStroke(KeyEvent.VK_G, menuShortcut | InputEvent.SHIFT_DOWN_MASK);
  }

  // MOResponderInterface
  public Object nextResponder() {return _nextResponder;}
  public void setNextResponder(Object repsonder) {_nextResponder = repsonder;}

  ///////////////////////////////////////////////////
  // CircularCharBuffer
  protected static class CircularCharBuffer {
    public CircularCharBuffer(Document doc, int capacity) {
      _doc = doc;
      // enforce a minimum capacity; two extra slots are reserved
      if (capacity < 0xfd) {
        capacity = 0xfd;
      }
      _buffer = new char[capacity + 2];
    }

    /**
     * Loads document text into all free slots and returns the next unread document offset: past
     * the last loaded character going forward, or the lowest loaded offset going backward.
     */
    public int fillFromDocumentOffset(int offset, int direction) 
    throws BadLocationException {
      Document doc = _doc;
      int newOffset = offset;
      // The fill never lets _writePos land on _readPos, because that state would read as empty;
      // one slot therefore always stays unused.
      if (_writePos >= _readPos) {
        int freeSpace = _buffer.length - _writePos;
        if (_readPos == 0) {
          freeSpace -= 1;
        }
        if (freeSpace > 0) {
          int nextWritePos = (_writePos+freeSpace) % _buffer.length;
          if (nextWritePos != _readPos) {
            newOffset = _loadFromDocument(doc, offset, freeSpace, direction);
          }
        }
      } else {
        // wrap around case
        int freeSpace = _readPos - _writePos - 1;
        newOffset = _loadFromDocument(doc, offset, freeSpace, direction);
      }
      // When the write index wrapped to 0 during this fill, the free space before _readPos is
      // filled by the recursive call; recursion stops once a load returns its offset unchanged
      // because the buffer is full or the document is exhausted.
      if (newOffset != offset) {
        newOffset = fillFromDocumentOffset(newOffset, direction);
      } else {
        _printBuffer();
      }
      return newOffset;
    }

    /**
     * Drops up to charCount characters from the head, stopping early when the buffer empties, and
     * returns how many were actually dropped.
     */
    public int purgeNumberOfChars(int charCount) {
      int numPurged = 0;
      for (int i = 0; i < charCount; i++) {
        if (_readPos != _writePos) {
          _lastPurged = _buffer[_readPos];
          _readPos = (_readPos + 1) % _buffer.length;
          numPurged++;
        }
        else {
          break;
        }
      }
      _printBuffer();
      return numPurged;
    }

    /**
     * Skips head characters until one equals aChar (lowercased on both sides when ignoring case);
     * the result may leave the buffer empty, and the caller must then refill.
     */
    public int purgeUntilChar(char aChar, boolean ignoreCase) {
      int purgeCount = 0;
      if (ignoreCase) {
        aChar = Character.toLowerCase(aChar);
      }
      while (_readPos != _writePos) {
        char curChar = _buffer[_readPos];
        if (ignoreCase) {
          curChar = Character.toLowerCase(curChar);
        }
        if (curChar == aChar) {
          break;
        }
        // Stores the possibly lowercased character; it is only used for separator tests
        // afterwards.
        _lastPurged = curChar;
        _readPos = (_readPos + 1) % _buffer.length;
        purgeCount++;
      }
      _printBuffer();
      return purgeCount;
    }

    /**
     * Tests, without consuming anything, whether the find text starts at the head; backward scans
     * compare from the text's last character because the buffer holds text reversed. Running out
     * of buffered characters counts as no match, so callers fill before testing.
     */
    public boolean isMatchAtBufferHead(
      String findText, int direction, boolean ignoreCase,
      boolean mustStartWithFlag, boolean mustEndWithFlag
    ) {
      char[] findChars = findText.toCharArray();
      int curReadPos = _readPos;
      int i = 0;
      char fChar;
      for (i = 0; i < findChars.length; i++) {
        if (curReadPos != _writePos) {
          if (direction < 0) {
            fChar = findChars[findChars.length - i - 1];
          } else {
            fChar = findChars[i]; 
          }
          if (ignoreCase) {
            fChar = Character.toLowerCase(fChar);
          }
          char buffChar = _buffer[curReadPos];
          if (ignoreCase) {
            buffChar = Character.toLowerCase(buffChar);
          }
          if (buffChar != fChar) {
            break;
          }
          curReadPos = (curReadPos + 1) % _buffer.length;
        }
        else {
          break;
        }
      }
      // Word-boundary checks map to scan order: the character before the match in the document is
      // _lastPurged when scanning forward but the character past the match in the buffer when
      // scanning backward, and the character after the match is the reverse.
      if (i == findChars.length) {
        if (mustStartWithFlag) {
          // check that the character 1 preceding 
          // this is a separator char
          if (direction < 0) {
            char charBefore = _lookAheadNumChars(findChars.length+1);
            // A 0 from the look-ahead means the buffer holds nothing past the match and is treated
            // as a boundary.
            if ( (charBefore > 0) && !_isSeparatorChar(charBefore) ) {
              return false;
            }
          } else {
            if (!_isSeparatorChar(_lastPurged)) {
              return false;
            }
          }
        }
        if (mustEndWithFlag) {
          // check that the character following the match is a separator char
          if (direction < 0) {
            if (!_isSeparatorChar(_lastPurged)) {
              return false;
            }
          } else {
            char charAfter = _lookAheadNumChars(findChars.length+1);
            if ( (charAfter > 0) && !_isSeparatorChar(charAfter) ) {
              return false;
            }
          }
        }
        return true;
      }
      return false;
    }

    /**
     * Character 0 stands for the document edge or an empty buffer, so it always counts as a
     * separator.
     */
    private boolean _isSeparatorChar(char aChar) {
      return ( (aChar == 0) || MOStringUtilities.isWhitespaceChar(aChar) );
    }

    /**
     * Copies up to numChars characters next to offset, clamped to the document, and returns the
     * moved offset; backward, offset 10 with 4 slots reads offsets 6 to 9, writes 9, 8, 7, 6 in
     * that order, and returns 6. Forward, offset 10 with 4 slots in a 12-character document reads
     * only 10 and 11 and returns 12.
     */
    private int _loadFromDocument(
      Document doc, int offset, int numChars, int direction
    ) throws BadLocationException {
      if (numChars <= 0) {
        return offset;
      }
      int docLen = doc.getLength();
      if (direction < 0) {
        if (numChars > offset) {
          numChars = offset;
        }
        if (numChars > 0) {
          _lastOffset = offset - numChars;
          char[] text = doc.getText(_lastOffset, numChars).toCharArray();
          for (int i = text.length - 1; i >= 0; i--) {
            _buffer[_writePos] = text[i];
            _writePos = (_writePos + 1) % _buffer.length;
          }
          offset -= numChars;
        }
      } else {
        if (offset + numChars > docLen) {
          numChars = (docLen-offset);
        }
        if (numChars > 0) {
          _lastOffset = offset + numChars - 1;
          char[] text = doc.getText(offset, numChars).toCharArray();
          for (int i = 0; i < text.length; i++) {
            _buffer[_writePos] = text[i];
            _writePos = (_writePos + 1) % _buffer.length;
          }
          offset += numChars;
        }
      }
      return offset;
    }

    /**
     * Returns the numChars-th buffered character counting the head as 1, or 0 if fewer are
     * buffered; for a 3-character match, 4 yields the first character after it.
     */
    private char _lookAheadNumChars(int numChars) {
      char retVal = 0;
      int curReadPos = _readPos;
      char lastChar = 0;
      int i;
      for (i = 0; i < numChars; i++ ) {
        if (curReadPos != _writePos) {
          lastChar = _buffer[curReadPos];
          curReadPos = (curReadPos + 1) % _buffer.length;
        } else {
          break;
        }
      }
      if (i == numChars) {
        retVal = lastChar;
      }
      return retVal;
    }

    private void _printBuffer() {
    }

    private static final boolean DEBUG = false;
    private char[] _buffer;
    private Document _doc;
    private int _lastOffset = -1;
    private int _writePos = 0;
    private int _readPos = 0;
    /**
     * Character just behind the head in scan order, used as the match's leading boundary going
     * forward and trailing boundary going backward; DocumentSearcher seeds it before each pass.
     */
    private char _lastPurged = 0;
  }
  ///////////////////////////////////////////////////
  // DocumentSearcher
  protected class DocumentSearcher {
    public DocumentSearcher(
      Document doc, String findText,
      int fromOffset, int direction,
      boolean ignoreCase, boolean shouldWrap,
      boolean mustStartWithFlag, boolean mustEndWithFlag
    ) {
      if (findText == null) {
        findText = "";
      }
      _text = findText;
      _direction = direction;
      _doc = doc;
      _ignoreCaseFlag = ignoreCase;
      _curOffset = fromOffset;
      _mustEndWithFlag = mustEndWithFlag;
      _startWithFlag = mustStartWithFlag;
      _wrapFlag = shouldWrap;
      _charBuffer = new CircularCharBuffer(doc, findText.length());
    }

    public Document getDocument() {return _doc;}
    public String getTextToFind() {return _text;}
    public int getDirection() {return _direction;}
    public boolean shouldIgnoreCase() {return _ignoreCaseFlag;}
    public boolean shouldStartWith() {return _startWithFlag;}
    public boolean shouldMatchFullWords() {return _mustEndWithFlag;}
    public boolean shouldWrap() {return _wrapFlag;}
    public int getCurrentOffset() {return _curOffset;}

    /**
     * Returns the document offset where the match starts, or -1 when the text is empty or nothing
     * matches; with wrapping, a failed pass that reaches the document edge restarts once from the
     * opposite end.
     */
    public int getOffsetOfNextMatch() throws BadLocationException {
      int retVal = -1;
      if ( (_text != null) && (_text.length() != 0) ) {
        // Backward: offset is the document position just past the head character and _curOffset
        // the lowest loaded position; in "xabx" searching "ab" from 4, the head 'x' is purged
        // (offset 3), the head now reads "ba", and the result is 3 - 2 = 1.
        if (_direction < 0) {
          char firstCharToMatch = _text.charAt(_text.length()-1);
          int docLen = _doc.getLength();
          int offset;
          // wrap around at most once
          int wrapCount = -1;
          do {
            wrapCount++;
            if (wrapCount > 0) {
              _curOffset = docLen;
            }
            offset = _curOffset;
            // At the document end there is no character after the start position, so 0 is used,
            // which counts as a word boundary.
            _charBuffer._lastPurged = (_curOffset < docLen) ? _doc.getText(_curOffset, 1).charAt(0) : 0;
            do {
              _curOffset = _charBuffer.fillFromDocumentOffset(_curOffset, _direction);
              int purgeCount = _charBuffer.purgeUntilChar(firstCharToMatch, _ignoreCaseFlag);
              if (purgeCount > 0) {
                offset -= purgeCount;
                // Purging freed buffer space, so more text is loaded before the match test
                // whenever document text remains.
                if (_curOffset < offset) {
                  _curOffset = _charBuffer.fillFromDocumentOffset(_curOffset, _direction);
                }
              }
              if (_charBuffer.isMatchAtBufferHead(
                _text, _direction, _ignoreCaseFlag,
                _startWithFlag, _mustEndWithFlag
              )) {
                int matchLen = _text.length();
                retVal = offset - matchLen;
                offset -= _charBuffer.purgeNumberOfChars(matchLen);
              }
              else if (purgeCount == 0) {
                offset -= _charBuffer.purgeNumberOfChars(1);
              }
            } while ( (retVal < 0) && (offset > 0) );
          } while ( (retVal < 0) && (offset == 0) && _wrapFlag && (wrapCount == 0) );
        }
        else {
          // Forward: _curOffset is the document position of the head and offset the position past
          // the loaded text; in "xabx" searching "ab" from 0, purging 'x' moves _curOffset to 1,
          // where the match is found and returned.
          char firstCharToMatch = _text.charAt(0);
          int docLen = _doc.getLength();
          int offset;
          // wrap around at most once
          int wrapCount = -1;
          do {
            wrapCount++;
            if (wrapCount > 0) {
              _curOffset = 0;
            }
            offset = _curOffset;
            // Seeds the leading-boundary character with the one before the start offset, or 0 at
            // the document start, including after a wrap to 0.
            _charBuffer._lastPurged = (_curOffset > 0) ? _doc.getText(_curOffset-1, 1).charAt(0) : 0;
            do {
              offset = _charBuffer.fillFromDocumentOffset(offset, _direction);
              int purgeCount = _charBuffer.purgeUntilChar(firstCharToMatch, _ignoreCaseFlag);
              if (purgeCount > 0) {
                _curOffset += purgeCount;
                if (_curOffset < offset) {
                  offset = _charBuffer.fillFromDocumentOffset(offset, _direction);
                }
              }
              if (_charBuffer.isMatchAtBufferHead(
                _text, _direction, _ignoreCaseFlag,
                _startWithFlag, _mustEndWithFlag
              )) {
                retVal = _curOffset;
                int matchLen = _text.length();
                _curOffset += _charBuffer.purgeNumberOfChars(matchLen);
              }
              else if (purgeCount == 0) {
                _curOffset += _charBuffer.purgeNumberOfChars(1);
              }
            } while ( (retVal < 0) && (_curOffset < docLen) );
          } while ( (retVal < 0) && (_curOffset == docLen) && _wrapFlag && (wrapCount == 0) );
        }
      }
      return retVal;
    }

    /**
     * Mixes every setting plus the current offset, and equals compares the same fields; because
     * getOffsetOfNextMatch moves _curOffset, both results change as a search runs.
     */
    public int hashCode() {
      int retVal = _doc.hashCode();
      retVal ^= _text.hashCode();
      retVal ^= _direction;
      retVal ^= (_ignoreCaseFlag ?  0x10 : 0);
      retVal ^= (_wrapFlag ?        0x20 : 0);
      retVal ^= (_mustEndWithFlag ? 0x40 : 0);
      retVal ^= (_startWithFlag ?   0x80 : 0);
      retVal ^= _curOffset;
      return retVal;
    }
    
    public boolean equals(Object other) {
      boolean retVal = (other == this);
      if (!retVal && other instanceof DocumentSearcher) {
        DocumentSearcher otherSearcher = (DocumentSearcher)other;
        retVal = (
          (otherSearcher.getDirection() == _direction) &&
          (otherSearcher.shouldIgnoreCase() == _ignoreCaseFlag) && 
          (otherSearcher.shouldWrap() == _wrapFlag) &&
          (otherSearcher.shouldStartWith() == _startWithFlag) &&
          (otherSearcher.shouldMatchFullWords() == _mustEndWithFlag) &&
          (otherSearcher.getCurrentOffset() == _curOffset) &&
          (otherSearcher.getTextToFind().equals(_text)) &&
          (otherSearcher.getDocument().equals(_doc))
        );
      }
      return retVal;
    }

    private CircularCharBuffer _charBuffer;
    private int _curOffset = 0;
    private int _direction;
    private Document _doc;
    private boolean _mustEndWithFlag;
    private boolean _ignoreCaseFlag;
    private boolean _startWithFlag;
    private String _text;
    private boolean _wrapFlag;
  }

  ///////////////////////////////////////////////////
  // _WordListComboBoxModel
  private static class _WordListComboBoxModel 
  extends AbstractListModel 
  implements ComboBoxModel {
    
    /**
     * Combo model holding a word history, newest first, with a separate selected item; a null
     * array gives an empty list.
     */
    public _WordListComboBoxModel(String[] words) {
      if (words != null) {
        for (int i = 0; i < words.length; i++) {
          _itemList.add(words[i]);
        }
      }
    }

    /**
     * Reads and clears the change flag, so only the first call after an addition returns true.
     */
    public boolean didChange() {
      boolean retVal = _didChange;
      _didChange = false;
      return retVal;
    }
    /**
     * Ignores null and exact duplicates (String equality, so case matters) and inserts new words
     * at the front.
     */
    public void addWord(String word) {
      if ( (word != null) && (_itemList.indexOf(word) < 0) ) {
        int curSize = _itemList.size();
        int orgSize = curSize;
        // Once the list holds 15 or more words, each new word first removes the last one, so an
        // addition never grows it past 15.
        if ((curSize+1) >= 16) {
          _itemList.remove(curSize-1);
          curSize--;
        }
        _itemList.add(0, word);
        _didChange = true;
        if (orgSize < curSize) {
          fireIntervalAdded(this, orgSize, curSize-1);
        }
        fireContentsChanged(this, 0, curSize-1);
      }
    }
    public String[] getWords() {
      return (String[])_itemList.toArray(new String[_itemList.size()]);
    }

    /**
     * Out-of-range indexes return "" instead of throwing.
     */
    public Object getElementAt(int index) {
      if (index >= _itemList.size()) {
        return "";
      }
      return _itemList.get(index);
    }
    public int getSize() {return _itemList.size();}
    public Object getSelectedItem() {return _selectedItem;}
    public void setSelectedItem(Object item) {_selectedItem = item;}

    private boolean _didChange;
    private List _itemList = new ArrayList(16);
    private Object _selectedItem;
    
  }
  
  // other methods
  protected void addWordToHistory(String word, JComboBox cb) {
    // Casts without checking, so the combo must carry the model that configureFindPanelWithPrefs
    // installs.
    _WordListComboBoxModel model = (_WordListComboBoxModel)cb.getModel();
    model.addWord(word);
  }
  /**
   * Start and end together select full-word mode and start alone selects starts-with; end without
   * start falls back to contains mode. Both combos get fresh history models here.
   */
  protected void configureFindPanelWithPrefs(MOFindPanel fp, MOFindPanelPrefs prefs) {
    fp.getIgnoreCaseCheckBox().setSelected(prefs.shouldIgnoreCase());
    fp.getWrapAroundCheckBox().setSelected(prefs.shouldWrapAround());
    boolean startsWithFlag = prefs.shouldStartWith();
    boolean endsWithFlag = prefs.shouldEndWith();
    if (startsWithFlag && endsWithFlag) {
      fp.setSelectedFindMode(MOFindPanel.FULL_WORD_FIND_MODE);
    }
    else if (startsWithFlag) {
      fp.setSelectedFindMode(MOFindPanel.STARTS_WITH_FIND_MODE);
    }
    else {
      fp.setSelectedFindMode(MOFindPanel.CONTAINS_FIND_MODE);
    }

    JComboBox cb = fp.getFindField();
    cb.setMaximumRowCount(16);
    cb.setModel(new _WordListComboBoxModel(prefs.getFindHistory()));
    cb = fp.getReplaceField();
    cb.setMaximumRowCount(16);
    cb.setModel(new _WordListComboBoxModel(prefs.getReplaceHistory()));
  }
  protected MOFindPanel createFindPanel() {
    return new MOFindPanel(uiRealm());
  }
  /**
   * Created on first use over the "findreplace" child node of the user preferences and reused
   * afterwards.
   */
  protected MOFindPanelPrefs getFindPanelPrefs() {
    if (_findPrefs == null) {
      _findPrefs = new MOFindPanelPrefs(
        uiRealm().preferencesManager().userPreferences().node(
          FIND_REPLACE_PREFS_NODE
      ));
    }
    return _findPrefs;
  }
  /**
   * Only acts when the combo's editor has focus; it runs the editor's "notify-field-accept"
   * action, the standard text-field action that fires its action listeners, so the edited text
   * reaches the combo before it is read.
   */
  protected void notifyFieldAcceptForComboBox(JComboBox cb) {
    if (cb.isEditable()) {
    JComponent editorComp = (JComponent)cb.getEditor().getEditorComponent();
      if (editorComp.hasFocus()) {
        final String notifyFieldAccept = "notify-field-accept";
        Action fieldAcceptAction = editorComp.getActionMap().get(
          notifyFieldAccept
        );
        if (fieldAcceptAction != null) {
          fieldAcceptAction.actionPerformed(null);
        }
      }
    }
  }
  /**
   * Single point where searchers are built, so overriding it changes the searcher used by every
   * find and replace.
   */
  protected DocumentSearcher getDocumentSearcherWithConfiguration(
    Document doc, String findText,
    int fromOffset, int direction,
    boolean shouldIgnoreCase, boolean shouldWrap,
    boolean shouldStartWith, boolean mustEndWithFlag
  ) {
    DocumentSearcher retVal = new DocumentSearcher(
      doc, findText,
      fromOffset, direction,
      shouldIgnoreCase, shouldWrap,
      shouldStartWith, mustEndWithFlag
    );
    return retVal;
  }
  /**
   * Beeps before showing the message.
   */
  protected void showErrorMessage(String message) {
    Toolkit.getDefaultToolkit().beep();
    showMessage(message);
  }
  protected void showMessage(String message) {
    getFindPanel().getStatusMessageLabel().setText(message);
  }
  /**
   * Mirrors configureFindPanelWithPrefs: full-word mode stores start and end, starts-with stores
   * start only, and any other mode stores neither.
   */
  protected void storeFindPanelStateToPrefs(MOFindPanel fp, MOFindPanelPrefs prefs) {
    prefs.setIgnoreCase(fp.getIgnoreCaseCheckBox().isSelected());
    prefs.setWrapAround(fp.getWrapAroundCheckBox().isSelected());
    int findMode = fp.getSelectedFindMode();
    boolean startsWithFlag = false;
    boolean endsWithFlag = false;
    if (findMode == MOFindPanel.FULL_WORD_FIND_MODE) {
      startsWithFlag = true;
      endsWithFlag = true;
    }
    else if (findMode == MOFindPanel.STARTS_WITH_FIND_MODE) {
      startsWithFlag = true;
    }
    prefs.setStartWith(startsWithFlag);
    prefs.setEndWith(endsWithFlag);
    // save runs only when either history list changed; otherwise the flags are set on prefs
    // without calling save.
    boolean flushNow = false;
    // Each check clears that model's change flag, so a history change triggers at most one save.
    if (_didHistoryChange(fp.getFindField())) {
      prefs.setFindHistory(_getWordListFromControl(fp.getFindField()));
      flushNow = true;
    }
    if (_didHistoryChange(fp.getReplaceField())) {
      prefs.setReplaceHistory(_getWordListFromControl(fp.getReplaceField()));
      flushNow = true;
    }
    if (flushNow) {
      try {
        prefs.save();
      } catch (BackingStoreException bse) {
        bse.printStackTrace();
      }
    }
  }
  
  // ivars
  private boolean _criteriaChanged;
  private Object _nextResponder;
  private MOFindPanel _findPanel;
  private MOFindPanelPrefs _findPrefs;
  /**
   * Guards the one-time wiring in getFindPanel.
   */
  private boolean _isFindPanelInitialized;
  private DocumentSearcher _lastSearch;
  /**
   * When set, searches and replaceAll read this document rather than the text component's, while
   * selections still go to the text component.
   */
  private Document _searchDoc;
  private JTextComponent _targetComp;

  // little helpers
  private void _init(MOFindPanel findPanel) {
    // The panel must be stored before getFindPanel runs, so a given panel is wired instead of a
    // new one being created.
    _findPanel = findPanel;
    configureFindPanelWithPrefs(getFindPanel(), getFindPanelPrefs());
  }
  /**
   * Reading the flag clears it.
   */
  private boolean _didHistoryChange(JComboBox cb) {
    _WordListComboBoxModel model = (_WordListComboBoxModel)cb.getModel();
    return model.didChange();
  }
  private String[] _getWordListFromControl(JComboBox cb) {
    _WordListComboBoxModel model = (_WordListComboBoxModel)cb.getModel();
    return model.getWords();
  }
}
