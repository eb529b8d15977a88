/*
 * Base activity for NFC tag screens. It checks that the device has NFC and that it is switched on,
 * and registers foreground dispatch so tags discovered while the screen is visible are delivered
 * to it. It also provides a loading dialog, title and back helpers, a custom toast and conversion
 * of a tag ID to uppercase hex. onResume checks NFC, rebuilds the static pending intent and
 * filters for the current activity, and enables dispatch; onPause disables it. The HTTP task key
 * it supplies is used in onDestroy to remove tasks registered under it.
 */
package com.quateza.ui.label.base;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpTaskHandler;

import com.quateza.dsmobleps.R;
import com.quateza.utils.DensityUtils2;
import com.quateza.utils.ToastUtils;
import com.quateza.views.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;

/**
 * Nfc 基础
 */

public class BaseNfcActivity extends AppCompatActivity implements HttpCycleContext {

    /**
     * Unique per instance via hashCode; it is returned by getHttpTaskKey and used in onDestroy to
     * remove this screen's HTTP tasks.
     */
    protected final String httpTaskKey = "HttpTaskKey_" + hashCode();
    private NfcAdapter nfcAdapter;
    public LoadingDialog loadingDialog = null;
    private LoadingDialog.Builder loadingDialogBuilder = null;
    /**
     * These three are static, so all instances share them. Each onCreate and onResume overwrites
     * them with an intent that targets that activity's class.
     */
    public static PendingIntent pendingIntent;
    public static IntentFilter[] intentFilters;
    public static String[][] techLists;

    private void checkNfc(Activity activity) {
        // Stored in the field so onPause and onResume can skip dispatch calls on a device without
        // an adapter.
        nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        // 检查NFC是否可用
        if (nfcAdapter == null) {
            ToastUtils.showToast(activity, "该手机不支持NFC功能！无法绑定标签卡");
            // Finishing here does not stop onResume from continuing; enableForegroundDispatch is
            // skipped there because nfcAdapter is null.
            activity.finish();
        } else if (!nfcAdapter.isEnabled()) { // 检查是否启用NFC
            // When NFC is present but off, the dialog either opens system settings or finishes the
            // activity. Dispatch is still enabled in onResume, and returning from settings runs
            // onResume again, which rechecks.
            showEnableNfcDialog(activity);
        }
    }

    /**
     * 初始化注册成为前台,只让当前的activity响应nfc事件
     */
    public static void setupForegroundDispatch(Activity activity) {
        // The intent targets the calling activity's own class with FLAG_ACTIVITY_SINGLE_TOP, so a
        // discovered tag is delivered to the running instance through onNewIntent instead of
        // starting a new one.
        Intent intent = new Intent(activity, activity.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Uses request code 0 and no flags; the result is kept in the static field and overwritten
        // on each call.
        pendingIntent = PendingIntent.getActivity(activity, 0, intent, 0);
        IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            // Matching every MIME type makes the NDEF filter accept any NDEF tag.
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            e.printStackTrace();
        }
        // Each inner array is an alternative: a tag matches if it supports MifareClassic, or if it
        // supports NfcA.
        techLists = new String[][]{new String[]{MifareClassic.class.getName()},
                new String[]{NfcA.class.getName()},};
        intentFilters = new IntentFilter[]{filter,};
    }

    public void setLoadingMessage(String loadingMessage) {
        if (loadingDialogBuilder != null) {
            loadingDialogBuilder.setMessage(loadingMessage);
        }
    }

    protected void setTopTitle(String content) {
        // Layouts without a top_title view are skipped instead of throwing.
        if (findViewById(R.id.top_title) == null) return;
        ((TextView) findViewById(R.id.top_title)).setText(content);
    }

    @Override
    public String getHttpTaskKey() {
        return httpTaskKey;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DensityUtils2.setDensity(this);
        // The builder is kept for setLoadingMessage, which does nothing while the builder is null.
        loadingDialogBuilder = new LoadingDialog.Builder(this).setMessage("加载中...").setCancelable(false).setCancelOutside(false);
        loadingDialog = loadingDialogBuilder.create();
        // Called here so the static dispatch fields are set from the first creation; onResume
        // calls it again before enabling dispatch.
        setupForegroundDispatch(this); // 前台捕获Nfc标签
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        nfcAdapter = null;
        HttpTaskHandler.getInstance().removeTask(httpTaskKey);
    }

    @Override
    public void onPause() {
        super.onPause();
        //umeng
        MobclickAgent.onPause(this);
        // Dispatch is disabled as the activity leaves the foreground; the null check covers
        // devices without NFC.
        if (nfcAdapter != null)
            nfcAdapter.disableForegroundDispatch(this); // 停止前台调度
    }

    @Override
    public void onResume() {
        super.onResume();
        //umeng
        MobclickAgent.onResume(this);
        checkNfc(this);
        // Rebuilt on every resume because the static fields may have been overwritten by another
        // subclass instance; this points them back at the current activity before enabling
        // dispatch.
        setupForegroundDispatch(this);
        if (nfcAdapter != null)
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists);
    }

    public void showToast(final String msg) {
        // Posted to the UI thread so it can be called from background callbacks; the toast uses
        // the custom whty_traffic_toast layout.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = LayoutInflater.from(BaseNfcActivity.this);
                View view = inflater.inflate(R.layout.whty_traffic_toast, null);
                TextView msgTextView = (TextView) view.findViewById(R.id.whty_traffic_toast_msg);
                msgTextView.setText(msg);
                Toast toast = new Toast(BaseNfcActivity.this);
                toast.setView(view);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    private void showEnableNfcDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("是否跳转到设置页面打开NFC功能");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openNfcSettings(activity);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
                dialog.dismiss();
            }
        });
        builder.create();
        // show() builds and displays the dialog after setCancelable, so the user must pick one of
        // the two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    private void openNfcSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
        activity.startActivity(intent);
    }

    protected void setTopTitleRes(int resid) {
        if (findViewById(R.id.top_title) == null) return;
        ((TextView) findViewById(R.id.top_title)).setText(getResources().getString(resid));
    }

    protected void setBackClickListener(View.OnClickListener listener) {
        if (findViewById(R.id.top_back) == null) return;
        findViewById(R.id.top_back).setOnClickListener(listener);
    }

    /**
     * 解析Tag ID
     */
    public static String getTagIdFromIntent(Intent intent)
            throws UnsupportedEncodingException {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // Returns an empty string when the intent has no tag or the tag ID is null or empty.
        if (tag == null || tag.getId() == null || tag.getId().length <= 0) {
            return "";
        }
        Tag taginfo = (Tag) tag;
        String tagID = bytesToHex(taginfo.getId());
        return tagID;
    }

    /**
     * Converts each byte to two uppercase hex digits, high nibble first; for example, bytes 0x04
     * and 0xA1 give 04A1. An empty array gives an empty string.
     */
    private static String bytesToHex(byte[] src) {
        String stringHex16 = "";
        String[] temp = {"0", "1", "2", "3", "4", "5", "6", "7",
                "8", "9", "A", "B", "C", "D", "E", "F"};
        byte buf[] = src;
        //byte转换为16进制字符串
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF turns a negative byte such as -95 into 161 (0xA1) before the
            // nibbles are split: 161 >> 4 is 10 (A) and 161 & 0xF is 1.
            int out_s = buf[i] & 0x000000FF;
            int out_g = (out_s >> 4) & 0x0000000F;
            int out_d = out_s & 0x0000000F;
            stringHex16 += temp[out_g];
            stringHex16 += temp[out_d];
        }
        return stringHex16;
    }
}
