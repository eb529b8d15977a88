/*
 * Shows the user's linked WeChat profile and app account, and lets them resync the WeChat profile,
 * unbind it, or save an image to the gallery. onCreate reads the stored session and wires the
 * views, then loadAccountInfo fetches the profile. That response also fills syncStatus, syncMsg
 * and wechatCode, which onClick later reads to decide whether sync runs and which image URL to
 * download. Every server call appends the session to a configured URL, goes through
 * HttpUtils.getSigned and treats "ec" 200 as success. Sync can also answer 301, which opens a
 * dialog asking the user to follow an official account and letting them copy its name.
 */
package com.quateza.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.BitmapUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.RoundImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信公众号
 */
public class WechatAccountActivity extends BaseBlueActivity implements View.OnClickListener {
    private ImageView backView;
    private TextView titleView;
    private LinearLayout rightLayout;
    private RoundImageView wechatAvatar;
    private RoundImageView jiujiuAvatar;
    private TextView nickNameView;
    private TextView accountView;
    private Button unbindButton;
    private ImageView officialImage;
    private TextView savePicView;
    /**
     * Read once in onCreate from the "session" preference and appended unencoded after each
     * endpoint base URL.
     */
    private String session;
    //    显示配置
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false).cacheOnDisc(false) //是否缓存到内存或者外存
            .showImageOnLoading(R.drawable.zhanwei_avater_new)//下载之前显示的图片
            .showImageOnFail(R.drawable.zhanwei_avater_new)//下载错误的图片
            .bitmapConfig(Bitmap.Config.RGB_565)   //图片的编码格式
            .considerExifParams(true) //是否考虑jpeg图像EXIF参数（旋转，翻转）
            .resetViewBeforeLoading(true)//设置图片在下载前是否重置，复位
            .build();

    /**
     * Must run after setContentView, because every findViewById here looks in that layout; a
     * missing "title" extra leaves the title text null.
     */
    private void initView() {
        backView = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        rightLayout = (LinearLayout) findViewById(R.id.top_right);

        wechatAvatar = (RoundImageView) findViewById(R.id.img_wechat);
        jiujiuAvatar = (RoundImageView) findViewById(R.id.img_jiujiu);
        nickNameView = (TextView) findViewById(R.id.tv_nickName);
        accountView = (TextView) findViewById(R.id.tv_account);
        unbindButton = (Button) findViewById(R.id.btn_nobind);
        officialImage = (ImageView) findViewById(R.id.img_official);
        savePicView = (TextView) findViewById(R.id.tv_savePic);
        savePicView.setOnClickListener(this);

        titleView.setText(getIntent().getStringExtra("title"));
        backView.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        unbindButton.setOnClickListener(this);
    }

    /**
     * 解绑微信
     */
    private void getSecureFlag() {
        // On ec 200 it returns RESULT_OK so the caller can refresh, then finishes; the server
        // message em is toasted in every parsed case, success included.
        String url = AppConfig.wchatUnbindUrl + session;
        HttpUtils.getSigned(WechatAccountActivity.this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    // getInt and getString throw JSONException when "ec" or "em" is absent; the
                    // catch below only prints it, so the user sees no toast.
                    int tag = object.getInt("ec");
                    String em = object.getString("em");
                    if (tag == 200) {
                        setResult(RESULT_OK);
                        finish();
                    }
                    ToastUtils.showToast(getApplicationContext(), em);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Failures go only to the base callback; nothing on this screen changes.
                super.onFailure(errorCode, msg);
            }
        });
    }

    //    微信和就就账号信息
    private void loadAccountInfo() {
        // Besides filling the views, this sets syncStatus, syncMsg and wechatCode; until the
        // response arrives their defaults (0, "", "") make the sync button toast an empty message
        // and the save link do nothing.
        String url = AppConfig.userWchatGetNickUrl + session;
        HttpUtils.getSigned(WechatAccountActivity.this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    int tag = object.getInt("ec");
                    String em = object.getString("em");
                    if (tag == 200) {
                        JSONObject data = object.getJSONObject("data");
                        // All five keys are read before any view is touched, so if one is missing
                        // (say "phone"), the JSONException skips every update, including the sync
                        // state.
                        String nick = data.getString("nick");
                        String img = data.getString("img");
                        String phone = data.getString("phone");
                        syncStatus = data.getInt("syncStatus");
                        syncMsg = data.getString("syncMsg");
                        // An empty nick, img or phone leaves the layout's existing text or
                        // placeholder in place.
                        if (!TextUtils.isEmpty(nick)) {
                            nickNameView.setText(nick);
                        }
                        if (!TextUtils.isEmpty(img)) {
                            ImageLoader.getInstance().displayImage(img, wechatAvatar, displayOptions);
                        }
                        if (!TextUtils.isEmpty(phone)) {
                            accountView.setText(phone);
                        }
                        // These two are read after nick, avatar and phone are applied, so a
                        // missing "yindao" still shows the profile but leaves wechatCode at its
                        // old value.
                        String yindaoImg = data.getString("yindao");
                        wechatCode = data.getString("wechat_code");
                        // Uses the loader's default options, not displayOptions, so no placeholder
                        // is shown while this image loads.
                        ImageLoader.getInstance().displayImage(yindaoImg, officialImage);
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

    //    同步微信信息
    private void syncWechatAccount() {
        // On 200 it shows nick and headUrl from this response at once and also refetches full
        // account info, whose later response overwrites the same views.
        String url = AppConfig.synchronizeWechatUrl + session;
        HttpUtils.getSigned(WechatAccountActivity.this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    int tag = object.getInt("ec");
                    String em = object.getString("em");
                    if (tag == 200) {
                        // The refetch is sent before "data" is parsed, so it still happens if
                        // parsing below throws.
                        loadAccountInfo();
                        JSONObject data = object.getJSONObject("data");
                        String nick = data.getString("nick");
                        String headUrl = data.getString("headUrl");
                        if (!TextUtils.isEmpty(nick)) {
                            nickNameView.setText(nick);
                        }
                        if (!TextUtils.isEmpty(headUrl)) {
                            ImageLoader.getInstance().displayImage(headUrl, wechatAvatar, displayOptions);
                        }
                        ToastUtils.showToast(getApplicationContext(), em);
                    } else if (tag == 301) {
                        // For 301 the data object is expected to carry qrcodeUrl, wechatName and
                        // title for the follow dialog.
                        JSONObject data = object.getJSONObject("data");
                        showGzhDialog(em, data);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nobind:
                // Unbinding only runs from the positive button; the negative button just dismisses
                // the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(WechatAccountActivity.this);
                builder.setMessage("确定解除微信绑定关系吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getSecureFlag();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            case R.id.top_back:
                finish();
                break;
            case R.id.top_right:
                // Only syncStatus 1 from the last account load allows a sync; any other value
                // shows the server's syncMsg instead.
                if (syncStatus == 1) {
                    syncWechatAccount();
                } else {
                    ToastUtils.showToast(getApplicationContext(), syncMsg);
                }
                break;
            case R.id.tv_savePic:
                // An empty wechatCode skips silently; otherwise the download runs on a new thread
                // because Android forbids network I/O on the main thread.
                if (!TextUtils.isEmpty(wechatCode)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            saveQrCode(wechatCode);
                        }
                    }).start();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechataccount);
        // Read before initView and loadAccountInfo, since the first request URL is built from it.
        session = SpUtils.getString(WechatAccountActivity.this, "session");
        initView();
        loadAccountInfo();
    }

    /**
     * Defaults that hold until loadAccountInfo succeeds.
     */
    private String syncMsg = "";
    private int syncStatus = 0;
    private String wechatCode = "";

    /**
     * 保存二维码
     */
    public void saveQrCode(String urlString) {
        // Blocks on network I/O, so it must be called off the main thread; every UI update here
        // goes through runOnUiThread.
        try {
            URL url = new URL(urlString);
            URLConnection urlConnection = url.openConnection();
            // The cast throws ClassCastException for non-HTTP URLs, which the catch turns into the
            // failure toast; getContentLength returns -1 when the length is unknown and already
            // opens the connection, so connect() adds nothing.
            int length = ((HttpURLConnection) urlConnection).getContentLength();
            urlConnection.connect();
            InputStream is = urlConnection.getInputStream();
            // 长度未知时使用默认缓冲区大小
            BufferedInputStream bis = length > 0 ? new BufferedInputStream(is, length) : new BufferedInputStream(is);
            // decodeStream returns null for data it cannot decode; that case ends with neither
            // toast.
            final Bitmap bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
            if (bitmap != null) {
                final String path = BitmapUtils.saveBitmapToSecondaryDir(bitmap);
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The media scan broadcast lets the gallery list the new file without
                        // waiting for a rescan.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                        ToastUtils.showToast(getApplicationContext(), "保存成功");
                    }
                });
            }
        } catch (Exception e) {
            // Any exception (bad URL, I/O error, failed cast) shows "保存失败" on the UI thread.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(getApplicationContext(), "保存失败");
                }
            });
            e.printStackTrace();
        }
    }

    /**
     * 关注公众号弹框
     */
    private void showGzhDialog(String em, JSONObject data) {
        // The dialog is shown before its views are filled. In the try block a missing key stops
        // every later step: if "title" is absent, only the em hint is set and neither name nor QR
        // image appears.
        View view = LayoutInflater.from(WechatAccountActivity.this).inflate(R.layout.pop_gzhqrcode, null);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog).create();
        dialog.setView(view);
        dialog.show();
        ImageView imageQr = (ImageView) view.findViewById(R.id.img_qr);//二维码
        final TextView tvGzh = (TextView) view.findViewById(R.id.tv_gzhTitle);//公众号昵称
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvTishi = (TextView) view.findViewById(R.id.tv_tishi);
        LinearLayout llCopy = (LinearLayout) view.findViewById(R.id.ll_copy);
        String qrcodeUrl = null, wechatName = null, title = null;
        try {
            tvTishi.setText(em);
            qrcodeUrl = data.getString("qrcodeUrl");
            wechatName = data.getString("wechatName");
            title = data.getString("title");

            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
            }
            if (!TextUtils.isEmpty(wechatName)) {
                // Wrapping the name in <u> through Html.fromHtml underlines it.
                tvGzh.setText(Html.fromHtml("<u>" + wechatName + "</u>"));
            }
            if (!TextUtils.isEmpty(qrcodeUrl)) {
                ImageLoader.getInstance().displayImage(qrcodeUrl, imageQr, displayOptions);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        llCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever tvGzh shows as plain text, without the underline, or the
                // layout's default text if wechatName was empty.
                cm.setPrimaryClip(ClipData.newPlainText("Label", tvGzh.getText().toString()));

                ToastUtils.showToast(WechatAccountActivity.this, "微信公众号名称复制成功！");
            }
        });

    }
}
