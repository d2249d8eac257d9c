/*
 * Lists template names and descriptions for the options sheet, and resolves a template from the
 * chosen print options.
 */
package com.dalnefen.merlin.client.m5PrintUI;

public interface MOMCPrintTemplateMgrInterface {

    String[] getTemplateNames();

    String getDescriptionForTemplate(String templateName);

    MOMCPrintTemplate getTemplate(MOMCPrintOptionsInterface printOptions) throws MOMCPrintingException;

}
