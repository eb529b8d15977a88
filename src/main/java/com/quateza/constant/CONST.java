/*
 * Holds public int constants with the values 2, 3, 5, 6 and 7, plus DEPOSIT_PAY_TYPE, an
 * annotation type with no members.
 */
package com.quateza.constant;

public class CONST {
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FIVE = 5;
    public static final int TYPE_SIX = 6;
    public static final int TYPE_SEVEN = 7;
    public @interface DEPOSIT_PAY_TYPE {
    }

}
