/*
 * Connects a keyword list manager to a preferences container. It installs a keyword tree model on
 * the container's tree and wires the add, remove, save and print buttons to handlers. Each action
 * is gated on edit privilege, loading state and, for removal, a non-empty selection. Container
 * visibility changes load or release the keywords, the manager's "loadingKeywords" property drives
 * the progress display and button state, and any tree model event refreshes the count label.
 * Removal, and replacement of keywords that are not proxies, wait for a confirmation sheet whose
 * OK action applies the change to the tree model.
 */
package com.dalnefen.merlin.client.m5KeywordMaintenance;

import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCResponderMessageConstants;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.views.MOTree;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class MOMCKeywordPrefsController extends MOUIRealmOwner implements MOMessageValidationInterface, MOMCResponderMessageConstants, MOMCKeywordMessageConstants {

    public static final String KEYWORDS_TEXT          = "keywords";
    public static final String LOADING_KEYWORDS_TEXT  = "Loading keywords...";
    public static final String UNTITLED_TEXT          = "untitled";

    /**
     * Listener instances are created once in _init and kept, so the same objects can be removed
     * later when the container is swapped.
     */
    private _AddActionListener _addListener;
    private MOMCConfirmDeleteKeywordsPanel _deletePanel;
    private MOMCKeywordTreeModel _kwTreeModel;
    private MOMCKeywordListManager _listMgr;
    private _ListManagerPropertyListener _listMgrListener;
    private MOMCKeywordPrefsContainer _prefsView;
    private _PrefsContainerPropertyListener _prefsViewListener;
    private _PrintKeywordsActionListener _printKeywordsListener;
    private _RemoveActionListener _removeListener;
    private MOMCConfirmReplaceKeywordPanel _replacePanel;
    private _TreeModelListener _treeModelListener;
    private _TreeSelectionListener _treeSelectionListener;
    private ActionListener _saveKeywordsListener;


    /**
     * listMgr must be non-null, because its realm is read before _init runs; _init then registers
     * with the manager and attaches the container.
     */
    public MOMCKeywordPrefsController(MOMCKeywordListManager listMgr, MOMCKeywordPrefsContainer prefsView) {
        super(listMgr.connectionDocRealm());
        _init(listMgr, prefsView);
    }


    public MOMCKeywordListManager getKeywordListManager()
    {
        return _listMgr;
    }

    public MOMCConnectionDocRealm connectionDocRealm()
    {
        return (MOMCConnectionDocRealm) uiRealm();
    }

    public MOMCConnectionInterface connection()
    {
        return connectionDocRealm().connection();
    }

    public boolean canEditKeywords()
    {
        return connection().privileges().canMaintainKeywordList();
    }

    public MOMCKeywordPrefsContainer getKeywordPrefsContainer()
    {
        return _prefsView;
    }

    public MOMCKeywordListContainer getKeywordListContainer()
    {
        return getKeywordPrefsContainer().getKeywordListContainer();
    }

    public MOTree getKeywordListEditor()
    {
        return getKeywordListContainer().getKeywordListEditor();
    }

    /**
     * Builds a new controller on every call; nothing is cached between print requests.
     */
    public MOMCPrintKeywordsController getPrintKeywordsController()
    {
        return new MOMCPrintKeywordsController(getKeywordListManager());
    }

    public MOMCSaveKeywordsController getSaveKeywordsController()
    {
        return new MOMCSaveKeywordsController(getKeywordListManager());
    }

    public boolean isLoadingKeywords()
    {
        return getKeywordListManager().isLoadingKeywords();
    }

    /**
     * Each selected path yields the toString of its last component, in the order getSelectionPaths
     * returns; no selection gives an empty array rather than null.
     */
    public String[] getSelectedKeywords()
    {
        JTree tree = getKeywordListEditor();
        TreePath[] paths = tree.getSelectionPaths();

        if (paths == null || paths.length <= 0)
            return new String[0];

        String[] retVal = new String[paths.length];
        for (int i = 0; i < paths.length; i++)
            retVal[i] = paths[i].getLastPathComponent().toString();

        return retVal;
    }

    public MOMCConfirmDeleteKeywordsPanel getConfirmDeleteKeywordsPanel()
    {
        // Created lazily on first use and then reused for every later confirmation.
        if (_deletePanel == null)
            _deletePanel = new MOMCConfirmDeleteKeywordsPanel(uiRealm());
        return _deletePanel;
    }

    public MOMCConfirmReplaceKeywordPanel getConfirmReplaceKeywordPanel()
    {
        if (_replacePanel == null)
            _replacePanel = new MOMCConfirmReplaceKeywordPanel(uiRealm());
        return _replacePanel;
    }

    public void replaceKeywordWith(String existingKeyword, String replaceWith)
    {
        // A null on either side makes the call do nothing.
        if (existingKeyword == null || replaceWith == null)
            return;

        // NOTE that this method doesn't trim whitespace, etc. from the keywords.
        existingKeyword = existingKeyword.toUpperCase();
        // Because both sides are uppercased first, renaming "foo" to "FOO" compares equal below
        // and is ignored.
        replaceWith = replaceWith.toUpperCase();

        // Ensure that the two keywords are not the same...
        if (!existingKeyword.equals(replaceWith))
        {
            // Proxy keywords, such as a freshly added untitled entry, are replaced at once with no
            // confirmation.
            if (getKeywordTreeModel().isProxyKeyword(existingKeyword))
                getKeywordTreeModel().replaceKeywordWith(existingKeyword, replaceWith);
            else
            {
                // Holds the uppercased pair so the anonymous actions below see the values as they
                // were when confirmation was requested.
                final String keywords[] = { existingKeyword, replaceWith };
                final MOMCConfirmKeywordOperationController sheetController = new MOMCConfirmKeywordOperationController(uiRealm(),
                                                                             getConfirmReplaceKeywordPanel(), null);

                sheetController.setOkAction(new AbstractAction() {
                    public void actionPerformed(ActionEvent ae)
                    {
                        // The sheet is disposed before the tree model is changed, on both OK and
                        // Cancel.
                        sheetController.dispose();
                        getKeywordTreeModel().replaceKeywordWith(keywords[0], keywords[1]);
                    }
                });
                sheetController.setCancelAction(new AbstractAction() {
                    public void actionPerformed(ActionEvent ae)
                    {
                        sheetController.dispose();
                    }
                });

                // Invoke operation to confirm that the user wants to replace the keyword with the other keyword
                getKeywordListEditor().requestFocus();
                // Presentation is queued to run after the current event and the focus request, and
                // any exception from it is only printed.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run()
                    {
                        try
                        { sheetController.presentSheetForKeywords(getRootPane(), keywords); }
                        catch (Exception e)
                        { e.printStackTrace(); }
                    }
                });
            }
        }
    }


    //##############################
    //  MOMessageValidationInterface interface
    //##############################

    public boolean validateMessage(String message) {
        // Each known message both returns its permission and sets the matching button's enabled
        // state; an unknown message returns true and touches no button.
        boolean retVal = true;

        if ("addItem".equals(message)) {
            retVal = canAddKeywords();
            getKeywordListContainer().getAddButton().setEnabled(retVal);
        }

        else if ("delete".equals(message) || "removeItem".equals(message)) {
            retVal = canRemoveKeywords();
            getKeywordListContainer().getRemoveButton().setEnabled(retVal);
        }

        else if ("printKeywords".equals(message)) {
            retVal = canPrintKeywords();
            getKeywordPrefsContainer().getPrintButton().setEnabled(retVal);
        }

        else if ("saveKeywordsToFile".equals(message)) {
            retVal = canSaveKeywords();
            getKeywordPrefsContainer().getSaveButton().setEnabled(retVal);
        }

        return retVal;
    }

    public void addItem(Object sender)
    {
        // A null from addNewUntitledItem, when the model refuses the proxy keyword, skips the
        // scroll and the edit.
        if (canAddKeywords())
        {
            TreeNode newItem = addNewUntitledItem();
            if (newItem != null)
            {
                scrollKeywordListToReveal(newItem);
                startEditingNode(newItem);
            }
        }
    }

    /**
     * "delete" and "removeItem" share one path, matching how validateMessage treats them.
     */
    public void delete(Object sender)
    {
        // Simply forward to removeItem
        removeItem(sender);
    }

    public void removeItem(Object sender)
    {
        if (canRemoveKeywords())
        {
            // The selection is captured now, so changes made while the sheet is open do not alter
            // what OK removes.
            final String keywords[] = getSelectedKeywords();

            // Create the confirmation sheet
            final MOMCConfirmKeywordOperationController sheetController = new MOMCConfirmKeywordOperationController(uiRealm(),
                                                                         getConfirmDeleteKeywordsPanel(), null);
            sheetController.setOkAction(new AbstractAction() {
                public void actionPerformed(ActionEvent ae)
                {
                    sheetController.dispose();
                    getKeywordTreeModel().removeKeywords(keywords);
                }
            });
            sheetController.setCancelAction(new AbstractAction() {
                public void actionPerformed(ActionEvent ae)
                {
                    sheetController.dispose();
                }
            });

            // Ask the user to confirm deleting the selected keywords from this connection's list of keywords...
            try
            { sheetController.presentSheetForKeywords(getRootPane(), keywords); }
            catch (Exception e)
            { e.printStackTrace(); }
        }
    }

    public void printKeywords(Object sender)
    {
        if (canPrintKeywords())
        {
            MOMCPrintKeywordsController pkController = getPrintKeywordsController();
            pkController.solicitPrinterAndPrintKeywords(sender);
        }
    }

    public void saveKeywordsToFile(Object sender)
    {
        if (canSaveKeywords())
        {
            MOMCSaveKeywordsController skController = getSaveKeywordsController();
            skController.solicitKeywordsFileAndSaveKeywords(sender);
        }
    }

    public void terminate() {

        // Detaches only the list manager listener.
        if (_listMgr != null) _listMgr.removePropertyChangeListener(_listMgrListener);
    }

    //##############################

    protected TreeNode addNewUntitledItem()
    {
        // Uses the tree model's own manager, which is _listMgr unless setKeywordTreeModel
        // installed a different model.
        MOMCKeywordListManager listMgr = getKeywordTreeModel().getKeywordListManager();
        String untitledName = uiRealm().localizer().localize(this, UNTITLED_TEXT);
        String untitledItem = untitledName;
        int numUntitleds = 1;
        int index = -1;

        // Ensure that we don't already have a keyword named "untitled". If we do, increment the name and
        // test again...
        do
        {
            // Probes names until one is free. For example, if "untitled" and "untitled 1" both
            // exist, the loop tries "untitled", then "untitled 1", then settles on "untitled 2".
            index = listMgr.getIndexOfKeyword(untitledItem);
            if (index >= 0)
            {
                untitledItem = untitledName + " " + numUntitleds;
                numUntitleds++;
            }
        }
        while (index >= 0);

        // We can now add a keyword to the keyword list manager and return the corresponding tree node.
        if (getKeywordTreeModel().addProxyKeyword(untitledItem))
        {
            // The index is looked up again after adding, since the new keyword's position is known
            // only now; the root child at that index is assumed to be the same keyword, so the
            // tree's child order must match the manager's indexes.
            index = listMgr.getIndexOfKeyword(untitledItem);
            JTree tree = getKeywordListEditor();
            TreeNode rootNode = (TreeNode) tree.getModel().getRoot();

            return rootNode.getChildAt(index);
        }
        else
            return null;
    }

    /**
     * Adding needs both the privilege and a finished load.
     */
    protected boolean canAddKeywords()
    {
        return (canEditKeywords() && !isLoadingKeywords());
    }

    protected boolean canPrintKeywords()
    {
        return !isLoadingKeywords();
    }

    protected boolean canRemoveKeywords()
    {
        // Removal additionally needs at least one selected keyword.
        return (canEditKeywords() && getSelectedKeywords().length > 0 && !isLoadingKeywords());
    }

    protected boolean canSaveKeywords()
    {
        return !isLoadingKeywords();
    }

    /**
     * Created lazily with a callback that routes the model's replacement requests back into
     * replaceKeywordWith.
     */
    protected MOMCKeywordTreeModel getKeywordTreeModel() {

        if (_kwTreeModel == null)
            setKeywordTreeModel(new MOMCKeywordTreeModel(getKeywordListManager(), new _KeywordTreeModelCallback()));
        return _kwTreeModel;
    }

    protected JRootPane getRootPane()
    {
        return getKeywordPrefsContainer().getRootPane();
    }

    protected void scrollKeywordListToReveal(TreeNode node)
    {
        if (node == null)
            return;

        // The path is root then node, so only direct children of the root can be revealed.
        TreePath path = new TreePath(new Object[] {getKeywordTreeModel().getRoot(), node});
        JTree tree = getKeywordListEditor();
        // Get the parent of the keyword list editor
        Container parent = tree.getParent();

        // Scrolling happens only when the tree sits in a viewport; otherwise the method does
        // nothing.
        if (parent instanceof JViewport)
        {
            JViewport vp = (JViewport) parent;
            JScrollPane sp = (JScrollPane) vp.getParent();
            if (sp != null)
            {
                // Invalidate the tree (since we probably just added an item) and revalidate the scroller so that acurate
                // calculations can be made...
                tree.invalidate();
                // Revalidating first makes getPathBounds reflect a row that was just added.
                sp.validate();

                Rectangle pathBounds = tree.getPathBounds(path);
                if (pathBounds != null)
                {
                    // Collapsing x and width means only vertical containment decides whether to
                    // scroll.
                    pathBounds.x = 0;
                    pathBounds.width = 1;
                    // We only care about the y coordinate that corresponds to our keyword list editor...
                    Rectangle bounds = new Rectangle(0, tree.getY(), 1, vp.getHeight());
                    // Ensure that the y value is positive
                    bounds.y = Math.abs(bounds.y);
                    // If the bounds doesn't contain the node path's bounds, scroll the editor accordingly
                    if (!bounds.contains(pathBounds))
                    {
                        // Scrolls so the node's top edge becomes the scrollbar value. For
                        // example, a row at y=400 with height 20 sets the value to 400.
                        bounds.y = pathBounds.y;
                        sp.getVerticalScrollBar().setValue(bounds.y);
                    }
                }
            }
        }
    }

    protected void setKeywordPrefsContainer(MOMCKeywordPrefsContainer container) {

        // Setting the same container again is a no-op.
        if (container != _prefsView) {
            if (_prefsView != null) {
                _prefsView.getPrintButton().removeActionListener(_printKeywordsListener);
                _prefsView.getSaveButton().removeActionListener(_saveKeywordsListener);
                // The getters still read the old _prefsView here, which is why all detaching
                // happens before the assignment below.
                MOMCKeywordListContainer lContainer = getKeywordListContainer();
                lContainer.getAddButton().removeActionListener(_addListener);
                lContainer.getRemoveButton().removeActionListener(_removeListener);
                lContainer.setDelegate(null);
                JTree tree = getKeywordListEditor();
                tree.removeTreeSelectionListener(_treeSelectionListener);
                tree.getModel().removeTreeModelListener(_treeModelListener);
                _prefsView.removePropertyChangeListener(_prefsViewListener);
            }
            _prefsView = container;
            if (container != null) {
                container.addPropertyChangeListener(_prefsViewListener);
                JTree tree = getKeywordListEditor();
                // The shared tree model is installed before its listener is added, so the listener
                // goes on the model the tree really uses.
                tree.setModel(getKeywordTreeModel());
                tree.getModel().addTreeModelListener(_treeModelListener);
                tree.addTreeSelectionListener(_treeSelectionListener);
                // Discontiguous selection lets several keywords be removed at once.
                tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
                MOMCKeywordListContainer lContainer = getKeywordListContainer();
                AbstractButton b = lContainer.getAddButton();
                b.addActionListener(_addListener);
                // Add and Remove start disabled; updateButtonState enables them once selection or
                // loading events arrive.
                b.setEnabled(false);
                b = lContainer.getRemoveButton();
                b.addActionListener(_removeListener);
                b.setEnabled(false);
                container.getSaveButton().addActionListener(_saveKeywordsListener);
                container.getPrintButton().addActionListener(_printKeywordsListener);
                lContainer.setDelegate(this);
                // Editability is fixed from the privilege at attach time and is not rechecked
                // later.
                getKeywordListEditor().setEditable(canEditKeywords());
            }
        }
    }

    /**
     * Only replaces the field; a tree that already has the old model keeps it.
     */
    protected void setKeywordTreeModel(MOMCKeywordTreeModel model) {
        _kwTreeModel = model;
    }

    protected void startEditingNode(TreeNode node)
    {
        JTree tree = getKeywordListEditor();
        MOMCKeywordTreeModel model;

        model = getKeywordTreeModel();
        // Same root-then-node path as scrollKeywordListToReveal, so it works only for top-level
        // keywords.
        tree.startEditingAtPath(new TreePath(new Object[] {model.getRoot(), node}));
    }

    /*!
        @method        updateButtonState
        @discussion    Updates button states based on current enabled state. (Since we're using our own action listeners
                    rather than our action handlers we won't get automated state management.)
    */
    protected void updateButtonState()
    {
        // Simply force validation of each message...
        validateMessage("addItem");
        validateMessage("removeItem");
        validateMessage("saveKeywordsToFile");
        validateMessage("printKeywords");
    }

    protected void updateKeywordCount()
    {
        int count = getKeywordListManager().getKeywordCount();
        String keywords = uiRealm().localizer().localize(this, KEYWORDS_TEXT);

        // For example, 12 keywords shows "12" followed by the localized word, with no singular
        // form for a count of one.
        getKeywordListContainer().keywordSummaryLabel().setText(count + " " + keywords);
    }

    private class _AddActionListener implements ActionListener {

        /**
         * The listener passes itself as the sender.
         */
        public void actionPerformed(ActionEvent ae) {
            // Invoke the addItem handler
            addItem(this);
        }
    }

    /**
     * Lets the tree model send replacements through the controller, so they get the same
     * uppercasing and confirmation flow.
     */
    private class _KeywordTreeModelCallback implements MOMCKeywordTreeModel.KeywordTreeModelCallback {

        public void replaceKeywordWith(String existingKeyword, String replaceWith)
        {
            MOMCKeywordPrefsController.this.replaceKeywordWith(existingKeyword, replaceWith);
        }
    }

    private class _ListManagerPropertyListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent pe) {

            String name = pe.getPropertyName();

            // The name is compared ignoring case, and the new value is cast to Boolean, so a
            // non-Boolean value would fail here.
            if (name.equalsIgnoreCase("loadingKeywords")) {
                // Update the keyword list container operation state based on the new loading state
                MOMCKeywordListContainer container = getKeywordListContainer();

                // The loading text is set on every change; whether it shows depends on the
                // performing-operation flag set next.
                container.progressSummaryLabel().setText(uiRealm().localizer().localize(this, LOADING_KEYWORDS_TEXT));
                container.setPerformingOperation(((Boolean) pe.getNewValue()).booleanValue());

                // Force update of the button states
                updateButtonState();
            }
        }
    }

    private class _RemoveActionListener implements ActionListener {

        public void actionPerformed(ActionEvent ae) {
            // Invoke the removeItem handler
            removeItem(this);
        }
    }

    private class _PrefsContainerPropertyListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent pe) {

            String name = pe.getPropertyName();

            System.err.println("MOMCKeywordPrefsController._PrefsContainerPropertyListener.propertyChange(): " + name + "=" + pe.getNewValue());
            // Showing the pane loads keywords only if needed; hiding it releases them, clears the
            // selection and reloads the model so the tree drops the released rows.
            if (name.equalsIgnoreCase("visible")) {
                if (Boolean.TRUE.equals(pe.getNewValue()))
                    getKeywordListManager().loadKeywordsIfNeeded();
                else {
                    getKeywordListManager().releaseKeywords();
                    getKeywordListEditor().clearSelection();
                    getKeywordTreeModel().reload();
                }
            }
        }
    }

    private class _PrintKeywordsActionListener implements ActionListener {

        public void actionPerformed(ActionEvent ae) {
            // Invoke the printKeywords handler
            printKeywords(this);
        }
    }

    private class _SaveKeywordsActionListener implements ActionListener {

        public void actionPerformed(ActionEvent ae) {
            saveKeywordsToFile(this);
        }
    }

    /**
     * Every kind of model change, including renames, refreshes the count label.
     */
    private class _TreeModelListener implements TreeModelListener {

        public void treeNodesChanged(TreeModelEvent te) {
            updateKeywordCount();
        }

        public void treeNodesInserted(TreeModelEvent te) {
            updateKeywordCount();
        }

        public void treeNodesRemoved(TreeModelEvent te) {
            updateKeywordCount();
        }

        public void treeStructureChanged(TreeModelEvent te) {
            updateKeywordCount();
        }
    }

    private class _TreeSelectionListener implements TreeSelectionListener {

        /**
         * The selection decides whether Remove is allowed, so every change re-validates all four
         * buttons.
         */
        public void valueChanged(TreeSelectionEvent te) {
            // We're not going to use action handlers, so we'll have to toggle our own buttons...
            updateButtonState();
        }
    }

    /**
     * All listeners must exist before setKeywordPrefsContainer runs, because it registers these
     * fields with the container, tree and buttons.
     */
    private void _init(MOMCKeywordListManager listMgr, MOMCKeywordPrefsContainer prefsView) {

        _addListener = new _AddActionListener();
        _listMgrListener = new _ListManagerPropertyListener();
        _prefsViewListener = new _PrefsContainerPropertyListener();
        _printKeywordsListener = new _PrintKeywordsActionListener();
        _removeListener = new _RemoveActionListener();
        _saveKeywordsListener = new _SaveKeywordsActionListener();
        _treeModelListener = new _TreeModelListener();
        _treeSelectionListener = new _TreeSelectionListener();

        _listMgr = listMgr;
        _listMgr.addPropertyChangeListener(_listMgrListener);
        setKeywordPrefsContainer(prefsView);
    }
}
