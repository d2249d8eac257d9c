/*
 * Printable that runs a job from chosen options and supplies the templates the sheet offers.
 */
package com.dalnefen.merlin.client.m5PrintUI;

import java.awt.print.Printable;

public interface MOMCPrintableInterface extends Printable {

	void performPrintJob(MOMCPrintOptionsInterface printOptions);

	MOMCPrintTemplateMgrInterface getTemplateManager();

}
