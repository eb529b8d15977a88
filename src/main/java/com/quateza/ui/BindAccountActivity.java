/*
 * Binds an account phone number to the unionid and openid passed in the starting Intent, using a
 * two-step SMS verification. Tapping the code link first asks the server about the phone's bind
 * status through checkAccountAndSendCode, which may go on to sendVerifyCode. A successful code
 * request stores a timestamp and signature and starts a 120-second resend countdown. Tapping the
 * button sends those values with the typed code through getSecureFlag. On success, the returned
 * person is saved to the local database, the new session is stored in preferences, and the screen
 * finishes with RESULT_OK. A text watcher groups the typed phone number with spaces, and every
 * request strips those spaces first.
 */
package com.quateza.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.quateza.utils.Md5Utils;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click handler serves the back icon, the code link and the bind button, dispatching on view
 * id in onClick.
 */
public class BindAccountActivity extends BaseBlueActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView  titleView;
    private PersonDBManager personDBManager=null;
    private ClearEditText accountEdit;
    private EditText codeEdit;
    private Button changeButton;
    private TextView getCodeView;
    private String session;
    /**
     * A single timer instance is reused for every code request, and starting it again restarts the
     * countdown.
     */
    private SendCodeTimer timer=new SendCodeTimer(120000,1000);
    /**
     * Written only by a successful sendVerifyCode response and read by getSecureFlag, so binding
     * without first requesting a code sends these empty strings.
     */
    private String  timestamp="";
    private String  signature="";
    private LinearLayout phoneLayout;
    /**
     * Overwritten in onCreate from the Intent extras and appended as-is to both the code request
     * and the bind request.
     */
    private String unionid="",openid="";

    /**
     * session must already be assigned when this runs, because session.equals is called on it
     * directly, which is why onCreate loads it first.
     */
    private void initView(){
        backButton = (ImageView) findViewById(R.id.top_back);
        titleView  = (TextView)  findViewById(R.id.top_title);
        accountEdit = (ClearEditText) findViewById(R.id.et_account);
        codeEdit    = (EditText) findViewById(R.id.et_code);
        getCodeView = (TextView) findViewById(R.id.tv_getCode);
        changeButton= (Button) findViewById(R.id.btn_change);
        phoneLayout=(LinearLayout) findViewById(R.id.ll_phone);
        titleView.setText(getIntent().getStringExtra("title"));
        backButton.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        changeButton.setOnClickListener(this);
        accountEdit.addTextChangedListener(new PhoneTextWatcher());
        // With no session, the account field is prefilled from the saved "loginphone" preference
        // and the phone row is always shown.
        if(session.equals("")){//未登录
            String loginphone=SpUtils.getString(BindAccountActivity.this,"loginphone");
            accountEdit.setText(loginphone);//登录使用的账号
            phoneLayout.setVisibility(View.VISIBLE);
        } else {//已登录
            String againlogin=SpUtils.getString(BindAccountActivity.this,"againlogin");
            PersonBean personBean = personDBManager.queryPerson();
            String account=personBean.getU_account();
            // An "againlogin" value of "1" shows the phone row only if a fingerprint password is
            // saved for this account or its fingerprint flag is "true". A value of "3" always
            // shows it, and any other value hides it.
            if(againlogin.equals("1")){
                String u_fingerprint_pwd=SpUtils.getString(BindAccountActivity.this,account+"fingerprint_pwd");//指纹登录密码
                boolean fingerprint=SpUtils.getString(BindAccountActivity.this,account+"fingerprint").equals("true");
                if(u_fingerprint_pwd.equals("") && !fingerprint){
                    phoneLayout.setVisibility(View.GONE);
                } else {
                    phoneLayout.setVisibility(View.VISIBLE);
                }
            } else if(againlogin.equals("3")){
                phoneLayout.setVisibility(View.VISIBLE);
            } else {
                phoneLayout.setVisibility(View.GONE);
            }
            accountEdit.setText(account);//当前登录使用的账号
        }

    }

    /**
     * Does its own validation because it is also reached from the 301 dialog and the 200 branch of
     * checkAccountAndSendCode.
     */
    private void sendVerifyCode(){
        // Spaces are removed because PhoneTextWatcher inserts them for display.
        String account = accountEdit.getText().toString().replaceAll(" ", "").trim();

        if (account.equals("")) {
            ToastUtils.showToastResId(getApplicationContext(),R.string.noAccount);
            return;
        }

        if (!MainUtils.isValidPhone(account)) {
            ToastUtils.showToastResId(getApplicationContext(),R.string.Accountype);
            return;
        }
        // The token is taken from a digest of a digest of the phone: for a 32-character hex
        // result, characters 1 to 4 and 26 to 29 are joined into an 8-character string, then
        // upper-cased.
        String md5tomd5 = Md5Utils.md5Lower(Md5Utils.md5Lower(account) + "jiujiuapi");
        String token = md5tomd5.substring(1, 5) + md5tomd5.substring(md5tomd5.length() - 6, md5tomd5.length() - 2);
        token = token.toUpperCase();
        HttpUtils.getSigned(BindAccountActivity.this,
                AppConfig.wchatSendCodeUrl+
                        "&unionid="  + unionid  +
                        "&openid="   + openid   +
                        "&phone="    + account  +
                        "&token="    + token,new BaseHttpRequestCallback<String>(){
                    //获取验证码
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Greys out and disables the code link while the request is in flight, so
                        // repeated taps cannot send it twice.
                        getCodeView.setClickable(false);
                        getCodeView.setTextColor(getResources().getColor(R.color.fra_textcolor_gray));
                        getCodeView.setBackgroundResource(R.drawable.rect_biangkuang_gray2);
                    }

                    @Override
                    protected void onSuccess(String content) {
                        try {
                            JSONObject jsonObject=new JSONObject(content);
                            String em=jsonObject.getString("em");
                            int ec=jsonObject.getInt("ec");
                            // Only ec 200 keeps the link disabled, because timer.start hands
                            // control of it to SendCodeTimer. Any other code re-enables it at
                            // once, and the server message is toasted in both cases.
                            if(ec==200){
                                JSONObject resultobj=jsonObject.getJSONObject("data");
                                timestamp=resultobj.getString("timestamp");
                                signature=resultobj.getString("signature");
                                timer.start();
                            }else{
                                getCodeView.setClickable(true);
                                getCodeView.setTextColor(getResources().getColor(R.color.maincolor));
                                getCodeView.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
                            }
                            ToastUtils.showToast(getApplicationContext(),em);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            getCodeView.setClickable(true);
                            getCodeView.setTextColor(getResources().getColor(R.color.maincolor));
                            getCodeView.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        getCodeView.setClickable(true);
                        getCodeView.setTextColor(getResources().getColor(R.color.maincolor));
                        getCodeView.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
                        ToastUtils.showToast(getApplicationContext(),"请检查网络");
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here are ignored.
        switch (view.getId()){
            case R.id.tv_getCode:{
                checkAccountAndSendCode();
                break;
            }
            case R.id.top_back:{
                finish();
                break;
            }
            case R.id.btn_change:{
                getSecureFlag();
                break;
            }
        }
    }

    /**
     * Reformats the account field into 3-4-4 groups as the user types. beforeTextChanged snapshots
     * the old length and space count, onTextChanged collects the new text into digits, and
     * afterTextChanged rewrites the field when pendingFormat was raised.
     */
    class PhoneTextWatcher implements TextWatcher {
        int lastLength = 0;
        int currentLength = 0;
        boolean pendingFormat = false;
        int spaceCount = 0;
        int cursorPos = 0;
        private char[] charBuffer;
        private StringBuffer digits = new StringBuffer();

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            currentLength = s.length();
            digits.append(s.toString());

            // Formatting is requested only when the length actually changed and is at least 3.
            // When pendingFormat is already true, as it is during the setText call made by
            // afterTextChanged, the flag is cleared instead, so the nested afterTextChanged skips
            // formatting and the rewrite does not recurse.
            if (currentLength != lastLength && currentLength >= 3 && !pendingFormat) {
                pendingFormat = true;
                return;
            }
            pendingFormat = false;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastLength = s.length();
            digits.delete(0, digits.length());
            spaceCount = 0;
            for (int index = 0; index < s.length(); index++) {
                char character = s.charAt(index);
                if (character == ' ') {
                    spaceCount++;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Cursor position is read before the text is rebuilt, so it can be moved past any
            // newly inserted spaces.
            if (pendingFormat) {
                cursorPos = accountEdit.getSelectionEnd();

                // 去空格
                int index = 0;
                while (index < digits.length()) {
                    char ch = digits.charAt(index);
                    if (ch == ' ') {
                        digits.deleteCharAt(index);
                        continue;
                    }
                    index++;
                }

                // 处理空格
                int newSpaceCount = 0;
                // The loop runs over a buffer that grows as spaces go in, so each insert shifts
                // later indexes by one. Checking index 8 after a space at 3 therefore yields
                // 4-digit groups: "12345678901" becomes "123 4567 8901". The loop ends at length
                // 13, so no space is added at index 13.
                for (int i = 0; i < digits.length(); i++) {
                    if (i == 3 || i == 3 + 5 || i == 3 + 5 + 5 || i == 3 + 5 + 5 + 5) {
                        digits.insert(i, ' ');
                        newSpaceCount++;
                    }
                }
                //插入空格导致的光标右移
                if (newSpaceCount > spaceCount) {
                    cursorPos = cursorPos + (newSpaceCount - spaceCount);
                }

                int length = digits.length();
                charBuffer = new char[length];
                digits.getChars(0, length, charBuffer, 0);
                String str = digits.toString();
                //光标限制在文本范围内
                if (cursorPos > str.length()) {
                    cursorPos = str.length();
                } else if (cursorPos < 0) {
                    cursorPos = 0;
                }
                // This setText fires the watcher again, and onTextChanged handles that nested
                // call. The string is captured beforehand because the nested beforeTextChanged
                // clears digits.
                accountEdit.setText(str);
                Selection.setSelection(accountEdit.getText(), cursorPos);
                pendingFormat = false;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindaccount);
        personDBManager=MainUtils.getPersonDBManager(this);
        // Both the session and the Intent ids must be loaded before initView, which reads session
        // directly.
        session  = SpUtils.getSavedString(this, "session");
        unionid= getIntent().getStringExtra("unionid");
        openid = getIntent().getStringExtra("openid");
        initView();

    }

    /**
     * Drives the resend label for 120 seconds in one-second ticks, keeping the link disabled until
     * onFinish restores it.
     */
    class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeView.setText("获取验证码");
            getCodeView.setClickable(true);
            getCodeView.setTextColor(getResources().getColor(R.color.maincolor));
            getCodeView.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division shows whole seconds remaining, so 59999 ms shows "59s后重发".
            getCodeView.setText(millisUntilFinished / 1000 + "s后重发");
            getCodeView.setClickable(false);
            getCodeView.setTextColor(getResources().getColor(R.color.fra_textcolor_gray));
            getCodeView.setBackgroundResource(R.drawable.rect_biangkuang_gray2);
        }
    }

    /**
     * Sends the bind request. It needs the timestamp and signature captured by an earlier
     * successful sendVerifyCode, and it checks only that the account and code are non-empty.
     */
    public void getSecureFlag(){
        String  account = accountEdit.getText().toString().replaceAll(" ", "").trim();

        if (account.equals("")) {
            ToastUtils.showToast(getApplicationContext(),"请输入微信登录绑定账户手机号");
            return;
        }
        String code=codeEdit.getText().toString();
        if(code.equals("")){
            ToastUtils.showToast(getApplicationContext(),"请输入验证码");
            return;
        }
        // The session is appended directly after wchatBindUrl with no parameter name, so that URL
        // must already end in the matching query key.
        HttpUtils.getSigned(BindAccountActivity.this,
                AppConfig.wchatBindUrl+
                        session+
                        "&signature="+signature+
                        "&unionid="  +unionid+
                        "&openid="   +openid+
                        "&timestamp="+timestamp+
                        "&phone="    +account+
                        "&code="     +code,new BaseHttpRequestCallback<String>(){
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The button stays disabled until onFinish re-enables it, whatever the
                        // outcome.
                        changeButton.setClickable(false);
                    }

                    @Override
                    protected void onSuccess(String content) {
                        try {
                            JSONObject jsonObject=new JSONObject(content);
                            int ec=jsonObject.getInt("ec");
                            String em=jsonObject.getString("em");

                            if(ec==200){

                                InputMethodManager input= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                if(getCurrentFocus()!=null){
                                    input.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                                JSONObject jsonObject2=jsonObject.getJSONObject("data");

                                // The "data" object is mapped straight onto PersonBean by Gson and
                                // saved, replacing the person used by initView on later screens.
                                PersonBean person=new Gson().fromJson(jsonObject2.toString(),PersonBean.class);//个人信息存入数据库
                                personDBManager.save(person);
                                // Stores the new session from "plum_session_api" before finishing,
                                // so the caller that receives RESULT_OK can read the logged-in
                                // session.
                                SpUtils.putString(BindAccountActivity.this,"session",jsonObject2.getString("plum_session_api"));
                                setResult(Activity.RESULT_OK);
                                finish();
                                ToastUtils.showToast(getApplicationContext(),"绑定成功");
                            }else {
                                ToastUtils.showToast(getApplicationContext(),em);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                    }

                    // onFinish is the only place the button is re-enabled, so it must stay here
                    // for every outcome.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        changeButton.setClickable(true);
                    }
                });
    }

    /**
     * Runs the same account checks as sendVerifyCode, then asks the server about the phone's bind
     * status before any code is sent.
     */
    public void checkAccountAndSendCode(){
        String account = accountEdit.getText().toString().replaceAll(" ", "").trim();

        if (account.equals("")) {
            ToastUtils.showToastResId(getApplicationContext(),R.string.noAccount);
            return;
        }

        if (!MainUtils.isValidPhone(account)) {
            ToastUtils.showToastResId(getApplicationContext(),R.string.Accountype);
            return;
        }
        HttpUtils.getSigned(BindAccountActivity.this,
                AppConfig.wchatAccountIsBindUrl + session +"&phone="+ account , new BaseHttpRequestCallback<String>() {
                    @Override
                    protected void onSuccess(String content) {
                        try {
                            JSONObject jsonObject=new JSONObject(content);
                            int ec=jsonObject.getInt("ec");
                            String em=jsonObject.getString("em");
                            // A 200 sends the code at once, and a 400 only shows the server
                            // message. Any other ec value, or a malformed body, does nothing.
                            if (ec==200) {
                                sendVerifyCode();
                            } else if(ec==400) {
                                ToastUtils.showToast(getApplicationContext(),em);
                            } else if(ec==301){
                                AlertDialog.Builder builder=new AlertDialog.Builder(BindAccountActivity.this);
                                builder.setTitle("提示");
                                builder.setMessage(em);
                                builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        sendVerifyCode();
                                        dialog.dismiss();
                                    }
                                });
                                builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                    }
                });
    }
}
