/*
 * Null-tolerant string helpers: emptiness checks, equality that treats two nulls as equal, and a
 * split on a literal separator built on indexOf.
 */
package com.zaldetec.juggle.common.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Null-safe string checks used all over the project.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * True when both are null or both hold the same text, so a literal first argument never
     * throws.
     */
    public static boolean isEqual(String a, String b) {
        // The reference check covers the same object and the both-null case; after it, a null a
        // gives false.
        if (a == b) {
            return true;
        }
        return a != null && a.equals(b);
    }

    /**
     * Splits on the literal separator (not a regex) and keeps empty parts, trailing ones included,
     * so "a##" gives three parts. Null input gives an empty array.
     */
    public static String[] split(String s, String sep) {
        if (s == null) {
            return new String[0];
        }
        // An empty separator would match at every index, so the whole string comes back as one
        // part.
        if (isEmpty(sep)) {
            return new String[]{s};
        }
        List<String> parts = new ArrayList<>();
        int start = 0;
        int idx;
        // "a##b" with "#" finds index 1 and then 2, giving "a" and "", and "b" after the loop.
        // start jumps past each match, so "aaa" with "aa" matches once and gives "" and "a".
        while ((idx = s.indexOf(sep, start)) >= 0) {
            parts.add(s.substring(start, idx));
            start = idx + sep.length();
        }
        // The remainder is added even when empty, which keeps a trailing empty part; an empty
        // input gives one empty part.
        parts.add(s.substring(start));
        return parts.toArray(new String[0]);
    }
}
