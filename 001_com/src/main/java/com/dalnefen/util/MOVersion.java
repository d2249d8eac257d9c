package com.dalnefen.util;

public class MOVersion implements Comparable
{
  /**
   * Allocates a new {@code MOVersion} object given a version number in the
   * income format.
   *
   * Available format: M.m.p.b Where M = major version, m = minor version, p =
   * micro (patch) version, b = build number
   *
   *
   * @param  versionStr  the string to interpret as a {@code MOVersion}
   *
   * @throws  NumberFormatException  if the {@code String} is null or does not
   *         contain a parsable {@code int}.
   */
  public MOVersion(String versionStr) throws NumberFormatException
  {
    _version = versionStr;
    if (versionStr != null)
    {
      String[] vers = versionStr.split("\\.");
      if (vers.length > 0)
      {
        _major = Integer.valueOf(vers[0]);
        if (vers.length > 1)
        {
          _minor = Integer.valueOf(vers[1]);
          if (vers.length > 2)
          {
            _micro = Integer.valueOf(vers[2]);
            if (vers.length > 3)
            {
              _build = Integer.valueOf(vers[3]);
            }
          }
        }
      }
    }
    else
    {
      throw new NumberFormatException("The version string cannot be null.");
    }
  }

  /**
  * Returns the whole version string exactly as it was inputted.
  * 
  * @return {@code String} The whole version string
  */
  public String version()
  {
    return _version;
  }
  /**
   * Returns major version.
   * @return {@code int} major version.
   */
  public int majorVersion()
  {
    return _major;
  }

  /**
   * Return minor version.
   * @return {@code int} minor version.
   */
  public int minorVersion()
  {
    return _minor;
  }

  /**
   * Return micro version.
   * @return {@code int} micro version.
   */
  public int microVersion()
  {
    return _micro;
  }

  /**
   * Return build number.
   * @return int build number.
   */
  public int buildNumber()
  {
    return _build;
  }

  /**
   * Compares major, minor, micro and build numbers in that order; any object
   * that is not a {@code MOVersion} compares as greater.
   */
  public int compareTo(Object obj)
  {
    int retVal = -1;
    if (MOVersion.class.isInstance(obj))
    {
      MOVersion otherVer = (MOVersion) obj;
      // Differences rather than signs are returned, so callers should test only the sign; a result
      // of 3 means the major version is three higher.
      retVal = majorVersion() - otherVer.majorVersion();
      if (retVal == 0)
      {
        retVal = minorVersion() - otherVer.minorVersion();
        if (retVal == 0)
        {
          retVal = microVersion() - otherVer.microVersion();
          if (retVal == 0)
          {
            retVal = buildNumber() - otherVer.buildNumber();
          }
        }
      }
    }
    return retVal;
  }

/**
   * Returns a hash code for this {@code MOVersion} object.
   * @return  a hash code value for this {@code MOVersion} object.
   */
  @Override
  public int hashCode()
  {
    // The build number is left out, so versions differing only by build share a hash code, which
    // is still consistent with equals.
    return ((MOVersion.this.majorVersion() << 16) | MOVersion.this.minorVersion()) ^ MOVersion.this.microVersion();
  }

  @Override
  public boolean equals(Object obj)
  {
    boolean retVal = (obj == this);
    if (!retVal)
    {
      if (MOVersion.class.isInstance(obj))
      {
        MOVersion otherVer = (MOVersion) obj;
        retVal = (compareTo(otherVer) == 0);
      }
    }
    return retVal;
  }

  /**
   * Returns a string containing a concise, human-readable description of this
   * {@code MOVersion} object.
   *
   * A String representation of this MOVersion object.
   */
  @Override
  public String toString()
  {
    return _version;
  }
  
  private String _version;

  private int _major = 0;
  private int _minor = 0;
  private int _micro = 0;
  private int _build = 0;
}
