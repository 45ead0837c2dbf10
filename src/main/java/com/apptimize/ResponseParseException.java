package com.apptimize;

/**
 * An answer of the server that could not be read as JSON.
 */
class ResponseParseException extends Exception {
    ResponseParseException(Throwable cause) {
        super(cause);
    }
}
