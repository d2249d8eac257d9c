/*
 * Two-column GridBag container. The add/remove component sits in column 0 and takes all spare
 * width, and the detail component in column 1 keeps its preferred width and sits 17 pixels lower.
 * Subclasses supply both components through the create methods, whose non-null results the getters
 * cache. The constructor sets the layout, applies the "panel.sheet" style and adds the components.
 * The create methods therefore run during construction, before subclass field initialisers. Focus
 * requests go to the add/remove component.
 */
package com.dalnefen.merlin.client.m5AncillaryRecordData;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class MOMCAncillaryDataEditorPanel extends JPanel {
	private JComponent _addRemovePanel;
	private JComponent _detailPanel;
	private MOUIRealm _realm;

	public MOMCAncillaryDataEditorPanel(MOUIRealm uiRealm) {
		_init(uiRealm);
	}

	public MOUIRealm uiRealm() {
		return _realm;
	}

	/**
	 * May return null; then nothing is placed in column 0 and requestFocus does nothing.
	 */
	public abstract JComponent createAncillaryDataAddRemovePanel();

	public JComponent getAddRemovePanel() {
		if (_addRemovePanel == null) {
			_addRemovePanel = createAncillaryDataAddRemovePanel();
		}

		return _addRemovePanel;
	}

	public abstract JComponent createDetailPanel();

	public JComponent getDetailPanel() {
		if (_detailPanel == null) {
			_detailPanel = createDetailPanel();
		}

		return _detailPanel;
	}

	public void requestFocus() {
		Component comp = getAddRemovePanel();

		if (comp != null) {
			comp.requestFocus();
		}
	}

	/**
	 * Null results are skipped. A null is not cached, so a later getter call runs the create
	 * method again.
	 */
	protected void addDefaultComponents() {
		Component c = getAddRemovePanel();

		if (c != null) {
			add(getAddRemovePanel(), getAddRemovePanelConstraints());
		}

		c = getDetailPanel();

		if (c != null) {
			add(getDetailPanel(), getDetailPanelConstraints());
		}
	}

	/**
	 * A MOStyleException is printed and ignored, so construction goes on without the style.
	 */
	protected void configureStyle() {
		try {
			MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("panel.sheet");
			style.addComponent(this);
		} catch (MOStyleException se) {
			se.printStackTrace();
		}
	}

	/**
	 * Only this column has a nonzero weightx, so it receives all spare horizontal width. The
	 * 4-pixel right inset keeps it apart from the detail column.
	 */
	protected GridBagConstraints getAddRemovePanelConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets.top = 0;
		gbc.insets.left = 0;
		gbc.insets.bottom = 0;
		gbc.insets.right = 4;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.weightx = 1.0f;
		gbc.weighty = 1.0f;
		return gbc;
	}

	protected GridBagConstraints getDetailPanelConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		// The 17-pixel top inset lowers the detail component relative to the add/remove column.
		gbc.insets.top = 17;
		gbc.insets.left = 0;
		gbc.insets.bottom = 0;
		gbc.insets.right = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.weightx = 0.0f;
		gbc.weighty = 1.0f;
		return gbc;
	}

	/**
	 * The GridBagLayout must be set before addDefaultComponents, because the GridBagConstraints
	 * passed to add are only understood by that layout.
	 */
	private void _init(MOUIRealm realm) {
		_realm = realm;

		setBackground(null);
		setFocusable(false);
		setLayout(new GridBagLayout());
		configureStyle();
		addDefaultComponents();
	}
}
