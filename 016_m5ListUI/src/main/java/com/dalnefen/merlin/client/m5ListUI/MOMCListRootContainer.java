package com.dalnefen.merlin.client.m5ListUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.metadata.MOMCSelectableFieldEditor;
import com.dalnefen.merlin.client.views.MOMCThumbnailSizeFooterView;
import com.dalnefen.views.MOAdjustableViewRack;
import com.dalnefen.views.MOViewRackableAdapter;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Root container for a list.  This container consists of a
 * MOMCListView, a MOMCSelectableFieldEditor and a
 * MOMCThumbnailSizeFooterView, racked with MOViewRackableAdapters.
 *
 * @see MOMCListView
 * @see MOMCThumbnailSizeFooterView
 * @see MOMCSelectableFieldEditor
 */
public class MOMCListRootContainer extends MOAdjustableViewRack {

    // Instance Variables
    private MOUIRealm _realm;
    private MOMCListView _listView;
    private MOMCSelectableFieldEditor _selectableFieldEditor;
    private MOMCThumbnailSizeFooterView _footerView;

    /**
     * Init the receiver to use the given UI realm.
     *
     * @exception NullPointerException if uiRealm is null.
     */
    public MOMCListRootContainer(MOUIRealm uiRealm) {
        // The realm is dereferenced here before _init stores it, so a null realm fails at this
        // call with a NullPointerException.
        super(uiRealm.resourceManager());
        _init(uiRealm);
    }

// Accessing Properties
    /**
     * Return the UI realm used by the receiver.
     */
    public MOUIRealm uiRealm() {
        return _realm;
    }

    /**
     * Return the list view used by the receiver.
     */
    public MOMCListView getListView() {
        if (_listView == null) {
            _listView = new MOMCListView();
        }
        return _listView;
    }

    /**
     * Return the selectable field editor used by the
     * receiver; lazily created.
     */
    public MOMCSelectableFieldEditor selectableFieldEditor() {
        if (_selectableFieldEditor == null) {
            _selectableFieldEditor =
                  new MOMCSelectableFieldEditor(uiRealm());
            _selectableFieldEditor.setName("selectableFieldEditor");
        }
        return _selectableFieldEditor;
    }

    /**
     * Return the (thumbnail size slider/list summary) footer view
     * used by the receiver.
     */
    public MOMCThumbnailSizeFooterView footerView() {
        if (_footerView == null) {
            _footerView = new MOMCThumbnailSizeFooterView(uiRealm());
            // The summary text is a placeholder set once at creation; later callers must replace
            // it.
            _footerView.getItemSummaryLabel().setText(
                  "SUMMARY GOES HERE");
        }
        return _footerView;
    }

// Visibility & Style
    /**
     * Select all the items in the current list.
     */
    public void selectAll(Object sender) {
        // Only a JTable record list can select all; any other record list, or none, makes this a
        // no-op.
        JComponent list = getListView().getRecordList();
        if ( list instanceof JTable ) {
            ((JTable)list).selectAll();
        }
    }

    public void requestFocus() {
        getListView().requestFocus();
    }

// Private Services
    /**
     * Add the default subviews of the receiver (the list view, the
     * selectable field editor and the footer view).  This method
     * should be called during view initialization.
     *
     * @see #_init
     */
    protected void addDefaultComponents() {
        // Components are racked top to bottom in this order; only the list view gets the weight of
        // 1, so it alone takes extra height while the editor and footer keep their preferred size.
        JComponent comp = getListView();
        MOViewRackableAdapter rackable =
              new MOViewRackableAdapter(comp, 1, true);
        add(comp, rackable);

        comp = selectableFieldEditor();
        rackable = new MOViewRackableAdapter(comp, 0, true);
        add(comp, rackable);

        comp = footerView();
        // The footer uses the four-argument adapter form, unlike the two views above it.
        rackable = new MOViewRackableAdapter(comp, 0, false, false);
        add(comp, rackable);
    }

    /**
     * Add the receiver to the adjustable view-rack style without
     * accent.
     */
    protected void configureStyle() {
        try {
            // Use MO styling
            MOStyleInterface style = MOStyleManager
                  .sharedStyleManager()
                  .getStyleForPath(
                        "panel.viewrack.adjustable.noaccent");
            style.addComponent(this);
        }
        catch (MOStyleException	se) {
            se.printStackTrace();
        }
    }

// Initing
    /**
     * Private method to init receiver.
     *
     * @see #MOMCListRootContainer
     */
    private void _init(MOUIRealm uiRealm) {
        _realm = uiRealm;

        // Style is registered before subviews are added; the factory accessors below read
        // uiRealm(), so _realm must already be set when addDefaultComponents runs.
        configureStyle();
        addDefaultComponents();

        setName("listui_ListView");

        setPreferences(uiRealm.preferencesManager().userPreferences());
    }
}
