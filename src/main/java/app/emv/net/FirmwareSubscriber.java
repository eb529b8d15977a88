/*
 * Each EventBus handler takes one device reply type and forwards its fields to the matching
 * DeviceCallback method: version, battery state and level, QR display result, back-home status, SN
 * result and Bluetooth name result. setCallback must run before any event arrives, because every
 * handler calls the callback directly.
 */
package app.emv.net;

import com.melvelia.ky.oaf.device.BName;
import com.melvelia.ky.oaf.device.BatteryInfo;
import com.melvelia.ky.oaf.device.DevQrcode;
import com.melvelia.ky.oaf.device.HWVer;
import com.melvelia.ky.oaf.device.MposHome;
import com.melvelia.ky.oaf.device.SetSNResult;

import org.greenrobot.eventbus.Subscribe;

/**
 * 把 ProtocolDispatcher 发出的设备应答交给 FirmwareUpdater 设置的 DeviceCallback。
 */
public class FirmwareSubscriber {
    private DeviceCallback callback;

    public void setCallback(DeviceCallback callback) {
        this.callback = callback;
    }

    @Subscribe
    public void onDeviceVersion(HWVer ver) {
        callback.onDeviceVersion(ver);
    }

    @Subscribe
    public void onBattery(BatteryInfo info) {
        // The state goes first, then the level read through getBatttery.
        callback.onBattery(info.getState(), info.getBatttery());
    }

    @Subscribe
    public void onScreen(DevQrcode result) {
        callback.onPrintStatus(result.getResult());
    }

    @Subscribe
    public void onBackHome(MposHome result) {
        callback.onBackHomeResult(result.getStatus());
    }

    @Subscribe
    public void onSetSn(SetSNResult result) {
        callback.onSetSnResult(result.getResult());
    }

    @Subscribe
    public void onSetBleName(BName result) {
        callback.onSetBleNameResult(result.getResult());
    }
}
