/*
 * Lays out an optional qualifier selector to the left of an editor child and reports their
 * combined value. setQualifiers picks the selector: a lazily built auto-complete combo box for
 * several qualifiers, a label showing the single one, or nothing; setParameter feeds it from the
 * parameter's qualifier description. The container listens to the combo box and, through a
 * reflective addActionListener, to the child; it updates the selected qualifier when the combo box
 * fires and re-fires its own action event. Child and qualifier changes post will/did notifications
 * through the realm's notification manager and fire property changes.
 */
package com.dalnefen.views.parameter;

import com.dalnefen.app.MONotification;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOAutoCompleteComboBox;
import com.dalnefen.views.MOComponentPropertiesConstants;
import com.dalnefen.views.MOLabel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class MOParameterValueContainer
  extends MOParameterValueComponent
  implements ActionListener, MOComponentPropertiesConstants
{
  /**
   * Gap in pixels between selector and child; also the container's left border, the label's right
   * border, and added once to every computed size.
   */
  public static final int INTER_COMPONENT_SPACING = 4;

  public MOParameterValueContainer(MOUIRealm uiRealm)
  {
    super(uiRealm);
    this._init();
  }
  public MOParameterValueContainer(MOUIRealm          uiRealm,
				   MOParameterInterface parameter)
  {
    super(uiRealm, parameter);
    this._init();
  }

  public JComponent childComponent() { return this._childComponent; }
  public void setChildComponent(JComponent child)
  {
    if (child != this._childComponent)
    {
      JComponent oldChild = this._childComponent;
      // argTypes selects the (ActionListener) signature of the child's add/removeActionListener;
      // the Class object is cached in a static field after the first lookup.
      Class[] argTypes = { (actionListenerClass == null ? (actionListenerClass = classForName("java.awt.event.ActionListener")) : actionListenerClass) };
      Object[] args = { this };
      MONotificationManager notMgr = this.uiRealm().notificationManager();
      // Notifications are posted only when the realm has a notification manager. The will-change
      // info carries the outgoing child, the did-change info the incoming one; the key is omitted
      // when that child is null.
      if (notMgr != null)
      {
	Map info = new HashMap();
	if (this._childComponent != null)
	{
	  info.put("editorComponent", this._childComponent);
	}
	info.put("parameter", this.parameter());
	info.put("qualifier", this.selectedQualifier());
	notMgr.postNotification(new MONotification(this,
						   "parameterValueEditorWillChange",
						   info));
      }
      if (this._childComponent != null)
      {
	// The old child loses the property listener, container membership and this action listener
	// before the new child is attached, so its events no longer reach this container.
	this._childComponent.removePropertyChangeListener(this._getPropertyChangeListener());
	this.remove(this._childComponent);
	this.invokeMethod(this._childComponent,
			  "removeActionListener", argTypes, args);
      }
      this._childComponent = child;
      if (child != null)
      {
	// A child without a public addActionListener(ActionListener) is still added, because
	// invokeMethod ignores NoSuchMethodException; it just never reaches actionPerformed here.
	this.invokeMethod(this._childComponent,
			  "addActionListener", argTypes, args);
	this.add(child);
	// The shared listener lets a child's preferredSize change be re-announced by this container.
	child.addPropertyChangeListener(this._getPropertyChangeListener());
      }
      this.firePropertyChange("valueEditorView", oldChild, child);
      if (notMgr != null)
      {
	Map info = new HashMap();
	if (child != null)
	{
	  info.put("editorComponent", child);
	}
	info.put("parameter", this.parameter());
	info.put("qualifier", this.selectedQualifier());
	notMgr.postNotification(new MONotification(this,
						   "parameterValueEditorDidChange",
						   info));
      }
      this.revalidate();
      this.repaint();
    }
  }

  /**
   * Returns the child's preferred size, or 0x0 without a child; computeSizeOfType uses it for the
   * preferred size.
   */
  public Dimension getLargestPreferredSizeOfChildComponent()
  {
    Dimension retVal = new Dimension(0, 0);
    JComponent child = this.childComponent();
    if (child != null)
    {
      retVal = child.getPreferredSize();
    }
    return retVal;
  }

  public Object[] qualifiers() { return this._qualifiers; }
  public void setQualifiers(Object[] qualifiers)
  {
    // Identity check: passing the same array again does nothing, even if its contents were changed
    // in place.
    if (this._qualifiers != qualifiers)
    {
      this._qualifiers = qualifiers;
      if ((qualifiers != null) && (qualifiers.length > 0))
      {
	// With {A, B} the combo box is installed, its model reading this array directly, and A is
	// selected in it. With {A} no combo box is involved: A is selected directly and shown,
	// localized, in the label.
	if (qualifiers.length > 1)
	{
	  JComboBox comboBox = this.qualifierComboBox();
	  ComboBoxModel model = comboBox.getModel();
	  this.setQualifierSelectorControl(comboBox);
	  if (model.getSize() > 0)
	  {
	    comboBox.setSelectedItem(model.getElementAt(0));
	  }
	}
	else
	{
	  this.setSelectedQualifier(qualifiers[0]);
	  this.setQualifierLabelText(qualifiers[0]);
	  this.setQualifierSelectorControl(this.qualifierLabel());
	}
      }
      else
      {
	this.setQualifierSelectorControl(null);
	// With no qualifiers, none is selected; the selector is gone first, so no combo box is set.
	this.setSelectedQualifier(null);
      }
    }
  }

  public Object selectedQualifier() { return this._selectedQualifier; }
  public void setSelectedQualifier(Object qualifier)
  {
    // Read before any change, so the combo box sync below uses the selector installed at call
    // time.
    JComponent qSelector = this.qualifierSelectorControl();
    // Identity comparison: an equal but distinct qualifier object still counts as a change.
    if (qualifier != this._selectedQualifier)
    {
      Object oldQualifier = this._selectedQualifier;
      MONotificationManager notMgr = this.uiRealm().notificationManager();
      if (notMgr != null)
      {
	Map info = new HashMap();
	JComponent selector = this.qualifierSelectorControl();
	if (selector != null)
	{
	  info.put("editorComponent", selector);
	}
	info.put("parameter", this.parameter());
	info.put("qualifier", qualifier);
	notMgr.postNotification(new MONotification(this,
						   "selectedQualifierWillChange",
						   info));
      }
      // Assigned before the combo box is updated, so if that update re-enters through
      // actionPerformed, the nested call sees the same qualifier and returns at once. A null
      // qualifier is always pushed into the combo box.
      this._selectedQualifier = qualifier;
      if ( (comboBoxClass == null ? (comboBoxClass = classForName("javax.swing.JComboBox")) : comboBoxClass).isInstance(qSelector))
      {
	if ((qualifier == null) || (!qualifier.equals( ((JComboBox) qSelector).getSelectedItem())))
	{
	  ((JComboBox) qSelector).setSelectedItem(qualifier);
	}
      }
      if (notMgr != null)
      {
	Map info = new HashMap();
	JComponent selector = this.qualifierSelectorControl();
	if (selector != null)
	{
	  info.put("editorComponent", selector);
	}
	info.put("parameter", this.parameter());
	info.put("qualifier", this.selectedQualifier());
	notMgr.postNotification(new MONotification(this,
						   "selectedQualifierDidChange",
						   info));
      }
      this.firePropertyChange("selectedValueQualifier", oldQualifier,
			      qualifier);
    }
  }

  public JComponent qualifierSelectorControl()
  { return this._qualifierSelectorControl; }
  public void setQualifierSelectorControl(JComponent control)
  {
    // The selector is inserted at index 0 so it comes before the child in the component order.
    if (control != this._qualifierSelectorControl)
    {
      JComponent oldControl = this._qualifierSelectorControl;
      if (this._qualifierSelectorControl != null)
      {
	this.remove(this._qualifierSelectorControl);
      }
      this._qualifierSelectorControl = control;
      if (control != null)
      {
	this.add(control, 0);
      }
      this.firePropertyChange("valueQualifierView", oldControl, control);
    }
  }

  public JComboBox qualifierComboBox()
  {
    // Created once and reused across setQualifiers calls, since its model always reads the current
    // qualifiers array.
    if (this._qualifierComboBox == null)
    {
      this._qualifierComboBox = this.createQualifierComboBox();
      this._qualifierComboBox.addActionListener(this);
    }
    return this._qualifierComboBox;
  }

  public JLabel qualifierLabel()
  {
    if (this._qualifierLabel == null)
    {
      this._qualifierLabel = this.createQualifierLabel();
    }
    return this._qualifierLabel;
  }

  /**
   * Example: qualifier "X" and child description {value: 5} give {qualifier: X, value: 5}; because
   * putAll runs last, a child key named qualifier overrides the container's.
   */
  public Map getValueDescription()
  {
    Map retVal = new HashMap();
    Object qualifier = this.selectedQualifier();
    Map childDesc = this.childValueDescription();
    if (qualifier != null)
    {
      retVal.put("qualifier", this.selectedQualifier());
    }
    if (childDesc != null)
    {
      retVal.putAll(childDesc);
    }
    return retVal;
  }
  public void setValueDescription(Map valueDesc)
  {
    // A null map is ignored; a map without a qualifier key clears the selection. The whole map,
    // qualifier included, goes to the child if it implements MOParameterValueEditorInterface.
    if (valueDesc != null)
    {
      this.setSelectedQualifier(valueDesc.get("qualifier"));
      JComponent child = this.childComponent();
      if ((valueEditorInterfaceClass == null ? (valueEditorInterfaceClass = classForName("com.dalnefen.views.parameter.MOParameterValueEditorInterface")) : valueEditorInterfaceClass).isInstance(child))
      {
	((MOParameterValueEditorInterface) child).setValueDescription(valueDesc);
      }
    }
  }

  public void actionPerformed(ActionEvent ae)
  {
    Object source = ae.getSource();
    JComboBox comboBox = this.qualifierComboBox();
    // Both the combo box and the child report here; only the combo box changes the qualifier, but
    // every event is re-fired to this container's listeners.
    if (source == comboBox)
    {
      this.setSelectedQualifier(comboBox.getSelectedItem());
    }
    this.fireActionPerformed();
  }

  protected void componentGainedFocus(FocusEvent fe)
  {
    // Arriving from a descendant means backward traversal, so focus keeps moving backward
    // immediately; arriving from outside passes focus onward after the current event is
    // dispatched.
    if (this.isAncestorOf(fe.getOppositeComponent()))
    {
      this.transferFocusBackward();
    }
    else
    {
      SwingUtilities.invokeLater(new Runnable()
      {
	public void run() { MOParameterValueContainer.this.transferFocus(); }
      });
    }
  }

  /**
   * The selector gets its minimum size, clipped to the inner height and centered; the child keeps
   * its preferred height, centered, and takes the remaining width. Example: size 200x30, left
   * inset 4, selector 60x20, child 100x24: selector at x 4, y 5; child width 196-(60+4+4)=128, at
   * x 4+60+4=68, y 3. If the total width exceeds the inner width, the selector is narrowed by the
   * excess.
   */
  public void doLayout()
  {
    JComponent qSelector = this.qualifierSelectorControl();
    JComponent child = this.childComponent();
    Dimension size = this.getSize();
    Insets insets = this.getInsets();
    int maxHeight = size.height - (insets.top + insets.bottom);
    int maxWidth = size.width - (insets.left + insets.right);
    Rectangle qBounds = null;
    Rectangle cBounds = null;
    if (qSelector != null)
    {
      qBounds = new Rectangle(new Point(0, 0), qSelector.getMinimumSize());
      if (qBounds.height > maxHeight)
      {
	qBounds.height = maxHeight;
      }
      qBounds.y = insets.top + (size.height-(insets.top+insets.bottom))/2 - qBounds.height/2;
    }
    else
    {
      qBounds = new Rectangle(0, 0, 0, 0);
    }
    if (child != null)
    {
      cBounds = new Rectangle(new Point(0, 0), child.getPreferredSize());
      cBounds.width = maxWidth - (qBounds.width+insets.left+insets.right+MOParameterValueContainer.INTER_COMPONENT_SPACING);
      cBounds.y = insets.top + maxHeight/2 - cBounds.height/2;
    }
    else
    {
      cBounds = new Rectangle(0, 0, 0, 0);
    }
    int width = (insets.left + insets.right +
		 qBounds.width + cBounds.width +
		 MOParameterValueContainer.INTER_COMPONENT_SPACING);
    if (width > maxWidth)
    {
      qBounds.width -= (width-maxWidth);
    }
    qBounds.x = insets.left;
    cBounds.x = qBounds.x + qBounds.width +
      MOParameterValueContainer.INTER_COMPONENT_SPACING;
    if (qSelector != null)
    {
      qSelector.setBounds(qBounds);
    }
    if (child != null)
    {
      child.setBounds(cBounds);
    }
  }
  public Dimension getMinimumSize()
  {
    return this.computeSizeOfType(MOParameterValueContainer.MIN_SIZE_TYPE);
  }
  public Dimension getPreferredSize()
  {
    return this.computeSizeOfType(MOParameterValueContainer.PREF_SIZE_TYPE);
  }

  /**
   * The selector gets focus when there is no child or when it is focusable (the label is not);
   * otherwise the child does. With neither present, nothing happens.
   */
  public void requestFocus()
  {
    JComponent qualifierControl = this.qualifierSelectorControl();
    JComponent childComponent = this.childComponent();
    if ((qualifierControl != null) &&
	((childComponent == null) || (qualifierControl.isFocusable())))
    {
      qualifierControl.requestFocus();
    }
    else if (childComponent != null)
    {
      childComponent.requestFocus();
    }
  }

  /**
   * Qualifiers are refreshed only for a new non-null parameter; setting null keeps the old ones.
   * This override also runs from the superclass constructor, so a constructor parameter sets up
   * qualifiers before this class's _init sets the border.
   */
  public void setParameter(MOParameterInterface param)
  {
    MOParameterInterface oldParam = this.parameter();
    super.setParameter(param);
    if ((param != oldParam) && (param != null))
    {
      this.setQualifiers(param.getQualifierDescription().getQualifiers());
    }
  }

  protected Map childValueDescription()
  {
    Map retVal = null;
    JComponent child = this.childComponent();
    if ((child != null) &&
	(valueEditorInterfaceClass == null ? (valueEditorInterfaceClass = classForName("com.dalnefen.views.parameter.MOParameterValueEditorInterface")) : valueEditorInterfaceClass).isInstance(child))
    {
      retVal = ((MOParameterValueEditorInterface) child).getValueDescription();
    }
    return retVal;
  }

  protected JComboBox createQualifierComboBox()
  {
    // The model reads this container's qualifiers; the box is made editable while
    // setShouldAllowCustomValues(false) is applied.
    MOAutoCompleteComboBox retVal =
      new MOAutoCompleteComboBox(new _MOPVCComboBoxModel());
    retVal.setShouldAllowCustomValues(false);
    retVal.setEditable(true);
    return retVal;
  }

  protected JLabel createQualifierLabel()
  {
    JLabel retVal = new MOLabel();
    retVal.setBorder(new EmptyBorder(0, 0, 0, INTER_COMPONENT_SPACING));
    retVal.setFocusable(false);
    return retVal;
  }

  /**
   * For the minimum size every component's minimum is summed. For the preferred size, components
   * other than the child add their preferred sizes and the child's comes from
   * getLargestPreferredSizeOfChildComponent. Widths add up, heights take the maximum, then insets
   * and one spacing gap are added. Example: label 50x16, child 120x22, left inset 4 give
   * 50+120+4+4 = 178 by 22.
   */
  protected Dimension computeSizeOfType(int sizeType)
  {
    Dimension retVal = new Dimension(0, 0);
    Insets insets = this.getInsets();
    Component[] comps = this.getComponents();
    for (int i=0; i<comps.length; i++)
    {
      Dimension size = null;
      if (sizeType == MOParameterValueContainer.MIN_SIZE_TYPE)
      {
	size = comps[i].getMinimumSize();
      }
      else if (comps[i] != this.childComponent())
      {
	size = comps[i].getPreferredSize();
      }
      if (size != null)
      {
	retVal.width += size.width;
	if (size.height > retVal.height)
	{
	  retVal.height = size.height;
	}
      }
    }
    if (sizeType == MOParameterValueContainer.PREF_SIZE_TYPE)
    {
      Dimension size = this.getLargestPreferredSizeOfChildComponent();
      retVal.width += size.width;
      if (size.height > retVal.height)
      {
	retVal.height = size.height;
      }
    }
    retVal.width += (insets.left + insets.right +
		     MOParameterValueContainer.INTER_COMPONENT_SPACING);
    retVal.height += insets.top + insets.bottom;
    return retVal;
  }

  // Calls the method reflectively; targets without such a method are skipped.
  protected void invokeMethod(Object target,
			      String methodName,
			      Class[] argTypes,
			      Object[] args)
  {
    try
    {
      // getMethod finds only public methods whose parameters exactly match argTypes. An exception
      // thrown by the target arrives wrapped in InvocationTargetException and is only printed.
      Method method = target.getClass().getMethod(methodName, argTypes);
      method.invoke(target, args);
    }
    catch (java.lang.NoSuchMethodException nsme)
    {
    }
    catch (java.lang.SecurityException se)
    {
      se.printStackTrace();
    }
    catch (java.lang.IllegalArgumentException iae)
    {
      iae.printStackTrace();
    }
    catch (java.lang.reflect.InvocationTargetException ite)
    {
      ite.printStackTrace();
    }
    catch (java.lang.IllegalAccessException iacce)
    {
      iacce.printStackTrace();
    }
  }

  /**
   * Measures each qualifier's text with the shared qualifier label, which keeps the last text
   * afterwards. It then sets the combo box's minimum width to the widest plus 28, keeping its
   * minimum height.
   */
  protected void setComboBoxMinimumSize(JComboBox comboBox)
  {
    JLabel label = this.qualifierLabel();
    ComboBoxModel model = comboBox.getModel();
    int count = model.getSize();
    Dimension minSize = new Dimension(comboBox.getMinimumSize());
    minSize.width = 0;
    for (int i=0; i<count; i++)
    {
      Object element = model.getElementAt(i);
      label.setText(element.toString());
      Dimension eSize = label.getMinimumSize();
      if (eSize.width > minSize.width)
      {
	minSize.width = eSize.width;
      }
    }
    minSize.width += 28;
    comboBox.setMinimumSize(minSize);
  }

  protected void setQualifierLabelText(Object qualifier)
  {
    JLabel label = this.qualifierLabel();
    if (qualifier != null)
    {
      // The label shows the qualifier's text localized with this container as context; null clears
      // it.
      label.setText(this.uiRealm().localizer().localize(this,
							qualifier.toString()));
    }
    else
    {
      label.setText(null);
    }
  }

  private void _init()
  {
    // This border gives the left inset that doLayout and computeSizeOfType add in.
    this.setBorder(new EmptyBorder(0, MOParameterValueContainer.INTER_COMPONENT_SPACING, 0, 0));
    
  }
  
  private PropertyChangeListener _getPropertyChangeListener()
  {
    if (this._propChangeListener == null)
    {
      this._propChangeListener =
	new MOParameterValueContainer._PropertyChangeListener();
    }
    return this._propChangeListener;
  }
  
  private class _PropertyChangeListener implements PropertyChangeListener
  {
    public void propertyChange(PropertyChangeEvent pe)
    {
      String propName = pe.getPropertyName();
      // Only preferredSize changes are forwarded. They are re-announced with the container's
      // recomputed preferred size and a null old value, so listeners receive them.
      if (propName.equals("preferredSize"))
      {
	MOParameterValueContainer.this.firePropertyChange("preferredSize", null,
							  MOParameterValueContainer.this.getPreferredSize());
      }
    }
  }
    

  private JComponent _childComponent;
  private JComboBox  _qualifierComboBox;
  private JLabel     _qualifierLabel;
  private JComponent _qualifierSelectorControl;
  private Object     _selectedQualifier;
  private Object[]   _qualifiers;
  private PropertyChangeListener _propChangeListener;

   /**
    * Class objects cached lazily by the conditional expressions above, then reused by every
    * instance.
    */
   static Class actionListenerClass;
   static Class comboBoxClass;
   static Class valueEditorInterfaceClass;

  /**
   * Combo model over the container's current qualifiers array, so a replaced array is seen without
   * copying. The selection is held here, and each change fires contentsChanged with indices -1.
   */
  private class _MOPVCComboBoxModel
    extends AbstractListModel
    implements ComboBoxModel
  {
    public _MOPVCComboBoxModel() {}

    public Object getElementAt(int index)
    {
      Object[] qualifiers = MOParameterValueContainer.this.qualifiers();
      return qualifiers[index];
    }

    public int getSize()
    {
      int retVal = 0;
      Object[] qualifiers = MOParameterValueContainer.this.qualifiers();
      if (qualifiers != null)
      {
	retVal = qualifiers.length;
      }
      return retVal;
    }

    public Object getSelectedItem() { return this._selected; }
    public void setSelectedItem(Object item) { this._selected = item; this.fireContentsChanged(this, -1, -1); }

    private Object _selected = null;
  }

  protected static final int MIN_SIZE_TYPE = 0;
  protected static final int PREF_SIZE_TYPE = 2;
    // Resolves a class by name, turning a missing class into NoClassDefFoundError.
    static Class classForName(java.lang.String x0){try{return Class.forName(x0);
}catch(ClassNotFoundException e){throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);}}
}
