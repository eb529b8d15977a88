/*
 * Shows the account and security screen and lets the user set up or turn off gesture login,
 * fingerprint login and the wallet certificate, and log out. Switch and row states come from
 * per-account SharedPreferences keys built as account + "fingerprint_pwd" and account +
 * "fingerprint". onCreate must load the person and account before initView reads those keys.
 * Gesture changes go through a password dialog and verifyPassword, which opens the gesture
 * screens; their results come back through onActivityResult by request code. Fingerprint changes
 * open a scan dialog whose result is applied in fingerprintCallback according to fingerprintMode.
 */
package com.quateza.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.ehking.sdk.wepay.interfaces.WalletPay;
import com.ehking.sdk.wepay.net.bean.AuthType;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.PersonBean;
import com.quateza.db.PersonDBManager;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.mzbanner.fingerline.ActFingerline2Activity;
import com.quateza.mzbanner.fingerline.ActFingerlineActivity;
import com.quateza.utils.AppConfig;
import com.quateza.utils.fingerprint.FingerprintCore;
import com.quateza.utils.fingerprint.KeyguardLockScreenManager;
import com.quateza.utils.fingerprint.FingerprintEnrollHelper;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.ClearEditText;
import com.quateza.views.LoadingDialog2;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 账户与安全
 */
public class AccountSecretActivity extends BaseBlueActivity implements View.OnClickListener {
    /**
     * Shared by the set-password and change-password rows; on RESULT_OK this screen also finishes
     * with RESULT_OK, so the success passes up to its own caller.
     */
    private static final int REQUEST_CHANGE_PWD = 122;
    //返回按钮
    private ImageView backView;
    //标题
    private TextView titleView;
    //手势锁密码
    private Switch fingerlineSwitch;
    //指纹密码
    private Switch fingerprintSwitch;
    //人脸密码
    private Switch faceSwitch;
    //修改手势密码
    private RelativeLayout changeFingerlineLayout;
    //忘记手势密码
    private RelativeLayout forgetFingerlineLayout;
    //设置密码
    private RelativeLayout setPwdLayout;
    //修改密码
    private RelativeLayout changePwdLayout;
    private RelativeLayout deleteCerLayout;
    private Button exitButton;

    /**
     * Filled in onCreate; its stored person supplies has_password for initView and the account
     * used as the preference key prefix.
     */
    private PersonDBManager personDBManager = null;
    private RelativeLayout faceLayout;
    /**
     * Read from saved preferences in onCreate and concatenated into every request URL built here.
     */
    private String session = "";
    /**
     * Prefix for the per-account preference keys, so each account keeps its own gesture and
     * fingerprint settings.
     */
    private String account = "";

    /**
     * Result code for ActFingerlineActivity, used by both the set and change gesture flows;
     * onActivityResult re-reads the stored pattern whatever the result code.
     */
    private final int REQUEST_FINGERLINE = 501;//手勢跳轉回調
    /**
     * Result code for ActFingerline2Activity, the turn-off flow; only RESULT_OK clears the stored
     * pattern.
     */
    private final int REQUEST_FINGERLINE2 = 502;//手勢跳轉回調

    private FingerprintCore fingerprintCore;
    /**
     * 1 means a successful scan turns fingerprint login on and 2 means it turns it off; it must be
     * set before each showFingerprintDialog, because the cancel handler and onAuthSucceeded both
     * read it.
     */
    private int fingerprintMode = 1;//默認驗證開啟指紋
    private PersonBean person = null;

    /**
     * A new dialog is built on each showFingerprintDialog; the field keeps only the latest one,
     * which onAuthSucceeded dismisses.
     */
    private AlertDialog fingerprintDialog = null;//验证指纹弹框
    /**
     * Null until the first fingerprint dialog is shown, which is why onAuthFailed checks it before
     * writing.
     */
    private TextView fingerprintTipView;//验证指纹提示信息框

    private WalletPay walletPay;
    /**
     * walletId and merchantId are set by requestWalletAuth from the server reply just before
     * deleteCert reads them.
     */
    private String walletId;
    private String merchantId;
    private KeyguardLockScreenManager keyguardManager;

    /**
     * Dereferences person and builds keys from account, so it must run after onCreate has loaded
     * both.
     */
    private void initView() {
        backView = (ImageView) findViewById(R.id.top_back);//返回
        titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText(getIntent().getStringExtra("title"));

        fingerlineSwitch = (Switch) findViewById(R.id.switch_fingerline);//手势
        fingerprintSwitch = (Switch) findViewById(R.id.switch_fingerprint);//指纹
        faceSwitch = (Switch) findViewById(R.id.switch_face);//人脸

        changeFingerlineLayout = (RelativeLayout) findViewById(R.id.rl_changeFingerline);//修改手势密码
        forgetFingerlineLayout = (RelativeLayout) findViewById(R.id.rl_forgetFingerline);//忘记手势密码

        setPwdLayout = (RelativeLayout) findViewById(R.id.rl_setpwd);//設置密碼
        changePwdLayout = (RelativeLayout) findViewById(R.id.rl_changepwd);//修改密碼
        deleteCerLayout = (RelativeLayout) findViewById(R.id.rl_delete_cer);
        faceLayout = (RelativeLayout) findViewById(R.id.rl_face);
        exitButton = (Button) findViewById(R.id.btn_exit);

        backView.setOnClickListener(this);
        changeFingerlineLayout.setOnClickListener(this);
        forgetFingerlineLayout.setOnClickListener(this);
        changePwdLayout.setOnClickListener(this);
        setPwdLayout.setOnClickListener(this);
        deleteCerLayout.setOnClickListener(this);
        exitButton.setOnClickListener(this);

        // Only the exact string "1" shows the set-password row; any other value hides it.
        if (person.getHas_password().equals("1")) {
            setPwdLayout.setVisibility(View.VISIBLE);
        } else {
            setPwdLayout.setVisibility(View.GONE);
        }

        // An empty stored pattern means no gesture lock, so the switch is off and the change and
        // forget rows are hidden; any non-empty value turns them on.
        if (SpUtils.getString(getApplicationContext(), account + "fingerprint_pwd").equals("")) {
            fingerlineSwitch.setChecked(false);
            changeFingerlineLayout.setVisibility(View.GONE);
            forgetFingerlineLayout.setVisibility(View.GONE);
        } else {
            fingerlineSwitch.setChecked(true);
            changeFingerlineLayout.setVisibility(View.VISIBLE);
            forgetFingerlineLayout.setVisibility(View.VISIBLE);
        }

        // Any non-empty value counts as enabled; onAuthSucceeded writes "true" to enable and "" to
        // disable.
        if (SpUtils.getString(getApplicationContext(), account + "fingerprint").equals("")) {
            fingerprintSwitch.setChecked(false);
        } else {
            fingerprintSwitch.setChecked(true);
        }

        fingerlineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                // Responds only to user taps, so code elsewhere that calls setChecked, such as
                // onActivityResult or onAuthSucceeded, does not start these flows again.
                if (!buttonView.isPressed()) {
                    return;
                }
                if (isChecked) {
                    // The switch is put back to off at once; it only turns on after the password
                    // check and the pattern screen, and onActivityResult then sets it from the
                    // stored pattern.
                    fingerlineSwitch.setChecked(false);
                    showSetPasswordDialog(1);
                } else {
                    // Turning off does not clear anything here; ActFingerline2Activity must return
                    // RESULT_OK before the stored pattern is cleared.
                    onFingerlineSwitchAction(1);
                }
            }
        });

        fingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) {
                    return;
                }
                if (isChecked) {
                    // Reset to off until a scan succeeds; onAuthSucceeded in mode 1 is the only
                    // place here that turns it back on.
                    fingerprintSwitch.setChecked(false);
                    if (fingerprintCore.isHardwareDetected()) {
                        if (fingerprintCore.hasEnrolledFingerprints()) {
                            fingerprintMode = 1;
                            showFingerprintDialog();
                        } else {
                            // With no enrolled fingerprint the system enrollment settings open and
                            // the switch stays off; the user has to toggle again after enrolling.
                            buttonView.setChecked(false);//关闭指纹选择器
                            FingerprintEnrollHelper.openEnrollSettings(AccountSecretActivity.this);
                            ToastUtils.showToastResId(getApplicationContext(), R.string.fingerprint_recognition_not_enrolled);
                        }
                    } else {
                        buttonView.setChecked(false);//关闭指纹选择器
                        ToastUtils.showToastResId(getApplicationContext(), R.string.fingerprint_recognition_not_support);
                    }
                } else {
                    // Turning off also needs a successful scan, in mode 2; the cancel handler puts
                    // the switch back on if the user gives up.
                    onFingerlineSwitchAction(2);
                }
            }
        });
    }

    /**
     * 显示指纹验证dialog
     */
    private void showFingerprintDialog() {
        // The dialog cannot be cancelled, so only the cancel text or a successful scan closes it.
        // Listening starts one second after showing, through handler message 10. Cancelling
        // removes that pending message, so listening never starts after the dialog is gone, and it
        // restores the switch to its state before the tap.
        View fingerprintView = View.inflate(this, R.layout.dialog_fingerprint, null);
        fingerprintDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        fingerprintDialog.setCancelable(false);//不可取消
        fingerprintDialog.setView(fingerprintView);
        fingerprintDialog.show();
        fingerprintTipView = (TextView) fingerprintView.findViewById(R.id.fingerprint_guide_tip);
        TextView cancelText = (TextView) fingerprintView.findViewById(R.id.tv_cancle);
        cancelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 取消时恢复开关原来的状态
                handler.removeMessages(10);
                // Mode 1 was an attempt to turn fingerprint login on, so the switch goes back to
                // off; mode 2 was an attempt to turn it off, so it goes back to on.
                if (fingerprintMode == 1) {
                    fingerprintSwitch.setChecked(false);
                    fingerprintCore.stopListening();
                    fingerprintDialog.dismiss();
                } else {
                    fingerprintSwitch.setChecked(true);
                    fingerprintCore.stopListening();
                    fingerprintDialog.dismiss();
                }
            }
        });
        //延时一秒开始指纹识别监听
        handler.sendEmptyMessageDelayed(10, 1000);
    }

    /**
     * Called in onCreate after initView; the switch listeners only use fingerprintCore on a tap,
     * which comes after it exists.
     */
    private void initFingerprint() {
        fingerprintCore = new FingerprintCore(this);
        fingerprintCore.setAuthCallback(fingerprintCallback);
        keyguardManager = new KeyguardLockScreenManager(this);
    }

    // 初始化钱包支付
    private void initWalletPay() {
        // Runs on every onResume, so the wallet instance is initialised again with this activity
        // each time the screen comes back, before any delete-certificate tap can reach deleteCert.
        walletPay = WalletPay.Companion.getInstance();
        walletPay.init(this);
        walletPay.setColor("#FF4444", "#ffffff");
    }

    /**
     * The callback is registered before deleteCer so the result comes back here. SUCCESS shows a
     * fixed message and FAIL shows the SDK's own message. An empty status or any other status
     * shows nothing, and method is not examined.
     */
    private void deleteCert() {
        walletPay.setWalletPayCallback(new WalletPay.WalletPayCallback() {
            // status: 执行结果 SUCCESS，FAIL
            // msg 提示信息
            @Override
            public void callback(@Nullable String method, @Nullable String status, @Nullable String msg) {
                if (!TextUtils.isEmpty(status)) {
                    if (status.equals("SUCCESS")) {
                        ToastUtils.showToast(AccountSecretActivity.this, "删除成功");
                    } else if (status.equals("FAIL")) {
                        ToastUtils.showToast(AccountSecretActivity.this, msg);
                    }
                }
            }
        });
        walletPay.deleteCer(this, merchantId, walletId);
    }

    /**
     * 开启指纹识别监听
     */
    private void startFingerprintAuth() {
        // Runs from handler message 10 one second after the dialog opens, so hardware and
        // enrollment are checked again at that point instead of relying on the earlier check in
        // the switch listener.
        if (fingerprintCore.isHardwareDetected()) {
            /**
             * 支持指纹识别监听
             */
            if (!fingerprintCore.hasEnrolledFingerprints()) {
                // Returns without changing the tip text, so the dialog stays open with its first
                // text while enrollment settings are shown.
                FingerprintEnrollHelper.openEnrollSettings(this);
                return;
            }
            fingerprintTipView.setText(R.string.fingerprint_recognition_tip);

            // If a scan is already running, only the tip changes, so a second startListening is
            // never issued.
            if (fingerprintCore.isListening()) {
                fingerprintTipView.setText(R.string.fingerprint_recognition_authenticating);
            } else {
                fingerprintCore.startListening();
            }
        } else {
            fingerprintTipView.setText(R.string.fingerprint_recognition_not_support);
        }
    }

    /**
     * Created during field initialisation without a Looper argument, so it binds to the looper of
     * the thread creating the activity. Returning false still lets Handler run its own empty
     * handleMessage.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 10) {
                startFingerprintAuth();
            }
            return false;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Same code for setting and changing the password; a cancelled result leaves this
            // screen open.
            case REQUEST_CHANGE_PWD:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case REQUEST_FINGERLINE:
                // The stored pattern decides the outcome, not resultCode, so backing out of the
                // pattern screen after a password check leaves the switch off if nothing was
                // saved. When a pattern exists, "againlogin" is set to "2".
                if (SpUtils.getString(getApplicationContext(), account + "fingerprint_pwd").equals("")) {
                    fingerlineSwitch.setChecked(false);
                    changeFingerlineLayout.setVisibility(View.GONE);
                    forgetFingerlineLayout.setVisibility(View.GONE);
                } else {
                    SpUtils.put(getApplicationContext(), "againlogin", "2");//設置需要驗證
                    fingerlineSwitch.setChecked(true);
                    changeFingerlineLayout.setVisibility(View.VISIBLE);
                    forgetFingerlineLayout.setVisibility(View.VISIBLE);
                }
                break;
            case REQUEST_FINGERLINE2:
                // The switch was already set to off in onFingerlineSwitchAction; here the rows are
                // hidden and the pattern is cleared only when the turn-off screen confirms.
                if (resultCode == RESULT_OK) {
                    forgetFingerlineLayout.setVisibility(View.GONE);
                    changeFingerlineLayout.setVisibility(View.GONE);
                    SpUtils.put(getApplicationContext(), account + "fingerprint_pwd", "");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Availability changes and errors are ignored, and a failed scan only updates the tip, so the
     * dialog stays open for more tries until success or cancel.
     */
    private FingerprintCore.FingerprintAuthCallback fingerprintCallback = new FingerprintCore.FingerprintAuthCallback() {

        @Override
        public void onAvailabilityChanged(boolean isSuccessful) {
        }

        @Override
        public void onAuthError(int errorCode) {
        }

        @Override
        public void onAuthSucceeded() {
            if (fingerprintDialog != null) {
                fingerprintDialog.dismiss();
            }
            ToastUtils.showToastResId(getApplicationContext(), R.string.fingerprint_recognition_success);
            fingerprintCore.stopListening();
            // Mode 1 stores "true", marks "againlogin" as "2" and shows the switch on. Mode 2
            // clears the key to "", which initView treats as disabled.
            if (fingerprintMode == 1) {//开启验证
                //正确验证后保存这个选项记录。
                SpUtils.put(getApplicationContext(), account + "fingerprint", "true");
                SpUtils.put(getApplicationContext(), "againlogin", "2");//設置需要驗證
                fingerprintSwitch.setChecked(true);
                fingerprintCore.stopListening();
            } else {
                fingerprintSwitch.setChecked(false);
                SpUtils.put(getApplicationContext(), account + "fingerprint", "");
            }
        }

        @Override
        public void onAuthFailed(int errorCode) {
            if (fingerprintTipView != null) {
                fingerprintTipView.setText(R.string.fingerprint_recognition_failed);
            }
        }
    };


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;

            // The set flow starts ChangePwdActivity without a "code" extra, while the change flow
            // passes code 1; both report back under REQUEST_CHANGE_PWD.
            case R.id.rl_setpwd:
                //设置密码
                intent = new Intent(AccountSecretActivity.this, ChangePwdActivity.class);
                startActivityForResult(intent, REQUEST_CHANGE_PWD);
                break;

            case R.id.rl_changepwd:
                //修改密码
                intent = new Intent(AccountSecretActivity.this, ChangePwdActivity.class);
                intent.putExtra("code", 1);
                startActivityForResult(intent, REQUEST_CHANGE_PWD);
                break;
            case R.id.rl_delete_cer:
                // Starts the chain requestWalletAuth, then deleteCert, then WalletPay.deleteCer,
                // passing the enum constant's name as the business type.
                requestWalletAuth(AuthType.ACCESS_CARDlIST.name());
                break;
            // Mode 3 in verifyPassword opens the pattern screen without clearing the existing
            // pattern first.
            case R.id.rl_changeFingerline:
                //修改手势密码
                showVerifyPasswordDialog(3);
                break;
            // Mode 4 in verifyPassword clears the stored pattern before opening the pattern
            // screen.
            case R.id.rl_forgetFingerline:
                //忘记手势密码
                showVerifyPasswordDialog(4);
                break;

            case R.id.btn_exit:
                //退出登录
                getSecureFlag();
                MainUtils.logout(getApplicationContext());
                break;

            default:
                break;

        }
    }

    /**
     * person is queried before initView, which reads its has_password, and the account prefix is
     * set before any preference key is built. initFingerprint runs last, before any tap can reach
     * fingerprintCore.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountsecretnext);

        personDBManager = MainUtils.getPersonDBManager(this);
        person = personDBManager.queryPerson();
        session = SpUtils.getSavedString(this, "session");
        account = personDBManager.queryPerson().getU_account();
        initView();
        initFingerprint();
    }

    @Override
    public void onResume() {
        super.onResume();
        initWalletPay();
    }

    /**
     * 清除Cookie
     */
    public void getSecureFlag() {
        // CookieSyncManager.createInstance must be called on older platforms before CookieManager
        // is used; removeAllCookie then clears every WebView cookie in the app, not only this
        // account's.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    /**
     * 设置密码对话框
     */
    private void showSetPasswordDialog(final int mode) {
        // Rejects empty input and lengths outside 6 to 30 inclusive, so 5 characters are refused
        // and 30 are accepted. The dialog stays open on rejection; verifyPassword dismisses it
        // only when the server returns ec 200.
        View inputView = LayoutInflater.from(this).inflate(R.layout.pop_pwdconfrim, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        alertDialog.setView(inputView);
        alertDialog.show();
        final ClearEditText contentView = (ClearEditText) inputView.findViewById(R.id.et_password);
        TextView confirmView = (TextView) inputView.findViewById(R.id.btn_comfrim);
        TextView cancleView = (TextView) inputView.findViewById(R.id.tv_cancle);
        cancleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String str = contentView.getText().toString();
                if (str.equals("")) {
                    ToastUtils.showToastResId(getApplicationContext(), R.string.nopwd);
                    return;
                }
                if (str.length() < 6 || str.length() > 30) {
                    ToastUtils.showToast(getApplicationContext(), "密码长度应为6至30位");
                    return;
                }
                verifyPassword(str, alertDialog, mode);
            }
        });
    }

    /**
     * 查询钱包id，merchantId
     */
    private void requestWalletAuth(String businessType) {
        // The loading dialog is closed in onFinish and also in onFailure. On ec 200 the ids are
        // taken from "data" and deleteCert follows at once. Any other ec shows em, and a malformed
        // reply is only printed.
        LoadingDialog2.show(this);
        String url = AppConfig.pospGetMsgUrl + session + "&channel = 30001" + "&businessType=" + businessType;
        HttpUtils.get(getApplicationContext(), url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String data) {
                try {
                    JSONObject o = new JSONObject(data);
                    int ec = o.getInt("ec");
                    String em = o.getString("em");
                    if (ec == 200) {
                        JSONObject object = o.getJSONObject("data");
                        walletId = object.getString("walletId");
                        merchantId = object.getString("merchantId");
                        deleteCert();
                    } else {
                        ToastUtils.showToast(AccountSecretActivity.this, em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                LoadingDialog2.dismiss();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingDialog2.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();

            }
        });
    }


    /**
     * 关闭手势或指纹开关时触发
     */
    private void onFingerlineSwitchAction(int mode) {
        // Mode 1 starts the gesture turn-off screen with the switch already shown off. Mode 2
        // opens the scan dialog in disable mode, and the switch is restored only if the user
        // cancels.
        switch (mode) {
            //手势
            case 1:
                fingerlineSwitch.setChecked(false);
                Intent intent = new Intent(getApplicationContext(), ActFingerline2Activity.class);
                startActivityForResult(intent, REQUEST_FINGERLINE2);
                break;
            //指纹
            case 2:
                fingerprintMode = 2;
                showFingerprintDialog();
                break;

            default:
                break;
        }
    }

    /**
     * 验证密码
     */
    public void showVerifyPasswordDialog(final int mode) {
        // Same input checks as showSetPasswordDialog; the chosen mode, 3 or 4 from the row clicks,
        // is passed through to verifyPassword.
        View inputView = LayoutInflater.from(this).inflate(R.layout.pop_pwdconfrim, null);
        final ClearEditText contentView = (ClearEditText) inputView.findViewById(R.id.et_password);
        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        alertDialog.setView(inputView);
        alertDialog.show();
        TextView confirmView = (TextView) inputView.findViewById(R.id.btn_comfrim);
        TextView cancleView = (TextView) inputView.findViewById(R.id.tv_cancle);
        cancleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String str = contentView.getText().toString();
                if (str.equals("")) {
                    ToastUtils.showToastResId(getApplicationContext(), R.string.nopwd);
                    return;
                }
                if (str.length() < 6 || str.length() > 30) {
                    ToastUtils.showToast(getApplicationContext(), "密码长度应为6至30位");
                } else {
                    verifyPassword(str, alertDialog, mode);
                }
            }
        });
    }

    /**
     * 验证密码
     */
    private void verifyPassword(String str, final DialogInterface dialog, final int mode) {
        // The password is URL-encoded so characters like & cannot split the query; for example
        // "a&b" becomes "a%26b". UTF-8 is a charset every Java platform must support, so the raw
        // fallback does not run in practice.
        String encodedPwd;
        try {
            encodedPwd = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedPwd = str;
        }
        String url = AppConfig.loginPasswordUrl + session + "&psw=" + encodedPwd;
        HttpUtils.get(AccountSecretActivity.this, url, new BaseHttpRequestCallback<String>() {

            @Override
            protected void onSuccess(String data) {
                try {
                    JSONObject o = new JSONObject(data);
                    String em = o.getString("em");
                    int ec = o.getInt("ec");
                    // On ec 200 the dialog closes, the keyboard is hidden and the mode decides the
                    // next step. Any other ec shows em and keeps the dialog open so the user can
                    // retry, and onFailure leaves it open as well.
                    if (ec == 200) {
                        dialog.dismiss();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (getCurrentFocus() != null) {
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        switch (mode) {
                            //登录手势
                            case 1:
                                //设置
                                fingerlineSwitch.setChecked(true);
                                // The switch is shown on before the pattern is drawn;
                                // onActivityResult for REQUEST_FINGERLINE turns it off again if no
                                // pattern was saved.
                                Intent intent = new Intent(getApplicationContext(), ActFingerlineActivity.class);
                                startActivityForResult(intent, REQUEST_FINGERLINE);
                                break;
                            //指纹
                            case 2:
                                //设置
                                SpUtils.put(getApplicationContext(), account + "fingerprint", "true");
                                // Enables fingerprint login from the password alone, with no scan,
                                // by writing the same "true" value that onAuthSucceeded writes.
                                fingerprintSwitch.setChecked(true);
                                break;
                            //修改手势密码
                            case 3:
                                Intent intent1 = new Intent(getApplicationContext(), ActFingerlineActivity.class);
                                startActivityForResult(intent1, REQUEST_FINGERLINE);
                                break;
                            //重置忘记手势
                            case 4:
                                // The old pattern is cleared before the pattern screen opens, so
                                // backing out leaves gesture login off and onActivityResult hides
                                // the rows.
                                SpUtils.put(getApplicationContext(), account + "fingerprint_pwd", "");
                                Intent intent2 = new Intent(getApplicationContext(), ActFingerlineActivity.class);
                                startActivityForResult(intent2, REQUEST_FINGERLINE);
                                break;
                            default:
                                break;
                        }

                    } else {
                        ToastUtils.showToast(getApplicationContext(), em);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }


        });
    }

}
