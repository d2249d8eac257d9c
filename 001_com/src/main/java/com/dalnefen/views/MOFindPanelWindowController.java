/*
 * Shows a find panel in a non-modal dialog and builds that dialog lazily, the first time
 * getFindDialog is called. The dialog comes from the realm's window manager, or from the
 * constructor that passes one in. It then gets a localized title and the panel as its content, is
 * placed at the owner's bottom-right corner and is packed. terminate asks the window manager to
 * delete it. The nested dialog class installs a root pane that closes the dialog on Escape or
 * menu-shortcut+W, and that sends focus to the find panel when shown.
 */
package com.dalnefen.views;

import com.dalnefen.app.MODialog;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOWindow;
import com.dalnefen.app.MOWindowManager;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public class MOFindPanelWindowController extends MOFindPanelController {

    public static final String FIND_TITLE = "Find";

    private MODialog _dialog;
    private boolean _isDialogInitialized;
    private Object _owner;

    public static FindPanelDialog createFindDialogForRealmAndOwner(MOUIRealm realm, Container frameOrDialog) {
        MOWindowManager winMgr = realm.windowManager();
        FindPanelDialog retVal = (FindPanelDialog)winMgr.newDialogOfClassForOwner(FindPanelDialog.class, frameOrDialog);
        return retVal;
    } // createFindDialogForRealmAndOwner

    public MOFindPanelWindowController(MOWindow owner) {
        super(owner.uiRealm());
        _init(owner, null);
    }

    public MOFindPanelWindowController(MODialog owner) {
        super(owner.uiRealm());
        _init(owner, null);
    }

    /**
     * A dialog passed here skips creation, but getFindDialog still sets its title, content,
     * position and realm on first use.
     */
    public MOFindPanelWindowController(MOUIRealm uiRealm, FindPanelDialog findDialog, MOFindPanel findPanel) {
        super(uiRealm, findPanel);
        _init(uiRealm, findDialog);
    }

    public void terminate() {
        // Goes through getFindDialog, so a dialog that was never shown is built and configured
        // just before it is deleted.
        uiRealm().windowManager().deleteWindow(getFindDialog());
    }

    public Object getOwner() {
        return _owner;
    }

    public MODialog getFindDialog() {
        // The flag keeps the setup below to a single run, so later calls return the same dialog
        // with its settings unchanged.
        if ( !_isDialogInitialized ) {
            _isDialogInitialized = true;
            MODialog d = _dialog;
            if ( d == null ) {
                d = createFindDialog();
                _dialog = d;
            }
            d.setTitle(uiRealm().localizer().localize(this, FIND_TITLE));
            d.setContentPane(getFindPanel());
            d.setResizable(false);
            d.setModal(false);
            setDefaultDialogPosition(d);
            d.setUIRealm(uiRealm());
            d.pack();
        }

        return _dialog;
    }

   protected void finalize()
    throws Throwable {
        if ( _dialog != null )
            _dialog.dispose();
        super.finalize();
    }

    protected MODialog createFindDialog() {
        // The owner is the MOWindow or MODialog given to the constructor, cast to Container for
        // the window manager.
        return createFindDialogForRealmAndOwner(uiRealm(), (Container)getOwner());
    } // createFindDialog

    protected void setDefaultDialogPosition( Container dialog) {
        Container owner;

        // A Window's own owner is used first, so placement follows the window the dialog is
        // attached to.
        if ( dialog instanceof Window )
            owner = ((Window)dialog).getOwner();
        else
            owner = (Container)getOwner();

        if ( owner != null ) {
            Rectangle b = owner.getBounds();
            Rectangle dBounds = new Rectangle(new Point(0,0), dialog.getPreferredSize());
            // Example: owner at x=100, y=50, 800x600 and dialog 300x200 give y=50+600-200=450 and
            // x=100+800-300=600. A dialog larger than the owner is clamped to the owner's top or
            // left edge.
            dBounds.y = b.y + b.height - dBounds.height;
            if ( dBounds.y < b.y )
                dBounds.y = b.y;
            dBounds.x = b.x + b.width - dBounds.width;
            if ( dBounds.x < b.x )
                dBounds.x = b.x;

            dialog.setBounds(dBounds);
        }
    }

    private void _init(Object owner, MODialog dialog) {
        _dialog = dialog;
        _owner = owner;
    }

    public static class FindPanelDialog extends MODialog {

        public FindPanelDialog(Frame owner) {
            super(owner);
        }

        public FindPanelDialog(Dialog owner) {
            super(owner);
        }

        public MOFindPanel getFindPanel() {
            return (MOFindPanel)getContentPane();
        }

        /**
         * Packs again on each show so the size fits the panel's current contents, then sends focus
         * through the root pane to the panel.
         */
        public void show() {
            pack();
            super.show();
            getRootPane().requestFocus();
        }

        protected JRootPane createRootPane() {
            return new _RootPane();
        }

        private class _RootPane extends JRootPane  {

            public _RootPane() {
                super();
                configureKeyBindings();
            }

            public void requestFocus() {
                getContentPane().requestFocus();
            }

            protected void configureKeyBindings() {
                AbstractAction closeAction = new AbstractAction() {
                    public void actionPerformed(ActionEvent ae) {
                        FindPanelDialog.this.closeWindow();
                    }
                };

                String closeMessage = "close";

                // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets the keys work while any field inside the
                // panel has focus.
                getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                    .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), closeMessage);
                // The menu shortcut mask is Ctrl or Command, depending on the platform.
                int menuShortcut = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

                getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                    .put(KeyStroke.getKeyStroke(KeyEvent.VK_W, menuShortcut), closeMessage);

                // Both key strokes map to the same "close" key, so this one action serves them
                // both.
                getActionMap().put(closeMessage, closeAction);
            }

        }
    }
}
