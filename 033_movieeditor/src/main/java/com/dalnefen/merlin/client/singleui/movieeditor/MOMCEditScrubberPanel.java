/*
 * Base Swing panel that lays itself out around a media controls panel and re-lays itself out when
 * that panel's scrubber slider changes its range. setMediaControls passes the controls to the
 * layout (when the layout is a MOMCEditScrubberLayout), records the slider's minimum and maximum,
 * and registers a change listener. That listener calls updateScrubberIfNeeded, which revalidates
 * and repaints only when the minimum or maximum differs from the recorded pair. The constructor
 * calls createLayoutManager through _init, so a subclass's version runs before that subclass's own
 * fields are initialized and must not depend on them.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

/**
 * Abstract base class for editor scrubber panels.
 */
public abstract class MOMCEditScrubberPanel extends javax.swing.JPanel {
    /**
     * Scrubber change listener.
     */
    private class _ScrubberChangeListener implements javax.swing.event.ChangeListener {
        public void stateChanged(javax.swing.event.ChangeEvent e) {
            // The cast holds because this listener is only ever registered on the scrubber slider.
            updateScrubberIfNeeded((javax.swing.JSlider) e.getSource());
        }
    }
 
    public MOMCEditScrubberPanel() {
        super();
        _init();
    }
 
    /**
     * Get the media control panel.
     *
     * @return MOMCEditMediaControlsPanel, possibly null.
     */
    public MOMCEditMediaControlsPanel getMediaControls() {
        return _mediaControls;
    }
 
    /**
     * Set the media controls panel.
     *
     * @param controls May be null.
     */
    public void setMediaControls(MOMCEditMediaControlsPanel controls) {
        // Passing the current controls again does nothing, so the listener is never added twice.
        if (_mediaControls != controls) {
            MOMCEditScrubberLayout sLayout = null;
            java.awt.LayoutManager l = getLayout();
            if (MOMCEditScrubberLayout.class.isInstance(l)) {
                sLayout = (MOMCEditScrubberLayout) l;
            }
            if (_mediaControls != null) {
                // This must run before _mediaControls is reassigned, because getScrubberSlider
                // reads the old controls here; afterwards it would detach from the new slider
                // instead.
                getScrubberSlider().removeChangeListener(_scrubberListener);
                if (sLayout != null) {
                    sLayout.setMediaControls(null);
                }
            }
            _mediaControls = controls;
            if (controls != null) {
                if (sLayout != null) {
                    sLayout.setMediaControls(controls);
                }
                javax.swing.JSlider slider = getScrubberSlider();
                // Records the range as a baseline, so a later change event relays out only if the
                // range really moved.
                _lastMax = slider.getMaximum();
                _lastMin = slider.getMinimum();
                slider.addChangeListener(_scrubberListener);
            }
        }
    }
 
    /**
     * Return the pause button, if any.
     *
     * @return javax.swing.AbstractButton or null.
     */
    public javax.swing.AbstractButton getPauseButton() {
        javax.swing.AbstractButton retVal = null;
        MOMCEditMediaControlsPanel controls = getMediaControls();
        if (controls != null) {
            retVal = controls.playbackControls().pauseButton();
        }
        return retVal;
    }
 
    /**
     * Return the play button, if any.
     *
     * @return javax.swing.AbstractButton, or null.
     */
    public javax.swing.AbstractButton getPlayButton() {
        javax.swing.AbstractButton retVal = null;
        MOMCEditMediaControlsPanel controls = getMediaControls();
        if (controls != null) {
            retVal = controls.playbackControls().playButton();
        }
        return retVal;
    }
 
    /**
     * Get the scrubber slider component.
     *
     * @return MOTranslucentPaletteSlider.
     */
    public com.dalnefen.views.MOTranslucentPaletteSlider getScrubberSlider() {
        // Stays null until media controls are set, so callers that dereference the slider need
        // controls in place first.
        com.dalnefen.views.MOTranslucentPaletteSlider retVal = null;
        MOMCEditMediaControlsPanel controls = getMediaControls();
        if (controls != null) {
            retVal = controls.scrubberPanel().scrubberSlider();
        }
        return retVal;
    }
 
    public abstract java.awt.LayoutManager createLayoutManager();
 
    protected void updateScrubberIfNeeded(javax.swing.JSlider slider) {
        int max = slider.getMaximum();
        int min = slider.getMinimum();
        // Only a range change counts: moving the thumb from 200 to 300 on a 0..1000 slider does
        // nothing, while a new maximum of 5000 triggers a relayout.
        if (max != _lastMax || min != _lastMin) {
            invalidate();
            revalidate();
            repaint();
            _lastMax = max;
            _lastMin = min;
        }
    }
 
    private void _init() {
        _scrubberListener = new _ScrubberChangeListener();
        setBackground(null);
        setFocusable(false);
        // A disabled, unfocusable, transparent panel takes no keyboard focus and lets the
        // components beneath it show through.
        setEnabled(false);
        setOpaque(false);
        setLayout(createLayoutManager());
    }
 
    private MOMCEditMediaControlsPanel _mediaControls;
    private int _lastMin;
    private int _lastMax;
    private _ScrubberChangeListener _scrubberListener;
}
