/*
 * Runs on the UI thread after QrGenerateTask writes the QR file: decodes it into qrBitmap, then
 * sends message 222 to start composing.
 */
package com.quateza.fragment;

import android.graphics.BitmapFactory;

class QrDecodeTask implements Runnable {
    final QrGenerateTask generateTask;

    QrDecodeTask(QrGenerateTask generateTask) {
        this.generateTask = generateTask;
    }

    @Override
    public void run() {
        generateTask.shareTask.fragment.qrBitmap = BitmapFactory.decodeFile(generateTask.shareTask.fragment.qrPath);
        generateTask.shareTask.fragment.handler.sendEmptyMessage(222);
    }
}
