package com.dalnefen.merlin.client.metadata;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOLinearScrollPane;
import com.dalnefen.views.MOTextComponentGroupFocusTraversalPolicy;
import com.dalnefen.views.MOTextComponentGroupPanel;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class MOMCMetadataEditorView extends MOLinearScrollPane {
  private MOUIRealm _realm;

  public MOMCMetadataEditorView(MOUIRealm realm) {
    super(new MOTextComponentGroupPanel());
    _init(realm);

  } // end of constructor

  public MOMCMetadataEditorView(MOUIRealm realm, MOTextComponentGroupPanel groupPanel) {
    super(groupPanel);

    _init(realm);

  } // end of constructor

/* **************                  Accessors                     ********* */
  public MOUIRealm uiRealm() {
    return _realm;
  }

  public MOTextComponentGroupPanel getTextComponentGroupPanel() {
    return (MOTextComponentGroupPanel) getViewport().getView();
  }

  public boolean isAutoScrollEnabled() {
    // Throws ClassCastException if a subclass's createViewport() returns something other than a
    // _Viewport.
    return ((_Viewport) getViewport()).isAutoScrollEnabled();
  }

  public void setAutoScrollEnabled(boolean flag) {
    ((_Viewport) getViewport()).setAutoScrollEnabled(flag);
  }

  /**
   * Overridden to make room for the minimum size of the scrollbars
   */
  public Dimension getPreferredSize() {
    Dimension retVal = super.getPreferredSize();

    // adjust for scrollbars
    JScrollBar hBar = getHorizontalScrollBar();
    JScrollBar vBar = getVerticalScrollBar();
    int policy = getHorizontalScrollBarPolicy();

    // Room for a scrollbar is reserved whenever one may appear, so the view need not shrink when
    // the bar shows. Example: a 200x300 view with a 15-pixel-wide vertical bar reports 215 wide.
    if (policy == ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED || policy == ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS)
      retVal.height += hBar.getMinimumSize().height; // add the minimum height of the scrollbar

    policy = getVerticalScrollBarPolicy();

    if (policy == ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED || policy == ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS)
      retVal.width += vBar.getMinimumSize().width; // add the minimum width of the scrollbar

    return retVal;
  }

  public Dimension getMinimumSize() {
    Dimension retVal = super.getMinimumSize();

    return retVal;
  }

  /**
   * Passes the focus request on to the viewport's view
   */
  public void requestFocus() {
    // just call our text component requestFocus()
    getViewport().getView().requestFocus();
  }

  public void setBorder(Border border) {
    super.setBorder(border);
  }

///////////////////////////////////////////////////////////////////////////////
////////////////////               Overridden Methods            //////////////
///////////////////////////////////////////////////////////////////////////////
  /**
   * This overridden method simply casts the view to a container and invokes its
   * setFocusTraversalPolicy method. It is invoked by the constructor.
   */
  protected void changeFocusTraversalPolicy(FocusTraversalPolicy policy) {
    Container view = (Container) getViewport().getView();

    view.setFocusTraversalPolicy(policy);

  } // end of changeFocusTraversalPolicy(FocusTraversalPolicy)

  /** Invoked by the constructor to configure the style. */
  protected void configureStyle() {

    try {
      MOStyleManager sMgr = MOStyleManager.sharedStyleManager();

      MOStyleInterface style = sMgr.getStyleForPath("panel.sidebar.metadata");
      style.addComponent(getViewport());

      style = sMgr.getStyleForPath("scrollpane");
      style.addComponent(this);

    }
    catch (MOStyleException se) {
      // Style errors are printed and ignored, so the view is still built without styling.
      se.printStackTrace();
    }

  }

  /**
   * Returns the default increment in pixels of scrolling when user clicks the scroll arrows.
   */
  protected int getUnitIncrement() {
    // One line of 11-point label text sets the scroll step, so arrow clicks move about one line of
    // metadata.
    JLabel label = new JLabel(" ");
    label.setFont(label.getFont().deriveFont(11f));

    return label.getPreferredSize().height;
  }

  /**
   * The metadata editor should have a viewport of type _Viewport.
   */
  protected JViewport createViewport() {
    return new _Viewport();
  }

  /**
   * Custom traversal policy that scrolls the focused component into view.
   */
  protected static class _FocusTraversalPolicy extends MOTextComponentGroupFocusTraversalPolicy {
    private _Viewport _viewport;

    public _FocusTraversalPolicy(_Viewport viewport) {
      _viewport = viewport;

    } // end of constructor

    public _Viewport viewport() {
      return _viewport;
    }

    /**
     * Overridden to ensure that the newly focused component is visible within the
     * visible region of the scroller.
     */
    protected Component verifyEnabledTextComponent(Component comp) {
      Component retVal = super.verifyEnabledTextComponent(comp);

      // Scrolling runs on every focus traversal, but _Viewport ignores it while auto-scroll is
      // disabled.
      viewport().scrollToReveal(retVal);

      return retVal;
    }

  } // end of static inner class _FocusTraversalPolicy

  /**
   * Inner class responding to visibility requests.
   */
  protected static class _Viewport extends JViewport {
    public _Viewport() {
    }

    public boolean isAutoScrollEnabled() {
      return _isAutoScrollEnabled;
    }

    public void setAutoScrollEnabled(boolean flag) {
      _isAutoScrollEnabled = flag;
    }

    protected void scrollToReveal(Component comp) {
      comp.getBounds();
      // Bounds are in the parent's coordinates, so they are converted to this viewport's space
      // before scrolling; comp must have a parent.
      Rectangle target = SwingUtilities.convertRectangle(comp.getParent(), comp.getBounds(), this);

      super.scrollRectToVisible(target);
    }

    /**
     * Returns the preferred size of the view.
     */
    public Dimension getPreferredSize() {
      Dimension retVal = getView().getPreferredSize();

      return retVal;
    }

    /**
     * Returns the minimum size of the view, with the height taken from this viewport's minimum size.
     */
    public Dimension getMinimumSize() {
      Dimension minSize = super.getMinimumSize();
      // Takes the view's minimum width but this viewport's own minimum height, so the pane can
      // shrink vertically and scroll instead of forcing the whole view's height.
      Dimension retVal = getView().getMinimumSize();

      retVal.height = minSize.height;

      return retVal;
    }

    public void scrollRectToVisible(Rectangle rect) {
      // Gates every scroll request, including Swing's own scroll-to-focus requests, not only
      // _FocusTraversalPolicy's.
      if (isAutoScrollEnabled())
        super.scrollRectToVisible(rect);

    }

    /**
     * Defaults to true, so scrolling to reveal components works until a caller turns it off.
     */
    private boolean _isAutoScrollEnabled = true;

  } // end of static inner class _Viewport

///////////////////////////////////////////////////////////////////////////////
//////////////////                Private Methods                  ////////////
///////////////////////////////////////////////////////////////////////////////
  /**
   * Invoked by constructors to initialize this object with the input argument as the UI realm.
   */
  private void _init(MOUIRealm realm) {

    _realm = realm;

    // scroll by the height of one label line
    getVerticalScrollBar().setUnitIncrement(getUnitIncrement());

    // The focus policy holds this viewport, which works only because createViewport() produced a
    // _Viewport before _init runs.
    changeFocusTraversalPolicy(new _FocusTraversalPolicy((_Viewport) getViewport()));

    configureStyle();

  } // end of _init(MOUIRealm)

} // end of MOMCMetadataEditorView class
