package com.dalnefen.merlin.client.projectsui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOButtonPanel;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

/**
 * This class shows a panel (for usage within a {@link com.dalnefen.views.MOSheetController}) 
 * where the user can choose the set of users ({@link MOMCSubsetOfUserCollectionsNodesGroup}) to show. 
 */

public class MOMCSelectUsersPanel extends JPanel {
  // ------------------------------------------------------------------------
  /// Instance Creation
  // ------------------------------------------------------------------------
  /**
   * Constructs a new instance for {@code uiRealm}.
   */
  public MOMCSelectUsersPanel(MOUIRealm uiRealm) {
    super();
    this._init(uiRealm);
  }
  
  /**
   * Returns the realm with which this panel was initialized.
   */
  public MOUIRealm uiRealm() {
    return this._realm;
  }
  
  /**
   * Returns a prompt label which is typically shown at the top of the panel.
   */
  public JLabel getPrompt() {
    if (this._promptLabel == null) {
      this._promptLabel = 
        new JLabel(this.uiRealm().localizer().localize(this, PROMPT_TEXT));
      try {
        MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("label");
        style.addComponent(this._promptLabel);
      } catch (MOStyleException se) {
        se.printStackTrace();
      }      
    }
    return this._promptLabel;
  }
  
  /**
   * Returns a scrollable container that holds the user list.
   */
  public JScrollPane getListContainer() {
    if (this._listContainer == null) {
      this._listContainer = this.createListView();
    }
    return this._listContainer;
  }
  
  /**
   * Returns the user list itself.
   */
  public JList getList() {
    // Returns null if the scroll pane's view has been replaced by something other than a JList.
    JList retVal = null;
    JScrollPane sPane = this.getListContainer();
    if (sPane != null) {
      JViewport vp = sPane.getViewport();
      if (vp != null) {
        Component view = vp.getView();
        if (view instanceof JList) {
          retVal = (JList)view;
        }
      }
    }
    return retVal;
  }
  
  /**
   * Returns the cancel button.
   */
  public AbstractButton getCancelButton() {
    if (this._cancelButton == null) {
      this._cancelButton = 
        new JButton(this.uiRealm().localizer().localize(this, CANCEL_BUTTON_TEXT));
    }
    return this._cancelButton;
  }
  
  /**
   * Returns the OK button.
   */
  public AbstractButton getOkButton() {
    if (this._okButton == null) {
      this._okButton = 
        new JButton(this.uiRealm().localizer().localize(this, OK_BUTTON_TEXT));
    }
    return this._okButton;
  }
  
  /**
   * Returns the header component.
   */
  public JComponent getHeader() {
    if (this._header == null) {
      this._header = this.createHeader();
    }
    return this._header;
  }
    
  /**
   * Invoked when all checkboxes should be selected.
   */
  public void selectAll(Object sender) {
   this.setAllCheckedStatesTo(true); 
  }
  
  /**
   * Invoked when all checkboxes should be deselected.
   */
  public void deselectAll(Object sender) {
    this.setAllCheckedStatesTo(false); 
  }
  
  /**
   * Allows this panel to configure any attached sub-components (buttons,
   * labels, and so on ...) 
   */
  public void configureStyle() {
    try {
      MOStyleInterface style = 
        MOStyleManager.sharedStyleManager().getStyleForPath("panel.sheet");
      style.addComponent(this);
    } catch (MOStyleException se) {
      se.printStackTrace();
    }      
  }
  
  /**
   * Transfers the focus to the list of user collections.
   */
  public void requestFocus() {
    this.getList().requestFocus();
  }
  
  // ------------------------------------------------------------------------
  /// CheckableItem
  // ------------------------------------------------------------------------
  /**
   * This interface should be implemented by objects in the model for
   * {@link MOMCSelectUsersPanel}'s user list display.
   * 
   * @see MOMCSelectUsersPanel
   * @see CheckableItemRenderer
   * @see #getItem()
   */
  public interface CheckableItem {
    
    /**
     * The renderer uses the return value of this method to set the appropriate
     * marker on the cell. Returns true if the cell should be marked.
     */
    public boolean isChecked();
    
    /**
     * The checkable item's state may be set by calling this method with
     * a new value, if the user decides it.
     */
    public void setChecked(boolean isChecked);
    
    /**
     * Returns the object that the renderer hands to the list's default
     * cell renderer for display.
     */
    public Object getItem();
  }
  
  // ------------------------------------------------------------------------
  /// Nested Classes
  // ------------------------------------------------------------------------
  /**
   * This class is a component that prefixes any of its content with a checkbox which
   * visually reflects the checked state of objects implementing 
   * {@link CheckableItem}.
   * 
   * @see CheckableItem
   * @see CheckableItemRenderer
   */
  private static class CheckableItemComponent extends JPanel {
    private JCheckBox _checkbox;
    private Component _itemComponent;
    
    public CheckableItemComponent() {
      super();
      this._checkbox = new JCheckBox();
      // Transparent checkbox so the row background set from the item component shows through.
      this._checkbox.setBackground(null);
      this._checkbox.setOpaque(false);
      this.setLayout(new GridBagLayout());
      this.setOpaque(true);
      this.add(this._checkbox, this._createCheckboxConstraints());
    }

    public JCheckBox getCheckBox() {
      return this._checkbox;
    }
    
    public Component getItemComponent() {
      return this._itemComponent;
    }
    
    public void setItemComponent(Component comp) {
      if (comp != this._itemComponent) {
        if (this._itemComponent != null) {
          this.remove(this._itemComponent);
        }
        this._itemComponent = comp;
        if (comp != null) {
          this.add(comp, this._createItemComponentConstraints());
        }
      }
      // Runs even when the component is unchanged, since the default renderer may reuse one
      // component with new selection colors; a null component here throws.
      this._configureStyleFromItem(comp);
    }
    
    private void _configureStyleFromItem(Component comp) {
      this.setBackground(comp.getBackground());
      this.setForeground(comp.getForeground());
    }
    
    private Object _createCheckboxConstraints() {
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      // Column 0 keeps its width (weightx 0) while the item column takes all extra width.
      gbc.fill = GridBagConstraints.BOTH;
      gbc.insets.top = 0;
      gbc.insets.left = 0;
      gbc.insets.right = 0;
      gbc.insets.bottom = 0;
      gbc.ipadx = 0;
      gbc.ipady = 0;
      gbc.anchor = GridBagConstraints.CENTER;
      gbc.weightx = 0.0;
      gbc.weighty = 1.0;
      return gbc;
    }
    
    private Object _createItemComponentConstraints() {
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
      gbc.anchor = GridBagConstraints.LINE_START;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      return gbc;
    }
  }
  
  /**
   * This class is a {@code javax.swing.ListCellRenderer} that prefixes any of the model's 
   * objects with a checkbox, which is checked if and only if a {@link CheckableItem}
   * subtype represents the specific item and reports itself as checked.
   * 
   * @see CheckableItem
   * @see CheckableItemComponent
   */
  protected static class CheckableItemRenderer implements ListCellRenderer {
    private ListCellRenderer _defaultRenderer;
    private CheckableItemComponent _rendererComp;
    
    public CheckableItemRenderer(ListCellRenderer defaultRenderer) {
      super();
      this._defaultRenderer = defaultRenderer;
      this._rendererComp = new CheckableItemComponent();
    }
    
    public CheckableItemComponent getCheckableItemComponent() {
      return this._rendererComp;
    }
    
    public ListCellRenderer getDefaultRenderer() {
      return this._defaultRenderer;
    }
    
    /** 
     * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
     */
    public Component getListCellRendererComponent(JList list, Object value, 
                                                  int index, boolean isSelected, 
                                                  boolean cellHasFocus) {
      // One shared component is reused for every row, as usual for Swing renderers; callers must
      // not keep it.
      CheckableItemComponent retVal = this._rendererComp;
      Object item = value;
      // Values that are not CheckableItem are drawn unchecked and passed through unchanged.
      boolean isChecked = false;
      if (value instanceof CheckableItem) {
        item = ((CheckableItem)value).getItem();
        isChecked = ((CheckableItem)value).isChecked();
      }
      retVal.getCheckBox().setSelected(isChecked);
      ListCellRenderer defRenderer = this.getDefaultRenderer();
      // The default renderer supplies text and selection colors; this component only adds the
      // checkbox in front.
      retVal.setItemComponent(defRenderer.getListCellRendererComponent(list, item, index, isSelected, cellHasFocus));
      return retVal;
    }
    
  }
  
  /**
   * This action is used to toggle the checked state of all items in the list, based
   * on the checked state of the header checkbox.
   */
  private class _ToggledHeaderCheckboxAction extends AbstractAction {
    public _ToggledHeaderCheckboxAction() {
      super(null, null);
    }
    
    public void actionPerformed(ActionEvent ae) {
      // Assumes the event source is the header checkbox it was registered on.
      JCheckBox cb = (JCheckBox)ae.getSource();
      if (cb.isSelected()) {
        MOMCSelectUsersPanel.this.selectAll(cb);
        // The tooltip names the next action: after checking all it offers to uncheck all.
        cb.setToolTipText(MOMCSelectUsersPanel.this
          .uiRealm().localizer().localize(this, UNCHECK_ALL_TOOLTIP));
      } else {
        MOMCSelectUsersPanel.this.deselectAll(cb);
        cb.setToolTipText(MOMCSelectUsersPanel.this
          .uiRealm().localizer().localize(this, CHECK_ALL_TOOLTIP));
      }
    }
  }
  
  /**
   * This mouse listener ensures that the content of the checkbox gets toggled
   * when the user clicks it with the mouse. These clicks are penetrating the
   * item renderer.
   */
  private class _ListMouseListener extends MouseAdapter {
    public void mousePressed(MouseEvent me) {
      JList list = (JList)me.getSource();
      if (me.getButton() == MouseEvent.BUTTON1) {
        Point clickLoc = me.getPoint();
        int itemIndex = list.locationToIndex(clickLoc);
        if (itemIndex >= 0) {
          Point itemOrigin = list.indexToLocation(itemIndex);
          // Converts to row-relative coordinates because the checkbox bounds come from the shared
          // renderer component laid out for a row.
          Point relativeLoc = 
            new Point(clickLoc.x - itemOrigin.x, clickLoc.y - itemOrigin.y);
          // Fails with a ClassCastException if the list renderer is replaced by one that is not a
          // CheckableItemRenderer.
          CheckableItemRenderer renderer = 
            (CheckableItemRenderer)list.getCellRenderer();
          CheckableItemComponent checkableComp =
            renderer.getCheckableItemComponent();
          // Only clicks on the checkbox toggle; clicks elsewhere just select the row as usual.
          if (checkableComp.getCheckBox().getBounds().contains(relativeLoc)) {
            MOMCSelectUsersPanel.this.toggleCheckboxForRow(itemIndex);
            list.repaint();
          }
        }
      }
    }
  }
  
  // ------------------------------------------------------------------------
  /// Internal Support
  // ------------------------------------------------------------------------
  /**
   * This method adds all the default components of the receiver, i.e.
   * label, header, list view and button panel. These default components are
   * configured by the methods {@link #getPrompt()}, {@link #getHeader()},
   * {@link #getListContainer()}, {@link #getList()} and {@link #getButtonPanel()}
   */
  protected void addDefaultComponents() {
    this.add(this.getPrompt(), this.createPromptConstraints());
    this.add(this.getHeader(), this.createHeaderConstraints());
    this.add(this.getListContainer(), this.createListViewConstraints());
    this.add(this.getButtonPanel(), this.createButtonPanelConstraints());
  }
  
  /**
   * Enforces a minimum preferred size of 400 x 400 on the receiver.
   */
  protected void adjustPreferredSize() {
    // Only grows the size: a preferred size of 300 x 500 becomes 400 x 500, and it is set only if
    // it changed.
    Dimension prefSize = this.getPreferredSize();
    Dimension newSize = new Dimension(prefSize);
    int desiredW = 400;
    int desiredH = 400;
    if (newSize.width < desiredW) {
      newSize.width = desiredW;
    }
    if (newSize.height < desiredH) {
      newSize.height = desiredH;
    }
    if (!newSize.equals(prefSize)) {
      this.setPreferredSize(newSize);
    }
  }
  
  /**
   * Sets up some generic key/action bindings.
   */
  protected void configureKeyBindings() {
    String applyMsg = "apply";
    String cancelMsg = "cancel";
    String toggleSelection = "toggleSelection";
    // Bound on the panel's ancestor map so the keys work while focus is on the list or buttons.
    this.getInputMap(JPanel.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
      .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), cancelMsg);
    this.getInputMap(JPanel.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
      .put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), applyMsg);
    this.getInputMap(JPanel.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
      .put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,
                                  Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), 
                                  false), 
           applyMsg);
    this.getInputMap(JPanel.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
      .put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false), toggleSelection);
    // The list's own Space binding is masked so that Space reaches the panel's toggle binding.
    this.getList().getInputMap(JComponent.WHEN_FOCUSED)
      .put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false), "none");
    ActionMap map = this.getActionMap();
    map.put(cancelMsg, new AbstractAction() {
      public void actionPerformed(ActionEvent ae) {
        // Routing through doClick fires the button listeners, so the controller's cancel and
        // accept run as for a mouse click.
        MOMCSelectUsersPanel.this.getCancelButton().doClick();
      }
    });
    map.put(applyMsg, new AbstractAction() {
      public void actionPerformed(ActionEvent ae) {
        MOMCSelectUsersPanel.this.getOkButton().doClick();
      }
    });
    map.put(toggleSelection, new AbstractAction() {
      public void actionPerformed(ActionEvent ae) {
        // With no lead selection the index is -1, which getCheckableItemAtRow rejects, so nothing
        // toggles.
        int row = MOMCSelectUsersPanel.this.getList().getLeadSelectionIndex();
        MOMCSelectUsersPanel.this.toggleCheckboxForRow(row);
        MOMCSelectUsersPanel.this.repaintRow(row);
      }
    });
  }
  
  /**
   * Configures the given {@code list} such that items of the "user list model"
   * that conform to {@link CheckableItem} are properly represented while all
   * other items will just be forwarded to the default renderer.
   * 
   * @see CheckableItemRenderer
   */
  protected void configureListRenderer(JList list) {
    CheckableItemRenderer checkableRenderer = 
      new CheckableItemRenderer(list.getCellRenderer());
    list.setCellRenderer(checkableRenderer);
  }
  
  /**
   * Returns the constraints that should be used for putting the button panel into
   * this view.
   */
  protected Object createButtonPanelConstraints() {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    // The gridy values 0, 1, 4 and 8 only fix vertical order; the empty rows between them take no
    // space.
    gbc.gridy = 8;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = 8;
    gbc.insets.left = 8;
    gbc.insets.right = 8;
    gbc.insets.bottom = 8;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.LINE_END;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    return gbc;
  }
    
  /** 
   * Returns a list view container which contains a list of users.
   * 
   * @see #getListContainer()
   * @see #getList()
   */
  protected JScrollPane createListView() {
    JList list = new JList();
    JScrollPane sPane = new JScrollPane(list);
    try {
      MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
      MOStyleInterface style = sMgr.getStyleForPath("list.control.jlist");
      style.addComponent(list);
      style = sMgr.getStyleForPath("scrollpane");
      style.addComponent(sPane);
    } catch (MOStyleException se) {
      se.printStackTrace();
    }      
    return sPane;
  }
  
  /** 
   * Returns a header component which allows the user to select and deselect all the users in the list.
   * 
   * @see #getHeader()
   */
  protected CheckableItemComponent createHeader() {
    this._header = new CheckableItemComponent();
    this._header.getCheckBox().addActionListener(new _ToggledHeaderCheckboxAction());
    this._header.getCheckBox().setToolTipText(this.uiRealm().localizer().localize(this, CHECK_ALL_TOOLTIP));
    this._header.setBackground(null);
    JPanel panel = new JPanel();
    panel.setOpaque(true);
    panel.setBackground(null);
    this._header.setItemComponent(panel);
    return this._header;
  }
  
  /**
   * Returns the layout constraints used to display the header of the list.
   */
  protected Object createHeaderConstraints() {
    GridBagConstraints gbc = new GridBagConstraints();
    // Indents the header by list and scroll pane insets so its checkbox lines up with the row
    // checkboxes below.
    Insets li = this.getList().getInsets();
    Insets spi = this.getListContainer().getInsets();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = 0;
    gbc.insets.left = li.left + spi.left;
    gbc.insets.right = li.right + spi.right;
    gbc.insets.bottom = 0;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.LINE_START;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    return gbc;
  }
  
  /**
   * Returns the layout constraints used to display the list view.
   */
  protected Object createListViewConstraints() {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 4;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets.top = 0;
    gbc.insets.left = 0;
    gbc.insets.right = 0;
    gbc.insets.bottom = 0;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    return gbc;
  }
  
  /**
   * Returns the layout constraints used to display the prompt label.
   */
  protected Object createPromptConstraints() {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = 8;
    gbc.insets.left = 8;
    gbc.insets.right = 8;
    gbc.insets.bottom = 8;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.LINE_START;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    return gbc;
  }
  
  protected MOButtonPanel getButtonPanel() {
    if (this._buttonPanel == null) {
      this._buttonPanel = new MOButtonPanel(new AbstractButton[] {this.getOkButton(), this.getCancelButton()});
    }
    return this._buttonPanel;
  }
  
  /**
   * Returns the current model of the list as a {@link CheckableItem}, if 
   * appropriate. This implementation checks if the given {@code row} exists 
   * within the currently attached model and if it does so and the respective
   * item might be cast to {@link CheckableItem}, this cast is returned. In
   * all other cases, {@code null} is returned.<br>
   * <br>
   * If one wants {@link #toggleCheckboxForRow(int) toggleCheckboxForRow(...)}
   * and {@link #setAllCheckedStatesTo(boolean) setAllCheckedStatesTo(...)} to
   * work properly, then this method must return non-null for each row (or you
   * must override those methods).
   */
  protected CheckableItem getCheckableItemAtRow(int row) {
    CheckableItem retVal = null;
    JList list = this.getList();
    ListModel model = list.getModel();
    final int itemCount = model.getSize();
    // Out-of-range rows, including -1 from an empty selection, yield null rather than an
    // exception.
    if (row >= 0 && row < itemCount) {
      Object item = model.getElementAt(row);
      if (item instanceof CheckableItem) {
        retVal = (CheckableItem)item;
      }
    }
    return retVal;
  }
  
  /**
   * Registers mouse listeners that enable the user to toggle the item checked state 
   * by clicking it.
   */
  protected void registerMouseListeners() {
    this.getList().addMouseListener(new _ListMouseListener());
  }
  
  /**
   * Repaints the list after the given row has changed.
   */
  protected void repaintRow(int row) {
    this.getList().repaint();
  }
  
  protected void setAllCheckedStatesTo(boolean flag) {
    final int size = this.getList().getModel().getSize();
    // Rows whose item is not a CheckableItem are skipped silently.
    for (int i=0;i<size;i++) {
      CheckableItem checkable = this.getCheckableItemAtRow(i);
      if (checkable != null) {
        checkable.setChecked(flag);
      }
    }
    this.getList().repaint();
 }
  
  /**
   * Checks the current checked state of the given {@code row} from the
   * current model and toggles the checked state.
   */
  protected void toggleCheckboxForRow(int row) {
    CheckableItem checkable = this.getCheckableItemAtRow(row);
    if (checkable != null) {
      checkable.setChecked(!checkable.isChecked());
    }
  }
  
  private void _init(MOUIRealm realm) {
    this._realm = realm;
    this.setLayout(new GridBagLayout());
    this.setFocusable(true);
    this.setOpaque(true);
    // Components must be added before adjustPreferredSize, which reads the preferred size they
    // produce.
    this.addDefaultComponents();
    this.adjustPreferredSize();
    // getList creates the list lazily through the container, so the renderer is installed on the
    // same list that was added.
    this.configureListRenderer(this.getList());
    this.configureKeyBindings();
    this.registerMouseListeners();
    this.configureStyle();
  }
  
  private MOUIRealm _realm;
  private MOButtonPanel _buttonPanel;
  private AbstractButton _cancelButton;
  private JScrollPane _listContainer;
  private CheckableItemComponent _header;
  private AbstractButton _okButton;
  private JLabel _promptLabel;
  
  public static final String CANCEL_BUTTON_TEXT = "Cancel";
  public static final String OK_BUTTON_TEXT = "Show";
  public static final String PROMPT_TEXT = "Check the users to display:";
  public static final String CHECK_ALL_TOOLTIP = "Check All";
  public static final String UNCHECK_ALL_TOOLTIP = "Uncheck All";
  
  protected static final int MARGIN_PADDING = 8;
  
}
