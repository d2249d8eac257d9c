package com.dalnefen.merlin.client.m5Collections;

import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCAbstractAddRemoveView;
import com.dalnefen.views.MOIconButton;
import com.dalnefen.views.MOTree;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.GridBagConstraints;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * A tree editor inside a scroll pane with an add/remove footer, plus an extra "add group" button
 * placed between the add and remove buttons.
 */
public abstract class MOMCAbstractCollectionsContainer
        extends MOMCAbstractAddRemoveView {

   //=========================================================================
   // INITIALIZERS
   //=========================================================================
   
   public MOMCAbstractCollectionsContainer(MOUIRealm uiRealm) {
      super(uiRealm);
      // initialize() runs inside the constructor, so createCollectionsTree runs before subclass
      // fields are initialized.
      _init();
   }
   
   //=========================================================================
   // ABSTRACT METHODS
   //=========================================================================

    public abstract MOMCAbstractCollectionsTree
            createCollectionsTree();

    public abstract String getAddGroupButtonToolTip();
   
   //=========================================================================
   // BUSINESS METHODS
   //=========================================================================

    //      getPermissions
    //-------------------------------------------------------------------------
    // Return the permissions associated with the collection that this
    // Collections Editor View is editing.

    public MOMCCollectionsPermissionInterface getPermissions() {
        return getCollectionsEditor().getPermissions();
    }

    //      setPermissions
    //-------------------------------------------------------------------------
    // Sets the permissions associated with the collection that this
    // Collections Editor View is editing.

    public void setPermissions(MOMCCollectionsPermissionInterface permissions) {
        getCollectionsEditor().setPermissions(permissions);
    }

    //      createEditorView
    //-------------------------------------------------------------------------
    // Create and return a scroll pane that hosts a newly created
    // collections tree.

    public JComponent createEditorView() {
        MOTree tree = createCollectionsTree();
        JScrollPane retVal = new JScrollPane(tree);

        // The vertical scrollbar is always shown, so the width does not jump as rows are expanded.
        retVal.setVerticalScrollBarPolicy(  JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        retVal.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // Style our views.
        try {
            MOStyleManager styleMgr = MOStyleManager.sharedStyleManager();
            MOStyleInterface style;

            // Each style lookup is independent of the layout. A failure in the first lookup skips
            // the scroll pane styling too, but the view is still returned.
            style = styleMgr.getStyleForPath("panel.tree.prefs");
            style.addComponent(tree);

            style = styleMgr.getStyleForPath("scrollpane");
            style.addComponent(retVal);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }

        return retVal;
    }

    //      getCollectionsEditor
    //-------------------------------------------------------------------------
    // Getter that casts and returns our EditorView's JTree view as a
    // MOMCAbstractCollectionsTree instance for easy access.

    public MOMCAbstractCollectionsTree getCollectionsEditor() {
        // This relies on createEditorView having set a JScrollPane whose view is the collections
        // tree. An override that returns something else will make this cast fail.
        return (MOMCAbstractCollectionsTree)
            ((JScrollPane) getEditorView()).getViewport().getView();
    }

   //      getAddButtonResponderAction
   //-------------------------------------------------------------------------
   // No responder action is supplied.

   public MOResponderAction getAddButtonResponderAction() { return null; }

   //      getRemoveButtonResponderAction
   //-------------------------------------------------------------------------
   // No responder action is supplied.

   public MOResponderAction getRemoveButtonResponderAction() { return null; }

   //      getAddGroupButton
   //-------------------------------------------------------------------------
   // Return the button that will add a new group when invoked.  If the
   // button does not yet exist, we will create it now.

   public AbstractButton getAddGroupButton() {
      if (_addGroupButton == null) {
         _addGroupButton = createAddGroupButton();
      }
      return _addGroupButton;
   }

   //=========================================================================
   // OVERRIDDEN METHODS
   //=========================================================================

    //      createFooterPanel
    //-------------------------------------------------------------------------
    // Create and return the view that will appear beneath our editor.
    // Ask our superclass to help us with this task.

    public JComponent createFooterPanel() {
        JComponent retVal = super.createFooterPanel();

        // Install the higher-level add group button into our control panel.
        retVal.add(getAddGroupButton(), createAddGroupButtonConstraints());
        return retVal;
    }

    //      requestFocus
    //-------------------------------------------------------------------------
    // Set the focus on our Collections Editor (the Tree).

    public void requestFocus() {
        getCollectionsEditor().requestFocus();
    }

   //=========================================================================
   // HELPERS
   //=========================================================================

    //      createAddGroupButton
    //-------------------------------------------------------------------------
    // Create a button that will create a new Collections Group when invoked
    // by the user.  The button's look is taken from the style manager.

    protected JButton createAddGroupButton() {
        MOIconButton retVal = createIconButton();

        retVal.loadIconsForResourcePrefixAndType(
                        "/com/merlinone/merlin/client/m5Collections/DarkAddFolderIcon",
                        "png");

        retVal.setToolTipText(getAddGroupButtonToolTip());

        try {
            MOStyleInterface style =
                        MOStyleManager.sharedStyleManager().
                        getStyleForPath("button.iconbutton.addfolder");
            style.addComponent(retVal);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }
        return retVal;
    }

    //      createAddGroupButtonConstraints
    //-------------------------------------------------------------------------
    // Provides the constraints that will position the Add Group
    // button immediately to the right of the Add Item button in our
    // control panel.

    protected Object createAddGroupButtonConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx       = 1;
        gbc.gridy       = 0;
        gbc.gridwidth   = 1;
        gbc.gridheight  = 1;
        gbc.fill        = GridBagConstraints.NONE;
        gbc.insets.top  = CONTROL_PANEL_INSETS.top;
        gbc.insets.left = 2;
        gbc.insets.right = 0;
        gbc.insets.bottom = CONTROL_PANEL_INSETS.bottom;
        gbc.ipadx       = 0;
        gbc.ipady       = 0;
        gbc.anchor      = GridBagConstraints.LINE_START;
        // weightx of 0 keeps this button at its natural width. The remove button, with weightx
        // 1.0, takes the spare footer width.
        gbc.weightx     = 0.0;
        gbc.weighty     = 1.0;

        return gbc;
    }

    //      initialize
    //-------------------------------------------------------------------------
    // Perform any necessary initialization.

    protected void initialize() {
        setEditorView(createEditorView());
    }

    //      createRemoveButtonConstraints
    //-------------------------------------------------------------------------
    // Overrides superclass to ensure that removeButton is third in the
    // layout, following the addItem and addGroup buttons.

    protected Object createRemoveButtonConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx       = 2;
        gbc.gridy       = 0;
        gbc.gridwidth   = 1;
        gbc.gridheight  = 1;
        gbc.fill        = GridBagConstraints.NONE;
        gbc.insets.top  = CONTROL_PANEL_INSETS.top;
        gbc.insets.left = 2;
        gbc.insets.right = 0;
        gbc.insets.bottom = CONTROL_PANEL_INSETS.bottom;
        gbc.ipadx       = 0;
        gbc.ipady       = 0;
        gbc.anchor      = GridBagConstraints.LINE_START;
        // Being last in the row with weightx 1.0, this cell absorbs extra width. The LINE_START
        // anchor keeps the button itself left-aligned next to the add-group button.
        gbc.weightx     = 1.0;
        gbc.weighty     = 1.0;

        return gbc;
    }

   //=========================================================================
   // EXPERIMENTAL METHODS
   //=========================================================================

   //      _init
   //-------------------------------------------------------------------------

   private void _init() {
      initialize();
   }

   //=========================================================================
   // MEMBER VARIABLES
   //=========================================================================

   private AbstractButton      _addGroupButton;

}
