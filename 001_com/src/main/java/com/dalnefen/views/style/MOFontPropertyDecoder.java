/*
 * Decodes a "font" property into an AWT Font from a name, an integer size and an optional integer
 * style. A missing name, or the word "default", is replaced by the name of the look-and-feel label
 * font. That font is looked up once and cached in a static field shared by every instance.
 */
package com.dalnefen.views.style;

import java.awt.Font;

import javax.swing.UIManager;

public class MOFontPropertyDecoder extends MOStylePropertyDecoder {

    public static final String DEFAULT_FONT_VALUE = "default";
    public static final String NAME_PARAM = "name";
    public static final String SIZE_PARAM = "size";
    public static final String STYLE_PARAM = "style";

    /**
     * Filled lazily by getSystemFont on first need and never reset in this class. A look-and-feel
     * change after that point is not picked up.
     */
    private static Font _systemFont;

    public MOFontPropertyDecoder(MOStylePropertyDecoderManagerInterface decoderMgr) {
        super(decoderMgr);
        _init();
    }

    public MOStylePropertyDecoderInterface newPropertyDecoder() {
        return new MOFontPropertyDecoder(this.propertyDecoderManager());
    }

    public String getKeyword() {
        return "font";
    }

    public Object getDecodedProperty() throws MOStyleException {
        Object retVal = null;
        String name = this.getValueForParameter(NAME_PARAM);
        int size = this.getIntValueForParameter(SIZE_PARAM);
        // Style defaults to Font.PLAIN (0). A given style must be the int form, for example 1 for
        // bold or 3 for bold plus italic.
        int style = Font.PLAIN;
        String styleString = this.getValueForParameter(STYLE_PARAM);
        if (styleString != null) {
            style = this.getIntValueForParameter(STYLE_PARAM);
        }

        // The comparison ignores case, so "Default" also matches. Only the name is taken from the
        // system font; size and style still come from the parameters.
        if (name == null || name.equalsIgnoreCase(DEFAULT_FONT_VALUE)) {
            name = this.getSystemFont().getName();
        }
        retVal = new Font(name, style, size);

        return retVal;
    }

    private void _init() {
    }

    protected Font getSystemFont() {
        if (MOFontPropertyDecoder._systemFont == null) {
            // Read from the current UIManager defaults only on the first call.
            MOFontPropertyDecoder._systemFont = UIManager.getDefaults().getFont("Label.font");
        }
        return MOFontPropertyDecoder._systemFont;
    }
}
