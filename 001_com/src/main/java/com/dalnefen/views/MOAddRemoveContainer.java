/*
 * A Swing container that puts one child component on the left and a remove and an add icon button
 * at the right edge, each button centred vertically. The buttons are made on first access from
 * icons that the realm's resource manager loads, and the icons are cached in a static map shared
 * by every instance. Size queries add the buttons' sizes to the child's size. Color changes and
 * focus requests are passed on to the child. Selection events recolor the container only when it
 * is their target, and focus that reaches the container itself is sent on to a neighbouring
 * component.
 */
package com.dalnefen.views;

import com.dalnefen.app.MODelegateInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.selection.MOSelectionEvent;
import com.dalnefen.views.selection.MOSelectionListenerInterface;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/***
* MOAddRemoveContainer
* holds a "child" component and an add and remove buttons
***/
public class MOAddRemoveContainer extends JComponent implements MOViewConstants, MODelegateInterface, MOSelectionListenerInterface {
	/**
	 * Plain JButton.setAction can replace text and icons with the Action's own properties, so this
	 * override saves the text, icon and pressed icon first and restores them afterwards.
	 */
	protected class MOARCJButton extends JButton {
		/***** METHODS *****/
		public MOARCJButton(Icon icon) {
			super(icon);
		}
	/****** OVERRIDDEN METHODS *****/
		public void setAction(Action action) {
			getBorder();
			Icon icon = getIcon();
			Icon pIcon = getPressedIcon();
			String text = getText();
			super.setAction(action);
			setText(text);
			setIcon(icon);
			setPressedIcon(pIcon);
			setBorder(null);
		}

	}
	public static final int ADD_REMOVE_BUTTON_SPACING = 5;
	/**
	 * Maps an image name to its ImageIcon; getIcon fills it, and it is static, so all containers
	 * share one icon per name.
	 */
	private static Map _sharedIconHash = new HashMap();
	
	/***** INSTANCE VARIABLES *****/
	private AbstractButton _addButton;
	private Component _childComponent;
	private Object _delegate; //delegate object
	private MOUIRealm _realm; //the realm managing the views
	private AbstractButton _removeButton;
	/**
	 * Lets the anonymous Runnable in componentGainedFocus pass this container to the focus
	 * manager.
	 */
	private MOAddRemoveContainer _self = this;
	
	/***** CONSTRUCTORS *****/
	public MOAddRemoveContainer(MOUIRealm uiRealm) {
		this._init(uiRealm, null);	
	}
	
	public MOAddRemoveContainer(MOUIRealm uiRealm, Component childComponent) {
		this._init(uiRealm, childComponent);	
	}
	
	/***** ACCESSING METHODS *****/
	public MOUIRealm uiRealm() {
		return _realm;
	}
	public Component childComponent() {
		return _childComponent;
	}
	/**
	 * Passing the current child does nothing; passing null only removes the old child.
	 */
	public void setChildComponent(Component child) {
		if(this._childComponent != child) {
			if(this._childComponent != null) {
				remove(this._childComponent);
			}
			this._childComponent = child;
			if(child != null) {
				add(child);
			}
		}
	}
	/**
	 * createIconButtonWithImage returns null when the icon is missing, so the field stays null and
	 * the lookup is tried again on the next call.
	 */
	public AbstractButton getAddButton() {
		if(this._addButton == null) {
			this._addButton = createIconButtonWithImage("PlusButton", "PlusButtonSelected");
		}
		return this._addButton;
	}
	public AbstractButton getRemoveButton() {
		if(this._removeButton == null) {
			this._removeButton = createIconButtonWithImage("MinusButton", "MinusButtonSelected");
		}
		return this._removeButton;
	}
	/***** PROTOCOLS *****/
	/* IMPLEMENTS MODelegateInterface */
	public Object delegate() {
		return this._delegate;
	}
	public void setDelegate(Object delegate) {
		this._delegate = delegate;
	}
	/* IMPLEMENTS MOSelectionListenerInterface */
	public void componentSelectionDidUpdate(MOSelectionEvent se) {
		// An update is handled exactly like a new selection.
		this.componentWasSelected(se);
	}

	public void componentWasDeselected(MOSelectionEvent se) {
		// Events aimed at other components are ignored.
		if(se.getTarget() == this) {
			this.setBackground(se.getBackground());
			this.setForeground(se.getForeground());
		}	
	}

	public void componentWasSelected(MOSelectionEvent se) {
		if(se.getTarget() == this) {
			this.setBackground(se.getSelectionBackground());
			this.setForeground(se.getSelectionForeground());
		}	
	}
	
	/***** OVERRIDDEN METHODS *****/
	/* OVERRIDES JComponent */
	public void doLayout() { //override
		AbstractButton addButton = this.getAddButton();
		AbstractButton removeButton = this.getRemoveButton();
		Component child = this.childComponent();
		Dimension size = this.getSize();
		Insets insets = this.getInsets();
		Dimension buttonSize = addButton.getPreferredSize();
        Rectangle buttonBounds = new Rectangle(0,0,
								buttonSize.width,
								buttonSize.height);
		buttonBounds.y = insets.top
                    + (size.height - (insets.top + insets.bottom))/2
                               - buttonSize.height / 2;
        buttonBounds.x = size.width - insets.right - buttonSize.width;
        addButton.setBounds(buttonBounds);
        buttonSize = removeButton.getPreferredSize();
        // buttonBounds still holds the add button's x, so the remove button is placed left of it
        // with one spacing gap.
        buttonBounds.x -= ADD_REMOVE_BUTTON_SPACING + buttonSize.width;
        buttonBounds.y = insets.top
                    + (size.height - (insets.top + insets.bottom))/2
                    - buttonSize.height / 2;
        buttonBounds.width = buttonSize.width;
        buttonBounds.height = buttonSize.height;
        removeButton.setBounds(buttonBounds);
		if(child != null) {
			Rectangle childBounds = new Rectangle(insets.left
                        , insets.top
                        , buttonBounds.x - ADD_REMOVE_BUTTON_SPACING - insets.left
                        , size.height - (insets.top + insets.bottom));
			child.setBounds(childBounds);
		}
	}
	public Dimension getMaximumSize() {
		Component child = this.childComponent();
		Dimension childSize = null;
		if(child != null) {
			childSize = child.getMaximumSize();
		}
		if(childSize == null) {
			// Used when there is no child or the child reports no maximum size.
			childSize = DEFAULT_MAX_SIZE;
		}
		return this.computeSizeForChildSize(childSize
                    , this.getAddButton().getMaximumSize()
                    , this.getRemoveButton().getMaximumSize() );
	}
	public Dimension getMinimumSize() {
		Component child = this.childComponent();
		Dimension childSize = null;
		if(child != null) {
			childSize = child.getMinimumSize();
		}
		if(childSize == null) {
			childSize = DEFAULT_MIN_SIZE;
		}
		return this.computeSizeForChildSize(childSize
                    , this.getAddButton().getMinimumSize()
                    , this.getRemoveButton().getMinimumSize() );
	}
	public void requestFocus() { //override
		Component child = this.childComponent();
		if(child != null) {
			child.requestFocus();
		} else {
			super.requestFocus();
		}
	}
	public Dimension getPreferredSize() {
		Component child = this.childComponent();
		Dimension childSize = null;
		if(child != null) {
			childSize = child.getPreferredSize();
		}
		if(childSize == null) {
			// The preferred size also falls back to DEFAULT_MIN_SIZE, not to a separate default.
			childSize = DEFAULT_MIN_SIZE;
		}
		return this.computeSizeForChildSize(childSize
                    , this.getAddButton().getPreferredSize()
                    , this.getRemoveButton().getPreferredSize() );
	}

	public void setBackground(Color bgColor) { //override
		Component child = this.childComponent();
		if(child != null) {
			child.setBackground(bgColor);
		}
		// The child is colored first so that it matches the container. During _init no child is
		// set yet, so only the container's own colors are reset.
		super.setBackground(bgColor);
	}
	public void setForeground(Color fgColor) { //override
		Component child = this.childComponent();
		if(child != null) {
			child.setForeground(fgColor);
		}
		super.setForeground(fgColor);
	}
	/***** PROTECTED METHODS *****/
	protected void componentGainedFocus(FocusEvent fe) {
		KeyboardFocusManager kbfm;
		// isAncestorOf is false for a null opposite component, so focus with no known source also
		// goes to the next component.
		if(!this.isAncestorOf(fe.getOppositeComponent())) {
			kbfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			kbfm.focusNextComponent();
		} else {
			// Deferred until the current focus event has been dispatched, then focus moves to the
			// component before this container.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() { //focus came from inside this container, so move focus back out
					KeyboardFocusManager kbfm2 = KeyboardFocusManager.getCurrentKeyboardFocusManager();
					kbfm2.focusPreviousComponent(_self);					
				}
			});
		}
	}
	/**
	 * Example with a 100x20 child, 16x16 buttons and zero insets: width 100+10+16+16=142, height
	 * max(16,16,20)=20. The fixed 10 matches two ADD_REMOVE_BUTTON_SPACING gaps.
	 */
	protected Dimension computeSizeForChildSize(Dimension childSize, Dimension addSize, Dimension removeSize) {
		Dimension result = new Dimension(childSize);
		Insets insets = this.getInsets();
		        
        int maxButtonHeight = addSize.height;
        // add room for both buttons and their spacing
        result.width += insets.left + insets.right + 10 + addSize.width + removeSize.width;        
        // calculate a heightened height based on the contents
        if (maxButtonHeight < removeSize.height) {
            maxButtonHeight = removeSize.height;
        }
        if (maxButtonHeight < childSize.height) {
            maxButtonHeight = childSize.height;
        }
        
        // put everything together
        result.height = insets.top + insets.bottom + maxButtonHeight;
		return result;
	}
	protected AbstractButton createIconButtonWithImage(String imageName, String selectedImageName) {
		AbstractButton result = null;
		Icon icon = this.getIcon(imageName);
		Icon pressedIcon = this.getIcon(selectedImageName);
		// Without the normal icon no button is made and null is returned; the pressed icon is
		// optional.
		if(icon != null) {
			result = new MOARCJButton(icon);
			result.setOpaque(false);
			result.setContentAreaFilled(false);
			// The buttons never take focus, so keyboard focus stays with the child.
			result.setFocusable(false);
			// Makes the preferred size equal to the icon size, which doLayout then uses as the
			// button bounds.
			result.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
			if(pressedIcon != null) {
				result.setPressedIcon(pressedIcon);
			}
			result.setBorder(new EmptyBorder(0,0,0,0));
			result.setBorderPainted(false);
			// The button becomes a child of this container, so the bounds set in doLayout place it
			// here.
			this.add(result);
		}
		
		return result;
	}
	protected Icon getIcon(String imageName) {
		Icon icon = (Icon)MOAddRemoveContainer._sharedIconHash.get(imageName);
		Image iconImage;
		if(icon == null) {
			// Looks for the image next to this class first, then next to the runtime subclass.
			// Only images that are found get cached, so a missing name is searched again on every
			// call.
			iconImage = this.uiRealm().resourceManager().getImageResourceWithName(MOAddRemoveContainer.class, imageName);
			if(iconImage == null) {
				iconImage = this.uiRealm().resourceManager().getImageResourceWithName(this.getClass(), imageName);	
			}
			if(iconImage != null) {
				icon = new ImageIcon(iconImage);
				MOAddRemoveContainer._sharedIconHash.put(imageName, icon);
			}
		}
		return icon;
	}

	protected void paintComponent(Graphics g) { //override
		// Non-opaque containers paint nothing themselves and let the parent show through.
		if(this.isOpaque()) {
			Dimension size = this.getSize();
			g.setColor(this.getBackground());
			g.fillRect(0, 0, size.width, size.height);
		}

	}
	protected void processFocusEvent(FocusEvent fe) { //override
		int code = fe.getID();
		// Runs before super passes the event to the registered focus listeners.
		if(code == FocusEvent.FOCUS_GAINED) {
			componentGainedFocus(fe);
		}
		super.processFocusEvent(fe);
	}

	/***** INITIALIZATION METHODS *****/
	private void _init(MOUIRealm uiRealm, Component childComponent) {
		this._realm = uiRealm;		
		// Null colors and font make the container inherit them from its parent.
		this.setForeground(null);
		this.setBackground(null);
		this.setFont(null);
		// The container is not focusable, yet focus events are still enabled, so processFocusEvent
		// can redirect any focus that does reach it.
		this.setFocusable(false);
		this.enableEvents(AWTEvent.FOCUS_EVENT_MASK); //for focus events
		// Done last so the null color and font calls above are not passed on to the child.
		this.setChildComponent(childComponent);
	}
	
}
