/*
 * Holds int constants 2 and 3 and an annotation type with no members.
 */
package com.quateza.constant;

public class UPGRADEQUERY {
    public static final int UPGRADE_TWO = 2;
    public static final int UPGRADE_THREE = 3;
    public @interface DEPOSIT_PAY_TYPE {
    }

}
