package com.dalnefen.merlin.client.m5InputUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 *  MOMCTraxIDOptionPanel is a JPanel used by the options controllers to capture
 *  the optional Trax Assignment ID.
 */

public class MOMCTraxIDOptionPanel
  extends JPanel
{
  /**
   *  The text used to prompt for a Trax ID.
   */
  public final static String TRAX_ASSIGNMENT_ID_TEXT = "Trax Assignment ID:";

  /**
   *  Constructs a new MOMCTraxIDOptionPanel object with the given uiRealm.
   */
  public MOMCTraxIDOptionPanel(MOUIRealm uiRealm)
  {
    // The components are built and styled during construction, so a subclass overriding the layout
    // delegates runs before its own fields are initialised.
    super();
    _init(uiRealm);
  }



  /**
   * Gets the uiRealm for the panel.
   * @return the uiRealm for the panel.
   */
  public MOUIRealm uiRealm()
  {
    return _uiRealm;
  }


  /**
   * Get the Trax Assignment ID entered in the TraxIdField.
   * @return String containing the value entered in the TraxIdField, or null
   * if the checkbox is not selected.
   */
  public String getTraxAssignmentId()
  {
    String retVal = null;

    // An unchecked box yields null even when the field holds text, so callers can tell "no ID
    // requested" from an empty ID.
    if(getTraxIdCheckBox().isSelected())
    {
      retVal = getTraxIdField().getText();
    }

    return retVal;
  }


  /**
   * Gets the Trax Assignment ID JCheckBox.
   * @return the Trax Assignment ID JCheckBox.
   */
  public JCheckBox getTraxIdCheckBox()
  {
    if (_traxIdCheckbox == null)
    {
      // Created lazily so the layout delegates, the action listener and the getters all share one
      // instance whichever touches it first.
      _traxIdCheckbox = new JCheckBox(uiRealm().localizer()
                                               .localize(this, TRAX_ASSIGNMENT_ID_TEXT));
      _traxIdCheckbox.setSelected(false);
      _traxIdCheckbox.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          // The field's enabled state follows the box only through this listener; calling
          // setSelected directly fires no action event and leaves the field out of step.
          boolean isChecked = getTraxIdCheckBox().isSelected();
          getTraxIdField().setEnabled(isChecked);
        }
      });
    }

    return _traxIdCheckbox;
  }


  /**
   * Gets the Trax Assignment id JText Field.
   * @return the Trax Assignment id JText Field.
   */
  public JTextField getTraxIdField()
  {
    if (_traxIdField == null)
    {
      _traxIdField = new JTextField();
      // Starts disabled to match the unchecked box set above.
      _traxIdField.setEnabled(false); //by default the field is disabled
    }

    return _traxIdField;
  }


  // ///////////////////////////////////////////////////////////////////////////
  // DELEGATE METHODS FOR LAYOUT //
  // ///////////////////////////////////////////////////////////////////////////
  // protected void addDefaultComponents()
  // protected void configureStyle()
  // protected GridBagConstraints getTraxIdCheckBoxConstraints()
  // protected GridBagConstraints getTraxIdFieldConstraints()

  /**
   * Add components to the panel.
   */
  protected void addDefaultComponents()
  {
    //add the components
    add(getTraxIdCheckBox(), getTraxIdCheckBoxConstraints());
    // Must follow the checkbox add only for readability; placement comes from the gridx values,
    // column 0 for the box and column 1 for the field.
    add(getTraxIdField(), getTraxIdFieldConstraints());
  }


  /**
   * Configures the components for the panel.
   */
  protected void configureStyle()
  {
    try
    {
      //configure the text field
      MOStyleInterface style = MOStyleManager.sharedStyleManager()
                                             .getStyleForPath("textfield.control");
      // A missing style is only logged, so the panel still shows with default text field styling.
      style.addComponent(getTraxIdField());
    }
    catch (MOStyleException se)
    {
      se.printStackTrace();
    }
  }


  /**
   * Get the constraints for the Trax Assignment CheckBox component.
   * @return the constraints for the Trax Assignment CheckBox component.
   */
  protected GridBagConstraints getTraxIdCheckBoxConstraints()
  {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = 0;
    gbc.insets.left = 0;
    // Four pixels of right inset give the only gap between the checkbox label and the field.
    gbc.insets.right = 4;
    gbc.insets.bottom = 0;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weightx = 0D;
    gbc.weighty = 0D;

    return gbc;
  }


  /**
   * Get the constraints for the Trax Assignment Text component.
   * @return the constraints for the Trax Assignment Text component.
   */
  protected GridBagConstraints getTraxIdFieldConstraints()
  {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = 0;
    gbc.insets.left = 0;
    gbc.insets.right = 0;
    gbc.insets.bottom = 0;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    // Only the field has horizontal weight, so it takes all extra width while the checkbox keeps
    // its preferred size.
    gbc.weightx = 1D;
    gbc.weighty = 0D;

    return gbc;
  }



  // ///////////////////////////////////////////////////////////////////////////
  // HELPER METHODS //
  // ///////////////////////////////////////////////////////////////////////////
  // private void _init(MOUIRealm uiRealm)

  private void _init(MOUIRealm uiRealm)
  {
    _uiRealm = uiRealm;
    // Clearing background, foreground and font makes the panel inherit them from its parent
    // container.
    this.setBackground(null);
    this.setForeground(null);
    this.setFont(null);

    // The layout must be set before components are added, since the GridBagConstraints passed to
    // add are only honoured by a GridBagLayout.
    setLayout(new GridBagLayout());
    addDefaultComponents();
    configureStyle();
  }


  // PRIVATE INSTANCE VARIABLES
  /**
   * The check box used to indicate if the Trax Assignment ID field should be enabled.
   */
  private JCheckBox _traxIdCheckbox;

  /**
   * The field used to store the Trax Assignment ID. The field is enabled based
   * on the TraxIdCheckBox.
   */
  private JTextField _traxIdField;

  /**
   * Reference to the hosting uiRealm.
   */
  private MOUIRealm _uiRealm;
}
