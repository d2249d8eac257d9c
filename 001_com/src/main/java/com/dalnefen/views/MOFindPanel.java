/*
 * Builds a Swing find-and-replace panel in a GridBagLayout. It has two editable combo boxes for
 * the find and replace text, two option checkboxes, a find-mode menu, a status label and a nested
 * row of five buttons. The constructor runs _init, which stores the realm, installs a focus policy
 * and adds every child through lazy getters. _findText and _replaceText change only through the
 * setters or the combo boxes' action listeners. The mode is read back by matching the unlocalized
 * text of the selected menu item. This class attaches no action listeners to the buttons; they are
 * reached through public getters.
 */
package com.dalnefen.views;

import com.dalnefen.app.MOFocusTraversalPolicy;
import com.dalnefen.app.MOMutableDelegateInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

public class MOFindPanel extends JPanel implements MOMutableDelegateInterface
{
  /**
   * Codes returned by getSelectedFindMode and taken by setSelectedFindMode; 0 is returned when the
   * selected item matches none of them.
   */
  public static final int CONTAINS_FIND_MODE = 1;
  public static final int STARTS_WITH_FIND_MODE = 2;
  public static final int FULL_WORD_FIND_MODE = 3;

  /**
   * Unlocalized keys: each goes through the realm's localizer before it is shown, and FindModeItem
   * keeps the raw key so that mode matching does not depend on the display language.
   */
  public static final String CONTAINS_TEXT = "Contains";
  public static final String FIND_TEXT = "Find:";
  public static final String FULL_WORD_TEXT = "Full Word";
  public static final String IGNORE_CASE_TEXT = "Ignore case";
  public static final String NEXT_TEXT = "Next";
  public static final String REPLACE_ALL_TEXT = "Replace All";
  public static final String REPLACE_AND_FIND_TEXT = "Replace & Find";
  public static final String REPLACE_TEXT = "Replace";
  public static final String REPLACE_WITH_TEXT = "Replace with:";
  public static final String PREVIOUS_TEXT = "Previous";
  public static final String STARTS_WITH_TEXT = "Starts With";
  public static final String WRAP_AROUND_TEXT = "Wrap around";

  /**
   * Pixel insets used by the constraint methods: LINE_SPACING separates rows and a label from its
   * field, and MARGIN_SPACING pads the panel's outer edges.
   */
  protected static final int LINE_SPACING = 4;
  protected static final int MARGIN_SPACING = 14;

  /**
   * Every component field stays null until its getter first builds it, and later calls return the
   * same instance.
   */
  private JPanel _buttonPanel;
  /**
   * Stored and returned only; nothing in this class calls it.
   */
  private Object _delegate;
  private JComboBox _findField;
  private JLabel _findLabel;
  /**
   * Holds the last committed find text: null until setFindText runs or the find field fires an
   * action, so getFindText can return null before then.
   */
  private String _findText;
  private JCheckBox _ignoreCaseCheckBox;
  private AbstractButton _nextButton;
  private AbstractButton _prevButton;
  private MOUIRealm _realm;
  private AbstractButton _replaceAllButton;
  private AbstractButton _replaceAndFindButton;
  private AbstractButton _replaceButton;
  private JComboBox _replaceField;
  private JLabel _replaceLabel;
  /**
   * Mirrors _findText for the replace field, with the same null-until-committed rule.
   */
  private String _replaceText;
  private JComboBox _findModeMenu;
  private JLabel _statusLabel;
  private JCheckBox _wrapAroundCheckBox;


  public MOFindPanel(MOUIRealm uiRealm)
  {
    super();
    _init(uiRealm);
  }


  public MOUIRealm uiRealm() {
    return _realm;
  }


  //- Public Access

  public String getFindText() {
    return _findText;
  }
  /**
   * Null becomes an empty string. The field is assigned before setSelectedItem, so any action
   * event that call raises reads back the same string.
   */
  public void setFindText(String findText) 
  {
    if (findText == null)
      findText = "";
    _findText = findText;
    getFindField().setSelectedItem(findText);
  }


  public String getReplaceText() {
    return _replaceText;
  }
  public void setReplaceText(String text) 
  {
    if (text == null)
      text = "";
    _replaceText = text;
    getReplaceField().setSelectedItem(text);
  }


  /**
   * Casts the selection to FindModeItem, since the menu is non-editable and built from those
   * items. It then compares the raw key with equals; for example, the "Starts With" item yields 2.
   */
  public int getSelectedFindMode()
  {
    int retVal = 0;
    FindModeItem item = (FindModeItem)getFindModeMenu().getSelectedItem();
    String itemText = item.getFindModeText();
    if (CONTAINS_TEXT.equals(itemText))
      retVal = CONTAINS_FIND_MODE;
    else if (STARTS_WITH_TEXT.equals(itemText))
      retVal = STARTS_WITH_FIND_MODE;
    else if (FULL_WORD_TEXT.equals(itemText))
      retVal = FULL_WORD_FIND_MODE;
    return retVal;
  }
  /**
   * Builds a throwaway FindModeItem and relies on FindModeItem.equals (raw key) so the
   * non-editable combo finds and selects the matching existing entry. Codes other than 1 to 3
   * leave the selection unchanged.
   */
  public void setSelectedFindMode(int code) {
    if (code == CONTAINS_FIND_MODE)
      getFindModeMenu().setSelectedItem(new FindModeItem(CONTAINS_TEXT));
    else if (code == STARTS_WITH_FIND_MODE)
      getFindModeMenu().setSelectedItem(new FindModeItem(STARTS_WITH_TEXT));
    else if (code == FULL_WORD_FIND_MODE)
      getFindModeMenu().setSelectedItem(new FindModeItem(FULL_WORD_TEXT));
  }


  public boolean shouldIgnoreCase() {
    return getIgnoreCaseCheckBox().isSelected();
  }


  public boolean shouldWrapAround() {
    return getWrapAroundCheckBox().isSelected();
  }


  /**
   * Typed text reaches _findText only when the combo fires an action, so getFindText does not see
   * uncommitted editor text.
   */
  public JComboBox getFindField() {
    if (_findField == null)
    {
      _findField = createTextField();
      _findField.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae)
        {
          Object selectedItem = getFindField().getSelectedItem();
          // A null selection, such as on an empty combo, is stored as "" so _findText is never
          // reset to null here.
          if (selectedItem != null)
            _findText = selectedItem.toString();
          else
            _findText = "";
        }
      });
      // Maps Tab, while focus is anywhere inside the combo (including its editor), to the action
      // named "notify-field-accept".
      _findField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "notify-field-accept");
    }
    return _findField;
  }


  public JLabel getFindLabel()
  {
    if (_findLabel == null)
    {
      _findLabel = createLabel(FIND_TEXT);
      _findLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    }
    return _findLabel;
  }


  /**
   * Same lazy build as getFindField, but it writes _replaceText.
   */
  public JComboBox getReplaceField()
  {
    if (_replaceField == null)
    {
      _replaceField = createTextField();
      _replaceField.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae)
        {
          Object selectedItem = getReplaceField().getSelectedItem();
          if (selectedItem != null)
            _replaceText = selectedItem.toString();
          else
            _replaceText = "";
        }
      });
      _replaceField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "notify-field-accept");
    }
    return _replaceField;
  }


  public JLabel getReplaceLabel()
  {
    if (_replaceLabel == null)
    {
      _replaceLabel = createLabel(REPLACE_WITH_TEXT);
      _replaceLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    }
    return _replaceLabel;
  }


  /**
   * Sizes the label before blanking it: the "A" text fixes the minimum size at one line's height,
   * and the preferred size is copied from the Replace All button so the status cell matches that
   * button. This creates that button if it does not exist yet.
   */
  public JLabel getStatusMessageLabel()
  {
    if (_statusLabel == null)
    {
      _statusLabel = createLabel("A");
      _statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
      // Disabled, so the text is drawn in the look-and-feel's disabled colour.
      _statusLabel.setEnabled(false);
      _statusLabel.setMinimumSize(_statusLabel.getPreferredSize());
      _statusLabel.setPreferredSize(getReplaceAllButton().getPreferredSize());
      // The text is set last, so the sizes above come from "A" and the Replace All button, not
      // from this blank.
      _statusLabel.setText(" ");
    }
    return _statusLabel;
  }


  public JCheckBox getIgnoreCaseCheckBox()
  {
    if (_ignoreCaseCheckBox == null)
    {
      _ignoreCaseCheckBox = createCheckBox(IGNORE_CASE_TEXT);
      // Case is ignored by default until the user clears the box.
      _ignoreCaseCheckBox.setSelected(true);
    }
    return _ignoreCaseCheckBox;
  }


  public JCheckBox getWrapAroundCheckBox()
  {
    if (_wrapAroundCheckBox == null)
    {
      _wrapAroundCheckBox = createCheckBox(WRAP_AROUND_TEXT);
      // Wrap-around also starts selected.
      _wrapAroundCheckBox.setSelected(true);
    }
    return _wrapAroundCheckBox;
  }


  public JComboBox getFindModeMenu()
  {
    if (_findModeMenu == null) 
      _findModeMenu = createFindModeMenu();
    return _findModeMenu;
  }


  /**
   * The five button getters share one pattern: built once through createButton with localized
   * text, and no listener is attached here.
   */
  public AbstractButton getReplaceAllButton()
  {
    if (_replaceAllButton == null) 
      _replaceAllButton = createButton(REPLACE_ALL_TEXT);
    return _replaceAllButton;
  }


  public AbstractButton getReplaceButton()
  {
    if (_replaceButton == null) 
      _replaceButton = createButton(REPLACE_TEXT);
    return _replaceButton;
  }


  public AbstractButton getReplaceAndFindButton()
  {
    if (_replaceAndFindButton == null) 
      _replaceAndFindButton = createButton(REPLACE_AND_FIND_TEXT);
    return _replaceAndFindButton;
  }


  public AbstractButton getPreviousButton()
  {
    if (_prevButton == null) 
      _prevButton = createButton(PREVIOUS_TEXT);
    return _prevButton;
  }


  public AbstractButton getNextButton()
  {
    if (_nextButton == null) 
      _nextButton = createButton(NEXT_TEXT);
    return _nextButton;
  }


  //- Style

  public void configureStyle()
  {
    try {
      MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("panel");
      style.addComponent(this);
    }
    catch (MOStyleException se) {
      se.printStackTrace();
    }
  }


  //- Focus Handling

  public void requestFocus() {
    getFindField().requestFocus();
  }


  //- Delegate Support

  public Object delegate() {
    return _delegate;
  }
  public void setDelegate(Object delegate) {
    _delegate = delegate;
  }


  //- Focus Traversal Support

  public FocusTraversalPolicy getFocusTraversalPolicy()
  {
    FocusTraversalPolicy retVal = super.getFocusTraversalPolicy();
    return retVal;
  }
  public void setFocusTraversalPolicy(FocusTraversalPolicy policy) {
    super.setFocusTraversalPolicy(policy);
  }


  /**
   * Pairs a raw mode key with its localized display text. toString supplies the display text the
   * combo renders, while equals and hashCode use only the raw key. As an inner class it reads the
   * enclosing panel's realm, so _realm must be set first.
   */
  protected class FindModeItem
  {
    private String _displayText;
    private String _initialText;

    public FindModeItem(String text)
    {
      super();
      _initialText = text;
      _displayText = uiRealm().localizer().localize(this, text);
    }

    /**
     * Compares by reference, so it matches only when _initialText is the very String object of a
     * constant, as it is for items built in this class.
     */
    public int getFindMode()
    {
      int retVal = 0;
      if (_initialText == CONTAINS_TEXT)
        retVal = CONTAINS_FIND_MODE;
      else if (_initialText == STARTS_WITH_TEXT)
        retVal = STARTS_WITH_FIND_MODE;
      else if (_initialText == FULL_WORD_TEXT)
        retVal = FULL_WORD_FIND_MODE;
      return retVal;
    }

    public String getFindModeText() {
      return _initialText;
    }

    public String toString() {
      return _displayText;
    }
    public int hashCode() {
      return getFindModeText().hashCode();
    }
    /**
     * Identity is checked first; otherwise another FindModeItem with an equal raw key is equal,
     * whatever its display text. Objects of other types are never equal.
     */
    public boolean equals(Object other)
    {
      boolean retVal = (other == this);
      if (retVal == false && other instanceof FindModeItem)
        retVal = _initialText.equals(((FindModeItem)other).getFindModeText());
      return retVal;
    }
  }


  //--- Builder Utilities ---//

  protected void addDefaultComponents()
  {
    // Button panel columns 0 to 4 hold Replace All, Replace, Replace & Find, Previous and Next.
    JPanel bp = getButtonPanel();
    bp.add(getReplaceAllButton(), getReplaceAllButtonConstraints());
    bp.add(getReplaceButton(), getReplaceButtonConstraints());
    bp.add(getReplaceAndFindButton(), getReplaceAndFindButtonConstraints());
    bp.add(getPreviousButton(), getPreviousButtonConstraints());
    bp.add(getNextButton(), getNextButtonConstraints());
    add(getFindLabel(), getFindLabelConstraints());
      add(getFindField(), getFindFieldConstraints());
    add(getReplaceLabel(), getReplaceLabelConstraints());
      add(getReplaceField(), getReplaceFieldConstraints());
    add(getStatusMessageLabel(), getStatusMessageLabelConstraints());
      add(getIgnoreCaseCheckBox(), getIgnoreCaseCheckBoxConstraints());
      add(getWrapAroundCheckBox(), getWrapAroundCheckBoxConstraints());
      add(getFindModeMenu(), getFindModeMenuConstraints());
    add(bp, getButtonPanelConstraints());
  }


  /**
   * Localizes the label and applies the "button" style. On a style failure the trace is printed
   * and the button is returned unstyled.
   */
  protected AbstractButton createButton(String text)
  {
    JButton retVal = new JButton(uiRealm().localizer().localize(this, text));
    try {
      MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("button");
      style.addComponent(retVal);
    }
    catch (MOStyleException se) {
      se.printStackTrace();
    }
    return retVal;
  }


  /**
   * Same pattern as createButton, with the "checkbox" style.
   */
  protected JCheckBox createCheckBox(String text)
  {
    JCheckBox retVal = new JCheckBox(uiRealm().localizer().localize(this, text));
    try {
      MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("checkbox");
      style.addComponent(retVal);
    }
    catch (MOStyleException se) {
      se.printStackTrace();
    }
    return retVal;
  }


  protected JLabel createLabel(String text)
  {
    JLabel retVal = new JLabel(uiRealm().localizer().localize(this, text));
    // Labels are not focusable, so focus traversal skips them.
    retVal.setFocusable(false);
    try {
      MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("label");
      style.addComponent(retVal);
    }
    catch (MOStyleException se) {
      se.printStackTrace();
    }
    return retVal;
  }


  /**
   * Sizes the menu from its longest entry. The longest display text by character count is
   * selected, the preferred size is frozen with that entry showing, and the selection is reset to
   * Contains. Example: display texts of 8, 11 and 9 characters pick index 1 for sizing.
   */
  protected JComboBox createFindModeMenu()
  {
    // Setup the menu items
    Object[] items = {new FindModeItem(CONTAINS_TEXT), new FindModeItem(STARTS_WITH_TEXT), new FindModeItem(FULL_WORD_TEXT),};
    JComboBox retVal = new JComboBox(items);
    // Find the string with the longest visual representation
    // so the preferred size of the component is large enough to
    // include all menu items...
    int longest = 0;
    int longestIndex = 0;
    for (int i = 0; i < items.length; i++)
    {
      Object item = items[i];
      int len = item.toString().length();
      // The strict > keeps the earlier index on a tie, and length counts characters, not pixels.
      if (len > longest) {
        longest = len;
        longestIndex = i;
      }
    }
    retVal.setEditable(false);
    retVal.setSelectedItem(items[longestIndex]);
    // Setting the preferred size explicitly fixes it, so later selection changes do not resize the
    // menu.
    retVal.setPreferredSize(retVal.getPreferredSize());
    // Reset the selected item
    retVal.setSelectedItem(items[0]);
    return retVal;
  }


  /**
   * Creates an empty editable combo that shows up to 16 rows before its popup scrolls. The combo
   * gets the "combobox" style and its editor component gets "textfield.control.combobox". If the
   * first lookup throws, the editor is left unstyled as well.
   */
  protected JComboBox createTextField()
  {
    JComboBox retVal = new JComboBox();
    retVal.setMaximumRowCount(16);
    retVal.setEditable(true);
    try {
      MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
      MOStyleInterface style = sMgr.getStyleForPath("combobox");
      style.addComponent(retVal);
      style = sMgr.getStyleForPath("textfield.control.combobox");
      style.addComponent(retVal.getEditor().getEditorComponent());
    }
    catch (MOStyleException se) {
      se.printStackTrace();
    }
    return retVal;
  }


  //--- UI Panel Containers ---//

  protected JPanel getButtonPanel()
  {
    if (_buttonPanel == null)
    {
      _buttonPanel = new JPanel();
      _buttonPanel.setForeground(null);
      _buttonPanel.setBackground(null);
      _buttonPanel.setFont(null);
      _buttonPanel.setLayout(new GridBagLayout());
      _buttonPanel.setFocusable(false);
    }
    return _buttonPanel;
  }


  //--- Child Layout Constraints ---//

  protected Object getButtonPanelConstraints()
  {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 31;
    gbc.gridwidth = 4;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = 0;
    gbc.insets.left = MARGIN_SPACING;
    gbc.insets.right = MARGIN_SPACING;
    gbc.insets.bottom = MARGIN_SPACING;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.LINE_END;
    gbc.weightx = 1.0;
    gbc.weighty = 0;
    return gbc;
  }


  protected Object getFindLabelConstraints()
  {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = MARGIN_SPACING;
    gbc.insets.left = MARGIN_SPACING;
    gbc.insets.right = LINE_SPACING;
    gbc.insets.bottom = LINE_SPACING;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.LINE_END;
    gbc.weightx = 0.0;
    gbc.weighty = 0;
    return gbc;
  }


  /**
   * Spans columns 1 to 3 with weightx 1, so this field absorbs extra panel width; the replace
   * field uses the same layout on row 1.
   */
  protected Object getFindFieldConstraints()
  {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.gridwidth = 3;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = MARGIN_SPACING;
    gbc.insets.left = 0;
    gbc.insets.right = MARGIN_SPACING;
    gbc.insets.bottom = LINE_SPACING;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.LINE_START;
    gbc.weightx = 1.0;
    gbc.weighty = 0;
    return gbc;
  }


  protected Object getReplaceLabelConstraints()
  {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = 0;
    gbc.insets.left = MARGIN_SPACING;
    gbc.insets.right = LINE_SPACING;
    gbc.insets.bottom = LINE_SPACING;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.LINE_END;
    gbc.weightx = 0.0;
    gbc.weighty = 0;
    return gbc;
  }


  protected Object getReplaceFieldConstraints()
  {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.gridwidth = 3;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = 0;
    gbc.insets.left = 0;
    gbc.insets.right = MARGIN_SPACING;
    gbc.insets.bottom = LINE_SPACING;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.LINE_START;
    gbc.weightx = 1.0;
    gbc.weighty = 0;
    return gbc;
  }


  /**
   * Shares column 0 with the two labels, and its left margin lines it up with them.
   */
  protected Object getStatusMessageLabelConstraints()
  {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = 0;
    gbc.insets.left = MARGIN_SPACING;
    gbc.insets.right = 0;
    gbc.insets.bottom = LINE_SPACING;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.LINE_START;
    gbc.weightx = 0.0;
    gbc.weighty = 0;
    return gbc;
  }


  /**
   * Together with the wrap-around constraints, these place the checkboxes in columns 1 and 2 of
   * row 2 at their natural widths.
   */
  protected Object getIgnoreCaseCheckBoxConstraints()
  {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 2;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = 0;
    gbc.insets.left = 0;
    gbc.insets.right = MARGIN_SPACING;
    gbc.insets.bottom = LINE_SPACING;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.LINE_START;
    gbc.weightx = 0.0;
    gbc.weighty = 0;
    return gbc;
  }


  protected Object getWrapAroundCheckBoxConstraints()
  {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 2;
    gbc.gridy = 2;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = 0;
    gbc.insets.left = 0;
    gbc.insets.right = MARGIN_SPACING;
    gbc.insets.bottom = LINE_SPACING;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.LINE_START;
    gbc.weightx = 0.0;
    gbc.weighty = 0;
    return gbc;
  }


  /**
   * Rightmost cell of the button panel (column 4); Previous sits in column 3 beside it.
   */
  protected Object getNextButtonConstraints()
  {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 4;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets.top = 0;
    gbc.insets.left = 0;
    gbc.insets.right = 0;
    gbc.insets.bottom = 0;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.LINE_END;
    gbc.weightx = 0.0;
    gbc.weighty = 0;
    return gbc;
  }


  protected Object getPreviousButtonConstraints()
  {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 3;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets.top = 0;
    gbc.insets.left = 0;
    gbc.insets.right = 0;
    gbc.insets.bottom = 0;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.LINE_END;
    gbc.weightx = 0.0;
    gbc.weighty = 0;
    return gbc;
  }


  /**
   * First cell of the button panel, anchored at the leading edge.
   */
  protected Object getReplaceAllButtonConstraints()
  {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets.top = 0;
    gbc.insets.left = 0;
    gbc.insets.right = 0;
    gbc.insets.bottom = 0;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.LINE_START;
    gbc.weightx = 0.0;
    gbc.weighty = 0;
    return gbc;
  }


  /**
   * The only button cell with weightx 1: it takes the row's spare width, which pushes Previous and
   * Next to the trailing side.
   */
  protected Object getReplaceAndFindButtonConstraints()
  {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 2;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets.top = 0;
    gbc.insets.left = 0;
    gbc.insets.right = 0;
    gbc.insets.bottom = 0;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.LINE_START;
    gbc.weightx = 1.0;
    gbc.weighty = 0;
    return gbc;
  }


  protected Object getReplaceButtonConstraints()
  {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets.top = 0;
    gbc.insets.left = 0;
    gbc.insets.right = 0;
    gbc.insets.bottom = 0;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weightx = 0.0;
    gbc.weighty = 0;
    return gbc;
  }


  /**
   * Column 3 with weightx 1, so the mode menu shares extra width on row 2 and ends at the right
   * margin.
   */
  protected Object getFindModeMenuConstraints()
  {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 3;
    gbc.gridy = 2;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = 0;
    gbc.insets.left = 0;
    gbc.insets.right = MARGIN_SPACING;
    gbc.insets.bottom = LINE_SPACING;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.LINE_END;
    gbc.weightx = 1.0;
    gbc.weighty = 0;
    return gbc;
  }


  // Tab and shift-tab toggle between the find and replace fields
  private class _FocusTraversalPolicy extends MOFocusTraversalPolicy
  {
    /**
     * Tab from either field jumps to the other field. Any other component falls back to the
     * inherited policy.
     */
    public Component getComponentAfter(Container focusCycleRoot, Component child)
    {
      if (_isComponentWithin(child, getFindField()))
        return getReplaceField();
      if (_isComponentWithin(child, getReplaceField()))
        return getFindField();
      return super.getComponentAfter(focusCycleRoot, child);
    }
    /**
     * Mirrors getComponentAfter, so Shift-Tab also toggles between the two fields rather than
     * reversing.
     */
    public Component getComponentBefore(Container focusCycleRoot, Component child)
    {
      if (_isComponentWithin(child, getFindField()))
        return getReplaceField();
      if (_isComponentWithin(child, getReplaceField()))
        return getFindField();
      return super.getComponentBefore(focusCycleRoot, child);
    }
    /**
     * Walks the parent chain as well, because focus usually sits in the combo's editor text field,
     * a child of the combo, rather than on the combo itself.
     */
    private boolean _isComponentWithin(Component targetComp, Component compareToComp)
    {
      if (targetComp == compareToComp)
        return true;
      Component parentComp = targetComp.getParent();
      while (parentComp != null) {
        if (parentComp == compareToComp)
          return true;
        parentComp = parentComp.getParent();
      }
      return false;
    }
  }


  ////////////////////////////////////////////////////////////////
  //
  // Initialization
  //

  private void _init(MOUIRealm uiRealm)
  {
    // The realm is assigned first because every create method below localizes its text through
    // uiRealm().
    _realm = uiRealm;
    setLayout(new GridBagLayout());
    setFocusable(true);
    setOpaque(true);
    // As a focus cycle root, the panel keeps Tab inside itself and under the policy installed
    // next.
    setFocusCycleRoot(true);
    setFocusTraversalPolicy(new _FocusTraversalPolicy());
    // Builds every child through the lazy getters; styling runs only after all of them exist.
    addDefaultComponents();
    configureStyle();
  }

}
