package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.osnative.MOWindowConfigurationFactory;
import com.dalnefen.app.osnative.MOWindowConfigurationInterface;

import java.awt.Dimension;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps the footer's thumbnail-size slider, the thumbnail view's cell size, the thumbnail cache's
 * desired size and the stored preference in step. While the slider is being dragged, only the view
 * changes. The cache and preferences are updated once dragging ends.
 */
public abstract class MOMCThumbnailSizeFooterController
  extends MOMCWorkspaceFooterController
{
  ////////  Constants  ////////
  /** Resolution at which thumbnail size is adjusted when the user moves the slider. */
  public static final int THUMBSIZE_INCREMENT = 16;
  /**
   * Preference key under which only the thumbnail width is stored. Height is always taken to be
   * equal to it.
   */
  public static final String THUMBSIZE_PREFKEY = "thumbwidth";

  ////////  Instance Variables  ////////
  private _ThumbnailSliderChangeListener _changeListener;
  /**
   * Kept so the measuring component is built only once and reused for every JList cell-size
   * calculation.
   */
  private MOMCThumbnailComponent _measureThumbComp;  //used to calculate cell size
  /**
   * Set to null after every committed size change. Nothing shown reads it.
   */
  private Number _refIndex;
  private boolean _showThumbnailSizeFlag;
  private JComponent _thumbView;


  ////////  Constructors  ////////

  public MOMCThumbnailSizeFooterController(
    MOUIRealm uiRealm,
    MOMCArchiveSelectionManager selMgr,
    MOMCThumbnailSizeFooterView workspaceFooterView,
    MOMCThumbnailModel thumbnailModel,
    JComponent thumbnailView)
  {
    super(uiRealm, selMgr, workspaceFooterView, thumbnailModel);

    // Must run before the slider is configured, so the view already has an initial cell size when
    // the slider's first value arrives.
    setThumbnailView(thumbnailView);

    //enforce default size and value if necessary
    int defWidth = getDefaultThumbnailSize();
    // A stored width wins over the default. The default is used only when the key is missing.
    int thumbwidth = footerPreferences().getInt(THUMBSIZE_PREFKEY, defWidth);
    // Configuring the slider sets its value. Doing this after super() means setWorkspaceFooterView
    // has already attached the change listener, so this value may fire stateChanged.
    this.configureThumbnailSizeSlider(this.getThumbnailSizeSlider(), defWidth, thumbwidth);
  }


  ////////  Accessors  ////////

  public abstract Preferences footerPreferences();

  /**
    * Returns the default thumbnail size.  The default size is used when no size has been
    * stored in the preferences yet.
    */
  public abstract int getDefaultThumbnailSize();

  /** Gets the user-set thumbnail size, or the default size if none is stored. */
  public Dimension getThumbnailSize() {
    // Falls back to the default when footerPreferences() returns null, because no preference can
    // then be read.
    int sz = this.getDefaultThumbnailSize();

    Preferences prefs = footerPreferences();
    if (prefs != null) {
      sz = prefs.getInt(THUMBSIZE_PREFKEY, sz);
    }
    return new Dimension(sz, sz);
  }


  public MOMCThumbnailSizeFooterView thumbnailSizeFooterView() {
    // The cast fails with ClassCastException if the footer view was set to a plain
    // MOMCWorkspaceFooterView.
    return (MOMCThumbnailSizeFooterView)this.workspaceFooterView();
  }

  public JComponent thumbnailView() {
    return _thumbView;
  }

  public void fetchThumbnailsOfSelectedSize()
  {
    // The slider value is rounded down to a multiple of THUMBSIZE_INCREMENT before it reaches the
    // cache. A value of 140 gives 128 x 128.
    Dimension thumbSize = this.getThumbnailSizeFromControl(this.getThumbnailSizeSlider());
    MOMCThumbnailModel model = this.thumbnailModel();
    if (null != model) {
      model.thumbnailCache().setDesiredThumbnailSize(thumbSize);
    }

    // Also stores the width in preferences and resizes the view. The cache is then given the same
    // size a second time.
    this.thumbnailSizeDidChangeToSize(thumbSize);
  }

  public boolean shouldShowThumbnailSize() {
    return _showThumbnailSizeFlag;
  }

  /**
    * Sets whether the thumbnail size text is shown.  When turned off, the size label
    * is cleared.
    */
  public void setShouldShowThumbnailSize(boolean flag) {
    // Fetched before the flag is stored, so a footer view of the wrong type throws before any
    // state changes.
    JLabel thumbSizeLabel = thumbnailSizeFooterView().getThumbnailSizeLabel();

    _showThumbnailSizeFlag = flag;

    if (flag) {
      Object slider = thumbnailSizeFooterView().getThumbnailResizeSlider();
      // The label shows the rounded size, not the raw slider value. A slider at 100 shows "96 x
      // 96".
      String displayStr = this.getDisplayableSizeString(this.getThumbnailSizeFromControl(slider));
      thumbSizeLabel.setText(displayStr);
    }
    else {
      // Clearing the text instead of hiding the label keeps its fixed preferred width, so the
      // footer layout does not shift.
      thumbSizeLabel.setText("");
    }
  }
  

  ////////  Methods  ////////

  /**
    * Sets the view's cell size to the value specified, updates the thumbnail cache and
    * preferences, and clears the reference index.
    */
  public void thumbnailSizeDidChangeToSize(Dimension newSize)
  {
    // The view is resized first, even when newSize is null. In that case nothing is written and
    // only the reference index is cleared.
    this.thumbnailSizeIsChangingToSize(newSize);
    if (null != newSize)
    {
      // Update the model's desired size.
      MOMCThumbnailModel model = this.thumbnailModel();
      // No null check on the model here, unlike fetchThumbnailsOfSelectedSize. A null model throws
      // NullPointerException.
      model.thumbnailCache().setDesiredThumbnailSize(newSize);

      // Update preferences.
      Preferences prefs = footerPreferences();
      if (prefs != null) {
        //we use only width, height is not supported separately
        prefs.putInt(THUMBSIZE_PREFKEY, newSize.width);
      }
    }
    // Runs on every call, including when newSize is null.
    this.setThumbnailSizeReferenceIndex(null);
  }

  /**
    * Sets the view's cell size to the value specified only if it differs. This involves
    * only view operations, not model changes.
    */
  public void thumbnailSizeIsChangingToSize(Dimension newSize) {
    if (null != newSize)
    {
      JComponent thumbView = this.thumbnailView();

      Dimension currentSize = this.getCurrentCellSizeForView(thumbView);
      // Cell sizes are compared rather than thumbnail sizes, because a JList cell also includes
      // label text. An unsupported view gives {0, 0} for both sizes and is never resized.
      Dimension cellSize = this.getCellSizeForThumbSize(thumbView, newSize);

      if (!cellSize.equals(currentSize)) {
        // Passes the thumbnail size, not the computed cell size. setThumbnailViewCellSize turns it
        // into the view's own unit.
        this.setThumbnailViewCellSize(thumbView, newSize);
        thumbView.repaint();
      }
    }
  }


  /**
    * Sets the current thumbnail size from one obtained from the user input associated
    * with the sender indicated.  This is a convenience implementation that extracts
    * a size by calling {@link #getThumbnailSizeFromControl(Object)} and passes the
    * result to {@link #thumbnailSizeDidChangeToSize(Dimension)}.
    */
  public void thumbnailSizeDidChange(Object sender) {
    this.thumbnailSizeDidChangeToSize(this.getThumbnailSizeFromControl(sender));
  }

  /**
    * A method that is invoked while the user is dragging the thumbnail size slider. This
    * implementation extracts the size from the sender then passes it to 
    * {@link #thumbnailSizeIsChangingToSize(Dimension)}.
    */
  public void thumbnailSizeIsChanging(Object sender) {
    // Null from an unrecognised sender is ignored by thumbnailSizeIsChangingToSize.
    this.thumbnailSizeIsChangingToSize(this.getThumbnailSizeFromControl(sender));
  }

  /**
    * Allows the controller to configure the thumbnail size slider in any manner initially
    * desired.  This implementation lowers the slider's minimum to the default width if
    * needed and sets the slider's value.  This method can be overridden if a different
    * configuration is desired.
    */
  protected void configureThumbnailSizeSlider(JSlider slider, int defaultWidth, int curWidth)
  {
    //First check that the minimum won't cause odd behavior if it's greater than the
    //default value of the thumbnail size.
    if (defaultWidth < slider.getMinimum()) {
      // Lowers the slider's minimum so that the default width can be chosen. For example, a
      // default of 48 against the footer's minimum of 56 makes 48 the new minimum.
      slider.setMinimum(defaultWidth);
    }
    // JSlider clamps this value into [minimum, maximum]. A stored width above 264 shows as 264.
    slider.setValue(curWidth);
  }
  

  /**
    * Obtains the current cell size for the view provided.  This method is needed to support
    * the component types the controller class cares to support, and works by comparing the
    * view object's class type to the choices it is able to handle.
    *
    * @return a dimension representing the view's cell size, or a {0, 0} object if the view
    *         is not supported.
    */
  protected Dimension getCurrentCellSizeForView(JComponent view)
  {
    if (view instanceof MOMCThumbnailBulkScrollView) {
      return ((MOMCThumbnailBulkScrollView)view).cellSize();
    }
    else if (view instanceof JList) {
      JList list = (JList)view;
      return new Dimension(list.getFixedCellWidth(), list.getFixedCellHeight());
    }
    return new Dimension(0, 0);
  }


  /** Obtains the cell size for the thumbnail size provided.  This method is needed to support
    * the component types the controller class cares to support, and works by comparing the
    * view object's class type to the choices it is able to handle.
    *
    * @param thumbSize the thumbnail size we want to use to generate a cell size for the
    *                  view provided.
    * @return a dimension representing the view's cell size, or a {0, 0} object if the view
    *         is not supported.
    */
  protected Dimension getCellSizeForThumbSize(JComponent view, Dimension thumbSize)
  {
    if (view instanceof MOMCThumbnailBulkScrollView) {
      return ((MOMCThumbnailBulkScrollView)view).cellSizeForThumbnailSize(thumbSize);
    }
    else if (view instanceof JList) {
      //we need a thumbnail component configured to calculate component size (including text)
      MOMCThumbnailComponent thumbComp = this.getThumbnailComponentForView(view);
      Dimension retVal;

      //get the preferred size from the component, having set the image area size prior
      thumbComp.setImageAreaSize(thumbSize);
      retVal = thumbComp.getPreferredSize();

      //be a good citizen and reset the value now that we don't need it anymore
      thumbComp.setImageAreaSize(null);
      return retVal;
    }
    return new Dimension(0, 0);
  }


  /**
    * A subclass can override if it wants to display the thumbnail size in a different
    * manner.  The default implementation converts the dimension to a simple string
    * showing width times height.
    */
  protected String getDisplayableSizeString(Dimension size)
  {
    String retVal = size.width + " x " + size.height;
    return retVal;
  }

  protected _ThumbnailSliderChangeListener getSliderChangeListener()
  {
    if (null == _changeListener) {
      _changeListener = new _ThumbnailSliderChangeListener();
    }
    return _changeListener;
  }

  /**
    * Lazily creates an instance of MOMCThumbnailComponent used for measuring cells.  The
    * component takes its native window properties from the thumbnail view.
    */
  protected MOMCThumbnailComponent getThumbnailComponentForView(JComponent view)
  {
    if (null == _measureThumbComp) {
      _measureThumbComp = new MOMCThumbnailComponent(null,
          new MOMCThumbnailComponent.RenderingResourceProvider() {
            @Override
            public MOWindowConfigurationInterface.WindowProperties getNativeWindowProperties()
            {
              // Resolved on every call rather than captured, so it follows whatever thumbnail view
              // is current at measurement time.
              return MOWindowConfigurationFactory.sharedWindowConfiguration().
                  getWindowPropertiesForComponent(thumbnailView());
            }
          });
    }
    return _measureThumbComp;
  }
  

  /**
    * Obtains a thumbnail size suitable for the specified control.  How this is done
    * depends on the type of control.  Currently we only support controls of type JSlider.
    * Subclasses can support different controls by overridding this method.  Subclasses that
    * override this method must call up to the overridden implementation to insure all
    * possible sliders are handled properly.
    *
    * @return the thumbnail size as derived from the control indicated, or <code>null</code>
    *         if the control's type is not recognized.
    */
  protected Dimension getThumbnailSizeFromControl(Object control)
  {
    Dimension retVal = null;

    if (JSlider.class.isInstance(control))
    {
      JSlider slider = (JSlider)control;
      int value = slider.getValue();
      //we must be careful not to fall below the minimum, so we do two things. First, we
      // round down to a multiple of THUMBSIZE_INCREMENT. Next, we check the actual minimum
      // in case the slider's minimum is not exactly a multiple of THUMBSIZE_INCREMENT.
      value = (value / THUMBSIZE_INCREMENT) * THUMBSIZE_INCREMENT;
      int minValue = slider.getMinimum();
      if (value < minValue) {
        // Needed when the minimum is not a multiple of 16. With a minimum of 56, a value of 60
        // rounds to 48 and is raised back to 56.
        value = minValue;
      }
      retVal = new Dimension(value, value);
    }
    return retVal;
  }

  /**
    * Pauses or resumes the database cache of the fetched record cache.
    */
  protected void setThumbnailFetchingPaused(JComponent view, boolean isPaused) {
    // The controller itself is passed as the pausing party, so resuming must come from this same
    // object.
    this.selectionManager().fetchedRecordCache().databaseCache().setPaused(this, isPaused);
  }
  

  protected JSlider getThumbnailSizeSlider()
  {
    JSlider retVal = null;
    MOMCWorkspaceFooterView footerView = this.workspaceFooterView();

    // Returns null for a footer view of another type. Callers such as configureThumbnailSizeSlider
    // then throw.
    if (MOMCThumbnailSizeFooterView.class.isInstance(footerView)) {
      retVal = ((MOMCThumbnailSizeFooterView)footerView).getThumbnailResizeSlider();
    }
    return retVal;
  }
  

  /**
    * Sets the cell size for the view provided. This method is needed to support the component
    * types the controller class cares to support, and works by comparing the view object's
    * class type to the choices it is able to handle.
    */
  protected void setThumbnailViewCellSize(JComponent view, Dimension newSize)
  {
    if (view instanceof MOMCMutableThumbnailSizeOwnerInterface) {
      // Interface views take one scalar size, the larger side of newSize. For 128 x 96 that is
      // 128.
      int sz = newSize.width;
      if (newSize.height > sz) {
        sz = newSize.height;
      }
      ((MOMCMutableThumbnailSizeOwnerInterface)view).setThumbnailSize(sz);
    }
    else if (view instanceof MOMCThumbnailBulkScrollView) {
      MOMCThumbnailBulkScrollView bulkView = (MOMCThumbnailBulkScrollView)view;
      bulkView.setCellSize(bulkView.cellSizeForThumbnailSize(newSize));
    }
  }
  

  /**
    * Sets the reference index.
    */
  protected void setThumbnailSizeReferenceIndex(Number index) {
    _refIndex = index;
  }

  protected void setThumbnailView(JComponent thumbnailView)
  {
    // Setting the same view again is a no-op, so its current cell size is kept.
    if (thumbnailView != _thumbView)
    {
      _thumbView = thumbnailView;

      if (thumbnailView != null)
      {
        // Give the new view an initial cell size
        if (thumbnailView instanceof MOMCThumbnailBulkScrollView) {
          // The two view kinds measure in different units. A bulk scroll view gets a 4 x 4 cell,
          // while other views get a 128-pixel thumbnail.
          ((MOMCThumbnailBulkScrollView)thumbnailView).setCellSize(new Dimension(4, 4));
        }
        else {
          this.setThumbnailViewCellSize(thumbnailView, new Dimension(128, 128));
        }
      }
    }
  }
  
  @Override
  protected void setWorkspaceFooterView(MOMCWorkspaceFooterView footerView)
  {
    // The old view is read before super replaces it, so its listener can be detached.
    MOMCThumbnailSizeFooterView oldView = this.thumbnailSizeFooterView();

    super.setWorkspaceFooterView(footerView);

    if (footerView != oldView)
    {
      if (oldView != null) {
        oldView.getThumbnailResizeSlider().removeChangeListener(this.getSliderChangeListener());
      }
      if (footerView != null) {
        // Reads the new slider through the updated footer view. If footerView is not a
        // thumbnail-size view, getThumbnailSizeSlider returns null and this throws.
        this.getThumbnailSizeSlider().addChangeListener(this.getSliderChangeListener());
      }
    }
  }
  

  ////////  Class  ////////

  private class _ThumbnailSliderChangeListener
    implements ChangeListener
  {
    @Override
    public void stateChanged(ChangeEvent event)
    {
      JSlider thumbSizeSlider = thumbnailSizeFooterView().getThumbnailResizeSlider();

      // Ignores events from any other slider that shares this listener.
      if (event.getSource() == thumbSizeSlider)
      {
        // Fetching is paused while the user drags; the size is committed once the slider
        // is no longer adjusting.
        boolean isAdjusting = thumbSizeSlider.getModel().getValueIsAdjusting();

        // Fetching is paused while the user drags and resumed once the value settles.
        setThumbnailFetchingPaused(thumbnailView(), isAdjusting);
        if (isAdjusting) {
          thumbnailSizeIsChanging(thumbSizeSlider);
        }
        else {
          thumbnailSizeDidChange(thumbSizeSlider);
        }
        // The size text shows only during a drag and is cleared once the drag is committed.
        setShouldShowThumbnailSize(isAdjusting);
      }
    }
  }
}
