/*
 * Resets an account password by SMS code: the user enters a phone number, requests a code, then
 * submits the code with a new password. requestVerifyCode sends the phone with a derived token. On
 * an ec of 200 it stores the returned timestamp and signature and starts a two-minute countdown
 * that locks the get-code label. getSecureFlag validates the inputs and recomputes an MD5 over the
 * phone, code, timestamp and a fixed salt. It compares that with the stored signature before
 * sending the reset request, so a code must first be requested successfully on this screen.
 */
package com.quateza.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.quateza.baseui.BaseBlueActivity;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.Md5Utils;
import com.quateza.utils.ToastUtils;

import java.util.Arrays;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过短信验证码来重置密码
 */
public class ResetpwdActivity extends BaseBlueActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvGetCode;
    private EditText etPhone;
    private EditText etCode;
    private EditText etPassword;
    private Button btnConfirm;

    private ResetCodeTimer codeTimer;
    /**
     * Empty until a code request returns ec 200; getSecureFlag refuses to submit while either this
     * or signature is empty.
     */
    private String timestamp = "";
    private String signature = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);

        // 120000 ms in total with 1000 ms ticks, so the label counts down from about 120 seconds
        // to 1 before onFinish restores it.
        codeTimer = new ResetCodeTimer(120000, 1000);

        initView();
    }

    /**
     * Locks the get-code label while counting: each tick keeps it unclickable and grey and shows
     * the remaining whole seconds, and onFinish restores the original text, clickability and
     * background.
     */
    class ResetCodeTimer extends CountDownTimer {

        public ResetCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tvGetCode.setText("获取验证码");
            tvGetCode.setClickable(true);
            tvGetCode.setBackgroundResource(R.drawable.btn_shape);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tvGetCode.setClickable(false);
            // Integer division drops the fraction, e.g. 45300 ms left shows as 45s.
            tvGetCode.setText(millisUntilFinished / 1000 + "s后重发");
            tvGetCode.setBackgroundResource(R.drawable.rect_biangkuang_gray);
        }
    }

    private void initView() {
        ivBack = (ImageView) this.findViewById(R.id.top_back);
        tvTitle = (TextView) this.findViewById(R.id.top_title);
        tvTitle.setText(R.string.setpd_title);

        etPhone = (EditText) findViewById(R.id.et_phone);
        etCode = (EditText) findViewById(R.id.et_code);
        etPassword = (EditText) findViewById(R.id.et_password);

        tvGetCode = (TextView) findViewById(R.id.tv_getCode);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        tvGetCode.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                this.finish();
                break;

            case R.id.tv_getCode: // 获取验证码
                requestVerifyCode();
                break;

            case R.id.btn_confirm:
                getSecureFlag();
                break;
        }
    }

    /**
     * 提交修改密码信息
     */
    private void getSecureFlag() {
        /*
         * code和phone
         */
        final String phone = etPhone.getText().toString();
        if (phone.equals("")) {
            ToastUtils.showToast(ResetpwdActivity.this.getApplicationContext(), "请输入手机号");
            return;
        }

        final String code = etCode.getText().toString();
        if (code.equals("")) {
            ToastUtils.showToast(ResetpwdActivity.this.getApplicationContext(), "请输入手机验证码");
            return;
        }

        String password = etPassword.getText().toString();
        // Rejects anything shorter than 6 characters, the empty string included.
        if (password.equals("") || password.length() < 6) {
            ToastUtils.showToast(ResetpwdActivity.this.getApplicationContext(), "请输入6至30位密码");
            return;
        }

        // Both values come only from a successful requestVerifyCode; without them the signature
        // below cannot be recomputed.
        if (timestamp.equals("") || signature.equals("")) {
            ToastUtils.showToast(ResetpwdActivity.this.getApplicationContext(), "请重新获取验证码");
            return;
        }

        // Sorting makes the joined string independent of field order: the four strings are ordered
        // lexicographically and concatenated, e.g. code 1234 sorts before phone 13800000000
        // because '2' < '3'. The lowercase MD5 of the result must equal the server's signature, so
        // a wrong code is rejected here without any request.
        String[] signedKey1 = {phone, code, timestamp, "YOUR_SIGN_SALT"};
        Arrays.sort(signedKey1);
        String keyData1 = "";
        for (int i = 0; i < signedKey1.length; i++) {
            keyData1 = keyData1 + signedKey1[i];
        }
        if (!(Md5Utils.md5Lower(keyData1).equals(signature))) {
            ToastUtils.showToast(ResetpwdActivity.this.getApplicationContext(), "验证码错误");
            return;
        }

        try {
            // Only the password is encoded, because it is free text that may contain characters
            // such as & or = that would split the query string; if encoding throws, the raw value
            // is kept.
            password = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String forgetPasswordUrl = AppConfig.forgetPasswordUrl + "&phone=" + phone + "&code=" + code + "&password=" + password + "&timestamp=" + timestamp + "&signature=" + signature;
        HttpUtils.getSigned(this, forgetPasswordUrl, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // On ec 200 the screen closes, but the server's em message is toasted in every
                    // parsed case, success or not.
                    if (object.getInt("ec") == 200) {
                        ResetpwdActivity.this.finish();
                    }
                    ToastUtils.showToast(ResetpwdActivity.this.getApplicationContext(), object.getString("em"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                ToastUtils.showToast(ResetpwdActivity.this.getApplicationContext(), "请检查网络");
            }
        });
    }

    /*
     * 短信验证码的请求
     */
    private void requestVerifyCode() {
        String phone = etPhone.getText().toString();
        if (phone.equals("")) {
            ToastUtils.showToast(ResetpwdActivity.this.getApplicationContext(), "请输入手机号");
            return;
        }
        // Locked before the request to stop repeat taps; every non-200 outcome handled below
        // re-enables it, and on 200 the countdown takes over.
        tvGetCode.setClickable(false);
        tvGetCode.setBackgroundResource(R.drawable.rect_biangkuang_gray);

        // The token is the lowercase MD5 of the phone's MD5 plus a salt. Characters 1–4 and 26–29
        // of that 32-character hex digest are then joined and upper-cased, giving 8 characters.
        String compact = Md5Utils.md5Lower(phone) + "YOUR_TOKEN_SALT";
        String token = Md5Utils.md5Lower(compact);
        token = token.substring(1, 5) + token.substring(token.length() - 6, token.length() - 2);
        token = token.toUpperCase();
        String codeUrl = AppConfig.sendCodeUrl + "&phone=" + phone + "&token=" + token + "&type=2";
        HttpUtils.getSigned(this, codeUrl, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String response) {
                try {
					/*
					 * 访问成功，获取到验证码,显示
					 */
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("ec") == 200) {
                        JSONObject object1 = object.getJSONObject("data");
                        // Kept for getSecureFlag's local check and sent back unchanged with the
                        // reset request.
                        timestamp = object1.getString("timestamp");
                        signature = object1.getString("signature");
                        codeTimer.start();
                        ToastUtils.showToast(ResetpwdActivity.this.getApplicationContext(), object1.getString("msg"));
                    } else if (object.getInt("ec") == 400) {
                        String em = object.getString("em");
                        tvGetCode.setClickable(true);
                        tvGetCode.setBackgroundResource(R.drawable.btn_shape);
                        ToastUtils.showToast(ResetpwdActivity.this.getApplicationContext(), em);
                    } else {
                        tvGetCode.setClickable(true);
                        tvGetCode.setBackgroundResource(R.drawable.btn_shape);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // A transport failure unlocks the label at once so the user can retry, and the
                // countdown is never started.
                tvGetCode.setClickable(true);
                tvGetCode.setBackgroundResource(R.drawable.btn_shape);
                ToastUtils.showToast(ResetpwdActivity.this.getApplicationContext(), "请检查网络");
            }
        });
    }
}
