/*
 * Runs the first step of identity verification. The user photographs both sides of an ID card,
 * each photo is uploaded, and the name and ID number are then checked by the server before
 * RealNameActivity_B opens. onCreate reads the session id and calls loadPersonInfo, which fills in
 * the images and text from the server and may lock editing or close the screen. Tapping a card
 * side asks for permissions, onPermissionsGranted opens ScanCardActivity, and onActivityResult
 * turns the captured bitmap into a multipart request for uploadImage. frontImageUrl and
 * backImageUrl must both be non-empty before getSecureFlag submits the check.
 */
package com.quateza.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.RequestParams;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.PersonNewBean;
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
import com.quateza.utils.Md5Utils;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import app.emv.net.DeviceManager;

/**
 * 实名认证 第一步
 */
public class RealNameActivity_A extends BaseBlueActivity implements View.OnClickListener, PermissionCallbacks {
    private Button nextButton;
    private Button upButton;
    private ImageView backButton;
    private ImageView frontImage;
    private ImageView backImage;
    private LinearLayout frontLayout;
    private LinearLayout backLayout;
    private TextView titleView;
    private EditText nameEdit;
    private EditText cardNumEdit;
    /**
     * Stays null until loadPersonInfo gets an ec of 200. It is passed as an extra to
     * RealNameActivity_B.
     */
    private PersonNewBean personBean;
    /**
     * Singleton obtained from the application context in onCreate. Only the btn_up click uses it.
     */
    private DeviceManager client;
    private String tempText;
    /**
     * Each code is used three ways: as the permission request code, as the startActivityForResult
     * code and as uploadImage's selector. The front and back values also match the "type" form
     * field sent with each upload. They are constant finals, so they can serve as switch case
     * labels.
     */
    public final int requestFront = 2;
    public final int requestBack = 3;
    public final int requestResult = 6;
    /**
     * Holds the server path of the front image, and empty means none yet. It is set by
     * loadPersonInfo from card_frontal or by a successful front upload. getSecureFlag refuses to
     * continue while it is empty.
     */
    private String frontImageUrl = "";
    private String backImageUrl = "";
    private PersonDBManager dbManager = null;
    /**
     * Read once in onCreate and appended to every request URL, so any URL built before onCreate
     * sets it would carry an empty session.
     */
    private String sessionId = "";
    /**
     * Memory and disk caching are off, so each display fetches the server's current image. The
     * front-side placeholder is shown both while loading and on failure.
     */
    private DisplayImageOptions frontOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisc(false)
            .showImageOnLoading(R.drawable.smrz_sfzzm3x)
            .showImageOnFail(R.drawable.smrz_sfzzm3x)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .resetViewBeforeLoading(true)
            .build();
    /**
     * Same settings as frontOptions, but with the back-side placeholder.
     */
    private DisplayImageOptions backOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisc(false)
            .showImageOnLoading(R.drawable.smrz_sfzfm3x)
            .showImageOnFail(R.drawable.smrz_sfzfm3x)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .resetViewBeforeLoading(true)
            .build();
    /**
     * Written only by the front-side scan result and read only in that same branch. The back
     * branch uses its own local variable.
     */
    private int imgType = 0;
    /**
     * Holds the raw name after validation, then its URL-encoded form once getSecureFlag encodes
     * it.
     */
    String idName = "";

    /**
     * Must run after setContentView, because it looks up views in that layout. Every click routes
     * to onClick, which dispatches on the view id.
     */
    private void initView() {
        backButton = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText(R.string.mine_smrz);
        frontLayout = (LinearLayout) findViewById(R.id.ll_id_card_zheng);
        backLayout = (LinearLayout) findViewById(R.id.ll_id_card_fan);
        frontImage = (ImageView) findViewById(R.id.id_card_zheng);
        backImage = (ImageView) findViewById(R.id.id_card_fan);
        nameEdit = (EditText) findViewById(R.id.et_name);
        cardNumEdit = (EditText) findViewById(R.id.et_cardNum);
        nextButton = (Button) findViewById(R.id.btn_next);
        upButton = (Button) findViewById(R.id.btn_up);
        upButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        frontLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
        super.onActivityResult(pRequestCode, pResultCode, pData);
        switch (pRequestCode) {
            case requestFront: {//身份证正面
                // The bitmap comes from a static field on ScanCardActivity, not from the result
                // Intent. The Intent only carries the "img" type and the recognised text.
                Bitmap bitmap = ScanCardActivity.capturedBitmap;
                // A cancelled scan that returns no Intent leaves the screen unchanged, even if a
                // static bitmap from an earlier scan exists.
                if (bitmap != null && pData != null) {
                    // The full-size capture is shown at once, before the upload. If the scaled
                    // copy comes back null, the image stays shown and nothing is sent.
                    frontImage.setImageBitmap(bitmap);
                    imgType = pData.getIntExtra("img", 0);
                    // Only this scaled copy, written to a timestamped file, is uploaded. The
                    // displayed bitmap keeps its original size.
                    Bitmap compressimage = BitmapUtils.scaleBitmap(bitmap, 800);
                    if (compressimage == null) {
                        return;
                    }
                    RequestParams params = new RequestParams();
                    File fileimage = new File(BitmapUtils.saveBitmapWithTimestamp(compressimage));
                    params.addFormDataPart("image", fileimage);
                    params.addFormDataPart("type", 2);
                    // For any type other than 9, the scanned name and number are cached in SpUtils
                    // under "real_name" and "real_idNum" and sent with the image. For type 9, both
                    // fields are sent as empty strings.
                    if (imgType != 9) {
                        String name = pData.getStringExtra("name");
                        String num = pData.getStringExtra("num");
                        SpUtils.putString(getApplicationContext(), "real_name", name);
                        SpUtils.putString(getApplicationContext(), "real_idNum", num);
                        params.addFormDataPart("name", name);
                        params.addFormDataPart("idcard", num);
                    } else
                    {
                        params.addFormDataPart("name", "");
                        params.addFormDataPart("idcard", "");
                    }

                    // The code 2 passed here makes uploadImage store the returned url in
                    // frontImageUrl and fill both text fields.
                    uploadImage(params, 2);
                }
                break;
            }
            case requestBack: {//身份证反面
                Bitmap bitmap = ScanCardActivity.capturedBitmap;
                if (bitmap == null || pData == null) {
                    return;
                }
                // This local variable shadows the imgType field, so a back scan never changes the
                // value recorded for the front.
                int imgType = pData.getIntExtra("img", 0);
                Bitmap compressimage = BitmapUtils.scaleBitmap(bitmap, 800);
                if (compressimage == null) {
                    return;
                }
                // Both branches display and upload the back image. They differ only in whether a
                // "period" field can be added.
                if (imgType == 9) {
                    backImage.setImageBitmap(bitmap);
                    RequestParams params = new RequestParams();
                    File fileimage = new File(BitmapUtils.saveBitmapWithTimestamp(compressimage));
                    params.addFormDataPart("image", fileimage);
                    params.addFormDataPart("type", 3);
                    uploadImage(params, 3);
                } else {
                    String periodStr = pData.getStringExtra("period");
                    backImage.setImageBitmap(bitmap);
                    RequestParams params = new RequestParams();
                    File fileimage = new File(BitmapUtils.saveBitmapWithTimestamp(compressimage));
                    params.addFormDataPart("image", fileimage);
                    params.addFormDataPart("type", 3);
                    // The scanned validity period is attached only when isValidPeriod accepts it.
                    // Otherwise the image is uploaded without it.
                    boolean isPeriod = isValidPeriod(periodStr);
                    if (isPeriod) {
                        params.addFormDataPart("period", periodStr);
                        uploadImage(params, 3);
                    } else {
                        uploadImage(params, 3);
                    }
                }
                break;
            }
            case requestResult: {
                // Only RESULT_OK from RealNameActivity_B is passed up to this screen's caller,
                // which then closes. Any other result leaves this screen open.
                if (pResultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.btn_next: {
                // The fast-click guard drops rapid repeat taps before any request is built.
                if (MainUtils.isFastClick()) {
                    return;
                }
                // During the request, onStart also makes the button unclickable until onFinish.
                getSecureFlag();
                break;
            }
            case R.id.btn_up:
                // Sends a fixed Bundle with an empty key, an empty "expandcode" and imgType "00"
                // to the DeviceManager. A success result is only logged, and errors are ignored.
                Bundle params = new Bundle();
                params.putString("", "");
                params.putString("expandcode","");
                params.putString("imgType","00");
                client.execute(params, new DeviceManager.DeviceCallback() {
                    @Override
                    public void onSuccess(Bundle pParams) {
                        Log.d("", "onSuccess: "+pParams.toString());
                    }

                    @Override
                    public void onError(String pError) {

                    }

                    @Override
                    public void onFailure(String pString, String pS1) {

                    }
                });
                break;
            case R.id.ll_id_card_zheng:
                if (MainUtils.isFastClick()) {
                    return;
                }
                // Asks for the camera and external storage permissions under requestFront. If a
                // rationale is needed, the library's dialog is shown. The result comes back
                // through onRequestPermissionsResult.
                PermissionManager.with(this).requestCode(requestFront).permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).rationale(new PermissionDeniedListener() {
                    @Override
                    public void onShowRationale(int requestCode, PermissionRequest permissionRequest) {
                        PermissionManager.rationaleDialog(RealNameActivity_A.this, permissionRequest).show();
                    }
                }).send();
                break;
            case R.id.ll_id_card_fan:
                if (MainUtils.isFastClick()) {
                    return;
                }
                PermissionManager.with(this).requestCode(requestBack).permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).rationale(new PermissionDeniedListener() {
                    @Override
                    public void onShowRationale(int requestCode, PermissionRequest permissionRequest) {
                        PermissionManager.rationaleDialog(RealNameActivity_A.this, permissionRequest).show();
                    }
                }).send();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realname_a);
        dbManager = MainUtils.getPersonDBManager(this);
        // client and sessionId must be set before loadPersonInfo runs, because its URL is built
        // from sessionId.
        client = DeviceManager.getInstance(getApplicationContext());
        sessionId = SpUtils.getString(this, "session");
        initView();
        loadPersonInfo();
    }

    @Override
    public void onRequestPermissionsResult(int pRequestCode, @NonNull String[] pPermissions, @NonNull int[] pGrantResults) {
        // Passing this as the callbacks makes PermissionManager call onPermissionsGranted or
        // onPermissionsDenied with the same request code.
        PermissionManager.onRequestPermissionsResult(pRequestCode, pPermissions, pGrantResults, this);
    }

    /**
     * Validates in a fixed order: front upload, back upload, name, then number. It stops at the
     * first failure with a toast. It then sends a signed GET for the name check and, when ec is
     * 200, opens RealNameActivity_B.
     */
    public void getSecureFlag() {
        if (frontImageUrl.equals("")) {
            ToastUtils.showToast(getApplicationContext(), "请对身份证正面进行扫描识别");
            return;
        }
        if (backImageUrl.equals("")) {
            ToastUtils.showToast(getApplicationContext(), "请对身份证反面进行扫描识别");
            return;
        }
        idName = nameEdit.getText().toString();
        if (idName.equals("")) {
            ToastUtils.showToast(getApplicationContext(), "");
            return;
        }
        final String cardNum = cardNumEdit.getText().toString();
        if (cardNum.equals("")) {
            ToastUtils.showToast(getApplicationContext(), "");
            return;
        }
        // The raw, unencoded values are cached before the name is URL-encoded, so later prefills
        // in loadPersonInfo show readable text.
        SpUtils.putString(getApplicationContext(), "real_name", idName);
        SpUtils.putString(getApplicationContext(), "real_idNum", cardNum);
        try {
            // After this line, idName holds the encoded form. That form is also what goes into the
            // "IdName" extra below. If the exception were thrown, idName would keep the raw text.
            idName = URLEncoder.encode(idName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // authNameUrl must end ready to take the session id. The name and card number follow as
        // query parameters, and the card number is not encoded.
        String url = AppConfig.authNameUrl + sessionId + "&name=" + idName + "&idCard=" + cardNum;
        HttpUtils.getSigned(this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The "em" message is shown whatever the status. If "em" or "ec" is missing,
                    // JSONException is caught and nothing else happens.
                    String msg = jsonObject.getString("em");
                    ToastUtils.showToast(getApplicationContext(), msg);
                    int status = jsonObject.getInt("ec");
                    if (status == 200) {
                        Intent intent = new Intent(RealNameActivity_A.this, RealNameActivity_B.class);
                        intent.putExtra("frontal", frontImageUrl);
                        intent.putExtra("opposite", backImageUrl);
                        intent.putExtra("IdName", idName);
                        intent.putExtra("IdNum", cardNum);
                        intent.putExtra("PersonNewBean", personBean);
                        // requestResult (6) routes the next screen's result back to
                        // onActivityResult, which finishes this screen on RESULT_OK.
                        startActivityForResult(intent, requestResult);
                    }
                } catch (JSONException e) {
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
                nextButton.setClickable(true);
                nextButton.setBackgroundResource(R.drawable.btn_shape);
                MainUtils.dismissProgressDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                nextButton.setClickable(false);
                nextButton.setBackgroundResource(R.drawable.btn_shape_se);
                MainUtils.showProgressDialog("", RealNameActivity_A.this);
            }
        });
    }

    /**
     * Fetches the user's current verification data with a signed GET. It fills the image paths,
     * text fields and lock state, and may close the screen. Failures and non-200 statuses leave
     * the screen in its initial state.
     */
    public void loadPersonInfo() {
        String url = AppConfig.userAuthInfoUrl + sessionId;
        HttpUtils.getSigned(this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("ec");
                    if (status == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        // Gson maps the "data" object onto PersonNewBean. The image paths, name
                        // and ID number below all come from it.
                        personBean = gson.fromJson(data.toString(), PersonNewBean.class);

                        int authStatusSelf = personBean.getAuth_status_self();

                        // Taking the stored paths means a user whose images are already on the
                        // server can press next without scanning again.
                        frontImageUrl = personBean.getCard_frontal();
                        backImageUrl = personBean.getCard_opposite();

                        // A modify_auth_data value of 2 makes both text fields non-focusable, so
                        // the user cannot edit them. The card images stay tappable unless the
                        // status check below disables them.
                        if (personBean.getModify_auth_data() == 2) {//设置不可修改
                            cardNumEdit.setFocusable(false);
                            cardNumEdit.setFocusableInTouchMode(false);
                            nameEdit.setFocusable(false);
                            nameEdit.setFocusableInTouchMode(false);
                        }

                        // Status 4 shows the stored images and also makes each side with a stored
                        // image non-clickable, so it cannot be rescanned. Statuses other than 2, 3
                        // and 4 show the same data but keep both sides clickable. Status 2 or 3
                        // closes the screen.
                        if (authStatusSelf == 4) {
                            if (!personBean.getCard_frontal().equals("")) {
                                frontLayout.setClickable(false);
                                // The stored value is a relative path, displayed by prefixing the
                                // fixed image host.
                                ImageLoader.getInstance().displayImage("https://pay-api.example/" + personBean.getCard_frontal(), frontImage, frontOptions);
                            }
                            if (!personBean.getCard_opposite().equals("")) {
                                backLayout.setClickable(false);
                                ImageLoader.getInstance().displayImage("https://pay-api.example/" + personBean.getCard_opposite(), backImage, backOptions);
                            }
                            // An empty server value falls back to the text cached in SpUtils by an
                            // earlier scan or submit.
                            if (!personBean.getReal_name().equals("")) {
                                nameEdit.setText(personBean.getReal_name());
                            } else {
                                nameEdit.setText(SpUtils.getString(getApplicationContext(), "real_name"));
                            }
                            if (!personBean.getId_number().equals("")) {
                                cardNumEdit.setText(personBean.getId_number());
                            } else {
                                cardNumEdit.setText(SpUtils.getString(getApplicationContext(), "real_idNum"));
                            }
                        } else if (authStatusSelf != 3 && authStatusSelf != 2) {

                            if (!personBean.getCard_frontal().equals("")) {
                                ImageLoader.getInstance().displayImage("https://pay-api.example/" + personBean.getCard_frontal(), frontImage, frontOptions);
                            }
                            if (!personBean.getCard_opposite().equals("")) {
                                ImageLoader.getInstance().displayImage("https://pay-api.example/" + personBean.getCard_opposite(), backImage, backOptions);
                            }
                            if (!personBean.getReal_name().equals("")) {
                                nameEdit.setText(personBean.getReal_name());
                            } else {
                                nameEdit.setText(SpUtils.getString(getApplicationContext(), "real_name"));
                            }
                            if (!personBean.getId_number().equals("")) {
                                cardNumEdit.setText(personBean.getId_number());
                            } else {
                                cardNumEdit.setText(SpUtils.getString(getApplicationContext(), "real_idNum"));
                            }
                        } else {
                            finish();
                        }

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
     * Returns the file's bytes as Base64 text, or null for an empty path or on any exception. The
     * stream is always closed in the finally block.
     */
    public static String encodeFileToBase64(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        FileInputStream inputFile = null;
        String result = null;
        try {
            inputFile = new FileInputStream(filePath);
            // The buffer is sized from available(), and the file is read with one read call.
            byte[] buffer = new byte[inputFile.available()];
            inputFile.read(buffer);
            // Base64.DEFAULT inserts line breaks into long output.
            result = Base64.encodeToString(buffer, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputFile != null) {
                try {
                    inputFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * A 13-character string is accepted as is, because endsWith("") is true for every string. A
     * 21-character string is accepted only if its end year and month have not passed. Every other
     * length is rejected.
     */
    private boolean isValidPeriod(String periodStr) {
        if (periodStr.endsWith("") && periodStr.length() == 13) {
            return true;
        } else if (periodStr.length() == 21) {
            // substring(11) keeps the last 10 characters. Within that part, characters 0 to 3 are
            // the year and characters 5 and 6 are the month, so the separators may be any
            // characters.
            String periodStrs = periodStr.substring(11, periodStr.length());
            String endTime = periodStrs;
            String year = endTime.substring(0, 4);
            String month = endTime.substring(5, 7);
            // Both pieces have a fixed non-empty length, so this check only needs to rule out
            // non-digit characters before parseInt.
            if (!isDigits(year)) {
                return false;
            }
            if (!isDigits(month)) {
                return false;
            }
            int years = Integer.parseInt(year);
            int months = Integer.parseInt(month);
            long curTime = System.currentTimeMillis();
            // The current date is formatted the same way, and the year and month are taken from
            // its fixed positions.
            String curTimes = new SimpleDateFormat("yyyy-MM-dd").format(new Date(curTime));
            int curYears = Integer.parseInt(curTimes.substring(0, 4));
            int curMonths = Integer.parseInt(curTimes.substring(5, 7));
            // A later end year is valid and an earlier one falls through to false. In the same
            // year, the period is valid while the current month is at most the end month. For
            // example, with end month 6, current month 6 gives 6 >= 7 false and returns true,
            // while current month 7 returns false.
            if (curYears < years) {
                return true;
            } else if (curYears == years) {
                if (curMonths >= (months + 1)) {
                    return false;
                } else if (curMonths < (months + 1)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * The pattern is compiled on every call. Because of the star, an empty string also matches.
     */
    public boolean isDigits(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }


    @Override
    public void onPermissionsDenied(int pI, List<String> pList) {
        // Shows a toast for the two card-scan codes. If any permission in the list is permanently
        // denied, it also opens the settings dialog with code 110.
        if (pI == requestFront || pI == requestBack) {
            ToastUtils.showToast(this, "");
        }
        if (PermissionManager.hasAlwaysDeniedPermission(this, pList)) {
            PermissionManager.defaultSettingDialog(this, 110).show();
        }
    }

    /**
     * Collects the package names of the installed packages and checks for the given name. If the
     * list comes back null, the result is false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        //获取packagemanager
        PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();//用于存储所有已安装程序的包名
        //从installedPackages中将包名字逐一取出，压入pName list中
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                String pn = installedPackages.get(i).packageName;
                pName.add(pn);
            }
        }

        return pName.contains(packageName);//判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

    @Override
    public void onPermissionsGranted(int pI, List<String> pList) {
        // Each granted code opens ScanCardActivity with the matching "code" extra (1 for front, 2
        // for back) under the same request code. That is why onActivityResult can switch on
        // requestFront and requestBack.
        switch (pI) {
            case requestFront: {//身份证正面
                Intent intent = new Intent(this, ScanCardActivity.class);
                intent.putExtra("code", 1);
                startActivityForResult(intent, requestFront);
            }
            break;
            case requestBack: {//身份证反面
                Intent intent = new Intent(this, ScanCardActivity.class);
                intent.putExtra("code", 2);
                startActivityForResult(intent, requestBack);
            }
            break;
            default:
                break;
        }
    }

    /**
     * POSTs the multipart image to the upload URL. On ec 200 it stores the returned path for the
     * side chosen by requestCode, and for the front it also fills the name and number. On other
     * statuses the previous image is restored. On a network failure only a toast is shown, and the
     * new capture stays displayed.
     */
    private void uploadImage(final RequestParams requestParams, final int requestCode) {
        String url = AppConfig.imgUploadNewUrl + sessionId;
        long time_stamp = System.currentTimeMillis();
        // The signature is computed over the whole URL, including the session and the time_stamp
        // parameter. It is then appended as sign_str, so the order of these parameters matters to
        // the check.
        String originalStr = url + "&" + "time_stamp" + "=" + time_stamp;
        String MySign = Md5Utils.generateSign(originalStr);
        String finalStr = originalStr + "&" + "sign_str" + "=" + MySign;
        HttpUtils.post(finalStr, requestParams,
                new BaseHttpRequestCallback<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        MainUtils.dismissProgressDialog();
                    }

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        try {
                            JSONObject json = new JSONObject(result);
                            final int status = json.getInt("ec");
                            String msg = json.getString("em");
                            // Like the name check, the "em" message is shown whatever the status.
                            ToastUtils.showToast(getApplicationContext(), msg);
                            if (status == 200) {
                                JSONObject data = json.getJSONObject("data");
                                String url = data.getString("url");
                                switch (requestCode) {
                                    case requestFront: {
                                        frontImageUrl = url;
                                        // Only the front response is read for "name" and "idcard".
                                        // If either is missing, JSONException stops here after
                                        // frontImageUrl has already been set.
                                        String name = data.getString("name");
                                        String idcard = data.getString("idcard");
                                        nameEdit.setText(name);
                                        cardNumEdit.setText(idcard);
                                    }
                                    break;
                                    case requestBack: {
                                        backImageUrl = url;
                                    }
                                    break;
                                }
                            } else {
                                // Upload failed: restore the previously uploaded image, or the placeholder if there is none
                                switch (requestCode) {
                                    case requestFront: {
                                        if (!TextUtils.isEmpty(frontImageUrl)) {
                                            ImageLoader.getInstance().displayImage("https://pay-api.example/" + frontImageUrl, frontImage, frontOptions);
                                        } else {
                                            frontImage.setImageResource(R.drawable.smrz_sfzzm3x);
                                        }
                                    }
                                    break;
                                    case requestBack: {
                                        if (!TextUtils.isEmpty(backImageUrl)) {
                                            ImageLoader.getInstance().displayImage("https://pay-api.example/" + backImageUrl, backImage, backOptions);
                                        } else {
                                            backImage.setImageResource(R.drawable.smrz_sfzfm3x);
                                        }
                                    }
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                        // A network-level failure does not restore the previous image, unlike the
                        // non-200 branch above.
                        ToastUtils.showToast(getBaseContext(), "");
                    }

                    @Override
                    public void onProgress(int progress, long networkSpeed, boolean done) {
                    }
                });
    }
}
