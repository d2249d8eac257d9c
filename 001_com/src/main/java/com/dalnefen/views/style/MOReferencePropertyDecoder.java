/*
 * Decodes a "ref" property by fetching a property that is already defined in another style. The
 * style parameter holds a dotted identifier: the part before the last dot is a style path, and the
 * last segment is the property key. The style manager given at construction resolves the path.
 * newPropertyDecoder passes both the decoder manager and the style manager into the new instance.
 */
package com.dalnefen.views.style;

public class MOReferencePropertyDecoder extends MOStylePropertyDecoder {

    public static final String STYLE_PARAM = "style";

    /**
     * Set once through _init. This decoder needs it, in addition to the decoder manager, to
     * resolve style paths.
     */
    private MOStyleManager _styleManager;

    public MOReferencePropertyDecoder(MOStylePropertyDecoderManagerInterface decoderMgr, MOStyleManager styleManager) {
        super(decoderMgr);
        _init(styleManager);
    }

    public MOStyleManager styleManager() {
        return this._styleManager;
    }

    public MOStylePropertyDecoderInterface newPropertyDecoder() {
        return new MOReferencePropertyDecoder(this.propertyDecoderManager(), this.styleManager());
    }

    public String getKeyword() {
        return "ref";
    }

    public Object getDecodedProperty() throws MOStyleException {
        Object retVal = null;
        String refStyle = this.getValueForParameter(STYLE_PARAM);
        if (refStyle != null) {
            String stylePath = this.pathForStyleIdentifier(refStyle);
            String styleKey = this.keyForStyleIdentifier(refStyle);
            MOStyleInterface style = this.styleManager().getStyleForPath(stylePath);
            // When the resolved style is an MOStyle, getProperty also walks its parent styles, so
            // the referenced value may be inherited.
            retVal = style.getProperty(styleKey);
        }
        // A missing style parameter and a key with no value both end here. In the first case the
        // message shows refStyle as null.
        if (retVal == null) {
            throw new MOStylePropertyNotDecodableException(
                "Could not find a property object at the " +
                    "specified reference style: " + refStyle);
        }
        return retVal;
    }

    /**
     * For example, "panel.header.font" gives "font". With no dot, lastIndexOf returns -1, so the
     * whole identifier is the key.
     */
    protected String keyForStyleIdentifier(String id) {
        int index = id.lastIndexOf('.');
        return id.substring(index + 1, id.length());
    }

    /**
     * For example, "panel.header.font" gives "panel.header". With no dot the path is the empty
     * string, and the style manager decides what that means.
     */
    protected String pathForStyleIdentifier(String id) {
        String retVal = "";
        int index = id.lastIndexOf('.');
        if (index >= 0) {
            retVal = id.substring(0, index);
        }
        return retVal;
    }

    private void _init(MOStyleManager styleManager) {
        this._styleManager = styleManager;
    }

}
