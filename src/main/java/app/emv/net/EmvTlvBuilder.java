/*
 * Builds one hex string of tag-length-value entries from a map of tag names to hex values, with
 * the tag set chosen by modeType. Each value is read once and blank ones become empty strings.
 * appendTlv then writes tag, byte length and value, in a fixed order. Modes 4 and 2 give the same
 * 18 tags plus two constant entries, mode 3 gives 16 tags plus 9F74, and any other mode gives an
 * empty string.
 */
package app.emv.net;

import java.util.Map;

/**
 * 描述:综合数据构造类
 */

public class EmvTlvBuilder {

    /**
     * 构建Tag集合
     *
     * @param modeType 模式类型，不同模式使用不同的Tag集合
     * @return 拼接后的TLV字符串
     */
    public static String buildTlv(Map<String, String> data, int modeType) {
        // Blank tags are not skipped: they still go through appendTlv and appear with an empty
        // value.
        String Tag82 = nullToEmpty(data.get("82"));
        String Tag84 = nullToEmpty(data.get("84"));
        String Tag95 = nullToEmpty(data.get("95"));

        String Tag9A = nullToEmpty(data.get("9A"));
        String Tag9C = nullToEmpty(data.get("9C"));
        String Tag5F2A = nullToEmpty(data.get("5F2A"));
        String Tag9F02 = nullToEmpty(data.get("9F02"));
        String Tag9F03 = nullToEmpty(data.get("9F03"));

        String Tag9F10 = nullToEmpty(data.get("9F10"));
        String Tag9F1A = nullToEmpty(data.get("9F1A"));

        String Tag9F26 = nullToEmpty(data.get("9F26"));
        String Tag9F27 = nullToEmpty(data.get("9F27"));
        String Tag9F33 = nullToEmpty(data.get("9F33"));

        String Tag9F34 = nullToEmpty(data.get("9F34"));
        String Tag9F35 = nullToEmpty(data.get("9F35"));
        String Tag9F36 = nullToEmpty(data.get("9F36"));
        String Tag9F37 = nullToEmpty(data.get("9F37"));
        String Tag9F41 = nullToEmpty(data.get("9F41"));

        String qpboc;
        String Tag9F74;
        if (modeType == 4) {
            // Left-pads 9F41 with zeros to 8 characters, e.g. "123" becomes "00000123" and an
            // empty value becomes "00000000"; more than 8 characters makes substring throw.
            Tag9F41 = "00000000".substring(0, 8 - Tag9F41.length()) + Tag9F41;

            // The entry order here is the output order; the last two pieces are constant 9F09 and
            // 9F1E entries whose lengths are already written in.
            qpboc = appendTlv("9F33", Tag9F33) +
                    appendTlv("95", Tag95) +
                    appendTlv("9F1A", Tag9F1A) +
                    appendTlv("9A", Tag9A) +
                    appendTlv("9F37", Tag9F37) +

                    appendTlv("82", Tag82) +
                    appendTlv("9F36", Tag9F36) +
                    appendTlv("9F26", Tag9F26) +
                    appendTlv("9F10", Tag9F10) +
                    appendTlv("9C", Tag9C) +

                    appendTlv("9F02", Tag9F02) +
                    appendTlv("5F2A", Tag5F2A) +
                    appendTlv("9F03", Tag9F03) +
                    appendTlv("9F34", Tag9F34) +
                    appendTlv("9F27", Tag9F27) +

                    appendTlv("84", Tag84) +
                    appendTlv("9F35", Tag9F35) +
                    appendTlv("9F41", Tag9F41) +
                    "9F090200" + "01" +
                    "9F1E08" + "3132333435363738";

        } else if (modeType == 2) {
            Tag9F41 = "00000000".substring(0, 8 - Tag9F41.length()) + Tag9F41;

            qpboc = appendTlv("9F33", Tag9F33) +
                    appendTlv("95", Tag95) +
                    appendTlv("9F1A", Tag9F1A) +
                    appendTlv("9A", Tag9A) +
                    appendTlv("9F37", Tag9F37) +

                    appendTlv("82", Tag82) +
                    appendTlv("9F36", Tag9F36) +
                    appendTlv("9F26", Tag9F26) +
                    appendTlv("9F10", Tag9F10) +
                    appendTlv("9C", Tag9C) +

                    appendTlv("9F02", Tag9F02) +
                    appendTlv("5F2A", Tag5F2A) +
                    appendTlv("9F03", Tag9F03) +
                    appendTlv("9F34", Tag9F34) +
                    appendTlv("9F27", Tag9F27) +

                    appendTlv("84", Tag84) +
                    appendTlv("9F35", Tag9F35) +
                    appendTlv("9F41", Tag9F41) + "9F090200" + "01" + "9F1E08" + "3132333435363738";
        } else if (modeType == 3) {
            qpboc = "";
            // Same order as modes 4 and 2 through 84, but without 9F35, 9F41 or the constant
            // entries.
            qpboc = appendTlv("9F33", Tag9F33) +
                    appendTlv("95", Tag95) +
                    appendTlv("9F1A", Tag9F1A) +
                    appendTlv("9A", Tag9A) +
                    appendTlv("9F37", Tag9F37) +

                    appendTlv("82", Tag82) +
                    appendTlv("9F36", Tag9F36) +
                    appendTlv("9F26", Tag9F26) +
                    appendTlv("9F10", Tag9F10) +
                    appendTlv("9C", Tag9C) +

                    appendTlv("9F02", Tag9F02) +
                    appendTlv("5F2A", Tag5F2A) +
                    appendTlv("9F03", Tag9F03) +
                    appendTlv("9F34", Tag9F34) +
                    appendTlv("9F27", Tag9F27) +

                    appendTlv("84", Tag84);

            // Read without nullToEmpty, so a stored empty string stays as is, and a missing tag
            // still yields an empty 9F74 entry.
            if (data.get("9F74") != null) {
                Tag9F74 = data.get("9F74");
            } else {
                Tag9F74 = "";
            }
            qpboc += appendTlv("9F74", Tag9F74);
        } else {
            qpboc = "";
        }
        return qpboc;
    }

    private static String nullToEmpty(String s) {
        if (StringUtil.isEmpty(s)) {
            s = "";
        }

        return s;
    }

    /**
     * The length is half the hex character count, rounded down, e.g. "0001" gives 2; it passes
     * through a char and BytesUtil.stringToBytes and is written as uppercase hex between key and
     * value.
     */
    static String appendTlv(String key, String tlv) {
        char c = (char) (tlv.length() / 2);
        String length = BytesUtil.bytesToHexUpper(BytesUtil.stringToBytes("" + c));
        return key + length + tlv;
    }
}
