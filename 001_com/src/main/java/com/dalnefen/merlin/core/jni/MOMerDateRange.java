package com.dalnefen.merlin.core.jni;

import java.util.Calendar;

/**
 * The two days of a native "between" date condition (MOMerQueryDate.kDateBetween), as read back
 * by MOMerQueryDate.getBetweenDateRange; both days belong to the range.
 */
class MOMerDateRange
{
    public MOMerDateRange(Calendar startDate, Calendar endDate)
    {
        // The calendars are kept as given, not copied, so changing one afterwards changes the
        // range.
        _init(startDate, endDate);
    }

    public Calendar startDate()
    {
        return _startDate;
    }

    public Calendar endDate()
    {
        return _endDate;
    }

    public String toString()
    {
        return "[" + _startDate + ", " + _endDate + "]";
    }

    private void _init(Calendar startDate, Calendar endDate)
    {
        _startDate = startDate;
        _endDate = endDate;
    }

    private Calendar        _startDate;
    private Calendar        _endDate;
}
