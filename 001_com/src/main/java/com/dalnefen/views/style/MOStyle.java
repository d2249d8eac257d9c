/*
 * Implements a tree of named styles. Each node keeps its own property map, inherits missing
 * properties from its parent, and has a lazily created map of named children. Each node also
 * weakly tracks the components it styles. A component is styled either through
 * MOStyleConformanceInterface.conformToStyle or by reflectively calling JavaBean setters named
 * after the property keys. setProperty pushes a changed key to this style's components and to its
 * direct children's components. Collected component references are purged through a reference
 * queue before each access to the component set.
 */
package com.dalnefen.views.style;

import java.awt.Color;
import java.awt.Font;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MOStyle implements MOStyleInterface
{

    /**
     * Created lazily by children() and keyed by child name, so names are unique among siblings.
     */
    private Map _children;
    /**
     * Holds _ComponentReference weak references rather than the components themselves. Every
     * access synchronizes on this set.
     */
    private Set _components = new HashSet(24);
    private String _name;
    private MOStyleInterface _parent;
    /**
     * Holds only this style's own properties. Inherited ones stay in the parent and are reached
     * through getProperty.
     */
    private Map _propertiesByKey = new HashMap(10);
    /**
     * References whose components have been garbage collected are enqueued here and drained by
     * _purgeUnusedReferences.
     */
    private ReferenceQueue _refQueue = new ReferenceQueue();

    public MOStyleInterface getParent() {
        return this._parent;
    }

    public String getName() {
        return this._name;
    }

    public void clearProperties() {
        this._propertiesByKey.clear();
    }

    /**
     * Returns the union of this style's keys and, recursively, every ancestor's keys. Because it
     * is a set, a key that is overridden here appears only once.
     */
    public Collection getPropertyKeys() {
        Set retVal = new HashSet();

        retVal.addAll(this._propertiesByKey.keySet());
        MOStyleInterface parent = this.getParent();
        if (parent != null) {
            retVal.addAll(parent.getPropertyKeys());
        }

        return retVal;
    }

    /**
     * Looks in the own map first, then up the parent chain. For example, if the parent has font=F1
     * and the child has no font, the child returns F1. Since null values are never stored, null
     * means the key is absent along the whole chain.
     */
    public Object getProperty(Object key)  {
        Object retVal = null;

        retVal = this._propertiesByKey.get(key);
        if (retVal == null) {
            MOStyleInterface parent = this.getParent();
            if (parent != null) {
                retVal = parent.getProperty(key);
            }
        }

        return retVal;
    }

    /**
     * A non-null value is stored and immediately reapplied to this style's live components and to
     * those of its direct children; grandchildren are not visited. Passing null removes the key
     * but pushes nothing, so components keep the old value. A null key is ignored.
     */
    public void setProperty(Object key, Object property) {
        Object                  childStyles[];
        if (key != null) {
            if (property != null) {
                this._propertiesByKey.put(key, property);
                this.setPropertyForComponents(this.getComponents(), key);
                childStyles = this.getChildStyles();
                for (int i = 0; i < childStyles.length; ++i) {
                    // The cast holds for children made by createChildStyleWithName, which always
                    // creates MOStyle instances.
                    MOStyle childStyle = (MOStyle)childStyles[i];
                    // The child resolves the key through its own getProperty. A child that
                    // overrides the key is therefore set to its own value, not the parent's new
                    // one.
                    childStyle.setPropertyForComponents(childStyle.getComponents(), key);
                }
            } else {
                this._propertiesByKey.remove(key);
            }
        }
    }

    /**
     * Because of the isInstance check, a non-Color value under the key yields null rather than a
     * ClassCastException.
     */
    public Color getColor(Object key) {
        Color retVal = null;
        Object tmp = this.getProperty(key);
        Class colorClass = classForName("java.awt.Color");
        if (colorClass.isInstance(tmp)) {
            retVal = (Color)tmp;
        }
        return retVal;
    }

    public Font getFont(Object key) {
        Font retVal = null;
        Object tmp = this.getProperty(key);
        Class fontClass = classForName("java.awt.Font");
        if (fontClass.isInstance(tmp)) {
            retVal = (Font)tmp;
        }
        return retVal;
    }

    /**
     * A conforming component receives the whole style and applies it itself. Any other component
     * gets every key, own and inherited, set as a bean property. A key with no matching property,
     * or a setter that fails, only prints a stack trace, so the remaining keys are still applied.
     */
    public void configureForStyle(Object component)
    {
        Class conformanceClass = classForName("com.dalnefen.views.style.MOStyleConformanceInterface");
        if (conformanceClass.isInstance(component))
        {
            ((MOStyleConformanceInterface)component).conformToStyle(this);
        } else {
            Collection keys = this.getPropertyKeys();
            Iterator iter = keys.iterator();
            while (iter.hasNext()) {
                Object key = iter.next();
                String keyName = key.toString();
                try
                {
                    this.setComponentProperty(component, keyName, this.getProperty(key));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public MOStyleInterface[] getChildStyles()
    {
        MOStyleInterface retVal[] = null;

        // Returns a snapshot array in HashMap order, which is unspecified. Later changes to the
        // children do not affect it.
        retVal = (MOStyleInterface[])this.children().values().toArray(new MOStyleInterface[0]);

        return retVal;
    }

    public MOStyleInterface getChildStyleWithName(String styleName)
    {
        MOStyleInterface retVal = null;

        retVal = (MOStyleInterface)this.children().get(styleName);

        return retVal;
    }

    /**
     * A null name returns null and creates nothing. A duplicate name throws
     * MOStyleNotUniqueException. The new child's parent is this style, so it inherits this style's
     * properties.
     */
    public MOStyleInterface createChildStyleWithName(String styleName)
        throws MOStyleException
    {
        MOStyleInterface retVal = null;

        if (styleName != null) {
            if (this.getChildStyleWithName(styleName) != null) {
                throw new MOStyleNotUniqueException(
                    "Could not create a new style named, "
                        + styleName
                        + ", because another child already exists with the same name."
                );
            } else {
                MOStyle style = new MOStyle(styleName, this);
                this.children().put(styleName, style);
                retVal = style;
            }
        }

        return retVal;
    }

    public void removeChildStyle(MOStyleInterface style)
    {
        if (style != null) {
            // Removal is by name, so a different style instance with the same name removes the
            // registered child.
            this.children().remove(style.getName());
        }
    }

    /**
     * Returns strong references to the components still alive. References whose target was cleared
     * but not yet enqueued are dropped during the walk.
     */
    public Object[] getComponents()
    {
        Object retVal[] = null;

        synchronized (this._components) {
            this._purgeUnusedReferences();
            ArrayList list = new ArrayList(this._components.size());
            Iterator iter = this._components.iterator();
            while (iter.hasNext()) {
                WeakReference ref = (WeakReference)iter.next();
                Object payload = ref.get();
                if (payload != null) {
                    list.add(payload);
                } else {
                    iter.remove();
                }
            }
            retVal = list.toArray();
        }

        return retVal;
    }

    public void addComponent(Object component)
    {
        synchronized (this._components) {
            this._purgeUnusedReferences();
            if (!this._components.contains(component)) {
                // The reference is registered with _refQueue so that collection of the component
                // is later noticed by _purgeUnusedReferences.
                this._components.add(new _ComponentReference(component, this._refQueue));
            }
        }
        // Runs outside the lock, on every call, whether or not the component was already
        // registered.
        this.configureForStyle(component);
    }

    public void addComponents(Object[] components)
    {
        for (int i = 0; i < components.length; ++i) {
            Object component = components[i];
            this.addComponent(component);
        }
    }

    public void removeComponent(Object component)
    {
        synchronized (this._components) {
            this._purgeUnusedReferences();
            Iterator iter = this._components.iterator();
            while (iter.hasNext()) {
                // Compares each live target with the component using the target's equals, and
                // removes every match. Properties already set on the component are not undone.
                Object payload = ((WeakReference)iter.next()).get();
                if (payload != null && payload.equals(component)) {
                    iter.remove();
                }
            }
        }
    }

    public void removeComponents(Object[] components)
    {
        for (int i = 0; i < components.length; ++i) {
            Object component = components[i];
            this.removeComponent(component);
        }
    }

    /**
     * Creates a root style with no parent. Children are created through createChildStyleWithName,
     * which uses the two-argument constructor.
     */
    protected MOStyle(String name)
    {
        this._init(name, null);
    }

    protected MOStyle(String name, MOStyle parent)
    {
        this._init(name, parent);
    }

    protected Map children()
    {
        if (this._children == null) {
            this._children = new HashMap();
        }
        return this._children;
    }

    /**
     * Finds a bean property descriptor by name, moving up to superclasses when introspection
     * fails. If nothing matches even on Object, it rethrows the IntrospectionException. For
     * example, key "background" on a JButton resolves to setBackground(Color). The setter is
     * invoked only when a write method exists.
     */
    protected void setComponentProperty(Object comp, String property, Object value)
        throws Exception
    {
        PropertyDescriptor pd = null;
        Class classObj = comp.getClass();

        do
        {
            try
            {
                pd = new PropertyDescriptor(property, classObj);
            } catch (IntrospectionException ie) {
                classObj = classObj.getSuperclass();
                if (classObj == null) {
                    throw ie;
                }
            }
        } while (pd == null && classObj != null);
        Method setter = pd.getWriteMethod();
        if (setter != null) {
            Class params[] = setter.getParameterTypes();
            Class numberClass = classForName("java.lang.Number");

            // Conversion happens only when the setter's first parameter is a Number type and the
            // value does not already fit it. For example, the String "12" becomes Float 12.0. A
            // primitive parameter such as int is not a Number subclass, so this branch never runs
            // for it. If parsing fails, the value is passed unchanged.
            if (value != null && params.length > 0 &&
                !(params[0].isAssignableFrom(value.getClass())) &&
                (numberClass.isAssignableFrom(params[0]))) {
                //
                // The setter expects a number but the value is of another
                // type, so try passing it as a float instead.
                //
                try
                {
                    value = Float.valueOf(value.toString());
                } catch (NumberFormatException kludge) {
                }
            }
            // Lets the call reach a public setter declared in a class that is not public.
            if (!setter.isAccessible()) {
                setter.setAccessible(true);
            }
            setter.invoke(comp, value);
        }
    }

    /**
     * A conforming component is fully reconfigured, so it sees every key, not just the changed
     * one. Any other component gets only this key, set to this style's effective value. Failures
     * are printed and skipped.
     */
    protected void setPropertyForComponents(Object[] comps, Object key)
    {
        for (int i = 0; i < comps.length; ++i) {
            Object comp = comps[i];
            Class conformanceClass = classForName("com.dalnefen.views.style.MOStyleConformanceInterface");
            if (conformanceClass.isInstance(comp)) {
                this.configureForStyle(comp);
            } else {
                try
                {
                    this.setComponentProperty(comp, key.toString(), this.getProperty(key));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void _init(String name, MOStyle parent)
    {
        this._name = name;
        this._parent = parent;
    }

    /**
     * Drains the queue without blocking and must be called while holding the _components lock.
     * Each polled object is the same _ComponentReference stored in the set, and its cached hash
     * still matches its bucket.
     */
    private void _purgeUnusedReferences()
    {
        Reference ref;
        do
        {
            ref = this._refQueue.poll();
            if (ref != null) {
                this._components.remove(ref);
            }
        } while (ref != null);
    }

    /**
     * A weak reference whose hash is the target's hash, captured at construction, so it stays in
     * the same HashSet bucket after the target is collected. equals matches the live target or a
     * reference equal to this one. Once the target is cleared, equals returns false, and removal
     * then relies on HashSet matching an identical key before it calls equals.
     */
    private static class _ComponentReference extends WeakReference
    {

        private int _hashCode;

        public _ComponentReference(Object target)
        {
            super(target);
            // The target must be non-null. Its hash is cached because it cannot be recomputed once
            // the target is cleared.
            this._hashCode = target.hashCode();
        }

        public _ComponentReference(Object target, ReferenceQueue refQueue)
        {
            super(target, refQueue);
            this._hashCode = target.hashCode();
        }

        public int hashCode()
        {
            return this._hashCode;
        }

        public boolean equals(Object other)
        {
            boolean retVal = false;
            Object target = this.get();
            if (target != null) {
                retVal = (target.equals(other) || super.equals(other));
            }
            return retVal;
        }
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, keeping it as the cause, so callers
     * need no checked handling.
     */
    static Class classForName(String className) {
        try
        {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

}
