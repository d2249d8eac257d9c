/*
 * Builds the grid workspace panel: a thumbnail list inside a scroll pane, stacked in an adjustable
 * rack with a selectable field editor, above a thumbnail-size footer. The constructor creates the
 * thumbnail list, then addDefaultComponents builds the other parts through lazy getters that
 * create each piece once and cache it. The rack reads its saved layout from the user's "GalleryUI"
 * preferences node. Focus and select-all requests are passed on to the thumbnail list.
 */
package com.dalnefen.merlin.client.m5GridUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.metadata.MOMCSelectableFieldEditor;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.client.views.MOMCThumbnailList;
import com.dalnefen.merlin.client.views.MOMCThumbnailListScrollPane;
import com.dalnefen.merlin.client.views.MOMCThumbnailSizeFooterView;
import com.dalnefen.views.MOAdjustableViewRack;
import com.dalnefen.views.MOViewRackableAdapter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MOMCGridView extends JPanel {
  private MOUIRealm _realm;
  private MOMCSelectableFieldEditor _selectableFieldEditor;
  private MOMCThumbnailList _thumbList;
  private MOMCThumbnailSizeFooterView _thumbFooterView;
  private ContentPanel _contentPanel;
  private JScrollPane _thumbListScrollPane;
  private Preferences _prefsNode;
  
  //
  // Constructor
  //
  public MOMCGridView(MOUIRealm uiRealm,
      MOMCArchiveSelectionManager selManager,
      MOMCFieldUseDescriptorInterface fieldUseDescriptor) {
    super();
    
    // The realm is stored first because createThumbList and every lazy getter read it through
    // uiRealm().
    _realm = uiRealm;
    // The list must exist before addDefaultComponents, because the scroll pane and content panel
    // wrap it; a subclass override of createThumbList runs here, before that subclass's own field
    // initializers have run.
    _thumbList = createThumbList(selManager, fieldUseDescriptor);
    
    setLayout(new GridBagLayout());
    setFocusable(false);
    
    // Builds the content panel and footer now, so after construction the lazy getters return these
    // same instances.
    addDefaultComponents();
  }//end MOMCGridView constructor
  
  //
  // Accessor Methods
  //
  public MOUIRealm uiRealm () {
    return _realm;
  }//end uiRealm
  
  public MOMCThumbnailList getThumbnailList () {
    return _thumbList;
  }//end getThumbnailList
  
  public MOMCSelectableFieldEditor getSelectableFieldEditor () {
    // Created on first request and then reused, so the editor placed in the content panel is the
    // same one callers get later.
    if (_selectableFieldEditor == null) {
      _selectableFieldEditor = createSelectableFieldEditor();
    }
    
    return _selectableFieldEditor;
  }//end getSelectableFieldEditor
  
  public MOMCThumbnailSizeFooterView getThumbnailFooter () {
    if (_thumbFooterView == null) {
      _thumbFooterView = new MOMCThumbnailSizeFooterView(uiRealm());
    }
    
    return _thumbFooterView;
  }//end getThumbnailFooter
  
  public JScrollPane getThumbnailListScrollPane () {
    if (_thumbListScrollPane == null) {
      // The pane wraps the list itself; the content panel holds this pane, not the bare list.
      _thumbListScrollPane = createScrollPane(getThumbnailList());
    }
    
    return _thumbListScrollPane;
  }//end getThumbnailListScrollPane
  
  //
  // Necessary Overrides
  //
  public void requestFocus () {
    final JComponent thumbView = getThumbnailList();
    
    // When the list is not on screen the request is dropped and focus stays where it was; this
    // override never gives focus to the panel itself.
    if (thumbView != null && thumbView.isShowing()) {
      thumbView.requestFocus();
    }
  }//end requestFocus
  
  //
  // Action Methods
  //
  public void selectAll (Object sender) {
    getThumbnailList().selectAll();
  }//end selectAll
  
  //
  // Inner Classes
  //
  protected class ContentPanel extends MOAdjustableViewRack {
    //
    // Constructor
    //
    public ContentPanel (MOUIRealm uiRealm, JComponent thumbView,
        JComponent selectableFieldEditor) {
      super(uiRealm.resourceManager());
      
      setName("Container");
      // Reads the enclosing view's preferences while the rack is being built, so the rack gets the
      // shared "GalleryUI" node, or null if that lookup failed.
      setPreferences(MOMCGridView.this.getContainerPreferences());
      
      add(thumbView, new MOViewRackableAdapter(thumbView, 1, false));
      add(selectableFieldEditor, new MOViewRackableAdapter(
          selectableFieldEditor, 0, true));
    }//end ContentPanel constructor
  }//end ContentPanel
  
  //
  // Protected Methods
  //
  protected void addDefaultComponents () {
    // Add the content panel, which holds the metadata editor and the thumb list.
    add(getContentPanel(), getContentPanelConstraints());
    
    // Put the footer at the bottom.
    add(getThumbnailFooter(), getThumbnailFooterConstraints());
  }//end addDefaultComponents
  
  /**
   * Subclasses can override this to supply a different editor; getSelectableFieldEditor calls it
   * at most once per view.
   */
  protected MOMCSelectableFieldEditor createSelectableFieldEditor () {
    final MOMCSelectableFieldEditor retVal =
      new MOMCSelectableFieldEditor(uiRealm());
    retVal.setName("selectableFieldEditor");
    
    return retVal;
  }//end createSelectableFieldEditor
  
  protected MOMCThumbnailList createThumbList (
      MOMCArchiveSelectionManager selMgr,
      MOMCFieldUseDescriptorInterface fieldUseDescriptor) {
    return new MOMCThumbnailList(uiRealm(), selMgr, fieldUseDescriptor);
  }//end createThumbList
  
  protected JScrollPane createScrollPane (JComponent scrollView) {
    final JScrollPane pane = new MOMCThumbnailListScrollPane(scrollView);
    pane.setName("thumbnailView");
    
    return pane;
  }//end createScrollPane
  
  protected Preferences getContainerPreferences () {
    // A null node is not cached, so the lookup is tried again on the next call.
    if (_prefsNode == null) {
      final Preferences galBrowserPrefs =
        uiRealm().preferencesManager().userPreferences().node("GalleryUI");
      
      if (galBrowserPrefs != null) {
        _prefsNode = galBrowserPrefs;
      }
    }
    
    return _prefsNode;
  }//end getContainerPreferences
  
  protected ContentPanel getContentPanel () {
    if (_contentPanel == null) {
      // Getting the scroll pane and editor through their getters creates them here if needed, so
      // later getter calls return the same objects.
      _contentPanel = new ContentPanel(uiRealm(),
        getThumbnailListScrollPane(), getSelectableFieldEditor());
    }
    
    return _contentPanel;
  }//end getContentPanel
  
  //
  // Constraint Getters
  //
  protected Object getThumbnailFooterConstraints () {
    // The footer sits in row 1 with zero weights, so it keeps its preferred height and all extra
    // space goes to the content panel.
    final GridBagConstraints gbc = new GridBagConstraints();
    
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets.top = 0;
    gbc.insets.left = 0;
    gbc.insets.right = 0;
    gbc.insets.bottom = 0;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    
    return gbc;
  }//end getThumbnailFooterConstraints

  protected Object getContentPanelConstraints () {
    final GridBagConstraints gbc = new GridBagConstraints();
    
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets.top = 0;
    gbc.insets.left = 0;
    gbc.insets.right = 0;
    gbc.insets.bottom = 0;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    // Weights of 1.0 in both directions give row 0 all surplus width and height when the panel is
    // resized.
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    
    return gbc;
  }//end getContentPanelConstraints
}//end MOMCGridView
