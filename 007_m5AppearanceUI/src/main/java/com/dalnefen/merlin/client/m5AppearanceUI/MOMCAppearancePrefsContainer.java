/*
 * Builds the appearance preferences panel as a GridBagLayout grid. Column 1 holds right-aligned
 * labels, column 2 holds the selectors, and the example rows span columns 0 to 3. The constructor
 * stores the realm, installs the layout, adds every component through the lazy getters and then
 * applies the shared "panel" style. Because addDefaultComponents makes the first call to each
 * getter, later callers get the instances already placed in the grid. Each selector starts with a
 * single "Normal" entry until a caller installs a real model.
 */
package com.dalnefen.merlin.client.m5AppearanceUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCTextView;
import com.dalnefen.views.MOComboBox;
import com.dalnefen.views.MOLabel;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public class MOMCAppearancePrefsContainer extends JPanel
{
  // Constants:
//////////
  public static final String EXAMPLE_TEXT_FILE = "ExampleText.txt";
  /**
   * Each label string is passed through the realm's localizer, with this panel as context, in
   * createLabel before it is shown.
   */
  public static final String EXAMPLE_LABEL_TEXT
    = "Example:";
  public static final String FONT_FACE_LABEL_TEXT
    = "Font:";
  public static final String FONT_SIZE_LABEL_TEXT
    = "Font Size:";
  public static final String PARAGRAPH_STYLE_LABEL_TEXT
    = "Paragraph Style:";
  public static final String THEME_LABEL_TEXT
    = "Application Theme:";
  public static final String THEME_NOTE_LABEL_TEXT
    = "(takes effect after relaunching)";

  /**
   * LINE_GAP is the pixel gap below most rows; the example label uses a quarter of it (16 / 4 =
   * 4).
   */
  protected static final int LINE_GAP = 16;
  /**
   * HORIZONTAL_INSET is the outer margin of the example rows; one tenth of it (20 / 10 = 2)
   * separates each label from its selector.
   */
  protected static final int HORIZONTAL_INSET = 20;
  /**
   * LABEL_HORIZONTAL_INSET is the left indent shared by the labels and the divider, so their left
   * edges line up.
   */
  protected static final int LABEL_HORIZONTAL_INSET = 128;
  /**
   * SELECTOR_HORIZONTAL_INSET is the right margin of the selectors and the divider, and also the
   * preferred width of the row-0 spacers.
   */
  protected static final int SELECTOR_HORIZONTAL_INSET = 128;

  // Private Fields:
  /////////
  private MOMCTextView _exampleEditorView;
  /**
   * Each component field stays null until its getter first builds it, so code should go through
   * the getters rather than read these fields.
   */
  private JLabel _exampleLabel;
  private JLabel _fontFaceLabel;
  private JLabel _fontSizeLabel;
  private JComboBox _fontFaceSelector;
  private JComboBox _fontSizeSelector;
  private JLabel _paragraphStyleLabel;
  private JComboBox _paragraphStyleSelector;
  /**
   * Set before any component is built, because createLabel and createExampleEditor read it through
   * uiRealm().
   */
  private MOUIRealm _realm;
  private JLabel _themeLabel;
  private JLabel _themeNoteLabel;
  private JComboBox _themeSelector;

  // Constructors:
  ////////////
  public MOMCAppearancePrefsContainer(MOUIRealm uiRealm)
  {
    super();
    // The whole panel is built here, so an instance is fully populated as soon as it is
    // constructed.
    _init(uiRealm);
  }

  // Public Instance Methods:
  ///////////
  // Accessing Managed Resources:

  public MOUIRealm uiRealm()
  { return _realm; }

  /**
   * Creates the selector on first call and returns the same instance afterwards; the same pattern
   * holds for every getter below.
   */
  public JComboBox getThemeSelector()
  {
    if (_themeSelector == null)
    { _themeSelector = createSelector(); }
    return _themeSelector;
  }

  public JComboBox getFontFaceSelector()
  {
    if (_fontFaceSelector == null)
    { _fontFaceSelector = createSelector(); }
    return _fontFaceSelector;
  }

  public JComboBox getFontSizeSelector()
  {
    if (_fontSizeSelector == null)
    { _fontSizeSelector = createSelector(); }
    return _fontSizeSelector;
  }

  public JComboBox getParagraphStyleSelector()
  {
    if (_paragraphStyleSelector == null)
    { _paragraphStyleSelector = createSelector(); }
    return _paragraphStyleSelector;
  }

  public JLabel getExampleLabel()
  {
    if (_exampleLabel == null)
    { _exampleLabel = createLabel(EXAMPLE_LABEL_TEXT); }
    return _exampleLabel;
  }

  public JLabel getFontFaceLabel()
  {
    if (_fontFaceLabel == null)
    { _fontFaceLabel = createLabel(FONT_FACE_LABEL_TEXT); }
    return _fontFaceLabel;
  }

  public JLabel getFontSizeLabel()
  {
    if (_fontSizeLabel == null)
    { _fontSizeLabel = createLabel(FONT_SIZE_LABEL_TEXT); }
    return _fontSizeLabel;
  }

  public JLabel getParagraphStyleLabel()
  {
    if (_paragraphStyleLabel == null)
    { _paragraphStyleLabel = createLabel(PARAGRAPH_STYLE_LABEL_TEXT); }
    return _paragraphStyleLabel;
  }

  public JLabel getThemeLabel()
  {
    if (_themeLabel == null)
    { _themeLabel = createLabel(THEME_LABEL_TEXT); }
    return _themeLabel;
  }

  /**
   * Unlike the other labels, the note is built with a font two points smaller and the
   * "label.smalltext" style.
   */
  public JLabel getThemeNoteLabel()
  {
    if (_themeNoteLabel == null)
    { _themeNoteLabel = createSmallFontLabel(THEME_NOTE_LABEL_TEXT); }
    return _themeNoteLabel;
  }

  public MOMCTextView getExampleEditorView()
  {
    if (_exampleEditorView == null)
    { _exampleEditorView = createExampleEditor(); }
    return _exampleEditorView;
  }

  // UI Management:

  public void configureStyle()
  {
    MOStyleInterface style;

    style = null;

    try
    {
      style = MOStyleManager.sharedStyleManager()
        .getStyleForPath("panel");
      // Looks up the "panel" style and registers this panel with it; if the lookup throws, the
      // stack trace is printed and the panel keeps its default look.
      style.addComponent(this);
    }
    catch (MOStyleException se)
    { se.printStackTrace(); } 
  }

  /**
   * Adds default components for the panel, using the selectors, dividers,
   * and other elements provided. 
   */
  protected void addDefaultComponents()
  {
    int row;

    // Grid rows are 0 for the width spacers, 2 theme, 3 note, 4 divider, 5 face, 6 size, 7
    // paragraph, 8 example label and 9 example editor. Row 1 holds no component, so GridBagLayout
    // gives it no height.
    row = 0;

    // The spacers give columns 1 and 2 a preferred width of 128 and a minimum of 32 even when
    // their other cells are narrow.
    add(createHorizontalSpacer(), createSpacerConstraints(1, row));
    add(createHorizontalSpacer(), createSpacerConstraints(2, row));

    row++;
    row++;

    // A line gap of 0 lets the note on the next row sit directly under the theme selector.
    add(getThemeLabel(), createSelectorLabelConstraints(row, 0));
    add(getThemeSelector(), createSelectorConstraints(row, 0));

    row++;
    // Selector constraints put the note in column 2 under the selector, with nothing placed beside
    // it in column 1.
    add(getThemeNoteLabel(), createSelectorConstraints(row));
    row++;
    // The divider spans columns 1 and 2 between the theme block and the font block.
    add(createDividerLine(), createDividerConstraints(row));

    row++;
    add(getFontFaceLabel(), createSelectorLabelConstraints(row));
    add(getFontFaceSelector(), createSelectorConstraints(row));

    row++;
    add(getFontSizeLabel(), createSelectorLabelConstraints(row));
    add(getFontSizeSelector(), createSelectorConstraints(row));

    row++;
    add(getParagraphStyleLabel(), createSelectorLabelConstraints(row));
    add(getParagraphStyleSelector(), createSelectorConstraints(row));

    row++;
    add(getExampleLabel(), createExampleLabelConstraints(row));

    row++;
    add(getExampleEditorView(), createExampleEditorConstraints(row));

  }

  protected JComponent createDividerLine()
  {
    JComponent retVal;
    MOStyleInterface style;

    retVal = new JPanel();
    // With a horizontal fill the width stretches across both columns, while the height stays at 2
    // pixels.
    retVal.setPreferredSize(new Dimension(8, 2));
    retVal.setMinimumSize(new Dimension(8, 2));

    style = null;

    try
    {
      // Its appearance comes from the "panel.prefs.divider" style; if that lookup fails, a plain
      // panel is returned.
      style = MOStyleManager.sharedStyleManager()
        .getStyleForPath("panel.prefs.divider");
      style.addComponent(retVal);
    }
    catch (MOStyleException se)
    { se.printStackTrace(); } 
    return retVal;
  }

  protected MOMCTextView createExampleEditor()
  {
    MOMCTextView retVal;
    JTextComponent editor;

    retVal = new MOMCTextView(uiRealm());
    retVal.setPreferredSize(new Dimension(400, 128));
    editor = retVal.getTextEditor();
    // Read-only and unfocusable, so the editor only previews the chosen font and paragraph style
    // and is skipped by keyboard traversal.
    editor.setEditable(false);
    editor.setFocusable(false);
    // If the resource cannot be read, the stack trace is printed and the editor is returned
    // without text set.
    try
    { editor.setText(loadExampleText()); }
    catch (IOException ioe)
    { ioe.printStackTrace(); }

    return retVal;
  }

  protected JLabel createLabel(String text)
  {
    JLabel retVal;
    MOUIRealm realm;

    realm = uiRealm();
    // Requires the realm to be set already, which _init guarantees by assigning it before adding
    // components.
    retVal = new MOLabel(
      realm.localizer().localize(this, text));
    retVal.setFocusable(false);

    return retVal;
  }

  protected JLabel createSmallFontLabel(String text)
  {
    JLabel retVal;
    Font f;
    MOStyleInterface style;

    retVal = createLabel(text);
    f = retVal.getFont();
    // The derived font is two points smaller than the label's current font, for example 12 becomes
    // 10; the style is applied after this change.
    f = f.deriveFont(f.getSize() - 2f);
    retVal.setFont(f);

    style = null;

    try
    {
      style = MOStyleManager.sharedStyleManager()
        .getStyleForPath("label.smalltext");
      style.addComponent(retVal);
    }
    catch (MOStyleException se)
    { se.printStackTrace(); } 

    return retVal;
  }

  protected JComboBox createSelector()
  {
    JComboBox retVal;

    // The single "Normal" entry is a placeholder so the selector has a size before a real model is
    // installed.
    retVal = new _AppearanceSelector(
      new String[] { "Normal" });

    return retVal;
  }

  protected JComponent createHorizontalSpacer()
  {
    JComponent retVal;
    Dimension prefSize;

    retVal = new JPanel();
    // Null colours let the spacer take its background and foreground from its parent instead of
    // painting its own.
    retVal.setBackground(null);
    retVal.setForeground(null);
    retVal.setFocusable(false);

    prefSize = new Dimension(SELECTOR_HORIZONTAL_INSET, LINE_GAP);
    retVal.setPreferredSize(prefSize);
    retVal.setMinimumSize(new Dimension(32, LINE_GAP));

    return retVal;
  }

  /**
   * Uses the same left inset as the labels and the same right inset as the selectors, so the
   * divider spans exactly the block of labels and selectors.
   */
  protected Object createDividerConstraints(int row)
  {
    GridBagConstraints gbc;

    gbc = new GridBagConstraints();

    gbc.gridx = 1;
    gbc.gridy = row;
    gbc.gridwidth = 2;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = 0;
    gbc.insets.left = LABEL_HORIZONTAL_INSET;
    gbc.insets.bottom = LINE_GAP;
    gbc.insets.right = SELECTOR_HORIZONTAL_INSET;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weightx = 0d;
    gbc.weighty = 0d;

    return gbc;
  }

  /**
   * Full width with weights of 1 in both directions, so the example editor absorbs all extra space
   * when the panel grows.
   */
  protected Object createExampleEditorConstraints(int row)
  {
    GridBagConstraints gbc;

    gbc = new GridBagConstraints();

    gbc.gridx = 0;
    gbc.gridy = row;
    gbc.gridwidth = 4;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets.top = 0;
    gbc.insets.left = HORIZONTAL_INSET;
    gbc.insets.bottom = LINE_GAP;
    gbc.insets.right = HORIZONTAL_INSET;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weightx = 1d;
    gbc.weighty = 1d;

    return gbc;
  }

  protected Object createExampleLabelConstraints(int row)
  {
    GridBagConstraints gbc;

    gbc = new GridBagConstraints();

    gbc.gridx = 0;
    gbc.gridy = row;
    gbc.gridwidth = 4;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = 0;
    gbc.insets.left = HORIZONTAL_INSET;
    // A bottom gap of LINE_GAP / 4 = 4 keeps the label close to the editor below it.
    gbc.insets.bottom = LINE_GAP / 4;
    gbc.insets.right = 0;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.LINE_START;
    gbc.weightx = 1d;
    gbc.weighty = 0d;

    return gbc;
  }

  /**
   * No insets or weight; the spacer only contributes its preferred and minimum size to column col.
   */
  protected Object createSpacerConstraints(int col, int row)
  {
    GridBagConstraints gbc;

    gbc = new GridBagConstraints();

    gbc.gridx = col;
    gbc.gridy = row;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = 0;
    gbc.insets.left = 0;
    gbc.insets.bottom = 0;
    gbc.insets.right = 0;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weightx = 0d;
    gbc.weighty = 0d;

    return gbc;
  }

  protected Object createSelectorConstraints(int row)
  { return createSelectorConstraints(row, LINE_GAP); }

  /**
   * Column 2 with weightx 1 takes the extra horizontal width among the selectors. The left inset
   * is 2, the right is 128, and the bottom inset is lineGap.
   */
  protected Object createSelectorConstraints(int row, int lineGap)
  {
    GridBagConstraints gbc;

    gbc = new GridBagConstraints();

    gbc.gridx = 2;
    gbc.gridy = row;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = 0;
    gbc.insets.left = HORIZONTAL_INSET / 10;
    gbc.insets.bottom = lineGap;
    gbc.insets.right = SELECTOR_HORIZONTAL_INSET;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.LINE_START;
    gbc.weightx = 1d;
    gbc.weighty = 0d;

    return gbc;
  }

  protected Object createSelectorLabelConstraints(int row)
  { return createSelectorLabelConstraints(row, LINE_GAP); }

  /**
   * Column 1 with no fill, anchored LINE_END so each label sits flush against its selector. The
   * left inset is 128 and the right is 2.
   */
  protected Object createSelectorLabelConstraints(int row, int lineGap)
  {
    GridBagConstraints gbc;

    gbc = new GridBagConstraints();

    gbc.gridx = 1;
    gbc.gridy = row;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets.top = 0;
    gbc.insets.left = LABEL_HORIZONTAL_INSET;
    gbc.insets.bottom = lineGap;
    gbc.insets.right = HORIZONTAL_INSET / 10;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.LINE_END;
    gbc.weightx = 0d;
    gbc.weighty = 0d;

    return gbc;
  }

  /**
   * Attempts to load the text which will be used while showing example
   * text in the editor.
   *
   * Returns the example text.
   */
  protected String loadExampleText()
    throws IOException
  {
    String retVal;
    InputStream inStream;
    Reader reader;
    Writer writer;
    char[] buffer;
    int numRead;

    // The name is resolved relative to this class's package; a missing resource yields null and
    // becomes an IOException.
    inStream = MOMCAppearancePrefsContainer.class
      .getResourceAsStream(EXAMPLE_TEXT_FILE);

    if (inStream == null)
    { throw new IOException("Could not find the resournce: "
        + EXAMPLE_TEXT_FILE); }
    else
    {
      // InputStreamReader without a charset decodes with the platform default charset.
      reader = new InputStreamReader(inStream);
      writer = new StringWriter(1024);
      buffer = new char[256];
      numRead = 0;

      // read returns -1 at end of stream, which ends the loop; a zero-length read writes nothing
      // and loops again.
      do
      { 
        numRead = reader.read(buffer);

        if (numRead > 0)
        { writer.write(buffer, 0, numRead); }
      }
      while (numRead >= 0);

      reader.close();
      writer.close();

      retVal = writer.toString();
    }

    return retVal;
  }

  // Private Instance Methods:
  /////////////
  private void _init(MOUIRealm realm)
  {
    // The realm must be stored before addDefaultComponents, because creating labels and the editor
    // reads it.
    _realm = realm;

    // The layout must be installed before components are added, since each add passes
    // GridBagConstraints.
    setLayout(new GridBagLayout());

    addDefaultComponents();

    // Runs after the children are added, so the panel style is applied to a fully populated panel.
    configureStyle();
  }

  // Inner Classes:
  /////////
  private static class _AppearanceSelector extends MOComboBox
  {
    public _AppearanceSelector(Object[] items)
    { super(items); }

    /**
     * Unless a minimum size was set explicitly, reports the preferred size as the minimum, so a
     * layout using minimum sizes does not shrink the selector below its preferred height.
     */
    public Dimension getMinimumSize()
    {
      Dimension retVal;

      retVal = super.getMinimumSize();

      if (!isMinimumSizeSet())
      { retVal = getPreferredSize(); }

      return retVal;
    }

    /**
     * Without an explicit preferred size, the height is replaced by a bucket chosen from the font
     * size: at least 18 gives 34, 15 to 17 gives 30, and smaller gives 28. For example, a 16-point
     * font gives height 30. The width stays as the superclass computed it, and a null font returns
     * the superclass size unchanged.
     */
    public Dimension getPreferredSize()
    {
      Dimension retVal;
      Font font;
      float fontSize;
      int minHeight;

      retVal = super.getPreferredSize();

      if (!isPreferredSizeSet())
      {
        font = getFont();

        if (font == null)
        { return retVal; }
        else
        {
          fontSize = font.getSize();

          if (fontSize >= 18f)
          { minHeight = 34; }
          else if (fontSize >= 15f)
          { minHeight = 30; }
          else
          { minHeight = 28; }

          retVal.height = minHeight;
        }
      }

      return retVal;
    }
  }
}
