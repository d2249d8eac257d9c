/*
 * Puts an MOMCTextEditor in a scroll pane that scrolls vertically as needed and never
 * horizontally, applies the "scrollpane" style, and leaves focus to the editor alone.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

public class MOMCTextView extends JScrollPane {

	public MOMCTextView(MOUIRealm uiRealm) {
		super(new MOMCTextEditor(uiRealm), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		this._init();
	}
		
	public MOMCTextEditor getTextEditor() {
		// The cast relies on the viewport view still being the editor placed there by the
		// constructor.
		return (MOMCTextEditor)this.getViewport().getView();
	}
	
	/** 
	 * Passes the focus on to the text editor.
	 */
	public void requestFocus() {
		MOMCTextEditor textEditor = this.getTextEditor();
		textEditor.requestFocus();
	}

	protected void configureStyle() {
		try {
			MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("scrollpane");
			style.addComponent(this);
		} catch (MOStyleException err) {
			err.printStackTrace();
		}
	}
	
	protected void configureViewport(JViewport vp) {
		// Empty hook; _init calls it before the style is applied.
		;
	}
	
	private void _init() {
		this.configureViewport(this.getViewport());
		this.configureStyle();
		// Focus requests are forwarded to the editor by requestFocus.
		this.setFocusable(false); // the scroll pane does not take focus
		this.getViewport().setFocusable(false); // nor does the viewport
	}

}
