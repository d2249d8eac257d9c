package com.dalnefen.app;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

/**
 * 	A JCheckBoxMenuItem that supports menu validation and activation.
 *	@see JCheckBoxMenuItem JCheckBoxMenuItem for instructions and restrictions.
 */
public class MOJCheckBoxMenuItem extends JCheckBoxMenuItem implements MOMenuIntegrationInterface, MOMenuActivationInterface {

	public MOJCheckBoxMenuItem() {
		super();
		_init();
	}

	public MOJCheckBoxMenuItem(Action a) {
		super(a);
		_init();
	}

	public MOJCheckBoxMenuItem(String label) {
		super(label);
		_init();
	}

	/**
	 * Disposes of this item by clearing its action.
	 */
	public void dispose() {
		setAction(null);
	}

	/** 
	 * Validates this menu item through its action by calling isEnabled.
	 */
	public void validateMenuItem() {
		Action action = getAction();

		if (action != null) {
			// Responder actions are asked with this item as argument so they can judge enablement
			// for this item; the return values are discarded.
			if (responderActionClass.isInstance(action)) {
				((MOResponderAction)action).isEnabled(this);
			} else {
				action.isEnabled();
			}
		}
	}

	/** Returns the value of the menuItemActive instance property. */
	public boolean isMenuItemActive() {
		return _isActive;
	}

	/** Stores its argument as the value of the menuItemActive instance property. */
	public void setMenuItemActive(boolean flag) {
		// Fires a change only when the flag actually changes.
		if (flag != _isActive) {
			boolean oldActive = _isActive;

			_isActive = flag;
			firePropertyChange("menuItemActivation", oldActive, flag);
		}
	}

	/**
	 * Hashes by component name, whereas equals compares action and text; two equal items with
	 * different names hash differently.
	 */
	public int hashCode() {
		String name = getName();

		if (name != null) {
			return name.hashCode();
		} else {
			return 0;
		}
	}

	public boolean equals(Object o) {
		boolean retVal = false;

		// Accepts any JCheckBoxMenuItem, so equality is not symmetric with a plain item whose
		// equals is identity.
		if (checkBoxMenuItemClass.isInstance(o)) {
			Action actionObj = getAction();
			JCheckBoxMenuItem oMenuItem = (JCheckBoxMenuItem)o;
			Action oActionObj = oMenuItem.getAction();

			if (actionObj != null) {
				retVal = actionObj.equals(oActionObj);
			} else {
				retVal = actionObj == oActionObj;
			}

			if (retVal == true) {
				String text = getText();
				String oText = oMenuItem.getText();

				if (text != null) {
					retVal = text.equals(oText);
				} else {
					retVal = text == oText;
				}
			}
		}

		return retVal;
	}

	/**
	 * Overridden to query the menuItemActive property before returning the
	 * enabled state.
	 */
	public boolean isEnabled() {
		return super.isEnabled() && isMenuItemActive();
	}

	/**
	 * Overridden to kick off a PropertyChange.
	 */
	public void setAction(Action action) {
		Action oldAction = getAction();

		super.setAction(action);

		// Fires even when both old and new actions are null, but not when an equal action replaces
		// a non-null one.
		if ((oldAction == null) || (oldAction.equals(action) == false)) {
			firePropertyChange("action", oldAction, action);
		}
	}

	/**
	 * Set the text for the menu item.
	 * Will use same string for internal menu name if that is null or zero-length.
	 */
	public void setText(String newText) {
		String name = getName();

		// The first text set becomes the name only if no name exists, so later text changes leave
		// the name alone.
		if ((name == null) || (name.length() == 0)) {
			setName(newText);
		}

		super.setText(newText);
	}

	private void _init() {
		// Counts instances created; the count is never decremented.
		_allocCount++;
	}

	private boolean _isActive = true;

	static {
		/* Class objects used by the isInstance checks */
		responderActionClass = MOResponderAction.class;
		checkBoxMenuItemClass = JCheckBoxMenuItem.class;
	}

	private static Class checkBoxMenuItemClass;
	private static Class responderActionClass;

	private static int _allocCount = 0;
	private static int _freeCount = 0;
}
