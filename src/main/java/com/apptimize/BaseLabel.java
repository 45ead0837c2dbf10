package com.apptimize;

/**
 * A value that cannot be converted to or from its JSON form. Unchecked, so the codecs may throw it.
 */
class BaseLabel extends RuntimeException {
    /**
     * Carries only a message, with no cause chained.
     */
    BaseLabel(String message) {
        super(message);
    }
}
