package com.dalnefen.views;

import com.dalnefen.app.MOUIRealm;

import java.awt.Component;

/**
 * MOCachingBulkScrollView subclass which wraps each cached component in a
 * MOBitmapWrapperComponent. At paint time, the bitmapped data for an item is drawn into
 * the Graphics context passed in the MOBitmapWrapperComponent's paint method.
 */
public class MOBitmapCachingBulkScrollView extends MOCachingBulkScrollView
{
    //~ Constructors .......................................................................

    /**
     * Constructor.
     */
    public MOBitmapCachingBulkScrollView(
        MOUIRealm uiRealm,
        MOBulkScrollModelInterface model)
    {
        super(uiRealm, model);
        _init();
    }

    /**
     * Constructor with an item factory.
     */
    public MOBitmapCachingBulkScrollView(
        MOUIRealm uiRealm,
        MOBulkScrollModelInterface model,
        final MOComponentFactoryInterface uItemFactory)
    {
        super(uiRealm, model, uItemFactory);
        _init();
    }

    //~ Methods ............................................................................

    /**
     * Returns the pool of wrapper components used for caching.
     */
    protected MOComponentPool wrapperPool()
    {
        if (_wrapperPool == null)
        {
            _wrapperPool = new MOComponentPool(new _MOBCBSVWrapperFactory());
        }

        return _wrapperPool;
    }

    /**
     * Adjusts the cache size and makes sure the wrapper pool can sustain the load.
     */
    protected void setCacheSize(int size)
    {
        // The pool is resized before the superclass cache, so the pool can cover every slot the
        // cache may fill.
        wrapperPool().setPoolSize(size);
        super.setCacheSize(size);
    }

    /**
     * Inspects the instance in the indicated cache to see if it should be returned to the
     * internally managed pool.
     */
    protected void removeItemFromCache(Number indexObj)
    {
        // Fetch the entry before super removes it, since afterwards it can no longer be found by
        // index.
        Object displayObj = retrieveItemFromCache(indexObj);

        super.removeItemFromCache(indexObj);

        if (bitmapWrapperClass().isInstance(displayObj))
        {
            // The wrapped component is cleared only when the pool takes the wrapper back, dropping
            // its reference and bitmap; a rejected wrapper keeps its component.
            if (
                wrapperPool().releaseToPool((MOBitmapWrapperComponent)displayObj))
            {
                ((MOBitmapWrapperComponent)displayObj).setWrappedComponent(null);
            }
        }
    }

    /**
     * Inserts the passed in component into the internally managed cache.
     */
    protected void storeItemInCache(Number indexObj, Component item)
    {
        // Every cached item is stored inside a pooled wrapper, so the cache holds wrappers and
        // never the raw items.
        MOBitmapWrapperComponent wrapper =
            (MOBitmapWrapperComponent)wrapperPool().allocateFromPool();

        wrapper.setWrappedComponent(item);

        super.storeItemInCache(indexObj, wrapper);
    }

    //~ Methods (private) ..................................................................

    private void _init()
    {
        // Double buffering is turned off because each item already paints from its own bitmap.
        setDoubleBuffered(false);
    }

    //~ Inner Classes ......................................................................

    private class _MOBCBSVWrapperFactory implements MOComponentFactoryInterface
    {
        public _MOBCBSVWrapperFactory()
        {
            super();
        }

        public Class componentClass()
        {
            return bitmapWrapperClass();
        }

        public Component createComponent()
        {
            return new MOBitmapWrapperComponent();
        }
    }

    private MOComponentPool _wrapperPool;

    //~ Static fields/initializers .........................................................

    static Class bitmapWrapperClass;

    private static Class bitmapWrapperClass()
    {
        return bitmapWrapperClass != null
            ? bitmapWrapperClass
            : (bitmapWrapperClass =
                   loadClass("com.dalnefen.views.MOBitmapWrapperComponent"));
    }

    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

}
