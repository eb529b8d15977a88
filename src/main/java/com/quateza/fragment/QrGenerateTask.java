/*
 * Runs on the thread that ShareTask starts. It chooses a time-stamped path under the app's ewm
 * folder, creating the folder if needed, and writes a 240 dp square QR code of the item's share
 * URL there. On success it posts QrDecodeTask to the UI thread; on failure it sends message 112,
 * which the handler reports as an error.
 */
package com.quateza.fragment;

import com.quateza.utils.AppConfig;
import com.quateza.utils.QrCodeUtils;
import com.quateza.utils.DensityUtils2;

import java.io.File;

class QrGenerateTask implements Runnable {
    final ShareTask shareTask;

    QrGenerateTask(ShareTask shareTask) {
        this.shareTask = shareTask;
    }

    @Override
    public void run() {
        shareTask.fragment.qrPath = AppConfig.appDir + "/ewm" + "/_" + System.currentTimeMillis() + ".jpg";

        if (!new File(AppConfig.appDir + "/ewm" + "/").exists()) {
            new File(AppConfig.appDir + "/ewm" + "/").mkdir();
        }
        if (QrCodeUtils.createQrImage(shareTask.fragment.items.get(shareTask.position).getUser_share_url(), DensityUtils2.dp2px(shareTask.fragment.activity, 240.0F), DensityUtils2.dp2px(shareTask.fragment.activity, 240.0F), null, shareTask.fragment.qrPath)) {
            shareTask.fragment.activity.runOnUiThread(new QrDecodeTask(this));
        } else {
            shareTask.fragment.handler.sendEmptyMessage(112);
        }
    }
}
