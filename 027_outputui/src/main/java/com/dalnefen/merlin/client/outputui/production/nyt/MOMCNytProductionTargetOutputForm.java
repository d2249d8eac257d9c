/*
 * Builds a Swing entry form of labelled fields on a two-column GridBagLayout: slug, publication
 * date with a default-to choice, crop, layout desk, sender, platform with a default-to choice,
 * rights, up to four custom text fields, and a wrapping instructions area. Each component is
 * created lazily by its getter, styled through the shared style manager and kept in a field, so
 * later getter calls return the same instance that addDefaultComponents placed on the panel. The
 * constructor runs _init, which stores the realm before adding components. It must come first
 * because the value menus query the realm's connection privileges and the custom fields read the
 * realm's user preferences. Administrators get editable value menus headed by Remember Value and
 * Forget Value; other users get fixed lists.
 */
package com.dalnefen.merlin.client.outputui.production.nyt;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.outputui.MOMCDateSpinnerEditor;
import com.dalnefen.merlin.client.outputui.MOMCJComboBoxFieldEditor;
import com.dalnefen.merlin.client.outputui.MOMCJTextAreaFieldEditor;
import com.dalnefen.merlin.client.outputui.MOMCJTextFieldEditor;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

/**
 * Each labelled entry takes two grid rows, with the label above its control. Most span both
 * columns, while the pub-date and platform rows put a second label and control pair in column 1.
 */
public class MOMCNytProductionTargetOutputForm extends JPanel {
  /**
   * Left inset in pixels given to every label, so labels sit indented against their controls,
   * which use zero insets.
   */
  public static final int LABEL_LEFT_INSETS = 8;
  /**
   * Top inset in pixels given to every label, forming the gap between one control and the next
   * label below it.
   */
  public static final int LINE_SPACE_INSETS = 2;
  /**
   * Key read under each CUSTOMn preference node to get that custom field's label text.
   */
  public static final String NAME_PROP = "NAME";
  /**
   * Absolute preference path; Preferences.node resolves a leading slash from the root of the user
   * tree, and the CUSTOMn child nodes live beneath it.
   */
  public static final String NYT_CUSTOM_FIELDS_NODE =
    "/CUSTOM/NYT/OUTPUT/CCI/FIELDS";
  /**
   * Boolean key under each CUSTOMn node; only a stored true makes addDefaultComponents show that
   * field.
   */
  public static final String SHOULD_DISPLAY_PROP = "SHOULDDISPLAY";

  /**
   * Creates an output form for the given realm.
   */
  public MOMCNytProductionTargetOutputForm(MOUIRealm uiRealm) {
    super();
    // All building happens here during construction, so the getters and overridable factory
    // methods run before any subclass constructor body.
    _init(uiRealm);
  }

  /**
   * Returns the realm given to the constructor; _init sets it first because canEditValues and
   * getCustomControlPrefsRoot read it while the components are being added.
   */
  public MOUIRealm uiRealm() {
    return _uiRealm;
  }

  /**
   * A custom control is shown only when its preference node has SHOULDDISPLAY set to true; a
   * missing node or key counts as false. The root comes from getCustomControlPrefsRoot, which can
   * return null when no user preferences exist; the control then counts as disabled.
   */
  public boolean isCustomControlEnabled(int oneBasedControlNum) {
    Preferences prefs = getCustomControlPrefsRoot();
    String fieldName = "CUSTOM" + oneBasedControlNum;

    if (prefs == null) {
      return false;
    }
    // Preferences.node creates the child if it is missing, so an absent CUSTOMn entry yields an
    // empty node and the false default below.
    Preferences customPrefs = prefs.node(fieldName);

    return customPrefs.getBoolean(SHOULD_DISPLAY_PROP, false);
  }

  /**
   * Returns the text field for custom slot n, creating it on first request and caching it by
   * number, so the control placed in the layout and the one read later are the same object. Any
   * number is accepted; asking for 7 creates and keeps a field that addDefaultComponents never
   * places.
   */
  public JComponent getCustomControl(int oneBasedControlNum) {
    Integer key = new Integer(oneBasedControlNum);
    JComponent retVal = (JComponent)_customControlsByNum.get(key);
    if (retVal == null) {
      retVal = this.createTextField();

      _customControlsByNum.put(key, retVal);
    }

    return retVal;
  }

  /**
   * Returns the label text for custom slot n from the NAME key of node CUSTOMn, defaulting to
   * "Custom n"; slot 2 with no NAME gives "Custom 2". The first result is cached, so preference
   * changes made later are not seen by this form instance.
   */
  public String getCustomLabel(int oneBasedControlNum) {
    Integer key = new Integer(oneBasedControlNum);
    String retVal = (String)_customLabelsByNum.get(key);
    if (retVal == null) {
      Preferences prefs = getCustomControlPrefsRoot();
      String fieldName = "CUSTOM" + oneBasedControlNum;

      retVal =
          prefs.node(fieldName).get(NAME_PROP, "Custom " + oneBasedControlNum);
      _customLabelsByNum.put(key, retVal);
    }

    return retVal;
  }

  /**
   * Crop menu with three fixed crop choices, preceded by the administrator entries when
   * canEditValues is true.
   */
  public JComboBox getCropControl() {
    if (_cropControl == null) {
      _cropControl = this.createComboBox();
      this.configureValueMenuControl(_cropControl,
                                     new String[] {"MerlinCrop-BW & Color",
                                     "MerlinCrop-Color", "MerlinCrop-BW"});
    }

    return _cropControl;
  }

  /**
   * Multi-line instructions editor; addDefaultComponents wraps it in a scroll pane, so its parent
   * is that pane's viewport, not this panel.
   */
  public JTextComponent getInstructionsField() {
    if (_instructionsField == null) {
      _instructionsField = this.createTextArea();
    }

    return _instructionsField;
  }

  public JComboBox getPlatformControl() {
    if (_platformControl == null) {
      _platformControl = this.createComboBox();
      this.configureValueMenuControl(_platformControl,
                                     new String[] {"Print & Web", "Print",
                                     "Web"});
    }

    return _platformControl;
  }

  /**
   * Companion menu beside the platform menu; this method sets no item list for it, only the fixed
   * width and the non-editable state.
   */
  public JComboBox getPlatformDefaultToControl() {
    if (_platformDefaultToControl == null) {
      _platformDefaultToControl = this.createComboBox();
      this.configureDefaultToControl(_platformDefaultToControl);
    }

    return _platformDefaultToControl;
  }

  /**
   * Rights menu, built from the same three choices as the platform menu but as a separate control.
   */
  public JComboBox getRightsControl() {
    if (_rightsControl == null) {
      _rightsControl = this.createComboBox();
      this.configureValueMenuControl(_rightsControl,
                                     new String[] {"Print & Web", "Print",
                                     "Web"});
    }

    return _rightsControl;
  }

  public JComboBox getLayoutDeskControl() {
    if (_layoutDeskControl == null) {
      _layoutDeskControl = this.createComboBox();
      this.configureValueMenuControl(_layoutDeskControl,
                                     new String[] {"MET", "NATION", "WORLD"});
    }

    return _layoutDeskControl;
  }

  /**
   * Publication date spinner, placed in column 0 next to its default-to menu.
   */
  public JSpinner getPubDateControl() {
    if (_dateControl == null) {
      _dateControl = this.createDateSpinner();
    }

    return _dateControl;
  }

  /**
   * The day list is installed before configureDefaultToControl, so the forced width applies to a
   * control that already holds its items. Unlike the value menus, it never receives the
   * administrator entries and is never editable.
   */
  public JComboBox getPubDateDefaultToControl() {
    if (_dateDefaultToControl == null) {
      _dateDefaultToControl = this.createComboBox();
      _dateDefaultToControl.setModel(new DefaultComboBoxModel<>(new String[] {
        "Tomorrow", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday",
        "Saturday", "Sunday"
      }));
      this.configureDefaultToControl(_dateDefaultToControl);
    }

    return _dateDefaultToControl;
  }

  /**
   * Sender text field, spanning both columns on row 9.
   */
  public JTextComponent getSenderField() {
    if (_senderField == null) {
      _senderField = this.createTextField();
    }

    return _senderField;
  }

  /**
   * Slug field, the first control on the form and the target of requestFocus.
   */
  public JTextComponent getSlugField() {
    if (_slugField == null) {
      _slugField = this.createTextField();
    }

    return _slugField;
  }

  /**
   * Labels are created once and cached like the controls; createLabel makes them non-focusable, so
   * Tab moves between controls only.
   */
  public JLabel getCropLabel() {
    if (_cropLabel == null) {
      _cropLabel = this.createLabel("Crop:");
    }

    return _cropLabel;
  }

  public JLabel getInstructionsLabel() {
    if (_instructionsLabel == null) {
      _instructionsLabel = this.createLabel("Instructions:");
    }

    return _instructionsLabel;
  }

  public JLabel getLayoutDeskLabel() {
    if (_layoutDeskLabel == null) {
      _layoutDeskLabel = this.createLabel("Layout Desk:");
    }

    return _layoutDeskLabel;
  }

  public JLabel getPlatformLabel() {
    if (_platformLabel == null) {
      _platformLabel = this.createLabel("Platform:");
    }

    return _platformLabel;
  }

  /**
   * Both default-to labels read "Default To:" but are separate instances, since a Swing component
   * can sit in only one place in a container.
   */
  public JLabel getPlatformDefaultToLabel() {
    if (_platformDefaultToLabel == null) {
      _platformDefaultToLabel = this.createLabel("Default To:");
    }

    return _platformDefaultToLabel;
  }

  public JLabel getPubDateLabel() {
    if (_pubDateLabel == null) {
      _pubDateLabel = this.createLabel("Pub. Date:");
    }

    return _pubDateLabel;
  }

  public JLabel getPubDateDefaultToLabel() {
    if (_pubDateDefaultToLabel == null) {
      _pubDateDefaultToLabel = this.createLabel("Default To:");
    }

    return _pubDateDefaultToLabel;
  }

  public JLabel getRightsLabel() {
    if (_rightsLabel == null) {
      _rightsLabel = this.createLabel("Rights:");
    }

    return _rightsLabel;
  }

  public JLabel getSenderLabel() {
    if (_senderLabel == null) {
      _senderLabel = this.createLabel("Sender:");
    }

    return _senderLabel;
  }

  public JLabel getSlugLabel() {
    if (_slugLabel == null) {
      _slugLabel = this.createLabel("Slug:");
    }

    return _slugLabel;
  }

  /**
   * _init makes the panel itself non-focusable, so a focus request on the form is forwarded to the
   * slug field.
   */
  @Override
  public void requestFocus() {
    this.getSlugField().requestFocus();
  }

  /**
   * Configure the component's style from the style manager.
   */
  public void configureStyle() {
    // A missing style is reported by printing the stack trace; the panel keeps its current look
    // and construction carries on.
    try {
      MOStyleInterface style =
        MOStyleManager.sharedStyleManager().getStyleForPath("panel");
      style.addComponent(this);
    } catch (MOStyleException se) {
      se.printStackTrace();
    }
  }

  /**
   * Adds every control with its label; grid rows come from the constraint methods, not from add
   * order, so moving a control means changing its constraints.
   */
  protected void addDefaultComponents() {
    this.add(this.getSlugLabel(), this.getSlugLabelConstraints());
    this.add(this.getSlugField(), this.getSlugFieldConstraints());

    // Column 0 holds the date spinner and column 1 its default-to menu, with labels on row 2 and
    // controls on row 3.
    this.add(this.getPubDateLabel(), this.getPubDateLabelConstraints(0));
    this.add(this.getPubDateControl(), this.getPubDateFieldConstraints(0));

    this.add(this.getPubDateDefaultToLabel(),
             this.getPubDateLabelConstraints(1));
    this.add(this.getPubDateDefaultToControl(),
             this.getPubDateFieldConstraints(1));

    this.add(this.getCropLabel(), this.getCropTypeLabelConstraints());
    this.add(this.getCropControl(), this.getCropTypeControlConstraints());

    this.add(this.getLayoutDeskLabel(), this.getLayoutDeskLabelConstraints());
    this.add(this.getLayoutDeskControl(),
             this.getLayoutDeskControlConstraints());

    this.add(this.getSenderLabel(), this.getSenderLabelConstraints());
    this.add(this.getSenderField(), this.getSenderFieldConstraints());

    this.add(this.getPlatformLabel(), this.getPlatformLabelConstraints(0));
    this.add(this.getPlatformControl(), this.getPlatformFieldConstraints(0));
    this.add(this.getPlatformDefaultToLabel(),
             this.getPlatformLabelConstraints(1));
    this.add(this.getPlatformDefaultToControl(),
             this.getPlatformFieldConstraints(1));

    this.add(this.getRightsLabel(), this.getRightsLabelConstraints());
    this.add(this.getRightsControl(), this.getRightsFieldConstraints());

    // Custom slots 1 to 4 are probed in turn. A disabled slot adds nothing and leaves its two rows
    // empty, which GridBagLayout gives no height.
    for (int i = 0; i < 4; i++) {
      int num = i + 1;

      if (this.isCustomControlEnabled(num)) {
        // A fresh label is built here rather than cached, using the cached text from
        // getCustomLabel.
        this.add(this.createLabel(this.getCustomLabel(num)),
                 this.getCustomLabelConstraints(num));
        this.add(this.getCustomControl(num), this.getCustomFieldConstraints(num));
      }
    }

    this.add(this.getInstructionsLabel(), this.getInstructionsLabelConstraints());

    // The instructions area goes in through its scroll pane; adding the bare area as well would
    // move it out of the pane.
    JScrollPane instructionsPane =
      this.createScrollPane(this.getInstructionsField());

    this.add(instructionsPane, this.getInstructionsFieldConstraints());
  }

  /**
   * Reports whether the current connection has administrator privileges, asking once and caching
   * the answer in _isAdmin. With no connection realm for this form's realm, the answer is false.
   * The menus are built during construction, so the answer at that time is the one that shapes
   * them.
   */
  protected boolean canEditValues() {
    if (_isAdmin == null) {
      boolean isAdmin = false;
      MOMCConnectionDocRealm docRealm =
        MOMCConnectionDocRealm.connectionDocRealmForRealm(this.uiRealm());
      if (docRealm != null) {
        isAdmin = docRealm.connection().privileges().isAdministrator();
      }
      _isAdmin = new Boolean(isAdmin);
    }

    return _isAdmin;
  }

  /**
   * Gives a default-to menu a fixed preferred width of 64 pixels, keeping the height the component
   * computed, and makes it non-editable. The argument must be a JComboBox, or the cast throws
   * ClassCastException.
   */
  protected void configureDefaultToControl(JComponent comp) {
    // Force the default to controls to the same width.
    java.awt.Dimension prefSize = comp.getPreferredSize();
    prefSize.width = 64;
    comp.setPreferredSize(prefSize);

    ((JComboBox)comp).setEditable(false);
  }

  /**
   * Each create method follows one pattern: build the editor, attach a named style from the shared
   * style manager, and on MOStyleException print the trace and return the component unstyled.
   */
  protected JComboBox createComboBox() {
    JComboBox retVal = new MOMCJComboBoxFieldEditor();

    try {
      MOStyleInterface style =
        MOStyleManager.sharedStyleManager().getStyleForPath("combobox.smalltext");
      style.addComponent(retVal);
    } catch (MOStyleException se) {
      se.printStackTrace();
    }

    return retVal;
  }

  /**
   * Date spinner styled with the "spinner.smalltext" path, with the same failure handling as
   * createComboBox.
   */
  protected JSpinner createDateSpinner() {
    JSpinner retVal = new MOMCDateSpinnerEditor();

    try {
      MOStyleInterface style =
        MOStyleManager.sharedStyleManager().getStyleForPath("spinner"
          + ".smalltext");
      style.addComponent(retVal);
    } catch (MOStyleException se) {
      se.printStackTrace();
    }

    return retVal;
  }

  protected JLabel createLabel(String text) {
    JLabel retVal = new JLabel(text);
    // Non-focusable so keyboard traversal skips labels.
    retVal.setFocusable(false);

    try {
      MOStyleInterface style =
        MOStyleManager.sharedStyleManager().getStyleForPath("label.smalltext");
      style.addComponent(retVal);
    } catch (MOStyleException se) {
      se.printStackTrace();
    }

    return retVal;
  }

  /**
   * Wraps a component in a non-focusable scroll pane whose viewport is also non-focusable, so Tab
   * lands on the wrapped component itself. The preferred width is set to 64 like the menus; with
   * fill HORIZONTAL and weightx 1, the grid still stretches it to the column width.
   */
  protected JScrollPane createScrollPane(JComponent comp) {
    JScrollPane retVal = new JScrollPane(comp);
    retVal.setFocusable(false);
    retVal.getViewport().setFocusable(false);

    // Force the instructions box to be the standard width of the form's
    // other controls.
    java.awt.Dimension prefSize = retVal.getPreferredSize();
    prefSize.width = 64;
    retVal.setPreferredSize(prefSize);

    try {
      MOStyleInterface style =
        MOStyleManager.sharedStyleManager().getStyleForPath("scrollpane");
      style.addComponent(retVal);
    } catch (MOStyleException se) {
      se.printStackTrace();
    }

    return retVal;
  }

  protected JTextArea createTextArea() {
    JTextArea retVal = new MOMCJTextAreaFieldEditor();

    // Wraps at word boundaries, and four visible rows set the area's preferred height.
    retVal.setWrapStyleWord(true);
    retVal.setLineWrap(true);
    retVal.setRows(4);
    // While the area has focus, the Tab keystroke maps to the action key notify-field-accept;
    // which action runs depends on the editor's action map.
    retVal.getInputMap(JComponent.WHEN_FOCUSED).put(
      KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "notify-field-accept");

    try {
      MOStyleInterface style =
        MOStyleManager.sharedStyleManager().getStyleForPath("textfield"
          + ".jtextarea");
      style.addComponent(retVal);
    } catch (MOStyleException se) {
      se.printStackTrace();
    }

    return retVal;
  }

  /**
   * Single-line editor used for slug, sender and every custom slot, styled with
   * "textfield.smalltext".
   */
  protected JTextComponent createTextField() {
    JTextField retVal = new MOMCJTextFieldEditor();

    try {
      MOStyleInterface style =
        MOStyleManager.sharedStyleManager().getStyleForPath("textfield"
          + ".smalltext");
      style.addComponent(retVal);
    } catch (MOStyleException se) {
      se.printStackTrace();
    }

    return retVal;
  }

  /**
   * Fills a value menu. For an administrator the model is Remember Value, Forget Value, a dashed
   * separator entry, then the options, so the crop menu holds 6 items. For other users it holds
   * only the options. With null or empty options, it holds just the two administrator entries, or
   * nothing.
   */
  protected void configureValueMenuControl(JComboBox menu, String[] options){
    Vector items = new Vector();
    boolean canEditValues = canEditValues();

    if (canEditValues) {
      items.add("Remember Value");
      items.add("Forget Value");
    }

    if (options != null && options.length > 0) {
      // The separator is a plain string item, added only when administrator entries come before
      // the options.
      if (items.size() > 0) {
        items.add("--------------");
      }

      for (int i = 0; i < options.length; i++) {
        items.add(options[i]);
      }
    }

    menu.setModel(new DefaultComboBoxModel(items));
    // Only administrators can type into the menu; for other users it is a pick list.
    menu.setEditable(canEditValues);

    // Force the value menus to be the same width.
    java.awt.Dimension prefSize = menu.getPreferredSize();
    // Replacing only the width keeps the computed height while all value menus share one width.
    prefSize.width = 64;
    menu.setPreferredSize(prefSize);
  }

  /**
   * Crop control on row 5 across both columns, directly under its label on row 4. Controls use
   * zero insets and rely on the label's top inset for spacing.
   */
  protected Object getCropTypeControlConstraints() {
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 0;
    gbc.gridy = 5;
    gbc.gridwidth = 2;
    gbc.gridheight = 1;

    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = 0;
    gbc.insets.left = 0;
    gbc.insets.right = 0;
    gbc.insets.bottom = 0;

    gbc.ipadx = 0;
    gbc.ipady = 0;

    gbc.anchor = GridBagConstraints.CENTER;

    gbc.weightx = 1.;
    gbc.weighty = 0.;

    return gbc;
  }

  protected Object getCropTypeLabelConstraints() {
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 0;
    gbc.gridy = 4;
    gbc.gridwidth = 2;
    gbc.gridheight = 1;

    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = LINE_SPACE_INSETS;
    gbc.insets.left = LABEL_LEFT_INSETS;
    gbc.insets.right = 0;
    gbc.insets.bottom = 0;

    gbc.ipadx = 0;
    gbc.ipady = 0;

    gbc.anchor = GridBagConstraints.CENTER;

    gbc.weightx = 1.;
    gbc.weighty = 0.;

    return gbc;
  }

  /**
   * Custom field n sits on row 16 + 2(n - 1), so slot 1 is on row 16 and slot 4 on row 22. A
   * weighty of 1 lets these fields share spare vertical height with the instructions pane.
   */
  protected Object getCustomFieldConstraints(int fieldNum) {
    fieldNum = fieldNum - 1;
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 0;
    gbc.gridy = 16 + (2 * fieldNum);
    gbc.gridwidth = 2;
    gbc.gridheight = 1;

    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = 0;
    gbc.insets.left = 0;
    gbc.insets.right = 0;
    gbc.insets.bottom = 0;

    gbc.ipadx = 0;
    gbc.ipady = 0;

    gbc.anchor = GridBagConstraints.CENTER;

    gbc.weightx = 1.;
    gbc.weighty = 1.;

    return gbc;
  }

  /**
   * Custom label n sits on row 15 + 2(n - 1), one row above its field, so slot 1 is on row 15 and
   * slot 4 on row 21. n = 0 would land on row 13, the rights label's row.
   */
  protected Object getCustomLabelConstraints(int fieldNum) {
    fieldNum = fieldNum - 1;

    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 0;
    gbc.gridy = 15 + (2 * fieldNum);
    gbc.gridwidth = 2;
    gbc.gridheight = 1;

    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = LINE_SPACE_INSETS;
    gbc.insets.left = LABEL_LEFT_INSETS;
    gbc.insets.right = 0;
    gbc.insets.bottom = 0;

    gbc.ipadx = 0;
    gbc.ipady = 0;

    gbc.anchor = GridBagConstraints.CENTER;

    gbc.weightx = 1.;
    gbc.weighty = 0.;

    return gbc;
  }

  /**
   * Instructions scroll pane on row 26, past the empty rows 23 and 24; a weighty of 1 gives it a
   * share of extra height.
   */
  protected Object getInstructionsFieldConstraints() {
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 0;
    gbc.gridy = 26;
    gbc.gridwidth = 2;
    gbc.gridheight = 1;

    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = 0;
    gbc.insets.left = 0;
    gbc.insets.right = 0;
    gbc.insets.bottom = 0;

    gbc.ipadx = 0;
    gbc.ipady = 0;

    gbc.anchor = GridBagConstraints.CENTER;

    gbc.weightx = 1.;
    gbc.weighty = 1.;

    return gbc;
  }

  /**
   * Instructions label on row 25, the row just above its scroll pane.
   */
  protected Object getInstructionsLabelConstraints() {
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 0;
    gbc.gridy = 25;
    gbc.gridwidth = 2;
    gbc.gridheight = 1;

    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = LINE_SPACE_INSETS;
    gbc.insets.left = LABEL_LEFT_INSETS;
    gbc.insets.right = 0;
    gbc.insets.bottom = 0;

    gbc.ipadx = 0;
    gbc.ipady = 0;

    gbc.anchor = GridBagConstraints.CENTER;

    gbc.weightx = 1.;
    gbc.weighty = 0.;

    return gbc;
  }

  /**
   * Resolves the custom-field preference node once and caches it. If the realm's preferences
   * manager has no user preferences, null is returned and the lookup is retried on the next call.
   */
  protected Preferences getCustomControlPrefsRoot() {
    if (_customPrefsRoot == null) {
      Preferences userPrefs =
        this.uiRealm().preferencesManager().userPreferences();

      if (userPrefs != null) {
        _customPrefsRoot = userPrefs.node(NYT_CUSTOM_FIELDS_NODE);
      }
    }

    return _customPrefsRoot;
  }

  /**
   * Layout desk takes only column 0 (gridwidth 1), leaving column 1 empty on rows 6 and 7.
   */
  protected Object getLayoutDeskControlConstraints() {
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 0;
    gbc.gridy = 7;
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

    gbc.weightx = 1.;
    gbc.weighty = 0.;

    return gbc;
  }

  protected Object getLayoutDeskLabelConstraints() {
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 0;
    gbc.gridy = 6;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;

    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = LINE_SPACE_INSETS;
    gbc.insets.left = LABEL_LEFT_INSETS;
    gbc.insets.right = 0;
    gbc.insets.bottom = 0;

    gbc.ipadx = 0;
    gbc.ipady = 0;

    gbc.anchor = GridBagConstraints.CENTER;

    gbc.weightx = 1.;
    gbc.weighty = 0.;

    return gbc;
  }

  /**
   * col 0 places the platform menu and col 1 its default-to menu, both on row 11; their labels go
   * on row 10.
   */
  protected Object getPlatformFieldConstraints(int col) {
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = col;
    gbc.gridy = 11;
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

    gbc.weightx = 1.;
    gbc.weighty = 0.;

    return gbc;
  }

  protected Object getPlatformLabelConstraints(int col) {
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = col;
    gbc.gridy = 10;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;

    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = LINE_SPACE_INSETS;
    gbc.insets.left = LABEL_LEFT_INSETS;
    gbc.insets.right = 0;
    gbc.insets.bottom = 0;

    gbc.ipadx = 0;
    gbc.ipady = 0;

    gbc.anchor = GridBagConstraints.CENTER;

    gbc.weightx = 1.;
    gbc.weighty = 0.;

    return gbc;
  }

  /**
   * col selects the date spinner (0) or its default-to menu (1) on row 3.
   */
  protected Object getPubDateFieldConstraints(int col) {
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = col;
    gbc.gridy = 3;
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

    gbc.weightx = 1.;
    gbc.weighty = 0.;

    return gbc;
  }

  protected Object getPubDateLabelConstraints(int col) {
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = col;
    gbc.gridy = 2;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;

    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = LINE_SPACE_INSETS;
    gbc.insets.left = LABEL_LEFT_INSETS;
    gbc.insets.right = 0;
    gbc.insets.bottom = 0;

    gbc.ipadx = 0;
    gbc.ipady = 0;

    gbc.anchor = GridBagConstraints.CENTER;

    gbc.weightx = 1.;
    gbc.weighty = 0.;

    return gbc;
  }

  /**
   * Rights control on row 14, column 0 only; row 12 has no component and so takes no height.
   */
  protected Object getRightsFieldConstraints() {
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 0;
    gbc.gridy = 14;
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

    gbc.weightx = 1.;
    gbc.weighty = 0.;

    return gbc;
  }

  protected Object getRightsLabelConstraints() {
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 0;
    gbc.gridy = 13;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;

    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = LINE_SPACE_INSETS;
    gbc.insets.left = LABEL_LEFT_INSETS;
    gbc.insets.right = 0;
    gbc.insets.bottom = 0;

    gbc.ipadx = 0;
    gbc.ipady = 0;

    gbc.anchor = GridBagConstraints.CENTER;

    gbc.weightx = 1.;
    gbc.weighty = 0.;

    return gbc;
  }

  /**
   * Sender field on row 9, spanning both columns under its label on row 8.
   */
  protected Object getSenderFieldConstraints() {
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 0;
    gbc.gridy = 9;
    gbc.gridwidth = 2;
    gbc.gridheight = 1;

    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = 0;
    gbc.insets.left = 0;
    gbc.insets.right = 0;
    gbc.insets.bottom = 0;

    gbc.ipadx = 0;
    gbc.ipady = 0;

    gbc.anchor = GridBagConstraints.CENTER;

    gbc.weightx = 1.;
    gbc.weighty = 0.;

    return gbc;
  }

  protected Object getSenderLabelConstraints() {
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 0;
    gbc.gridy = 8;
    gbc.gridwidth = 2;
    gbc.gridheight = 1;

    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = LINE_SPACE_INSETS;
    gbc.insets.left = LABEL_LEFT_INSETS;
    gbc.insets.right = 0;
    gbc.insets.bottom = 0;

    gbc.ipadx = 0;
    gbc.ipady = 0;

    gbc.anchor = GridBagConstraints.CENTER;

    gbc.weightx = 1.;
    gbc.weighty = 0.;

    return gbc;
  }

  /**
   * Slug label on row 0, the top of the grid.
   */
  protected Object getSlugLabelConstraints() {
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 2;
    gbc.gridheight = 1;

    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = LINE_SPACE_INSETS;
    gbc.insets.left = LABEL_LEFT_INSETS;
    gbc.insets.right = 0;
    gbc.insets.bottom = 0;

    gbc.ipadx = 0;
    gbc.ipady = 0;

    gbc.anchor = GridBagConstraints.CENTER;

    gbc.weightx = 1.;
    gbc.weighty = 0.;

    return gbc;
  }

  protected Object getSlugFieldConstraints() {
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 2;
    gbc.gridheight = 1;

    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = 0;
    gbc.insets.left = 0;
    gbc.insets.right = 0;
    gbc.insets.bottom = 0;

    gbc.ipadx = 0;
    gbc.ipady = 0;

    gbc.anchor = GridBagConstraints.CENTER;

    gbc.weightx = 1.;
    gbc.weighty = 0.;

    return gbc;
  }

  /**
   * Perform the initialization of the form: sets up the border and the
   * grid bag layout, adds the components and applies the style.
   */
  private void _init(MOUIRealm uiRealm) {
    // Must be assigned before addDefaultComponents, because building the value menus and custom
    // fields reads it.
    _uiRealm = uiRealm;
    // A null background makes the panel show its parent's background.
    this.setBackground(null);
    this.setBorder(new EmptyBorder(4, 4, 4, 4));
    this.setFocusable(false);
    // The layout is set before any add, since every constraints object passed to add is a
    // GridBagConstraints.
    this.setLayout(new GridBagLayout());

    // Add the components to the layout.
    this.addDefaultComponents();

    // The panel style is applied after the children are added.
    this.configureStyle();
  }

  /**
   * Field initializers run before the constructor body, so these maps exist when _init builds the
   * custom slots; keys are Integer slot numbers.
   */
  private HashMap _customControlsByNum = new HashMap(4);
  private HashMap _customLabelsByNum = new HashMap(4);
  /**
   * Null until a user preference tree is available; getCustomControlPrefsRoot fills it.
   */
  private Preferences _customPrefsRoot;
  private JLabel _cropLabel;
  private JComboBox _cropControl;
  private JLabel _instructionsLabel;
  private JTextComponent _instructionsField;
  private JLabel _layoutDeskLabel;
  private JComboBox _layoutDeskControl;
  private JLabel _platformLabel;
  private JComboBox _platformControl;
  private JLabel _platformDefaultToLabel;
  private JComboBox _platformDefaultToControl;
  private JLabel _pubDateLabel;
  private JSpinner _dateControl;
  private JLabel _pubDateDefaultToLabel;
  private JComboBox _dateDefaultToControl;
  private JLabel _rightsLabel;
  private JComboBox _rightsControl;
  private JLabel _senderLabel;
  private JTextComponent _senderField;
  private JLabel _slugLabel;
  private JTextComponent _slugField;
  private MOUIRealm _uiRealm;

  /**
   * Null until canEditValues first runs; it then holds the cached administrator answer.
   */
  private Boolean _isAdmin;
}
