/*
 * Exposes a video edit's category, user, title, annotation and edit time by reading and writing a
 * bridged native edit, and writes each change to the database through flush. Getters first check a
 * per-edit object cache keyed by this instance and a property name. On a miss they read the
 * bridged edit directly, and only the setters put values into the cache. Each setter takes its
 * property lock, then the bridged-edit lock, changes the bridged edit, flushes, and caches the new
 * value after both locks are released. Getters on a miss, setters and flush all dereference the
 * bridged edit, so setBridgedVideoEdit has to be called first.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCEditCategoryInterface;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCTimeCode;
import com.dalnefen.merlin.core.MOMCTimeCodeInterface;
import com.dalnefen.merlin.core.MOMCUserInfo;
import com.dalnefen.merlin.core.MOMCVideoEditInterface;

abstract class MOMerVideoEdit extends MOMerEdit implements MOMCVideoEditInterface
{
    /**
     * Stores the identifier and creates this edit's own object cache; the bridged edit stays null
     * until setBridgedVideoEdit is called.
     */
    public MOMerVideoEdit ( MOMerEditManager editManager, long identifier ) {
        super ( editManager );
        _init ( identifier );
    }
    
    /**
     * The cast to MOMerEditCategoryManager is what lets getEditCategory resolve a bridged category
     * id into a category object.
     */
    public MOMerEditCategoryManager getEditCategoryManager ( ) {
        return ( MOMerEditCategoryManager ) editManager( ).getEditCategoryManager ( );
    }
    
    public MOIMerVideoEdit getBridgedVideoEdit ( ) {
        MOIMerVideoEdit retVal = null;
        // Reading under the bridged-edit lock makes a reference stored by setBridgedVideoEdit on
        // another thread visible here.
        synchronized ( bridgedVideoEditLock ( ) ) {
            retVal = _bridgedVideoEdit;
        }
        return retVal;
    }
    
    /**
     * When both the old and the new bridged edit are non-null, the new one first receives the old
     * one's image, category and project ids, title, annotation, in-timecode and user, so the
     * edit's state carries over. Passing null clears the field without copying anything.
     */
    public void setBridgedVideoEdit ( MOIMerVideoEdit bridgedVideoEdit ) {
        synchronized ( bridgedVideoEditLock ( ) ) {
            MOIMerVideoEdit lastBridged = null;
            if ( bridgedVideoEdit != null ) {
                // This call re-enters the monitor already held by this thread, which Java monitors
                // allow.
                lastBridged = getBridgedVideoEdit ( );
                if ( lastBridged != null ) {
                    System.err.println ( "MOMerVideoEdit.setBridgedEdit(): Changed" +
                        " from bridged edit (" + lastBridged.id ( ) + ") to edit (" +
                        bridgedVideoEdit.id ( ) + ")" );
                    bridgedVideoEdit.setImageId ( lastBridged.imageId ( ) );
                    bridgedVideoEdit.setCategoryId ( lastBridged.categoryId ( ) );
                    bridgedVideoEdit.setProjectId ( lastBridged.projectId ( ) );
                    bridgedVideoEdit.setTitle ( lastBridged.getTitle ( ) );
                    bridgedVideoEdit.setAnnotation ( lastBridged.getAnnotation ( ) );
                    bridgedVideoEdit.setInTimecode ( lastBridged.getInTimecode ( ) );
                    bridgedVideoEdit.setUser ( lastBridged.getUser ( ) );
                }
            }
            _bridgedVideoEdit = bridgedVideoEdit;
        }
    }

    /**
     * Writes the bridged edit to the database under _dbLock, so only one flush per edit runs at a
     * time. Edits whose id is zero or negative are skipped with a warning rather than written.
     * The bridged edit is fetched before _dbLock is taken, keeping the setters' lock order.
     */
    public void flush ( ) throws MOMCConnectionException {
        MOIMerVideoEdit vEdit = getBridgedVideoEdit ( );
        synchronized ( _dbLock ) {
            // The bridged edit is dereferenced without a null check, so it must have been set
            // before flush runs.
            int ident = vEdit.id ( );
            if ( ident > 0 ) {
                MOMerCancelIdler idler = cancelIdler ( );
                try {
                    // The idler is marked busy only for the native write; the finally block clears
                    // the flag again when the write throws.
                    idler.setIsPerformingOperation ( true );
                    vEdit.flushToDatabase ( connection ( ).getBridgedServer ( ), idler, null );
                    idler.setIsPerformingOperation ( false );
                } catch ( MOMCException me ) {
                    me.printStackTrace ( );
                    // A native MOMCException is reported to callers as a connection failure, and
                    // only its message is kept.
                    throw new MOMCConnectionException ( me.getMessage ( ) );
                } finally {
                    idler.setIsPerformingOperation ( false );
                }
            } else {
                System.err.println ( "MOMerVideoEdit.flush(): WARNING - Not flushing" +
                    " because id " + ident + " <= 0." );
            }
        }
    }

    public int getIdentifier ( ) {
        // The stored long is narrowed to int, so only its low 32 bits are returned.
        return ( int ) _identifier;
    }

    /**
     * On a cache miss the bridged edit's category id is resolved through the category manager
     * under _catLock. The resolved category is not stored here; only setEditCategory fills the
     * cache.
     */
    public MOMCEditCategoryInterface getEditCategory ( ) {
        final String PROP_NAME = CATEGORY_PROP;
        Object retVal = getCachedValueOfProperty ( PROP_NAME );
        if ( retVal == null ) {
            synchronized ( _catLock ) {
                MOMerEditCategoryManager editCategoryManager = getEditCategoryManager ( );
                retVal = editCategoryManager.getCategoryForIdentifier ( getBridgedVideoEdit ( ).categoryId ( ) );
            }
        }
        return ( MOMCEditCategoryInterface ) retVal;
    }

    /**
     * Stores the category's identifier, narrowed to int, in the bridged edit and flushes. The
     * category is cached only after flush returns, so a failed flush leaves the cache as it was.
     */
    public void setEditCategory ( MOMCEditCategoryInterface category )
        throws MOMCConnectionException, MOMCCanceledException {
        synchronized ( _catLock ) {
            // Lock order is the property lock, then the bridged-edit lock, then _dbLock inside
            // flush. Holding the bridged-edit lock across the change and the flush stops
            // setBridgedVideoEdit from swapping the edit between them.
            synchronized ( bridgedVideoEditLock ( ) ) {
                getBridgedVideoEdit ( ).setCategoryId ( ( int ) category.getIdentifier ( ) );
                flush ( );
            }
        }
        cacheValueOfProperty ( category, CATEGORY_PROP );
    }

    public MOMCUserInfo getUser ( ) {
        final String PROP_NAME = USER_PROP;
        Object retVal = getCachedValueOfProperty ( PROP_NAME );
        if ( retVal == null ) {
            synchronized ( _userLock ) {
                // Each cache miss wraps the bridged user name in a new MOMCUserInfo, so repeated
                // misses return distinct objects.
                retVal = new MOMCUserInfo ( getBridgedVideoEdit ( ).getUser ( ) );
            }
        }
        return ( MOMCUserInfo ) retVal;
    }

    public void setUser ( MOMCUserInfo user ) throws MOMCConnectionException, MOMCCanceledException {
        synchronized ( _userLock ) {
            synchronized ( bridgedVideoEditLock ( ) ) {
                // Only the user's name reaches the bridged edit, while the whole MOMCUserInfo
                // object is what gets cached.
                getBridgedVideoEdit ( ).setUser ( user.getName ( ) );
                flush ( );
            }
        }
        cacheValueOfProperty ( user, USER_PROP );
    }

    public String getTitle ( ) {
        final String PROP_NAME = TITLE_PROP;
        Object retVal = getCachedValueOfProperty ( PROP_NAME );
        if ( retVal == null ) {
            synchronized ( _titleLock ) {
                retVal = getBridgedVideoEdit ( ).getTitle ( );
            }
        }
        return ( String ) retVal;
    }

    /**
     * setTitle(null) caches null, which getTitle then treats as a miss. It reads the bridged edit
     * instead, and a MOMerVideoMarker stores that null as an empty string.
     */
    public void setTitle ( String title ) throws MOMCConnectionException, MOMCCanceledException {
        synchronized ( _titleLock ) {
            synchronized ( bridgedVideoEditLock ( ) ) {
                getBridgedVideoEdit ( ).setTitle ( title );
                flush ( );
            }
        }
        cacheValueOfProperty ( title, TITLE_PROP );
    }

    public String getAnnotation ( ) {
        final String PROP_NAME = ANNOTATION_PROP;
        Object retVal = getCachedValueOfProperty ( PROP_NAME );
        if ( retVal == null ) {
            synchronized ( _annotLock ) {
                retVal = getBridgedVideoEdit ( ).getAnnotation ( );
            }
        }
        return ( String ) retVal;
    }

    /**
     * Same lock, flush and cache order as setTitle, but under _annotLock.
     */
    public void setAnnotation ( String text ) throws MOMCConnectionException, MOMCCanceledException {
        synchronized ( _annotLock ) {
            synchronized ( bridgedVideoEditLock ( ) ) {
                getBridgedVideoEdit ( ).setAnnotation ( text );
                flush ( );
            }
        }
        cacheValueOfProperty ( text, ANNOTATION_PROP );
    }

    public MOMCTimeCodeInterface getEditTime ( ) {
        final String PROP_NAME = EDITTIME_PROP;
        Object retVal = getCachedValueOfProperty ( PROP_NAME );
        if ( retVal == null ) {
            synchronized ( _timeLock ) {
                // A fresh MOMCTimeCode is built from the bridged edit's float in-timecode on every
                // cache miss.
                retVal = new MOMCTimeCode (
                    getBridgedVideoEdit ( ).getInTimecode ( ) );
            }
        }
        return ( MOMCTimeCodeInterface ) retVal;
    }

    public void setEditTime ( MOMCTimeCodeInterface timecode )
        throws MOMCConnectionException, MOMCCanceledException {
        // A null timecode is ignored, and nothing is written, flushed or cached. Otherwise the
        // offset in seconds becomes the bridged in-timecode, and the timecode object itself is
        // cached.
        if ( timecode != null ) {
            synchronized ( _timeLock ) {
                synchronized ( bridgedVideoEditLock ( ) ) {
                    getBridgedVideoEdit ( ).setInTimecode (
                        timecode.getOffsetSeconds ( ) );
                    flush ( );
                }
            }
            cacheValueOfProperty ( timecode, EDITTIME_PROP );
        }
    }

    /**
     * Returns the single monitor that guards _bridgedVideoEdit for reads, replacement and setter
     * updates.
     */
    protected Object bridgedVideoEditLock ( ) {
        return _bridgedVideoEditLock;
    }

    protected void cacheValueOfProperty ( Object value, String property ) {
        // Entries are keyed by this edit plus the property name, and the cache's own monitor
        // serialises access to it.
        synchronized ( _objectCache ) {
            _objectCache.storeObjectForObject ( this, property, value );
        }
    }

    protected Object getCachedValueOfProperty ( String property ) {
        Object retVal;
        synchronized ( _objectCache ) {
            // Callers treat a null result as a cache miss.
            retVal = _objectCache.getCachedObjectForObject ( this, property );
        }
        return retVal;
    }

    private void _init ( long identifier ) {
        _identifier = identifier;
        final int VIDEOEDIT_CACHE_SIZE = 30000;
        // The cache uses the current connection, and the constant above is passed as its size.
        _objectCache = new MOMerObjectCache ( connection ( ), VIDEOEDIT_CACHE_SIZE );
    }

    private Object _bridgedVideoEditLock = new Object ( );
    private MOIMerVideoEdit _bridgedVideoEdit;
    private long _identifier;
    private Object _timeLock = new Object ( );
    private Object _userLock = new Object ( );
    private Object _catLock = new Object ( );
    private Object _dbLock = new Object ( );
    private MOMerObjectCache _objectCache; //object to store our edit cached operations
    //The 'Locks' are used when recached values.
    private Object _annotLock = new Object ( );
    private Object _titleLock = new Object ( );
    /**
     * Property names used as cache keys, each shared by one getter and its setter.
     */
    protected static final String CATEGORY_PROP = "category";
    protected static final String EDITTIME_PROP = "edittime";
    protected static final String USER_PROP = "user";
    protected static final String TITLE_PROP = "title";
    protected static final String ANNOTATION_PROP = "annotation";
}
