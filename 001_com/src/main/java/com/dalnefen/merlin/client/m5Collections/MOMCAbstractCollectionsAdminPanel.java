/*
 * Builds a Swing panel that shows two collection editor containers side by side in one grid row.
 * The constructor stores the realm and then runs initialize(), which sets the layout, applies the
 * "panel" style and adds both editors. Each editor is built on first request by a subclass factory
 * method and cached in a field. These factories are called during construction.
 */
package com.dalnefen.merlin.client.m5Collections;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

public abstract class MOMCAbstractCollectionsAdminPanel extends JPanel {

    //=========================================================================
    // INITIALIZERS
    //=========================================================================

    public MOMCAbstractCollectionsAdminPanel(MOUIRealm uiRealm) {
        super();
        // The realm is stored before initialize() runs, so the factory methods can already read
        // uiRealm(). They run inside this superclass constructor, so fields declared in a subclass
        // still hold their default values at that point.
        _init(uiRealm);
    }

    //=========================================================================
    // ABSTRACT METHODS
    //=========================================================================

    public abstract MOMCAbstractCollectionsContainer
            createPrimaryEditor();
    public abstract MOMCAbstractCollectionsContainer
            createSecondaryEditor();

    //=========================================================================
    // BUSINESS METHODS
    //=========================================================================

    //      uiRealm
    //-------------------------------------------------------------------------
    // Return the MOUIRealm that owns this MOMCAbstractCollectionsAdminPanel.
    // If the receiver's UIRealm has not yet been set, null will be returned.

    public MOUIRealm uiRealm() { return _uiRealm; }

    //      getPrimaryEditor
    //-------------------------------------------------------------------------
    // Return our primary content editor.  If the editor has not already
    // been created, we will create it now.

    public MOMCAbstractCollectionsContainer getPrimaryEditor() {
        // A cached editor is returned on every later call. If the factory returns null, nothing is
        // cached and the factory runs again on the next call.
        if (_primaryEditor == null) {
            _primaryEditor = createPrimaryEditor();
        }
        return _primaryEditor;
    }

    //      getSecondaryEditor
    //-------------------------------------------------------------------------
    // Return our secondary content editor.  If the editor has not already
    // been created, we will create it now.

    public MOMCAbstractCollectionsContainer getSecondaryEditor() {
        if (_secondaryEditor == null) {
            _secondaryEditor = createSecondaryEditor();
        }
        return _secondaryEditor;
    }

    //      configureStyle
    //-------------------------------------------------------------------------
    // Applies the "panel" style to this panel.

    public void configureStyle() {
        try {
            MOStyleInterface style = MOStyleManager.sharedStyleManager()
                    .getStyleForPath("panel");

            // Registering the panel with the shared style gives it the look defined for the
            // "panel" path.
            style.addComponent(this);
        } catch (MOStyleException se) {
            // A style failure only prints the stack trace. The panel keeps its default look and
            // construction continues.
            se.printStackTrace();
        }
    }

    //=========================================================================
    // HELPERS
    //=========================================================================

    //      addDefaultComponents
    //-------------------------------------------------------------------------

    protected void addDefaultComponents() {
        // Both getters create their editors here if needed. The constraint objects tell the
        // GridBagLayout set in initialize() which cell each editor takes.
        add(getPrimaryEditor(), getPrimaryEditorConstraints());
        add(getSecondaryEditor(), getSecondaryEditorConstraints());
    }

    protected Object getPrimaryEditorConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();

        // The primary editor takes column 0 of row 0. With weightx 1.0 on both editors, extra
        // width is shared equally: 200 spare pixels give each editor 100.
        gbc.gridx       = 0;
        gbc.gridy       = 0;
        gbc.gridwidth   = 1;
        gbc.gridheight  = 1;
        gbc.fill        = GridBagConstraints.BOTH;
        gbc.insets.top  = 0;
        gbc.insets.left = 0;
        gbc.insets.bottom = 0;
        gbc.insets.right  = 0;
        gbc.ipadx       = 0;
        gbc.ipady       = 0;
        gbc.anchor      = GridBagConstraints.CENTER;
        gbc.weightx     = 1.0;
        gbc.weighty     = 1.0;

        return gbc;
    }

    protected Object getSecondaryEditorConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();

        // Column 1 puts the secondary editor to the right of the primary one in the same row.
        gbc.gridx       = 1;
        gbc.gridy       = 0;
        gbc.gridwidth   = 1;
        gbc.gridheight  = 1;
        gbc.fill        = GridBagConstraints.BOTH;
        gbc.insets.top  = 0;
        // A one-pixel left inset leaves a thin gap between the two editors.
        gbc.insets.left = 1;
        gbc.insets.bottom = 0;
        gbc.insets.right  = 0;
        gbc.ipadx       = 0;
        gbc.ipady       = 0;
        gbc.anchor      = GridBagConstraints.CENTER;
        gbc.weightx     = 1.0;
        gbc.weighty     = 1.0;

        return gbc;
    }

    protected void initialize() {
        // As a focus cycle root, the panel keeps keyboard focus traversal inside its own
        // components.
        setFocusCycleRoot(true);
        // The layout must be set before addDefaultComponents() runs, because the editors are added
        // with GridBagConstraints.
        setLayout(new GridBagLayout());
        
        configureStyle();
        // The editors are added last, after the layout and style are in place.
        addDefaultComponents();
    }

    //=========================================================================
    // EXPERIMENTAL METHODS
    //=========================================================================

    //      _init
    //-------------------------------------------------------------------------

    private void _init(MOUIRealm realm) {
        _uiRealm = realm;
        initialize();
    }

    //=========================================================================
    // MEMBER VARIABLES
    //=========================================================================

    private MOMCAbstractCollectionsContainer _primaryEditor;
    private MOMCAbstractCollectionsContainer _secondaryEditor;
    /**
     * The realm is only assigned through _init. It stays null until the constructor reaches that
     * call.
     */
    private MOUIRealm                        _uiRealm;

}
