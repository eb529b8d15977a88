/*
 * Drives a returning user's login screen. It shows the stored person's avatar and masked phone,
 * then signs in by password, by SMS code, or through a WeChat authorization round trip. Password
 * and code logins each send one signed GET; on code 200 the data is saved as the PersonBean, the
 * session string is stored, a broadcast goes out, and LoginHandler closes the screen a second
 * later with RESULT_OK. The WeChat path runs onResume, requestWechatAccessToken,
 * checkWechatAccount, then getSecureFlag, with fetchWechatUserInfo and uploadWechatUserInfo
 * pushing the nickname and avatar afterward. Fields such as timestamp, signature, loginType and
 * the two WeChat beans carry state between these asynchronous callbacks.
 */
package com.quateza.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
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
import com.quateza.utils.SpUtils;
import com.quateza.utils.DensityUtils;
import com.quateza.utils.Md5Utils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.CircleImageView;
import com.quateza.views.ClearEditText;
import com.quateza.views.BottomDialog;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Handles its own clicks: every view wired in initView is routed by id to the single onClick
 * switch.
 */
public class LoginPersonActivity extends BaseBlueActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleText;
    private TextView moreLoginText;
    private CircleImageView avatarView;
    private ClearEditText pwdEdit;
    private EditText codeEdit;
    private RelativeLayout pwdLayout, codeLayout;
    private TextView getCodeText;
    private TextView forgotPwdText;
    private TextView changeAccountText;
    private Button loginButton;
    private Handler handler;
    private TextView phoneText;
    private PersonDBManager personDbManager = null;
    /**
     * Created once with a 120000 ms span and 1000 ms ticks; sendCode restarts it after each
     * successful code request, and it keeps the get-code button disabled until it finishes.
     */
    private CodeCountDownTimer codeTimer = new CodeCountDownTimer(120 * 1000, 1000);
    /**
     * Filled only by a successful sendCode response; code login refuses to send while either is
     * still empty, so a code can only be used after a request made on this screen.
     */
    private String timestamp = "", signature = "";
    /**
     * Request codes told apart in onActivityResult: 13 for setting a password after WeChat login,
     * 14 for binding a WeChat account, 15 for the full login screen.
     */
    private final int REQUEST_SET_PWD = 13;
    private final int REQUEST_BIND_ACCOUNT = 14;
    private final int REQUEST_LOGIN = 15;
    /**
     * Cached WeChat profile; null until fetchWechatUserInfo succeeds, and the callers of
     * uploadWechatUserInfo check it first.
     */
    private WxUserbean wxUserInfo = null;
    private IWXAPI wxApi;
    /**
     * Token, openid and unionid from the code exchange; getSecureFlag, checkWechatAccount and
     * fetchWechatUserInfo all read it, so they must run only after requestWechatAccessToken has
     * succeeded.
     */
    private WxLoginBean wxLoginInfo = null;
    private int loginType = 0;//0默认，1等待微信授权结果，3已处理
    /**
     * Avatar loading keeps no memory or disc cache and shows the same placeholder while loading
     * and on failure; RGB_565 halves the bytes per pixel compared with ARGB_8888.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisc(false)
            .showImageOnLoading(R.drawable.zhanwei_avater_new)
            .showImageOnFail(R.drawable.zhanwei_avater_new)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .resetViewBeforeLoading(true)
            .build();
    /**
     * Phone of the locally stored person; it stays empty when the database has no person, and then
     * both login and sendCode stop with the noAccount toast.
     */
    private String account = "";
    /**
     * Read from the "select" extra; 2 opens the SMS-code row and any other value opens the
     * password row.
     */
    private int selectType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginperson);
        personDbManager = MainUtils.getPersonDBManager(this);
        wxApi = WXAPIFactory.createWXAPI(this, "", true);
        wxApi.registerApp("");
        selectType = getIntent().getIntExtra("select", 0);
        initView();
        handler = new LoginHandler();
        // The masked phone keeps characters 0-2 and 7-10, so "13812345678" becomes "138****5678";
        // substring(7, 11) needs the stored account to have at least 11 characters.
        if (personDbManager.queryPerson() != null) {
            ImageLoader.getInstance().displayImage("https://api.payment.example/" + personDbManager.queryPerson().getU_avatar(), avatarView, displayOptions);
            account = personDbManager.queryPerson().getU_account();
            String a = account.substring(0, 3), b = account.substring(7, 11);
            phoneText.setText(a + "****" + b);
        }
        // The visible row, not selectType, is what onClick and the more-login dialog check later,
        // so only the initial state comes from the intent.
        if (selectType == 2) {
            pwdLayout.setVisibility(View.GONE);
            codeLayout.setVisibility(View.VISIBLE);
        } else {
            pwdLayout.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a wait started by the WeChat option is handled. loginType moves to 3 before the
        // static WXEntryActivity.lastResp is read, so later resumes do not exchange the same
        // response again. Only a SendAuth response with ERR_OK goes on to the token exchange.
        if (loginType == 1) {
            loginType = 3;
            BaseResp baseResp = WXEntryActivity.lastResp;
            if (baseResp != null && baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                String str = ((SendAuth.Resp) baseResp).code;
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    requestWechatAccessToken(str);
                }
            }
        }
    }

    //初始化布局
    private void initView() {
        backButton = findViewById(R.id.top_back);
        titleText = findViewById(R.id.top_title);
        titleText.setText("");
        avatarView = findViewById(R.id.img_logo);
        // White border 3 dp wide, converted to pixels for the current screen density.
        avatarView.setBorderColor(getResources().getColor(android.R.color.white));
        avatarView.setBorderWidth(DensityUtils.dp2px(this, 3.0F));
        getCodeText = findViewById(R.id.tv_getCode);
        pwdEdit = findViewById(R.id.et_pwd);
        codeEdit = findViewById(R.id.et_code);
        loginButton = findViewById(R.id.login);
        pwdLayout = findViewById(R.id.rl_pwd);
        codeLayout = findViewById(R.id.rl_yzm);
        forgotPwdText = findViewById(R.id.tv_topwd);
        phoneText = findViewById(R.id.tv_phone);
        changeAccountText = findViewById(R.id.tv_changeAccount);
        moreLoginText = findViewById(R.id.tv_moreLogin);
        backButton.setOnClickListener(this);
        forgotPwdText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        moreLoginText.setOnClickListener(this);
        changeAccountText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.login:
                // Both fields are read and trimmed every time, but only the one matching the
                // visible row is checked and sent.
                String pwd = pwdEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();
                // The account is checked in both modes, since it comes from the stored person and
                // not from an input field.
                if (account.equals("")) {
                    ToastUtils.showToastResId(getApplicationContext(), R.string.noAccount);
                    return;
                } else if (!MainUtils.isValidPhone(account)) {
                    ToastUtils.showToastResId(getApplicationContext(), R.string.Accountype);
                    return;
                }
                String action = "";
                // The login mode is picked from which row is visible, because the dialog can
                // switch rows after onCreate.
                if (codeLayout.getVisibility() == View.GONE) {
                    if (pwd.equals("")) {
                        ToastUtils.showToastResId(getApplicationContext(), R.string.nopwd);
                        return;
                    } else {
                        try {
                            // Encoding keeps characters such as & or + from splitting the query;
                            // if UTF-8 were unsupported, the raw password would be kept.
                            pwd = URLEncoder.encode(pwd, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        action = AppConfig.loginUrl + "&phone=" + account + "&password=" + pwd;
                        // The 6-30 check runs on the encoded text, so each character outside the
                        // unreserved ASCII set counts as its escaped length; one Chinese
                        // character, for example, becomes nine characters.
                        if (pwd.length() < 6 || pwd.length() > 30) {
                            ToastUtils.showToast(getApplicationContext(), "密码长度应为6至30位");
                            return;
                        }
                    }
                } else {
                    if (code.equals("")) {
                        ToastUtils.showToastResId(getApplicationContext(), R.string.noAccountCode);
                        return;
                    }
                    // The signature and timestamp from sendCode go along with the typed code;
                    // without them the request is not built.
                    if (timestamp.equals("") || signature.equals("")) {
                        ToastUtils.showToast(getApplicationContext(), "");
                        return;
                    }
                    action = AppConfig.loginCodeUrl + "&phone=" + account + "&code=" + code + "&signature=" + signature + "&timestamp=" + timestamp;
                }
                // onStart disables the login button and shows the progress dialog, and onFinish
                // undoes both, so the button stays blocked for exactly one request.
                HttpUtils.getSigned(LoginPersonActivity.this, action, new BaseHttpRequestCallback<String>() {
                    @Override
                    protected void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // The server message "em" is toasted whatever the result code.
                            String msg = jsonObject.getString("em");
                            ToastUtils.showToast(getApplicationContext(), msg);
                            if (jsonObject.getInt("ec") == 200) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                // getCurrentFocus is null when no view holds focus, and the
                                // keyboard is then left alone.
                                if (getCurrentFocus() != null)
                                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                jsonObject = jsonObject.getJSONObject("data");
                                // The "data" object becomes the stored person, and its
                                // plum_session_api value is saved under "session", which
                                // uploadWechatUserInfo later reads.
                                PersonBean person = new Gson().fromJson(jsonObject.toString(), PersonBean.class);
                                personDbManager.save(person);
                                SpUtils.putString(LoginPersonActivity.this, "session", jsonObject.getString("plum_session_api"));
                                // The action is the literal text "Intent.ACTION_INSERT_MAIN", so
                                // only receivers registered for that exact string get it.
                                Intent intent = new Intent("Intent.ACTION_INSERT_MAIN");
                                sendBroadcast(intent);
                                // LoginHandler ignores the message contents; this delay only
                                // leaves one second before the screen closes with RESULT_OK.
                                handler.sendEmptyMessageDelayed(100, 1000);
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only printed; the user sees no message, and the
                            // button is still restored by onFinish.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loginButton.setClickable(true);
                        MainUtils.dismissProgressDialog();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        loginButton.setClickable(false);
                        MainUtils.showProgressDialog("", LoginPersonActivity.this);
                    }
                });
                break;
            case R.id.tv_getCode:
                //发送接口获取验证码
                sendCode();
                break;
            case R.id.tv_changeAccount:
                // A RESULT_OK from the full login screen also closes this one, through the
                // REQUEST_LOGIN case.
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivityForResult(intent, REQUEST_LOGIN);
                break;
            case R.id.tv_topwd:
                Intent it = new Intent(LoginPersonActivity.this, ResetpwdActivity.class);
                startActivity(it);
                break;
            case R.id.tv_moreLogin:
                showMoreLoginDialog();
                break;
        }
    }

    //发送验证码
    private void sendCode() {
        if (account.equals("")) {
            ToastUtils.showToastResId(getApplicationContext(), R.string.noAccount);
            return;
        } else if (!MainUtils.isValidPhone(account)) {
            ToastUtils.showToastResId(getApplicationContext(), R.string.Accountype);
            return;
        }
        // The token is built from a double lowercase MD5 of the account. It takes hex characters
        // 1-4 and the four starting six from the end, then uppercases them, so a hash
        // "0123456789abcdef0123456789abcdef" yields "1234ABCD".
        String temp = Md5Utils.md5Lower(Md5Utils.md5Lower(account) + "");
        String temp2 = temp.substring(1, 5) + temp.substring(temp.length() - 6, temp.length() - 2);
        temp2 = temp2.toUpperCase();
        // onStart greys out and disables the button before the request, and each outcome decides
        // whether it comes back.
        HttpUtils.getSigned(LoginPersonActivity.this, AppConfig.loginSendCodeUrl + "&phone=" + account + "&token=" + temp2, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String msg = jsonObject.getString("em");
                    // On 200 the signature pair is kept and the countdown starts, which keeps the
                    // button disabled. Code 400 and every other code re-enable it at once so the
                    // user can retry.
                    if (jsonObject.getInt("ec") == 200) {
                        jsonObject = jsonObject.getJSONObject("data");
                        timestamp = jsonObject.getString("timestamp");
                        signature = jsonObject.getString("signature");
                        codeTimer.start();
                    } else if (jsonObject.getInt("ec") == 400) {
                        getCodeText.setClickable(true);
                        getCodeText.setTextColor(getResources().getColor(R.color.maincolor));
                        getCodeText.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
                    } else {
                        getCodeText.setClickable(true);
                        getCodeText.setTextColor(getResources().getColor(R.color.maincolor));
                        getCodeText.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
                    }
                    // The server message is shown in every parsed case, including success.
                    ToastUtils.showToast(getApplicationContext(), msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // A transport failure restores the button the same way as an error code.
                super.onFailure(errorCode, msg);
                getCodeText.setClickable(true);
                getCodeText.setTextColor(getResources().getColor(R.color.maincolor));
                getCodeText.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
                ToastUtils.showToast(getApplicationContext(), "");
            }

            @Override
            public void onStart() {
                super.onStart();
                getCodeText.setClickable(false);
                getCodeText.setTextColor(getResources().getColor(R.color.fra_textcolor_gray));
                getCodeText.setBackgroundResource(R.drawable.rect_biangkuang_gray2);
            }
        });
    }

    //显示更多登陆方式弹窗
    private void showMoreLoginDialog() {
        View dialogView = LayoutInflater.from(LoginPersonActivity.this).inflate(R.layout.dialog_morelogin, null);
        final BottomDialog dialog = new BottomDialog(LoginPersonActivity.this, dialogView, R.style.dialog);
        LinearLayout linearLayoutPasswordLogin = dialogView.findViewById(R.id.ll_passwordLogin);
        LinearLayout linearLayoutMsgLogin = dialogView.findViewById(R.id.ll_msgLogin);
        LinearLayout linearLayoutWechatLogin = dialogView.findViewById(R.id.ll_wechatLogin);
        LinearLayout linearLayoutLoginregister = dialogView.findViewById(R.id.ll_loginregister);
        LinearLayout linearLayoutFingerprintLogin = dialogView.findViewById(R.id.ll_fingerprintLogin);
        LinearLayout linearLayoutFingerlineLogin = dialogView.findViewById(R.id.ll_fingerlineLogin);
        // The WeChat option appears only when the stored "is_wechat_login" flag equals "1".
        if (SpUtils.getString(getApplicationContext(), "is_wechat_login").equals("1"))
            linearLayoutWechatLogin.setVisibility(View.VISIBLE);
        else
            linearLayoutWechatLogin.setVisibility(View.GONE);
        // Only the mode not currently shown is offered: the SMS option in password mode and the
        // password option in code mode.
        if (codeLayout.getVisibility() == View.GONE) {
            linearLayoutMsgLogin.setVisibility(View.VISIBLE);
            linearLayoutPasswordLogin.setVisibility(View.GONE);
        } else {
            linearLayoutPasswordLogin.setVisibility(View.VISIBLE);
            linearLayoutMsgLogin.setVisibility(View.GONE);
        }
        // Fingerprint options are keyed by account: "<account>fingerprint" must equal "true" for
        // one row, and "<account>fingerprint_pwd" must be non-empty for the other.
        String oldFinger = SpUtils.getString(getApplicationContext(), account + "fingerprint_pwd");
        if (SpUtils.getString(LoginPersonActivity.this, account + "fingerprint").equals("true")) {
            linearLayoutFingerprintLogin.setVisibility(View.VISIBLE);
        } else {
            linearLayoutFingerprintLogin.setVisibility(View.GONE);
        }
        if (!oldFinger.equals(""))
            linearLayoutFingerlineLogin.setVisibility(View.VISIBLE);
        else
            linearLayoutFingerlineLogin.setVisibility(View.GONE);
        TextView cancelText = dialogView.findViewById(R.id.tv_cancle);
        // Both mode rows use the same toggle, so tapping whichever is visible switches to the
        // other mode.
        linearLayoutPasswordLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (codeLayout.getVisibility() == View.GONE) {
                    pwdLayout.setVisibility(View.GONE);
                    codeLayout.setVisibility(View.VISIBLE);
                } else {
                    pwdLayout.setVisibility(View.VISIBLE);
                    codeLayout.setVisibility(View.GONE);
                }
                dialog.dismiss();
            }
        });
        linearLayoutMsgLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (codeLayout.getVisibility() == View.GONE) {
                    pwdLayout.setVisibility(View.GONE);
                    codeLayout.setVisibility(View.VISIBLE);
                } else {
                    pwdLayout.setVisibility(View.VISIBLE);
                    codeLayout.setVisibility(View.GONE);
                }
                dialog.dismiss();
            }
        });
        // loginType is set before the install check, so a return to this screen after the SDK
        // request reads the auth response in onResume.
        linearLayoutWechatLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //微信登陆
                loginType = 1;
                if (wxApi == null)
                    wxApi = WXAPIFactory.createWXAPI(LoginPersonActivity.this, "", true);
                if (!wxApi.isWXAppInstalled()) {
                    ToastUtils.showToast(getApplicationContext(), "");
                    return;
                }
                wxApi.registerApp("");
                SendAuth.Req req = new SendAuth.Req();
                // snsapi_userinfo asks for profile access, which the later sns/userinfo call in
                // fetchWechatUserInfo relies on.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_jj_login_state";
                wxApi.sendReq(req);
                dialog.dismiss();
            }
        });
        // Opens the full login screen; its RESULT_OK also closes this one.
        linearLayoutLoginregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivityForResult(intent, REQUEST_LOGIN);
                dialog.dismiss();
            }
        });
        // Both fingerprint rows only close the dialog and this activity, without setting a result.
        linearLayoutFingerprintLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        linearLayoutFingerlineLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Whatever the password screen returns, this screen reports RESULT_OK and closes,
            // because the WeChat login has already stored the person and session.
            case REQUEST_SET_PWD:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case REQUEST_BIND_ACCOUNT:
                // After a successful bind, the profile is pushed straight away if it is cached, or
                // fetched and then pushed (flag 1), and the screen closes at once.
                if (resultCode == Activity.RESULT_OK) {
                    if (wxUserInfo != null) {
                        uploadWechatUserInfo();
                    } else
                        fetchWechatUserInfo(1);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
            case REQUEST_LOGIN:
                // Only a successful login on the full screen closes this one; a cancel leaves the
                // user here.
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
        }

    }

    //微信账号登录
    public void getSecureFlag() {
        // Needs wxLoginInfo from requestWechatAccessToken; unionid and openid go to the app
        // server, which answers 200 for a linked account or 301 for none.
        HttpUtils.getSigned(LoginPersonActivity.this, AppConfig.wchatLoginUrl
                + "&unionid=" + wxLoginInfo.getUnionid()
                + "&openid=" + wxLoginInfo.getOpenid(), new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String msg = jsonObject.getString("em");
                    int code = jsonObject.getInt("ec");
                    // Code 200 is handled like a normal login: save the person, store the session
                    // and broadcast. When has_password equals "1", ChangePwdActivity opens and its
                    // result closes the screen; otherwise the delayed handler closes it.
                    if (code == 200) {
                        jsonObject = jsonObject.getJSONObject("data");
                        PersonBean person = new Gson().fromJson(jsonObject.toString(), PersonBean.class);
                        personDbManager.save(person);
                        SpUtils.putString(LoginPersonActivity.this, "session", jsonObject.getString("plum_session_api"));
                        Intent intent = new Intent("Intent.ACTION_INSERT_MAIN");
                        sendBroadcast(intent);
                        if (jsonObject.getString("has_password").equals("1")) {
                            Intent it = new Intent(LoginPersonActivity.this, ChangePwdActivity.class);
                            startActivityForResult(it, REQUEST_SET_PWD);
                        } else {
                            handler.sendEmptyMessageDelayed(100, 1000);
                        }
                        // Profile sync runs on both branches, using the cached profile or fetching
                        // it first.
                        if (wxUserInfo != null)
                            uploadWechatUserInfo();
                        else
                            fetchWechatUserInfo(1);
                    } else if (code == 400) {
                        ToastUtils.showToast(getApplicationContext(), msg);
                    } else if (code == 301) {
                        // Code 301 sends the user to bind this WeChat identity, passing its
                        // unionid and openid; the result is handled under REQUEST_BIND_ACCOUNT.
                        Intent it = new Intent(getApplicationContext(), BindAccountActivity.class);
                        it.putExtra("unionid", wxLoginInfo.getUnionid());
                        it.putExtra("openid", wxLoginInfo.getOpenid());
                        it.putExtra("title", "");
                        startActivityForResult(it, REQUEST_BIND_ACCOUNT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // The progress dialog is dismissed on failure and again in onFinish.
                MainUtils.dismissProgressDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                MainUtils.dismissProgressDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                MainUtils.showProgressDialog("", LoginPersonActivity.this);
            }
        });
    }

    public void checkWechatAccount() {
        // Asks which account this WeChat identity is bound to, before any login, so a switch of
        // accounts can be confirmed first.
        HttpUtils.getSigned(LoginPersonActivity.this, AppConfig.wchatGetAccountUrl
                + "&unionid=" + wxLoginInfo.getUnionid()
                + "&openid=" + wxLoginInfo.getOpenid(), new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String s) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);
                    String msg = jsonObject.getString("em");
                    int code = jsonObject.getInt("ec");
                    if (code == 200) {
                        jsonObject = jsonObject.getJSONObject("data");
                        String phone = jsonObject.getString("account");
                        jsonObject.getInt("status");
                        // A bound account that matches the stored phone logs in directly. A
                        // different one asks first, and only the positive button continues.
                        if (phone.equals(account)) {
                            getSecureFlag();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(LoginPersonActivity.this);
                            builder.setTitle("");
                            builder.setMessage("微信绑定账号，与当前登录账号不同，是否继续登录，登录将切换账号");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    getSecureFlag();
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
                    } else if (code == 400) {
                        getSecureFlag();
                    } else if (code == 301) {
                        ToastUtils.showToast(getApplicationContext(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void uploadWechatUserInfo() {
        // The session value is appended right after userWchatSetNickUrl with no parameter name of
        // its own, then nickname and avatar URL are added; wxUserInfo must be non-null.
        HttpUtils.getSigned(LoginPersonActivity.this, AppConfig.userWchatSetNickUrl
                + SpUtils.getValue(LoginPersonActivity.this, "session")
                + "&nick=" + wxUserInfo.getNickname() + "&img=" + wxUserInfo.getHeadimgurl(), new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(Headers headers, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    jsonObject.getString("em");
                    if (jsonObject.getInt("ec") == 200) {
                        Log.e("WXCSETUSET=======", "");
                    } else {
                        Log.e("WXCSETUSET=======", "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
        });
    }

    public void requestWechatAccessToken(String code) {
        // Exchanges the authorization code from onResume with the WeChat API through plain
        // HttpUtils.get, not getSigned, since the call does not go to the app server.
        HttpUtils.get(AppConfig.weixinApiUrl + "sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=" + code + "&grant_type=authorization_code", new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String s) {
                try {
                    // Parsing into a JSONObject first means a body that is not JSON stops the
                    // chain with a printed exception before checkWechatAccount runs.
                    JSONObject jsonObject = new JSONObject(s);
                    Gson gson = new Gson();
                    wxLoginInfo = gson.fromJson(jsonObject.toString(), WxLoginBean.class);
                    checkWechatAccount();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // The progress dialog opened in onStart is closed on failure and in onFinish;
                // checkWechatAccount shows none of its own.
                MainUtils.dismissProgressDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                MainUtils.dismissProgressDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                MainUtils.showProgressDialog("", LoginPersonActivity.this);
            }
        });
    }

    public void fetchWechatUserInfo(final int flag) {
        // Uses the access token and openid from wxLoginInfo. The whole reply becomes wxUserInfo,
        // and only flag 1 goes on to upload it; other values just cache it.
        HttpUtils.get(AppConfig.weixinApiUrl + "sns/userinfo?access_token=" + wxLoginInfo.getAccess_token() + "&openid=" + wxLoginInfo.getOpenid(), new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String s) {
                Gson gson = new Gson();
                wxUserInfo = gson.fromJson(s, WxUserbean.class);
                if (flag == 1) {
                    uploadWechatUserInfo();
                }
            }
        });
    }

    //验证码倒计时，结束后按钮变成可点击
    class CodeCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            // Ticks and finish both run on the thread that calls start, here the callback that
            // handles sendCode's reply.
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // On finish the button becomes clickable again, with the main colour and border.
            getCodeText.setText("");
            getCodeText.setClickable(true);
            getCodeText.setTextColor(getResources().getColor(R.color.maincolor));
            getCodeText.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division shows whole seconds, so 119500 ms remaining displays as 119. Each
            // tick also re-applies the disabled look.
            getCodeText.setText(millisUntilFinished / 1000 + "");
            getCodeText.setClickable(false);
            getCodeText.setTextColor(getResources().getColor(R.color.fra_textcolor_gray));
            getCodeText.setBackgroundResource(R.drawable.rect_biangkuang_gray2);
        }
    }

    //处理消息
    private class LoginHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message ends the screen: the "againlogin" value is set to "2", RESULT_OK is
            // returned to the caller, and the activity finishes.
            SpUtils.putValue(getApplicationContext(), "againlogin", "2");
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
