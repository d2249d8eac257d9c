package com.dalnefen.views;

import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.Icon;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A toggle button that shows or hides its popup. The selected state mirrors whether the popup is
 * visible.
 */
public class MOPopupTriggerButton extends MOIconToggleButton 
{
    //
    //	INSTANCE DATA
    //
    public static final String  TOGGLE_POPUP_ACTION_COMMAND = "togglePopup";
    private MOPopupContainer                            _popup;
    private PopupMenuListener 							_popupListener;


    /*M**
     *
     * Constructs a new MOPopupTriggerButton object
     *
     *P**/
    public MOPopupTriggerButton() 
    {
        this._init();
    }


    /*M**
     *
     * Answers with the popup
     *
     *P**/
    
    public MOPopupContainer getPopup() 
    {
        return(_popup);
    }

    /*M**
     *
     * Sets the popup
     *
     *P**/
    
    public void setPopup(MOPopupContainer popup) 
    {
        // When the popup is replaced, the old one is hidden and detached first so its visibility
        // events no longer move this button's state.
        if(popup != _popup) {
            if(_popup != null) {
                _popup.setVisible(false);
                _popup.removePopupMenuListener(_popupListener);
            }
            _popup = popup;
            if(popup != null) {
                popup.addPopupMenuListener(_popupListener);
            }
        }
    }

    /*M* MOToggleButton
     *
     * Answers with the icon for the selection state
     *
     *P**/

    public Icon getSelectedIcon()
    {
        // The selected state reuses the pressed icon.
        return(this.getPressedIcon());
    }

    /*M**
     *
     * Sets whether or not this component is enabled.  The popup is closed if the receiver is disabled.
     * (A disabled component does not respond to user input.)
     * 
     *P**/

    public void setEnabled(boolean flag) 
    {
        MOPopupContainer    popup;

        if(flag == false) {
            popup = this.getPopup();
            if(popup != null) {
                // Hiding the popup before disabling means it never stays open on a button that
                // cannot close it.
                popup.setVisible(false);
            }
        }
        super.setEnabled(flag);
    }
    
    //
    //	PROTECTED METHODS
    //
    
    /*M**
     *
     * Loads the icon resources for the receiver
     *
     *P**/

    protected void loadIconResources()
    {
        this.loadIconsForResourcePrefixAndType("DarkPopupButton", "png");
        // Style is set up as part of icon loading, so overriding loadIconResources skips it unless
        // super is called.
        this._configureStyle();   
    }

    /*M**
     *
     * Redirects the mouse event to the destination component
     *
     *P**/
    
    protected void redirectMouseEventToComponent(MouseEvent me, Component comp) 
    {
        Point       p;
        MouseEvent  redir;

        p =	MOViewUtilities.convertPointFromTo(me.getPoint(), me.getComponent(), comp);
        // A copy of the event is retargeted at comp with the point translated into comp's
        // coordinates.
        redir = new MouseEvent(comp, me.getID(), me.getWhen(), me.getModifiers(), p.x, p.y, me.getClickCount(), me.isPopupTrigger(), me.getButton());
        comp.dispatchEvent(redir);
    }



    /*M**
     *
     * Updates the state of the receiver to indicate whether or not the popup is showing
     *
     *P**/
    
    protected void updateState(boolean visable)
    {
        MOPopupContainer	p;

        p = this.getPopup();
        // Without a popup there is no visible state to reflect.
        if(p != null) {
            this.setSelected(visable);
        }
    }

    //
    //	INNER CLASSES
    //

    private class _MouseListener extends MouseAdapter implements MouseMotionListener 
    {
        public _MouseListener()
        {
            super();
        }

        /*M* MouseMotionListener
         *
         * Called when the mouse is dragged
         *
         *P**/

        public void mouseDragged(MouseEvent me) 
        {
            // A drag that starts on the button is passed on to the popup so it can track the
            // pointer. A null popup fails here.
            MOPopupTriggerButton.this.redirectMouseEventToComponent(me, MOPopupTriggerButton.this.getPopup());
        }

        /*M* MouseMotionListener
         *
         * Called when the mouse moves
         *
         *P**/

        public void mouseMoved(MouseEvent me) 
        {

        }
        /*M* MouseListener
         *
         * Called when the mouse is pressed
         *
         *P**/

        public void mousePressed(MouseEvent me)
        {
            // The popup opens on press rather than on click, which allows press, drag and release
            // selection.
            MOPopupTriggerButton.this.doClick();

        }

        /*M* MouseListener
         *
         * Called when the mouse is released
         *
         *P**/

        public void mouseReleased(MouseEvent me)
        {
            MOPopupTriggerButton.this.redirectMouseEventToComponent(me, MOPopupTriggerButton.this.getPopup());
            // The release is consumed after forwarding, so the button does not process it as well.
            me.consume();
        }
    }


    private class _PopupListener implements PopupMenuListener 
    {
        public _PopupListener()
        {
            super();
        }
        /*M* PopupMenuListener
         *
         * Notification sent when the popup is cancelled
         *
         *P**/

        public void popupMenuCanceled(PopupMenuEvent me) 
        {
        }

        /*M* PopupMenuListener
         *
         * Notification sent when the popup is about to become invisible
         *
         *P**/

        public void popupMenuWillBecomeInvisible(PopupMenuEvent me)
        {
            MOPopupTriggerButton.this.updateState(false);
        }

        /*M* PopupMenuListener
         *
         * Notification sent when the popup begins to appear
         *
         *P**/

        public void popupMenuWillBecomeVisible(PopupMenuEvent me) 
        {
            MOPopupTriggerButton.this.updateState(true);
        }
    }


    private class _TriggerActionListener implements ActionListener 
    {
        public _TriggerActionListener() 
        {
            super();
        }

        /*M* ActionListener
         *
         * Invoked when an action occurs
         *
         *P**/

        public void actionPerformed(ActionEvent ae)
        {
            MOPopupContainer	popup; 

            // Acts only on the toggle command, so changing the action command turns the toggle
            // off.
            if(ae.getActionCommand().equals(MOPopupTriggerButton.TOGGLE_POPUP_ACTION_COMMAND)) {
                popup = MOPopupTriggerButton.this.getPopup();
                if(popup != null) {
                    boolean         visable;

                    visable = popup.isVisible();
                    popup.setVisible(!visable);
                }
            }
        }
    }


    /*M**
     *
     * Inits the receiver
     *
     *P**/

    private void _init()
    {
        _MouseListener  ml;

        _popupListener = new _PopupListener();
        ml = new _MouseListener();
        this.addMouseListener(ml);
        this.addMouseMotionListener(ml);
        // doClick from the press listener fires this action, which flips the popup's visibility.
        this.addActionListener(new _TriggerActionListener());
        this.loadIconResources();
        // Set last so the command is in place before any user input arrives.
        this.setActionCommand(TOGGLE_POPUP_ACTION_COMMAND);
    }

    /*M**
     *
     * Configure the style for the receiver
     *
     *P**/
    
    private void _configureStyle() 
    {
        try {
            MOStyleInterface		style;

            style = MOStyleManager.sharedStyleManager().getStyleForPath("button.iconbutton.popupTrigger");
            style.addComponent(this);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }
    }
}
