/*
 * Defines a node in a style tree. Each node has a name, an optional parent, keyed properties with
 * typed Color and Font accessors, uniquely named children, and a set of components it configures.
 * MOStyle implements it: lookups fall back to the parent and components are held weakly.
 */
package com.dalnefen.views.style;

import java.awt.Color;
import java.awt.Font;
import java.util.Collection;

public interface MOStyleInterface {

    public abstract MOStyleInterface getParent();

    public abstract String getName();

    public abstract void clearProperties();

    public abstract Collection getPropertyKeys();

    /**
     * In MOStyle, a missing key is looked up in the parent, and null is returned only when no
     * ancestor has the key.
     */
    public abstract Object getProperty(Object key);

    public abstract void setProperty(Object key, Object property);

    public abstract Color getColor(Object key);

    public abstract Font getFont(Object key);

    /**
     * In MOStyle, this applies every own and inherited property to the component, or calls
     * conformToStyle on a conforming component.
     */
    public abstract void configureForStyle(Object comp);

    public abstract MOStyleInterface[] getChildStyles();

    public abstract MOStyleInterface getChildStyleWithName(String name);

    public abstract MOStyleInterface createChildStyleWithName(
        String styleName) throws MOStyleException;

    public abstract void removeChildStyle(MOStyleInterface style);

    public abstract Object[] getComponents();

    public abstract void addComponent(Object comp);

    public abstract void addComponents(Object comps[]);

    public abstract void removeComponent(Object comp);

    public abstract void removeComponents(Object comps[]);

}
