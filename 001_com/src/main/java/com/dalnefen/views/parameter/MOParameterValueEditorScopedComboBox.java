package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOAutoCompleteComboBox;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Provides the means to edit the values of a parameter with both a specified
 * value and a application scope.
 *
 * <p>The 'Scoped' editor provides a combo box selector for the scoped
 * identifier and a combo box used to select a value.  The latter may
 * be user adjustable according to the specifications of the parameter
 * descriptor.  A <b>MOCustomParameterValue</b> instance is used
 * to return the parameter value and its associated scope is returned
 * from the <b>getValueDescription</b> method.  The <b>MOParameterValueDescription</b>
 * class is used to assign the selected parameter value and the
 * corresponding scoped identifier.</p>
 *
 */
public class MOParameterValueEditorScopedComboBox
  extends MOParameterValueEditorComboBox
{
  /**
   * The editor panel that provides navigation to scope identifiers and
   * any parameter editor.
   */
  //@todo the panels should be moved into their own classes
  protected static class ScopeSelectorPanel
    extends JPanel
  {
    //====================================================================
    // Instance Methods
    //====================================================================

    /**
     * Creates a default instance.
     */
    public ScopeSelectorPanel()
    {
      super();

      setFocusable(false);
      setOpaque(true);
      // A null colour makes the panel inherit its colours from the parent.
      setBackground(null); //intentional
      setForeground(null); //intentional

      GridBagLayout layout = new GridBagLayout();
      setLayout(layout);
      // Only the scope selector is added here. The value editor goes into column 1 later, through
      // setValueEditor, when this panel becomes the child component.
      add(getSelectorControl(),_getSelectorConstraints());
    }


    // --------------------------------------------------------------------

    /**
     * Returns the selector control used to pick from a set of fixed values
     * for the scope identifiers.
     *
     * @return a JComboBox instance.
     */
    public JComboBox getSelectorControl()
    {
      if ( _selector == null ) {
        _selector = _createSelector();
      }
      return _selector;
    }


    /**
     * Returns the view used to edit the value of the parameter.
     *
     * @return a <b>JComponent</b> the value editor used to enter
     *   values.
     */
    public JComponent getValueEditor()
    {
      return _valueEditor;
    }


    /**
     * Sets the view used to edit the value of the parameter.
     *
     * @param editor the new value editor to use for entering
     *   values.
     */
    public void setValueEditor(JComponent editor)
    {
      // Re-adding the same editor is skipped, and the old one is removed first, so column 1 never
      // holds two editors.
      if ( _valueEditor != editor ) {
        if ( _valueEditor != null ) {
          remove(_valueEditor);
        }

        _valueEditor = editor;

        if ( editor != null ) {
          add(editor,_getValueEditorConstraints());
        }
      }
    }


    /**
     * Returns the preferred size of the panel used to display the
     * Scope ID selector and value editor.
     *
     * @return a Dimension value corresponding to the preferred size, which
     *   is that of the value editor component.
     */
    public Dimension getPreferredSize()
    {
      // The preferred size ignores the selector and is that of the value editor alone. It throws
      // NullPointerException while no value editor is set.
      return getValueEditor().getPreferredSize();
    }


    /**
     * Override:  Give focus to the selector control first.
     */
    public void requestFocus()
    {
      // Focus goes to the scope selector first, since it sits left of the value editor.
      getSelectorControl().requestFocus();
    }


    //====================================================================
    // Instance Variables
    //====================================================================

    /** The scope identifier selector control. */
    private JComboBox _selector;

    /** The component used to edit the parameter value. */
    private JComponent _valueEditor;


    //====================================================================
    // Private Methods
    //====================================================================

    /**
     * Creates the scope identifier selector.
     *
     * @return a JComboBox instance ready for use.
     */
    private JComboBox _createSelector()
    {
      // An auto-completing combo box is used, so typing can narrow the list of scope identifiers.
      JComboBox retVal = new MOAutoCompleteComboBox();
      return retVal;
    }


    /**
     * Returns the GridBagLayout constraints for configuring the chooser
     * component.
     *
     * @return a GridBagConstraints describing the selector control
     *   layout.
     */
    private GridBagConstraints _getSelectorConstraints()
    {
      GridBagConstraints gbc = new GridBagConstraints();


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
      // The selector has weightx 0 and the value editor has 1.0, so the value editor takes all
      // extra width.
      gbc.weightx = 0.0;
      gbc.weighty = 0.0;


      return gbc;
    }


    /**
     * Returns the GridBagLayout constraints for configuring the
     * value editor component.
     *
     * @return a GridBagConstraints describing the value editor
     *   control layout.
     */
    private GridBagConstraints _getValueEditorConstraints()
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
      gbc.weightx = 1.0;
      gbc.weighty = 0.0;


      return gbc;
    }

  } // ScopeSelectorPanel


  //========================================================================
  // Instance Methods
  //========================================================================

  /** Default constructor */
  public MOParameterValueEditorScopedComboBox(MOUIRealm uiRealm,
                                              MOParameterInterface parameter)
  {
    super(uiRealm,parameter);
    _init();
  }


  // ----------------------------------------------------------------------

  /**
   * Override of the superclass getValueDescription to return the scope
   * identifier and value in a qualified description.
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
    ScopeSelectorPanel selectorPanel = getScopeSelectorPanel();

    if ( control == selectorPanel ) {
      JComboBox selector = selectorPanel.getSelectorControl();
      // The "value" array is ordered scope then value. This order must match the indices read in
      // setValueDescription.
      Object[]  values = new Object[]{
                              selector.getSelectedItem(),
                              super.getValueFromEditor()
                        };
      retVal.put("value",new MOCustomParameterValue(uiRealm(),values));
    }

    return retVal;
  }


  /**
   * Override to configure display for the currently selected
   * qualifier.  This check for limited scope qualifiers has been added
   * to configure the editor in the qualifier. This may be eliminated
   * through enhancements to the <b>MOParameterQualifierInterface</b>.
   *
   */
  public void setSelectedQualifier(Object qualifier)
  {
    Object oldQualifier = selectedQualifier();

    super.setSelectedQualifier(qualifier);

    // Only a new qualifier object that implements the qualifier interface triggers a change, and
    // only "LimitScope" switches the child to the scope panel.
    if (    qualifier != oldQualifier
         && (qualifierInterfaceClass != null
              ? qualifierInterfaceClass
              : (qualifierInterfaceClass = loadClass("com.dalnefen.views.parameter.MOParameterQualifierInterface"))
            ).isInstance(qualifier) ) {
      MOParameterQualifierInterface q = (MOParameterQualifierInterface)qualifier;

      if ( isLimitedScopeQualifier(q) ) {
        setChildComponent(getScopeSelectorPanel());
      }
    }
  }


  /**
   * Override of superclass to manage the scope identifier and value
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

    // The code expects a non-null "qualifier", because isLimitedScopeQualifier dereferences it.
    MOParameterQualifierInterface q = (MOParameterQualifierInterface)valueDesc.get("qualifier");

    if ( isLimitedScopeQualifier(q) ) {
      // We extract the scope identifier and value from the map
      ScopeSelectorPanel scopePanel = getScopeSelectorPanel();
      MOCustomParameterValue custom = (MOCustomParameterValue)valueDesc.get("value");
      Object[] values = (Object[])custom.getValue();

      if ( values.length > 0 ) {
        // setSelectedItem on the selector and on the value combo box relies on the items matching
        // by equals. An unmatched value still becomes the selection only where the combo box is
        // editable.
        scopePanel.getSelectorControl().setSelectedItem(values[0]);
      }

      if ( values.length > 1 ) {
        getComboBox().setSelectedItem(values[1]);
      }
    }
  }


  /**
   * Override of superclass to place the value combo box in the scope
   * selector panel when that panel becomes the child component.
   *
   * @param comp the component to use as the scope selector control
   *   or child component.
   */
  public void setChildComponent(JComponent comp)
  {
    ScopeSelectorPanel scopePanel = getScopeSelectorPanel();

    // The shared value combo box is moved into the scope panel only while that panel is shown, and
    // taken out otherwise. A Swing component can have just one parent, so this must happen before
    // the superclass installs the new child.
    if ( scopePanel == comp ) {
      scopePanel.setValueEditor(getComboBox());
    }
    else {
      scopePanel.setValueEditor(null);
    }

    super.setChildComponent(comp);
  }


  /**
   * Accesses the scope selector panel, creating it if needed.
   *
   * @return a ScopeSelectorPanel instance; <b>null</b> should <b>not</b>
   *   be returned.
   */
  protected ScopeSelectorPanel getScopeSelectorPanel()
  {
    if ( _scopePanel == null ) {
      _scopePanel = new ScopeSelectorPanel();
    }

    return _scopePanel;
  }


  /**
   * Returns <b>true</b> if the qualifier specified is a limited scope
   * qualifier.
   *
   * <p>The prefer approach is to have this determination made by the
   * type qualifier themselves (or via something more generic).
   *
   * @param qualifier the qualifier to check.
   * @return a <b>boolean</b> value, <b>true</b> if the qualifier limits
   *   the scope of the value, <b>false</b> otherwise.
   */
  //@todo refactor this.
  protected boolean isLimitedScopeQualifier(MOParameterQualifierInterface qualifier)
  {
    // The name must be exactly "LimitScope".
    return qualifier.getName().equals("LimitScope");
  }


  /**
   * Override.  Configures the editor for the specified description.
   *
   */
  protected void configureEditorForValueDescription(MOParameterValueDescriptionInterface valueDesc)
  {
    super.configureEditorForValueDescription(valueDesc);

    ScopeSelectorPanel  scopePanel = getScopeSelectorPanel();

    // Set the scope identifiers in the combo box
    if ( valueDesc != null && scopePanel != null ) {
      Object scopes = valueDesc.getAttributeForKey("scopeIdentifiers");

      // A scopeIdentifiers attribute that is not a Collection, or is missing, leaves the
      // selector's current model untouched. Otherwise the model is replaced, which drops the
      // previous selection.
      if ( scopes instanceof Collection ) {
        scopePanel.getSelectorControl().setModel(new DefaultComboBoxModel(((Collection)scopes).toArray()));
      }
    }
  }


  //========================================================================
  // Instance Variables
  //========================================================================

  /** The largest size of a child component. */
  private Dimension _largestSize;

  /** The editor panel containing the scoped editors for creation. */
  private ScopeSelectorPanel _scopePanel;


  //========================================================================
  // Class Variables
  //========================================================================

  /** Cached qualifier interface class, loaded on first use. */
  static Class qualifierInterfaceClass;


  //========================================================================
  // Private Methods
  //========================================================================

  /** Complete the construction of the new instance.  */
  private void _init()
  {
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
}
