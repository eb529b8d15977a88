/*
 * Shows an official-account page. getSecureFlag fetches a background image, an account name and a
 * QR code URL, and stores the name and URL in fields. Tapping the save text opens a non-cancelable
 * dialog whose two buttons use those fields. tv_cancle downloads the QR image on a new thread
 * through downloadQrCode, which saves it and posts the result back to the UI thread. tv_confrim
 * copies the name to the clipboard and opens the launcher screen of package com.tencent.mm. Until
 * the request succeeds, the name is null and the URL is empty.
 */
package com.quateza.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.BitmapUtils;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class OfficialAccountActivity extends BaseBlueActivity implements View.OnClickListener {

    private String session = "";
    private ImageView backButton;
    private ImageView officialImage;
    private TextView savePicText;
    private TextView titleText;
    private String accountName;
    /**
     * Stays empty until a successful reply; the dialog's download button checks it before starting
     * a thread.
     */
    private String qrCodeUrl = "";

    private void initView() {
        backButton = (ImageView) findViewById(R.id.top_back);
        titleText = (TextView) findViewById(R.id.top_title);
        officialImage = (ImageView) findViewById(R.id.img_official);
        savePicText = (TextView) findViewById(R.id.tv_savePic);
        backButton.setOnClickListener(this);
        savePicText.setOnClickListener(this);
        titleText.setText(getIntent().getStringExtra("title"));
    }

    private void showSaveDialog() {
        LayoutInflater factory = LayoutInflater.from(this);
        View textEntryView = factory.inflate(R.layout.dialog_tip, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        // Not cancelable, so only the two buttons below can close the dialog.
        alertDialog.setCancelable(false);
        alertDialog.setView(textEntryView);
        alertDialog.show();

        TextView confirmText = (TextView) textEntryView.findViewById(R.id.tv_confrim);
        TextView nameText = (TextView) textEntryView.findViewById(com.ehking.sdk.wepay.R.id.tv_tip);
        TextView canceltext = (TextView) textEntryView.findViewById(R.id.tv_cancle);
        canceltext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // With no URL yet, the button just closes the dialog.
                if (!TextUtils.isEmpty(qrCodeUrl)) {
                    // The download runs off the main thread, because Android throws
                    // NetworkOnMainThreadException for network access there.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            downloadQrCode(qrCodeUrl);
                        }
                    }).start();
                }
            }
        });
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // 获得剪贴板管理器
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建一个新的文本clip对象
                ClipData clip = ClipData.newPlainText("name", accountName);
                // 把clip对象放在系统剪切板中
                cmb.setPrimaryClip(clip);
                PackageManager packageManager = getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage("com.tencent.mm");
                // WeChat may not be installed
                if (intent == null) {
                    return;
                }
                // A fresh MAIN/LAUNCHER intent aimed at the same component, with NEW_TASK, starts
                // the app in its own task as the home screen would.
                Intent wechat = new Intent(Intent.ACTION_MAIN);
                wechat.addCategory(Intent.CATEGORY_LAUNCHER);
                wechat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                wechat.setComponent(intent.getComponent());
                startActivity(wechat);
            }
        });
    }

    public void downloadQrCode(String fileUrl) {
        try {
            URL myFileUrl = new URL(fileUrl);
            URLConnection conn = myFileUrl.openConnection();
            // The cast needs an http or https URL; any other scheme throws ClassCastException,
            // which the catch below reports as a failed save.
            int length = ((HttpURLConnection) conn).getContentLength();
            conn.connect();
            InputStream is = conn.getInputStream();
            // the content length is -1 when the server does not send it
            BufferedInputStream bis = length > 0 ? new BufferedInputStream(is, length) : new BufferedInputStream(is);
            // decodeStream returns null for data it cannot decode, and then neither the success
            // nor the failure toast appears.
            Bitmap saveBitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();// 关闭流
            if (saveBitmap != null) {
                final String imagePath = BitmapUtils.saveBitmapToSecondaryDir(saveBitmap);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The media-scanner broadcast asks the system to index the saved file so
                        // gallery apps can see it; the runnable runs on the UI thread because the
                        // toast needs it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imagePath))));
                        ToastUtils.showToast(getApplicationContext(), "保存成功");
                    }
                });
            }
        } catch (Exception e) {
            // Any exception lands here on the worker thread, so the failure toast is posted to the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(getApplicationContext(), "保存失败");
                }
            });

            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.tv_savePic:
                showSaveDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_officialaccount);
        session = SpUtils.getString(this,"session");
        initView();
        // Must follow initView, because the reply callback writes the background image into
        // officialImage.
        getSecureFlag();
    }

    public void getSecureFlag() {
        HttpUtils.getSigned(this, AppConfig.wechatPublicUrl + session, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String response) {
                try {
                    JSONObject ob = new JSONObject(response);
                    int rel = ob.getInt("ec");
                    String em = ob.getString("em");
                    if (rel == 200) {
                        JSONObject jsonobject = ob.getJSONObject("data");
                        String bg_img = jsonobject.getString("bg_img");
                        accountName = jsonobject.getString("name");
                        // Kept for the dialog's download button; the response must contain this
                        // key, or the JSONException skips all three assignments that follow it.
                        qrCodeUrl = jsonobject.getString("wachat_img");
                        // ImageLoader fetches and sets the background image asynchronously.
                        ImageLoader.getInstance().displayImage(bg_img, officialImage);
                    } else {
                        // A non-200 reply shows the server message, and the name and QR URL keep
                        // their earlier values.
                        ToastUtils.showToast(getApplicationContext(), em);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
        });
    }
}
