/*
 * Runs a QR scan screen. onCreate sets the title, registers for surface events and asks for the
 * camera permission. openCamera starts the camera and the decode handler only once the surface
 * exists and the permission is granted. onResume, surfaceCreated and the grant can arrive in any
 * order, so each one calls openCamera, which returns early until all conditions hold. onPause
 * stops the scan session, quits the handler and closes the camera, so a later resume starts over.
 */
package com.quateza.zxing.android;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.Result;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.dsmobleps.R;
import com.quateza.permission.PermissionCallbacks;
import com.quateza.permission.PermissionManager;
import com.quateza.qrcode.decode.EwmActivityHandler;
import com.quateza.utils.ToastUtils;

import java.io.IOException;
import java.util.List;

import app.emv.net.CameraManager;
import app.emv.net.ScanSession;

/**
 * 扫一扫：后置相机连续识别二维码（EwmActivityHandler），识别出的文字以 RESULT_OK 返回，
 * 放在 "codedContent"。标题为 "title"，没有时为“扫一扫”。
 */
public class CaptureActivity extends BaseBlueActivity implements SurfaceHolder.Callback, PermissionCallbacks {

    private static final String CODED_CONTENT_KEY = "codedContent";
    private static final int REQUEST_CAMERA = 126;

    private SurfaceView surfaceView;
    private ScanSession scanSession;
    private EwmActivityHandler activityHandler;
    private boolean hasSurface;
    private boolean cameraGranted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.top_title)).setText(TextUtils.isEmpty(title) ? "扫一扫" : title);
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        surfaceView.getHolder().addCallback(this);
        scanSession = new ScanSession(this);
        // This runs before any CameraManager.get() call made in openCamera or onPause.
        CameraManager.init();
        PermissionManager.with(this).requestCode(REQUEST_CAMERA).permissions(Manifest.permission.CAMERA).request();
    }

    private void openCamera() {
        // A non-null handler means the camera is already running, so repeated triggers never start
        // it twice.
        if (!hasSurface || !cameraGranted || activityHandler != null) {
            return;
        }
        try {
            // When openDriver returns false no handler is made, so a later trigger tries again.
            if (!CameraManager.get().openDriver(getApplicationContext(), surfaceView.getHolder())) {
                return;
            }
        } catch (IOException | RuntimeException e) {
            ToastUtils.showToast(getApplicationContext(), "无法打开相机");
            return;
        }
        activityHandler = new EwmActivityHandler(this);
    }

    /** 一轮识别的结果；一轮内没找到（null）时接着识别 */
    public void onScanResult(Result result) {
        // A null result ends nothing: activityHandler.stop() is called and the screen stays open.
        if (result == null) {
            activityHandler.stop();
            return;
        }
        scanSession.onScanned();
        onCodeScanned(result.getText());
    }

    /**
     * Protected, so a subclass can override how the scanned text is handled instead of returning
     * it as the result.
     */
    protected void onCodeScanned(String text) {
        Intent data = new Intent();
        data.putExtra(CODED_CONTENT_KEY, text);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        scanSession.close();
        if (activityHandler != null) {
            activityHandler.quit();
            activityHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is not closed here; onPause does that, and openCamera waits for the next
        // surfaceCreated.
        hasSurface = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> permissions) {
        cameraGranted = true;
        openCamera();
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> permissions) {
        // A refusal shows a message and closes the screen without setting a result.
        ToastUtils.showToast(getApplicationContext(), "获取相机权限失败");
        finish();
    }
}
