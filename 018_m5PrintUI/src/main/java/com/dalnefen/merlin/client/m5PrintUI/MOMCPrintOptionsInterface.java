/*
 * The chosen print options a print job reads; each getter may throw when no options are set.
 */
package com.dalnefen.merlin.client.m5PrintUI;

import com.dalnefen.views.MOInvalidStateException;

public interface MOMCPrintOptionsInterface {

    String getTemplateName() throws MOInvalidStateException;

    boolean shouldPrintOverflowPages() throws MOInvalidStateException;

    String getPrintJobLabel() throws MOInvalidStateException;


}
