/*
 * Builds a compact zoom control row holding a percent slider, a typed percent field, zoom-in and
 * zoom-out icon labels and a zoom-to-fit button, and keeps one integer zoom percentage in step
 * across them. Slider moves and committed field text both route into setZoomPercent, which updates
 * the other widget and then notifies registered ChangeListeners. Every child is created lazily by
 * its getter, so layout, sizing and construction all go through the same instances. Construction
 * adds the children, installs icons, applies the style and only then sets the starting value of
 * 100.
 */
package com.dalnefen.merlin.client.imagetools;

import com.dalnefen.views.MOIconButton;
import com.dalnefen.views.MORaisedTextField;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class MOMCZoomPanel
  extends JPanel
{
  public static final int ZOOM_ICON_SLIDER_GAP = 6;
  
  public static final String ZOOM_TO_FIT_TIP_TEXT = "Set zoom level to fit image";
  
  public MOMCZoomPanel()
  {
    _init();
  }
  
  /**
   * True while the user is still dragging the slider, so listeners can skip costly work until the
   * drag ends.
   */
  public boolean isZoomPercentChanging()
  {
    return getZoomSlider().getValueIsAdjusting();
  }
  
  public int getZoomPercent()
  {
    return _zoomPercent;
  }
  
  public void setZoomPercent(int zoomPercent)
  {
    // The equality guard also stops the loop this method starts: slider.setValue fires
    // _SliderChangeListener, which calls back here with the same value and returns at once.
    if (zoomPercent != _zoomPercent)
    {
      _zoomPercent = zoomPercent;
      getZoomPercentField().setText(
        formatPercentageForField(zoomPercent));
      
      JSlider slider = getZoomSlider();
      // Snapping is switched off around setValue so a typed value off the 5-step ticks, such as
      // 123, is set as given, and the caller's snap setting is then restored.
      boolean wasSnapping = slider.getSnapToTicks();
      slider.setSnapToTicks(false);
      // The slider clamps to 5..500, so a value such as 1000 makes its listener re-enter with 500,
      // which overwrites _zoomPercent and the field text before this call fires its own event.
      slider.setValue(zoomPercent);
      slider.setSnapToTicks(wasSnapping);
      
      fireChangeEvent();
    }
  }
  
  public void addChangeListener(ChangeListener l)
  {
    this._listenerList.add(changeListenerClass == null ? (changeListenerClass = classForName("javax.swing.event.ChangeListener")) : changeListenerClass, l);
  }
  
  public void removeChangeListener(ChangeListener l)
  {
    this._listenerList.remove(changeListenerClass == null ? (changeListenerClass = classForName("javax.swing.event.ChangeListener")) : changeListenerClass, l);
  }
  
  public void fireChangeEvent()
  {
    // EventListenerList stores flat pairs of listener class then listener, so the loop steps by
    // two from the end, and one event is built lazily and shared by every ChangeListener.
    Object[] listeners = this._listenerList.getListenerList();
    ChangeEvent event = null;
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == (changeListenerClass == null ? (changeListenerClass = classForName("javax.swing.event.ChangeListener")) : changeListenerClass))
      {
        if (event == null) {
          event = new ChangeEvent(this);
        }
        ((ChangeListener)listeners[(i + 1)]).stateChanged(event);
      }
    }
  }
  
  public JTextField getZoomPercentField()
  {
    if (this._zoomField == null)
    {
      this._zoomField = new MORaisedTextField(4);
      this._zoomField.setOpaque(false);
      this._zoomField.setFont(this._zoomField.getFont().deriveFont(11.0F));
      this._zoomField.setBorder(null);
      this._zoomField.setHorizontalAlignment(JTextField.LEFT);
      this._zoomField.setToolTipText(getFieldTooltip());
      this._zoomField.addFocusListener(new _PercentFieldFocusListener());
      // Pressing Enter moves focus away, which runs _PercentFieldFocusListener.focusLost and
      // commits the typed text.
      this._zoomField.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          ((Component)ae.getSource()).transferFocus();
        }
      });
      // fix the preferred size to fit the widest expected value
      this._zoomField.setText("1000%");
      // The size measured while the text is the widest expected value is kept as the preferred
      // size, so the field does not resize as the value changes.
      this._zoomField.setPreferredSize(this._zoomField
        .getPreferredSize());
      this._zoomField.setText("");
    }
    return this._zoomField;
  }
  
  public JSlider getZoomSlider()
  {
    if (this._zoomSlider == null)
    {
      // Range 5 to 500 percent with a starting value of 5; setValueFromString also reads this
      // range to validate typed input.
      this._zoomSlider = new JSlider(5, 500, 5);
      this._zoomSlider.setOpaque(false);
      this._zoomSlider.setMajorTickSpacing(5);
      this._zoomSlider.setSnapToTicks(true);
      this._zoomSlider.setPreferredSize(new Dimension(108, 18));
      this._zoomSlider.addChangeListener(new _SliderChangeListener());
      this._zoomSlider.setBorder(null);
      // The slider never takes focus, so keyboard focus stays with the field or the previous
      // owner.
      this._zoomSlider.setFocusable(false);
    }
    return this._zoomSlider;
  }
  
  public JLabel getZoomInIconLabel()
  {
    if (this._zoomInIcon == null) {
      this._zoomInIcon = new JLabel();
    }
    return this._zoomInIcon;
  }
  
  public JLabel getZoomOutIconLabel()
  {
    if (this._zoomOutIcon == null) {
      this._zoomOutIcon = new JLabel();
    }
    return this._zoomOutIcon;
  }
  
  public Icon getZoomInIcon()
  {
    return getZoomInIconLabel().getIcon();
  }
  
  public void setZoomInIcon(Icon icon)
  {
    _setIconForLabel(getZoomInIconLabel(), icon);
  }
  
  public Icon getZoomOutIcon()
  {
    return getZoomOutIconLabel().getIcon();
  }
  
  public void setZoomOutIcon(Icon icon)
  {
    _setIconForLabel(getZoomOutIconLabel(), icon);
  }
  
  public String getZoomToFitResourcePrefix()
  {
    String retVal = this._zoomToFitPrefix;
    if (retVal == null) {
      // Default prefix used whenever no prefix has been set, including when the button is first
      // created.
      retVal = "/com/dalnefen/merlin/client/imagetools/DarkZoomToFit";
    }
    return retVal;
  }
  
  public void setZoomToFitResourcePrefix(String prefix)
  {
    if ((this._zoomToFitPrefix == null) || 
      (!this._zoomToFitPrefix.equals(prefix)))
    {
      this._zoomToFitPrefix = prefix;
      
      AbstractButton b = getZoomToFitButton();
      // Icons are reloaded only when the button is an MOIconButton, which is what createIconButton
      // builds.
      if ((b instanceof MOIconButton)) {
        ((MOIconButton)b).loadIconsForResourcePrefixAndType(prefix, "png", 
      
          getClass());
      }
    }
  }
  
  public AbstractButton getZoomToFitButton()
  {
    if (this._zoomToFitButton == null)
    {
      this._zoomToFitButton = createIconButton(
        getZoomToFitResourcePrefix(), 
        "button.iconbutton.zoomtofit");
      
      this._zoomToFitButton.setToolTipText(
        "Set zoom level to fit image");
    }
    return this._zoomToFitButton;
  }
  
  public void doLayout()
  {
    // Children are placed right to left, each centred vertically: button, then field, then slider,
    // with the icon labels set over the slider's two ends. For example, with zero insets, a width
    // of 300, a button width of 20 and a field width of 40, the button gets 32 at x 274, the field
    // sits at x 234, and the slider takes 120 at x 114, drawn 108 wide.
    Dimension size = getSize();
    Insets insets = getInsets();
    Rectangle innerBounds = new Rectangle(insets.left, insets.top, 
      size.width - (insets.left + insets.right), 
      size.height - (insets.top + insets.bottom));
    
    size.width = innerBounds.width;
    size.height = innerBounds.height;
    
    Component comp = getZoomToFitButton();
    Dimension compPrefSize = comp.getPreferredSize();
    // The button gets 12 extra pixels, and moving it 6 to the right leaves 6 of padding on each
    // side.
    compPrefSize.width += 12;
    if (compPrefSize.width > size.width) {
      compPrefSize.width = size.width;
    }
    comp.setSize(compPrefSize);
    Point compLoc = new Point(innerBounds.x + innerBounds.width - 
      compPrefSize.width + 6, innerBounds.y + innerBounds.height / 2 - 
      compPrefSize.height / 2);
    
    comp.setLocation(compLoc);
    size.width -= compPrefSize.width;
    
    comp = getZoomPercentField();
    compPrefSize = comp.getPreferredSize();
    if (compPrefSize.width > size.width) {
      compPrefSize.width = size.width;
    }
    comp.setSize(compPrefSize);
    compLoc = new Point(compLoc.x - compPrefSize.width, innerBounds.y + 
      innerBounds.height / 2 - compPrefSize.height / 2);
    
    comp.setLocation(compLoc);
    size.width -= compPrefSize.width;
    
    comp = getZoomSlider();
    compPrefSize = comp.getPreferredSize();
    // Twelve pixels are reserved around the slider and taken off its drawn width; if even its
    // minimum width does not fit, the slider is given no space.
    compPrefSize.width += 12;
    if (compPrefSize.width > size.width)
    {
      Dimension minSize = comp.getMinimumSize();
      if (minSize.width <= size.width) {
        compPrefSize.width = size.width;
      } else {
        compPrefSize.width = 0;
      }
    }
    Rectangle sliderBounds = new Rectangle(compLoc.x - compPrefSize.width, 
      innerBounds.y + innerBounds.height / 2 - compPrefSize.height / 2, 
      compPrefSize.width - 12, compPrefSize.height);
    
    comp.setBounds(sliderBounds);
    
    comp = getZoomOutIconLabel();
    Dimension iconSize = comp.getPreferredSize();
    // The zoom-out label starts 6 px left of the slider, and the zoom-in label ends 6 px past the
    // slider's right edge.
    Rectangle iconBounds = new Rectangle(sliderBounds.x - 6, 
      sliderBounds.y + sliderBounds.height / 2 - iconSize.height / 2, 
      iconSize.width, iconSize.height);
    
    comp.setBounds(iconBounds);
    
    comp = getZoomInIconLabel();
    iconSize = comp.getPreferredSize();
    iconBounds = new Rectangle(sliderBounds.x + sliderBounds.width + 6 - 
      iconSize.width, sliderBounds.y + sliderBounds.height / 2 - 
      iconSize.height / 2, iconSize.width, iconSize.height);
    
    comp.setBounds(iconBounds);
  }
  
  public Dimension getMaximumSize()
  {
    // The panel never grows past its preferred size in layouts that honour maximum size.
    return getPreferredSize();
  }
  
  public Dimension getMinimumSize()
  {
    // MIN_SIZE selects minimum sizes; any other value, such as PREF_SIZE, selects preferred sizes.
    return computeSizeOfType(MIN_SIZE);
  }
  
  public Dimension getPreferredSize()
  {
    if (isPreferredSizeSet()) {
      return super.getPreferredSize();
    }
    // An explicitly set preferred size wins; otherwise it is computed from the children.
    return computeSizeOfType(PREF_SIZE);
  }
  
  protected void addDefaultComponents()
  {
    add(getZoomSlider());
    add(getZoomOutIconLabel());
    add(getZoomInIconLabel());
    add(getZoomPercentField());
    add(getZoomToFitButton());
  }
  
  protected static final int MIN_SIZE = 0;
  protected static final int PREF_SIZE = 2;
  
  /**
   * Only the slider and the field are measured: their widths are summed, the taller height is
   * kept, and insets plus 24 px of padding are added. For example, a 108 by 18 slider and a 40 by
   * 16 field give 172 by 18 with zero insets.
   */
  protected Dimension computeSizeOfType(int sizeType)
  {
    Dimension retVal = new Dimension(0, 0);
    Component[] comps = new Component[2];
    int i = 0;
    comps[(i++)] = getZoomSlider();
    comps[(i++)] = getZoomPercentField();
    for (i = 0; i < comps.length; i++)
    {
      Dimension size;
      if (sizeType == MIN_SIZE) {
        size = comps[i].getMinimumSize();
      } else {
        size = comps[i].getPreferredSize();
      }
      retVal.width += size.width;
      
      if (size.height > retVal.height) {
        retVal.height = size.height;
      }
    }
    Insets insets = getInsets();
    retVal.width += insets.left + insets.right + 24;
    retVal.height += insets.top + insets.bottom;
    
    return retVal;
  }
  
  protected void configureStyle()
  {
    try
    {
      MOStyleInterface style = MOStyleManager.sharedStyleManager()
        .getStyleForPath("panel.zoomcontrols");
      
      style.addComponent(this);
    }
    catch (MOStyleException se)
    {
      // On a style error the trace is printed and the panel keeps its unstyled look.
      se.printStackTrace();
    }
  }
  
  protected AbstractButton createIconButton(String resourcePrefix, String stylePath)
  {
    MOIconButton retVal = new MOIconButton();
    
    // Icons are looked up as resources relative to the concrete class, so a subclass in another
    // package resolves paths against its own class.
    retVal.loadIconsForResourcePrefixAndType(resourcePrefix, "png", 
      getClass());
    try
    {
      MOStyleInterface style = MOStyleManager.sharedStyleManager()
        .getStyleForPath(stylePath);
      
      style.addComponent(retVal);
    }
    catch (MOStyleException se)
    {
      se.printStackTrace();
    }
    return retVal;
  }
  
  protected Icon createZoomInIcon()
  {
    return _createIconForPath("/com/dalnefen/merlin/client/imagetools/DarkZoomInEnabled.png");
  }
  
  protected Icon createZoomOutIcon()
  {
    return _createIconForPath("/com/dalnefen/merlin/client/imagetools/DarkZoomOutEnabled.png");
  }
  
  protected String formatPercentageForField(int percent)
  {
    return new StringBuffer().append(percent).append("%").toString();
  }
  
  protected String getFieldTooltip()
  {
    return "Click here to edit the magnification.";
  }
  
  /**
   * Text from the first '%' onward is dropped, and the rest must parse as an integer within the
   * slider's range. For example, "250%" becomes 250 and is applied, while "600" or "abc" resets
   * the field to the current value, such as "100%", and beeps. Surrounding spaces make the parse
   * fail.
   */
  protected void setValueFromString(String valueStr)
  {
    int curValue = getZoomPercent();
    JSlider slider = getZoomSlider();
    int minValue = slider.getMinimum();
    int maxValue = slider.getMaximum();
    boolean isValid = false;
    
    int percentIndex = valueStr.indexOf('%');
    if (percentIndex >= 0) {
      valueStr = valueStr.substring(0, percentIndex);
    }
    try
    {
      int newValue = Integer.valueOf(valueStr).intValue();
      if ((newValue <= maxValue) && (newValue >= minValue))
      {
        curValue = newValue;
        isValid = true;
      }
    }
    catch (NumberFormatException e) {}
    if (isValid) {
      setZoomPercent(curValue);
    } else {
      // restore the current value and signal the rejected input
      getZoomPercentField().setText(
        formatPercentageForField(curValue));
      
      Toolkit.getDefaultToolkit().beep();
    }
  }
  
  private void _init()
  {
    setOpaque(false);
    addDefaultComponents();
    
    setZoomInIcon(createZoomInIcon());
    setZoomOutIcon(createZoomOutIcon());
    
    configureStyle();
    
    // _zoomPercent is still 0 here, so the guard in setZoomPercent passes and the field and slider
    // both show 100.
    setZoomPercent(100);
  }
  
  private Icon _createIconForPath(String resourcePath)
  {
    ImageIcon retVal = new ImageIcon(getClass().getResource(resourcePath));
    return retVal;
  }
  
  private void _setIconForLabel(JLabel label, Icon icon)
  {
    // A null icon clears the label but leaves its previous preferred size in place.
    label.setIcon(icon);
    if (icon != null)
    {
      Dimension prefSize = new Dimension(icon.getIconWidth(), 
        icon.getIconHeight());
      
      label.setPreferredSize(prefSize);
    }
  }
  
  private class _PercentFieldFocusListener
    implements FocusListener
  {
    private Component _originalFocusOwner;
    
    private _PercentFieldFocusListener() {}
    
    public void focusGained(FocusEvent fe)
    {
      // The component that held focus before the field is remembered so focus can be handed back
      // once editing ends.
      this._originalFocusOwner = fe.getOppositeComponent();
      MOMCZoomPanel.this.getZoomPercentField().selectAll();
    }
    
    public void focusLost(FocusEvent fe)
    {
      // Leaving the field always commits or rejects its text, then returns focus to the earlier
      // owner and forgets it.
      MOMCZoomPanel.this.setValueFromString(MOMCZoomPanel.this.getZoomPercentField().getText());
      if (this._originalFocusOwner != null)
      {
        this._originalFocusOwner.requestFocus();
        this._originalFocusOwner = null;
      }
    }
  }
  
  private class _SliderChangeListener
    implements ChangeListener
  {
    private _SliderChangeListener() {}
    
    public void stateChanged(ChangeEvent e)
    {
      // Every slider change, including each step of a drag, becomes a zoom change; the guard in
      // setZoomPercent absorbs the echo caused by slider.setValue.
      MOMCZoomPanel.this.setZoomPercent(MOMCZoomPanel.this.getZoomSlider().getValue());
    }
  }
  
  private EventListenerList _listenerList = new EventListenerList();
  private JTextField _zoomField;
  /**
   * Holds 0 until _init sets 100, and it is the value the other widgets are synced to.
   */
  private int _zoomPercent;
  private JSlider _zoomSlider;
  private JLabel _zoomInIcon;
  private JLabel _zoomOutIcon;
  private AbstractButton _zoomToFitButton;
  private String _zoomToFitPrefix;
  /**
   * Cached Class for ChangeListener, filled on first use by the listener methods.
   */
  static Class changeListenerClass;
  
  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps the original
   * exception as its cause.
   */
  static Class classForName(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException cnfe)
    {
      throw (NoClassDefFoundError)new NoClassDefFoundError()
        .initCause(cnfe);
    }
  }
}
