/*
 * Unlocks the app with a fingerprint and reports success to the caller with RESULT_OK. onCreate
 * builds the FingerprintCore and its callback before initView. One second later a handler message
 * starts authentication, which can also be restarted from the tip text or from the error dialog.
 * Errors and failed matches share one counter, and reaching five logs the user out. onDestroy
 * removes the pending start message and cancels any running authentication.
 */
package com.quateza.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateza.baseui.BaseBlueActivity;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.MainUtils;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.utils.fingerprint.FingerprintCore;
import com.quateza.utils.fingerprint.FingerprintEnrollHelper;
import com.quateza.utils.fingerprint.KeyguardLockScreenManager;

public class FingerprintLoginActivity extends BaseBlueActivity {
    private ImageView top_back;
    private TextView top_title;
    private ImageView fingerprint_guide;
    private TextView fingerprint_guide_tip;
    private FingerprintCore mFingerprintCore;
    private KeyguardLockScreenManager keyguardManager;
    /**
     * Counts authentication errors and failed matches together; it is checked against 5 after each
     * increment.
     */
    private int errorTime = 0;
    private String sessionToken = "";

    /**
     * Message 10 is the delayed auto-start posted in onCreate and removed in onDestroy.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 10:
                    startAuthentication();
                    break;
            }
            return false;
        }
    });

    private void initView() {
        top_back = (ImageView) findViewById(R.id.top_back);
        top_title = (TextView) findViewById(R.id.top_title);
        fingerprint_guide = (ImageView) findViewById(R.id.fingerprint_guide);
        fingerprint_guide_tip = (TextView) findViewById(R.id.fingerprint_guide_tip);
        top_title.setText("");
        fingerprint_guide_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAuthentication();
            }
        });
        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel before finishing so the sensor is not left listening after the page
                // closes.
                mFingerprintCore.cancelAuthenticate();
                finish();
            }
        });
    }

    /**
     * 初始化指纹识别
     */
    private void getSecureFlag() {
        mFingerprintCore = new FingerprintCore(this);
        mFingerprintCore.setFingerprintAuthCallback(fingerprintAuthCallback);
        keyguardManager = new KeyguardLockScreenManager(this);
    }

    private void startAuthentication() {
        // Checks run in order: hardware support, then at least one enrolled finger (otherwise the
        // system settings open and nothing starts), then whether a scan is already running, so a
        // second one is not started.
        if (mFingerprintCore.isSupport()) {
            if (!mFingerprintCore.hasEnrolledFingerprints()) {
                showToast2(R.string.fingerprint_recognition_not_enrolled);
                FingerprintEnrollHelper.openFingerprintSettings(this);
                return;
            }
            showToast2(R.string.fingerprint_recognition_tip);
            fingerprint_guide_tip.setText(R.string.fingerprint_recognition_tip);
            fingerprint_guide.setBackgroundResource(R.drawable.fingerprint_guide);
            if (mFingerprintCore.isAuthenticating()) {
                showToast2(R.string.fingerprint_recognition_authenticating);
            } else {
                mFingerprintCore.startAuthenticate();
            }
        } else {
            showToast2(R.string.fingerprint_recognition_not_support);
            fingerprint_guide_tip.setText(R.string.fingerprint_recognition_tip);
        }
    }

    private FingerprintCore.FingerprintAuthCallback fingerprintAuthCallback = new FingerprintCore.FingerprintAuthCallback() {
        @Override
        public void onStartAuthenticateResult(boolean withFingerprint) {
        }


        @Override
        public void onAuthenticateSuccess() {
            showToast2(R.string.fingerprint_recognition_success);
            fingerprint_guide.setBackgroundResource(R.drawable.fingerprint_guide);
            setResult(RESULT_OK);
            // Stores againlogin as 2 before finishing, alongside RESULT_OK for the caller.
            SpUtils.putString(getApplicationContext(), "againlogin", "2");
            finish();
        }

        @Override
        public void onAuthenticateError(int helpId) {
            fingerprint_guide.setBackgroundResource(R.drawable.fingerprint_guide);
            // The dialog cannot be cancelled; its confirm button is the way to retry, and it
            // restarts authentication.
            showErrorDialog(getString(R.string.fingerprint_recognition_error));
            errorTime++;
            // Example: three failed matches and two errors make errorTime 5, and the user is
            // logged out on that fifth event.
            if (errorTime == 5) {
                MainUtils.logout(getApplicationContext());
            }
        }

        @Override
        public void onAuthenticateFailed(int errMsgId) {
            showToast2(R.string.fingerprint_recognition_failed);
            fingerprint_guide_tip.setText(R.string.fingerprint_recognition_failed);
            errorTime++;
            if (errorTime == 5) {
                MainUtils.logout(getApplicationContext());
            }
        }
    };

    private void showToast2(int resId) {
        ToastUtils.showToastResId(getApplicationContext(), resId);
    }

    public void showErrorDialog(String msg) {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_signtishi, null);
        // Built with the dialog style and the pop_signtishi layout; msg replaces the layout's text
        // only when it is non-empty.
        final AlertDialog builder = new AlertDialog.Builder(this, R.style.dialog).create();
        builder.setCancelable(false);
        builder.setView(view);
        builder.show();

        TextView tv_tishi = (TextView) view.findViewById(R.id.tv_tishi);
        if (!TextUtils.isEmpty(msg)) {
            tv_tishi.setText(msg);
        }
        Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the dialog goes through startAuthentication, so the support and
                // enrollment checks run again.
                startAuthentication();
                builder.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginfingerprint);
        sessionToken = SpUtils.getString(this, "session");
        // Must run before initView's listeners and the delayed start, because all of them use
        // mFingerprintCore.
        getSecureFlag();
        initView();
        // Delays the first scan by 1000 ms after the layout is set up; the what value 10 matches
        // the handler's case.
        handler.sendEmptyMessageDelayed(10, 1000);
    }

    @Override
    protected void onDestroy() {
        // Drop the pending auto-start so it cannot fire after the activity is gone, then stop any
        // running scan.
        handler.removeMessages(10);
        mFingerprintCore.cancelAuthenticate();
        super.onDestroy();
    }
}
