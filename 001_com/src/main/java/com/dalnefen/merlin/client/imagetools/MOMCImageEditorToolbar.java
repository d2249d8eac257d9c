package com.dalnefen.merlin.client.imagetools;

import com.dalnefen.merlin.client.views.MOMCToolbar;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

/**
 * Toolbar that owns image editor tools: one button per tool, keystrokes bound on the enclosing
 * views, and exclusive tools kept in one ButtonGroup so that at most one is selected at a time.
 */
public class MOMCImageEditorToolbar extends MOMCToolbar
{
  private ButtonGroup _buttonGroup;
  private _ToolbarButtonActionListener _buttonActionListener;
  private _ToolbarButtonItemListener _buttonItemListener;
  
  private boolean _didInitializeBindings;
  /**
   * Holds each added tool once; addImageEditorTool checks it to skip duplicates, so adding a tool
   * twice has no effect.
   */
  private HashSet<MOMCImageEditorToolInterface> _editorTools = new HashSet<MOMCImageEditorToolInterface>(8);

  private _ToolPropertyChangeListener _toolPropertyChangeListener;
  /**
   * Reverse lookup from a button to its tool, used by the button listeners and the key actions. A
   * button with no entry maps to null.
   */
  private HashMap<AbstractButton, MOMCImageEditorToolInterface> _toolsByToolbarButton = new HashMap<AbstractButton, MOMCImageEditorToolInterface>(8);
  
  public MOMCImageEditorToolbar()
  {
    _init();
  }

  /**
   * Internal getter/accessor for the ButtonGroup used to manage exclusive buttons, eg. things 
   * like selection tools found in image editors.
   * 
   * @return ButtonGroup instance for the exclusive button group
   */
  public ButtonGroup getToolbarButtonGroup()
  {
    // Created on first use, so callers that run before any tool is added still get a group and not
    // null.
    if (_buttonGroup == null) {
      _buttonGroup = new ButtonGroup();
    }
    
    return _buttonGroup;
  }
  
  /**
   * Returns the JToggleButton or JRadioButton that is currently selected.
   */
  public AbstractButton getSelectedToolbarRadioButton()
  {
    AbstractButton retVal = null;
        
    // Only exclusive tools are in this group, so a selected non-exclusive toggle button is never
    // returned here.
    Enumeration<AbstractButton> buttons = getToolbarButtonGroup().getElements();

    // Find the first button that is selected, which should only ever be zero or one buttons
    while (buttons.hasMoreElements()) {
      AbstractButton button = buttons.nextElement();
      
      if (button.isSelected()) {
        retVal = button;
        break;
      }
    }
    
    return retVal;
  }
  
  /**
   * Returns the currently selected image editor tool instance.
   */
  public MOMCImageEditorToolInterface getSelectedImageEditorTool()
  {
    // Get the selected button
    AbstractButton b = getSelectedToolbarRadioButton();
    
    // Return the associated image editor tool
    if (b != null) {
      // Can still be null if the selected button was put in the group by something other than
      // addImageEditorTool.
      return getImageEditorToolForButton(b);
    }
    else {
      return null;
    }
  }
    
  /**
   * If any there are any enabled tools, this method returns one of them.
   * If there are no enabled tools, this method returns `null`.
   */
  public MOMCImageEditorToolInterface findEnabledTool()
  {
    MOMCImageEditorToolInterface retVal = null;
    
    // Cycle through all the tools and determine if there is one enabled
    for (Enumeration<AbstractButton> toolEnum = getToolbarButtonGroup().getElements(); toolEnum.hasMoreElements(); ) {
      AbstractButton toolButton = toolEnum.nextElement();
      MOMCImageEditorToolInterface tool = getImageEditorToolForButton(toolButton);

      // If this is a non-null, enabled tool, we're done
      if (tool != null && tool.isEnabled()) {
        retVal = tool;
        break;
      }
    }
    
    return retVal;
  }
  
  /**
   * Returns an array of the tools that have been added to the toolbar.  Tools must be added to
   * the toolbar using the addImageEditorTool() method.
   */
  public MOMCImageEditorToolInterface[] getImageEditorTools()
  {
    // Order follows the HashSet, not the order in which tools were added.
    return _editorTools.toArray(new MOMCImageEditorToolInterface[_editorTools.size()]);
  }
  
  /**
   * Returns the image editor tool instance that is associated with the given
   * toolbar button, or `null` if none can be found.
   * @param button ToolbarButton to retrieve the instance for.
   * @return The IETool instance, or null.
   */
  public MOMCImageEditorToolInterface getImageEditorToolForButton(AbstractButton button)
  {
    return _toolsByToolbarButton.get(button);
  }

  /**
   * Adds an IETool to the toolbar; adds and arranges the button in the toolbar
   * and performs the other tool set up work that bind, configuration. event
   * handling, etc.
   */
  public void addImageEditorTool(MOMCImageEditorToolInterface tool)
  {
    // A null tool or one already present is ignored, which keeps listeners and key bindings from
    // being registered twice.
    if (tool != null && !_editorTools.contains(tool)) {
      AbstractButton b = tool.getToolbarButton();
 
      // Add tool to list of tools and map the tool instance to the toolbar button
      _editorTools.add(tool);
      // The mapping must exist before doClick below, because the item listener looks the tool up
      // by its button.
      _toolsByToolbarButton.put(b, tool);      

      // Add the button to the toolbar
      add(addToolbarButtonBorder(b), tool.getToolbarButtonPosition());

      // Handle keybindings
      registerKeystrokeForTool(tool.getActivationKeystroke(), tool);
      // The enclosing view is looked up here, so these bindings are skipped if the toolbar has not
      // yet been placed inside a MOMCImageEditorView.
      registerTemporaryActivationKeystrokeForTool(tool.getTemporaryActivationKeystroke(), tool);

      // Register to receive property change notifications
      tool.addPropertyChangeListener(_toolPropertyChangeListener);
      
      // Add button listeners and add the button to the group if exclusive
      if (tool.isExclusive()) {
        b.addItemListener(getToolbarButtonItemListener());
        // Add the button to the group, if any, that handles the toolbar buttons
        ButtonGroup bg = getToolbarButtonGroup();
        // Exclusive buttons get the item listener so that both select and deselect reach the tool;
        // non-exclusive ones only get clicks.
        bg.add(b);
        
        // If this is the first button added to the group, make sure it is selected
        if (bg.getButtonCount() == 1 && !b.isSelected()) {
          // Selecting the first exclusive button fires the item listener, which activates that
          // tool, so there is always an active tool once one exists.
          b.doClick();
        }
      }
      else {
        b.addActionListener(getToolbarButtonActionListener());
      }
      
      // Since we've now got an added tool, actually bind key strokes.
      if (!_didInitializeBindings) {
        // Done once, on the first tool rather than in the constructor, because binding needs the
        // enclosing view, which the toolbar only gets after it is added.
        _didInitializeBindings = true;
        configureDefaultKeyBindings();
      }

      invalidate();
      revalidate();
    }
  }
  
  /**
   * Removes the image editor tool from the toolbar.  Performs all reverse
   * of the work performed by addImageEditorTool() call, including removing
   * keybindings, unhooking listeners, etc.
   * @param tool The image editor tool to remove
   */
  public void removeImageEditorTool(MOMCImageEditorToolInterface tool)
  {
    // Nothing is checked to see if the tool was ever added; removing an unknown tool just runs
    // each step with no match.
    if (tool != null) {
      // Remove the tool change listener
      tool.removePropertyChangeListener(_toolPropertyChangeListener);
      
      AbstractButton b = tool.getToolbarButton();
      
      // Unregister activation keystrokes
      unregisterKeystroke(tool.getActivationKeystroke());
      // Unbinding goes through the enclosing view only; the detail view and toolbar maps that
      // bindKeystroke filled are not touched here.
      unregisterTemporaryActivationKeystroke(tool.getTemporaryActivationKeystroke());
      
      // Remove the button's item listener
      b.removeItemListener(getToolbarButtonItemListener());

      // Remove from toolbar to tool mapping
      _toolsByToolbarButton.remove(b);
      // Remove toolbar button from toolbar
      remove(tool.getToolbarButton());
      // Remove the tool instance from the the list of tools
      _editorTools.remove(tool);
      
      invalidate();
      revalidate();
    }
  }
  
  /**
   * Called when the active tool becomes disabled.  The tool should already 
   * be inactive when this method is invoked.
   */
  protected void activeToolWasDisabled(MOMCImageEditorToolInterface tool)
  {
    // When the currently active tool is disabled, we need to try and find
    // another enabled tool to set active, if possible.  Find a tool to enable
    // and then activate it.

    // Force the old tool to be set as inactive, even though is already should be.
    tool.setActive(false, false);

    // The disabled tool's button stays selected in the group until the new button is clicked,
    // which moves the selection.
    MOMCImageEditorToolInterface newTool = findEnabledTool();
    if (newTool != null) {
      // Click the button of the new tool, this will activate it
      newTool.getToolbarButton().doClick();
    }    
  }

  /**
   * Called to add a border to a button being added to the toolbar.
   * Subclasses who wish to create a visual separation between button groups, etc.
   * can override this method to generate a custom border.
   * Returns the original button with its border modified.
   * This method is called by `addImageEditorTool()`.
   * @param b - The button to add to the toolbar
   * @return The original button with modified border
   */
  protected AbstractButton addToolbarButtonBorder(AbstractButton b)
  {
    // Two pixels of space on the left and right, none above or below.
    b.setBorder(new EmptyBorder(0, 2, 0, 2));
    
    return b;
  }

  /**
   * Called to set keybindings on the image detail view and the toolbar view.
   * @param ks        - keystroke to bind
   * @param command   - the command to bind
   * @param action    - the action to bind
   */
  protected void bindKeystroke(KeyStroke ks, String command, Action action) {
    JComponent enclosingView;
    
    // Bind on image detail view
    enclosingView = getImageDetailView();
    // Bound on both views, so the key works when the focus is inside either the image detail view
    // or the toolbar.
    if (enclosingView != null) 
    {
      ActionMap aMap = enclosingView.getActionMap();
      aMap.put(command, action);
      
      InputMap ipMap = enclosingView.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      ipMap.put(ks, command);
    }
    
    // Bind on toolbar view
    enclosingView = getEnclosingView().getImageEditorToolbar();
    if (enclosingView != null) {
      ActionMap aMap = enclosingView.getActionMap();
      aMap.put(command, action);
      
      InputMap ipMap = enclosingView.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      ipMap.put(ks, command);
    }
  }
  
  protected void configureDefaultKeyBindings()
  {
    // Bind Tab to focusing the tool controls.
    bindKeystroke( KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "focus-tool-controls", 
        new AbstractAction()
    {
      public void actionPerformed(ActionEvent ae)
      {
        // Tab is taken from normal focus traversal while the focus is inside these views.
        focusToolControls();
      }
    });
  }

  /**
   * Focus the view of the active tool.
   */
  protected void focusToolControls()
  {
    Component tools = getEnclosingView().getToolControls();
    if (tools != null) {
      tools.requestFocus();
    }
  }
  
  /**
   * Returns the MOMCImageEditorView that contains this toolbar, or null if
   * there is none among its ancestors.
   */  
  protected MOMCImageEditorView getEnclosingView()
  {
    // Start at this component and walk up the parent chain
    Component retVal = this;

    // Search backwards until we find an instance of MOMCImageEditorView, or
    // a nil parent, returning the result.
    do {
      // Starts at the parent, so the toolbar itself is never returned; the loop ends with null at
      // the top of the tree.
      retVal = retVal.getParent();
    } while(retVal != null && !MOMCImageEditorView.class.isInstance(retVal));

    return (MOMCImageEditorView)retVal;
  }

  /**
   * Returns the MOMCImageDetailView from the enclosing view.
   */
  protected MOMCImageDetailView getImageDetailView()
  {
    MOMCImageDetailView retVal = null;
    MOMCImageEditorView editorView = getEnclosingView();
    
    if (editorView != null) {
      retVal = editorView.getImageDetailView();
    }
    
    return retVal;
  }
  
  /**
   * Returns an action listener to handle non-exclusive button events from the toolbar.
   * 
   * This handler is called when a button is added to the toolbar, where it has been configured with 
   * "isExclusive() == false", ie. a regular (JButton) or toggle button (JToggleButton).
   */
  protected ActionListener getToolbarButtonActionListener()
  {
    if (_buttonActionListener == null) {
      _buttonActionListener = new _ToolbarButtonActionListener();
    }
    
    return _buttonActionListener;
  }
  
  /**
   * Returns an item listener to handle exclusive button events from the toolbar.
   * 
   * This handler is called when a button is added to the toolbar, where it has been configured with 
   * "isExclusive() == true", ie. radio buttons (JRadioButton).
   */
  protected ItemListener getToolbarButtonItemListener()
  {
    if (_buttonItemListener == null) {
      _buttonItemListener = new _ToolbarButtonItemListener();
    }
    
    return _buttonItemListener;
  }
  
  /**
   * Called when a button within the toolbar is clicked on and is *exclusive'. Will keep the 
   * tool state up to date, adjusting the current active tool as appropriate.
   */
  private class _ToolbarButtonItemListener implements ItemListener
  {
    public _ToolbarButtonItemListener()
    {
      super();
    }
    
    public void itemStateChanged(ItemEvent e)
    {
      // Get the button that fired the event
      AbstractButton b = (AbstractButton)e.getSource();

      // Find the tool associated with that button
      MOMCImageEditorToolInterface tool = getImageEditorToolForButton(b);
      if (tool != null) {
        // A disabled tool is never activated, even when its button becomes selected; deselection
        // always makes the tool inactive.
        tool.setActive(tool.isEnabled() && (e.getStateChange() == ItemEvent.SELECTED), false);
      }
    }
  }

  /**
   * Called when a button within the toolbar is clicked on and is *not* exclusive, ie  any time
   * the user clicks a toggle button, always toggle the state wether it will change the current state
   * of the tool or not.
   */
  private class _ToolbarButtonActionListener implements ActionListener
  {
    public _ToolbarButtonActionListener()
    {
      super();
    }

    public void actionPerformed(ActionEvent e)
    {
      // Get the button that fired the event
      AbstractButton b = (AbstractButton)e.getSource();

      // Find the tool associated with that button
      MOMCImageEditorToolInterface tool = getImageEditorToolForButton(b);

      if (tool != null) {
        // Toggles the tool's active state on each click; a disabled tool is always set inactive.
        tool.setActive(tool.isEnabled() && !tool.isActive(), false);
      }
    }
  }

  /**
   * Registers a tool for a given keystroke, as defined by the MOMCImageEditorToolInterface;
   * by default this activates the tool by `clicking' its toolbar button.
   * This does basically what you think it does; given a keystroke and a tool
   * instance, associate the two so that pressing the keystroke activates the tool.
   * @param ks The keystroke used to to activate the tool
   * @param tool The tool to register with the keystroke
   */
  protected void registerKeystrokeForTool(KeyStroke ks, MOMCImageEditorToolInterface tool)
  {
    if (ks != null && tool != null) {
      // Create command name and action to handle keystroke       
      String command = tool.getClass().getName();
      Action toolActivationAction = new _ToolActivationAction(command, tool);
   
      // Bind keystroke to tool activation
      bindKeystroke(ks, command, toolActivationAction);
    }
  }

  /**
   * @see registerKeystrokeForTool
   */
  protected void registerTemporaryActivationKeystrokeForTool(KeyStroke ks, MOMCImageEditorToolInterface tool)
  {
    // Bound on the enclosing view, not the detail view or toolbar used by bindKeystroke.
    JComponent enclosingView = getEnclosingView();

    if (enclosingView != null && ks != null) {
      // Create command name and action to handle keystroke
      String onCommand = (new StringBuffer()).append("startTemporary_").append(tool.getClass().getName()).toString();
      // Makes sure the binding is for key press: the release flag is false whatever the given
      // keystroke had, and the release is handled by a key listener.
      KeyStroke onKS = KeyStroke.getKeyStroke(ks.getKeyCode(), ks.getModifiers(), false);
      
      // Add keystroke to tool activation, when the focus is within the enclosing view
      InputMap ipMap = enclosingView.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      ipMap.put(onKS, onCommand);

      // Add action command to activate tool
      ActionMap aMap = enclosingView.getActionMap();
      aMap.put(onCommand, new _StartTemporaryToolActivationAction(onCommand, tool));
    }
  }
  
  /**
   * Unregisters the given keystroke.
   * Each implementation will be different dependant on how the toolbar manages key bindings. Current
   * implementation associates key stroke bindings with a specific component. 
   */
  protected void unregisterKeystroke(KeyStroke ks)
  {
    JComponent enclosingView = getEnclosingView();

    if (enclosingView != null && ks != null) {
      InputMap ipMap = enclosingView.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      ActionMap aMap = enclosingView.getActionMap();
      // The action is removed by the command found in the input map, so the input map entry has to
      // be removed after it.
      aMap.remove(ipMap.get(ks));
      ipMap.remove(ks);
    }
  }

  /**
   * @see unregisterKeyStroke for introductory comments.
   */
  protected void unregisterTemporaryActivationKeystroke(KeyStroke ks)
  {
    JComponent enclosingView = getEnclosingView();

    if (enclosingView != null && ks != null) {
      InputMap ipMap = enclosingView.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      ActionMap aMap = enclosingView.getActionMap();
      // Rebuilt the same way as in the register step, so that the same press-only keystroke is
      // found.
      KeyStroke onKS = KeyStroke.getKeyStroke(ks.getKeyCode(), ks.getModifiers(), false); 
      aMap.remove(ipMap.get(onKS));
      ipMap.remove(onKS);
    }
  }
  
  private void _init()
  {
    // Listen for changes to the tool properties
    _toolPropertyChangeListener = new _ToolPropertyChangeListener();
    
    // Set default attributes
    setOpaque(false);
  }

  /**
   * Handle changes to an image editor tool, for instance when the currently
   * selected tool is disabled by external sources.
   */
  private class _ToolPropertyChangeListener implements PropertyChangeListener
  {
    public void propertyChange(PropertyChangeEvent pe)
    {
      MOMCImageEditorToolInterface tool = (MOMCImageEditorToolInterface)pe.getSource();
      String prop = pe.getPropertyName();

      // Only a change to disabled matters here; a tool becoming enabled again is not selected
      // automatically.
      if ("enabled".equals(prop) && Boolean.FALSE.equals(pe.getNewValue())) {
        // If tool is being disabled and tool is current tool set a different
        // tool to active, if one is available.
        if (getSelectedToolbarRadioButton() == tool.getToolbarButton()) {
          activeToolWasDisabled(tool);
        }
      }
    }
  }

  /**
   * When this action gets invoked, it will "click" the button associated with
   * the tool that this command was set up to handle.
   */
  private static class _ToolActivationAction extends AbstractAction {
    private MOMCImageEditorToolInterface _tool;
    
    public _ToolActivationAction(String command, MOMCImageEditorToolInterface tool)
    {
      super(command);

      _tool = tool;
    }
    
    public MOMCImageEditorToolInterface getTool()
    {
      return _tool;
    }
    
    public void actionPerformed(ActionEvent ae)
    {
      // Tell the tool's button to act as if click, to activate the tool
      _tool.getToolbarButton().doClick();
    }
  }

  /**
   * Will temporarily activate a tool when the keyboard focus is in the image
   * or window; will cease the `temporary' activation when a key up event is
   * detected.
   */
  private class _StartTemporaryToolActivationAction extends _ToolActivationAction
  {
    // Listener temporarily attached to the image view to wait for the key up event
    private _KeyUpListener _keyListener = new _KeyUpListener();
    // A reference to the last component that was the current keyboard focus owner
    private WeakReference _lastFocusOwner;
    // The last result returned by _canActivateTool
    private boolean _lastCanActivateResult;
    
    public _StartTemporaryToolActivationAction(String command, MOMCImageEditorToolInterface tool)
    {
      super(command, tool);
    }
    
    /**
     * Temporarily activates this action's tool, suspending the currently
     * selected tool until the key is released.
     */
    public void actionPerformed(ActionEvent ae)
    {
      // A non-null suspended tool means a temporary activation is already running, so key repeat
      // while the key is held does nothing.
      if (_keyListener.getSuspendedToolbarTool() == null) {      
        // If we cannot do this activation in the current context, punt.
        if (!_canActivateTool()) {
          return;
        }
        
        // Suspend the current tool selection, replacing it with this one
        _keyListener.setSuspendedToolbarTool(getSelectedImageEditorTool());

        // Listen for key up event on image detail view
        Component imageView = getImageDetailView();
        // Removing then adding back the key listener ensures it is
        // registered only once.
        imageView.removeKeyListener(_keyListener);
        imageView.addKeyListener(_keyListener);

        // Activate this tool
        getTool().setActive(true, true);
      }
    }

    /**
     * Listens for the key release signaling that this tool should be deactivated.
     * Also responsible for handling re-activation of a previous tool when this
     * setting changes.
     */
    private class _KeyUpListener extends KeyAdapter
    {
      private MOMCImageEditorToolInterface _suspendedTool;

      public _KeyUpListener()
      {
        super();
      }

      /**
       * Returns the toolbar tool that was suspended to perform the temporary activation.
       */
      public MOMCImageEditorToolInterface getSuspendedToolbarTool()
      {
        return _suspendedTool;
      }

      /**
       * Sets the toolbar tool instance that is this is a suspended state, so can
       * be reactivated when the listener releases the keyup event.
       */
      public void setSuspendedToolbarTool(MOMCImageEditorToolInterface tool)
      {
        // Setting the same tool again does nothing, so a tool is never suspended twice.
        if (_suspendedTool != tool) {
          // Reactivate the other tool
          if (_suspendedTool != null) {
            // Restores the tool that was suspended before moving to the new one; passing null only
            // restores it.
            _suspendedTool.setActive(true, false);
          }

          // Set the new tool instance then suspend it
          _suspendedTool = tool;
          if (tool != null) {
            tool.setActive(false, true);
          }
        }
      }
      
      /**
       * On key up events, if there is a suspended tool, re-activate it,
       * and unsuspend the tool. Also remove this listener, since pressing
       * a key was a one time event.
       */
      public void keyReleased(KeyEvent ke)
      {
        // Deactivate the current (temporary activated) tool
        getTool().setActive(false, false);
        // Wipe the suspended tool, reactivates the suspended tool, if there is one
        setSuspendedToolbarTool(null);
        // Remove self as listener
        ke.getComponent().removeKeyListener(this);
      }
    }
    
    /**
     * Returns true if the tool can be activated, based on the current context.
     * The tool cannot be activated when the keyboard focus owner is a
     * JTextComponent, or lies within one, before any MOMCImageDetailView
     * ancestor is reached.
     * 
     * The result is cached for the last focus owner.
     */
    private boolean _canActivateTool()
    {
      boolean retVal = true;
      // Uses the permanent focus owner, so temporary focus changes such as an open popup do not
      // count.
      Component curComp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();

      if (_lastFocusOwner != null) {
        // If this key press matches the last key press, we can use the cached result.
        Component lastComp = (Component)_lastFocusOwner.get();
        // If the last component is the current component return cached result
        if (lastComp == curComp) {
          // Cached by identity; a WeakReference lets the component be freed, and a freed one reads
          // null, which matches a null focus owner.
          return _lastCanActivateResult;
        }
      }
      
      // Cache the current component.
      if (curComp != null) {
        _lastFocusOwner = new WeakReference(curComp);
      }
      else {
        _lastFocusOwner = null;
      }

      // The nearest of the two types in the ancestor chain decides. With no focus owner or no
      // match, the result is true.
      for (; curComp != null; curComp = curComp.getParent()) {
        if (curComp instanceof MOMCImageDetailView) {
          retVal = true;
          break;
        }
        else if (curComp instanceof JTextComponent) {
          retVal = false;
          break;
        }
      }

      // Cache the result
      _lastCanActivateResult = retVal;

      return retVal;
    }
  }
}
