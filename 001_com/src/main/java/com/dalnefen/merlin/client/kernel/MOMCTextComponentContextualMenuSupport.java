package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MOContextualMenuKit;
import com.dalnefen.app.MOUIRealm;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;

import javax.swing.text.JTextComponent;

/**
 * The <i>MOMCTextComponentContextualMenuSupport</i> class associates the
 * default text contextual menus with an active <i>JTextComponent</i>.
 */

public class MOMCTextComponentContextualMenuSupport
  extends MOMCActiveTextComponentMonitoring
{

  public static final String TEXT_CONTEXT_ID = "text";

  /**
   * Constructor
   */
  public MOMCTextComponentContextualMenuSupport(MOUIRealm uiRealm)
  {
    super(uiRealm);
    _init();
  }

  /**
   * Sets the active <i>JTextComponent</i> associated with the
   * <i>MOContextualMenuKit</i> instance.
   */
  public void setActiveTextComponent(JTextComponent textComp)
  {
    JTextComponent oldComp = getActiveTextComponent();
    super.setActiveTextComponent(textComp);

    // A kit is rebuilt only for a new, non-null component that differs from the last one given a
    // kit. Passing null keeps the existing kit.
    if (oldComp != textComp && textComp != null && !textComp.equals(_getLastComponent()))
    {
      if (_activeContextKit != null)
      {
        // The previous kit is disposed before a new one is made, so only one kit is ever attached
        // at a time.
        _activeContextKit.dispose();
        _activeContextKit = null;
      }

      _activeContextKit = new MOContextualMenuKit(uiRealm(), textComp, TEXT_CONTEXT_ID);
      _setLastComponent(textComp);
    }
  }

  /**
   * Disposes the active contextual menu kit and terminates monitoring.
   */
  public void terminate()
  {
    if (_activeContextKit != null)
    {
      _activeContextKit.dispose();
      _activeContextKit = null;
    }

    super.terminate(); 
  }

  //
  // Private instance methods
  //

  private MouseListener _mouseListener;
  private MOContextualMenuKit _activeContextKit;
  /**
   * The last component is held weakly so that tracking it does not keep a discarded text component
   * alive.
   */
  private WeakReference _lastComp;

  private class _MouseListener
    extends MouseAdapter
  {

    //
    // MouseListener Implementation
    //

    /**
     * Clears the event reference for contextual menu triggers; no further
     * handling is done.
     */
    public void mousePressed(MouseEvent me)
    {
      if (MOContextualMenuKit.isContextualMenuTrigger(me))
        me = null;
    }

  }

  private void _init()
    { _mouseListener = new _MouseListener(); }

  private JTextComponent _getLastComponent()
  {
    JTextComponent retVal = null;

    if (_lastComp != null)
      retVal = (JTextComponent)_lastComp.get();

    return(retVal);
  }

  private void _setLastComponent (JTextComponent comp)
    { _lastComp = new WeakReference(comp); }

}
