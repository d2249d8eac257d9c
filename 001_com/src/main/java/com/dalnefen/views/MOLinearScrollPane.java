package com.dalnefen.views;

import java.awt.Component;

import javax.swing.JScrollPane;

  /**
   * Scroll pane whose viewport keeps the view as wide as itself (direction ADJUST_VERTICALLY) or as
   * tall as itself (other values), so scrolling is possible only along the layout axis.
   */
  public class MOLinearScrollPane extends JScrollPane
    implements MOViewConstants {
    
    public MOLinearScrollPane() {
        super();
        _init(ADJUST_VERTICALLY);
    }
    
    public MOLinearScrollPane(Component view) {
        super(view);
        _init(ADJUST_VERTICALLY);
    }
    
    public MOLinearScrollPane(int adjustmentDir) {
        super();
        _init(adjustmentDir);
    }
    
    public MOLinearScrollPane(Component view, int adjustmentDir) {
        super(view);
        _init(adjustmentDir);
    }
    
    public int adjustmentDirection() {
        // This cast holds only while the viewport layout set by _init is not replaced.
        return ((MOLinearViewportLayout)getViewport().getLayout())
            .adjustmentDirection();
    }

    private void _init(int adjustmentDir) {
        getViewport().setLayout(
            new MOLinearViewportLayout(adjustmentDir));
        // The cross-axis scroll bar is never shown because the viewport layout always fits the
        // view to that axis.
        if (adjustmentDir == 1) {
            this.setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_AS_NEEDED);
            this.setHorizontalScrollBarPolicy(
                HORIZONTAL_SCROLLBAR_NEVER);
        } else {
            this.setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_NEVER);
            this.setHorizontalScrollBarPolicy(
                HORIZONTAL_SCROLLBAR_AS_NEEDED);
        }
    }
}
