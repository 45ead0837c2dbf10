package com.apptimize;

/**
 * A bound property that could not be described for a view.
 */
class BindingException extends Exception {
    BindingException(Throwable cause) {
        // Keeps the underlying failure as the cause, with its stack trace.
        super(cause);
    }
}
