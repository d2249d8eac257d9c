/*
 * Shared object-type values, each wrapping a string. Because MOMCQueryValue.equals compares
 * against toString(), OBJECT_TYPE_MOVIE equals any object printing "Movie", and the match is
 * case-sensitive.
 */
package com.dalnefen.merlin.core;

/**
 Common query values for the object type attribute.
 */

public interface MOMCQueryValueConstants {
  public static final MOMCQueryValueInterface OBJECT_TYPE_ANY = new MOMCQueryValue("any");
  public static final MOMCQueryValueInterface OBJECT_TYPE_MOVIE = new MOMCQueryValue("Movie");
  public static final MOMCQueryValueInterface OBJECT_TYPE_PHOTOS = new MOMCQueryValue("Photos");
  public static final MOMCQueryValueInterface OBJECT_TYPE_TEXT = new MOMCQueryValue("Text");
  public static final MOMCQueryValueInterface OBJECT_TYPE_OTHER = new MOMCQueryValue("Other");
}
