// Stand-in for the Baidu face SDK's start-up callback (not served), answered by FaceSDKManager.
package com.baidu.idl.face.platform.listener;

public interface IInitCallback {

    void initSuccess();

    void initFailure(int errCode, String errMsg);
}
