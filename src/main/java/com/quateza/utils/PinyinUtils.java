/*
 * Converts a string one char at a time with pinyin4j. A char that pinyin4j can read becomes its
 * first reading, in lowercase with no tone. Every other char, such as a digit, letter or space, is
 * copied as is. An empty string gives "", and a null string throws from toCharArray.
 */
package com.quateza.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j），其它字符原样保留
 */
public class PinyinUtils {

    /**
     * Lowercase pinyin without tones, for example "北京" gives "beijing".
     */
    public static String getPinyin(String text) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder pinyin = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                // A polyphonic character returns several readings; only readings[0] is used,
                // whatever word it sits in.
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // If the format were rejected, readings stays null and the char is kept as is.
                e.printStackTrace();
            }
            pinyin.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c));
        }
        return pinyin.toString();
    }
}
