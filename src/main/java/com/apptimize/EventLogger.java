/*
 * Logs named events with their arguments through a CacheEntry. Each event is tagged with a fixed
 * key built at class load and with the id of the session given at construction.
 */
package com.apptimize;

public class EventLogger {
    static final String className = EventLogger.class.getSimpleName();

    private Session session;
    private CacheEntry logger;
    private static final String eventKey;

    static {
        // XOR-decode the stored key
        String code = "";
        char[] ca = code.toCharArray();
        // Each character is XORed with one of five values chosen by its index modulo 5.
        for (int i = 0; i < ca.length; i++) {
            int j = i % 5;
            if (j == 0) {
                ca[i] ^= 97;
            } else if (j == 1) {
                ca[i] ^= 20;
            } else if (j == 2) {
                ca[i] ^= 125;
            } else if (j == 3) {
                ca[i] ^= 41;
            } else {
                ca[i] ^= 22;
            }
        }
        eventKey = new String(ca).intern();
    }

    EventLogger(Session session, CacheEntry logger) {
        this.session = session;
        this.logger = logger;
    }

    /**
     * Log the event
     */
    public void log(String eventName, Object... args) {
        // session.getId() is read on every call, so the id current at logging time is sent.
        logger.logEvent(eventKey, session.getId(), eventName, args);
    }
}
