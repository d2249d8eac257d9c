package com.dalnefen.merlin.client.m5CustomMenusUI;

import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCRecordInterface;

import java.net.URL;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Builds URLs from a custom format string, filling in values taken from a record or the connection.
 */
class MOMCCustomUrlFactory
{
    
    public static final String USERNAME_PARAM = "serverinfo.username";
    
    private MOMCConnectionInterface _connection;
    
    public MOMCCustomUrlFactory(MOMCConnectionInterface connection)
    {
        _connection = connection;
    }
    
    /**
     * Create a URL when given a command that has been formatted similar to the following: 
     * <i>"http://host.example/{0}?q={1}",fieldA,fieldB</i>.
     * The quoted part is referred to as the <i><b>format string</b></i>, and the comma separated
     * parts after it are referred to as the <i><b>parameter list</b></i>; <i>{n}</i> is replaced by
     * the value of the n-th parameter.
     */
    public URL createCustomUrlWithFormat(String format, MOMCRecordInterface record) throws Exception
    {
        if (format == null)
            throw new IllegalArgumentException("The URL format string cannot be null.");
        format = format.trim(); // Removing leading/trailing whitespace.
        if (format.isEmpty())
            throw new ParseException("The format string should not be comprised of whitespace.", 0);
        // The format string could be specified without quotes, so quotes are forced.
        if (!format.startsWith("\""))
            format = new StringBuffer().append("\"").append(format).append("\"").toString();
        int startFormatIdx = format.indexOf('"');
        // The last quote ends the format string, so quotes inside it are kept as part of the text.
        int endFormatIdx = format.lastIndexOf('"');
        String paramList;
        // Parameters are read only when a comma directly follows the closing quote; anything else
        // after the quote is dropped.
        if (endFormatIdx + 1 < format.length() && format.charAt(endFormatIdx + 1) == ',')
            paramList = format.substring(endFormatIdx + 2);
        else
            paramList = "";
        String[] params;
        if (paramList.length() > 0)
            params = paramList.split(",");
        else
            params = new String[0];
        
        // Create the format parts so the parameters can be filled into the string.
        format = format.substring(startFormatIdx + 1, endFormatIdx);
        List formatCompsList = new LinkedList();
        // Escaped "\{" pieces are split out and marked by inserting a "{" between them, so a "{n}"
        // formed across that boundary is never replaced. Example: "a\{0}b" becomes "a", "{",
        // "0}b", which joins back to "a{0}b".
        formatCompsList.addAll(Arrays.asList(format.split("\\\\\\{"))); // Split on the escaped sequence "\{".
        for (int i = 1; i < formatCompsList.size(); i += 2)
            formatCompsList.add(i, "{");
        for (int i = 0; i < params.length; i++) {
            String param = params[i];
            int size = formatCompsList.size();
            for (int j = 0; j < size; j++) {
                String comp = (String) formatCompsList.get(j);
                if (comp.indexOf("{" + i + "}") < 0)
                    continue;
                // The value is fetched again for each piece that uses it.
                String paramValue = getParameterValue(param, record, _connection);
                // quoteReplacement stops $ and \ in record values from being read as group
                // references.
                comp = comp.replaceAll("\\{" + i + "}", Matcher.quoteReplacement(paramValue));
                formatCompsList.remove(j);
                formatCompsList.add(j, comp);
            }
        }
        StringBuffer customUrlBuff = new StringBuffer();
        for (Iterator iter = formatCompsList.iterator(); iter.hasNext();) {
            String comp = (String) iter.next();
            customUrlBuff.append(comp);
        }
        String customUrlStr = customUrlBuff.toString();
        // The result is passed to new URL as is; the parameter values are not URL-encoded.
        customUrlStr = customUrlStr.trim();
        URL customUrl = new URL(customUrlStr);
        return customUrl;
    }
    
    private String getParameterValue(String param, MOMCRecordInterface record, MOMCConnectionInterface connection) throws MOMCInvalidFieldException, Exception
    {
        if (param.equalsIgnoreCase(USERNAME_PARAM)) {
            if (connection == null)
                throw new Exception(new StringBuffer()
                    .append("The connection cannot be null when attempting to acquire a vlaue for '")
                    .append(param)
                    .append("'.")
                    .toString());
            return connection.serverInfo().username();
        }
        if (record == null)
            throw new Exception(new StringBuffer()
                .append("Could not acquire a value for '")
                .append(param)
                .append("' because no record was provided.")
                .toString());
        String retVal = record.stringValueForField(param);
        if (retVal != null)
            return retVal;
        // A field that has no value gives an empty string, not an error.
        return "";
    }
}
