/*
 * Builds a Mac-style spell-check panel with GridBagLayout. The left column holds a correction
 * field over the problem label and a suggestion list; the right column holds 11-point buttons.
 * _init stores the realm, applies the panel style, adds the components, fixes the preferred size
 * and relabels the buttons through the localizer. The create methods override the superclass ones
 * to add fonts, sizes and styles, and the get...Constraints methods place each component in the
 * grid. Text in the correction field is selected whenever the field gains focus or its text is
 * set.
 */
package com.dalnefen.merlin.client.m5SpellCheckUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class MOMCMacSpellCheckPanel extends MOMCSpellCheckPanel
{ protected static final int HORIZONTAL_MARGIN= 12;
  protected static final int HORIZONTAL_SPACING=  4;
  protected static final int VERTICAL_MARGIN   =  8;
  protected static final int VERTICAL_SPACING  =  0;
  protected static final int VERTICAL_GAP      = 38;
  private   Number                _verticalInterButtonSpacing; // null means the default spacing
  /**
   * Stays false until _init, so addDefaultComponents adds nothing before the realm is set; _init
   * then calls it itself.
   */
  private   boolean               _isInitialized;
  private   MOUIRealm          _uiRealm;
  private   AbstractButton        _optionsButton;

  /**
   *  Creates the spell check panel for the given UI realm.
   */

  public MOMCMacSpellCheckPanel(MOUIRealm uiRealm)
  { super();
    _init(uiRealm);
  }
  public MOUIRealm uiRealm()
  {
    return _uiRealm;
  }
  /**
   * Built on the first call, and the same button is returned afterwards, so the dialog controller
   * removes exactly the listener it added. Going through createButton gives it the same font and
   * minimum width as the other buttons.
   */
  public AbstractButton getOptionsButton()
  {
    if(_optionsButton == null)
    { _optionsButton = createButton("Options");
    }
    return _optionsButton;
  }
  /**
   * With no spacing set, returns VERTICAL_SPACING / 2 = 0 / 2 = 0, so the buttons stack with no
   * gap below them. The value is read when each constraints object is built, so a new spacing
   * affects only buttons added after the change.
   */
  public Number getVerticalInterButtonSpacing()
  { Number retVal = _verticalInterButtonSpacing;
    if(retVal == null)
    { retVal = new Integer(VERTICAL_SPACING / 2);
    }
    return retVal;
  }
  public void setVerticalInterButtonSpacing(Number spacing)
  { _verticalInterButtonSpacing = spacing;
  }
  /**
   * If the style lookup fails, the failure is printed to the error stream and the panel keeps its
   * default look. createList, createScrollPaneForView and createTextField handle a failed style
   * the same way.
   */
  public void configureStyle()
  {
    try
    { MOStyleInterface style = MOStyleManager.sharedStyleManager().
                                 getStyleForPath("panel.spellcheck");
      style.addComponent(this);
    }
    catch(MOStyleException se)
    {
      se.printStackTrace();
    }
  }

  /**
   * The problem field doubles as the change-to field, so whatever the user types there is the
   * replacement text.
   */
  public JTextField getChangeToField()
  {
    return getProblemTextField();
  }

  /**
   * The 11-point font is set before measuring. A button whose preferred width is 90 is widened to
   * 124, and one at 140 keeps 140; the height stays as measured.
   */
  public AbstractButton createButton(String text)
  {
    AbstractButton retVal = super.createButton(text);
    retVal.setFont(getFont().deriveFont(11f));
    // enforce a minimum button width
    Dimension prefSize = retVal.getPreferredSize();
    if(prefSize.width < 124)
    { prefSize.width = 124;
    }
    retVal.setPreferredSize(prefSize);
    return retVal;
  }
  /**
   * Null or empty text becomes a single space before the label is measured, so its minimum size
   * keeps the height of a line of text even if the label is later emptied.
   */
  public JLabel createLabel(String text)
  { if(text == null || text.length() == 0)
    { text = " ";
    }
    JLabel retVal = super.createLabel(text);
    retVal.setFont(getFont().deriveFont(11f));
    Dimension minSize = retVal.getPreferredSize();
    retVal.setMinimumSize(minSize);
    retVal.setText(text);
    return retVal;
  }
  public JList createList()
  {
    JList retVal = super.createList();
    try
    { MOStyleInterface style = MOStyleManager.sharedStyleManager().
                                 getStyleForPath("list.control.jlist");
      style.addComponent(retVal);
    }
    catch(MOStyleException se)
    { se.printStackTrace();
    }
    return retVal;
  }
  /**
   * Horizontal scrolling is turned off, and neither the scroll pane nor its vertical bar takes
   * focus, so keyboard focus passes over them.
   */
  public JScrollPane createScrollPaneForView(JComponent view)
  {
    JScrollPane retVal = new JScrollPane(view);
    retVal.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    retVal.setOpaque(true);
    retVal.setFocusable(false);
    retVal.getVerticalScrollBar().setFocusable(false);
    try
    { MOStyleInterface style = MOStyleManager.sharedStyleManager().
                                 getStyleForPath("scrollpane");
      style.addComponent(retVal);
    }
    catch(MOStyleException se)
    { se.printStackTrace();
    }

    return retVal;
  }

  /**
   * _SpellCheckField and the focus listener together select the field's whole text both when new
   * text is set and when focus arrives, so typing replaces it.
   */
  public JTextField createTextField()
  {
    JTextField retVal = new _SpellCheckField();
    FocusListener fl = new _FieldFocusListener();
    retVal.addFocusListener(fl);
    try
    { MOStyleInterface style = MOStyleManager.sharedStyleManager().
                                 getStyleForPath("textfield.control");
      style.addComponent(retVal);
    }
    catch(MOStyleException se)
    { se.printStackTrace();
    }
    return retVal;
  }

  // Requesting focus on the panel is redirected to the correction field,
  // so the user enters it ready to overwrite its text.

  public void requestFocus()
  {
    getProblemTextField().requestFocus();
  }

  /**
   *  Place the default set of components in their expected positions.
   *
   */
  protected void addDefaultComponents()
  { if(_isInitialized)
    { 		setPreferredSize(null);
      this.setLayout(new GridBagLayout());
      // add the main components...
      add(getProblemLabel(),             getProblemLabelConstraints());
      add(getProblemTextField(),         getProblemTextFieldConstraints());
      // the undo button has no constraints, so addImpl leaves it out
      add(getUndoButton(),               null);
      add(getIgnoreButton(),             getIgnoreButtonConstraints());
      add(getChangeButton(),             getChangeButtonConstraints());
      add(getSuggestButton(),            getSuggestButtonConstraints());
      add(getAddButton(),                getAddButtonConstraints());
      add(getOptionsButton(),            getOptionsButtonConstraints());
      JScrollPane sp = createScrollPaneForView(getSuggestionList());
      add(sp,                            getSuggestionListConstraints());
    }
  }
  /**
   * The 38-pixel bottom inset separates the label from the list. A weightx of 1 lets the label,
   * the field and the list take any extra width, while the buttons, at weightx 0, keep their
   * preferred width.
   */
  protected Object getProblemLabelConstraints()
  { GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx            = 0;
    gbc.gridy            = 1;
    gbc.gridwidth        = 1;
    gbc.gridheight       = 1;
    gbc.fill             = GridBagConstraints.HORIZONTAL;
    gbc.insets.top       = 0;
    gbc.insets.left      = HORIZONTAL_MARGIN;
    gbc.insets.right     = 0;
    gbc.insets.bottom    = VERTICAL_GAP;
    gbc.ipadx            = 0;
    gbc.ipady            = 0;
    gbc.anchor           = GridBagConstraints.CENTER;
    gbc.weightx          = 1.0;
    gbc.weighty          = 0;
    return gbc;
  }
  protected Object getProblemTextFieldConstraints()
  { GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx            = 0;
    gbc.gridy            = 0;
    gbc.gridwidth        = 1;
    gbc.gridheight       = 1;
    gbc.fill             = GridBagConstraints.HORIZONTAL;
    gbc.insets.top       = VERTICAL_MARGIN;
    gbc.insets.left      = HORIZONTAL_MARGIN;
    gbc.insets.right     = 0;
    gbc.insets.bottom    = 0;
    gbc.ipadx            = 0;
    gbc.ipady            = 0;
    gbc.anchor           = GridBagConstraints.CENTER;
    gbc.weightx          = 1.0;
    gbc.weighty          = 0;
    return gbc;
  }
  protected Object getChangeButtonConstraints()
  { GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx            = 1;
    gbc.gridy            = 0;
    gbc.gridwidth        = 1;
    gbc.gridheight       = 1;
    gbc.fill             = GridBagConstraints.HORIZONTAL;
    gbc.insets.top       = VERTICAL_MARGIN;
    gbc.insets.left      = HORIZONTAL_SPACING;
    gbc.insets.right     = HORIZONTAL_MARGIN;
    gbc.insets.bottom    = 0;
    gbc.ipadx            = 0;
    gbc.ipady            = 0;
    gbc.anchor           = GridBagConstraints.CENTER;
    gbc.weightx          = 0;
    gbc.weighty          = 0;
    return gbc;
  }
  protected Object getIgnoreButtonConstraints()
  { GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx            = 1;
    gbc.gridy            = 2;
    gbc.gridwidth        = 1;
    gbc.gridheight       = 1;
    gbc.fill             = GridBagConstraints.HORIZONTAL;
    gbc.insets.top       = 0;
    gbc.insets.left      = HORIZONTAL_SPACING;
    gbc.insets.right     = HORIZONTAL_MARGIN;
    gbc.insets.bottom    = getVerticalInterButtonSpacing().intValue();
    gbc.ipadx            = 0;
    gbc.ipady            = 0;
    gbc.anchor           = GridBagConstraints.CENTER;
    gbc.weightx          = 0;
    gbc.weighty          = 0;
    return gbc;
  }
  protected Object getAddButtonConstraints()
  { GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx            = 1;
    gbc.gridy            = 3;
    gbc.gridwidth        = 1;
    gbc.gridheight       = 1;
    gbc.fill             = GridBagConstraints.HORIZONTAL;
    gbc.insets.top       = 0;
    gbc.insets.left      = HORIZONTAL_SPACING;
    gbc.insets.right     = HORIZONTAL_MARGIN;
    gbc.insets.bottom    = getVerticalInterButtonSpacing().intValue();
    gbc.ipadx            = 0;
    gbc.ipady            = 0;
    gbc.anchor           = GridBagConstraints.CENTER;
    gbc.weightx          = 0;
    gbc.weighty          = 0;
    return gbc;
  }
  protected Object getOptionsButtonConstraints()
  { GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx            = 1;
    gbc.gridy            = 5;
    gbc.gridwidth        = 1;
    gbc.gridheight       = 1;
    gbc.fill             = GridBagConstraints.HORIZONTAL;
    gbc.insets.top       = 0;
    gbc.insets.left      = HORIZONTAL_SPACING;
    gbc.insets.right     = HORIZONTAL_MARGIN;
    gbc.insets.bottom    = getVerticalInterButtonSpacing().intValue();
    gbc.ipadx            = 0;
    gbc.ipady            = 0;
    gbc.anchor           = GridBagConstraints.CENTER;
    gbc.weightx          = 0;
    gbc.weighty          = 0;
    return gbc;
  }
  protected Object getSuggestButtonConstraints()
  { GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx            = 1;
    gbc.gridy            = 4;
    gbc.gridwidth        = 1;
    gbc.gridheight       = 1;
    gbc.fill             = GridBagConstraints.HORIZONTAL;
    gbc.insets.top       = 0;
    gbc.insets.left      = HORIZONTAL_SPACING;
    gbc.insets.right     = HORIZONTAL_MARGIN;
    gbc.insets.bottom    = getVerticalInterButtonSpacing().intValue();
    gbc.ipadx            = 0;
    gbc.ipady            = 0;
    gbc.anchor           = GridBagConstraints.CENTER;
    gbc.weightx          = 0;
    gbc.weighty          = 0;
    return gbc;
  }
  /**
   * A gridheight of 8 spans rows 2 to 9, past the last button at row 5. A weightx and weighty of 1
   * give the list all spare space when the dialog grows.
   */
  protected Object getSuggestionListConstraints()
  { GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx            = 0;
    gbc.gridy            = 2;
    gbc.gridwidth        = 1;
    gbc.gridheight       = 8;
    gbc.fill             = GridBagConstraints.BOTH;
    gbc.insets.top       = 0;
    gbc.insets.left      = HORIZONTAL_MARGIN;
    gbc.insets.right     = 0;
    gbc.insets.bottom    = VERTICAL_MARGIN;
    gbc.ipadx            = 0;
    gbc.ipady            = 0;
    gbc.anchor           = GridBagConstraints.CENTER;
    gbc.weightx          = 1.0;
    gbc.weighty          = 1.0;
    return gbc;
  }
  /**
   * The rule covers every add call on this panel, including any made by the superclass, and it
   * also drops a null component that comes with constraints.
   */
  protected void addImpl(Component comp, Object constraints, int index)
  { if(comp == null || constraints == null)
    { // components without constraints are not added
    }
    else
    { super.addImpl(comp, constraints, index);
    }
  }
  /**
   * Selecting on focus gain means that entering the field marks all its text, ready to be
   * overwritten.
   */
  private static class _FieldFocusListener implements FocusListener
  { public void focusGained(FocusEvent fe)
    { JTextComponent te = (JTextComponent)fe.getSource();
      te.selectAll();
    }
    public void focusLost(FocusEvent fe)
    {
    }
  }
  /**
   * Selecting after every setText keeps a newly shown problem word fully marked even when the
   * field already has focus and no focus event fires.
   */
  private static class _SpellCheckField extends JTextField
  { public void setText(String t)
    { super.setText(t);
      selectAll();
    }
  }
  protected String localize(String str)
  {
    return uiRealm().localizer().localize(this, str);
  }
  /**
   * The realm must be stored before anything is localized, and the flag must be set before
   * addDefaultComponents, which otherwise does nothing. Add and Suggest get new labels, Learn and
   * Guess; Ignore and Change keep their labels and get only tooltips.
   */
  private void _init(MOUIRealm uiRealm)
  { 
    _uiRealm = uiRealm;
    _isInitialized = true;
    configureStyle();
    addDefaultComponents();
    setFocusCycleRoot(true);
    setFocusable(false);
    // Set after the components are added, because addDefaultComponents clears the preferred size.
    Dimension d = new Dimension(432, 280);
    setPreferredSize(d);

    AbstractButton b= getAddButton();
    b.setText(localize("Learn"));
    b.setToolTipText(localize("From now on consider this item correct"));

    b = getSuggestButton();
    b.setText(localize("Guess"));
    b.setToolTipText(localize("Suggest possible corrections for this item"));

    b = getIgnoreButton();
    b.setToolTipText(localize("Ignore this item in this document"));

    b = getChangeButton();
    b.setToolTipText(localize("Correct this item"));

    JLabel l = getProblemLabel();
    // Starts as an empty string, while the dialog controller resets the label to a single space
    // when the user types or picks a suggestion.
    l.setText("");
    
    getProblemTextField().setToolTipText("");
    getSuggestionList()
  		  .setToolTipText(localize("Choose one of the suggested corrections"));
  }
}
