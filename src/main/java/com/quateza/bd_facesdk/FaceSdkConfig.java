/*
 * Both values are compile-time constants, so changing them needs a rebuild, not a setting.
 */
package com.quateza.bd_facesdk;

/**
 * 人脸 SDK 的授权信息：开放平台给应用的 ID 和 assets 中授权文件的名称。
 * 授权由平台按应用签发，不随源码提供，需要时填入
 */
public class FaceSdkConfig {

    public static final String appId = "";

    public static final String licenseFileName = "";
}
