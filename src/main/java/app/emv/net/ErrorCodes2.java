/*
 * Holds integer code constants in two ranges, 1001 to 1004 and 1063 to 1077, each named after its
 * own value, declared out of numeric order and with gaps in the upper range.
 */
package app.emv.net;

public class ErrorCodes2
{
    public static final int CODE_1001 = 1001;

    public static final int CODE_1002 = 1002;


    public static final int CODE_1004 = 1004;

    public static final int CODE_1003 = 1003;

    public static final int CODE_1063 = 1063;

    public static final int CODE_1064 = 1064;

    public static final int CODE_1065 = 1065;


    public static final int CODE_1068 = 1068;

    public static final int CODE_1071 = 1071;

    public static final int CODE_1072 = 1072;

    public static final int CODE_1066 = 1066;

    public static final int CODE_1076 = 1076;

    public static final int CODE_1077 = 1077;
}
