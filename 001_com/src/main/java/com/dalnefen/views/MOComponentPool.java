package com.dalnefen.views;

import java.awt.Component;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps up to poolSize idle components made by the factory so they can be reused. All pool state
 * is guarded by synchronized methods.
 */
public class MOComponentPool extends Object {
    // ------------------------------------------------
    //	Constants and enumerated types
    // ------------------------------------------------

    public static final int DEFAULT_POOL_SIZE = 20;

    // ------------------------------------------------
    //	Construction/Initialization
    // ------------------------------------------------

    public MOComponentPool (
        MOComponentFactoryInterface factory)
    {
        super ();
        _init (factory, DEFAULT_POOL_SIZE);
    }

    public MOComponentPool (
        MOComponentFactoryInterface factory,
        int poolSize)
    {
        super ();
        _init (factory, poolSize);
    }

    // ------------------------------------------------
    //	Properties
    // ------------------------------------------------

    // The component factory

    public MOComponentFactoryInterface componentFactory ()
    {
        return (_componentFactory);
    }

    // The maximum size of the component pool

    public synchronized int poolSize ()
    {
        return (_poolSize);
    }

    public synchronized void setPoolSize (
        int poolSize)
    {
        // Negative sizes are clamped to 0. With a size of 0, released components are still
        // accepted but none are kept.
        if (poolSize < 0) poolSize = 0;
        if (poolSize != _poolSize)   {
            if (poolSize < _poolSize)    {
                // Shrinking discards the idle components at the head of the list first.
                while (_poolList.size () > poolSize)
                    _poolList.remove (0);
            }
            _poolSize = poolSize;
        }
    }

    // Returns the number of components currently being managed by the pool.
    // If zero, no components are available and a call to allocateFromPool()
    // will allocate a new component.

    public synchronized int poolUsed ()
    {
        return (_poolList.size ());
    }

    // ------------------------------------------------
    //	Public Methods
    // ------------------------------------------------


    // Allocate and return a component from the pool.  If no
    // components are available a new one will be allocated.

    public synchronized Component allocateFromPool ()
    {
        Component retVal = null;
        if (_poolList.size () > 0)   {
            // Components are taken from the head and released ones are appended to the tail, so
            // the oldest idle component is reused first.
            retVal = (Component)_poolList.get (0);
            _poolList.remove (retVal);
        }
        else
            retVal = createComponent ();
        return (retVal);
    }

    public synchronized boolean releaseToPool (
        Component comp)
    {
        boolean retVal = false;
        // The class must match exactly, so instances of subclasses are not accepted. comp must not
        // be null.
        Class classObj = componentFactory ().componentClass ();
        if (classObj == comp.getClass ())    {
            // When the pool is full the component is dropped but true is still returned. The
            // result tells whether the class matched, not whether the component was kept.
            if (_poolList.size () < poolSize ())    {
                _poolList.add (comp);
            }
            retVal = true;
        }
        return (retVal);
    }

    // ------------------------------------------------
    //	Protected Methods
    // ------------------------------------------------

    protected Component createComponent ()
    {
        return (componentFactory ().createComponent ());
    }

    // ------------------------------------------------
    //	Private Methods
    // ------------------------------------------------

    private void _init (
        MOComponentFactoryInterface factory,
        int poolSize)
    {
        _componentFactory = factory;
        // _poolSize already holds DEFAULT_POOL_SIZE and the list is empty, so nothing is trimmed
        // here.
        setPoolSize (poolSize);
    }

    // ------------------------------------------------
    //	State
    // ------------------------------------------------

    private MOComponentFactoryInterface _componentFactory;
    private List /* Component */ _poolList = new LinkedList /* Component */ ();
    private int _poolSize = DEFAULT_POOL_SIZE;

}
