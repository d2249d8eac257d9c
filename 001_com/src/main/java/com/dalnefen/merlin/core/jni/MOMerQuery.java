/*
 * Wraps a native query object held through a long handle. The handle is created in the
 * constructor, freed in finalize, and passed to every native call. Callers build a query by
 * setting text, sort, subject date, flags, object-type filters, and field and keyword parameters,
 * then run it against a server with submit, which returns a recordset, or with count. Native
 * errors come back as a nonzero int code plus a message in a StringBuffer, and are rethrown as
 * MOMCQueryException. Other native-backed objects (select set, type filter, query date, server,
 * recordset) are passed by their own handles, never as Java objects. The static block loads the
 * native library before any native method can run.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCQueryException;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

class MOMerQuery implements MOMerConstants
{

    public static final int   kUndefined             = 0;
    public static final int   kYes                   = 1;
    public static final int   kNo                    = 2;

    public static final int   kEquals                = 0;
    public static final int   kBetween               = 1;
    public static final int   kLessThan              = 2;
    public static final int   kLessThanOrEquals      = 3;
    public static final int   kGreaterThanOrEquals   = 4;
    public static final int   kGreaterThan           = 5;



    public MOMerQuery()
    {
        _init();
    }


    /**
     * Calls this() first so the native handle exists before setTextSearch uses it.
     */
    public MOMerQuery(String search)
    {
        this();
        setTextSearch(search);
    }


    public long nativeReference()
    {
        return(_nativeRef);
    }


    public int sortDirection()
    {
        return(nativeGetSortDirection(nativeReference()));
    }


    /**
     * Takes the plain int code and hands it to native code unchanged; nothing is checked on the
     * Java side.
     */
    public void setSortDirection(int dirCode)
    {
        nativeSetSortDirection(nativeReference(), dirCode);
    }


    public String sortField()
    {
        return(nativeGetSortField(nativeReference()));
    }


    public void setSortField(String field)
    {
        nativeSetSortField(nativeReference(), field);
    }



    public String textSearch()
    {
        return(nativeGetTextSearch(nativeReference()));
    }


    public void setTextSearch(String search)
    {
        nativeSetTextSearch(nativeReference(), search);
    }


    /**
     * A null argument is sent as interpretation 0 with two empty date strings. Otherwise the three
     * fields of subDate are forwarded as they are.
     */
    public void setSubjectDate(MOMerSubjectDate subDate)
    {

        int                         dateInterp;
        String                      date1Str, date2Str;

        dateInterp = 0;
        date1Str = date2Str ="";

        if(subDate != null)
        {
            dateInterp = subDate.dateInterp;
            date1Str = subDate.date1;
            date2Str = subDate.date2;
        }

        nativeSetSubjectDate(nativeReference(), dateInterp, date1Str, date2Str);
    }


    /**
     * Native code fills a three-slot array: slot 0 holds a Number with the interpretation, and
     * slots 1 and 2 hold the two dates, each turned into a String by toString. When the native
     * call returns false, the result is null.
     */
    public MOMerSubjectDate getSubjectDate()
    {

        MOMerSubjectDate            retVal;
        Object[]                    outSubDateElements;

        outSubDateElements = new Object[3];

        if(nativeGetSubjectDate(nativeReference(), outSubDateElements))
        {
            retVal = new MOMerSubjectDate();

            retVal.dateInterp = ((Number) outSubDateElements[0]).intValue();
            retVal.date1 = outSubDateElements[1].toString();
            retVal.date2 = outSubDateElements[2].toString();
        }
        else
        {
            retVal = null;
        }

        return(retVal);
    }


    public boolean useThesaurus()
    {
        return(nativeUseThesaurus(nativeReference()));
    }


    public void setUseThesaurus(boolean shouldUseFlag)
    {
        nativeSetUseThesaurus(nativeReference(), shouldUseFlag);
    }


    public boolean rootSearch()
    {
        return(nativeRootSearch(nativeReference()));
    }


    public void setRootSearch(boolean shouldUseFlag)
    {
        nativeSetRootSearch(nativeReference(), shouldUseFlag);
    }


    public boolean trashSearch()
    {
        return(nativeTrashSearch(nativeReference()));
    }


    public void setTrashSearch(boolean trashFlag)
    {
        nativeSetTrashSearch(nativeReference(), trashFlag);
    }


    /**
     * Stores the id in the native query; moreLikeThisId reads it back from there.
     */
    public void setMoreLikeThisId(long cimageid)
    {
        nativeSetMoreLikeThisId(nativeReference(), cimageid);
    }


    public long moreLikeThisId()
    {
        return(nativeMoreLikeThisId(nativeReference()));
    }


    /**
     * Passes only the select set's handle, so the native query reads the ids from that native set.
     * The argument must not be null, because nativeReference is called on it.
     */
    public void setSearchIdList(MOMerSelectSet idSet)
    {
        nativeSetSearchIdList(nativeReference(), idSet.nativeReference());
    }

    // returns null if no embedded ID list
    public MOMerSelectSet getSearchIdList()
    {
        // A fresh, empty select set is created and native code copies the embedded ids into it. An
        // embedded list that is empty therefore also returns null.
        MOMerSelectSet      idSet;

        idSet = new MOMerSelectSet();

        nativeGetSearchIdList(nativeReference(), idSet.nativeReference());

        if (idSet.size() == 0L) {
            return null;
        } else {
            return idSet;
       }
    }

    public void addObjectTypeFilter(MOMerSearchTypeFilter filter)
    {
        nativeAddObjectTypeFilter(nativeReference(), filter.nativeReference());
    }


    public void removeObjectTypeFilter(MOMerSearchTypeFilter filter)
    {
        nativeRemoveObjectTypeFilter(nativeReference(), filter.nativeReference());
    }


    /**
     * The filters array is built by native code; it is not a list held in Java.
     */
    public MOMerSearchTypeFilter[] getObjectTypeFilters()
    {
        return(nativeGetObjectTypeFilters(nativeReference()));
    }


    public boolean isSearchingAllObjectTypes()
    {
        return(nativeSearchingAllTypes(nativeReference()));
    }


    /**
     * True when at least one object-type filter has the kQualifierIsOfType qualifier.
     */
    public boolean hasInclusiveSearchQualifiers()
    {

        boolean                         retVal;


        retVal = false;
        MOMerSearchTypeFilter filters[] = getObjectTypeFilters();
        // The !retVal test stops the loop at the first inclusive filter. With no filters, the loop
        // body never runs and the result is false.
        for(int i = 0; !retVal && i < filters.length; ++i)
        {
            // kQualifierIsOfType marks an inclusive type filter
            if(filters[i].getQualifier() == MOMerSearchTypeFilter.kQualifierIsOfType)
            {
                retVal = true;
            }
        }

        return(retVal);
    }


    public boolean isProductionSearch()
    {

        return(nativeIsProductionSearch(nativeReference()));
    }


    public void setProductionSearch(boolean productionSearchFlag)
    {
        nativeSetProductionSearch(nativeReference(), productionSearchFlag);
    }


    public int getProductionOutputDaysFilter()
    {
        return (nativeGetProductionOutputDaysFilter(nativeReference()));
    }


    /**
     * The flag and the day count go to native code together in one call.
     * getProductionOutputDaysFilter returns only the day value.
     */
    public void setProductionOutputDaysFilter(boolean shouldFilterFlag, int inDays)
    {
        nativeSetProductionOutputDaysFilter(nativeReference(), shouldFilterFlag, inDays);
    }


    /**
     * Each add method forwards the field name and value to the native query; none of them keeps a
     * Java-side copy.
     */
    public void addFieldParameter(String field, String val)
    {
        nativeAddFieldParameter(nativeReference(), field, val);
    }


    public void addKeywordParameter(String keyword)
    {
        nativeAddKeywordParameter(nativeReference(), keyword);
    }


    public void addThreeStateFieldParameter(String field, int threeState)
    {
        nativeAddThreeStateFieldParameter(nativeReference(), field, threeState);
    }

    public void addDateFieldParameter(String field, MOMerQueryDate queryDate)
    {
        nativeAddDateFieldParameter(nativeReference(), field, queryDate.nativeReference());
    }


    /**
     * The two values and the operator code are forwarded together, so one call describes the whole
     * numeric condition on the field.
     */
    public void addNumericFieldParameter(String field, int inVal1, int inVal2, int inOp)
    {
        nativeAddNumericRangeFieldParameter(nativeReference(), field, inVal1, inVal2, inOp);
    }


    public void addTaxonomyFieldParameter(String field, String val)
    {
        nativeAddTaxonomyFieldParameter(nativeReference(), field, val);
    }


    public void removeFieldParameter(String field)
    {
        nativeRemoveFieldParameter(nativeReference(), field);
    }


    /**
     * Native code fills the HashMap passed in. The capacity of 5 is only an initial size, not a
     * limit on how many field parameters come back.
     */
    public Map getFieldParams()
    {

        Map                     retVal;


        retVal = new HashMap(5);
        nativeGetFieldParams(nativeReference(), retVal);

        return(retVal);
    }


    /**
     * Native code puts a String[] into slot 0 of the one-element array. A null there becomes an
     * empty array, so callers never receive null.
     */
    public String[] getKeywordParams()
    {

        String[]                retVal;
        Object[]                outIndirectKeywordArray;


        outIndirectKeywordArray = new Object[1];
        nativeGetKeywordParams(nativeReference(), outIndirectKeywordArray);
        if(outIndirectKeywordArray[0] != null)
        {
            retVal = (String[]) outIndirectKeywordArray[0];
        }
        else
        {
            retVal = new String[0];
        }

        return(retVal);
    }


    public void removeKeywordParameter(String keyword)
    {
        nativeRemoveKeywordParameter(nativeReference(), keyword);
    }


    /**
     * With a null server, returns null and makes no native call. Otherwise the recordset is
     * created for that server before the call, and native code fills it through the recordset's
     * handle. A nonzero error code throws MOMCQueryException with the message native code wrote,
     * and the recordset is discarded.
     */
    public MOMerRecordset submit(MOMerServer server, MOIIdler idler, Object idlerParams) throws MOMCQueryException
    {

        MOMerRecordset          retVal;


        retVal = null;
        if(server != null)
        {
            int                     err;
            StringBuffer            outErrMsg;

            outErrMsg = new StringBuffer();
            retVal = new MOMerRecordset(server);

            System.out.println("submit...");
            err = nativeSubmit(nativeReference(), server.nativeReference(), idler, idlerParams, retVal.nativeReference(), outErrMsg);
            System.out.println("back from submit...");

            if(err != 0)
            {
                throw new MOMCQueryException(outErrMsg.toString());
            }
        }

        return(retVal);
    }


    /**
     * With a null server, returns 0. Native code writes the count into a one-element array. A
     * nonzero error code throws, so the count read from that array is only returned on success.
     */
    public int count(MOMerServer server, MOIIdler idler, Object idlerParams) throws MOMCQueryException
    {

        int                     retVal;


        retVal = 0;
        if(server != null)
        {
            int                     err;
            StringBuffer            outErrMsg;
            int                     count[];

            outErrMsg = new StringBuffer();
            count = new int[1];

            System.out.println("submit...");
            err = nativeCount(nativeReference(), server.nativeReference(), idler, idlerParams, outErrMsg, count);
            System.out.println("back from submit...");

            retVal = count[0];

            if(err != 0)
            {
                throw new MOMCQueryException(outErrMsg.toString());
            }
        }

        return(retVal);
    }


    /**
     * The text is parsed in the context of the given server, whose handle is required. The native
     * boolean result is returned unchanged.
     */
    public boolean importFromText(MOMerServer server, String queryText)
    {
        return (nativeImportFromText(nativeReference(), server.nativeReference(), queryText));
    }


    /**
     * The initial capacity of 256 is only a starting size; native code writes the query text into
     * the buffer, and that text becomes the result.
     */
    public String exportAsText(MOMerServer merServer)
    {

        StringBuffer            buff;


        buff = new StringBuffer (256);

        nativeExportAsText(nativeReference(), merServer.nativeReference(), buff);

        return (buff.toString());
    }


    /**
     * Frees the native query when the object is garbage collected. The handle is set to zero
     * afterwards so it is not kept as a live value.
     */
    protected void finalize() throws Throwable
    {
        deleteNativeReference(_nativeRef);
        _nativeRef = 0;

        super.finalize();
    }


    /**
     * Encodes str as ISO-8859-1 bytes and builds a new String by reading those bytes as UTF-8. For
     * plain ASCII input such as "abc", both encodings match and the text comes back unchanged. On
     * any exception, the stack trace is printed and the original string is returned.
     */
    protected String iso8859StringForString(String str)
    {

        String                      retVal;
        Charset                     cSet;


        retVal = str;
        cSet = Charset.forName("ISO-8859-1");
        if(cSet != null)
        {
            try
            {
                ByteBuffer              encodedBytes;

                encodedBytes = cSet.encode(str);
                retVal = new String(encodedBytes.array(), "UTF-8");
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }

        return(retVal);
    }


    private void _init()
    {
        // Every instance gets its own native query here. All accessors use this handle, so it must
        // be set before any of them run.
        _nativeRef = newNativeReference();
    }


    private native void nativeAddObjectTypeFilter(long nativeRef, long filterRef);
    private native void nativeRemoveObjectTypeFilter(long nativeRef, long filterRef);
    private native MOMerSearchTypeFilter[] nativeGetObjectTypeFilters(long nativeRef);

    private native boolean nativeSearchingAllTypes(long nativeRef);

    private native void nativeSetTextSearch(long nativeRef, String search);
    private native String nativeGetTextSearch(long nativeRef);
    private native void nativeSetSubjectDate(long nativeRef, int dateInterp, String date1, String date2);
    /**
     * The boolean result decides whether getSubjectDate builds a MOMerSubjectDate or returns null.
     */
    private native boolean nativeGetSubjectDate(long nativeRef, Object[] outSubDateElements);

    private native String nativeGetSortField(long nativeRef);
    private native void nativeSetSortField(long nativeRef, String field);
    private native int nativeGetSortDirection(long nativeRef);
    private native void nativeSetSortDirection(long nativeRef, int dirCode);

    private native boolean nativeUseThesaurus(long nativeRef);
    private native void nativeSetUseThesaurus(long nativeRef, boolean shouldUseFlag);

    private native boolean nativeRootSearch(long nativeRef);
    private native void nativeSetRootSearch(long nativeRef, boolean shouldUseFlag);

    private native void nativeSetTrashSearch(long nativeRef, boolean trashFlag);

    private native void nativeSetMoreLikeThisId(long nativeRef, long cimageid);
    private native void nativeSetSearchIdList(long nativeRef, long idSetRef);
    private native void nativeGetSearchIdList(long nativeRef, long idSetRef);
    private native long nativeMoreLikeThisId(long nativeRef);
    private native boolean nativeTrashSearch(long nativeRef);

    private native void nativeSetProductionSearch(long nativeRef, boolean productionSearchFlag);
    private native boolean nativeIsProductionSearch(long nativeRef);
    private native void nativeSetProductionOutputDaysFilter(long nativeRef, boolean shouldFilterFlag, int inDays);
    private native int nativeGetProductionOutputDaysFilter(long nativeRef);

    private native void nativeAddFieldParameter(long nativeRef, String field, String val);
    private native void nativeAddKeywordParameter(long nativeRef, String keyword);
    private native void nativeAddThreeStateFieldParameter(long nativeRef, String field, int threeState);
    private native void nativeAddDateFieldParameter(long nativeRef, String field, long queryDateRef);
    private native void nativeAddNumericRangeFieldParameter(long nativeRef, String field, int inVal1, int inVal2, int inOp);
    private native void nativeAddTaxonomyFieldParameter(long nativeRef, String field, String val);
    private native void nativeRemoveFieldParameter(long nativeRef, String field);
    private native void nativeRemoveKeywordParameter(long nativeRef, String keyword);

    /**
     * The returned int is not used by getFieldParams; only the contents of the map are read.
     */
    private native int nativeGetFieldParams(long nativeRef, Map fieldParams);
    private native int nativeGetKeywordParams(long nativeRef, Object[] outIndirectKeywordArray);

    /**
     * Returns 0 on success. Any other value means failure, with the text written to outErrMsg.
     */
    private native int nativeSubmit(long nativeRef, long serverRef, MOIIdler idler, Object idlerParams, long recordsetRef, StringBuffer outErrMsg);
    private native int nativeCount(long nativeRef, long serverRef, MOIIdler idler, Object idlerParams, StringBuffer outErrMsg, int[] count);
    private native boolean nativeImportFromText(long nativeRef, long serverRef, String queryText);
    private native void nativeExportAsText(long nativeRef, long serverRef, StringBuffer buff);

    private native long newNativeReference();
    private native void deleteNativeReference(long nativeRef);


    /**
     * Native handle; nonzero from construction until finalize sets it to zero.
     */
    private long            _nativeRef;


    // Load the MOMerlinCoreJni library
    static
    {
        // Runs once, when the class loads, so the native methods can be resolved before the
        // constructor calls newNativeReference.
        System.loadLibrary("MOMerlinCoreJni");
    }

}
