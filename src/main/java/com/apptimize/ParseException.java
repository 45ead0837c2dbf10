package com.apptimize;

/**
 * A value that has no JSON form the SDK can write.
 */
class ParseException extends Exception {
    ParseException(String message) {
        super(message);
    }
}
