/*
 * Checks an ID number's format, its birth date, and, for 18-digit numbers, its check character. It
 * returns the first error message it finds, or an empty string when every check passes.
 */
package com.quateza.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 身份证号码校验（GB 11643）
 */
public class IdCardUtils {

    /**
     * 前 17 位的加权因子（2 的 17-i 次方模 11）
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * 加权和模 11 对应的校验码
     */
    private static final String CHECK_CODES = "10X98765432";

    /**
     * 号码有效时返回 ""，否则返回错误说明。15 位旧号码只查出生日期
     */
    public static String validate(String idNumber) {
        // Accepts 15 digits, or 17 digits followed by a digit or an X in either case. A null
        // number fails here.
        if (idNumber == null || !(idNumber.matches("\\d{15}") || idNumber.matches("\\d{17}[0-9Xx]"))) {
            return "身份证号码应为15位或18位数字（18位的最后一位可为X）";
        }
        // The birth date is digits 7–14 of an 18-digit number. For a 15-digit number it is digits
        // 7–12 with "19" in front, so 850101 becomes 19850101.
        String birthday = idNumber.length() == 18 ? idNumber.substring(6, 14) : "19" + idNumber.substring(6, 12);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Strict parsing rejects a date such as 19850230 instead of rolling it over into March.
        format.setLenient(false);
        try {
            Date date = format.parse(birthday);
            // Comparing as strings is valid because both values are eight-digit yyyyMMdd strings.
            if (date.after(new Date()) || birthday.compareTo("19000101") < 0) {
                return "身份证出生日期无效";
            }
        } catch (ParseException e) {
            return "身份证出生日期无效";
        }
        if (idNumber.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                // The regex allows X only in the last position, so each of the first 17 characters
                // is a digit.
                sum += (idNumber.charAt(i) - '0') * WEIGHTS[i];
            }
            // Example: a weighted sum of 189 gives 189 % 11 = 2, so the check character must be X.
            // A lowercase x also passes because of toUpperCase.
            if (CHECK_CODES.charAt(sum % 11) != Character.toUpperCase(idNumber.charAt(17))) {
                return "身份证号码校验位错误";
            }
        }
        return "";
    }
}
