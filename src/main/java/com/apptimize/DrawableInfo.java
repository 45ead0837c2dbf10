/*
 * Labels a Drawable by handing BaseLabel a fixed prefix joined with the drawable's string form.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

public class DrawableInfo extends BaseLabel {
    private static final String prefix;

    public DrawableInfo(Drawable drawable) {
        // String concatenation uses the drawable's toString, and a null drawable gives the text
        // "null".
        super(prefix + drawable);
    }

    static {
        // Builds the prefix by XORing each char with a key that repeats every five positions.
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        prefix = new String(chars).intern();
    }
}
