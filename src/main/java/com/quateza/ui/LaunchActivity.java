/*
 * Runs the splash screen. onCreate starts two requests side by side: one for ad images and flags,
 * one for the privacy-policy text. If the policy id differs from the stored one, a dialog must be
 * accepted before permissions are requested; otherwise permissions are requested at once,
 * including after any error. Whether permissions are granted or denied, SplashTimer then starts,
 * and two seconds later it opens AdvertActivity or MainActivity. The choice depends on the ad
 * fields, which the ad callback and the timer share; if the ad response lands after the timer
 * fires, the defaults decide.
 */
package com.quateza.ui;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.quateza.baseui.BaseWhiteActivity;
import com.quateza.bean.AdvertBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.permission.PermissionCallbacks;
import com.quateza.permission.PermissionDeniedListener;
import com.quateza.permission.PermissionManager;
import com.quateza.permission.PermissionRequest;
import com.quateza.utils.AppConfig;
import com.quateza.utils.Md5Utils;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends BaseWhiteActivity  implements PermissionCallbacks{
    /**
     * PERMISSION_REQUEST_CODE tags the runtime request and is checked in both permission
     * callbacks; onActivityResult repeats the request only for results returned with
     * SETTINGS_REQUEST_CODE.
     */
    private static final int PERMISSION_REQUEST_CODE = 122;
    private static final int SETTINGS_REQUEST_CODE = 123;

    /************************************广告*******************************************/
    private SplashTimer splashTimer;
    /**
     * Set from is_show; the value 1 selects the show-once path in SplashTimer.
     */
    private int showAdFlag = 0; // 标识，判断是否展示广告
    /**
     * Set from is_all_show; the default 2 keeps the timer off the show-every-launch path until a
     * response says 1.
     */
    private int showAllAdFlag = 2; // 全员广告，1-显示
    /**
     * Filled by fetchAdConfig and passed whole to AdvertActivity as the content extra; if it is
     * empty, every path goes to MainActivity.
     */
    private ArrayList<AdvertBean> adverts = new ArrayList<>(); //广告图片集合


    /**
     * 获取广告配置图片
     */
    private void fetchAdConfig() {
        String session = SpUtils.getValue(this, "session");
        // Signing is done by hand here. The millisecond timestamp is appended first, then
        // Md5Utils.generateSign is computed over the whole URL including it. sign_str goes last
        // because it is not part of the signed text.
        String url = AppConfig.indexBootImageNewUrl + session;
        String timeUrl = url + "&time_stamp=" + System.currentTimeMillis();
        String sign = Md5Utils.generateSign(timeUrl);
        timeUrl = timeUrl + "&sign_str=" + sign;
        HttpUtils.get(getApplicationContext(), timeUrl, null, 8000L, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject object = new JSONObject(t);
                    int ec = object.getInt("ec");
                    if (ec == 200) {
                        JSONObject data = object.getJSONObject("data");
                        // is_show is stored before yd_img is parsed. A missing later key throws,
                        // which leaves showAllAdFlag at its default and the status colour unsaved.
                        showAdFlag = data.getInt("is_show");

                        JSONArray ydImg = data.getJSONArray("yd_img");
                        for (int i = 0; i < ydImg.length(); i++) {
                            AdvertBean item = new Gson().fromJson(ydImg.get(i).toString(), AdvertBean.class);
                            adverts.add(item);
                        }

                        showAllAdFlag = data.getInt("is_all_show");
                        String color = data.getString("color");
                        // The colour string is only stored under statusColor; later screens can
                        // read it from there.
                        SpUtils.putString(getApplicationContext(), "statusColor", color);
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

    public static final String LOG_TAG = "TestApplication";

    /**
     * 检查权限函数
     */
    private void checkPermissions(){
        // Requests five permissions under PERMISSION_REQUEST_CODE. The answer comes back through
        // onRequestPermissionsResult, which hands it to PermissionManager with this activity as
        // the callbacks. The denied listener shows the dialog built by
        // PermissionManager.createDialog.
        PermissionManager.with(this)
                .requestCode(PERMISSION_REQUEST_CODE)
                .permissions(Manifest.permission.CAMERA,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION,//定位
                        Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                        //写入sd卡
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                .listener(new PermissionDeniedListener() {
                    @Override
                    public void onPermissionDenied(int requestCode, PermissionRequest request) {
                        PermissionManager.createDialog(LaunchActivity.this, request).show();
                    }
                }).request();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the settings screen the same request is repeated, so the grant state is
        // checked again and the permission callbacks can start the timer.
        if(requestCode == SETTINGS_REQUEST_CODE) {
            PermissionManager.with(this)
                    .requestCode(PERMISSION_REQUEST_CODE)
                    .permissions(Manifest.permission.CAMERA,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                            //写入sd卡
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    .listener(new PermissionDeniedListener() {
                        @Override
                        public void onPermissionDenied(int requestCode, PermissionRequest request) {
                            PermissionManager.createDialog(LaunchActivity.this, request).show();

                        }
                    }).request();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        // If this activity is not the root of its task, it closes at once, before any timer or
        // request is created, and leaves the existing task as it is.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        //更改重复值为1
        String status = SpUtils.getString(getApplicationContext(), "againlogin");
        // againlogin is forced to 1 on each cold launch unless it currently holds 3, which is
        // kept.
        if (!status.equals("3")) {
            SpUtils.putString(getApplicationContext(), "againlogin", "1");
        }

        // 2000 ms in total with 1000 ms ticks. The timer is only built here and is started from
        // the permission callbacks, so the splash never moves on before permissions are resolved.
        splashTimer = new SplashTimer(2000,1000);
        // The ad and privacy requests run at the same time; the ad data only matters if it arrives
        // before the timer finishes.
        fetchAdConfig();
        checkPrivacyPolicy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the system result to PermissionManager, which reports back through
        // onPermissionsGranted or onPermissionsDenied.
        PermissionManager.onRequestPermissionsResult(requestCode,permissions,grantResults,this);
    }

    // 检查用户隐私政策
    public void checkPrivacyPolicy() {
        String session = SpUtils.getValue(getApplicationContext(), "session");
        String url = AppConfig.indexPopupWindowUrl + session;
        HttpUtils.getSigned(getApplicationContext(), url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject object = new JSONObject(t);
                    int ec = object.getInt("ec");
                    String em = object.getString("em");
                    if(ec == 200) {
                        JSONObject data = object.getJSONObject("data");
                        final String privateId = data.getString("id");
                        final String content = data.getString("content");
                        // privateId holds the id of the last accepted policy; any difference from
                        // the server's id means a new policy must be shown before anything else.
                        final String privateFlag = SpUtils.getString(getApplicationContext(), "privateId");  //判断是否是当前版本的隐私政策
                        if(!privateFlag.equals(privateId)) {
                            showPrivacyDialog(privateId, content);
                        } else {
                            // 检查权限
                            checkPermissions();
                        }
                    } else {
                        // 检查权限
                        checkPermissions();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // 检查权限
                        checkPermissions();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // 检查权限
                checkPermissions();
                // A network failure also shows the not_net message after permissions are
                // requested.
                ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.not_net));
            }
        });
    }

    //同意授予权限
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

        if (requestCode == PERMISSION_REQUEST_CODE) {
            // The timer starts only for this request code, which is what drives the move to the
            // next screen.
            splashTimer.start();
        }
    }
    //不同意授予权限
    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // A denial also starts the timer, so the app continues with fewer permissions and
            // tells the user to change them by hand.
            splashTimer.start();
            ToastUtils.showToast(getApplicationContext(), "我们需要的权限被您禁止，请手动设置");
        }
    }



    /**
     * The timer only acts in onFinish, where it picks exactly one next screen, starts it and
     * finishes the splash.
     */
    class SplashTimer extends CountDownTimer {

        public SplashTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            splashTimer.cancel();
            // With is_all_show 1, ads show on every launch whenever any image came back, with code
            // 1 and without touching launch_id.
            if(showAllAdFlag == 1) {
                // 展现全员广告
                if(adverts.size() == 0) {
                    Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
                    LaunchActivity.this.startActivity(intent);
                    LaunchActivity.this.finish();
                }else {
                    Intent intent = new Intent(LaunchActivity.this, AdvertActivity.class);
                    intent.putExtra("content", adverts);
                    intent.putExtra("code", 1);
                    LaunchActivity.this.startActivity(intent);
                    LaunchActivity.this.finish();
                }
            } else {
                if(showAdFlag == 1) {
                    // Shows the ad once per is_show value. For example, with is_show 1 on first
                    // launch, launch_id is not "1", so it is set to "1" and the ad opens with code
                    // 2. On the next launch launch_id equals "1", so MainActivity opens directly.
                    if(!SpUtils.getString(LaunchActivity.this, "launch_id").equals(""+showAdFlag) && showAdFlag !=0) {
                        if(adverts.size() == 0) {
                            Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
                            LaunchActivity.this.startActivity(intent);
                            LaunchActivity.this.finish();
                        } else {
                            SpUtils.putString(LaunchActivity.this, "launch_id", ""+showAdFlag);
                            Intent intent = new Intent(LaunchActivity.this, AdvertActivity.class);
                            intent.putExtra("content", adverts);
                            intent.putExtra("code", 2);
                            LaunchActivity.this.startActivity(intent);
                            LaunchActivity.this.finish();
                        }
                    } else {
                        Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
                        LaunchActivity.this.startActivity(intent);
                        LaunchActivity.this.finish();
                    }
                } else {
                    // Any other is_show value, including the default 0, shows the ad on every
                    // launch if images exist and records that value in launch_id. For instance,
                    // is_show 0 stores "0", so a later is_show 1 differs and shows the ad once
                    // more.
                    if(adverts.size() == 0) {
                        Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
                        LaunchActivity.this.startActivity(intent);
                        LaunchActivity.this.finish();
                    } else {
                        SpUtils.putString(LaunchActivity.this, "launch_id", ""+showAdFlag);
                        Intent intent = new Intent(LaunchActivity.this, AdvertActivity.class);
                        intent.putExtra("content", adverts);
                        intent.putExtra("code", 2);
                        LaunchActivity.this.startActivity(intent);
                        LaunchActivity.this.finish();
                    }
                }
            }
        }
    }

    /**
     * Switches between launcher-icon components. Type 2 enables icon_tag and type 1 enables
     * icon_tag_1212, while any other type except 3 disables both and type 3 leaves both as they
     * are. Each state is written only when it differs, and DONT_KILL_APP keeps the process
     * running. Any exception, such as an unknown component name, is printed and ignored.
     */
    private void updateLauncherIcon(int type) {
        try {
            if(type!= 3) {
                PackageManager pm = getPackageManager();
                //修改徽章图标
                ComponentName tag = new ComponentName(getBaseContext(), "com.quateza.ui.icon_tag");
                int iconTag = pm.getComponentEnabledSetting(tag);
                int currentTag = type == 2 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                if (iconTag != currentTag) {
                    pm.setComponentEnabledSetting(tag, currentTag, PackageManager.DONT_KILL_APP);
                }

                // 修改1212图标
                ComponentName tag_1212 = new ComponentName(getBaseContext(), "com.quateza.ui.icon_tag_1212");
                int icon_1212 = pm.getComponentEnabledSetting(tag_1212);
                currentTag = type == 1 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                if (icon_1212 != currentTag) {
                    pm.setComponentEnabledSetting(tag_1212, currentTag, PackageManager.DONT_KILL_APP);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    // 显示隐私政策弹框
    public void showPrivacyDialog(final String privateId,String content) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_private, null);
        final AlertDialog dialog = new AlertDialog.Builder(this,R.style.dialog).create();
        // Not cancelable, so back presses and outside taps cannot close it; only the two buttons
        // leave the dialog.
        dialog.setCancelable(false);
        dialog.setView(view);
        dialog.show();
        TextView ok = (TextView) view.findViewById(R.id.tv_confrim);
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancle);
        WebView tvContent = (WebView) view.findViewById(R.id.tv_content);
        // Download links inside the policy are handed to a browser as a browsable ACTION_VIEW
        // instead of being downloaded by the WebView.
        tvContent.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
        WebSettings settings = tvContent.getSettings();
        // Text is scaled to 90% and laid out in narrow columns to fit the dialog.
        settings.setTextZoom(90);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        tvContent.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//覆写shouldOverrideUrlLoading实现内部显示网页
                // Non-web schemes go to the system, and a failure to start one is only logged. Web
                // links open in WebviewServiceActivity with an empty title. Returning true keeps
                // the dialog's WebView on the policy text.
                if(!url.startsWith("http") && !url.startsWith("https")) {
                    try
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);

                    } catch(Exception e)
                    {
                        android.util.Log.d("Exception", e.toString());
                    }
                } else {
                    Intent intent = new Intent(getApplicationContext(), WebviewServiceActivity.class);
                    intent.putExtra("title", "");
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
                return true;// 返回true
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url;
                // Same routing as the String version; the URL comes from the request object when
                // the API level provides getUrl.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    url = request.getUrl().toString();
                } else {
                    url = request.toString();
                }
                if(!url.startsWith("http") && !url.startsWith("https")) {
                    try
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);

                    } catch(Exception e)
                    {
                        android.util.Log.d("Exception", e.toString());
                    }
                } else {
                    Intent intent = new Intent(getApplicationContext(), WebviewServiceActivity.class);
                    intent.putExtra("title", "");
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
                return true;// 返回true
            }
        });
        // The server's HTML is loaded as inline data, so links in it reach the client above rather
        // than replacing the page.
        tvContent.loadData(content,"text/html; charset=utf-8", "utf-8");

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storing the accepted id makes the next launch skip the dialog while the server
                // id stays the same; only then are permissions requested.
                SpUtils.putString(getApplicationContext(), "privateId", privateId);
                // 检查权限
                checkPermissions();
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining closes the splash without requesting permissions, so the timer never
                // starts and no next screen opens.
                finish();
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The timer is null when onCreate returned early for a non-root task. Cancelling it stops
        // onFinish from starting an activity after this one is destroyed.
        if (splashTimer != null) {
            splashTimer.cancel();
        }
        super.onDestroy();
    }
}
