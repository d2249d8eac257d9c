/*
 * Arranges a movie editor, an optional hit navigator and an optional edit controls panel in a
 * horizontally adjustable view rack. The editor lives inside a black container panel that is added
 * to the rack once, in _init. The navigator and controls go straight into the rack. Each setter
 * removes the previous component, adds the new one with a MOViewRackableAdapter constraint and
 * then revalidates. Focus requests are forwarded to the editor.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOAdjustableViewRack;
import com.dalnefen.views.MOViewRackableAdapter;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class MOMCMovieView extends MOAdjustableViewRack
{
    private JComponent _hitNavigationView;
    private JComponent _editControlsView;
    private Component _editor;
    private JComponent _editorContainer;
    private MOUIRealm _realm;

    public MOMCMovieView(MOUIRealm app)
    {
	super(app.resourceManager());
	_init(app);
    }


    public MOUIRealm uiRealm()
    {
	return _realm;
    }

    /*****************
     The Movie Editor
     *****************/

    public Component getMovieEditor()
    {
	return _editor;
    }

    public void setMovieEditor(Component editor)
    {
	// Compared by reference, so setting the same editor again does nothing. Null removes the
	// current editor and leaves the container empty.
	if (editor != _editor) {
	    if (_editor != null) {
		// The editor is swapped inside its container, not in the rack, so the rack's children stay
		// the same.
		getMovieEditorContainer().remove(_editor);
	    }
	    _editor = editor;
            if (_editor != null) {
                editor.setBackground(Color.black);
		// With BorderLayout, add without a constraint places the editor in the center, where it
		// fills the container.
		getMovieEditorContainer().add(editor);
            }
	    _validate();
	}
    }

    /*****************
     The Hit Navigator
     *****************/

    public JComponent getHitNavigationView()
    {
	return _hitNavigationView;
    }

    public void setHitNavigationView(JComponent hitNavView)
    {
	if (hitNavView != _hitNavigationView) {
	    if (_hitNavigationView != null) {
		remove(_hitNavigationView);
	    }
	    _hitNavigationView = hitNavView;
            if (hitNavView != null) {
                hitNavView.setName("hitNavView");
                // Index 0 puts the navigator ahead of the editor container added in _init. The
                // edit controls are appended at the end instead, so the order is navigator,
                // editor, controls.
                add (hitNavView, getHitNavigatorConstraints(), 0);
            }
	    _validate();
	}
    }

    /*****************
     The Edit Controls Panel
     *****************/

    public JComponent getEditControlsView()
    {
	return _editControlsView;
    }

    public void setEditControlsView(JComponent comp)
    {
	if (comp != _editControlsView) {
	    if (_editControlsView != null) {
		remove(_editControlsView);
	    }
	    _editControlsView = comp;
            if (_editControlsView != null) {
                comp.setName("editControlsView");
                add(comp, getEditControlsConstraints());
            }
	    _validate();
	}
    }
        
    /**
     * Sends focus to the editor rather than to this rack. With no editor, the request is dropped.
     */
    public void requestFocus()
    {
        Component editor = getMovieEditor();
        if (editor != null) {
            editor.requestFocus();
        }
    }

    protected void configureKeyBindings()
    {
    }




    /*****************
     Auxiliary methods
     *****************/

    protected Object getEditControlsConstraints()
    {
	return new MOViewRackableAdapter(getEditControlsView(), 0, true);
    }

    protected Object getMovieEditorConstraints()
    {
	return new MOViewRackableAdapter(getMovieEditor(), 1, false);
    }

    protected JComponent getMovieEditorContainer()
    {
	// Created lazily so that _init and setMovieEditor share one panel. It is not focusable, so
	// focus passes to the editor inside it.
	if (_editorContainer == null) {
	    _editorContainer = new JPanel();
            _editorContainer.setBackground(Color.black);
	    _editorContainer.setLayout(new BorderLayout());
	    _editorContainer.setFocusable(false);
	    _editorContainer.setOpaque(true);
	    _editorContainer.setName("movieEditor");
	}
	return _editorContainer;
    }

    protected Object getHitNavigatorConstraints()
    {
	return new MOViewRackableAdapter(getHitNavigationView(), 0, true);
    }

    protected void configureStyle()
    {
	setOpaque(true);
	setBackground(new Color(50, 50, 50));
	setForeground(Color.lightGray);
	// The colors are set before the superclass styling and the panel.movieview style are applied,
	// so those can still change them.
	super.configureStyle();
	
	try {
	    MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("panel.movieview");
	    style.addComponent(this);
	} catch (MOStyleException se) {
	    se.printStackTrace();
	}
    }

    /**************************
     Initialization method
     **************************/

    private void _init(MOUIRealm app)
    {
	_realm = app;
	configureKeyBindings();
	setName("singleui_MovieView");
	setPreferences(app.preferencesManager().userPreferences());
	setAdjustmentDirection(ADJUST_HORIZONTALLY);
	setDoubleBuffered(false);
	// The editor container is added at construction and never removed, so the editor area is
	// always part of the rack even when no editor is set.
	add(getMovieEditorContainer(), getMovieEditorConstraints());
    }

    private void _validate()
    {
	// invalidate marks this layout as stale and revalidate schedules a new layout pass, so added
	// or removed children appear.
	invalidate();
	revalidate();
    }
}
