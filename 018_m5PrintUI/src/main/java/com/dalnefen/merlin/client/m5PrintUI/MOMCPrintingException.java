/*
 * Checked exception for printing failures, as declared by template lookup.
 */
package com.dalnefen.merlin.client.m5PrintUI;

public class MOMCPrintingException extends Exception {

    public MOMCPrintingException() {
    }

    public MOMCPrintingException(String message) {
        super(message);
    }
}
