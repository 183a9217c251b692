/*
 * Null-tolerant string helpers for comparing, splitting, joining, making possessives and trimming.
 * None of them throws on null input.
 */
package com.elrinix.pco.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringUtils {

    /**
     * Null-safe comparison; null sorts first. Uses compareTo when
     * caseSensitive is true, compareToIgnoreCase otherwise.
     */
    public static int compareStrings(String string1, String string2, boolean caseSensitive) {
        int compare;
        // TextUtils.equals treats two nulls as equal, so (null, null) gives 0 before the
        // null-ordering branches.
        if (TextUtils.equals(string1, string2)) {
            compare = 0;
        } else if (string1 == null) {
            compare = -1;
        } else if (string2 == null) {
            compare = 1;
        } else {
            compare = caseSensitive ? string1.compareTo(string2) : string1.compareToIgnoreCase(string2);
        }
        return compare;
    }

    /**
     * The delimiter is a regular expression, and the result is a fixed-size list from
     * Arrays.asList. A null input gives an empty, growable list.
     */
    public static List<String> split(String s, String delim) {
        List<String> toReturn;
        if (s != null) {
            String[] split = s.split(delim);
            toReturn = Arrays.asList(split);
        } else {
            toReturn = new ArrayList<>();
        }
        return toReturn;
    }

    /**
     * The separator goes between elements, e.g. ["a","b"] with ", " gives "a, b". A null list
     * gives "".
     */
    public static String join(List<String> strings, String joinStr) {
        StringBuilder sb = new StringBuilder();
        if (strings != null) {
            for (String string: strings) {
                if (sb.length() > 0){
                    sb.append(joinStr);
                }
                sb.append(string);
            }
        }
        return sb.toString();
    }


    /**
     * Names ending in "s" or "S" get only an apostrophe ("James" becomes "James'"), others get
     * "'s" ("Bob" becomes "Bob's"). A null or empty name gives "".
     */
    public static String possessive(String name) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(name)) {
            sb.append(name);
            if (name.toLowerCase().endsWith("s")) {
                sb.append("'");
            } else {
                sb.append("'s");
            }
        }
        return sb.toString();
    }

    public static String trimOrEmpty(String s) {
        return s == null ? "" : s.trim();
    }
}
