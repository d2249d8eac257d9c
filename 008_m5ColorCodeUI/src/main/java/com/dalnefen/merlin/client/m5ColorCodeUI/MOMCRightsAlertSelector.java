/*
 * Wraps a shape popup button and a description label in one row, with the button on the left at
 * its preferred width and the label filling the rest. The selected color is read and written
 * through the button's current icon. The first icon in the button's shape list stands for no
 * color, and any other icon's background is the chosen color. Both child components are created
 * lazily and added once by the constructor.
 */
package com.dalnefen.merlin.client.m5ColorCodeUI;

import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *  
 * Wrapper for shape choice drop down, with description for the shape
 * @see MOMCRightsAlertPanel
 */
public class MOMCRightsAlertSelector extends JPanel{

    /**
     * Compares against icons[0] by identity, not by color, so only that exact icon object counts
     * as no selection. For example, after setSelectedColor(Color.red) the icon is a new red circle
     * and red is returned; after setSelectedColor(null) the icon is icons[0] and null is returned.
     * Without a shape list, null is returned whatever icon is shown.
     */
    public Color getSelectedColor(){
        // null if none is explicitly selected
        Color ret = null;
        MOMCShapePopupButton cs = getColorSelector();
        MOMCShapeIcon[] icons = cs.getShapeIcons();
        if(icons!=null){
            Icon current = cs.getIcon();
            // If the selected item is the first empty one, return null
            if(current != icons[0]){
                ret = ((MOMCShapeIcon)current).getBackground();
            }
        }
        return ret;
    }

    public void setSelectedColor(Color color){
        // If color is null, favors the empty rect (first in the list).
        if(color!=null){
            // Builds a new circle icon instead of looking up a list entry, so the shown color need
            // not be one of the popup's choices.
            getColorSelector().setIcon(createIconWithColor(color));
        } else {
            MOMCShapePopupButton cs = getColorSelector();
            MOMCShapeIcon[] icons = cs.getShapeIcons();
            // With a missing or empty list, the current icon is left unchanged.
            if((icons!=null) && (icons.length>0)){
                cs.setIcon(icons[0]);
            }
        }
    }

	public MOMCRightsAlertSelector()	{
		 super();
		 _init();
	}

	/**
	 * The button is registered with the "popupbutton.rightsalert" style when it is created. If the
	 * style lookup fails, the stack trace is printed and the unstyled button is still returned.
	 */
	public MOMCShapePopupButton getColorSelector() {
			if (_colorSelector == null) {
				 _colorSelector = new MOMCShapePopupButton();
				 try{
					 MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("popupbutton.rightsalert");
					 style.addComponent(_colorSelector);
				 }catch(MOStyleException se){
					 se.printStackTrace();
				 }
			}
			return _colorSelector;
	}
	
	public JLabel getDescriptionLabel() {
			if (_descLabel == null) {
				 _descLabel = new JLabel("");
				 _descLabel.setFocusable(false);
			}
			return _descLabel;
	}

    protected void addDefaultComponents(){
        this.add(getColorSelector(), getColorSelectorConstraints());
        this.add(getDescriptionLabel(), getDescriptionConstraints());

    }

    protected MOMCShapeIcon createIconWithColor(Color color){
        MOMCShapeIcon ret = new MOMCCircleIcon();
        ret.setBackground(color);
        return ret;
    }

    /**
     * Column 0 with weightx 0, so the button keeps its preferred width and has 4-pixel gaps on
     * both sides.
     */
    protected Object getColorSelectorConstraints(){
        GridBagConstraints ret = new GridBagConstraints();
        ret.gridx = 0;
        ret.gridy = 0;
        ret.gridwidth = 1;
        ret.gridheight = 1;
        ret.fill = GridBagConstraints.BOTH;
        ret.insets.top = 0;
        ret.insets.left = 4;
        ret.insets.bottom = 0;
        ret.insets.right = 4;
        ret.ipadx = 0;
        ret.ipady = 0;
        ret.anchor = GridBagConstraints.WEST;
        ret.weightx = 0;
        ret.weighty = 0;
        return ret;
    }

   /**
    * Column 1 with weightx 1.0, so the label absorbs all extra width of the row.
    */
   protected Object getDescriptionConstraints(){
      GridBagConstraints ret = new GridBagConstraints();
      ret.gridx = 1;
      ret.gridy = 0;
      ret.gridwidth = 1;
      ret.gridheight = 1;
      ret.fill = GridBagConstraints.BOTH;
      ret.insets.top = 0;
      ret.insets.left = 4;
      ret.insets.bottom = 0;
      ret.insets.right = 0;
      ret.ipadx = 0;
      ret.ipady = 0;
      ret.anchor = GridBagConstraints.WEST;
      ret.weightx = 1.0;
      ret.weighty = 0;
      return ret;
   }



	private void _init(){
		 this.setLayout(new GridBagLayout());
		 this.setOpaque(true);
		 // A null background lets the parent's color show through behind both children.
		 this.setBackground(null);
		 addDefaultComponents();
	}
		 
					
				
	
	// ivars
	private MOMCShapePopupButton	_colorSelector;
	private JLabel	_descLabel;
}
