/*
 * Binds this phone to a merchant through an SMS code and then confirms the binding with the
 * server. onResume connects DeviceManager and initializes it. The code button sends an SMS and
 * keeps the returned smsId. The bind button sends userId, merId, the typed code and smsId to
 * bindDevice. Whichever result bindDevice reports, checkBindStatus then makes a signed HTTP
 * request; on ec 200 it finishes the activity, first opening AutRegistryActivity unless bindStatus
 * is "2". deviceService is only assigned in connectDevice, so both buttons rely on onResume having
 * run. The inherited loadingDialog is shown and dismissed across these steps.
 */
package com.quateza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.quateza.baseui.BaseBlueActivity;
import com.quateza.db.PersonDBManager;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.DeviceInfoUtils;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.emv.net.DeviceManager;

public class MerBindDeviceActivity extends BaseBlueActivity {
    private TextView getCodeButton;//获取验证码
    private EditText codeEditText;//输入的验证码
    private Button bindButton;//绑定
    private TextView phoneView;//手机号
    /**
     * Set from the sendSmsCode success bundle and passed to bindDevice; it stays null until a code
     * has been requested successfully.
     */
    private String smsId;
    /**
     * Reassigned through DeviceManager.getInstance on every onResume.
     */
    public DeviceManager deviceService;
    private String phoneNo;
    private String expandCode;
    private String userId;
    private String merId;
    private PersonDBManager dbManager;
    private CodeCountDownTimer countDownTimer;
    private String session;
    private String channelCode;
    /**
     * Taken from the intent. "2" skips opening AutRegistryActivity after a successful check; the
     * callers that leave it out get AutRegistryActivity.
     */
    private String bindStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mer_bind_device);
        session = SpUtils.getString(this, "session");
        dbManager = MainUtils.getPersonDBManager(this);
        // queryPerson's result is dereferenced directly, so a stored person record is expected
        // before this screen opens.
        userId = dbManager.queryPerson().getU_id();
        merId = getIntent().getStringExtra("merId");
        expandCode = getIntent().getStringExtra("expandcode");
        phoneNo = getIntent().getStringExtra("phoneNo");
        channelCode = getIntent().getStringExtra("channelCode");
        bindStatus = getIntent().getStringExtra("bindStatus");
        // 2 * 60 * 1000 = 120000 ms with one tick per 1000 ms, so the resend lock lasts about 120
        // seconds.
        countDownTimer = new CodeCountDownTimer(2 * 60 * 1000, 1000);
        initView();
    }


    private void initView() {
        getCodeButton = (TextView) findViewById(R.id.tv_getCode);
        codeEditText = (EditText) findViewById(R.id.et_code);
        bindButton = (Button) findViewById(R.id.btn_bind);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSecureFlag in this class requests the SMS code.
                getSecureFlag();
            }
        });
        phoneView.setText(phoneNo);
        setTopTitleText(getIntent().getStringExtra("title"));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /**
         * 绑定
         */
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty code is stopped here; any other text goes to bindDevice as typed.
                if (TextUtils.isEmpty(codeEditText.getText().toString())) {
                    Toast.makeText(MerBindDeviceActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The bind success path never dismisses this dialog, so it stays up until
                // checkBindStatus reaches onFailure or onFinish.
                loadingDialog.show();
                Bundle bundle1 = new Bundle();
                bundle1.putString("userId", userId);
                bundle1.putString("merId", merId);
                bundle1.putString("smsCode", codeEditText.getText().toString());
                bundle1.putString("smsId", smsId);
                deviceService.bindDevice(bundle1, new DeviceManager.DeviceCallback() {
                    @Override
                    public void onError(String code, String message) {
                        Log.d("mjjjjj", "onError: " + code + "=========s1=====" + message);
                        // checkBindStatus is posted to the main thread, whichever thread delivers
                        // this callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The error path also asks the server, so the server's answer
                                // decides whether the flow moves on.
                                checkBindStatus();
                            }
                        });
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(Bundle bundle) {
                        Log.d("mjjjjj", "onSuccess: " + bundle.toString());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkBindStatus();
                            }
                        });
                    }

                    @Override
                    public void onMessage(String message) {
                    }

                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Connecting on every resume means the device is connected and initialized again each time
        // the screen comes back.
        connectDevice();
    }

    /**
     * 获取验证码
     */
    private void getSecureFlag() {
        // The button stays disabled and gray until onError restores it or the countdown's onFinish
        // does.
        getCodeButton.setClickable(false);
        getCodeButton.setBackgroundResource(R.drawable.rect_biangkuang_gray);
        Bundle bundle = new Bundle();
        bundle.putString("phoneNo", phoneNo);
        bundle.putString("expandcode", expandCode);
        loadingDialog.show();
        deviceService.sendSmsCode(bundle, new DeviceManager.DeviceCallback() {
            @Override
            public void onError(String code, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getCodeButton.setClickable(true);
                        getCodeButton.setBackgroundResource(R.drawable.btn_shape);
                        loadingDialog.dismiss();
                        ToastUtils.showToast(MerBindDeviceActivity.this, message);
                    }
                });
            }

            @Override
            public void onSuccess(Bundle bundle) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // The countdown starts only after the SMS was sent successfully; each
                        // onTick keeps the button locked.
                        countDownTimer.start();
                    }

                });
                // smsId is read from the result bundle on the callback's own thread, outside the
                // posted Runnable.
                smsId = (String) bundle.get("smsId");
            }

            @Override
            public void onMessage(String message) {
            }

        });
    }

    /**
     * 连接设备
     */

    private void connectDevice() {
        loadingDialog.show();
        // getInstance receives the application context, so the manager is not tied to this
        // activity's lifetime.
        deviceService = DeviceManager.getInstance(getApplicationContext());
        deviceService.connect(new DeviceManager.ConnectionCallback() {
            @Override
            public void onDisconnected() {
                //控件Service disconnected
                Log.d("mjjjjj", "控件Service disconnected");
            }

            @Override
            public void onConnected() {
                Log.d("mjjjjj", "onConnected: ");
                // init runs only after onConnected, and either init outcome dismisses the dialog
                // shown in connectDevice; onDisconnected leaves it alone.
                deviceService.init(new DeviceManager.DeviceCallback() {
                    @Override
                    public void onError(String code, String message) {
                        Log.d("mjjjjj", "onError: " + code + "=========s1=====" + message);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(Bundle bundle) {
                        Log.d("mjjjjj", "onSuccess: " + bundle.toString());
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onMessage(String message) {
                    }

                });
            }
        });
    }

    class CodeCountDownTimer extends CountDownTimer {
        //  构造方法时
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);  //调用父类方法
        }

        //完成
        @Override
        public void onFinish() {
            // Restores the label, clickability and background that getSecureFlag and onTick
            // changed.
            getCodeButton.setText("获取验证码");
            getCodeButton.setClickable(true);
            getCodeButton.setBackgroundResource(R.drawable.btn_shape);
        }

        //定时过程
        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setClickable(false);
            // Integer division drops the remainder: 45300 ms left gives "45s后重发".
            getCodeButton.setText((millisUntilFinished / 1000) + "s后重发");
            getCodeButton.setBackgroundResource(R.drawable.rect_biangkuang_gray);
        }
    }


    private void checkBindStatus() {
        // The server is given session, this device's id from DeviceInfoUtils and channelCode, all
        // joined into the query string.
        HttpUtils.getSigned(this, AppConfig.flashBindMobileUrl + session
                + "&mobileId=" + DeviceInfoUtils.getDeviceId(this)
                + "&channelCode=" + channelCode, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject o = new JSONObject(t);
                    // getInt and getString throw JSONException when a key is missing; that lands
                    // in the catch below, which only prints the stack trace.
                    int ec = o.getInt("ec");
                    String em = o.getString("em");
                    if (ec == 200) {
                        // Comparing with the literal first means a null bindStatus is simply
                        // treated as "not 2".
                        if (!"2".equals(bindStatus)) {
                            Intent intent = new Intent(MerBindDeviceActivity.this, AutRegistryActivity.class);
                            intent.putExtra("title", "条码支付开通");
                            intent.putExtra("expandCode", expandCode);
                            startActivity(intent);
                        }
                        finish();
                    } else {
                        // On a non-200 code the server's em text is shown and the screen stays
                        // open so the user can try again.
                        ToastUtils.showToast(MerBindDeviceActivity.this, em);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                loadingDialog.dismiss();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }

}
