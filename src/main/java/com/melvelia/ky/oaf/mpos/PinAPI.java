/*
 * Sends PIN block and MAC requests to the reader as Exchange events on the default EventBus and
 * passes the PinBlock and PinpadMacData events that come back to the PinCallback. setCallback
 * registers or unregisters this object, so answers are delivered only after a non-null callback
 * has been set.
 */
package com.melvelia.ky.oaf.mpos;

import com.melvelia.ky.oaf.pinpad.PinBlock;
import com.melvelia.ky.oaf.pinpad.PinpadMacData;
import com.melvelia.pos.datahub.protocol.Exchange;
import com.melvelia.pos.datahub.protocol.PackageUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.emv.net.ByteUtils;
import app.emv.net.PinCallback;
import app.emv.net.PinInterface;

/**
 * 读卡器的密码键盘（InterfaceFactory 按类名加载）：请求 PIN block 和 MAC，应答交给 PinCallback。
 */
public class PinAPI implements PinInterface {
    private PinCallback callback;

    /**
     * The isRegistered check avoids a second registration, which EventBus rejects; passing null
     * unsubscribes this object.
     */
    public void setCallback(PinCallback callback) {
        this.callback = callback;
        EventBus bus = EventBus.getDefault();
        if (callback == null) {
            bus.unregister(this);
        } else if (!bus.isRegistered(this)) {
            bus.register(this);
        }
    }

    @Override
    public void requestPinBlock(int mode, int timeout, int keyIndex) {
        byte[] data = {(byte) mode, (byte) timeout, (byte) keyIndex};
        // timeout goes to the device as one byte and, multiplied by 1000, as the third Exchange
        // argument; for example, 60 gives the byte 60 and 60000.
        EventBus.getDefault().post(new Exchange(PackageUtils.PIN_BLOCK_COMMAND, data, timeout * 1000));
    }

    @Override
    public void calculateMac(int mode, int keyIndex, byte[] data) {
        byte[] head = {(byte) mode, (byte) keyIndex};
        // Unlike the PCI requests, data is sent whole, after the two head bytes.
        EventBus.getDefault().post(new Exchange(PackageUtils.MAC_DATA_COMMAND, ByteUtils.concat(head, data)));
    }

    @Subscribe
    public void onPinBlock(PinBlock pinBlock) {
        // callback is not null-checked here; events arrive only while a non-null callback is
        // registered.
        callback.onPinBlock(pinBlock);
    }

    @Subscribe
    public void onMacData(PinpadMacData macData) {
        callback.onMacData(macData);
    }
}
