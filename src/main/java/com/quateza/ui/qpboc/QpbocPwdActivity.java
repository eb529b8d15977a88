/*
 * Collects a six-digit card PIN for a contactless card read earlier, turns it into a PIN block
 * XORed with twelve digits of the card number, and sends it to the payment endpoint. The request
 * also carries the card's track 2, field 55 data, AID and 5F34 value, plus the order number.
 * onCreate takes the EmvCard and order number from the launching Intent before initView, which
 * reads them to fill the labels, so that order matters. Each onResume refocuses the password field
 * and re-runs the keyboard setup. A success code opens the signature screen with amount and fee,
 * and every parsed reply, network failure or parse error closes this screen.
 */
package com.quateza.ui.qpboc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.github.devnied.emvnfccard.model.EmvCard;
import com.hqumath.keyboard.c;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.ui.signature.SignatureActivity;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.ClearEditText;
import com.quateza.views.LoadingDialog2;

import org.json.JSONException;
import org.json.JSONObject;

import app.emv.net.ConvertUtils;

public class QpbocPwdActivity extends BaseBlueActivity {

    private TextView data55View;
    private TextView track2View;
    /**
     * Comes from the "card" Intent extra; the labels and the payment request both read it, so it
     * must be set before initView runs.
     */
    private EmvCard card;
    /**
     * Reread from SpUtils under the key "session" on every submit rather than cached at startup.
     */
    private String sessionId;
    private TextView orderNoView;
    private String orderNo;
    private Button confirmButton;
    private Button cancelButton;
    private ClearEditText passwordEdit;
    private c keyboard;
    private LinearLayout keyboardContainer;


    /**
     * Looks up views, shows the card and order values, and wires the buttons; card must already be
     * set or the setText calls on it throw.
     */
    private void initView() {
        data55View = (TextView) findViewById(R.id.tv_55);
        track2View = (TextView) findViewById(R.id.tv_tran2);
        orderNoView = (TextView) findViewById(R.id.tv_orderNo);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        passwordEdit = (ClearEditText) findViewById(R.id.et_pwd);
        // This id comes from the com.ehking.sdk.wepay R class, not the app's own R, so the
        // inflated layout must contain that id.
        keyboardContainer = findViewById(com.ehking.sdk.wepay.R.id.ll);

        data55View.setText(card.getData55());
        track2View.setText(card.getTrack2Data());
        orderNoView.setText(orderNo);

        keyboard = new c(this, keyboardContainer);
        keyboard.a(5, true, new EditText[]{passwordEdit});

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPassword();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 提交密码
     */
    private void submitPassword() {
        // Validates the entry, builds the PIN block, then issues one signed GET; empty input or
        // any length other than six stops here with a toast and sends no request.
        String inputPwd = passwordEdit.getText().toString();

        if (TextUtils.isEmpty(inputPwd)) {
            ToastUtils.showToast(this, "请输入银行卡交易密码");
            return;
        }
        if (inputPwd.length() != 6) {
            ToastUtils.showToast(this, "银行卡交易密码位数有误");
            return;
        }
        // PIN field in ISO 9564 format 0 style: length nibble 06, the six digits, then F padding,
        // 16 hex digits (8 bytes) in all; e.g. PIN 123456 gives 06123456FFFFFFFF.
        String key = "06" + inputPwd + "FFFFFFFF";

        // Takes the twelve digits just before the last one: for 6222021234567890123 (19 digits),
        // substring(6, 18) gives 123456789012, so key2 becomes 0000123456789012; a card number
        // shorter than 13 digits makes substring throw.
        String cardLast12 = card.getCardNumber().substring(card.getCardNumber().length() - 13, card.getCardNumber().length() - 1);
        String key2 = "0000" + cardLast12;
        // Byte-wise XOR of the two 8-byte values, returned as 16 uppercase hex digits.
        String encryptedPwd = xorHexStrings(key, key2);

        // The dialog is closed in onFinish, and onFailure closes it too.
        LoadingDialog2.show(QpbocPwdActivity.this);
        sessionId = SpUtils.getString(this, "session");

        // sessionId is appended directly after AppConfig.nfc2DoPayUrl, and the other fields follow
        // as &name=value pairs without encoding.
        String url = AppConfig.nfc2DoPayUrl + sessionId + "&track2Data=" + card.getTrack2Data() + "&iccData=" + card.getData55() + "&password=" + encryptedPwd + "&aid=" + card.getAid() + "&f534=" + card.getData5f34() + "&orderNo=" + orderNo;

        HttpUtils.getSigned(this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    // Both ec and em are required keys; if either is missing, a JSONException is
                    // thrown and handled by the catch below.
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    // Only code 200 moves on to signing; the fee travels under the extra key
                    // "free", so the receiving screen has to read that key.
                    if (ec == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String money = data.getString("money");
                        String free = data.getString("fee");

                        Intent intent = new Intent(QpbocPwdActivity.this, SignatureActivity.class);
                        intent.putExtra("money", money);
                        intent.putExtra("free", free);
                        intent.putExtra("title", "交易签名");
                        intent.putExtra("orderNo", orderNo);
                        intent.putExtra("crop", false);
                        intent.putExtra("format", "PNG");

                        startActivity(intent);
                    }
                    // Runs for every parsed reply, success or not, so this screen always closes
                    // once the server answers; the em toast then shows either way.
                    finish();
                    if (!TextUtils.isEmpty(em)) {
                        ToastUtils.showToast(QpbocPwdActivity.this, em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The reply arrived but could not be parsed, so the payment may already have
                    // gone through; the user is told to check the order state instead of retrying
                    // here.
                    ToastUtils.showToast(QpbocPwdActivity.this, "交易结果未知，请查询订单状态");
                    finish();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // A network-level failure also closes the screen, so the PIN has to be entered
                // again on a new instance.
                super.onFailure(errorCode, msg);
                LoadingDialog2.dismiss();
                ToastUtils.showToast(QpbocPwdActivity.this, "交易取消，请检查网络");
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingDialog2.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qpboc_pwd);

        card = (EmvCard) getIntent().getSerializableExtra("card");
        orderNo = getIntent().getStringExtra("orderNo");
        initView();
    }
    @Override
    public void onResume() {
        super.onResume();
        getSecureFlag();
    }

    /**
     * Called from onResume: makes the field focusable and focused, then posts the keyboard call so
     * that it runs on a later turn of the UI thread's message queue, after the focus change has
     * been handled.
     */
    public void getSecureFlag() {
        passwordEdit.setFocusable(true);
        passwordEdit.setFocusableInTouchMode(true);
        passwordEdit.requestFocus();
        passwordEdit.post(new Runnable() {
            @Override
            public void run() {
                keyboard.a(5, passwordEdit, true);
            }
        });
    }
    /**
     * 异或运算
     */
    public static String xorHexStrings(String s1, String s2) {

        // Output length follows s1; s2 must decode to at least as many bytes or the loop throws
        // ArrayIndexOutOfBoundsException, while any extra bytes in s2 are ignored.
        byte[] bytesList1 = ConvertUtils.hexStringToBytes(s1);
        byte[] bytesList2 = ConvertUtils.hexStringToBytes(s2);

        byte[] result = new byte[bytesList1.length];   //用一个byte数组存放异或运算的结果
        for (int i = 0; i < bytesList1.length; i++) {
            result[i] = (byte) (bytesList1[i] ^ bytesList2[i]); //对两个byte异或运算
        }

        return bytesToHex(result);      //转换为十六进制字符串
    }

    /**
     * 字节数组转换为十六进制字符串
     */
    public static String bytesToHex(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input returns null, not an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }

        for (byte aSrc : src) {
            // Masking with 0xFF maps a negative byte into 0 to 255, e.g. (byte) 0xF3 gives f3
            // instead of a sign-extended int; values below 16 get a leading zero, so 0x0A becomes
            // 0A.
            String hex = Integer.toHexString(aSrc & 0xFF);
            if (hex.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hex.toUpperCase());
        }
        return stringBuilder.toString();
    }
}
