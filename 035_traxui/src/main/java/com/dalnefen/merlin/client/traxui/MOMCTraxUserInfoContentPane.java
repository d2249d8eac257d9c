/*
 * Stacks a previous/next navigation control in grid row 0 above an interchangeable info panel in
 * row 1. The constructor sets up the layout and adds the control. setInfoPanel then swaps the
 * lower component, and requestFocus forwards focus to that panel whenever one is installed.
 */
package com.dalnefen.merlin.client.traxui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOPreviousOrNextControl;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Contains the widgets to control browsing and selecting results.
 *
 * <p>
 * By default, this contains the previous/next control; the info panel is placed below it.
 * </p>
 *
 */
public class MOMCTraxUserInfoContentPane extends JPanel
{
	public MOMCTraxUserInfoContentPane(MOUIRealm uiRealm)
	{
		super();
		this._init(uiRealm);
	}

	/**
	 * The {@link MOUIRealm} in which we are operating.
	 */
	public MOUIRealm uiRealm() {  return this._realm;  }

	/**
	 * The control that allows previous or next.
	 */
	public MOPreviousOrNextControl getPreviousOrNextControl()
	{
		// The control is created once and reused, so addDefaultComponents and any caller all get
		// the same instance.
		if (this._prevOrNextControl == null) {
			this._prevOrNextControl = new _NavigationControl(this.uiRealm());

			// Not opaque so that we do not have to worry about drawing background because
			//	we can rely on parent.
			this._prevOrNextControl.setOpaque(false);
			this._prevOrNextControl.setVisible(true);
		}

		return this._prevOrNextControl;
	}

	/**
	 * The panel that displays info for a given user.
	 */
	public Component getInfoPanel() { return this._infoPanel; }
	public void setInfoPanel(Component infoPanel)
	{
		// Setting the same panel again does nothing. The old panel is removed before the new one
		// is added, so only one component ever occupies row 1, and passing null just clears it.
		if (infoPanel != this._infoPanel) {
			if (this._infoPanel != null) this.remove(this._infoPanel);

			this._infoPanel = infoPanel;

			if (infoPanel != null) {
				this.add(infoPanel, this.getInfoPanelConstraints());
			}
		}
	}

	public void requestFocus()
	{
		// Focus goes to the info panel when there is one, and to this pane only when there is
		// none.
		Component comp = this.getInfoPanel();
		if (comp != null) {
			comp.requestFocus();
		} else {
			super.requestFocus();
		}
	}


	protected void addDefaultComponents()
	{
		this.add(
			this.getPreviousOrNextControl(),
			this.getPreviousOrNextConstraints());
	}

	protected Object getPreviousOrNextConstraints()
	{
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets.top += 0;
		gbc.insets.left += 0;
		gbc.insets.right += 0;
		gbc.insets.bottom += 2;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		// With no fill and a horizontal weight of 1, the control keeps its size and is pushed to
		// the trailing edge.
		gbc.anchor = GridBagConstraints.LINE_END;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		return gbc;
	}

	protected Object getInfoPanelConstraints()
	{
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		// The info panel gets all remaining space in both directions.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets.top += 0;
		gbc.insets.left += 0;
		gbc.insets.right += 0;
		gbc.insets.bottom += 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		return gbc;
	}

	private static class _NavigationControl extends MOPreviousOrNextControl
	{
		public _NavigationControl(MOUIRealm realm)
		{
			super(realm);
		}

		/**
		 * A style lookup failure is logged, and the styles after the failing lookup are not
		 * applied.
		 */
		public void configureStyle()
		{
			try {
				MOStyleManager styleMgr = MOStyleManager.sharedStyleManager();

				styleMgr.getStyleForPath(
					"button.traxinfo.previousInSequence").addComponent(
						this.previousButton());

				styleMgr.getStyleForPath(
					"button.traxinfo.nextInSequence").addComponent(
						this.nextButton());

				styleMgr.getStyleForPath(
					"label.hud.traxinfo.sequence").addComponent(
						this.sequenceLabel());
			} catch (MOStyleException se) {
				se.printStackTrace();
			}
		}
	}

	private Component _infoPanel;
	private MOPreviousOrNextControl _prevOrNextControl;

	private void _init(MOUIRealm realm)
	{
		// The realm is set before addDefaultComponents, because building the navigation control
		// reads uiRealm().
		this._realm = realm;
		this.setLayout(new GridBagLayout());
		this.setBorder(new EmptyBorder(4,4,4,4));
		this.setOpaque(false);
		this.setForeground(null);
		this.setBackground(null);
		this.addDefaultComponents();
	}

	private MOUIRealm _realm;

}
