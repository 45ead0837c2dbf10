/*
 * JSONObject that, when constructed, copies a SessionSnapshot's owner id, name and data into
 * itself under three keys built at class load, and keeps the snapshot in a field.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class SessionPayload extends JSONObject {
    final SessionSnapshot snapshot;

    private static final String[] keys;

    static {
        // XOR-decode the JSON keys
        String[] encoded = {"", "", ""};
        keys = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] ca = encoded[n].toCharArray();
            // Characters are XORed with a five-value cycle chosen by index modulo 5.
            for (int i = 0; i < ca.length; i++) {
                int j = i % 5;
                if (j == 0) {
                    ca[i] ^= 73;
                } else if (j == 1) {
                    ca[i] ^= 43;
                } else if (j == 2) {
                    ca[i] ^= 2;
                } else if (j == 3) {
                    ca[i] ^= 25;
                } else {
                    ca[i] ^= 16;
                }
            }
            keys[n] = new String(ca).intern();
        }
    }

    SessionPayload(final SessionSnapshot snapshot) throws JSONException {
        int counter = SessionSnapshot.counter;
        this.snapshot = snapshot;

        // Per JSONObject.put, a null name or data removes that key instead of adding it, and an
        // invalid value throws a JSONException out of the constructor.
        this.put(keys[2], this.snapshot.owner.getId());
        this.put(keys[1], this.snapshot.name);
        this.put(keys[0], this.snapshot.data);

        if (Flags.enabled) {
            counter++;
            SessionSnapshot.counter = counter;
        }
    }
}
