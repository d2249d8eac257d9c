package com.dalnefen.merlin.client.m5SpellCheckUI;

import com.wintertree.ssce.FileTextLexicon;
import com.wintertree.ssce.Lexicon;
import com.wintertree.ssce.MemTextLexicon;
import com.wintertree.ssce.PropSpellingSession;
import com.wintertree.ssce.SpellingSession;
import com.wintertree.ssce.SuggestionSet;
import com.wintertree.ssce.TypographicalComparator;
import com.wintertree.ssce.WordComparator;
import com.wintertree.ssce.WordParser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Stack;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *  This is meant as an extension to MOMCSpellCheckPanel.
 *  In Java Beans speak, this is a controller which encapsulates a set of
 *  interfaces for the UI side of the constructs as well as handling state
 *  machine workings.
 */
public class MOMCSpellCheckPanelController {
  public boolean debug = false;
  public int minSuggestDepth;

  protected boolean canceled;

  protected WordComparator comparator;
  protected WordParser parser;
  protected SpellingSession speller;


  private boolean doubledWord;
  private int suggestSearchDepth;
  DefaultListModel suggestionListModel;
  private String suggestWord;
  private Stack undoStack;
  Vector userLexVec;

  //- handles for various stuff

  private MOMCSpellCheckPanel _spellCheckPanel;
  private SymAction _lSymAction;


  /**
   *  Forwards selection changes of the suggestion list to
   *  suggestionList_valueChanged.
   */
  class SymListSelection implements javax.swing.event.ListSelectionListener {
    public void valueChanged(javax.swing.event.ListSelectionEvent event) {
      Object object = event.getSource();
      // Ignores events from any other list.
      if (object == getSpellCheckPanel().getSuggestionList()) {
        suggestionList_valueChanged(event);
      }
    }
  }


  /**
   *  Hooks the button and list listeners up to the panel and installs the
   *  suggestion list model.
   *
   *@param  spellCheckPanel GUI to use for spell checking
   */
  protected MOMCSpellCheckPanelController(MOMCSpellCheckPanel spellCheckPanel) {
    //- initialize return object
    SymAction lSymAction = createSymAction();
    // One shared SymAction handles every button and dispatches by event source.
    spellCheckPanel.getIgnoreButton().addActionListener(lSymAction);
    spellCheckPanel.getIgnoreAllButton().addActionListener(lSymAction);
    spellCheckPanel.getChangeButton().addActionListener(lSymAction);
    spellCheckPanel.getChangeAllButton().addActionListener(lSymAction);
    spellCheckPanel.getSuggestButton().addActionListener(lSymAction);
    spellCheckPanel.getAddButton().addActionListener(lSymAction);
    spellCheckPanel.getCancelButton().addActionListener(lSymAction);
    spellCheckPanel.getUndoButton().addActionListener(lSymAction);
    //- list selection listener
    SymListSelection lSymListSelection = new SymListSelection();
    spellCheckPanel.getSuggestionList().addListSelectionListener(lSymListSelection);
    //- create List
    suggestionListModel = new DefaultListModel();
    spellCheckPanel.getSuggestionList().setModel(suggestionListModel);
    //- hook action to the gui
    _spellCheckPanel = spellCheckPanel;
    // createSymAction runs before _spellCheckPanel is set, so an override must not call
    // getSpellCheckPanel.
    _lSymAction = lSymAction;
  }


  /**
   *  Performs the spell checking task for a plain String source.
   *
   *@param  spellCheckPanel GUI to use for spell checking
   *@param  inSpeller       spelling engine to use for this check
   *@param  text            plain String source to check
   *@param  cmp             object used for comparing word comparisons
   *@param  userLexicons    a vector of user FileTextLexicon objects to allow
   *      addWord to add to
   */
  public MOMCSpellCheckPanelController(MOMCSpellCheckPanel spellCheckPanel, SpellingSession inSpeller, String text, WordComparator cmp, FileTextLexicon userLexicons[]) {
    // The protected constructor leaves speller, parser and the undo stack unset, so every public
    // constructor has to set them.
    this(spellCheckPanel);
    if (cmp == null) {
      // A null comparator falls back to TypographicalComparator.
      cmp = new TypographicalComparator();
    }
    canceled = false;
    speller = inSpeller;
    spellCheckPanel.getContextTextArea().setText(text);
    // The parser reads the context text area, so the text must be loaded first.
    parser = new JTextComponentWordParser(spellCheckPanel.getContextTextArea(), false, false);
    comparator = cmp;
    doubledWord = false;
    minSuggestDepth = 10;
    suggestSearchDepth = 0;
    userLexVec = new Vector();
    //- make sure user way to update list of dictionaries
    for (int i = 0; ((userLexicons != null) && (i < userLexicons.length)); i++) {
      userLexVec.addElement(userLexicons[i].getFileName());
    }
    spellCheckPanel.getUserDictList().setListData(userLexVec);
    undoStack = new Stack();
  }


  /**
   *  Performs the spell checking task using a supplied word parser.
   *
   *@param  spellCheckPanel GUI to use for spell checking
   *@param  inSpeller       spelling engine to use for this check
   *@param  inParser        parser supplying the words to check
   *@param  cmp             object used for comparing word comparisons
   *@param  userLexicons    a vector of user FileTextLexicon objects to allow
   *      addWord to add to
   */
  public MOMCSpellCheckPanelController(MOMCSpellCheckPanel spellCheckPanel, SpellingSession inSpeller, WordParser inParser, WordComparator cmp, FileTextLexicon userLexicons[]) {
    this(spellCheckPanel);
    if (cmp == null) {
      cmp = new TypographicalComparator();
    }

    canceled = false;
    speller = inSpeller;
    parser = inParser;
    comparator = cmp;
    doubledWord = false;
    minSuggestDepth = 10;
    suggestSearchDepth = 0;
    userLexVec = new Vector();
    //- make sure user way to update list of dictionaries
    for (int i = 0; ((userLexicons != null) && (i < userLexicons.length)); i++) {
      userLexVec.addElement(userLexicons[i].getFileName());
    }
    JList userDictList = spellCheckPanel.getUserDictList();
    if (userDictList != null) {
      userDictList.setListData(userLexVec);
      if ((userLexicons != null) && (userLexicons.length > 0)) {
        // The first user dictionary is preselected, so Add targets it unless the user picks
        // another.
        userDictList.setSelectedIndex(0);
      }
    }
    undoStack = new Stack();
    // The words come from the supplied parser, and the context area is disabled here.
    spellCheckPanel.getContextTextArea().setEnabled(false);
  }


  /**
   *  Gets the spellingSession attribute of the MOMCSpellCheckPanelController
   *  object
   *
   *@return    The spellingSession value
   */
  public SpellingSession getSpellingSession() {
    return speller;
  }


  /**
   *  Returns the spellCheckPanel containing the Java Beans.
   *
   *@return    The spellCheckPanel value
   */
  public MOMCSpellCheckPanel getSpellCheckPanel() {
    return _spellCheckPanel;
  }


  /**
   *  Gets the text currently being edited.
   *
   *@return    The text value
   */
  public String getText() {
    return getSpellCheckPanel().getContextTextArea().getText();
  }


  /**
   *  Returns true if someone hit the "Cancel" button.
   *
   *@return    true if the check was canceled
   */
  public boolean userCanceled() {
    return canceled;
  }


  /**
   *  Replaces currently selected word with whatever currently in the ChangeTo
   *  TextBox and records the change for undo.
   */
  protected void changeWord() {
    MOMCSpellCheckPanel lMOMCSPCPanel = getSpellCheckPanel();
    JTextField changeToTextBox = lMOMCSPCPanel.getChangeToField();
    if (debug) {
      System.out.println("replacing " + parser.getWord() + " with " + changeToTextBox.getText());
    }

    JTextArea ta = getSpellCheckPanel().getContextTextArea();

    // The text area is editable only during the parser's edit, so the user cannot type into it
    // between prompts.
    ta.setEditable(true);
    parser.replaceWord(changeToTextBox.getText());
    ta.setEditable(false);

    UndoRecord rec = new UndoRecord();
    // The offset is read after the replacement, and undo restores the text from this same offset.
    rec.offset = parser.getCursor();
    rec.origText = lMOMCSPCPanel.getProblemTextField().getText();
    rec.newText = changeToTextBox.getText();
    undoStack.push(rec);
  }


  /**
   *  Deletes the currently selected word.
   */
  protected void deleteWord() {
    if (debug) {
      System.out.println("deleting " + parser.getWord());
    }
    StringBuffer delTextBuf = new StringBuffer();


    JTextArea ta = getSpellCheckPanel().getContextTextArea();

    ta.setEditable(true);
    // The deleted text is written into delTextBuf so undo can put it back at the returned offset.
    int offset = parser.deleteWord(delTextBuf);
    ta.setEditable(false);

    UndoRecord rec = new UndoRecord();
    rec.offset = offset;
    rec.origText = delTextBuf.toString();
    rec.newText = "";
    undoStack.push(rec);
  }


  /**
   *  Finds reference to permanent user spelling lexicon from fileName, other
   *  lexicons will not work.
   *
   *@param  fileName  name of lexicon file to search for
   *@return           The lex value
   */
  protected FileTextLexicon findLex(String fileName) {
    // A match needs a FileTextLexicon with exactly the same file name. Returns null when the
    // session has no lexicons or none matches.
    Lexicon lexSet[] = speller.getLexicons();
    if (lexSet == null) {
      return null;
    }
    for (int i = 0; i < lexSet.length; i++) {
      if (lexSet[i] instanceof FileTextLexicon) {
        FileTextLexicon lex = (FileTextLexicon) lexSet[i];
        if (lex.getFileName().equals(fileName)) {
          return lex;
        }
      }
    }
    return null;
  }
  //- spell checking related routines


  /**
   *  Fills out the defaultlist model with all the suggestion words. UI is
   *  marked busy to emphasize the fact that there is work needing to be done.
   *
   *@return    the number of suggestions that were made.
   */
  protected int getSuggestions() {
    SuggestionSet suggestions = new SuggestionSet(16);

    // busy brackets the suggest call, which may take a while at larger depths.
    busy(true);
    JTextField problemTextBox = getSpellCheckPanel().getProblemTextField();
    speller.suggest(problemTextBox.getText(), suggestSearchDepth, comparator, suggestions);
    //- update the suggestions

    suggestionListModel.clear();
    int i = 0;
    for (; i < suggestions.size(); i++) {
      suggestionListModel.addElement(suggestions.wordAt(i));
    }

    busy(false);
    // i equals the number of suggestions added, 0 when the engine found none.
    return i;
  }


  /**
   *  Gets reference to memory based lexicon.
   *
   *@return    The temporary lex object
   */
  protected MemTextLexicon getTempLex() {
    // Returns the first memory lexicon in the session's order, or null when there is none.
    Lexicon lexSet[] = speller.getLexicons();
    if (lexSet == null) {
      return null;
    }
    for (int i = 0; i < lexSet.length; i++) {
      if (lexSet[i] instanceof MemTextLexicon) {
        return (MemTextLexicon) lexSet[i];
      }
    }
    return null;
  }


  /**
   *  Runs the checker from the current location. This routine will return when
   *  an interesting word is found, and will return with the word highlighted
   *  in the main text area. This routine has intimate knowledge of the
   *  "UI state" and will make a number of alterations to it to affect the most
   *  appropriate behavior to present to the user.
   *
   *@return    false when the end of the text was reached, true otherwise
   */
  protected boolean runChecker() {
    /* retrieve widgets so we do not write over widgets. problemLabel, change,
    changeTo, suggestionList, ignoreButton, ignoreAllButton, changeButton,
    changeAllButton, suggestButton, cancelButton */

    JTextField problemTextBox = getSpellCheckPanel().getProblemTextField();
    JTextField changeToTextBox = getSpellCheckPanel().getChangeToField();

    AbstractButton changeButton = getSpellCheckPanel().getChangeButton();
    Vector user = new Vector();
    problemTextBox.setText("");
    changeToTextBox.setText("");
    changeButton.setText(localize("Change"));
    doubledWord = false;
    suggestWord = "";
    // Resets the buttons to the cleared state before the possibly slow check starts.
    updateUI();

    StringBuffer replWord = new StringBuffer();
    int result;

    // guard against a non-terminating loop when the parser keeps
    // returning the same word over and over again (ie, special'st)

    int numAutoChanges = 0,
        maxAutoChanges = 5,
        lastAutoChangeOffset = -1,
        lastAutoChangeLen = 0;

    do {
      busy(true);
      result = speller.check(parser, replWord);
      busy(false);

      if (debug) {
        // hasMoreElements is checked first so getWord is not called once the text is exhausted.
        System.out.println("runChecker: check result: " + result + " word: " + (parser.hasMoreElements() ? parser.getWord() : "(none)") + " replWord: " + replWord.toString());
      }

      // automatic replacement
      if ((result & 1) != 0) {
        int changeOffset = parser.getCursor();

        // Counts consecutive automatic replacements that land inside the span of the previous
        // replacement. For example, a replacement at offset 10 of length 4 covers offsets 10 to
        // 13, so a next change at 12 counts as a repeat, while one at 14 resets the count.
        if (changeOffset >= lastAutoChangeOffset && changeOffset < (lastAutoChangeOffset + lastAutoChangeLen)) {
          numAutoChanges++;
        } else {
          // reset loop sentinel
          numAutoChanges = 0;
        }

        // After five repeats beyond the first replacement, the word is skipped instead of replaced
        // again, which ends the loop even if the parser keeps offering the same word.
        if (numAutoChanges >= maxAutoChanges) {
          // get out of dodge when the infinite loop sentinel is at max...
          parser.nextWord();
        } else {
          // changeWord records the problem box text as the undo original, so the box must hold the
          // current word before the change is made.
          problemTextBox.setText(parser.getWord());
          changeToTextBox.setText(replWord.toString());
          changeWord();

          // fill in loop sentinel vars; we're using the
          // replacement word offsets, _not_ the original parser

          lastAutoChangeOffset = changeOffset;
          // The span is measured with the replacement's length because the replacement is what now
          // sits in the text at changeOffset.
          lastAutoChangeLen = replWord.length();
        }
      }
    } while ((result & 1) != 0);

    // end of text
    if ((result & 8) != 0) {
      // this is treated as an interrupt...
      ranToEndOfText();
      // The widgets keep the cleared state set above; no problem is highlighted.
      return false;
    }

    // Otherwise, run the problem routines, all of which will eventually
    // return.

    parser.highlightWord();
    MOMCSpellCheckPanel lMOMCSPCPanel = getSpellCheckPanel();
    JLabel problemLabel = lMOMCSPCPanel.getProblemLabel();
    // When several flags are set, only the first match in this order picks the label and the
    // change-to text.
    if ((result & 2) != 0) {
      // "Consider changing:"
      problemLabel.setText(localize("Consider changing:"));
      problemTextBox.setText(parser.getWord());
      changeToTextBox.setText(getConditionallyChangeToWord(parser.getWord(), replWord.toString()));

      suggestSearchDepth = minSuggestDepth;
      getSuggestions();
    } else if ((result & 0x80) != 0) {
      // "Capitalization:"
      problemLabel.setText(localize("Capitalization:"));
      problemTextBox.setText(parser.getWord());
      changeToTextBox.setText(getConditionallyChangeToWord(parser.getWord(), replWord.toString()));
    } else if ((result & 4) != 0) {
      // "Doubled word."
      problemLabel.setText(localize("Doubled word."));
      problemTextBox.setText(parser.getWord());
      // An empty change-to, together with doubledWord, turns Change into Delete in updateUI and
      // changeButton_actionPerformed.
      changeToTextBox.setText(getConditionallyChangeToWord(parser.getWord(), ""));
      doubledWord = true;
    } else if ((result & 0x20) != 0) {
      // "This word is mixed case."
      problemLabel.setText(localize("This word is mixed case."));
      problemTextBox.setText(parser.getWord());
      changeToTextBox.setText(getConditionallyChangeToWord(parser.getWord(), replWord.toString()));
    } else if ((result & 0x40) != 0) {
      // "This word contains digits."
      problemLabel.setText(localize("This word contains digits."));
      problemTextBox.setText(parser.getWord());
      changeToTextBox.setText(getConditionallyChangeToWord(parser.getWord(), replWord.toString()));
    } else if ((result & 0x10) != 0) {
      // "This word was not found in the spelling dictionary."
      problemLabel.setText(localize("This word was not found in the spelling dictionary."));
      problemTextBox.setText(parser.getWord());
      changeToTextBox.setText(getConditionallyChangeToWord(parser.getWord(), replWord.toString()));
      // Resets the depth because a previous Suggest press may have widened it for another word.
      suggestSearchDepth = minSuggestDepth;
      if (getSuggestions() > 0) {
        // The first suggestion replaces the engine's change-to word shown just above.
        changeToTextBox.setText(getConditionallyChangeToWord(parser.getWord(), ((String) suggestionListModel.getElementAt(0))));
      }
    }
    updateUI();
    // Must follow updateUI, which would otherwise re-enable Ignore All for problems that are not
    // unknown words.
    if ((result & 0x10) == 0) {
      lMOMCSPCPanel.getIgnoreAllButton().setEnabled(false);
    }
    return true;
  }


  /**
   *  Undoes last change.
   */
  public void undo() {
    // java.util.Stack throws on an empty stack; updateUI enables Undo only while the stack is
    // non-empty.
    UndoRecord rec = (UndoRecord) undoStack.pop();

    parser.setCursor(rec.offset);

    // delete old highlighted replacement word

    if (rec.newText.length() > 0) {
      JTextArea ta = getSpellCheckPanel().getContextTextArea();

      ta.setEditable(true);
      // The replacement is removed before the original is inserted, both at rec.offset, so the
      // original ends up exactly where the replacement was.
      parser.deleteText(rec.newText.length());
      ta.setEditable(false);
    }

    // put deleted word back

    if (rec.origText.length() > 0) {
      JTextArea ta = getSpellCheckPanel().getContextTextArea();

      ta.setEditable(true);
      parser.insertText(rec.offset, rec.origText);
      ta.setEditable(false);
    }

    // kick word out of temporary lex

    MemTextLexicon tmpLex = getTempLex();
    if (tmpLex != null) {
      StringBuffer junk = new StringBuffer();
      // 65 is the same value changeAllButton_actionPerformed stores with a change-all entry, so
      // only such entries are removed and the undone word is not replaced again automatically. A
      // failed delete is ignored.
      if (tmpLex.findWord(rec.origText, true, junk) == 65) {
        try {
          tmpLex.deleteWord(rec.origText);
        } catch (Exception e) {}
      }
    }
  }
  //- hook function


  /**
   *  Puts the UI into "busy" mode.
   *
   *@param  busy  busy or not, that is the question.
   */
  protected void busy(boolean busy) {
  //- to be overrided
  }


  /**
   *  create the symAction.
   *
   *@return    The new SymAction
   */
  protected SymAction createSymAction() {
    return new SymAction();
  }


  /**
   *  Method to take a misspelled word and tell me what it should be changed to.
   *  For example, if the autocorrector is "(c)" -> copyright sign, what is
   *  correct replacement for "(C)"? For the default behavior, return the
   *  original changeTo with no frills.
   *
   *@param  misspelled  string containing misspelled word
   *@param  changeto    the Change to string, exactly as it comes from the
   *      autocorrector
   *@return             same string conditionally changed to match
   */
  protected String getConditionallyChangeToWord(String misspelled, String changeto) {
    //- does nothing here
    return changeto;
  }


  /**
   *  Gets the symAction attribute of the MOMCSpellCheckPanelController object
   *
   *@return    The symAction value
   */
  protected SymAction getSymAction() {
    return _lSymAction;
  }


  /**
   *  Internationalization routine. The default behavior is to simply return the
   *  string argument.
   *
   *@param  text  the default text to return, for languages other than English.
   *@return       The localized String.
   */
  protected String localize(String text) {
    //- overriding not mandatory
    return text;
  }


  /**
   *  Called when the checker has reached the end of the text.
   */
  protected void ranToEndOfText() {
    //- hookup
  }


  /**
   *  When the selection is changed in the suggestionList, the current behavior
   *  should be to load it into the changeTo as a hint to the user what it looks
   *  like.
   *
   *@param  event  the ListSelectionEvent object involved.
   */
  protected void suggestionList_valueChanged(javax.swing.event.ListSelectionEvent event) {
    JList suggestionList = getSpellCheckPanel().getSuggestionList();
    int newSel = suggestionList.getSelectedIndex();
    if (newSel >= 0) {
      JTextField changeToTextBox = getSpellCheckPanel().getChangeToField();
      changeToTextBox.setText((String) suggestionListModel.getElementAt(newSel));
    }
  }


  /**
   *  Updates the "look" and "enabledness" of widgets in the UI.
   */
  protected void updateUI() {
    // This section sorts out what to do with the various
    // buttons.
    MOMCSpellCheckPanel lMOMCSPSPanel = getSpellCheckPanel();
    JTextField problemTextBox = lMOMCSPSPanel.getProblemTextField();
    JTextField changeToTextBox = lMOMCSPSPanel.getChangeToField();
    AbstractButton ignoreButton = lMOMCSPSPanel.getIgnoreButton();
    AbstractButton ignoreAllButton = lMOMCSPSPanel.getIgnoreAllButton();
    AbstractButton changeButton = lMOMCSPSPanel.getChangeButton();
    AbstractButton changeAllButton = lMOMCSPSPanel.getChangeAllButton();
    AbstractButton addButton = lMOMCSPSPanel.getAddButton();
    AbstractButton suggestButton = lMOMCSPSPanel.getSuggestButton();
    AbstractButton cancelButton = lMOMCSPSPanel.getCancelButton();
    AbstractButton undoButton = lMOMCSPSPanel.getUndoButton();
    // The search depth grows across Suggest presses only while the problem word stays the one last
    // suggested; any other word restarts at minSuggestDepth.
    if (!problemTextBox.getText().equals(suggestWord)) {
      suggestSearchDepth = minSuggestDepth;
    }
    changeToTextBox.setEnabled(!doubledWord);
    ignoreButton.setEnabled(true);
    // Ignore All and Change All both store words in the memory lexicon, so they stay off when the
    // session has none.
    ignoreAllButton.setEnabled(!doubledWord && (getTempLex() != null));
    if (doubledWord) {
      changeButton.setText(localize("Delete"));
    } else {
      changeButton.setText(localize("Change"));
    }
    changeButton.setEnabled(true);
    changeAllButton.setEnabled(!doubledWord && (getTempLex() != null));
    addButton.setEnabled(!doubledWord);
    // suggestions are offered up to a search depth of 100
    suggestButton.setEnabled(!doubledWord && ((suggestSearchDepth < 100) && (problemTextBox.getText().length() > 0)));
    cancelButton.setEnabled(true);
    undoButton.setEnabled(!undoStack.empty());
  }


  /**
   *  The actions for all the buttons are handled by this one common
   *  SymAction, which dispatches to the <button>_actionPerformed
   *  methods.
   */
  protected class SymAction implements java.awt.event.ActionListener {
    public void actionPerformed(java.awt.event.ActionEvent event) {
      MOMCSpellCheckPanel lMOMCSPCPanel = getSpellCheckPanel();
      try {
        // Do not add your code to this method
        Object object = event.getSource();
        if (object == lMOMCSPCPanel.getIgnoreButton()) {
          ignoreButton_actionPerformed(event);
        } else if (object == lMOMCSPCPanel.getIgnoreAllButton()) {
          ignoreAllButton_actionPerformed(event);
        } else if (object == lMOMCSPCPanel.getChangeButton()) {
          changeButton_actionPerformed(event);
        } else if (object == lMOMCSPCPanel.getChangeAllButton()) {
          changeAllButton_actionPerformed(event);
        } else if (object == lMOMCSPCPanel.getSuggestButton()) {
          suggestButton_actionPerformed(event);
        } else if (object == lMOMCSPCPanel.getAddButton()) {
          addButton_actionPerformed(event);
        } else if (object == lMOMCSPCPanel.getCancelButton()) {
          cancelButton_actionPerformed(event);
        } else if (object == lMOMCSPCPanel.getUndoButton()) {
          undoButton_actionPerformed(event);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   *  The ignore button was selected.
   *
   *@param  event  the actionEvent object involved.
   */
  void ignoreButton_actionPerformed(java.awt.event.ActionEvent event) {
    // Ignore skips only this occurrence, so the parser has to be moved past it by hand.
    parser.nextWord();
    runChecker();
  }


  /**
   *  The ignoreAll was selected.
   *
   *@param  event  the actionEvent object involved.
   */
  void ignoreAllButton_actionPerformed(java.awt.event.ActionEvent event) {
    JTextField problemTextBox = getSpellCheckPanel().getProblemTextField();
    MemTextLexicon tempLex = getTempLex();
    String ignoreMe = problemTextBox.getText();
    // strip possessives option
    if (speller.getOption(16384)) {
      // With possessive stripping on, the base form goes into the temp lexicon.
      ignoreMe = speller.stripPossessives(ignoreMe);
    }
    try {
      tempLex.addWord(ignoreMe);
    } catch (Exception e) {}
    // No nextWord here: the word is expected to pass the check now that the temp lexicon holds it.
    runChecker();
  }


  /**
   *  Takes the word and assigns it the replacement. Routine could be
   *  substituted by a routine that does not push on a stack...
   *
   *@param  event  the actionEvent object involved.
   */
  void changeButton_actionPerformed(java.awt.event.ActionEvent event) {
    if (doubledWord) {
      deleteWord();
    } else {
      changeWord();
    }
    runChecker();
  }


  /**
   *  The changeAll button was selected.
   *
   *@param  event  the actionEvent object involved.
   */
  void changeAllButton_actionPerformed(java.awt.event.ActionEvent event)
      throws Exception {
    JTextField problemTextBox = getSpellCheckPanel().getProblemTextField();
    JTextField changeToTextBox = getSpellCheckPanel().getChangeToField();
    // The word is not changed here; the entry added to the temp lexicon is applied by runChecker's
    // automatic-replacement loop.
    if (!problemTextBox.getText().equals(changeToTextBox.getText())) {
      // do NOT add to the temp lex if the word and the change-to are
      // the same; temp lex is for replacing upon use of autoreplace

      MemTextLexicon tempLex = getTempLex();
      String changeMe = problemTextBox.getText();
      String changeTo = changeToTextBox.getText();

      // strip possessives option
      if (speller.getOption(16384)) {
        // Both sides are stripped so the stored pair matches the form the checker looks up when
        // possessive stripping is on.
        changeMe = speller.stripPossessives(changeMe);
        changeTo = speller.stripPossessives(changeTo);
      }

      // Without a memory lexicon, Change All only moves on to the next check and changes nothing.
      if (tempLex != null) {
        tempLex.addWord(changeMe, 65, changeTo);
      }
    }
    runChecker();
  }


  /**
   *  The "Suggest" button was selected.
   *
   *@param  event  the actionEvent object involved.
   */
  void suggestButton_actionPerformed(java.awt.event.ActionEvent event) {
    JTextField problemTextField = getSpellCheckPanel().getProblemTextField();
    JTextField changeToTextField = getSpellCheckPanel().getChangeToField();
    suggestWord = problemTextField.getText();
    if (getSuggestions() > 0) {
      changeToTextField.setText((String) suggestionListModel.getElementAt(0));
    }
    // The first press repeats the depth runChecker already used, and only later presses widen it.
    suggestSearchDepth += 10;
    updateUI();
  }


  /**
   *  The addButton was selected.
   *
   *@param  event          the actionEvent object involved.
   *@exception  Exception  if the word could not be added
   */
  void addButton_actionPerformed(java.awt.event.ActionEvent event)
      throws Exception {
    // 1. see if we have a dictionary selected, if not, get the
    // temporary dictionary.
    // 2. take the contents of problemTextBox and add
    // to the dictionary.
    // 3. set speller to the next problem word in the parser.
    // 4. run the spell checker.

    Object addTo = null;
    JList userDictList = getSpellCheckPanel().getUserDictList();

    int pos = userDictList.getSelectedIndex();

    // With no user dictionary selected, the word goes to the session's temp lexicon, and only if
    // the session is a PropSpellingSession.
    if (pos < 0) {
      if (speller instanceof PropSpellingSession) {
        addTo = ((PropSpellingSession) speller).getTempLexicon();
      }
    } else {
      addTo = findLex((String) userDictList.getModel().getElementAt(pos));
    }



    // When no target lexicon is found, nothing is added, but the checker still moves past the
    // word.
    if (addTo != null) {
      String addMe = getSpellCheckPanel().getProblemTextField().getText();
      // strip possessives option
      if (speller.getOption(16384)) {
        addMe = speller.stripPossessives(addMe);
      }
      ((MemTextLexicon) addTo).addWord(addMe);
    }

    parser.nextWord();
    runChecker();
  }


  /**
   *  The cancel button was pressed.
   *
   *@param  event  the actionEvent object involved.
   */
  void cancelButton_actionPerformed(java.awt.event.ActionEvent event) {
    // Only sets the flag; whoever runs the dialog reads it through userCanceled.
    canceled = true;
  }


  /**
   *  The undo button was pressed.
   *
   *@param  event  the actionEvent object involved.
   */
  void undoButton_actionPerformed(java.awt.event.ActionEvent event) {
    undo();
    runChecker();
  }
}
