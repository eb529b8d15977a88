/*
 * Shows the returning-user lock screen: the stored account's avatar and masked number, a nine-dot
 * gesture pad checked against a saved pattern, and an optional fingerprint prompt. A gesture or
 * fingerprint success writes the login type to SpUtils, sends the ACTION_INSERT_MAIN broadcast,
 * sets RESULT_OK and finishes. A bottom sheet offers password, message, register and WeChat
 * routes, and their child activities report back through onActivityResult. The WeChat route is an
 * asynchronous chain: onResume takes the auth code, fetchWechatAccessToken fills wxLoginInfo,
 * checkWechatBinding decides, getSecureFlag logs in, and bindWechatUserInfo uploads the profile. A
 * per-account failure counter in SpUtils forces password login once it runs out.
 */
package com.quateza.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.quateza.mzbanner.fingerline.ActFingerlineActivity;
import com.quateza.mzbanner.fingerline.Lock9View;
import com.quateza.utils.AppConfig;
import com.quateza.utils.fingerprint.FingerprintCore;
import com.quateza.utils.fingerprint.FingerprintEnrollHelper;
import com.quateza.utils.SpUtils;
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
 * Describe:登录时的手势
 */
public class LoginFingerActivity extends BaseBlueActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText, moreText, forgetPwdText, phoneText, hintText;
    private CircleImageView logoImage;
    private LinearLayout fingerprintLayout;
    private Lock9View gestureView;
    /**
     * Request code for ActFingerlineActivity; its result reloads the saved pattern and resets the
     * failure counter to 5.
     */
    public final static int REQUEST_GESTURE_SETTING = 102;//设置手势
    /**
     * Handled the same way as REQUEST_LOGIN: a RESULT_OK from the child finishes this screen with
     * RESULT_OK.
     */
    public final static int REQUEST_LOGIN_RESULT = 103;//登录返回
    private PersonDBManager personDBManager = null;
    /**
     * account holds the stored user's account, shown masked as a phone number; fingerprintPwd
     * holds the saved gesture pattern as a string of dot indexes, empty when no pattern is set.
     */
    private String account = "", fingerprintPwd;
    private final int REQUEST_CHANGE_PWD = 13;//纯密码密码修改返回接收码
    private final int REQUEST_BIND_ACCOUNT = 14;//微信绑定账号返回接收码
    private final int REQUEST_LOGIN = 15;//登录返回接收码
    private final int REQUEST_LOGIN_PERSON = 16;//登录账号返回接收码
    /**
     * 0 means idle, 1 means a WeChat auth request was sent, and 3 means onResume has already
     * consumed the response.
     */
    private int wechatState = 0;
    private IWXAPI wxApi;
    private WxUserbean wxUserInfo = null;//微信用户信息
    private WxLoginBean wxLoginInfo = null;//微信登录返回信息
    /**
     * Read once in onCreate and used by verifyLoginPassword; bindWechatUserInfo reads the store
     * again instead.
     */
    private String session;
    private FingerprintCore fingerprintCore;//指纹识别
    private TextView fingerprintTipText;//指纹识别提示

    private void initView() {
        logoImage = findViewById(R.id.img_logo);
        phoneText = findViewById(R.id.tv_phone);
        fingerprintLayout = findViewById(R.id.ll_fingerprint);
        backButton = findViewById(R.id.top_back);
        titleText = findViewById(R.id.top_title);
        hintText = findViewById(R.id.hint_desc_tv);
        moreText = findViewById(R.id.tv_more);
        forgetPwdText = findViewById(R.id.tv_forgetpwd);
        gestureView = findViewById(R.id.lock_9_view);
        // Loaded before the layout is chosen because every branch below depends on whether a
        // pattern exists for this account.
        fingerprintPwd = SpUtils.getString(getApplicationContext(),account+"fingerprint_pwd");
        backButton.setOnClickListener(this);
        moreText.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        fingerprintLayout.setOnClickListener(this);

        titleText.setText("");

        // Three layouts: fingerprint enabled with no pattern shows only the fingerprint entry and
        // its dialog; fingerprint enabled with a pattern shows the gesture pad and also arms
        // fingerprint; otherwise only the gesture pad is shown.
        if (SpUtils.getString(this,account+"fingerprint").equals("true")&&fingerprintPwd.equals("")){
            fingerprintLayout.setVisibility(View.VISIBLE);
            gestureView.setVisibility(View.GONE);
            forgetPwdText.setVisibility(View.GONE);
            hintText.setVisibility(View.GONE);
            startFingerprintAuth();//打开指纹识别
            showFingerprintDialog();//打开弹窗

        }else if (SpUtils.getString(this,account+"fingerprint").equals("true")&&!fingerprintPwd.equals("")){
            startFingerprintAuth();//打开指纹识别
            // "1" is written on gesture success and "2" on fingerprint success, so a user whose
            // last login used the gesture is not interrupted by the fingerprint dialog.
            if (!SpUtils.getString(getApplicationContext(),"logintype").equals("1")){
                showFingerprintDialog();//打开弹窗
            }
            fingerprintLayout.setVisibility(View.GONE);
            gestureView.setVisibility(View.VISIBLE);
            forgetPwdText.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.VISIBLE);
        }else {
            fingerprintLayout.setVisibility(View.GONE);
            gestureView.setVisibility(View.VISIBLE);
            forgetPwdText.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.VISIBLE);
        }

        // The account must have at least 11 characters for the masking; for example "12345678901"
        // becomes "123****8901".
        if (personDBManager.queryPerson() != null) {
            ImageLoader.getInstance().displayImage("https://pay-api.example/" + personDBManager.queryPerson().getU_avatar(), logoImage, imageOptions);
            account = personDBManager.queryPerson().getU_account();
            String str1 = account.substring(0, 3);
            String str2 = account.substring(7, 11);
            phoneText.setText(str1 + "****" + str2);
        }
        // Checked before any gesture is drawn: a stored count of 1 or less sends the user straight
        // to password login (select 1), and the REQUEST_LOGIN_PERSON result then finishes this
        // screen.
        if ( SpUtils.getInt(getApplicationContext(),account+"errorlogin_count")-1<=0) {
            Intent intent = new Intent(getApplicationContext(), LoginPersonActivity.class);
            intent.putExtra("select", 1);
            startActivityForResult(intent, REQUEST_LOGIN_PERSON);
        }
        // The callback is attached only when a pattern exists, so with no pattern the pad does not
        // check any input.
        if(!fingerprintPwd.isEmpty()) {
            hintText.setText("请输入手势密码");

            gestureView.setGestureCallback(new Lock9View.GestureCallback() {
                @Override
                public boolean onGestureComplete(@NonNull int[] positions) {
                    // Re-read on each attempt so the decrement written below is seen by the next
                    // gesture.
                    int count = SpUtils.getInt(getApplicationContext(),account+"errorlogin_count");
                    if ( count-1<=0) {
                        Intent intent = new Intent(getApplicationContext(), LoginPersonActivity.class);
                        intent.putExtra("select", 1);
                        startActivityForResult(intent, REQUEST_LOGIN_PERSON);
                    }else{
                        // The touched dot indexes are joined in order, e.g. {0, 4, 8} becomes
                        // "048", and compared as text against the saved pattern.
                        StringBuilder sb = new StringBuilder();
                        for (int position : positions) {
                            sb.append(position);
                        }
                        String newPwd = sb.toString();
                        // On a mismatch the count goes down by one and is shown as the remaining
                        // tries, e.g. 5 is stored as 4 and "4" is shown; once 1 is stored, the
                        // next attempt redirects instead of comparing.
                        if (!fingerprintPwd.equals(newPwd)) {
                            hintText.setTextColor(Color.RED);
                            hintText.setText("手势密码不正确,剩余尝试次数"+(count-1)+"");
                            SpUtils.putInt(getApplicationContext(),account+"errorlogin_count",count-1);
                        } else {
                            // On a match the login is announced, the login type is recorded and
                            // the counter is restored to 5 before finishing.
                            Intent intent = new Intent("Intent.ACTION_INSERT_MAIN");
                            sendBroadcast(intent);
                            hintText.setTextColor(Color.GRAY);
                            hintText.setText("");
                            setResult(RESULT_OK);
                            SpUtils.putString(getApplicationContext(),"logintype", "1");
                            SpUtils.putString(getApplicationContext(),"againlogin", "2");
                            SpUtils.putInt(getApplicationContext(),account+"errorlogin_count",5);
                            finish();
                        }
                    }
                    return false;
                }

                @Override
                public void onGestureReset(@NonNull int[] positions) {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Finishes with RESULT_OK whatever ChangePwdActivity returned.
            case REQUEST_CHANGE_PWD: {
                //微信登录后设置登录密码
                setResult(RESULT_OK);
                finish();
                break;
            }
            // Only on success; the WeChat profile may not be fetched yet, so
            // fetchWechatUserInfo(1) fetches it and then binds.
            case REQUEST_BIND_ACCOUNT: {
                //微信登录后绑定手机号
                if (resultCode == RESULT_OK) {
                    if (wxUserInfo != null) {
                        bindWechatUserInfo();
                    } else {
                        fetchWechatUserInfo(1);
                    }
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            }
            // Runs for any result code; if the user left setup without saving a pattern the string
            // is empty and this screen closes.
            case REQUEST_GESTURE_SETTING: {
                //设置手势
                fingerprintPwd = SpUtils.getString(getApplicationContext(),account+"fingerprint_pwd");
                SpUtils.putInt(getApplicationContext(),account+"errorlogin_count",5);
                if (fingerprintPwd.equals("")){
                    finish();
                }
                break;
            }
            case REQUEST_LOGIN: {
                //登录
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            }
            case REQUEST_LOGIN_RESULT: {
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            }
            // Always finishes, but passes RESULT_OK upward only when the password login succeeded.
            case REQUEST_LOGIN_PERSON:
                //密码登录
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                }
                finish();
                break;
        }
    }


    @Override
    public void onClick(View view) {
        // The fingerprint entry is visible only in the fingerprint-only layout; the other entries
        // are always present.
        switch (view.getId()) {
            case R.id.ll_fingerprint:
                showFingerprintDialog();
                break;
            case R.id.top_back:
                finish();
                break;
            case R.id.tv_more:
                showMoreLoginDialog();
                break;
            case R.id.tv_forgetpwd:
                showForgetPwdDialog();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The person manager and account must be set before initView, which reads the account to
        // build its SpUtils keys; queryPerson() is dereferenced directly here, so this screen
        // expects a saved person.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerlinelogin);
        personDBManager = MainUtils.getPersonDBManager(this);
        account = personDBManager.queryPerson().getU_account();
        session = SpUtils.readString(this, "session");

        // Created and registered up front; the WeChat option recreates the API if it is null and
        // registers again before sending.
        wxApi = WXAPIFactory.createWXAPI(this, "", true);
        wxApi.registerApp("");

        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // State 1 means the user is returning from the WeChat auth request; switching to 3 first
        // makes later resumes skip the same response.
        if (wechatState == 1) {
            wechatState = 3;
            if (WXEntryActivity.lastResp != null) {
                // lastResp is a static field on WXEntryActivity; the cast to SendAuth.Resp happens
                // only after the type check, and the code is exchanged only when errCode is
                // ERR_OK.
                if (WXEntryActivity.lastResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    String code = ((SendAuth.Resp) WXEntryActivity.lastResp).code;
                    if (WXEntryActivity.lastResp.errCode == BaseResp.ErrCode.ERR_OK) {
                        fetchWechatAccessToken(code);
                    }
                }
            }
        }
    }

    /***
     * 延时检查指纹识别
     */
    private Handler fingerprintHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 10 is posted by showFingerprintDialog one second after the dialog opens.
            if (msg.what == 10) {
                checkFingerprintAvailability(); //检查设备是否支持指纹识别功能
            }
            return false;
        }
    });

    /**
     * The dialog cannot be cancelled, so only its cancel text closes it; fingerprintTipText is
     * rebound to the newest dialog's tip view, which the check and the auth callback write to.
     * This relies on startFingerprintAuth having created fingerprintCore.
     */
    private void showFingerprintDialog() {
        View v = View.inflate(this, R.layout.dialog_fingerprint, null);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog).create();
        dialog.setCancelable(false);
        dialog.setView(v);
        dialog.show();
        fingerprintTipText = v.findViewById(R.id.fingerprint_guide_tip);
        TextView cancleText = v.findViewById(R.id.tv_cancle);
        cancleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the pending message keeps a delayed check from starting authentication
                // after the dialog is gone.
                fingerprintHandler.removeMessages(10);
                fingerprintCore.cancelAuthenticate();
                dialog.dismiss();
            }
        });
        //延时1s检查指纹识别
        fingerprintHandler.sendEmptyMessageDelayed(10, 1000);
    }

    private void startFingerprintAuth() {
        // A new FingerprintCore is built on every call, with fingerprintListener as its callback.
        fingerprintCore = new FingerprintCore(this);
        fingerprintCore.setAuthCallback(fingerprintListener);
    }

    private void showMoreLoginDialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_morelogin, null);
        final BottomDialog dialog = new BottomDialog(this, v, R.style.dialog);
        LinearLayout passwordLogin = v.findViewById(R.id.ll_passwordLogin);
        LinearLayout msgLogin = v.findViewById(R.id.ll_msgLogin);
        LinearLayout wechatLogin = v.findViewById(R.id.ll_wechatLogin);
        LinearLayout registerLogin = v.findViewById(R.id.ll_loginregister);
        LinearLayout fingerpringLogin = v.findViewById(R.id.ll_fingerprintLogin);
        // Same condition as the second layout branch, the only one where the fingerprint option is
        // offered from this menu.
        if (SpUtils.getString(getApplicationContext(),account+"fingerprint").equals("true")&&!fingerprintPwd.equals("")){
            fingerpringLogin.setVisibility(View.VISIBLE);
        }else {
            fingerpringLogin.setVisibility(View.GONE);
        }
        // The WeChat option appears only when the stored flag "is_wechat_login" is "1".
        if (SpUtils.getString(getApplicationContext(), "is_wechat_login").equals("1")) {
            wechatLogin.setVisibility(View.VISIBLE);
        } else {
            wechatLogin.setVisibility(View.GONE);
        }
        TextView cancleText = v.findViewById(R.id.tv_cancle);
        passwordLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Password login (select 1) and message login (select 2) both open
                // LoginPersonActivity under REQUEST_LOGIN, so either success finishes this screen.
                Intent intent = new Intent(getApplicationContext(), LoginPersonActivity.class);
                intent.putExtra("select", 1);
                startActivityForResult(intent, REQUEST_LOGIN);
                dialog.dismiss();
            }
        });
        msgLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LoginPersonActivity.class);
                intent.putExtra("select", 2);
                startActivityForResult(intent, REQUEST_LOGIN);
                dialog.dismiss();
            }
        });
        wechatLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the install check, so onResume treats the next resume as a return
                // from WeChat.
                wechatState = 1;
                if (wxApi == null) {
                    wxApi = WXAPIFactory.createWXAPI(LoginFingerActivity.this, "", true);
                }
                if (!wxApi.isWXAppInstalled()) {
                    ToastUtils.showToast(getApplicationContext(), "");
                    return;
                }
                wxApi.registerApp("");
                final SendAuth.Req req = new SendAuth.Req();
                // The snsapi_userinfo scope asks for profile access, which fetchWechatUserInfo
                // later uses through the returned token.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_jj_login_state";//用于保持请求和回调的状态，授权请求后原样带回给第三方。
                wxApi.sendReq(req);
                dialog.dismiss();
                dialog.dismiss();
            }
        });
        fingerpringLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFingerprintDialog();
                dialog.dismiss();
            }
        });
        registerLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivityForResult(intent, REQUEST_LOGIN);
                dialog.dismiss();
            }
        });
        cancleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /***
     * 检查设备是否支持指纹识别功能
     */
    private void checkFingerprintAvailability() {
        // No enrolled fingerprints opens the system enrollment settings; if authentication is
        // already running only the tip changes, so a second session is not started.
        if (fingerprintCore.isHardwareDetected()) {//判断硬件是否支持指纹识别功能
            if (!fingerprintCore.hasEnrolledFingerprints()) {//判断是否有指纹凭证
                FingerprintEnrollHelper.openEnrollSettings(LoginFingerActivity.this);
            } else {
                fingerprintTipText.setText(R.string.fingerprint_recognition_tip);
                if (fingerprintCore.isAuthenticating()) {//判断是否在进行指纹认证
                    fingerprintTipText.setText(R.string.fingerprint_recognition_authenticating);
                } else {
                    fingerprintCore.startAuthenticate();//开始指纹认证
                }
            }
        } else {
            fingerprintTipText.setText(R.string.fingerprint_recognition_not_support);
        }
    }
    /**
     * 监听指纹识别结果
     */
    private FingerprintCore.FingerprintAuthCallback fingerprintListener = new FingerprintCore.FingerprintAuthCallback() {
        @Override
        public void onAuthenticateSuccess() {
            SpUtils.putString(getApplicationContext(),"logintype", "2");
            Intent intent = new Intent("Intent.ACTION_INSERT_MAIN");
            sendBroadcast(intent);
            setResult(RESULT_OK);
            SpUtils.putString(getApplicationContext(),"againlogin", "2");
            finish();
        }
        @Override
        public void onStartAuthenticateResult(boolean onceFail) {

        }
        @Override
        public void onAuthenticateFailed(int state) {
            // A failed match only updates the tip; unlike the gesture path it does not touch the
            // failure counter.
            if (fingerprintTipText != null) {
                fingerprintTipText.setText(R.string.fingerprint_recognition_failed);
            }
        }
        @Override
        public void onAuthenticateHelp(int helpStringId) {

        }
    };

    public void getSecureFlag() {
        // Sends a signed request with the WeChat unionid and openid; ec 200 logs in, 400 shows the
        // server message, and 301 means the WeChat user has no bound account.
        HttpUtils.getSigned(this, AppConfig.wchatLoginUrl + "&unionid=" + wxLoginInfo.getUnionid() + "&openid=" + wxLoginInfo.getOpenid(), new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String responseBody) {
                try {
                    JSONObject json = new JSONObject(responseBody);
                    String message = json.getString("em");
                    int state = json.getInt("ec");
                    if (state == 200) {
                        JSONObject jsonObject = json.getJSONObject("data");
                        PersonBean personBean = new Gson().fromJson(jsonObject.toString(), PersonBean.class);
                        // The returned person and session replace the stored ones, so later signed
                        // requests use the new session.
                        personDBManager.save(personBean);

                        SpUtils.saveString(LoginFingerActivity.this, "session", jsonObject.getString("plum_session_api"));

                        Intent intent = new Intent("Intent.ACTION_INSERT_MAIN");
                        sendBroadcast(intent);

                        // When has_password is "1" the user first goes to ChangePwdActivity, whose
                        // result finishes this screen; otherwise loginHandler finishes it after
                        // one second.
                        if (jsonObject.getString("has_password").equals("1")) {
                            //未设置登录密码
                            Intent intent1 = new Intent(LoginFingerActivity.this, ChangePwdActivity.class);
                            startActivityForResult(intent1, REQUEST_CHANGE_PWD);
                        } else {
                            loginHandler.sendEmptyMessageDelayed(100, 1000);
                        }
                        // Runs in both branches above, uploading the WeChat nickname and avatar,
                        // after fetching them first if needed.
                        if (wxUserInfo != null) {
                            bindWechatUserInfo();
                        } else {
                            fetchWechatUserInfo(1);
                        }
                    } else if (state == 400) {
                        ToastUtils.showToast(getApplicationContext(), message);
                    } else if (state == 301) {
                        // Passes unionid and openid so BindAccountActivity can bind a phone
                        // number; its successful result also binds the profile and finishes.
                        Intent intent = new Intent(getApplicationContext(), BindAccountActivity.class);
                        intent.putExtra("unionid", wxLoginInfo.getUnionid());
                        intent.putExtra("openid", wxLoginInfo.getOpenid());
                        intent.putExtra("title", "");//执行微信手机号绑定相应的操作
                        startActivityForResult(intent, REQUEST_BIND_ACCOUNT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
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
                // The progress dialog is shown when the request starts and dismissed on failure
                // and on finish.
                MainUtils.showProgressDialog("", LoginFingerActivity.this);
            }
        });
    }

    Handler loginHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Handles any message; getSecureFlag posts one one second after a login where a
            // password already exists.
            SpUtils.putString(getApplicationContext(), "againlogin", "2");
            setResult(RESULT_OK);
            finish();
            return false;
        }
    });

    public void checkWechatBinding() {
        // Asks the server which account this WeChat identity is bound to, before any login is
        // done.
        HttpUtils.getSigned(LoginFingerActivity.this, AppConfig.wchatGetAccountUrl + "&unionid=" + wxLoginInfo.getUnionid() + "&openid=" + wxLoginInfo.getOpenid(), new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String responseBody) {
                try {
                    JSONObject json = new JSONObject(responseBody);
                    String message = json.getString("em");
                    int state = json.getInt("ec");
                    if (state == 200) {
                        JSONObject jsonObject = json.getJSONObject("data");
                        // This local variable shadows the field; the comparison below uses the
                        // field explicitly.
                        String account = jsonObject.getString("account");
                        jsonObject.getInt("status");
                        // A matching account logs in at once; a different account asks the user to
                        // confirm the switch, and cancelling leaves the current state unchanged.
                        if (account.equals(LoginFingerActivity.this.account)) {
                            getSecureFlag();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(LoginFingerActivity.this);
                            builder.setTitle("");
                            builder.setMessage("微信绑定账号，与当前登录账号不同，是否继续登录，登录将切换账号");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getSecureFlag();
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    } else if (state == 400) {
                        // For ec 400 the login still goes ahead through getSecureFlag; only ec 301
                        // stops with a toast.
                        getSecureFlag();
                    } else if (state == 301) {
                        ToastUtils.showToast(getApplicationContext(), message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void bindWechatUserInfo() {
        // The session is read from SpUtils rather than the field so that the one just saved by
        // getSecureFlag is used; wxUserInfo must already be filled.
        HttpUtils.getSigned(LoginFingerActivity.this, AppConfig.userWchatSetNickUrl + SpUtils.readString(this, "session") + "&nick=" + wxUserInfo.getNickname() + "&img=" + wxUserInfo.getHeadimgurl(), new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(Headers headers, String responseBody) {
                try {
                    JSONObject json = new JSONObject(responseBody);
                    json.getString("em");
                    int state = json.getInt("ec");
                    // Both outcomes are only logged; nothing in the UI changes.
                    if (state == 200) {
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

    public void showForgetPwdDialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.pop_pwdconfrim, null);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog).create();
        dialog.setView(v);
        dialog.show();
        final ClearEditText pwd = v.findViewById(R.id.et_password);
        TextView confimBt = v.findViewById(R.id.btn_comfrim);
        TextView cancleBt = v.findViewById(R.id.tv_cancle);
        cancleBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confimBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked locally before any request: empty shows the no-password toast, and a
                // length outside 6 to 30 is rejected, so for example 5 characters never reaches
                // the server.
                String password = pwd.getText().toString();
                if (password.equals("")) {
                    ToastUtils.showToastResId(getApplicationContext(), R.string.nopwd);
                } else if (password.length() < 6 || password.length() > 30) {
                    ToastUtils.showToast(getApplicationContext(), "密码长度应为6至30位");
                } else {
                    verifyLoginPassword(password,dialog);
                }
            }
        });
    }

    public void fetchWechatUserInfo(final int flag) {
        // Fills wxUserInfo from the token and openid in wxLoginInfo; flag 1 chains into
        // bindWechatUserInfo once the profile arrives.
        HttpUtils.get(AppConfig.weixinApiUrl + "sns/userinfo?access_token=" + wxLoginInfo.getAccess_token() + "&openid=" + wxLoginInfo.getOpenid(), new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String responseBody) {
                Gson gson = new Gson();
                wxUserInfo = gson.fromJson(responseBody, WxUserbean.class);
                if (flag == 1) {
                    bindWechatUserInfo();
                }
            }
        });
    }

    public void fetchWechatAccessToken(String code) {
        // Exchanges the auth code for token data; parsing it into a JSONObject first means invalid
        // JSON throws and checkWechatBinding is never reached.
        HttpUtils.get(AppConfig.weixinApiUrl + "sns/oauth2/access_token?appid=WX_APP_ID_PLACEHOLDER&secret=WX_APP_SECRET_PLACEHOLDER&code=" + code + "&grant_type=authorization_code", new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String responseBody) {
                try {
                    JSONObject json = new JSONObject(responseBody);
                    Gson gson = new Gson();
                    wxLoginInfo = gson.fromJson(json.toString(), WxLoginBean.class);
                    checkWechatBinding();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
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
                MainUtils.showProgressDialog("", LoginFingerActivity.this);
            }
        });
    }
    /**
     * Field initializers run when the activity is constructed, so these options already exist when
     * onCreate calls initView. Memory and disk caching are off, the placeholder is shown while
     * loading and on failure, and RGB_565 uses two bytes per pixel.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
            .cacheOnDisc(false).showImageOnLoading(R.drawable.zhanwei_avater_new).showImageOnFail(R.drawable.zhanwei_avater_new)
            .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).resetViewBeforeLoading(true).build();

    /***
     * 密码验证
     */
    private void verifyLoginPassword(String password,final AlertDialog dialog) {
        try {
            // Encoding keeps reserved characters from breaking the query, e.g. "a&b" becomes
            // "a%26b"; if encoding failed the raw text would be sent.
            password = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtils.getSigned(this, AppConfig.loginPasswordUrl + session + "&psw=" + password, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.getString("em");
                    int status = json.getInt("ec");
                    // On success the dialog and keyboard close, and the user goes on to draw a new
                    // pattern; the REQUEST_GESTURE_SETTING result then reloads it.
                    if (status == 200) {
                        dialog.dismiss();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (getCurrentFocus() != null)
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        // The old pattern is cleared first, so leaving setup without saving gives
                        // an empty pattern and the result handler closes this screen.
                        SpUtils.putString(getApplicationContext(),account+"fingerprint_pwd","");
                        Intent intent = new Intent(getApplicationContext(),ActFingerlineActivity.class);
                        startActivityForResult(intent, REQUEST_GESTURE_SETTING);
                    } else {
                        // The server's message is shown, and the dialog stays open for another
                        // try.
                        ToastUtils.showToast(getApplicationContext(), msg);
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
}
