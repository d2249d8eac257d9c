/*
 * Supplies the Component that draws one renderable value at a given index inside a host list
 * component.
 */
package com.dalnefen.views;

import java.awt.Component;

import javax.swing.JComponent;

public interface MOObjectRendererInterface
{
    public Component getObjectRendererComponent(JComponent list,
                                                MORenderableInterface value,
                                                int index);
}
