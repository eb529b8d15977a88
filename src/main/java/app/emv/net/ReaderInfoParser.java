/*
 * Translates a reader's info map, keyed by two-character tags, into a map with named keys, and
 * records two values in ProtocolConstants as a side effect. buildReaderInfoStrict and
 * buildReaderInfo have identical bodies. encodeChar separately wraps a single character in a
 * PinBlockCodec message.
 */
package app.emv.net;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ReaderInfoParser {
    /**
     * All arguments except c are fixed, so only the character varies between calls.
     */
    public static byte[] encodeChar(char c) {
        return PinBlockCodec.buildMessage('L', 'K', '/', (char) 241, (char) 1, c, null, (char) 3);
    }

    public static Map<String, String> buildReaderInfoStrict(Map<String, String> infoMap) {
        // A null map returns null before ProtocolConstants is touched.
        if (infoMap == null) {
            return null;
        }
        Map<String, String> infoMap2 = new HashMap<>();
        String rawKsn = infoMap.get("06");
        StringBuilder temp = new StringBuilder();
        int length = rawKsn != null ? rawKsn.length() : 0;
        // 去掉 0xFF 填充字符
        for (int i = 0; i < length; i++) {
            char c = rawKsn.charAt(i);
            if (c != 255) {
                temp.append("").append(c);
            }
        }
        // Writes the stripped value back into the caller's map, even when tag 06 was absent. For
        // an ordinary map this means str_KSN is never null and KSN is always present, though
        // possibly empty; for example, 1234 followed by two 0xFF chars becomes 1234.
        infoMap.put("06", temp.toString());
        String str_KSN = infoMap.get("06");
        String str_01 = infoMap.get("01");
        String str_08 = infoMap.get("08");
        String str_0EA = infoMap.get("0E");
        String str_0CD = infoMap.get("0C");
        if (str_KSN != null) {
            infoMap2.put("KSN", str_KSN);
        }
        if (str_01 != null) {
            infoMap2.put("01", str_01);
        }
        if (str_08 != null) {
            infoMap2.put("POSTYPE", str_08);
        }
        // From here on, keys are put unconditionally, so absent tags appear in the result mapped
        // to null. Tag 08 feeds both POSTYPE and KEY_RESERVE_08.
        infoMap2.put("FIRMARE_VERSION", str_0EA);
        infoMap2.put("KEY_RESERVE_08", infoMap.get("08"));
        infoMap2.put("KEY_RESERVE_09", infoMap.get("09"));
        infoMap2.put("KEY_RESERVE_0A", infoMap.get("0A"));
        infoMap2.put("KEY_RESERVE_0B", infoMap.get("0B"));
        infoMap2.put("KEY_RESERVE_0C", str_0CD);
        infoMap2.put("KEY_RESERVE_0D", infoMap.get("0D"));
        ProtocolConstants.enableFlagH = true;
        // A missing or empty 0C tag sets defaultText to the empty string instead of null.
        if (TextUtils.isEmpty(str_0CD)) {
            ProtocolConstants.defaultText = "";
        } else {
            ProtocolConstants.defaultText = str_0CD;
        }
        return infoMap2;
    }

    /**
     * Same steps and side effects as buildReaderInfoStrict, including the write-back into the
     * caller's map.
     */
    public static Map<String, String> buildReaderInfo(Map<String, String> infoMap) {
        if (infoMap == null) {
            return null;
        }
        Map<String, String> infoMap2 = new HashMap<>();
        String rawKsn = infoMap.get("06");
        StringBuilder temp = new StringBuilder();
        int length = rawKsn != null ? rawKsn.length() : 0;
        for (int i = 0; i < length; i++) {
            char c = rawKsn.charAt(i);
            if (c != 255) {
                temp.append("").append(c);
            }
        }
        infoMap.put("06", temp.toString());
        String str_KSN = infoMap.get("06");
        String str_01 = infoMap.get("01");
        String str_08 = infoMap.get("08");
        String str_0EA = infoMap.get("0E");
        String str_0CD = infoMap.get("0C");
        if (str_KSN != null) {
            infoMap2.put("KSN", str_KSN);
        }
        if (str_01 != null) {
            infoMap2.put("01", str_01);
        }
        if (str_08 != null) {
            infoMap2.put("POSTYPE", str_08);
        }
        infoMap2.put("FIRMARE_VERSION", str_0EA);
        infoMap2.put("KEY_RESERVE_08", infoMap.get("08"));
        infoMap2.put("KEY_RESERVE_09", infoMap.get("09"));
        infoMap2.put("KEY_RESERVE_0A", infoMap.get("0A"));
        infoMap2.put("KEY_RESERVE_0B", infoMap.get("0B"));
        infoMap2.put("KEY_RESERVE_0C", str_0CD);
        infoMap2.put("KEY_RESERVE_0D", infoMap.get("0D"));
        ProtocolConstants.enableFlagH = true;
        if (TextUtils.isEmpty(str_0CD)) {
            ProtocolConstants.defaultText = "";
        } else {
            ProtocolConstants.defaultText = str_0CD;
        }
        return infoMap2;
    }
}
