// Stand-in for the QQ open SDK's entry point (com.tencent.tauth, not served). A share hands its
// content to the QQ app on this device through the system's share intent. The listener hears an
// error when the app id is empty or QQ is not installed, else complete or cancel once QQ's
// result comes back through onActivityResult or onActivityResultData.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.share.QQShare;

import java.io.File;
import java.util.List;

public class Tencent {

    /** Request code of the share activity that this class starts. */
    static final int REQUEST_SHARE = 10103;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String IMAGE_LOCAL_URL = "imageLocalUrl";

    /** Listener of the share that waits for QQ's result. */
    private static IUiListener pendingListener;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return onActivityResultData(requestCode, resultCode, data, null);
    }

    /**
     * Reports QQ's result to the given listener, or to the share's own one when it is null.
     * Returns false for a request code that is not a share's.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_SHARE) {
            return false;
        }
        IUiListener target = listener != null ? listener : pendingListener;
        pendingListener = null;
        if (target != null) {
            if (resultCode == Activity.RESULT_OK) {
                target.onComplete(data == null ? null : data.getExtras());
            } else {
                target.onCancel();
            }
        }
        return true;
    }

    private void share(Activity activity, Bundle params, IUiListener listener) {
        if (TextUtils.isEmpty(appId)) {
            listener.onError(new UiError(-1, "QQ app id is empty"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE);
        intent.putExtra(Intent.EXTRA_SUBJECT, params.getString(QQShare.SHARE_TO_QQ_TITLE));
        StringBuilder text = new StringBuilder();
        append(text, params.getString(QQShare.SHARE_TO_QQ_SUMMARY));
        append(text, params.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
        String image = params.getString(IMAGE_LOCAL_URL);
        Object imageUrl = params.get(QQShare.SHARE_TO_QQ_IMAGE_URL);
        if (image == null && imageUrl instanceof List && !((List<?>) imageUrl).isEmpty()) {
            image = String.valueOf(((List<?>) imageUrl).get(0));
        } else if (image == null && imageUrl instanceof String) {
            image = (String) imageUrl;
        }
        if (image != null && new File(image).isFile()) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(image)));
        } else {
            append(text, image);
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            listener.onError(new UiError(-6, "QQ is not installed"));
            return;
        }
        pendingListener = listener;
        try {
            activity.startActivityForResult(intent, REQUEST_SHARE);
        } catch (RuntimeException e) {
            pendingListener = null;
            listener.onError(new UiError(-1, e.toString()));
        }
    }

    private static void append(StringBuilder text, String part) {
        if (!TextUtils.isEmpty(part)) {
            text.append(text.length() > 0 ? "\n" : "").append(part);
        }
    }
}
