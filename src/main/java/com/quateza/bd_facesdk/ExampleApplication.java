package com.quateza.bd_facesdk;

import com.baidu.idl.face.platform.LivenessTypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * 人脸采集的共用设置，页面在初始化人脸 SDK 前写入 FaceConfig
 */
public class ExampleApplication {

    /**
     * 活体检测要做的动作
     */
    public static List<LivenessTypeEnum> livenessTypes = new ArrayList<LivenessTypeEnum>();
    /**
     * 动作是否随机排序
     */
    public static boolean livenessEnabled = false;
    /**
     * 检测时是否播放提示音
     */
    public static boolean detectionEnabled = true;
}
