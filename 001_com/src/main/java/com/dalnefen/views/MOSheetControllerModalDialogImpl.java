package com.dalnefen.views;

import com.dalnefen.app.MOFirstResponderAction;
import com.dalnefen.app.MOResponderContext;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.ref.WeakReference;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class MOSheetControllerModalDialogImpl implements MOSheetControllerInterface {

	public MOSheetControllerModalDialogImpl(MOUIRealm uiRealm, MOResponderContext responderContext, JRootPane rootPane) {
		_init(uiRealm, responderContext, rootPane);
	}

	private static class _Viewport extends JViewport {

		public _Viewport(MOSheetControllerModalDialogImpl owner) {
			// The owner is held weakly so the viewport, which the dialog keeps as its content
			// pane, does not keep the controller alive.
			_ownerRef = new WeakReference(owner);
		}

        public MOSheetControllerModalDialogImpl getOwner() { return (_ownerRef != null) ? (MOSheetControllerModalDialogImpl)_ownerRef.get() : null; }

		/**
		 * Focus requests are redirected to the current sheet so keyboard input reaches it rather
		 * than the viewport. Once the owner has been collected, the request is dropped.
		 */
		public void requestFocus() {
			MOSheetControllerModalDialogImpl owner = getOwner();
			if (owner == null) {
				return;
			}
			if (owner.sheet() != null) {
				owner.sheet().requestFocus();
			} else {
				super.requestFocus();
			}
		}

		private WeakReference _ownerRef;
	}

	private static class _Dialog extends JDialog implements MOResponderInterface {

		public _Dialog(MOSheetControllerModalDialogImpl owner, Dialog parentWindow) {
			super(parentWindow, true);
			_init(owner);
		}

		public _Dialog(MOSheetControllerModalDialogImpl owner, Frame parentWindow) {
			super(parentWindow, true);
			_init(owner);
		}

		public void dispose() {
			super.dispose();
		}

		public MOSheetControllerModalDialogImpl getSheetController() { return (_ownerRef != null) ? (MOSheetControllerModalDialogImpl)_ownerRef.get() : null; }

		/**
		 * The responder chain continues from the dialog to the anchor root pane. setNextResponder
		 * ignores its argument, so this link cannot be changed.
		 */
		public Object nextResponder() {
			MOSheetControllerModalDialogImpl sheetController = getSheetController();
			if (sheetController == null) {
				return null;
			}
			return sheetController.rootPane();
		}

		public void setNextResponder(Object responder) { }

		public void requestFocus() {
			MOSheetControllerModalDialogImpl sheetController = getSheetController();
			if ((sheetController != null) && (sheetController.sheetContainer() != null)) {
				sheetController.sheetContainer().requestFocus();
			} else {
				super.requestFocus();
			}
		}

		/**
		 * The dialog takes its background from the first content child, or from the content pane
		 * when it is empty, so the frame matches the sheet.
		 */
		public void setVisible(boolean b) {
	        if (b) {
                Color bg = null;
                Container contentPane = getContentPane();
                if (contentPane.getComponentCount() > 0) {
                    bg = contentPane.getComponent(0).getBackground();
                } else {
                    bg = contentPane.getBackground();
                }
                setBackground(bg);
	        }

	        // The background is applied before the super call shows the dialog.
			super.setVisible(b);
		}

		private void configureStyle(MOSheetControllerModalDialogImpl sheetController) {
			MOUIRealm realm = sheetController.uiRealm();
			if (realm != null) {
				setBackground(realm.hostContext().colorProfile().alternateBackgroundColor());
			}

			try {
			    MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
			    MOStyleInterface style = sMgr.getStyleForPath("panel.window");
				style.addComponent(getContentPane());
				style.addComponent(this);
			} catch (MOStyleException se) {
				se.printStackTrace();
			}
		}

		private void _init(MOSheetControllerModalDialogImpl owner) {
			_ownerRef = new WeakReference(owner);

			_configureKeyBindings(owner);
			// The close box does not hide the dialog. windowClosing instead fires whatever Escape
			// is bound to, so closing follows the sheet's own cancel path.
			setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			addWindowListener(new WindowAdapter() {
                public void windowActivated(WindowEvent we) {
    			    MOSheetControllerModalDialogImpl sheetController = getSheetController();
    				if (sheetController == null) {
    					return;
    				}
                    // On every activation, focus goes to the sheet container, and _Viewport passes
                    // it on to the sheet. This assumes sheetContainer() is non-null, which holds
                    // because it is created lazily.
                    sheetController.sheetContainer().requestFocus();
			    }

                public void windowClosing(WindowEvent we) {
                    MOSheetControllerModalDialogImpl sheetController = getSheetController();
                    if (sheetController == null) {
                        return;
                    }

                    JComponent sheet = sheetController.sheet();
                    JComponent comp = null;
                    KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
                    // Escape is looked up first on the sheet itself, then on its direct children
                    // only. Deeper descendants are not searched. Only the first child that binds
                    // Escape is used.
                    Object cmd = _getActionKey(sheet, ks);
                    if (cmd == null) {
                        // look a level deep
                        int compCount = sheet.getComponentCount();
                        for (int i=0; i<compCount; i++) {
                            // This cast assumes every direct child of the sheet is a JComponent. A
                            // plain AWT child would throw ClassCastException.
                            comp = (JComponent)sheet.getComponent(i);
                            cmd = _getActionKey(comp, ks);
                            if (cmd != null) {
                                break;
                            }
                        }
                    } else {
                        comp = sheet;
                    }

                    // If nothing binds Escape, closing the window has no effect and the dialog
                    // stays open.
                    if ((cmd == null) || (comp == null)) {
                        return;
                    }

                    ActionMap aMap = comp.getActionMap();
                    Action action = aMap.get(cmd);
                    if (action != null) {
                        action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, (String)action.getValue(Action.NAME)));
                    }
                }
            });

			configureStyle(owner);
		}

		private void _configureKeyBindings(MOSheetControllerModalDialogImpl sheetController) {
            String addItemCmd = "addItem";
            String removeItemCmd = "removeItem";

            // This uses the controller's responder context, which falls back to the realm's one.
            MOResponderContext responderContext = sheetController.responderContext();

    		// The menu shortcut mask plus '=' or '-' sends addItem or removeItem through the first
    		// responder while any component inside the dialog has focus.
    		int menuShortCutMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    		JComponent comp = getRootPane();
            InputMap iMap = comp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, menuShortCutMask), addItemCmd);
            iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, menuShortCutMask), removeItemCmd);

            ActionMap aMap = comp.getActionMap();
            aMap.put(addItemCmd, new MOFirstResponderAction(addItemCmd, responderContext));
            aMap.put(removeItemCmd, new MOFirstResponderAction(removeItemCmd, responderContext));
		}

		private Object _getActionKey(JComponent comp, KeyStroke ks) {
		    Object cmd;
		    if (ks == null) {
		        return null;
		    }

		    InputMap iMap = comp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		    cmd = iMap.get(ks);
            if (cmd != null) {
                return cmd;
            }
            return null;
		}

		private WeakReference _ownerRef;
	}

	//========================================================================
	// MOSheetControllerInterface methods
	//========================================================================

	/**
	 * Returns the MOResponderContext for the UI, falling back to the UI realm's
	 * responder context when none was given.
	 *
	 */
	public MOResponderContext responderContext() {
        // A responder context passed to the constructor takes priority. Otherwise the realm's
        // context is used, or null when there is no realm.
        if (_responderContext == null) {
            MOUIRealm uiRealm = uiRealm();
            if (uiRealm() == null) {
                return null;
            }
            return uiRealm.responderContext();
        }
		return _responderContext;
	}

	/**
	 * Returns the UI realm the sheet controller is associated with.
	 *
	 */
	public MOUIRealm uiRealm() { return _uiRealm; }

	public void setUIRealm(MOUIRealm realm) { _uiRealm = realm; }

	/**
	 * Returns the root pane.  The root pane is typically set with the setRootPane
	 * method or in the constructor.  It is the anchor pane that SheetController will
	 * 'attach' the sheet to.
	 *
	 */
	public JRootPane rootPane() { return (_rootPaneRef != null) ? (JRootPane)_rootPaneRef.get() : null; }

	/**
	 * Sets the root pane.  The root pane is typically set with this method or via the constructor.
	 * It is the anchor pane that SheetController will 'attach' the sheet to.  Passing null
	 * clears it.
	 *
	 */
	public void setRootPane(JRootPane pane) throws MOInvalidStateException {
	    if (pane != null) {
	        _rootPaneRef = new WeakReference(pane);
	    } else {
	        _rootPaneRef = null;
	    }
	}

	/**
	 * Returns the sheet component, or null if there is no sheet component being
	 * presented.
	 *
	 */
	public JComponent sheet() { return _sheetComponent; }

	/**
	 * Returns a boolean indicating whether the receiver is in the process of presenting
	 * a sheet.
	 *
	 */
	public boolean isPresentingSheet() {
		return false;
	}

	/**
	 * Presents the sheet.  If there is already a sheet being presented, a
	 * MOInvalidStateException will be thrown.  If the root pane has not been set,
	 * a MOInvalidStateException will also be thrown.
	 *
	 */
	public void presentSheet(JComponent comp) throws MOInvalidStateException {
		presentSheetAndInvoke(comp, (Runnable)null);
	}

	/**
	 * Presents the sheet with an optional revealTask.  If there is already a sheet being
	 * presented, a MOInvalidStateException will be thrown.  If the root pane has not been
	 * set, a MOInvalidStateException will also be thrown.
	 *
	 */
	public void presentSheetAndInvoke(JComponent comp, Runnable revealTask) throws MOInvalidStateException {
	    if (rootPane() == null) {
	        throw new MOInvalidStateException("MOSheetControllerImpl.presentSheetComponent was invoked with a null root pane.  A root pane must be specified before invoking this method.");
	    }

	    // Only one sheet can be shown at a time. _sheetComponent is cleared in hideSheetAndInvoke,
	    // which is what allows the next call to proceed.
	    JComponent sheet = sheet();
		if (sheet != null) {
			throw new MOInvalidStateException(new StringBuffer().append("MOSheetControllerImpl.presentSheetComponent was invoked while it was already presenting the sheet: ").append(_sheetComponent).toString());
		}

		_sheetComponent = comp;
		final JDialog dialog = getDialog();
		configureDialogForPanel(dialog, comp);

		// The reveal task runs once, on the first activation after the dialog is shown. The
		// listener removes itself before running the task, so later activations do not repeat it.
		if (revealTask != null) {
			WindowListener revealListener = new WindowAdapter() {
			    public void windowActivated(WindowEvent we) {
                    dialog.removeWindowListener(this);
        			revealTask.run();
        		}
		    };

            dialog.addWindowListener(revealListener);
		}

		// The dialog is modal, so this call blocks until the sheet is hidden. That is why the
		// reveal task has to run from the activation listener.
		dialog.setVisible(true);
	}

	/**
	 * Returns a boolean indicating whether the receiver is in the process of hiding a sheet.
	 *
	 */
	public boolean isHidingSheet() {
		return false;
	}

	/**
	 * Hides the sheet.  If there is no sheet being presented, the method call is ignored.
	 *
	 */
	public void hideSheet() {
		hideSheetImmediately();
	}

	/**
	 * Hides the sheet immediately.  If there is no sheet being presented, the method call is
	 * ignored.
	 *
	 */
	public void hideSheetImmediately() {
		hideSheetAndInvoke(null);
	}

	/**
	 * Hides the sheet immediately with an optional completion task, which is run later
	 * on the event dispatch thread.
	 *
	 */
	public void hideSheetAndInvoke(final Runnable completionTask) {
		// The sheet is cleared before the dialog is hidden, so a second hide call finds nothing to
		// do.
		_sheetComponent = null;

		if (hasDialog()) {
			getDialog().setVisible(false);
			// The dialog is disposed after each hide and a new one is built on the next present.
			// The container is emptied but kept for reuse, and so is the measured size adjustment.
			deleteDialog();
		}

		if (completionTask != null) {
			// The completion task is deferred to the event dispatch thread so it runs after the
			// hide has finished and the blocked modal present call has returned.
			SwingUtilities.invokeLater(new Runnable() {
                public void run() {
        			completionTask.run();
        		}
			});
		}
	}

    /**
     * Returns the container that holds the sheet, creating it on first use.
     *
     */
    public Container sheetContainer() {
        if (_sheetContainer == null) {
            _sheetContainer = createContentPane();
        }
        return _sheetContainer;
    }

	//========================================================================
	// Object method overrides
	//========================================================================

	protected void finalize() throws Throwable {
        // When the controller is finalized, the dialog is detached from the container and
        // disposed, and the viewport's view is cleared.
        if (_dialog != null) {
            _dialog.setContentPane(null);
            _dialog.dispose();
        }
        if (_sheetContainer instanceof JViewport) {
            ((JViewport)_sheetContainer).setView(null);
        }
		super.finalize();
	}

	//========================================================================
	// Internal methods
	//========================================================================

	protected JComponent createContentPane() {
	    // The content pane is a focus cycle root, so Tab traversal stays within the sheet.
	    JComponent panel = new _Viewport(this);
	    panel.setFocusCycleRoot(true);
	    panel.setLayout(new BorderLayout());
	    return panel;
	}

	protected void configureDialogForPanel(JDialog dialog, JComponent panel) {
		if ((dialog == null) || (panel == null)) {
			return;
		}

		JRootPane rootPane = rootPane();
		if (rootPane == null) {
			return;
		}

		JComponent contentPane = (JComponent)dialog.getContentPane();
		// The panel is added only if it is not already in the content pane, so presenting the same
		// panel again does not re-add it.
		if (panel.getParent() != contentPane) {
			contentPane.add(panel);
		}

		Dimension prefSize = panel.getPreferredSize();
		// The width is clamped to the root pane's width so a sheet is never wider than its anchor.
		// The height is left unclamped.
		if (prefSize.width > rootPane.getWidth()) {
            prefSize.width = rootPane.getWidth();
		}

		// Measures the difference between the dialog size and the panel size so the
		// panel gets its preferred size.  The adjustment is computed only once and
		// reused on later runs.
		if (_dialogWidthHeightAdjust == null) {
		    _dialogWidthHeightAdjust = new Dimension(0, 0);

    		dialog.pack();
    		dialog.setSize(prefSize);
    		dialog.invalidate();
    		dialog.validate();

    		Dimension actualSize = panel.getSize();
    		if (actualSize.width < prefSize.width) {
    			_dialogWidthHeightAdjust.width = prefSize.width - actualSize.width;
    		}

    		if (actualSize.height < prefSize.height) {
    			_dialogWidthHeightAdjust.height = prefSize.height - actualSize.height;
    		}
		}

		Dimension dialogSize = new Dimension(prefSize.width + _dialogWidthHeightAdjust.width, prefSize.height + _dialogWidthHeightAdjust.height);
		dialog.setSize(dialogSize);
		dialog.validate();

		Container window = rootPane.getTopLevelAncestor();
		Rectangle winBounds = window.getBounds();

		Point dialogLoc = SwingUtilities.convertPoint(rootPane, rootPane.getLocation(), window);
		// Centres the dialog horizontally over the top-level window and pins its top edge to the
		// window's top. For example, a 1000-wide window at x=100 with a 400-wide dialog adds 100 +
		// (500 - 200) = 400 to the converted root pane offset.
		dialogLoc.x += (window.getX() + (winBounds.width/2 - dialogSize.width/2));
		dialogLoc.y = window.getY();

		dialog.setLocation(dialogLoc);
	}

	protected JDialog createDialog() {
		JRootPane rootPane = rootPane();
		if (rootPane == null) {
			return null;
		}

		Container rootParent = rootPane.getParent();
		// When the root pane's parent is not itself a window, the top-level ancestor is used
		// instead. If that is neither a Dialog nor a Frame, the cast to Frame fails.
		if (!(rootParent instanceof Frame) && !(rootParent instanceof Dialog)) {
			rootParent = rootPane.getTopLevelAncestor();
		}

		JDialog dialog;
		if (rootParent instanceof Dialog) {
			dialog = new _Dialog(this, (Dialog)rootParent);
		} else {
			dialog = new _Dialog(this, (Frame)rootParent);
		}
        dialog.setContentPane(sheetContainer());
		return dialog;
	}

	protected void deleteDialog() {
	    sheetContainer().removeAll();

		if (_dialog == null) {
			return;
		}

		_dialog.dispose();

		_dialog = null;
	}

	protected JDialog getDialog() {
		if (_dialog == null) {
		    _dialog = createDialog();
		}
		return _dialog;
	}

	protected boolean hasDialog() {
		return _dialog != null;
	}

	//========================================================================
	// Instance variables
	//========================================================================

	private MOResponderContext _responderContext;
	private MOUIRealm _uiRealm;
	private WeakReference _rootPaneRef;

	private JDialog _dialog;
	private Dimension _dialogWidthHeightAdjust;

	private JComponent _sheetComponent;
    private JComponent _sheetContainer;

	//========================================================================
	// Initialization
	//========================================================================

	private void _init(MOUIRealm uiRealm, MOResponderContext responderContext, JRootPane rootPane) {
		_responderContext = responderContext;
		// setRootPane declares MOInvalidStateException, so the constructor catches and only logs
		// it. This way construction always completes.
		try {
			setRootPane(rootPane);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setUIRealm(uiRealm);
	}
}
