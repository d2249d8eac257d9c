/*
 * Exception for collections operations, optionally passing a message to MOMCException.
 */
package com.dalnefen.merlin.core;

public class MOMCCollectionsException extends MOMCException {

    public MOMCCollectionsException() {
    }

    public MOMCCollectionsException(String message) {
        super(message);
    }
}
