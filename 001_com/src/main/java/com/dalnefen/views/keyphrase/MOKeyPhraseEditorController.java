/*
 * Connects a key-phrase text editor to a picker list shown in its own window, so a phrase chosen
 * in the picker is inserted into the editor's document. The editor's pick-list button and the
 * Escape key both run togglePickList, which creates the picker container on first use, places it
 * under the button, seeds its filter from the phrase being typed and shows or hides it. The picker
 * controller reports a choice through an "indicatedKeyPhrase" property change, and insertKeyPhrase
 * replaces an unrecognized atom or appends after the leaf at the caret. The container is a window
 * from the nearest document realm or root window manager, or a plain JFrame if that fails. The
 * nested listeners hold the controller only weakly, and each one detaches itself once the
 * controller has been collected.
 */
package com.dalnefen.views.keyphrase;

import com.dalnefen.app.MODocRealm;
import com.dalnefen.app.MODocWindow;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.app.MOWindow;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

public class MOKeyPhraseEditorController extends MOUIRealmOwner {
  /**
   * Key shared by configureEditorComponent and unconfigureEditorComponent, which bind and unbind
   * it to Escape in the editor's input and action maps.
   */
  protected static final String TOGGLE_PICK_LIST_CMD = "togglePickList";
  
  /**
   * Kept here and also pushed into the picker controller and the editor by setDataSource.
   */
  private MOKeyPhraseDataSourceInterface _dataSource;
  private MOKeyPhraseEditorComponent _editorComp;
  /**
   * Listener on the current editor component's pick-list button; it moves to a new component when
   * the editor component is replaced.
   */
  private Action _pickListAction;
  /**
   * Created lazily by getPickerPanelController; it is only replaced through
   * setPickerPanelController.
   */
  private MOKeyPhrasePickerController _pickerPanelController;
  /**
   * May be null; it is handed to the picker controller when createPickerController runs.
   */
  private MOKeyPhrasePickerPanel _pickerPanel;
  private PropertyChangeListener _pickerPropertyChangeListener;
  /**
   * Built once, on the first getPickerPanelContainer call, and never replaced afterwards.
   */
  private Container _pickerPanelContainer;
  private Action _toggleListAction;
  
  public MOKeyPhraseEditorController(MOUIRealm uiRealm) {
    // With a null editor component, one is created the first time getKeyPhraseEditorComponent is
    // called.
    this(uiRealm, null, null);
  }

  public MOKeyPhraseEditorController(MOUIRealm uiRealm, MOKeyPhraseEditorComponent editorComponent, MOKeyPhrasePickerPanel pickerPanel) {
    super(uiRealm);
    // The actions and the listener must exist before the editor component is attached, because
    // attaching registers them on the button and the editor.
    _init(editorComponent, pickerPanel);
  }

  public void terminate() {
    setPickerPanelController(null);
  }  

  public MOKeyPhraseEditorComponent getKeyPhraseEditorComponent() {
    if (_editorComp==null) {
      // Creating through the setter, not by assignment, so the new component gets the button
      // listener and the Escape binding.
      setKeyPhraseEditorComponent(createEditorComponent());
    }
    return _editorComp;
  }

  public void setKeyPhraseEditorComponent(MOKeyPhraseEditorComponent editorComp) {
    // Passing the current component again does nothing, so the button never gets the same listener
    // twice.
    if (_editorComp != editorComp) {
      if (_editorComp != null) {
        // The old component loses its Escape binding and button listener, so it can no longer
        // toggle this picker.
        unconfigureEditorComponent(_editorComp);
        _editorComp.getPickListButton().removeActionListener(_pickListAction);
      }
      _editorComp = editorComp;
      if (editorComp != null) {
        editorComp.getPickListButton().addActionListener(_pickListAction);
        configureEditorComponent(editorComp);
      }
    }
  }  

  public MOKeyPhraseDataSourceInterface getDataSource() {
    return _dataSource;
  }

  public void setDataSource(MOKeyPhraseDataSourceInterface dataSource) {
    _dataSource = dataSource;
    // Both getters create their objects if needed, so after this call the picker controller and
    // the editor component both exist and share this source.
    getPickerPanelController().setDataSource(dataSource);
    getKeyPhraseEditorComponent().getKeyPhraseEditor().setKeyPhraseDataSource(dataSource);
  }

  public Container getPickerPanelContainer() {
    if (_pickerPanelContainer==null) {
      _pickerPanelContainer = createPickerPanelContainer();
      // Configuring asks for the picker controller, which creates it if it does not exist yet.
      configurePickerPanelContainer(_pickerPanelContainer, getPickerPanelController());
    }
    return _pickerPanelContainer;
  }

  public MOKeyPhrasePickerController getPickerPanelController() {
    if (_pickerPanelController==null) {
      setPickerPanelController(createPickerController());
    }
    return _pickerPanelController;
  }

  protected void finalize() throws Throwable {
    MOUIRealm realm = uiRealm();
    // Only a container that was actually created is cleaned up, and only when a realm is still
    // available to remove it from.
    if (realm != null && _pickerPanelContainer != null) {
      final _PickerWindow picker = (_PickerWindow)_pickerPanelContainer;
      // This runs on the finalizer thread; the document's window list belongs to the Swing thread.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          _deletePickerPanelContainerWindow(realm, picker);
        }
      });
    }
    super.finalize();
  }

  protected MOKeyPhraseEditorComponent createEditorComponent() {
    return new MOKeyPhraseEditorComponent();
  }

  protected MOKeyPhrasePickerController createPickerController() {
    return new MOKeyPhrasePickerController(uiRealm(), _pickerPanel);
  }

  protected PropertyChangeListener createPickerPropertyChangeListener() {
    return new PickerPropertyChangeListener(this);
  }

  /**
   * Prefers a realm-managed window and falls back to a JFrame when there is no realm, creation
   * throws or it yields null. Style errors are printed, and the container is still returned.
   */
  protected Container createPickerPanelContainer() {
    Container retVal = null;
    MOUIRealm uiRealm = uiRealm();
    if (uiRealm != null) {
      try {
        // Exceptions from reflective window creation are caught below, so they only cause the
        // JFrame fallback.
        retVal = (MOWindow)_createPickerPanelContainerWindow(uiRealm);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (retVal==null) {
      retVal = _createPickerPanelContainerJFrame();
    }
    try {
      MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("panel");
      style.addComponent(retVal);
    }
    catch (MOStyleException se) {
      se.printStackTrace();
    }
    return retVal;
  }

  /**
   * Escape pressed while the editor itself has focus runs _toggleListAction.
   */
  protected void configureEditorComponent(MOKeyPhraseEditorComponent editorComp) {
    KeyStroke escKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    String toggleCmd = TOGGLE_PICK_LIST_CMD;
    JComponent keyphraseEditor = editorComp.getKeyPhraseEditor();

    InputMap iMap = keyphraseEditor.getInputMap(JComponent.WHEN_FOCUSED);
    iMap.put(escKey, toggleCmd);

    ActionMap aMap = keyphraseEditor.getActionMap();
    aMap.put(toggleCmd, _toggleListAction);
  }
  
  /**
   * Acts only on JFrame containers. Escape runs PickerCloseAction, which toggles the picker and so
   * hides it while it is shown, and a component listener returns focus to the editor on hide. The
   * fixed location is only a start, since togglePickList repositions the container each time it is
   * shown.
   */
  protected void configurePickerPanelContainer(Container parent, MOKeyPhrasePickerController pickerPanelController) {
    if (parent instanceof JFrame) {
      String closeWindowCmd = "closeWindow";
      InputMap iMap = 
        ((JFrame)parent).getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), closeWindowCmd);
      ActionMap aMap = ((JFrame)parent).getRootPane().getActionMap();
      aMap.put(closeWindowCmd, new PickerCloseAction(this));

      parent.addComponentListener(new PickerContainerListener(this));
      JComponent pickerPanel = getPickerPanelController().getPickerPanel();
      ((JFrame)parent).setContentPane(pickerPanel);
      Dimension sz = pickerPanel.getPreferredSize();
      // Keeps the panel's preferred width but fixes the height at 320 pixels.
      sz.height = 320;
      ((JFrame)parent).setSize(sz);
      parent.setLocation(600, 100);
    }
  }

  /**
   * Inserts at the far end of any selection. For example, with dot 3 and mark 10, dot becomes 10
   * and the leaf at offset 10 is examined. A recognized leaf gets the phrase after its end, and an
   * unrecognized atom is replaced, or the phrase goes before it.
   */
  protected void insertKeyPhrase(MOKeyPhraseDataInterface keyphrase) {
    MOKeyPhraseEditor editor = getKeyPhraseEditorComponent().getKeyPhraseEditor();
    Caret c = editor.getCaret();
    int dot = c.getDot();
    int mark = c.getMark();
    if (dot < mark) {
      int tmp = dot;
      dot = mark;
      mark = tmp;
    }

    MOKeyPhraseEditorDocument doc = (MOKeyPhraseEditorDocument)editor.getDocument();
    Element leaf = doc.getLeafElementForOffset(dot);
    int insertPos=leaf.getEndOffset();
    if (leaf instanceof MOKeyPhraseAtomInterface) {
      MOKeyPhraseAtomInterface atom = (MOKeyPhraseAtomInterface)leaf;
      // An unrecognized atom marks text the user was still typing, so the chosen phrase takes its
      // place instead of following it.
      if (!atom.isRecognizedKeyPhrase()) {
          // User was in the middle of typing a key phrase, so
          // remove the unrecognized key phrase atom so that
          // its text can be replaced with the key phrase indicated
          // by the user.
        int startOffs = leaf.getStartOffset();
        if (atom.isEditingInProgress()) {
          int endOffs = leaf.getEndOffset();
          try {
            doc.remove(startOffs, endOffs-startOffs);
          } 
          catch (BadLocationException ble) {
            ble.printStackTrace();
          }
        }
        // If the atom is not being edited, its text stays and the new phrase is inserted in front
        // of it.
        insertPos = startOffs;
      }
    }
    
    String str = keyphrase.getKeyPhraseString();
    Element newElement = doc.insertElementWithString(insertPos, str, null);
    if (newElement != null) {
        // Add a terminal unrecognized key phrase atom; both to make it
        // easier to position the insertion point and so that the user does
        // not need to do any extra work to begin typing a new key phrase.
      doc.ensureUnrecognizedTerminalElement();

      // Caret target is the end of the inserted text. For example, an element starting at 12 with
      // the string "red" gives 15.
      final int dotPos = newElement.getStartOffset() + str.length();
      // Deferred to the Swing event queue, so the caret moves after the current event has been
      // handled.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
            // Position the cursor at the end of the new element
          c.setDot(dotPos);
        }
      });
    }
  }

  /**
   * Places the container just below relativeTo with matching left edges, then keeps it on the
   * screen of relativeTo's graphics configuration. Overflow on the right or bottom shifts the box,
   * while overflow on the left or top shifts it and shrinks width or height. For example, on a
   * screen spanning x 0 to 1920, a box at x 1800 with width 300 has maxX 2100, delta 180, and
   * moves to x 1620.
   */
  protected void positionPickerPanelContainerRelativeTo(Container pickerContainer, Component relativeTo) {
    if ((pickerContainer instanceof Window) || (pickerContainer instanceof Dialog)) {
      Point compLoc = relativeTo.getLocation();
      // getLocation is relative to the parent, so the parent is the source for the screen
      // conversion.
      SwingUtilities.convertPointToScreen(compLoc, relativeTo.getParent());
      Rectangle newBounds = new Rectangle(
                                  compLoc.x, compLoc.y + relativeTo.getHeight(), 
                                  pickerContainer.getWidth(), pickerContainer.getHeight());
      GraphicsConfiguration gc = relativeTo.getGraphicsConfiguration();
      Rectangle scrnBounds = gc.getBounds();
      
      if (newBounds.getMaxX() > scrnBounds.getMaxX()) {
        int delta = (int)Math.round((newBounds.getMaxX() - scrnBounds.getMaxX()));
        newBounds.x -= delta;
      }
      if (newBounds.getMinX() < scrnBounds.getMinX()) {
        int delta = (int)Math.round(scrnBounds.getMinX() - newBounds.getMinX());
        newBounds.width -= delta;
        newBounds.x += delta;
      }
      if (newBounds.getMaxY() > scrnBounds.getMaxY()) {
        int delta = (int) Math.round(newBounds.getMaxY() - scrnBounds.getMaxY());
        newBounds.y -= delta;
      }
      if (newBounds.getMinY() < scrnBounds.getMinY()) {
        int delta = (int) Math.round(scrnBounds.getMinY() - newBounds.getMinY());
        newBounds.height -= delta;
        newBounds.y += delta;
      }

      pickerContainer.setBounds(newBounds);
    }
  }

  protected void togglePickList() {
    Container panel = getPickerPanelContainer();
    // Target state, the opposite of the current visibility.
    boolean isVisible = !panel.isVisible();
    if (isVisible) {
      positionPickerPanelContainerRelativeTo(panel, getKeyPhraseEditorComponent().getPickListButton());
    }
    if (isVisible) {
      // The picker opens unfiltered unless the editor has an active atom with non-null data.
      String filterStr = "";
      MOKeyPhraseAtomInterface atom = getKeyPhraseEditorComponent().getKeyPhraseEditor().getActiveKeyPhraseAtom();
      if (atom != null) {
        Object data = atom.getKeyPhraseData();
        if (data != null) {
          filterStr = data.toString();
        }
      }
      getPickerPanelController().setFilterString(filterStr);
      panel.setVisible(true);
      // Both container types override requestFocus so that the content pane, the picker panel,
      // gets focus.
      panel.requestFocus();
    }
    else { 
      panel.setVisible(false);
    }
  }

  /**
   * A null argument leaves the current controller in place. Otherwise the listener moves from the
   * old controller to the new one, so only one controller can trigger insertions.
   */
  protected void setPickerPanelController(MOKeyPhrasePickerController controller) {
    if (controller != null) {
      if (_pickerPanelController != null) {
        _pickerPanelController.removePropertyChangeListener(_pickerPropertyChangeListener);
      }
      _pickerPanelController = controller;
      if (controller != null) {
        controller.addPropertyChangeListener(_pickerPropertyChangeListener);
      }
    }
  }

  /**
   * Reverses configureEditorComponent by removing the Escape key from this input map and the
   * toggle command from the action map.
   */
  protected void unconfigureEditorComponent(MOKeyPhraseEditorComponent editorComp) {
    KeyStroke escKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    String toggleCmd = TOGGLE_PICK_LIST_CMD;
    JComponent keyphraseEditor = editorComp.getKeyPhraseEditor();

    InputMap iMap = keyphraseEditor.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    iMap.remove(escKey);

    ActionMap aMap = keyphraseEditor.getActionMap();
    aMap.remove(toggleCmd);
  }  


  private void _init(MOKeyPhraseEditorComponent editorComponent, MOKeyPhrasePickerPanel pickerPanel) {
    _pickerPanel = pickerPanel;
    _pickListAction = new PickListAction();
    _pickerPropertyChangeListener = createPickerPropertyChangeListener();
    // Bound to Escape in the editor, while _pickListAction serves the button; both just call
    // togglePickList.
    _toggleListAction = new AbstractAction() {
      public void actionPerformed(ActionEvent event) {
        togglePickList();
      }
    };
    setKeyPhraseEditorComponent(editorComponent);
  }

  private Container _createPickerPanelContainerJFrame() {
    // A focus request on the frame is passed to its content pane, which is the picker panel once
    // configured.
    JFrame retVal = new JFrame("Picker Panel Container") {
      public void requestFocus() {
          // Callers that don't have an actual reference to the picker
          // panel need to be sure to get the picker panel.
        getContentPane().requestFocus();
      }
    };
    String closeWindowCmd = "closeWindow";
    int menuKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    InputMap iMap = retVal.getRootPane().getInputMap(
                                           JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    // Menu-shortcut+W maps to "closeWindow"; configurePickerPanelContainer supplies the action
    // under that name in the root pane's action map.
    iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_W, menuKeyMask), closeWindowCmd);

    return retVal;
  }

  /**
   * Uses the nearest document realm if there is one. Otherwise it goes to the root window manager
   * and sets the realm on the new window. The window class is loaded by name once and cached in
   * _pickerWindowClass.
   */
  private Container _createPickerPanelContainerWindow(MOUIRealm uiRealm) throws InstantiationException, IllegalAccessException {
    MOWindow retVal = null;
    MODocRealm docRealm = _getDocRealm(uiRealm);
    if (docRealm != null) {
      retVal = docRealm.createDocWindowOfClass(_pickerWindowClass==null?(_pickerWindowClass=loadClass("com.dalnefen.views.keyphrase.MOKeyPhraseEditorController$_PickerWindow")):_pickerWindowClass);
    }
    else {
      retVal = (MOWindow)uiRealm.root().windowManager().newWindowOfClass(_pickerWindowClass==null?(_pickerWindowClass=loadClass("com.dalnefen.views.keyphrase.MOKeyPhraseEditorController$_PickerWindow")):_pickerWindowClass);
      retVal.setUIRealm(uiRealm);
    }
    return retVal;
  }
  
  /**
   * Mirrors _createPickerPanelContainerWindow by removing from the document realm when there is
   * one, else deleting through the root window manager, and then detaching the content pane.
   */
  private void _deletePickerPanelContainerWindow(MOUIRealm uiRealm, _PickerWindow picker) {
    MODocRealm docRealm = _getDocRealm(uiRealm);
    if (docRealm != null) {
      docRealm.removeDocWindow(picker);
    }
    else {
      uiRealm.root().windowManager().deleteWindow(picker);
    }
    picker.setContentPane(null);
  }
  
  /**
   * Walks from uiRealm up through parent() to the first MODocRealm, which may be uiRealm itself,
   * and returns null when none is found.
   */
  private MODocRealm _getDocRealm(MOUIRealm uiRealm) {
    while (uiRealm != null) {
      if (uiRealm instanceof MODocRealm) {
        return (MODocRealm)uiRealm;
      }
      uiRealm = uiRealm.parent();
    }
    return null;
  }

  protected class PickListAction extends AbstractAction {
    public void actionPerformed(ActionEvent event) {
      togglePickList();
    }
  }

  /**
   * The weak reference keeps the picker's listener list from holding the controller alive. When
   * the controller is gone, the next event unregisters this listener. Only "indicatedKeyPhrase"
   * triggers an insertion.
   */
  protected static class PickerPropertyChangeListener implements PropertyChangeListener {
    private WeakReference _ownerRef;

    public PickerPropertyChangeListener(MOKeyPhraseEditorController owner) {
      _ownerRef = new WeakReference(owner);
    }

    public MOKeyPhraseEditorController getOwner() {
      if (_ownerRef != null) {
        return (MOKeyPhraseEditorController)_ownerRef.get();
      }
      return null;
    }

    public void propertyChange(PropertyChangeEvent event) {
      MOKeyPhraseEditorController owner = getOwner();
      if (owner == null) {
        ((MOKeyPhrasePickerController)event.getSource()).removePropertyChangeListener(this);
        return;
      }
      String prop = event.getPropertyName();

      if (prop.equals("indicatedKeyPhrase")) {
        MOKeyPhraseDataInterface data = 
          ((MOKeyPhrasePickerController)event.getSource()).getIndicatedKeyPhrase();
        owner.insertKeyPhrase(data);
      }
    }
  }

  /**
   * When the picker is hidden, focus goes back to the editor and the caret moves to the end of its
   * document. The listener unregisters itself after the controller is collected.
   */
  protected static class PickerContainerListener extends ComponentAdapter {
    private WeakReference _ownerRef;

    public PickerContainerListener(MOKeyPhraseEditorController owner) {
      _ownerRef = new WeakReference(owner);
    }

    public MOKeyPhraseEditorController getOwner() {
      if (_ownerRef != null) {
        MOKeyPhraseEditorController retVal = 
          (MOKeyPhraseEditorController)_ownerRef.get();
        return retVal;
      }
      return null;
    }

    public void componentHidden(ComponentEvent event) {
      MOKeyPhraseEditorController owner = getOwner();
      if (owner == null) {
        ((Component)event.getSource()).removeComponentListener(this);
        return;
      }

      owner.getKeyPhraseEditorComponent().getKeyPhraseEditor().requestFocus();

      JTextComponent editor = owner.getKeyPhraseEditorComponent().getKeyPhraseEditor();
      Caret c = editor.getCaret();
      c.setDot(editor.getDocument().getLength());
    }
  }

  /**
   * Run by the "closeWindow" command. It toggles the picker, which hides it while it is visible,
   * and does nothing once the controller is collected.
   */
  protected static class PickerCloseAction extends AbstractAction {
    private WeakReference _ownerRef;

    public PickerCloseAction(MOKeyPhraseEditorController owner) {
      _ownerRef = new WeakReference(owner);
    }

    public MOKeyPhraseEditorController getOwner() {
      if (_ownerRef != null) {
        MOKeyPhraseEditorController retVal = 
          (MOKeyPhraseEditorController)_ownerRef.get();
        return retVal;
      }
      return null;
    }

    public void actionPerformed(ActionEvent event) {
      MOKeyPhraseEditorController owner = getOwner();
      if (owner != null) {
        owner.togglePickList();
      }
    }
  }

  /**
   * Public, static and with a no-argument constructor, so it can be created reflectively by class.
   * Both constructors run the same _init.
   */
  public static class _PickerWindow extends MODocWindow {
    public _PickerWindow() {
      _init();
    }

    public _PickerWindow(GraphicsConfiguration gc) {
      _init();
    }

    public void dispose() {
      super.dispose();
    }
        
    public void close() {
      closeWindow();
    }
    
    /**
     * Listed in the realm's window menu only while visible; without a realm only the visibility
     * changes.
     */
    public void setVisible(boolean isVisible) {
      super.setVisible(isVisible);
      MOUIRealm realm = uiRealm();
      if (realm == null) {
        return;
      }
      if (isVisible) {
        realm.windowManager().windowMenuManager().addWindow(this);
      }
      else {
        realm.windowManager().windowMenuManager().removeWindow(this);
      }
    }
    
    /**
     * Closing is delegated to whatever "closeWindow" action the root pane holds; if there is none,
     * nothing happens.
     */
    public void closeWindow() {
      ActionMap aMap = getRootPane().getActionMap();
      String closeWindowCmd = "closeWindow";
      Action closeAction = aMap.get(closeWindowCmd);
      if (closeAction != null) {
        closeAction.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "closeWindow"));
      }
    }
    
    public void requestFocus() {
        // Callers that don't have an actual reference to the picker
        // panel need to be sure to get the picker panel.
      getContentPane().requestFocus();
    }
    
    private void _init() {
      setName("KeyPhrasePicker");
      
      // The listener from winBehavior() is swapped for one that sends window-closing events
      // through closeWindow.
      removeWindowListener(winBehavior());
      WindowListener wl = new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
              closeWindow();
            }
          };
      addWindowListener(wl);
    }

  }

  
  /**
   * Cached result of loadClass for the picker window class, filled on first use.
   */
  static Class _pickerWindowClass;
  
  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps the
   * original as its cause.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
}
