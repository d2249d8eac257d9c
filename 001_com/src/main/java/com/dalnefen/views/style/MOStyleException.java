/*
 * Checked exception for style failures, declared by property decoding and by child style creation.
 */
package com.dalnefen.views.style;

public class MOStyleException extends Exception {

    public MOStyleException() {
        super();
        _init();
    }

    public MOStyleException(String message) {
        super(message);
        _init();
    }

    private void _init() {
    }

}
