/*
 * A scrubber underlay panel that differs from its base only by laying out its children with the
 * clip layout.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import java.awt.LayoutManager;

public class MOMCEditClipUnderlayPanel extends MOMCEditScrubberUnderlayPanel {

    //
    //  Management methods.
    //
    public MOMCEditClipUnderlayPanel() {
        super();

        _init();
    }

    public LayoutManager createLayoutManager() {
        return new MOMCEditClipLayout();
    }

    //
    //  Private methods and data.
    //
    private void    _init() {
    }
}
