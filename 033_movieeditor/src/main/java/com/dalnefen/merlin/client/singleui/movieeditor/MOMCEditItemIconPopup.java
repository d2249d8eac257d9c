/*
 * A popup menu whose button items all run one shared Action. Setting the action applies it to
 * every button in the menu while each item keeps its own icon and text.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPopupMenu;

public class MOMCEditItemIconPopup
    extends JPopupMenu {

	/**
	 * Class constructor.
	 */
	public MOMCEditItemIconPopup() {
		super();
		_init();
	}

	// accessors
	public Action getMenuItemAction() {
		return _menuItemAction;
	}
	public void setMenuItemAction(Action menuItemAction) {
		// Setting the same action again does nothing; only items already in the menu at this point
		// are updated.
		if(menuItemAction!=_menuItemAction){
			_menuItemAction=menuItemAction;
			Component[] comps=getComponents();
			for(int i=0;i<comps.length;i++){
				setActionForComponent(menuItemAction,comps[i]);
			}
		}
	}
	
	private Action _menuItemAction;
	
	protected void setActionForComponent(Action a,Component comp) {
		if(AbstractButton.class.isInstance(comp)){
			AbstractButton b=(AbstractButton)comp;
			if(a!=null){
				Icon icon=b.getIcon();
				String text=b.getText();
				// setAction takes the action's icon and text, so the item's own icon and text are
				// saved before the call and put back after it.
				b.setAction(a);
				b.setIcon(icon);
				b.setText(text);
			}else{
				b.setAction(null);
			}
		}
	}


	private void _init(){}
}
