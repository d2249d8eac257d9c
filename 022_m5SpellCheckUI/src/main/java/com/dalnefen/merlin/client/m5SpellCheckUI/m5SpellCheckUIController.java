package com.dalnefen.merlin.client.m5SpellCheckUI;

import com.dalnefen.app.MOContextualMenuKit;
import com.dalnefen.app.MODialog;
import com.dalnefen.app.MOJMenu;
import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.app.MOSharedJMenuBar;
import com.dalnefen.app.MOStateValidationInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCActiveTextComponentMonitoring;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.merlin.client.views.MOMCEditabilityAuthorityEvent;
import com.dalnefen.merlin.client.views.MOMCEditabilityAuthorityListenerInterface;
import com.dalnefen.merlin.core.MOMCRecordFieldValueDocumentInterface;
import com.dalnefen.views.selection.MOSelectionEvent;
import com.dalnefen.views.selection.MOSelectionListenerInterface;
import com.wintertree.ssce.Lexicon;
import com.wintertree.ssce.PropSpellingSession;
import com.wintertree.ssce.SpellingSession;
import com.wintertree.ssce.StreamTextLexicon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;
import java.util.WeakHashMap;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class m5SpellCheckUIController extends MOMCWindowBasedController
                                    implements MOResponderInterface,
                                               MOMessageValidationInterface,
                                               MOMCSpellCheckResponderMessageConstants,
                                               MOStateValidationInterface
{
    /** The contextual data identifier handed to the contextual menu kit. */
    public static final String CONTEXTUAL_DATA_ID = "text";


    private static SpellingSessionRegistrar _spellingSessionRegistrar;

    private MOMCSpellCheckDialogController _spellDialogController;

    private Object _nextResponder;
    private PropSpellingSession _spellSession;
    private MOMCBackgroundCheckerSupportInterface _bgCheckerSupport;

    private MOSelectionListenerInterface _selectionListener;
    private MOMCFetchedRecordInfo _currentRecInfo;
    private _TextComponentPropertyChangeListener _textCompPropChangeListener;
    private JTextComponent _activeTextComp;
    private MOMCActiveTextComponentMonitoring _textCompMonitoring;
    private MOMCBackgroundCheckerInterface _textFieldBackgroundChecker;
    private MOContextualMenuKit _contextMenuKit;
    private _ContextualMenuAugmentation _contextAugmentation;
    private MOMCSpellCheckPrefsManager _prefsMgr;
    private _EditabilityListener _editabilityListener;

    //------------------------------------------------------------------- init
    /**
     * Constructs a <code>m5SpellCheckUIController</code> object with the
     * specified owning window; also passes an object of the class
     * {@link MOMCBackgroundCheckerSupportInterface MOMCBackgroundCheckerSupportInterface}.
     *
     * @param window  The owning document window
     * for which the operation is to be performed.
     * @param bgCheckerSupport  The object to be used when constructing
     * text components that shall be background-checked
     * for misspellings.
     * @exception Exception when controller can't be initialized
     */
    public m5SpellCheckUIController(MOMCConnectionDocWindow window,
                                    MOMCBackgroundCheckerSupportInterface bgCheckerSupport) throws Exception
    {
        super(window);
        _init(bgCheckerSupport);
    }

    //---------------------------------------------------- getSpellCheckPrefsManager
    /**
     * This controller gets its preferences from a
     * {@link MOMCSpellCheckPrefsManager MOMCSpellCheckPrefsManager}
     * object.  This method can be used to get the
     * {@link MOMCSpellCheckPrefsManager MOMCSpellCheckPrefsManager}
     * object associated with this object.
     * @return The MOMCSpellCheckPrefsManager instance.
     */
    public MOMCSpellCheckPrefsManager getSpellCheckPrefsManager() {
        // This is created lazily on first use. _init depends on it before any other access.
        if (_prefsMgr == null)
            _prefsMgr = new MOMCSpellCheckPrefsManager(connection());
        return _prefsMgr;
    }

    //------------------------------------------- getSpellingSession
    /**
     * This class registry matches each document window to a single spell
     * check session.  <code>getSpellingSession()</code> retrieves
     * that spell check session.
     *
     * @return A PropSpellingSession object.
     * @see com.wintertree.ssce.PropSpellingSession
     */
    public PropSpellingSession getSpellingSession() {
        return _spellSession;
    }

    //------------------------------------------------------ getActiveTextComponent
    /**
     * If a text component under this controller's responsibility
     * is currently focused, it can be determined with this
     * method.
     *
     * @return The text component in focus, or <code>null</code> if
     * no selective component was found.
     */
    public JTextComponent getActiveTextComponent() {
        return _activeTextComp;
    }

    //------------------------------------------------------ setActiveTextComponent
    /**
     * Sets the active text component.  This is usually tracked
     * automatically by this controller, but this method can
     * be used to set it explicitly.
     *
     * @param textComp  The text component to become active.  A
     * <code>null</code> value is ignored.
     */
    public void setActiveTextComponent( JTextComponent textComp ) {
        if (textComp != null) {
            _setActiveTextComponentImpl( textComp );
        }
    }

    //--------------------------------------------- checkSpellingInComponent
    /**
     * Initiates "interactive" spell checking for the values in
     * a specific text component.  This opens the spell checking
     * dialog window.
     *
     * @param checkComp  The text component to check for spelling
     * errors.
     */
    public void checkSpellingInComponent( JTextComponent checkComp ) {
        if (checkComp != null) {
            // Disposes any dialog still open from an earlier check, so at most one spell check
            // dialog exists per controller.
            setSpellDialogController( null );
            PropSpellingSession session = getSpellingSession();
            // The option value is read from the session and handed to the parser as is. A
            // component outside a root pane, or one whose root pane is not directly inside a
            // Frame, gets no dialog; any previous dialog has already been disposed by then.
            JTextComponentWordParser parser = new JTextComponentWordParser( checkComp, session.getOption( 4096 ), true );
            JRootPane rootPane = checkComp.getRootPane();
            if (rootPane == null)
                return;
            Container parent = rootPane.getParent();
            if (!Frame.class.isInstance( parent ))
                return;
            MODialog dialog = createDialog(( Frame) parent);
            MOMCSpellCheckDialogController spellDialog = new MOMCMacSpellCheckDialogController( uiRealm(),
                                                                                                dialog,
                                                                                                session,
                                                                                                parser,
                                                                                                session.getComparator(),
                                                                                                session.getUserLexicons() );
            spellDialog.minSuggestDepth = session.getMinSuggestDepth();
            spellDialog.setVisible( true );
            // The new dialog is recorded only after it is shown, so the next check or terminate()
            // can dispose it.
            setSpellDialogController( spellDialog );
        }
    }

    //------------------------------------------ shouldCheckSpellingInBackground
    /**
     * The DalneFen Client supports background spell checking.
     * This controller gets its preferences from
     * the {@link MOMCSpellCheckPrefsManager MOMCSpellCheckPrefsManager}
     * object; the one associated with this
     * object can be gotten with
     * {@link #getSpellCheckPrefsManager getSpellCheckPrefsManager()}.
     * This method provides a quick way to determine if the current
     * preferences are set for background spell-checking.
     * @return <code>true</code> if spell checking is enabled in the background.
     */
    public boolean shouldCheckSpellingInBackground() {
        return getSpellCheckPrefsManager().shouldCheckSpellingInBackground();
    }

    /**
     * Determines if the spell checking is enabled for this window/component
     * as well as in the background.
     * @param textComp The current text component being edited.
     * @return True if spell checking in the background is enabled.
     */
    public boolean shouldCheckSpellingInBackgroundForComponent(JTextComponent textComp) {
        // The result is true only when the background preference is on and the component's
        // document, if it is a record field document, permits writes from this controller.
        boolean       retVal;
        
        retVal = shouldCheckSpellingInBackground();
        
        // A record field document may refuse writes from this controller;
        // such components are not background-checked.

        if (textComp != null) {
            Document doc = textComp.getDocument();
            if (doc instanceof MOMCRecordFieldValueDocumentInterface)
                if (!((MOMCRecordFieldValueDocumentInterface) doc).isWritePermittedForObject(this))
                    retVal = false;
        }
        return retVal;
    }
    

    //----------------------------------------------- setShouldCheckSpellingInBackground
    /**
     * The DalneFen Client supports background spell checking.
     * This sets whether the background checking should be done.
     *
     * @param flag  <code>true</code> to turn on background checking,
     * <code>false</code> to turn it off.
     * @see #shouldCheckSpellingInBackground
     */
    public void setShouldCheckSpellingInBackground( boolean flag ) {
        // The old checker is removed while the preference still says "on", and a new one is
        // activated only after the preference is stored. This order matters because
        // shouldCheckSpellingInBackgroundForComponent reads the stored preference.
        boolean isBackgroundChecking = getSpellCheckPrefsManager().shouldCheckSpellingInBackground();
        // Setting the current value again does nothing, so no checker is rebuilt needlessly.
        if (flag != isBackgroundChecking) {
            if (isBackgroundChecking)
                deactivateBackgroundCheckerForComponent( getActiveTextComponent() );
            getSpellCheckPrefsManager().setShouldCheckSpellingInBackground( flag );
            if (flag) {
                JTextComponent textComp = getActiveTextComponent();
                if (shouldCheckSpellingInBackgroundForComponent(textComp))
                    activateBackgroundCheckerForComponent( textComp );
            }
        }
    }

    //--------------------------------------------------------- validateMessage
    /**
     * Implements the
     * {@link com.dalnefen.app.MOMessageValidationInterface
     *        MOMessageValidationInterface}
     * message check for the controller.
     * The spelling messages are only active (true returned) if
     * the {@link #getActiveTextComponent getActiveTextComponent()}
     * method returns a non-<code>null</code> text component and
     * editing is enabled in the window.
     *
     * @param message  The message to check.
     * @return A <code>true</code> result if the message is acceptable,
     * or <code>false</code> otherwise.
     */
    public boolean validateMessage( String message ) {
        boolean retVal = true;
        
        if (("checkSpelling".equals( message )) ||
             ("toggleCheckSpellingInBackground".equals( message )))
        {
            // Both spelling commands are disabled when no component is active or the window is not
            // editable. All other messages are left enabled.
            retVal = (getActiveTextComponent() != null) && getWindowController().isEditingEnabled();
        }
        return retVal;
    }

    //---------------------------------------------------------- validateState
    /**
     * Implements the
     * {@link com.dalnefen.app.MOStateValidationInterface
     *        MOStateValidationInterface}
     * for the controller.  This causes the menu item to be
     * checked/unchecked according to the preferences value.
     *
     * @param sender  The item being validated.
     * @return A <code>true</code> result indicates that the item
     * was "supported" by the controller, regardless of whether
     * it is actually checked or not; a <code>false</code> is
     * returned if the item is not recognized.
     * @see #validateMessage
     */
    public boolean validateState( Object sender ) {
        boolean retVal = false;
        if (JCheckBoxMenuItem.class.isInstance( sender )) {
            String message = MOResponderAction.getMessageForSender( sender );
            if (message != null) {
                // Only the background toggle is reported as supported. Any other checkbox item
                // with a message falls through to false.
                retVal = true;
                if (message.equals("toggleCheckSpellingInBackground"))
                    ((JCheckBoxMenuItem) sender).setSelected( shouldCheckSpellingInBackground() );
                else
                    retVal = false;
            }
        }
        return retVal;
    }

    //---------------------------------------------------------- checkSpelling
    /**
     * Implements the spell-checking menu item handler of this
     * controller.  Calls
     * {@link #checkSpellingInComponent checkSpellingInComponent(JTextComponent)}.
     *
     * @param sender  (ignored)
     */
    public void checkSpelling( Object sender ) {
        checkSpellingInComponent( getActiveTextComponent() );
    }

    //---------------------------------- toggleCheckSpellingInBackground
    /**
     * Implements the background spell-checking menu item handler
     * of this controller.
     *
     * @param sender  (ignored)
     */
    public void toggleCheckSpellingInBackground( Object sender ) {
        setShouldCheckSpellingInBackground( !shouldCheckSpellingInBackground() );
    }

    //---------------------------------------------------------- nextResponder
    /**
     * Implements the
     * {@link com.dalnefen.app.MOResponderInterface
     *        MOResponderInterface}
     * method for the controller.
     * Returns the current next responder.
     *
     * @return The next responder.
     */
    public Object nextResponder() {
        return _nextResponder;
    }

    //------------------------------------------------------ setNextResponder
    /**
     * Implements the
     * {@link com.dalnefen.app.MOResponderInterface
     *       MOResponderInterface}
     * for the controller.
     * Sets the controller's next responder.
     *
     * @param responder  The new next responder.
     */
    public void setNextResponder( Object responder ) {
        _nextResponder = responder;
    }

    //----------------------------------------------------------- terminate
    /**
     * Implementation of the typical termination needs for a controller.
     */
    public void terminate() {
        // Teardown runs roughly in reverse of _init. Listeners and the checker are removed before
        // the session is released, so no callback touches a released session. super.terminate()
        // comes last.
        selectionManager().removeSelectionListener( _selectionListener );
        deactivateBackgroundCheckerForComponent( getActiveTextComponent() );
        setSpellDialogController( null );
        // Releasing may store the session's properties and dictionary if this was the last window
        // sharing it.
        getSpellingSessionRegistrar().releaseSpellingSessionForDocument( getSpellingSession(),
                                                                         getWindowController(),
                                                                         getSpellCheckPrefsManager() );
        getWindowController().removeEditabilityListener( _editabilityListener );
        connectionDocWindow().removeResponder( this );
        // After this the monitor field is null, so terminate() must not be called twice.
        _textCompMonitoring.terminate();
        _textCompMonitoring = null;
        super.terminate();
    }


    //------------------------------------------------------ _init
    /**
     * To keep the constructors tidy, an _init method is provided.
     */
    private void _init(MOMCBackgroundCheckerSupportInterface bgCheckerSupport) {
        _bgCheckerSupport = bgCheckerSupport;
        _selectionListener = new _SelectionListener();
        _textCompPropChangeListener = new _TextComponentPropertyChangeListener( this );
        _editabilityListener = new _EditabilityListener();
        // The editability listener is registered before the session is fetched. The session lookup
        // uses this window controller as its registry key.
        getWindowController().addEditabilityListener( _editabilityListener );
        _spellSession = getSpellingSessionRegistrar().getSessionForDocument( getWindowController(),
                getSpellCheckPrefsManager() );

        _textCompMonitoring = new _ActiveTextComponentMonitor( uiRealm() );
        
        // This registers as a responder so the menu messages checkSpelling and
        // toggleCheckSpellingInBackground reach this controller.
        connectionDocWindow().addResponder( this );  // MOResponderInterface
        selectionManager().addSelectionListener( _selectionListener );
    }

    //------------------------------------------------------------------- getSpellingSessionRegistrar
    /**
     * This class registry matches each document window to a single spell
     * check session.  <code>getSpellingSessionRegistrar()</code> retrieves
     * the class that keeps track of the session window registration.
     *
     * @return A SpellingSessionRegistrar object.
     */
    protected static synchronized SpellingSessionRegistrar getSpellingSessionRegistrar() {
        // This is a lazily created, class-wide registrar. It is synchronized so that two windows
        // opening at once cannot create two registrars and lose the session sharing.
        if (_spellingSessionRegistrar == null)
            _spellingSessionRegistrar = new SpellingSessionRegistrar();
        return _spellingSessionRegistrar;
    }

    //------------------------------------------------------ activateBackgroundCheckerForComponent
    /**
     * Activates the background checking for the specified text
     * component.
     * If a background checker is already in place for this text
     * component, it will be replaced.
     *
     * @param comp  The text component to activate for background
     * checking.  A <code>null</code> component, or a window that
     * doesn't allow editing, results in the method doing nothing.
     */
    protected void activateBackgroundCheckerForComponent( JTextComponent comp )
    {
        MOMCDatabaseViewWindowControllerInterface winController = getWindowController();
        // A missing component or window controller, or a window that is not editable, leaves any
        // existing checker untouched.
        if (comp == null || winController == null || !winController.isEditingEnabled())
            return;
        // The controller keeps only one checker and one menu kit in its fields. Any previous ones
        // must be disposed first, or they would be leaked with their listeners still attached.
        deactivateBackgroundCheckerForComponent( comp );
        _textFieldBackgroundChecker = _bgCheckerSupport.createBackgroundCheckerForComponent( comp,
                                                                                            getSpellingSession() );
        _textFieldBackgroundChecker.setZigZagColor( new Color( 255, 73, 56 ) );
        // The whole text is checked once right away, so existing misspellings are underlined
        // before the user types anything.
        _textFieldBackgroundChecker.recheckAll();
        _contextMenuKit = new MOContextualMenuKit(uiRealm(), comp, CONTEXTUAL_DATA_ID);
        _contextAugmentation = new _ContextualMenuAugmentation(uiRealm(), _textFieldBackgroundChecker);
        _contextMenuKit.setMenuAugmentationSource(_contextAugmentation);
        // The augmentation must also listen for mouse presses, so it can fill its items before the
        // contextual menu kit asks for them.
        comp.addMouseListener(_contextAugmentation);
    }

    //------------------------------------------------------ createDialog
    /**
     * Factory for the dialog window.
     */
    protected MODialog createDialog( Frame parent ) {
        MODialog retVal = uiRealm().windowManager().newDialogForOwner( parent );
        retVal.setName( "SpellCheckDialog" );
        Rectangle b = parent.getBounds();
        // The dialog's top-left is placed at the parent's left edge and halfway down it. For
        // example, parent bounds y=100, height=600 give a dialog y of 400.
        b.y = b.y + (b.height / 2);
        retVal.setLocation( b.x, b.y );
        retVal.setUIRealm(uiRealm());
        
        return retVal;
    }

    //------------------------------------------------------ deactivateBackgroundCheckerForComponent
    /**
     * Deactivates the background checking for the specified
     * text component.
     *
     * @param comp  The text component to deactivate from background
     * checking.
     */
    protected void deactivateBackgroundCheckerForComponent( JTextComponent comp )
    {
        // The comp argument is not consulted. Whatever checker and menu kit are currently
        // installed are removed, regardless of which component they belong to.
        if (_contextMenuKit != null) {
            // The mouse listener is detached from the component the kit was built on before the
            // kit is disposed. Otherwise the component would keep calling into a stale
            // augmentation.
            _contextMenuKit.getComponent().removeMouseListener(_contextAugmentation);
            
            _contextMenuKit.setMenuAugmentationSource(null);
            _contextMenuKit.dispose();
            _contextMenuKit = null;
            _contextAugmentation = null;
        } // if context menu kit
        
        if (_textFieldBackgroundChecker != null) {
            _textFieldBackgroundChecker.dispose();
            _textFieldBackgroundChecker = null;
        }
    }


    //------------------------------------------------------ setCurrentRecordInfo
    /**
     * Informs this controller which
     * {@link com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo MOMCFetchedRecordInfo}
     * object is currently selected for the window.
     *
     * @param recInfo  The newly-current fetched record info object.
     */
    protected void setCurrentRecordInfo( MOMCFetchedRecordInfo recInfo ) {
        // A record that is equal to the current one changes nothing. A null record tears down the
        // checker and leaves it off until a non-null record is selected.
        if (_currentRecInfo == null || !_currentRecInfo.equals( recInfo )) {
            if (_currentRecInfo != null)
                deactivateBackgroundCheckerForComponent( getActiveTextComponent() );
            _currentRecInfo = recInfo;
            if (recInfo != null) {
                JTextComponent textComp = getActiveTextComponent();
                if (shouldCheckSpellingInBackgroundForComponent(textComp))
                    activateBackgroundCheckerForComponent( textComp );
            }
        }
    }

    //------------------------------------------------------ setSpellDialogController
    /**
     * Sets the controller for spell check dialog to use, if any.
     * @param controller The new controller.  If it is a new controller, the old one is disposed.
     */
    protected void setSpellDialogController(MOMCSpellCheckDialogController controller) {
        if (controller != _spellDialogController) {
            if (_spellDialogController != null)
                _spellDialogController.dispose();
            _spellDialogController = controller;
        }
    }

    //------------------------------------------------------ validateMenuItems
    /**
     * Validates the items in the spelling menu.
     */
    protected void validateMenuItems() {
        MOSharedJMenuBar mBar = uiRealm().menuManager().sharedMenuBar();
        MOJMenu menu = (MOJMenu) mBar.getMenuWithName("edit");
        if (menu != null) {
            MOJMenu spellingMenu = (MOJMenu) menu.getMenuItemWithName("spellingmenu");
            if (spellingMenu != null)
                spellingMenu.validateMenuItem();
        }
    }

    //--------------------------------------------- _setActiveTextComponentImpl
    /**
     * Sets the active text component implementation.  All settings
     * to the active text component go through one place.
     */
    private void _setActiveTextComponentImpl( JTextComponent textComp ) {
        // The old component loses both its property listener and its checker before the new one is
        // set. This way only one component is ever watched.
        if (_activeTextComp != null) {
            _activeTextComp.removePropertyChangeListener(_textCompPropChangeListener);
            deactivateBackgroundCheckerForComponent(_activeTextComp);
        }
        _activeTextComp = textComp;
        // A null component clears the active component and leaves no checker running.
        if (textComp != null) {
            textComp.addPropertyChangeListener( _textCompPropChangeListener );
            if (shouldCheckSpellingInBackgroundForComponent(textComp))
                activateBackgroundCheckerForComponent( textComp );
        }
    }

    //------------------------------------------------------- _TextComponentPropertyChangeListener
    /**
     * This keeps track of the JTextComponent property changes, and fields
     * notifications that the text component's document has changed, so that
     * the component's background checker is set up again.
     */
    private static class _TextComponentPropertyChangeListener implements PropertyChangeListener {
        private WeakReference _controllerRef;

        //---------------------------------------------- constructor
        public _TextComponentPropertyChangeListener( m5SpellCheckUIController controller ) {
            _controllerRef = new WeakReference( controller );
        }

        //---------------------------------------------- getSpellCheckController
        /**
         * In order to minimize garbage hoarding, the WeakReference to the
         * controller may have been set free by the gc.
         */
        public m5SpellCheckUIController getSpellCheckController() {
            if (_controllerRef != null)
                return (m5SpellCheckUIController) _controllerRef.get();
            else
                return null;
        }

        //---------------------------------------------- propertyChange
        /**
         * Implementation of the PropertyChangeListener interface.
         */
        public void propertyChange( PropertyChangeEvent pe ) {
            m5SpellCheckUIController controller = getSpellCheckController();
            // The listener holds the controller only weakly. Once the controller has been
            // collected, the listener removes itself from the component that fired, so stale
            // listeners do not pile up on long-lived components.
            if (controller == null) {
                ((JComponent) pe.getSource()).removePropertyChangeListener( this );
                return;
            }

            String propName = pe.getPropertyName();
            // When the component swaps its document, the background checker is still attached to
            // the old one. Clearing and then re-setting the same component tears down the old
            // listener and checker and builds a new checker on the new document.
            if (propName.equalsIgnoreCase( "document" )) {
                JTextComponent curTextComp = controller.getActiveTextComponent();
                // This must pass null first. Setting the same component twice without the null
                // would also work, but the null step makes the teardown explicit before
                // curTextComp is registered again.
                controller._setActiveTextComponentImpl( null );
                controller._setActiveTextComponentImpl( curTextComp );
            }
        }
    }

    /**
     * Private implementation of MOSelectionListenerInterface.
     */
    private class _SelectionListener
                    implements MOSelectionListenerInterface
    {
        //------------------------------------------------ componentSelectionDidUpdate
        /**
         * Callback from the MOSelectionManager object.
         */
        public void componentSelectionDidUpdate( MOSelectionEvent se ) {
            //Nothing to do here.
        }

        //------------------------------------------------ componentWasDeselected
        /**
         * Callback from the MOSelectionManager object.
         */
        public void componentWasDeselected( MOSelectionEvent se ) {
            _updateCurrentlySelectedItem( se );
        }

        //------------------------------------------------ componentWasSelected
        /**
         * Callback from the MOSelectionManager object.
         */
        public void componentWasSelected( MOSelectionEvent se ) {
            _updateCurrentlySelectedItem( se );
        }

        //------------------------------------------------ _updateCurrentlySelectedItem
        /**
         * Common code to notify the spell UI of the current record info.
         * If there is none, it notifies the controller of that, as well.
         */
        private void _updateCurrentlySelectedItem( MOSelectionEvent se ) {
            setCurrentRecordInfo( selectionManager().selectedRecordInfo() );
        }
    }

    private class _EditabilityListener
                    implements MOMCEditabilityAuthorityListenerInterface
    {
        public void editabilityDidChange(MOMCEditabilityAuthorityEvent e) {
            // Menu items are revalidated first, because the spelling commands depend on whether
            // editing is enabled.
            validateMenuItems();
            final JTextComponent textComp = getActiveTextComponent();
            // Losing editability always drops the checker. Gaining it re-creates one only when the
            // preference and the document allow it.
            if (getWindowController().isEditingEnabled() && shouldCheckSpellingInBackgroundForComponent(textComp))
                activateBackgroundCheckerForComponent(textComp);
            else
                deactivateBackgroundCheckerForComponent(textComp);
        }
    }

    /**
     * Implements the ability for the contextual menu kit to provide spell
     * check items to the mouse-was-clicked event.
     */
    private static class _ContextualMenuAugmentation extends MOContextualMenuKit.CustomContextualMenuInfo
                                                    implements MOContextualMenuKit.ContextualMenuAugmentation,
                                                               MouseListener
    {
        public _ContextualMenuAugmentation( final MOUIRealm uiRealm, MOMCBackgroundCheckerInterface bgChecker ) {
            // Construct a trivial CustomContextualMenuInfo
            super( null, -1 );
            _bgChecker = bgChecker;
            _uiRealm = uiRealm;
        }

        //-------------------------------------------------- getCustomContextMenuInfo
        public MOContextualMenuKit.CustomContextualMenuInfo getCustomContextualMenuInfo() {
            return this;
        }

        public Component[] getCustomMenuComponents() {
            return _contextItems;
        }

        //--------------------------------------------------- MouseListener implementation
        public void mouseClicked(MouseEvent me)  {}  // empty body
        public void mouseEntered(MouseEvent me)  {} // empty body
        public void mouseExited(MouseEvent me)   {} // empty body
        public void mouseReleased(MouseEvent me) {} // empty body

        public void mousePressed( MouseEvent me ) {
            // Update the "Learn" contextual items.
            // The components they're in will be copied to the component,
            // then removed from its original contextual menu.
            if (MOContextualMenuKit.isContextualMenuTrigger( me ))
                _setupContentualMenuItems( me );
        }

        //--------------------------------------------------- localize
        /**
         * A shortcut to localizing...
         */
        protected String localize( final String str ) {
            return _uiRealm.localizer().localize( this, str );
        }

        //--------------------------------------------------- _setupContentualMenuItems
        private void _setupContentualMenuItems( MouseEvent me )
        {
            Point loc = me.getPoint();
            // Outside a misspelled word, the menu gets no spelling items at all.
            if (_bgChecker.isInMisspelledWord( loc )) {
                _bgChecker.fillPopupMenu( _popupMenu,
                                          loc.x,
                                          loc.y,
                                          8, // suggestions
                                          localize("Learn"),
                                          localize("Learn"),
                                          localize("No Guesses") );
                // The checker fills a private popup only as a container. Its children are
                // captured, and then the popup is emptied, so the items can be added to the real
                // contextual menu without still belonging to this popup.
                _contextItems = _popupMenu.getComponents();
                _popupMenu.removeAll();
            }
            else
                _contextItems = EMPTY_CONTEXT_ARRAY;
        }

        //--------------------------------------------------- Fields
        private static final Component[] EMPTY_CONTEXT_ARRAY = new Component[0];

        private Component[]                     _contextItems = EMPTY_CONTEXT_ARRAY;
        private MOMCBackgroundCheckerInterface     _bgChecker;
        private JPopupMenu                      _popupMenu = new JPopupMenu();
        private MOUIRealm _uiRealm;

    }

    //------------------------------------------------------- _ActiveTextComponentMonitor
    /**
     * This is a convenience forwarder for the MOMCActiveTextComponentMonitoring class
     * that forwards to the controller the "setActiveTextComponent" messages.
     */
    private class _ActiveTextComponentMonitor extends MOMCActiveTextComponentMonitoring {
        private WeakReference _lastCompRef;

        public _ActiveTextComponentMonitor(final MOUIRealm uiRealm) {
            super(uiRealm);
        }

        public void setActiveTextComponent( JTextComponent comp ) {
            JTextComponent curComp = getActiveTextComponent();
            super.setActiveTextComponent( comp );
            // This only reacts when focus moves to a different, non-null component. Losing focus
            // (null) keeps the controller's current component.
            if (curComp != comp && comp != null) {
                JTextComponent lastComp = null;
                if (_lastCompRef != null)
                    lastComp = (JTextComponent) _lastCompRef.get();
                // Single-line text fields are not spell checked.
                if (JTextField.class.isInstance( comp ))
                    comp = null;
                m5SpellCheckUIController.this.setActiveTextComponent( comp );
                // This keeps only a weak link to the last forwarded component, so it does not keep
                // a closed window's text area alive.
                if (comp != null)
                    _lastCompRef = new WeakReference( comp );
                else
                    _lastCompRef = null;
            }
        }
    }

    //****************************************************
    /**
     * Class registry that keeps one spell check session per window and
     * shares a session between windows connected to the same server.
     */
    protected static class SpellingSessionRegistrar {
        private WeakHashMap _sessionsByConnection = new WeakHashMap();

        //------------------------------------------------------- SpellingSessionRegistrar
        /**
         * Instantiates an empty registrar.
         */
        public SpellingSessionRegistrar() {
            // Method intentionally left empty...
        }

        //--------------------------------------------------------- createSpellingSession
        /**
         * Creates a fresh PropSpellingSession object from the spell check
         * properties stored through the
         * {@link MOMCSpellCheckPrefsManager MOMCSpellCheckPrefsManager}
         * object (or from the bundled defaults if none are stored), and
         * registers it for the window.
         *
         * @param winController  The database view; owning window for which the operation is to be performed
         * @param prefsMgr  The spell check preferences manager object.
         * @return The spell check session object for the window.
         */
        public PropSpellingSession createSpellingSession( MOMCDatabaseViewWindowControllerInterface winController,
                                                          MOMCSpellCheckPrefsManager prefsMgr )
        {
            PropSpellingSession session = null;
            Properties sessionProps = prefsMgr.loadSpellingSessionProperties();
            // Stored preferences win. The bundled defaults file is read only when nothing has been
            // stored.
            if (sessionProps == null) {
                try {
                    // The Properties object is created before load, so if reading fails with an
                    // IOException, sessionProps is still non-null. The session is then built from
                    // whatever was loaded, possibly nothing.
                    sessionProps = new Properties();
                    sessionProps.load( getClass().getResourceAsStream( "spellCheckDefaults.properties" ) );
                } catch( IOException ioe ) {
                    ioe.printStackTrace();
                } // catch
            } // if sessionProps
            if (sessionProps != null) {
                session = new PropSpellingSession( sessionProps );
                // The user dictionary is installed as the session's temp lexicon. This is the same
                // lexicon that deleteSpellingSessionForDocument later stores back.
                session.setTempLexicon( prefsMgr.loadUserDictionary() );
            } // if sessionProps
            // Registration happens here, so getSessionForDocument does not need to put newly
            // created sessions itself.
            if (session != null)
                _sessionsByConnection.put( winController, session );
            return session;
        }

        //--------------------------------------------------------- deleteSpellingSessionForDocument
        /**
         * When the last window using a SpellingSession has released it,
         * the session's properties and user dictionary are stored
         * through the preferences manager.
         *
         * @param session  The session object to marked for deletion.
         * @param winController  The database view
         * for which the operation is to be performed; owning window.
         * @param prefsMgr  The spell check preferences manager object.
         */
        public void deleteSpellingSessionForDocument( PropSpellingSession session,
                                                      MOMCDatabaseViewWindowControllerInterface winController,
                                                      MOMCSpellCheckPrefsManager prefsMgr ) {
            // A null session or window is skipped silently. Store failures are printed and
            // swallowed, so termination always continues.
            if (session != null && winController != null) {
                try {
                    prefsMgr.storeSpellingSessionProperties( session.getProperties() );
                    // The cast assumes the temp lexicon set in createSpellingSession is a
                    // StreamTextLexicon. A different type ends in the catch below.
                    prefsMgr.storeUserDictionary( (StreamTextLexicon) session.getTempLexicon() );
                } catch( Exception e ) {
                    e.printStackTrace();
                } // catch
            } // if session
        }

        //--------------------------------------------------------- getSessionForDocument
        /**
         * Provides the SpellingSession object for a window.  If the window
         * has none registered, the session of another window connected to
         * the same server is shared; otherwise a new session is created.
         *
         * @param winController  The database view; owning window for which the operation is to be performed
         * @param prefsMgr  The spell check preferences manager object.
         * @return The spell check session object for the window.
         */
        public PropSpellingSession getSessionForDocument( MOMCDatabaseViewWindowControllerInterface winController,
                                                          MOMCSpellCheckPrefsManager prefsMgr )
        {
            // Keys are window controllers in a WeakHashMap, so an entry disappears once its
            // controller is no longer reachable, even if release was never called.
            PropSpellingSession session = (PropSpellingSession) _sessionsByConnection.get( winController );
            if (session == null)
                for (Iterator connIter = _sessionsByConnection.keySet().iterator(); connIter.hasNext(); ) {
                    MOMCDatabaseViewWindowControllerInterface thisController = (MOMCDatabaseViewWindowControllerInterface) connIter.next();
                    if (thisController.connection().isConnectedToSameServer( winController.connection() )) {
                        session = (PropSpellingSession) _sessionsByConnection.get( thisController );
                        // Putting into the map while iterating its key set is safe only because
                        // the loop breaks immediately afterwards.
                        _sessionsByConnection.put( winController, session );
                        break;
                    } // if
                } // for
            // This is reached only when no window on the same server has a session, so sessions
            // are created once per server, not once per window.
            if (session == null)
                session = createSpellingSession( winController, prefsMgr );
            return session;
        }

        //--------------------------------------------------------- releaseSpellingSessionForDocument
        /**
         * When a controller is terminated, it must deregister its
         * SpellingSession object with the class registry.
         *
         * @param session  The session object to release.
         * @param winController  The database view
         * for which the operation is to be performed.  A
         * <code>null</code> value is ignored.
         * @param prefsMgr  The spell check preferences manager object.
         */
        public void releaseSpellingSessionForDocument( PropSpellingSession session,
                                                       MOMCDatabaseViewWindowControllerInterface winController,
                                                       MOMCSpellCheckPrefsManager prefsMgr )
        {
            if (winController != null) {
                boolean isRemaining = false;
                // This removes this window's entry first, then looks for the same session object
                // (identity, not equals) under any other window. The session is saved only when no
                // other window still shares it.
                _sessionsByConnection.remove( winController );
                for (Iterator valueIter = _sessionsByConnection.values().iterator(); valueIter.hasNext();) {
                    SpellingSession nextSession = (SpellingSession) valueIter.next();
                    if (nextSession == session) {
                        isRemaining = true;
                        break;
                    } // if
                } // for
                // With two windows on one server, closing the first saves nothing and closing the
                // second stores the properties and user dictionary.
                if (!isRemaining)
                    deleteSpellingSessionForDocument( session, winController, prefsMgr );
            } // if winController
        }

        //--------------------------------------------------------- _addUserLexicon
        /**
         * Support routine to add "user lexicon" objects to the session.
         */
        private void _addUserLexicon( SpellingSession session, StreamTextLexicon userLexicon ) {
            if (userLexicon != null) {
                Lexicon[] lexs = session.getLexicons();
                ArrayList list = new ArrayList( lexs.length + 1 );
                list.addAll( Arrays.asList(lexs) );
                list.add( userLexicon );
                // The user lexicon is appended after the existing ones, which keeps their order
                // intact.
                session.setLexicons( (Lexicon[]) list.toArray( new Lexicon[ list.size() ] ) );
            }
        }

        //--------------------------------------------------------- _getUserDictionaryFromSession
        /**
         * Support routine to retrieve the embedded temporary lexicon from the session.  If
         * the session contains no such temp lexicon, this returns <code>null</code>.
         * Since multiple "StreamTextLexicon" objects may exist, this routine searches for the
         * occurrance of a StreamTextLexicon object "closest" to the end of the array.
         */
        private StreamTextLexicon _getUserDictionaryFromSession( SpellingSession session ) {
            StreamTextLexicon retVal = null;
            Lexicon[] lexs = session.getLexicons();
            for (int i = lexs.length - 1; i >= 0; --i) {
                Lexicon lex = lexs[i];
                // This requires an exact class match, so subclasses of StreamTextLexicon are
                // skipped. Searching from the end returns the last such lexicon.
                if (lex.getClass() == StreamTextLexicon.class) {
                    retVal = (StreamTextLexicon) lex;
                    break;
                } // if
            }
            return retVal;
        }
    }

}
