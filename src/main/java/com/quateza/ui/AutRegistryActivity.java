/*
 * Drives an ID-card registration screen. It loads registration details from the server into
 * registryBean and lets the user capture the front and back of an ID card, handing each capture to
 * a DeviceManager SDK for upload. On submit it registers a merchant through that SDK and reports
 * the outcome back to the server. onCreate starts the data load, onResume connects the SDK client
 * and onDestroy releases it. A card capture goes click, permission request, ScanCardActivity
 * result, then upload, and one request code carries each side through every step. Upload and
 * submit both need registryBean to have loaded and sdkClient to be connected first.
 */
package com.quateza.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.AutRegistryBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.permission.PermissionCallbacks;
import com.quateza.permission.PermissionDeniedListener;
import com.quateza.permission.PermissionManager;
import com.quateza.permission.PermissionRequest;
import com.quateza.utils.AppConfig;
import com.quateza.utils.BitmapUtils;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.emv.net.DeviceManager;

public class AutRegistryActivity extends BaseBlueActivity implements View.OnClickListener, PermissionCallbacks {
    private LinearLayout frontCardLayout, backCardLayout;
    private ImageView frontCardImage, backCardImage;
    private Button submitButton;
    /**
     * Login session read from shared preferences in initView and concatenated into both server
     * URLs, so it must be set before loadRegistryData runs.
     */
    private String session;
    /**
     * Comes from the starting intent; uploadImage sends this value, while getSecureFlag sends the
     * bean's own expand code instead.
     */
    private String expandCode;

    /**
     * Stays null until loadRegistryData receives an ec of 200; upload and submit check it and show
     * a data-error toast instead of going on.
     */
    private AutRegistryBean registryBean;
    /**
     * Assigned and connected in onResume, so it is null before the first resume; uploadImage and
     * getSecureFlag assume it has already been set.
     */
    public DeviceManager sdkClient;
    private Bitmap frontBitmap;
    private Bitmap backBitmap;
    /**
     * Each value serves as both the permission request code and the startActivityForResult code,
     * so the two must differ for front and back captures to be told apart.
     */
    public final int frontRequestCode = 2;
    public final int backRequestCode = 3;
    private int imageIndex = 0;

    /**
     * Reads the session before calling loadRegistryData because that request builds its URL from
     * it; the request is already under way when the views are looked up and the listeners
     * attached.
     */
    private void initView() {
        session = SpUtils.getString(this, "session");
        expandCode = getIntent().getStringExtra("expandCode");
        loadRegistryData();
        String stringExtra = getIntent().getStringExtra("title");
        setTopTitleText(stringExtra);
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        frontCardLayout = (LinearLayout) findViewById(R.id.ll_id_card_zheng);
        backCardLayout = (LinearLayout) findViewById(R.id.ll_id_card_fan);
        frontCardImage = (ImageView) findViewById(R.id.id_card_zheng);
        backCardImage = (ImageView) findViewById(R.id.id_card_fan);
        submitButton = (Button) findViewById(R.id.btn_uat);

        frontCardLayout.setOnClickListener(this);
        backCardLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        if (requestCode == frontRequestCode) {
            Intent intent = new Intent(this, ScanCardActivity.class);
            intent.putExtra("code", 1);
            startActivityForResult(intent, frontRequestCode);
        } else if (requestCode == backRequestCode) {
            Intent intent = new Intent(this, ScanCardActivity.class);
            intent.putExtra("code", 2);
            startActivityForResult(intent, backRequestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == frontRequestCode) {
            Bitmap bitmap = ScanCardActivity.capturedBitmap;
            if (bitmap == null || data == null) {
                return;
            }
            // The front preview is set before scaling, so it appears even if scaling returns null
            // and the upload is skipped; the back path below sets its preview only after a
            // successful scale.
            frontCardImage.setImageBitmap(bitmap);
            imageIndex = data.getIntExtra("img", 0);
            frontBitmap = BitmapUtils.scaleBitmap(bitmap, 500);
            if (frontBitmap == null) {
                return;
            }
            // Saved with true for the front and false for the back before uploadImage runs, so
            // each capture triggers its own upload call.
            BitmapUtils.saveCertificatePic(true, frontBitmap);
            uploadImage();
        } else if (requestCode == backRequestCode) {
            Bitmap bitmap = ScanCardActivity.capturedBitmap;
            if (bitmap == null || data == null) {
                return;
            }
            backBitmap = BitmapUtils.scaleBitmap(bitmap, 800);
            if (backBitmap == null) {
                return;
            }
            backCardImage.setImageBitmap(bitmap);
            BitmapUtils.saveCertificatePic(false, backBitmap);
            uploadImage();
        }
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
        if (requestCode == frontRequestCode || requestCode == backRequestCode) {
            ToastUtils.showToast(this, "获取相机权限失败");
        }
        if (PermissionManager.hasAlwaysDeniedPermission(this, perms)) {
            PermissionManager.settingDialog(this, 113).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_id_card_zheng:
                // Taps that isFastClick flags are dropped, so a burst of taps leads to only one
                // permission request and scanner launch.
                if (MainUtils.isFastClick()) {
                    return;
                }
                // The rationale dialog appears when the permission library asks for an
                // explanation; the outcome returns through onRequestPermissionsResult and reaches
                // onPermissionGranted or onPermissionDenied with requestCode 2.
                PermissionManager.with(this)
                        .requestCode(frontRequestCode)
                        .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .rationale(new PermissionDeniedListener() {
                            @Override
                            public void showRationale(int requestCode, PermissionRequest request) {
                                PermissionManager.rationaleDialog(AutRegistryActivity.this, request).show();
                            }
                        })
                        .start();
                break;
            case R.id.ll_id_card_fan:
                if (MainUtils.isFastClick()) {
                    return;
                }
                // Same flow as the front card but keyed by backRequestCode, which is 3.
                PermissionManager.with(this)
                        .requestCode(backRequestCode)
                        .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .rationale(new PermissionDeniedListener() {
                            @Override
                            public void showRationale(int requestCode, PermissionRequest request) {
                                PermissionManager.rationaleDialog(AutRegistryActivity.this, request).show();
                            }
                        })
                        .start();
                break;
            case R.id.btn_uat:
                // getSecureFlag and the later reportResult both dereference registryBean, so
                // submission is blocked until the registration data has loaded.
                if (registryBean == null) {
                    ToastUtils.showToast(getApplicationContext(), "数据异常，请返回重试");
                    return;
                }
                getSecureFlag();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aut_registry);
        initView();
    }

    /**
     * Builds the merchant registration bundle from registryBean and sends it through
     * sdkClient.registerMerchant. Both outcomes are posted with runOnUiThread before the dialog is
     * dismissed and reportResult runs, so that work happens on the main thread.
     */
    private void getSecureFlag() {
        loadingDialog.show();
        Bundle bundle = new Bundle();
        bundle.putString("userId", registryBean.getUserId());
        bundle.putString("expandcode", registryBean.getExpandCode());
        bundle.putString("merId", registryBean.getMerId());
        // This value, feeType and idCodeType below are fixed and are sent unchanged whatever the
        // loaded data holds.
        bundle.putString("merProperty", "4");
        bundle.putString("merchantShortName", registryBean.getMerchantShortName());
        bundle.putString("feeType", "CNY");
        bundle.putString("limitCreditPay", registryBean.getLimitCreditPay());
        bundle.putString("creditPayPreLimit", registryBean.getCreditPayPreLimit());
        bundle.putString("creditPayDayLimit", registryBean.getCreditPayDayLimit());
        bundle.putString("sendSms", registryBean.getSendSms());
        bundle.putString("sendMail", registryBean.getSendMail());
        bundle.putString("province", registryBean.getProvince());
        bundle.putString("city", registryBean.getCity());
        bundle.putString("county", registryBean.getCounty());
        bundle.putString("address", registryBean.getAddress());
        // The phone number fills tel, customerPhone, principalMobile and bankTel, and email is
        // built by appending a fixed domain to it; the certificate id fills both idCode and
        // idCard.
        bundle.putString("tel", registryBean.getPhoneNo());
        bundle.putString("email", registryBean.getPhoneNo() + "@qq.com");
        bundle.putString("customerPhone", registryBean.getPhoneNo());
        bundle.putString("principal", registryBean.getPrincipal());
        bundle.putString("principalMobile", registryBean.getPhoneNo());
        bundle.putString("idCode", registryBean.getCertifId());
        bundle.putString("idCodeType", "01");
        bundle.putString("accNo", registryBean.getAccNo());
        bundle.putString("accountName", registryBean.getAccountName());
        bundle.putString("accountType", registryBean.getAccountType());
        bundle.putString("contactLine", registryBean.getContactLine());
        bundle.putString("idCardType", registryBean.getIdCardType());
        bundle.putString("idCard", registryBean.getCertifId());
        bundle.putString("bankTel", registryBean.getPhoneNo());
        Log.d("mjjj", "autRegistry: registerMerchant");
        sdkClient.registerMerchant(bundle, new DeviceManager.DeviceCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                // Taken from the uatMerId entry of the returned bundle; a missing entry gives
                // null, which reportResult's string concatenation turns into the text null.
                final String uatMerId = (String) bundle.get("uatMerId");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // Success is reported as code 200 with an empty message and the new
                        // uatMerId.
                        reportResult("200", "", uatMerId);
                    }
                });
            }

            @Override
            public void onMessage(String s) {

            }

            @Override
            public void onError(final String s, final String s1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // Failure is reported as code 400, with the SDK's second error string as
                        // the message and an empty uatMerId.
                        reportResult("400", s1, "");
                    }
                });

            }
        });
    }

    /**
     * Called from every onResume, so the instance is fetched and connect is invoked each time the
     * screen returns; once connected it calls initialize, whose results are only logged.
     */
    private void connectSdk() {
        sdkClient = DeviceManager.getInstance(getApplicationContext());
        sdkClient.connect(new DeviceManager.ConnectionCallback() {
            @Override
            public void onDisconnected() {
                Log.d("mjjjjj", "控件Service disconnected");
            }

            @Override
            public void onConnected() {
                Log.d("mjjjjj", "onConnected: ");
                sdkClient.initialize(new DeviceManager.DeviceCallback() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        Log.d("mjjjjj", "onSuccess: " + bundle.toString());
                    }

                    @Override
                    public void onMessage(String s) {

                    }

                    @Override
                    public void onError(String s, String s1) {
                        Log.d("mjjjjj", "onError: " + s + "=========s1=====" + s1);
                    }
                });
            }
        });
    }

    private void loadRegistryData() {
        // The session is appended straight after the configured base URL, followed by a fixed
        // channel code and empty shop and region codes.
        String url = AppConfig.flashCreateRegisterInfoUrl + session + "&channelCode=20001&shopCode=&proCode=&cityCode=&countyCode=";
        HttpUtils.getSigned(this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    // Only ec 200 fills registryBean. Any other code toasts the server message em
                    // and leaves the bean null, and a malformed body is caught below with the same
                    // result.
                    if (ec == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        registryBean = gson.fromJson(data.toString(), AutRegistryBean.class);
                        Log.d("mjjj", "onSuccess:=============== " + registryBean.toString());
                    } else {
                        ToastUtils.showToast(AutRegistryActivity.this, em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // The dialog shown in onStart is dismissed on failure and again on finish, so it
                // closes whatever the outcome.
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
                loadingDialog.show();
            }
        });
    }

    /**
     * Sends an upload request keyed by the merchant id and the intent's expandCode. It runs after
     * each successful capture and needs registryBean loaded and sdkClient connected.
     */
    private void uploadImage() {
        if (registryBean == null) {
            ToastUtils.showToast(getApplicationContext(), "数据异常，请返回重试");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("merId", registryBean.getMerId());          // 需要上送到的商户号
        bundle.putString("expandcode", expandCode);
        bundle.putString("imgType", "00");             // 上传类型
        loadingDialog.dismiss();
        sdkClient.uploadPicture(bundle, new DeviceManager.DeviceCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                Log.d("mjjj", "onSuccess: " + bundle.toString());
                loadingDialog.dismiss();
            }

            @Override
            public void onMessage(String s) {

            }

            @Override
            public void onError(String s, final String s1) {
                // Errors are shown as a toast of the SDK's second string, on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(AutRegistryActivity.this, s1);
                        loadingDialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the raw result to PermissionManager with this activity as the callbacks, which
        // is how onPermissionGranted and onPermissionDenied get called.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        connectSdk();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // sdkClient is still null if the activity is destroyed before its first onResume, hence
        // the check before release.
        if (sdkClient != null) {
            sdkClient.release();
        }
    }

    /**
     * Tells the server the registration outcome. merName actually carries the error message, which
     * is URL-encoded as UTF-8 so spaces and non-ASCII text survive in the query string; if
     * encoding throws, the raw text is used.
     */
    private void reportResult(String code, String merName, String merId) {
        try {
            merName = URLEncoder.encode(merName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Needs registryBean for merId, which the submit click guarantees; an empty message
        // encodes to an empty resMsg.
        String url = AppConfig.flashRegisterNoticeUrl + session + "&resCode=" + code + "&channelCode=20001&resMsg=" + merName + "&merId=" + registryBean.getMerId() + "&uatMerId=" + merId;
        HttpUtils.getSigned(this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    ToastUtils.showToast(AutRegistryActivity.this, em);
                    // The server message is toasted either way, but only ec 200 closes the screen;
                    // with any other code the user stays here and can submit again.
                    if (ec == 200) {
                        finish();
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

            // onStart shows no dialog here, because getSecureFlag has already dismissed its own
            // before this request starts.
            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }
}
