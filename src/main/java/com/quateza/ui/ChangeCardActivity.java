/*
 * Lets a signed-in user replace their savings card by entering or scanning a card number, picking
 * or auto-detecting its bank, requesting an SMS code and submitting everything to the server.
 * onCreate loads the session and stored person, fills the form and fetches the bank list. Tapping
 * the camera views goes through a permission request to ScanBankActivity, whose result feeds
 * uploadImage, which stores the uploaded image URL in imageUrl. A successful code request stores
 * timestamp and signature. submitCard later sends both, together with imageUrl and selectedBank,
 * so these fields link the separate asynchronous steps.
 */
package com.quateza.ui;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.RequestParams;

import com.google.gson.Gson;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.BankListBean;
import com.quateza.bean.PersonBean;
import com.quateza.db.PersonDBManager;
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
import com.quateza.utils.Md5Utils;
import com.quateza.utils.ToastUtils;
import com.quateza.utils.mcompressor.CompressBuilder;
import com.quateza.utils.mcompressor.CompressUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for every interactive view itself and receives permission outcomes through
 * PermissionCallbacks, so requests started in onClick end in onPermissionGranted or
 * onPermissionDenied.
 */
public class ChangeCardActivity extends BaseBlueActivity implements View.OnClickListener, PermissionCallbacks {

    private ImageView ivTopBack;
    private ImageView imgTakeBank;
    private TextView tvTitle;
    private TextView tvStatus;
    private TextView tvName;
    private TextView tvIdNum;
    private EditText etBankNum;
    private TextView tvBankName;
    private TextView tvGetCode;
    private EditText etPhone;
    private EditText etCode;
    private Button btnConfirm;
    private LinearLayout llTakeBankPhoto;

    /**
     * Session token read in onCreate and appended directly to every request URL, so each URL
     * constant is expected to end where the session value belongs.
     */
    private String session;
    /**
     * Filled only by loadBankList, which appends, and read by the bank picker; the picker reloads
     * only while this list is empty.
     */
    private List<BankListBean> bankList = new ArrayList<>();
    private PersonDBManager personDBManager = null;
    private PersonBean personBean = null;
    /**
     * Set either by the picker dialog or by the card-number lookup in getSecureFlag, whichever
     * happens last; submitCard and sendSmsCode refuse to run while it is null.
     */
    private BankListBean selectedBank = null;
    /**
     * Runs for 120000 ms with a tick every 1000 ms, which gives the two-minute lockout on the
     * get-code button after a successful send.
     */
    private CodeCountDownTimer codeTimer = new CodeCountDownTimer(120000, 1000);

    /**
     * Request code for the scan flow that returns both the card digits and an image; the photo
     * flow reuses photoPermissionCode as its request code instead.
     */
    private final int scanRequestCode = 105;
    public final int cameraPermissionCode = 6, photoPermissionCode = 7;
    private String imagePath = "";
    /**
     * Server URL of the uploaded card image, set by uploadImage and sent as bankImg by submitCard.
     */
    private String imageUrl = "";
    /**
     * timestamp and signature are only filled by a successful SMS code response and are sent back
     * unchanged with the card change request.
     */
    private String timestamp = "";
    private String signature = "";

    /**
     * Must run after personBean is loaded, because it copies the real name, masked ID number and
     * account into the form.
     */
    private void initView() {
        ivTopBack = (ImageView) findViewById(R.id.top_back);
        imgTakeBank = (ImageView) findViewById(R.id.img_takeBank);
        tvTitle = (TextView) findViewById(R.id.top_title);
        tvTitle.setText("修改储蓄卡");
        tvName = (TextView) findViewById(R.id.tv_name);
        tvIdNum = (TextView) findViewById(R.id.tv_idNum);
        etBankNum = (EditText) findViewById(R.id.et_bankNum);
        tvBankName = (TextView) findViewById(R.id.tv_bankName);
        tvGetCode = (TextView) findViewById(R.id.tv_getCode);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etCode = (EditText) findViewById(R.id.et_code);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        llTakeBankPhoto = (LinearLayout) findViewById(R.id.ll_takeBankPhoto);
        ivTopBack.setOnClickListener(this);
        tvBankName.setOnClickListener(this);
        imgTakeBank.setOnClickListener(this);
        llTakeBankPhoto.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        tvName.setText(personBean.getU_real_name());
        tvIdNum.setText(personBean.getU_hide_idCard());
        etPhone.setText(personBean.getU_account());
        // Looks the bank up from the card number as the user types, so the bank name can fill
        // itself without the picker.
        etBankNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Requires at least six characters after trimming plus
                // MainUtils.isValidCheckDigit; for example "622588" is long enough and then
                // depends only on the check-digit test. Text set by the scan result also passes
                // through here.
                if (s.toString().trim().length()>5&& MainUtils.isValidCheckDigit(s.toString())) {
                    getSecureFlag();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Validates card number, bank, phone and code in that order, stopping at the first empty one
     * with a toast, then sends one signed GET with all fields plus imageUrl, signature and
     * timestamp.
     */
    private void submitCard() {
        String bankNum = etBankNum.getText().toString();
        if (bankNum.equals("")) {
            ToastUtils.showToast(getApplicationContext(), "请输入银行卡号");
            return;
        }
        if (selectedBank == null) {
            ToastUtils.showToast(getApplicationContext(), "请选择所属银行");
            return;
        }
        String phone = etPhone.getText().toString();
        if (phone.equals("")) {
            ToastUtils.showToast(getApplicationContext(), "请输入手机号");
            return;
        }
        String code = etCode.getText().toString();
        if (code.equals("")) {
            ToastUtils.showToast(getApplicationContext(), "请输入手机号验证码");
            return;
        }
        // The button is disabled and greyed before the request so repeated taps cannot send
        // duplicate submissions; both callbacks restore it.
        btnConfirm.setClickable(false);
        btnConfirm.setBackgroundResource(R.drawable.btn_shape_se);
        // loadingDialog is not declared in this class and is shown here, then dismissed in both
        // callbacks.
        loadingDialog.show();
        HttpUtils.getSigned(ChangeCardActivity.this, AppConfig.userChangeSavingsCardUrl + session
                +"&card_phone=" + phone
                +"&bankId=" + selectedBank.getId()
                +"&bankCard=" + bankNum
                +"&bankImg=" + imageUrl
                +"&signature=" + signature
                +"&timestamp=" + timestamp
                +"&code=" + code, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject object = new JSONObject(t);
                    final String em = object.getString("em");
                    ToastUtils.showToast(getApplicationContext(), em);
                    // An ec of 200 means success; any other value only shows the server's em
                    // message in the toast above.
                    if (object.getInt("ec") == 200) {
                        // The result is set before the dialog appears, so the caller gets
                        // RESULT_OK even if the user picks cancel and stays on the screen.
                        setResult(RESULT_OK);
                        AlertDialog.Builder builder = new AlertDialog.Builder(ChangeCardActivity.this);
                        builder.setTitle("提示");
                        builder.setMessage(em);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button closes the activity; the negative
                                // button just closes the dialog.
                                finish();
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
                    btnConfirm.setClickable(true);
                    btnConfirm.setBackgroundResource(R.drawable.btn_shape);
                    loadingDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                btnConfirm.setClickable(true);
                btnConfirm.setBackgroundResource(R.drawable.btn_shape);
                loadingDialog.dismiss();
                // Network failures show a generic check-network toast and leave the form as it
                // was, so the user can submit again.
                ToastUtils.showToast(ChangeCardActivity.this, "请检查网络");
            }
        });
    }

    /**
     * 发送验证码
     */
    private void sendSmsCode() {
        // Applies the same card, bank and phone checks as submitCard, so a code can only be
        // requested for a complete form.
        if (etBankNum.getText().toString().equals("")) {
            ToastUtils.showToast(getApplicationContext(), "请输入银行卡号");
            return;
        }
        if (selectedBank == null) {
            ToastUtils.showToast(getApplicationContext(), "请选择所属银行");
            return;
        }
        String account = etPhone.getText().toString();
        if (account.equals("")) {
            ToastUtils.showToast(getApplicationContext(), "请输入手机号");
            return;
        }
        // Derives the request token from the phone number: MD5 of the number, joined with a fixed
        // salt string and hashed again, then cut down and uppercased.
        String tmp = Md5Utils.md5Lower(Md5Utils.md5Lower(account) + "TOKEN_SALT_PLACEHOLDER");
        // For a 32-character hex digest this takes characters 1 to 4 and 26 to 29, giving an
        // 8-character token, for example "a1b2" plus "c3d4" becomes "A1B2C3D4".
        String token = tmp.substring(1, 5) + tmp.substring(tmp.length() - 6, tmp.length() - 2);
        token = token.toUpperCase();
        // type=3 is passed unchanged to the SMS endpoint together with the token and phone.
        HttpUtils.getSigned(ChangeCardActivity.this, AppConfig.indexSendCodeSmsUrl + session + "&token="+ token + "&phone=" + account + "&type=3",
                new BaseHttpRequestCallback<String>() {
                    @Override
                    protected void onSuccess(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            String em = object.getString("em");
                            int ec = object.getInt("ec");
                            // On success the countdown starts and keeps the button disabled; the
                            // data object's timestamp and signature are kept for submitCard.
                            if (ec == 200) {
                                codeTimer.start();
                                JSONObject tmp = object.getJSONObject("data");
                                timestamp = tmp.getString("timestamp");
                                signature = tmp.getString("signature");
                            } else if(ec == 400){
                                // Any non-200 code re-enables the button at once, because the
                                // countdown was not started to do it later.
                                tvGetCode.setClickable(true);
                                tvGetCode.setBackgroundResource(R.drawable.btn_shape);
                            }else {
                                tvGetCode.setClickable(true);
                                tvGetCode.setBackgroundResource(R.drawable.btn_shape);
                            }
                            ToastUtils.showToast(getApplicationContext(), em);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                        tvGetCode.setClickable(true);
                        tvGetCode.setBackgroundResource(R.drawable.btn_shape);
                        ToastUtils.showToast(getApplicationContext(), "请检查网络");
                    }
                    @Override
                    public void onStart() {
                        super.onStart();
                        tvGetCode.setClickable(false);
                        tvGetCode.setBackgroundResource(R.drawable.rect_biangkuang_gray);
                    }
                });
    }

    /**
     * Both branches read the image from ScanBankActivity.capturedBitmap, compress it to JPEG under
     * 500 KB in the img2 directory and upload it with type 11; only the scan branch also reads
     * card digits.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == photoPermissionCode) {
            Bitmap bitmap = ScanBankActivity.capturedBitmap;
            if (bitmap == null) return;
            File compressedImage = CompressBuilder.create()
                    .setFormat(Bitmap.CompressFormat.JPEG)
                    .setQuality(100)
                    .setMaxSize(500, CompressUnit.KB)
                    .setSourcePath(BitmapUtils.saveBitmapWithTimestamp(bitmap))
                    .setDestDir(AppConfig.appDir + "/img2")
                    .compress();
            RequestParams params = new RequestParams();
            params.addFormDataPart("image", compressedImage);
            params.addFormDataPart("type", 11);
            uploadImage(params);
        } else if (requestCode == scanRequestCode) {
            if (data != null) {
                // The scan returns the recognised card number as a char array under "StringR";
                // only digits are kept, so for example ['6','2',' ','2','X'] becomes "622".
                char[] result = data.getCharArrayExtra("StringR");
                String code = "";
                for (int i = 0; i < result.length; i++) {
                    if (isNumeric(String.valueOf(result[i]))) {
                        code = code + result[i];
                    }
                }
                code = code.replace(" ", "");
                // Setting the text fires the TextWatcher, which may start the bank lookup for the
                // scanned number.
                etBankNum.setText(code);
            }
            // A null bitmap means there is no image to upload, so the method returns and imageUrl
            // keeps its earlier value.
            Bitmap bitmap = ScanBankActivity.capturedBitmap;
            if (bitmap == null) return;
            File compressedImage = CompressBuilder.create()
                    .setFormat(Bitmap.CompressFormat.JPEG)
                    .setQuality(100)
                    .setMaxSize(500, CompressUnit.KB)
                    .setSourcePath(BitmapUtils.saveBitmapWithTimestamp(bitmap))
                    .setDestDir(AppConfig.appDir + "/img2")
                    .compress();
            RequestParams params = new RequestParams();
            params.addFormDataPart("image", compressedImage);
            params.addFormDataPart("type", 11);
            uploadImage(params);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case works on a different view id; the confirm and get-code cases drop taps that
        // MainUtils.isFastClick reports as too quick.
        switch (v.getId()) {
            case R.id.btn_confirm:
                if (MainUtils.isFastClick()) return;
                submitCard();
                break;
            case R.id.img_takeBank:
                // The card icon asks for camera and storage access with cameraPermissionCode; if
                // granted, onPermissionGranted opens the scanner that returns card digits as well
                // as an image.
                PermissionManager.with(this)
                        .requestCode(cameraPermissionCode)
                        .permissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .onDenied(new PermissionDeniedListener() {
                            @Override
                            public void onDenied(int requestCode, PermissionRequest permissionRequest) {
                                // When PermissionManager reports a denial, a dialog that leads to
                                // the permission settings is shown.
                                PermissionManager.showSettingsDialog(ChangeCardActivity.this, permissionRequest).show();
                            }
                        })
                        .start();
                break;
            case R.id.ll_takeBankPhoto:
                // The photo row asks for the same permissions under photoPermissionCode, which
                // leads to an image-only result in onActivityResult.
                PermissionManager.with(this)
                        .requestCode(photoPermissionCode)
                        .permissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .onDenied(new PermissionDeniedListener() {
                            @Override
                            public void onDenied(int requestCode, PermissionRequest permissionRequest) {
                                PermissionManager.showSettingsDialog(ChangeCardActivity.this, permissionRequest).show();
                            }
                        })
                        .start();
                break;
            case R.id.top_back:
                finish();
                break;
            case R.id.tv_bankName:
                // With no banks loaded yet, the tap only starts a reload and shows nothing; the
                // user must tap again once the list has arrived.
                if (bankList.size() == 0) {
                    loadBankList();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Dialog items are built in the same order as bankList, so the chosen index maps
                // straight back to the bank object.
                final String[] items = new String[bankList.size()];
                for (int i = 0; i < bankList.size(); i++) {
                    items[i] = bankList.get(i).getName();
                }
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A bank can only be picked after a card number is entered; otherwise the
                        // choice is discarded with a toast.
                        if (etBankNum.getText().toString().equals("")) {
                            ToastUtils.showToast(getApplicationContext(), "请先输入银行卡号");
                            return;
                        }
                        selectedBank = bankList.get(which);
                        tvBankName.setText(items[which]);
                    }
                });
                builder.create().show();
                break;
            case R.id.tv_getCode:
                if (MainUtils.isFastClick()) return;
                sendSmsCode();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changecard);
        personDBManager = MainUtils.getPersonDBManager(this);
        session = SpUtils.getString(this, "session");
        personBean = personDBManager.queryPerson();
        initView();
        loadBankList();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the system result to PermissionManager, which then calls onPermissionGranted or
        // onPermissionDenied on this activity.
        PermissionManager.handleResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 根据银行卡号查询所属银行
     */
    public void getSecureFlag() {
        // Checks the length again on the untrimmed text, because this method is public and may be
        // called from outside the TextWatcher.
        String bankNum = etBankNum.getText().toString();
        if (bankNum.length()<6) {
            return;
        }
        HttpUtils.getSigned(ChangeCardActivity.this, AppConfig.authBankInfoUrl + session + "&type=1&card=" + bankNum, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int ec = object.getInt("ec");
                    String em = object.getString("em");
                    // On 200 the data object is parsed straight into a BankListBean, replacing any
                    // bank the user picked by hand; other codes only show the server message.
                    if (ec == 200) {
                        JSONObject data = object.getJSONObject("data");
                        Gson gson = new Gson();
                        selectedBank = gson.fromJson(data.toString(), BankListBean.class);
                        tvBankName.setText(selectedBank.getName());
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

    /**
     * 加载银行列表
     */
    public void loadBankList() {
        // type=1 is sent to the bank list endpoint; each entry of the data array is parsed into a
        // BankListBean and appended to bankList.
        HttpUtils.getSigned(ChangeCardActivity.this, AppConfig.authBankListUrl + session + "&type=1", new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int ec = object.getInt("ec");
                    switch (ec) {
                        case 200:
                            JSONArray jsonArray = object.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Gson gson = new Gson();
                                BankListBean bankListBean = gson.fromJson(jsonArray.get(i).toString(), BankListBean.class);
                                bankList.add(bankListBean);
                            }
                            break;
                        // Only 400 shows the server message; other codes and network failures
                        // leave the list as it was without feedback.
                        case 400:
                            ToastUtils.showToast(getApplicationContext(), object.getString("em"));
                            break;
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
     * Returns true only if a File built from the path exists; any exception while checking counts
     * as not existing.
     */
    public static boolean fileExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 是否数字
     */
    public boolean isNumeric(String str) {
        // The pattern allows zero or more digits and must match the whole string, so one character
        // matches only if it is 0 to 9, and an empty string also matches.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> deniedPermissionList) {
        switch (requestCode) {
            case cameraPermissionCode:
                ToastUtils.showToast(ChangeCardActivity.this, "获取相机权限失败");
                break;
            case photoPermissionCode:
                ToastUtils.showToast(ChangeCardActivity.this, "获取相机权限失败");
                break;
        }
        if (PermissionManager.hasPermanentlyDenied(this, deniedPermissionList)) {
            PermissionManager.openSettings(this, 110).start();
        }
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> grantedPermissionList) {
        // The scan flow returns under scanRequestCode and the photo flow under
        // photoPermissionCode, which is how onActivityResult tells whether to read card digits.
        switch (requestCode) {
            case cameraPermissionCode:
                startActivityForResult(new Intent(this, ScanBankActivity.class), scanRequestCode);
                break;
            case photoPermissionCode:
                startActivityForResult(new Intent(this, ScanBankActivity.class), photoPermissionCode);
                break;
        }
    }


    /**
     * 打开相机
     */
    private void openCamera(int requestCode) {
        // A timestamped name under appDir/img keeps each capture from overwriting an earlier one;
        // mkdirs creates the folder if it is missing.
        String t = "temp_" + System.currentTimeMillis();
        imagePath = AppConfig.appDir + "img/" + t + ".jpg";
        new File(imagePath).getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, new File(imagePath).getAbsolutePath());
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            imageUri = Uri.fromFile(new File(imagePath));
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 上传图片
     */
    private void uploadImage(RequestParams params) {
        // The timestamp is appended before signing, so sign_str covers the session and time_stamp;
        // changing the order would sign a different string.
        String url = AppConfig.imgUploadNewUrl + session;
        String url1 = url + "&time_stamp=" + System.currentTimeMillis();
        String urll = url1 + "&sign_str=" + Md5Utils.generateSign(url1);
        HttpUtils.post(urll, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onSuccess(String o) {
                super.onSuccess(o);
                try {
                    JSONObject object = new JSONObject(o);
                    int ec = object.getInt("ec");
                    // An empty url in a 200 response is treated as a failed upload and marked
                    // "上传失败" in the status view; otherwise it is shown as uploaded.
                    if (ec == 200) {
                        JSONObject data = object.getJSONObject("data");
                        imageUrl = data.getString("url");
                        if (imageUrl.equals("")) {
                            ToastUtils.showToast(getApplicationContext(), "图片上传失败");
                            tvStatus.setText("上传失败");
                        } else {
                            tvStatus.setText("已上传");
                        }
                        ToastUtils.showToast(getApplicationContext(), object.getString("em"));
                    } else {
                        ToastUtils.showToast(getApplicationContext(), object.getString("em"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int progress, long networkSpeed, boolean done) {
            }

            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog opened here is closed in onFinish, which is reached after
                // both success and failure.
                MainUtils.showProgressDialog("正在上传图片...", ChangeCardActivity.this);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                ToastUtils.showToast(ChangeCardActivity.this.getBaseContext(), "上传失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                MainUtils.dismissProgressDialog();
            }

        });
    }

    /**
     * Inner class so it can update tvGetCode directly; onTick keeps the button disabled and
     * onFinish restores its label, click state and background.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tvGetCode.setText("获取验证码");
            tvGetCode.setClickable(true);
            tvGetCode.setBackgroundResource(R.drawable.btn_shape);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, for example 119000 ms / 1000 gives "119s后重发".
            tvGetCode.setText(millisUntilFinished / 1000 + "s后重发");
            tvGetCode.setClickable(false);
            tvGetCode.setBackgroundResource(R.drawable.rect_biangkuang_gray);
        }
    }
}
