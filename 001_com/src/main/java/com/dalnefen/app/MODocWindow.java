package com.dalnefen.app;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.SwingUtilities;

/**
 * A window belonging to a document.
 * The MODocWindow class is usually instantiated by a MODocRealm.
 */

public class MODocWindow extends MOWindow
    implements MODelegateInterface, MOUIRealmViewInterface, MOResponderMessageConstants
{
    public static final Dimension DEFAULT_WINDOW_SIZE = new Dimension(320, 240);

    /**
     * The initial origin offset of the first window used in a document.
     */
    public static final Point INITIAL_DOCUMENT_LOCATION = new Point(32, 32);

    /**
     * The distance to move the origin of the next document window
     * from the preceding document window.
     * Instead of overlapping windows exactly,
     * we offset each new document window's origin from the previous one.
     * <p>
     * If the origin for the next window would cause any portion of the
     * window to be off the screen, the origin wraps back by the amount
     * of the overflow.
     */
    public static final Dimension ADVANCE_INCREMENT_SIZE = new Dimension(32, 32);

    private static Point __nextWindowLocation =
        new Point(INITIAL_DOCUMENT_LOCATION);


    /**
     * Updates the {@link #__nextWindowLocation} by one increment.
     * If its new location would cause any portion of a window of the given
     * size to be off the screen, the location is wrapped back by the amount
     * that would lie beyond the screen's edge.
     */
    public static void advanceNextDocumentWindowLocation(Dimension windowSize)
    {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Point maxBounds;

        // Each call moves the shared origin by 32 pixels both ways. On an overflow the origin
        // becomes the overflow amount: on a 1024-wide screen with width 320 and x 736, the right
        // edge 1056 gives a new x of 32.
        __nextWindowLocation.x += ADVANCE_INCREMENT_SIZE.width;
        __nextWindowLocation.y += ADVANCE_INCREMENT_SIZE.height;
        maxBounds = new Point(__nextWindowLocation.x+windowSize.width,
            __nextWindowLocation.y+windowSize.height);
        if (maxBounds.x > screenSize.width) {
            __nextWindowLocation.x = maxBounds.x - screenSize.width;
        }
        if (maxBounds.y > screenSize.height) {
            __nextWindowLocation.y = maxBounds.y - screenSize.height;
        }
    }


    /**
     * Returns the next document window location.
     * This will be used to avoid 'stacking' new document windows.
     */
    public static Point nextDocumentWindowLocation()
    {
        // The shared Point itself is returned, so a caller changing it moves the origin for every
        // later window.
        return __nextWindowLocation;
    }


    public MODocWindow()
    {
        super();
        _init();
    }


    public MODocWindow(GraphicsConfiguration gc)
    {
        super(gc);
        _init();
    }


    /**
     * Returns the document for the receiver, or null if there isn't one.
     * The document may be the window's realm or that realm's parent.
     */
    public MODocRealm document() {
        MOUIRealm uiRealm = uiRealm();

        if (uiRealm == null) {
            return null;
        } else {
            MODocRealm retVal = null;

            // Only the window's realm and its direct parent are checked; a document further up is
            // not found.
            if (moDocRealmClass().isInstance(uiRealm)) {
                retVal = (MODocRealm)uiRealm;
            } else {
                uiRealm = uiRealm.parent();
                if (moDocRealmClass().isInstance(uiRealm)) {
                    retVal = (MODocRealm)uiRealm;
                }
            }
            return retVal;
        }
    }


    /**
     * Returns a default size of a basic document window.
     * This size is applied to the new window when it is constructed,
     * and also affects the location of the next document window.
     */
    public Dimension defaultWindowSize()
    {
        return DEFAULT_WINDOW_SIZE;
    }


    private void _init()
    {
        // Placement uses the current shared origin, then advances it by this window's size, so
        // each new window is offset from the last.
        setLocation(nextDocumentWindowLocation());
        setSize(defaultWindowSize());
        advanceNextDocumentWindowLocation(getSize());
    }


    private void _deferPack()
    {
        // pack runs later on the event thread, after pending layout work.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                pack();
            }
        });
    }


    //// CLASS INIT BLOCK
    static Class moDocRealmClass;

    static Class moDocRealmClass() {
        if (moDocRealmClass == null) {
            moDocRealmClass = classForName("com.dalnefen.app.MODocRealm");
        }
        return moDocRealmClass;
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError().initCause(cnfe));
        }
    }
}
