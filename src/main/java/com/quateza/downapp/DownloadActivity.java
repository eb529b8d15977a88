/*
 * Downloads an update APK from a URL passed in the launching Intent, shows its change notes in a
 * list, and then hands the file to the system package installer. A tap on the update button first
 * asks for storage permission. The PermissionCallbacks result then reads the `state` field to
 * choose between starting a download, retrying one, or installing a finished file. The download
 * callbacks move `state` through 0 to 3 and update the buttons and the progress bar to match. When
 * `force` is set, the close button and back navigation are withheld so the screen cannot be left.
 */
package com.quateza.downapp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.FileDownloadCallback;

import com.quateza.adapter.StringListAdapter;
import com.quateza.baseui.BaseWhiteActivity;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.permission.PermissionCallbacks;
import com.quateza.permission.PermissionDeniedListener;
import com.quateza.permission.PermissionManager;
import com.quateza.permission.PermissionRequest;
import com.quateza.utils.AppConfig;
import com.quateza.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Update screen that shows a list of description lines, a title text, an update button, an
 * optional close button and a progress bar.
 */
public class DownloadActivity extends BaseWhiteActivity implements View.OnClickListener, PermissionCallbacks {
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_DOWNLOAD_DESCRIPTION = "extra_download_description";
    public static final String EXTRA_DOWNLOAD_APP_NAME = "extra_download_app_name";
    public static final String EXTRA_FORCE = "extra_force";
    /**
     * Replaced in onCreate by the Intent's list, which is null when the launcher set no
     * descriptions.
     */
    private List<String> descriptions = new ArrayList<>();
    /**
     * Fixed download target under AppConfig.appDir. The download, the install URI and the retry
     * path all point at this same file.
     */
    private File apkFile = new File(AppConfig.appDir + "兜刷_app.apk");
    private String title;
    private String downloadUrl;
    /**
     * When true, the close button stays hidden in every state and onBackPressed never calls super.
     */
    private boolean force;

    /**
     * Request codes tag each PermissionManager request, so that onPermissionGranted and
     * onPermissionDenied can tell the storage request from the install request.
     */
    private static final int REQUEST_CODE_STORAGE = 111;

    private static final int REQUEST_CODE_INSTALL = 112;

    private ListView listView;
    private Button updateButton;
    private TextView versionText;
    private ImageView closeButton;
    private ProgressBar progressBar;

    @Override
    public void onBackPressed() {
        // Back closes the screen only when the update is optional and no download is running. For
        // example, force=false with state=3 closes it, while state=1 does nothing.
        if (!force && state != 1) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.btn_update:
                // Only the permission request is sent here. The real action (download, retry or
                // install) is chosen in onPermissionGranted once storage access is confirmed.
                PermissionManager.with(this)
                        .requestCode(REQUEST_CODE_STORAGE)
                        .permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                        .rationale(new PermissionDeniedListener() {
                            @Override
                            public void showRationale(int requestCode, PermissionRequest request) {
                                PermissionManager.rationaleDialog(DownloadActivity.this, request).show();
                            }
                        })
                        .send();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updater);
        Intent intent = getIntent();
        downloadUrl = intent.getStringExtra(EXTRA_URL);
        // Passed straight to StringListAdapter below, so a missing extra reaches the adapter as
        // null.
        descriptions = intent.getStringArrayListExtra(EXTRA_DOWNLOAD_DESCRIPTION);
        title = intent.getStringExtra(EXTRA_TITLE);
        force = intent.getBooleanExtra(EXTRA_FORCE, false);
        setTitle("");
        listView = (ListView) findViewById(R.id.lv_listview);
        updateButton = (Button) findViewById(R.id.btn_update);
        versionText = (TextView) findViewById(R.id.tv_version);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        progressBar = findViewById(R.id.pb_progress);
        // Under force the close button is removed before any state change. The later `!force`
        // checks in updateState keep it removed.
        closeButton.setVisibility(force ? View.GONE : View.VISIBLE);
        closeButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        versionText.setText(title);

        StringListAdapter stringListAdapter = new StringListAdapter(descriptions, this, 0x08);
        listView.setAdapter(stringListAdapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key presses are consumed here by returning true, so they are not passed to
        // super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 转发结果
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {

        switch (requestCode) {
            case REQUEST_CODE_STORAGE:
                ToastUtils.showToast(this, "获取存储权限失败");
                break;
            case REQUEST_CODE_INSTALL:
                // A denied install permission sends the user to the unknown-sources settings
                // screen, where they can allow installs by hand.
                startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES));
                break;
        }
        // 某些权限被拒绝,并且勾选了“不再提醒”，需要去系统设置页面
        if (PermissionManager.hasAlwaysDeniedPermission(this, perms)) {
            PermissionManager.settingDialog(this, 113).show();
        }
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {

        switch (requestCode) {
            case REQUEST_CODE_STORAGE:

                // State 0 (never started) and 3 (failed) both start a download. State 2 installs
                // the existing file. State 1 has no case, so a tap during a download starts no
                // second one.
                switch (state) {
                    case 3:
                    case 0:
                        downloadApk(downloadUrl);
                        break;
                    case 2:
                        // From API 24 the installer gets a content URI from FileProvider under the
                        // authority package name + ".provider". Older versions get a plain file
                        // URI.
                        installWithPermissionCheck(Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(this, getPackageName() + ".provider", apkFile) : Uri.fromFile(apkFile));
                        break;
                }
                break;
            // Reached after the user grants REQUEST_INSTALL_PACKAGES, so the file is installed
            // without checking again.
            case REQUEST_CODE_INSTALL:
                Uri uri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(this, getPackageName() + ".provider", apkFile) : Uri.fromFile(apkFile);
                installApk(uri);
                break;
        }

    }

    /**
     * On API 26+ the app needs permission to install packages. If canRequestPackageInstalls is
     * false, a permission request is sent and installApk runs later from onPermissionGranted.
     * Below 26 it installs directly.
     */
    private void installWithPermissionCheck(Uri uri) {
        if ((Build.VERSION.SDK_INT >= 26)) {
            if (getPackageManager().canRequestPackageInstalls()) {
                installApk(uri);
            } else {
                PermissionManager.with(this)
                        .requestCode(REQUEST_CODE_INSTALL)
                        .permission(new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES})
                        .rationale(new PermissionDeniedListener() {
                            @Override
                            public void showRationale(int requestCode, PermissionRequest request) {
                                PermissionManager.rationaleDialog(DownloadActivity.this, request).show();
                            }
                        })
                        .send();
            }

        } else {
            installApk(uri);
        }
    }

    /**
     * Static helper that opens the settings page for unknown-source installs for the given
     * context's package. It uses the per-app screen on API 26+ and the general security settings
     * below that. A null context does nothing.
     */
    public static void openUnknownSourcesSettings(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        if (Build.VERSION.SDK_INT >= 26) {
            //8.0及以上
            intent.setAction(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        } else {
            //8.0以下
            intent.setAction(Settings.ACTION_SECURITY_SETTINGS);
        }
        context.startActivity(intent);
    }

    /**
     * Creates the parent directory when the target file is absent, then streams the URL into
     * apkFile. The callbacks drive updateState: 0 on start, 1 on every progress tick, 2 when done,
     * 3 on failure.
     */
    private void downloadApk(String downloadUrl) {
        if (!apkFile.exists()) {
            apkFile.getParentFile().mkdirs();

        }
        HttpUtils.download(downloadUrl, apkFile, new FileDownloadCallback() {
            @Override
            public void onStart() {
                updateState(0);
            }

            @Override
            public void onProgress(int progress, long networkSpeed) {
                updateState(1);
                // The bar is only shown once progress arrives. onDone and onFailure hide it again.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
            }

            @Override
            public void onDone() {
                // A finished download goes straight to installApk, without the
                // canRequestPackageInstalls check. That check runs only when the button is tapped
                // in state 2.
                updateState(2);
                progressBar.setVisibility(View.GONE);
                Uri uri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(DownloadActivity.this, getPackageName() + ".provider", apkFile) : Uri.fromFile(apkFile);
                installApk(uri);
            }

            @Override
            public void onFailure() {
                updateState(3);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    //state 0=开始下载，1=下载中，2=下载完成，3=下载失败
    private int state = 0;

    /**
     * Stores the new state, which onBackPressed and onPermissionGranted read, then changes the
     * update button's text to match. The close button is hidden only while downloading (1), and
     * only when the update is not forced.
     */
    private void updateState(int state) {
        this.state = state;
        switch (state) {
            case 0:
                updateButton.setText(R.string.app_updater_download_now);
                updateButton.setEnabled(true);
                break;
            case 1:
                updateButton.setText(R.string.app_updater_downloading);
                updateButton.setVisibility(View.VISIBLE);
                if (!force) {
                    closeButton.setVisibility(View.GONE);
                }
                break;
            case 2:
                updateButton.setText(R.string.app_updater_install);
                updateButton.setEnabled(true);
                updateButton.setVisibility(View.VISIBLE);
                if (!force) {
                    closeButton.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                updateButton.setText(R.string.app_updater_retry);
                updateButton.setEnabled(true);
                updateButton.setVisibility(View.VISIBLE);
                if (!force) {
                    closeButton.setVisibility(View.VISIBLE);
                }

                break;
        }
    }


    /**
     * Opens the APK with the package-archive MIME type, so that the system installer handles it.
     */
    private void installApk(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {
            // On API 24+ the read grant lets the installer open the FileProvider content URI.
            // NEW_TASK starts it in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

}
