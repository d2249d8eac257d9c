/*
 * A JDialog that hands its delegate, responder chain, UI realm, resize-handle setting and name to
 * a MOWindowBehaviorKit created during construction. Closing a visible non-modal dialog sends a
 * "close" message through the realm's root responder context, while a modal dialog is simply
 * hidden. Disposal detaches the kit before the window itself is released.
 */
package com.dalnefen.app;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class MODialog extends JDialog implements MODelegateInterface, MOUIRealmViewInterface, MOResponderContextOwnerInterface, MOResponderMessageConstants, MOResponderInterface
{
  /**
   * Created through _winBehavior(), which rebuilds it whenever it is null, and cleared in dispose.
   */
  private MOWindowBehaviorKit _winBehavior;
    
  public MODialog()
  {
    super();
    _init();
  }
    
  public MODialog(Dialog owner)
  {
    super(owner);
    _init();
  }
    
  public MODialog (Dialog owner, boolean modalFlag)
  {
    super(owner, modalFlag);
    _init();
  }
    
  public MODialog (Frame owner)
  {
    super(owner);
    _init();
  }
    
  public MODialog (Frame owner,boolean modalFlag)
  {
    super(owner, modalFlag);
    _init();
  }

  public boolean shouldDrawResizeHandle()
  {
    return _winBehavior().shouldDrawResizeHandle();
  }
    
  public void setShouldDrawResizeHandle(boolean flag)
  {
    _winBehavior().setShouldDrawResizeHandle(flag);
  }
    
  /**
   * A non-modal dialog closes only if it is visible and has a realm, by passing "close" from this
   * dialog through the root context; otherwise nothing happens.
   */
  public void closeWindow()
  {
    if (!isModal()){
      MOUIRealm realm = uiRealm();
        
      if (realm != null){
        if (isVisible()){
          uiRealm().responderContext().rootContext().passMessageFrom("close", this);
        }
      }
    }else{
      hide();
    }
  }

  public Object delegate()
  {
    return _winBehavior.delegate();
  }
    
  public void setDelegate(Object delegate)
  {
    _winBehavior.setDelegate(delegate);
  }
    
  public void addResponder(MOResponderInterface responder)
  {
    _winBehavior().addResponder(responder);
  }
    
  public void removeResponder(MOResponderInterface responder)
  {
    _winBehavior().removeResponder(responder);
  }
    
  public Object nextResponder()
  {
    return _winBehavior().nextResponder();
  }
    
  public void setNextResponder(Object responder)
  {
    _winBehavior().setNextResponder(responder);
  }

  // MOUIRealmViewInterface
  public MOUIRealm uiRealm()
  {
    return _winBehavior.uiRealm();
  }
    
  public void setUIRealm(MOUIRealm realm)
  {
    _winBehavior.setUIRealm(realm);
  }
    
  public MOResponderContext responderContext()
  {
    return _winBehavior.responderContext();
  }
    
  /**
   * The guard lets a second dispose skip the kit. The window listener is removed because the kit
   * is registered as one, and the content pane is replaced with an empty panel first.
   */
  public void dispose()
  {
    if (_winBehavior != null) {
      setContentPane(new JPanel());
      _winBehavior.dispose();
      removeWindowListener(_winBehavior);
      _winBehavior = null;
    }
      
    setJMenuBar(null);
    super.dispose();
  }

  public String getName()
  {
    // Asked for in the window's constructor (a FINER log line) before the root pane exists
    return (getRootPane() == null) ? super.getName() : _winBehavior().getName();
  }
    
  /**
   * The name is stored in both the kit and the component, so either source returns it.
   */
  public void setName(String name)
  {
    _winBehavior().setName(name);
    super.setName(name);
  }
    
  /**
   * Creates the kit eagerly, so responder and realm calls have it from construction on.
   */
  private void _init()
  {
    _winBehavior();
  }
    
  private MOWindowBehaviorKit _winBehavior()
  {
    if (_winBehavior == null){
      _winBehavior = new MOWindowBehaviorKit(this);
    }
        
    return _winBehavior;
  }
}
