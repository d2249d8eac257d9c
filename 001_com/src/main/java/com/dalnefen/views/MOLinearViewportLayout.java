package com.dalnefen.views;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.ViewportLayout;

  /**
   * Viewport layout that, after the standard layout, forces each child's cross-axis size to match
   * the viewport, direction ADJUST_VERTICALLY fixing width and other values fixing height.
   */
  public class MOLinearViewportLayout
    extends ViewportLayout
    implements MOViewConstants {
    
    public MOLinearViewportLayout() {
        super();
        _init(ADJUST_VERTICALLY);
    }
    
    public MOLinearViewportLayout(int adjustmentDir) {
        _init(adjustmentDir);
    }
    
    public int adjustmentDirection() {
        return _adjustmentDirection;
    }
    
    public void layoutContainer(Container parent) {
        // Runs after the superclass pass so this override of the cross-axis size wins, while the
        // size along the axis stays as the superclass set it.
        super.layoutContainer(parent);
        Dimension viewportSize = parent.getSize();
        int count = parent.getComponentCount();
        int adjDir = this.adjustmentDirection();
     
        for (int i=0; i < count; i++) {
            Component comp = parent.getComponent(i);
            Dimension size = comp.getSize();
            
            if (adjDir == ADJUST_VERTICALLY) {
                comp.setSize(viewportSize.width, size.height);
            } else {
                comp.setSize(size.width, viewportSize.height);
            }
        }
    }
    
      // private methods and properties
      
    private int _adjustmentDirection;
    
    private void _init(int adjustmentDir) {
        _adjustmentDirection = adjustmentDir;
    }
    
}
