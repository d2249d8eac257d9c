/*
 * Lays out a container's children one after another along one axis: layoutContainer walks them in
 * index order and gives each its preferred length along that axis and the full inner size across
 * it, cutting short any child that would cross the far inner edge. Minimum and preferred container
 * sizes both come from computeLayoutSizeOfType, which sums child lengths along the axis, takes the
 * largest cross size and adds the insets. The direction is stored once by _init and read back
 * through adjustmentDirection by both paths.
 */
package com.dalnefen.views;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JComponent;

  /**
   * Stacks children along one axis, direction ADJUST_VERTICALLY meaning top to bottom and any other
   * value left to right, and stretches each child across the full inner size of the other axis.
   */
  public class MOLinearLayoutManager
    implements LayoutManager, MOViewConstants {
      
    // adjustment direction ADJUST_VERTICALLY lays components out top to bottom
    public MOLinearLayoutManager() {
        super();
        _init(ADJUST_VERTICALLY);
    }

    /**
     * Any value other than ADJUST_VERTICALLY is accepted without a check and gives left-to-right
     * layout.
     */
    public MOLinearLayoutManager(int adjustmentDir) {
        super();
        _init(adjustmentDir);
    }

    public int adjustmentDirection() {
        return _adjustmentDirection;
    }
    
      // LayoutManager Methods
    
    public void addLayoutComponent(String name, Component comp) {
    }
    
    /**
     * Uses a running offset along the axis, so each child starts where the previous one ended; the
     * inner width and height may come out negative if the insets are larger than the container.
     */
    public void layoutContainer(Container parent) {
        Dimension size = parent.getSize();
        Dimension maxSize = parent.getMaximumSize();
        Insets insets = parent.getInsets();
        int count = parent.getComponentCount();
        int xOffset = insets.left;
        int yOffset = insets.top;
        int width = size.width - (insets.left + insets.right);
        int height = size.height - (insets.top + insets.bottom);
        int adjDir = this.adjustmentDirection();
        // Far inner edges: a child is clipped here, so the running offset never passes them once
        // it has started inside.
        int yLimit = size.height - insets.bottom;
        int xLimit = size.width - insets.right;
        Rectangle bounds = new Rectangle(0,0,0,0);
        
        for (int i = 0; i < count; i++) {
            Component comp = parent.getComponent(i);
            Dimension prefSize;
            
            // One Rectangle is reused for every child; only the fields set in this pass are
            // meaningful.
            bounds.x = xOffset;
            bounds.y = yOffset;
            
            if (adjDir == ADJUST_VERTICALLY) {
                // Caps the child's own maximum size to the inner width while keeping the
                // container's maximum height; the change stays on the child after layout.
                if (JComponent.class.isInstance(comp)) {
                    ((JComponent)comp).setMaximumSize(
                        new Dimension(width,
                            maxSize.height));
                }
                
                prefSize = comp.getPreferredSize();
                bounds.height = prefSize.height;
                int maxY = bounds.y + bounds.height;
                // With yLimit 100, bounds.y 80 and a preferred height of 30, maxY is 110, so the
                // height is cut to 20; once the offset reaches yLimit, each later child with a
                // positive preferred height gets height 0.
                if (maxY > yLimit) {
                    bounds.height = yLimit - bounds.y;
                }
                // Width ignores the child's preferred width and always fills the inner width.
                bounds.width = width;
                
                // Advances by the clipped height, not the preferred one.
                yOffset += bounds.height;
            } else {
                if (JComponent.class.isInstance(comp)) {
                    ((JComponent)comp).setMaximumSize(
                        new Dimension(maxSize.width,
                            height));
                }
                
                prefSize = comp.getPreferredSize();
                bounds.width = prefSize.width;
                // Height ignores the child's preferred height and always fills the inner height.
                bounds.height = height;
                int maxX = bounds.x + bounds.width;
                if (maxX > xLimit) {
                    bounds.width = xLimit - bounds.x;
                }
                                
                xOffset += bounds.width;
            }
            
            comp.setBounds(bounds);
            
        }
    }
    
    /**
     * Sized from each child's minimum size rather than from the bounds layoutContainer would
     * assign.
     */
    public Dimension minimumLayoutSize(Container parent) {
        return computeLayoutSizeOfType(parent, parent.getComponents(), MIN_SIZE_ID);
    }
    
    public Dimension preferredLayoutSize(Container parent) {
        return computeLayoutSizeOfType(parent, parent.getComponents(), PREF_SIZE_ID);
    }
    
    public void removeLayoutComponent(Component comp) {
    }
    
      // Protected Methods and Properties
      
    protected Dimension computeLayoutSizeOfType(
            Container container,
            Component[] components,
            int sizeType) {
            
        // Starts at zero, so an empty container reports only its insets.
        Dimension retVal = new Dimension(0, 0);
        Insets insets = container.getInsets();
        int adjDir = this.adjustmentDirection();
        
        for (int i = 0; i < components.length; i++) {
            Dimension compSize;
            
            // Any sizeType other than MIN_SIZE_ID or MAX_SIZE_ID falls through to preferred size.
            if (sizeType == MIN_SIZE_ID) {
                compSize = components[i].getMinimumSize();
            } else if (sizeType == MAX_SIZE_ID) {
                compSize = components[i].getMaximumSize();
            } else {
                compSize = components[i].getPreferredSize();
            }
            
            // Vertical children of 50x20 and 80x10 give width 80 (largest) and height 30 (sum);
            // with insets of 2 on every side the result is 84x34.
            if (adjDir == ADJUST_VERTICALLY) {
                if (compSize.width > retVal.width) {
                    retVal.width = compSize.width;
                }
                retVal.height += compSize.height;
            } else {
                if (compSize.height > retVal.height) {
                    retVal.height = compSize.height;
                }
                retVal.width += compSize.width;
            }
            
        }
        
        // Insets are added once for the container, after all children are summed.
        retVal.width += insets.left + insets.right;
        retVal.height += insets.top + insets.bottom;
        
        return retVal;
    }
    
    /**
     * Selectors for computeLayoutSizeOfType; only the minimum and preferred ones are passed by the
     * methods here.
     */
    protected static final int MIN_SIZE_ID = 0;
    protected static final int MAX_SIZE_ID = 1;
    protected static final int PREF_SIZE_ID = 2;
    
      // private methods and properties
   
    private int _adjustmentDirection;
    
    private void _init(int adjustmentDir) {
        _adjustmentDirection = adjustmentDir;
    }

    
}
