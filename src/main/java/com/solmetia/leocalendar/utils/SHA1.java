package com.solmetia.leocalendar.utils;

import java.security.MessageDigest;

/**
 * Signs the server requests: the lowercase hex SHA-1 of the UTF-8 bytes of the given text.
 */
public class SHA1 {

    public static String getSHA1(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // The OR with 0x100 forces three hex digits, and the substring drops the leading 1. So
            // 0x0a gives "0a", and the result is always 40 characters.
            sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
        }
        return sb.toString();
    }
}
