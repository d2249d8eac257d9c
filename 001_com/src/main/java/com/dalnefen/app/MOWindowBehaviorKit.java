/*
 * Adds behaviour to a Swing JFrame or JDialog: it replaces the layered pane with one that can show
 * a resize handle, turns the platform close into a responder message, and keeps window bounds in
 * user preferences. Closing is routed through windowClosing: an active window calls requestClose
 * at once, which sends "requestWindowClose" through the realm or just hides the window, while an
 * inactive one is brought to front and closed after it activates. Saved bounds are restored when a
 * realm or a new name is set, clamped onto the screen they mostly cover, and are written back on
 * dispose.
 */
package com.dalnefen.app;

import com.dalnefen.util.MOThreadPool;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class MOWindowBehaviorKit extends WindowAdapter
	implements MOResponderMessageConstants,
	MOResponderContextOwnerInterface, MOResponderInterface {
    public final static int WIN_PREFS_FLAG_CAN_LOAD_PREFS = 0x0001;
    public final static int WIN_PREFS_FLAG_CAN_SAVE_PREFS = 0x0002;
	/**
	 * Tracks activation so a close on an inactive window can be postponed until it is in front.
	 */
	private boolean _activatedFlag = false;
	private Object _delegate;
	private boolean _drawResizeHandleFlag;
	private String _name;
	private boolean _requestCloseFlag = false;
	private MOResponderBehaviorKit _responderKit;
	private MOUIRealm _realm;
	private Window _window;
	private MOWindowPreferences _winPrefs;
	private int _winPrefsFlags = WIN_PREFS_FLAG_CAN_LOAD_PREFS | WIN_PREFS_FLAG_CAN_SAVE_PREFS;
	
	public MOWindowBehaviorKit(Window window) {
		super();
		_init(window);
	}

	/**
	 * Order matters: preferences are stored while the window and realm are still set, because
	 * windowPreferences needs the realm and storeWindowPreferences reads the window's size and
	 * location.
	 */
	public void dispose() {
		if (_window != null) {
            responderKit().dispose();
			removeAllDelegates();
            
            storeWindowPreferences();

			_delegate = null;
			_realm = null;
			_window = null;
		}
	}

	public Window window() {
		return _window;
	}

	public boolean shouldDrawResizeHandle() {
		return _drawResizeHandleFlag;
	}
	
	public void setShouldDrawResizeHandle(boolean flag) {
		_drawResizeHandleFlag = flag;
	}
	
	public int getPreferencesBehaviorFlags() {
	    return _winPrefsFlags;
	}
	
	public void setPreferencesBehaviorFlags(int winPrefsFlags) {
	    _winPrefsFlags = winPrefsFlags;
	}
	
	public Object delegate() {
		return _delegate;
	}
	
	public void setDelegate(Object delegate) {
		_delegate = delegate;
	}

	public MOUIRealm uiRealm() {
		return _realm;
	}
	
	/**
	 * Restores saved bounds as soon as a realm exists, and makes the realm the next responder
	 * unless one was already set.
	 */
	public void setUIRealm(MOUIRealm realm) {
		_realm = realm;
		
		if (realm != null)
		    restoreWindowPreferences();
		
		if (nextResponder() == null)
		    setNextResponder(realm);
	}

	/**
	 * Falls back to the simple class name, for example "com.dalnefen.app.MOWindow" gives
	 * "MOWindow".
	 */
	public String getName() {
        String retVal = _name;

        if (_name == null) {
            String className = window().getClass().getName();

            retVal = className.substring(className.lastIndexOf('.') + 1);
        }
        
        return retVal;
	}

	/**
	 * A changed name clears the cached preferences so the next lookup builds them anew; a null
	 * name clears the cache without restoring.
	 */
	public void setName(String name) {
	    if (_name == null  ||  !_name.equals(name)) {
	        _name = name;
	        _winPrefs = null;
	        
	        if (name != null)
	            restoreWindowPreferences();
	    }
	}

    /**
     * Picks the screen with the largest overlap; ties keep the earlier one. Example: a 100x100
     * rectangle at x=1900 over screens 0–1920 and 1920–3840 overlaps 20x100=2000 and 80x100=8000,
     * so the second wins.
     */
    public GraphicsDevice getGraphicsDeviceForBounds(Rectangle b) {
        GraphicsDevice retVal = null;
        GraphicsDevice[] screenDevs = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        int maxArea = 0;

        for (int i = 0;  i < screenDevs.length;  i++) {
            GraphicsDevice gd = screenDevs[i];
            Rectangle screenBounds = gd.getDefaultConfiguration().getBounds();
            Rectangle intersection = screenBounds.intersection(b);
            
            // A disjoint intersection comes back with a negative width or height, so it is clamped
            // to give area 0.
            if (intersection.width < 0)
                intersection.width = 0;
            
            if (intersection.height < 0)
                intersection.height = 0;
            
            int area = intersection.width * intersection.height;
            
            if (area > maxArea) {
                maxArea = area;
                retVal = gd;
            }
        }
        
        // No overlap at all, so the default screen is used.
        if (retVal == null)
            return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        
        return retVal;
    }
    
    /**
     * Returns the usable area without the screen insets; a 1920x1080 screen with a 25-pixel top
     * inset gives y=25 and height 1055.
     */
    public Rectangle getScreenBounds(GraphicsDevice gd) {
        Window w = window();
        GraphicsConfiguration gc = gd.getDefaultConfiguration();
        Rectangle sBounds = gc.getBounds();
        Insets sInsets = Toolkit.getDefaultToolkit().getScreenInsets(gc);

        sBounds.x += sInsets.left;
        sBounds.y += sInsets.top;
        sBounds.width -= sInsets.left + sInsets.right;
        sBounds.height -= sInsets.top + sInsets.bottom;

        return sBounds;
    }

	public void addResponder(MOResponderInterface responder) {
        responderKit().addResponder(responder);
	}

	public void removeResponder(MOResponderInterface responder) {
        responderKit().removeResponder(responder);
	}

	public Object nextResponder() {
		return responderKit().nextResponder();
	}

	public void setNextResponder(Object responder) {
		responderKit().setNextResponder(responder);
	}

	public MOResponderContext responderContext() {
		MOResponderContext retVal = null;
		MOUIRealm realm = uiRealm();

		if (realm != null)
			retVal = realm.responderContext();

		return retVal;
	}

	public void windowActivated(WindowEvent event) {
		_activatedFlag = true;

		if (_requestCloseFlag)
			_deferRequestClose();
	}

	public void windowDeactivated(WindowEvent event) {
		_activatedFlag = false;
	}

	/**
	 * The window does nothing on close itself, so this is the only path to closing it.
	 */
	public void windowClosing(WindowEvent event) {
		if (_activatedFlag)
			requestClose();
		else {
			// Remembered until windowActivated, which then requests the close on a later
			// event-loop turn.
			_requestCloseFlag = true;
			_deferMakeWindowFront();
		}
	}

	protected JRootPane getRootPane() {
		JRootPane retVal = null;
		Window w = window();

		if (JFrame.class.isInstance(w))
			retVal = ((JFrame)w).getRootPane();
		else if (JDialog.class.isInstance(w))
			retVal = ((JDialog)w).getRootPane();

		return retVal;
	}

	/**
	 * Walks the delegate chain starting at the window, reading each next link before clearing it
	 * so the chain is not cut before it is followed.
	 */
	protected void removeAllDelegates() {
        Object curDelegate = window();
        
        while (curDelegate != null) {
            Object nextDelegate = null;
            
            if (curDelegate instanceof MODelegateInterface)
                nextDelegate = ((MODelegateInterface)curDelegate).delegate();
                
            if (curDelegate instanceof MOMutableDelegateInterface)
                ((MOMutableDelegateInterface)curDelegate).setDelegate(null);
            
            curDelegate = nextDelegate;
        }
	}

	protected void requestClose() {
		_requestCloseFlag = false;

		MOUIRealm realm = uiRealm();

		if (realm != null)
			realm.responderContext().rootContext()
				.passMessageFrom("requestWindowClose", window());
		else
			window().setVisible(false);
	}

	protected MOResponderBehaviorKit responderKit() {
		if (_responderKit == null)
			_responderKit = new MOResponderBehaviorKit();

		return _responderKit;
	}
	
	/**
	 * Clamps the saved rectangle onto the usable screen area. Example: usable (0,25,1920,1055) and
	 * saved (1800,-10,400,300): y becomes 25, and since 1800+400 > 1920, x becomes 1920-400 =
	 * 1520, giving (1520,25,400,300). A side longer than the screen is first cut to the screen's
	 * length.
	 */
	protected void restoreWindowPreferences() {
	    int flags = getPreferencesBehaviorFlags();
        
        if ((flags & WIN_PREFS_FLAG_CAN_LOAD_PREFS) == 0)
	        return;
	    
        MOWindowPreferences prefs = windowPreferences();

        if (prefs != null) {
            Dimension pSize = prefs.getSize();
            Point pLoc = prefs.getLocation();
            
            if (pSize != null  &&  pLoc != null) {
                Rectangle pBounds = new Rectangle(pLoc, pSize);
                GraphicsDevice gd = getGraphicsDeviceForBounds(pBounds);
                Rectangle sBounds = getScreenBounds(gd);

                if (pBounds.x < sBounds.x)
                    pBounds.x = sBounds.x;
                
                if (pBounds.y < sBounds.y)
                    pBounds.y = sBounds.y;

                int maxX = (int)sBounds.getMaxX();
                
                if (pBounds.x + pBounds.width > maxX) {
                    if (pBounds.width > sBounds.width)
                        pBounds.width = sBounds.width;
                    
                    pBounds.x = maxX - pBounds.width;
                }

                int maxY = (int)sBounds.getMaxY();
                
                if (pBounds.y + pBounds.height > maxY) {
                    if (pBounds.height > sBounds.height)
                        pBounds.height = sBounds.height;
                    
                    pBounds.y = maxY - pBounds.height;
                }
                
                window().setBounds(pBounds);
            }
        }
	}
	
	/**
	 * Size and location are read on the calling thread, and the flush then runs on the shared
	 * thread pool so the caller does not wait for it.
	 */
	protected void storeWindowPreferences() {
	    int flags = getPreferencesBehaviorFlags();
	    
	    if ((flags & WIN_PREFS_FLAG_CAN_SAVE_PREFS) == 0)
	        return;
	    
        MOWindowPreferences prefs = windowPreferences();

        if (prefs != null) {
            final MOWindowPreferences funPrefs = prefs;
            Window win = window();

            funPrefs.setSize(win.getSize());
            funPrefs.setLocation(win.getLocation());
            
            MOThreadPool.sharedThreadPool().start(new Runnable() {
                public void run() {
                    funPrefs.flush();
                }
            });
        }
	}

	/**
	 * Stays null until a realm supplies the preferences manager; once built it is cached until the
	 * name changes.
	 */
	protected MOWindowPreferences windowPreferences() {
        if (_winPrefs == null) {
            MOUIRealm realm = uiRealm();

            if (realm != null)
                _winPrefs = new MOWindowPreferences(window(),
                        realm.preferencesManager().userPreferences());
        }

        return _winPrefs;
	}
	
	/**
	 * The window must be a JFrame or JDialog, since the root pane is used without a null check.
	 */
	private void _init(Window window) {
		_window = window;

		JRootPane rootPane = getRootPane();

		rootPane.setLayeredPane(new MOWindowLayeredPane(_window));
		_window.addWindowListener(this);
		// The handle is drawn only when apple.awt.showGrowBox is set to false; with the property
		// unset the default "true" turns it off.
		setShouldDrawResizeHandle(!Boolean.valueOf(System.getProperty("apple.awt.showGrowBox", "true")).booleanValue());

		if (JFrame.class.isInstance(_window))
			((JFrame)_window).setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		else if (JDialog.class.isInstance(_window))
			((JDialog)_window).setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	}

	private void _deferMakeWindowFront() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				window().toFront();
			}
		});
	}

	private void _deferRequestClose() {
	    SwingUtilities.invokeLater(new Runnable() {
	        public void run() {
	            requestClose();
	        }
	    });
	}
	
	/**
	 * Holds the resize handle on layer 1 above the default layer, pinned to the bottom-right
	 * corner and shown only for a resizable window whose flag asks for it.
	 */
	public static class MOWindowLayeredPane extends JLayeredPane {
		private static ImageIcon _resizeHandle;
		private JComponent _handleComp;
		private JLabel _resizeHandleLabel;
		private Window _window;

		public MOWindowLayeredPane(Window window) {
			_init(window, _getResizeHandle());
		}
		
		public MOWindowLayeredPane(Window window, JComponent handleComp) {
			super();
			_init(window, handleComp);
		}

		public Window window() {
			return _window;
		}

		public boolean isResizable() {
			boolean retVal = false;
			Window w = window();
			
			if (JFrame.class.isInstance(w))
				retVal = ((JFrame)w).isResizable();
			else if (JDialog.class.isInstance(w))
				retVal = ((JDialog)w).isResizable();
			
			return retVal;
		}
	
		public boolean shouldDrawResizeHandle() {
			boolean retVal = false;
			Window w = window();
			
			if (MOWindow.class.isInstance(w))
				retVal = ((MOWindow)w).shouldDrawResizeHandle();
			else if (MODialog.class.isInstance(w))
				retVal = ((MODialog)w).shouldDrawResizeHandle();
			
			return retVal;
		}
		
		/**
		 * Example: a 400x300 pane with a 16x16 handle places it at (384,284).
		 */
		public void doLayout() {
			super.doLayout();

			JComponent handle = _handleComp;

			if (handle != null) {
				Dimension size = getSize();
				Dimension handleSize = handle.getPreferredSize();
				Point loc = new Point(size.width - handleSize.width,
					size.height - handleSize.height);
	
				handle.setBounds(loc.x, loc.y, handleSize.width, handleSize.height);
			}
		}

		/**
		 * Visibility is worked out on every paint so a change in resizability or in the flag shows
		 * up on the next repaint.
		 */
		public void paint(Graphics g) {
			_handleComp.setVisible(isResizable() && shouldDrawResizeHandle());
			
			super.paint(g);
		}
		
		private void _init(Window window, JComponent handleComp) {
			_window = window;
			_handleComp = handleComp;
			_handleComp.setVisible(false);
			add(_handleComp, new Integer(1));
		}

		/**
		 * Each pane gets its own label sized to the icon, while the icon image itself is shared
		 * through the static field.
		 */
		private JLabel _getResizeHandle() {
			if (_resizeHandleLabel == null) {
				ImageIcon icon = _getResizeHandleIcon();
				
				_resizeHandleLabel = new JLabel(icon);
				_resizeHandleLabel.setSize(icon.getIconWidth(), icon.getIconHeight());
				_resizeHandleLabel.setPreferredSize(_resizeHandleLabel.getSize());
			}
			
			return _resizeHandleLabel;
		}
	
		private ImageIcon _getResizeHandleIcon() {
			if (_resizeHandle == null)
				_resizeHandle = new ImageIcon(getClass().getResource("/com/dalnefen/app/ResizeHandle.png"));
	
			return _resizeHandle;
		}
			
	}
}
