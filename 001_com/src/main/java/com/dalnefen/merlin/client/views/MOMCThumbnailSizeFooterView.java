/*
 * Builds the footer's thumbnail-size control: one panel that lays out, left to right, a size text
 * label, a small-thumbnails icon label, the resize slider and a large-thumbnails icon label. The
 * panel and each of its parts are made on first access and cached, so later calls get the same
 * objects. The icon labels read the view's icons only when the panel is built.
 * createCustomComponent therefore loads the icons and applies the "thumbnailsize" style first if
 * either icon is missing. The slider subclass keeps its own preferred size and never reports a
 * minimum size larger than it.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;

public class MOMCThumbnailSizeFooterView
  extends MOMCWorkspaceFooterView
{
  ////////  Instance Variables  ////////
  private Icon _largeThumbsIcon;
  /**
   * Null until getThumbnailResizePanel first runs; every accessor for the slider, the size label
   * and the panel goes through that method.
   */
  private ThumbnailResizePanel _resizePanel;
  private Icon _smallThumbsIcon;


  ////////  Constructors  ////////

  public MOMCThumbnailSizeFooterView(MOUIRealm uiRealm)
  {
    super(uiRealm);
    this._init();
  }


  ////////  Accessors  ////////

  /** Gets the panel that holds the resizing components. */
  public JComponent getThumbnailResizePanel()
  {
    // Building the panel builds all four child components at once, so whichever accessor runs
    // first fixes which icons the icon labels show.
    if (null == _resizePanel) {
      _resizePanel = this.new ThumbnailResizePanel(uiRealm());
    }
    return _resizePanel;
  }

  public JSlider getThumbnailResizeSlider()
  {
    // The cast holds because _resizePanel is only ever assigned a ThumbnailResizePanel.
    return ((ThumbnailResizePanel)this.getThumbnailResizePanel()).getThumbnailResizeSlider();
  }

  /** Gets the label containing the text for thumbnail size. */
  public JLabel getThumbnailSizeLabel() {
    return ((ThumbnailResizePanel)this.getThumbnailResizePanel()).getThumbnailSizeLabel();
  }



  public Icon getSmallThumbnailsIcon() {
    return _smallThumbsIcon;
  }
  public void setSmallThumbnailsIcon(Icon icon) {
    _smallThumbsIcon = icon;
  }

  public Icon getLargeThumbnailsIcon() {
    return _largeThumbsIcon;
  }
  public void setLargeThumbnailsIcon(Icon icon) {
    _largeThumbsIcon = icon;
  }


  ////////  Methods  ////////


  protected void configureStyle()
  {
    //create resource icons
    this.setSmallThumbnailsIcon(this.createIconForResource("SmallThumbs"));
    // Both icons come from the realm's resource manager by resource name, resolved relative to
    // this view.
    this.setLargeThumbnailsIcon(this.createIconForResource("LargeThumbs"));

    //apply style to relevant components
    try {
      MOStyleInterface style;
      // A style lookup failure is printed and ignored; the icons set just above stay in place.
      style = MOStyleManager.sharedStyleManager().getStyleForPath("thumbnailsize");
      style.addComponent(this);
    }
    catch (MOStyleException se) {
      se.printStackTrace();
    }
  }

  protected Icon createIconForResource(String resource)
  {
    return new ImageIcon(uiRealm().resourceManager().getImageResourceWithName(this, resource));
  }


  /**
    * Returns the thumbnail resize panel, loading the icons and style first if needed.
    */
  @Override
  protected JComponent createCustomComponent()
  {
    // Loads the icons only if one is missing, so icons set earlier through the setters are kept
    // unless the other one is null.
    if ((null == this.getSmallThumbnailsIcon()) || (null == this.getLargeThumbnailsIcon())) {
      this.configureStyle();
    }

    return this.getThumbnailResizePanel();
  }


  ////////  Class  ////////

  protected class ThumbnailResizePanel extends JPanel
  {
    ////////  Instance Variables  ////////
    private JLabel _largeThumbsLabel;
    /**
     * Kept apart from the outer view's realm so the panel's uiRealm() can be called while the
     * panel is being built.
     */
    private MOUIRealm _realm;
    private JLabel _smallThumbsLabel;
    private JLabel _thumbSizeLabel;
    private JSlider _thumbSizeSlider;


    //////// Constructors ////////

    public ThumbnailResizePanel(MOUIRealm realm)
    {
      // Set UIRealm.
      this._realm = realm;

      // Configure panel.
      this.setOpaque(false);

      // Add default components.
      this._addDefaultComponents();
    }


    //////// Accessor Methods ////////

    //-----  UI Realm Accessor Methods  -----

    public MOUIRealm uiRealm()
    {
      return _realm;
    }


    //-----  Thumbnail Resize Panel Accessor Methods  -----

    /** Gets the label containing the large thumbnails graphic. */
    public JLabel getLargeThumbnailsLabel()
    {
      if (null == this._largeThumbsLabel) {
        // Reads the outer view's icon once; a later setLargeThumbnailsIcon call does not change an
        // existing label.
        this._largeThumbsLabel = this._createIconLabel(MOMCThumbnailSizeFooterView.this.getLargeThumbnailsIcon());
      }
      return this._largeThumbsLabel;
    }

    /** Gets the label containing the small thumbnails graphic. */
    public JLabel getSmallThumbnailsLabel()
    {
      if (null == this._smallThumbsLabel) {
        this._smallThumbsLabel = this._createIconLabel(MOMCThumbnailSizeFooterView.this.getSmallThumbnailsIcon());
      }
      return this._smallThumbsLabel;
    }

    /** Gets the slider that can be dragged to change the thumbnail size. */
    public JSlider getThumbnailResizeSlider()
    {
      if (null == this._thumbSizeSlider) {
        JSlider slider;
        Dimension prefSize;

        // A _ResizeSlider is used so that the preferred size set below is the one reported back
        // during layout.
        slider = new _ResizeSlider();
        this._thumbSizeSlider = slider;
        // The range is 56 to 264 with a start value of 128; the controller rounds values down to
        // multiples of 16 and may lower this minimum to its default width.
        slider.setMaximum(264);
        slider.setMinimum(56);
        slider.setFocusable(false);
        slider.setOpaque(false);
        slider.setValue(128);

        // Set preferred size: a small fixed width, and the height of the large
        // thumbnails label.
        prefSize = slider.getPreferredSize();
        // The slider gets a fixed width of 82, and its height matches the large icon label so the
        // row lines up; this call also creates that label early.
        prefSize.width = 82;
        prefSize.height = this.getLargeThumbnailsLabel().getPreferredSize().height;
        slider.setPreferredSize(prefSize);
      }
      return this._thumbSizeSlider;
    }

    /** Gets the label containing the text for thumbnail size. */
    public JLabel getThumbnailSizeLabel()
    {
      if (null == this._thumbSizeLabel) {
        JLabel thumbSizeLabel;
        Dimension prefSize;

        // A single space gives the label a text line height before any size is shown, so its
        // measured preferred height is not zero.
        this._thumbSizeLabel = thumbSizeLabel = new JLabel(" ");
        thumbSizeLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        thumbSizeLabel.setVerticalAlignment(SwingConstants.CENTER);
        thumbSizeLabel.setFocusable(false);
        Font font = thumbSizeLabel.getFont();
        thumbSizeLabel.setFont(font.deriveFont(11.0f));
        // The text colour comes from the host's colour profile; the style applied below may
        // override it.
        thumbSizeLabel.setForeground(this.uiRealm().hostContext().colorProfile().alternateBackgroundTextColor());

        // Apply style.
        try {
          MOStyleInterface style;
          style = MOStyleManager.sharedStyleManager().getStyleForPath("label.thumbnailresize");
          style.addComponent(thumbSizeLabel);
        }
        catch (MOStyleException se) {
          se.printStackTrace();
        }

        // Set preferred size.
        prefSize = thumbSizeLabel.getPreferredSize();
        // A fixed width of 64 keeps the label's preferred width the same as the text changes, for
        // example between "56 x 56" and "256 x 256".
        prefSize.width = 64;
        thumbSizeLabel.setPreferredSize(prefSize);
      }
      return this._thumbSizeLabel;
    }


    /**
     * Passes straight through to JPanel; this override and the two below change nothing.
     */
    @Override
    public Dimension getMinimumSize()
    {
      Dimension retVal;

      retVal = super.getMinimumSize();
      return retVal;
    }

    @Override
    public Dimension getPreferredSize()
    {
      Dimension retVal;

      retVal = super.getPreferredSize();
      return retVal;
    }


    //////// Configuration Accessor Methods ////////

    @Override
    public void setBounds(int x, int y, int w, int h)
    {
      super.setBounds(x, y, w, h);
    }


    //////// Private Methods ////////

    private void _addDefaultComponents()
    {
      JComponent component;
      GridBagConstraints gbc;

      // One row, four columns (0 to 3). Each column has weightx 0, so none takes extra width.
      // weighty 1 with vertical fill stretches each cell to the panel height. Every column after
      // the first has a 3-pixel left inset.
      this.setLayout(new GridBagLayout());

      component = this.getThumbnailSizeLabel();
      //////// layout component
      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.fill = GridBagConstraints.VERTICAL;
      //**** Use for spacing!
      gbc.insets.top = 0;
      gbc.insets.left = 0;
      gbc.insets.bottom = 0;
      gbc.insets.right = 0;
      gbc.ipadx = 0;  // Fine tune panel spacing here!
      gbc.ipady = 0;
      gbc.anchor = GridBagConstraints.LINE_START;
      gbc.weightx = 0.0;
      gbc.weighty = 1.0;
      this.add(component, gbc);

      component = this.getSmallThumbnailsLabel();
      //////// layout component
      gbc = new GridBagConstraints();
      gbc.gridx = 1;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.fill = GridBagConstraints.VERTICAL;
      //**** Use for spacing!
      gbc.insets.top = 0;
      gbc.insets.left = 3;
      gbc.insets.bottom = 0;
      gbc.insets.right = 0;
      gbc.ipadx = 0;  // Fine tune panel spacing here!
      gbc.ipady = 0;
      gbc.anchor = GridBagConstraints.LINE_START;
      gbc.weightx = 0.0;
      gbc.weighty = 1.0;
      this.add(component, gbc);

      // The slider sits in the middle, between the small and large icon labels, at column 2.
      component = this.getThumbnailResizeSlider();
      //////// layout component
      gbc = new GridBagConstraints();
      gbc.gridx = 2;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.fill = GridBagConstraints.VERTICAL;
      //**** Use for spacing!
      gbc.insets.top = 0;
      gbc.insets.left = 3;
      gbc.insets.bottom = 0;
      gbc.insets.right = 0;
      gbc.ipadx = 0;  // Fine tune panel spacing here!
      gbc.ipady = 0;
      gbc.anchor = GridBagConstraints.LINE_START;
      gbc.weightx = 0.0;
      gbc.weighty = 1.0;
      this.add(component, gbc);

      component = this.getLargeThumbnailsLabel();
      //////// layout component
      gbc = new GridBagConstraints();
      gbc.gridx = 3;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.fill = GridBagConstraints.VERTICAL;
      //**** Use for spacing!
      gbc.insets.top = 0;
      gbc.insets.left = 3;
      gbc.insets.bottom = 0;
      gbc.insets.right = 0;
      gbc.ipadx = 0;  // Fine tune panel spacing here!
      gbc.ipady = 0;
      gbc.anchor = GridBagConstraints.LINE_START;
      gbc.weightx = 0.0;
      gbc.weighty = 1.0;
      this.add(component, gbc);
    }


    private JLabel _createIconLabel(Icon icon)
    {
      JLabel retVal;

      // Centered both ways so the icon sits in the middle of its vertically stretched cell.
      retVal = new JLabel(icon);
      retVal.setHorizontalAlignment(SwingConstants.CENTER);
      retVal.setVerticalAlignment(SwingConstants.CENTER);
      return retVal;
    }
  }


  /**
   * Static, because it needs nothing from the outer view.
   */
  private static class _ResizeSlider  extends JSlider
  {
    private Dimension _prefSize;

    public _ResizeSlider() {
      super();
    }

    @Override
    public Dimension getMinimumSize()
    {
      Dimension retVal = super.getMinimumSize();
      Dimension prefSize = this.getPreferredSize();

      // Each side of the minimum is capped at the preferred size; for example, a minimum width of
      // 200 with a preferred width of 82 is reported as 82.
      if (retVal.width > prefSize.width) {
        retVal.width = prefSize.width;
      }

      if (retVal.height > prefSize.height) {
        retVal.height = prefSize.height;
      }

      return retVal;
    }

    @Override
    public Dimension getPreferredSize() {
      if (null == _prefSize) {
        return super.getPreferredSize();
      }
      // Returns a copy so a caller changing the result, as the panel does when sizing the slider,
      // cannot change the stored size.
      return new Dimension(_prefSize);
    }

    @Override
    public void setPreferredSize(Dimension prefSize) {
      // Stores the given object in this class's own field, which is the only thing
      // getPreferredSize reads; passing null brings back JSlider's computed size.
      _prefSize = prefSize;
    }
  }


  /**
   * Called once from the constructor after the superclass is set up; its body is empty.
   */
  private void _init() {
  }
}
