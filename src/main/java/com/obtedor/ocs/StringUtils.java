/*
 * Fixed-width formatting helpers that append a value to a StringBuilder, padding it to a minimum
 * length but never truncating it.
 */
package com.obtedor.ocs;

public class StringUtils {
    public static void appendInt(int value, int length, StringBuilder sb) {
        String val = Integer.toString(value);
        // Pads with leading zeros: appendInt(7, 3) appends 007, while appendInt(12345, 3) appends
        // all five digits.
        for (int i = val.length(); i < length; ++i) {
            sb.append("0");
        }
        sb.append(val);
    }

    public static void appendHex(int value, int length, StringBuilder sb) {
        // Upper-case hex with zero padding: appendHex(255, 4) appends 00FF, and a negative int
        // prints in two's-complement form, so -1 gives FFFFFFFF.
        String hex = Integer.toHexString(value).toUpperCase();
        for (int i = hex.length(); i < length; ++i) {
            sb.append("0");
        }
        sb.append(hex);
    }

    public static void appendHex(long value, int length, StringBuilder sb) {
        String hex = Long.toHexString(value).toUpperCase();
        for (int i = hex.length(); i < length; ++i) {
            sb.append("0");
        }
        sb.append(hex);
    }

    public static void appendStringReverse(String str, int length, StringBuilder sb) {
        // Null counts as empty. Text is left-aligned with trailing spaces, so (AB, 4) appends AB
        // followed by two spaces.
        String temp = str != null ? str : "";
        if (temp.length() >= length) {
            sb.append(temp);
        } else {
            sb.append(temp);
            for (int i = 0; i < length - temp.length(); ++i) {
                sb.append(" ");
            }
        }
    }

    public static void appendString(String str, int length, StringBuilder sb) {
        // Right-aligned with leading spaces, so (AB, 4) appends two spaces and then AB, and null
        // with length 3 appends three spaces.
        String temp = str != null ? str : "";
        if (temp.length() >= length) {
            sb.append(temp);
        } else {
            for (int i = 0; i < length - temp.length(); ++i) {
                sb.append(" ");
            }
            sb.append(temp);
        }
    }
}
