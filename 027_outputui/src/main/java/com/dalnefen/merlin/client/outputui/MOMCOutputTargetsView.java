/*
 * Shows three kinds of output targets (application, folder and server) in one shared tree, and
 * swaps the tree's model when the user picks a kind from a three-button selector in the footer.
 * The view mode is the shared state. setViewMode installs the matching model, editability and
 * contextual menu, clicks the matching selector button, then shows or hides the add and remove
 * buttons and rewrites the header. Add and remove actions exist only in application and folder
 * modes, and validateMessage also refuses adding in server mode. A new view starts in server mode.
 * Folder and server modes install a contextual menu item that sets or clears the model's
 * sequential export target for the selected node.
 */
package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MOContextualMenuKit;
import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCResponderMessageConstants;
import com.dalnefen.merlin.client.views.MOMCAbstractAddRemoveView;
import com.dalnefen.views.MOGlassButtonGroupContainer;
import com.dalnefen.views.MOHeaderTrimPanel;
import com.dalnefen.views.MOViewConstants;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

/**
 * Public methods taking an Object sender are message handlers named by strings elsewhere in the
 * class, such as "showFolderTargets" in a selector button's action and "addOutputTarget" in the
 * add button's action. validateMessage decides which of them are enabled.
 */
public class MOMCOutputTargetsView
extends MOMCAbstractAddRemoveView
implements MOMCOutputResponderMessageConstants,
	   MOMCResponderMessageConstants
{

    public static final String ADD_BUTTON_TOOLTIP =
	"New Target";

    /**
     * setViewMode, validateMessage, the header text and the add and remove action getters all
     * compare against the three mode values. Any other value, such as the initial -1, matches none
     * of them.
     */
    public static final int APPLICATION_TARGETS_VIEW = 1;

    public static final String APPLICATION_TARGETS_TOOLTIP =
	"Application Targets";

    public static final int FOLDER_TARGETS_VIEW = 2;

    public static final String FOLDER_TARGETS_TOOLTIP =
	"Folder Targets";

    public static final String REMOVE_BUTTON_TOOLTIP =
	"Delete Target";

    public static final String SERVER_TARGETS_TOOLTIP =
	"Server Targets";

    /**
     * Both labels go on the one contextual menu item. The label is chosen each time the menu info
     * is requested, by whether the selected node is already the sequential target.
     */
    public static final String SET_SEQUENTIAL_EXPORT_TARGET_TEXT =
	"Set Sequential Export Target";

    public static final String UNSET_SEQUENTIAL_EXPORT_TARGET_TEXT =
	"Unset Sequential Export Target";

    public static final int SERVER_TARGETS_VIEW = 3;

    public MOMCOutputTargetsView(MOUIRealm uiRealm,
			         TreeModel appTargetsModel,
			         TreeModel folderTargetsModel,
			         TreeModel serverTargetsModel)
    {
	super(uiRealm);
	// Stores the models, installs the tree's scroll pane as the editor view and switches to server
	// mode, so a new view starts showing server targets.
	_init(appTargetsModel,
	      folderTargetsModel,
	      serverTargetsModel);
    }

    public TreeModel applicationTargetsModel() {
	return _appTargetsModel;
    }

    public TreeModel folderTargetsModel() {
	return _folderTargetsModel;
    }

    public TreeModel serverTargetsModel() {
	return _serverTargetsModel;
    }

    public int getViewMode() {
	return _viewMode;
    }

    public void setViewMode(int mode) {
	// The guard makes a request for the current mode do nothing. _viewMode is assigned before the
	// button's doClick, so if that click's action calls back into setViewMode with the same mode,
	// the call returns at once instead of recursing.
	if (mode != _viewMode) {
	    _viewMode = mode;
	    if (mode == SERVER_TARGETS_VIEW) {
		activateServerTargets();
		// Clicking the matching selector button runs its action as a user click would, with the
		// mode already set.
		getServerTargetsButton().doClick();
	    } else if (mode == APPLICATION_TARGETS_VIEW) {
		activateApplicationTargets();
		getApplicationTargetsButton().doClick();
	    } else if (mode == FOLDER_TARGETS_VIEW) {
		activateFolderTargets();
		getFolderTargetsButton().doClick();
	    }
	    // Button visibility and header text depend on the new mode, so both run after the model
	    // swap.
	    revealButtonsAsNeeded();
	    updateHeaderText();
	}
    }

    public MOMCOutputTargetTree outputTargetTreeView() {
	// The tree is built once and shared by all three modes. It starts on the server model, and the
	// activate methods later replace that model. The selection listener and delegate are attached
	// only here, so they are never added twice.
	if (_treeView == null) {
	    _treeView = new MOMCOutputTargetTree(uiRealm(),serverTargetsModel());
	    _treeView.setMaximumSize(MOViewConstants.DEFAULT_MAX_SIZE);
	    _treeView.addTreeSelectionListener(
		new _TreeSelectionListener());
	    setDelegate(_treeView);
	}
	return _treeView;
    }

    public JScrollPane outputTargetTreeScrollPane() {
	if (_treeScrollPane == null) {
	    // Calls outputTargetTreeView, so asking for the scroll pane also creates the tree.
	    _treeScrollPane = new JScrollPane(outputTargetTreeView());
	    _treeScrollPane.setBorder(new EmptyBorder(0,0,0,0));
	    _treeScrollPane.setBackground(null);
	}
	return _treeScrollPane;
    }

    public AbstractButton getApplicationTargetsButton() {
	if (_appTargetsButton == null) {
	    ImageIcon icon = new ImageIcon(
		uiRealm().
		resourceManager().
		getImageResourceWithName(this,"/com/dalnefen/merlin/client/outputui/ApplicationIcon"));
	    AbstractButton button;
	    // If the selector does not exist yet, getSelectorControl builds it and re-enters this
	    // getter. The inner call finds _selector already set, builds and stores the button, and
	    // returns.
	    getSelectorControl();
	    // After such re-entry the field is set, so this returns it instead of building a second
	    // button that the selector would not contain.
	    if (_appTargetsButton != null) return _appTargetsButton;
	    button = MOGlassButtonGroupContainer.createIconButton(JToggleButton.class, icon);
	    button.setToolTipText(uiRealm().localizer().localize(this,APPLICATION_TARGETS_TOOLTIP));
	    button.setAction(new MOResponderAction(button,"showApplicationTargets",this));
	    button.setFocusable(false);
	    _appTargetsButton = button;
	}
	return _appTargetsButton;
    }

    public AbstractButton getFolderTargetsButton() {
	if (_folderTargetsButton == null) {
	    ImageIcon icon = new ImageIcon(
		uiRealm().
		resourceManager().
		getImageResourceWithName(this,"/com/dalnefen/merlin/client/outputui/FolderTargetIcon"));
	    AbstractButton button;
	    // Same re-entrant order as getApplicationTargetsButton; the check below makes the returned
	    // button the one the selector holds.
	    getSelectorControl();
	    if (_folderTargetsButton != null) return _folderTargetsButton;
	    button = MOGlassButtonGroupContainer.createIconButton(JToggleButton.class, icon);
	    button.setToolTipText(uiRealm().localizer().localize(this,FOLDER_TARGETS_TOOLTIP));
	    button.setAction(new MOResponderAction(button,"showFolderTargets",this));
	    button.setFocusable(false);
	    _folderTargetsButton = button;
	}
	return _folderTargetsButton;
    }

    public AbstractButton getServerTargetsButton() {
	if (_serverTargetsButton == null) {
	    ImageIcon icon = new ImageIcon(
		uiRealm().
		resourceManager().
		getImageResourceWithName(this,"/com/dalnefen/merlin/client/outputui/ServerTargetIcon"));
	    AbstractButton button;
	    // Same re-entrant order as the other two button getters.
	    getSelectorControl();
	    if (_serverTargetsButton != null) return _serverTargetsButton;
	    button = MOGlassButtonGroupContainer.createIconButton(JToggleButton.class, icon);
	    button.setToolTipText(uiRealm().localizer().localize(this,SERVER_TARGETS_TOOLTIP));
	    button.setAction(new MOResponderAction(button,"showServerTargets",this));
	    button.setFocusable(false);
	    _serverTargetsButton = button;
	}
	return _serverTargetsButton;
    }

    public MOGlassButtonGroupContainer getSelectorControl() {
	if (_selector == null) {
	    // _selector is assigned before the add calls, so a button getter that re-enters
	    // getSelectorControl gets this container back instead of a new one.
	    _selector = new MOGlassButtonGroupContainer(uiRealm());
	    _selector.add(getApplicationTargetsButton());
	    _selector.add(getFolderTargetsButton());
	    _selector.add(getServerTargetsButton());
	    _selector.setDragSelectable(true);
	}
	return _selector;
    }

    public boolean validateMessage(String message) {
        // Mode rules apply only to messages the superclass already accepts; a false from super is
        // never turned into true.
        boolean retVal = super.validateMessage(message);
	if (retVal) {
            // addItem follows the same rule because addItem forwards to addOutputTarget.
            if ("addOutputTarget".equals(message) || "addItem".equals(message)) {
                int mode = getViewMode();
                /*
                 * We do not allow adding of Server Targets.
                 */
                retVal = outputTargetTreeView().canThisUserOutput() &&
                         (mode == APPLICATION_TARGETS_VIEW ||
                          mode == FOLDER_TARGETS_VIEW);
            } else if ("removeOutputTarget".equals(message)) {
		// Removal is gated only by the tree's canDelete, not by mode; in server mode
		// revealButtonsAsNeeded hides the remove button.
		retVal = outputTargetTreeView().canDelete();
            } else if ("selectAll".equals(message) ||
		       "find".equals(message)) {
		// Make sure any messages of this type are all
		// prevented from working here by simply guaranteeing
		// this method returns false.
                retVal = false;
	    }
	}
	return retVal;
    }

    public void addOutputTarget(Object sender) {
	outputTargetTreeView().addOutputTarget(sender);
    }

    public void addItem(Object sender)
    {
	addOutputTarget(sender);
    }

    /**
     * Left empty because validateMessage always rejects find here.
     */
    public void find(Object sender)
    {
    }

    public void removeOutputTarget(Object sender)
    {
	outputTargetTreeView().delete(sender);
    }

    /**
     * Left empty because validateMessage always rejects selectAll here.
     */
    public void selectAll(Object sender)
    {
    }

    public void showApplicationTargets(Object sender) {
	setViewMode(APPLICATION_TARGETS_VIEW);
    }

    public void showFolderTargets(Object sender) {
	setViewMode(FOLDER_TARGETS_VIEW);
     }

    public void showServerTargets(Object sender) {
	setViewMode(SERVER_TARGETS_VIEW);
    }

    public void toggleSequentialOutputTarget(Object sender) {
	MOMCOutputTargetTree tree = outputTargetTreeView();
	TreeNode node = tree.getSelectedTreeNode();
	// With no selected node there is nothing to set or clear.
	if (node == null) {
	    return;
	}
	TreeModel model = getActiveTreeModel();
	// Only models that implement the manager interface hold a sequential target; with any other
	// model nothing changes.
	if (model instanceof MOMCSequentialOutputTargetManagerInterface) {
	    MOMCSequentialOutputTargetManagerInterface targetMgr =
		(MOMCSequentialOutputTargetManagerInterface)model;
	    Object lastOutput = targetMgr.getSequentialOutputTarget();
	    Object curOutput = targetMgr.getOutputTargetForTreeNode(node);
	    // If the stored target is A and the selected node maps to A, the target is cleared. If the
	    // node maps to B, or nothing is stored, B becomes the target. When nothing is stored,
	    // curOutput is set even if it is null.
	    if (lastOutput!=null && lastOutput.equals(curOutput)) {
		// Toggling it off
		targetMgr.setSequentialOutputTarget(null);
	    } else {
		targetMgr.setSequentialOutputTarget(curOutput);
	    }
	}
    }

    public JComponent createFooterPanel()
    {
	JComponent retVal = super.createFooterPanel();
	// The constraints place the selector in column 4 of the first row, anchored at the line end,
	// with weight 1 so it takes the spare space. They take effect only if the footer from super
	// uses GridBagLayout.
	Object gbc = createSelectorConstraints();
	retVal.add(getSelectorControl(),gbc);
	return retVal;
    }

    public MOResponderAction getAddButtonResponderAction() {
	MOResponderAction retVal = null;
	// Returns null in server mode, which makes _configureButtonWithAction hide the add button.
	// Otherwise one cached action is reused across mode switches.
	int mode = getViewMode();
	if (mode == APPLICATION_TARGETS_VIEW ||
	    mode == FOLDER_TARGETS_VIEW) {
	    if (_addButtonAction == null) {
		_addButtonAction =
		    new MOResponderAction(
			"addOutputTarget", this);
	    }
	    retVal = _addButtonAction;
	}
	return retVal;
    }

    public String getAddButtonToolTip() {
	return uiRealm().localizer().localize(this,ADD_BUTTON_TOOLTIP);
    }

    public String getHeaderLabelText() {
	// An unknown mode, including the initial -1, localizes an empty string.
	String retVal = "";
	int mode = getViewMode();
	if (mode == APPLICATION_TARGETS_VIEW) {
	    retVal = APPLICATION_TARGETS_TOOLTIP;
	} else if (mode == FOLDER_TARGETS_VIEW) {
	    retVal = FOLDER_TARGETS_TOOLTIP;
	} else if (mode == SERVER_TARGETS_VIEW) {
	    retVal = SERVER_TARGETS_TOOLTIP;
	}
	return uiRealm().localizer().localize(this,retVal);
    }

    public MOResponderAction getRemoveButtonResponderAction() {
	MOResponderAction retVal = null;
	// Same rule as the add action: null in server mode, one cached action otherwise.
	int mode = getViewMode();
	if (mode == APPLICATION_TARGETS_VIEW ||
	    mode == FOLDER_TARGETS_VIEW) {
	    if (_removeButtonAction == null) {
		_removeButtonAction =
		    new MOResponderAction(
			"removeOutputTarget", this);
	    }
	    retVal = _removeButtonAction;
	}
	return retVal;
    }

    public String getRemoveButtonToolTip() {
	return uiRealm().localizer().localize(this,REMOVE_BUTTON_TOOLTIP);
    }

    protected void activateApplicationTargets() {
	MOMCOutputTargetTree tree = outputTargetTreeView();
	// Swapping the model on the one shared tree is how the view changes its content;
	// getActiveTreeModel reads this model back.
	tree.setModel(applicationTargetsModel());
	tree.setEditable(true);
	tree.setToolTipActive(true);
	Object kit = tree.getContextualMenuKit();
	if (kit instanceof _ContextualMenuAugmentation) {
	    MOContextualMenuKit menuKit = tree.createContextualMenuKit();
	    tree.setContextualMenuKit(menuKit);
	}
    }

    protected void activateFolderTargets() {
	MOMCOutputTargetTree tree = outputTargetTreeView();
	tree.setModel(folderTargetsModel());
	tree.setEditable(true);
	tree.setToolTipActive(true);
	Object kit = tree.getContextualMenuKit();
	if (!(kit instanceof _ContextualMenuAugmentation)) {
	    MOContextualMenuKit menuKit = new MOContextualMenuKit(uiRealm(),tree,"outputtarget",
	        new _ContextualMenuAugmentation(uiRealm()));
	    tree.setContextualMenuKit(menuKit);
	}
    }

    protected void activateServerTargets() {
	MOMCOutputTargetTree tree = outputTargetTreeView();
	tree.setModel(serverTargetsModel());
	// Server targets are read-only and show no tooltips, which matches validateMessage refusing to
	// add them.
	tree.setEditable(false);
	tree.setToolTipActive(false);
	Object kit = tree.getContextualMenuKit();
	if (!(kit instanceof _ContextualMenuAugmentation)) {
	    MOContextualMenuKit menuKit = new MOContextualMenuKit(uiRealm(),tree,"outputtarget",
		new _ContextualMenuAugmentation(uiRealm()));
	    tree.setContextualMenuKit(menuKit);
	}
    }

    protected Object createSelectorConstraints() {
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.gridx = 4;
	gbc.gridy = 0;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.fill = gbc.NONE;
	// Top and bottom insets come from the inherited CONTROL_PANEL_INSETS; the right inset leaves 3
	// pixels at the edge.
	gbc.insets.top = CONTROL_PANEL_INSETS.top;
	gbc.insets.left = 0;
	gbc.insets.right = 3;
	gbc.insets.bottom = CONTROL_PANEL_INSETS.bottom;
	gbc.ipadx = 0;
	gbc.ipady = 0;
	gbc.anchor = gbc.LINE_END;
	gbc.weightx = 1.0;
	gbc.weighty = 1.0;
	return gbc;
    }

    protected TreeModel getActiveTreeModel() {
	// The active model is whichever model the last activate method set on the tree.
	return outputTargetTreeView().getModel();
    }

    /**
     * Runs the same test as toggleSequentialOutputTarget without changing anything. It is true
     * only when a node is selected, the model holds sequential targets, and the stored target
     * equals the selected node's target.
     */
    protected boolean isSelectedTheSequentialOutputTarget() {
	MOMCOutputTargetTree tree = outputTargetTreeView();
	TreeNode node = tree.getSelectedTreeNode();
	if (node == null) {
	    return false;
	}
	TreeModel model = getActiveTreeModel();
	if (model instanceof MOMCSequentialOutputTargetManagerInterface) {
	    MOMCSequentialOutputTargetManagerInterface targetMgr =
		(MOMCSequentialOutputTargetManagerInterface)model;
	    Object lastOutput = targetMgr.getSequentialOutputTarget();
	    Object curOutput = targetMgr.getOutputTargetForTreeNode(node);
	    if (lastOutput!=null && lastOutput.equals(curOutput)) {
		return true;
	    }
	}
	return false;
    }

    protected void revealButtonsAsNeeded() {
	// Actions are installed and buttons shown or hidden first, then the inherited state update
	// runs on the buttons as they now stand.
	_configureButtonWithAction(getAddButton(),getAddButtonResponderAction());
	_configureButtonWithAction(getRemoveButton(),getRemoveButtonResponderAction());
	updateButtonStates();
    }

    protected void updateHeaderText() {
	// headerPanel must be a MOHeaderTrimPanel; any other panel makes this cast throw
	// ClassCastException.
	MOHeaderTrimPanel panel = (MOHeaderTrimPanel)headerPanel();
	JLabel label = panel.headerLabel();
	Dimension prefSizeBefore = label.getPreferredSize();
	label.setText(getHeaderLabelText().toUpperCase());
	// An earlier width of zero, as with an empty label, skips pinning, so the first text sets the
	// width.
	if (prefSizeBefore.width > 0) {
	    Dimension prefSizeAfter = label.getPreferredSize();
	    // Going from a 120-pixel text to a 150-pixel one pins the preferred width at 120, so the
	    // header does not grow, while a narrower text leaves the size alone. Once pinned,
	    // getPreferredSize returns the pinned size, so later longer texts stay at that width too.
	    if (prefSizeAfter.width > prefSizeBefore.width) {
		label.setPreferredSize(prefSizeBefore);
	    }
	}
    }

    private MOResponderAction _addButtonAction;
    private AbstractButton    _appTargetsButton;
    private TreeModel         _appTargetsModel;
    private AbstractButton    _folderTargetsButton;
    private TreeModel         _folderTargetsModel;
    private MOResponderAction _removeButtonAction;
    private MOGlassButtonGroupContainer _selector;
    private AbstractButton    _serverTargetsButton;
    private TreeModel         _serverTargetsModel;
    private JScrollPane       _treeScrollPane;
    private MOMCOutputTargetTree      _treeView;
    /**
     * -1 matches no mode, so the first setViewMode from _init always passes the guard and
     * configures everything.
     */
    private int               _viewMode = -1;

    /**
     * Supplies one extra contextual menu item that calls the enclosing view's
     * toggleSequentialOutputTarget. Each instance caches its own item.
     */
    private class _ContextualMenuAugmentation
	implements MOContextualMenuKit.ContextualMenuAugmentation
    {
	public _ContextualMenuAugmentation(MOUIRealm uiRealm){
	    _uiRealm = uiRealm;
	}
	public MOContextualMenuKit.CustomContextualMenuInfo getCustomContextualMenuInfo() {
	    // The menu item and its info are built on the first request and reused after that.
	    if (_info == null) {
		String sequentialExportTargetName =
		    _uiRealm.localizer().localize(this,SET_SEQUENTIAL_EXPORT_TARGET_TEXT);
		JMenuItem sequentialExportItem = new JMenuItem(sequentialExportTargetName);
		Action sequentialExportAction = new AbstractAction(sequentialExportTargetName) {
		    public void actionPerformed(ActionEvent ae) {
			// Passes the menu item as sender; the toggle acts on whatever node is selected when
			// the item fires.
			toggleSequentialOutputTarget(sequentialExportItem);
		    }
		};
		// setAction takes the item's text from the action's name; the label is then set again
		// below on every request.
		sequentialExportItem.setAction(sequentialExportAction);
		_info = new MOContextualMenuKit.CustomContextualMenuInfo(new Component[] {sequentialExportItem},
		    -1);
		_sequentialExportItem = sequentialExportItem;
	    }
	    if (_sequentialExportItem != null) {
		String sequentialExportTargetName = null;
		// The item is relabelled on each request. It reads Unset when the selected node is already
		// the sequential target, and Set otherwise, including when nothing is selected.
		if (isSelectedTheSequentialOutputTarget()) {
		    sequentialExportTargetName =
			_uiRealm.localizer().localize(this,UNSET_SEQUENTIAL_EXPORT_TARGET_TEXT);
		} else {
		    sequentialExportTargetName =
			_uiRealm.localizer().localize(this,SET_SEQUENTIAL_EXPORT_TARGET_TEXT);
		}
		_sequentialExportItem.setText(sequentialExportTargetName);
	    }
	    return _info;
	}
	private MOContextualMenuKit.CustomContextualMenuInfo _info;
	private JMenuItem _sequentialExportItem;
	private MOUIRealm _uiRealm;
    }
    private class _TreeSelectionListener
	implements TreeSelectionListener
    {
	public void valueChanged(TreeSelectionEvent e) {
	    // The toggle and the menu label act on the selected node, so the inherited
	    // editorStateChanged runs on every selection change.
	    editorStateChanged();
	}
    }

    private void _init(TreeModel appTargetsModel,
		       TreeModel folderTargetsModel,
		       TreeModel serverTargetsModel)
    {
	// The models must be stored before setEditorView and showServerTargets run, because both read
	// them through the model accessors.
	_appTargetsModel = appTargetsModel;
	_folderTargetsModel = folderTargetsModel;
	_serverTargetsModel = serverTargetsModel;
	setEditorView(outputTargetTreeScrollPane());
	// Moves _viewMode from -1 to server mode. This installs the server model, clicks its button,
	// hides add and remove and sets the header.
	showServerTargets(this);
    }

    private void _configureButtonWithAction(AbstractButton b, Action a) {
	b.setAction(a);
	// A null action hides the button, as happens for add and remove in server mode.
	b.setVisible(a != null);
    }

}
