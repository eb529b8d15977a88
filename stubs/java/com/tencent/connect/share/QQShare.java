// Stand-in for the QQ open SDK's share keys (com.tencent.connect.share, not served): the Bundle
// keys and share types that the callers put and the QQ share stand-in Tencent reads.
package com.tencent.connect.share;

public class QQShare {

    public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    /** A String for QQ, a list of Strings for Qzone. */
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
    public static final String SHARE_TO_QQ_APP_NAME = "appName";

    /** Text with a link. */
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
}
