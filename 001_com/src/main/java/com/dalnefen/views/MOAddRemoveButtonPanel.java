package com.dalnefen.views;

import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import javax.swing.AbstractButton;

/**
 * <p>
 * Title: MOAddRemoveButtonPanel
 * </p>
 * <p>
 * Description: A subclass of MOButtonPanel that has support for add and remove
 * buttons.
 * </p>
 * 
 */
public class MOAddRemoveButtonPanel extends MOButtonPanel {
    /**
     * Constructor.
     */
    public MOAddRemoveButtonPanel() {
        super();
        _init();
    }

    /**
     * The default add button, a MOIconButton with the "add" icon.
     * 
     * @return The default add MOIconButton
     */
    public AbstractButton getAddButton() {
        // Created lazily once, so _init and later callers share the same button.
        if (_addButton == null) {
            _addButton = createIconButton(
                    "/com/dalnefen/views/DarkAddIcon",
                    "button.iconbutton.add");
        }
        return _addButton;
    }

    /**
     * The default remove button, a MOIconButton with the "remove" icon.
     * 
     * @return The default remove MOIconButton
     */
    public AbstractButton getRemoveButton() {
        if (_removeButton == null) {
            _removeButton = createIconButton(
                    "/com/dalnefen/views/DarkRemoveIcon",
                    "button.iconbutton.remove");
        }
        return _removeButton;
    }

    /**
     * Creates an icon-based button with the icon path prefix and default style
     * system path. Can be overridden to provide custom buttons.
     * 
     * @param defaultIconPath
     *            The icon resource path without the png suffix. It must be a
     *            common prefix to all of the various icons that might be used
     *            in a qualified button.
     * @param styleSystemPath
     *            The style system icon path
     * @return An icon-based AbstractButton (generally a MOIconButton)
     */
    protected AbstractButton createIconButton(String defaultIconPath,
    		String styleSystemPath) {
        MOIconButton iconButton = new MOIconButton();
        // The icons are resolved relative to this class, using the prefix plus the png type.
        iconButton.loadIconsForResourcePrefixAndType(defaultIconPath, "png",
                MOAddRemoveButtonPanel.class);
        try {
            MOStyleInterface style = MOStyleManager.sharedStyleManager()
                    .getStyleForPath(styleSystemPath);
            style.addComponent(iconButton);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }
        return iconButton;
    }

    // PRIVATE TO IMPLEMENT
    private void _init() {
        // Add comes first and remove second as the leading-edge buttons. The getters also force
        // both to be created during construction.
        AbstractButton[] buttons = { this.getAddButton(), this.getRemoveButton() };
        this.setLeadingEdgeButtons(buttons);
    }

    private AbstractButton _addButton;

    private AbstractButton _removeButton;
}
