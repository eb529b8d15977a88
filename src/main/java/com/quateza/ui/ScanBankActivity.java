/*
 * Captures one still image of a bank card from the camera preview. The surface callbacks and
 * onResume/onPause open and close the camera driver, and cameraOpen records whether opening
 * worked. While it is true, the take button asks for exactly one preview frame. onPreviewFrame
 * converts that NV21 frame to JPEG, decodes it, rotates it and stores the result in the static
 * fields before finishing with RESULT_OK.
 */
package com.quateza.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.quateza.baseui.BaseBlueActivity;
import com.quateza.dsmobleps.R;
import com.quateza.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.emv.net.CameraManager;

/**
 * 拍银行卡：后置相机预览，按拍照取当前一帧，转成竖向后放进 capturedBitmap 与 bankBitmap（调用方在
 * onActivityResult 中读取并上传），以 RESULT_OK 返回。卡号识别（结果 "StringR"）属识别库，本程序没有，
 * 所以不带回卡号，卡号由用户填写。
 */
public class ScanBankActivity extends BaseBlueActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /** 拍下的银行卡照片，没拍时为 null */
    public static Bitmap capturedBitmap;
    /**
     * This always holds the same Bitmap as capturedBitmap. Both are reset to null in onCreate, so
     * a cancelled capture leaves no image from an earlier one.
     */
    public static Bitmap bankBitmap;

    /**
     * Non-null only between surfaceCreated and surfaceDestroyed. onResume checks it to decide
     * whether the camera can be opened yet.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Guards the take button, so a frame is never requested from a camera that failed to open or
     * was closed in onPause.
     */
    private boolean cameraOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_capture);
        ((TextView) findViewById(R.id.tv_hint)).setText("请将银行卡正面置于画面中央");
        capturedBitmap = null;
        bankBitmap = null;
        // Runs before any CameraManager.get() call in this class, including those from the surface
        // and lifecycle callbacks.
        CameraManager.init();
        ((SurfaceView) findViewById(R.id.surface_view)).getHolder().addCallback(this);
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraOpen) {
                    CameraManager.get().requestPreviewFrame(ScanBankActivity.this);
                }
            }
        });
    }

    private void openCamera() {
        try {
            // The boolean from openDriver sets the flag. An IOException or RuntimeException counts
            // the same as false, so the toast below appears in every failure case.
            cameraOpen = CameraManager.get().openDriver(getApplicationContext(), surfaceHolder);
        } catch (IOException | RuntimeException e) {
            cameraOpen = false;
        }
        if (!cameraOpen) {
            ToastUtils.showToast(getApplicationContext(), "无法打开相机");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a surface, opening waits for surfaceCreated; this branch only handles resumes
        // where the holder already exists.
        if (surfaceHolder != null) {
            openCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared before the driver closes, so a tap arriving during the pause cannot request a
        // frame.
        cameraOpen = false;
        CameraManager.get().closeDriver();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The preview bytes are read as NV21 at the camera's current preview size, so that size
        // must match the buffer being delivered.
        YuvImage image = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The whole frame is compressed at quality 100. For example, a 1280x720 preview gives a
        // 1280x720 JPEG, which is then decoded back into a Bitmap.
        image.compressToJpeg(new Rect(0, 0, size.width, size.height), 100, jpeg);
        Bitmap frame = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        // 后置相机的画面横向，转 90 度为竖屏所见
        Matrix matrix = new Matrix();
        matrix.setRotate(90);
        // The 90-degree matrix swaps the sides, so a 1280x720 frame becomes a 720x1280 bitmap;
        // filtering is on for the resampling.
        capturedBitmap = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
        bankBitmap = capturedBitmap;
        // No data Intent is returned. The caller has to read the static bitmap fields instead.
        setResult(RESULT_OK);
        finish();
    }
}
