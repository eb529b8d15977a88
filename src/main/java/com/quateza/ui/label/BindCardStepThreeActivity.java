/*
 * Runs the final step of binding a device card: it waits for an NFC tag and checks that the tag
 * reads back as the expected device token. It then writes an nfcTag payload to the tag and reports
 * the write outcome to a server. The payload comes from the launching intent, or from a server
 * query in getSecureFlag when the intent gave none. onCreate reads the intent extras, starts
 * NfcPollTimer and shows a tip dialog, and onResume creates the NfcCardReader that the timer polls
 * about once a second. Once a usable tag is read, processTag, getSecureFlag and reportBindResult
 * share the reader, nfcTag, deviceSn and the write dialog. reportBindResult ends in either a
 * success view or finishing every tracked activity.
 */
package com.quateza.ui.label;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.ehking.sdk.wepay.R;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.dsmobleps.ExitApplication;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import app.emv.net.NfcCardReader;

public class BindCardStepThreeActivity extends BaseBlueActivity {
    private TextView deviceNumberText;
    private ImageView stepOneImage;
    private LinearLayout successLayout;
    /**
     * Starts as an intent extra and may be replaced by the deviceSn in the server response of
     * getSecureFlag, so the mismatch toast and success view show the latest value.
     */
    private String deviceSn;
    /**
     * The value readTag must return for the card to be accepted; it is also sent to both server
     * calls.
     */
    private String deviceToken;
    private NfcAdapter nfcAdapter;
    private AlertDialog nfcWriteDialog, nfcTipDialog;
    /**
     * session comes from shared preferences and is concatenated directly after each base URL;
     * nfcTag is the payload to write, and an empty one makes processTag fetch it from the server.
     */
    private String session, nfcTag;
    private Button confirmButton, nextButton;
    private TextView deviceNumTextView;
    private NfcCardReader nfcManager;
    /**
     * Last readTag result seen by the poll timer.
     */
    private String tagStatus;
    private String shopName, shopCode, provinceCode, cityCode;
    /**
     * Duration and interval are both 1000 ms, so each start fires onFinish once after about a
     * second; onFinish restarts it to get repeated polling.
     */
    private NfcPollTimer pollTimer = new NfcPollTimer(1000L, 1000L);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.quateza.dsmobleps.R.layout.activity_bind_card_step_three);

        // Any of these extras that the intent lacks is null.
        session = SpUtils.getString(this, "session");
        deviceToken = getIntent().getStringExtra("deviceToken");
        deviceSn = getIntent().getStringExtra("deviceSn");
        nfcTag = getIntent().getStringExtra("nfcTag");
        shopName = getIntent().getStringExtra("shop_name");
        shopCode = getIntent().getStringExtra("shop_code");
        provinceCode = getIntent().getStringExtra("province_code");
        cityCode = getIntent().getStringExtra("city_code");

        setTopTitleText(getIntent().getStringExtra("title"));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();

        // Polling starts here, but the reader is only created in onResume, so a null reader is
        // possible and the timer checks for it and restarts.
        pollTimer.start();
        // The tip dialog cannot be cancelled; it goes away only when the timer sees a tag or when
        // the close icon also finishes the activity.
        showNfcTip();
    }

    private void initView() {
        nextButton = findViewById(R.id.next);
        stepOneImage = findViewById(com.quateza.dsmobleps.R.id.iv_step_one);
        deviceNumberText = findViewById(com.quateza.dsmobleps.R.id.tv_number_1);
        deviceNumTextView = findViewById(com.quateza.dsmobleps.R.id.tv_num);
        successLayout = findViewById(com.quateza.dsmobleps.R.id.ll_success);
        confirmButton = findViewById(com.quateza.dsmobleps.R.id.btn_confirm);

        deviceNumberText.setText(deviceSn);

        // Retries reading: the old reader is released before a fresh one is started, then polling
        // and the tip dialog start again.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nfcManager != null) {
                    nfcManager.release();
                }
                nfcManager = new NfcCardReader();
                nfcManager.start(BindCardStepThreeActivity.this);
                pollTimer.start();
                showNfcTip();
            }
        });
    }

    /**
     * Replaces the step UI with the success layout; confirming finishes this activity and every
     * activity tracked by ExitApplication.
     */
    private void showBindSuccess() {
        successLayout.setVisibility(View.VISIBLE);
        deviceNumTextView.setText(deviceSn);
        nextButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
        stepOneImage.setVisibility(View.GONE);
        // The listener is attached only here, so the confirm button acts only after a successful
        // bind.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                ExitApplication.getInstance().finishAll();
            }
        });
    }

    /**
     * Each call builds a new dialog and overwrites nfcTipDialog, so the timer dismisses only the
     * most recently shown one.
     */
    private void showNfcTip() {

        View view = LayoutInflater.from(this).inflate(com.quateza.dsmobleps.R.layout.pop_nfc_tip, null);
        nfcTipDialog = new AlertDialog.Builder(this, com.quateza.dsmobleps.R.style.dialog).create();
        nfcTipDialog.setView(view);
        nfcTipDialog.setCanceledOnTouchOutside(false);
        nfcTipDialog.setCancelable(false);

        ImageView imageView = view.findViewById(com.quateza.dsmobleps.R.id.img_qr);
        ImageView close = view.findViewById(R.id.iv_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nfcTipDialog.dismiss();
                finish();
            }
        });

        // The cast requires the img_qr background in the layout to be an AnimationDrawable; any
        // other drawable throws ClassCastException.
        AnimationDrawable anim = (AnimationDrawable) imageView.getBackground();
        anim.start();

        nfcTipDialog.show();

    }

    /**
     * Shows a non-cancelable progress dialog while writing; it is closed by the error branches or
     * by the callbacks in reportBindResult.
     */
    private void showNfcWriteTip() {
        View view = LayoutInflater.from(this).inflate(com.quateza.dsmobleps.R.layout.pop_nfc_write_tip, null);
        nfcWriteDialog = new AlertDialog.Builder(this, com.quateza.dsmobleps.R.style.dialog).create();
        nfcWriteDialog.setView(view);
        nfcWriteDialog.setCanceledOnTouchOutside(false);
        nfcWriteDialog.setCancelable(false);

        ImageView imageView = view.findViewById(com.quateza.dsmobleps.R.id.img_qr);

        AnimationDrawable anim = (AnimationDrawable) imageView.getBackground();
        anim.start();

        nfcWriteDialog.show();
    }

    /**
     * readTag is called separately for the log, the "105" check and the token comparison. The
     * order is: "105" gives a toast, a token mismatch gives a toast naming deviceSn, otherwise the
     * payload is written directly or fetched first.
     */
    private void processTag() {
        Log.d("mjjj", "mNext ==== onClick: " + nfcManager.readTag());
        if (nfcManager.readTag().equals("105")) {
            ToastUtils.showToast(this, "请检查是否打开NFC,或将手机放到标签上面");
        } else if (!deviceToken.equals(nfcManager.readTag())) {
            ToastUtils.showToast(this, "请使用卡号为" + deviceSn + "的卡");
        } else {
            // Without a payload from the intent, getSecureFlag fetches one and repeats the check
            // and write itself.
            if (TextUtils.isEmpty(nfcTag)) {
                getSecureFlag();
            } else {
                //显示写入中
                showNfcWriteTip();
                // writeTag returns a status string: "104" leads to an NFC-enabled check, "105" to
                // a toast, "100" to a success report, and any other value to a failure report
                // carrying that value.
                String writeResult = nfcManager.writeTag(nfcTag);
                //获取激活结果
                if (writeResult.equals("104")) {
                    //检测nfc是否开启
                    checkNfcEnabled(BindCardStepThreeActivity.this);
                    if (nfcWriteDialog != null && nfcWriteDialog.isShowing()) {
                        nfcWriteDialog.dismiss();
                    }
                } else if (writeResult.equals("105")) {
                    ToastUtils.showToast(this, "请检查是否打开NFC,或将手机放到标签上面");
                    if (nfcWriteDialog != null && nfcWriteDialog.isShowing()) {
                        nfcWriteDialog.dismiss();
                    }
                } else if (writeResult.equals("100")) {
                    // The write dialog stays open here; reportBindResult's onFinish or onFailure
                    // closes it.
                    reportBindResult(true, writeResult);
                } else {
                    reportBindResult(false, writeResult);
                }
            }
        }
    }

    /**
     * Requires a non-empty deviceToken, shopCode and shopName, then queries the server with the
     * token and shop fields concatenated into the URL. The JSON reply holds ec, em and data.nfcTag
     * plus data.deviceSn; ec 200 stores both values and continues to the write, other codes show
     * em.
     */
    public void getSecureFlag() {
        if (TextUtils.isEmpty(deviceToken)) {
            ToastUtils.showToast(this, "没有获取到标签卡信息,请重新贴卡获取");
        } else if (TextUtils.isEmpty(shopCode) || TextUtils.isEmpty(shopName)) {
            ToastUtils.showToast(this, "数据异常，请返回重新操作");
        } else {
            //显示写入中
            showNfcWriteTip();
            HttpUtils.getSigned(this, AppConfig.pospQueryTagUrl + session + "&deviceToken=" + deviceToken
                    + "&province_code=" + provinceCode
                    + "&city_code=" + cityCode
                    + "&shop_name=" + shopName
                    + "&shop_code=" + shopCode, new BaseHttpRequestCallback<String>() {


                @Override
                protected void onSuccess(String s) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(s);
                        int ret = jsonObject.getInt("ec");
                        String msg = jsonObject.getString("em");
                        if (ret == 200) {
                            JSONObject obj = jsonObject.getJSONObject("data");
                            nfcTag = obj.getString("nfcTag");
                            deviceSn = obj.getString("deviceSn");
                            // The tag is read again after the network round trip, so the card
                            // under the phone must still be the one with deviceToken before
                            // anything is written.
                            if (!deviceToken.equals(nfcManager.readTag())) {
                                ToastUtils.showToast(BindCardStepThreeActivity.this, "请使用卡号为" + deviceSn + "的卡");

                                if (nfcWriteDialog != null && nfcWriteDialog.isShowing()) {
                                    nfcWriteDialog.dismiss();
                                }
                            } else {
                                //标签中写入数据
                                String res = nfcManager.writeTag(nfcTag);
                                if (res.equals("105")) {
                                    //请将手机放到标签上面
                                    ToastUtils.showToast(BindCardStepThreeActivity.this, "请将手机放到标签上面");
                                    if (nfcWriteDialog != null && nfcWriteDialog.isShowing()) {
                                        nfcWriteDialog.dismiss();
                                    }
                                } else if (res.equals("104")) {
                                    //检测nfc是否开启
                                    checkNfcEnabled(BindCardStepThreeActivity.this);
                                    if (nfcWriteDialog != null && nfcWriteDialog.isShowing()) {
                                        nfcWriteDialog.dismiss();
                                    }
                                } else {
                                    if (res.equals("100")) {
                                        reportBindResult(true, res);
                                    } else {
                                        reportBindResult(false, res);
                                    }

                                }
                            }
                        } else {
                            ToastUtils.showToast(BindCardStepThreeActivity.this, msg);
                            if (nfcWriteDialog != null && nfcWriteDialog.isShowing()) {
                                nfcWriteDialog.dismiss();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }

                }

                // A network failure closes the write dialog so the user is not left waiting.
                @Override
                public void onFailure(int errorCode, String msg) {
                    super.onFailure(errorCode, msg);
                    if (nfcWriteDialog != null && nfcWriteDialog.isShowing()) {
                        nfcWriteDialog.dismiss();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onStart() {
                    super.onStart();
                }
            });

        }

    }


    private void openNfcSettings(Activity activity) {
        // Opens the system NFC settings screen; returning to this activity runs onResume, which
        // checks NFC again.
        Intent intent = new Intent(android.provider.Settings.ACTION_NFC_SETTINGS);
        activity.startActivity(intent);
    }

    /**
     * 检测nfc是否开启
     *
     * @param activity
     */
    private void checkNfcEnabled(final Activity activity) {
        // No adapter shows a toast and finishes the given activity; an adapter that is off opens
        // the prompt; an enabled adapter does nothing. Runs on every resume and after a "104"
        // write result.
        nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        if (nfcAdapter == null) {
            ToastUtils.showToast(activity, "该手机不支持NFC功能！");
            activity.finish();
        } else if (!nfcAdapter.isEnabled()) {
            showEnableNfcDialog(activity);
        }
    }

    /**
     * NFC开启 dialog
     *
     * @param activity
     */
    private void showEnableNfcDialog(final Activity activity) {
        // The prompt cannot be dismissed without choosing: confirm opens settings, cancel finishes
        // the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("是否跳转到设置页面打开NFC功能");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                openNfcSettings(activity);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                activity.finish();
                dialogInterface.dismiss();
            }
        });
        builder.create();
        builder.setCancelable(false);
        builder.show();
    }


    @Override
    protected void onDestroy() {
        // The reader reference is dropped and the timer cancelled so polling stops with the
        // activity.
        super.onDestroy();
        nfcManager = null;
        if (null != pollTimer) {
            pollTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        // The reader is recreated on every resume, for example after coming back from NFC
        // settings.
        super.onResume();
        checkNfcEnabled(this);
        nfcManager = new NfcCardReader();
        nfcManager.start(this);
    }

    /**
     * 每秒检查一次是否读到标签，读到后处理标签，否则继续等待
     */
    class NfcPollTimer extends CountDownTimer {
        /**
         * onTick is empty because the interval equals the duration; all work happens in onFinish.
         */
        public NfcPollTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            // Runs the check on the UI thread because processTag shows dialogs and toasts.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (nfcManager != null) {
                        tagStatus = nfcManager.readTag();
                        // For example, readTag returning "" or "105" restarts the timer and the
                        // check repeats about a second later; any other value closes the tip,
                        // processes the tag once and stops polling.
                        if (!TextUtils.isEmpty(tagStatus)) {
                            if (!tagStatus.equals("105")) {
                                nfcTipDialog.dismiss();

                                processTag();

                                if (null != pollTimer) {
                                    pollTimer.cancel();
                                }
                            } else {
                                pollTimer.start();
                            }
                        } else {
                            pollTimer.start();
                        }
                    } else {
                        pollTimer.start();
                    }

                }
            });
        }
    }

    /**
     * resCode is "200" on success, otherwise the raw write code; resMsg comes from the code table
     * below. For example, "103" gives isSuccess false, resCode "103" and the over-capacity
     * message. The toast is shown before the server call, and both values go into the URL with
     * deviceToken.
     */
    private void reportBindResult(final boolean isSuccess, String code) {
        String resCode, resMsg;
        resCode = isSuccess ? "200" : code;

        if (code.equals("101")) {
            resMsg = "标签只能读取数据";
        } else if (code.equals("102")) {
            resMsg = "标签不是ndef格式的标签";
        } else if (code.equals("103")) {
            resMsg = "写入标签数据超过标签可写入最大值";
        } else if (code.equals("106")) {
            resMsg = "标签设置只读模式失败";
        } else if (code.equals("100")) {
            resMsg = "绑卡成功";
        } else {
            resMsg = "未知错误";
        }

        if (!isSuccess) {
            ToastUtils.showToast(this, resMsg);
        } else {
            ToastUtils.showToast(this, "绑定成功");
        }

        HttpUtils.getSigned(this, AppConfig.pospActivateTagUrl + session + "&deviceToken=" + deviceToken + "&resCode=" + resCode
                + "&resMsg=" + resMsg, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String s) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(s);
                    int ret = jsonObject.getInt("ec");
                    String msg = jsonObject.getString("em");
                    // A server ec of 200 ends the flow. On success, "label_refresh" is posted on
                    // the default EventBus and the success view is shown. On failure, em is shown,
                    // result -2 is set with deviceSn as bankNum, and all tracked activities
                    // finish.
                    if (ret == 200) {
                        Intent intent = new Intent();
                        intent.putExtra("bankNum", deviceSn);
                        if (isSuccess) {
                            EventBus.getDefault().post("label_refresh");
                            showBindSuccess();
                        } else {
                            ToastUtils.showToast(BindCardStepThreeActivity.this, msg);
                            setResult(-2, intent);
                            ExitApplication.getInstance().finishAll();
                            finish();
                        }

                    } else {
                        ToastUtils.showToast(BindCardStepThreeActivity.this, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                if (nfcWriteDialog != null && nfcWriteDialog.isShowing()) {
                    nfcWriteDialog.dismiss();
                }
            }

            // onFinish closes the write dialog whatever the outcome, so it never stays up after
            // the report.
            @Override
            public void onFinish() {
                super.onFinish();
                if (nfcWriteDialog != null && nfcWriteDialog.isShowing()) {
                    nfcWriteDialog.dismiss();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });


    }

}
