/*
 * Registers the signed-in user as a merchant through a separate POS service app, then opens device
 * binding. Each resume either downloads and installs that service's APK, asking for the
 * unknown-apps permission on Android 8+, or connects and initializes the DeviceManager client. The
 * user picks a category from a server list and a region through AddressActivity, then requests an
 * SMS code through the client. Confirm runs fetchMerInfo, then submitMerRegister, then
 * reportRegisterResult, which opens MerBindDeviceActivity or finishes. The inherited loadingDialog
 * stays shown from fetchMerInfo's start until the report request ends.
 */
package com.quateza.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.quateza.adapter.StringListAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.AddressBean;
import com.quateza.bean.GetShopCodeBean;
import com.quateza.bean.MerRegisterInfo;
import com.quateza.bean.QueryPosBean;
import com.quateza.db.PersonDBManager;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpApi;
import com.quateza.mainutils.HttpCallback;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.permission.PermissionCallbacks;
import com.quateza.permission.PermissionDeniedListener;
import com.quateza.permission.PermissionManager;
import com.quateza.permission.PermissionRequest;
import com.quateza.utils.AppConfig;
import com.quateza.utils.DensityUtils2;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.CustomPopWindow;
import com.quateza.views.LoadingDialog2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.emv.net.DeviceManager;

/**
 * Implements PermissionCallbacks so that PermissionManager can report the outcome of the
 * install-permission request to onPermissionsGranted and onPermissionsDenied.
 */
public class MerchantRegisterActivity extends BaseBlueActivity implements PermissionCallbacks {

    private ImageView backIcon;
    private TextView titleView;
    private TextView phoneView;
    private EditText smsCodeInput;
    private TextView getCodeView;
    private Button confirmButton;
    private RelativeLayout shopLayout;
    private TextView typeView;
    /**
     * Client for the POS service. It is null until connectPosService runs from onResume, is used
     * for the SMS code request and merchant registration, and is disconnected in onDestroy.
     */
    public DeviceManager posClient;
    /**
     * Session token read from SpUtils in onCreate and appended directly to every backend URL this
     * screen calls.
     */
    private String session;
    private RelativeLayout regionLayout;
    private TextView regionView;
    /**
     * Countdown that locks the get-code view for 120 seconds after an SMS code has been sent.
     */
    private SmsCountdownTimer smsTimer;
    /**
     * Code of the chosen merchant category, sent as the shopCode query parameter. It stays 0 until
     * an item is picked in the popup.
     */
    private int shopCode;
    private String phoneNo;
    /**
     * Replaced in onCreate by the expandCode intent extra and sent with the SMS code request.
     */
    private String expandCode = "";
    /**
     * Registration data returned by fetchMerInfo. submitMerRegister reads it, and on success
     * reportRegisterResult reads it for the binding screen's extras.
     */
    private MerRegisterInfo merInfo;

    /**
     * Category beans and their display names are kept at the same index, so a list position in the
     * popup maps back to its bean in shopCodes.
     */
    private List<GetShopCodeBean> shopCodes = new ArrayList<>();
    private List<String> shopNames = new ArrayList<>();
    /**
     * Region chosen in AddressActivity. A null provinceBean blocks confirm, and all three beans
     * supply the codes in the fetchMerInfo URL.
     */
    private AddressBean provinceBean = null;
    private AddressBean cityBean = null;
    private AddressBean countyBean = null;
    /**
     * Id returned with the SMS code by the POS client and passed back together with the typed code
     * in submitMerRegister.
     */
    private String smsId;
    private String merId;
    private int retryCount = 0;
    /**
     * Request code that ties the install-packages permission request to the two
     * PermissionCallbacks methods.
     */
    private static final int REQUEST_INSTALL_CODE = 112;
    private PersonDBManager personDbManager;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 686 && resultCode == RESULT_OK) {
            provinceBean = (AddressBean) data.getSerializableExtra("provinceBean");
            cityBean = (AddressBean) data.getSerializableExtra("cityBean");
            countyBean = (AddressBean) data.getSerializableExtra("countryBean");
            regionView.setText(provinceBean.getSa_name() + "\r" + cityBean.getSa_name() + "\r" + countyBean.getSa_name());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_register);

        session = SpUtils.getString(this, "session");
        personDbManager = MainUtils.getPersonDBManager(getApplicationContext());
        backIcon = findViewById(R.id.top_back);
        titleView = findViewById(R.id.top_title);
        phoneView = findViewById(R.id.tv_phone);
        smsCodeInput = findViewById(R.id.et_code);
        getCodeView = findViewById(R.id.tv_getCode);
        confirmButton = findViewById(R.id.btn_confirm);
        shopLayout = findViewById(R.id.rl_shop);
        typeView = findViewById(R.id.tv_type);
        regionLayout = findViewById(R.id.rl_region);
        regionView = findViewById(R.id.tv_region);
        // 120000 ms in total at 1000 ms ticks, so the resend label counts down from about 119s.
        smsTimer = new SmsCountdownTimer(120000, 1000);
        // The phone number shown and sent with the SMS request is the account of the person stored
        // in PersonDBManager.
        phoneNo = personDbManager.queryPerson().getU_account();

        phoneView.setText(phoneNo);
        titleView.setText(getIntent().getStringExtra("title"));
        expandCode = getIntent().getStringExtra("expandCode");

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSmsCode();
            }
        });

        // Loads categories from the server on the first tap. Once the list is filled, later taps
        // show the popup without another request.
        shopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shopCodes.size() > 0) {
                    showShopCodePopup();
                } else {
                    getSecureFlag();
                }
            }
        });

        // Request code 686 is matched in onActivityResult.
        regionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AddressActivity.class);
                intent.putExtra("fromType", "merRegister");
                startActivityForResult(intent, 686);
            }
        });

        // Checks run in order and stop at the first failure: empty SMS code, category text still
        // the placeholder, region text still the placeholder, then a null provinceBean. Only when
        // all pass does the registration chain start.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(smsCodeInput.getText().toString())) {
                    Toast.makeText(MerchantRegisterActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                } else if (typeView.getText().toString().equals("请选择商户类别")) {
                    ToastUtils.showToast(getApplicationContext(), "请选择商户类别");
                } else if (regionView.getText().toString().equals("请选择商户地区")) {
                    ToastUtils.showToast(getApplicationContext(), "请选择商户地区");
                } else if (provinceBean == null) {
                    ToastUtils.showToast(getApplicationContext(), "请选择商户地区");
                } else {
                    fetchMerInfo();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (posClient != null) {
            posClient.disconnect();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isPackageInstalled(this, "com.unionpay.mobileposservice")) {
            downloadPosApk();
        } else {
            connectPosService();
        }
    }

    /**
     * Fetches merchant categories with a signed GET on the category URL plus the session. On ec
     * 200 it clears shopCodes, parses each data element with Gson into both lists and opens the
     * popup; any other ec toasts em. A JSON error is only printed, leaving the lists as they were.
     */
    public void getSecureFlag() {
        HttpUtils.getSigned(MerchantRegisterActivity.this, AppConfig.flashGetShopCodeUrl + session,
                new BaseHttpRequestCallback<String>() {
                    @Override
                    protected void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int re_statue = jsonObject.getInt("ec");
                            String re_message = jsonObject.getString("em");
                            if (re_statue == 200) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                shopCodes.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    GetShopCodeBean shopCodeBean = new Gson().fromJson(jsonArray.get(i).toString(), GetShopCodeBean.class);
                                    shopCodes.add(shopCodeBean);
                                    shopNames.add(shopCodeBean.getName());
                                }
                                onShopCodesLoaded();

                            } else {
                                ToastUtils.showToast(MerchantRegisterActivity.this, re_message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The loading dialog is shown for this request and dismissed in onFinish or
                    // onFailure.
                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingDialog.show();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                        loadingDialog.dismiss();
                    }

                });
    }

    /**
     * Drives the get-code view. While ticking, the view is disabled with a gray background and a
     * seconds label; when finished, it is clickable again with the normal background.
     */
    class SmsCountdownTimer extends CountDownTimer {
        public SmsCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeView.setText("获取验证码");
            getCodeView.setClickable(true);
            getCodeView.setBackgroundResource(R.drawable.btn_shape);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeView.setClickable(false);
            // Integer division drops the fraction, for example 118600 ms left shows as 118s.
            getCodeView.setText(millisUntilFinished / 1000 + "s后重发");
            getCodeView.setBackgroundResource(R.drawable.rect_biangkuang_gray);

        }
    }



    /**
     * Posts the device model, type 01, the OS name and the SDK level to the queryPos endpoint.
     * When respCode is 00, it downloads the file at the returned URL into the app's external files
     * directory under a fixed name, then passes a URI for it to ensureInstallPermission. Any other
     * respCode, or a failed request, only closes the LoadingDialog2 spinner.
     */
    private void downloadPosApk() {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceModel", Build.MODEL);
            json.put("deviceType", "01");
            json.put("deviceOs", "android");
            json.put("osVersion", Build.VERSION.SDK_INT );
        } catch (JSONException e) {
            e.printStackTrace();
        }


        LoadingDialog2.show(this);
        String new_url = AppConfig.mobilePosUrl + "mobilepos/managementService/queryPos";
        HttpApi.postBody(new_url, json.toString(), new HttpCallback.StringCallback(){

            @Override
            public void onFailure(Call call, Exception e) {
                LoadingDialog2.dismiss();
            }

            @Override
            public void onSuccess(String s) {
                Gson gson = new Gson();
                QueryPosBean queryPosBean = gson.fromJson(s, QueryPosBean.class);
                if(queryPosBean.getRespCode().equals("00")){
                    HttpApi.get(queryPosBean.getUrl(),new HttpCallback.FileCallback(getExternalFilesDir(null).getPath(),"pos_hw_pm_v0.30.1.apk") {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            LoadingDialog2.dismiss();
                        }
                        @Override
                        public void onProgress(float progress, long networkSpeed) {
                            Log.d("mjjj", "onProgress: " + Math.round(progress));
                        }

                        @Override
                        public void onSuccess(File file) {
                            LoadingDialog2.dismiss();
                            // Rebuilt from the same directory and name the download was saved to.
                            // On API 24 and later, a FileProvider content URI with authority
                            // packageName.provider is used because file URIs may not be passed to
                            // another app there; below that, a plain file URI is used.
                            File mFil = new File(getExternalFilesDir(null), "pos_hw_pm_v0.30.1.apk");// 结果文件
                            Uri apkUri;
                            if (Build.VERSION.SDK_INT >= 24) {
                                apkUri = FileProvider.getUriForFile(MerchantRegisterActivity.this,
                                        getPackageName() + ".provider", mFil);
                            } else {
                                apkUri = Uri.fromFile(mFil);
                            }
                            ensureInstallPermission(apkUri);
                        }
                    });
                } else {
                    LoadingDialog2.dismiss();
                }
            }
        });
    }

    /**
     * Called after the categories are parsed, and opens the popup.
     */
    private void onShopCodesLoaded() {
        showShopCodePopup();
    }


    /**
     * Shows the category names in a 200dp-wide, non-focusable popup dropped below typeView.
     * Tapping an item looks up the bean at the same position in shopCodes, stores its code in
     * shopCode, shows its name in typeView and closes the popup.
     */
    private void showShopCodePopup() {
        View conentView = View.inflate(this, R.layout.dialog_listview_test, null);
        ListView listView = conentView.findViewById(R.id.lv_listview);
        listView.setAdapter(new StringListAdapter(shopNames, this, 2));
        final CustomPopWindow popWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .size(DensityUtils2.dp2px(this, 200.0F), ViewGroup.LayoutParams.WRAP_CONTENT)
                .setView(conentView)
                .setFocusable(false)
                .create().showAsDropDown(typeView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GetShopCodeBean shopCodeBean = shopCodes.get(position);
                shopCode = shopCodeBean.getCode();
                typeView.setText(shopCodeBean.getName());

                if (popWindow != null) popWindow.dismiss();
            }
        });
    }

    /**
     * Locks the get-code view before asking the POS client to send an SMS to phoneNo with
     * expandCode. UI work in the callbacks is posted with runOnUiThread. Success starts the
     * countdown and stores smsId; an error unlocks the view without starting the countdown.
     */
    private void requestSmsCode() {
        getCodeView.setClickable(false);
        getCodeView.setBackgroundResource(R.drawable.rect_biangkuang_gray);
        Bundle b = new Bundle();
        b.putString("phoneNo", phoneNo);
        b.putString("expandcode", expandCode);
        loadingDialog.show();
        posClient.getSmsCode(b, new DeviceManager.DeviceCallback() {
            @Override
            public void onMessage(String s) {
            }

            @Override
            public void onSuccess(Bundle bundle) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        smsTimer.start();
                    }
                });
                smsId = (String) bundle.get("smsId");
            }

            @Override
            public void onError(String s, String s1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        getCodeView.setClickable(true);
                        getCodeView.setBackgroundResource(R.drawable.btn_shape);
                    }
                });
            }
        });
    }

    /**
     * Gets the DeviceManager instance and connects. Only after onConnected does it call
     * initialize, whose result, like a disconnect, is only logged.
     */
    private void connectPosService() {
        posClient = DeviceManager.getInstance(getApplicationContext());
        posClient.connect(new DeviceManager.ConnectionCallback() {
            @Override
            public void onDisconnected() {
                Log.d("mjjjjj", "控件Service disconnected");
            }

            @Override
            public void onConnected() {
                Log.d("mjjjjj", "onConnected: ");

                posClient.initialize(new DeviceManager.DeviceCallback() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        Log.d("mjjjjj", "onSuccess: " + bundle.toString());


                    }

                    @Override
                    public void onError(String s, String s1) {
                        Log.d("mjjjjj", "onError: " + s + "=========s1=====" + s1);
                    }

                    @Override
                    public void onMessage(String s) {
                    }
                });

            }
        });
    }

    /**
     * Builds the registration bundle from merInfo, the typed SMS code and the smsId from
     * requestSmsCode, with certificate type 01 and account type 1 fixed, and sends it through the
     * POS client. Success stores merId in SpUtils and reports 200; an error reports 400 with both
     * error strings joined and toasts the second.
     */
    private void submitMerRegister() {
        Bundle b = new Bundle();

        b.putString("userId", merInfo.getUserId());
        b.putString("expandcode", merInfo.getExpandcode());
        b.putString("phoneNo", merInfo.getPhoneNo());
        b.putString("smsCode", smsCodeInput.getText().toString());
        b.putString("smsId", smsId);
        b.putString("mchntType", merInfo.getMchntType());
        b.putString("merName", merInfo.getShopName());
        b.putString("certifTp", "01");
        b.putString("certifId", merInfo.getCertifId());
        b.putString("customerNm", merInfo.getCustomerNm());
        b.putString("accNo", merInfo.getAccNo());
        b.putString("accType", "1");
        b.putString("cityCd", merInfo.getCityCd());

        posClient.registerMerchant(b, new DeviceManager.DeviceCallback() {
            @Override
            public void onMessage(String s) {

            }

            @Override
            public void onSuccess(Bundle bundle) {
                merId = (String) bundle.get("merId");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SpUtils.putString(MerchantRegisterActivity.this, "merId", merId);
                        // Channel 10001 matches the channel sent in fetchMerInfo, and uatMerId is
                        // sent empty.
                        reportRegisterResult("200", "", "10001", merId, "");
                    }
                });
            }

            @Override
            public void onError(String s, String s1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reportRegisterResult("400", s+s1, "10001", "", "");
                        ToastUtils.showToast(MerchantRegisterActivity.this,s1);
                    }
                });
            }
        });
    }


    /**
     * Called once merInfo is parsed, and continues the chain into submitMerRegister.
     */
    private void onMerInfoLoaded() {
        submitMerRegister();
    }

    /**
     * Signed GET that asks the server to build registration data for channel 10001 from the
     * session, the chosen shopCode and the three region codes. On ec 200 it parses data into
     * merInfo and continues. On any other ec, bad JSON or a failed request it closes the dialog.
     */
    private void fetchMerInfo() {
        HttpUtils.getSigned(MerchantRegisterActivity.this, AppConfig.flashCreateRegisterInfoUrl + session + "&channelCode=10001&shopCode=" + shopCode + "&proCode=" + provinceBean.getSa_code() + "&cityCode=" + cityBean.getSa_code() + "&countyCode=" + countyBean.getSa_code(),
                new BaseHttpRequestCallback<String>() {
                    @Override
                    protected void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int re_statue = jsonObject.getInt("ec");
                            String re_message = jsonObject.getString("em");
                            if (re_statue == 200) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                Gson gson = new Gson();
                                merInfo = gson.fromJson(dataObject.toString(), MerRegisterInfo.class);
                                Log.d("mjjj", "onSuccess:=============== " + merInfo.toString());
                                onMerInfoLoaded();

                            } else {
                                loadingDialog.dismiss();
                                ToastUtils.showToast(MerchantRegisterActivity.this, re_message);
                            }
                        } catch (JSONException e) {
                            loadingDialog.dismiss();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingDialog.show();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                        loadingDialog.dismiss();
                    }


                });

    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_INSTALL_CODE) {
            File mFil = new File(getExternalFilesDir(null), "pos_hw_pm_v0.30.1.apk");// 结果文件
            Uri apkUri;
            if (Build.VERSION.SDK_INT >= 24) {
                apkUri = FileProvider.getUriForFile(this,
                        getPackageName() + ".provider", mFil);
            } else {
                apkUri = Uri.fromFile(mFil);
            }
            installApk(apkUri);
        }
    }

    /**
     * Collects the names of all installed packages and checks for an exact match. A null package
     * list yields an empty list and so false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);

        List<String> packageList = new ArrayList<String>();

        if(packageInfos != null){
            for(int i = 0; i < packageInfos.size() ; i++){
                String packageInfoName = packageInfos.get(i).packageName;
                packageList.add(packageInfoName);
            }
        }
        return packageList.contains(packageName);
    }


    /**
     * On Android 8+, installs only if canRequestPackageInstalls is true. Otherwise it requests
     * REQUEST_INSTALL_PACKAGES under code 112 with a rationale dialog and continues in the
     * permission callbacks. Older versions install directly.
     */
    private void ensureInstallPermission(Uri apkUri) {
        //8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean hasInstallPermission = getPackageManager().canRequestPackageInstalls();
            if (hasInstallPermission) {
                installApk(apkUri);
            } else {
                PermissionManager.with(this).requestCode(REQUEST_INSTALL_CODE).permission(new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"}).rationale(new PermissionDeniedListener() {
                    @Override
                    public void showRationale(int requestCode, PermissionRequest pr) {
                        PermissionManager.rationaleDialog(MerchantRegisterActivity.this, pr).show();
                    }
                }).send();
            }
        } else {
            installApk(apkUri);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_INSTALL_CODE) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            startActivity(intent);
        }
        if (PermissionManager.hasAlwaysDeniedPermission(this, perms)) {
            PermissionManager.settingDialog(this, 113).show();
        }
    }


    /**
     * Opens the APK with the package-archive MIME type. On Android 7+ it also grants the receiver
     * read and write access to the content URI and starts it in a new task.
     */
    private void installApk(Uri apkUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Reports the registration outcome with a signed GET carrying resCode, channel, message and
     * merId. When the server answers ec 200, resCode 200 opens MerBindDeviceActivity with merId,
     * phone and expandcode and finishes, while resCode 400 toasts the server message and finishes.
     * Any other ec only toasts, leaving the user on this screen.
     */
    private void reportRegisterResult(String resCode, String resMsg, String channelCode, String merId, String uatMerId) {
        HttpUtils.getSigned(MerchantRegisterActivity.this,
                AppConfig.flashRegisterNoticeUrl + session + "&resCode=" + resCode + "&channelCode=" + channelCode + "&resMsg=" + resMsg + "&merId=" + merId + "&uatMerId=" + uatMerId,
                new BaseHttpRequestCallback<String>() {
                    @Override
                    protected void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int re_statue = jsonObject.getInt("ec");
                            String re_message = jsonObject.getString("em");
                            if (re_statue == 200) {
                                if (resCode.equals("200")) {
                                    Intent intent = new Intent(MerchantRegisterActivity.this, MerBindDeviceActivity.class);
                                    intent.putExtra("title", "绑定设备");
                                    intent.putExtra("merId", merId);
                                    intent.putExtra("phoneNo", merInfo.getPhoneNo());
                                    intent.putExtra("expandcode", merInfo.getExpandcode());
                                    startActivity(intent);
                                    finish();
                                } else if (resCode.equals("400")) {
                                    ToastUtils.showToast(MerchantRegisterActivity.this, re_message);
                                    finish();
                                }
                            } else {
                                ToastUtils.showToast(MerchantRegisterActivity.this, re_message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Closes the dialog opened in fetchMerInfo's onStart, ending the confirm
                        // chain's loading state.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                        loadingDialog.dismiss();
                    }

                });

    }

}
