package com.dalnefen.merlin.client.outputui;

/**
 * Defines the interface for the arguments that can be passed with an MOMCPrintTarget object
 */
public interface MOMCPrintArgumentConstants {

    /** Key with which to look for the printer name to send to */
    public static final String PRINTER_NAME_KEY = "printer_name";

    /** Key with which to look for the number of copies to print */
    public static final String NUM_COPIES_KEY = "copies";

}
