/*
 * Extends the glass bar so that every button child joins one ButtonGroup, which makes selection
 * exclusive, and leaves the group when removed. With drag selection on, a drop target watches
 * drags over the bar. Resting over an unselected button for HOVER_DELAY milliseconds clicks it
 * through a one-shot Swing timer. Every drag and drop is rejected, so nothing is transferred. The
 * drop listener owns the timer and the hover listener, and the hover listener calls back into it
 * to stop the timer before clicking.
 */
package com.dalnefen.views;

import com.dalnefen.app.MOUIRealm;

import java.awt.Component;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Timer;

public class MOGlassButtonGroupContainer extends MOGlassButtonContainer {
    /******
    ******* Constants
    ******/
    public static final int HOVER_DELAY = 500;
    
    
    /******
    ******* Private Classes
    ******/
    private class _DropTargetListener extends DropTargetAdapter {
        public void dragExit(DropTargetEvent dte) {
            this.stopHoverTimer();
        }
        
        /**
         * A new timer starts only when the pointer is over an unselected button other than the one
         * already being timed, so small movements within one button do not restart the wait. The
         * drag is rejected on every call.
         */
        public void dragOver(DropTargetDragEvent dtde) {
            Point location = dtde.getLocation();
            Component comp =
                MOGlassButtonGroupContainer.this.getComponentAt(location);
            
            if ((comp != null) &&
                abstractButtonClass().isInstance(comp)
            ) {
                AbstractButton b = (AbstractButton)comp;
                
                if (!b.isSelected()) {
                    if ((_hoverListener == null) ||
                        (_hoverListener.getHoverOverComponent() != b)
                    ) {
                        this.stopHoverTimer();
                        
                        // Here this is the drop listener, which the hover listener later calls to
                        // clear the timer.
                        _hoverListener = new _HoverActionListener(this, b);
                        
                        _hoverTimer = new Timer(HOVER_DELAY, _hoverListener);
                        _hoverTimer.setRepeats(false);
                        _hoverTimer.start();
                    }
                }
            }
            
            dtde.rejectDrag();
        }
        
        public void drop(DropTargetDropEvent dtde) {
            //
            // Drops are always rejected; hovering a drag over a button
            // only selects it
            //
            dtde.rejectDrop();
        }
        
        public void stopHoverTimer() {
            // Clears both fields together, so a later dragOver over the same button starts a fresh
            // timer.
            if (_hoverTimer != null) {
                _hoverTimer.stop();
                _hoverTimer = null;
                
                _hoverListener = null;
            }
        }
        
        private Timer _hoverTimer;
        private _HoverActionListener _hoverListener;
    }
    
    
    private class _HoverActionListener implements ActionListener {
        public _HoverActionListener(
            _DropTargetListener dropListener,
            AbstractButton hoverOverComp
        ) {
            _dropListener = dropListener;
            _hoverOverComp = hoverOverComp;
        }
        
        public AbstractButton getHoverOverComponent() {
            return _hoverOverComp;
        }
        
        /**
         * Stops and clears the timer first, then clicks, which selects the button within the group
         * and fires its actions.
         */
        public void actionPerformed(ActionEvent ae) {
            _dropListener.stopHoverTimer();
            
            _hoverOverComp.doClick();
        }
        
        private _DropTargetListener _dropListener;
        private AbstractButton _hoverOverComp;
    }
    
    
    /******
    ******* Constructors
    ******/
    public MOGlassButtonGroupContainer(MOUIRealm uiRealm) {
        super(uiRealm);
        
        _init();
    }
    
    
    /******
    ******* Accessors
    ******/
    public ButtonGroup buttonGroup() {
        // Created on first use and shared by every button child.
        if (_buttonGroup == null) {
            _buttonGroup = new ButtonGroup();
        }
        
        return _buttonGroup;
    }
    
    /**
     * Drag selection counts as on whenever any drop target is installed, including one set by
     * other code.
     */
    public boolean isDragSelectable() {
        return (this.getDropTarget() != null);
    }
    
    public void setDragSelectable(boolean flag) {
        // Only a change of state installs or removes a drop target, so repeated calls with true
        // keep the existing one.
        if (flag != this.isDragSelectable()) {
            if (flag) {
                this.setDropTarget(this.createDropTarget());
            }
            else {
                this.setDropTarget(null);
            }
        }
    }
    
    
    /******
    ******* Overriding Views.Container
    ******/
    public void remove(int index) {
        // Leaves the group before the superclass detaches the repaint listener and removes the
        // child.
        Component comp = this.getComponent(index);
        
        if (abstractButtonClass().isInstance(comp)) {
            this.buttonGroup().remove((AbstractButton)comp);
        }
        
        super.remove(index);
    }
    
    
    /******
    ******* Instance Methods
    ******/
    protected DropTarget createDropTarget() {
        // An active target for copy and move drags with its own new listener, so each target keeps
        // its own hover timer.
        return new DropTarget(this,DnDConstants.ACTION_COPY_OR_MOVE, new _DropTargetListener(), true);
    }
    
    
    /******
    ******* Overriding Views.MOGlassButtonContainer
    ******/
    protected void addImpl(Component comp, Object constraints, int index) {
        // Button children join the group after the superclass has attached its repaint listener.
        super.addImpl(comp, constraints, index);
        
        if (abstractButtonClass().isInstance(comp)) {
            this.buttonGroup().add((AbstractButton)comp);
        }
    }
    
    
    /******
    ******* Private Methods
    ******/
    private void _init() {
    }
    
    
    /******
    ******* Instance Variables
    ******/
    private ButtonGroup _buttonGroup;

    static Class classForName(String p0) {
        try {
            return java.lang.Class.forName(p0);
        }
        catch (java.lang.ClassNotFoundException classNotFoundException) {
            throw (java.lang.NoClassDefFoundError)
                new java.lang.NoClassDefFoundError().initCause(
                    classNotFoundException
                );
        }
    } //- classForName
    
    static Class abstractButtonClass;
    
    static Class abstractButtonClass() {
        return (abstractButtonClass != null)
            ? abstractButtonClass
            : (abstractButtonClass =
                MOGlassButtonGroupContainer.classForName(
                    "javax.swing.AbstractButton"
                )
            );
    } //- abstractButtonClass
    
}
