/*
 * Binds one or more keystrokes on a component to a responder message name. Pressing any of those
 * keys while focus is inside the component sends that message from the realm's root responder
 * context. Registration happens in the constructor, and dispose undoes it once. Dispose also
 * clears the fields, so later calls to it do nothing.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class MOMCResponderMessageKeyBinding extends MOUIRealmOwner {
	public MOMCResponderMessageKeyBinding(MOUIRealm uiRealm, JComponent component, KeyStroke keyStroke, String message) {
		this(uiRealm, component, new KeyStroke[] {keyStroke}, message);
	}
	public MOMCResponderMessageKeyBinding(MOUIRealm uiRealm, JComponent component, KeyStroke[] keyStrokes, String message) {
		super(uiRealm);
		_init(component, keyStrokes, message);
	}
	/**
	 * The null check on _component makes repeated calls harmless, because the first call clears
	 * it.
	 */
	public void dispose() {
		if (_component != null) {
			unregisterActionMessageForKeyStrokes(_component, _message, _keyStrokes);
			_component = null;
			_message = null;
			_keyStrokes = null;
		}
	}
	public JComponent getComponent() {
		return _component;
	}
	public KeyStroke[] getKeyStrokes() {
		return _keyStrokes;
	}
	public String getMessage() {
		return _message;
	}
	
	/**
	 * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the keys work when the component or any of its
	 * descendants has focus. Registering and unregistering both use this method, so an override
	 * changes both together.
	 */
	protected InputMap getInputMap(JComponent comp) {
		return comp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	}
	/**
	 * Every keystroke maps to the same message key in the input map, and that key maps to a single
	 * dispatch action in the action map.
	 */
	protected void registerActionMessageForKeyStroke(JComponent comp, String message, KeyStroke[] strokes) {
		InputMap iMap = getInputMap(comp);
		for (int i = 0;  i < strokes.length;  i++) {
			iMap.put(strokes[i], message);
		}

		ActionMap aMap = comp.getActionMap();
		aMap.put(message, new _DispatchToFirstResponderAction(uiRealm(), message));
	}
	/**
	 * Removes the keystrokes and the action only from the component's own maps, not from any
	 * parent maps.
	 */
	protected void unregisterActionMessageForKeyStrokes(JComponent comp, String message, KeyStroke[] strokes) {
		InputMap iMap = getInputMap(comp);
		for (int i = 0;  i < strokes.length;  i++) {
			iMap.remove(strokes[i]);
		}

		ActionMap aMap = comp.getActionMap();
		aMap.remove(message);
	}
	private static class _DispatchToFirstResponderAction extends AbstractAction {
		public _DispatchToFirstResponderAction(MOUIRealm uiRealm, String message) {
			_uiRealm = uiRealm;
			_message = message;
		}
		/**
		 * Passes the action itself as the sender, so the responder chain, not this binding,
		 * decides who handles the message.
		 */
		public void actionPerformed(ActionEvent ae) {
			_uiRealm.responderContext().rootContext().passMessageFrom(_message, this);
		}
		private String _message;
		private MOUIRealm _uiRealm;
	}
	private void _init(JComponent component, KeyStroke[] keyStrokes, String message) {
		_component = component;
		_keyStrokes = keyStrokes;
		_message = message;
		registerActionMessageForKeyStroke(component, message, keyStrokes);
	}

	private JComponent _component;
	private KeyStroke[] _keyStrokes;
	private String _message;
}
