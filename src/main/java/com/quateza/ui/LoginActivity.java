/*
 * Runs the login screen, where the user signs in with a phone number and either a password or an
 * SMS code, or through WeChat authorization. The password and code logins each send one GET
 * request. When the reply has ec 200, the code stores the returned PersonBean through
 * PersonDBManager, saves the session in SpUtils, sends a broadcast and closes after one second
 * through the handler. The WeChat path starts in onResume when wxLoginState is 1, and then runs
 * fetchWxAccessToken, checkWxBinding and loginByUnionId in that order, each called from the
 * success callback of the one before. Screens opened with startActivityForResult report back
 * through onActivityResult, which closes this screen with RESULT_OK.
 */
package com.quateza.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.PersonBean;
import com.quateza.bean.WxLoginBean;
import com.quateza.bean.WxUserbean;
import com.quateza.db.PersonDBManager;
import com.quateza.dsmobleps.R;
import com.quateza.dsmobleps.wxapi.WXEntryActivity;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.Md5Utils;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.ClearEditText;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 登录页面
 */

public class LoginActivity extends BaseBlueActivity implements View.OnClickListener {

    /**
     * Set to a LoginResultHandler in onCreate. Any message it receives ends the activity, so a
     * delayed message acts as a timed close after a successful login.
     */
    private Handler handler;
    //返回
    private TextView topBackView;
    //隐私
    private TextView privacyView;
    //获取验证码
    private TextView getCodeView;
    //密码登录
    private TextView pwdTypeView;
    /**
     * Underline under the password tab. It is visible only while password mode is selected, and
     * onClick toggles it opposite to codeTypeLineView.
     */
    private TextView pwdTypeLineView;
    //验证码登录
    private TextView codeTypeView;
    /**
     * Underline under the SMS-code tab, toggled opposite to pwdTypeLineView.
     */
    private TextView codeTypeLineView;
    //注册
    private TextView registerView;
    //重置密码
    private TextView resetPwdView;
    //登录
    private Button loginButton;
    /**
     * Phone field. PhoneTextWatcher inserts spaces into it, so every reader strips spaces before
     * it validates or sends the number.
     */
    private ClearEditText accountEdit;
    /**
     * Password input, read only when the code layout is GONE.
     */
    private ClearEditText pwdEdit;
    /**
     * SMS code input, read only when the code layout is showing.
     */
    private EditText codeEdit;
    /**
     * Container for the password input, shown by the password tab.
     */
    private RelativeLayout pwdLoginLayout;
    /**
     * The login branch tests this layout's visibility: GONE selects password login, and any other
     * state selects code login.
     */
    private RelativeLayout codeLoginLayout;
    /**
     * Password tab, which switches the two input layouts when clicked.
     */
    private LinearLayout pwdTypeLayout;
    /**
     * SMS-code tab, the counterpart of pwdTypeLayout.
     */
    private LinearLayout codeTypeLayout;
    private LinearLayout extraLayout;
    //同意协议复选
    private CheckBox agreementCheckBox1;
    /**
     * When this box is checked at a successful password or code login, the phone is kept under
     * "loginphone". When it is unchecked, that key is blanked and cookies are cleared.
     */
    private CheckBox agreementCheckBox2;
    //注册
    private final int requestCodeRegister = 12;
    //修改密码
    private final int requestCodeChangePwd = 13;
    //微信绑定手机号
    private final int requestCodeBindAccount = 14;
    /**
     * onActivityResult handles this request code, and the two after it, the same way as
     * requestCodeRegister: RESULT_OK closes this screen as logged in.
     */
    private final int requestCodeLoginFlowB = 15;
    private final int requestCodeLoginFlowC = 16;
    private final int requestCodeLoginFlowD = 17;
    //数据库管理对象
    private PersonDBManager personDbManager = null;
    //验证码倒计时
    private CountDownButtonTimer countDownTimer = new CountDownButtonTimer(2 * 60 *
            1000, 1000);
    //请求验证码获取的新时间戳
    private String smsTimestamp = "";
    //请求验证码获取的签名
    private String smsSignature = "";
    //微信登录, 账号信息
    private WxUserbean wxUserInfo = null;
    //微信登录信息
    private WxLoginBean wxLoginInfo = null;

    //微信登录过程
    /*
     * 0 = 空闲
     * 1 = 请求授权
     * 3 = 访问完成
     * */
    private int wxLoginState = 0;
    /**
     * WeChat API handle, created and registered in onCreate.
     */
    private IWXAPI wxApi;
    //数据库缓存的账号
    private String savedAccount = "";

    /*---------------------------------------*/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Register and the three LoginFlow codes close this screen only on RESULT_OK. A return
        // from the password change closes it whatever the result. The account-binding return also
        // pushes WeChat profile data before it closes.
        switch (requestCode) {
            case requestCodeRegister:
            case requestCodeLoginFlowB:
            case requestCodeLoginFlowC:
            case requestCodeLoginFlowD:
                //login success
                if (resultCode == RESULT_OK) {
                    // Passes success up to whoever started this activity before finishing.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            // Reached after loginByUnionId opened ChangePwdActivity. The login itself has already
            // succeeded at that point, so the result code is ignored.
            case requestCodeChangePwd:
                //改密码流程, 不管成功/失败, 结束当前页面
                setResult(RESULT_OK);
                finish();
                break;
            // If the WeChat profile was already loaded, it is sent at once. Otherwise
            // fetchWxUserInfo(1) loads it and then sends it. Both need wxLoginInfo from the
            // earlier token exchange.
            case requestCodeBindAccount:
                if (resultCode == RESULT_OK) {
                    //微信绑定手机号
                    if (null != wxUserInfo)
                        syncWxUserInfo();
                    else
                        fetchWxUserInfo(1);
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    /**
     * 请求获取验证码
     */
    private void requestSmsCode() {

        // Removes the display spaces, so "138 0013 8000" becomes "13800138000" before validation
        // and before it goes into the URL.
        final String phone_number = accountEdit.getText().toString().replaceAll(" ", "").trim();
        // An empty field and a malformed number each show their own message, and no request is
        // sent.
        if (phone_number.equals("")) {
            ToastUtils.showToastResId(getApplicationContext(), R.string.noAccount);
            return;
        }
        if (!MainUtils.isValidPhone(phone_number)) {
            ToastUtils.showToastResId(getApplicationContext(), R.string.Accountype);
            return;
        }

        // The token is an MD5 of an MD5 of the phone, both in lowercase hex, and the inner result
        // is concatenated with an empty string. From a 32-character digest the next line takes
        // indices 1–4 and 26–29, which gives 8 characters that are then upper-cased.
        String oldToken = Md5Utils.md5Lower(Md5Utils.md5Lower(phone_number) + "");
        String newToken = oldToken.substring(1, 5) + oldToken.substring(oldToken.length() - 6, oldToken.length() - 2);
        final String token = newToken.toUpperCase();
        // The phone and token are appended as query parameters to the configured send-code URL.
        final String smscodeurl = AppConfig.loginSendCodeUrl + "&phone=" + phone_number + "&token=" + token;
        // The callbacks keep the get-code button disabled from request start until the reply. Only
        // a successful reply hands the button over to the countdown timer.
        HttpUtils.get(this, smscodeurl, new BaseHttpRequestCallback<String>() {

            // On ec 200 the code stores the timestamp and signature that the code login later
            // requires and starts the two-minute countdown. Every other ec re-enables the button.
            // The server's "em" text is shown in both cases.
            @Override
            protected void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String message = object.getString("em");
                    int code = object.getInt("ec");

                    if (code == 200) {//请求验证码成功
                        JSONObject data = object.getJSONObject("data");
                        smsTimestamp = data.getString("timestamp");
                        smsSignature = data.getString("signature");
                        // The timer's onTick keeps the button disabled and shows the seconds left,
                        // and its onFinish restores the button.
                        countDownTimer.start();
                    } else if (code == 400) {
                        getCodeView.setClickable(true);
                        getCodeView.setBackgroundResource(R.drawable.btn_shape);
                    } else {
                        getCodeView.setClickable(true);
                        getCodeView.setBackgroundResource(R.drawable.btn_shape);
                    }

                    ToastUtils.showToast(getApplicationContext(), message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Transport failure: the button is re-enabled and the code requests a toast with an
            // empty text.
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                getCodeView.setClickable(true);
                getCodeView.setBackgroundResource(R.drawable.btn_shape);
                ToastUtils.showToast(getApplicationContext(), "");

            }

            // Runs before the request is sent. It grays out and disables the button so a second
            // tap cannot fire a duplicate request.
            @Override
            public void onStart() {
                super.onStart();
                getCodeView.setClickable(false);
                getCodeView.setBackgroundResource(R.drawable.rect_biangkuang_gray);
            }
        });
    }

    /**
     * Dispatches the clicks for every view registered in onCreate. The login case does the
     * validation, builds the URL and handles the reply inline.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.top_back:
                finish();
                break;
            //注册
            case R.id.tv_register: {
                // Started for a result, so a successful registration also closes this screen
                // through onActivityResult.
                Intent it = new Intent(this, RegisterActivity.class);
                startActivityForResult(it, requestCodeRegister);
            }
            break;
            //重置密码
            case R.id.tv_topwd:
                // Started without a result. Returning from it leaves this screen open.
                startActivity(new Intent(this, ResetpwdActivity.class));

                break;
            //密码登录
            case R.id.ll_passwordtype:
                // Shows the password inputs and hides the code inputs. The login case relies on
                // this GONE state to pick password mode.
                pwdLoginLayout.setVisibility(View.VISIBLE);
                codeLoginLayout.setVisibility(View.GONE);
                pwdTypeView.setTextColor(getResources().getColor(R.color.black_4F));
                pwdTypeLineView.setVisibility(View.VISIBLE);
                codeTypeView.setTextColor(getResources().getColor(R.color.gray_A2));
                codeTypeLineView.setVisibility(View.INVISIBLE);
                break;
            //验证码登录
            case R.id.ll_codetype:
                // Hides the password inputs and shows the code inputs, so the login case takes the
                // code branch.
                pwdLoginLayout.setVisibility(View.GONE);
                codeLoginLayout.setVisibility(View.VISIBLE);
                pwdTypeView.setTextColor(getResources().getColor(R.color.gray_A2));
                pwdTypeLineView.setVisibility(View.INVISIBLE);
                codeTypeView.setTextColor(getResources().getColor(R.color.black_4F));
                codeTypeLineView.setVisibility(View.VISIBLE);
                break;

            case R.id.tv_private://各类协议
                // Opens the privacy policy page in WebviewServiceActivity, passing a title and a
                // URL as extras.
                Intent it = new Intent(getApplicationContext(),
                        WebviewServiceActivity.class);
                it.putExtra("title", "条款和隐私政策");
                it.putExtra("url", "https://api.example/article/privacyPolicy");
                startActivity(it);
                break;
            case R.id.tv_getCode://请求获取验证码
                requestSmsCode();
                break;
            case R.id.login://登录
                // Spaces are removed from the phone here, as in requestSmsCode.
                final String phoneNumber = accountEdit.getText().toString().replaceAll(" ", "").trim();
                String pwd = pwdEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();

                if (phoneNumber.equals("")) {
                    ToastUtils.showToastResId(getApplicationContext(), R.string.noAccount);
                    return;
                }
                if (!MainUtils.isValidPhone(phoneNumber)) {
                    ToastUtils.showToastResId(getApplicationContext(), R.string.Accountype);
                    return;
                }

                //密码登录
                String loginurl;
                // The mode comes from layout visibility, not from a stored flag.
                if (codeLoginLayout.getVisibility() == View.GONE) {
                    if (pwd.equals("")) {
                        ToastUtils.showToastResId(getApplicationContext(), R.string.nopwd);
                        return;
                    }
                    // The accepted password length is 6 to 30 characters, both ends included. It
                    // is checked before encoding, so the encoded form may be longer.
                    if (pwd.length() < 6 || pwd.length() > 30) {
                        ToastUtils.showToast(getApplicationContext(), "密码长度应为6至30位");
                        return;
                    }
                    try {
                        // URL-encodes the password so reserved characters do not break the query.
                        // For example, "p&ss+1" becomes "p%26ss%2B1". If the encoding fails, the
                        // raw password is used.
                        pwd = URLEncoder.encode(pwd, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    loginurl = AppConfig.loginUrl + "&phone=" + phoneNumber + "&password=" + pwd;
                } else {//验证码登录
                    if (code.equals("")) {
                        ToastUtils.showToastResId(getApplicationContext(), R.string.noAccountCode);
                        return;
                    }
                    // Code login needs the timestamp and signature from an earlier successful code
                    // request. Nothing in this class clears them, so they stay set after the first
                    // success.
                    if (smsTimestamp.equals("") || smsSignature.equals("")) {
                        ToastUtils.showToast(getApplicationContext(), "");
                        return;
                    }

                    // The code is sent together with the signature and timestamp that the server
                    // returned for this phone's code request.
                    loginurl = AppConfig.loginCodeUrl + "&phone=" + phoneNumber + "&code=" + code + "&signature=" + smsSignature + "&timestamp=" + smsTimestamp;

                }

                HttpUtils.get(this, loginurl, new BaseHttpRequestCallback<String>() {

                    // The server's "em" message is shown for every parsed reply. Only ec 200
                    // continues into the session setup, and other codes leave the screen open.
                    @Override
                    protected void onSuccess(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            String message = object.getString("em");
                            ToastUtils.showToast(getApplicationContext(), message);
                            int code = object.getInt("ec");

                            if (code == 200) {//登录成功
                                setResult(RESULT_OK);
                                // Hides the soft keyboard only when a view has focus, since
                                // getCurrentFocus may be null.
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (getCurrentFocus() != null) {
                                    imm.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getWindowToken(),
                                            InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                                JSONObject data = object.getJSONObject("data");
                                Gson gson = new Gson();
                                // The whole "data" object is mapped into a PersonBean, which
                                // PersonDBManager.save then stores.
                                PersonBean person = gson.fromJson(data.toString(), PersonBean.class);

                                //保存登录信息
                                personDbManager.save(person);
                                // The "plum_session_api" value is saved as "session", and
                                // syncWxUserInfo later appends it to its URL.
                                SpUtils.putValue(LoginActivity.this,
                                        "session", data.getString("plum_session_api"));
                                //需要保存手机号时
                                if (agreementCheckBox2.isChecked()) {
                                    if (!SpUtils.getString(LoginActivity.this,
                                            "loginphone").equals(phoneNumber)) {
                                        //切换账号时, 清除Cookie
                                        getSecureFlag();
                                    }
                                    SpUtils.putString(LoginActivity.this, "loginphone", phoneNumber);
                                } else {
                                    //不保存手机号时, 清除Cookie
                                    getSecureFlag();
                                    SpUtils.putString(LoginActivity.this, "loginphone", "");
                                }
                                // The action is a literal string, so only receivers registered for
                                // exactly this text will receive it.
                                Intent intent = new Intent("Intent.ACTION_INSERT_MAIN");
                                sendBroadcast(intent);
                                //延迟1秒关闭页面
                                handler.sendEmptyMessageDelayed(100, 1000);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Adds nothing beyond the base class. The button and progress dialog are
                    // restored in onFinish.
                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                    }

                    // Disables the login button and shows a progress dialog while the request
                    // runs. onFinish undoes both.
                    @Override
                    public void onStart() {
                        super.onStart();
                        loginButton.setClickable(false);
                        MainUtils.showProgressDialog("", LoginActivity.this);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loginButton.setClickable(true);
                        MainUtils.dismissProgressDialog();
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        //数据库缓存信息
        personDbManager = MainUtils.getPersonDBManager(this);
        //缓存账号
        if (null != personDbManager.queryPerson())
            savedAccount = personDbManager.queryPerson().getU_account();
        //微信请求授权和登录的接口
        wxApi = WXAPIFactory.createWXAPI(this, "", true);
        // The WeChat API is registered before any authorization request.
        wxApi.registerApp("");
        topBackView = (TextView) findViewById(R.id.top_back);
        privacyView = (TextView) findViewById(R.id.tv_private);
        getCodeView = (TextView) findViewById(R.id.tv_getCode);
        accountEdit = (ClearEditText) findViewById(R.id.et_account);
        pwdEdit = (ClearEditText) findViewById(R.id.et_pwd);
        codeEdit = (EditText) findViewById(R.id.et_code);
        loginButton = (Button) findViewById(R.id.login);
        pwdLoginLayout = (RelativeLayout) findViewById(R.id.rl_pwd);
        codeLoginLayout = (RelativeLayout) findViewById(R.id.rl_yzm);
        registerView = (TextView) findViewById(R.id.tv_register);
        resetPwdView = (TextView) findViewById(R.id.tv_topwd);
        agreementCheckBox1 = (CheckBox) findViewById(R.id.cb_xieyi1);
        agreementCheckBox2 = (CheckBox) findViewById(R.id.cb_xieyi2);
        pwdTypeView = (TextView) findViewById(R.id.tv_pwdtype);
        pwdTypeLineView = (TextView) findViewById(R.id.tv_pwdtype_line);
        codeTypeView = (TextView) findViewById(R.id.tv_yzmtype);
        codeTypeLineView = (TextView) findViewById(R.id.tv_yzmtype_line);
        pwdTypeLayout = (LinearLayout) findViewById(R.id.ll_passwordtype);
        codeTypeLayout = (LinearLayout) findViewById(R.id.ll_codetype);

        topBackView.setOnClickListener(this);
        registerView.setOnClickListener(this);
        resetPwdView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        privacyView.setOnClickListener(this);
        pwdTypeLayout.setOnClickListener(this);
        codeTypeLayout.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        // Created here so that later login callbacks can post the delayed close message.
        handler = new LoginResultHandler();
        //同意协议后才可点击登录
        agreementCheckBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    loginButton.setClickable(true);
                    loginButton.setBackgroundResource(R.drawable.rect_shape_red);
                } else {
                    loginButton.setClickable(false);
                    loginButton.setBackgroundResource(R.drawable.rect_shape_gray);
                }
            }
        });
        //手机号格式化
        accountEdit.addTextChangedListener(new PhoneTextWatcher());
        String lastPhone = SpUtils.getString(this, "loginphone");
        // The database account takes priority. The last phone used is the fallback, and it may be
        // empty.
        if (!TextUtils.isEmpty(savedAccount))
            accountEdit.setText(savedAccount);
        else
            accountEdit.setText(lastPhone);
    }

    /**
     * The WeChat auth result comes back through the static WXEntryActivity.lastResp, and this
     * screen reads it when it regains focus.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (wxLoginState == 1) {
            //防止重复处理授权结果
            wxLoginState = 3;
            BaseResp resp = WXEntryActivity.lastResp;
            //类型1: 授权登录
            if (null != resp &&
                    resp.getType() == 1) {
                // The cast to SendAuth.Resp happens only after the type check confirms an auth
                // response.
                String code = ((SendAuth.Resp) WXEntryActivity.lastResp).code;
                // errCode 0 is WeChat's success code. Any other value ends the flow silently with
                // the state left at 3.
                if (resp.errCode == 0)
                    fetchWxAccessToken(code);
            }
        }
    }

    /*---------------------------------------*/
    private class LoginResultHandler extends Handler {
        /**
         * Marks "againlogin" as "2" in SpUtils, then closes the screen with RESULT_OK. The message
         * content is not read.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SpUtils.putString(getApplicationContext(), "againlogin", "2");
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 清除Cookie
     */
    public void getSecureFlag() {
        // CookieSyncManager is initialised before CookieManager is used, and removeAllCookie then
        // drops every WebView cookie, not only this app's login cookies.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager =
                CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    /**
     * 微信账号登录
     */

    public void loginByUnionId() {
        // Logs in with the unionid and openid from wxLoginInfo, so fetchWxAccessToken must have
        // filled that field first.
        HttpUtils.get(this, AppConfig.wchatLoginUrl
                + "&unionid=" + wxLoginInfo.getUnionid() + "&openid=" + wxLoginInfo.getOpenid(), new BaseHttpRequestCallback<String>() {

            // ec 200 stores the person and session the same way the phone login does, but leaves
            // "loginphone" untouched. ec 400 shows the message. ec 301 means no phone is bound
            // yet, and the user is sent to BindAccountActivity.
            @Override
            protected void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String message = object.getString("em");
                    int code = object.getInt("ec");

                    if (code == 200) {//登录成功
                        JSONObject data = object.getJSONObject("data");
                        Gson gson = new Gson();
                        PersonBean person = gson.fromJson(data.toString(), PersonBean.class);
                        //保存登录信息
                        personDbManager.save(person);
                        SpUtils.putValue(LoginActivity.this,
                                "session", data.getString("plum_session_api"));
                        Intent intent = new Intent("Intent.ACTION_INSERT_MAIN");
                        sendBroadcast(intent);
                        // A has_password of "1" opens ChangePwdActivity for a result, and
                        // onActivityResult then closes this screen. Any other value closes it
                        // after one second.
                        if (data.getString("has_password").equals("1")) {
                            Intent change = new Intent(LoginActivity.this, ChangePwdActivity.class);
                            startActivityForResult(change, requestCodeChangePwd);
                        } else
                            //延迟1秒关闭页面
                            handler.sendEmptyMessageDelayed(100, 1000);

                        //同步微信用户信息
                        if (null != wxUserInfo)
                            syncWxUserInfo();
                        else
                            fetchWxUserInfo(1);

                    } else if (code == 400) {
                        ToastUtils.showToast(getApplicationContext(),
                                message);
                    } else if (code == 301) {
                        //跳转到绑定手机号
                        Intent intent = new Intent(getApplicationContext(), BindAccountActivity.class);
                        // Passes both WeChat ids so the bind screen can link them to a phone. Its
                        // RESULT_OK is handled by the requestCodeBindAccount case.
                        intent.putExtra("unionid", wxLoginInfo.getUnionid());
                        intent.putExtra("openid", wxLoginInfo.getOpenid());
                        intent.putExtra("title", "");
                        startActivityForResult(intent, requestCodeBindAccount);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The progress dialog is dismissed here and again in onFinish.
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                MainUtils.dismissProgressDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                MainUtils.showProgressDialog("", LoginActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                MainUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * 检查微信绑定的账号
     */
    public void checkWxBinding() {
        // Asks the server which phone account the WeChat ids are bound to, then decides whether to
        // call loginByUnionId directly or ask first. For example, with no cached account, a stored
        // "loginphone" of "13800138000" and a bound account of "13900139000", a confirm dialog
        // appears.
        HttpUtils.get(this, AppConfig.wchatGetAccountUrl
                + "&unionid=" + wxLoginInfo.getUnionid() + "&openid=" + wxLoginInfo.getOpenid(), new BaseHttpRequestCallback<String>() {

            @Override
            protected void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String message = object.getString("em");
                    int code = object.getInt("ec");

                    // ec 200 means a bound account exists. ec 400 means none exists, and login
                    // goes ahead. ec 301 only shows the message.
                    if (code == 200) {//请求成功
                        JSONObject data = object.getJSONObject("data");
                        String account = data.getString("account");
                        int status = data.getInt("status");
                        //没有缓存账号
                        if (savedAccount.equals("")) {
                            //上次的登录手机号
                            String lastPhone = SpUtils.getString(LoginActivity.this, "loginphone");
                            //没手机号, 登录(微信)
                            if (lastPhone.equals(""))
                                loginByUnionId();
                            else if (account.equals(lastPhone))
                                //登录(微信)
                                loginByUnionId();
                            else {
                                //弹框提醒
                                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                builder.setTitle("");

                                builder.setMessage("当前微信绑定账号与上次登录账号不同，是否继续登录，登录将切换账号");
                                // Confirming starts the WeChat login. Cancelling only closes the
                                // dialog, and because wxLoginState is already 3, WeChat
                                // authorization has to run again.
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //登录(微信)
                                        loginByUnionId();
                                        dialog.dismiss();
                                    }
                                });
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();

                            }
                        } else {//有缓存账号
                            // With a cached account, a match logs in directly and a mismatch asks
                            // before switching accounts.
                            if (account.equals(savedAccount))
                                //登录(微信)
                                loginByUnionId();
                            else {
                                //弹框提醒
                                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                builder.setTitle("");

                                builder.setMessage("微信绑定账号，与当前登录账号不同，是否继续登录，登录将切换账号");
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //登录(微信)
                                        loginByUnionId();

                                        dialog.dismiss();
                                    }
                                });
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();

                            }
                        }
                    } else if (code == 400) {
                        //无绑定账号, 直接登录
                        loginByUnionId();
                    } else if (code == 301) {
                        ToastUtils.showToast(getApplicationContext(), message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 同步微信用户信息至服务端
     */
    public void syncWxUserInfo() {
        // Appends the saved session straight after the base URL, then adds the nickname and avatar
        // URL from wxUserInfo as they are. wxUserInfo must be non-null when this is called.
        String BLUE_KEY = SpUtils.getValue(this, "session");
        HttpUtils.get(this, AppConfig.userWchatSetNickUrl
                + BLUE_KEY + "&nick=" + wxUserInfo.getNickname() + "&img=" +
                wxUserInfo.getHeadimgurl(), new BaseHttpRequestCallback<String>() {

            // Uses the onSuccess overload that also receives the response headers. The reply is
            // only logged, so a failed sync does not affect the login.
            @Override
            protected void onSuccess(Headers headers, String
                    result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String message = object.getString("em");
                    int code = object.getInt("ec");
                    if (code == 200) {
                        Log.e("WXCSETUSET=======", "");
                    } else {
                        Log.e("WXCSETUSET=======", "");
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

    /**
     * 请求微信AccessToken
     */
    public void fetchWxAccessToken(String code) {

        // Exchanges the authorization code for an access token with WeChat's OAuth endpoint, using
        // the authorization_code grant type. The request is sent without the activity context.
        String access_url = AppConfig.weixinApiUrl + "sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code="
                + code + "&grant_type=authorization_code";

        HttpUtils.get(access_url, new BaseHttpRequestCallback<String>() {

            // The JSONObject parse checks that the reply is JSON, and Gson then maps it into
            // wxLoginInfo, whose ids the next steps use. Parse errors stop the flow here.
            @Override
            protected void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    Gson gson = new Gson();
                    wxLoginInfo = gson.fromJson(object.toString(), WxLoginBean.class);
                    //请求微信绑定用户信息
                    checkWxBinding();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The progress dialog shown in onStart is dismissed on failure and in onFinish.
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                MainUtils.dismissProgressDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                MainUtils.showProgressDialog("", LoginActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                MainUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * 获取微信用户信息, flow 为 1 时同步至服务端
     */
    public void fetchWxUserInfo(final int flow) {
        // Needs the access token and openid from wxLoginInfo. A flow of 1 sends the profile to the
        // server, and any other value only caches it in wxUserInfo.
        final String user_url = AppConfig.weixinApiUrl + "sns/userinfo?access_token="
                + wxLoginInfo.getAccess_token() + "&openid=" + wxLoginInfo.getOpenid();
        HttpUtils.get(user_url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String result) {
                Gson gson = new Gson();
                // The reply is mapped directly into a WxUserbean and stored, so later bind results
                // can call syncWxUserInfo without fetching it again.
                WxUserbean wxUser = gson.fromJson(result, WxUserbean.class);
                wxUserInfo = wxUser;
                if (flow == 1) {
                    syncWxUserInfo();
                }
            }
        });
    }

    /**
     * 手机号输入, 中间带空格处理
     */
    class PhoneTextWatcher implements TextWatcher {
        /**
         * Length of the text before and after the current edit. A change in length starts a
         * reformat.
         */
        int lastLength = 0;
        int currentLength = 0;
        /**
         * Turned on by a user edit. The watcher's own setText re-enters onTextChanged, which
         * switches it back off, so the nested afterTextChanged does not format a second time.
         */
        boolean formatPending = false;
        /**
         * Cursor position after the edit, moved past any spaces that are added.
         */
        int cursorPosition = 0;
        /**
         * Cleared in beforeTextChanged and filled with the new text in onTextChanged, so
         * afterTextChanged reformats the current text.
         */
        private StringBuffer textBuffer = new StringBuffer();
        private char[] charBuffer;
        /**
         * Number of spaces before the edit, compared with the spaces after reformatting to decide
         * how far to move the cursor.
         */
        int spaceCount = 0;

        /**
         * Records the old length and counts the spaces in the old text, and resets the buffer
         * ready for the new text.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastLength = s.length();
            if (textBuffer.length() > 0) {
                textBuffer.delete(0, textBuffer.length());
            }
            spaceCount = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ') {
                    spaceCount++;
                }
            }
        }

        /**
         * A reformat is pending only if the length changed and the text now has at least 3
         * characters. "13" stays as it is, and "1380" gets a space.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            currentLength = s.length();
            textBuffer.append(s.toString());
            if (currentLength != lastLength
                    && currentLength >= 3) {
                if (!formatPending) {
                    formatPending = true;
                } else {
                    formatPending = false;
                }
            } else {
                formatPending = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs only for a user edit of the kind flagged in onTextChanged. The nested call
            // caused by its own setText finds the flag off.
            if (formatPending) {
                cursorPosition = accountEdit.getSelectionEnd();
                // Removes every space first so the grouping is rebuilt from the digits alone. The
                // index advances only when nothing was deleted.
                for (int i = 0; i < textBuffer.length(); ) {
                    if (textBuffer.charAt(i) == ' ') {
                        textBuffer.deleteCharAt(i);
                    } else {
                        i++;
                    }
                }
                int spaceNow = 0;
                // Each insert shifts the characters after it, so indices 3, 8, 13 and 18 give
                // groups of 3, 4, 4 and 4. "13800138000" becomes "138 0013 8000".
                for (int i = 0; i < textBuffer.length(); i++) {
                    if (i == 3 || i == 8 || i == 13 | i == 18) {
                        textBuffer.insert(i, ' ');
                        spaceNow++;
                    }
                }
                // The cursor moves right only by the spaces gained. Typing the fourth digit gives
                // "138 0": no spaces before, one after, so the cursor goes from 4 to 5. A deletion
                // that removes a space leaves the cursor where it was.
                if (spaceNow > spaceCount) {
                    cursorPosition += (spaceNow - spaceCount);
                }
                charBuffer = new char[textBuffer.length()];
                textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                String str = textBuffer.toString();
                // Clamped so Selection.setSelection never gets a position outside the new text.
                if (cursorPosition > str.length()) {
                    cursorPosition = str.length();
                } else if (cursorPosition < 0) {
                    cursorPosition = 0;
                }
                // Replaces the text with the formatted version. This re-enters the watcher, and
                // the flag handling above stops that nested pass.
                accountEdit.setText(str);
                Editable etable = accountEdit.getText();
                Selection.setSelection(etable, cursorPosition);
                formatPending = false;
            }
        }

    }

    /**
     * 验证码倒计时
     */
    class CountDownButtonTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call to
         *                          {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public CountDownButtonTimer(long millisInFuture, long countDownInterval) {
            // Built once for the field with a 120000 ms duration and a 1000 ms tick, and restarted
            // by each successful code request.
            super(millisInFuture, countDownInterval);
        }

        /**
         * When the countdown ends, the button is made usable again and its text is set to an empty
         * string.
         */
        @Override
        public void onFinish() {
            getCodeView.setText("");
            getCodeView.setClickable(true);
            getCodeView.setBackgroundResource(R.drawable.btn_shape);
        }

        /**
         * Shows the whole seconds left, using integer division, so 45300 ms displays as "45". The
         * button stays disabled and gray on every tick.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            getCodeView.setText((millisUntilFinished / 1000) + "");
            getCodeView.setClickable(false);
            getCodeView.setBackgroundResource(R.drawable.rect_biangkuang_gray);
        }

    }
}
