// Stand-in for the mobile-POS service program (com.unionpay.mobileposservice, an outside app that
// DeviceManager reaches as a bound service; not served, not rebuilt). It answers as a phone on which
// that program holds no merchant or terminal: initialising the service succeeds, payments answer
// unpaid, and every other request is refused with its error code and message.
package com.unionpay.mobileposservice;

import android.os.Bundle;

public class MobilePosService {

    public static final String KEY_CODE = "code";
    public static final String KEY_MESSAGE = "msg";
    public static final String CODE_SUCCESS = "00";
    public static final String CODE_UNPAID = "01";
    public static final String CODE_NO_MERCHANT = "03";

    /** The answer to one request: KEY_CODE, KEY_MESSAGE and, on success, the request's result. */
    public Bundle request(String action, Bundle params) {
        Bundle answer = new Bundle();
        if ("init".equals(action)) {
            answer.putString(KEY_CODE, CODE_SUCCESS);
            answer.putString(KEY_MESSAGE, "success");
        } else if ("consume".equals(action) || "pay".equals(action)) {
            answer.putString(KEY_CODE, CODE_UNPAID);
            answer.putString(KEY_MESSAGE, "未支付");
        } else {
            answer.putString(KEY_CODE, CODE_NO_MERCHANT);
            answer.putString(KEY_MESSAGE, "本机未开通移动POS服务");
        }
        return answer;
    }
}
