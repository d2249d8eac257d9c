/*
 * Wraps an MOObjectState as a Swing undoable edit: undo calls resetState and redo calls setState
 * after the base class's checks. The name shown to the user is the state's undoDescription
 * property when it is set.
 */
package com.dalnefen.app;

import com.dalnefen.util.state.MOObjectState;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Provides an undoable edit implementation using MOObjectState to track
 * the object's changes.  
 *
 */
public class MOObjectStateUndoableEdit extends AbstractUndoableEdit {

    ///CONSTANTS
    public static final String UNDO_DESCRIPTION = "undoDescription";
    
	///MEMBER VARIABLES
	private MOObjectState _objectState;

	///INITIALIZER
	/**
	 * Constructs an undoable object state edit.
	 * 
	 * @param objectState
	 */
	public MOObjectStateUndoableEdit(MOObjectState objectState) {
		_init(objectState);
	}
	
	///ACCESSORS
	public MOObjectState objectState() {
		return _objectState;
	}
    
    public String getPresentationName() {
        Object prop = objectState().getProperty(UNDO_DESCRIPTION);
        
        if (prop != null) {
            return prop.toString();
        }
        
        return super.getPresentationName();
    }
	
	///EDIT EVENTS
	public boolean canRedo() {
		return true;
	}
	
	public void redo() throws CannotRedoException {
		// The base call throws CannotRedoException unless the edit is alive and was undone. It
		// runs before setState, so a refused redo leaves the object unchanged.
		super.redo();
		
		objectState().setState();		
	}	
	
	public boolean canUndo() {
		return true;
	}
	
	public void undo() throws CannotUndoException {
		// The base call throws CannotUndoException unless the edit is alive and done. It runs
		// first, so a refused undo changes nothing.
		super.undo();
		
		objectState().resetState();
	}
	
	public void die() {
		super.die();
		// After die, objectState() returns null.
		_objectState = null;
	}
	
	private void _init(MOObjectState objectState) {
		_objectState = objectState;	
	}
}
