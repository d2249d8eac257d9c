package com.dalnefen.merlin.client.outputui;

import com.dalnefen.merlin.client.outputui.production.MOMCProductionDataFieldResources;
import com.dalnefen.merlin.client.views.MOMCRoundedCornerAccentPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * Abstract defination for display of view-specific output fields above the
 * PDF fields in the production panel.
 **/
public abstract class MOMCAbstractProductionTargetFieldsPanel
                                   extends MOMCRoundedCornerAccentPanel {

    /**
     * Default constructor.
     */
    public MOMCAbstractProductionTargetFieldsPanel() {
        super();
        _init();
    }

    /**
     * Returns an array of production data field resources defining the
     * user interface for the parameters and receiving user configuration. 
     * Subclasses must implement. Elements can be replaced via
     * 'setParameterFieldResources'.
     * @see setParameterFieldResources()
     * @return The field resources.
     */
    public abstract MOMCProductionDataFieldResources[] getParameterFieldResources();

    /**
     * Sets the field resources.
     * @param fieldResources The field resources - null can be used to clear
     *          the parameter fields.
     */
    public abstract void setParameterFieldResources(MOMCProductionDataFieldResources[] fieldResources);

    /**
     * Overridden to ensure height is not resized in container.
     * @return The minimum size, but with height same as preferred.
     * @see getPreferredSize()
     * @see getMinimumSize()
     */
    @Override
    public Dimension getMinimumSize() {
        Dimension retVal = super.getMinimumSize();
        // A minimum size set explicitly wins. Otherwise the minimum height equals the preferred
        // height, so layouts cannot shrink the panel vertically.
        if (!isMinimumSizeSet()) {
            Dimension prefSize = getPreferredSize();
            retVal.height = prefSize.height;
        }
        return retVal;
    }

    // INTERNAL METHODS
    private void _init() {
        setLayout(new BorderLayout());
        // The panel itself never takes focus, so focus passes to its fields.
        setFocusable(false);
    }
}
