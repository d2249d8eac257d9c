package com.dalnefen.merlin.client.singleui.movieeditor;

/**
 * Abstract superclass for all scrubber underlay panels.
 */
public abstract class MOMCEditScrubberUnderlayPanel extends MOMCEditScrubberPanel {
    /**
     * Adds nothing to the base panel; it only sets the underlay role.
     */
    public MOMCEditScrubberUnderlayPanel() {
        super();
        _init();
    }
 
    private void _init() {
    }
}
