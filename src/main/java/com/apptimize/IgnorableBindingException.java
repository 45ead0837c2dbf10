package com.apptimize;

/**
 * A bound property that the view does not have a value of; listed only when logging is verbose.
 */
class IgnorableBindingException extends BindingException {
    IgnorableBindingException(Throwable cause) {
        // Callers tell ignorable failures by this subclass; the cause is passed on unchanged.
        super(cause);
    }
}
