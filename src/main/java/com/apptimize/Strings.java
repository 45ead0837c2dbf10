package com.apptimize;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * String helpers of the SDK.
 */
final class Strings {
    private Strings() {
    }

    // A checksum of the value's text
    static long checksum(Object value) {
        CRC32 crc = new CRC32();
        crc.update(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
        return crc.getValue();
    }
}
