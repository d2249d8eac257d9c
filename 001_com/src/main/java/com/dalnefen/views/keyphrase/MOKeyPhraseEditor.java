/*
 * Provides a Swing text editor in which the document is a run of leaf elements, key phrase atoms,
 * each either a recognized key phrase or text still being typed. A caret change listener and a
 * document listener both keep _activeAtom pointing at the atom under the caret or under the latest
 * edit. Inserts also schedule one deferred auto-completion pass against the key phrase data
 * source. Tab and Shift-Tab move between atoms, double-click reopens a recognized atom for
 * editing, and duplicate checks can block leaving an atom. Construction runs _init, which installs
 * the kit, the document and its listener, the style, key bindings and mouse listener in that
 * order.
 */
package com.dalnefen.views.keyphrase;

import com.dalnefen.views.keyphrase.hierarchy.MOKeyPhraseHierarchyDataSource;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.Element;

public class MOKeyPhraseEditor
extends JEditorPane
implements MOKeyPhraseEditorConstants,
MOKeyPhraseEditorInterface
{
  //instance vars
  private   MOKeyPhraseDataSourceInterface _keyPhraseDataSource;
  /**
   * The atom treated as current; setActiveKeyPhraseAtom clears the editing flag of the previous
   * atom whenever this changes.
   */
  private   MOKeyPhraseAtomInterface _activeAtom;
  /**
   * Non-null only while an auto-completion run is queued on the event thread; later edits retarget
   * it instead of queuing another.
   */
  private   _AutoCompleteInfo _autoCompleteInfo;
  /**
   * Defaults to false, so by default canMoveFromElement refuses to leave an atom whose text
   * duplicates another recognized phrase.
   */
  private   boolean _allowsDups;

  //listeners
  private   _RecognizedSelectionListener _caretListener;
  /**
   * Both listeners are created lazily once and reused, so the instance removed from an old caret
   * or document is the same one that was added.
   */
  private   _DocumentListener _docListener;

  //
  //constructors
  //

  public MOKeyPhraseEditor() {
    super();
    _init();
  }

  /**
   *
   * @return MOKeyPhraseDataSourceInterface
   */
  @Override
 public MOKeyPhraseDataSourceInterface getKeyPhraseDataSource() {
    return _keyPhraseDataSource;
  }

  @Override
  public void setKeyPhraseDataSource(final MOKeyPhraseDataSourceInterface source) {
    // Only a different source is stored; it is also pushed into the current document, and
    // setDocument pushes it into any document installed later.
    if (source != _keyPhraseDataSource) {
      _keyPhraseDataSource = source;
      MOKeyPhraseEditorDocument editorDoc = null;
      Document doc = getDocument();
      if (doc instanceof MOKeyPhraseEditorDocument) {
        editorDoc = (MOKeyPhraseEditorDocument)doc;
      }
      if (editorDoc != null) {
        editorDoc.setKeyPhraseDataSource(source);
      }
    }
  }

  @Override
	public boolean isDuplicateKeyPhrase(final String keyPhraseStr) {
    // A null atom means no element is excluded, so any recognized atom whose text matches ignoring
    // case counts as a duplicate.
    return _isDuplicateKeyPhrase(null, keyPhraseStr);
  }

  @Override
	public boolean shouldAllowDuplicateKeyPhrases() {
    return _allowsDups;
  }

  @Override
	public void setAllowDuplicateKeyPhrases(final boolean allowsDups) {
    _allowsDups = allowsDups;
  }

  @Override
	public MOKeyPhraseAtomInterface getActiveKeyPhraseAtom() {
    return _activeAtom;
  }

  @Override
	public boolean isElementSelected(final Element elem) {
    boolean selected = false;
    if (elem instanceof MOKeyPhraseAtomInterface) {
      MOKeyPhraseAtomInterface atom = (MOKeyPhraseAtomInterface)elem;
      if (atom.isRecognizedKeyPhrase()) {
        Caret caret = getCaret();
        int mark = caret.getMark();
        int dot = caret.getDot();
        // Orders the ends so mark is the lower offset and dot the higher, whichever way the
        // selection was made.
        if (dot < mark) {
          int tmp = dot;
          dot = mark;
          mark = tmp;
        }

        int startOffs = elem.getStartOffset();
        int endOffs = elem.getEndOffset();

        // Selected if either end lies in [start, end) or the selection covers the whole element;
        // for an element 5..10, mark 3 and dot 12 match only the third test.
        if (
            ((dot >= startOffs) && (dot < endOffs)) ||
            ((mark >= startOffs) && (mark < endOffs)) ||
            ((mark <= startOffs) && (dot >= endOffs))
        ) {
          selected = true;
        }

      }
    }
    return selected;
  }

  @Override
	public Color getRecognizedKeyPhraseBackground() {
    // These colours are stored as client properties under fixed keys; a getter returns null until
    // its setter has been called.
    return (Color)getClientProperty("recognizedKeyPhraseBackground");
  }

  @Override
	public void setRecognizedKeyPhraseBackground(final Color c) {
    putClientProperty("recognizedKeyPhraseBackground", c);
  }

  @Override
	public Color getRecognizedKeyPhraseBorder() {
    return (Color)getClientProperty("recognizedKeyPhraseBorder");
  }

  @Override
	public void setRecognizedKeyPhraseBorder(final Color c) {
    putClientProperty("recognizedKeyPhraseBorder", c);
  }

  @Override
	public Color getRecognizedKeyPhraseForeground() {
    return (Color)getClientProperty("recognizedKeyPhraseForeground");
  }

  @Override
	public void setRecognizedKeyPhraseForeground(final Color c) {
    putClientProperty("recognizedKeyPhraseForeground", c);
  }

  @Override
	public Color getRecognizedSelectedKeyPhraseBackground() {
    return (Color)getClientProperty("recognizedSelectedKeyPhraseBackground");
  }

  @Override
	public void setRecognizedSelectedKeyPhraseBackground(final Color c) {
    putClientProperty("recognizedSelectedKeyPhraseBackground", c);
  }

  @Override
	public Color getRecognizedSelectedKeyPhraseBorder() {
    return (Color)getClientProperty("recognizedSelectedKeyPhraseBorder");
  }

  @Override
	public void setRecognizedSelectedKeyPhraseBorder(final Color c) {
    putClientProperty("recognizedSelectedKeyPhraseBorder", c);
  }

  @Override
	public Color getRecognizedSelectedKeyPhraseForeground() {
    return (Color)getClientProperty("recognizedSelectedKeyPhraseForeground");
  }

  @Override
	public void setRecognizedSelectedKeyPhraseForeground(final Color c) {
    putClientProperty("recognizedSelectedKeyPhraseForeground", c);
  }

  //
  // javax.swing.Scrollable
  //
  @Override
	public boolean getScrollableTracksViewportWidth(){
    // Keeps the editor as wide as its viewport so text wraps instead of scrolling horizontally.
    return true;
  }

  //
  //javax.swing.text.JTextComponent
  //

  @Override
	public void setCaret(Caret c){

    // Any caret that is not already an MOKeyPhraseEditorCaret gets wrapped in one; a null caret is
    // passed through unchanged.
    if((c!=null) && (!(c instanceof MOKeyPhraseEditorCaret)))
      c = new MOKeyPhraseEditorCaret(c);

    Caret lastCaret=getCaret();

    // The selection listener is moved from the old caret to the new one so only the installed
    // caret reports changes.
    if(lastCaret!=null)
      lastCaret.removeChangeListener(getRecognizedSelectionListener());

    super.setCaret(c);

    if(c!=null)
      c.addChangeListener(getRecognizedSelectionListener());
  }

  @Override
  public void setDocument(final Document doc) {
    // The document listener is detached from the old document before the swap and attached to the
    // new one, so edits are only reported for the document being shown.
    Document oldDoc = getDocument();
    if (oldDoc != null) {
      oldDoc.removeDocumentListener(getDocumentListener());
    }
    super.setDocument(doc);
    if (doc != null) {
      doc.addDocumentListener(getDocumentListener());
      if (doc instanceof MOKeyPhraseEditorDocument) {
        ((MOKeyPhraseEditorDocument)doc).setKeyPhraseDataSource(getKeyPhraseDataSource());
      }
    }
  }

  @Override
  public void setText(String text) {
    Document doc = getDocument();
    MOKeyPhraseEditorDocument kpDoc = null;
    if (doc instanceof MOKeyPhraseEditorDocument) {
      kpDoc = (MOKeyPhraseEditorDocument)doc;
    }
    // Undo recording is switched off while the whole text is replaced and then restored to its
    // earlier state, so setText itself is not an undoable edit.
    boolean wasUndoEnabled = true;
    if (kpDoc != null) {
      wasUndoEnabled = kpDoc.isUndoEnabled();
      kpDoc.setUndoEnabled(false);
    }
    super.setText(fixIncomingText(text));

    if (kpDoc != null) {
      kpDoc.setUndoEnabled(wasUndoEnabled);
    }
  }

  //
  // protected
  //

  /**
   * Action class to support advancing from one keyphrase
   * element to the next
   */
  protected class AdvanceKeyPhrase
  extends AbstractAction
  {
    /**
     * Collapses the selection to its higher end, keeping any selected text in the document.
     */
    public void advanceToEndOfSelection() {
      Caret c = getCaret();
      int dot = c.getDot();
      int mark = c.getMark();
      if (dot < mark) {
        dot = mark;
      }
      c.setDot(dot);
    }

    /**
     *
     * @param from Element
     */
    public void advanceToNextElementFrom(final Element from) {
      // A blocked move beeps and leaves the caret where it is.
      if (!canMoveFromElement(from)) {
        Toolkit.getDefaultToolkit().beep();
        return;
      }
      Caret c = getCaret();
      Document doc = getDocument();
      // The end offset of from is the first offset of the following leaf, if one exists.
      int nextElemPos = from.getEndOffset();
      Element nextElem = getLeafElementForPosition(nextElemPos);
      int docLen = doc.getLength();
      //from is at the end of the document

      if ((nextElem == null) || (nextElem == from)) {

        //the final element in the document
        Element finalElem = getLeafElementForPosition(docLen);
        MOKeyPhraseAtomInterface finalAtom = null;
        boolean isLastRecognized = false;

        if (finalElem instanceof MOKeyPhraseAtomInterface) {
          finalAtom = (MOKeyPhraseAtomInterface)finalElem;
          isLastRecognized = finalAtom.couldRecognizeKeyPhrase();
        }

        //add a new atom only if the last element could be recognized
        if ((isLastRecognized)) {
          addUnrecognizedElementAtPos(docLen);

          docLen = doc.getLength();
          finalElem = getLeafElementForPosition(docLen);
        }

        // No element was added, so the target becomes one before the final element's end; for a
        // final element 10..15 the target is 14, and a dot at 13 or later passes focus on instead.
        if (finalElem == nextElem) {
          nextElemPos = nextElem.getEndOffset() - 1;
          //if the caret is already at the end of the document,
          //pass the focus on instead of moving the caret
          int curDot = c.getDot();

          if (curDot >= nextElemPos - 1) {
            getFocusTransferComponent().transferFocus();
            return;
          }
        }
      }
      c.setDot(nextElemPos);
      c.setVisible(true);
    }

    /**
     *
     * @param ae ActionEvent
     */
    @Override
 public void actionPerformed(final ActionEvent ae) {
      Caret c = getCaret();
      int dot = c.getDot();
      Element curElem = getLeafElementForPosition(dot);
      if (curElem != null) {
        MOKeyPhraseAtomInterface atom = null;
        if (curElem instanceof MOKeyPhraseAtomInterface) {
          atom = (MOKeyPhraseAtomInterface)curElem;
        }

        // Recognized atoms and non-atom leaves are left directly; an unrecognized atom with a
        // selection, such as the suffix selected by auto-completion, first has the caret moved to
        // the selection's end.
        if ((atom == null) || (atom.isRecognizedKeyPhrase())) {
          advanceToNextElementFrom(curElem);
        } else {
          //editing in progress
          if (c.getMark() == dot) {
            advanceToNextElementFrom(curElem);
          } else {
            advanceToEndOfSelection();
          }
        }
      }
    }
  }

  /**
   * listens for double-clicks on atoms to enter
   * edit mode on them
   */
  protected class EditorMouseListener
  extends MouseAdapter
  {
    /**
     *
     * @param me MouseEvent
     */
    @Override
 public void mouseClicked(final MouseEvent me) {
      // Only a left-button double-click counts; the element is taken at the caret mark.
      if ((me.getClickCount() == 2) && (me.getButton() == MouseEvent.BUTTON1)) {
        int pos = getCaret().getMark();
        final Element activeElem = getLeafElementForPosition(pos);

        Runnable task = new Runnable(){
          @Override
	public void run() {
            startEditingElement(activeElem);
          }
        };
        // Editing starts from the event queue, after the current click has been fully processed.
        SwingUtilities.invokeLater(task);
      }
    }
  }

  /**
   * moves the caret back to the previous
   * element in the document (or selects back to the previous
   * hierarchy separator if hierarchical key phrases are used)
   */
  protected class RetreatKeyPhrase
  extends AbstractAction
  {
    @Override
 public void actionPerformed(final ActionEvent ae) {

      Caret c = getCaret();
      int dot = c.getDot();

      // At the very start of the document Shift-Tab leaves the editor backward instead of moving
      // the caret.
      if (dot == 0) {
        getFocusTransferComponent().transferFocusBackward();
        return;
      }

      int mark = c.getMark();
      if (dot < mark) {
        int tmp = dot;
        dot = mark;
        mark = tmp;
      }

      Element curElem = getLeafElementForPosition(dot);
      if (curElem == null) {
        return;
      }

      MOKeyPhraseAtomInterface atom = null;

      if (curElem instanceof MOKeyPhraseAtomInterface) {
        atom = (MOKeyPhraseAtomInterface)curElem;
      }

      int startOffs = curElem.getStartOffset();

      // In hierarchical mode, inside an unrecognized atom with a selection starting past its
      // start, the selection grows back to the nearest separator before the mark and forward to
      // the element's end.
      if (isHierarhcical() && (mark > startOffs) && (atom != null) && (!atom.isRecognizedKeyPhrase())) {
        atom = (MOKeyPhraseAtomInterface)curElem;
        String text = atom.toString();
        // For atom text "a-b-c" starting at 0 with mark 5, lastIndexOf searches from index 4 and
        // finds 3, so the selection runs from offset 3 to the end; no separator gives 0, selecting
        // the whole atom.
        int sepIndex = text.lastIndexOf(getHierarchySeparator(), mark - startOffs - 1);
        if (sepIndex < 0) {
          sepIndex = 0;
        }
        c.setDot(startOffs + sepIndex);
        c.moveDot(curElem.getEndOffset());
      } else {
        if (!canMoveFromElement(curElem)) {
          Toolkit.getDefaultToolkit().beep();
          return;
        }
        // Offset startOffs - 1 lies in the previous leaf; if that leaf is not an atom, the test
        // below still uses the current element's atom.
        int prevElemPos = startOffs - 1;
        Element prevElem = getLeafElementForPosition(prevElemPos);
        if (prevElem instanceof MOKeyPhraseAtomInterface) {
          atom = (MOKeyPhraseAtomInterface)prevElem;
        }
        // A non-atom, recognized or empty atom gets a plain caret move there; otherwise the
        // selection is extended back from the mark to the current element's start.
        if ((atom == null) || (atom.isRecognizedKeyPhrase())
            || (atom.getKeyPhraseData().toString().length() == 0)) {
          c.setDot(prevElemPos);
        } else {
          c.moveDot(startOffs);
        }
      }
    }
  }

  //
  // templates
  //

  /**
   *
   * @param pos int
   */
  protected void addUnrecognizedElementAtPos(final int pos) {
    Document doc = getDocument();

    try {
      // Inserts a single tab at pos; AdvanceKeyPhrase relies on this to add an element at the end
      // of the document. A bad offset is only printed.
      doc.insertString(pos, "\t", null);
    } catch(BadLocationException ble) {
      ble.printStackTrace();
    }

  }

  /**
   *
   * @param from Element
   * @return boolean
   */
  protected boolean canMoveFromElement(final Element from) {

    //check for dups if set not to allow them
    if (!shouldAllowDuplicateKeyPhrases()) {
      // Only atoms are checked, and the atom itself is excluded from the comparison, so a phrase
      // never counts as its own duplicate.
      if (from instanceof MOKeyPhraseAtomInterface) {
        if (_isDuplicateKeyPhrase((MOKeyPhraseAtomInterface)from, null)) {
          return false;
        }
      }
    }

    return true;
  }

  protected void configureStyle() {
    MOStyleInterface style;
    try {
      // Registers the editor with the style found under this path; on failure the error is printed
      // and the editor keeps its default look.
      style = MOStyleManager.sharedStyleManager().getStyleForPath("textfield.keyphrase");
      style.addComponent(this);
    } catch(MOStyleException se) {
      se.printStackTrace();
    }
  }

  protected void configureKeyBindings() {
    //key bindings
    String advanceKeyPhraseCmd = "advanceKeyPhrase";
    String retreatKeyPhraseCmd = "retreatKeyPhrase";
    // Binds Tab and Shift-Tab, while focused, to the advance and retreat actions.
    InputMap iMap = getInputMap(WHEN_FOCUSED);
    iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), advanceKeyPhraseCmd);
    iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK), retreatKeyPhraseCmd);

    ActionMap aMap = getActionMap();
    aMap.put(advanceKeyPhraseCmd, new AdvanceKeyPhrase());
    aMap.put(retreatKeyPhraseCmd, new RetreatKeyPhrase());

  }

  /**
   *
   * @return EditorMouseListener
   */
  protected EditorMouseListener createEditorMouseListener() {
    return new EditorMouseListener();
  }

  /**
   *
   * @param text String
   * @return String
   */
  protected String fixIncomingText(final String text) {
    // Null passes through; a text made only of one newline, in either line-ending form, becomes
    // empty, while any other text is kept as is.
    if (text == null) {
      return text;
    }

    String fixedText = text;

    if (fixedText.equals("\n") || fixedText.equals("\r\n")) {
      fixedText = "";
    }

    return fixedText;
  }

  /**
   *
   * @return DocumentListener
   */
  protected DocumentListener getDocumentListener() {
    if (_docListener == null) {
      _docListener = new _DocumentListener();
    }
    return _docListener;
  }

  /**
   *
   * @return JComponent
   */
  protected JComponent getFocusTransferComponent() {
    // Steps up through an enclosing viewport and then its scroll pane, so focus transfers move
    // past the whole scroll pane rather than landing on it.
    JComponent comp = this;
    if (comp.getParent() instanceof JViewport) {
      comp = (JComponent)comp.getParent();
      if (comp.getParent() instanceof JScrollPane) {
        comp = (JComponent)comp.getParent();
      }
    }
    return comp;
  }

  /**
   *
   * @return String
   */
  protected String getHierarchySeparator() {
    // Separator used by RetreatKeyPhrase to find the previous level of a hierarchical phrase.
    return "-";
  }

  /**
   *
   * @param pos int
   * @return Element
   */
  protected Element getLeafElementForPosition(final int pos) {
    // Searches from the document's default root for the leaf containing pos.
    return MOMultiElementDocument.getLeafElementForOffsetInElement(pos, getDocument().getDefaultRootElement());
  }

  /**
   *
   * @return ChangeListener
   */
  protected ChangeListener getRecognizedSelectionListener() {
    if (_caretListener == null) {
      _caretListener = new _RecognizedSelectionListener();
    }
    return _caretListener;
  }

  /**
   *
   * @return boolean
   */
  protected boolean isHierarhcical() {
    // Hierarchical only when the data source is a MOKeyPhraseHierarchyDataSource; a null source
    // gives false.
    return getKeyPhraseDataSource() instanceof MOKeyPhraseHierarchyDataSource;
  }

  /**
   *
   * @param elem Element
   */
  protected void handleAutoCompleteForElementLater(final Element elem) {
    // Coalesces edits: the first schedules one runnable, later ones before it runs only change
    // which element it will complete.
    if (_autoCompleteInfo == null) {
      _autoCompleteInfo = new _AutoCompleteInfo(elem);
      SwingUtilities.invokeLater(_autoCompleteInfo);
    } else {
      _autoCompleteInfo.setElement(elem);
    }
  }

  /**
   *
   * @param elem Element
   */
  protected void handleAutoCompleteForElement(final Element elem) {
    MOKeyPhraseAtomInterface atom = null;
    if (elem instanceof MOKeyPhraseAtomInterface) {
      atom = (MOKeyPhraseAtomInterface)elem;
    }

    MOKeyPhraseDataSourceInterface dataSource = getKeyPhraseDataSource();
    // Completion needs a data source and an atom still being typed; recognized atoms are left
    // alone.
    if ((dataSource != null) && (atom != null) && (!atom.isRecognizedKeyPhrase())) {
      MOKeyPhraseDataInterface curData = atom.getKeyPhraseData();
      MOKeyPhraseDataInterface matchData = dataSource.closestMatchForKeyPhrase(curData);
      if (matchData != null) {
        //insert the rest of the match and select it
        String curDataStr = curData.getKeyPhraseString();
        int curDataLen = curDataStr.length();
        String matchStr = matchData.getKeyPhraseString();
        // Assumes the match begins with the typed text: for typed "ap" and match "apple" the
        // suffix "ple" is inserted at start + 2 and offsets start + 2 to start + 5 are selected,
        // so further typing replaces it.
        String complete = matchStr.substring(curDataLen);
        int insertAt = elem.getStartOffset() + curDataLen;
        Document doc = getDocument();
        try {
          doc.insertString(insertAt, complete, null);
          setSelection(insertAt, insertAt + complete.length());
        } catch(BadLocationException ble) {
          ble.printStackTrace();
        }
      }
    }

  }

  /**
   *
   * @param from int
   * @param to int
   */
  protected void setSelection(final int from, final int to) {
    Caret c = getCaret();
    // The mark ends at to and the dot at from, so the caret sits at the start of the selection.
    c.setDot(to);
    c.moveDot(from);
  }

  /**
   *
   * @param atom MOKeyPhraseAtomInterface
   */
  protected void setActiveKeyPhraseAtom(final MOKeyPhraseAtomInterface atom) {
    // Only clears the previous atom's editing flag; callers set the flag on the new atom
    // themselves.
    if (atom != _activeAtom) {
      if (_activeAtom != null) {
        _activeAtom.setEditingInProgress(false);
      }
      _activeAtom = atom;
    }
  }

  /**
   *
   * @param leaf Element
   */
  protected void startEditingElement(final Element leaf) {
    if (!(leaf instanceof MOKeyPhraseAtomInterface)) {
      return;
    }

    MOKeyPhraseAtomInterface atom = (MOKeyPhraseAtomInterface)leaf;

    // Only recognized atoms enter edit mode; the caret goes to one before the element's end
    // offset.
    if (atom.isRecognizedKeyPhrase()) {
      setActiveKeyPhraseAtom(atom);
      atom.setEditingInProgress(true);
      Caret c = getCaret();
      c.setVisible(true);
      c.setDot(leaf.getEndOffset() - 1);
      repaint();
    }
  }

  //
  // privates
  //

  /**
   * runs auto completion later on the event thread
   */
  private class _AutoCompleteInfo
  implements Runnable
  {
    private Element _element;

    public _AutoCompleteInfo(final Element elem) {
      setElement(elem);
    }

    public Element getElement() {
      return _element;
    }

    public void setElement(final Element elem) {
      _element = elem;
    }


    @Override
 public void run() {
      Element elem = getElement();
      // Completion runs before the field is cleared, so the insert made by the completion only
      // retargets this object and queues no second pass.
      handleAutoCompleteForElement(elem);
      _autoCompleteInfo = null;
    }
  }

  /**
   * Define the listener that puts us into edit mode
   * at the insert position/change position of the
   * document.
   */
  private class _DocumentListener
  implements DocumentListener
  {
    public _DocumentListener() {
      super();
    }

    @Override
 public void insertUpdate(final DocumentEvent e) {
      // The offset just past the inserted text finds the leaf that received it.
      int pos = e.getOffset() + e.getLength();
      Element leaf = getLeafElementForPosition(pos);
      _setEditingAt(leaf);
      handleAutoCompleteForElementLater(leaf);
    }

    @Override
 public void removeUpdate(final DocumentEvent e) {
      // A removal only changes the active atom; it does not switch on editing.
      int pos = e.getOffset();
      Element leaf = getLeafElementForPosition(pos);
      if (leaf instanceof MOKeyPhraseAtomInterface) {
        setActiveKeyPhraseAtom((MOKeyPhraseAtomInterface)leaf);
      }
    }

    @Override
 public void changedUpdate(final DocumentEvent e) {
      int pos = e.getOffset() + e.getLength();
      Element leaf = getLeafElementForPosition(pos);
      _setEditingAt(leaf);
      handleAutoCompleteForElementLater(leaf);
    }

    private void _setEditingAt(final Element leaf) {
      if (leaf instanceof MOKeyPhraseAtomInterface) {
        setActiveKeyPhraseAtom((MOKeyPhraseAtomInterface)leaf);
        ((MOKeyPhraseAtomInterface)leaf).setEditingInProgress(true);
      }
    }
  }

  /*
   * Define the listener that tracks the caret and makes the
   * atom at the end of the selection the active one.
   */
  private class _RecognizedSelectionListener
  implements ChangeListener
  {
    public _RecognizedSelectionListener() {
      super();
    }


    @Override
 public void stateChanged(final ChangeEvent ce) {

      Caret caret = getCaret();
      int dot = caret.getDot();
      int mark = caret.getMark();

      _processChangedState(caret, mark, dot);
    }

    private void _processChangedState(final Caret caret,
        int mark,
        int dot) {
      // After ordering, dot is the higher end, so the atom at the end of the selection becomes
      // active; a non-atom leaf makes the active atom null.
      if (dot < mark) {
        int tmp = dot;
        dot = mark;
        mark = tmp;
      }

      Element leaf = getLeafElementForPosition(dot);
      MOKeyPhraseAtomInterface activeAtom = null;

      if (leaf instanceof MOKeyPhraseAtomInterface) {
        activeAtom = (MOKeyPhraseAtomInterface)leaf;
      }

      setActiveKeyPhraseAtom(activeAtom);

    }
  }

  /**
   * common initializations go here to simplify constructors
   */
  private void _init() {
    //set up default kit and document
    setEditorKit(new MOKeyPhraseEditorKit());
    // setDocument also registers the document listener and passes the current data source to the
    // new document.
    setDocument(new MOKeyPhraseEditorDocument());

    configureStyle();
    configureKeyBindings();
    addMouseListener(createEditorMouseListener());
  }

  /**
   *
   * @param from MOKeyPhraseAtomInterface
   * @param optionalKeyPhraseStr String
   * @return boolean
   */
  private boolean _isDuplicateKeyPhrase(final MOKeyPhraseAtomInterface from,
      final String optionalKeyPhraseStr) {
    // With neither an atom nor a string there is nothing to compare, so the result is false.
    if ((from == null) && (optionalKeyPhraseStr == null)) {
      return false;
    }
    String keyPhraseStr = optionalKeyPhraseStr;
    if (keyPhraseStr == null) {
      keyPhraseStr = from.getKeyPhraseData().getKeyPhraseString();
    }

    // The cast requires the installed document to be an MOMultiElementDocument.
    MOMultiElementDocument doc = (MOMultiElementDocument)getDocument();
    int offs = 0;
    Element curElem = doc.getLeafElementForOffset(offs);
    Element prevElem = null;
    // Walks the leaves in order by jumping to each end offset; the loop stops once a lookup
    // returns the same leaf again, which marks the end of the document.
    while (curElem != prevElem) {
      if (curElem != null) {
        if ((curElem instanceof MOKeyPhraseAtomInterface)
            && ((MOKeyPhraseAtomInterface)curElem).isRecognizedKeyPhrase()) {
          String curElemStr = ((MOKeyPhraseAtomInterface)curElem).getKeyPhraseData().getKeyPhraseString();
          if (!curElem.equals(from) && (curElemStr.equalsIgnoreCase(keyPhraseStr))) {
            return true;
          }
        }
        offs = curElem.getEndOffset();
      }
      prevElem = curElem;
      curElem = doc.getLeafElementForOffset(offs);
    }

    return false;

  }

}
