/*
 * Drives phone-number registration. The user requests an SMS code, fills in the code, a password
 * and an optional invite number, and can submit only after ticking the agreement box. onCreate
 * builds the database manager, a 120-second countdown and the result handler before initView.
 * getSecureFlag then asks the server whether to show the invite row and what its label and hint
 * are. requestSmsCode stores the timestamp and signature the server returns, and register refuses
 * to submit until both are set, then sends them back with the form. On success the returned person
 * is saved locally and the session is stored; one second later the handler broadcasts and closes
 * the screen with RESULT_OK.
 */
package com.quateza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.quateza.utils.Md5Utils;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RegisterActivity extends BaseBlueActivity implements View.OnClickListener {

    private ImageView backButton;// 顶部返回按钮
    private TextView titleView;// 顶部标题

    private EditText phoneEdit, codeEdit, passwordEdit, inviteEdit;
    private TextView shareTitleView;
    private TextView codeButton, agreementView;
    private RelativeLayout shareLayout;
    private Button confirmButton;
    private ImageView hidePwdView;

    private CheckBox agreeCheckBox;
    /**
     * Created in onCreate with 120000 ms total and 1000 ms ticks; it is started only when the
     * server accepts an SMS code request.
     */
    private CodeCountDownTimer countDownTimer;

    /**
     * Receives message 100, posted one second after a successful registration.
     */
    private Handler resultHandler = null;

    /**
     * Filled from the SMS-code response and required by register; both stay empty until a code
     * request succeeds, so registering before that is refused.
     */
    private String timestamp = "", signature = "";

    /**
     * Obtained in onCreate; register saves the server's person record through it.
     */
    private PersonDBManager dbManager = null;

    /** 初始化 view */
    private void initView() {

        backButton = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText(R.string.zhuce_title);

        phoneEdit = (EditText) findViewById(R.id.et_phone);
        codeEdit = (EditText) findViewById(R.id.et_code);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        inviteEdit = (EditText) findViewById(R.id.et_invite);
        codeButton = (TextView) findViewById(R.id.tv_getCode);
        shareLayout = (RelativeLayout) findViewById(R.id.rl_shareUser);
        shareTitleView = (TextView) findViewById(R.id.tv5);
        hidePwdView = (ImageView) findViewById(R.id.img_hidepwd);
        agreementView = (TextView) findViewById(R.id.tv_xieyi);

        agreeCheckBox = (CheckBox) findViewById(R.id.cb_xieyi);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        codeButton.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // The confirm button starts unclickable. Only ticking the agreement box enables it, and
        // unticking disables it again, with the background switched between the red and gray
        // shapes to match.
        confirmButton.setClickable(false);
        backButton.setOnClickListener(this);
        hidePwdView.setOnClickListener(this);

        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    confirmButton.setClickable(true);
                    confirmButton.setBackgroundResource(R.drawable.rect_shape_red);
                } else {
                    confirmButton.setClickable(false);
                    confirmButton.setBackgroundResource(R.drawable.rect_shape_gray);
                }
            }
        });

        // Both watchers insert spaces into their field for display; requestSmsCode and register
        // strip all spaces from the phone and invite text before sending.
        phoneEdit.addTextChangedListener(new PhoneTextWatcher());
        inviteEdit.addTextChangedListener(new InviteTextWatcher());
    }

    /** 请求短信验证码 */
    private void requestSmsCode() {
        // Removes the spaces PhoneTextWatcher inserts, so "138 1234 5678" becomes "13812345678".
        final String phone = phoneEdit.getText().toString().replaceAll(" ", "");
        if (phone.equals("")) {
            ToastUtils.showToastResId(getApplicationContext(), R.string.noAccount);
            return;
        }

        // Disabled before the request so repeated taps cannot send several. Every failure path
        // below re-enables it, and on success the countdown keeps it disabled.
        codeButton.setClickable(false);

        // Token: MD5 of the MD5 of the phone, then the characters at indexes 1–4 plus the four
        // characters ending two before the end, upper-cased, giving 8 characters. For a
        // 32-character digest that is indexes 1..4 and 26..29.
        String token = Md5Utils.md5Lower(Md5Utils.md5Lower(phone) + "");
        StringBuilder builder = new StringBuilder();
        builder.append(token.substring(1, 5));
        builder.append(token.substring(token.length() - 6, token.length() - 2));
        token = builder.toString().toUpperCase();

        String url = AppConfig.sendCodeUrl + "&phone=" + phone + "&token=" + token + "&type=1";
        HttpUtils.getSigned(this,url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String response) {
                try {
                    final JSONObject obj = new JSONObject(response);
                    final String msg = obj.getString("em");
                    // Only ec 200 stores the signing fields and starts the countdown. ec 400 also
                    // shows the server message, while other codes just re-enable the button.
                    if (obj.getInt("ec") == 200) {// 请求成功
                        JSONObject data = obj.getJSONObject("data");
                        timestamp = data.getString("timestamp");//签名字段
                        signature = data.getString("signature");//签名字段
                        countDownTimer.start();
                    } else {
                        if (obj.getInt("ec") == 400) {
                            codeButton.setClickable(true);
                            codeButton.setBackgroundResource(R.drawable.btn_shape);
                            ToastUtils.showToast(getApplicationContext(), msg);
                        } else {
                            codeButton.setClickable(true);
                            codeButton.setBackgroundResource(R.drawable.btn_shape);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    codeButton.setClickable(true);
                    codeButton.setBackgroundResource(R.drawable.btn_shape);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                codeButton.setClickable(true);
                codeButton.setBackgroundResource(R.drawable.btn_shape);
                ToastUtils.showToast(getApplicationContext(), "");
            }

            // onStart and onFinish bracket the request with the shared progress dialog, so it is
            // dismissed whether the call succeeded or failed.
            @Override
            public void onFinish() {
                super.onFinish();
                MainUtils.dismissProgressDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                MainUtils.showProgressDialog("", RegisterActivity.this);
            }
        });
    }

    /** 请求注册 */
    private void register() {
        // Checks run in order: phone, code, password length, signing fields. The first that fails
        // shows a toast and returns without sending a request.
        final String phone = phoneEdit.getText().toString().replaceAll(" ", "");
        if (phone.equals("")) {
            ToastUtils.showToast(getApplicationContext(), "请输入手机号");
            return;
        }

        // The phone is saved under "loginphone" before the remaining checks, so it is kept even if
        // they fail; getSecureFlag reads this key on the next visit.
        SpUtils.putString(getApplicationContext(), "loginphone", phone);
        String code = codeEdit.getText().toString();
        if (code.equals("")) {
            ToastUtils.showToast(getApplicationContext(), "请输入手机验证码");
            return;
        }

        String password = passwordEdit.getText().toString();
        // Passwords shorter than 6 characters, empty ones included, are rejected.
        if (password.equals("") || password.length() < 6) {
            ToastUtils.showToast(getApplicationContext(), "");
            return;
        }

        // Without a successful SMS-code request these are still empty, so registration stops here.
        if (timestamp.equals("") || signature.equals("")) {
            ToastUtils.showToast(getApplicationContext(), "");
            return;
        }

        String invite = inviteEdit.getText().toString().replaceAll(" ", "");

        // Password and invite are URL-encoded because they go straight into the query string;
        // phone, code, timestamp and signature are appended as they are.
        try {
            password = URLEncoder.encode(password, "UTF-8");
            invite = URLEncoder.encode(invite, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(AppConfig.registerUrl);
        urlBuilder.append("&").append("phone=").append(phone);
        urlBuilder.append("&").append("code=").append(code);
        urlBuilder.append("&").append("password=").append(password);
        urlBuilder.append("&").append("recommendNum=").append(invite);
        urlBuilder.append("&").append("timestamp=").append(timestamp);
        urlBuilder.append("&").append("signature=").append(signature);

        // onStart disables the confirm button and shows loadingDialog, and onFinish re-enables the
        // button and dismisses the dialog, so the button cannot start a second submission while
        // one is running.
        HttpUtils.getSigned(this,urlBuilder.toString(), new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // The server's em message is shown for every response that parses, success or
                    // not.
                    ToastUtils.showToast(getApplicationContext(), obj.getString("em"));
                    if (obj.getInt("ec") == 200) {// 注册成功
                        // 统计注册成功
                        MobclickAgent.onEvent(getApplicationContext(), "app_register_success");

                        JSONObject data = obj.getJSONObject("data");
                        // 获取 JSON 形式的 PersonBean
                        String personJson = data.toString();
                        // Gson maps the whole data object onto PersonBean, which is saved first.
                        // If data lacks plum_session_api, the JSONException that follows skips the
                        // session save, the delayed finish and setResult, though the person is
                        // already stored.
                        PersonBean person = new Gson().fromJson(personJson, PersonBean.class);
                        dbManager.save(person);
                        // 保存 session 值
                        String session_id = data.getString("plum_session_api");
                        SpUtils.putValue(RegisterActivity.this, "session", session_id);

                        // The finish is deferred by one second through the handler, while
                        // setResult below runs at once, so the result is already set when the
                        // handler closes the screen.
                        resultHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resultHandler.sendEmptyMessage(100);
                            }
                        }, 1000);
                        setResult(RESULT_OK);// 注册成功
                    } else {
                        MobclickAgent.onEvent(getApplicationContext(), "app_register_fail");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                ToastUtils.showToast(getApplicationContext(), "");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                confirmButton.setClickable(true);
                confirmButton.setBackgroundResource(R.drawable.btn_shape);
                loadingDialog.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                confirmButton.setClickable(false);
                confirmButton.setBackgroundResource(R.drawable.btn_shape_se);
                loadingDialog.show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.top_back:
                finish();
                break;
            case R.id.tv_getCode:
                requestSmsCode();
                break;
            case R.id.img_hidepwd:
                // Toggles by comparing the exact input type. Only the visible-password combination
                // switches back to hidden, so any other type becomes visible on the first tap.
                if (passwordEdit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    hidePwdView.setImageResource(R.drawable.icon_pwdhide);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    hidePwdView.setImageResource(R.drawable.icon_pwdvisible);
                }
                break;
            case R.id.tv_xieyi:
                // Opens MessageNewsActivity with the "type" extra set to 5.
                Intent intent = new Intent(getApplicationContext(), MessageNewsActivity.class);
                intent.putExtra("type", 5);
                startActivity(intent);
                break;
            case R.id.btn_confirm:
                register();
                break;
            default:
                break;
        }
    }

    /**
     * Drives the code button during the wait. Each tick keeps it disabled and gray and shows the
     * remaining whole seconds, and onFinish re-enables it. The division truncates, so 119500 ms
     * shows "119".
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            codeButton.setText("");
            codeButton.setClickable(true);
            codeButton.setBackgroundResource(R.drawable.btn_shape);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            codeButton.setClickable(false);
            codeButton.setText(millisUntilFinished / 1000 + "");
            codeButton.setBackgroundResource(R.drawable.rect_biangkuang_gray);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_new);
        dbManager = MainUtils.getPersonDBManager(this);
        // The timer and handler must exist before any network callback can use them; initView then
        // wires the listeners and getSecureFlag starts the first request.
        countDownTimer = new CodeCountDownTimer(120000, 1000);
        resultHandler = new RegisterResultHandler();
        initView();
        getSecureFlag();
    }

    /**
     * Sends the stored session and the phone last saved by register. On ec 200, an
     * is_register_display value of 1 shows the invite row and any other value hides it, and the
     * share title and text become the invite label and hint. A missing field throws a
     * JSONException, which is caught and shown as a toast. A network failure shows the not_net
     * string.
     */
    public void getSecureFlag() {

        String session = SpUtils.getValue(getApplicationContext(), "session");
        String regPhone = SpUtils.getString(this, "loginphone");

        HttpUtils.getSigned(this,
                AppConfig.beforeLoginUrl + session + "&phone=" + regPhone, new BaseHttpRequestCallback<String>() {
                    @Override
                    protected void onSuccess(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            int code = obj.getInt("ec");
                            String msg = obj.getString("em");
                            if (code == 200) {
                                JSONObject jsonShare = obj.getJSONObject("data");

                                int is_register_display = jsonShare.getInt("is_register_display");
                                if (is_register_display == 1) {
                                    shareLayout.setVisibility(View.VISIBLE);
                                } else {
                                    shareLayout.setVisibility(View.GONE);
                                }

                                JSONObject share = jsonShare.getJSONObject("share");
                                String shareTitle = share.getString("title");
                                String shareHint = share.getString("text");

                                shareTitleView.setText(shareTitle);
                                inviteEdit.setHint(shareHint);

                            } else {
                                ToastUtils.showToast(getApplicationContext(), msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showToast(getApplicationContext(), "");
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                        ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.not_net));
                    }
                });
    }

    /** 输入框内文字的监控 */
    class PhoneTextWatcher implements TextWatcher {

        /**
         * Per-field state carried from beforeTextChanged through onTextChanged to afterTextChanged
         * for a single edit.
         */
        int beforeLength, afterLength;// 输入框改变之前和之后的字符串的长度
        boolean isChanged;// 判断是否在改变输入框的内容
        int editEnd;// edittext的光标位置
        int spaceCharCount;// 改变之前空格字符的数量

        /**
         * Holds a copy of the new text for afterTextChanged to rebuild; beforeTextChanged clears
         * it, so each edit starts from that edit's text only.
         */
        private StringBuffer sb = new StringBuffer();
        private char[] tempChars;

        public PhoneTextWatcher() {
            beforeLength = 0;
            afterLength = 0;
            isChanged = false;
            editEnd = 0;
            spaceCharCount = 0;
        }

        /**
         * Marks the edit for reformatting only when the length changed and the new text has at
         * least 3 characters. The flag is toggled rather than set. When afterTextChanged calls
         * setText, this method runs again while the flag is still true, flips it to false, and the
         * nested pass does not reformat again.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            afterLength = s.length();
            sb.append(s.toString()); // 往buffer里面添加数据
            if (afterLength != beforeLength) {
                // 只有改变之后才去格式化输入的字符串
                if (afterLength >= 3) {
                    if (!isChanged) {
                        // 输入框内容正在发生改变
                        isChanged = true;
                    } else {
                        isChanged = false;
                    }
                } else {
                    isChanged = false;
                }
            } else {
                isChanged = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeLength = s.length();// 修改之前的字符串长度
            // 清空buffer并统计修改之前的空格数量
            if (sb.length() > 0) {
                sb.delete(0, sb.length()); // 清空buffer缓存
            }
            spaceCharCount = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ') {
                    spaceCharCount++;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Rebuilds the text. For example, typing a 4th digit after "138" gives "1381". The
            // cursor is at 4 and one space is inserted where there were none, so the field becomes
            // "138 1" with the cursor at 5.
            if (isChanged) {
                editEnd = phoneEdit.getSelectionEnd();// 记录光标位置
                // 先删除所有空格
                int index = 0;
                // Removes every space in place; the index advances only past kept characters, so
                // runs of adjacent spaces are all removed.
                while (index < sb.length()) {
                    if (sb.charAt(index) == ' ') {
                        sb.deleteCharAt(index);
                    } else {
                        index++;
                    }
                }
                // Inserts into the growing buffer at indexes 3, 8, 13 and 18, giving groups of 3,
                // 4, 4 and 4 characters. Eleven digits end as "138 1234 5678", because the loop
                // stops before index 13.
                int insertCount = 0;
                for (int i = 0; i < sb.length(); i++) {
                    if (i == 3 || i == 8 || i == 13 || i == 18) {
                        sb.insert(i, ' ');
                        insertCount++;
                    }
                }
                // Only spaces added beyond the old count move the cursor forward. When the count
                // is equal or lower, as when deleting, the cursor stays where it was, clamped to
                // the text bounds below.
                if (insertCount > spaceCharCount) {
                    editEnd = editEnd + (insertCount - spaceCharCount);
                }
                tempChars = new char[sb.length()];
                sb.getChars(0, sb.length(), tempChars, 0);
                String str = sb.toString();
                if (editEnd > str.length()) {
                    editEnd = str.length();
                } else if (editEnd < 0) {
                    editEnd = 0;
                }
                // setText re-enters this watcher; the toggled flag in onTextChanged keeps that
                // nested pass from reformatting.
                phoneEdit.setText(str);
                Editable editable = phoneEdit.getText();
                Selection.setSelection(editable, editEnd);
                isChanged = false;
            }
        }
    }

    /** 输入框内文字的监控 */
    class InviteTextWatcher implements TextWatcher {

        /**
         * Same state and steps as PhoneTextWatcher, applied to the invite field with the same
         * space positions.
         */
        int beforeLength, afterLength;// 输入框改变之前和之后的字符串的长度
        boolean isChanged;// 判断是否在改变输入框的内容
        int editEnd;// edittext的光标位置
        int spaceCharCount;// 改变之前空格字符的数量

        private StringBuffer sb = new StringBuffer();
        private char[] tempChars;

        public InviteTextWatcher() {
            beforeLength = 0;
            afterLength = 0;
            isChanged = false;
            editEnd = 0;
            spaceCharCount = 0;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            afterLength = s.length();
            sb.append(s.toString()); // 往buffer里面添加数据
            if (afterLength != beforeLength) {
                // 只有改变之后才去格式化输入的字符串
                if (afterLength >= 3) {
                    if (!isChanged) {
                        // 输入框内容正在发生改变
                        isChanged = true;
                    } else {
                        isChanged = false;
                    }
                } else {
                    isChanged = false;
                }
            } else {
                isChanged = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeLength = s.length();// 修改之前的字符串长度
            // 清空buffer并统计修改之前的空格数量
            if (sb.length() > 0) {
                sb.delete(0, sb.length()); // 清空buffer缓存
            }
            spaceCharCount = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ') {
                    spaceCharCount++;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (isChanged) {
                // The cursor is read from the invite field, so the position adjustment below
                // matches the field being reformatted.
                editEnd = inviteEdit.getSelectionEnd();// 记录光标位置
                // 先删除所有空格
                int index = 0;
                while (index < sb.length()) {
                    if (sb.charAt(index) == ' ') {
                        sb.deleteCharAt(index);
                    } else {
                        index++;
                    }
                }
                int insertCount = 0;
                for (int i = 0; i < sb.length(); i++) {
                    if (i == 3 || i == 8 || i == 13 || i == 18) {
                        sb.insert(i, ' ');
                        insertCount++;
                    }
                }
                if (insertCount > spaceCharCount) {
                    editEnd = editEnd + (insertCount - spaceCharCount);
                }
                tempChars = new char[sb.length()];
                sb.getChars(0, sb.length(), tempChars, 0);
                String str = sb.toString();
                if (editEnd > str.length()) {
                    editEnd = str.length();
                } else if (editEnd < 0) {
                    editEnd = 0;
                }
                // As in the phone field, this setText re-enters the watcher, and the toggled flag
                // stops a second reformat.
                inviteEdit.setText(str);
                Editable editable = inviteEdit.getText();
                Selection.setSelection(editable, editEnd);
                isChanged = false;
            }
        }
    }

    /**
     * Reacts the same way to any message: it broadcasts an intent with the action
     * "Intent.ACTION_INSERT_MAIN", sets RESULT_OK again and closes the screen.
     */
    private class RegisterResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent("Intent.ACTION_INSERT_MAIN");
            sendBroadcast(intent);
            setResult(RESULT_OK);
            finish();
        }
    }

}
