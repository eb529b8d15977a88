/*
 * Runs a full-screen camera screen: the preview stores each frame in the static buffer C, and a
 * capture (button or volume key) turns the latest frame into a Bitmap, checks the device
 * direction, and then either runs the face detector or skips it. captureMode holds the two modes:
 * mode 1 needs at least one detected face, and ScanTimeoutTimer switches to mode 2 fifteen seconds
 * after a preview start, after which any frame that passes the direction check is accepted. An
 * accepted image is saved to a file and its path goes to RealNamePicActivity under request code
 * 1024; that activity's result either restarts mode 1 or returns the path to the caller and
 * finishes. Surface callbacks open and release the camera, and startPreview must run on an open
 * camera because it picks the preview size and starts the countdown.
 */
package com.quateza.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.arcsoft.facedetection.AFD_FSDKEngine;
import com.arcsoft.facedetection.AFD_FSDKError;
import com.arcsoft.facedetection.AFD_FSDKFace;
import com.guo.android_extend.image.ImageConverter;
import com.quateza.dsmobleps.R;
import com.quateza.utils.Accelerometer;
import com.quateza.utils.BitmapUtils;
import com.quateza.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/***
 * 相机拍摄
 */
public class ScanTakeBankActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private SurfaceView surfaceView;
    private ImageView backButton;//返回
    private ImageView flashButton;//闪光灯
    private RelativeLayout containerLayout;
    /**
     * Filled from DisplayMetrics in initViews; choosePreviewSize uses displayWidth and
     * displayHeight instead, which readScreenSize fills with the real panel size.
     */
    private int screenWidth, screenHeight;
    private SurfaceHolder surfaceHolder;
    private ImageView switchCameraButton;//切换拍摄
    private ImageView takePhotoButton;//拍照
    /**
     * Guide image drawn over the preview; its drawable changes between two resources whenever the
     * active camera side changes.
     */
    private ImageView placeholderImage;
    // Whether a fallback preview size was chosen
    private boolean usingFallbackSize = false;
    /**
     * Preview size picked by choosePreviewSize and applied in startPreview; both are reset to 0 at
     * the start of each choice, and 0 means no size has been picked yet.
     */
    private int targetPreviewHeight = 0;
    private int targetPreviewWidth = 0;
    // List of supported camera sizes.
    private List<Camera.Size> supportedPreviewSizes;
    /**
     * Timer for the periodic autoFocus calls scheduled in surfaceCreated; startPreview cancels and
     * clears it when the camera supports continuous picture focus, so the polling continues only
     * on cameras without that mode.
     */
    private Timer autoFocusTimer;
    private TimerTask autoFocusTask;
    private Vibrator vibrator;
    /**
     * Started in startPreview and restarted when RealNamePicActivity returns result 111; only its
     * finish has an effect.
     */
    ScanTimeoutTimer countdownTimer = new ScanTimeoutTimer(15000, 1000);
    /**
     * 1 means a face must be found before the image is accepted; 2 means the frame is accepted
     * after the direction check alone.
     */
    private int captureMode = 1;//拍摄模式
    /**
     * Last accepted image, kept so that result 222 from RealNamePicActivity can save it again and
     * return the new path.
     */
    private Bitmap capturedBitmap;
    //1前置 0后置
    private int cameraFacing = 0;
    //0不切换 1 切换
    private String useCameraExtra = "0";
    /**
     * Single camera handle; each release path also sets it to null, and takePhoto and the flash
     * and switch handlers check for null before they use it.
     */
    private Camera camera;
    // The screen size:
    public int displayWidth, displayHeight;
    // The preview layout size:
    public int layoutWidth, layoutHeight;

    /**
     * Hides the status and navigation bars and lays the content out under them on API 19 and
     * above; on older versions no flags are set and the call has no effect.
     */
    @TargetApi(19)
    public void hiddenVirtualButtons(View decorView) {
        int flags;
        int curApiVersion = Build.VERSION.SDK_INT;
        // This work only for android 4.4+
        if (curApiVersion >= 19) {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(flags);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1024, the RealNamePicActivity launch, is handled. Result 111 goes back to
        // the face-required mode and starts the 15-second countdown again. Result 222 saves
        // capturedBitmap, returns its path with RESULT_OK, and stops autofocus and the camera
        // before finishing. Any other result code leaves the screen as it is.
        if (requestCode == 1024) {
            if (resultCode == 111) {
                captureMode = 1;
                countdownTimer.cancel();
                countdownTimer.start();
            } else if (resultCode == 222) {
                String path = BitmapUtils.saveBitmapWithTimestamp(capturedBitmap);
                Intent in = new Intent();
                in.putExtra("path", path);
                setResult(RESULT_OK, in);
                countdownTimer.cancel();
                // Autofocus is cancelled before the camera is released, so the timer stops issuing
                // autoFocus calls for this camera.
                try {
                    if (autoFocusTask != null) {
                        autoFocusTask.cancel();
                        autoFocusTask = null;
                    }
                    if (camera != null) {
                        //停止预览并释放摄像头资源
                        camera.setPreviewCallback(null);
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                finish();
            }
        }
    }

    /**
     * Window flags are set before setContentView, as requestWindowFeature requires. The launching
     * intent must carry a "useCamera" string extra: initViews calls equals on it, so a missing
     * extra throws NullPointerException. readScreenSize runs before initViews, so the display size
     * is known before a surface callback can reach choosePreviewSize.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //保持屏幕不灭屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //全屏显示
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_scan_bank);
        useCameraExtra = getIntent().getStringExtra("useCamera");
        mAccelerometer = new Accelerometer(this);
        readScreenSize(this);
        initViews();
    }

    /**
     * Both volume keys trigger a capture and consume the event. Back stops autofocus and releases
     * the camera, calls finish, and still passes the event to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                takePhoto();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                takePhoto();
                return true;
            case KeyEvent.KEYCODE_BACK:
                try {
                    if (autoFocusTask != null) {
                        autoFocusTask.cancel();
                        autoFocusTask = null;
                    }
                    if (camera != null) {
                        //停止预览并释放摄像头资源
                        camera.setPreviewCallback(null);
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Stops the orientation sensor while the screen is not in front; onResume starts it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mAccelerometer != null) mAccelerometer.stop();
    }


    /**
     * Keeps only a reference to the newest preview frame, replacing the previous one on each
     * callback; takePhoto reads it later. Frames come in NV21, the default preview format, which
     * startPreview does not change.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        C = data;
    }

    /**
     * Created in onCreate and only started and stopped here; takePhoto reads the direction through
     * the static Accelerometer.getDirection.
     */
    Accelerometer mAccelerometer;

    /**
     * Adds the surface callback again because surfaceDestroyed removes it; when the surface is
     * created again, surfaceCreated reopens the camera.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (surfaceHolder != null) {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);// 设置类型
        }
        if (mAccelerometer != null) mAccelerometer.start();
    }

    /**
     * Cancels autofocus and releases the camera whenever the activity stops; surfaceCreated opens
     * it again when the surface comes back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.e("activity===", "onStop");
        if (autoFocusTask != null) {
            autoFocusTask.cancel();
            autoFocusTask = null;
        }
        try {
            if (camera != null) {
                //停止预览并释放摄像头资源
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Written by onPreviewFrame and read by takePhoto. It is static, so it keeps the last frame
     * after the activity is gone; while it is null, takePhoto does nothing.
     */
    public static byte[] C;

    /**
     * Opens the camera for cameraFacing unless one is already held; if opening fails, the method
     * returns and no preview starts. It then schedules autoFocus every 2500 ms after a 500 ms
     * delay and calls startPreview, which cancels that schedule when continuous picture focus is
     * available.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null)
            try {
                camera = Camera.open(cameraFacing);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        try {
            // 通过surfaceview显示取景画面
            camera.setPreviewDisplay(holder);
            autoFocusTimer = new Timer();
            if (autoFocusTask == null) {
                // The focus result is ignored; each run only asks the camera to focus again, and
                // any exception is caught and logged.
                autoFocusTask = new TimerTask() {
                    public void run() {
                        if (camera != null)
                            try {
                                camera.autoFocus(new Camera.AutoFocusCallback() {
                                    @Override
                                    public void onAutoFocus(boolean success, Camera camera) {

                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                    }
                };
            }
            autoFocusTimer.schedule(autoFocusTask, 500, 2500);
            startPreview(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Size and format changes are ignored; the preview size is set only in startPreview.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Exceptions are swallowed so that a failing release does not stop the surface teardown.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            if (camera != null) {
                //停止预览并释放摄像头资源
                holder.removeCallback(this);
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Needs both a stored frame and an open camera, and otherwise returns silently. The frame is
     * wrapped as NV21 at the current preview size, compressed to JPEG at quality 100 and decoded
     * as RGB_565, so the preview size read here must be the one the frame was captured at.
     */
    private void takePhoto() {
        if (C == null || camera == null) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Camera.Size size = camera.getParameters().getPreviewSize(); //获取预览大小
        final int w = size.width; //宽度
        final int h = size.height;
        final YuvImage image = new YuvImage(C, ImageFormat.NV21, w, h, null);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(0, 0, w, h), 100, os);
        byte[] tmp = os.toByteArray();
        Bitmap bmp = BitmapFactory.decodeByteArray(tmp, 0, tmp.length, options);

        // The direction check depends on the active camera: the front camera accepts only
        // direction values other than 0, 2 and 3, and the back camera only values other than 1, 2
        // and 3. A rejected capture shows a hint toast and returns without changing any state.
        int res = Accelerometer.getDirection();
        if (cameraFacing == 1) {
            if (res == 0 || res == 2) {
                ToastUtils.showToast(getApplicationContext(), "请竖屏拍照");
                return;
            } else if (res == 3) {
                ToastUtils.showToast(getApplicationContext(), "请按示例提示框进行拍照");
                return;
            }

            // Front-camera frames are rotated by -90 degrees; createBitmap with a rotation swaps
            // the dimensions, so a 1280x720 frame becomes 720x1280.
            Matrix matrix = new Matrix();
            matrix.setRotate(-90);
            Bitmap newBM = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
                    matrix, true);
            // In mode 2 the rotated frame is accepted without detection: the preview stops, the
            // image is saved to a file, and the file path, not the bitmap, goes to
            // RealNamePicActivity.
            if (captureMode == 2) {
                capturedBitmap = newBM;
                camera.stopPreview();
                // open an activity for capture:
                Intent intent = new Intent(getApplicationContext(), RealNamePicActivity.class);
                String path = BitmapUtils.saveBitmapWithTimestamp(newBM);
                intent.putExtra("bitmap", path);
                startActivityForResult(intent, 1024);
            } else {
                // The buffer holds width*height*3/2 bytes, the size of a 4:2:0 YUV frame; for
                // 720x1280 that is 1,382,400 bytes. The converter gets the same format code 2050
                // that detectFaces passes to the detector, so the buffer layout is the one the
                // detector is told to expect.
                byte[] data = new byte[newBM.getWidth()
                        * newBM.getHeight()
                        * 3
                        / 2];
                ImageConverter converter = new ImageConverter();
                converter.initial(newBM.getWidth(), newBM.getHeight(),
                        2050);
                if (converter.convert(newBM, data)) {
                    Log.d("convert", "convert ok!");
                }
                converter.destroy();
                detectFaces(newBM, data, newBM.getWidth(), newBM.getHeight());
            }
        } else if (cameraFacing == 0) {
            // Back-camera frames are used without rotation, in the same two-mode flow as the
            // front-camera branch.
            if (res == 1 || res == 3) {
                ToastUtils.showToast(getApplicationContext(), "请横屏拍照");
            } else if (res == 2) {
                ToastUtils.showToast(getApplicationContext(), "请按示例提示框进行拍照");
            } else {
                if (captureMode == 2) {
                    capturedBitmap = bmp;
                    camera.stopPreview();
                    Intent intent = new Intent(getApplicationContext(), RealNamePicActivity.class);
                    String path = BitmapUtils.saveBitmapWithTimestamp(bmp);
                    intent.putExtra("bitmap", path);
                    startActivityForResult(intent, 1024);
                } else {
                    byte[] data = new byte[bmp.getWidth()
                            * bmp.getHeight()
                            * 3
                            / 2]; // 转换为NV21数据供人脸检测
                    ImageConverter converter = new ImageConverter();
                    converter.initial(bmp.getWidth(), bmp.getHeight(),
                            2050);
                    if (converter.convert(bmp, data)) {
                        Log.d("convert", "convert ok!");
                    }
                    converter.destroy();
                    detectFaces(bmp, data, bmp.getWidth(), bmp.getHeight());
                }
            }
        }
    }

    /***
     * 获取屏幕大小
     */
    @SuppressLint("NewApi")
    private void readScreenSize(Context activity) {
        // Fills displayWidth and displayHeight, the values choosePreviewSize compares preview
        // ratios against. On API 17 and above getRealSize gives the full panel including system
        // bars; on API 13 to 16 getSize leaves them out; older versions use the deprecated
        // getWidth and getHeight. The local screenWidth and screenHeight hide the fields of the
        // same name, which this method does not change.
        final WindowManager wmManager = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        final Display disp = wmManager.getDefaultDisplay();
        int screenWidth = 0;
        int screenHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // for android 3.2 or later:
            Point size = new Point();
            if (Build.VERSION.SDK_INT >= 17) {
                disp.getRealSize(size);
                screenWidth = size.x;
                screenHeight = size.y;
            } else {
                disp.getSize(size);
                screenWidth = size.x;
                screenHeight = size.y;
            }
        } else {
            // for Android 2.
            screenWidth = disp.getWidth();
            screenHeight = disp.getHeight();
        }
        displayWidth = screenWidth;
        displayHeight = screenHeight;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Binds the views, registers this activity as the surface callback so that surfaceCreated
        // opens the camera once the surface exists, and wires the buttons. The screen size read
        // here from DisplayMetrics can leave out system bars, unlike displayWidth and
        // displayHeight.
        takePhotoButton = (ImageView) findViewById(R.id.take_photo);
        int frameColor = Color.parseColor("#fb6d59");
        int fillColor = Color.parseColor("#ffffff");
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(fillColor);
        gd.setCornerRadius(20);
        gd.setStroke(3, frameColor);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceViwe);
        containerLayout = (RelativeLayout) findViewById(R.id.re_c);
        backButton = (ImageView) findViewById(R.id.top_back);
        flashButton = (ImageView) findViewById(R.id.top_flash);
        placeholderImage = (ImageView) findViewById(R.id.img_zhanwei);
        switchCameraButton = (ImageView) findViewById(R.id.top_changephoto);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        RelativeLayout.LayoutParams cropLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        cropLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        cropLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this); // 设置回调函数SurfaceHolder.Callback
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);// 设置类型

        // The switch button is shown only when the launching intent passed "1" as "useCamera".
        if (useCameraExtra.equals("1")) {
            switchCameraButton.setVisibility(View.VISIBLE);
        } else {
            switchCameraButton.setVisibility(View.GONE);
        }
        //返回
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back here only cancels the autofocus task before finishing; onStop or
                // surfaceDestroyed releases the camera later.
                if (autoFocusTask != null) {
                    autoFocusTask.cancel();
                    autoFocusTask = null;
                }
                finish();
            }
        });
        // The flash button starts hidden, so its listener runs only if the button is made visible
        // again.
        flashButton.setVisibility(View.GONE);
        //闪光灯
        flashButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // On devices without a flash the handler only shows a toast whose text is looked
                // up by the resource name "toast_flash". Otherwise it switches the flash between
                // torch and off, with exposure compensation -1 while the torch is on and 0
                // otherwise, and it starts the preview again after setParameters whether or not
                // that call threw.
                if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    ToastUtils.showToast(ScanTakeBankActivity.this, getResources().getString(
                            getResources()
                                    .getIdentifier("toast_flash", "string", getApplication().getPackageName())));
                    return;
                }

                if (camera == null) return;
                Camera.Parameters mParameters = camera.getParameters();
                if (mParameters.getFlashMode().equals("torch")) {
                    // 关闭LED
                    mParameters.setFlashMode("off");
                    mParameters.setExposureCompensation(0);
                } else {
                    // 打开LED
                    mParameters.setFlashMode("torch");
                    mParameters.setExposureCompensation(-1);
                }
                try {
                    camera.setParameters(mParameters);
                } catch (Exception e) {
                    ToastUtils.showToast(
                            ScanTakeBankActivity.this,
                            getResources().getString(
                                    getResources().getIdentifier("toast_flash", "string",
                                            getApplication().getPackageName())));
                }
                camera.startPreview();
            }
        });
        //拍照
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        //切换拍摄
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releases the current camera before opening the other one. Facing values 0 and 1
                // are the platform's back and front constants; any other value is left as it is.
                if (camera != null) {
                    camera.stopPreview();
                    camera.setPreviewCallback(null);
                    camera.release();
                    camera = null;
                }
                if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
                } else if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                }
                if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    placeholderImage.setImageResource(R.drawable.zhanwei_take_picbank_f);
                } else if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    placeholderImage.setImageResource(R.drawable.zhanwei_take_picbank_z);
                }
                try {
                    // If opening fails, the exception is logged and camera stays null, so later
                    // captures and flash presses return early.
                    camera = Camera.open(cameraFacing);
                    startPreview(surfaceHolder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requires an open camera. It picks the preview size, turns the overlay buttons by -90 degrees
     * for the front camera and 0 for the back, chooses a focus mode, registers this activity as
     * the preview callback, applies the parameters, and starts the preview and the countdown.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void startPreview(SurfaceHolder holder) {
        Camera.Parameters parameters = camera.getParameters();
        choosePreviewSize(camera);
        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.setPreviewSize(targetPreviewWidth, targetPreviewHeight);

        if (cameraFacing == 1) {
            placeholderImage.setImageResource(R.drawable.zhanwei_take_picbank_f);
            switchCameraButton.setRotation(-90);
            takePhotoButton.setRotation(-90);
            backButton.setRotation(-90);
            flashButton.setRotation(-90);
        } else if (cameraFacing == 0) {
            placeholderImage.setImageResource(R.drawable.zhanwei_take_picbank_z);
            switchCameraButton.setRotation(0);
            takePhotoButton.setRotation(0);
            backButton.setRotation(0);
            flashButton.setRotation(0);
        }

        // Continuous picture focus lets the camera focus by itself, so the manual autoFocus timer
        // is cancelled; with only FOCUS_MODE_AUTO the timer keeps asking for focus. If neither
        // mode is listed, the camera keeps its default focus mode.
        List<String> supportedFocusModesList = parameters.getSupportedFocusModes();
        // 自动聚焦
        if (supportedFocusModesList.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            if (autoFocusTimer != null) {
                autoFocusTimer.cancel();
                autoFocusTimer = null;
            }
            if (autoFocusTask != null) {
                autoFocusTask.cancel();
                autoFocusTask = null;
            }
            parameters
                    .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);//系统聚焦
        } else if (supportedFocusModesList.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            System.out.println("聚焦else");
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        // Registering the callback before startPreview means the frames land in C from the first
        // one on.
        camera.setPreviewCallback(this);
        camera.setParameters(parameters);
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
        countdownTimer.start();//超时后拍照不再检测人脸
    }

    /**
     * Creates a new detector for each call and uninitializes it afterwards, whether or not faces
     * were found. data must be a width*height*3/2 buffer in the format given by code 2050, with
     * width and height matching it. When one or more faces are found, it vibrates, stops the
     * preview, stores srcBitmap in capturedBitmap and opens RealNamePicActivity with the saved
     * path; with no face it shows a toast and the preview keeps running.
     */
    public void detectFaces(Bitmap srcBitmap, byte[] data, int width, int height) {
        AFD_FSDKEngine engine = new AFD_FSDKEngine();
        List<AFD_FSDKFace> result = new ArrayList<AFD_FSDKFace>();
        AFD_FSDKError err = engine.AFD_FSDK_InitialFaceEngine("YOUR_ARCSOFT_APP_ID",
                "YOUR_ARCSOFT_FD_SDK_KEY", 5, 16, 5);
        // The init result is only logged; detection runs even if initialization returned an error
        // code.
        Log.e("com.arcsoft", "AFD_FSDK_InitialFaceEngine = " + err.getCode());
        err = engine.AFD_FSDK_StillImageFaceDetection(data, width, height, 2050,
                result);
        Log.e("com.arcsoft", err.getCode() + "Face===========" + result.size());
        if (result.size() > 0) {
            /***
             * 震动
             */
            vibrator = (Vibrator) getApplication().getSystemService(
                    VIBRATOR_SERVICE);
            vibrator.vibrate(100);//震动0.1s
            camera.stopPreview();
            capturedBitmap = srcBitmap;
            // open an activity for capture:
            Intent intent = new Intent(getApplicationContext(), RealNamePicActivity.class);
            String path = BitmapUtils.saveBitmapWithTimestamp(srcBitmap);
            intent.putExtra("bitmap", path);
            startActivityForResult(intent, 1024);

            Log.e("com.arcsoft", err.getCode() + "Face===========检测到" + result.size()
                    + "张人脸");
        } else {
            ToastUtils.showToast(getApplicationContext(), "未检测到人脸，请重新拍照");
        }
        err = engine.AFD_FSDK_UninitialFaceEngine();
        Log.d("com.arcsoft", "AFD_FSDK_UninitialFaceEngine =" + err.getCode());
    }

    /**
     * 为相机挑选合适的尺寸
     *
     * @param camera
     */
    public void choosePreviewSize(Camera camera) {
        // Resets the choice on each call. Two device models get fixed sizes and leave the layout
        // fields as they were; all other devices go through the search below.
        usingFallbackSize = false;
        targetPreviewWidth = 0;
        targetPreviewHeight = 0;
        if ("PLK-TL01H".equals(Build.MODEL)) {
            targetPreviewWidth = 1920;
            targetPreviewHeight = 1080;
        } else if ("MI 3".equals(Build.MODEL)) {
            targetPreviewWidth = 1024;
            targetPreviewHeight = 576;
        } else {
            // First pass: among sizes whose width/height ratio exactly equals the float display
            // ratio, it keeps in effect the smallest one with width at least 1280 or height at
            // least 720, and the list order decides how sizes are compared. Example: a 1920x1080
            // display (ratio 1.777…) with the ascending list 640x480, 1280x720, 1920x1080 takes
            // 1280x720; 1920x1080 also matches but is skipped because the kept width is no longer
            // below 1280. The descending list gives 1280x720 too, because the smaller match
            // replaces 1920x1080.
            supportedPreviewSizes = camera.getParameters().getSupportedPreviewSizes();
            float screenRatio = (float) displayWidth / (float) displayHeight;
            for (int i = 0; i < supportedPreviewSizes.size(); i++) {
                if (screenRatio == (float) supportedPreviewSizes.get(i).width
                        / (float) supportedPreviewSizes.get(i).height) {
                    // find preview size that width lager than 1280 or height larger than 720:
                    if (supportedPreviewSizes.get(i).width >= 1280
                            || supportedPreviewSizes.get(i).height >= 720) {
                        if (targetPreviewWidth == 0 && targetPreviewHeight == 0) {
                            targetPreviewWidth = supportedPreviewSizes.get(i).width;
                            targetPreviewHeight = supportedPreviewSizes.get(i).height;
                        }
                        // make sure that the preview size will be as small as possible:
                        if (supportedPreviewSizes.get(0).width > supportedPreviewSizes
                                .get(supportedPreviewSizes.size() - 1).width) {
                            // 如果厂商按尺寸由大到小排列:
                            if (targetPreviewWidth > supportedPreviewSizes.get(i).width
                                    || targetPreviewHeight > supportedPreviewSizes.get(i).height) {
                                targetPreviewWidth = supportedPreviewSizes.get(i).width;
                                targetPreviewHeight = supportedPreviewSizes.get(i).height;
                            }
                        } else {
                            // 如果厂商按尺寸由小到大排列：
                            if (targetPreviewWidth < supportedPreviewSizes.get(i).width
                                    || targetPreviewHeight < supportedPreviewSizes.get(i).height) {
                                if (targetPreviewWidth < 1280 && targetPreviewHeight < 720) {
                                    targetPreviewWidth = supportedPreviewSizes.get(i).width;
                                    targetPreviewHeight = supportedPreviewSizes.get(i).height;
                                }
                            }
                        }
                    }
                }
            }
            // no size with the screen ratio: fall back to a size at least 1280 wide
            if (targetPreviewWidth == 0 || targetPreviewHeight == 0) {
                usingFallbackSize = true;
                targetPreviewWidth = supportedPreviewSizes.get(0).width;
                targetPreviewHeight = supportedPreviewSizes.get(0).height;
                for (int i = 0; i < supportedPreviewSizes.size(); i++) {
                    if (supportedPreviewSizes.get(0).width > supportedPreviewSizes
                            .get(supportedPreviewSizes.size() - 1).width) {
                        if (targetPreviewWidth >= supportedPreviewSizes.get(i).width
                                || targetPreviewHeight >= supportedPreviewSizes.get(i).height) {
                            if (supportedPreviewSizes.get(i).width >= 1280) {
                                targetPreviewWidth = supportedPreviewSizes.get(i).width;
                                targetPreviewHeight = supportedPreviewSizes.get(i).height;
                            }
                        }
                    } else {
                        if (targetPreviewWidth <= supportedPreviewSizes.get(i).width
                                || targetPreviewHeight <= supportedPreviewSizes.get(i).height) {
                            if (targetPreviewWidth < 1280 && targetPreviewHeight < 720) {
                                if (supportedPreviewSizes.get(i).width >= 1280) {
                                    targetPreviewWidth = supportedPreviewSizes.get(i).width;
                                    targetPreviewHeight = supportedPreviewSizes.get(i).height;
                                }
                            }
                        }
                    }
                }
            }
            // last resort: the largest supported size
            if (targetPreviewWidth == 0 || targetPreviewHeight == 0) {
                // Takes whichever end of the list holds the wider size, judged by comparing the
                // first and last widths.
                usingFallbackSize = true;
                if (supportedPreviewSizes.get(0).width > supportedPreviewSizes
                        .get(supportedPreviewSizes.size() - 1).width) {
                    targetPreviewWidth = supportedPreviewSizes.get(0).width;
                    targetPreviewHeight = supportedPreviewSizes.get(0).height;
                } else {
                    targetPreviewWidth = supportedPreviewSizes.get(supportedPreviewSizes.size() - 1).width;
                    targetPreviewHeight = supportedPreviewSizes.get(supportedPreviewSizes.size() - 1).height;
                }
            }
            // A size with the exact display ratio fills the whole display. A fallback size keeps
            // the preview ratio: a 2160x1080 display (ratio 2.0) with a 1280x960 preview (ratio
            // 1.333…) takes the height branch, giving layoutHeight 1080 and layoutWidth 1440.
            if (!usingFallbackSize) {
                layoutWidth = displayWidth;
                layoutHeight = displayHeight;
            } else {
                if (screenRatio > ((float) targetPreviewWidth / (float) targetPreviewHeight)) {
                    // height match parent:
                    layoutHeight = displayHeight;
                    layoutWidth = (int) (((float) targetPreviewWidth / (float) targetPreviewHeight) * displayHeight);
                } else {
                    // width match parent:
                    layoutWidth = displayWidth;
                    layoutHeight = (int) (((float) targetPreviewHeight / (float) targetPreviewWidth) * displayHeight);
                }
            }
        }
    }

    /**
     * Timeout that ends the face-required phase: onFinish switches captureMode to 2, which
     * takePhoto reads, and onTick does nothing. Calling cancel and then start, as onActivityResult
     * does, begins a full new countdown.
     */
    class ScanTimeoutTimer extends CountDownTimer {

        public ScanTimeoutTimer(long millisInFuture, long countDownInterval) {

            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            captureMode = 2;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

    }
}
