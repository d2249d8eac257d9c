package com.dalnefen.views.style;

/**
 * Implementations are stateful: each holds one encoded value and its parsed parameters, hence
 * newPropertyDecoder.
 */
public interface MOStylePropertyDecoderInterface
{
    /* *************************************************************************
     * PUBLIC INSTANCE METHODS
     **************************************************************************/
    /**
     * This method returns a new instance of the receiving style decoder.  This is because several instances
     * of the decoder may be active at once.
     */
    public MOStylePropertyDecoderInterface	newPropertyDecoder();
    
    /**
     * Decoders use keywords to identify their type.  This allows them to have compact
     * text representations for any type of object.
     */
    public String	getKeyword();
    
    public String	getEncodedProperty();
    
    /**
     * Rejects a value whose keyword does not match this decoder's.
     */
    public void		setEncodedProperty(String encodedProperty)
        throws MOStylePropertyNotDecodableException;
    
    /**
     * This method returns the names of all parameters found in the encoded property
     * being decoded.
     */
    public String[] getParameterNames();
    
    /**
     * Returns null if the parameter is absent.
     */
    public String getValueForParameter(String parameterName);
    
    /**
     * This method returns the final decoded property object.  This method can throw one of several exceptions,
     * such as when required parameters have not been set.
     */
    public Object	getDecodedProperty()
        throws MOStyleException;
}
