/*
 * Keeps a scroll pane, built once on first request, whose text component group panel holds a field
 * group panel made from the current array of field resources. Setting a new array removes the old
 * group panel from the pane and adds one built from the new array. Setting null leaves the pane
 * with no group panel. The scroll pane can be fetched and placed before any fields are set.
 */
package com.dalnefen.merlin.client.m5AncillaryRecordData;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.metadata.MOMCAbstractFieldResources;
import com.dalnefen.merlin.client.metadata.MOMCMetadataEditorGroup;
import com.dalnefen.merlin.client.metadata.MOMCMetadataEditorView;
import com.dalnefen.views.MOTextComponentGroupLayoutManager;
import com.dalnefen.views.MOTextComponentGroupPanel;

import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public abstract class MOMCAbstractFieldPanelController extends MOUIRealmOwner {
	/**
	 * Fixed width in pixels given to the label column of the group layout when the scroll pane is
	 * built.
	 */
	public static final int LABEL_COL_WIDTH = 128;

	private MOMCMetadataEditorGroup _fieldGroupPanel;
	private MOMCAbstractFieldResources[] _fieldsToPresent;
	private JScrollPane _scrollPane;

	public MOMCAbstractFieldPanelController(MOUIRealm uiRealm) {
		super(uiRealm);
		_init();
	}

	public MOMCAbstractFieldResources[] getFieldsToPresent() {
		return _fieldsToPresent;
	}

	/**
	 * Arrays are compared by reference, so passing the same array again does nothing even if its
	 * contents changed. Removal must run before _fieldGroupPanel is cleared, because it fetches
	 * the panel through the getter and would otherwise build and remove a new one, leaving the old
	 * one shown.
	 */
	public void setFieldsToPresent(MOMCAbstractFieldResources[] fieldsToPresent) {
		if (fieldsToPresent != _fieldsToPresent) {
			if (_fieldsToPresent != null) {
				((MOMCMetadataEditorView) getScrollPaneForFields()).getTextComponentGroupPanel().remove(getFieldGroupPanel());
				// Clearing the cache here makes the add below build a new group panel from the new
				// array.
				_fieldGroupPanel = null;
			}
			_fieldsToPresent = fieldsToPresent;
			if (fieldsToPresent != null) {
				((MOMCMetadataEditorView) getScrollPaneForFields()).getTextComponentGroupPanel().add(getFieldGroupPanel());
			}
		}
	}

	/**
	 * Built lazily from whatever array getFieldsToPresent returns at that moment, then reused
	 * until setFieldsToPresent clears it.
	 */
	public MOMCMetadataEditorGroup getFieldGroupPanel() {
		if (_fieldGroupPanel == null) {
			_fieldGroupPanel = new MOMCMetadataEditorGroup(null, getFieldsToPresent());
			_fieldGroupPanel.setBackground(null);
		}
		return _fieldGroupPanel;
	}

	/**
	 * Built once and cached; setFieldsToPresent casts the result to MOMCMetadataEditorView, which
	 * holds because this method creates that type.
	 */
	public JScrollPane getScrollPaneForFields() {
		if (_scrollPane == null) {
			MOMCMetadataEditorView pane = new MOMCMetadataEditorView(uiRealm());
			pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			((MOTextComponentGroupLayoutManager) pane.getTextComponentGroupPanel().getLayout()).setFixedLabelColumnWidth(new Integer(LABEL_COL_WIDTH));
			pane.setBorder(new EmptyBorder(4, 0, 0, 0));
			pane.setBackground(null);
			pane.getViewport().setBackground(null);

			// Focus is turned off on the pane, its viewport and both scroll bars, so none of these
			// container parts are focus stops themselves.
			pane.setFocusCycleRoot(false);
			pane.setFocusable(false);
			pane.getViewport().setFocusable(false);
			pane.getHorizontalScrollBar().setFocusable(false);
			pane.getVerticalScrollBar().setFocusable(false);

			MOTextComponentGroupPanel groupPanel = pane.getTextComponentGroupPanel();
			groupPanel.setBackground(null);
			// With a null policy and no focus cycle root, this panel defines no traversal order of
			// its own, and the enclosing cycle's policy applies.
			groupPanel.setFocusTraversalPolicy(null);
			groupPanel.setFocusCycleRoot(false);
			groupPanel.setFocusable(false);

			_scrollPane = pane;
		}

		return _scrollPane;
	}

	private void _init() {
		return;
	}
}
