/*
 * Describes one custom menu entry: its parent menu path, whether it is on, its label, shortcut and
 * URL format, and an ActiveMode that says which selection it acts on, given as one of three shared
 * constants.
 */
package com.dalnefen.merlin.client.m5CustomMenusUI;

import javax.swing.KeyStroke;

public interface MOMCCustomMenuDefinitionInterface {

	/**
	 * A mode keyed by a string; equals and hashCode match the key exactly, while the isEnabledFor
	 * methods also accept any letter case of it.
	 */
	public static class ActiveMode {
		
		private String _modeKey;
		
		
		protected ActiveMode(String modeKey) {
			_modeKey = modeKey;
		}
		
		public boolean isEnabledForAll() {
			return _modeKey.equalsIgnoreCase("all");
		}
		
		public boolean isEnabledForLeadSelection() {
			return _modeKey.equalsIgnoreCase("lead");
		}
		
		public boolean isEnabledForMultipleSelections() {
			return _modeKey.equalsIgnoreCase(
						"multiple");
		}

		public int hashCode() {
			return _modeKey.hashCode();
		}

		public boolean equals(Object other) {
			if (other instanceof ActiveMode)
				return _modeKey.equals(((ActiveMode) other)._modeKey);
			
			return false;
		}
		
		public String toString() {
			return _modeKey;
		}
	}
	
	
	public static final ActiveMode ACTIVE_FOR_ALL_MODE =
								new ActiveMode("all");
	public static final ActiveMode ACTIVE_FOR_LEAD_SELECTION_MODE =
								new ActiveMode("lead");
	public static final ActiveMode ACTIVE_FOR_MULTIPLE_SELECTIONS_MODE =
								new ActiveMode("multiple");
	
	abstract public String getParentMenuPath();
	abstract public boolean isEnabled();
	abstract public ActiveMode getActiveMode();
	abstract public String getMenuText();
	abstract public String getUrlFormatString();
	abstract public KeyStroke getMenuShortcut();
}
