package com.dalnefen.views;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

/**
 *
 * Methods used to perform custom painting for a view.</p>
 *
 *
 */

public interface MORenderDelegateInterface {
    
    /**
     * Insets mark the area of the component that the delegate should paint within.
     */
    public void paint(Component component, Graphics graphics, Insets insets);

}
