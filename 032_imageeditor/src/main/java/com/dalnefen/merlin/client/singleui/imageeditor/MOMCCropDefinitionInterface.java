/*
 * Describes a crop definition that reports changes through property change listeners and can save
 * and restore its state for undo through StateEditable.
 */
package com.dalnefen.merlin.client.singleui.imageeditor;

import java.beans.PropertyChangeListener;

import javax.swing.undo.StateEditable;

public interface MOMCCropDefinitionInterface extends StateEditable {
	public static final String ADJUSTED_TEMPLATE_PROPERTY = "adjustedTemplate";

	public void addPropertyChangeListener(PropertyChangeListener listener);

	public void removePropertyChangeListener(PropertyChangeListener listener);

}
