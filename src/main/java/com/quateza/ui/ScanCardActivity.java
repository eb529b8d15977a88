/*
 * Runs a full-screen camera scanner for one side of an identity card and returns the recognized
 * fields, or a still frame, to the calling activity. Surface callbacks open the camera, pick a
 * preview size and start the preview. Each preview frame reaches onPreviewFrame, which crops it to
 * the viewfinder frame and hands it to IdCardRecognizer; when the fields pass its checks, it
 * vibrates, sets the result and finishes. The take-photo button, shown after a delay through
 * ScanHandler, converts the last kept frame instead. Both paths share the finished and lastFrame
 * fields, and the captured bitmap leaves through the static capturedBitmap.
 */
package com.quateza.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.quateza.baseui.BaseBlueActivity;
import com.quateza.dsmobleps.R;
import com.quateza.utils.IdCardUtils;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.VerticalTextView;
import com.quateza.views.ViewfinderViewCard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.emv.net.IdCardRecognizer;
import app.emv.net.IdCardResult;

/**
 * Acts as its own preview and surface callback, so the camera follows the surface: surfaceCreated
 * opens it and starts the preview, while surfaceDestroyed and onStop release it.
 */
public class ScanCardActivity extends BaseBlueActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    /**
     * Created in onCreate. Message 100 shows the take-photo button and message 200 stops scanning.
     */
    ScanHandler handler;
    private Camera camera;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private TimerTask focusTask;//对焦任务
    private Timer focusTimer;//对焦计时器
    private ViewfinderViewCard viewfinder;//自定义的view
    private int screenWidth;
    private int screenHeight;
    /**
     * Guard for frame recognition: 1 while a frame is decoded, cropped and recognized, 0
     * otherwise.
     */
    private int processing = 0;
    private IdCardResult recognizeResult;
    private boolean is4to3 = false;
    /**
     * Set on the first startPreview, so the viewfinder overlay is added to the container once even
     * when the surface is recreated.
     */
    private boolean previewConfigured = false;
    /**
     * Set by choosePreviewSize when no supported size matched the display ratio. It decides how
     * viewWidth and viewHeight are computed.
     */
    private boolean fallbackPreviewSize = false;
    /**
     * Chosen preview size, filled by choosePreviewSize and applied by startPreview. These are not
     * cleared between calls, so a later call starts from the earlier choice.
     */
    private int previewHeight = 0;
    private int previewWidth = 0;
    public int viewWidth;
    public int viewHeight;
    /**
     * Full display size from updateDisplaySize, used for the preview ratio. screenWidth and
     * screenHeight come from window metrics and drive the crop scaling and the overlay.
     */
    public int displayWidth;
    public int displayHeight;
    private List<Camera.Size> previewSizes;
    private RelativeLayout cameraContainer;
    /**
     * Newest preview frame in NV21 form. It is stored even while recognition is busy, so the
     * take-photo button converts the latest one.
     */
    public byte[] lastFrame = null;
    /**
     * Once true, onPreviewFrame ignores frames. It is set when a result is accepted, when a photo
     * is taken, or by message 200.
     */
    private boolean finished = false;
    /**
     * 标识正面反面
     */
    private int cardSide = 0;
    /**
     * 拍照
     */
    private ImageView takePhotoButton;
    /**
     * 顶部栏返回按钮
     */
    private ImageView backButton;
    /**
     * 手电筒
     */
    private ImageView flashButton;
    /**
     * 拍照界面顶部的标题
     */
    private VerticalTextView titleView;
    /**
     * 传递bitmap到下个activity
     */
    public static Bitmap capturedBitmap;
    /**
     * Shared recognizer; finalize is called on it in onStop and on message 200.
     */
    IdCardRecognizer recognizer = new IdCardRecognizer();
    private Vibrator vibrator;

    /**
     * Binds the views, reads the window size, registers the surface callback and wires the
     * buttons. It must run after setContentView and after cardSide is read, because the title text
     * depends on cardSide.
     */
    private void getSecureFlag() {
        takePhotoButton = (ImageView) findViewById(R.id.take_photo);

        //圆角边框
        int colorInt = Color.parseColor("#fb6d59");
        int colorInts = Color.parseColor("#ffffff");
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(colorInts);
        drawable.setCornerRadius(20);//半径
        drawable.setStroke(3, colorInt);//边框宽度和颜色

        surfaceView = (SurfaceView) findViewById(R.id.surfaceViwe);
        cameraContainer = (RelativeLayout) findViewById(R.id.re_c);
        backButton = (ImageView) findViewById(R.id.top_back);
        flashButton = (ImageView) findViewById(R.id.top_flash);
        //先获取当前屏幕的size
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Exact 4:3 test in integers, e.g. 1024x768 gives 3072 on both sides. It selects the
        // ViewfinderViewCard constructor in startPreview.
        if (screenWidth * 3 == screenHeight * 4) {
            is4to3 = true;
        }
        surfaceHolder = surfaceView.getHolder();
        // Registering here makes surfaceCreated open the camera once the surface exists; nothing
        // camera-related starts before that.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        titleView = (VerticalTextView) findViewById(R.id.top_title);
        backButton.setRotation(-90);
        // cardSide 1 shows the front title; any other value, including 2, shows the back title.
        if (cardSide == 1) {
            titleView.setText("识别身份证正面");
        } else {
            titleView.setText("识别身份证反面");
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes and then posts message 200, so the handler marks the scan finished,
                // finalizes the recognizer and cancels the focus timer on the main thread.
                finish();
                handler.sendEmptyMessage(200);
            }
        });

        // The flash button starts hidden; its listener stays wired and fires only once the view is
        // visible.
        flashButton.setVisibility(View.GONE);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a flash feature only a toast is shown; its text is looked up by resource
                // name at run time.
                if (!getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_CAMERA_FLASH)) {
                    ToastUtils.showToast(ScanCardActivity.this, getResources().getString(
                            getResources().getIdentifier("toast_flash", "string",
                                    getApplication().getPackageName())));
                } else if (camera != null) {
                    Camera.Parameters parameters = camera.getParameters();
                    // Toggles between torch and off. While the torch is on, exposure compensation
                    // is lowered by one step, and it is set back to 0 when the torch goes off.
                    if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        parameters.setExposureCompensation(0);
                    } else {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        parameters.setExposureCompensation(-1);
                    }
                    try {
                        camera.setParameters(parameters);
                    } catch (Exception e) {
                        ToastUtils.showToast(ScanCardActivity.this, getResources().getString(
                                getResources().getIdentifier("toast_flash", "string",
                                        getApplication().getPackageName())));
                    }
                    // The preview is restarted after the parameter change whether or not
                    // setParameters threw.
                    camera.startPreview();
                }
            }
        });

        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs at least one preview frame and an open camera; otherwise the tap does
                // nothing.
                if (lastFrame == null || camera == null) return;
                // Set before conversion so onPreviewFrame stops recognizing and stops replacing
                // lastFrame while this frame is converted.
                finished = true;

                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                newOpts.inJustDecodeBounds = false;
                newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
                Camera.Size imageSize = camera.getParameters().getPreviewSize();
                // The frame is NV21 at the current preview size. It is compressed to a full-frame
                // JPEG at quality 100, then decoded as RGB_565, which uses 2 bytes per pixel.
                YuvImage image = new YuvImage(lastFrame, ImageFormat.NV21, imageSize.width, imageSize.height, null);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                image.compressToJpeg(new Rect(0, 0, imageSize.width, imageSize.height), 100, stream);
                byte[] bytes = stream.toByteArray();
                Bitmap originalImage = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, newOpts);
                // If decoding fails, clearing finished resumes scanning and the activity stays
                // open.
                if (originalImage == null) {
                    finished = false;
                    return;
                }

                // Stores "2" under the side's key for a manual capture, while onPreviewFrame
                // stores "1" for an automatic one. A side other than 1 or 2 stores nothing.
                if (cardSide == 1) {
                    SpUtils.putString(ScanCardActivity.this, "frontal_auto", "2");
                } else if (cardSide == 2) {
                    SpUtils.putString(ScanCardActivity.this, "opposite_auto", "2");
                }
                // The full, uncropped frame goes out through the static field; the result intent
                // itself carries only the img extra.
                capturedBitmap = originalImage;
                Intent intent = new Intent();
                intent.putExtra("img", 9);
                setResult(RESULT_OK, intent);
                finish();
            }
        });


    }

    /**
     * Puts the given decor view into immersive full screen, hiding the navigation and status bars
     * and laying content out as if they were absent. Below API 19 it does nothing.
     */
    @TargetApi(19)
    public void hiddenVirtualButtons(View decorView) {
        //隐藏下方按键虚拟按键
        if (Build.VERSION.SDK_INT >= 19) {
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before content is added, which is why these calls
        // precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持亮屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_idcard);

        // displayWidth and displayHeight must be ready before the surface is created, because
        // choosePreviewSize compares preview ratios against them.
        updateDisplaySize(this);
        //获取识别卡的属性
        Intent intent = getIntent();
        // Side to scan, read from the code extra and 1 when absent. onPreviewFrame accepts results
        // only for 1 or 2.
        cardSide = intent.getIntExtra("code", 1);

        getSecureFlag();
        // Built after getSecureFlag; the button listeners use it only when clicked, by which time
        // it is set.
        handler = new ScanHandler();
        // Message 100 makes the take-photo button appear 4000 ms after creation; until then only
        // automatic recognition can finish the scan.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(100);
            }
        }, 4000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and behaves like the top back button; other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            handler.sendEmptyMessage(200);
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Called for every preview frame once startPreview has registered this activity. Each frame is
     * stored in lastFrame, but only one frame at a time goes through JPEG conversion, cropping and
     * recognition.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Nothing is stored or recognized after a result or capture has been accepted.
        if (finished) return;

        lastFrame = data;

        if (processing != 0) {
            return;
        } else {
            processing = 1;
            Log.e("onPreviewFrame====", "onPreviewFrame" + processing);
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inJustDecodeBounds = false;
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            // The preview size is read for each frame, so the YuvImage dimensions match the buffer
            // being decoded.
            Camera.Size size = camera.getParameters().getPreviewSize();
            YuvImage image = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, size.width, size.height), 100, stream);

            byte[] bytes = stream.toByteArray();
            Bitmap originalImage = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, newOpts);
            // A frame that fails to decode releases the guard, so the next frame is tried.
            if (originalImage == null) {
                processing = 0;
                return;
            }

            //裁剪图片
            Rect rect = viewfinder.getFrame();
            Bitmap cutImage = Bitmap.createBitmap(originalImage,
                    rect.left * size.width / screenWidth + 20,
                    rect.top * size.height / screenHeight + 20,
                    (rect.width() * size.width / screenWidth - 40),
                    (rect.height() * size.height / screenHeight - 40));

            ByteArrayOutputStream cuts = new ByteArrayOutputStream();
            cutImage.compress(Bitmap.CompressFormat.JPEG, 100, cuts);


            try {
                // Only the cropped JPEG goes to the recognizer. An exception from recognition or
                // result handling is logged and releases the guard.
                recognizeResult = recognizer.recognize(this, cuts.toByteArray(), null, null);
                int status = recognizeResult.getStatus();
                // Only status 1 leads to the field checks, and capturedBitmap gets the full frame
                // even when those checks then reject the fields.
                if (status == 1) {
                    capturedBitmap = originalImage;
                    if (cardSide == 1) {
                        // Front side: the ID number must be 18 characters. The auto flag is stored
                        // as soon as the length fits, but the activity finishes only when
                        // IdCardUtils.validate returns an empty string.
                        if (recognizeResult.getIdNumber() != null && recognizeResult.getIdNumber().length() == 18) {
                            SpUtils.putString(this, "frontal_auto", "1");
                            if (IdCardUtils.validate(recognizeResult.getIdNumber()).equals("")) {
                                finished = true;
                                vibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
                                // A 100 ms vibration marks the accepted scan; name and num are
                                // returned in the result intent.
                                vibrator.vibrate(100);
                                Intent intent = new Intent();
                                intent.putExtra("name", recognizeResult.getName());
                                intent.putExtra("num", recognizeResult.getIdNumber());
                                setResult(RESULT_OK, intent);
                                ScanCardActivity.this.finish();
                            }
                        }
                    } else if (cardSide == 2) {
                        // Back side: the period is accepted when it ends with 长期 and is 13
                        // characters long, or when it is exactly 21 characters long. Both branches
                        // return it as period.
                        if (recognizeResult.getValidPeriod() != null && !recognizeResult.getValidPeriod().equals("")) {
                            String period = recognizeResult.getValidPeriod();
                            if (period.endsWith("长期") && period.length() == 13) {
                                SpUtils.putString(this, "opposite_auto", "1");
                                finished = true;
                                vibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
                                vibrator.vibrate(100);
                                Intent intent = new Intent();
                                intent.putExtra("period", recognizeResult.getValidPeriod());
                                setResult(RESULT_OK, intent);
                                ScanCardActivity.this.finish();
                            } else if (period.length() == 21) {
                                SpUtils.putString(this, "opposite_auto", "1");
                                finished = true;
                                vibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
                                vibrator.vibrate(100);
                                Intent intent = new Intent();
                                intent.putExtra("period", recognizeResult.getValidPeriod());
                                setResult(RESULT_OK, intent);
                                ScanCardActivity.this.finish();
                            }
                        }
                    }
                }
                // The guard is released even after finish, but finished already blocks further
                // frames in that case.
                Log.e("onPreviewFrame====", "onPreviewFrame" + processing);
                processing = 0;
            } catch (Exception e) {
                Log.e("exception", e.toString());
                processing = 0;
            }
        }
    }

    /**
     * When the activity comes back to the front, the bitmap last handed out through the static
     * field is recycled and cleared before a new scan begins.
     */
    @Override
    protected void onRestart() {
        if (capturedBitmap != null) {
            capturedBitmap.recycle();
            capturedBitmap = null;
        }
        super.onRestart();
    }

    /**
     * surfaceDestroyed removes this callback, so it is added back here to get surfaceCreated again
     * and reopen the camera when the surface returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (surfaceHolder != null) {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    /**
     * Cancels the periodic focus task and detaches the preview callback before stopping and
     * releasing the camera. It then finalizes the recognizer; any exception along the way is
     * swallowed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.e("activity===", "onStop");
        if (focusTask != null) {
            focusTask.cancel();
            focusTask = null;
        }
        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            recognizer.finalize();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the default camera if none is held and returns quietly if opening fails. It then
     * schedules auto-focus requests 500 ms after start and every 2500 ms after that. startPreview
     * cancels that timer when continuous-picture focus is supported.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        try {
            camera.setPreviewDisplay(holder);
            focusTimer = new Timer();
            // A new task is built only when none exists; onStop and startPreview set it to null
            // after cancelling it.
            if (focusTask == null) {
                focusTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (camera != null) {
                            try {
                                camera.autoFocus(new Camera.AutoFocusCallback() {
                                    @Override
                                    public void onAutoFocus(boolean b, Camera camera) {

                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
            }
            focusTimer.schedule(focusTask, 500, 2500);
            startPreview(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Size changes are ignored; the preview size is fixed in startPreview.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Removes this callback before releasing the camera; onResume adds it back.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            if (camera != null) {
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
     * Stores the full display size in pixels. From API 17, getRealSize includes the areas behind
     * system bars; API 13 to 16 use getSize, and older versions use getWidth and getHeight.
     */
    @SuppressLint("NewApi")
    private void updateDisplaySize(Context context) {

        //保存屏幕宽度和高度
        WindowManager windowManager = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int newWidth = 0;
        int newHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {// >= 17
                display.getRealSize(size);
                newWidth = size.x;
                newHeight = size.y;
            } else {// >= 13
                display.getSize(size);
                newWidth = size.x;
                newHeight = size.y;
            }
        } else {
            newWidth = display.getWidth();
            newHeight = display.getHeight();
        }
        displayWidth = newWidth;
        displayHeight = newHeight;
    }

    /**
     * Applies the chosen preview size and a focus mode, adds the overlay on the first call,
     * registers this activity for frames and starts the preview. Parameters are read before
     * choosePreviewSize and written after it, since that method only updates fields, not the
     * camera.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void startPreview(SurfaceHolder holder) {
        Camera.Parameters parameters = camera.getParameters();
        choosePreviewSize(camera);
        if (!previewConfigured) {
            previewConfigured = true;

            // The overlay is sized from the window metrics and cardSide; 4:3 screens use the
            // constructor that also takes is4to3.
            if (is4to3) {
                viewfinder = new ViewfinderViewCard(this, screenWidth, screenHeight, is4to3,
                        cardSide);
            } else {
                viewfinder = new ViewfinderViewCard(this, screenWidth, screenHeight, cardSide);
            }
            cameraContainer.addView(viewfinder);
        }
        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.setPreviewSize(previewWidth, previewHeight);
        if (parameters.getSupportedFocusModes().contains(
                android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            // continuous focus makes the periodic auto-focus timer unnecessary
            if (focusTimer != null) {
                focusTimer.cancel();
                focusTimer = null;
            }
            if (focusTask != null) {
                focusTask.cancel();
                focusTask = null;
            }
            parameters.setFocusMode(android.hardware.Camera.Parameters.
                    FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            System.out.println("聚焦else");
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        // Registering the callback before startPreview lets the first frames reach onPreviewFrame.
        camera.setPreviewCallback(ScanCardActivity.this);
        camera.setParameters(parameters);
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }


    /**
     * Sets previewWidth and previewHeight, then viewWidth and viewHeight. Two listed device models
     * get fixed preview sizes and leave the view size untouched. Otherwise the candidates are
     * supported sizes whose ratio exactly equals the display ratio and that reach 1280 wide or 720
     * high, and the list order decides which candidate wins.
     */
    public void choosePreviewSize(Camera camera) {
        fallbackPreviewSize = false;
        if ("PLK-TL01H".equals(Build.MODEL)) {
            previewWidth = 1920;
            previewHeight = 1080;
        } else if ("MI 3".equals(Build.MODEL)) {
            previewWidth = 1024;
            previewHeight = 576;
        } else {
            previewSizes = camera.getParameters().getSupportedPreviewSizes();
            float newRatio = ((float) displayWidth / (float) displayHeight);
            for (int i = 0; i < previewSizes.size(); i++) {
                // Take a 1920x1080 display and a descending list 1920x1080, 1280x720, 640x480. The
                // first match sets 1920x1080, and the second replaces it because it is smaller.
                // 640x480 fails the size floor, so the result is 1280x720.
                if (newRatio == ((float) previewSizes.get(i).width / (float) previewSizes.get(i).height)
                        && (previewSizes.get(i).width >= 1280 || previewSizes.get(i).height >= 720)) {
                    if (previewWidth == 0 && previewHeight == 0) {
                        previewWidth = previewSizes.get(i).width;
                        previewHeight = previewSizes.get(i).height;
                    }
                    // Descending list: keeps the smallest candidate seen.
                    if (previewSizes.get(0).width > previewSizes.get(previewSizes.size() - 1).width) {//如果是从大到小排序的list
                        if ((previewWidth > previewSizes.get(i).width) || (previewHeight > previewSizes.get(i).height)) {
                            previewWidth = previewSizes.get(i).width;
                            previewHeight = previewSizes.get(i).height;
                        }
                    } else {//如果是从小到大排序的list
                        // Ascending list: moves to a larger candidate only while the current
                        // choice is below 1280x720 in both dimensions, so it stops at the first
                        // candidate reaching that size.
                        if (((previewWidth < previewSizes.get(i).width) || (previewHeight < previewSizes.get(i).height))
                                && (previewWidth < 1280 && previewHeight < 720)) {
                            previewWidth = previewSizes.get(i).width;
                            previewHeight = previewSizes.get(i).height;
                        }
                    }
                }
            }

            // No ratio match: start from the first listed size, then look for one at least 1280
            // wide. In a descending list, each later entry at least 1280 wide that is not larger
            // in both dimensions replaces it, ending at the smallest such entry. In an ascending
            // list, the first such entry is taken while the current choice is below 1280x720.
            if ((previewWidth == 0) || (previewHeight == 0)) {
                fallbackPreviewSize = true;
                previewWidth = previewSizes.get(0).width;
                previewHeight = previewSizes.get(0).height;
                for (int i = 0; i < previewSizes.size(); i++) {
                    if (previewSizes.get(0).width > previewSizes.get(previewSizes.size() - 1).width) {//如果是从大到小排序的list
                        if (((previewWidth >= previewSizes.get(i).width) || (previewHeight >= previewSizes.get(i).height))
                                && previewSizes.get(i).width >= 1280) {
                            previewWidth = previewSizes.get(i).width;
                            previewHeight = previewSizes.get(i).height;
                        }
                    } else {//从小到大的list
                        if (((previewWidth <= previewSizes.get(i).width) || (previewHeight <= previewSizes.get(i).height))
                                && (previewWidth < 1280 && previewHeight < 720 && previewSizes.get(i).width >= 1280)) {
                            previewWidth = previewSizes.get(i).width;
                            previewHeight = previewSizes.get(i).height;
                        }
                    }
                }
            }
            // If the size is still zero, the largest listed size is used, taken from the head or
            // the tail depending on the list order.
            if ((previewWidth == 0) || (previewHeight == 0)) {
                fallbackPreviewSize = true;
                if (previewSizes.get(0).width > previewSizes.get(previewSizes.size() - 1).width) {//如果是从大到小排序的list
                    previewWidth = previewSizes.get(0).width;
                    previewHeight = previewSizes.get(0).height;
                } else {//从小到大的list
                    previewWidth = previewSizes.get(previewSizes.size() - 1).width;
                    previewHeight = previewSizes.get(previewSizes.size() - 1).height;
                }
            }
            // With a ratio match the view fills the display; after a fallback it is fitted to the
            // preview ratio. For a 1080x1920 display (0.5625) and a 1280x720 preview (1.78),
            // 0.5625 is not greater, so viewWidth is 1080 and viewHeight is 720/1280*1920 = 1080.
            if (!fallbackPreviewSize) {
                viewWidth = displayWidth;
                viewHeight = displayHeight;
            } else {
                float displayRatio = ((float) previewWidth / (float) previewHeight);
                if (newRatio > displayRatio) {
                    viewWidth = (int) (displayRatio * displayHeight);
                    viewHeight = displayHeight;
                } else {
                    viewWidth = displayWidth;
                    viewHeight = (int) (((float) previewHeight / previewWidth) * displayHeight);
                }
            }
        }
    }

    /**
     * Created on the main thread in onCreate, so its messages run there, alongside the button
     * listeners.
     */
    class ScanHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    takePhotoButton.setVisibility(View.VISIBLE);
                    break;
                // Sets finished so no further frame is recognized, finalizes the recognizer and
                // cancels the focus timer, logging any exception.
                case 200:
                    try {
                        finished = true;
                        recognizer.finalize();
                        if (focusTimer != null) {
                            focusTimer.cancel();
                            focusTimer = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
