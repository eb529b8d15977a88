/*
 * onCodeMessage passes this Runnable to checkAuthForType. It shows the loading dialog, copies the
 * item's text and collects its image URLs, then starts QR generation on a new thread, or calls
 * onImagesLoaded directly when the item has no images.
 */
package com.quateza.fragment;

import com.quateza.views.LoadingDialog2;

class ShareTask implements Runnable {
    final int position;
    final Fragment_Friends_child fragment;

    ShareTask(Fragment_Friends_child fragment,int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void run() {
        LoadingDialog2.show(Fragment_Friends_child.context);
        //复制文案到剪贴板
        fragment.copyToClipboard(fragment.items.get(position).getContent());
        fragment.shareImages = fragment.getImages(position);
        if (null != fragment.shareImages && fragment.shareImages.size() > 0) {
            new Thread(new QrGenerateTask(this)).start();
        }else {
            fragment.onImagesLoaded();
        }
    }
}
