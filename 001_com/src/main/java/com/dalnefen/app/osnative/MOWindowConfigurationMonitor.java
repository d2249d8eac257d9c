package com.dalnefen.app.osnative;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * MOWindowConfigurationMonitor is a small Container holding a Canvas which should
 * be placed inside a Window whose ColorSpace should be manageable.
 * <p>
 * A MOWindowConfigurationMonitor instance needs to be added to the JFrame or JDialog
 * which will ultimately be used to display a Component which utilizes different ColorSpace
 * definitions.  On construction it registers its window properties with the shared
 * MOWindowConfiguration and places itself in the layered pane of the given Window.
 * <p>
 * If you receive null values from color profile information methods, the Canvas
 * used to fetch the ColorProfile could not be created.
 */
public class MOWindowConfigurationMonitor extends Container {

	/**
	 * Each monitor carries its own window-properties object; it is handed to the shared
	 * configuration whenever this monitor registers a root window.
	 */
	private MOWindowConfigurationInterface.WindowProperties _windowConfiguration = new MOWindowConfiguration.WindowPropertiesImpl(this);

	/**
	 * Static nested class so the listener keeps no strong reference to the monitor; the canvas can
	 * hold it without keeping the monitor alive.
	 */
	private static class ConfigChangeListener implements PropertyChangeListener {

		private WeakReference _monitorRef;
		
		public ConfigChangeListener(MOWindowConfigurationMonitor forMonitor) {
			this._monitorRef = new WeakReference(forMonitor);
		}
		
		public MOWindowConfigurationMonitor getMonitor() {
			MOWindowConfigurationMonitor retVal = ((_monitorRef != null) ? 
					(MOWindowConfigurationMonitor)_monitorRef.get() : null);
			return retVal;
		}

		/**
		 * Once the monitor has been collected, the listener removes itself from the source on the
		 * next event, so a dead listener stays at most until one more change fires.
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			MOWindowConfigurationMonitor  monitor = this.getMonitor();
			
			if (monitor==null) {
				((ColorProfileOwner)evt.getSource()).removePropertyChangeListener(this);
			} else {
				// Only colorProfile changes are forwarded; any other property from the owner is
				// ignored.
				if (evt.getPropertyName().equals(ColorProfileOwner.COLOR_PROFILE_PROP)) {
					monitor.colorProfileChanged((ICC_Profile)evt.getOldValue(), (ICC_Profile)evt.getNewValue());
				}
			}
		}
	};

	/**
	 * Implemented by the monitor canvas; the listener casts the event source to this type, so only
	 * owners of this interface should have it registered.
	 */
	protected static interface ColorProfileOwner {
		public static String COLOR_PROFILE_PROP = "colorProfile";

		public ICC_Profile getColorProfile();
		public void addPropertyChangeListener(PropertyChangeListener listener);
		public void removePropertyChangeListener(PropertyChangeListener listener);
	}
	
	private Window _window;
	private Canvas _configMonitorCanvas;
	private boolean _didAttemptCanvasCreate;
	private ColorSpace _colorSpace;
	
	public MOWindowConfigurationMonitor(Window toAddTo) {
		// Creating the canvas here means a failed creation leaves the monitor invisible and
		// zero-sized for its whole life.
		this.setVisible(this.getConfigMonitorCanvas() != null);
		this.setBackground(null);
		this.setForeground(null);
		this.setSize(this.getPreferredSize());
		this.setLocation(0, 0);

		// Must run after sizing, because adding to the layered pane triggers addNotify, which
		// reads the root of this component.
		this.addToGivenWindow(toAddTo);
	}
	
	/**
	 * Removal from the parent leads to removeNotify, which unregisters the window and detaches the
	 * canvas.
	 */
	public void dispose() {
		Container parent = this.getParent();
		if (parent != null) {
			parent.remove(this);
		}
	}

	public Window getWindow() { return _window; }
	
	/**
	 * Lazily built and cached under the instance lock; colorProfileChanged clears the cache under
	 * the same lock. Stays null while no profile is available, so every call retries.
	 */
	public ColorSpace getColorSpace() {
		synchronized (this) {
			if (_colorSpace == null) {
				ICC_Profile profile = this.getColorProfile();
				if (profile != null) {
					_colorSpace = new ICC_ColorSpace(profile);
				}
			}
			return _colorSpace;
		}
	}

	public ICC_Profile getColorProfile() {
		ICC_Profile retVal = null;

		// The cast holds only because the canvas is created as an MOColorProfile; a canvas that is
		// not a ColorProfileOwner would throw here.
		ColorProfileOwner monitorCanvas = (ColorProfileOwner)this.getConfigMonitorCanvas();
		
		if (monitorCanvas != null) {
			retVal = monitorCanvas.getColorProfile();
		}
		
		return retVal;
	}

	/**
	 * <p>
	 * Invoked when this component is added to a container.
	 * @see java.awt.Container#addNotify()
	 */
	public void addNotify() {
		// A prior registration is dropped first so moving the monitor to another window does not
		// leave the old root registered.
		if (_window != null) {
			MOWindowConfiguration.sharedWindowConfiguration().unregisterWindowConfigurationForRoot(_window);
		}
		
		super.addNotify();

		// Assumes the root is a Window; the constructor only ever places this in a JFrame or
		// JDialog layered pane.
		_window = (Window)SwingUtilities.getRoot(this);
		
		MOWindowConfiguration.sharedWindowConfiguration().registerWindowConfigurationForRoot(_window, _windowConfiguration);

		// Re-attach the canvas detached by a previous removeNotify.
		Canvas monitorCanvas = this.getConfigMonitorCanvas();
		if ((monitorCanvas != null) && (monitorCanvas.getParent() == null)) {
			this.add(monitorCanvas);
		}
	}
	
	/**
	 * <p>
	 * Returns the preferred size of this Component.  If not set explicitly by the
	 * client this method returns the preferredSize of the Canvas being used to
	 * check for the ColorProfile in use by the system.
	 * @see java.awt.Component#getPreferredSize()
	 */
	public Dimension getPreferredSize() {
		// With no canvas the monitor reports 0x0 so it takes no space in the layered pane.
		Dimension retVal = null;
		
		if (this.isPreferredSizeSet()) {
			retVal = super.getPreferredSize();
		} else {
			Canvas monitorCanvas = this.getConfigMonitorCanvas();
			
			if (monitorCanvas == null) {
				retVal = new Dimension(0, 0);
			} else {
				retVal = monitorCanvas.getPreferredSize();
			}
		}

		return retVal;
	}
	
	/**
	 * <p>
	 * Invoked when this component is removed from a container.
	 * @see java.awt.Container#removeNotify()
	 */
	public void removeNotify() {
		// Reads _window before removedFromWindow clears it; repeat calls find it null and do
		// nothing.
		super.removeNotify();
		this.removedFromWindow(_window);
	}

	/**
	 * <p>
	 * Invoked on a possible ColorProfile change on this monitor Component.
	 * This method ensures the internally cached information for this Component
	 * is invalidated and fires a PropertyChange event indicating the situation.
	 * @param oldProfile the previous ICC_Profile assigned to this Component.
	 * @param newProfile the new ICC_Profile associated with this Component.
	 */
	protected void colorProfileChanged(ICC_Profile oldProfile, ICC_Profile newProfile) {
		// Clear the cached color space before firing so listeners calling getColorSpace see the
		// new profile.
		synchronized (this) {
			_colorSpace = null;
		}

		/* Fire the event */
		this.firePropertyChange(MOWindowConfigurationMonitor.ColorProfileOwner.COLOR_PROFILE_PROP, oldProfile, newProfile);
	}

	/**
	 * <p>
	 * Utility method that returns the internal JRootPane currently managed by the
	 * given JFrame or JDialog.  This method is purely a convenience and only supports
	 * either one of these described classes.
	 * <P>
	 * @param toAddTo an instance of JFrame or JDialog.
	 * @return the JRootPane currently managed by toAddTo.
	 * @exception IllegalArgumentException if the given toAddTo param is not an instance
	 * of JFrame or JDialog.
	 */
	private static JRootPane getRootPaneForWindow(Window toAddTo) {
		JRootPane retVal = null;

		if (toAddTo instanceof JFrame) {
			retVal = ((JFrame)toAddTo).getRootPane();
		} else if (toAddTo instanceof JDialog) {
			retVal = ((JDialog)toAddTo).getRootPane();
		} else {
			// Only Swing top-level windows expose a JRootPane with a layered pane to host this
			// monitor.
			throw new IllegalArgumentException("The 'window' parameter must be either a JFrame or JDialog instance.");
		}

		return retVal;
	}
	
	/**
	 * <p>This method adds the malarkey required to get the configMonitor Canvas placed
	 * inside the window.
	 * @param window to add this MOWindowConfigurationMonitor to.
	 * @exception IllegalArgumentException if the given window param is not an instance
	 * of JFrame or JDialog.
	 */
	private void addToGivenWindow(Window window) {
		/* Tell the Window about its properties ... */	
		MOWindowConfiguration.sharedWindowConfiguration().registerWindowConfigurationForRoot(window, _windowConfiguration);

		Component configCanvas = this.getConfigMonitorCanvas();
		
		if (configCanvas == null) {
			return;
		}

		JRootPane rootPane = MOWindowConfigurationMonitor.getRootPaneForWindow(window);
		JLayeredPane pane = rootPane.getLayeredPane();
		
		// Layer -1 places the monitor below the default layer, behind normal content.
		pane.add(this, new Integer(-1));
		
		// The canvas is added only after this container is in the window, so it becomes
		// displayable through this parent.
		if (configCanvas.getParent() != this) {
			this.add(configCanvas);
		}
	}
	
	private void removedFromWindow(Window window) {
		if (window == null) {
			return;
		}
		
		_window = null;

		/* Remove from the window manager ...*/
		MOWindowConfiguration.sharedWindowConfiguration().unregisterWindowConfigurationForRoot(window);

		Component configCanvas = this.getConfigMonitorCanvas();
		
		if (configCanvas == null) {
			return;
		}
		
		// Only the canvas is detached; the instance is kept so a later addNotify can reuse it
		// without recreating.
		Container parent = configCanvas.getParent();
		
		if (parent != null) {
			parent.remove(configCanvas);
		}
	}
	
	/**
	 * <p>
	 * This method will return a new Canvas instance if one has never been created
	 * before or the previously created canvas instance if one is available.
	 * <p>
	 * The new instances will be created oblivious to a parent.  Following creation
	 * this class will listen for PropertyChange events on the 'colorProfile' property
	 * in order to determine any possible ColorSpace changes.
	 * <p>
	 * If this method is ever called when a Canvas instance cannot be created,
	 * a null value will be returned and this method will not attempt to return
	 * another instance in future calls.
	 * 
	 * @return null or a Canvas instance which can be queried for the systems active
	 * ColorProfile.
	 */
	private Canvas getConfigMonitorCanvas() {
		// The attempt flag makes creation one-shot: after any failure every later call returns
		// null without retrying.
		if ((_configMonitorCanvas == null) && (!_didAttemptCanvasCreate)) {
			_didAttemptCanvasCreate = true;
			
			try {
				Canvas colorCanvas = new MOColorProfile();
				colorCanvas.setLocation(0, 0);
				colorCanvas.setSize(colorCanvas.getPreferredSize());

				/* Tell the monitor canvas when the ICC profile changes ...*/
				if (colorCanvas instanceof ColorProfileOwner) {
					ColorProfileOwner colorOwner = (ColorProfileOwner)colorCanvas;
					colorOwner.addPropertyChangeListener(new MOWindowConfigurationMonitor.ConfigChangeListener(this));
				}

				_configMonitorCanvas = colorCanvas;
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
		return _configMonitorCanvas;
	}
}
