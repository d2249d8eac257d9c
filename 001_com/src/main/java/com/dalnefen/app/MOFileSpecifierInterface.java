package com.dalnefen.app;

import java.net.URL;

/**
 * An interface specification for objects that specify a file to be used.
 */
public interface MOFileSpecifierInterface
{
    /**
     * The result may be null when no file is specified.
     */
    public URL specifiedFile();
}
