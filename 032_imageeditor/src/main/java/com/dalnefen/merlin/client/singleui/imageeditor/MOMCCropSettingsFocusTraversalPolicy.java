package com.dalnefen.merlin.client.singleui.imageeditor;

import com.dalnefen.app.MOFocusTraversalPolicy;
import com.dalnefen.merlin.client.imagetools.MOMCImageOverviewPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

/**
 * This FocusTraversalPolicy implementation is used for traversing
 * the focus in the (top-level) MOMCCropSettingsContainer
 **/
public class MOMCCropSettingsFocusTraversalPolicy extends MOFocusTraversalPolicy {
	public MOMCCropSettingsFocusTraversalPolicy() {
		super();
		_init();
	}

	public Component getComponentAfter(Container focusCycleRoot, Component child) {
		Component retVal;

		// If the next component is a non-focusable combo box or part of one, one more step is
		// taken from it. Only a single skip is made, so two such boxes in a row are not both
		// skipped.
		retVal = super.getComponentAfter(focusCycleRoot, child);

		if (isUnfocussableComboBox(retVal)) {
			child = retVal;
			retVal = super.getComponentAfter(focusCycleRoot, child);
		}

		// When the step would leave the current top-level panel, the target is replaced by the
		// first focusable component of the next panel in on-screen order. This makes traversal
		// follow vertical layout rather than the order in which components were added.
		if (didChangeTopLevelCropSettingsPanel(focusCycleRoot, child, retVal)) {
			retVal = getComponentWithinCropSettingsPanelToFocusInDirection((MOMCCropSettingsContainer) focusCycleRoot, child, +1);
		}

		return retVal;
	}

	public Component getComponentBefore(Container focusCycleRoot, Component child) {
		Component retVal;

		retVal = super.getComponentBefore(focusCycleRoot, child);
		if (isUnfocussableComboBox(retVal)) {
			child = retVal;
			retVal = super.getComponentBefore(focusCycleRoot, child);
		}

		if (didChangeTopLevelCropSettingsPanel(focusCycleRoot, child, retVal)) {
			retVal = getComponentWithinCropSettingsPanelToFocusInDirection((MOMCCropSettingsContainer) focusCycleRoot, child, -1);
		}

		return retVal;
	}

	public Component getDefaultComponent(Container focusCycleRoot) {
		Component retVal;

		retVal = super.getDefaultComponent(focusCycleRoot);

		return retVal;
	}

	public Component getFirstComponent(Container focusCycleRoot) {
		Component retVal;

		retVal = super.getFirstComponent(focusCycleRoot);

		return retVal;
	}

	public Component getInitialComponent(Window window) {
		Component retVal;

		retVal = super.getInitialComponent(window);

		return retVal;
	}

	public Component getLastComponent(Container focusCycleRoot) {
		Component retVal;

		retVal = super.getLastComponent(focusCycleRoot);

		return retVal;
	}

	////////////////////////////////////////
	//
	// Protected Instance Methods
	//
	///////////////////////////////////////

	/*!
		@method		canFocusComponent
		@discussion	we only want enabled and focussable components to
				get the focus.
	*/
	protected boolean canFocusComponent(Component component) {
		return component.isFocusable() && component.isEnabled();
	}

	/*!
		@method		canProvideFocusableComponents
		@discussion	The overview panel is not used in determining
				focussable components, since focus traversal
				does not happen within it.
	*/
	protected boolean canProvideFocusableComponents(Component comp) {
		return ((comp != null) && !(comp instanceof MOMCImageOverviewPanel));
	}

	/*!
		@method		didChangeTopLevelCropSettingsPanel
		@discussion	This method gets invoked from getComponentAfter()
				and getComponentBefore() in order to determine if
				changing from curFocussed to nextFocussed causes
				the change of the current top level crop settings
				panel in focusCycleRoot.
	*/
	protected boolean didChangeTopLevelCropSettingsPanel(Container focusCycleRoot, Component curFocussed, Component nextFocussed) {
		// The cast assumes this policy is installed only on a MOMCCropSettingsContainer; any other
		// root throws ClassCastException.
		MOMCCropSettingsContainer	cropSettingsContainer = (MOMCCropSettingsContainer) focusCycleRoot;
		Component			curTopLevel;
		Component			nextTopLevel;

		curTopLevel = getTopLevelCropSettingsPanelForChild(cropSettingsContainer, curFocussed);
		nextTopLevel = getTopLevelCropSettingsPanelForChild(cropSettingsContainer, nextFocussed);

		// Comparison is by identity. A null on both sides, such as two components outside any
		// top-level panel, counts as no change.
		return (curTopLevel != nextTopLevel);
	}

	/*!
		@method		getComponentWithinCropSettingsPanelToFocusInDirection
		@discussion	returns the first or last focussable component
				withtin the toplevel crop settings panel right
				in front/behind the top level crop settings
				panel that provides relativeToChild
	*/
	protected Component getComponentWithinCropSettingsPanelToFocusInDirection(MOMCCropSettingsContainer cropSettingsContainer, Component relativeToChild, int inDirection) {
		Component retVal				= null;
		Component orgSettingsPanel;
		Component curSettingsPanel;

		orgSettingsPanel = curSettingsPanel = getTopLevelCropSettingsPanelForChild(cropSettingsContainer, relativeToChild);
		// Walks the top-level panels cyclically from the starting one until a panel with a
		// focusable component is found. The loop stops once it gets back to the start. A null
		// panel (child outside this container) ends it after one step with null.
		do {
			Component nextContainer;

			nextContainer = getTopLevelCropSettingsPanelInDirection(cropSettingsContainer, curSettingsPanel, inDirection);
			if (nextContainer != null) {
				if (inDirection >= 0)
					retVal = getFirstFocusableComponent(nextContainer);
				else
					retVal = getLastFocusableComponent(nextContainer);
				if (retVal != null) return retVal;
			}
			curSettingsPanel = nextContainer;
		} while (curSettingsPanel != orgSettingsPanel);

		return retVal;
	}

	/**
	 * Returns the top level crop settings panel within panelContainer that
	 * contains child.
	 *
	 * @param panelContainer the MOMCCropSettingsContainer in where to search
	 * @param child the component to find.
	 * @return the top level crop settings panel that contains child, or
	 *  null if non can be found or if child is null.
	 **/
	protected Component getTopLevelCropSettingsPanelForChild(MOMCCropSettingsContainer panelContainer, Component child) {
		Component retVal;

		if ((panelContainer == null) || (child == null)) return null;
		retVal = null;
		do {
			Container parent;

			parent = child.getParent();
			if (parent == panelContainer) {
				retVal = child;
				break;
			} else {
				child = parent;
			}
		} while (child != null);

		return retVal;
	}

	/*!
		@method		getTopLevelCropSettingsPanelInDirection
		@discussion	returns the crop settings panel right before or
				right behind the relativeToPanel if direction is 
				negative or positive (respectively) in
				the panelContainer
	*/
	protected Component getTopLevelCropSettingsPanelInDirection(MOMCCropSettingsContainer panelContainer, Component relativeToPanel, int inDirection) {
		Component[]	panels;

		panels = panelContainer.getComponents();
		List ordered = new ArrayList(panels.length);
		/* make sure that the panels list is ordered from top to bottom 
		   (i.e. Y-coordinate of panels grows as we move along the list) */
		for (int i = 0; i < panels.length; i++) {
			Component addPanel = panels[i];
			int orderedSize = ordered.size();

			for (int j = 0; j < orderedSize; j++) {
				Component curPanel = (Component) ordered.get(j);

				if (addPanel.getY() < curPanel.getY()) {
					ordered.add(j, addPanel);
					break;
				}
			}
			if (orderedSize == ordered.size()) {
				ordered.add(addPanel);
			}
		}
		List line = ordered;

		int foundIndex = line.indexOf(relativeToPanel);
		if (foundIndex >= 0) {
			int nextPanelIndex = foundIndex +inDirection;

			// The index wraps at both ends, so going forward from the bottom panel leads to the
			// top one and back again.
			if (nextPanelIndex < 0) {
				return (Component) line.get(line.size() -1);
			} else if (nextPanelIndex >= line.size()) {
				return (Component) line.get(0);
			} else {
				return (Component) line.get(nextPanelIndex);
			}
		} else {
			return null;
		}
	}

	/*!
		@method		isUnfocussableComboBox
		@discussion	returns true if comp, or its parent, is a combo
				box that is not focussable. Such a component is
				skipped during focus traversal.
	*/
	protected boolean isUnfocussableComboBox(Component comp) {
		if ((comp instanceof JComboBox) && !comp.isFocusable()) {
			return true;
		} else {
			// The check looks only one level up, which covers the editor or button inside a combo
			// box. Components nested deeper are not detected, and a null comp throws here.
			comp = comp.getParent();
			if ((comp instanceof JComboBox) && !comp.isFocusable()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns true if the component comp is a top-level crop settings
	 * panel in focusCycleRoot. A panel is a top level crop setting
	 * panel if it is a component within an MOMCCropSettingsContainer
	 * at the very top-level of the MOMCCropSettingsContainer.
	 **/
	protected boolean isTopLevelCropSettingsPanel(Container focusCycleRoot, Component comp) {
		if ((focusCycleRoot instanceof MOMCCropSettingsContainer) && (comp.getParent() == focusCycleRoot))
			return true;
		else
			return false;
	}

	private void _init() {
	}
}
