/*
 * Shows the front camera preview. On the take button it grabs the next preview frame, turns it
 * from NV21 into a JPEG and then into a bitmap, rotates it upright and saves it. It then finishes
 * with RESULT_OK and the saved path under bestimage_path. openCamera is tried from surfaceCreated
 * and, once a surface exists, from onResume. The camera is released in both onPause and
 * surfaceDestroyed. Because openCamera returns early when a camera is already held, the two paths
 * never open a second camera.
 */
package com.quateza.bd_facesdk;

import android.content.Intent;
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
import com.quateza.utils.BitmapUtils;
import com.quateza.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 人脸采集（刷脸支付）：前置相机预览，按拍照取当前一帧转正存为图片，以 RESULT_OK 返回其路径
 * "bestimage_path"，调用方上传比对。人脸质量与活体的判断属人脸 SDK，本程序中为替身
 * （FaceSDKManager），这里只做采集。
 */
public class FaceDetectExpActivity extends BaseBlueActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    protected TextView hintText;
    private SurfaceHolder surfaceHolder;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_capture);
        hintText = (TextView) findViewById(R.id.tv_hint);
        hintText.setText("请正对屏幕，将脸移入画面中央");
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
                // The one-shot callback fires only for the next preview frame, so one tap yields
                // one onPreviewFrame; with no camera open the tap does nothing.
                if (camera != null) {
                    camera.setOneShotPreviewCallback(FaceDetectExpActivity.this);
                }
            }
        });
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Falls back to camera 0 when no front camera is found; when there are several front
            // cameras, the last one wins.
            int cameraId = 0;
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                }
            }
            camera = Camera.open(cameraId);
            // This rotates only the on-screen preview; the frame bytes stay in sensor orientation,
            // which is why onPreviewFrame rotates the bitmap.
            camera.setDisplayOrientation(90);
            // setPreviewDisplay can throw IOException and Camera.open throws RuntimeException;
            // both land in the catch below.
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // Releases a partly opened camera, so a later openCamera can try again.
            releaseCamera();
            ToastUtils.showToast(getApplicationContext(), "无法打开相机");
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Cleared so that openCamera's early-return check lets a later call open the camera
            // again.
            camera = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the surface may not exist yet; surfaceCreated opens the camera when
        // it does.
        if (surfaceHolder != null) {
            openCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Released on pause so that other apps can use the camera while this screen is hidden.
        releaseCamera();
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
        // Cleared so that onResume does not open the camera onto a destroyed surface.
        surfaceHolder = null;
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The camera parameter is the one that produced the frame; it shadows the field.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Null strides mean the NV21 rows are tightly packed at the preview width.
        YuvImage image = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Encodes the full frame at quality 100; for example, a 640x480 preview gives a 640x480
        // JPEG.
        image.compressToJpeg(new Rect(0, 0, size.width, size.height), 100, jpeg);
        Bitmap frame = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        // 前置相机的画面横向，转 -90 度为竖屏所见
        Matrix matrix = new Matrix();
        matrix.setRotate(-90);
        // The rotation swaps width and height, so 640x480 becomes 480x640; true turns on filtering
        // during the transform.
        Bitmap face = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
        Intent intent = new Intent();
        intent.putExtra("bestimage_path", BitmapUtils.saveBitmapWithTimestamp(face));
        setResult(RESULT_OK, intent);
        // Finishing here ends the screen after the first captured frame.
        finish();
    }
}
