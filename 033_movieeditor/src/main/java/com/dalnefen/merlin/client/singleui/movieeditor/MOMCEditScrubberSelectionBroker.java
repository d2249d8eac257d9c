package com.dalnefen.merlin.client.singleui.movieeditor;

/**
 * MOMCEditVideoScrubberContainer selection authority.
 */
public class MOMCEditScrubberSelectionBroker {
    /** Interface for selectable things. */
    public interface ScrubberSelectableInterface {
        /**
         * Get the scrubber overlay panel.
         */
        MOMCEditScrubberOverlayPanel getScrubberOverlayPanel();
 
        /** Get the selected scrubber container. */
        MOMCEditVideoScrubberContainer getSelectedScrubberContainer();
 
        /** Set the selected scrubber container. */
        void setSelectedScrubberContainer(MOMCEditVideoScrubberContainer newContainer);
 
        /** Is the edit panel visible? */
        boolean isEditPanelVisible();
 
        /** Show the edit panel? */
        void setEditPanelVisible(boolean doVisible);
    }
 
    public MOMCEditScrubberSelectionBroker() {
        super();
        _init();
    }
 
    /**
     * Get the last requested ScrubberSelectableInterface.
     *
     * @return ScrubberSelectableInterface, if any, or null.
     */
    public ScrubberSelectableInterface getActiveScrubberSelectable() {
        return _currentSelectable;
    }
 
    /**
     * Request selection of the container specified.
     *
     * @param selectable ScrubberSelectableInterface.
     * @param vsc The MOMCEditVideoScrubberContainer to select.
     */
    public void requestSelection(ScrubberSelectableInterface selectable,
                                 MOMCEditVideoScrubberContainer vsc) {
        requestSelection(selectable, vsc, false);
    }
 
    /**
     * Request selection of the container specified.
     *
     * @param selectable ScrubberSelectableInterface.
     * @param vsc The MOMCEditVideoScrubberContainer to select.
     * @param showEditPanel Does the component want to show the edit panel?
     */
    public void requestSelection(ScrubberSelectableInterface selectable,
                                 MOMCEditVideoScrubberContainer vsc,
                                 boolean showEditPanel) {
        // A repeat request from the active selectable updates its container; a null container
        // sends focus back to its overlay panel.
        if (selectable == _currentSelectable) {
            if (selectable.getSelectedScrubberContainer() != vsc) {
                selectable.setSelectedScrubberContainer(vsc);
            }
            if (vsc == null) {
                selectable.getScrubberOverlayPanel().requestFocus();
            }
        } else if (vsc != null) {
            if (_currentSelectable != null) {
                _currentSelectable.setSelectedScrubberContainer(null);
            }
            _currentSelectable = selectable;
            if (selectable != null) {
                selectable.setSelectedScrubberContainer(vsc);
            }
        }
        // With a null container the edit panel visibility is left alone.
        if (vsc != null) {
            selectable.setEditPanelVisible(showEditPanel);
        }
    }
 
    private void _init() {
    }
 
    private ScrubberSelectableInterface _currentSelectable;
}
