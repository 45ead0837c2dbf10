/*
 * Registers two AutoCompleteTextView property bindings with the given ViewBindingRegistry. The
 * first is a char-sequence property: values pass through a StringCharSequenceConverter and reach a
 * setter that takes a CharSequence. The second is an int property: values pass through an
 * IntAdapter and reach a setter that takes a primitive int. Both binding names and both setter
 * names are read from the strings table, which the static initializer fills before register can
 * run.
 */
package com.apptimize;

import android.widget.AutoCompleteTextView;

public class AutoCompleteRegistrar {
    /**
     * Four entries: register reads indices 1 and 3 as binding names, and indices 0 and 2 as setter
     * method names.
     */
    private static final String[] strings;

    public static void register(ViewBindingRegistry viewBindingRegistry) {
        viewBindingRegistry.registerAndBind(BindingFactory.create(strings[1], PropertyKind.CHAR_SEQUENCE, new StringCharSequenceConverter(), SetterReference.of(AutoCompleteTextView.class, CharSequence.class, strings[0])));
        // Integer.TYPE is the primitive int class, so the setter lookup targets a method taking
        // int, not Integer.
        viewBindingRegistry.registerAndBind(BindingFactory.create(strings[3], PropertyKind.INT, new IntAdapter(), new SetterReference(AutoCompleteTextView.class, Integer.TYPE, strings[2])));
    }

    static {
        // The table is filled one slot at a time in the order 0, 1, 2, 3. The default case
        // (nextCase starts at -1) writes slot 0 and moves on to slot 1. Case 0 writes slot 1, then
        // case 1 writes slot 2. Case 2 writes slot 3 and publishes the table.
        String[] table = new String[4];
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
                        // Each character is XORed with a key chosen by its position modulo 5; for
                        // example, position 7 gives 7 % 5 = 2, so key 111.
                        switch (pos % 5) {
                            case 0:
                                key = 54;
                                break;
                            case 1:
                                key = 2;
                                break;
                            case 2:
                                key = 111;
                                break;
                            case 3:
                                key = 73;
                                break;
                            default:
                                key = 117;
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
                    // Once the position reaches the length, the buffer becomes an interned String
                    // and is stored in the current slot.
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
                            target = table;
                            slot = 3;
                            encoded = "";
                            nextCase = 2;
                            continue next;
                        case 2:
                            target[slot] = decoded;
                            // The table is assigned to strings only after all four slots are set,
                            // so register never sees a partly filled table.
                            strings = table;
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
