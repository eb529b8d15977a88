/*
 * Shows a failed-scan dialog and calls the caller's onRetry when the user presses its only button.
 */
package com.quateza.qrcode.decode;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * 扫码失败的处理：提示没有识别到二维码，用户点“重新扫描”后回调 onRetry
 */
public class CaptureManager {

    public interface CaptureCallback {
        void onRetry();
    }

    public void onDecodeFailed(Activity activity, final CaptureCallback callback) {
        // A finishing Activity gets no dialog, and its callback never runs.
        if (activity.isFinishing()) {
            return;
        }
        // Not cancelable, so back and outside taps do nothing; the retry button is the only way
        // out, and it dismisses the dialog before calling onRetry.
        new AlertDialog.Builder(activity)
                .setMessage("未识别到二维码，请将二维码放入框内重新扫描")
                .setCancelable(false)
                .setPositiveButton("重新扫描", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onRetry();
                    }
                })
                .show();
    }
}
