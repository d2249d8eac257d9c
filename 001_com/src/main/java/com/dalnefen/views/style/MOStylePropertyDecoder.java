/*
 * Base for decoders that turn text of the form "{keyword:name=value,name=value}" into objects. A
 * subclass supplies its keyword, a fresh-copy factory and getDecodedProperty. This class checks
 * the keyword in setEncodedProperty, splits the text into a name-to-value map on first parameter
 * access, and converts values to float, int or nested decoded objects. Commas and braces are
 * matched by nesting level, so a value can itself be a braced encoding, which is decoded through
 * the manager passed to the constructor.
 */
package com.dalnefen.views.style;

import com.dalnefen.util.MOStringUtilities;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class MOStylePropertyDecoder
    implements MOStylePropertyDecoderInterface
{
    /* *************************************************************************
     * CLASS METHODS
     **************************************************************************/
    public static String getDecodedKeyword(String propStr){
        // Example: "{Font:name=x}" starts the keyword just past the brace at 1 and ends it at the
        // ':' at 5, giving "font". Text whose first word start is not '{' gives null, and the
        // result is always lower case.
        String retVal = null;
        
        int     start = getIndexOfKeywordStart(propStr);
        int     end = getIndexOfKeywordEnd(propStr);
        
        if(start >= 0 && end >= 0){
            retVal = propStr.substring(start,end);
            retVal = retVal.toLowerCase();
        }
        
        return(retVal);
    }
    
    /* *************************************************************************
     * CONSTRUCTORS
     **************************************************************************/
    public MOStylePropertyDecoder(MOStylePropertyDecoderManagerInterface decoderMgr){
        this._init(decoderMgr);
    }

    /* *************************************************************************
     * PUBLIC INSTANCE METHODS
     **************************************************************************/
    public MOStylePropertyDecoderManagerInterface propertyDecoderManager(){
        return(_propertyDecoderManager);
    }
    
    /**
     * This method returns a new instance of the receiving style decoder.  This is because several instances
     * of the decoder may be active at once.
     */
    public abstract MOStylePropertyDecoderInterface newPropertyDecoder();
    
    public String getEncodedProperty(){
        return(_encodedProperty);
    }
    
    public void	setEncodedProperty(String encodedProperty)
        throws MOStylePropertyNotDecodableException
    {
        // Setting the same string again keeps the parsed parameters. A new string must carry this
        // decoder's keyword, compared ignoring case; a string with no keyword throws, because
        // equalsIgnoreCase(null) is false.
        if(_encodedProperty == null || !_encodedProperty.equals(encodedProperty)){
            String	decodedKeyword = getDecodedKeyword(encodedProperty);
            if( !this.getKeyword().equalsIgnoreCase(decodedKeyword) )
                throw new MOStylePropertyNotDecodableException(
                                "This decoder is not capable of decoding properties with keyword: "
                                		+ decodedKeyword
                            );
                                    
            _encodedProperty = encodedProperty;
            
            // The old map is cleared and dropped so that getDecodedParameters parses again on next
            // use; anyone still holding the old map sees it emptied.
            if(_parametersByName != null){
                _parametersByName.clear();
            }
            
            _parametersByName = null;
        }
    }
    
    /**
     * Decoders use keywords to identify their type.  This allows them to have compact
     * text representations for any type of object.
     */
    public abstract String	getKeyword();
    
    /**
     * This method returns the names of all parameters found in the encoded property
     * being decoded.
     */
    public String[] getParameterNames(){
        // Names come back in HashMap order, not in the order they appear in the text.
        Map     params = this.getDecodedParameters();
        Set     keys = params.keySet();
        String  retVal[] = (String[]) keys.toArray(new String[0]);
        
        return(retVal);
    }
    
    public String getValueForParameter(String parameterName){
        // Returns null for an absent name, and triggers parsing on first use.
        return( (String) this.getDecodedParameters().get(parameterName) );
    }
    
    /**
     * This method returns the final decoded property object.  This method can throw one of several exceptions,
     * such as when required parameters have not been set.
     */
    public abstract Object getDecodedProperty()
        throws MOStyleException;
        
    public float getFloatValueForParameter(String paramName)
        throws MOStylePropertyNotDecodableException
    {
        float   retVal = 0;
        String  value = this.getValueForParameter(paramName);
        
        if(value!=null){
            try{
                // A missing parameter and a non-numeric one both throw rather than defaulting to
                // 0.
                retVal = Float.valueOf(value).floatValue();
            }
            catch(NumberFormatException nfe){
                throw new MOStylePropertyNotDecodableException(
                                "Could not interpret the value '" + value + "' of the parameter, " 
                                    + paramName + ", as a floating point number."
                            );
            }
        }
        else{
            throw new MOStylePropertyNotDecodableException(
                            "There is no value associated with the parameter named: " + paramName
                        );
        }
        
        return(retVal);
    }
    
    public int getIntValueForParameter(String paramName)
        throws MOStylePropertyNotDecodableException
    {
        int     retVal = 0;
        String  value = this.getValueForParameter(paramName);
        
        if(value!=null){
            try{
                // Integer.valueOf accepts no decimal point, so "1.5" throws here.
                retVal = Integer.valueOf(value).intValue();
            }
            catch(NumberFormatException nfe){
                throw new MOStylePropertyNotDecodableException(
                                "Could not interpret the value '" + value + "' of the parameter, " 
                                    + paramName + ", as an integer."
                            );
            }
        }
        else{
            throw new MOStylePropertyNotDecodableException(
                            "There is no value associated with the parameter named: " + paramName
                        );
        }
        
        return(retVal);
    }
    
    /**
     * Decodes the parameter's value with the decoder registered for its keyword.
     */
    public Object getObjectValueForParameter(String paramName)
        throws MOStyleException
    {
        Object  retVal = null;
        // The value must itself be an encoded property such as b={kw2:x=1}; the level-0 splitting
        // in getDecodedParameters keeps its inner commas inside the value.
        String  value = this.getValueForParameter(paramName);
        
        if(value!=null){
            String                                  keyword;
            MOStylePropertyDecoderInterface         decoder;
            MOStylePropertyDecoderManagerInterface  dMgr = this.propertyDecoderManager();
            
            keyword = MOStylePropertyDecoder.getDecodedKeyword(value);
            // A fresh decoder comes from the manager, so decoding the nested value leaves this
            // decoder's own state alone; an unknown keyword throws.
            decoder = dMgr.getPropertyDecoderForKeyword(keyword);
            
            if(decoder != null){
                decoder.setEncodedProperty(value);
                retVal = decoder.getDecodedProperty();
            }
            else{
                throw new MOStylePropertyNotDecodableException(
                                "There is no decoder associated with the keyword: " + keyword
                                    + " for the value: " + value
                            );
            }
        }
        else{
            throw new MOStylePropertyNotDecodableException(
                            "There is no value associated with the parameter named: " + paramName
                        );
        }
        
        return(retVal);
    }
    
    /* *************************************************************************
     * PROTECTED INSTANCE METHODS
     **************************************************************************/
    protected static int getIndexOfKeywordEnd(String propStr){
        int len = propStr.length();
        int retVal = -1;
        int keyStart = getIndexOfKeywordStart(propStr); 
        
        if( (keyStart >= 0) && (keyStart < len) ){
            // A ':' anywhere after the brace takes precedence over '}', so the keyword runs to the
            // first colon or, failing that, the first closing brace. The result is -1 when there
            // is neither, or when there is no opening brace.
            int colon = propStr.indexOf(':',keyStart);
            
            if(colon >= 0)
                retVal = colon;
            else{
                // Without a ':' the keyword ends at the first '}' after the brace.
                int end = propStr.indexOf('}',keyStart);
                if(end >= 0){
                    retVal = end;
                }
            }
        }
        
        return(retVal);
    }

    protected static int getIndexOfKeywordStart(String propStr){
        // Gives the offset just past '{' when the first word start found from offset 0 is a brace,
        // and -1 otherwise.
        int retVal = MOStringUtilities.findOffsetOfNextWordStart(propStr,0);
        
        if(retVal >= 0){
            if(propStr.charAt(retVal)=='{'){
                retVal++;
            }
            else{
                retVal = -1;
            }
        }
        
        return(retVal);
    }
    
    protected void decodeParameterString(Map map,String paramString){
        // Look for the first occurrence of '='
        int len = paramString.length();
        // The value is everything after the first '=', including later '=', with surrounding space trimmed.
        int equalsIndex = paramString.indexOf('=');
        int stop = len;
        String key = null;
        String value = null;
        
        // Example: "a=1=2" keeps "1=2" as the value and "a" as the key. Without an '=', value
        // stays null and the bare name removes any entry already in the map.
        if(equalsIndex >= 0){
            int from = equalsIndex + 1;
            int to = len;
            
            if(to < 0)
                to = len;
                
            value = paramString.substring(from,to).trim();
            stop = equalsIndex;
        }
        
        key = paramString.substring(0,stop);
        // The key is cut at the end of its first word, so text trailing the name before the '=' is
        // dropped.
        stop = MOStringUtilities.findOffsetOfWordEnd(key,0);
        
        if(stop >= 0 && stop < key.length()){
            key = key.substring(0,stop);
        }
        
        if(key != null){
            // A repeated name overwrites the earlier value.
            if(value != null)
                map.put(key,value);
            else
                map.remove(key);
        }
    }
    
    /**
     * Returns the index of the first findChar at the given brace nesting level, searching
     * from fromOffset, or -1 if there is none.
     */
    protected int findIndexOfCharAtLevel(String text,int fromOffset,char findChar,int atLevel){
        int retVal = -1;
        int len = text.length();
        char theChar;
        int curLevel = 0;
        
        // Levels count from fromOffset. Starting inside an outer brace therefore places that
        // brace's closing '}' at level 0.
        for(int offset = fromOffset;(offset < len) && (retVal < 0);offset++){
            theChar = text.charAt(offset);
            
            // The match is tested before the brace counting, so a search for '}' at level 0 finds
            // the brace that closes the current level, not a nested one. Example: in
            // "{k:a={m:x=1,y=2},b=3}", a search for ',' at level 0 from just past the colon skips
            // the comma inside the inner braces and returns the one before "b".
            if(theChar == findChar && curLevel == atLevel){
                retVal = offset;
            }
            else if(theChar == '{'){
                curLevel++;
            }
            else if(theChar == '}'){
                curLevel--;
            }
        }
        
        return(retVal);
    }
    
    protected Map getDecodedParameters(){
        // Requires setEncodedProperty to have been called first, since the text comes from
        // getEncodedProperty. The map is cached until a different string is set.
        if(_parametersByName == null){
            Map retVal = new HashMap();
            String propStr = this.getEncodedProperty();
            // Parameters start just past the keyword's ':' (or '}') and end at the '}' found at
            // level 0 from there, or at the end of the text. For "{k:a=1,b=2}" the span runs from
            // index 3 up to the brace at 10, and the level-0 comma splits it into "a=1" and "b=2".
            int index = this.getIndexOfKeywordEnd(propStr) + 1;
            int len = this.getLengthOfEncodedProperty(propStr,index);
            int start;
            String paramStr;
            
            index = MOStringUtilities.findOffsetOfNextWordStart(propStr,index);
            
            while(index >= 0 && index < len){
                start = index;
                index = this.findIndexOfCharAtLevel(propStr,start,',',0);
                
                if(index >= 0){
                    paramStr = propStr.substring(start,index);
                    
                    index++;
                    index = MOStringUtilities.findOffsetOfNextWordStart(propStr,index);
                    // With no word start after the comma, the loop ends at len.
                    if(index < 0){
                        index = len;
                    }
                }
                else{
                    // The last parameter runs to len, which stops before the closing brace.
                    index = len;
                    paramStr = propStr.substring(start,index);
                }
                
                this.decodeParameterString(retVal,paramStr);
            }
            
            _parametersByName = retVal;
        }
        
        return(_parametersByName);
    }
    
    protected int getLengthOfEncodedProperty(String property,int fromOffset){
        int retVal = property.length();
        int offset = this.findIndexOfCharAtLevel(property,fromOffset,'}',0);
        
        // Falls back to the full length when no '}' appears at level 0.
        if(offset >= 0){
            retVal = offset;
        }
        
        return(retVal);
    }
    
    /* *************************************************************************
     * PRIVATE INSTANCE METHODS
     **************************************************************************/
    private void _init(MOStylePropertyDecoderManagerInterface decoderMgr){
        _propertyDecoderManager = decoderMgr;
    }

    /* *************************************************************************
     * INSTANCE VARIABLES
     **************************************************************************/
    private String					_encodedProperty;
    /**
     * The cached name-to-value map; it is null until first parsed and is reset to null when the
     * encoded string changes.
     */
    private Map						_parametersByName;
    /**
     * Used by getObjectValueForParameter to find decoders for nested values.
     */
    private MOStylePropertyDecoderManagerInterface  _propertyDecoderManager;
}
