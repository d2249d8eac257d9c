/*
 * Names each output file from its record's position in a fixed list. The list is supplied at
 * construction along with an options map. filenameForOutputTask finds the task's record by
 * identifier and builds prefix_index_total_date_id.ext, with index and total padded to three
 * digits. For example, the 3rd of 12 records with id 4711, prefix "Trip", extension jpg and no
 * Calendar date gives "Trip_003_012__4711.jpg". A record absent from the list raises MOMCException
 * rather than getting a name.
 */
package com.dalnefen.merlin.client.outputui;

import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.util.MOStringUtilities;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Map;

public class MOMCSequentialOutputFilenameAuthority implements MOMCOutputTaskFilenameAuthorityInterface
{
    public final static String PREFIX_KEY = "PREFIX";

    private MOMCFetchedRecordInfo[] _recordsToOutput;

    private Map _options;

    // CONSTRUCTORS
    public MOMCSequentialOutputFilenameAuthority(Collection recInfos, Map options)
    {
        super();

        // The collection is copied into an array once, in its iteration order; that order fixes
        // each record's index, and later changes to the collection are not seen.
        _recordsToOutput = (MOMCFetchedRecordInfo[])recInfos.toArray(new MOMCFetchedRecordInfo[recInfos.size()]);
        _options = options;

        return;
    }


    // ACCESSORS
    public MOMCFetchedRecordInfo[] getRecordsToOutput()
    {
        return _recordsToOutput;
    }


    public Map getOptions()
    {
        return _options;
    }


    public String getFilenamePrefix()
    {
        // Empty when there are no options or no PREFIX entry; otherwise the value's toString with
        // unsafe filename characters turned into '-'.
        String retVal = "";
        Map options = this.getOptions();
        if (options != null)
        {

            Object val = options.get(PREFIX_KEY);
            if (val != null)
            {
                retVal = val.toString();
                retVal = MOStringUtilities.replaceUnsafeFilenameCharsWith(retVal, '-');
            }
        }
        return retVal;
    }


    // FILENAME AUTHORITY METHODS
    public String filenameForOutputTask(MOMCOutputTask task) throws MOMCException
    {
        MOMCFetchedRecordInfo recInfo = task.recordInfo();
        int index = this.getIndexOfRecordBeingOutput(recInfo);

        if (index < 0)
        {
            throw new MOMCException("Could not find the record (" + recInfo.identifier() + ") among the " +
                                    "records to output.");
        }

        // The position is zero-based, so it is raised by one: the first record is numbered 001.
        index++;

        // "000" pads to at least three digits; counts of 1000 and above print in full, e.g. 1234.
        NumberFormat nf = new DecimalFormat("000");
        String indexStr = nf.format(index);

        int numRecs = this.getRecordsToOutput().length;
        String numRecsStr = nf.format(numRecs);

        DateFormat df =
            new SimpleDateFormat("yyyyMMddHHmmss");
        String dateStr = "";
        // Only a Calendar value yields a date string; any other value, or none, leaves dateStr
        // empty, giving two underscores in a row.
        Object dateVal = recInfo.record().valueForField("datecr255");
        if (dateVal instanceof Calendar)
        {
            dateStr = df.format(((Calendar)dateVal).getTime());
        }
        StringBuffer fname = new StringBuffer();

        String prefix = getFilenamePrefix();
        // Without a prefix the name starts directly with the index, with no leading underscore.
        if (prefix != null && prefix.length() > 0)
        {
            fname.append(prefix);
            fname.append('_');
        }
        fname.append(indexStr);
        fname.append('_');
        fname.append(numRecsStr);
        fname.append('_');
        fname.append(dateStr);
        fname.append('_');
        fname.append("" + recInfo.identifier());
        fname.append('.');
        fname.append(recInfo.record().getTypeDescriptor().getFileExtension());

        return fname.toString();
    }


    // SUPPORT
    protected int getIndexOfRecordBeingOutput(MOMCFetchedRecordInfo rec)
    {
        // Linear search by identifier; the first match wins, so two entries with the same
        // identifier both get the first one's position.
        MOMCFetchedRecordInfo[] allRecs = this.getRecordsToOutput();
        long recId = rec.identifier();
        for (int i = 0; i < allRecs.length; ++i)
        {
            if (recId == allRecs[i].identifier())
            {
                return i;
            }
        }
        return -1;
    }
}
