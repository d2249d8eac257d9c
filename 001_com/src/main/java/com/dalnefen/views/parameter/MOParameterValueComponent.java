/*
 * Abstract Swing base for editors of a parameter value: it holds the UI realm, the edited
 * parameter, a delegate and an optional Action, and keeps its own listener list that
 * fireActionPerformed notifies with the current action command. Subclasses supply
 * getValueDescription and setValueDescription and call fireActionPerformed to notify listeners, as
 * the container does from actionPerformed. The component is left out of focus traversal but still
 * receives focus events, which processFocusEvent routes to componentGainedFocus.
 */
package com.dalnefen.views.parameter;

import com.dalnefen.app.MODelegateInterface;
import com.dalnefen.app.MOLocalizer;
import com.dalnefen.app.MOUIRealm;

import java.awt.AWTEvent;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public abstract class MOParameterValueComponent
  extends JComponent
  implements MOParameterValueEditorInterface, MODelegateInterface 
{
  public MOParameterValueComponent(MOUIRealm uiRealm)
  {
    this._init(uiRealm, null);
  }
  public MOParameterValueComponent(MOUIRealm uiRealm,
				   MOParameterInterface parameter)
  {
    this._init(uiRealm, parameter);
  }

  public MOUIRealm uiRealm() { return this._realm; }

  public MOParameterInterface parameter() { return this._parameter; }
  public void setParameter(MOParameterInterface parameter)
  {
    if (this._parameter != parameter)
    {
      if (this._parameter != null)
      {
      }
      this._parameter = parameter;
    }
  }

  public String getActionCommand() { return this._actionCommand; }
  public void setActionCommand(String command)
  {
    this._actionCommand = command;
  }

  public Action getAction() { return this._action; }
  /**
   * Replacing an action unregisters the old one before registering the new one, so it is not
   * called twice. The new action's ACTION_COMMAND_KEY value becomes the command of fired events;
   * clearing the action with null keeps the previous command.
   */
  public void setAction(Action action)
  {
    if (action != this._action)
    {
      if (this._action != null)
      {
	this.removeActionListener(this._action);
      }
      this._action = action;
      if (action != null)
      {
	this.setActionCommand((String) action.getValue(Action.ACTION_COMMAND_KEY));
	this.addActionListener(action);
      }
    }
  }

  public Object delegate() { return this._delegate; }
  public void setDelegate(Object delegate) { this._delegate = delegate; }

  /**
   * Null is ignored. A listener added twice is stored twice and notified twice per event; remove
   * drops one occurrence.
   */
  public void addActionListener(ActionListener listener)
  {
    if (listener != null)
    {
      this._actionListeners.add(listener);
    }
  }
  public void removeActionListener(ActionListener listener)
  {
    if (listener != null)
    {
      this._actionListeners.remove(listener);
    }
  }

  public abstract Map getValueDescription();
  public abstract void setValueDescription(Map valueDescription);

  protected void componentGainedFocus(FocusEvent fe)
  {
    // Focus coming from one of this component's own descendants is sent back to the previous
    // component, deferred with invokeLater so the move runs after the current event is dispatched;
    // focus from elsewhere passes straight on.
    if (this.isAncestorOf(fe.getOppositeComponent()))
    {
      SwingUtilities.invokeLater(new Runnable()
      {
	public void run()
	{
	  KeyboardFocusManager.getCurrentKeyboardFocusManager()
	    .focusPreviousComponent(_self);
	}
      });
    }
    else
    {
      this.transferFocus();
    }
  }
  
  protected void fireActionPerformed()
  {
    Iterator iterator = this._actionListeners.iterator();
    // One event object is shared by all listeners, which are called in registration order on the
    // calling thread.
    ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
				      this.getActionCommand());
    while (iterator.hasNext())
    {
      ActionListener listener = (ActionListener) iterator.next();
      listener.actionPerformed(evt);
    }
  }
  
  protected void processFocusEvent(FocusEvent fe)
  {
    int code = fe.getID();
    if (code == FocusEvent.FOCUS_GAINED)
    {
      this.componentGainedFocus(fe);
    }
    // The event always reaches super, so registered FocusListeners see every event, including
    // FOCUS_GAINED.
    super.processFocusEvent(fe);
  }

  private void _init(MOUIRealm        realm,
		     MOParameterInterface parameter)
  {
    this._realm = realm;
    this.setParameter(parameter);
    // enableEvents makes processFocusEvent run even with no FocusListener registered;
    // setFocusable(false) keeps the wrapper itself out of traversal.
    this.enableEvents(AWTEvent.FOCUS_EVENT_MASK);
    this.setFocusable(false);
  }
  private MOUIRealm            _realm;
  private MOParameterInterface _parameter;
  private MOLocalizer _localizer;
  private Object               _delegate;
  private MOParameterValueComponent _self = this;
  private List _actionListeners = new LinkedList();
  private Action _action;
  private String _actionCommand;
}
