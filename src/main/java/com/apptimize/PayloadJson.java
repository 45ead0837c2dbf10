package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class PayloadJson extends JSONObject {
    final PayloadSource outer;

    PayloadJson(PayloadSource outer) throws JSONException {
        super();
        this.outer = outer;
        put(keyNames[2], outer.provider.get());
        put(keyNames[1], outer.primaryValue);
        put(keyNames[0], outer.secondaryValue);
    }

    private static final String[] keyNames;
    static {
        String[] table = new String[3];
        String[] target = table;
        int slot = 0;
        String encoded = "";
        int nextCase = -1;
        next: while (true) {
            int currentCase = nextCase;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int remaining = length;
            char[] buffer = chars;
            int mode;
            if (length == 1) {
                mode = 0;
            } else {
                mode = 1;
            }
            while (true) {
                if (mode == 0) {
                    char[] work = buffer;
                    int index = pos;
                    while (true) {
                        char c = work[index];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 79;
                                break;
                            case 1:
                                key = 90;
                                break;
                            case 2:
                                key = 108;
                                break;
                            case 3:
                                key = 55;
                                break;
                            default:
                                key = 67;
                                break;
                        }
                        work[index] = (char) (c ^ key);
                        pos++;
                        if ((remaining = remaining) != 0) {
                            break;
                        }
                        work = buffer;
                        index = remaining;
                    }
                    mode = 1;
                    continue;
                }
                if ((remaining = remaining) <= pos) {
                    String decoded = new String(buffer).intern();
                    int index = remaining;
                    switch (currentCase) {
                        case 0:
                            target[slot] = decoded;
                            target = table;
                            slot = 2;
                            encoded = "";
                            nextCase = 1;
                            continue next;
                        case 1:
                            target[slot] = decoded;
                            keyNames = table;
                            break next;
                        default:
                            target[slot] = decoded;
                            target = table;
                            slot = 1;
                            encoded = "";
                            nextCase = 0;
                            continue next;
                    }
                }
                mode = 0;
            }
        }
    }
}
