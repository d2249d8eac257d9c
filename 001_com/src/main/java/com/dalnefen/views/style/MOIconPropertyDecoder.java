/*
 * Decodes an "icon" property by loading an ImageIcon from the classpath resource path named in the
 * resource parameter. It resolves the path first against the class the decoder manager reports
 * through getLoadingForClass, then against this decoder's own class.
 */
package com.dalnefen.views.style;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class MOIconPropertyDecoder extends MOStylePropertyDecoder {

    public static final String RESOURCE_PARAM = "resource";

    public MOIconPropertyDecoder(MOStylePropertyDecoderManagerInterface decoderMgr) {
        super(decoderMgr);
        _init();
    }

    public MOStylePropertyDecoderInterface newPropertyDecoder()
    {
        return new MOIconPropertyDecoder(this.propertyDecoderManager());
    }

    public String getKeyword()
    {
        return "icon";
    }

    public Object getDecodedProperty()
        throws MOStyleException
    {
        Icon retVal = null;
        String resource = this.getValueForParameter(RESOURCE_PARAM);
        if (resource != null) {
            retVal = this.createIconForImageResource(resource);
        } else {
            // A missing resource parameter is reported as a style decoding failure, not as a null
            // icon.
            throw new MOStylePropertyNotDecodableException("Could not decode the icon because no resource was provided.");
        }
        return retVal;
    }

    protected Icon createIconForImageResource(String resourcePath)
    {
        ImageIcon retVal = null;

        MOStylePropertyDecoderManagerInterface dMgr = this.propertyDecoderManager();
        Class loadingForClass = dMgr.getLoadingForClass();
        // Class.getResource resolves a relative path against that class's package and a leading
        // slash against the classpath root. So "images/a.gif" and "/images/a.gif" can find
        // different files.
        URL rUrl = loadingForClass.getResource(resourcePath);
        if (rUrl == null) {
            // The fallback resolves relative paths against this decoder's package, using its class
            // loader.
            rUrl = this.getClass().getResource(resourcePath);
        }
        if (rUrl == null) {
            // This is an unchecked exception rather than an MOStyleException. Callers that catch
            // only style exceptions will not see it.
            throw new IllegalArgumentException("Could not create a valid URL for the resource: " +
                resourcePath);
        }
        retVal = new ImageIcon(rUrl);

        return retVal;
    }

    private void _init()
    {
    }

}
