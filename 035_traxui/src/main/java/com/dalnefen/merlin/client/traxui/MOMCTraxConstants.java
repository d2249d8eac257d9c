/*
 * Record field names that the Trax controller and the thumbnail badge read.
 */
package com.dalnefen.merlin.client.traxui;

public interface MOMCTraxConstants
{
  public static final String TRAXID_FIELD = "traxid";
  public static final String BYLINE_FIELD = "cbyline280";
}
