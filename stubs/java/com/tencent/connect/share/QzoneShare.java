// Stand-in for the QQ open SDK's Qzone share keys (com.tencent.connect.share, not served): the
// same keys as QQShare, plus the Qzone share type.
package com.tencent.connect.share;

public class QzoneShare extends QQShare {

    public static final String SHARE_TO_QZONE_KEY_TYPE = SHARE_TO_QQ_KEY_TYPE;

    /** Text, link and pictures. */
    public static final int SHARE_TO_QZONE_TYPE_IMAGE_TEXT = 1;
}
