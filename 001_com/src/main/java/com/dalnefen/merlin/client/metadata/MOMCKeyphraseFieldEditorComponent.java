/*
 * A key-phrase editor component that sits in a scroll pane and takes its default size from a
 * number of text lines rather than from pixels. The constructor stores the realm and the
 * preferences, then applies the shared keyphrase style to the editor. Unless a size was set
 * explicitly, getPreferredSize asks computePreferredSizeForEditor for a height of the preferred
 * line count, read from the lineCount preference, and a width of at least PREF_WIDTH. Enabling,
 * disabling and focus requests are passed on to the inner editor and the pick-list button.
 */
package com.dalnefen.merlin.client.metadata;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.keyphrase.MOKeyPhraseEditor;
import com.dalnefen.views.keyphrase.MOKeyPhraseEditorComponent;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

public class MOMCKeyphraseFieldEditorComponent extends MOKeyPhraseEditorComponent {
/* properties */

  public static final int PREF_WIDTH = 320;
  public static final int LINE_COUNT = 6;
  /**
   * getPreferredLineCount reads this preference key; when the key is missing or there are no
   * preferences, LINE_COUNT is used.
   */
  public static final String LINE_COUNT_PROP = "lineCount";


/* members */

  private Graphics2D _placeholderGraphics;
  private Preferences _prefs;
  private MOUIRealm _uiRealm;

  
/* constructors */    

  public MOMCKeyphraseFieldEditorComponent(MOUIRealm uiRealm, Preferences prefs) {
    super();
    this._init(uiRealm, prefs);
  }


/* accessors */

  public MOUIRealm uiRealm() {
    return this._uiRealm;
  }

  public Preferences getPreferences() {
    return this._prefs;
  }

  public int getPreferredLineCount () {
    int retVal = LINE_COUNT;
    Preferences prefs = this.getPreferences();
    if (prefs != null) {
      retVal = prefs.getInt(LINE_COUNT_PROP, LINE_COUNT);
    }
    return retVal;
  } //getPreferredLineCount()


/* overrides */

  public Dimension getPreferredSize() {
    Dimension retVal;
    // Only computed when nobody called setPreferredSize on this component; a null result from the
    // helper falls through to the superclass size.
    if (!this.isPreferredSizeSet()) {
      retVal = this.computePreferredSizeForEditor(
        this.getKeyPhraseEditorScrollPane());
      if (retVal != null)  return retVal;
    }
    retVal = super.getPreferredSize();
    return retVal;
  } //getPreferredSize()

  public void setEnabled(boolean isEnabled) {
    super.setEnabled(isEnabled);
    JTextComponent editor = this.getKeyPhraseEditor();
    // Hiding the caret stops a disabled editor from showing an insertion point, and the pick-list
    // button is switched with it so the whole field changes state together.
    editor.getCaret().setVisible(isEnabled);
    editor.setEnabled (isEnabled);
    this.getPickListButton().setEnabled (isEnabled);
  } //setEnabled()

  public void requestFocus() {
    // Focus goes to the text editor rather than to this container, so typing lands in the field.
    this.getKeyPhraseEditor().requestFocus();
  } //requestFocus()


/* protected */

  ///height is sized to the preferred line count, width is at least PREF_WIDTH
  protected Dimension computePreferredSizeForEditor(JComponent comp) {
    Dimension retVal = comp.getPreferredSize();
    // When the scroll pane's size was set explicitly, its own preferred size is returned
    // unchanged.
    if (!comp.isPreferredSizeSet()) { //not explicitly set by user
      Insets insets = comp.getInsets();
      // getGraphics returns null for a component that is not yet displayable, for example before
      // its window is shown.
      Graphics2D g2d = (Graphics2D)comp.getGraphics();      
      if (g2d == null) {
        ///NOTE: workaround; graphics not available?
        if (this._placeholderGraphics != null) { //already created
          g2d = this._placeholderGraphics;
        } else { //need to create an offscreen graphics
          GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
          // The 48×48 compatible image only supplies a Graphics2D for font metrics; its size does
          // not affect the measurement.
          this._placeholderGraphics = (Graphics2D)gc.createCompatibleImage (48,48).getGraphics();
          g2d = this._placeholderGraphics;
        }
      } else {
        this._placeholderGraphics = null; //clear this
      }
      // Measures this component's font, not the scroll pane's, so a font set on the outer
      // component drives the height.
      FontMetrics metrics = g2d.getFontMetrics(this.getFont());
      // Example: a font height of 16 with 6 lines and insets of 2 and 2 gives 16×6+4 = 100 pixels.
      int wantHeight = metrics.getHeight() * this.getPreferredLineCount();
      wantHeight += insets.top + insets.bottom;
      retVal.height = wantHeight;
      // Width is only ever raised: a natural width of 250 becomes 320, while 400 stays 400.
      if (this.PREF_WIDTH > retVal.width)  retVal.width = this.PREF_WIDTH;
    }
    return retVal;
  } //computePreferredSizeForEditor()

  protected void configureStyle() {
    try {
      MOStyleManager styleMgr = MOStyleManager.sharedStyleManager();
      MOStyleInterface style = styleMgr.getStyleForPath("textfield.keyphrase");
      // A missing style raises MOStyleException, which is printed; the editor then keeps its
      // default look.
      style.addComponent(this.getKeyPhraseEditor());
    } catch (MOStyleException se) {
      se.printStackTrace(); //DEBUG
    }
  } //configureStyle()
  protected void addDefaultComponents() {
    // Only the scroll pane holding the editor is added here, placed with the editor constraints
    // from the superclass.
    this.add(this.getKeyPhraseEditorScrollPane(),
             this.getKeyPhraseEditorConstraints());
  } //addDefaultComponents()
  protected AbstractButton createIconButton() {
    AbstractButton retVal = super.createIconButton();
    // Fixed 16×16 preferred and minimum size; not focusable, so tabbing skips the icon button.
    Dimension sz = new Dimension (16,16);
    retVal.setPreferredSize(sz);
    retVal.setMinimumSize(sz);
    retVal.setFocusable(false);
    return retVal;
  } //createIconButton()
  protected MOKeyPhraseEditor createKeyPhraseEditor() {
    MOKeyPhraseEditor editor = new MOKeyPhraseEditor();
    return editor;
  } //createKeyPhraseEditor()


/* private */

  private void _init(MOUIRealm uiRealm, Preferences prefs) {
    this._uiRealm = uiRealm;
    this._prefs = prefs;
    // Runs after both fields are set, so an overriding configureStyle can already use uiRealm()
    // and getPreferences().
    this.configureStyle();
  } //_init()

} //MOMCKeyphraseFieldEditorComponent
