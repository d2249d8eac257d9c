package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.views.MOTranslucentPaletteSlider;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.io.Serializable;

/**
 * Layout of a scrubber panel lying over (or under) the scrubber slider of the media controls:
 * each scrubber container in the panel is placed by the subclass at the slider position of its
 * edit time. Other components are left where they are. The scrubber panel hands the layout its
 * media controls (MOMCEditScrubberPanel.setMediaControls); without them there is no slider and
 * the containers keep their bounds.
 */
@SuppressWarnings("serial")
public abstract class MOMCEditScrubberLayout implements LayoutManager, Serializable
{
    public MOMCEditScrubberLayout()
    {
        super();
    }

    /**
     * Sets the bounds of one scrubber container from the scrubber slider.
     */
    public abstract void layoutScrubberContainer(MOMCEditVideoScrubberContainer sc);

    /**
     * The slider of the media controls' scrubber, or null when no media controls are set.
     */
    public MOTranslucentPaletteSlider getScrubberSlider()
    {
        MOTranslucentPaletteSlider retVal = null;
        if (_mediaControls != null) {
            // Read afresh on every call, so the layout follows the current media controls and
            // slider.
            retVal = _mediaControls.scrubberPanel().scrubberSlider();
        }
        return retVal;
    }

    /**
     * @param controls May be null, when the panel loses its media controls.
     */
    public void setMediaControls(MOMCEditMediaControlsPanel controls)
    {
        // Does not lay out again; the new controls count from the next layout pass.
        _mediaControls = controls;
    }

    //------------------------------------------------------------------------------------------
    // LayoutManager methods

    /**
     * Components take no constraints: every layout pass looks at the container's children.
     */
    public void addLayoutComponent(String name, Component comp)
    {
    }

    public void removeLayoutComponent(Component comp)
    {
    }

    public void layoutContainer(Container parent)
    {
        // Holds the AWT tree lock, as layout managers do, so no children are added or removed
        // during the pass.
        synchronized (parent.getTreeLock()) {
            int count = parent.getComponentCount();
            for (int i = 0; i < count; i++) {
                Component comp = parent.getComponent(i);
                // Only scrubber containers are moved; other children keep their bounds.
                if (comp instanceof MOMCEditVideoScrubberContainer) {
                    layoutScrubberContainer((MOMCEditVideoScrubberContainer)comp);
                }
            }
        }
    }

    /**
     * Large enough to cover the scrubber slider, whose knob positions place the containers; only
     * the insets when there is no slider.
     */
    public Dimension preferredLayoutSize(Container parent)
    {
        Insets insets = parent.getInsets();
        Dimension retVal = new Dimension(insets.left + insets.right, insets.top + insets.bottom);

        MOTranslucentPaletteSlider slider = getScrubberSlider();
        if (slider != null) {
            Rectangle sb = slider.getBounds();
            // Reaches the slider's far corner, not just its size. Slider bounds (10, 4, 200, 20)
            // and insets of 2 on each side give 214 x 28.
            retVal.width += sb.x + sb.width;
            retVal.height += sb.y + sb.height;
        }
        return retVal;
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        // Minimum equals preferred, so the panel is never given less room than the slider it
        // covers.
        return preferredLayoutSize(parent);
    }

    private MOMCEditMediaControlsPanel _mediaControls;
}
