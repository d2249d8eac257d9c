/*
 * Add/remove panel base that supplies no add or remove actions, because both getters return null.
 * It clears its own background and border before the parent styles it, passes focus requests on to
 * the editor view when one exists, and asks for a 232 by 296 preferred size.
 */
package com.dalnefen.merlin.client.m5AncillaryRecordData;

import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.reorderableitem.MOMCReorderableItemAddRemovePanel;

import java.awt.Component;
import java.awt.Dimension;

public abstract class MOMCAncillaryDataAddRemovePanel extends MOMCReorderableItemAddRemovePanel {
	public MOMCAncillaryDataAddRemovePanel(MOUIRealm uiRealm) {
		super(uiRealm);
		_init();
	}

    @Override
	public MOResponderAction getAddButtonResponderAction() {
		return null;
	}

    @Override
	public MOResponderAction getRemoveButtonResponderAction() {
		return null;
	}

    /**
     * Background and border are cleared first so that the parent's styling, applied afterwards,
     * can set them again.
     */
    @Override
	public void configureStyle() {
		setBackground(null);
		setBorder(null);
		super.configureStyle();
	}

    @Override
	public void requestFocus() {
		Component editor = getEditorView();

		if (editor != null) {
			editor.requestFocus();
		}
	}

	private void _init() {
		setPreferredSize(new Dimension(232, 296));
	}
}
