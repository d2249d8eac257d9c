package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MODocumentModelUtilities;
import com.dalnefen.views.MOLabel;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.lang.reflect.Method;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Provides a means to edit the value of a parameter that is limited by a range
 * of values that it is allowed to take on.
 */
public class MOParameterValueEditorRange
  extends MOParameterValueEditorComboBox
{
  //========================================================================
  // Class Constants
  //========================================================================

  /** Width of each bound field (in pixels). */
  public static final int RANGE_FIELD_WIDTH = 164;


  /**
   * The editor panel holding the lower and upper bound editors.
   */
  //@todo the panels should be moved into their own classes
  protected static class RangePanel
    extends JPanel
  {
    //====================================================================
    // Instance Methods
    //====================================================================

    /**
     * Creates a default instance.
     */
    public RangePanel()
    {
      // RangePanel is a nested static class, yet the constructor reaches getLowerBoundEditor and
      // getUpperBoundEditor on itself, so both text fields exist before the first layout and are
      // created exactly once through the lazy getters.
      super();

      // The panel takes no focus itself; requestFocus below forwards focus to the lower bound
      // field instead.
      setFocusable(false);
      setOpaque(true);
      // Null background and foreground let the panel inherit colours from its parent container
      // rather than fixing its own.
      setBackground(null);
      setForeground(null);

      GridBagLayout layout = new GridBagLayout();
      setLayout(layout);

      // The lower bound value always goes in the left corner
      add(getLowerBoundEditor(),_getLowerBoundConstraints());
      // Children go into grid columns 0, 1 and 2 in the order lower field, dash label, upper
      // field, so the range reads left to right.
      add(_createThroughLabel(),_getThroughLabelConstraints());
      add(getUpperBoundEditor(),_getUpperBoundConstraints());
    }


    // --------------------------------------------------------------------

    /**
     * Returns the maximum number of characters allowed in a numeric value
     * editor, -1 indiciating the number of characters has no upper bound.
     *
     * @return an <b>int</b> value &gt;= -1.
     */
    public int getCharacterLimit()
    {
      return _charLimit;
    }


    /**
     * Sets the character limit for the editor components.
     *
     * @param limit an <b>int</b> value >= -1.
     */
    public void setCharacterLimit(int limit)
    {
      _charLimit = limit;
    }


    /**
     * Returns the class of the value entered for the choice float editor.
     *
     * @return either java.lang.Long or java.lang.String (default).
     */
    public Class getValueClass()
    {
      return _valueClass;
    }


    /**
     * Sets the class for the value to be returned from the editor.
     *
     * @param valueClass either java.lang.Long or java.lang.String.
     */
    public void setValueClass(Class valueClass)
    {
      // Setting the same class again is a no-op, so the cached valueOf method is not looked up
      // twice.
      if ( valueClass != _valueClass ) {
        if ( _valueClass != null ) {
          // Clearing the cached method first means a null or failed lookup below never leaves the
          // method of the previous class in place.
          _valueOfMethod = null;
        }
        _valueClass = valueClass;
        if ( valueClass != null ) {
          try {
            // The value class must offer a static valueOf(String), as Long does. If the lookup
            // throws, the exception is swallowed and _valueOfMethod stays null, and the insert
            // validation then receives null.
            _valueOfMethod = valueClass.getMethod("valueOf",new Class[]{stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))});
          }
          catch ( Exception e ) {
          }
        }
      }
    }


    /**
     * Returns the value in the lower bound text field as the value object.
     */
    public Object getLowerBoundValue()
    {
      return _coerceValueToClass(getLowerBoundEditor(),getValueClass());
    }


    /**
     * Sets the value (typically a String) into the lower bound text field.
     *
     * @param value the object providing value to display.
     */
    //@todo need to ensure we format number (in locae format) if a number
    public void setLowerBoundValue(Object value)
    {
      // A null value clears the field instead of showing the text "null".
      if ( value == null ) {
        value = "";
      }
      getLowerBoundEditor().setText(value.toString());
    }


    /**
     * Returns the value in the upper bound text field as the value object.
     */
    public Object getUpperBoundValue()
    {
      return _coerceValueToClass(getUpperBoundEditor(),getValueClass());
    }


    /**
     * Sets the value (typically a String) into the upper bound text field.
     *
     * @param value the object providing value to display.
     */
    //@todo need to ensure we format number (in locae format) if a number
    public void setUpperBoundValue(Object value)
    {
      if ( value == null ) {
        value = "";
      }
      getUpperBoundEditor().setText(value.toString());
    }


    /**
     * Returns the text editor component used to enter the lower bound limit
     * for the range.
     *
     * @return a fully configured JTextField suitable for entering bound
     *   values for the range.
     */
    public JTextComponent getLowerBoundEditor()
    {
      // Created lazily because the constructor runs before instance field initializers would be a
      // safe place to build the editors.
      if ( _lowerBoundEditor == null ) {
        _lowerBoundEditor = _createEditor();
      }
      return _lowerBoundEditor;
    }


    /**
     * Returns the text editor component used to enter the upper bound limit
     * for the range.
     *
     * @return a fully configured JTextField suitable for entering bound
     *   values for the range.
     */
    public JTextComponent getUpperBoundEditor()
    {
      if ( _upperBoundEditor == null ) {
        _upperBoundEditor = _createEditor();
      }
      return _upperBoundEditor;
    }


    /**
     * Returns the preferred size of the range panel.
     *
     * @return a Dimension value corresponding to the preferred size.  Unless
     *   a preferred size was set, the width is at least twice the field width.
     */
    public Dimension getPreferredSize()
    {
      // The width floor of 2 * RANGE_FIELD_WIDTH, that is 2 * 164 = 328 pixels, applies only when
      // no explicit preferred size was set, so a caller-set size always wins.
      Dimension retVal = super.getPreferredSize();

      if ( !isPreferredSizeSet() ) {
        int minWidth = (2 * RANGE_FIELD_WIDTH);

        if ( retVal.width < minWidth ) {
          retVal.width = minWidth;
        }
      }

      return retVal;
    }


    /**
     * Override:  Give focus to the lower bound editor text field.
     */
    public void requestFocus()
    {
      // Focus goes to the lower bound field, the first one in reading order.
      getLowerBoundEditor().requestFocus();
    }


    //====================================================================
    // Instance Variables
    //====================================================================

    /** The maximum length allowed for value text entered. */
    private int _charLimit = -1;

    /** The editor for the lower bound value. */
    private JTextComponent _lowerBoundEditor;

    /** The editor for the upper bound value. */
    private JTextComponent _upperBoundEditor;

    /** The class of the value returned from the editors. */
    private Class _valueClass = stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"));

    /** The valueOf method of the value class object. */
    private Method _valueOfMethod;


    //====================================================================
    // Inner Classes
    //====================================================================

    /**
     * The editor document model object that validates as entries are made.
     */
    private class _EditorDocument
      extends PlainDocument
    {
      //================================================================
      // Instance Methods
      //================================================================

      /**
       * Override to implement validation.
       */
      public void insertString(int offs, String str, AttributeSet a)
        throws BadLocationException
      {
        // A limit of -1 means unlimited. Otherwise insertion happens only while the current length
        // is below the limit, and a longer string is cut to fit; with limit 5 and length 4,
        // pasting "123" inserts "1".
        int limit = getCharacterLimit();

        if ( limit == -1 || getLength() < limit ) {
          if ( limit != -1 && str != null && str.length() > limit - getLength() ) {
            str = str.substring(0,limit - getLength());
          }
          super.insertString(offs,str,a);
          // Validation runs after the text has been inserted, so the utility sees the new content
          // and the exact inserted string together with its offset.
          MODocumentModelUtilities.validateEditableValueTypeFollowingInsertion(
                    this,getValueClass(),_valueOfMethod,offs,str);
        }
      }
    }


    //================================================================
    // Private Methods
    //================================================================

    private Object _coerceValueToClass(JTextComponent editor,Class valueClass)
    {
      String editorText = editor.getText();

      // A null value class, or String or any class String can be assigned to, returns the raw text
      // unconverted. An empty field then gives "".
      if ( valueClass == null || (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))).isAssignableFrom(valueClass) )
        return editorText;    // default is the string value inputted

      Object retVal = null;
      try {
        // The method is looked up again here rather than reusing _valueOfMethod, so conversion
        // works even if the cache is null.
        Method valueOfMethod = valueClass.getMethod("valueOf",new Class[]{stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))});
        retVal = valueOfMethod.invoke(null,new Object[]{editorText});
      }
      catch ( Exception e ) {
        // On any conversion failure the user hears a beep, the field is cleared, and null is
        // returned. This includes an empty field when the class is Long, which makes reading a
        // value change the editor's text.
        Toolkit.getDefaultToolkit().beep();
        editor.setText("");
      }

      return retVal;
    }

    /**
     * Creates a value editor component.
     *
     * @return a JTextField instance with suitable configuration.
     */
    private JTextComponent _createEditor()
    {
      JTextField retVal = new JTextField();
      // Only the local Dimension copy gets the 164-pixel width; it is never applied back to the
      // field.
      Dimension  prefSize = retVal.getPreferredSize();
      prefSize.width = RANGE_FIELD_WIDTH;
      // The validating document replaces the field's default one, so every insert passes the
      // character limit and type check.
      retVal.setDocument(new _EditorDocument());

      try {
        // Style lookup failure is printed and ignored, so the field still works, just without
        // styling.
        MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("textfield.control");
        style.addComponent(retVal);
      }
      catch ( MOStyleException se ) {
        se.printStackTrace();
      }

      return retVal;
    }


    /**
     * Creates a suitably configured label placed between the lower and
     * upper bound editors.
     *
     * @return a JLabel component initialized with the text '-' which
     *   signifies 'through' between the lower and upper bound editors.
     */
    private JLabel _createThroughLabel()
    {
      JLabel retVal = new MOLabel("-");
      retVal.setFocusable(false);
      return retVal;
    }


    /**
     * Returns the GridBagLayout constraints for configuring the lower
     * bound value editor.
     *
     */
    private GridBagConstraints _getLowerBoundConstraints()
    {
      GridBagConstraints gbc = new GridBagConstraints();


      // The lower field and the upper field both have weightx 1.0 and the label has 0.0, so any
      // extra width is split evenly between the two fields and the dash keeps its natural width.
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridwidth  = 1;
      gbc.gridheight = 1;
      gbc.fill    = GridBagConstraints.HORIZONTAL;
      gbc.insets.top    = 0;
      gbc.insets.left   = 0;
      gbc.insets.bottom = 0;
      gbc.insets.right  = 0;
      gbc.ipadx   = 0;
      gbc.ipady   = 0;
      gbc.anchor  = GridBagConstraints.CENTER;
      gbc.weightx = 1.0;
      gbc.weighty = 0.0;


      return gbc;
    }


    /**
     * Returns the GridBagLayout constraints for configuring the
     * through label component.
     *
     */
    private GridBagConstraints _getThroughLabelConstraints()
    {
      GridBagConstraints gbc = new GridBagConstraints();


      gbc.gridx = 1;
      gbc.gridy = 0;
      gbc.gridwidth  = 1;
      gbc.gridheight = 1;
      gbc.fill    = GridBagConstraints.HORIZONTAL;
      gbc.insets.top    = 0;
      gbc.insets.left   = 0;
      gbc.insets.bottom = 0;
      gbc.insets.right  = 0;
      gbc.ipadx   = 0;
      gbc.ipady   = 0;
      gbc.anchor  = GridBagConstraints.CENTER;
      gbc.weightx = 0.0;
      gbc.weighty = 0.0;


      return gbc;
    }


    /**
     * Returns the GridBagLayout constraints for configuring the upper
     * bound value editor.
     *
     */
    private GridBagConstraints _getUpperBoundConstraints()
    {
      GridBagConstraints gbc = new GridBagConstraints();


      gbc.gridx = 2;
      gbc.gridy = 0;
      gbc.gridwidth  = 1;
      gbc.gridheight = 1;
      gbc.fill    = GridBagConstraints.HORIZONTAL;
      gbc.insets.top    = 0;
      gbc.insets.left   = 0;
      gbc.insets.bottom = 0;
      gbc.insets.right  = 0;
      gbc.ipadx   = 0;
      gbc.ipady   = 0;
      gbc.anchor  = GridBagConstraints.CENTER;
      gbc.weightx = 1.0;
      gbc.weighty = 0.0;


      return gbc;
    }

  } // RangePanel


  //========================================================================
  // Instance Methods
  //========================================================================

  /** Default constructor */
  public MOParameterValueEditorRange(MOUIRealm uiRealm,
                                     MOParameterInterface parameter)
  {
    // The superclass constructor runs before this class's field initializers, so _init is called
    // afterwards to build the range panel once this object's fields are ready.
    super(uiRealm,parameter);
    _init();
  }


  // ----------------------------------------------------------------------

  /**
   * Returnst the largest child component preferred size.  The value is
   * computed by comparing the size of all child components.  The largest
   * corresponds to the component with the greatest preferred size of the
   * set of available components.
   *
   * <p>This method overrides the superclass to include the range panel.</p>
   *
   * @return a <b>Dimension</b> corresponding to the largest preferred
   *   size of the set of child components.
   */
  public Dimension getLargestPreferredSizeOfChildComponent()
  {
    // The size is computed once and cached. Later changes to the children, such as a new character
    // limit, do not update it.
    if ( _largestSize == null ) {
      Dimension retVal = super.getLargestPreferredSizeOfChildComponent();
      Dimension prefSize = getRangePanel().getPreferredSize();

      if ( prefSize.width > retVal.width ) {
        retVal.width = prefSize.width;
      }

      if ( prefSize.height > retVal.height ) {
        retVal.height = prefSize.height;
      }

      _largestSize = retVal;
    }

    return _largestSize;
  }



  /**
   * Override of the superclass getValueDescription to return the lower
   * and upper bound values in a qualified description.
   *
   * @return a Map instance describing the parameter value, as returned
   *   by the editor.
   * @todo rename this method to getValueDescriptionFromEditor?
   */
  public Map getValueDescription()
  {
    Map retVal = super.getValueDescription();

    // Put the value into the value description
    JComponent control = childComponent();

    // The range values are stored only while the range panel is the shown child. Otherwise the
    // superclass description is returned unchanged.
    if ( control == getRangePanel() ) {
      RangePanel rangeControl = (RangePanel)control;
      Object[] values = new Object[]{
                              rangeControl.getLowerBoundValue(),
                              rangeControl.getUpperBoundValue()
                        };
      // The "value" entry holds a two-element array, lower then upper, each converted through the
      // panel's value class. Either element may be null after a failed conversion.
      retVal.put("value",new MOCustomParameterValue(uiRealm(),values));
    }

    return retVal;
  }


  /**
   * Override to configure display for the currently selected
   * qualifier.  This check for range qualifiers has been added to
   * configure the editor in the qualifier. This may be eliminated
   * through enhancements to the <b>MOParameterQualifierInterface</b>.
   *
   */
  public void setSelectedQualifier(Object qualifier)
  {
    Object oldQualifier = selectedQualifier();

    super.setSelectedQualifier(qualifier);

    // Reselecting the same qualifier, or passing a non-qualifier object, skips the panel swap.
    // Only range qualifiers switch the child; any other qualifier leaves whatever child the
    // superclass chose.
    if (    qualifier != oldQualifier
         && (qualifierInterfaceClass != null
              ? qualifierInterfaceClass
              : (qualifierInterfaceClass = loadClass("com.dalnefen.views.parameter.MOParameterQualifierInterface"))
            ).isInstance(qualifier) ) {
      MOParameterQualifierInterface q = (MOParameterQualifierInterface)qualifier;

      if ( isRangeQualifier(q) ) {
        setChildComponent(getRangePanel());
      }
    }
  }


  /**
   * Override of superclass to manage the lower and upper bound values
   * from the value description.
   *
   * @todo The value description objects are rather complex and
   * may require separate validation.  We should consider increasing
   * the type-safety around this object.  We could also create some fixed
   * 'signals' which could be sent to the value editor, e.g., CLEAR_VALUE
   * to signify the lack of a proper value if that is determined to be
   * necessary.
   */
  public void setValueDescription(Map valueDesc)
  {
    super.setValueDescription(valueDesc);

    // The code assumes valueDesc holds a non-null "qualifier", because isRangeQualifier calls
    // getName on it.
    MOParameterQualifierInterface q = (MOParameterQualifierInterface)valueDesc.get("qualifier");

    if ( isRangeQualifier(q) ) {
      // We extract the lower and upper bound values from the map
      RangePanel rangeControl = getRangePanel();
      // For range qualifiers, "value" must be a MOCustomParameterValue whose value is an Object[].
      // Missing entries leave that bound field unchanged rather than clearing it.
      MOCustomParameterValue custom = (MOCustomParameterValue)valueDesc.get("value");
      Object[] values = (Object[])custom.getValue();

      if ( values.length > 0 ) {
        rangeControl.setLowerBoundValue(values[0]);
      }

      if ( values.length > 1 ) {
        rangeControl.setUpperBoundValue(values[1]);
      }
    }
  }


  /**
   * Creates the range text editor panel if it does not exist yet.
   *
   * @return a RangePanel instance; <b>null</b> should <b>not</b>
   *   be returned.
   */
  protected RangePanel createRangePanelIfNeeded()
  {
    if ( _rangePanel == null ) {
      _rangePanel = new RangePanel();
    }

    return _rangePanel;
  }


  /**
   * Override to create the range panel.
   *
   */
  protected void configureView()
  {
    super.configureView();

    createRangePanelIfNeeded();

  }


  /**
   * Returns the range panel (or creates it if needed).
   *
   * @return a RangePanel instance.
   */
  protected RangePanel getRangePanel()
  {
    return createRangePanelIfNeeded();
  }


  /**
   * Returns <b>true</b> if the qualifier specified is a range qualifier.
   *
   * <p>The prefer approach is to have this determination made by the
   * type qualifier themselves (or via something more generic).
   *
   * @param qualifier the qualifier to check.
   * @return a <b>boolean</b> value, <b>true</b> if the qualifier defines
   *   a range of values, <b>false</b> otherwise.
   */
  //@todo refactor this.
  protected boolean isRangeQualifier(MOParameterQualifierInterface qualifier)
  {
    // The names are compared exactly, including case. Only "Range" and "DelimitedRange" switch to
    // the two-field editor.
    return qualifier.getName().equals("Range") || qualifier.getName().equals("DelimitedRange");
  }


  /**
   * Override.  Configures the editor for the specified description.
   *
   */
  protected void configureEditorForValueDescription(MOParameterValueDescriptionInterface valueDesc)
  {
    super.configureEditorForValueDescription(valueDesc);

    RangePanel  rangePanel = getRangePanel();

    if ( valueDesc != null && rangePanel != null ) {
      // Quick and dirty coercion
      rangePanel.setValueClass(null);
      if ( valueDesc.shouldRequireIntegerValues() ) {
        rangePanel.setValueClass(longClass != null ? longClass : (longClass = loadClass("java.lang.Long")));
      }

      Integer limit = valueDesc.getMaxCharacters();

      // A null limit keeps the previous limit, which starts at -1 (unlimited). It does not reset
      // it.
      if ( limit != null ) {
        rangePanel.setCharacterLimit(limit.intValue());
      }
    }
  }


  //========================================================================
  // Instance Variables
  //========================================================================

  /** The panel containing the lower and upper bound editors. */
  private RangePanel _rangePanel;

  /** The largest size of a child component. */
  private Dimension  _largestSize;


  //========================================================================
  // Class Variables
  //========================================================================

  /** Cached class objects, loaded on first use. */
  static Class qualifierInterfaceClass;
  /**
   * Caches for Class.forName results. These are filled lazily through loadClass in the conditional
   * expressions, and filling them twice under a race just stores the same Class again.
   */
  static Class stringClass;
  static Class longClass;


  //========================================================================
  // Private Methods
  //========================================================================

  /** Complete the construction of the new instance.  */
  private void _init()
  {
    configureView();
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // A missing class becomes an Error with the original exception attached as its cause, so
      // callers need not handle the checked exception.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

}
