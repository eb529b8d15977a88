/*
 * Listener for the results of device commands: version, status codes, battery, text, pairing and
 * firmware update progress, each delivered by its own method.
 */
package app.emv.net;

import com.melvelia.ky.oaf.device.HWVer;
import com.melvelia.ky.oaf.device.UpdateProgress;

/**
 * 设备指令（FirmwareUpdater 发出）的结果回调。
 */
public interface DeviceCallback {
    void onDeviceVersion(HWVer ver);

    void onPaperStatus(int status);

    void onCoverStatus(int status);

    void onEnabledStatus(int status);

    void onScanStatus(int status);

    void onUpdateProgress(UpdateProgress updateProgress);

    /**
     * status 0 带电压（伏），1 设备应答失败，2 没有收到应答
     */
    void onBattery(int status, double voltage);

    void onPrintStatus(int status);

    void onTextResult(int result, String text);

    void onPairResult(String key, String value);

    void onBytesResult(byte[] bytes);

    void onBackHomeResult(int status);

    void onOtaCancelResult(int status);

    void onSetSnResult(int result);

    void onSetBleNameResult(int result);

    /**
     * 固件升级的状态：0 完成，2 文件不可用或升级已取消
     */
    default void notifyStatus(int status) {
        // Update status goes to onOtaCancelResult, so that one method sees both the completion and
        // the cancel codes.
        onOtaCancelResult(status);
    }

    default void notifyProgress(UpdateProgress progress) {
        // Progress alias forwarding to onUpdateProgress.
        onUpdateProgress(progress);
    }
}
