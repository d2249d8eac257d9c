package com.dalnefen.merlin.client.singleui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.metadata.MOMCSelectableFieldEditor;
import com.dalnefen.views.MOAdjustableViewRack;
import com.dalnefen.views.MOViewConstants;
import com.dalnefen.views.MOViewRackableAdapter;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * MOMCDetailContainer is the overall container view in the Single UI
 * view. MOMCDetailContainer contains these panels:
 *
 * <ol>
 *   <li>viewContainer -- the view showing the detail view
 *       of the selected record, or the no selection view.</li>
 *   <li>selectableFieldEditor -- the editor for
 *       selectable fields.</li>
 * </ol>
 */
public class MOMCDetailContainer extends MOAdjustableViewRack
{

// ----------------------------------------------------------------------
//  CONSTANTS
// ----------------------------------------------------------------------

  /** The message to display when there is no selection */
  public static final String NO_SELECTION_MESSAGE = "";

// ----------------------------------------------------------------------
//  NESTED CLASS
// ----------------------------------------------------------------------

  /**
   * Border layout which gives every component the full inner
   * bounds of the container.
   *
   ***/
  private static class _DetailBorderLayout extends BorderLayout
  {

    /**
     *
     * Lays out the specified container.
     *
     ***/
    public void layoutContainer(Container container)
    {
      // After the border layout runs, every child is stretched over the full inner area, so the
      // detail view and any other child overlap exactly.
      super.layoutContainer(container);
      Component[] comps = container.getComponents();
      Insets insets = container.getInsets();
      Dimension size = container.getSize();
      // Example: a 400x300 container with insets of 5 on all sides gives each child bounds
      // 5,5,390,290.
      Rectangle bounds = new Rectangle(
          insets.left,
          insets.top,
          size.width-(insets.left+insets.right),
          size.height-(insets.top+insets.bottom));
      for (int i=0; i<comps.length; i++) {
        comps[i].setBounds(bounds);
      }
    }

  }

// ----------------------------------------------------------------------
//  CONSTRUCTION
// ----------------------------------------------------------------------

  /**
   * Creates a MOMCDetailContainer.
   *
   ***/
  public MOMCDetailContainer(MOUIRealm realm)
  {
    super(realm.resourceManager());
    _init(realm, ADJUST_VERTICALLY);
  }

// ----------------------------------------------------------------------
//  OWNER
// ----------------------------------------------------------------------

  /**
   * Returns the surrounding UI realm.
   *
   ***/
  public MOUIRealm uiRealm()
  { return _realm; }

// ----------------------------------------------------------------------
//  EDITOR
// ----------------------------------------------------------------------

  /**
   * Returns the editor panel for editing selectable fields.
   *
   ***/
  public MOMCSelectableFieldEditor selectableFieldEditor()
  {
    if (_selectableFieldEditor == null) {
      _selectableFieldEditor = new MOMCSelectableFieldEditor(uiRealm());
      // will be saved in preferences, so needs a name
      _selectableFieldEditor.setName("selectableFieldEditor");
    }
    return _selectableFieldEditor;
  }

// ----------------------------------------------------------------------
//  DETAIL VIEW
// ----------------------------------------------------------------------

  /**
   * Returns the view for detail view, or <code>null</code> for no selection.
   *
   ***/
  public JComponent detailView()
  {
    // The no selection view is reported as null so callers can tell no record is shown.
    Component retVal = (_detailView != noSelectionView() ? _detailView : null);
    return (JComponent)retVal;
  }

  /**
   * Sets the detail view.  If <code>view</code> is <code>null</code>, sets
   * the detail view to the no selection view.
   *
   ***/
  public void setDetailView(JComponent view)
  {
    // A null view maps to the no selection view, so passing null while that view is shown changes
    // nothing.
    if (view != _detailView) {
      JComponent nextView = noSelectionView();
      JComponent lastView = null;
      int index = -1;
      if (_detailView != null) {
        lastView = _detailView;
      }
      if (view != null) {
        nextView = view;
      }
      
      if (lastView != nextView) {
        _detailView = nextView;
        if (lastView != null) {
          // The old view is removed before the new one is added so the view container only ever
          // holds one detail view.
          viewContainer().remove(lastView);
        }
        if (nextView != null) {
          viewContainer().add(nextView, viewContainerViewConstraints());
        }
        validate();
        repaint();
      }
    }
  }

// ----------------------------------------------------------------------
//  FOCUS HANDLING
// ----------------------------------------------------------------------

  /**
   * Overrides method to allow object detail view to get initial focus.
   *
   ***/
  public void requestFocus()
  {
    Component view = detailView();
    if (view != null) {
      view.requestFocus();
    } else {
      // passthrough to super
      super.requestFocus();
    }
  }

// ----------------------------------------------------------------------
//  ADDING COMPONENTS
// ----------------------------------------------------------------------

  /**
   * Adds the default components.
   *
   ***/
  protected void addDefaultComponents()
  {
    JComponent view = viewContainer();
    // The view container takes the stretchable share of the rack and the field editor keeps a
    // fixed size.
    add(view,new MOViewRackableAdapter(view,1,false));
    MOMCSelectableFieldEditor editor = selectableFieldEditor();
    add(editor,new MOViewRackableAdapter(editor,0,true));
  }

// ----------------------------------------------------------------------
//  HELPER METHODS
// ----------------------------------------------------------------------

  /**
   * Returns the index of a component, or -1 if it is not a child.
   *
   ***/
  protected int indexOfComponent(Component comp)
  {
    int retVal = -1;
    Component[] comps = getComponents();
    // The loop stops at the first match, so -1 means comp is not a direct child.
    for (int i=0; retVal == -1 && i<comps.length; i++) {
      if (comp == comps[i]) {
        retVal = i;
      }
    }
    return retVal;
  }

  /**
   * Returns the view that should be used under
   * the "no selection" state.
   *
   ***/
  protected JComponent noSelectionView()
  {
    if (_noSelectionView == null) {
      _noSelectionView = new JPanel();
      _noSelectionView.setOpaque(true);
      _noSelectionView.setLayout(new BorderLayout());
      _noSelectionView.setBackground(Color.white);
      // The label text comes from the localizer, keyed by this container and the no selection
      // message.
      JLabel label = new JLabel(uiRealm().localizer().localize(this,NO_SELECTION_MESSAGE));
      label.setEnabled(false);
      label.setFocusable(false);
      label.setHorizontalAlignment(SwingConstants.CENTER);
      label.setVerticalAlignment(SwingConstants.CENTER);
      label.setFont(label.getFont().deriveFont(18.0F));
      _noSelectionView.add(label);
      _noSelectionView.setPreferredSize(MOViewConstants.DEFAULT_MAX_SIZE);
      _noSelectionView.setMaximumSize(MOViewConstants.DEFAULT_MAX_SIZE);
      // A missing style is only printed; the no selection view is still returned unstyled.
      try {
        MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
        MOStyleInterface style = sMgr.getStyleForPath("panel");
        style.addComponent(_noSelectionView);
        style = sMgr.getStyleForPath("label");
        style.addComponent(label);
      } catch (MOStyleException se) {
        se.printStackTrace();
      }
    }
    return _noSelectionView;
  }

  /**
   * Returns the view container, which is primary view area
   * in the detail container.
   *
   ***/
  protected JComponent viewContainer()
  {
    if (_viewContainer == null) {
      _viewContainer = new JPanel() {
        protected void addImpl(Component comp, Object constraints, int index)
        {
          super.addImpl(comp, constraints, index);
          // If the container had focus when a new view arrives, focus moves into that view through
          // requestFocus() above.
          if (MOMCDetailContainer.this.hasFocus()) {
            // Hand the focus on to the newly shown detail view
            MOMCDetailContainer.this.requestFocus();
          }
        }
      };
      _viewContainer.setOpaque(false);
      _viewContainer.setLayout(new _DetailBorderLayout());
      _viewContainer.setMaximumSize(MOViewConstants.DEFAULT_MAX_SIZE);
      // pretty name for debugging
      _viewContainer.setName("viewContainer");
    }
    return _viewContainer;
  }
  
  /**
   * Subclasses should override this if they need any special constraints
   * for the view container's parent (this is a BorderLayout in most cases).
   *
   ***/
  protected Object viewContainerViewConstraints()
  { return BorderLayout.CENTER; }
  
// ----------------------------------------------------------------------
//  INITIALIZING
// ----------------------------------------------------------------------

  /**
   * Does initialization.
   *
   ***/
  private void _init(MOUIRealm realm, int adjustmentDirection)
  {
    _realm = realm;
  
    setAdjustmentDirection(adjustmentDirection);
    addDefaultComponents();
    // The view container must already be added so the no selection view has a parent to go into.
    setDetailView(noSelectionView());
    setBackground(null);  // no opacity for paint
    // Used for preferences saving.
    setName("singleui_Detail");
    // The name must be set before preferences are attached, since it is used for preferences
    // saving.
    setPreferences(realm.preferencesManager().userPreferences());
  }

// ----------------------------------------------------------------------
//  MEMBER VARIABLES
// ----------------------------------------------------------------------

  /** The UI realm which owns us */
  private MOUIRealm _realm;
  
  /**
   * The view that we are currently showing in the view container.
   * If there is none to show, then we display the _noSelectionView.
   **/
  private JComponent _detailView;
  
  /**
   * A view whose only purpose is to tell the user that nothing
   * is selected.
   **/
  private JComponent _noSelectionView;

  /** The view container component */
  private JComponent _viewContainer;

  /** The selectable field editor for detail container */
  private MOMCSelectableFieldEditor _selectableFieldEditor;
  
}
