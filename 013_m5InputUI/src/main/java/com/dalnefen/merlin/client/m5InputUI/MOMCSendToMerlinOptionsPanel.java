package com.dalnefen.merlin.client.m5InputUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.core.MOMCRemoteInputTargetInterface;
import com.dalnefen.views.MOButtonPanel;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

/**
 * A panel that provides basic UI to help secure information about how to send
 * files to Merlin.
 */
public class MOMCSendToMerlinOptionsPanel extends JPanel
{

  /**
   * Maximum width of panel.
   */
  public static final int MAX_WIDTH = 540;

  static public final String CANCEL_BUTTON_TEXT =
    "Cancel";

  static public final String SEND_BUTTON_TEXT =
    "Send";

  static public final String SEND_AS_SINGLE_ITEM_TEXT =
    "Create one database entry per file or folder";

  static public final String SEND_INDIVIDUAL_FILES_TEXT =
    "Create database entries for files in the given folder(s)";

  static public final String SEND_LABEL_TEXT =
    "Send:";

  static public final String USE_DEFAULT_QUEUE_TEXT =
    "Use the default Merlin input queue";

  static public final String USE_FOLLOWING_QUEUE_TEXT =
    "Use the following Merlin input queue:";

  /**
   * Margin around the component.
   */
  protected static final int MARGIN = 14;

  /**
   * Margin used to the right of divider lines, etc.
   */
  protected static final int RIGHT_MARGIN = 80;

  /**
   * The default spacing used between components.
   */
  protected static final int SPACING = 2;

  public MOMCSendToMerlinOptionsPanel(MOUIRealm uiRealm)
  {
    super();
    _init(uiRealm);
  }

  /**
   * Return the uiRealm instance this instance is associated with.
   */
  public MOUIRealm uiRealm()
  {
    return _uiRealm;
  }

  /**
   * Return the array of files that should be sent to Merlin when the user
   * clicks the Send button.
   */
  public File[] getFilesToSend()
  {
    if (_filesToSend != null)
      return _filesToSend;
    return new File[0];
  }

  /**
   * Set the files that should be sent to Merlin when the user click the Send
   * button. The semanics of this list depend on how the sendFilesIndividually
   * property is used.
   */
  public void setFilesToSend(File[] files)
  {
    // An empty array is stored as null, so getFilesToSend never hands back a stored empty array;
    // callers get a fresh zero-length array instead.
    if ((files != null) && (files.length == 0))
      files = null;

    // Reference comparison on arrays, so a different array with the same files still counts as a
    // change; a null array always counts as a change, even when the field is already null.
    if ((_filesToSend == null) || (!_filesToSend.equals(files)))
    {
      // Clear the old text first so that passing null or an empty array leaves the field blank
      // rather than showing the previous names.
      if (_filesToSend != null)
      {
        getFilenameField().setText("");
      }

      _filesToSend = files;

      if (files != null)
      {
        getFilenameField().setText(getStringForFiles(files));

        boolean isDir = isDirectoryAmongFiles(files);

        // Sending files individually only makes sense when a folder is among them, so that button
        // is enabled only then; each new file set resets the choice to a single entry.
        getSendIndividuallyButton().setEnabled(isDir);
        getSendAsSingleItemButton().setEnabled(true);
        getSendAsSingleItemButton().setSelected(true);
      }
    }
  }

  /**
   * The set of Merlin input queue targets that the client can choose to send
   * files to.
   */
  public MOMCRemoteInputTargetInterface[] getInputTargets()
  {
    return _inputTargets;
  }

  /**
   * Get the default Merlin input queue target
   */
  public MOMCRemoteInputTargetInterface getDefaultInputTarget()
  {
    return _defaultTarget;
  }

  /**
   * Set the set of Merlin input queue target that can be selected by the client
   * to send files to. The default target is removed from the given targets.
   */
  public void setInputTargets(MOMCRemoteInputTargetInterface[] targets,
    MOMCRemoteInputTargetInterface defaultTarget)
  {
    // Reference comparison: passing the same array and default again does nothing, but note
    // _inputTargets holds the filtered copy, so passing the original array again still reruns the
    // setup whenever a default is given.
    if ((_inputTargets != targets) || (_defaultTarget != defaultTarget))
    {
      // The default is shown by its own radio button, so it is dropped from the combo list to
      // avoid offering it twice.
      targets = createTargetListWithoutDefault(targets, defaultTarget);
      _inputTargets =

      targets;
      _defaultTarget = defaultTarget;

      boolean hasDefault = _defaultTarget != null;

      getUseDefaultQueueButton().setEnabled(hasDefault);
      if (hasDefault)
      {
        // doClick fires the action listener, which disables the queue selector; setSelected would
        // change the button without that side effect.
        getUseDefaultQueueButton().doClick();
      }

      boolean hasQueues = ((targets != null) && (targets.length > 0));

      // Only the default exists, so the combo is emptied and disabled; clicking the disabled
      // selected-queue button still selects it because doClick ignores enabled state only for the
      // group, leaving the radio group's visible state to follow the clicks in this order.
      if (!hasQueues && hasDefault)
      {
        getQueueSelector().setSelectedItem(null);
        getQueueSelector().setModel(new DefaultComboBoxModel());
        getQueueSelector().setEnabled(false);
        getUseSelectedQueueButton().setEnabled(false);
        getUseSelectedQueueButton().doClick();
      }
      else
      {
        // DefaultComboBoxModel needs an array, so null becomes an empty one; this is the path
        // taken at construction with setInputTargets(null, null).
        if (targets == null)
          targets = new MOMCRemoteInputTargetInterface[0];

        getQueueSelector().setModel(new DefaultComboBoxModel(targets));

        getUseSelectedQueueButton().setEnabled(true);
        // When there is no default, the selected-queue button is clicked so one button of the
        // group is always on and the selector is enabled.
        if (!getUseDefaultQueueButton().isSelected())
        {
          getUseSelectedQueueButton().doClick();
        }
      }
    }
  }

  /**
   * Test whether the client wants files to be sent as one entry each or one
   * entry for the filesToSend list.
   */
  public boolean shouldSendFilesIndividually()
  {
    return getSendIndividuallyButton().isSelected();
  }

  /**
   * Set whether the client wants files to be sent as one entry each or one
   * entry for the filesToSend list.
   */
  public void setSendFilesIndividually(boolean flag)
  {
    // Asking for individual sending falls back to a single entry when the individual button is
    // disabled, i.e. no folder is among the files.
    if (flag && getSendIndividuallyButton().isEnabled())
      getSendIndividuallyButton().doClick();
    else
      getSendAsSingleItemButton().doClick();
  }

  /**
   * Return the currently selected input queue or null if no queue is selected.
   */
  public MOMCRemoteInputTargetInterface getSelectedInputQueue()
  {
    MOMCRemoteInputTargetInterface retVal = null;
    // With the default queue chosen this returns null, not the default target; callers must check
    // getDefaultInputTarget themselves.
    if (getUseSelectedQueueButton().isSelected())
    {
      retVal = (MOMCRemoteInputTargetInterface) getQueueSelector()
        .getSelectedItem();
    }
    return retVal;
  }

  /**
   * Set the currently selected input queue target by name. The selection is
   * left unchanged if no queue in the current input target set matches.
   */
  public void setSelectedInputQueue(String queueName)
  {
    // might point to default
    MOMCRemoteInputTargetInterface queue = getDefaultInputTarget();

    // Names are matched case-insensitively, and the default wins over a list entry of the same
    // name.
    if ((queue == null) || (!queue.getName().equalsIgnoreCase(queueName)))
    {
      MOMCRemoteInputTargetInterface[] targets = getInputTargets();
      queue = null;

      // Throws NullPointerException if no targets were ever set with a non-null array and no
      // default matches.
      for (int i = 0; i < targets.length; i++)
      {
        MOMCRemoteInputTargetInterface target = targets[i];

        if (target.getName().equalsIgnoreCase(queueName))
        {
          queue = target;
          break;
        }
      }

      if (queue != null)
      {
        getUseSelectedQueueButton().doClick();
        getQueueSelector().setSelectedItem(queue);
      }
    }
    else
    {
      getUseDefaultQueueButton().doClick();
    }
  }

  /**
   * @return a trax id, if one has been entered.
   */
  public String getTraxAssignmentId()
  {
    String retVal = null;

    MOMCTraxIDOptionPanel idPanel = getTraxIdOptionPanel();
    if (idPanel != null)
    {
      retVal = idPanel.getTraxAssignmentId();
    }

    return retVal;
  }

  /**
   * Assigns the trax id associated with the option panel.
   */
  public void setTraxAssignmentId(String id)
  {
    MOMCTraxIDOptionPanel idPanel = getTraxIdOptionPanel();
    if (idPanel != null)
    {
      if (id != null)
      {
        // The check box is clicked rather than set so its listeners run; it is only toggled when
        // its state must change.
        if (!idPanel.getTraxIdCheckBox().isSelected())
        {
          idPanel.getTraxIdCheckBox().doClick();
        }
        idPanel.getTraxIdField().setText(id);
      }
      else
      {
        if (idPanel.getTraxIdCheckBox().isSelected())
        {
          idPanel.getTraxIdCheckBox().doClick();
        }
      }
    }
  }

  /**
   * Get the field showing the name of the file(s) to send
   */
  public JTextComponent getFilenameField()
  {
    if (_filenameField == null)
    {
      // The placeholder character gives the field a non-zero preferred height; the width is then
      // fixed to 320 and the text cleared.
      _filenameField = new JTextField("W"); // must include some characters,
                                              // else
      // preferred size is zero

      _filenameField.setFocusable(false);
      _filenameField.setEnabled(false);

      Dimension prefSize = _filenameField.getPreferredSize();

      prefSize.width = 320;

      _filenameField.setPreferredSize(prefSize);
      _filenameField.setMaximumSize(prefSize);

      _filenameField.setText("");
    }

    return _filenameField;
  }

  /**
   * Get the filename label.
   */
  public JLabel getFilenameLabel()
  {
    if (_filenameLabel == null)
    {
      _filenameLabel = new JLabel(localize(SEND_LABEL_TEXT));

      _filenameLabel.setFocusable(false);
      _filenameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    }

    return _filenameLabel;
  }

  /**
   * Return the radio button that allows individual files in piped directories
   * to each be sent as a different item in Merlin.
   */
  public JRadioButton getSendIndividuallyButton()
  {
    if (_sendIndividuallyButton == null)
    {
      _sendIndividuallyButton =
        new JRadioButton(localize(SEND_INDIVIDUAL_FILES_TEXT));
    }

    return _sendIndividuallyButton;
  }

  /**
   * Return the radio button that allows the piped files or directories to be
   * sent as one item in Merlin.
   */
  public JRadioButton getSendAsSingleItemButton()
  {
    if (_sendAsSingleItemButton == null)
    {
      _sendAsSingleItemButton =
        new JRadioButton(localize(SEND_AS_SINGLE_ITEM_TEXT));
    }

    return _sendAsSingleItemButton;
  }

  /**
   * Get the radio button that indicates we want to use the default input queue.
   */
  public JRadioButton getUseDefaultQueueButton()
  {
    if (_useDefaultQueueButton == null)
    {
      _useDefaultQueueButton = new JRadioButton(localize(USE_DEFAULT_QUEUE_TEXT));
      _useDefaultQueueButton.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent ae)
          {
            getQueueSelector().setEnabled(false);
          }
        });
    }

    return _useDefaultQueueButton;
  }

  /**
   * Get the queue button that indicates we want to send to a specific input
   * queue.
   */
  public JRadioButton getUseSelectedQueueButton()
  {
    if (_useSelectedQueueButton == null)
    {
      _useSelectedQueueButton =
        new JRadioButton(localize(USE_FOLLOWING_QUEUE_TEXT));
      _useSelectedQueueButton.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent ae)
          {
            getQueueSelector().setEnabled(true);
          }
        });
    }

    return _useSelectedQueueButton;
  }

  /**
   * Get the combo box where we select from an input queue list.
   */
  public JComboBox getQueueSelector()
  {
    if (_queueSelector == null)
    {
      _queueSelector = new JComboBox();
      _queueSelector.setEditable(false);
    }

    return _queueSelector;
  }

  /**
   * Get the send button.
   */
  public AbstractButton getSendButton()
  {
    if (_sendButton == null)
    {
      _sendButton = new JButton(localize(SEND_BUTTON_TEXT));
    }

    return _sendButton;
  }

  /**
   * Get the cancel button.
   */
  public AbstractButton getCancelButton()
  {
    if (_cancelButton == null)
    {
      _cancelButton = new JButton(localize(CANCEL_BUTTON_TEXT));
    }

    return _cancelButton;
  }

  /**
   * Return the trax id option panel.
   */
  public MOMCTraxIDOptionPanel getTraxIdOptionPanel()
  {
    return _traxIdOptionPanel;
  }

  /**
   * Set the trax id option panel, replacing any previous one.
   */
  public void setTraxIdOptionPanel(MOMCTraxIDOptionPanel panel)
  {
    if (panel != _traxIdOptionPanel)
    {
      if (_traxIdOptionPanel != null)
      {
        remove(_traxIdDivider);
        remove(_traxIdOptionPanel);
        _traxIdDivider = null;
      }

      _traxIdOptionPanel = panel;

      if (panel != null)
      {
        // Row 8 sits between the queue selector (row 6) and the button panel (row 10); the divider
        // goes in row 7, directly above the panel.
        int ypos = 8;

        _traxIdDivider = createDividerLine();
        add(_traxIdDivider, getDividerLineConstraints(ypos - 1));
        add(panel, getTraxIdOptionPanelConstraints());
      }
    }
  }

  /**
   * Get the vertical inter button spacing. This specifies the spacing between
   * adjacent radio button elements.
   */
  public Number getVerticalInterButtonSpacing()
  {
    return _vertSpacing;
  }

  /**
   * Set the vertical inter button spacing. This specifies the spacing between
   * adjacent radio button elements.
   */
  public void setVerticalInterButtonSpacing(Number spacing)
  {
    _vertSpacing = spacing;
  }

  /**
   * Override getPreferredSize to constrain the width to MAX_WIDTH.
   */
  public Dimension getPreferredSize()
  {
    Dimension retVal = super.getPreferredSize();

    // The MAX_WIDTH cap applies only to the computed size; an explicitly set preferred size is
    // returned as is.
    if (!isPreferredSizeSet())
    {

      // constrain width
      if (retVal.width > MAX_WIDTH)
      {

        retVal.width = MAX_WIDTH;
      }
    }

    return retVal;
  }

  /**
   * Request focus will redirect to the send button.
   */
  public void requestFocus()
  {
    getSendButton().requestFocus();
  }

  /**
   * Add the default views to the container.
   */
  protected void addDefaultComponents()
  {
    add(getFilenameLabel(), getFilenameLabelConstraints());

    add(getFilenameField(), getFilenameFieldConstraints());
    add(getSendAsSingleItemButton(), getSendAsSingleItemButtonConstraints());
    add(getSendIndividuallyButton(), getSendIndividuallyButtonConstraints());

    // Divider in row 3 separates the file choice rows 0 to 2 from the queue rows 4 to 6.
    add(createDividerLine(), // divider line
      getDividerLineConstraints(3));
    add(getUseDefaultQueueButton(), getUseDefaultQueueButtonConstraints());
    add(getUseSelectedQueueButton(), getUseSelectedQueueButtonConstraints());
    add(getQueueSelector(), getQueueSelectorConstraints());

    // add button panel
    add(getButtonPanel(), getButtonPanelConstraints());
  }

  /**
   * Configure the button groups.
   */
  protected void configureButtonGroups()
  {
    // this uses the file selection buttons - turning one on turns the other off
    _fileButtonGroup = new ButtonGroup();
    _fileButtonGroup.add(getSendAsSingleItemButton());
    _fileButtonGroup.add(getSendIndividuallyButton());
    
    // this uses the queue selection buttons - turning one on turns the other off
    _queueButtonGroup = new ButtonGroup();
    _queueButtonGroup.add(getUseSelectedQueueButton());
    _queueButtonGroup.add(getUseDefaultQueueButton());
  }

  /**
   * Add a key binding so that the escape key clicks the cancel button.
   */
  protected void configureKeyBindings()
  {
    String cancelCmd = "cancel";

    // Escape is caught while focus is anywhere inside this panel, not only on the panel itself.
    getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
      KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), cancelCmd);
    getActionMap().put(cancelCmd, new AbstractAction()
      {
        public void actionPerformed(ActionEvent ae)
        {
          getCancelButton().doClick();
        }
      });
  }

  protected void configureStyle()
  {
    try
    {

      MOStyleInterface style =
          MOStyleManager.sharedStyleManager().getStyleForPath(
            "panel.sheet.sendtomerlinoptions");
      style.addComponent(this);

      style =
          MOStyleManager.sharedStyleManager()
            .getStyleForPath("textfield.control");
      style.addComponent(getFilenameField());
    } catch (MOStyleException se)
    {
      // A missing style is reported and otherwise ignored, so the panel still builds with default
      // look.
      se.printStackTrace();
    }
  }

  /**
   * Return a standard divider line.
   */
  protected JComponent createDividerLine()
  {
    JPanel divider = new JPanel();

    divider.setFocusable(false);
    // Null colours make the divider inherit from its parent until a style is applied below.
    divider.setForeground(null);
    divider.setBackground(null);

    // make up a preferred size, 2 is default spacing
    divider.setPreferredSize(new Dimension(8, SPACING));

    try
    {
      MOStyleInterface style =
          MOStyleManager.sharedStyleManager().getStyleForPath(
            "panel.sendtomerlindivider");
      style.addComponent(divider);
    } catch (MOStyleException se)
    {
      se.printStackTrace();
    }

    return divider;
  }

  /**
   * Return a set of input queue targets that does not include the default input
   * queue. A new array is returned whenever a default input queue is given.
   */
  protected MOMCRemoteInputTargetInterface[] createTargetListWithoutDefault(
    MOMCRemoteInputTargetInterface[] targets,
    MOMCRemoteInputTargetInterface defaultTarget)
  {
    if (defaultTarget == null || targets == null)
      return targets;
    ArrayList list = new ArrayList(targets.length);
    list.addAll(Arrays.asList(targets));

    // Removes only the first element equal to the default; list order is otherwise kept.
    list.remove(defaultTarget);

    // create a new array
    return (MOMCRemoteInputTargetInterface[]) list
      .toArray(new MOMCRemoteInputTargetInterface[list.size()]);
  }

  protected MOButtonPanel getButtonPanel()
  {
    if (_buttonPanel == null)
    {
      _buttonPanel =
        new MOButtonPanel(new AbstractButton[] { getSendButton(),
          getCancelButton(), });
    }

    return _buttonPanel;
  }

  protected GridBagConstraints getButtonPanelConstraints()
  {
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 0;
    gbc.gridy = 10;
    gbc.gridwidth = 2;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets.top = 28;
    gbc.insets.left = MARGIN;
    gbc.insets.right = MARGIN;
    gbc.insets.bottom = MARGIN;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.SOUTH;
    gbc.weightx = 1.0;
    // Both weights are 1.0 and the anchor is SOUTH, so extra vertical space goes to this row and
    // the buttons stay at the bottom.
    gbc.weighty = 1.0;

    return gbc;
  }

  /**
   * Return the standard constraints for the divider line.
   */
  protected GridBagConstraints getDividerLineConstraints(int row)
  {
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 1;
    gbc.gridy = row;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = MARGIN;
    gbc.insets.left = 0;
    gbc.insets.right = RIGHT_MARGIN;
    gbc.insets.bottom = 0;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;

    return gbc;
  }

  protected GridBagConstraints getFilenameFieldConstraints()
  {
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = MARGIN;
    gbc.insets.left = 0;
    gbc.insets.right = RIGHT_MARGIN;
    gbc.insets.bottom = 0;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;

    return gbc;
  }

  protected GridBagConstraints getFilenameLabelConstraints()
  {
    GridBagConstraints gbc = new GridBagConstraints();

    // right-align the label so it ends just before the right margin column
    int leftMargin =
        (RIGHT_MARGIN - getFilenameLabel().getPreferredSize().width - 4);

    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = MARGIN;
    gbc.insets.left = leftMargin;
    gbc.insets.right = 4;
    gbc.insets.bottom = 0;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;

    return gbc;
  }

  protected GridBagConstraints getSendAsSingleItemButtonConstraints()
  {
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    // Reads the spacing each time the constraints are built, so setVerticalInterButtonSpacing only
    // affects components added afterwards.
    gbc.insets.top = getVerticalInterButtonSpacing().intValue();
    gbc.insets.left = 0;
    gbc.insets.right = RIGHT_MARGIN;
    gbc.insets.bottom = 0;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;

    return gbc;
  }

  protected GridBagConstraints getSendIndividuallyButtonConstraints()
  {
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 1;
    gbc.gridy = 2;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = getVerticalInterButtonSpacing().intValue();
    gbc.insets.left = 0;
    gbc.insets.right = RIGHT_MARGIN;
    gbc.insets.bottom = 0;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;

    return gbc;
  }

  protected String getStringForFiles(File[] files)
  {
    StringBuffer retVal = new StringBuffer(256);

    for (int i = 0; i < files.length; i++)
    {
      // Only the last path element is shown, so files of the same name in different folders look
      // alike.
      retVal.append(files[i].getName());
      if ((i + 1) < files.length)
      {
        retVal.append(", ");
      }
    }

    return retVal.toString();
  }

  protected GridBagConstraints getTraxIdOptionPanelConstraints()
  {
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 1;
    gbc.gridy = 8;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = MARGIN;
    gbc.insets.left = 0;
    gbc.insets.right = RIGHT_MARGIN;
    gbc.insets.bottom = 0;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.SOUTH;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;

    return gbc;
  }

  protected GridBagConstraints getUseDefaultQueueButtonConstraints()
  {
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 1;
    gbc.gridy = 4;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = MARGIN;
    gbc.insets.left = 0;
    gbc.insets.right = RIGHT_MARGIN;
    gbc.insets.bottom = 0;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;

    return gbc;
  }

  protected GridBagConstraints getUseSelectedQueueButtonConstraints()
  {
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 1;
    gbc.gridy = 5;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = getVerticalInterButtonSpacing().intValue();
    gbc.insets.left = 0;
    gbc.insets.right = RIGHT_MARGIN;
    gbc.insets.bottom = 0;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;

    return gbc;
  }

  protected GridBagConstraints getQueueSelectorConstraints()
  {
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 1;
    gbc.gridy = 6;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = getVerticalInterButtonSpacing().intValue();
    // Indented 42 pixels so the selector lines up under the radio button's text.
    gbc.insets.left = 42;
    gbc.insets.right = RIGHT_MARGIN;
    gbc.insets.bottom = 0;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;

    return gbc;
  }

  protected boolean isDirectoryAmongFiles(File[] files)
  {
    for (int i = 0; i < files.length; i++)
    {
      if (files[i].isDirectory())
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Method is used to perform localization.
   */
  protected String localize(String text)
  {
    // Requires uiRealm to be set; _init assigns it before any component is built.
    return uiRealm().localizer().localize(this, text);
  }

  private void _init(MOUIRealm uiRealm)
  {
    _uiRealm = uiRealm;

    setFocusable(false);
    setLayout(new GridBagLayout());
    // Styling and components are added before the button groups and bindings, and setInputTargets
    // runs last because it clicks buttons that must already belong to their groups.
    configureStyle();
    addDefaultComponents();
    configureButtonGroups();
    configureKeyBindings();

    // default input target configuration
    setInputTargets(null, null);
  }

  private MOUIRealm _uiRealm;

  private AbstractButton _sendButton;

  private AbstractButton _cancelButton;

  private JLabel _filenameLabel;

  private JComboBox _queueSelector;

  private MOButtonPanel _buttonPanel;

  private MOMCRemoteInputTargetInterface _defaultTarget;

  private MOMCRemoteInputTargetInterface[] _inputTargets;

  private JRadioButton _sendAsSingleItemButton;

  private JRadioButton _sendIndividuallyButton;

  private JRadioButton _useSelectedQueueButton;

  private JRadioButton _useDefaultQueueButton;

  /**
   * Default spacing of 2 pixels between radio button rows.
   */
  private Number _vertSpacing = new Integer(SPACING);

  private JTextComponent _filenameField;

  private File[] _filesToSend;

  private ButtonGroup _fileButtonGroup;
  private ButtonGroup _queueButtonGroup;
  
  private MOMCTraxIDOptionPanel _traxIdOptionPanel;

  private JComponent _traxIdDivider;

}
