package com.dalnefen.views;

import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;


/**
 * <code>MOTextComponentGroup</code> is a panel that lays out a group of text components
 * in rows, with a group name column on the left, the text components in the middle and
 * their labels on the right.
 * @see JTextField
 */
public class MOTextComponentGroup extends JPanel
  {
  
  
  
  
  // ** constants **
  /** Describes the size identifier for <code>computeSizeOfType()</code>. */
  protected static final int MAX_SIZE_ID = 1;
  /** Describes the size identifier for <code>computeSizeOfType()</code>. */
  protected static final int MIN_SIZE_ID = 0;
  /** Describes the size identifier for <code>computeSizeOfType()</code>. */
  protected static final int PREF_SIZE_ID = 2;

  /** Zero-based insets. */
  protected static final Insets ZERO_INSETS = new Insets(0, 0, 0, 0);

  // Class references
  static Class expandableTextComponentInterfaceClass;
  static Class jComponentClass;
  static Class jTextComponentClass;
  static Class propertyChangeListenerClass;
  
  /**
   * Creates a new <code>MOTextComponentGroup</code> instance.
   */
  public MOTextComponentGroup()
    {
    _init(null);
    }
    
    
  /**
   * Creates a new <code>MOTextComponentGroup</code> instance with the given group name.
   * @param name the group name.
   */
  public MOTextComponentGroup(String name)
    {
    _init(name);
    }

    
  /**
   * Retrieves the group name. In some cases this can actually be the label for the group.
   * @return a group name.
   */
  public String getName()
    {
    return getGroupNameComponent().getText();
    }
    
    
  /**
   * Sets the name of the group.
   * @param name the new name for the group.
   */
  public void setName(String name)
    {
    getGroupNameComponent().setText(name);
    }

    
  /**
   * Retrieves the preferred width of the column that contains the individual
   * text components. This value is used when the width of this column is computed.
   * @return a preferred width value.
   * @see #setPreferredWidthOfFieldColumn
   */
  public Number getPreferredWidthOfFieldColumn()
    {
    return _fieldColumnWidth;
    }
    
    
  /**
   * Sets the preferred width of the column that contains the individual
   * text components.
   * @param width the new width for the column (in pixels).
   * @see #getPreferredWidthOfFieldColumn
   */
  public void setPreferredWidthOfFieldColumn(Number width)
    {
    _fieldColumnWidth = width;
    }


  /**
   * Retrieves the preferred width of the group name column, which is the leftmost column.
   * @return the preferred width of the group name column (likely the group name).
   * @see #getWidthOfGroupNameColumn
   * @see #getWidthOfLabelColumn
   */
  public int getPreferredWidthOfGroupNameColumn()
    {
    return getGroupNameComponent().getPreferredSize().width + 4;
    }


  /**
   * Retrieves the width of the group name column.
   * @return a width value used when displaying this component.
   * @see #getPreferredWidthOfGroupNameColumn
   * @see #setWidthOfGroupNameColumn
   * @see #getWidthOfLabelColumn
   */
  public int getWidthOfGroupNameColumn()
    {
    int retVal = 0;

    if(_groupNameColumnWidth != null)
      retVal = _groupNameColumnWidth.intValue();
    else
      retVal = getPreferredWidthOfGroupNameColumn();

    return retVal;
    }
    
    
  /** 
   * Sets the width of the group name column (in pixels). This value overrides the 
   * dynamically computed value returned by <code>getPreferredWidthOfGroupNameColumn()</code>.
   * @param width the new width of the group name column.
   * @see #getPreferredWidthOfGroupNameColumn
   * @see #getWidthOfGroupNameColumn
   */
  public void setWidthOfGroupNameColumn(Number width)
    {
    _groupNameColumnWidth = width;
    }
    

  /**
   * Retrieves the preferred width of the column that contains the individual
   * text component labels. This value is used when the width of this column is computed.
   * @return a preferred width value.
   * @see #getPreferredWidthOfGroupNameColumn
   * @see #setWidthOfLabelColumn
   */
  public int getPreferredWidthOfLabelColumn()
    {
    int retVal = 0;
    Iterator iter = _componentInfoMap.values().iterator();

    while(iter.hasNext())
      {
      TextComponentInfo info = (TextComponentInfo) iter.next();
      Component comp = info.textComponent();

      // An expandable component's current name is copied into its info first, so the label
      // reflects the latest name before it is measured.
      if(
        (expandableTextComponentInterfaceClass == null?
          expandableTextComponentInterfaceClass = loadClass("com.dalnefen.views.MOExpandableTextComponentInterface") :
          expandableTextComponentInterfaceClass
        )
        .isInstance(comp)
      )
        info.setName(
          ((MOExpandableTextComponentInterface) comp)
            .getName()
          );

      Component label = info.getLabel();
      int width = label.getPreferredSize().width;
      if (width > retVal)
        retVal = width;
      }

    return retVal;
    }
    
    
  /**
   * Retrieves the width of the label column.
   * @return a width value used when displaying this component.
   * @see #getPreferredWidthOfLabelColumn
   * @see #setWidthOfLabelColumn
   * @see #getWidthOfGroupNameColumn
   */
  public int getWidthOfLabelColumn()
    {
    int retVal = 0;
    
    if(_labelColumnWidth != null)
      retVal = _labelColumnWidth.intValue();
    else
      retVal = getPreferredWidthOfLabelColumn();

    return retVal;
    }
    

  /** 
   * Sets the width of the label column (in pixels). This value overrides the 
   * dynamically computed value returned by <code>getPreferredWidthOfLabelColumn()</code>.
   * @param width the new width of the column.
   * @see #getPreferredWidthOfLabelColumn
   * @see #getWidthOfLabelColumn
   */
  public void setWidthOfLabelColumn(Number width)
    {
    _labelColumnWidth = width;
    }
    
    
  /**
   * Lays out the components in this <code>MOTextComponentGroup</code> instance.
   */
  public void doLayout()
    {
    Dimension size = getSize();
    Dimension maxSize = getMaximumSize();
    Insets insets = getInsets();
    int groupColWidth = getWidthOfGroupNameColumn();
    int labelColWidth = getWidthOfLabelColumn();
    Component[] components = getComponents();
    int xOffset = groupColWidth + insets.left; 
    int yOffset = insets.top;
    // The field column gets whatever width is left after the name column, label column and both
    // insets; when that is zero or less no field or label is placed at all.
    int colWidth = size.width - labelColWidth - (xOffset + insets.right);

    if(colWidth > 0)
      {
      Dimension maxColSize = new Dimension(colWidth, maxSize.height);

      // Rows stop being laid out once the running y offset reaches the bottom inset; later fields
      // keep their previous bounds.
      for(int i = 0; i < components.length && yOffset < size.height - insets.bottom; i++)
        {
        if(isTextFieldComponent(components[i]))
          {
          int width = colWidth;
          ((JComponent) components[i]).setMaximumSize(maxColSize);
          Dimension prefSize = components[i].getPreferredSize();
          int height = prefSize.height;
          Insets cInsets = ZERO_INSETS;
  
          if(prefSize.width < width)
            width = prefSize.width;
  
          if(
            (
              expandableTextComponentInterfaceClass == null?
                expandableTextComponentInterfaceClass = loadClass("com.dalnefen.views.MOExpandableTextComponentInterface") :
                expandableTextComponentInterfaceClass
            )
            .isInstance(components[i])
          )
            {
            MOExpandableTextComponentInterface eComp = (MOExpandableTextComponentInterface) components[i];
  
            if(eComp.isEditable())
              cInsets = eComp.getInsetsWhenEditable();
            }
  
          // An editable expandable field is shifted up and left by its editable insets so its text
          // lines up with non-editable rows; its row step below also drops those insets. Example:
          // height 24 with top 2 and bottom 2 advances the row by 20.
          components[i].setBounds(
            xOffset - cInsets.left, 
            yOffset - cInsets.top, 
            width, 
            height
            );
  
          TextComponentInfo info = getInfoForComponent(components[i]);
  
          if(info != null)
            {
            Component label = info.getLabel();
            // Labels are right-aligned against the right inset, in a column of fixed width
            // labelColWidth.
            int xLabel = size.width - (insets.right + labelColWidth);
  
            label.setBounds(xLabel, yOffset, labelColWidth, height - (cInsets.top + cInsets.bottom));
            }
  
          yOffset += height - (cInsets.top + cInsets.bottom);
          }
        }
      }
      
    // The group name is placed last, at the top-left inside the insets, using the name column
    // width and its own preferred height.
    yOffset = insets.top; 
    xOffset = insets.left;


    if(shouldDisplayGroupName())
      {
      JTextComponent label = getGroupNameComponent();
      int height = label.getPreferredSize().height;
      label.setBounds(xOffset, yOffset, groupColWidth, height);
      }

    }
    
    
  /** 
   * Retrieves the maximum size of this component, which is the same as its
   * preferred size.
   * @return an allowable maximum size for this component.
   */
  public Dimension getMaximumSize()
    {
    return computeSizeOfType(PREF_SIZE_ID);
    }


  /** 
   * Retrieves the minimum size of this component, which is computed from the
   * minimum sizes of its nested components, taking into consideration the
   * group name and label columns.
   * @return a minimum dimension for this component.
   */
  public Dimension getMinimumSize()
    {
    return computeSizeOfType(MIN_SIZE_ID);
    }
    
    
  /** 
   * Retrieves the preferred size of this component, which is computed from the
   * preferred sizes of its nested components, taking into consideration the
   * group name and label columns.
   * @return a preferred dimension for this component.
   */
  public Dimension getPreferredSize()
    {
    return computeSizeOfType(PREF_SIZE_ID);
    }
    

  /**
   * Removes the component at the given index.
   * @param index the index of the component to remove.
   */
  public void remove(int index)
    {
    Component comp = getComponent(index);
    TextComponentInfo info = getInfoForComponent(comp);
    
    super.remove(index);
    
    // Disposes the document listener that addImpl attached to expandable text components; the
    // component was already removed by super.remove(index).
    if((comp instanceof JTextComponent))
      _disposeListenerForComponent((JTextComponent) comp);

    if(info != null)
      {
      // The label is removed by reference, so this re-enters remove(int) for the label, which has
      // no info and only does the super call.
      remove(info.getLabel());
      info.dispose();
      // Dropping the map entry is what stops the component being counted as a text field.
      _componentInfoMap.remove(comp);
      }
      
    }
    
    
  /**
   * Removes all components, one at a time through <code>remove(int)</code>.
   */
  public void removeAll()
    {
    while(getComponentCount() > 0)
      remove(getComponentCount() - 1);
    }


  /**
   * Requests focus for this component; it passes the focus on to the first focusable
   * child in the container, if one exists.
   */
  public void requestFocus()
    {
    int count = getComponentCount();
    boolean done = false;

    for(int i = 0; !done && i < count; i++)
      {
      Component comp = getComponent(i);

      if(comp.isFocusable())
        {
        comp.requestFocus();
        done = true;
        }
      }

    }

    
  /**
   * Sets the font for the entire component, including all of its text fields.
   * @param font the new font.
   */
  public void setFont(Font font)
    {
    // The children are taken before super.setFont(), and each gets the font via
    // getFontForComponent(), which makes the group name bold and one point larger.
    Component[] components = getComponents();
    super.setFont(font);

    for(int i = 0; i < components.length; i++)
      components[i].setFont(getFontForComponent(components[i]));
      
    }
    
    
  /** 
   * Sets the foreground color for this component.
   * @param color the new foreground color.
   */
  public void setForeground(Color color)
    {
    JTextComponent label = getGroupNameComponent();
    super.setForeground(color);
    label.setForeground(color);
    label.setDisabledTextColor(color);
    }
  

  /**
   * Sets the "opaque" property for this component and all of its nested components.
   * @param flag a boolean representing whether this group of components should be opaque.
   */
  public void setOpaque(boolean flag)
    {
    Component[] components = getComponents();
    super.setOpaque(flag);

    for(int i = 0; i < components.length; i++)
      {
      // Only Swing components carry the opaque flag; other AWT children are skipped.
      if((jComponentClass == null? jComponentClass = loadClass("javax.swing.JComponent") : jComponentClass)
        .isInstance(components[i])
      )
        ((JComponent) components[i]).setOpaque(flag);
      }

    }
    
    
  /** 
   * Returns the size of the component based on the specified "size type".
   * Valid types are <code>MIN_SIZE_ID</code>, <code>MAX_SIZE_ID</code>, and 
   * <code>PREF_SIZE_ID</code>.
   * @param sizeType the size type to retrieve.
   * @return the desired size type.
   */
  protected Dimension computeSizeOfType(int sizeType)
    {
    Dimension retVal = new Dimension(0, 0);

    // The result of getSize() is discarded.
    getSize();
    Insets insets = getInsets();
    Component[] components = getComponents();
    Component groupLabel = getGroupNameComponent();
    int widestField = 0;  // widest text field
    int fieldListHeight = 0; // total height for all text field components 
    // Only the first expandable field's editable insets are added to the total height, once,
    // however many expandable fields there are.
    Insets activeInsets = null; // editable insets of the first expandable text field
    int nameWidth = getWidthOfGroupNameColumn();
    int labelWidth = getWidthOfLabelColumn();

    for (int i = 0; i < components.length; i++)
      {
      if(components[i] == groupLabel)
        {
        if(shouldDisplayGroupName())
          {
          // test for top entry in the first column
          Dimension compSize = getSizeOfType(components[i], sizeType);

          if (retVal.height < compSize.height)
            retVal.height = compSize.height;

          }

        }
      // Now test for text component entries
      else if (isTextFieldComponent(components[i]))
        {
        // Limit the width to the preferred field column width, if set
        Number prefWidth = getPreferredWidthOfFieldColumn();
        Dimension compSize = getSizeOfType(components[i], sizeType);

        if(prefWidth != null)
          {
          int pWidth = prefWidth.intValue();
    
          // A set field column width only caps the field width; it never widens a narrower field.
          if(pWidth < compSize.width)
            compSize.width = pWidth;
          }

        if(widestField < compSize.width)
          widestField = compSize.width;
        

        fieldListHeight += compSize.height;

        if (activeInsets == null && 
           (expandableTextComponentInterfaceClass == null? 
              expandableTextComponentInterfaceClass = loadClass("com.dalnefen.views.MOExpandableTextComponentInterface") : 
              expandableTextComponentInterfaceClass)
           .isInstance(components[i]))
          {
          MOExpandableTextComponentInterface expandable;

          expandable = (MOExpandableTextComponentInterface) components[i];
          activeInsets = expandable.getInsetsWhenEditable();
          }

        }

      }


      // Compute the preferred with so it accounts for all of the columns displayed
      int width = nameWidth + labelWidth + widestField + (insets.left + insets.right);

      // The width includes both column widths and insets, so it falls back to the widest field
      // only when that sum is zero or less.
      if(width > 0)
        retVal.width = width; 
      else
        retVal.width = widestField; 

      // Now compute total preferred height.
      if (activeInsets != null)
        fieldListHeight += activeInsets.top + activeInsets.bottom;

      // The height is the larger of the group name height and the summed field heights, plus the
      // panel's top and bottom insets.
      int height = retVal.height;

      if (fieldListHeight > height)
        height = fieldListHeight;
        
        height += insets.top + insets.bottom;

      if (height > 0)
        retVal.height = height;

      return retVal;
    }
    
    
  /** 
   * Configures this <code>MOTextComponentGroup</code> instances's style. You may
   * override this method to apply one or more styles to the receiver.
   */
  protected void configureStyle()
    {

    try
      {
      MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("label.textcomponentgroup");
      style.addComponent(this);
      }
    catch(MOStyleException se)
      {
      se.printStackTrace();
      }

    }
    
    
  /** 
   * Creates the field component that displays the group name.
   * @return a non-editable text component for displaying the group name.
   */
  protected JTextComponent createLabelComponent()
    {
    JTextField retVal = new JTextField();
    retVal.setEditable(false);
    // Disabling the field grays its text; the disabled text colour is then set to the panel
    // foreground so the name still shows in that colour.
    retVal.setEnabled(false); // grays text color
    retVal.setBorder(new EmptyBorder(1, 4, 1, 4));
    retVal.setHorizontalAlignment(SwingConstants.RIGHT);
    retVal.setDisabledTextColor(getForeground());
    retVal.setFocusable(false);
    retVal.setOpaque(isOpaque());
    
    // A null background makes the field inherit its parent's background.
    retVal.setBackground(null);
    
    return retVal;
    }


  /**
   * Creates a <code>TextComponentInfo</code> instance that wraps the given text component with the given name. This
   * object manages the component of the label field (and the visibility thereof).
   * @param comp the corresponding text component.
   * @param name the name of the text component.
   * @return an associated <code>TextComponentInfo</code> instance.
   */
  protected TextComponentInfo createTextComponentInfo(Component comp, String name)
    {
    return new TextComponentInfo(comp, name, SwingConstants.LEFT);
    }


  /**
   * Hides or shows the label for the given field, depending on whether the given field
   * shows its own name or holds a non-zero-length string.
   * @param fieldComp the component whose label visibility to set.
   */
  protected void showFieldLabelIfNeeded(Component fieldComp)
    {
    // Expandable components hide their label when they show their own name; plain text components
    // show the label only while their document is non-empty.
    if(
      (expandableTextComponentInterfaceClass == null?
        expandableTextComponentInterfaceClass = loadClass("com.dalnefen.views.MOExpandableTextComponentInterface") :
        expandableTextComponentInterfaceClass)
      .isInstance(fieldComp)
    )
      {
      MOExpandableTextComponentInterface expandable = (MOExpandableTextComponentInterface) fieldComp;
      TextComponentInfo info = getInfoForComponent(fieldComp);
      
      if(info != null)
        info.setLabelVisible(
          !expandable
            .shouldShowName()
          );

      }

    else if(
      (jTextComponentClass == null?
        jTextComponentClass = loadClass("javax.swing.text.JTextComponent") :
        jTextComponentClass)
      .isInstance(fieldComp)
    )
      {
      JTextComponent textComp = (JTextComponent) fieldComp;
      Document doc = textComp.getDocument();
      TextComponentInfo info = getInfoForComponent(fieldComp);
      
      if(info != null)
        info.setLabelVisible(doc.getLength() > 0);

      }
      
    }
    
    
  /** 
   * Retrieves the font for the given field component.
   * @param comp the component whose font to obtain.
   * @return the font for the given component.
   */
  protected Font getFontForComponent(Component comp)
    {
    Font retVal = getFont();

    // Only the group name component gets the bold, enlarged font; all others use the panel font
    // unchanged.
    if(comp == getGroupNameComponent())
      retVal = retVal.deriveFont(Font.BOLD, retVal.getSize() + 1.0f);

    return retVal;
    }
    
    
  /** 
   * Retrieves the <code>TextComponentInfo</code> instance for the given component. 
   * @param comp the component whose property information to return.
   * @return information about the given component; this returns <code>null</code> if no info can be
   * ascertained.
   */
  protected TextComponentInfo getInfoForComponent(Component comp)
    {
    TextComponentInfo retVal = null;
    
    if(comp != null)
      retVal = (TextComponentInfo) _componentInfoMap.get(comp);
    
    return retVal;
    }
    
    
  /**
   * Retrieves the non-editable text field for the group name.
   * @return the text field for the group name.
   */
  protected JTextComponent getGroupNameComponent()
    {
    
    if(_labelComponent == null)
      {
      _labelComponent = createLabelComponent();
      // The group name field is added later on the event dispatch thread.
      SwingUtilities.invokeLater(new Runnable()
        {
        public void run()
          {
          // Adding with index 0 goes through addImpl, which detects the group name component and
          // resets the index to -1, so it is appended rather than placed first.
          add(_labelComponent, 0);
          }
        });

      }

    return _labelComponent;
    }
    
    
  /** 
   * Returns the size of the given component based on the specified "size type".
   * Valid types include <br> <br> 
   * <ul>
   *   <li> <code>MOTextComponentGroup.MIN_SIZE_ID</code> 
   *   <li> <code>MOTextComponentGroup.MAX_SIZE_ID</code>
   *   <li> <code>MOTextComponentGroup.PREF_SIZE_ID</code> 
   * </ul>

   * @param comp the component whose size to obtain.
   * @param sizeType the size type to retrieve (see above).
   * @return the desired size type.
   */
  protected Dimension getSizeOfType(Component comp, int sizeType)
    {
    Dimension compSize;

    if(sizeType == MAX_SIZE_ID)
      compSize = comp.getMaximumSize();
    else if(sizeType == MIN_SIZE_ID)
      compSize = comp.getMinimumSize();
    else
      compSize = comp.getPreferredSize();

    // Account for insets if we have a MOExpandableTextComponentInterface
    if(
      (expandableTextComponentInterfaceClass == null?
        expandableTextComponentInterfaceClass = loadClass("com.dalnefen.views.MOExpandableTextComponentInterface") :
        expandableTextComponentInterfaceClass)
      .isInstance(comp)
    )
      {
      MOExpandableTextComponentInterface expandable;

      expandable = (MOExpandableTextComponentInterface) comp;

      if(expandable.isEditable())
        {
        Insets insets = expandable.getInsetsWhenEditable();
        // For an editable expandable component the editable insets are taken off its size,
        // matching the inset shift in doLayout().
        compSize.width -= insets.left + insets.right;
        compSize.height -= insets.top + insets.bottom;
        }

      }

    return compSize;
    }
    
    
  /**
   * Tests if this component is an ancillary component which does not require a label.
   * @param comp the component to test.
   * @return <code>true</code> if the given component does not require a label,
   *   <code>false</code> otherwise.
   */
  protected boolean isAncillaryView(Component comp)
    {
    return false;
    }


  /** 
   * Tests whether the given component is a text component whose information is
   * stored by this <code>MOTextComponentGroup</code> instance.
   * @param comp the component to test.
   * @return <code>true</code> if the given component is a text field,
   *   <code>false</code> otherwise.
   * @see #getInfoForComponent
   */
  protected boolean isTextFieldComponent(Component comp)
    {
    return _componentInfoMap.get(comp) != null;
    }
    
    
  /** 
   * Tests whether the receiver should display the group name, i.e. whether the
   * group name field is visible and holds a non-empty name.
   * @return <code>true</code> if the receiver displays its name, <code>false</code>
   *   otherwise.
   */
  protected boolean shouldDisplayGroupName()
    {
    boolean retVal = false;
    JTextComponent comp = getGroupNameComponent();

    if(comp.isVisible())
      {
      String text = comp.getText();

      // A hidden field or an empty name both mean no name is shown, and the name then takes no
      // height in the size computation.
      retVal = text != null && text.length() > 0;
      }

    return retVal;
    }
    
    
  /**
   * Adds the given component to the text component group at the given index. A
   * non-<code>null</code> <code>constraints</code> value is used as the label text
   * of the added component.
   * @param comp the component to add.
   * @param constraints a constraint value, used as the label of the component.
   * @param index the relative index of the component.
   * @see #remove
   */
  protected void addImpl(Component comp, Object constraints, int index)
    {
    Component labelComp = getGroupNameComponent();
    
    comp.setFont(getFontForComponent(comp));

    // The group name component gets no TextComponentInfo, so it never counts as a text field and
    // gets no label column entry.
    if(comp == labelComp)
      index = -1;
    else
      {
      int lastTextIndex = getComponentCount();
      boolean done = false;
      String name = null;
  
      // Find the last text component so the index stays within the text components
      while(!done && --lastTextIndex >= 0)
        {
        Component c = getComponent(lastTextIndex);
  
        if(getInfoForComponent(c) != null)
          done = true;
          
        }
  
      // An index past the last text component is pulled back to just after it, so new fields stay
      // grouped with earlier ones. An index of -1 (append) is less than the limit and is left
      // unchanged.
      if(index > ++lastTextIndex)
        index = lastTextIndex;
  
      // Some text components don't require a label
      if(isAncillaryView(comp))
        super.addImpl(comp, null, -1);
      else
        {
  
        if(constraints != null)  // use constraint object as a label
          name = constraints.toString();
        else if(
          (expandableTextComponentInterfaceClass == null?
            expandableTextComponentInterfaceClass = loadClass("com.dalnefen.views.MOExpandableTextComponentInterface") :
            expandableTextComponentInterfaceClass)
          .isInstance(comp)
        )
          name = ((MOExpandableTextComponentInterface) comp).getName();
  
        // Determine how to display the label, if there is one
        TextComponentInfo info = createTextComponentInfo(comp, name);
  
        // The info must be stored before the label is added and before showFieldLabelIfNeeded(),
        // which looks the info up by component.
        _componentInfoMap.put(comp, info);
  
        // The label is inserted before the field itself, so the field goes in after it; labels are
        // not text fields and are skipped by the layout loop.
        super.addImpl(info.getLabel(), null, lastTextIndex);
  
        // Expandable text components show their label depending on their content
        if(comp instanceof MOExpandableTextComponentInterface && comp instanceof JTextComponent)
          {
          // The listener registers itself in its constructor, so no reference is kept here;
          // remove() later finds it again through the component's property change listeners.
          new _DocumentListener((JTextComponent) comp);
          // Set the initial label visibility
          showFieldLabelIfNeeded(comp);
          }
        else
          info.setShouldAlwaysDisplayLabel(true); 
  
        }
  
        
      }

    super.addImpl(comp, constraints, index);
    }


  private class _DocumentListener implements DocumentListener, PropertyChangeListener
    {
    
    public _DocumentListener(JTextComponent textComp)
      {
      _component = textComp;
      
      _component.getDocument().addDocumentListener(this);
      // Listening for "document" lets the listener move to a replacement document;
      // propertyChange() swaps the document listener from the old one to the new one.
      _component.addPropertyChangeListener("document", this);
      }
      
      
    public void dispose() 
      {
      // This removes the listener from all property names, which also covers the "document"
      // registration.
      _component.removePropertyChangeListener(this);
      _component.getDocument().removeDocumentListener(this);
      _component = null;
      }
    
    
    public MOTextComponentGroup getTextComponentGroup()
      {
      return MOTextComponentGroup.this;
      }


    public void changedUpdate(DocumentEvent de) 
      {
      }
    
    
    public void insertUpdate(DocumentEvent de) 
      {
      // Only insertions re-evaluate label visibility; removeUpdate() does nothing, so clearing the
      // text does not update the label here.
      showFieldLabelIfNeeded(_component);
      }
      
    
    public void propertyChange(PropertyChangeEvent pe)
      {
      String propName = pe.getPropertyName();
      
      if(propName.equalsIgnoreCase("document"))
        {
        Document oldDoc = (Document) pe.getOldValue(); 
        Document newDoc = (Document) pe.getNewValue();
        
        if(oldDoc != null)
          oldDoc.removeDocumentListener(this);
          
        if(newDoc != null)
          newDoc.addDocumentListener(this);
          
        showFieldLabelIfNeeded(_component);
        }
        
      }
        
    
    public void removeUpdate(DocumentEvent de) 
      {
      }
    
    
    // ****************** Instance Variables ******************
    private JTextComponent _component;
    }
    
  
    
  protected class TextComponentInfo
    {
    private class __PropListener implements PropertyChangeListener
      {
      public void propertyChange(PropertyChangeEvent pe)
        {
        // Keeps the label text in step with the component's "name" property.
        if(pe.getPropertyName().equals("name"))
          setName(((JComponent) pe.getSource()).getName());
        }

      }

      
    public TextComponentInfo(Component textComp, String name, int alignment)
      {
      _alignment = alignment;
      _propListener = null;
      _textComp = textComp;

      setName(name);

      if (
        (jComponentClass == null?
          jComponentClass = loadClass("javax.swing.JComponent") :
          jComponentClass)
        .isInstance(textComp)
      )
        {
        _propListener = new __PropListener();
        ((JComponent) textComp).addPropertyChangeListener(_propListener);
        }

      }
      
      
    public void dispose()
      {
      
      if(_propListener != null)
        ((JComponent)_textComp).removePropertyChangeListener(_propListener);
        
      }
    

    public JLabel getLabel()
      {
      if(_labelComp == null)
        {
        _labelComp = new JLabel();
        _labelComp.setEnabled(false);
        _labelComp.setFont(getFont());
        _labelComp.setBorder(null);
        _labelComp.setHorizontalAlignment(_alignment);
        _labelComp.setFocusable(false);
        _labelComp.setIconTextGap(0);
        _labelComp.setVerticalAlignment(SwingConstants.CENTER);
        _labelComp.setBorder(new EmptyBorder(2, 4, 2, 4));
        // The label takes the opacity the group has at creation time; a null background inherits
        // the parent's.
        _labelComp.setOpaque(isOpaque());
        
        _labelComp.setBackground(null);
        

        try
         {
         MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("label.fieldname");
         
         style.addComponent(_labelComp);
         
         }
        catch(MOStyleException se)
          {
          se.printStackTrace();
          }
        
        }
        
        
      return _labelComp;
      }
      
      
      /** 
       * Tests whether the label of this item should always be displayed. By default,
       * this returns <code>false</code>.
       * @return <code>true</code> if this should always display its corresponding label,
       * <code>false</code> otherwise.
       * @see #setShouldAlwaysDisplayLabel
       * @see #isLabelVisible 
       */
      public boolean shouldAlwaysDisplayLabel()
        {
        return _shouldAlwaysDisplayLabel;
        }


      /** 
       * Sets whether the label of this item should always be displayed.
       * @param flag <code>true</code> if the label should
       * always be displayed, <code>false</code> otherwise.
       * @see #shouldAlwaysDisplayLabel
       * @see #setLabelVisible
       */
      public void setShouldAlwaysDisplayLabel(boolean flag)
        {
        _shouldAlwaysDisplayLabel = flag;
        // The label is visible when either flag is set, so with the always-display flag on,
        // setLabelVisible(false) cannot hide it.
        _setLabelVisibility(isLabelVisible() || shouldAlwaysDisplayLabel());
        }


      /** 
       * Returns whether the label of this text component is visible.
       * By default, this returns <code>true</code>.
       * @return <code>true</code> if the label is visible,
       * <code>false</code> otherwise.
       * @see #setLabelVisible
       * @see #setShouldAlwaysDisplayLabel
       */
      public boolean isLabelVisible()
        {
        return _isLabelVisible;
        }


      /** 
       * Sets whether the label is visible.
       * @param flag if <code>true</code>, the label of this component will be visible, but
       * <code>false</code> hides it.
       * @see #isLabelVisible
       * @see #setShouldAlwaysDisplayLabel
       */
      public void setLabelVisible(boolean flag)
        {
        _isLabelVisible = flag;
        _setLabelVisibility(isLabelVisible() || shouldAlwaysDisplayLabel());
        }
      

    public String name()
      {
      return _name;
      }
      
      
    public void setName(String name)
      {
      
      // A null name is stored as an empty string, so name() never returns null once constructed.
      if(name == null)
        name = "";
        
      // Updates the label only when the name actually changes; the reference check skips equals()
      // for the same string.
      if(_name != name && (_name == null || !_name.equals(name)))
        {
        JLabel label = getLabel();
        
        _name = name;
        label.setText(name);
        }
        
      }
      
      
    public Component textComponent()
      {
      return _textComp;
      }
    
      
    private void _setLabelVisibility(boolean visibleFlag)
      {
      Component label = getLabel();
      
      label.setVisible(visibleFlag);    
      label.repaint();
      }
      
      
    
    private boolean _isLabelVisible = true;
    private String _name;
    private JLabel _labelComp;
    private PropertyChangeListener _propListener;
    private boolean _shouldAlwaysDisplayLabel;
    private Component _textComp;
    private int _alignment;
    }

  
  private void _init(String name)
    {
    if(name == null)
      name = "";

      
    // Foreground and background are cleared so they are inherited from the parent; setForeground()
    // also calls getGroupNameComponent(), creating the name field.
    setForeground(null);
    setBackground(null);
    setFont(getGroupNameComponent().getFont());
    setName(name);
    // This runs after the name field exists, so it is made opaque too once it has been added.
    setOpaque(true);
    setFocusable(false);
    setBorder(new EmptyBorder(2, 2, 4, 2));

    // Styling comes last so it can override the defaults set above.
    configureStyle();
    }
    
    
  private void _disposeListenerForComponent(JTextComponent comp)
    {
    // Document listeners were registered as property change listeners too, so they are found
    // through that listener list; only those belonging to this group are disposed.
    EventListener[] listeners = 
      comp.getListeners(
        propertyChangeListenerClass == null? 
        propertyChangeListenerClass = loadClass("java.beans.PropertyChangeListener") : 
        propertyChangeListenerClass
      );

    for(int i = 0; i < listeners.length; i++)
      if(listeners[i] instanceof _DocumentListener)
        {
        _DocumentListener listener = (_DocumentListener) listeners[i];
        
        if(listener.getTextComponentGroup() == this)
          ((_DocumentListener)listeners[i]).dispose();
        
        }

    }

    
    
  // ** instance variables **
  // Mapping between text components and their propery info
  private Map _componentInfoMap = new HashMap();

  // Group column width when set by user
  private Number _groupNameColumnWidth;

  // Label column width when set by user
  private Number _labelColumnWidth;
  // Text Field preferred width
  private Number _fieldColumnWidth;
  // Group name component
  private JTextComponent _labelComponent;

  /**
   * Loads a class by name on first use and caches it in the static fields above; a missing class
   * surfaces as a NoClassDefFoundError wrapping the ClassNotFoundException, rethrown unchecked
   * through rethrow so callers need no throws clause.
   */
  static Class loadClass (String className)
    {

    try
      {
      try
        {
        return Class.forName (className);
        }

      catch (ClassNotFoundException exception)
        {
        throw new NoClassDefFoundError ().initCause (exception);
        }

      }
      catch (Throwable x) {throw rethrow (x);}

    }
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow (Throwable x) throws T
    {
    // The unchecked cast to T lets any Throwable, checked or not, propagate without being
    // declared; the RuntimeException return type only lets callers write "throw rethrow(x)" so the
    // compiler sees the path end.
    throw (T) x;
    }
  }
