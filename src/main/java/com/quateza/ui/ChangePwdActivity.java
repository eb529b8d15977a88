/*
 * Lets the user either change an existing password or set a first one, chosen by the integer
 * "code" intent extra, and sends the request to the server with a signed GET. onCreate reads the
 * stored session and the mode, then initView shows the matching form, and the change button routes
 * to getSecureFlag or setNewPassword. Both requests append the session and URL-encoded fields to a
 * configured base URL, keep the button unclickable while the request runs, and finish with
 * RESULT_OK when the response's "ec" is 200. A successful change wipes the stored login and
 * broadcasts a no-login intent, while a successful first-time set stores the returned user and its
 * new session.
 */
package com.quateza.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.PersonBean;
import com.quateza.db.PersonDBManager;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChangePwdActivity extends BaseBlueActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;

    private LinearLayout setPwdLayout, changePwdLayout;
    private ClearEditText passwordInput, confirmPasswordInput;
    private ClearEditText oldPasswordInput, newPasswordInput;
    private Button changeButton;
    /**
     * Session token read once in onCreate and appended directly after each request's base URL.
     */
    private String session;
    private PersonDBManager personDBManager = null;

    // 1: change an existing password, otherwise set a new one
    private int pageCode = 0;

    /**
     * Binds the views and shows only the form for the current mode, so pageCode must already be
     * set when this runs.
     */
    private void initView() {
        backButton = findViewById(R.id.top_back);
        titleView = findViewById(R.id.top_title);

        setPwdLayout = findViewById(R.id.ll_setPwd);
        changePwdLayout = findViewById(R.id.ll_changePwd);
        passwordInput = findViewById(R.id.et_password);
        confirmPasswordInput = findViewById(R.id.et_doublePassword);
        oldPasswordInput = findViewById(R.id.et_oldPassword);
        newPasswordInput = findViewById(R.id.et_newPassword);
        changeButton = findViewById(R.id.btn_change);

        backButton.setOnClickListener(this);
        changeButton.setOnClickListener(this);

        if (pageCode == 1) {
            titleView.setText("修改密码");
            setPwdLayout.setVisibility(View.GONE);
            changePwdLayout.setVisibility(View.VISIBLE);
        } else {
            titleView.setText("设置密码");
            setPwdLayout.setVisibility(View.VISIBLE);
            changePwdLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.btn_change:
                if (pageCode == 1) {
                    getSecureFlag();
                } else {
                    setNewPassword();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepwd);

        personDBManager = MainUtils.getPersonDBManager(this);

        // Both the session and the mode are read before initView, because initView uses pageCode
        // to pick the title and the visible form.
        session = SpUtils.getString(this, "session");

        pageCode = getIntent().getIntExtra("code", 0);

        initView();
    }

    /**
     * Sends the change-password request after checking that the old and new fields are not empty;
     * an empty field only shows a prompt and sends nothing.
     */
    public void getSecureFlag() {
        String oldPassword = oldPasswordInput.getText().toString();
        if (oldPassword.equals("")) {
            ToastUtils.showToast(getApplicationContext(), "请输入原始密码");
            return;
        }

        String newPassword = newPasswordInput.getText().toString();
        if (newPassword.equals("")) {
            ToastUtils.showToast(getApplicationContext(), "请输入新密码");
            return;
        }

        // Encoding keeps characters such as & or = inside a password from splitting the query, for
        // example "a&b=c" becomes "a%26b%3Dc".
        String url = AppConfig.userChangePasswordUrl + session
                + "&oldPassword=" + encodeParam(oldPassword)
                + "&password=" + encodeParam(newPassword);

        HttpUtils.getSigned(this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // getInt and getString throw JSONException if "ec" or "em" is missing, which
                    // is caught below and only logged.
                    int flagCode = object.getInt("ec");
                    String msg = object.getString("em");

                    if (flagCode == 200) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        if(getCurrentFocus() != null)
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        // After a password change the stored preferences are cleared and an empty
                        // PersonBean is saved, so the device no longer holds the old login, and
                        // the broadcast tells listeners the user is logged out.
                        SpUtils.clear(getApplicationContext());
                        personDBManager.save(new PersonBean());
                        Intent intent_Login = new Intent("Intent.ACTION_NOLOGIN");
                        sendBroadcast(intent_Login);

                        setResult(RESULT_OK);
                        finish();

                        ToastUtils.showToast(getApplicationContext(), "请重新登录！");
                    }

                    // The server's "em" message is shown for every response that parses, whatever
                    // its code.
                    ToastUtils.showToast(getApplicationContext(), msg);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Disabling the button while the request is running blocks duplicate submissions;
                // onFinish enables it again.
                changeButton.setClickable(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                changeButton.setClickable(true);
            }
        });
    }


    /**
     * URL-encodes a query value as UTF-8; every Java platform must support UTF-8, so the wrapped
     * exception is not expected in practice.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends the first-time password after checking that both fields are filled in and equal, for
     * example "abc" and "abd" stop with a mismatch prompt before any request.
     */
    public void setNewPassword() {
        String newPassword = passwordInput.getText().toString();
        if (newPassword.equals("")) {
            ToastUtils.showToast(getApplicationContext(), "请输入密码");
            return;
        }

        String confirmPassword = confirmPasswordInput.getText().toString();
        if (confirmPassword.equals("")) {
            ToastUtils.showToast(getApplicationContext(), "请再次输入密码");
            return;
        }

        if (!newPassword.equals(confirmPassword)) {
            ToastUtils.showToast(getApplicationContext(), "输入密码不一致");
            return;
        }

        String url = AppConfig.userPerfectPasswordUrl + session
                + "&newPassword=" + encodeParam(newPassword)
                + "&confirmPassword=" + encodeParam(confirmPassword);

        HttpUtils.getSigned(this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int flagCode = object.getInt("ec");
                    String msg = object.getString("em");

                    if (flagCode == 200) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (getCurrentFocus() != null)
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        // On success the "data" object is mapped to a PersonBean with Gson and
                        // saved, and its "plum_session_api" value replaces the stored session for
                        // later requests.
                        JSONObject object1 = object.getJSONObject("data");
                        Gson gson = new Gson();
                        PersonBean bean = gson.fromJson(object1.toString(), PersonBean.class);
                        personDBManager.save(bean);

                        //保存用户session
                        SpUtils.putString(ChangePwdActivity.this, "session", object1.getString("plum_session_api"));

                        setResult(RESULT_OK);
                        finish();
                    }

                    ToastUtils.showToast(getApplicationContext(), msg);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            @Override
            public void onStart() {
                super.onStart();
                changeButton.setClickable(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                changeButton.setClickable(true);
            }
        });
    }


}
