/*
 * Holds the two background colors used for the rights alerts and a dirty flag. Each color setter
 * fires a property change under its key when the value changes, so listeners can react to edits.
 * The clone copies the dirty flag and both colors into a fresh instance.
 */
package com.dalnefen.merlin.client.m5ColorCodeUI;

import java.awt.Color;

public class MOMCRightsAlertConfig extends MOMCAbstractReorderableItemConfig implements Cloneable {
	
	public MOMCRightsAlertConfig() {
		super();
		_init();
	}
	
	public boolean isDirty() {
		return _dirty;
	}
	
	public void setDirty(boolean flag) {
		_dirty = flag;
	}
	
	public Color getRightsCheckedBackground() {
		return _rightsCheckedBg;
	}
	
	public void setRightsCheckedBackground(Color color) {
		// The comparison is by reference, so setting an equal but distinct Color instance still
		// fires a change event.
		if (color != _rightsCheckedBg) {
			Color oldValue = getRightsCheckedBackground();
			_rightsCheckedBg = color;
			firePropertyChange(RIGHTS_CHECKED_BG_PROP, oldValue, color);
		}
	}
	
	public Color getRightsNotCheckedBackground() {
		return _rightsNotCheckedBg;
	}
	
	public void setRightsNotCheckedBackground(Color color) {
		if (color != _rightsNotCheckedBg) {
			Color oldValue = getRightsNotCheckedBackground();
			_rightsNotCheckedBg = color;
			firePropertyChange(RIGHTS_NOT_CHECKED_BG_PROP, oldValue, color);
		}
	}
	
	// Cloneable
    
    public Object clone() throws CloneNotSupportedException {
        // The copy is built through the setters, so it fires change events on the new instance;
        // the dirty flag is copied explicitly.
        MOMCRightsAlertConfig retVal = new MOMCRightsAlertConfig();
        retVal.setDirty(_dirty);
        retVal.setRightsCheckedBackground(getRightsCheckedBackground());
        retVal.setRightsNotCheckedBackground(getRightsNotCheckedBackground());
        return retVal;
    }

    // private
    
    private void _init() {
    }
    
    // property keys
    
    public static final String RIGHTS_CHECKED_BG_PROP = "rightsCheckedBackground";
	
	/**
	 * Property-change keys for the two background colors.
	 */
	public static final String RIGHTS_NOT_CHECKED_BG_PROP = "rightsNotCheckedBackground";
    
    // members
	
	private boolean _dirty;
    /**
     * Both colors may be null, meaning no color.
     */
    private Color _rightsCheckedBg;
	private Color _rightsNotCheckedBg;
	
}
