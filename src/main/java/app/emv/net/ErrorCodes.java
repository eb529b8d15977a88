/*
 * describe maps an integer error code to a Chinese message. Codes not listed fall to the default,
 * which appends the number, so 4000 gives "未知错误4000".
 */
package app.emv.net;

/**
 * SwipeController 错误流程中各错误码的说明，码值见 {@link ErrorCodes2} 及 BlueManager、SwipeController。
 */
public final class ErrorCodes {

    private ErrorCodes() {
    }

    public static String describe(int code) {
        switch (code) {
            // Two cases use ErrorCodes2 constants and the rest use literal numbers; a duplicate
            // value among them would not compile.
            case ErrorCodes2.CODE_1001:
                return "设备不支持蓝牙";
            case ErrorCodes2.CODE_1003:
                return "设备未连接";
            case 1007:
                return "设备忙";
            case 1009:
                return "数据错误";
            case 2003:
                return "蓝牙未打开";
            case 2010:
                return "当前状态不能显示二维码";
            case 2011:
                return "当前状态不能获取二维码";
            case 2017:
                return "扫描失败";
            default:
                return "未知错误" + code;
        }
    }
}
