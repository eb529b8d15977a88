/*
 * Hashes a string's UTF-8 bytes with SHA-1 into 40 lowercase hex characters. Input that
 * StringUtils.isEmpty rejects, and any exception, yields null.
 */
package app.emv.net;

import java.security.MessageDigest;

/**
 * SHA-1 hex digest helper.
 */
public final class Sha1Utils {

    public static String sha1Hex(String data) {
        try {
            if (StringUtils.isEmpty(data)) {
                return null;
            }
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.update(data.getBytes("UTF-8"));
            byte[] bytes = messageDigest.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // For a negative byte, %02x prints its unsigned value, so every byte gives exactly
                // two digits: -1 gives ff and 10 gives 0a.
                sb.append(String.format("%02x", bytes[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
