package org.welrito.util;

import java.util.regex.Pattern;

/**
 * String helpers used throughout the library
 */
public class StringUtil {

    // ======================================================== repeat / reverse / pad

    /**
     * The string count times; "" for a count of zero or less.
     */
    public static String repeat(String pString, int pCount) {
        StringBuffer lStringBuffer = new StringBuffer();
        for (int i = 0; i < pCount; i++) {
            lStringBuffer.append(pString);
        }
        return lStringBuffer.toString();
    }

    public static String reverse(String pString) {
        return new StringBuffer(pString).reverse().toString();
    }

    /**
     * Pads on the left with pChar up to pLength; a longer string is returned as is.
     */
    public static String prepad(String pString, int pLength, char pChar) {
        return repeat(String.valueOf(pChar), pLength - pString.length()) + pString;
    }

    // ======================================================== replace

    /**
     * Replaces every literal occurrence of pFind.
     */
    public static String replace(String pText, String pFind, String pReplacement) {
        return pText.replace(pFind, pReplacement);
    }

    /**
     * Replaces the characters from pStart up to (not including) pEnd.
     */
    public static String replaceSubstring(String pText, int pStart, int pEnd, String pReplacement) {
        return pText.substring(0, pStart) + pReplacement + pText.substring(pEnd);
    }

    // ======================================================== tokenize

    /**
     * Splits at every literal occurrence of pDelimiter; empty tokens are kept.
     */
    public static String[] tokenizeDelimitedToArray(String pText, String pDelimiter) {
        return pText.split(Pattern.quote(pDelimiter), -1);
    }

    // ======================================================== bytes

    /**
     * Two upper-case hex digits per byte.
     */
    public static String byteToHex(byte[] pBytes) {
        StringBuffer lStringBuffer = new StringBuffer();
        for (int i = 0; i < pBytes.length; i++) {
            lStringBuffer.append(String.format("%02X", pBytes[i]));
        }
        return lStringBuffer.toString();
    }

    public static byte[] stringToByteArray(String pString) {
        return pString.getBytes();
    }
}
