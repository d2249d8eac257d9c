/*
 * Presents a value choice as a borderless icon button that opens a popup menu of choices, and
 * commits the picked choice through the inherited callback. The button is made on first use by
 * getButton, which creates it and then adds the click handler that shows or hides the menu. The
 * menu is also built on first use from the choices given to the constructor. Picking an item
 * stores that choice as the value and then calls commitEditsViaCallback. The editing flag is only
 * stored here; it does not change how the button behaves.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOIconButton;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class MOMCEditItemFieldEditorPopup
    extends MOMCEditItemAbstractFieldEditor {

	private Icon _icon;
	private AbstractButton _button;
	/**
	 * May be null, which gives an empty menu; it is read only once, when getPopup first builds the
	 * menu.
	 */
	private Object[] _choices;
	private JPopupMenu _popup;
	/**
	 * Shared by every item that is itself a JMenuItem, so the chosen value is the clicked item
	 * component, not a string.
	 */
	private ActionListener _choiceListener;
	private Object _valueChoice;
	private boolean _isEditing;
	/**
	 * Class constructor.
	 */

	public MOMCEditItemFieldEditorPopup(MOUIRealm uiRealm, Object idObj, int colWidth, Icon iconForButton,Object[]popupChoices) {
		this(uiRealm, idObj, colWidth,null,iconForButton,popupChoices);
	}

	public MOMCEditItemFieldEditorPopup(
		MOUIRealm uiRealm, Object idObj, int colWidth, Object callback,Icon iconForButton,Object[]popupChoices
		) {
		super(uiRealm, idObj, colWidth, callback);
		setIcon(iconForButton);
		_choices=popupChoices;
		_choiceListener=new ActionListener(){public void actionPerformed(ActionEvent ae){choiceWasSelected((Component)(ae.getSource()));}};
	}

	// accessors
	public boolean isEditing() {
		return _isEditing;
	}
	public void setEditing(boolean isEditing) {
		_isEditing=isEditing;
	}
	public Object getValue() {
		// Holds the last choice picked, and stays null until one is picked.
		return _valueChoice;
	}
	public void setValue(Object value) {
	}
	public boolean shouldBeginEditingFromMouseEvent (MouseEvent me) {
		if(me==null){
			return false;
		}
		Component source=(Component)(me.getSource());
		Point sourceLoc=me.getPoint();
		Component editor=getEditorComponent();
		// getBounds is in the parent's coordinates, so the click point is converted into that
		// space. For example, with the button at x 100 to 116 in its parent, a click at parent
		// point (105,5) begins editing.
		Point destLoc=SwingUtilities.convertPoint(source,sourceLoc,editor.getParent());
		if(editor.getBounds().contains(destLoc)){
			return true;
		}
		return false;
	}
	public boolean isEligibleForFirstFocus(){
		// Never takes first focus; the button is also made non-focusable when it is created.
		return false;
	}
	public JComponent getEditorComponent() {
		return getButton();
	}
	
	public Icon getIcon() {
		return _icon;
	}
	public void setIcon(Icon icon) {
		// Compared by identity, so setting the same icon again does nothing.
		if(icon!=_icon){
			if(_icon!=null){
				getButton().setIcon(null);
			}
			_icon=icon;
			if(icon!=null){
				AbstractButton b=getButton();
				b.setIcon(icon);
				// Pins the minimum size to the preferred size so the button never shrinks below
				// its icon or the 16 by 16 floor.
				b.setMinimumSize(b.getPreferredSize());
			}	
		}
	}
	public JPopupMenu getPopup() {
		if(_popup==null){
			_popup=new JPopupMenu();
			if(_choices!=null){
				for(int i=0;i<_choices.length;i++){
					_popup.add(createMenuItemForChoice(_choices[i]));
				}
			}
		}
		return _popup;
	}
	
	public void setPopup(JPopupMenu popup) {
		// Moves the shared listener from the old menu's items to the new menu's items, so only
		// items in the current menu commit a choice; an equal menu is left untouched.
		if(_popup==null||!_popup.equals(popup)){
			if(_popup!=null){
				int count=_popup.getComponentCount();
				for(int i=0;i<count;i++){
					Component comp=_popup.getComponent(i);
					if(comp instanceof JMenuItem){
						((JMenuItem)comp).removeActionListener(_choiceListener);
					}
				}
			}
			_popup=popup;
			if(popup!=null){
				int count=popup.getComponentCount();
				for(int i=0;i<count;i++){
					Component comp=popup.getComponent(i);
					if(comp instanceof JMenuItem){
						((JMenuItem)comp).addActionListener(_choiceListener);
					}
				}
			}
		}
	}
	protected void choiceWasSelected(Object choice) {
		// The value is stored before committing, so the callback can read the new choice through
		// getValue.
		setValueChoice(choice);
		commitEditsViaCallback();	
	}
	
	protected void configureButton(AbstractButton b) {
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae){
				Component comp=(Component)(ae.getSource());
				JPopupMenu p=getPopup();
				// A second click on the button closes an open menu instead of reopening it.
				if(p.isVisible()){
					p.setVisible(false);
				}else{
					presentPopupMenuRelativeTo(p,comp);
				}
			}
		});
	}
	protected AbstractButton createButton() {
		JButton b;
		b=new MOIconButton() {
			public Dimension getPreferredSize() {
				Dimension retVal=super.getPreferredSize();
				if(isPreferredSizeSet()){
					return retVal;
				}
				// Applies only when no explicit preferred size is set: a 12 by 20 natural size
				// becomes 16 by 20.
				Dimension minSize=new Dimension(16,16);
				if(retVal.width<minSize.width){
					retVal.width=minSize.width;
				}
				if(retVal.height<minSize.height){
					retVal.height=minSize.height;
				}
				return retVal;
			}
		};
		b.setBorder(null);
		b.setFocusable(false);
		b.setBackground(null);
		b.setOpaque(true);
		return b;
	}
	protected Component createMenuItemForChoice(final Object choice) {
		// A choice that is already a menu item is reused and gets the shared listener; any other
		// choice is wrapped in an item labelled with its toString, and that item passes back the
		// original object.
		if(choice instanceof JMenuItem){
			if(choice instanceof JMenuItem){
				((JMenuItem)choice).addActionListener(_choiceListener);
			}
			return (Component)choice;
		}else{
			JMenuItem item=new JMenuItem(choice.toString());
			item.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae){choiceWasSelected(choice);}});
			return item;
		}
	}
	protected AbstractButton getButton() {
		if(_button==null){
			_button=createButton();
			// Runs once per button, so the toggle handler is never added twice.
			configureButton(_button);
		}
		return _button;
	}
	
	protected void presentPopupMenuRelativeTo(JPopupMenu p,Component relativeTo){
		// Puts the menu's top-left corner at the button's bottom-left corner.
		p.show(relativeTo,0,relativeTo.getHeight());
	}
	protected void setValueChoice(Object valueChoice) {
		_valueChoice=valueChoice;
	}
}
