/*
 * Adapts the shared spell-check dialog controller to a Mac-style panel and dialog. Each
 * constructor hands a panel to the superclass, then _init stores the UI realm, builds the Options
 * action and the key listener, and attaches the dialog. setDialog moves those listeners and the
 * close key bindings from the old dialog to the new one, so they follow whichever dialog is
 * current. The Options button opens an options controller built on first use. Typing in the
 * correction field or picking a suggestion clears the problem label.
 */
package com.dalnefen.merlin.client.m5SpellCheckUI;

import com.dalnefen.app.MODialog;
import com.dalnefen.app.MOUIRealm;
import com.wintertree.ssce.FileTextLexicon;
import com.wintertree.ssce.SpellingSession;
import com.wintertree.ssce.WordComparator;
import com.wintertree.ssce.WordParser;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;

public class MOMCMacSpellCheckDialogController extends MOMCSpellCheckDialogController{
  /**
   * False until _init runs, and until then setDialog ignores every call, even the step to
   * super.setDialog, so only _init's own call attaches the dialog.
   */
  private boolean                         _isInitialized;
  private MOUIRealm                    _uiRealm;
  private ActionListener                  _optionsAction;
  private _ProblemFieldKeyLisener         _probKeyListener;
  private MOMCSpellCheckOptionsController _optionsController;

  public MOMCMacSpellCheckDialogController(MOUIRealm uiRealm, JDialog inDialog,      SpellingSession inSession,
                                         String inProblemText, WordComparator inWC,   FileTextLexicon[] uses)
  { super(inDialog, new MOMCMacSpellCheckPanel(uiRealm), inSession, inProblemText, inWC, uses);
    _init(uiRealm, inDialog);
  }
  public MOMCMacSpellCheckDialogController(MOUIRealm uiRealm, JDialog inDialog, SpellingSession inSession,  WordParser inParser,
                                         WordComparator inWC,    FileTextLexicon[] uses)
  { super(inDialog, new MOMCMacSpellCheckPanel(uiRealm), inSession, inParser, inWC, uses);
    _init(uiRealm, inDialog);
  }
  /**
   * The panel passed here must be a MOMCMacSpellCheckPanel, because setDialog casts it to reach
   * the Options button and the correction field.
   */
  public MOMCMacSpellCheckDialogController(MOUIRealm uiRealm, JDialog inDialog, MOMCSpellCheckPanel inSCPan, SpellingSession inSession, 
                                         String inProblemText, WordComparator inWC,   FileTextLexicon[] uses)
  {
    super(inDialog, inSCPan, inSession, inProblemText, inWC, uses);
    _init(uiRealm, inDialog);
  }
  public MOMCMacSpellCheckDialogController(MOUIRealm uiRealm, JDialog inDialog, MOMCSpellCheckPanel inSCPan, SpellingSession inSession, 
                                         WordParser inParser, WordComparator inWC,    FileTextLexicon[] uses)
  { super(inDialog, inSCPan, inSession, inParser, inWC, uses);
    _init(uiRealm, inDialog);
  }
  public MOUIRealm uiRealm() { return _uiRealm; }
  public  void closeDialog()
  { MODialog d = (MODialog)getDialog(); d.closeWindow();
  }
  // Clears the problem label when the user types without a modifier key held down.
  private class _ProblemFieldKeyLisener extends KeyAdapter
  { private static final String EMPTY_STR= " ";
    /**
     * A key typed with Alt, Ctrl or Meta held leaves the label alone. Any other key resets the
     * label to a single space, and skips the set when it already holds one.
     */
    public void keyTyped(KeyEvent ke)
    { 
      int    mods = ke.getModifiersEx();
      boolean copyOperation = (((mods & KeyEvent.ALT_DOWN_MASK)!= 0)
      | ((mods & KeyEvent.CTRL_DOWN_MASK)!= 0)
      | ((mods & KeyEvent.META_DOWN_MASK)!= 0));
      if(!copyOperation)
      { JLabel l = getSpellCheckPanel().getProblemLabel();
        String text = l.getText();
        if(!(EMPTY_STR.equals(text)))
        { 
        	l.setText(EMPTY_STR);
        }
      }
    }
  }
  private class _SpellCheckOptionsAction implements ActionListener
  { private MOMCSpellCheckPanelController _panelController;
    public _SpellCheckOptionsAction(MOMCSpellCheckPanelController pController)
    { _panelController = pController;
    }
    /**
     * The session is read from the panel controller at click time, so the options apply to
     * whatever session it holds at that moment.
     */
    public void actionPerformed(ActionEvent ae)
    { 
    	SpellingSession  spellSession= _panelController.getSpellingSession();
      getOptionsController().presentSpellCheckOptions(getDialog().getRootPane(), spellSession);
    }
  }
  /**
   * Escape and the platform menu shortcut plus W both map to "close" in the root pane's ancestor
   * input map, so they work whichever child has focus. The action calls closeDialog, which needs
   * the dialog to be a MODialog.
   */
  public void registerKeyBindings(JDialog dialog)
  { 
    JRootPane rp = dialog.getRootPane();
  	rp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
  	int shortcutMask= Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    rp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_W, shortcutMask), "close");
  	rp.getActionMap().put("close", new AbstractAction()
  	{ public void actionPerformed(ActionEvent ae)
    	{
  			closeDialog();
    	}
  	});
  }
  /**
   * Only the action is removed; the two keystroke entries stay in the input map but find no action
   * until registerKeyBindings puts one back.
   */
  public void unregisterKeyBindings(JDialog dialog)
  {
    JRootPane rp = dialog.getRootPane();
    rp.getActionMap().remove("close");
  }

  /**
   * Created on first use and then kept, so every Options click reuses one controller built with
   * this realm.
   */
  public MOMCSpellCheckOptionsController getOptionsController()
  { if(_optionsController == null)
    { _optionsController = new MOMCSpellCheckOptionsController(uiRealm());
    }
    return _optionsController;
  }
  /**
   *  The change-to word is always the text in the field.
   */
  protected String getConditionallyChangeToWord(String misspelled, String suggestion)
  { return misspelled; // just replace with text in field
  }
  protected String localize(String str)
  {
    return uiRealm().localizer().localize(this, str);
  }
  /**
   * Nothing happens when the dialog is unchanged. Otherwise listeners and key bindings come off
   * the old dialog before the superclass switches, and go onto the new one after. Passing null
   * detaches without reattaching. The new dialog gets its current preferred size as its minimum
   * size, so it can't be shrunk below the layout.
   */
  protected void setDialog(JDialog inDialog)
  { if(_isInitialized)
    { JDialog oldDialog = getDialog();
      if(inDialog != oldDialog)
      { if(oldDialog != null)
        { unregisterKeyBindings(oldDialog);
          MOMCMacSpellCheckPanel panel= (MOMCMacSpellCheckPanel)getSpellCheckPanel();
          panel.getOptionsButton().removeActionListener(_optionsAction);
          panel.getProblemTextField().removeKeyListener(_probKeyListener);
        }
        super.setDialog(inDialog);
        if(inDialog != null)
        { 
        	MOMCMacSpellCheckPanel panel= (MOMCMacSpellCheckPanel)getSpellCheckPanel();
          panel.getOptionsButton().addActionListener(_optionsAction);
          panel.getProblemTextField().addKeyListener(_probKeyListener);
          inDialog.setTitle(localize("Spelling"));
          inDialog.setResizable(true);
          inDialog.setMinimumSize(inDialog.getPreferredSize());
          registerKeyBindings(inDialog);
        }
      }
    }
  }
  protected void suggestionList_valueChanged(ListSelectionEvent e)
  { super.suggestionList_valueChanged(e);
    JList suggestionList = getSpellCheckPanel().getSuggestionList();
    int newSel = suggestionList.getSelectedIndex();
    if(newSel >= 0) // clear error message if the user selected something
    { JLabel l = getSpellCheckPanel().getProblemLabel();
      l.setText(" ");
    }
  }

  /**
   * The realm and the flag must be set and both listeners built before setDialog runs, because
   * setDialog localizes through the realm, adds these listeners and returns early while the flag
   * is false.
   */
  private void _init(MOUIRealm uiRealm, JDialog inDialog)
  { _uiRealm     = uiRealm;
    _isInitialized= true;
    _optionsAction= new _SpellCheckOptionsAction(this);
    _probKeyListener= new _ProblemFieldKeyLisener();
    setDialog(inDialog);
  }
}
