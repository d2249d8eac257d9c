/*
 * Builds an adjustable view rack that holds a single-row thumbnail strip, a metadata-and-detail
 * container and a footer. The constructor takes the selection manager and record list model from
 * the window controller and builds the thumbnail list. It then sets the rack's direction, adds the
 * three children, applies style and loads user preferences. The scroll pane, container and footer
 * are created on first access and cached, so the rack and later callers share the same instances.
 * The container is laid out in the direction opposite to this rack's.
 */
package com.dalnefen.merlin.client.singleui;

import com.dalnefen.app.MOMutableDelegateInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.metadata.MOMCSelectableFieldEditor;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.client.views.MOMCRecordNavigationProviderInterface;
import com.dalnefen.merlin.client.views.MOMCThumbnailList;
import com.dalnefen.merlin.client.views.MOMCThumbnailListScrollPane;
import com.dalnefen.merlin.client.views.MOMCWorkspaceFooterView;
import com.dalnefen.views.MOAdjustableViewRack;
import com.dalnefen.views.MOViewRackableAdapter;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class MOMCSingleView extends MOAdjustableViewRack implements MOMutableDelegateInterface {
    private MOMCDatabaseViewWindowControllerInterface _winController;
    private MOMCRecordNavigationProviderInterface _navProvider;

    private MOMCThumbnailList _thumbnailList;
    private JScrollPane _thumbnailScroller;
    private MOMCMetadataAndDetailContainer _metadataAndDetailContainer;
    private MOMCWorkspaceFooterView _footerView;
    private MOMCArchiveSelectionManager _selectionManager;

    private Object _delegate;

    public MOMCSingleView(MOMCDatabaseViewWindowControllerInterface winController,
            int adjustmentDirection, MOMCRecordNavigationProviderInterface navProvider,
            MOMCFieldUseDescriptorInterface fieldUseDescriptor) {
        // uiRealm() reads _winController, so it cannot be used until the field is assigned; the
        // superclass gets the resource manager straight from the argument instead.
        super(winController.uiRealm().resourceManager());
        _winController = winController;
        _navProvider = navProvider;

        _selectionManager = winController.archiveSelectionManager();
        // createThumbList calls uiRealm(), so this must follow the _winController assignment.
        _thumbnailList = createThumbList(_selectionManager, fieldUseDescriptor);
        _thumbnailList.setModel(winController.getRecordListModel());

        _thumbnailList.setSize(32, 32);

        // This must run before addDefaultComponents, because creating the metadata container reads
        // adjustmentDirection() to pick the opposite direction for it.
        setAdjustmentDirection(adjustmentDirection);
        setBackground(uiRealm().hostContext().colorProfile().alternateBackgroundColor());
        addDefaultComponents();
        configureStyle();

        setName("singleui_SingleView");
        setPreferences(uiRealm().preferencesManager().userPreferences());
    }

    public MOUIRealm uiRealm() {
        return _winController.uiRealm();
    }

    public MOMCDatabaseViewWindowControllerInterface getWindowController() {
        return _winController;
    }

    public MOMCArchiveSelectionManager selectionManager() {
        return _selectionManager;
    }

    public MOMCThumbnailList getThumbnailView() {
        return _thumbnailList;
    }

    public JScrollPane getThumbnailScrollPane() {
        // Created once and cached, so the pane added to the rack is the same one later callers
        // get.
        if (_thumbnailScroller == null) {
            JScrollPane sp = new MOMCThumbnailListScrollPane(getThumbnailView());
            sp.setName("thumbnailView");
            sp.setSize(sp.getMinimumSize());
            // With one visible row and vertical wrap, thumbnails run sideways, so only horizontal
            // scrolling is needed.
            sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

            _thumbnailScroller = sp;
        }
        return _thumbnailScroller;
    }

    public MOMCMetadataAndDetailContainer metadataAndDetailContainer() {
        if (_metadataAndDetailContainer == null) {
            _metadataAndDetailContainer =
                new MOMCMetadataAndDetailContainer(uiRealm(), getChildAdjustmentDirection());

            _metadataAndDetailContainer.setName("metadataAndDetailContainer");
        }
        return _metadataAndDetailContainer;
    }

    public MOMCSelectableFieldEditor selectableFieldEditor() {
        // Calling this before the container exists creates it as a side effect.
        return metadataAndDetailContainer().detailContainer().selectableFieldEditor();
    }

    public MOMCWorkspaceFooterView footerView() {
        if (_footerView == null) {
            _footerView = new MOMCWorkspaceFooterView(uiRealm());
        }
        return _footerView;
    }

    public void selectAll(Object sender) {
        getThumbnailView().selectAll();
    }

    /*------------------------ 
     MOMutableDelegateInterface
     ------------------------*/
    public Object delegate() {
        return _delegate;
    } // end delegate()

    public void setDelegate(Object delegate) {
        _delegate = delegate;
    } // end setDelegate()


    /**
     * Focus goes to the thumbnail list instead of this rack, and only while the list is on screen;
     * otherwise the request is dropped.
     */
    public void requestFocus() {
        JComponent thumbView = getThumbnailView();

        if (thumbView != null && thumbView.isShowing())
            thumbView.requestFocus();
    }


    /*-----------------------
    Internals
    -----------------------*/
    protected void addDefaultComponents() {
        // Children are added in order: thumbnail pane, detail container, footer; each wraps itself
        // in an adapter for the rack.
        JComponent comp = getThumbnailScrollPane();  
        add(comp, new MOViewRackableAdapter(comp, 0, true));

        comp = metadataAndDetailContainer();
        add(comp, new MOViewRackableAdapter(comp, 1, false));

        MOMCWorkspaceFooterView view = footerView();
        add(view, new MOViewRackableAdapter(view, 0, false, false));

    }

    protected void configureStyle() {
        try {
            MOStyleInterface MOStyle = MOStyleManager.sharedStyleManager().getStyleForPath(
                    "panel.viewrack.adjustable.noaccent");
            // If the style lookup fails, the trace is printed and construction continues without
            // this style.
            MOStyle.addComponent(this);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }
    }

    protected MOMCThumbnailList createThumbList(MOMCArchiveSelectionManager selMgr,
            MOMCFieldUseDescriptorInterface fieldUseDescriptor) {

        MOMCThumbnailList thumbList = new MOMCThumbnailList(uiRealm(), selMgr, fieldUseDescriptor);
        // VERTICAL_WRAP with one visible row fills each column with a single item before wrapping,
        // so the list shows one horizontal row.
        thumbList.setVisibleRowCount(1);
        thumbList.setLayoutOrientation(JList.VERTICAL_WRAP);

        return thumbList;
    }


    // The child container uses the direction opposite to this rack's.
    protected int getChildAdjustmentDirection() {
        // For example, ADJUST_VERTICALLY yields ADJUST_HORIZONTALLY, and any other value yields
        // ADJUST_VERTICALLY.
        int adjDir = adjustmentDirection();

        if (adjDir == ADJUST_VERTICALLY) {

            return ADJUST_HORIZONTALLY;
        }

        return ADJUST_VERTICALLY;
    }


}
