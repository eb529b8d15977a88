/*
 * Collects and submits the second step of real-name verification: a bank card number (typed,
 * scanned, or read from a card photo), its bank, a phone number, a bank-card photo and a face
 * liveness photo, sent together with ID data handed in through the intent. onCreate reads the
 * session and extras, starts the face SDK asynchronously, wires the views and fetches the bank
 * list. Camera taps go through PermissionManager, onPermissionsGranted opens the scan or liveness
 * screen, and onActivityResult compresses the returned image and hands it to uploadImage, which
 * stores the server's relative path in bankImageUrl or handImageUrl. The next button needs both
 * paths before submitBinding sends everything; uploadState is shared so that the back key and back
 * button are ignored while that submission runs.
 */
package com.quateza.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.RequestParams;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.listener.IInitCallback;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bd_facesdk.ExampleApplication;
import com.quateza.bd_facesdk.FaceLivenessExpActivity;
import com.quateza.bd_facesdk.FaceSdkConfig;
import com.quateza.bean.BankListBean;
import com.quateza.bean.PersonNewBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.permission.PermissionCallbacks;
import com.quateza.permission.PermissionDeniedListener;
import com.quateza.permission.PermissionManager;
import com.quateza.permission.PermissionRequest;
import com.quateza.utils.AppConfig;
import com.quateza.utils.BitmapUtils;
import com.quateza.utils.Md5Utils;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.utils.mcompressor.CompressBuilder;
import com.quateza.utils.mcompressor.CompressUnit;
import com.quateza.views.CardInputEditText;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable view and as the PermissionCallbacks target, so
 * PermissionManager results come back to onPermissionsGranted and onPermissionsDenied here.
 */
public class RealNameActivity_B extends BaseBlueActivity implements View.OnClickListener, PermissionCallbacks {
    private ImageView topBackButton;
    private TextView titleView;
    private LinearLayout frontLayout;
    private LinearLayout backLayout;
    private ImageView frontImage;
    private ImageView backImage;
    private ImageView scanButton;
    private TextView bankNameView;
    private TextView agreementView;
    private CardInputEditText bankNumberInput;
    private EditText phoneInput;
    private CheckBox agreementCheck;
    private Button nextButton;
    /**
     * Written only on the UI thread by the face SDK init callbacks; onPermissionsGranted refuses
     * to open the liveness screen until it is true, so a tap before init finishes only shows a
     * wait toast.
     */
    private boolean faceReady;
    /**
     * Each code serves as the permission request code, the activity request code and, for 6 and 7,
     * the type key that uploadImage switches on to decide which field and image view to update.
     */
    public final int bankScanRequestCode = 3;
    public final int bankImageRequestCode = 6;
    public final int faceRequestCode = 7;
    /**
     * Filled by loadBankList and used by the bank-name picker; while empty, tapping the bank name
     * refetches instead of opening the picker.
     */
    private List<BankListBean> bankList = new ArrayList<>();
    /**
     * Set either by the picker or by the getSecureFlag lookup, whichever runs last; submitBinding
     * refuses to send while it is null.
     */
    private BankListBean selectedBank = null;
    /**
     * Login token from preferences, appended right after each endpoint's base URL, so it must be
     * loaded before the first request in onCreate.
     */
    private String session = "";
    /**
     * 0 before any submission, 1 from the submit request's onStart, 2 after its onFinish; only the
     * value 1 blocks the back key and the top back button, and image uploads do not change it.
     */
    private int uploadState = 0;
    private String accountType = "2";
    /**
     * Earlier verification record passed by the caller; may be null, in which case nothing is
     * prefilled and the image paths start empty.
     */
    private PersonNewBean personInfo = null;
    /**
     * Front slot options: bank-card placeholder while loading and on failure, no memory or disk
     * cache, and RGB_565 pixels, which take half the memory of ARGB_8888.
     */
    private DisplayImageOptions frontImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisc(false)
            .showImageOnLoading(R.drawable.sm_sc_yhk)
            .showImageOnFail(R.drawable.sm_sc_yhk)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .resetViewBeforeLoading(true)
            .build();
    /**
     * Same settings as the front slot, with the face-slot placeholder instead.
     */
    private DisplayImageOptions backImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisc(false)
            .showImageOnLoading(R.drawable.sm_sc_sfz)
            .showImageOnFail(R.drawable.sm_sc_sfz)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .resetViewBeforeLoading(true)
            .build();
    /**
     * Server-relative image paths sent by submitBinding; frontal and opposite come from the
     * intent, bank and hand from personInfo or from later uploads.
     */
    private String frontalImageUrl = "";
    private String oppositeImageUrl = "";
    private String bankImageUrl = "";
    private String handImageUrl = "";
    /**
     * Name and ID number from the intent, used only when building the submit URL.
     */
    private String idName = "";
    private String idNumber = "";

    /**
     * Binds views, prefills from personInfo and wires listeners; must run after personInfo is read
     * in onCreate.
     */
    private void initView() {

        // Forces the default locale and the resources configuration to Simplified Chinese before
        // views are bound, so resource strings load in that language whatever the device setting.
        Locale locale = new Locale("zh");
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        config.locale = Locale.SIMPLIFIED_CHINESE;
        getResources().updateConfiguration(config, dm);

        topBackButton = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText(R.string.mine_smrz);
        frontLayout = (LinearLayout) findViewById(R.id.ll_id_card_zheng);
        backLayout = (LinearLayout) findViewById(R.id.ll_id_card_fan);
        frontImage = (ImageView) findViewById(R.id.id_card_zheng);
        backImage = (ImageView) findViewById(R.id.id_card_fan);
        scanButton = (ImageView) findViewById(R.id.img_saoma);
        bankNumberInput = (CardInputEditText) findViewById(R.id.et_bankNum);
        bankNameView = (TextView) findViewById(R.id.tv_bankName);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        agreementView = (TextView) findViewById(R.id.tv_xieyi);
        agreementCheck = (CheckBox) findViewById(R.id.cb_xieyi);
        agreementView.setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.btn_next);

        topBackButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        frontLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        bankNameView.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        // Status 4 shows the stored images and makes both slots unclickable so they cannot be
        // retaken; any other status shows them but leaves the slots tappable.
        if (personInfo != null) {
            if (personInfo.getAuth_status_self() == 4) {
                if (!TextUtils.isEmpty(personInfo.getBank_img())) {
                    frontLayout.setClickable(false);
                    ImageLoader.getInstance().displayImage("https://api.example/" + personInfo.getBank_img(), frontImage, frontImageOptions);
                }
                if (!TextUtils.isEmpty(personInfo.getPerson_img())) {
                    backLayout.setClickable(false);
                    ImageLoader.getInstance().displayImage("https://api.example/" + personInfo.getPerson_img(), backImage, backImageOptions);
                }
            } else {
                if (!TextUtils.isEmpty(personInfo.getBank_img())) {
                    ImageLoader.getInstance().displayImage("https://api.example/" + personInfo.getBank_img(), frontImage, frontImageOptions);
                }
                if (!TextUtils.isEmpty(personInfo.getPerson_img())) {
                    ImageLoader.getInstance().displayImage("https://api.example/" + personInfo.getPerson_img(), backImage, backImageOptions);
                }

            }
        }
        // The checkbox gates submission: unchecked makes the next button unclickable with the grey
        // background, checked restores it.
        agreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    nextButton.setClickable(true);
                    nextButton.setBackgroundResource(R.drawable.btn_shape);
                } else {
                    nextButton.setClickable(false);
                    nextButton.setBackgroundResource(R.drawable.btn_shape_se);
                }

            }
        });
        // Registered before the prefill below, so a prefilled or scanned number also triggers the
        // bank lookup.
        bankNumberInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed length must be at least 6 and the space-stripped number must pass
                // MainUtils.isValidCheckDigit before getSecureFlag asks the server which bank the
                // card belongs to.
                if (s.toString().trim().length() > 5) {
                    String bankNum = s.toString().replaceAll(" ", "");
                    if (MainUtils.isValidCheckDigit(bankNum)) {
                        getSecureFlag();
                    }
                }
            }
        });
        // The server's card number takes priority; otherwise the last scanned number saved under
        // "banknum" is used, formatted in groups of four.
        if (personInfo != null) {
            if (!TextUtils.isEmpty(personInfo.getBank_card())) {
                bankNumberInput.setText(formatCardNumber(personInfo.getBank_card()));
            } else {
                bankNumberInput.setText(formatCardNumber(SpUtils.getString(getApplicationContext(), "banknum")));
            }
            if (!TextUtils.isEmpty(personInfo.getBank_card_phone())) {
                phoneInput.setText(personInfo.getBank_card_phone());
            }
        }

    }

    /**
     * Resets the shared static action list to the single mouth action; must run before initFaceSdk
     * because configureFaceConfig copies this list into the SDK config.
     */
    private void setupLivenessTypes() {
        ExampleApplication.livenessTypes.clear();
        ExampleApplication.livenessTypes.add(LivenessTypeEnum.Mouth);
    }

    /**
     * Applies thresholds first, then initializes with the app id and license file; the callbacks
     * may arrive off the UI thread, so faceReady is set through runOnUiThread.
     */
    private void initFaceSdk() {
        configureFaceConfig();
        FaceSDKManager.getInstance().initialize(this, FaceSdkConfig.appId,
                FaceSdkConfig.licenseFileName, new IInitCallback() {
                    @Override
                    public void initSuccess() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                faceReady = true;
                            }
                        });
                    }

                    @Override
                    public void initFailure(final int errCode, final String errMsg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                faceReady = false;
                            }
                        });
                    }
                });
    }
    /**
     * Validates card number, then bank, then phone, showing a toast and returning at the first
     * gap; the ID and image fields are not checked here because onClick already required both
     * uploaded paths.
     */
    private void submitBinding() {
        final String bankNumber = bankNumberInput.getText().toString().replaceAll(" ", "");
        if (bankNumber.equals("")) {
            ToastUtils.showToast(getApplicationContext(), "请输入银行卡号");
            return;
        }
        if (selectedBank == null) {
            ToastUtils.showToast(getApplicationContext(), "请选择所属银行");
            return;
        }
        String phone = phoneInput.getText().toString();
        if (phone.equals("")) {
            ToastUtils.showToast(getApplicationContext(), "请输入手机号");
            return;
        }
        // Session follows the base URL directly, then every field is appended as a query
        // parameter, spaces already stripped from the card number.
        String signUrl = AppConfig.realAuthSubmitAltUrl + session + "&name=" + idName + "&phone=" + phone + "&idCard=" + idNumber + "&bankId=" + selectedBank.getId() + "&bankCard=" + bankNumber + "&frontal=" + frontalImageUrl + "&opposite=" + oppositeImageUrl + "&bankImg=" + bankImageUrl + "&hand=" + handImageUrl;

        // The button is disabled and greyed during the request and re-enabled in both onSuccess
        // and onFailure, which blocks duplicate submissions.
        loadingDialog.show();
        nextButton.setClickable(false);
        nextButton.setBackgroundResource(R.drawable.btn_shape_se);
        HttpUtils.getSigned(this, signUrl, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String finalHtml) {
                loadingDialog.dismiss();
                nextButton.setClickable(true);
                nextButton.setBackgroundResource(R.drawable.btn_shape);
                try {
                    JSONObject jsonObject = new JSONObject(finalHtml);
                    String em = jsonObject.getString("em");
                    ToastUtils.showToast(getApplicationContext(), em);
                    int ec = jsonObject.getInt("ec");
                    // On code 200 a "refresh" event goes to EventBus subscribers, the caller gets
                    // RESULT_OK and the screen closes; any other code only shows the server
                    // message and stays.
                    if (ec == 200) {
                        //发送
                        EventBus.getDefault().post("refresh");
                        setResult(RESULT_OK);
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
                nextButton.setClickable(true);
                nextButton.setBackgroundResource(R.drawable.btn_shape);
                ToastUtils.showToast(RealNameActivity_B.this, "请检查网络");
            }

            // These two callbacks alone drive uploadState, so back navigation is blocked exactly
            // between request start and finish.
            @Override
            public void onStart() {
                super.onStart();
                uploadState = 1;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                uploadState = 2;
            }
        });
    }

    /**
     * Reads the SDK's current config, overwrites the liveness list, the random-order flag and the
     * quality thresholds (blur 0.7, brightness 82, each head angle 8, minimum face 200, not-face
     * 0.6, occlusion 0.5), writes it back, and always returns true.
     */
    private boolean configureFaceConfig() {

        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();

        config.setLivenessTypeList(ExampleApplication.livenessTypes);
        config.setLivenessRandom(ExampleApplication.livenessEnabled);
        // 模糊度
        config.setBlurnessValue(0.7f);
        // 光照
        config.setBrightnessValue(82f);
        // 人脸yaw,pitch,row 角度
        config.setHeadPitchValue(8);
        config.setHeadRollValue(8);
        config.setHeadYawValue(8);
        // 最小检测人脸
        config.setMinFaceSize(200);
        // 人脸置信度
        config.setNotFaceValue(0.6f);
        // 人脸遮挡范围
        config.setOcclusionValue(0.5f);
        FaceSDKManager.getInstance().setFaceConfig(config);
        return true;
    }

    /**
     * Result codes are checked only for face capture; the two scan cases rely on data or the
     * shared bitmap being present.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case bankScanRequestCode:
                // Keeps only characters that are single digits, so a returned array such as
                // '6','2',' ','1' becomes "621"; the number is saved under "banknum" for later
                // prefill, and setText fires the watcher's bank lookup.
                if (data != null) {
                    String strRes2 = "";
                    char[] ss = data.getCharArrayExtra("StringR");
                    for (int i = 0; i < ss.length; i++) {
                        String s = String.valueOf(ss[i]);
                        if (isDigitsOnly(s))
                            strRes2 = strRes2 + ss[i];
                    }
                    String bankNum = strRes2.replace(" ", "");
                    SpUtils.putString(getApplicationContext(), "banknum", bankNum);
                    bankNumberInput.setText(formatCardNumber(bankNum));
                }
                break;
            case bankImageRequestCode:
                // The scan screen leaves its bitmap in a static field; if it is null the method
                // returns before touching the view or uploading.
                Bitmap bmp = ScanBankActivity.bankBitmap;
                if (null == bmp) {
                    return;
                }
                frontImage.setImageBitmap(bmp);
                if (data != null) {
                    String strRes2 = "";
                    char[] ss = data.getCharArrayExtra("StringR");
                    for (int i = 0; i < ss.length; i++) {
                        String s = String.valueOf(ss[i]);
                        if (isDigitsOnly(s))
                            strRes2 = strRes2 + ss[i];
                    }
                    String bankNum = strRes2.replace(" ", "");
                    SpUtils.putString(getApplicationContext(), "banknum", bankNum);
                    bankNumberInput.setText(formatCardNumber(bankNum));
                }
                Bitmap bitmap = ScanBankActivity.bankBitmap;
                // The bitmap is written to a temp file, re-encoded as JPEG of at most 300 KB into
                // appDir/img2, previewed locally, then uploaded with form type 4.
                String tempPath = BitmapUtils.saveBitmapWithTimestamp(bitmap);
                File newFile = CompressBuilder.create()
                        .setFormat(Bitmap.CompressFormat.JPEG)
                        .setQuality(100)
                        .setMaxSize(300, CompressUnit.KB)
                        .setSourcePath(tempPath)
                        .setDestDir(AppConfig.appDir + "/img2")
                        .compress();
                ImageLoader.getInstance().displayImage(newFile.getPath(), frontImage);
                RequestParams params1 = new RequestParams();
                params1.addFormDataPart("image", newFile);
                params1.addFormDataPart("type", 4);
                uploadImage(params1, bankImageRequestCode);
                break;
            case faceRequestCode:
                // Only a successful capture is used: the best frame's path is compressed the same
                // way and uploaded with form type 5; any other result shows a capture-failed
                // toast.
                if (resultCode == RESULT_OK) {
                    String bestPath = data.getStringExtra("bestimage_path");
                    File faceFile = CompressBuilder.create()
                            .setFormat(Bitmap.CompressFormat.JPEG)
                            .setQuality(100)
                            .setMaxSize(300, CompressUnit.KB)
                            .setSourcePath(bestPath)
                            .setDestDir(AppConfig.appDir + "/img2")
                            .compress();
                    Log.e("file===", faceFile.getPath());
                    ImageLoader.getInstance().displayImage(faceFile.getPath(), backImage);
                    RequestParams params2 = new RequestParams();
                    params2.addFormDataPart("image", faceFile);
                    params2.addFormDataPart("type", 5);
                    uploadImage(params2, faceRequestCode);
                } else {
                    ToastUtils.showToast(getApplicationContext(), "采集图片失败");
                }
                break;
        }
    }

    /**
     * Every camera tap is debounced with isFastClick and asks for camera and storage permissions
     * under its own request code; a denial opens PermissionManager's explanation dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                // Ignored while the submission is in flight so the screen cannot close
                // mid-request.
                if (uploadState != 1) {
                    finish();
                }
                break;
            case R.id.tv_bankName:
                // An empty list means the fetch has not succeeded yet; this tap only starts
                // another fetch and the user must tap again to see the picker.
                if (bankList.size() == 0) {
                    loadBankList();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    final String[] items = new String[bankList.size()];
                    for (int i = 0; i < bankList.size(); i++) {
                        BankListBean bank = bankList.get(i);
                        items[i] = bank.getName();
                    }

                    // A bank can be picked only after some card number has been typed; the choice
                    // replaces any bank found by getSecureFlag.
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String bankNumber = bankNumberInput.getText().toString();
                            if (bankNumber.equals("")) {
                                ToastUtils.showToast(getApplicationContext(), "请先输入银行卡号");
                                return;
                            }
                            selectedBank = bankList.get(which);
                            bankNameView.setText(items[which]);
                        }
                    });
                    builder.create().show();
                }
                break;
            case R.id.img_saoma:
                if (MainUtils.isFastClick()) {
                    return;
                }
                PermissionManager.with(this)
                        .setRequestCode(bankScanRequestCode)
                        .setPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")
                        .setDeniedListener(new PermissionDeniedListener() {
                            @Override
                            public void onDenied(int requestCode, PermissionRequest permissionRequest) {
                                PermissionManager
                                        .createDialog(RealNameActivity_B.this, permissionRequest)
                                        .show();
                            }
                        })
                        .request();
                break;

            case R.id.ll_id_card_zheng:
                if (MainUtils.isFastClick()) {
                    return;
                }
                PermissionManager.with(this)
                        .setRequestCode(bankImageRequestCode)
                        .setPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")
                        .setDeniedListener(new PermissionDeniedListener() {
                            @Override
                            public void onDenied(int requestCode, PermissionRequest permissionRequest) {
                                PermissionManager
                                        .createDialog(RealNameActivity_B.this, permissionRequest)
                                        .show();
                            }
                        })
                        .request();
                break;
            case R.id.ll_id_card_fan:
                if (MainUtils.isFastClick()) {
                    return;
                }
                PermissionManager.with(this)
                        .setRequestCode(faceRequestCode)
                        .setPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")
                        .setDeniedListener(new PermissionDeniedListener() {
                            @Override
                            public void onDenied(int requestCode, PermissionRequest permissionRequest) {
                                PermissionManager
                                        .createDialog(RealNameActivity_B.this, permissionRequest)
                                        .show();
                            }
                        })
                        .request();
                break;
            case R.id.btn_next:
                if (MainUtils.isFastClick()) {
                    return;
                }
                // Requires the bank-card photo path, then the face photo path, before
                // submitBinding runs its own field checks.
                if (TextUtils.isEmpty(bankImageUrl)) {
                    ToastUtils.showToast(getApplicationContext(), "请对银行卡正面进行扫描识别");
                } else if (TextUtils.isEmpty(handImageUrl)) {
                    ToastUtils.showToast(getApplicationContext(), "请上传本人采集照");
                } else {
                    submitBinding();
                }
                break;
            // Opens the agreement text in MessageNewsActivity with content type 6.
            case R.id.tv_xieyi:
                Intent intent = new Intent(this, MessageNewsActivity.class);
                intent.putExtra("type", 6);
                startActivity(intent);
                break;
        }
    }

    /**
     * Order matters: session before any request, personInfo and image paths before initView
     * prefills, liveness list before face init, and the bank list fetch last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realname_b);
        session = SpUtils.getString(RealNameActivity_B.this, "session");
        personInfo = (PersonNewBean) getIntent().getSerializableExtra("PersonNewBean");
        frontalImageUrl = getIntent().getStringExtra("frontal");
        oppositeImageUrl = getIntent().getStringExtra("opposite");
        idName = getIntent().getStringExtra("IdName");
        idNumber = getIntent().getStringExtra("IdNum");
        if (personInfo != null) {
            bankImageUrl = personInfo.getBank_img();
            handImageUrl = personInfo.getPerson_img();
        }
        setupLivenessTypes();
        initFaceSdk();
        initView();
        loadBankList();
    }

    /**
     * Swallows the back key only while a submission is running; otherwise normal handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && uploadState == 1) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Forwards the system result to PermissionManager, which calls back into onPermissionsGranted
     * or onPermissionsDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Re-reads the input instead of taking the number as a parameter; fewer than 6 digits returns
     * without a request.
     */
    public void getSecureFlag() {
        String bankNum = bankNumberInput.getText().toString().replaceAll(" ", "");
        if (bankNum.length() < 6) {
            return;
        }
        String url = AppConfig.authBankInfoUrl + session + "&type=1&card=" + bankNum;
        HttpUtils.getSigned(this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String finalHtml) {
                try {
                    JSONObject jsonObject = new JSONObject(finalHtml);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    // On code 200 the "data" object is parsed into a BankListBean that replaces
                    // selectedBank and fills the bank name; other codes show the server message,
                    // and network failures are silent.
                    if (ec == 200) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        selectedBank = gson.fromJson(dataObject.toString(), BankListBean.class);
                        bankNameView.setText(selectedBank.getName());
                    } else {
                        ToastUtils.showToast(getApplicationContext(), em);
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

    /*
     * 获取银行信息列表
     */
    public void loadBankList() {
        // Code 200 appends every element of "data" to bankList, code 400 shows the server message,
        // and other codes or network failures leave the list unchanged.
        String url = AppConfig.authBankListUrl + session + "&type=1";
        HttpUtils.getSigned(this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String finalHtml) {
                try {
                    JSONObject jsonObject = new JSONObject(finalHtml);
                    int ec = jsonObject.getInt("ec");
                    if (ec == 200) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            Object bankObject = dataArray.get(i);
                            Gson gson = new Gson();
                            BankListBean bankBean = gson.fromJson(bankObject.toString(), BankListBean.class);
                            bankList.add(bankBean);
                        }
                    } else if (ec == 400) {
                        String msg = jsonObject.getString("em");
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

    /**
     * Inserts a space after every four characters: "6222021234567890" becomes "6222 0212 3456 7890
     * " with a trailing space, and a 19-digit number ends in a group of three; readers strip the
     * spaces again.
     */
    private String formatCardNumber(String s) {
        return s.replaceAll("(.{4})", "$1 ");
    }

    /**
     * Returns false for any exception thrown while building or checking the file.
     */
    public static boolean fileExists(String filePath) {
        try {
            File file = new File(filePath);
            return (file.exists());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Anchored match of zero or more ASCII digits, so the empty string also returns true; callers
     * pass one character at a time.
     */
    public boolean isDigitsOnly(String CharSequence) {
        return Pattern.compile("[0-9]*").matcher(CharSequence).matches();
    }

    /**
     * The camera-failure toast appears for request codes 3 and 7 only; if any permission was
     * denied permanently, a dialog pointing to system settings is shown.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == bankScanRequestCode || requestCode == faceRequestCode){
            ToastUtils.showToast(this, "获取相机权限失败");
        }
        if (PermissionManager.hasAlwaysDeniedPermission(this, perms)) {
            PermissionManager
                    .createSettingDialog(this, 0x6E)
                    .show();
        }
    }

    /**
     * Code 6 opens the card-photo scanner; code 7 opens the liveness screen only once the face SDK
     * reported success.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case bankScanRequestCode:
                break;
            case bankImageRequestCode:
                Intent intent = new Intent(this, ScanBankActivity.class);
                startActivityForResult(intent, bankImageRequestCode);
                break;
            case faceRequestCode:
                if (!faceReady) {
                    showToast("初始化中，请稍候...");
                    return;
                }
                Intent intent2 = new Intent(this, FaceLivenessExpActivity.class);
                startActivityForResult(intent2, faceRequestCode);
                break;
        }
    }

    /**
     * The URL is the upload endpoint plus session and a millisecond timestamp, then a sign
     * computed by Md5Utils over that URL is appended, so the timestamp must be added before
     * signing.
     */
    private void uploadImage(final RequestParams params, int type) {
        String url = AppConfig.imgUploadNewUrl + session;
        long timeStamp = System.currentTimeMillis();
        url = url + "&time_stamp=" + timeStamp;
        String sign = Md5Utils.generateSign(url);
        url = url + "&sign_str=" + sign;
        final int actionType = type;
        HttpUtils.post(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onSuccess(String finalHtml) {
                super.onSuccess(finalHtml);
                try {
                    JSONObject jsonObject = new JSONObject(finalHtml);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    ToastUtils.showToast(getApplicationContext(), em);
                    // Code 200 with a non-empty path stores it in bankImageUrl or handImageUrl
                    // according to the type and shows the remote copy; an empty path only shows an
                    // upload-failed toast.
                    if (ec == 200) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String url = dataObject.getString("url");
                        if (url.equals("")) {
                            ToastUtils.showToast(getApplicationContext(), "图片上传失败");
                        } else {
                            switch (actionType) {
                                case bankImageRequestCode:
                                    bankImageUrl = url;
                                    ImageLoader.getInstance().displayImage("https://api.example/" + url, frontImage, frontImageOptions);
                                    break;
                                case faceRequestCode:
                                    handImageUrl = url;
                                    ImageLoader.getInstance().displayImage("https://api.example/" + url, backImage, backImageOptions);
                                    MobclickAgent.onEvent(getApplicationContext(), "upload_last_sucess");
                                    break;
                            }
                        }
                    } else {
                        // Restore the previously uploaded image, or the placeholder if there is none
                        switch (actionType) {
                            case bankImageRequestCode:
                                // Shows the last uploaded image or, if none, the placeholder,
                                // replacing the local preview set in onActivityResult; face
                                // failures also log an analytics event.
                                if (!TextUtils.isEmpty(bankImageUrl)) {
                                    ImageLoader.getInstance().displayImage("https://api.example/" + bankImageUrl, frontImage, frontImageOptions);
                                } else {
                                    frontImage.setImageResource(R.drawable.sm_sc_yhk);
                                }
                                break;
                            case faceRequestCode:
                                if (!TextUtils.isEmpty(handImageUrl)) {
                                    ImageLoader.getInstance().displayImage("https://api.example/" + handImageUrl, backImage, backImageOptions);
                                } else {
                                    backImage.setImageResource(R.drawable.sm_sc_sfz);
                                }
                                MobclickAgent.onEvent(getApplicationContext(), "upload_last_fail");
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network failure only shows a toast; the local preview stays and the stored path is
            // unchanged, so the next button still requires a retry.
            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                ToastUtils.showToast(getBaseContext(), "上传失败");
            }

            @Override
            public void onStart() {
                // The progress dialog spans the request, shown at start and dismissed at finish
                // whichever way it ends.
                super.onStart();
                MainUtils.showProgressDialog("正在上传图片...", RealNameActivity_B.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                MainUtils.dismissProgressDialog();
            }

            @Override
            public void onProgress(int progress, long networkSpeed, boolean done) {
            }
        });
    }

}
