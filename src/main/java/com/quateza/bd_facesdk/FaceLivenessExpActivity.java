/*
 * Keeps the parent screen's whole capture flow and only swaps the on-screen hint when the mouth
 * action is requested.
 */
package com.quateza.bd_facesdk;

import android.os.Bundle;

import com.baidu.idl.face.platform.LivenessTypeEnum;

/**
 * 活体采集（实名认证）：与 FaceDetectExpActivity 相同地采集并返回 "bestimage_path"，
 * 提示用户做 ExampleApplication.livenessTypes 中的动作。
 */
public class FaceLivenessExpActivity extends FaceDetectExpActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only Mouth changes the hint to face the screen and open the mouth; any other set keeps
        // the parent's text.
        if (ExampleApplication.livenessTypes.contains(LivenessTypeEnum.Mouth)) {
            hintText.setText("请正对屏幕，张张嘴后拍照");
        }
    }
}
