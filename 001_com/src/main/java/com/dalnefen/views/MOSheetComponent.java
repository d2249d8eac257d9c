/*
 * A Swing container that fills its bounds with the host color profile's alternate background color
 * and lays out its children in a border layout inside an empty border of 7 pixels on the left,
 * right and bottom. It also joins the "panel.sheet" style. The constructor stores the realm,
 * configures the sheet and style, and enables focus events. When focus lands on the component
 * itself, it moves focus to the first child, or passes it on when there are no children. It also
 * holds a delegate object that is never read here.
 */
package com.dalnefen.views;

import com.dalnefen.app.MODelegateInterface;
import com.dalnefen.app.MOHostColorProfileInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class MOSheetComponent extends JComponent implements MODelegateInterface
{
  // --------------------------------------------------------------------------
  // Constructor
  // --------------------------------------------------------------------------

  //
  // [public methods]
  //

  public MOSheetComponent(MOUIRealm uiRealm)
  {
    _init(uiRealm);
  }


  //
  // [accessors]
  //

  public MOUIRealm uiRealm()
  {
    return _realm;
  }


  // --------------------------------------------------------------------------
  // MODelegateInterface Implementation
  // --------------------------------------------------------------------------
  
  private Object _delegate;
  public Object delegate()
  {
    return _delegate;
  }

  public void setDelegate(Object delegate)
  {
    _delegate = delegate;
  }


  // --------------------------------------------------------------------------
  // Behaviors
  // --------------------------------------------------------------------------

  public void requestFocus()
  {
    // Redirects an explicit focus request to the first child, so the container only takes focus
    // when it has no children.
    Component child = getChildToFocus();
    if (child != null)
      child.requestFocus();
    else
      super.requestFocus();
  }

  protected Component getChildToFocus()
  {
    Component retVal = null;
    // Index 0 is the first child added, which under BorderLayout may be in any region; an empty
    // sheet yields null.
    if (getComponentCount() > 0)
      retVal = getComponent(0);
    return retVal;
  }
  
  protected void configureSheet()
  {
    MOUIRealm realm = uiRealm();

    MOHostColorProfileInterface hcp = realm.hostContext().colorProfile();
    setBackground(hcp.alternateBackgroundColor());
    setOpaque(true);
    setBorder(new EmptyBorder(0, 7, 7, 7));
    setLayout(new BorderLayout());
  } 

  protected void configureStyle()
  {
    try
    {
      MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("panel.sheet");
      style.addComponent(this);
    }
    catch (MOStyleException se)
    {
      se.printStackTrace();
    }
  }  


  //
  // [event handling methods]
  //

  protected void handleFocusGained(FocusEvent fe)
  {
    // A null opposite component, as when focus arrives from another window, is not an ancestor
    // match, so it takes this branch too.
    if (!isAncestorOf(fe.getOppositeComponent()))
    {
      Component child = getChildToFocus();
      if (child != null)
        child.requestFocus();
      else
        transferFocus();
    }
    else
    {
      // focus came from a descendant: move focus back once the current
      // event has been processed

      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
          // Moving backward from the sheet means that reverse traversal out of its first child
          // leaves the sheet instead of landing on it again; _self stands in for the enclosing
          // instance inside the Runnable.
          kfm.focusPreviousComponent(_self);
        }
      });

    }
  }

  //
  // [drawing methods]
  //

  protected void paintComponent(Graphics g)
  {
    if (isOpaque())
    {
      Dimension size = getSize();
      g.setColor(getBackground());
      g.fillRect(0, 0, size.width, size.height);
    }
  }

  //
  // [AWT event handling methods]
  //

  protected void processFocusEvent(FocusEvent fe)
  {
    // The gain is handled before the normal dispatch, so registered focus listeners still get the
    // event afterwards.
    if (fe.getID() == FocusEvent.FOCUS_GAINED)
      handleFocusGained(fe);

    super.processFocusEvent(fe);
  }


  // --------------------------------------------------------------------------
  // Implementation
  // --------------------------------------------------------------------------

  //
  // [members]
  //

  private MOUIRealm _realm;
  private MOSheetComponent _self;


  //
  // [implementation methods]
  //

  private void _init(MOUIRealm uiRealm)
  {
    _self = this;
    _realm = uiRealm;

    // configureSheet reads uiRealm(), so _realm must be assigned first.
    configureSheet();
    configureStyle();

    setFocusable(true);
    // Without this, processFocusEvent would only receive focus events while a FocusListener is
    // registered.
    enableEvents(AWTEvent.FOCUS_EVENT_MASK);
  }

}
