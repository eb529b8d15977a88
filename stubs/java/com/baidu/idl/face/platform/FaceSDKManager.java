// Stand-in for the Baidu face SDK's manager (not served): a face service, so it is not rebuilt.
// It keeps the caller's FaceConfig and reports a successful start, so the code after it runs.
package com.baidu.idl.face.platform;

import android.content.Context;

import com.baidu.idl.face.platform.listener.IInitCallback;

public class FaceSDKManager {

    private static final FaceSDKManager INSTANCE = new FaceSDKManager();

    private FaceConfig faceConfig = new FaceConfig();

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String appId, String licenseFileName, IInitCallback callback) {
        // appId and licenseFileName go unchecked here, unlike the Baidu SDK, which verifies the
        // license.
        callback.initSuccess();
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig faceConfig) {
        this.faceConfig = faceConfig;
    }
}
