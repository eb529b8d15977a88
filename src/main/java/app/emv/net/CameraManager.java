/*
 * Keeps one static CameraManager holding at most one open Camera, with every camera method
 * synchronized so opening, frame requests and closing do not interleave. get returns null until
 * init has run. A scanner opens the driver on its surface, asks for frames one at a time, and
 * closes to release the camera.
 */
package app.emv.net;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * 描述:扫码用的后置相机：init() 建立单例，openDriver 打开相机并预览到给定的 Surface，
 * requestPreviewFrame 取下一帧预览数据（NV21），closeDriver 释放相机
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private Camera camera;

    private CameraManager() {
    }

    public static void init() {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * 已打开时只换预览的 Surface。没有后置相机时返回 false；相机被占用时 Camera.open 抛 RuntimeException
     */
    public synchronized boolean openDriver(Context context, SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                return false;
            }
            // 后置相机传感器横向安装，预览按屏幕方向转正
            int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            // Rotation index 0 to 3 gives 90, 0, 270 and 180 degrees; for index 1, (450 - 90) %
            // 360 = 0.
            camera.setDisplayOrientation((450 - rotation * 90) % 360);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only when listed as supported; otherwise the device's
            // default focus mode stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
        }
        camera.setPreviewDisplay(holder);
        camera.startPreview();
        return true;
    }

    /**
     * 下一帧预览交给 callback（在打开相机的线程上回调）；相机未打开时不回调
     */
    public synchronized void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null) {
            // One-shot, so each further frame needs another request.
            camera.setOneShotPreviewCallback(callback);
        }
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            // The field is cleared so the next openDriver opens the camera anew.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
