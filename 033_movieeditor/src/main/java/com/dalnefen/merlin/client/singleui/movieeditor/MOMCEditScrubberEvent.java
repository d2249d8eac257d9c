package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.merlin.core.MOMCTimeCodeInterface;

import java.awt.Point;
import java.util.EventObject;

/** Event that describes a time or time range on the scrubber. */
public class MOMCEditScrubberEvent
        extends EventObject
{
    /** Various possible event types. */
    public static final int NEW_EDIT_REQUESTED = 1;
    /**
     * These IDs match the methods of MOMCEditScrubberListenerInterface.
     */
    public static final int TIME_RANGE_SPECIFICATION_ENDED = 2;
    public static final int TIME_RANGE_SPECIFICATION_STARTED = 3;
    public static final int TIME_RANGE_SPECIFICATION_IN_PROGRESS = 4;
    public static final int SELECT_EDIT = 5;
    public static final int ANNOTATE_EDIT = 6;


    /** Creates and inits object with given data. */
    public MOMCEditScrubberEvent(Object sourceObj, int eventID,
                                  Point loc, MOMCTimeCodeInterface time)
    {
        // With a single time, the start and end are both set to that time.
        super(sourceObj);

        /* Do init. */
        _init(eventID, loc, time, time);
    }

    /** Creates and inits object with given data. */
    public MOMCEditScrubberEvent(Object sourceObj, int eventID,
                                  Point loc, MOMCTimeCodeInterface startTime,
                                  MOMCTimeCodeInterface endTime)
    {
        super(sourceObj);

        /* Do init. */
        _init(eventID, loc, startTime, endTime);
    }

// Accessors
    /** Returns scrubber overlay panel that source is. */
    public MOMCEditScrubberOverlayPanel getScrubberOverlayPanel()
    {
        // Throws ClassCastException if the event source is not a scrubber overlay panel.
        return (MOMCEditScrubberOverlayPanel)getSource();
    }

    /** Returns event ID for object. */
    public int getID()
    {
        return _eventID;
    }

    /** Returns a copy of the point at which the event occurred, or null. */
    public Point getPoint()
    {
        if (_location != null) {
            return new Point(_location);
        }
        return null;
    }

    /** Returns time that event occurred at, or start time if time range. */
    public MOMCTimeCodeInterface getTime()
    {
        return _time;
    }

    /** Returns end time for the event.*/
    public MOMCTimeCodeInterface getEndTime()
    {
        // Falls back to the start time when no end time was given, so a single-time event reports
        // the same start and end.
        if (_endTime != null) {
            return _endTime;
        }
        return _time;
    }


// Class variables
    private MOMCTimeCodeInterface _endTime;
    private int _eventID;
    private Point _location;
    private MOMCTimeCodeInterface _time;

// "Private" methods

    /** Initializes object with given data. */
    private void _init(int eventID, Point loc, MOMCTimeCodeInterface time,
                       MOMCTimeCodeInterface endTime)
    {
        _eventID = eventID;
        _time = time;
        _endTime = endTime;
        if (loc != null) {
            // A copy is stored, so later changes to the caller's point do not affect the event.
            _location = new Point(loc);
        }
    }
}
