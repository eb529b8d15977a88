/*
 * Computes lowercase hex MD5 digests and derives a request signature from the query part of a URL.
 */
package com.quateza.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要与请求签名
 */
public class Md5Utils {

    /**
     * 32 lowercase hex digits of the MD5 of the UTF-8 bytes.
     */
    public static String md5Lower(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0–255, so %02x always prints two
                // digits. For example, byte -1 becomes ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The sign_str of a request: md5Lower of the URL's query, the part after its first '?' (the
     * whole string when it has none). Callers append time_stamp before signing and sign_str after.
     */
    public static String generateSign(String url) {
        // Example: for "x?a=1&b=2" the signed text is "a=1&b=2". Only the first '?' splits the
        // string, so any later '?' stays in the signed text.
        int query = url.indexOf('?');
        return md5Lower(query < 0 ? url : url.substring(query + 1));
    }
}
