/*
 * Classifies a hex string of historical bytes by its first byte and returns a single description,
 * or an empty list for input shorter than one byte.
 */
package app.emv.net;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 非接卡历史字节（或 NfcB 的高层响应）的说明，按 ISO/IEC 7816-4 的类别指示字节（第一个字节）区分。
 */
public final class AtrDescriptions {

    private AtrDescriptions() {
    }

    /**
     * @param atrHex 十六进制串，如 "8073C021C057597562694B6579"
     * @return 说明列表，空串得到空列表
     */
    public static Collection<String> describe(String atrHex) {
        Collection<String> result = new ArrayList<String>();
        if (StringUtils.isEmpty(atrHex) || atrHex.length() < 2) {
            return result;
        }
        // Only the first two hex digits decide the category; upper-casing lets "8a" match as "8A".
        String category = atrHex.substring(0, 2).toUpperCase();
        if ("00".equals(category)) {
            result.add("COMPACT-TLV data objects, status indicator in the last three bytes");
        } else if ("10".equals(category)) {
            result.add("DIR data reference");
        } else if ("80".equals(category)) {
            result.add("COMPACT-TLV data objects");
        } else if (category.charAt(0) == '8') {
            result.add("Reserved category " + category);
        } else {
            result.add("Proprietary historical bytes " + atrHex.toUpperCase());
        }
        return result;
    }
}
