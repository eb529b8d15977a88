/*
 * Lets the user bind a credit card: the card number is typed or filled in from a scan, the issuing
 * bank is picked from a server list or looked up from the number, and the card number, bank id and
 * phone are sent to the server. onCreate reads the session id and the stored person, builds the
 * views, then fetches a tip message and the bank list. Every request goes through
 * HttpUtils.getSigned with the session id appended to the URL. The chosen bank lives in
 * selectedBank, which either the picker dialog or getSecureFlag writes, and submitCard will not
 * run while it is null. Scanning needs camera and storage permission first, and a successful bind
 * posts an EventBus string chosen by the is_have_card extra before the screen closes.
 */
package com.quateza.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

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
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.CardInputEditText;
import com.quateza.views.LoadingDialog2;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCreditCardActivity extends BaseBlueActivity implements View.OnClickListener, PermissionCallbacks {

    private ImageView backIv, img_takeBank;
    private TextView titleTv, bankNameTv;
    private EditText phoneEt;
    private Button confirmBtn;
    private String sessionId;
    /**
     * Filled only by loadBankList, which appends each parsed bean. The picker dialog indexes it by
     * the clicked position, and while it is empty a click on the bank label fetches it instead of
     * opening the dialog.
     */
    private List<BankListBean> bankList = new ArrayList<>();
    private PersonDBManager personDBManager = null;
    /**
     * Loaded from PersonDBManager in onCreate before initView runs, because initView prefills the
     * phone field from its bank card phone.
     */
    private PersonBean person = null;
    /**
     * Null until the user picks a bank or getSecureFlag gets a match; whichever of the two writes
     * last wins, and submitCard sends its id.
     */
    private BankListBean selectedBank = null;
    /**
     * Links startActivityForResult for ScanBankActivity to the check in onActivityResult.
     */
    private final int scanRequestCode = 105;
    /**
     * Sent with the camera and storage request; onPermissionsGranted starts the scan only for this
     * code.
     */
    public final int cameraPermissionCode = 6;
    public final int storagePermissionCode = 7;
    private LinearLayout ll_tip;
    private TextView tt_tip;
    /**
     * Read from the is_have_card extra with a default of 1; a value of 2 makes a successful bind
     * post bind_card instead of label_refresh.
     */
    private int haveCardType;
    private CardInputEditText et_bankNum;

    /**
     * Must run after person is set in onCreate, since it prefills the phone field from it; it also
     * routes clicks on the back, scan, bank label and confirm views to onClick.
     */
    private void initView() {
        backIv = (ImageView) findViewById(R.id.top_back);
        titleTv = (TextView) findViewById(R.id.top_title);
        titleTv.setText("添加信用卡");

        img_takeBank = (ImageView) findViewById(R.id.img_takeBank);
        et_bankNum = (CardInputEditText) findViewById(R.id.et_bankNum);
        bankNameTv = (TextView) findViewById(R.id.tv_bankName);
        phoneEt = (EditText) findViewById(R.id.et_phone);
        confirmBtn = (Button) findViewById(R.id.btn_confirm);
        tt_tip = (TextView) findViewById(com.ehking.sdk.wepay.R.id.tv_tip);
        ll_tip = (LinearLayout) findViewById(R.id.ll_tip);

        img_takeBank.setOnClickListener(this);
        backIv.setOnClickListener(this);
        bankNameTv.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        phoneEt.setText(person.getU_bank_card_phone());

        et_bankNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The trimmed text must be longer than 5 characters before the number is checked.
                // For example, typing '1234 56' gives a length of 7, its space-free form '123456'
                // goes to MainUtils.isValidCheckDigit, and only a number that passes triggers the
                // bank lookup.
                if (s.toString().trim().length() > 5) {
                    boolean bankNumVaildate = MainUtils
                            .isValidCheckDigit(s.toString().replaceAll(" ", ""));
                    if (bankNumVaildate) {
                        // Fires on each qualifying edit, including text set from a scan result, so
                        // each change to a passing number sends a new lookup request.
                        getSecureFlag();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void submitCard() {
        // Spaces, whether typed or inserted by formatCardNumber, are removed so the server
        // receives only the digits.
        String bankNumber = et_bankNum.getText().toString().replaceAll(" ", "");
        if (bankNumber.equals("")) {
            ToastUtils.showToast(getApplicationContext(), "请输入银行卡号");
            return;
        }
        if (selectedBank == null) {
            ToastUtils.showToast(getApplicationContext(), "请选择所属银行");
            return;
        }
        String phone = phoneEt.getText().toString();
        if (phone.equals("")) {
            ToastUtils.showToast(getApplicationContext(), "请输入手机号");
            return;
        }

        // The button is disabled and restyled while the request runs; both onSuccess and onFailure
        // restore it, which blocks a second submit while one is in flight.
        confirmBtn.setClickable(false);
        confirmBtn.setBackgroundResource(R.drawable.btn_shape_se);
        loadingDialog.show();
        // Phone, bank id and card number are appended to the query string as they are, after the
        // session id.
        HttpUtils.getSigned(this, AppConfig.recordBindBankUrl + sessionId + "&phone=" + phone + "&bankId=" + selectedBank.getId() +
                "&cardNumber=" + bankNumber, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                confirmBtn.setClickable(true);
                confirmBtn.setBackgroundResource(R.drawable.btn_shape);
                loadingDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(t);
                    // A reply that lacks em or ec lands in the catch below and shows nothing,
                    // though the button has already been restored.
                    final String em = object.getString("em");
                    int ec = object.getInt("ec");
                    // Only ec 200 and 400 are handled; any other ec leaves the screen open with no
                    // message.
                    if (ec == 200) {
                        setResult(RESULT_OK);
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddCreditCardActivity.this);
                        builder.setTitle("提示");
                        builder.setMessage(em);
                        // Not cancelable, so the screen closes only through the positive button.
                        builder.setCancelable(false);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // haveCardType 2 posts bind_card; any other value posts
                                // label_refresh and sets RESULT_OK again.
                                if (haveCardType == 2) {
                                    EventBus.getDefault().post("bind_card");
                                } else {
                                    // 发消息刷新
                                    EventBus.getDefault().post("label_refresh");
                                    setResult(RESULT_OK);
                                }

                                finish();
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else if (ec == 400) {
                        ToastUtils.showToast(getApplicationContext(), em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // A transport failure shows a network toast and restores the button and loading
                // dialog, as onSuccess does.
                ToastUtils.showToast(AddCreditCardActivity.this, "请检查网络");
                confirmBtn.setClickable(true);
                confirmBtn.setBackgroundResource(R.drawable.btn_shape);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Fetches an optional notice for this screen. LoadingDialog2 is shown in onStart and dismissed
     * in both onFailure and onFinish.
     */
    private void loadTip() {
        HttpUtils.getSigned(this, AppConfig.addCardMsgUrl + sessionId,
                new BaseHttpRequestCallback<String>() {
                    @Override
                    protected void onSuccess(String t) {
                        try {
                            JSONObject object = new JSONObject(t);
                            int ec = object.getInt("ec");
                            if (ec == 200) {
                                JSONObject data = object.getJSONObject("data");
                                String msg = data.getString("msg");
                                // The tip row keeps its layout visibility unless the server
                                // returns a non-empty msg.
                                if (!TextUtils.isEmpty(msg)) {
                                    ll_tip.setVisibility(View.VISIBLE);
                                    tt_tip.setText(msg);
                                }
                            } else if (ec == 400) {
                                ToastUtils.showToast(getApplicationContext(), object.getString("em"));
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
                        LoadingDialog2.show(AddCreditCardActivity.this);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the scan result. The returned char array is reduced to its digits and then
        // grouped by formatCardNumber; for example, chars '6222 0212 3456 7890' become
        // '6222021234567890' and then '6222 0212 3456 7890 '.
        if (requestCode == scanRequestCode && data != null) {
            char[] chars = data.getCharArrayExtra("StringR");
            String cardNo = "";
            // 对扫描结果进行验证并赋值
            for (int i = 0; i < chars.length; i++) {
                if (isDigits(String.valueOf(chars[i]))) {
                    cardNo = cardNo + chars[i];
                }
            }
            cardNo = cardNo.replace(" ", "");
            String cardNumber = formatCardNumber(cardNo);
            // Setting the text fires the TextWatcher, so a scanned number that passes the check
            // looks up its bank straight away.
            et_bankNum.setText(cardNumber);
        }
    }

    /**
     * Called with one character at a time. The pattern matches only strings made solely of 0-9,
     * and it also matches an empty string.
     */
    public boolean isDigits(String strNum) {
        Pattern p = Pattern.compile("[0-9]*");
        Matcher m = p.matcher(strNum);
        return m.matches();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_takeBank:
                // Camera and storage are requested together under cameraPermissionCode, and the
                // outcome comes back through onRequestPermissionsResult. If the user denies,
                // onDenied shows the dialog that PermissionManager.createDialog builds for the
                // request.
                PermissionManager.with(this).requestCode(cameraPermissionCode)
                        .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .listener(new PermissionDeniedListener() {
                            @Override
                            public void onDenied(int requestCode, PermissionRequest permissionRequest) {
                                PermissionManager.createDialog(AddCreditCardActivity.this, permissionRequest)
                                        .show();
                            }
                        }).request();
                break;
            case R.id.top_back:
                finish();
                break;
            case R.id.tv_bankName:
                // With no banks loaded yet, this click only starts loadBankList and returns; the
                // user must tap again once the list arrives.
                if (bankList.size() == 0) {
                    loadBankList();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // items runs parallel to bankList, so the clicked index which selects the same
                // bank in both.
                final String[] items = new String[bankList.size()];
                for (int i = 0; i < bankList.size(); i++) {
                    items[i] = bankList.get(i).getName();
                }
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A bank can be chosen only after a card number has been typed; the chosen
                        // id is also saved under bankId in SpUtils.
                        if (et_bankNum.getText().toString().equals("")) {
                            ToastUtils.showToast(getApplicationContext(), "请先输入银行卡号");
                            return;
                        }
                        selectedBank = bankList.get(which);
                        bankNameTv.setText(items[which]);
                        SpUtils.put(AddCreditCardActivity.this, "bankId",
                                bankList.get(which).getId());
                    }
                });
                builder.create().show();
                break;
            case R.id.btn_confirm:
                // MainUtils.isFastClick filters out rapid repeat taps before submitCard runs.
                if (MainUtils.isFastClick()) {
                    return;
                }
                submitCard();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // sessionId must be read before loadTip and loadBankList, whose URLs end with it, and
        // person must be loaded before initView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addcreditcard);
        personDBManager = MainUtils.getPersonDBManager(this);
        sessionId = SpUtils.getString(this, "session");
        haveCardType = getIntent().getIntExtra("is_have_card", 1); // 无卡：2， 有卡：1，默认1
        person = personDBManager.getPerson();
        initView();
        loadTip();
        loadBankList();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Hands the system result to PermissionManager, passing this activity as its
        // PermissionCallbacks.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Looks up the bank for the typed card number and, on ec 200, replaces selectedBank and the
     * bank label with the returned bean. The space-free number needs at least 6 digits; for
     * example, the text '1234 5' passes the watcher with a trimmed length of 6 but strips to 5
     * digits, so it returns here without a request.
     */
    public void getSecureFlag() {
        String bankId = et_bankNum.getText().toString().replaceAll(" ", "");
        if (bankId.length() < 6) {
            return;
        }
        HttpUtils.getSigned(this,
                AppConfig.authBankInfoUrl + sessionId + "&type=2&card=" + bankId,
                new BaseHttpRequestCallback<String>() {
                    @Override
                    protected void onSuccess(String t) {
                        try {
                            JSONObject object = new JSONObject(t);
                            int ec = object.getInt("ec");
                            String em = object.getString("em");
                            if (ec == 200) {
                                JSONObject dataObj = object.getJSONObject("data");
                                Gson gson = new Gson();
                                selectedBank = gson.fromJson(dataObj.toString(),
                                        BankListBean.class);
                                bankNameTv.setText(selectedBank.getName());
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
     * Appends each element of the data array to bankList as a BankListBean without clearing the
     * list first. It runs from onCreate and again from the bank label click while the list is
     * empty.
     */
    public void loadBankList() {
        HttpUtils.getSigned(this, AppConfig.authBankListUrl + sessionId + "&type=2",
                new BaseHttpRequestCallback<String>() {
                    @Override
                    protected void onSuccess(String t) {
                        try {
                            JSONObject object = new JSONObject(t);
                            int ec = object.getInt("ec");
                            if (ec == 200) {
                                JSONArray dataArray = object.getJSONArray("data");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    Gson gson = new Gson();
                                    BankListBean bankBean = gson.fromJson(dataArray.get(i).toString(),
                                            BankListBean.class);
                                    bankList.add(bankBean);
                                }
                            } else if (ec == 400) {
                                ToastUtils.showToast(getApplicationContext(),
                                        object.getString("em"));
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
     * Inserts a space after each full group of four characters. For example, '6222021234567890123'
     * (19 digits) becomes '6222 0212 3456 7890 123', and a length that is a multiple of four ends
     * with a space.
     */
    private String formatCardNumber(String cardNumber) {
        String str = cardNumber.replaceAll("(.{4})", "$1 ");
        return str;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only cameraPermissionCode leads anywhere: ScanBankActivity starts with extra code 4, and
        // its result returns to onActivityResult under scanRequestCode.
        switch (requestCode) {
            case cameraPermissionCode:
                Intent intent = new Intent(this, ScanBankActivity.class);
                intent.putExtra("code", 4);
                startActivityForResult(intent, scanRequestCode);
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case cameraPermissionCode: {
                ToastUtils.showToast(this, "获取相机权限失败");
                break;
            }
            case storagePermissionCode: {
                ToastUtils.showToast(this, "获取相机权限失败");
                break;
            }
        }
        // After the per-code toast, PermissionManager.settingDialog is shown with request code 110
        // when hasAlwaysDeniedPermission reports true for perms.
        if (PermissionManager.hasAlwaysDeniedPermission(this, perms)) {
            PermissionManager.settingDialog(this, 110).show();
        }
    }
}
