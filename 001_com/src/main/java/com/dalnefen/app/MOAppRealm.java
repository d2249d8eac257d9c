/*
 * Acts as the application-level realm: it holds the document factory, names and creates documents,
 * tracks the front document and handles window and application commands sent to it as messages.
 * Construction stores the factory and loads menus, either the default resource or a named one.
 * run() queues prepareToPresentUI and presentUI on the Swing event thread in that order, so
 * responder setup and the launch notification come before the first document or about box. Closing
 * a window goes through doCloseWindow; when no windows remain, performLastWindowClosedOperation is
 * sent, which here leads to requestQuit, terminate and System.exit.
 */
package com.dalnefen.app;

import com.dalnefen.util.MOPropertyParseException;

import java.awt.Frame;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

import javax.swing.SwingUtilities;

public class MOAppRealm extends MOUIRealm implements MONotificationConstants,MOResponderMessageConstants,MOMessageValidationInterface {
  /**
   * Classpath resource loaded by the constructors that take no menu resource name; load failures
   * there are printed, not thrown.
   */
  public static final String DEFAULT_MENU_PROPERTIES = "/com/dalnefen/app/MOAppRealm_defaultMenus.properties";
  public static final String NEW_DOC_NAME = "untitled";

  public MOAppRealm(){
    super();
    this._init( null );
    this.loadDefaultMenus();
  }

  public MOAppRealm( MODocFactoryInterface docFactory ){
    super();
    this._init( docFactory );
    this.loadDefaultMenus();
  }

  /**
   * Unlike the other constructors, loads menus from the given resource instead of the defaults and
   * lets menu, parse or I/O failures reach the caller.
   */
  public MOAppRealm(
    MODocFactoryInterface docFactory, String menuResourceName
  )throws MOMenuManagerException, MOPropertyParseException, IOException
  {
    super();
    this._init( docFactory );
    this.loadAppMenus( menuResourceName );
  }

  public String getApplicationName(){
    return _appName;
  }

  public void setApplicationName( String name ){
    _appName = name;
  }

  /**
   * A small image of the application icon.
   */
  public Image getMiniApplicationIcon(){
    return _miniIcon;
  }

  public void setMiniApplicationIcon( Image icon ){
    _miniIcon = icon;
  }

  public Image getApplicationIcon(){
    return _appIcon;
  }

  public void setApplicationIcon( Image icon ){
    _appIcon = icon;
  }

  public void run(){
    this.run( new String[0] );
  }

  /**
   * The arguments are not read; both steps are queued with invokeLater, so they run on the event
   * thread after run returns, prepare before present.
   */
  public void run( String[] args ){
    _deferPrepareToPresentUI();
    _deferPresentUI();
  }

  public MODocFactoryInterface documentFactory(){
    return _docFactory;
  }

  public void setDocumentFactory( MODocFactoryInterface factory ){
    _docFactory = factory;
  }

  /**
   * Creation is delegated to the document factory with this realm as owner, then the result
   * becomes a child; with no factory set the call throws NullPointerException before anything is
   * added.
   */
  public MOUIRealm createDocumentOfType(
    String docType, String docName, URL docResource
    )
  {
    MODocFactoryInterface docFactory = this.documentFactory();
    MOUIRealm docRealm = docFactory.newDocumentOfType(
      docType, docName, docResource, this
    );
    this.addChild( docRealm );
    return docRealm;
  }

  public String defaultDocumentType(){
    return null;
  }

  /**
   * The counter is pre-incremented and never reset, so calls give the localized base name, then
   * base plus " 2", " 3" and so on; the third call yields "untitled 3" when the localizer returns
   * the word unchanged.
   */
  public String newDocumentName(){
    int docCount = ++_lastUntitledNum;
    if ( docCount == 1 ){
      return this.localizer().localize( this, NEW_DOC_NAME);
    }
    // Localize and concat
    return new StringBuffer()
      .append( this.localizer().localize( this, NEW_DOC_NAME ) )
      .append( " " )
      .append( docCount ).toString();
  }

  /**
   * Type and name are both derived from the URL by MODocRealm, and the URL is passed on as the
   * document's resource.
   */
  public void openDocumentURL( URL docUrl ){
    this.createDocumentOfType(
      MODocRealm.docTypeFromURL( docUrl ),
      MODocRealm.docNameFromURL( docUrl ),
      docUrl
    );
  }

  public MOUIRealm frontDocument(){
    return _frontDoc;
  }

  /**
   * Does nothing when the document is already the front one. Otherwise one info map, holding the
   * new document as target and the current front window as object, goes with both the will-change
   * and did-change notifications; between them the field changes and a non-null document refreshes
   * its undo menu items.
   */
  public void setFrontDocument( MOUIRealm document ){
    if ( document != _frontDoc ){
      HashMap info = new HashMap(2);
      info.put( "target", document );
      info.put( "object", windowManager().frontWindow() );
      notificationManager().postNotification(
        new MONotification(
          this, "frontDocumentWillChange", info
        )
      );
      _frontDoc = document;

      if (document != null) {
        document.undoManager().updateMenuItems();
      }
      notificationManager().postNotification(
        new MONotification(
          this, "frontDocumentDidChange", info
        )
      );
    }
  }

  public int getExitCode() {
   return 0;
  }

  /**
   * Only undo and redo are gated, by the undo manager; every other message is reported valid.
   */
  public boolean validateMessage( String message ){
    boolean retVal = true;
    if ( message.equals( "undo" ) ){
      retVal = this.undoManager().canUndo();
    } else if ( message.equals( "redo" ) ){
      retVal = this.undoManager().canRedo();
    }
    return retVal;
  }

  /**
   * Raises every other open window first and the front window last so it ends on top; with no
   * front window, equals(null) is false and all windows are raised.
   */
  public void bringAllWindowsToFront( Object sender ){
    Window frontWindow = windowManager().frontWindow();
    Window[] windows = windowManager().openWindows();

    for( int i = 0; i < windows.length; ++i ){
      if ( !windows[i].equals( frontWindow ) ){
        windows[i].toFront();
      }
    }

    if ( frontWindow != null ){
      frontWindow.toFront();
    }
  }

  public void bringSenderToFront( Object sender ){
    if ( windowClass.isInstance( sender ) ){
      ((Window)sender).toFront();
    }
  }

  /**
   * A document window that has a document hands closing to that document; any other sender, or a
   * document window without one, is closed directly.
   */
  public void close( Object sender ){
    if ( sender instanceof MODocWindow ){
      MODocRealm doc = ((MODocWindow)sender).document();
      if ( doc != null ){
        doc.close( sender );
        return;
      }
    }
    doCloseWindow( sender );
  }

  /**
   * Acts on the front window, not the sender, and toggles: if either maximized bit is set the
   * frame returns to NORMAL, otherwise it is maximized both ways; non-Frame or null windows are
   * ignored.
   */
  public void maximizeWindow( Object sender ){
    Window window = windowManager().frontWindow();
    if ( frameClass.isInstance( window ) ){
      Frame frame = (Frame)window;
      int state = frame.getExtendedState();
      if ( (state & Frame.MAXIMIZED_BOTH) != 0 ){
        frame.setExtendedState( Frame.NORMAL );
      } else {
        frame.setExtendedState( Frame.MAXIMIZED_BOTH );
      }
    }
  }

  public void minimizeWindow( Object sender ){
    Window window = windowManager().frontWindow();
    if ( frameClass.isInstance( window ) ){
      Frame frame = (Frame)window;
      frame.setExtendedState( Frame.ICONIFIED );
    }
  }

  public void newDocument( Object sender ){
    this.createDocumentOfType(
      this.defaultDocumentType(), this.newDocumentName(), null
    );
  }

  public void openDocument( Object sender ){
  }

  public void openNamedDocument( Object sender ){
    if ( fileSpecifierInterfaceClass.isInstance( sender ) ){
      this.openDocumentURL( ((MOFileSpecifierInterface)sender).specifiedFile() );
    }
  }

  /**
   * The document is opened at once; printing is queued with invokeLater so it runs after the open
   * and any events already waiting.
   */
  public void printNamedDocument( Object sender ){
    if ( fileSpecifierInterfaceClass.isInstance( sender ) ){
      this.openDocumentURL( ((MOFileSpecifierInterface)sender).specifiedFile() );
      _deferPrintDocument();
    }
  }

  /**
   * The realm is terminated before the JVM exits with getExitCode, which is 0 in this class.
   */
  public void quit( Object sender ){
    this.terminate();
    System.exit( this.getExitCode() );
  }

  /**
   * Menu validation is scheduled after redo so the undo and redo items follow the new canUndo and
   * canRedo state; undo below does the same.
   */
  public void redo( Object sender ){
    this.undoManager().redo();
    this.menuManager().sharedMenuBar().validateMenuItemsLater();
  }

  public void requestQuit( Object sender ){
    this.quit( this );
  }

  /**
   * Uses the sender if it is a Window, otherwise the front window, and routes a close message from
   * it through the root responder context instead of closing directly.
   */
  public void requestWindowClose( Object sender ){
    Window window = null;
    if ( windowClass.isInstance( sender ) ){
      window = (Window)sender;
    } else {
      window = this.windowManager().frontWindow();
    }
    if ( window != null ){
      this.responderContext().rootContext(
      ).passMessageFrom( "close", window );
    }
  }

  public void showAbout( Object sender ){
  }

  public void undo( Object sender ){
    this.undoManager().undo();
    this.menuManager().sharedMenuBar().validateMenuItemsLater();

  }

  /**
   * Reached from doCloseWindow once no windows remain; sending requestQuit through the root
   * context lets its handler, here quit, end the process.
   */
  public void performLastWindowClosedOperation( Object sender ){
    this.responderContext().rootContext().passMessageFrom(
      "requestQuit", this
    );
  }

  /**
   * Runs on the event thread via run; the realm is registered with the host and responder contexts
   * before applicationDidFinishLaunching is posted, so listeners see a configured application.
   */
  public void prepareToPresentUI(){
    this.hostContext().setApplicationRealm( this );
    this.configureFocusManager();
    this.responderContext().setApplicationResponder( this );
    notificationManager().postNotification(
      new MONotification(
        this, "applicationDidFinishLaunching"
      )
    );
  }

  public void presentUI(){
    MODocFactoryInterface docFactory = this.documentFactory();
    if ( docFactory != null ){
      this.newDocument( this );
    } else {
      this.showAbout( this );
    }
  }

  /**
   * The shared background menu validator is stopped first, then applicationWillTerminate is posted
   * while the realm is still intact, and only then does the superclass terminate.
   */
  public void terminate(){
    MOBackgroundMenuItemValidator.sharedValidator().terminate();
    notificationManager().postNotification(
      new MONotification(
        this, "applicationWillTerminate"
      )
    );
    super.terminate();
  }

  /**
   * The manager is captured now, but the MOFocusTraversalPolicy is installed in a later
   * event-thread task.
   */
  protected void configureFocusManager(){
    final KeyboardFocusManager fMgr =
      KeyboardFocusManager.getCurrentKeyboardFocusManager();
    SwingUtilities.invokeLater(
      new Runnable(){
        public void run(){
          fMgr.setDefaultFocusTraversalPolicy( new MOFocusTraversalPolicy() );
        }
      }
    );
  }

  /**
   * Resolves the window as requestWindowClose does, closes it and announces windowClosed from it.
   * The open-window count is checked even when no window was found; at zero this realm becomes
   * first responder before performLastWindowClosedOperation is sent.
   */
  protected void doCloseWindow( Object sender ){
    Window window = null;
    if ( windowClass.isInstance( sender ) ){
      window = (Window)sender;
    } else {
      window = this.windowManager().frontWindow();
    }
    if ( window != null ){
      windowManager().closeWindow( window );
      this.responderContext().rootContext().passMessageFrom(
        "windowClosed", window
      );
    }
    if ( windowManager().openWindows().length == 0 ){
      this.responderContext().setFirstResponder( this );
      this.responderContext().rootContext().passMessageFrom(
        "performLastWindowClosedOperation", this
      );
    }
  }

  /**
   * Loading is bracketed by begin and end calls on the menu manager; an exception while loading
   * skips the end call.
   */
  protected void loadAppMenus( String resourceName )
  throws MOMenuManagerException, MOPropertyParseException, IOException
  {
    MOMenuManager mManager = this.menuManager();
    mManager.beginLoadMenuProperties();
    mManager.loadMenuPropertiesForObject( this, resourceName );
    mManager.endLoadMenuProperties();
  }

  /**
   * These three failures are printed and swallowed so construction continues, possibly with no
   * menus loaded.
   */
  protected void loadDefaultMenus(){
    try {
      this.loadAppMenus( MOAppRealm.DEFAULT_MENU_PROPERTIES );
    } catch ( MOMenuManagerException mme ){
      mme.printStackTrace();
    } catch ( MOPropertyParseException mppe ){
      mppe.printStackTrace();
    } catch ( IOException ioe ){
      ioe.printStackTrace();
    }
  }

  protected MOWindowManager createWindowManager(){
    return new MOAppWindowManager( this );
  }

  protected MOResponderContext createResponderContext(){
    return new MOResponderContext( "Application Responder" );
  }

  private void _init( MODocFactoryInterface docFactory ){
    this.setDocumentFactory( docFactory );
  }

  private void _deferPrepareToPresentUI(){
    SwingUtilities.invokeLater(
      new Runnable(){
        public void run(){
          MOAppRealm.this.prepareToPresentUI();
        }
      }
    );
  }

  private void _deferPresentUI(){
    SwingUtilities.invokeLater(
      new Runnable(){
        public void run(){
          MOAppRealm.this.presentUI();
        }
      }
    );
  }

  private void _deferPrintDocument(){
    SwingUtilities.invokeLater(
      new Runnable(){
        public void run(){
          // Inside the anonymous Runnable, this refers to the Runnable, and that is what is passed
          // as sender of printDocument.
          MOAppRealm.this.responderContext().rootContext(
          ).passMessageFrom( "printDocument", this );
        }
      }
    );
  }

  private MOUIRealm _frontDoc = null;
  private MODocFactoryInterface _docFactory;
  private String _appName;
  private Image _appIcon;
  private Image _miniIcon;
  /**
   * Count of new-document names handed out; starting at 0 makes the first name unnumbered.
   */
  private int _lastUntitledNum;
  static Class windowClass = classForName("java.awt.Window");
  static Class frameClass = classForName("java.awt.Frame");

  static Class fileSpecifierInterfaceClass = classForName("com.dalnefen.app.MOFileSpecifierInterface");

  /**
   * Turns ClassNotFoundException into NoClassDefFoundError with the original as cause, so a
   * missing class fails static initialization with an error.
   */
  static Class classForName(String className){
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
    }
  }
}
