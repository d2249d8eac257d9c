package com.dalnefen.merlin.client.singleui.movieeditor;

/** Interface that accepts messages from scrubber. */
public interface MOMCEditScrubberListenerInterface
{
    /** Called when a new edit is requested at the time described by the event. */
    public void newEditRequested(MOMCEditScrubberEvent e);
    
    /** Called when specification of a time range on the scrubber starts. The
    *   start and end times are retrieved from the event.
    */
    public void timeRangeSpecificationStarted(MOMCEditScrubberEvent e);

    /**
     * Called when the time range specification ends, with the final start and end times.
     */
    public void timeRangeSpecificationEnded(MOMCEditScrubberEvent e);
    
    /**
     * Called repeatedly while the range is being dragged out.
     */
    public void timeRangeSpecificationInProgress(MOMCEditScrubberEvent e);
    
    /** Called by scrubber panel when an edit requests selection. */
    public void selectEdit(MOMCEditScrubberEvent e);
    
    /** Called when a request to annotate an edit comes in. */
    public void annotateEdit(MOMCEditScrubberEvent e);
}
