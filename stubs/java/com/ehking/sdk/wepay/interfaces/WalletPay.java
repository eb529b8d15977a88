// Stand-in for the ehking wallet SDK (not served): a payment service, so it is not rebuilt. Every
// evoke and deleteCer answers its callback at once with FAIL (unpaid, nothing done); only a
// test's own call to setPaid makes an APP_PAY evoke answer SUCCESS.
package com.ehking.sdk.wepay.interfaces;

import android.content.Context;

public class WalletPay {

    private static final String SUCCESS = "SUCCESS";
    private static final String FAIL = "FAIL";
    private static final String APP_PAY = "APP_PAY";

    public static final Companion Companion = new Companion();
    private static final WalletPay INSTANCE = new WalletPay();
    private static boolean paid;

    private Context context;
    private WalletPayCallback walletPayCallback;

    public static final class Companion {
        private Companion() {
        }

        public WalletPay getInstance() {
            return INSTANCE;
        }
    }

    /** method: what was asked (the business type, or deleteCer); status: SUCCESS, FAIL, CANCEL or PROCESS. */
    public interface WalletPayCallback {
        void callback(String method, String status, String msg);
    }

    /** For tests only: makes APP_PAY evokes answer SUCCESS (true) or FAIL (false, the default). */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public void init(Context context) {
        this.context = context;
    }

    /** Colours of the wallet pages' buttons and their text; this stand-in shows no page. */
    public void setColor(String buttonColor, String textColor) {
    }

    public void setWalletPayCallback(WalletPayCallback callback) {
        this.walletPayCallback = callback;
    }

    /** Opens the wallet page of businessType for the order or wallet given by the server. */
    public void evoke(String merchantId, String walletId, String token, String businessType) {
        if (APP_PAY.equals(businessType) && paid) {
            answer(businessType, SUCCESS, "");
        } else {
            answer(businessType, FAIL, context == null ? "钱包未初始化" : "钱包不可用，未支付");
        }
    }

    /** Deletes the wallet's certificate on this device; this stand-in never installs one. */
    public void deleteCer(Context context, String merchantId, String walletId) {
        answer("deleteCer", FAIL, "本机没有钱包证书");
    }

    private void answer(String method, String status, String msg) {
        if (walletPayCallback != null) {
            walletPayCallback.callback(method, status, msg);
        }
    }
}
