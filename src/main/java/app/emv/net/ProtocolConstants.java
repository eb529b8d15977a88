package app.emv.net;

public class ProtocolConstants {
    public static final char CHAR_D1 = 209;
    public static final char CHAR_80 = 128;
    public static final char CHAR_SPACE = ' ';
    public static final char CHAR_NUL = 0x0;
    public static final char CHAR_01 = 0x1;
    public static final char CHAR_02 = 0x2;
    public static final char CHAR_03 = 0x3;
    public static final char CHAR_04 = 0x4;
    public static final char CHAR_05 = 0x5;
    public static final char CHAR_06 = 0x6;
    public static final char CHAR_07 = 0x7;
    public static final char CHAR_08 = 0x8;
    public static final char CHAR_09 = 0x9;
    public static final char CHAR_0A = 0xa;
    public static final char CHAR_10 = 0x10;
    public static final char CHAR_12 = 0x12;
    public static final char CHAR_1A = 0x1a;
    public static final char CHAR_EXCLAMATION = 33;
    public static final char CHAR_QUOTE = 34;
    public static final char CHAR_HASH = 35;
    public static final char CHAR_DOLLAR = 36;
    public static final char CHAR_Z = 90;
    public static final char CHAR_B1 = 177;
    public static final char CHAR_03_ALT = 0x03;

    public static final String CODE_0000 = "0000";
    public static final String CODE_0001 = "0001";
    public static boolean enableFlagA = false;
    public static final String CODE_0002 = "0002";
    public static boolean enableFlagB = false;
    public static final String CODE_0003 = "0003";
    public static boolean enableFlagC = false;

    public static final String CODE_0005 = "0005";
    public static boolean enableFlagD = true;
    public static final String CODE_0006 = "0006";
    public static final String PAIRING_REQUEST_ACTION = "android.bluetooth.device.action.PAIRING_REQUEST";
    public static final String CODE_0007 = "0007";
    public static boolean enableFlagF = false;
    public static final String CODE_0008 = "0008";
    public static boolean enableFlagG = true;
    public static final String CODE_0009 = "0009";
    public static boolean enableFlagH = false;


    static final char CHAR_80_PRIVATE = 0x80;
    public static String defaultText = "";
    static final char CHAR_AT = 64;
    static String defaultKey =  "12345678";


    public static final int PIN_LENGTH = 15;
    public static final char CHAR_L = 76;
    public static final char CHAR_K = 75;
    public static final char CHAR_SLASH = 47;
    public static final char CHAR_NUL_ALT = '\u0000';
    public static final char CHAR_1A_ALT = 26;
    public static final char CHAR_1C = 28;
    public static final char CHAR_1D = 29;
    public static final char CHAR_1E = 30;
    public static final char CHAR_1F = 31;
    public static final char CHAR_F1 = 241;

    static String encodedCipherA = new String( BytesUtil.bytesToChars(BytesUtil.hexToBytes("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA")));
    public static String encodedCipherB = new String( BytesUtil.bytesToChars(BytesUtil.hexToBytes("31313131313131313131313131313131")));
    public static String encodedCipherC = new String( BytesUtil.bytesToChars(BytesUtil.hexToBytes("1111111111111111")));
    public static String encodedCipherD = new String( BytesUtil.bytesToChars(BytesUtil.hexToBytes("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA")));
    public static int bufferSize =   8192;

    // SwipeController 的蓝牙模式设置
    public static boolean disableBle = false;
    public static boolean supportBle = false;
    public static boolean supportAutoSwitch = false;
    public static boolean directConnect = false;
    public static boolean configFlag = false;
    public static boolean ignoreAclDisconnect = false;
}
