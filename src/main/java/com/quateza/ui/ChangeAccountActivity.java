/*
 * Lets a signed-in user move the account to a new phone number in two steps. Tapping the code
 * button checks the phone and password, then sends them with a token derived from the phone. On
 * success it stores the returned timestamp and signature and starts a 120-second countdown that
 * keeps the button disabled. Tapping the change button sends the session, those stored values, the
 * phone and the typed code; success refreshes user info, returns RESULT_OK and closes the screen.
 * A TextWatcher inserts spaces into the phone field, so every read of that field strips them
 * first.
 */
package com.quateza.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.quateza.baseui.BaseBlueActivity;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.AuthHelper;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.Md5Utils;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChangeAccountActivity extends BaseBlueActivity implements View.OnClickListener {
    private ImageView backImage;
    private TextView titleView;
    private ClearEditText accountInput, passwordInput;
    private EditText codeInput;
    private TextView getCodeView;
    private Button changeButton;
    private String session;
    private LinearLayout phoneLayout;


    private void initView() {
        backImage = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        accountInput = (ClearEditText) findViewById(R.id.et_account);
        passwordInput = (ClearEditText) findViewById(R.id.et_password);
        codeInput = (EditText) findViewById(R.id.et_code);
        getCodeView = (TextView) findViewById(R.id.tv_getCode);
        changeButton = (Button) findViewById(R.id.btn_change);
        phoneLayout = (LinearLayout) findViewById(R.id.ll_phone);

        titleView.setText(getIntent().getStringExtra("title"));
        backImage.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        changeButton.setOnClickListener(this);
        // Formats the phone field into space-separated groups as the user types.
        accountInput.addTextChangedListener(new PhoneNumberWatcher());
        phoneLayout.setVisibility(View.VISIBLE);
    }



    private void sendVerificationCode() {
        // Spaces inserted by PhoneNumberWatcher are removed before validation, so "138 1234 5678"
        // is checked and sent as "13812345678".
        String account = accountInput.getText().toString().replaceAll(" ", "").trim();
        if (account.equals("")) {
            ToastUtils.showToastResId(getApplicationContext(), R.string.noAccount);
            return;
        }
        if (!MainUtils.isValidPhone(account)) {
            ToastUtils.showToastResId(getApplicationContext(), R.string.Accountype);
            return;
        }
        String password = passwordInput.getText().toString();
        if (password.equals("")) {
            ToastUtils.showToastResId(getApplicationContext(), R.string.nopwd);
            return;
        }
        // The token comes from the MD5 of the lowercase hex MD5 of the phone. For a 32-character
        // hash it takes indices 1–4 and 26–29, giving 8 characters, which are then upper-cased.
        String hash = Md5Utils.md5Lower(Md5Utils.md5Lower(account) + "");
        String token = (hash.substring(1, 5) + hash.substring(hash.length() - 6, hash.length() - 2)).toUpperCase();
        try {
            // The password is URL-encoded because it goes into the query string; if encoding
            // throws, the raw password is sent.
            password = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtils.getSigned(this, AppConfig.memberChangeAccountSendCodeUrl + session + "&phone=" + account + "&password=" + password + "&token=" + token, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    String msg = jsonObject.getString("em");
                    int code = jsonObject.getInt("ec");
                    // On success, timestamp and signature are kept for getSecureFlag and the
                    // countdown starts. On any other code or a parse error, the code button is
                    // enabled again.
                    if (code == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        timestamp = data.getString("timestamp");
                        signature = data.getString("signature");
                        countDown.start();
                    } else {
                        getCodeView.setClickable(true);
                        getCodeView.setTextColor(getResources().getColor(R.color.maincolor));
                        getCodeView.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
                    }
                    ToastUtils.showToast(getApplicationContext(), msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    getCodeView.setClickable(true);
                    getCodeView.setTextColor(getResources().getColor(R.color.maincolor));
                    getCodeView.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // The code button is disabled when the request starts, so it cannot be tapped
                // again until this request fails or the countdown finishes.
                getCodeView.setClickable(false);
                getCodeView.setTextColor(getResources().getColor(R.color.fra_textcolor_gray));
                getCodeView.setBackgroundResource(R.drawable.rect_biangkuang_gray2);
            }

            @Override
            public void onFailure(int errorCode, String msg)  {
                super.onFailure(errorCode, msg);
                getCodeView.setClickable(true);
                getCodeView.setTextColor(getResources().getColor(R.color.maincolor));
                getCodeView.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
                ToastUtils.showToast(getApplicationContext(), "");
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.btn_change:
                getSecureFlag();
                break;
            case R.id.tv_getCode:
                sendVerificationCode();
                break;
        }
    }

    /**
     * Counts down 120 seconds in 1-second ticks. timestamp and signature stay empty until a code
     * request succeeds.
     */
    private CodeCountDownTimer countDown = new CodeCountDownTimer(120 * 1000, 1000);
    private String timestamp = "";
    private String signature = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changeaccount);
        session = SpUtils.getString(this, "session");
        initView();
    }

    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            // Shows the remaining whole seconds; 119500 ms displays "119".
            getCodeView.setText(l / 1000 + "");
            getCodeView.setClickable(false);
            getCodeView.setTextColor(getResources().getColor(R.color.fra_textcolor_gray));
            getCodeView.setBackgroundResource(R.drawable.rect_biangkuang_gray2);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the label is cleared and the button is enabled and coloured
            // again.
            getCodeView.setText("");
            getCodeView.setClickable(true);
            getCodeView.setTextColor(getResources().getColor(R.color.maincolor));
            getCodeView.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
        }
    }

    public void getSecureFlag() {
        String account = accountInput.getText().toString().replaceAll(" ", "").trim();
        if (account.equals("")) {
            ToastUtils.showToast(getApplicationContext(), "请输入修改的手机号");
            return;
        }
        String code = codeInput.getText().toString();
        if (code.equals("")) {
            ToastUtils.showToast(getApplicationContext(), "");
            return;
        }
        // signature and timestamp come from the last successful sendVerificationCode call. The
        // phone is sent without spaces and the code exactly as typed.
        HttpUtils.getSigned(this, AppConfig.memberDoChangeAccountUrl + session + "&signature=" + signature + "&timestamp=" + timestamp + "&phone=" + account + "&code=" + code, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int code = jsonObject.getInt("ec");
                    String msg = jsonObject.getString("em");
                    ToastUtils.showToast(getApplicationContext(), msg);
                    // Only ec 200 refreshes user info, sets RESULT_OK for the caller and closes
                    // the screen; the server message is shown in every case.
                    if (code == 200) {
                        AuthHelper.loadUserInfo(getApplicationContext());
                        ChangeAccountActivity.this.setResult(RESULT_OK);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // While the request runs, the change button is not clickable and a progress dialog
                // is shown; onFinish undoes both.
                changeButton.setClickable(false);
                changeButton.setBackgroundResource(R.drawable.btn_shape_se);
                MainUtils.showProgressDialog("", ChangeAccountActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                changeButton.setClickable(true);
                changeButton.setBackgroundResource(R.drawable.btn_shape);
                MainUtils.dismissProgressDialog();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
        });
    }

    // 按 3-4-4 分组在手机号中插入空格
    class PhoneNumberWatcher implements TextWatcher {
        private char[] chars;
        int prevLength = 0, currLength = 0;
        /**
         * Set in onTextChanged and read in afterTextChanged; it also stops the setText inside
         * afterTextChanged from running a second formatting pass.
         */
        boolean formatting = false;
        int cursorPos = 0;
        /**
         * Emptied in beforeTextChanged and then filled with the whole new text in onTextChanged,
         * so it always holds the latest text.
         */
        private StringBuffer digits = new StringBuffer();
        /**
         * Number of spaces before the edit, compared with the spaces after formatting to decide
         * how far to move the cursor.
         */
        int prevSpaceCount = 0;


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            prevLength = s.length();

            if (digits.length() > 0) {
                digits.delete(0, digits.length());
            }
            prevSpaceCount = 0;
            for (int i = 0; i < s.length(); i++) {
                char c1 = s.charAt(i);
                if (c1 == 32) {
                    prevSpaceCount++;
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            currLength = s.length();
            digits.append(s.toString());
            // Formatting runs only when the length changed, the text has at least 3 characters and
            // no pass is already running. During the setText in afterTextChanged this method runs
            // again with the flag true, so it resets it and the nested afterTextChanged does
            // nothing.
            if (currLength != prevLength && currLength >= 3 && !formatting) {
                formatting = true;
            } else {
                formatting = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (formatting) {
                cursorPos = accountInput.getSelectionEnd();
                int i = 0;
                // Removes every space; after deleteCharAt the loop stays on the same index,
                // because the next character has shifted into it.
                while (i < digits.length()) {
                    char c1 = digits.charAt(i);
                    if (c1 == 32) {
                        digits.deleteCharAt(i);
                        continue;
                    }
                    i++;
                }
                int spaceCount = 0;
                for (int j = 0; j < digits.length(); j++) {

                    // Positions are checked on the growing buffer, so each one counts the spaces
                    // already inserted: "13812345678" becomes "138 12345678" at 3, then "138 1234
                    // 5678" at 8.
                    if (j == 3 || j == 8 || j == 13 || j == 18) {
                        digits.insert(j, ' ');
                        ++spaceCount;
                    }

                }
                // The cursor moves right only when spaces were added. Typing a fourth digit turns
                // "1381" into "138 1" and moves the cursor from 4 to 5; fewer spaces leave it
                // where it was.
                int deltaSpc = spaceCount - prevSpaceCount;
                if (deltaSpc > 0) {
                    cursorPos += deltaSpc;
                }
                chars = new char[digits.length()];
                digits.getChars(0, digits.length(), chars, 0);
                String str = digits.toString();

                // Keeps the cursor within the new text, since setSelection needs a position
                // between 0 and the text length.
                if (cursorPos > str.length()) {
                    cursorPos = str.length();
                }
                else if (cursorPos < 0) {
                    cursorPos = 0;
                }

                // setText runs the watcher again, which leaves this text unchanged; the flag is
                // then cleared so the next edit is formatted.
                accountInput.setText(str);
                Selection.setSelection(accountInput.getText(), cursorPos);
                formatting = false;
            }
        }
    }
}
