/*
 * A Swing tree of saved searches that supplies its own transfer handler and leaf icon, and turns
 * selection activation into responder-chain messages. Alt-activation sends "openQueryInNewWindow"
 * and plain activation sends "activateSavedQuery". Each tooltip gets a login-search prefix when
 * the highlight specifier picks that node. The specifier is taken from whichever
 * MOMCQueriesHighlighterTreeCellRenderer is installed through setCellRenderer. Construction sets
 * the handler and the contextual menu kit first, and only then lets the superclass initialize.
 */
package com.dalnefen.merlin.client.m5SavedSearchUI;

import com.dalnefen.app.MOContextualMenuKit;
import com.dalnefen.app.MOFirstResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsNode;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsTree;

import java.awt.Component;
import java.awt.event.InputEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * Queries-specific concrete implementation of the collections tree used in the
 * Merlin Client.
 */
public class MOMCQueriesEditorTree extends MOMCAbstractCollectionsTree implements MOMCSavedSearchResponderMessageConstants
{

    /**
     * These texts are used as keys for the realm localizer, in the menu items and in the tooltip
     * prefix.
     */
    public static final String LOGIN_QUERY_TEXT         = "Login search";
    public static final String CLEAR_QUERY_TEXT         = "Forget Login Search";
    public static final String MAKE_LOGIN_QUERY_TEXT    = "Set As Login Search";
    public static final String OPEN_IN_NEW_WINDOW_TEXT  = "Open Search In New Window";
    public static final String REFRESH_QUERIES_TEXT     = "Refresh List";

    /**
     *  Supplies the query-specific items of the tree's contextual menu.
     */

    public static class _ContextualMenuAugmentation implements MOContextualMenuKit.ContextualMenuAugmentation
    {
        private MOUIRealm _uiRealm;           
        private MOContextualMenuKit.CustomContextualMenuInfo _info;


        public _ContextualMenuAugmentation(MOUIRealm uiRealm)
        {
            _uiRealm = uiRealm;
        }

        public MOContextualMenuKit.CustomContextualMenuInfo getCustomContextualMenuInfo()
        {
            // The menu items are built on the first call and cached, so every later call returns
            // the same components and actions.
            if (_info == null) {

                String openInNewWindowName = _uiRealm.localizer().localize(this, OPEN_IN_NEW_WINDOW_TEXT);
                // Each item is a first-responder action whose message name matches a public method
                // on MOMCQueriesEditorController, such as openQueryInNewWindow or setLoginQueryID.
                Action openInNewWindowAction = new MOFirstResponderAction(openInNewWindowName,
                                                                          "openQueryInNewWindow",
                                                                          _uiRealm.responderContext());
                JMenuItem openInNewWindowItem = new JMenuItem(openInNewWindowAction);

                String clearLoginName = _uiRealm.localizer().localize(this, CLEAR_QUERY_TEXT);
                Action clearLoginQueryAction = new MOFirstResponderAction(clearLoginName,
                                                                          "clearLoginQuery",
                                                                          _uiRealm.responderContext());
                JMenuItem clearLoginQueryItem = new JMenuItem(clearLoginQueryAction);

                String makeLoginName = _uiRealm.localizer().localize(this, MAKE_LOGIN_QUERY_TEXT);
                Action makeLoginQueryAction = new MOFirstResponderAction(makeLoginName,
                                                                         "setLoginQueryID",
                                                                         _uiRealm.responderContext());
                JMenuItem makeLoginQueryItem = new JMenuItem(makeLoginQueryAction);

                String refreshText = _uiRealm.localizer().localize(this, REFRESH_QUERIES_TEXT);
                Action refreshQueriesAction = new MOFirstResponderAction(refreshText,
                                                                         "refreshQueries",
                                                                         _uiRealm.responderContext());
                JMenuItem refreshQueriesItem = new JMenuItem(refreshQueriesAction);

                // The display order here is open, set login, forget login, refresh, which is not
                // the order the items were created in.
                _info = new MOContextualMenuKit.CustomContextualMenuInfo(new Component[] { openInNewWindowItem,
                                                                                           makeLoginQueryItem,
                                                                                           clearLoginQueryItem,
                                                                                           refreshQueriesItem },
                                                                         -1);
            }
            return _info;
        }

    }

    /**
     * Stays false while the superclass constructor runs, so any initialize() call made then does
     * nothing until _init sets it.
     */
    private boolean                  _isInitialized;
    private MOMCQueriesTransferHandler     _xferHandler;
    private String                   _loginQueryLocalized;
    private MOContextualMenuKit      _contextKit;

    /**
     * Stays null until a highlighter renderer is set, and while it is null tooltips get no
     * login-search prefix.
     */
    private MOMCQueriesHighlighterTreeCellRenderer.HighlightSpecifier _highlightSpecifier;

    /**
     *  Constructor
     *
     */
    public MOMCQueriesEditorTree(MOUIRealm                  uiRealm,
                                 MOMCQueriesTransferHandler xferHandler)
    {
        super(uiRealm);
        _init(xferHandler);
    }

    //
    //  -+- Overrides -+- 
    //

    public TransferHandler createTransferHandler()
    {
        return _xferHandler;
    }

    public void configureCellRendererIcons( TreeCellRenderer treeCellRenderer )
    {
        // Only a DefaultTreeCellRenderer gets the stored-query leaf icon; other renderers are left
        // untouched.
        if (DefaultTreeCellRenderer.class.isInstance(treeCellRenderer)) {
            DefaultTreeCellRenderer dr = (DefaultTreeCellRenderer)treeCellRenderer;
            dr.setLeafIcon(new ImageIcon(uiRealm().resourceManager().getImageResourceWithName(this,"StoredQueryIcon")));
        }
    }

    public void activateSelection(Object sender)
    {
        boolean useAlternate = false;
        // Only an InputEvent sender can ask for the alternate path. For example, a double-click
        // with Alt held sets the ALT_DOWN_MASK bit, which gives openQueryInNewWindow, while an
        // action sender or plain click gives activateSavedQuery.
        if (sender instanceof InputEvent) {
            InputEvent ie = (InputEvent)sender;
            useAlternate = (ie.getModifiersEx()&InputEvent.ALT_DOWN_MASK)!=0;
        }

        if (useAlternate) {
            // The message is passed from this tree through the root responder context, not sent to
            // a controller reference held here.
            uiRealm().responderContext().rootContext().passMessageFrom("openQueryInNewWindow", this);
        }
        else {
            uiRealm().responderContext().rootContext().passMessageFrom("activateSavedQuery", this);
        }
    }

    /**
     *  Sets the new renderer for this tree.
     *
     * @param r the cell rendere to use (if this renderer is of some specialized
     * type it may be effectively used by this tree, for example
     * MOMCQueriesHighlighterTreeCellRenderer.
     */
    public void setCellRenderer(TreeCellRenderer r) 
    {
        super.setCellRenderer(r);
        // Keeping the renderer's specifier makes tooltips mark the same node the renderer
        // highlights. Setting a renderer of another type does not clear a specifier captured
        // earlier.
        if (r instanceof MOMCQueriesHighlighterTreeCellRenderer) {
            _highlightSpecifier = ((MOMCQueriesHighlighterTreeCellRenderer)r).getHighlightSpecifier();
        }
    }

    //
    //  -+- Protected Messages -+-
    //

    /**
     * <p> Initialization for a specific tree, called after constructors have
     * completed their work.  </p>
     *
     */

    protected void initialize() 
    {
        // The check makes the superclass set-up run once the fields from _init exist, and not
        // during the superclass constructor.
        if (_isInitialized) {
            super.initialize();
        }
    }

    protected MOMCQueriesHighlighterTreeCellRenderer.HighlightSpecifier getHighlightSpecifier()
    {
        return _highlightSpecifier;
    }

    protected void appendOwnerToTooltip(MOMCAbstractCollectionsNode node, StringBuffer textBuff)
    {
        MOMCQueriesHighlighterTreeCellRenderer.HighlightSpecifier specifier = getHighlightSpecifier();
        if (specifier != null) {
            if (specifier.shouldHighlightNode(node)) {
                // The localized label is looked up once, on the first highlighted node, and reused
                // after that.
                if (_loginQueryLocalized == null) {
                    _loginQueryLocalized = uiRealm().localizer().localize(this, LOGIN_QUERY_TEXT);
                }
                // For a highlighted node the tooltip text gets "Login search, " (after
                // localization), followed by whatever the superclass appends for the owner.
                textBuff.append(_loginQueryLocalized);
                textBuff.append(", ");
            }
        }
        super.appendOwnerToTooltip(node, textBuff);
    }

    //
    //  -+- Private Messages -+-
    //

    private void _init(MOMCQueriesTransferHandler xferHandler) 
    {
        _xferHandler = xferHandler;
        // The kit is built with the "query" key and the query menu augmentation, and it must exist
        // before initialize() runs below.
        _contextKit = new MOContextualMenuKit(uiRealm(),this,"query",new _ContextualMenuAugmentation(uiRealm()));
        _isInitialized = true;
        // The flag is now true, so this call reaches the superclass initialize with the transfer
        // handler and menu kit already in place.
        initialize();
    }
}
