/*
 * Wraps a native query-date object through a long handle, which is created in the constructor and
 * freed in finalize. An int kind chooses which stored values apply: one date, two dates, or an "in
 * last" unit and value (see the comments on each getter). Dates pass as separate year, month and
 * day ints. Calendar's zero-based months are shifted by one in each direction, so native code sees
 * months 1 to 12. The object can be written to and read from text, and toString returns that text.
 * MOMerQuery takes one of these objects by its handle through addDateFieldParameter.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCDate;

import java.util.Calendar;

class MOMerQueryDate
{
    /**
     * Kind codes for setKind. kNumQueryDateKinds is 11, the count of codes 0 through 10;
     * kDateExcludeInTheLast uses 12, which lies past that count.
     */
    public static final int kDateDontCare = 0;
    public static final int kDateNever = 1;
    public static final int kDateAny = 2;
    public static final int kDateOn = 3;
    public static final int kDateBefore = 4;
    public static final int kDateAfter = 5;
    public static final int kDateBetween = 6;
    public static final int kDateInLast = 7;
    public static final int kDateToday = 8;
    public static final int kDateYesterday = 9;
    public static final int kDateTomorrow = 10;
    public static final int kNumQueryDateKinds = 11;
    public static final int kDateExcludeInTheLast = 12;
    /**
     * Unit codes for setInLast; kNumInLastUnits is 5, the count of codes 0 through 4.
     */
    public static final int kInLastUndefined = 0;
    public static final int kInLastUnitHours = 1;
    public static final int kInLastUnitDays = 2;
    public static final int kInLastUnitMonths = 3;
    public static final int kInLastUnitYears = 4;
    public static final int kNumInLastUnits = 5;

   /**
    * No kind is set on the Java side, so the kind starts as whatever native code gives a new
    * object.
    */
   public MOMerQueryDate()
   {
        _init();
   }


    /**
     * _init must run before setKind, because setKind needs the native handle.
     */
    public MOMerQueryDate(int kind)
    {
        _init();
        setKind(kind);
    }


    public long nativeReference()
    {
        return(_nativeRef);
    }


    public int kind()
    {

        int                 retVal;


        retVal = nativeKind(nativeReference());

        return(retVal);
    }


    public void setKind(int kind)
    {
        nativeSetKind(nativeReference(), kind);
    }


    /**
     * Adds 1 to the Calendar month. For example, Calendar.MARCH is 2 in Java and is sent as month
     * 3.
     */
    public void setOnBeforeAfterDate(Calendar date)
    {
        nativeSetOnBeforeAfterDate(nativeReference(), date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
    }


    // kDateOn and kDateBefore and kDateAfter
    public Calendar getOnBeforeAfterDate()
    {

        Calendar            retVal;
        int[]               year1, month1, day1;

        year1 = new int[1];
        month1 = new int[1];
        day1 = new int[1];

        nativeGetOnBeforeAfterDate(nativeReference(), year1, month1, day1);
        retVal = new MOMCDate(year1[0], month1[0] - 1, day1[0]);

        return(retVal);
    }


    /**
     * Both dates get the same month shift as setOnBeforeAfterDate. They are sent in the order
     * given, with no check that date1 comes before date2.
     */
    public void setBetweenDateRange(Calendar date1, Calendar date2)
    {
        nativeSetBetweenDateRange(nativeReference(), date1.get(Calendar.YEAR), date1.get(Calendar.MONTH) + 1, date1.get(Calendar.DAY_OF_MONTH), date2.get(Calendar.YEAR), date2.get(Calendar.MONTH) + 1, date2.get(Calendar.DAY_OF_MONTH));
    }


    // kDateBetween
    public MOMerDateRange getBetweenDateRange()
    {

        MOMerDateRange      retVal;
        Calendar            date1, date2;
        int[]               year1, month1, day1;
        int[]               year2, month2, day2;

        year1 = new int[1];
        month1 = new int[1];
        day1 = new int[1];
        year2 = new int[1];
        month2 = new int[1];
        day2 = new int[1];

        nativeGetBetweenDateRange(nativeReference(), year1, month1, day1, year2, month2, day2);
        date1 = new MOMCDate(year1[0], month1[0] - 1, day1[0]);
        date2 = new MOMCDate(year2[0], month2[0] - 1, day2[0]);
        retVal = new MOMerDateRange(date1, date2);

        return(retVal);
    }


    /**
     * Stores the unit code and the count as given; getInLastUnit and getInLastValue read them
     * back.
     */
    public void setInLast(int unit, int value)
    {
        nativeSetInLast(nativeReference(), unit, value);
    }


    // kDateInLast
    public int getInLastUnit()
    {
        return (nativeGetInLastUnit(nativeReference()));
    }


    // kDateInLast
    public int getInLastValue()
    {
        return (nativeGetInLastValue(nativeReference()));
    }


    /**
     * Validity is decided by native code from the stored kind and values.
     */
    public boolean isValid()
    {
        return (nativeIsValid(nativeReference()));
    }


    /**
     * The 256 capacity is only a starting size for the buffer that native code fills.
     */
    public String getAsText()
    {

        StringBuffer            buff;


        buff = new StringBuffer (256);

        nativeGetAsText(nativeReference(), buff);

        return (buff.toString());
    }


    public void setFromText(String text)
    {
        nativeSetFromText(nativeReference(), text);
    }


    /**
     * Uses the native text form, so printing the object calls into native code.
     */
    public String toString()
    {
        return (getAsText());
    }


    private native int nativeKind(long nativeRef);
    private native void nativeSetKind(long nativeRef, int kind);

    private native void nativeSetOnBeforeAfterDate(long nativeRef, int year, int month, int day);
    private native void nativeGetOnBeforeAfterDate(long nativeRef, int[] year, int[] month, int[] day);
    private native void nativeSetBetweenDateRange(long nativeRef, int year1, int month1, int day1, int year2, int month2, int day2);
    private native void nativeGetBetweenDateRange(long nativeRef, int[] year1, int[] month1, int[] day1, int[] year2, int[] month2, int[] day2);
    private native void nativeSetInLast(long nativeRef, int unit, int value);
    private native int nativeGetInLastUnit(long nativeRef);
    private native int nativeGetInLastValue(long nativeRef);

    private native boolean nativeIsValid(long nativeRef);
    private native void nativeSetFromText(long nativeRef, String text);
    private native void nativeGetAsText(long nativeRef, StringBuffer buffer);

    private native long newNativeReference();
    private native void deleteNativeReference(long nativeRef);

    /**
     * Frees the native date when the object is garbage collected. Any MOMerQuery that was given
     * this handle is not updated by this.
     */
    protected void finalize() throws Throwable
    {
        deleteNativeReference(_nativeRef);
        _nativeRef = 0;

        super.finalize();
    }


    private void _init()
    {
        _nativeRef = newNativeReference();
    }


    private long            _nativeRef;


    // Load the MOMerlinCoreJni library
    static
    {
        // Runs once, when the class loads, so the native methods resolve before _init calls
        // newNativeReference.
        System.loadLibrary("MOMerlinCoreJni");
    }
}
