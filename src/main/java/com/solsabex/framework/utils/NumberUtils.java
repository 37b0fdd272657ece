package com.solsabex.framework.utils;

public class NumberUtils {

    /**
     * Parses a decimal int; 0 for null or text that is no number.
     */
    public static int parseInt(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
