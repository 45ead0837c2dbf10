package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Adler32;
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
        // String.valueOf turns null into "null", so null and the text "null" get the same
        // checksum; UTF-8 keeps the bytes the same on every device.
        crc.update(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
        return crc.getValue();
    }

    // Adds the value's eight bytes to a running checksum
    static void updateChecksum(Adler32 checksum, long value) {
        // Highest byte first, and update(int) takes only the low eight bits: 0x0102 adds the bytes
        // 0,0,0,0,0,0,1,2.
        for (int shift = 56; shift >= 0; shift -= 8) {
            checksum.update((int) (value >>> shift));
        }
    }

    // All the bytes that are left in the stream
    static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Only -1 ends the loop; a read of zero bytes just writes nothing.
        for (int count; (count = input.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toByteArray();
    }

    // The arguments of a call to another process must travel in a Bundle
    static void checkSerializable(Object[] arguments) {
        for (Object argument : arguments) {
            // Null arguments pass.
            if (argument != null && !(argument instanceof Serializable)) {
                throw new IllegalArgumentException("Not serializable: " + argument.getClass().getName());
            }
        }
    }

    // A hash of four lists of strings, in order
    static String hashLists(List<String> first, List<String> second, List<String> third, List<String> fourth) {
        // The hash rests on the lists' text in this order, so swapping two lists changes it.
        return Long.toHexString(checksum(Arrays.asList(first, second, third, fourth)));
    }
}
