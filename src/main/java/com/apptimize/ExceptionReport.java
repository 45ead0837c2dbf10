/*
 * Turns an exception into a map-shaped report that keeps the exception and the EventBus passed in.
 * The constructor stores one entry: a checksum of the exception's stack-trace text, placed under a
 * fixed key.
 */
package com.apptimize;

import java.util.HashMap;

class ExceptionReport extends HashMap<String, Object> {

    private static final String key = decode("");

    final Exception exception;
    final EventBus eventBus;

    ExceptionReport(final EventBus errorLogger, final Exception exception) {
        eventBus = errorLogger;
        this.exception = exception;
        this.put(key, Strings.checksum(DeviceId.stackTraceToString(this.exception)));
    }

    // Strings are stored XOR-ed with a repeating five-character key.
    private static String decode(final String encoded) {
        // The mask is chosen by position modulo 5, so index 7 uses the case-2 mask. Applying XOR
        // with the same mask again restores the input.
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int mask;
            switch (i % 5) {
                case 0:
                    mask = 108;
                    break;
                case 1:
                    mask = 35;
                    break;
                case 2:
                    mask = 123;
                    break;
                case 3:
                    mask = 125;
                    break;
                default:
                    mask = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning makes equal decoded results share one pooled String instance.
        return new String(chars).intern();
    }
}
