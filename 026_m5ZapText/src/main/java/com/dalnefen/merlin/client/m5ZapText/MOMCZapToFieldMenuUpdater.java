/*
 * Fills the zap-to-field menu with one item per zappable field of the controller, sorted
 * case-insensitively by name. Each item gets a _ZapAction that asks the controller whether zapping
 * is allowed each time its enabled state is read, and forwards a click to the controller's
 * zapToField with the item. The action holds the updater and item only weakly and detaches itself
 * if the updater is gone. Each step is timed through the shared MOTimeProfiler.
 */
package com.dalnefen.merlin.client.m5ZapText;

import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.client.views.MOMCDynamicMenuUpdater;
import com.dalnefen.util.MOTimeProfiler;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Comparator;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class MOMCZapToFieldMenuUpdater extends MOMCDynamicMenuUpdater 
                                       implements MOMCZapTextResponderMessageConstants {
	
	private MOMCZapToFieldController _zapController;
	
	public MOMCZapToFieldMenuUpdater(MOMCZapToFieldController zapController, String responderMessage) {
		super(zapController.uiRealm(),responderMessage);
		this._init(zapController);
	}
	
	public MOMCZapToFieldController getZapToFieldController() {
		return this._zapController;
	}
	
	public void populateMenu() {
		MOTimeProfiler.ProfileToken profToken = MOTimeProfiler.sharedTimeProfiler()
		                                                      .startTimer("MOMCZapToFieldMenuUpdater.populateMenu");
		// Items are sorted before the menu is populated, so fields appear in case-insensitive name
		// order.
		this.populateWithItems(this.alphabetizeThese(this.getZapToFieldController().getZappableFields()));
		// A timer is stopped only when startTimer returned a token.
		if (profToken != null) {
		    MOTimeProfiler.sharedTimeProfiler().stopTimer(profToken);
		}
	}
	
	public Action menuItemAction() {
		return null;
	}
	
	protected MOMCMetadataFieldConfig[] alphabetizeThese(MOMCMetadataFieldConfig[] items) {
		MOTimeProfiler.ProfileToken profToken = MOTimeProfiler.sharedTimeProfiler()
		                                                      .startTimer("MOMCZapToFieldMenuUpdater.alphabetizeThese");
		// The TreeSet both sorts and removes duplicates under the comparator: two configs whose
		// names differ only in case compare as 0, and only the first one added is kept.
		TreeSet set = new TreeSet(new _FieldComparator());
		set.addAll(Arrays.asList(items));
		MOMCMetadataFieldConfig[] retVal = (MOMCMetadataFieldConfig[])set.toArray(new MOMCMetadataFieldConfig[set.size()]); 
		if (profToken != null) {
		    MOTimeProfiler.sharedTimeProfiler().stopTimer(profToken);
		}
		return retVal;
	}
	
	protected JMenuItem configureNewItem(JMenuItem item, String title, String name) {
		MOTimeProfiler.ProfileToken profToken = MOTimeProfiler.sharedTimeProfiler()
		                                                      .startTimer("MOMCZapToFieldMenuUpdater.configureNewItem");
		// The title becomes the action's name, which the item shows as its text.
		item.setAction(new _ZapAction(this,item,title));
		item.setName(name);
		if (profToken != null) {
		    MOTimeProfiler.sharedTimeProfiler().stopTimer(profToken);
		}
		return item;
	}
	
	@Override
	protected JMenuItem createMenuItemForObject(Object obj, JMenu menu) {
		MOTimeProfiler.ProfileToken profToken = MOTimeProfiler.sharedTimeProfiler()
		                                                      .startTimer("MOMCZapToFieldMenuUpdater.createMenuItemForObject");
		JMenuItem retVal = super.createMenuItemForObject(obj, menu);
		if (profToken != null) {
		    MOTimeProfiler.sharedTimeProfiler().stopTimer(profToken);
		}
		return retVal;
	}
	
	private static class _ZapAction extends AbstractAction {
		
		/**
		 * Weak references stop the action, which the menu item holds, from keeping the item or the
		 * updater alive after the updater is dropped.
		 */
		private WeakReference _menuItemRef;
		private WeakReference _menuUpdaterRef;
		
		public _ZapAction(MOMCZapToFieldMenuUpdater menuUpdater, JMenuItem mItem, String title) {
			super(title);
			this._menuUpdaterRef = new WeakReference(menuUpdater);
			this._menuItemRef = new WeakReference(mItem);
		}
		
		public JMenuItem getMenuItem() {
			if (this._menuItemRef != null) {
				return (JMenuItem)(this._menuItemRef.get());
			}
			return null;
		}
		
		@Override
		public boolean isEnabled() {		
			MOMCZapToFieldMenuUpdater updater = this._validateMenuUpdater();
			if (updater == null) {
				return false;
			}
			// Enablement is recomputed from the controller on every query; setEnabled runs only
			// when the answer has changed, so the stored state and its listeners stay in step.
			boolean retVal = updater.getZapToFieldController().validateMessage(ZAP_TO_FIELD_MESSAGE);
			if (retVal != super.isEnabled()) {
				this.setEnabled(retVal);
			}
			return retVal;
		}
		
		@Override
		public void actionPerformed(ActionEvent ae) {
			MOMCZapToFieldMenuUpdater updater = this._validateMenuUpdater();
			if (updater == null) {
				// Once the updater has been collected, the stale action is removed from the
				// clicked button instead of acting.
				Object source = ae.getSource();
				if (source instanceof AbstractButton) {
					((AbstractButton)source).setAction(null);
				}
			} else {
				JMenuItem mItem = this.getMenuItem();
				if (mItem != null) {
					// The item itself is passed so that the controller can look up the field
					// config it stands for.
					updater.getZapToFieldController().zapToField(mItem);
				}
			}
		}
		
		private MOMCZapToFieldMenuUpdater _validateMenuUpdater() {
			return (MOMCZapToFieldMenuUpdater)this._menuUpdaterRef.get();
		}

		
	}
	
	private static class _FieldComparator implements Comparator {
		
		@Override
		public int compare(Object first, Object second) {
			int retVal = -1;
			if (first != null) {
				if (second != null) {
					// Compares the lowercased toString values, so "Author" sorts before "title".
					retVal = first.toString().toLowerCase().compareTo(second.toString().toLowerCase());
				}
			} else if (second == null) {
              retVal = 0;
			}
			return retVal;
		}
		
	}
	
	private void _init(MOMCZapToFieldController zapController) {
		this._zapController = zapController;
	}

}
