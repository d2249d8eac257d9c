/*
 * Builds a Swing view for editing query parameters. It adds a header with a message and a lazily
 * built trash toggle, and a footer with Cancel, a Templates menu button, a hit-count label, Try
 * and Search buttons and a show-in-new-window toggle. Both constructors install keyboard bindings:
 * Escape reaches doCancel, and Enter or menu-modifier+Enter reaches doExecute, each of which
 * clicks a footer button. The footer is built, and its buttons copied into this view's fields,
 * only inside configureStyle via configureView, so the button accessors return null until that has
 * run.
 */
package com.dalnefen.merlin.client.queryui;

import com.dalnefen.app.MOMenuPropertyNode;
import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCHeaderWithMessageTrimPanel;
import com.dalnefen.util.MOPropertyParseException;
import com.dalnefen.views.MOButtonPanel;
import com.dalnefen.views.MOIconToggleButton;
import com.dalnefen.views.MOMenuButton;
import com.dalnefen.views.MOTrimPanel;
import com.dalnefen.views.parameter.MOEditParametersView;
import com.dalnefen.views.parameter.MOParameterAddRemoveBulkScrollModel;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class MOMCEditQueryParametersView extends MOEditParametersView {

  //......................................................................
  // Constants
  
  public static final String SHOW_IN_NEW_WINDOW_TOOLTIP = "Show search results in new window";
  

    /**
     * Action-map key for the Escape binding; the action stored under it calls doCancel.
     */
    public static final String CANCEL_COMMAND = "cancel";
    public static final KeyStroke CANCEL_KEYSTROKE = 
      KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

    /**
     * Key under which setDefaultButton stores the chosen button's action; its keystroke is the
     * same Enter stroke as EXECUTE_KEYSTROKE.
     */
    public static final String DEFAULT_COMMAND = "performDefaultAction";
    public static final KeyStroke DEFAULT_KEYSTROKE = 
      KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
   
    public static final String EXECUTE_COMMAND = "execute";
    public static final KeyStroke EXECUTE_KEYSTROKE = 
      KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);

  //......................................................................
  // Instance variables

  // Panel
  private JButton _cancelButton;
  private JButton _executeButton;
  private JLabel _numHitsField;
  private MOMenuButton _saveMenuButton;
  private AbstractButton _showInNewWindowButton;
  private JButton _tryButton;
  private JButton _defaultButton;
  /**
   * Cached node for the Templates menu, filled on the first call to savedQueriesMenuProperties and
   * left null while loading fails.
   */
  private MOMenuPropertyNode _saveQueryMenuProps;

  //......................................................................
  // Life cycle

  public MOMCEditQueryParametersView(MOUIRealm uiRealm) {
	    super(uiRealm);
	    _init();
  }

  public MOMCEditQueryParametersView(MOUIRealm uiRealm, MOParameterAddRemoveBulkScrollModel model) {
	    super(uiRealm);
	    _init();
  }

  //......................................................................
  // Public methods

  public JButton cancelButton() {
    return _cancelButton;
  }
  public JButton executeButton() {
    return _executeButton;
  }
  
  public JLabel hitCountLabel() { return _numHitsField; }
  public MOMenuButton savedQueriesButton() { return _saveMenuButton; }
  /** Retrieve the menu properties node for the menu contained by MOMenuButton returned from savedQueriesButton. */
  public MOMenuPropertyNode savedQueriesMenuProperties() {
    // A failed load yields null, so each later call tries to load the resource again.
    if ( _saveQueryMenuProps == null )
      _saveQueryMenuProps = createSaveQueryMenuButtonProperties();
          
    return _saveQueryMenuProps; }
  
  // The trash button lives in the header panel
  public AbstractButton trashButton() {
    // The cast holds only while headerComponent() returns the _HeaderPanel made by
    // createHeaderComponent; an override returning another header type makes this throw
    // ClassCastException.
    return ((_HeaderPanel)headerComponent()).trashButton();
  }

  public AbstractButton showInNewWindowButton() {
    return _showInNewWindowButton;
}
  public JButton tryButton() {
    return _tryButton;
  }
    
  public JButton getDefaultButton() {
    return _defaultButton;
  }
  
  public void setDefaultButton(JButton button) {
    if ( button != _defaultButton ) {
      // Ancestor-of-focused bindings fire while any component inside this view has focus, unless a
      // focused descendant consumes the key first.
      int mapType = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
      
      if ( _defaultButton != null ) {
        // clear the old default
        getInputMap(mapType).remove(DEFAULT_KEYSTROKE);
        getActionMap().remove(DEFAULT_COMMAND);
      }
      
      _defaultButton = button;
      
      if ( button != null) {
        // Input maps are keyed by keystroke, and DEFAULT_KEYSTROKE equals EXECUTE_KEYSTROKE, so
        // this replaces the plain-Enter entry that pointed at EXECUTE_COMMAND.
        getInputMap(mapType).put(DEFAULT_KEYSTROKE, DEFAULT_COMMAND);
        // The button's own Action is stored, so Enter runs that Action directly rather than
        // clicking the button.
        getActionMap().put(DEFAULT_COMMAND, button.getAction());
      }
    }
  } // setDefaultButton()
  
  public String getMessage() {
    // Needs only a MOMCHeaderWithMessageTrimPanel header, a looser requirement than trashButton,
    // which needs _HeaderPanel.
    return ((MOMCHeaderWithMessageTrimPanel)headerComponent()).getMessage();
  }

  public void setMessage(String message) {
    ((MOMCHeaderWithMessageTrimPanel)headerComponent()).setMessage(message);
  }
 
  public void doCancel(Object sender) {
	// doClick fires the Cancel button's listeners as a user press would, including the brief
	// visual press.
	cancelButton().doClick();
  }

  public void doExecute(Object sender) {
	AbstractButton button = executeButton();
    // With Search already focused no focus events are pending, so clicking at once is enough.
    if ( button.hasFocus() ) {
      button.doClick();
    } else {
      button.requestFocus();

      // doClick() after focus set, via invokeLater
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          executeButton().doClick();
        }
      });
    }
  } // doExecute()
  
  //......................................................................
  // Protected methods
 

protected void configureKeyboardShortcuts() {
  int mapType;

  mapType = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
  // Escape is bound on the view itself, so it works from any focused field inside it.
  getInputMap(mapType).put(CANCEL_KEYSTROKE, CANCEL_COMMAND);
  getActionMap().put(CANCEL_COMMAND, new MOResponderAction("doCancel", this));

    // Enter and menu-modifier+Enter both execute
    getInputMap(mapType).put(EXECUTE_KEYSTROKE, EXECUTE_COMMAND);
    // The menu shortcut mask is Ctrl on most platforms and Command on macOS.
    int menuModifier = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    getInputMap(mapType).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,menuModifier), EXECUTE_COMMAND);
    getActionMap().put(EXECUTE_COMMAND, new MOResponderAction("doExecute", this));
}


  protected void configureView() {
    // Called from configureStyle before the superclass styling runs.
    setFooterComponent(createQueryControlsFooter());
  }

  /** Override this method for custom control panels. */
  protected JComponent createQueryControlsFooter() {
    // The panel's constructor and getters create the buttons lazily; copying them here is what
    // fills this view's fields.
    _FooterPanel footerPanel = new _FooterPanel(uiRealm());
    
    _tryButton = footerPanel.getTryButton();
    _executeButton = footerPanel.getExecuteButton();
    _cancelButton = footerPanel.getCancelButton();
    _numHitsField = footerPanel.getNumHitsField();
    _saveMenuButton = footerPanel.getSaveMenuButton();
    _showInNewWindowButton = footerPanel.getShowInNewWindowButton();
    
    _numHitsField.setForeground(uiRealm().hostContext().colorProfile().alternateBackgroundTextColor());
    
    _executeButton.addFocusListener(new _DefaultButtonFocusListener());

    try {
      // If parsing the menu properties fails, the trace is printed and the Templates button is
      // left without a menu.
      _saveMenuButton.setMenu((JMenu)savedQueriesMenuProperties().menuItem());
    }
    catch (MOPropertyParseException ppe) {
      ppe.printStackTrace();
    }

    Dimension prefSize = footerPanel.getPreferredSize();
    Dimension maxSize = footerPanel.getMaximumSize();
    // Caps the maximum height at the preferred height so layouts that honour maximum size do not
    // stretch the footer vertically; e.g. preferred 36 and maximum 32767 gives maximum 36, width
    // unchanged.
    if ( maxSize.height > prefSize.height ) {
      maxSize.height = prefSize.height;
      footerPanel.setMaximumSize(maxSize);
    }

    return footerPanel;
  } // createQueryControlsFooter()

  /** Load the save menu template properties. */
  protected MOMenuPropertyNode createSaveQueryMenuButtonProperties() {
    MOMenuPropertyNode retVal = null;
    
    try {
      Properties properties = new Properties();
      // The name has no leading slash, so it resolves in this class's package; a missing resource
      // makes load throw, which the catch below turns into a null result.
      properties.load(MOMCEditQueryParametersView.class.getResourceAsStream("saveMenuButtonMenu.properties"));
      MOMenuPropertyNode propNode = new MOMenuPropertyNode(uiRealm().hostContext(), uiRealm().responderContext());
      propNode.load(properties);
      // Only the child named savequery is returned; the rest of the loaded tree is discarded.
      retVal = (MOMenuPropertyNode)propNode.childWithName("savequery");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    
    return retVal;
  }

  /** Override this method for custom toolbars. */
  protected JComponent createHeaderComponent() {
    final MOMCHeaderWithMessageTrimPanel retVal = new _HeaderPanel(uiRealm(), title());

    return retVal;
  }

    protected void configureStyle() {
        // The footer must exist first, because the style steps below add _numHitsField, which is
        // null until configureView builds it.
        configureView();
        super.configureStyle();

        try {
            MOStyleManager style = MOStyleManager.sharedStyleManager();
            MOStyleInterface component = style.getStyleForPath("list.control");
            // Moves the editable form out of the list.control style and into list.editparameters.
            component.removeComponent(getEditableParameterForm());
            component = style.getStyleForPath("list.editparameters");
            component.addComponent(getEditableParameterForm());
            // style for the num hits field
            component = style.getStyleForPath("label");
            component.addComponent(_numHitsField);

        } catch (MOStyleException se) {
            se.printStackTrace();
        }
    }

    //......................................................................
	// Private methods

    private void _init() {
        // Runs right after the superclass constructor; it touches only the input and action maps,
        // so it does not need the footer to exist.
        configureKeyboardShortcuts();
      }

    	 //......................................................................
    	  // Class extensions 

  private class _DefaultButtonFocusListener implements FocusListener {

    public void focusGained(FocusEvent fe) {
    }
    
    public void focusLost(FocusEvent fe) {
    }
    
} // end class MOMCEditQueryParametersView._DefaultButtonFocusListener   

//.........................................................................
// Private header panel class
private static class _HeaderPanel extends MOMCHeaderWithMessageTrimPanel {

 //......................................................................
  // Instance variables

  private MOUIRealm _realm;
  private AbstractButton _trashButton;
  
  //......................................................................
  // Life cycle

  public _HeaderPanel(MOUIRealm uiRealm) {
    // Uses the superclass's no-argument constructor, so no title is passed.
    _init(uiRealm);
  }
  
  public _HeaderPanel(MOUIRealm uiRealm, String title) {
    super(title);
    _init(uiRealm);
  }
 
  //......................................................................
  // Public methods

  public MOUIRealm uiRealm() {
    return _realm;
  }

  public AbstractButton trashButton() {
    // Built on first call and reused, so addDefaultComponents and the outer view's trashButton()
    // share one instance.
    if ( _trashButton == null ) {
      MOIconToggleButton iconButton = new MOIconToggleButton();
      // Icons are looked up by absolute resource prefix and png type, with getClass() supplying
      // the class used for loading.
      iconButton.loadIconsForResourcePrefixAndType("/com/dalnefen/merlin/client/queryui/DarkTrashCanIcon",
                                                   "png",
                                                   getClass());

      try {
        MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("button.iconbutton.querytrash");
        style.addComponent(iconButton);
      }
      catch (MOStyleException se) {
        se.printStackTrace();
      }

      // Using the pressed icon as the selected icon makes the toggled-on state look held down;
      // with rollover off, hovering does not swap the icon.
      iconButton.setSelectedIcon(iconButton.getPressedIcon());
      iconButton.setRolloverEnabled(false);

      _trashButton = iconButton;
    }
    
    return _trashButton;
  } // trashButton()

  //......................................................................
  // TODO: Make this panel configurable (and add and configure these components externally)
  protected void addDefaultComponents() {
    super.addDefaultComponents();

    // Places the trash toggle in column 2 of row 0 at the trailing edge, filling its cell, with 6
    // px above and below and 11 px on the right; weightx 0 leaves extra width to other columns,
    // and weighty 1.0 lets the row take extra height.
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 2;  // BUG: this should be obtained somehow
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets.top = 6;
    gbc.insets.left = 0;
    gbc.insets.bottom = 6;
    gbc.insets.right = 11;  // BUG: this should come from a global UI value
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.LINE_END;
    gbc.weightx = 0;  // default
    gbc.weighty = 1.0;
    add(trashButton(), gbc);
  }
  
  //......................................................................
  // Private methods
  
  private void _init(MOUIRealm uiRealm) {
    _realm = uiRealm;
  }
  
} // end class MOMCEditQueryParametersView._HeaderPanel

//.........................................................................
// Private footer panel class

private static class _FooterPanel extends MOTrimPanel {
 //......................................................................
  // Instance variables

  private MOButtonPanel _buttonPanel;
  private JButton _cancelButton;
  private JButton _executeButton;
  private JLabel _numHitsField;
  private MOMenuButton _saveMenuButton;
  private MOIconToggleButton _showInNewWindowButton;
  private JButton _tryButton;
  private MOUIRealm _uiRealm;

  //......................................................................
  // Life cycle

  public _FooterPanel(MOUIRealm uiRealm) {
    super();
    
    // Must be set before getShowInNewWindowButton below, which reads _uiRealm for its localized
    // tooltip.
    _uiRealm = uiRealm;
    
    setLayout(new BorderLayout());
    // The panel itself is never a tab stop; its buttons still are.
    setFocusable(false);
    
    // The button panel takes the centre and stretches, while the new-window toggle keeps its
    // preferred width on the east edge.
    add(getButtonPanel(), BorderLayout.CENTER);
    add(getShowInNewWindowButton(), BorderLayout.EAST);
  }

  //......................................................................
  // Public methods

  public JLabel getNumHitsField() {
    if ( _numHitsField == null ) {
      _numHitsField = new JLabel();
      _numHitsField.setHorizontalAlignment(SwingConstants.TRAILING);
      _numHitsField.setFocusable(false);
      // Keeps the label's font family and style, changing only its size to 11 points.
      _numHitsField.setFont(_numHitsField.getFont().deriveFont(11.0f));
    }
    return _numHitsField;
  }
  public MOMenuButton getSaveMenuButton() {
    if ( _saveMenuButton == null )
      _saveMenuButton = createMenuButton("Templates");
    return _saveMenuButton;
  }
  public JButton getCancelButton() {
    if ( _cancelButton == null ) {
      _cancelButton = createButton("Cancel");
    }
    return _cancelButton;
  }
  public JButton getExecuteButton() {
    if ( _executeButton == null ) {
      _executeButton = createButton("Search");
    }
    
    return _executeButton;
  }
  public JButton getTryButton() {
    if ( _tryButton == null ) {
      _tryButton = createButton("Try");
    }
    return _tryButton;
  }
  
  public AbstractButton getShowInNewWindowButton() {
    if ( _showInNewWindowButton == null ) {
      MOIconToggleButton iconButton = new MOIconToggleButton();
      // 8 px of empty space on the left and 12 px on the right keep the toggle apart from the
      // button panel and the panel edge.
      iconButton.setBorder(new EmptyBorder(0, 8, 0, 12));
      iconButton.loadIconsForResourcePrefixAndType("/com/dalnefen/merlin/client/queryui/DarkShowInNewWindowIcon",
                                                   "png",
                                                   MOMCEditQueryParametersView.class);

      try {
        MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("button.iconbutton.showinnewwindow");
        style.addComponent(iconButton);
      }
      catch (MOStyleException se) {
        se.printStackTrace();
      }

      iconButton.setSelectedIcon(iconButton.getPressedIcon());
      iconButton.setRolloverEnabled(false);

      // The English tooltip text is passed as the localization key, with this panel as context.
      iconButton.setToolTipText(_uiRealm.localizer().localize(this, SHOW_IN_NEW_WINDOW_TOOLTIP));

      _showInNewWindowButton = iconButton;
    }
    
    return _showInNewWindowButton;
  } // getShowInNewWindowButton()
  
  public MOButtonPanel getButtonPanel() {
    if ( _buttonPanel == null ) {
      _buttonPanel = createButtonPanel();
    }
    return _buttonPanel;
  }

  //......................................................................
  // Private methods

  
    /** Create the button panel. */
    private MOButtonPanel createButtonPanel() {
      // Search then Try go on the trailing side, Cancel then Templates on the leading side; each
      // getter builds its button on first use.
      AbstractButton[] trailingButtons = { getExecuteButton(), getTryButton() };
      AbstractButton[] leadingButtons = { getCancelButton(), getSaveMenuButton()};
      MOButtonPanel panel=new MOButtonPanel(trailingButtons,leadingButtons) {
	    // Overridden so the panel's centre expandable slot holds the hit-count label.
	    protected JComponent getCenterExpandable() {
          return getNumHitsField();
        }

	  };
      panel.setOpaque(false);
      panel.setFocusable(false);
      // 12 px inset on the left and none on the right, since the east toggle carries its own left
      // spacing.
      panel.setBorder(new EmptyBorder(2,12,2,0));
      return panel;
  } // createButtonPanel()
    /** Create a localized button. */
    private JButton createButton(String title) {
      JButton retVal;
      MOUIRealm uiRealm=_uiRealm;
      // The localizer receives this panel and the English title, and its result becomes the button
      // text.
      retVal = new JButton(uiRealm.localizer().localize(this, title));
      return retVal;
  }
//    Helper method to create a localized menu button.
    private MOMenuButton createMenuButton(String title) {
      MOMenuButton retVal;
      MOUIRealm uiRealm=_uiRealm;
      retVal = new MOMenuButton(uiRealm.localizer().localize(this, title));      
      Dimension prefSize = retVal.getPreferredSize();
      // Adds 16 px to the computed width, e.g. 80 becomes 96; once set, the preferred size no
      // longer follows later text or font changes.
      prefSize.width += 16;
      retVal.setPreferredSize(prefSize);
      return retVal;
  }
    
} // end class MOMCEditQueryParametersView._FooterPanel

}
