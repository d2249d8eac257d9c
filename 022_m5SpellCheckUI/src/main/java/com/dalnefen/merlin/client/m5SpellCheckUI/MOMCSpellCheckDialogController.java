/*
 * Shows the spell-check panel in a JDialog and closes that dialog when checking is cancelled,
 * reaches the end of the text or is disposed. setDialog installs the panel as the content pane and
 * creates a one-shot 250 ms timer. setVisible(true) starts that timer, and when it fires,
 * DlgSymAction routes its event to runChecker(), so checking begins only after the dialog is on
 * screen. setDialog(null) hides and disposes the current dialog; cancel, end of text and dispose()
 * all go through it. Errors from adding a word or changing all occurrences are shown in a message
 * box instead of being propagated.
 */
package com.dalnefen.merlin.client.m5SpellCheckUI;

import com.wintertree.ssce.FileTextLexicon;
import com.wintertree.ssce.SpellingSession;
import com.wintertree.ssce.WordComparator;
import com.wintertree.ssce.WordParser;
import com.wintertree.util.MessageBox;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.Timer;

/**
 * A <code>SpellChecker</code> which proactively runs checks, and uses a JDialog
 * to display the interface and feedback.
 */
public class MOMCSpellCheckDialogController extends MOMCSpellCheckPanelController {
    protected boolean canceled;

    /**
     * Constructor for MOMCSpellCheckDialogController.
     */
    public MOMCSpellCheckDialogController(JDialog dialog, MOMCSpellCheckPanel checkPanel, SpellingSession speller,
                                          WordParser parser, WordComparator wComp,
                                          FileTextLexicon[] userLexicons) {
        // setDialog uses getSpellCheckPanel() and getSymAction() from the superclass, so it must
        // run after super(...) has been given the panel.
        super(checkPanel, speller, parser, wComp, userLexicons);

        setDialog(dialog);
    }

    /**
     * Constructor for MOMCSpellCheckDialogController.
     */
    public MOMCSpellCheckDialogController(JDialog dialog, SpellingSession speller, WordParser parser,
                                          WordComparator wComp, FileTextLexicon[] userLexicons) {
        // Same as the constructor above, but a new default MOMCSpellCheckPanel is built here.
        super(new MOMCSpellCheckPanel(), speller, parser, wComp, userLexicons);

        setDialog(dialog);
    }

    /**
     * Constructor for MOMCSpellCheckDialogController.
     */
    public MOMCSpellCheckDialogController(JDialog dialog, MOMCSpellCheckPanel checkPanel, SpellingSession speller,
                                          String text, WordComparator wComp, FileTextLexicon[] userLexicons) {
        // These two variants take the text to check as a String instead of a WordParser.
        super(checkPanel, speller, text, wComp, userLexicons);

        setDialog(dialog);
    }

    /**
     * Constructor for MOMCSpellCheckDialogController.
     */
    public MOMCSpellCheckDialogController(JDialog dialog, SpellingSession speller, String text, WordComparator wComp,
                                          FileTextLexicon[] userLexicons) {
        super(new MOMCSpellCheckPanel(), speller, text, wComp, userLexicons);

        setDialog(dialog);
    }

    public void dispose() {
        setDialog(null);
    }

    public JDialog getDialog() {
        return _dialog;
    }

    public void setVisible(boolean b) {
        if (b) {
            // The timer is started before setVisible because, for a modal JDialog,
            // setVisible(true) does not return until the dialog is hidden; the timer still fires
            // on the event thread while the dialog is showing.
            checkStartDelayTimer.start();
        }

        getDialog().setVisible(b);

        if (b) {
            // Focus is requested after showing, because focus requests only take effect on a
            // displayable, visible component.
            getSpellCheckPanel().getProblemTextField().requestFocus();
        }
    }

    /**
     * De-activates or activates user input. Cursor might also change to indicate
     * the state. Subclasses may wish to override to provide UI feedback.
     */
    protected void busy(boolean b) {
        super.busy(b);

        if (b) {
            getDialog().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        } else {
            getDialog().setCursor(Cursor.getDefaultCursor());
        }
    }

    protected SymAction createSymAction() {
        // Adds handling for the start-delay timer on top of the inherited SymAction.
        return new DlgSymAction();
    }

    protected void ranToEndOfText() {
        setDialog(null);
    }

    // if null, you are removing the check dialog from view.
    protected void setDialog(JDialog dialog) {
        // Passing the dialog that is already set does nothing, so the size is not redone and no
        // second timer is created.
        if (_dialog != dialog) {
            if (_dialog != null) {
                _dialog.setVisible(false);
                // The old dialog is hidden and disposed before it is replaced, which releases its
                // native window.
                _dialog.dispose();
            }

            _dialog = dialog;

            if (dialog != null) {
                dialog.setTitle("Check Spelling");
                dialog.setResizable(false);

                // 497 x 337 matches the preferred size that MOMCSpellCheckPanel sets for itself.
                dialog.setSize(497, 337);
                dialog.setVisible(false);

                /**
                 * Set the content pane to be the panel
                  */
                Dimension size = dialog.getSize();
                dialog.setContentPane(getSpellCheckPanel());

                Insets insets = dialog.getInsets();
                dialog.setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
                // pack() then resizes the dialog to the content pane's preferred size plus insets;
                // for a default MOMCSpellCheckPanel this gives the same 497 x 337 interior.
                dialog.pack();

                // Setup the timer to delay checking after the UI loads.
                checkStartDelayTimer = new Timer(250, getSymAction());
                // The timer fires once per start() and is not repeated.
                checkStartDelayTimer.setRepeats(false);
            }
        }
    }

    protected boolean firstTime = true;
    protected WordParser parser;
    protected SpellingSession speller;
    // Delays the first check until the check's UI has loaded.
    private Timer checkStartDelayTimer;

    class DlgSymAction extends com.dalnefen.merlin.client.m5SpellCheckUI.MOMCSpellCheckPanelController.SymAction {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            // The source is compared by identity with the current timer; every other source goes
            // to the inherited handler.
            if (object == checkStartDelayTimer)
                checkStartDelayTimer_actionPerformed(event);
            else
                super.actionPerformed(event);
        }
    }

    public boolean debug = false;
    boolean frameSizeAdjusted = false;
    private JDialog _dialog;

    void addButton_actionPerformed(ActionEvent event) throws Exception {
        try {
            super.addButton_actionPerformed(event);
        } catch (Exception e) {
            // The dialog's title becomes the message box title, and the exception is not rethrown.
            MessageBox.createMessageBox(getDialog().getTitle(),
                    "Error adding word to dictionary: " + e);
        }
    }

    void cancelButton_actionPerformed(ActionEvent event) {
        super.cancelButton_actionPerformed(event);

        // The superclass handles the cancel first, and then the dialog is closed.
        setDialog(null);
    }

    void changeAllButton_actionPerformed(ActionEvent event) throws Exception {
        try {
            super.changeAllButton_actionPerformed(event);
        } catch (Exception e) {
            MessageBox.createMessageBox(getDialog().getTitle(), "Error saving word: " + e);
        }
    }

    void checkStartDelayTimer_actionPerformed(ActionEvent event) {
        runChecker();
    }
}
