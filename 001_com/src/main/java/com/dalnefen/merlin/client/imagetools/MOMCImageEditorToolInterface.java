package com.dalnefen.merlin.client.imagetools;

import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.KeyStroke;

/**
 * This interface is used for all MOMCImageEditorTools (which will be
 * UI components).
 *
 * @see javax.swing.AbstractButton
 */
public interface MOMCImageEditorToolInterface
{
    //
    // MOMCIMAGEEDITORTOOLINTERFACE METHODS
    //
    /**
     * Returns the toolbar button associated with this tool, or null if
     * there is none.
     */
    public AbstractButton getToolbarButton();

    /**
     * Returns the keystroke that can be used to permanently activate this
     * tool, or null if there is none.
     */
    public KeyStroke getActivationKeystroke();

    /**
     * Returns the keystroke that can be used to activate this tool ONLY while the
     * key is down.
     */
    public KeyStroke getTemporaryActivationKeystroke();

    /**
     * Returns the position within the tools toolbar, where this tool should
     * appear.
     */
    public int getToolbarButtonPosition();

    /**
     * Returns true if this tool is enabled.
     */
    public boolean isEnabled();

    /**
     * Returns true if this tool is exclusive.
     */
    public boolean isExclusive();

    /**
     * Returns true if this tool is active.
     * <p>
     * @see #setActive
     * @see #isActivationStateTemporary
     */
    public boolean isActive();

    /**
     * Returns true if the activated state is being set only while the
     * temporaryActivationKey is pressed.
     *
     * @see #isActive
     * @see #isExclusive
     */
    public boolean isActivationStateTemporary();

    /**
     * Requests that this tool activate or deactivate itself.
     * <p>
     * @param active - The new active state of the tool.
     * @param temporaryAction - Whether the change of state is temporary.
     * @see #isExclusive
     * @see #isActivationStateTemporary
     */
    public void setActive(boolean active, boolean temporaryAction);

    /**
     * Registers the PropertyChangeListener p.
     */
    public void addPropertyChangeListener(PropertyChangeListener p);

    /**
     * Removes the PropertyChangeListener p.
     */
    public void removePropertyChangeListener(PropertyChangeListener p);

    //
    // CONSTANTS
    //
    /**
     * Property for tracking changes to the enabled state of this tool.
     */
    public static final String ENABLED_PROPERTY = "enabled";
}
