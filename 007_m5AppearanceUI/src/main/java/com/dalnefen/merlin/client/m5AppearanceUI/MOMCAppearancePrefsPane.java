/*
 * Builds the appearance preferences pane from a MOMCAppearancePrefsContainer. createPanel fills
 * the four selectors from the state's theme, style and paragraph controllers and attaches a
 * listener that writes each selection into the state under a key. Those keys are "theme",
 * "fontFace", "fontSize" and "paragraphStyle". synchronizeState selects the stored values, and
 * JComboBox notifies its action listeners on setSelectedItem, so syncing also writes through those
 * listeners. The font, size and paragraph listeners then refresh the read-only example view.
 */
package com.dalnefen.merlin.client.m5AppearanceUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCApplyCancelOkPreferencesPane;
import com.dalnefen.merlin.client.kernel.MOMCPreferencesStateInterface;

import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * MOMCAppearancePrefsPane provides a UI for
 * editing user appearance preferences.  In particular, these preferences are
 * expected to focus on graphical elements used to define themes, styles, and
 * fonts in the user interface.
 **/
public class MOMCAppearancePrefsPane
  extends MOMCApplyCancelOkPreferencesPane
{
  // Constants:
  /////////
  public static final String APPEARANCE_TEXT
    = "Appearance";
  /**
   * Localized in FontFaceComboBoxModel, where it becomes the first entry and stands in for a null
   * selection.
   */
  public static final String DEFAULT_FONT_ENTRY
    = "(default)";

  // Private Fields:
  /////////
  private MOMCAppearancePrefsState _state;

  // Constructors:
  ///////////
  public MOMCAppearancePrefsPane(
    MOUIRealm uiRealm, MOMCAppearancePrefsState state)
  {
    super(uiRealm);
    _init(state);
  }

  // Public Instance Methods:
  /////////
  // Container Management:

  public Icon createIcon()
  { return new ImageIcon(getClass().getResource("AppearancePrefsIcon.png")); }

  public JPanel createPanel()
  {
    MOMCAppearancePrefsContainer panel;
    MOMCAppearancePrefsState state;
    JComboBox selector;

    // Each model is installed before its listener is attached, so swapping the model does not
    // write to the state.
    panel = new MOMCAppearancePrefsContainer(uiRealm());
    state = getAppearancePrefsState();

    selector = panel.getThemeSelector();
    selector.setModel(new DefaultComboBoxModel(
      state.getThemeSettingsController().getThemes()));
    selector.addActionListener(
      new _ControlListener("theme"));

    selector = panel.getFontFaceSelector();
    // Unlike the other selectors, the face list comes from the fonts installed locally, not from
    // the state.
    selector.setModel(new FontFaceComboBoxModel(uiRealm()));
    selector.addActionListener(
      new _ControlListenerWithExampleUpdate("fontFace"));

    selector = panel.getFontSizeSelector();
    selector.setModel(
      new DefaultComboBoxModel(
        state.getStyleSettingsController().getFontSizeCodes()));
    selector.addActionListener(
      new _ControlListenerWithExampleUpdate("fontSize"));

    selector = panel.getParagraphStyleSelector();
    selector.setModel(
      new DefaultComboBoxModel(
        state.getParagraphSettingsController().getStyleSuites()));
    selector.addActionListener(
      new _ControlListenerWithExampleUpdate("paragraphStyle"));

    return panel;
  }

  public MOMCPreferencesStateInterface getState()
  { return _state; }

  public MOMCAppearancePrefsState getAppearancePrefsState()
  { return (MOMCAppearancePrefsState)getState(); }

  public void synchronizeState()
  {
    MOMCAppearancePrefsContainer panel;
    MOMCAppearancePrefsState state;

    // Assumes getPreferencesPanel returns the container built by createPanel; the casts here and
    // below depend on it.
    panel = (MOMCAppearancePrefsContainer)getPreferencesPanel();
    state = getAppearancePrefsState();

    // Restore visual states:

    panel.getThemeSelector().setSelectedItem(
      state.getThemeSettingsController().getDefaultTheme());

    panel.getFontFaceSelector().setSelectedItem(
      state.getStyleSettingsController().getEditorFontFace());

    panel.getFontSizeSelector().setSelectedItem(
      state.getStyleSettingsController().getEditorFontSizeCode());

    panel.getParagraphStyleSelector().setSelectedItem(
      state.getParagraphSettingsController().getStyleSuite());

    // Invalidating and then revalidating asks Swing to lay the panel out again after the
    // selections change.
    panel.invalidate();
    panel.revalidate();
  }

  // User Information:

  public String getName()
  { return uiRealm().localizer().localize(this, APPEARANCE_TEXT); }

  public int getPreferredPosition()
  { return 0; }

  // UI Management:

  public Component getInitialFocusComponent()
  {
    MOMCAppearancePrefsContainer panel;

    // The theme selector gets initial focus because it is the first control in the grid.
    panel = (MOMCAppearancePrefsContainer)getPreferencesPanel();
    return panel.getThemeSelector();
  }

  /**
   * FontFaceComboBoxModel supplies the data for the font face combo box:
   * a localized default entry followed by the names of all fonts available
   * in the local graphics environment.
   */
  protected static class FontFaceComboBoxModel extends DefaultComboBoxModel
  {
    /**
     * _fonts holds the full list shown by the combo box; the superclass keeps only the current
     * selection.
     */
    private String _defaultFontItem;
    private String[] _fonts;

    public FontFaceComboBoxModel(MOUIRealm uiRealm)
    {
      // Make sure to localize the default item string:
      _defaultFontItem = uiRealm.localizer().localize(this, DEFAULT_FONT_ENTRY);

      // The font list is read once here, so fonts installed later do not appear until a new model
      // is built.
      GraphicsEnvironment ge =
          GraphicsEnvironment.getLocalGraphicsEnvironment();
      Font[] fonts = ge.getAllFonts();

      // Capacity is the number of fonts plus one for the default entry placed first.
      ArrayList namesList = new ArrayList(fonts.length + 1);
      namesList.add(_defaultFontItem);

      for (int i=0; i<fonts.length; i++)
      {
        namesList.add(fonts[i].getFontName());
      }
      _fonts = (String[])namesList.toArray(new String[namesList.size()]);
    }

    /**
     * Returns the indexed font name.
     */
    public Object getElementAt(int idx)
    {
      // Indexes _fonts directly, so index 0 is always the default entry.
      return _fonts[idx];
    }

    public int getSize()
    {
      return _fonts.length;
    }

    /**
     * A null selection is reported as the default entry, so listeners never store null for the
     * face.
     */
    public Object getSelectedItem()
    {
      Object retVal = super.getSelectedItem();
      if (retVal == null)
      {
        retVal = _defaultFontItem;
      }
      return retVal;
    }

    /**
     * A null item, or any text equal to the default ignoring case such as "(DEFAULT)", is replaced
     * by the exact localized default string.
     */
    public void setSelectedItem(Object item)
    {
      if (item == null)
      {
        item = _defaultFontItem;
      }
      else if (_defaultFontItem.equalsIgnoreCase(item.toString()))
      {
        item = _defaultFontItem;
      }
      super.setSelectedItem(item);
    }
  }

  /**
   * Updates the example item in the appearance preferences display
   * so that it reflects the font face, font size and paragraph style
   * currently selected in this preferences scene. If the code is null,
   * the example font is left unchanged.
   */
  protected void updateExampleDisplay(String face,
                                  MOMCStyleSettingsController.FontSizeCode code)
  {
    MOMCStyleSettingsController styleController;
    MOMCAppearancePrefsState state;
    MOMCAppearancePrefsContainer panel;

    state = getAppearancePrefsState();
    panel = (MOMCAppearancePrefsContainer)getPreferencesPanel();
    styleController = state.getStyleSettingsController();

    // The code argument only decides whether the font is updated; the size actually used is read
    // from the state under "fontSize".
    if (code != null)
    {
      MOMCStyleSettingsController.FontSizeCode fontSizeCode;
      fontSizeCode = (MOMCStyleSettingsController.FontSizeCode)
        state.getCurrentValueForKey("fontSize");

      // A null size in the state returns early, which also skips the paragraph style update below.
      if (fontSizeCode == null)
      { return; }
      else
      {
        // The face argument is combined with the size from the state; if the controller returns
        // null, the editor font is left unchanged.
        Font adjustedFont = styleController.getEditorFontForCode(
          face, fontSizeCode);

        if (adjustedFont != null)
        {
          panel.getExampleEditorView().getTextEditor().setFont(adjustedFont);
        }
      }
    }

    // Update paragraph style:
    MOMCParagraphSettingsController.StyleSuite suite;
    // The paragraph style is read from the selector itself rather than from the state.
    suite = (MOMCParagraphSettingsController.StyleSuite)panel
                    .getParagraphStyleSelector().getSelectedItem();
    if (suite != null)
    {
      panel.getExampleEditorView().getTextEditor()
        .setPresentationStyle(suite.getStyleName());
    }
  }

  // Inner Classes:
  ////////////
  private class _ControlListener
    implements ActionListener
  {
    // Private Fields:

    private String _stateKey;

    // Constructors:

    public _ControlListener(String stateKey)
    { _stateKey = stateKey; }

    // Public Instance Methods:

    public void actionPerformed(ActionEvent ae)
    {
      // Copies the combo box's selected item into the state under this listener's key; events from
      // other sources are ignored.
      MOMCAppearancePrefsState state;
      Object source;
      Object value;
      JComboBox combo;

      state = getAppearancePrefsState();
      source = ae.getSource();

      if (source instanceof JComboBox)
      {
        combo = (JComboBox)source;
        value = combo.getSelectedItem();
        state.setCurrentValueForKey(_stateKey, value);
      }
    }
  }

  /**
   * Adds an example refresh after the state update for the face, size and paragraph selectors.
   */
  private class _ControlListenerWithExampleUpdate
    extends _ControlListener
  {
    public _ControlListenerWithExampleUpdate(String stateKey)
    { super(stateKey); }

    public void actionPerformed(ActionEvent ae)
    {
      // Runs first so that the state already holds the new selection when the example reads it
      // back.
      super.actionPerformed(ae);

      MOMCAppearancePrefsState state;
      MOMCStyleSettingsController styleController;
      MOMCStyleSettingsController.FontSizeCode code;
      String face;

      state = getAppearancePrefsState();
      face = (String)state.getCurrentValueForKey("fontFace");
      styleController = state.getStyleSettingsController();
      // This code comes from the controller's editor size, not from the state, and
      // updateExampleDisplay only tests it for null.
      code = styleController.getEditorFontSizeCode();

      updateExampleDisplay(face, code);
    }
  }

  /**
   * Stores the state that getState and the listeners later read.
   */
  private void _init(MOMCAppearancePrefsState state)
  {
    _state = state;
  }
}
