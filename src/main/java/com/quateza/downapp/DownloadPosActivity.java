/*
 * Single-file update prompt: downloads an APK named by an Intent extra into AppConfig.appDir and
 * launches the system installer. The ok button asks for storage permission, and
 * onPermissionGranted uses `state` to download, retry or install. The download callbacks set
 * `state` from 0 to 3 and update the buttons. Under `force` the cancel button stays hidden and
 * back does not close the screen. installApk also finishes the activity, so a successful download
 * ends this screen.
 */
package com.quateza.downapp;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import cn.finalteam.okhttpfinal.FileDownloadCallback;

import com.quateza.baseui.BaseBlueActivity;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.permission.PermissionCallbacks;
import com.quateza.permission.PermissionDeniedListener;
import com.quateza.permission.PermissionManager;
import com.quateza.permission.PermissionRequest;
import com.quateza.utils.AppConfig;
import com.quateza.utils.ToastUtils;

import java.io.File;
import java.util.List;

/**
 * Update prompt with ok, cancel and market buttons and a progress bar.
 */
public class DownloadPosActivity extends BaseBlueActivity implements View.OnClickListener, PermissionCallbacks {
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_DOWNLOAD_APP_NAME = "extra_download_app_name";
    public static final String EXTRA_DOWNLOAD_DESCRIPTION = "extra_download_description";
    public static final String EXTRA_FORCE = "extra_force";
    private String appName;
    /**
     * Read from the Intent in onCreate but not shown by this class.
     */
    private String description;
    private String url;
    private boolean force;
    /**
     * This initializer runs before appName is read. onCreate builds the path again from the extra,
     * and every download and install uses that later value.
     */
    private File apkFile = new File(AppConfig.appDir + appName);

    private static final int REQUEST_CODE_STORAGE = 111;

    private static final int REQUEST_CODE_INSTALL = 112;
    private Button okButton;
    private Button cancelButton;
    private Button marketButton;

    private ProgressBar progressBar;

    @Override
    public void onBackPressed() {
        // Back closes the screen only when the update is optional and state is not 1
        // (downloading).
        if (!force && state != 1) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.market:
                // The market button finishes the screen and then ends the whole process with
                // System.exit(0).
                finish();
                System.exit(0);
                break;
            case R.id.ok:
                // Only the storage request is sent here. The granted callback decides what happens
                // based on the current state.
                PermissionManager.with(this)
                        .requestCode(REQUEST_CODE_STORAGE)
                        .permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                        .rationale(new PermissionDeniedListener() {
                            @Override
                            public void showRationale(int requestCode, PermissionRequest request) {
                                PermissionManager.rationaleDialog(DownloadPosActivity.this, request).show();
                            }
                        })
                        .send();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updater_new);
        Intent intent = getIntent();
        appName = intent.getStringExtra(EXTRA_DOWNLOAD_APP_NAME);
        // Rebuilds apkFile now that the app name is known. The target file is AppConfig.appDir
        // followed directly by that name.
        apkFile = new File(AppConfig.appDir + appName);
        description = intent.getStringExtra(EXTRA_DOWNLOAD_DESCRIPTION);
        url = intent.getStringExtra(EXTRA_URL);
        force = intent.getBooleanExtra(EXTRA_FORCE, false);
        setTitle("");
        progressBar = findViewById(R.id.pb_progress);
        marketButton = (Button) findViewById(R.id.market);
        marketButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.cancel);
        // Under force the cancel button is removed before any state change, so the user cannot
        // skip the update.
        cancelButton.setVisibility(force ? View.GONE : View.VISIBLE);
        cancelButton.setOnClickListener(this);
        okButton = (Button) findViewById(R.id.ok);
        okButton.setOnClickListener(this);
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
                // A denied install permission opens the unknown-sources settings screen.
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
                // States 3 (failed) and 0 (not started) both start a download. State 2 installs
                // the saved file. State 1 has no case, and the ok button is disabled then anyway.
                switch (state) {
                    case 3:
                        downloadApk(url);
                        break;
                    case 0:
                        downloadApk(url);
                        break;
                    case 2:
                        // The authority is package name + ".provider" for API 24+ content URIs.
                        // Older versions use a file URI.
                        installWithPermissionCheck(Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(this, getPackageName() + ".provider", apkFile) : Uri.fromFile(apkFile));
                        break;
                }
                break;
            case REQUEST_CODE_INSTALL:
                Uri uri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(this, getPackageName() + ".provider", apkFile) : Uri.fromFile(apkFile);
                installApk(uri);
                break;
        }

    }

    /**
     * On API 26+ installs proceed only if canRequestPackageInstalls is true. Otherwise a
     * REQUEST_INSTALL_PACKAGES request is sent, and installApk runs from onPermissionGranted.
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
                                PermissionManager.rationaleDialog(DownloadPosActivity.this, request).show();
                            }
                        })
                        .send();
            }

        } else {
            installApk(uri);
        }
    }

    /**
     * Creates the parent directory when the file is absent, then downloads into apkFile. onStart,
     * onProgress, onDone and onFailure map to states 0, 1, 2 and 3.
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
                // The progress value goes straight to the bar, with no visibility change here.
                progressBar.setProgress(progress);
            }

            @Override
            public void onDone() {
                updateState(2);
                // The finished file is opened at once through installApk, which skips the
                // install-permission check.
                Uri uri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(DownloadPosActivity.this, getPackageName() + ".provider", apkFile) : Uri.fromFile(apkFile);
                installApk(uri);
            }

            @Override
            public void onFailure() {
                updateState(3);
            }
        });
    }

    //state 0=开始下载，1=下载中，2=下载完成，3=下载失败
    private int state = 0;

    /**
     * Saves the state for onBackPressed and onPermissionGranted, then updates the buttons. During
     * a download (1) the ok button is disabled and cancel is hidden. State 2 only restores cancel,
     * because installApk finishes the screen right after.
     */
    private void updateState(int state) {
        this.state = state;
        switch (state) {
            case 0:
                okButton.setText(R.string.app_updater_download_now);
                okButton.setEnabled(true);
                break;
            case 1:
                okButton.setText(R.string.app_updater_downloading);
                okButton.setEnabled(false);
                if (!force) {
                    cancelButton.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (!force) {
                    cancelButton.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                okButton.setText(R.string.app_updater_retry);
                okButton.setEnabled(true);
                if (!force) {
                    cancelButton.setVisibility(View.VISIBLE);
                }
                break;
        }
    }


    private void installApk(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {
            // On API 24+ the read grant is needed for the installer to open the FileProvider
            // content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
        // Finishing after the installer starts closes this prompt, so the user does not come back
        // to it once installation begins.
        finish();
    }

}
