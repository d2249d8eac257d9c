package com.dalnefen.merlin.client.singleui.imageeditor;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.imagetools.MOMCImageDetailView;
import com.dalnefen.merlin.client.imagetools.MOMCImageOverviewPanel;
import com.dalnefen.merlin.client.imagetools.MOMCImageRegionBox;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * MOMCCropSettingsContainer is intended to be used inside a scrollpane.
 * It presents the detailed cropping settings /and/ an overview of the image
 * being cropped. The overview scrolls along with the cropping settings and
 * allows the user to view the area of the image being affected by the cropping
 * settings.
 * The cropping settings themselves are provided by an
 * MOMCCropSettingsPanel.
 * Additionally it allows auxiliary components to be placed above and below
 * the detailed cropping settings.
 **/
public class MOMCCropSettingsContainer extends JPanel implements Scrollable {
	////////////////////////////////////////////////////////////////
	//
	// Public Constant Definitions
	//
	////////////////////////////////////////////////////////////////

	// used to position an auxiliary component just below
	// the MOMCCropSettingsPanel 
	public static final int RELATIVE_TO_CROP_SETTINGS_CODE		= 1;

	// used to position an auxiliary component just above
	// the MOMCImageOverviewPanel 
	public static final int RELATIVE_TO_OVERVIEW_CODE		= 2;

	////////////////////////////////////////////////////////////////
	//
	// Non-Public Constants
	//
	////////////////////////////////////////////////////////////////

	// maximum number of gridbag rows. Should be plenty
	protected static final int MAX_ROWS		= 100;
	/**
	 * Rows 1 to MIDDLE_ROW-1 take components below the crop settings panel (row 0), and rows
	 * MIDDLE_ROW+1 to MAX_ROWS-2 take those above the overview panel (row MAX_ROWS-1). With 100
	 * rows that gives 49 top slots (1..49) and 48 bottom slots (51..98).
	 */
	protected static final int MIDDLE_ROW		= MAX_ROWS / 2;

	////////////////////////////////////////////////////////////////
	//
	// Constructors
	//
	////////////////////////////////////////////////////////////////

	public MOMCCropSettingsContainer(MOUIRealm uiRealm, MOMCImageDetailView imgDetailView, MOMCImageRegionBox regionBox) {
		_init(uiRealm, imgDetailView, regionBox, null);
	}

	public MOMCCropSettingsContainer(MOUIRealm uiRealm, MOMCImageDetailView imgDetailView, MOMCImageRegionBox regionBox, MOMCCropSettingsPanel cropSettingsPanel) {
		_init(uiRealm, imgDetailView, regionBox, cropSettingsPanel);
	}

	////////////////////////////////////////////////////////////////
	//
	// Public Accessors
	//
	////////////////////////////////////////////////////////////////

	public MOUIRealm uiRealm() {
		return _realm;
	}

	public MOMCCropSettingsPanel getCropSettingsPanel() {
		return _formPanel;
	}

	public MOMCImageOverviewPanel getImageOverviewPanel() {
		return _overviewPanel;
	}

	public Component[] getAuxiliaryComponents() {
		// The map holds its keys weakly, so a component dropped elsewhere without
		// removeAuxiliaryComponent can vanish from this array while it may still be a child of
		// this container.
		return (Component[]) _rowByAuxComponent.keySet().toArray(new Component[_rowByAuxComponent.size()]);
	}

	//////////////////////////////////////////////////////////////
	//
	// Public Methods
	//
	/////////////////////////////////////////////////////////////

	/*!
		@method		addAuxiliaryComponent
		@discussion	This method adds the provided component comp relative
				to some other component that is already in this crop
				settings container. If the component is intended to
				be placed below the MOMCCropSettingsPanel then
				relativePosCode should be RELATIVE_TO_CROP_SETTINGS_CODE.
				If it should be placed above the image overview,
				relativePosCode should be RELATIVE_TO_OVERVIEW_CODE.
	*/
	public void addAuxiliaryComponent(Component comp, int relativePosCode) {
		int row;
		Object constraints;

		if (comp == null) return;
		// Any code other than the two public constants is ignored without notice.
		if ((relativePosCode != RELATIVE_TO_OVERVIEW_CODE) &&
			(relativePosCode != RELATIVE_TO_CROP_SETTINGS_CODE)) return;
		if (relativePosCode == RELATIVE_TO_CROP_SETTINGS_CODE) {
			// find a free row between the crop settings panel and
			// the middle of the container
			row = getNextTopAuxRow();
			constraints = getTopAuxComponentConstraintsForRow(row);
			
			if (comp instanceof JComponent) {
				_configureStyleOfAuxComp((JComponent) comp, "panel.cropsettings.auxcomp.toprelative");
			}
		} else {
			// find a free row between the middle of the container
			// and the overview panel
			row = getNextBottomAuxRow();
			constraints = getBottomAuxComponentConstraintsForRow(row);

			if (comp instanceof JComponent) {
				_configureStyleOfAuxComp((JComponent) comp, "panel.cropsettings.auxcomp.bottomrelative");
			}
		}

		// finally add the component
		add(comp, constraints);

		// The row is kept so that later row searches skip it. If the same component is added
		// again, this mapping is replaced, but the earlier add already re-parented it.
		_rowByAuxComponent.put(comp, new Integer(row));
	}

	/*!
		@method		removeAuxiliaryComponent
		@discussion	This method removes an auxiliary component from
				the container.
	*/
	public void removeAuxiliaryComponent(Component comp) {
		if (comp == null) return;
		_rowByAuxComponent.remove(comp);
		remove(comp);
	}

	/*!
		@method		configureStyle
		@discussion	Configures the style of the crop settings
				container.
	*/
	public void configureStyle() {
		try {
			MOStyleManager styleMgr = MOStyleManager.sharedStyleManager();
			MOStyleInterface style;

			style = styleMgr.getStyleForPath("panel.cropsettings.container");
			style.addComponent(this);
		} catch (MOStyleException se) {
			se.printStackTrace();
		}
	}

	//////////////////////////////////////////////////////////////
	//
	// Scrollable
	//
	/////////////////////////////////////////////////////////////

	public Dimension getPreferredScrollableViewportSize() {
		// This goes through the overridden getPreferredSize, so once the container sits in a
		// viewport, the suggested viewport size includes the viewport's current height.
		Dimension retVal = getPreferredSize();

		return retVal;
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		if (orientation == SwingConstants.VERTICAL) {
			return visibleRect.height;
		} else {
			return visibleRect.width;
		}
	}

	public boolean getScrollableTracksViewportHeight() {
		return false;
	}

	public boolean getScrollableTracksViewportWidth() {
		// Tracking the width keeps the content as wide as the viewport. Not tracking the height
		// lets it scroll vertically when taller.
		return true;
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 10;
	}

	//////////////////////////////////////////////////////////////
	//
	// Overridden Methods
	//
	/////////////////////////////////////////////////////////////

	/*!
		@method		getPreferredSize
		@discussion	overridden in order to increase preferredSize
				to the enclosing JViewport's height 
	*/
	public Dimension getPreferredSize() {
		Dimension retVal = super.getPreferredSize();

		// The height is only raised when no explicit preferred size is set. A short form then
		// still fills the viewport, so the spacer pushes the overview to the bottom edge instead
		// of leaving empty space below it.
		if (!isPreferredSizeSet()) {
			Container parent = getParent();

			if (parent instanceof JViewport) {
				int parentHeight = parent.getHeight();

				if (parentHeight > retVal.height) {
					retVal.height = parentHeight;
				}
			}
		}

		return retVal;
	}

	/*!
		@method		requestFocus
		@discussion	forwards the request to the crop settings panel
				if available
	*/
	public void requestFocus() {
		MOMCCropSettingsPanel panel;

		panel = getCropSettingsPanel();
		if (panel != null) {
			panel.requestFocus();
		} else {
			super.requestFocus();
		}
	}

	/****************************
		Only scrolls when the permanent focus owner lies within
		this container.
	****************************/
	public void scrollRectToVisible(Rectangle aRect) {
		Component curFocusOwner;

		curFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		// Scroll requests from children are ignored unless keyboard focus is in this container, so
		// layout or updates elsewhere do not scroll the view. A null focus owner also suppresses
		// scrolling.
		if (isAncestorOf(curFocusOwner)) {
			super.scrollRectToVisible(aRect);
		}
	}

	//////////////////////////////////////////////////////////////
	//
	// Protected Methods
	//
	/////////////////////////////////////////////////////////////

	/*!
		@method		addDefaultComponents
		@discussion	called as part of initialization in order
				to add all default comopnents.
				here it is only used to add a spacer
				component that allows the overview
				being further pushed to the bottom
				of the container.
	*/
	protected void addDefaultComponents() {
		// The spacer is the only component with weighty 1.0, so all extra vertical space goes to
		// the middle row. Top auxiliaries then stay packed under the form and bottom ones stay
		// packed above the overview.
		add(new _SpacerPanel(), getSpacerPanelConstraintsForRow(MIDDLE_ROW));
	}

	/*!
		@method		createCropSettingsPanel
		@discussion	called as part of initialization. Gives
				subclasses a chance to provide their own
				MOMCCropSettingsPanel
	*/
	protected MOMCCropSettingsPanel createCropSettingsPanel() {
		return new MOMCCropSettingsPanel(uiRealm());
	}

	/*!
		@method		createOverviewPanel
		@discusison	called as part of initialization. Gives
				subclasses a chance to provide their own
				MOMCImageOverviewPanel.
	*/
	protected MOMCImageOverviewPanel createOverviewPanel(MOMCImageDetailView detail, MOMCImageRegionBox regionBox) {
		MOMCImageOverviewPanel retVal = new MOMCImageOverviewPanel(detail, regionBox);

		return retVal;
	}

	/*!
		@method		getBottomAuxComponentConstraintsForRow
		@discussion	returns the GridBagContraints object that
				should be used for placing the auxiliary comp
				in the row spefified
	*/
	protected Object getBottomAuxComponentConstraintsForRow(int row) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;		// column 1
		gbc.gridy = row;
		gbc.gridwidth = 1;	// spans 1 column
		gbc.gridheight = 1;	// spans 1 row
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets.top = 0;
		gbc.insets.left = 0;
		gbc.insets.right = 0;
		gbc.insets.bottom = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 1.0d;
		gbc.weighty = 0.0d;	// no growth in y-dir

		return gbc;
	}

	/*!
		@method		getCropSettingsConstraints
		@discussion	returns the GridBagConstraints object for
				use in layouting the crop settings panel
	*/
	protected Object getCropSettingsConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;		// column 1
		gbc.gridy = 0;
		gbc.gridwidth = 1;	// spans 1 column
		gbc.gridheight = 1;	// spans 1 row
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets.top = 0;
		gbc.insets.left = 0;
		gbc.insets.right = 0;
		gbc.insets.bottom = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 1.0d;
		gbc.weighty = 0.0d;	// no growth in y-dir

		return gbc;
	}

	/*!
		@method		getNextBottomAuxRow
		@discussion	returns the index of the next unused row
				above the overview panel.
	*/
	protected int getNextBottomAuxRow() {
		// Starts one row above the overview panel's row and moves upward past the lowest used
		// bottom row. Used rows 98 and 97 give 96. Nothing stops the result from reaching
		// MIDDLE_ROW or below once the bottom slots run out.
		int retVal = MAX_ROWS -2;
		Iterator iter = _rowByAuxComponent.values().iterator();

		while (iter.hasNext()) {
			int curRow = ((Number) iter.next()).intValue();

			// Only rows in the lower half count, so top-relative components never affect the
			// bottom search. Since the map's iteration order is arbitrary, a row freed by removal
			// above the lowest used one is not reused.
			if ((curRow > MIDDLE_ROW) && (curRow <= retVal)) {
				retVal = curRow -1;
			}
		}

		return retVal;
	}

	/*!
		@method		getNextTopAuxRow
		@discussion	returns the index of the next unused row
				below the crop settings panel
	*/
	protected int getNextTopAuxRow() {
		// Row 0 holds the crop settings panel, so top-relative components start at row 1.
		int retVal = 1;
		Iterator iter = _rowByAuxComponent.values().iterator();

		while (iter.hasNext()) {
			int curRow = ((Number) iter.next()).intValue();

			// Mirror of the bottom search: the result is one past the highest used top row. Used
			// rows 1 and 2 give 3; if row 1 is removed, the next one still goes to 3.
			if ((curRow < MIDDLE_ROW) && (curRow >= retVal)) {
				retVal = curRow +1;
			}
		}

		return retVal;
	}

	/*!
		@method		getOverviewPanelConstraints
		@discussion	returns the GridBagConstraints to be used
				in layouting the overview panel.
	*/
	protected Object getOverviewPanelConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;		// column 1
		gbc.gridy = MAX_ROWS-1;	// last row
		gbc.gridwidth = 1;	// spans 1 column
		gbc.gridheight = 1;	// spans 1 row
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets.top = 0;
		gbc.insets.left = 0;
		gbc.insets.right = 0;
		gbc.insets.bottom = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 1.0d;
		gbc.weighty = 0.0d;	// no growth in y-dir

		return gbc;
	}

	/*!
		@method		getSpacerPanelConstraintsForRow
		@discussion	returns the GridBagConstraints to be used in
				placing the spacer pannel in the row specified
	*/
	protected Object getSpacerPanelConstraintsForRow(int row) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;		// column 1
		gbc.gridy = row;
		gbc.gridwidth = 1;	// spans 1 column
		gbc.gridheight = 1;	// spans 1 row
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets.top = 0;
		gbc.insets.left = 0;
		gbc.insets.right = 0;
		gbc.insets.bottom = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 1.0d;
		gbc.weighty = 1.0d;	// takes up all extra space in y-dir

		return gbc;
	}

	/*!
		@method		getTopAuxComponentConstraintsForRow
		@discussion	returns the GridBagConstraints to be used
				in placing the auxiliary component in the
				row specified
	*/
	protected Object getTopAuxComponentConstraintsForRow(int row) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;		// column 1
		gbc.gridy = row;
		gbc.gridwidth = 1;	// spans 1 column
		gbc.gridheight = 1;	// spans 1 row
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets.top = 0;
		gbc.insets.left = 0;
		gbc.insets.right = 0;
		gbc.insets.bottom = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 1.0d;
		gbc.weighty = 0.0d;	// no growth in y-dir

		return gbc;
	}

	/*!
		@method		setFormPanel
		@discussion	convenience method for configuring this
				crop setting container with a special crop settings
				panel
	*/
	protected void setFormPanel(MOMCCropSettingsPanel formPanel) {
		if (_formPanel != formPanel) {
			if (_formPanel != null) {
				remove(_formPanel);
			}

			_formPanel = formPanel;
			if (formPanel != null) {
				add(formPanel, getCropSettingsConstraints());
			}
		}
	}

	/*!
		@method		setOverviewPanel
		@discussion	This can be used to add an MOMCImageOverviewPanel
				or a subclass thereof. The panel is sized to the
				width of the crop settings panel with a height of
				3/4 of that width.
	*/
	protected void setOverviewPanel(MOMCImageOverviewPanel panel) {
		if (panel != _overviewPanel) {
			if (_overviewPanel != null) remove(_overviewPanel);
			_overviewPanel = panel;

			if (panel != null) {
				Dimension	formPrefSize;
				Dimension	prefSize;
				Dimension	formMinSize;
				Dimension	minSize;

				// This requires the form panel to be set first; _init calls setFormPanel before
				// setOverviewPanel. Sizes follow a 4:3 ratio, so a form width of 400 gives
				// 400x300. Integer division truncates, so width 401 gives a height of 300.
				formPrefSize = getCropSettingsPanel().getPreferredSize();
				prefSize = new Dimension(formPrefSize.width, formPrefSize.width * 3 / 4);
				panel.setPreferredSize(prefSize);

				formMinSize = getCropSettingsPanel().getMinimumSize();
				minSize = new Dimension(formMinSize.width, formMinSize.width * 3 / 4);
				panel.setMinimumSize(minSize);
				// Kept out of keyboard focus, which matches the traversal policy ignoring the
				// overview panel.
				panel.setFocusable(false);
				add(_overviewPanel, getOverviewPanelConstraints());
			}
		}
	}

	//////////////////////////////////////////////////////////////
	//
	// Non-Public Nested Classes
	//
	/////////////////////////////////////////////////////////////

	/*!
		@class		_SpacerPanel
		@discussion	We need a way of forcing the overview panel
				to bump up against the bottom of the scrollpane.
				This spacer panel is used for that purpose.
				Unless set explicitly, its minimum and preferred
				size is 0 by 1.
	*/
	private static class _SpacerPanel extends JPanel {
		/**
		 * A null foreground and background make the spacer take its parent's colours unless the
		 * style sets them.
		 */
		public _SpacerPanel() {
			super();
			setOpaque(true);
			setForeground(null);
			setBackground(null);
			setFocusable(false);

			try {
				MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("panel.cropsettings.spacer");
				style.addComponent(this);
			} catch (MOStyleException se) {
				se.printStackTrace();
			}
		}

		public Dimension getMinimumSize() {
			if (!isMinimumSizeSet()) {
				// The default of zero width and one pixel height lets the spacer take up no
				// visible room apart from the extra height it gets from its weight.
				return new Dimension(0,1);
			} else {
				return super.getMinimumSize();
			}
		}

		public Dimension getPreferredSize() {
			if (!isPreferredSizeSet()) {
				return getMinimumSize();
			} else {
				return super.getPreferredSize();
			}
		}
	}

	//////////////////////////////////////////////////////////////
	//
	// Non-Public Methods and Helpers
	//
	/////////////////////////////////////////////////////////////

	private void _init(MOUIRealm uiRealm, MOMCImageDetailView detailView, MOMCImageRegionBox regionBox, MOMCCropSettingsPanel cropSettingsPanel) {
		_realm = uiRealm;

		setOpaque(true);
		setLayout(new GridBagLayout());

		// Make sure tab traversal is restricted to components within
		// this panel.
		setFocusCycleRoot(true);
		setFocusTraversalPolicy(new MOMCCropSettingsFocusTraversalPolicy());

		// create all default components
		if (cropSettingsPanel == null) {
			cropSettingsPanel = createCropSettingsPanel();
		}
		// The form must exist before the overview is created, since the overview's size is derived
		// from it.
		setFormPanel(cropSettingsPanel);
		setOverviewPanel(createOverviewPanel(detailView, regionBox));
		addDefaultComponents();

		configureStyle();
	}

	/*!
		@method		_configureStyleOfAuxComp
		@discussion	configures the given component auxComp with the
				style specified by style path stylePath
	*/
	private void _configureStyleOfAuxComp(JComponent auxComp, String stylePath) {
		try {
			MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath(stylePath);
			style.addComponent(auxComp);
		} catch (MOStyleException se) {
			se.printStackTrace();
		}
	}

	//////////////////////////////////////////////////////////////
	//
	// Member Properties
	//
	/////////////////////////////////////////////////////////////

	private MOMCCropSettingsPanel		_formPanel;
	private MOMCImageOverviewPanel		_overviewPanel;
	private MOUIRealm			_realm;

	private Map				_rowByAuxComponent	= new WeakHashMap();
}
