/*
 * Runs the scan loop on two threads. Preview frames from CameraManager are decoded on a dedicated
 * HandlerThread, and each result returns as a message to this main-thread Handler, which either
 * asks for another frame or ends the round. round tags every frame so results from an ended round
 * are dropped, and roundEnd bounds how long a round retries.
 */
package com.quateza.qrcode.decode;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.google.zxing.Result;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.emv.net.BitmapUtils;
import app.emv.net.CameraManager;

/**
 * 扫码识别循环（相机打开后创建）：向 CameraManager 要一帧预览，在识别线程中找二维码，没找到就要下一帧。
 * 一轮识别在找到二维码、或 ROUND_MS 内都没找到时结束，结果（没找到为 null）交给页面的 public void onScanResult(Result)
 * （按方法名查找，定义了该方法的扫码页都可使用）。
 * stop() 结束当前一轮并重新开始识别，quit() 停止识别线程
 */
public class EwmActivityHandler extends Handler implements Camera.PreviewCallback {

    private static final long ROUND_MS = 20000L;
    private static final int MSG_DECODED = 1;

    private final Activity activity;
    /**
     * getMethod finds only public methods, inherited ones included; a page without this method
     * fails in the constructor with IllegalArgumentException rather than at the first result.
     */
    private final Method onScanResult;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    /**
     * 每开始一轮加一，上一轮迟到的帧据此丢弃
     */
    private int round;
    private long roundEnd;
    private boolean quit;

    public EwmActivityHandler(Activity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
        try {
            onScanResult = activity.getClass().getMethod("onScanResult", Result.class);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(activity.getClass().getName() + " has no onScanResult(Result)", e);
        }
        decodeThread = new HandlerThread("qr-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        startRound();
    }

    private void startRound() {
        round++;
        roundEnd = SystemClock.uptimeMillis() + ROUND_MS;
        CameraManager.get().requestPreviewFrame(this);
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        final Camera.Size size = camera.getParameters().getPreviewSize();
        // Captured at frame time, so a result decoded after the round ended carries the old
        // number; a round-3 frame arriving after the end and stop() have raised round to 5 is
        // dropped in handleMessage.
        final int frameRound = round;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                Result result = BitmapUtils.decodeQrCode(data, size.width, size.height);
                obtainMessage(MSG_DECODED, frameRound, 0, result).sendToTarget();
            }
        });
    }

    @Override
    public void handleMessage(Message message) {
        if (quit || message.what != MSG_DECODED || message.arg1 != round) {
            return;
        }
        Result result = (Result) message.obj;
        // The deadline is checked only when a result arrives, so a round ends with the first empty
        // result after ROUND_MS (20 s), not exactly at it; a found code ends the round at once.
        if (result == null && SystemClock.uptimeMillis() < roundEnd) {
            CameraManager.get().requestPreviewFrame(this);
            return;
        }
        round++; // 本轮结束，等 stop() 开始下一轮
        try {
            onScanResult.invoke(activity, result);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    public void stop() {
        if (!quit) {
            startRound();
        }
    }

    public void quit() {
        quit = true;
        // Queued results are removed, and the quit flag drops any result posted later by a decode
        // still running; quitting the HandlerThread discards decode tasks not yet started.
        removeMessages(MSG_DECODED);
        decodeThread.quit();
    }
}
