/*
 * Property-key names shared by the saver and loader, forming keys such as
 * parameterspecifier.0.value, plus the marker for URL-encoded custom values.
 */
package com.dalnefen.views.parameter;

public interface MOParameterSpecifierIOConstants
{
    String PARAMETER_SPECIFIER = "parameterspecifier";
    String PARAMETER_PROPERTY = "parameter";
    String QUALIFIER_PROPERTY = "qualifier";
    String VALUE_PROPERTY = "value";

    String CUSTOM_VALUE_PROPERTY = "customvalue";
    String CUSTOM_VALUE_CLASS_PROPERTY = "customvalueclass";
    String CUSTOM_VALUE_ENCODING_PROPERTY = "customvalueencoding";
    String URL_ENCODING_VALUE = "url";
}
