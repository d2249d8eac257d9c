/*
 * Serializable description of a package, sent as the first argument of requestUpdateFor: a
 * specification title and version plus a package title and version. The no-argument constructor
 * leaves all four fields null. The other constructor takes them in the order spec title, spec
 * version, package title, package version.
 */
package com.dalnefen.updater;

import java.io.Serializable;

public class MOUpdatablePackageInfo implements Serializable {
    public MOUpdatablePackageInfo()
    {
    }

    public MOUpdatablePackageInfo(String specTitle, String specVerison, String packageTitle, String packageVersion)
    {
        _specTitle = specTitle;
        _specVersion = specVerison;
        _packageTitle = packageTitle;
        _packageVersion = packageVersion;
    }

    public String packageTitle()
    {
        return _packageTitle;
    }

    public String packageVersion()
    {
        return _packageVersion;
    }

    public String specificationTitle()
    {
        return _specTitle;
    }

    public String specificationVersion()
    {
        return _specVersion;
    }
    
    private String _packageTitle;
    private String _packageVersion;
    private String _specTitle;
    private String _specVersion;
}
