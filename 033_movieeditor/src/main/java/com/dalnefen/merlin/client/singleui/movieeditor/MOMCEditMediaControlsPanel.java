/*
 * Media controls panel that can hold one overlay and one underlay component, both positioned from
 * the scrubber's bounds after the superclass has laid out its own children. The overlay is
 * inserted at child index 0 so it is painted above everything else, and the underlay is appended
 * last so it is painted beneath. At construction the panel installs a mouse propagator and a key
 * propagator and makes itself opaque.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.media.MOMediaControlsPanel;
import com.dalnefen.media.MOScrubberPanel;
import com.dalnefen.views.MOPropagatingKeyListener;
import com.dalnefen.views.MOPropagatingMouseListener;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComponent;

public class MOMCEditMediaControlsPanel
        extends MOMediaControlsPanel
{
    public MOMCEditMediaControlsPanel()
    {
        super();
        _init();
    }

// Accessors

    /** Returns panel displayed above scrubber. */
    public JComponent getScrubberOverlayPanel()
    {
        return _scrubberOverlay;
    }

    /** Sets panel displayed above scrubber, starting at the scrubber's origin. */
    public void setScrubberOverlayPanel(JComponent panel)
    {
        // Any previous overlay is removed before the new one is stored. Passing null just removes
        // the current one.
        if (panel != _scrubberOverlay) {
            if (_scrubberOverlay != null) {
                remove(_scrubberOverlay);
            }
            _scrubberOverlay = panel;
            if (panel != null) {
                // Index 0 is the top of Swing's paint and hit-test order, so the overlay is drawn
                // over the scrubber and receives mouse events first.
                add(panel, 0);
            }
        }
    }

    /** Returns panel displayed behind scrubber. */
    public JComponent getScrubberUnderlayPanel()
    {
        return _scrubberUnderlay;
    }
    /** Sets panel displayed behind scrubber. */
    public void setScrubberUnderlayPanel(JComponent panel)
    {
        if (panel != _scrubberUnderlay) {
            if (_scrubberUnderlay != null) {
                remove(_scrubberUnderlay);
            }
            _scrubberUnderlay = panel;
            if (panel != null) {
                // Appended last, so it is painted behind the scrubber and the other controls.
                add(panel);
            }
        }
    }

    /* OVERRIDE to consider panel bounds. */
    public void doLayout()
    {
        // The superclass runs first so the scrubber's bounds are current before the overlay and
        // underlay are placed from them.
        super.doLayout();

        JComponent over;
        JComponent under;
        over = getScrubberOverlayPanel();
        under = getScrubberUnderlayPanel();
        if (over != null || under != null) {
            MOScrubberPanel scrubber;
            Rectangle sb;
            scrubber = scrubberPanel();
            sb = scrubber.getBounds();
            if (over != null) {
                Dimension size;
                Rectangle ob;
                size = getSize();
                /* Height is twice the space from scrubber top to panel bottom. */
                ob = new Rectangle(sb.x, sb.y,
                                    (size.width - sb.x), 2 * (size.height - sb.y));
                over.setBounds(ob);
            }
            if (under != null) {
                // The underlay exactly matches the scrubber's bounds.
                under.setBounds(sb);
            }
        }
    }

// Class variables
    private MOPropagatingKeyListener _keyPropagator;
    private MOPropagatingMouseListener _mousePropagator;
    private JComponent _scrubberOverlay;
    private JComponent _scrubberUnderlay;

// Inner classes
    private static class _MousePropagator
            extends MOPropagatingMouseListener
    {
        public _MousePropagator(boolean enabled)
        {
            super(enabled);
            // Differs from the base propagator only by calling setForwardingToAllChildren(false)
            // at construction.
            setForwardingToAllChildren(false);
        }
    };

// "Private" methods

    /* Sets up object to forward events appropriately. */
    private void _init()
    {
        /* Mouse propagator. */
        _mousePropagator = new _MousePropagator(true);
        addMouseListener(_mousePropagator);
        addMouseMotionListener(_mousePropagator);

        /* Key propagator. */
        _keyPropagator = new MOMCEditKeyPropagator(true);
        addKeyListener(_keyPropagator);

        // Opaque, unlike the stacking panels, so this panel paints its own background.
        setOpaque(true);
    }
}
