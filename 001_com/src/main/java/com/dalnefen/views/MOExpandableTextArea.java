/*
 * A Swing text area that holds two documents: a given document with the real value and a label
 * document with the component's name. When the value is empty and the name isn't, the label is
 * shown in the disabled text colour, and anything typed into it is redirected to the given
 * document. A hidden second JTextArea mirrors the shown document, font, border, bounds and
 * editability, and the preferred size is measured from it and capped at the parent's width. Focus
 * drives the rest. Gaining focus turns editing on if the value is editable. A lasting focus loss
 * fires an ActionEvent when the value changed, and while focused and editable a drop-shadow border
 * is painted outside the insets.
 */
package com.dalnefen.views;

import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;
import com.dalnefen.views.text.MOTextAreaUI;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class MOExpandableTextArea
  extends JTextArea
  implements MOExpandableTextComponentInterface,
    MOTextValueEditorInterface
{

  public MOExpandableTextArea()
  {
    _init();
  }


  /**
   * Always the value document, even while the label document is the one on screen.
   */
  public Document getValueDocument()
  {
    return getGivenDocument();
  }
  
  public void setValueDocument(Document doc)
  {
    // Goes through the setDocument override, which rewires the change listener and picks what to
    // display.
    setDocument(doc);
  }
  
  
  public void setName(String name)
  {
    super.setName(name);
    // Updates the label text and re-picks the display; with an empty value and name "City", the
    // area then shows "City".
    getFieldLabelDocument().setText(name);
    selectDocumentToDisplay();
  }
  public boolean isShowingName()
  {
    return (getCurrentDocument() == getFieldLabelDocument());
  }
  public boolean shouldShowName()
  {
    // Example: value "" and name "Zip" gives true; value "1", or an empty name, gives false.
    return (getGivenDocument().getLength() == 0)
      && (getFieldLabelDocument().getLength() > 0);
  }

  public boolean isValueEditable()
  {
    // Null means never set, which counts as editable.
    if (_isValueEditable != null) {
      return _isValueEditable.booleanValue();
    }
    return true;
  }

  public void setValueIsEditable(boolean flag)
  {
    _isValueEditable = (flag? Boolean.TRUE: Boolean.FALSE);
    // Editing switches on only while focused; setEditable further forces false when the value
    // isn't editable.
    setEditable(flag && _isFocussed);
  }

  public Insets getInsetsWhenEditable()
  {
    return new Insets(0, 0, 0, 0);
  }

  public boolean shouldProcessFocus()
  {
    return _shouldProcessFocusEvents;
  }

  public void setShouldProcessFocus(boolean flag)
  {
    // Removing first keeps repeated calls with true from registering the listener twice.
    removeFocusListener(_focusListener);
    if (flag) {
      addFocusListener(_focusListener);
    }
    _shouldProcessFocusEvents = flag;
  }

  public void commitValue()
  {
    if (hasValueChanged())
    {
      // The flag is cleared before firing, so a listener that calls commitValue again fires
      // nothing.
      _hasChanged = false;
      fireActionPerformed();
    }
  }

  public String getActionCommand()
  {
    return _actionCommand;
  }

  public void setActionCommand(String command)
  {
    this._actionCommand = command;
  }

  public void fireActionPerformed()
  {
    // EventListenerList stores class/listener pairs; walking backwards by two reaches the newest
    // listener first, and one lazily built event is shared by all of them.
    Object[] listeners = getEventListenerList().getListenerList();
    ActionEvent event = null;
    for (int i = listeners.length - 2;  i >= 0;  i -= 2) {
      // The Class is resolved once and cached in the static field, then compared by identity.
      if (listeners[i] == (actionListenerClass == null? (actionListenerClass = loadClass("java.awt.event.ActionListener")): actionListenerClass)) {
        if (event == null) {
          event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand());
        }
        ((ActionListener)listeners[i + 1]).actionPerformed(event);
      }
    }
  }

  public void addActionListener(ActionListener listener)
  {
    getEventListenerList().add((actionListenerClass == null? (actionListenerClass = loadClass("java.awt.event.ActionListener")): actionListenerClass), listener);
  }

  public void removeActionListener(ActionListener listener)
  {
    getEventListenerList().remove((actionListenerClass == null? (actionListenerClass = loadClass("java.awt.event.ActionListener")): actionListenerClass), listener);
  }


  public Number getMaximumCharacterCount()
  {
    // Null means no limit.
    return _maxCharCount;
  }

  public void setMaximumCharacterCount(Number max)
  {
    _maxCharCount = max;
  }
  
  public Color getEnabledTextColor()
  {
    if (_enabledColor == null) {
      // Falls back to super's colour, skipping this class's override, which may return the
      // disabled colour while painting.
      return super.getForeground();
    }
    return _enabledColor;
  }

  public void setEnabledTextColor(Color color)
  {
    _enabledColor = color;
      setForeground(color);
  }

  public boolean hasValueChanged()
  {
    return _hasChanged;
  }

  
  public void configureStyle()
  {
    try {
      // On a style lookup failure the trace is printed and the component keeps the settings from
      // _init.
      MOStyleInterface style = MOStyleManager
          .sharedStyleManager()
          .getStyleForPath("textfield.raised.expandable");
      style.addComponent(this);
    } catch (MOStyleException se) {
      se.printStackTrace();
    }
  }

  public void doLayout()
  {
    super.doLayout();
    getMeasurementComponent().doLayout();
  }

  
  public Color getBackground()
  {
    // Outside active mode the area blends into its parent's background.
    if (!isActive()) {
      Container parent = getParent();
      if (parent != null) {
        return parent.getBackground();
      }
    }
    return super.getBackground();
  }
  
  public Color getForeground()
  {
    if (isPainting()
        && isShowingName())
    {
      // During paint, a shown label is drawn in the disabled colour so it reads as a placeholder.
      return getDisabledTextColor();
    }
    else {
      return super.getForeground();
    }
  }
  
  public Dimension getMinimumSize()
  {
   // configureEditor sets 8x8, so that explicit minimum is what normally comes back; without one,
   // the preferred size is used.
   if (isMinimumSizeSet()) {
     return super.getMinimumSize();
   }
   return getPreferredSize();
  }
  public Dimension getPreferredSize()
  {
    if (!isPreferredSizeSet())
    {
      int padding = 4;

      Dimension maxSize = getMaximumSize();
      // The measurement area never has line wrap turned on here, so its width is that of the
      // widest unwrapped line.
      Dimension measurePrefSize = getMeasurementComponent().getPreferredSize();
      measurePrefSize.width += padding;
      Dimension thisPrefSize = super.getPreferredSize();
      // Example: max width 200 and measured width 150 gives 154. Measured 250 gives 254, which
      // doesn't fit, so super's size is widened to at least 200.
      if (measurePrefSize.width <= maxSize.width) {
        return measurePrefSize;
      }
      if (thisPrefSize.width < maxSize.width) {
        thisPrefSize.width = maxSize.width;
      }
      return thisPrefSize;
    }
    return super.getPreferredSize();
  }
  public Dimension getMaximumSize()
  {
    if (!isMaximumSizeSet()) {
      Dimension maxSize = super.getMaximumSize();

      Container parentComp = getParent();
      Rectangle parentBounds = (parentComp != null) ? parentComp.getBounds() : null;
      // Only a laid-out parent with positive width caps the size; otherwise super's maximum is
      // returned.
      if ((parentComp != null)
          && (parentBounds.width > 0)) {
        Insets parentInsets = parentComp.getInsets();
        parentBounds.x += parentInsets.left;
        parentBounds.y += parentInsets.top;
        parentBounds.width -= parentInsets.left + parentInsets.right;
        parentBounds.height -= (parentInsets.top) + parentInsets.bottom;

        // Example: parent width 300, insets 10 left and 10 right, x 20 gives a maximum width of
        // 300-20-20 = 260.
        maxSize.width = (parentBounds.width) - getX();
      }
      return maxSize;
    }
    return super.getMaximumSize();
  }

  public Color getSelectedTextColor()
  {
    if (isPainting()
        && isShowingName())
    {
      return getDisabledTextColor();
    }
    else {
      return super.getSelectedTextColor();
    }
  }

  public String getText()
  {
    try {
      // Reads the value, never the label; returns null when no given document is set.
      Document doc = getGivenDocument();
      if (doc == null) {
        return null;
      }
      return doc.getText(0, doc.getLength());
    } catch (BadLocationException ble) {
      ble.printStackTrace();
      return null;
    }
  }

  public void setDocument(Document doc)
  {
    getGivenDocument();
    setGivenDocument(doc);
    // Shows the label in place of the new value when that value is empty.
    selectDocumentToDisplay(); // for possible label change
    redoLayout();
  }



  public void repaint(long tm,
                      int x,
                      int y,
                      int width,
                      int height)
  {
    // In active mode the border extends past the insets, so the repaint region becomes the active
    // bounds. The parent repaints the same area in its own coordinates to cover any part outside
    // this component.
    if (isActive()) {
      Rectangle b = computeActiveBounds();
      Container parent = getParent();
      if (parent != null) {
        int px = getX() + b.x;
        int py = getY() + b.y;
        parent.repaint(tm, px, py, b.width, b.height);
      }
      x = b.x;
      y = b.y;
      width = b.width;
      height = b.height;
    }
    super.repaint(tm, x, y, width, height);
  }

  public void setBorder(Border b)
  {
    super.setBorder(b);
    // The mirrored setters below keep the measurement area's geometry identical so its preferred
    // size matches this area.
    getMeasurementComponent().setBorder(b);
  }

  public void setBounds(int x,
                        int y,
                        int w,
                        int h)
  {
    super.setBounds(x, y, w, h);
    getMeasurementComponent().setBounds(x, y, w, h);
  }


  public void setEditable(boolean isEditable)
  {
    // Value editability overrides any request to enable editing.
    if (!isValueEditable()) {
      isEditable = false;
    }
    super.setEditable(isEditable);
    getMeasurementComponent().setEditable(isEditable);
    Caret c = getCaret();
    if (c != null) {
      // The caret blinks only when editable and focused.
      c.setVisible(isEditable && _isFocussed);
    }
    if (!isEditable) {
      // Leaving edit mode may bring the label back.
      selectDocumentToDisplay();
    }
    // The active border may appear or vanish, so the parent region it covers is repainted too.
    repaintParent();
  }


  public void setEnabled(boolean isEnabled)
  {
    super.setEnabled(isEnabled);
    getMeasurementComponent().setEnabled(isEnabled);
  }

  public void setFont(Font f)
  {
    super.setFont(f);
    getMeasurementComponent().setFont(f);
  }

  public void setText(String text)
  {
    if (text == null) {
      text = "";
    }
    try {
      Number maxChars = getMaximumCharacterCount();
      // Example: limit 5 and "abcdefg" stores "abcde"; a given document must already be set.
      if ((maxChars != null)
          && (text.length() > maxChars.intValue()))
      {
        text = text.substring(0, maxChars.intValue());
      }
      Document doc = getGivenDocument();
      doc.remove(0, doc.getLength());
      if (text.length() > 0) {
        doc.insertString(0, text, null);
      }
      else {
        // If the value document is on screen, the listener won't re-pick the display on removal,
        // so the label is brought back here.
        selectDocumentToDisplay();
      }
    } catch (BadLocationException ble) {
      ble.printStackTrace();
    }
  }


  protected Rectangle computeActiveBounds()
  {
    Insets insets = getInsets();
    // The inner area inside the insets is passed on and grown by the active border's insets.
    return computeActiveBoundsForArea(
        insets.left,
        insets.top,
        (getWidth() - (insets.left + insets.right)),
        (getHeight() - (insets.top + insets.bottom)));
  }
  protected Rectangle computeActiveBoundsForArea(int x,
                                                 int y,
                                                 int width,
                                                 int height)
  {
    Border activeBorder = getActiveBorder();
    // Example: inner rectangle (4,2,92,16) with border insets of 3 on each side gives
    // (1,-1,98,22), reaching past the component's edges.
    Rectangle bounds = new Rectangle(x, y, width, height);
    Insets borderInsets = activeBorder.getBorderInsets(this);
    bounds.x -= borderInsets.left;
    bounds.width += borderInsets.left + borderInsets.right;
    bounds.y -= borderInsets.top;
    bounds.height += borderInsets.top + borderInsets.bottom;
    return bounds;
  }
  protected void configureBorder()
  {
    // paintBorder is empty, so this border only supplies insets: 2 top and bottom, 4 left and
    // right.
    setBorder(new EmptyBorder(2, 4, 2, 4));
  }

  protected void configureEditor()
  {
    setMinimumSize(new Dimension(8, 8));
    setWrapStyleWord(true);
    setLineWrap(true);
    // Zero columns makes the preferred width come from content, not a column count.
    setColumns(0);
  }

  protected void configureKeyBindings()
  {
    Set forwardKeys = new HashSet();
    forwardKeys.addAll(getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
    // Adding Tab and Shift+Tab to the traversal keys makes them move focus instead of inserting a
    // tab character.
    forwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
    setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
      forwardKeys);

    Set backwardKeys = new HashSet();
    backwardKeys.addAll(getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
    backwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,
      KeyEvent.SHIFT_DOWN_MASK));
    setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
      backwardKeys);
  }

  protected JTextArea createMeasurementComponent()
  {
    JTextArea comp = new JTextArea();
    comp.setFont(this.getFont());
    return comp;
  }

  protected Border getActiveBorder()
  {
    // Built once and cached, using the disabled text colour in effect at first use.
    if (_activeBorder == null) {
      Border lineBorder = new CompoundBorder(
        new LineBorder(getDisabledTextColor()),
        new EmptyBorder(1, 1, 1, 1));
      _activeBorder = new CompoundBorder(new MODropShadowBorder(4),
        lineBorder);
    }
    return _activeBorder;
  }


  protected Document getCurrentDocument()
  {
    // Whichever document is on screen: the label or the value.
    return super.getDocument();
  }

  protected EventListenerList getEventListenerList()
  {
    if (_listenersList == null) {
      _listenersList = new EventListenerList();
    }
    return _listenersList;
  }

  protected FieldLabelDocument getFieldLabelDocument()
  {
    if (_labelDoc == null) {
      _labelDoc = new FieldLabelDocument();
    }
    return _labelDoc;
  }

  protected Document getGivenDocument()
  {
    // May be null until a document is set.
    return _givenDoc;
  }
  DocumentListener getGivenDocumentListener()
  {
    if (_givenDocListener == null) {
      _givenDocListener = new _GivenDocListener();
    }
    return _givenDocListener;
  }

  protected JTextArea getMeasurementComponent()
  {
    if (_measurementComponent == null) {
      _measurementComponent = new JTextArea();
    }
    return _measurementComponent;
  }

  protected boolean isActive()
  {
    boolean isEditable = isEditable();
    boolean hasFocus = _isFocussed;
    // Active mode means editable and focused; border, background and repaint handling all key off
    // this.
    return (isEditable && hasFocus);
  }

  protected boolean isPainting()
  {
    return _isPainting;
  }

  protected void paintActiveBorder(Graphics g, Rectangle bounds)
  {
    Border activeBorder = getActiveBorder();
    activeBorder.paintBorder(this, g, bounds.x, bounds.y, bounds.width,
      bounds.height);
  }

  protected void redoLayout()
  {
    invalidate();
    revalidate();
  }
  
  protected void repaintParent()
  {
    // Repaints the parent over the active bounds so border pixels outside this component are drawn
    // or erased, then repaints this area.
    Container parent = getParent();
    if (parent == null) {
      repaint();
    }
    else {
      Rectangle b = computeActiveBounds();
      b.x += getX();
      b.y += getY();
      parent.repaint(b.x, b.y, b.width, b.height);
      repaint();
    }
  }

  protected void selectDocumentToDisplay()
  {
    Document doc = getGivenDocument();
    // The length check in shouldShowName already ensures the label is non-empty here.
    if (shouldShowName()) {
      Document labelDoc = getFieldLabelDocument();
      if (labelDoc.getLength() > 0) {
        doc = labelDoc;
      }
    }
    setCurrentDocument(doc);
  }
  protected void setCurrentDocument(Document doc)
  {
    Document oldDoc = super.getDocument();
    super.setDocument(doc);
    // The measurement area shares the shown document so it measures exactly what is displayed.
    getMeasurementComponent().setDocument(doc);
    if (doc != oldDoc) {
      // The caret moves to the end of the newly shown text, since its old position may not exist
      // there.
      getCaret().setDot(doc.getLength());
    }
  }

  protected void setGivenDocument(Document doc)
  {
    // The change listener follows the given document, and a new document starts unchanged.
    if (_givenDoc != doc) {
      if (_givenDoc != null) {
        _givenDoc.removeDocumentListener(getGivenDocumentListener());
      }
      _givenDoc = doc;
      _hasChanged = false;
      if (doc != null) {
        doc.addDocumentListener(getGivenDocumentListener());
      }
    }
  }


  protected void paintBorder(Graphics g)
  {
    //
    // We don't paint the regular border. We paint a different one below
    // when the component is in active mode.
    //
  }

  protected void paintComponent(Graphics g)
  {
    // The previous value is restored at the end, so nested paints keep the flag correct.
    boolean wasPainting = _isPainting;
    _isPainting = true;
    super.paintComponent(g);
    if (isActive()) {
      Rectangle activeBounds = computeActiveBounds();
      // The clip is narrowed to the active bounds for the border and then restored for later
      // painting.
      Rectangle curClip = g.getClipBounds();
      g.setClip(
        activeBounds.x,
        activeBounds.y,
        activeBounds.width,
        activeBounds.height);
      paintActiveBorder(g, activeBounds);
      g.setClip(
        curClip.x,
        curClip.y,
        curClip.width,
        curClip.height);
    }
    _isPainting = wasPainting;
  }


  private void _init()
  {
    // The measurement area gets the same UI class so its sizes match this area.
    setUI(new MOTextAreaUI());
    getMeasurementComponent().setUI(new MOTextAreaUI());

    // The listener must exist before setShouldProcessFocus registers it. Styling runs last, after
    // the border and editor defaults are set.
    _focusListener = new _FocusListener();
    setFocusable(true);
    setShouldProcessFocus(true);
    configureBorder();
    configureEditor();
    configureKeyBindings();
    configureStyle();
  }


  private JViewport _getViewportParent()
  {
    Container parentComp = this;
    do {
      parentComp = parentComp.getParent();
    } while ((parentComp != null) && !(parentComp instanceof JViewport));
    return (JViewport)parentComp;
  }


  private Border _activeBorder;
  private String _actionCommand = "actionPerformed";
  private Color _enabledColor;
  private EventListenerList _listenersList;
  private FieldLabelDocument _labelDoc;
  private Document _givenDoc;
  private DocumentListener _givenDocListener;
  /**
   * Set by the given-document listener; cleared on commit or when a new given document is set.
   */
  private boolean _hasChanged;
  /**
   * Changed only by the focus listener, and only on a non-temporary focus loss.
   */
  private boolean _isFocussed;
  private Boolean _isValueEditable;
  private FocusListener _focusListener;
  /**
   * True only inside paintComponent; switches the colour getters to the disabled colour for a
   * shown label.
   */
  private boolean _isPainting;
  private boolean _shouldProcessFocusEvents;
  private JTextArea _measurementComponent;
  private Number _maxCharCount;

  private Field _wrapField;

  /**
   * Shared by all instances; filled lazily by loadClass.
   */
  static Class actionListenerClass;

  /**
   * Records an edit made on the label: opcode 0 is insert, 1 is remove.
   */
  static protected class EditOperation
  {
    public static final int opcodeInsert = 0;
    public static final int opcodeRemove = 1;
    public EditOperation(int opCode,
                         int offset,
                         int length,
                         String text)
    {
      _opCode = opCode;
      _offset = offset;
      _length = length;
      _text = text;
    }
    public int getOpCode()
    {
      return _opCode;
    }

    public int getOffset()
    {
      return _offset;
    }

    public int getLength()
    {
      return _length;
    }

    public String getText()
    {
      return _text;
    }

    private int _opCode;
    private int _offset;
    private int _length;
    private String _text;
  }


  /**
   * Edits made through the Document API are redirected rather than applied. setText uses the super
   * methods to change the label text itself.
   */
  protected class FieldLabelDocument
    extends PlainDocument
  {
    public String getText()
    {
      try {
        return getText(0, getLength());
      } catch (BadLocationException ble) {
        ble.printStackTrace();
        return null;
      }
    }

    public void setText(String text)
    {
      try {
        super.remove(0, getLength());
        super.insertString(0, text, null);
      } catch (BadLocationException ble) {
        ble.printStackTrace();
      }
    }


    public void remove(int offset,
                       int length)
        throws BadLocationException
    {
      // Removals never change the label; they only switch the display to the value.
      _attemptedToEditLabel(new EditOperation(EditOperation.opcodeRemove, offset,
        length, null));
    }

    public void insertString(int offset,
                             String text,
                             AttributeSet attrs)
        throws BadLocationException
    {
      _attemptedToEditLabel(new EditOperation(EditOperation.opcodeInsert, offset,
        text.length(), text));
    }
    
    
    private void _attemptedToEditLabel(EditOperation editOp)
    {
      // Inserts are appended at the end of the value whatever their offset. Example: typing "a"
      // over the label "Name" stores "a" and displays it.
      if (editOp.getOpCode() == EditOperation.opcodeInsert) {
        Document givenDoc = getGivenDocument();
        if (givenDoc != null) {
          try {
            givenDoc.insertString(givenDoc.getLength(), editOp.getText(), null);
          } catch (BadLocationException ble) {
            ble.printStackTrace();
          }
        }
      }
      setCurrentDocument(getGivenDocument());
    }
  }

  private class _FocusListener
      extends FocusAdapter
  {
    public void focusGained(FocusEvent fe)
    {
      _isFocussed = true;
      
      //
      // Let the outside world have the final say on whether we're
      // editable. That is, that we aren't only when isFocussed is true,
      // which is our internal state. Either the superclass decision on
      // editability is final, or isFocussed is final. If both,
      // isFocussed is _not_ final.
      //
      boolean isValueEditable = isValueEditable();
      // setEditable itself refuses editing when the value isn't editable.
      setEditable(isValueEditable);
      // If it's not editable now, let's hide the blinking caret.
      getCaret().setVisible(isEditable() && isValueEditable);
      
      if (isShowingName()) {
        // Selecting the label means a typed key first removes it, which is ignored, and then
        // inserts into the value.
        selectAll();
      }
      repaintParent();
    }
    
    public void focusLost(FocusEvent fe)
    {
      // Temporary losses, such as to a popup, keep focus state and don't commit.
      if (!fe.isTemporary()) {
        _isFocussed = false;
        commitValue();
        getCaret().setVisible(false);
        // An emptied value brings the label back; the selection left by focusGained is then
        // cleared.
        selectDocumentToDisplay();
        if (isShowingName()) {
          select(0, 0);
        }
        
        repaintParent();
      }
    }
  }
  
  private class _GivenDocListener
      implements DocumentListener
  {
    public void changedUpdate(DocumentEvent de)
    {
      _documentChanged(de);
      // Only growth can exceed the limit, so removeUpdate skips the check.
      _enforceCharacterLimit(de.getDocument(), getMaximumCharacterCount());
    }
    public void insertUpdate(DocumentEvent de)
    {
      _documentChanged(de);
      _enforceCharacterLimit(de.getDocument(), getMaximumCharacterCount());
    }
    public void removeUpdate(DocumentEvent de)
    {
      _documentChanged(de);
    }
    
    private void _documentChanged(DocumentEvent de)
    {
      _hasChanged = true;
      // The label was on screen but the value just changed, for example programmatically, so the
      // display is re-picked.
      if (getDocument() != de.getDocument()) {
        selectDocumentToDisplay();
      }
      redoLayout();
    }
    
    
    private void _enforceCharacterLimit(final Document doc,
                                        Number limit)
    {
      if ((doc == null)
          || (limit == null))
      {
        return;
      }
      int docLen = doc.getLength();
      int limitAmt = limit.intValue();
      if (docLen > limitAmt) {
        // Trim later; the document can't be changed from inside its own notification.
        SwingUtilities.invokeLater(new Runnable() {
          public void run()
          {
            try {
              // The limit and length are read again because either may have changed before this
              // runs. Example: limit 10, length 13 beeps and removes 3 characters from offset 10.
              Number limit = getMaximumCharacterCount();
              if (limit != null) {
                int limitAmt = limit.intValue();
                int docLen = doc.getLength();
                if (docLen > limitAmt) {
                  Toolkit.getDefaultToolkit().beep();
                  doc.remove(limitAmt, docLen - limitAmt);
                }
              }
            } catch (BadLocationException ble) {
              ble.printStackTrace();
            }
          }
          
        });
      }
    }
  }

  private class _InputMap
      extends InputMap
  {
    public void put(KeyStroke ks,
                    Object actionKey)
    {
      super.put(ks, actionKey);
    }
  }

  private class _TabAction
      extends AbstractAction
  {
    public _TabAction(Action wrapped)
    {
      _wrapped = wrapped;
    }

    
    public void actionPerformed(ActionEvent ae)
    {
    }

    private Action _wrapped;
  }

  static Class loadClass(String className)
  {
    try {
      // Resolves the class by name; a missing class is rethrown as NoClassDefFoundError with the
      // original cause.
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
    }
  }



}
