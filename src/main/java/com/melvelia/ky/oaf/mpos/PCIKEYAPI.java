/*
 * Bridges PciInterface calls to the reader over the default EventBus. Each send method builds a
 * head of single bytes, appends the first length bytes of data and posts an Exchange with the
 * matching command. Answers come back as PCIKEYResult events, and onResult routes each one to one
 * of four PciCallback methods. This object is subscribed only after setCallback receives a
 * non-null callback, so results reach onResult only after that call.
 */
package com.melvelia.ky.oaf.mpos;

import com.melvelia.ky.oaf.key.PCIKEYResult;
import com.melvelia.ky.oaf.key.PCIKEYTYPE;
import com.melvelia.pos.datahub.protocol.Exchange;
import com.melvelia.pos.datahub.protocol.PackageUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Arrays;

import app.emv.net.ByteUtils;
import app.emv.net.PciCallback;
import app.emv.net.PciInterface;

/**
 * 读卡器的密钥管理（InterfaceFactory 按类名加载）：下载密钥、请求加密，应答交给 PciCallback。
 */
public class PCIKEYAPI implements PciInterface {
    private PciCallback callback;

    /**
     * Passing null unregisters this object; the isRegistered check is there because EventBus
     * rejects a second registration of the same subscriber.
     */
    public void setCallback(PciCallback callback) {
        this.callback = callback;
        EventBus bus = EventBus.getDefault();
        if (callback == null) {
            bus.unregister(this);
        } else if (!bus.isRegistered(this)) {
            bus.register(this);
        }
    }

    @Override
    public void sendKeyPacket(int keyType, int keyIndex, int length, byte[] data) {
        // TMK is the default, so any keyType other than TEK or AUTHENKEY loads a TMK.
        byte[] command = PackageUtils.LOAD_TMK_COMMAND;
        if (keyType == PCIKEYTYPE.PCIKEY_TYPE_TEK) {
            command = PackageUtils.LOAD_TEK_COMMAND;
        } else if (keyType == PCIKEYTYPE.PCIKEY_TYPE_AUTHENKEY) {
            command = PackageUtils.LOAD_AUTH_KEY_COMMAND;
        }
        // keyIndex is cast to one byte, so values above 255 wrap; for example, 256 is sent as 0.
        post(command, new byte[]{(byte) keyIndex}, length, data);
    }

    @Override
    public void sendWorkingKeyPacket(int mode, int tmkIndex, int keyType, int keyIndex, int length, byte[] data) {
        // Each parameter is cut to its low byte, and the device receives them in this order ahead
        // of the key data.
        byte[] head = {(byte) mode, (byte) tmkIndex, (byte) keyType, (byte) keyIndex};
        post(PackageUtils.LOAD_WK_COMMAND, head, length, data);
    }

    @Override
    public void sendEncryptRequest(int mode, int keyIndex, int length, byte[] data) {
        // mode and keyIndex form a two-byte head in front of the trimmed data.
        post(PackageUtils.ENCRYPT_DATA_COMMAND, new byte[]{(byte) mode, (byte) keyIndex}, length, data);
    }

    private void post(byte[] command, byte[] head, int length, byte[] data) {
        // Arrays.copyOf trims data to length or pads it with zeros: length 3 over the 2-byte array
        // {A, B} gives {A, B, 0}. A negative length throws.
        byte[] payload = ByteUtils.concat(head, Arrays.copyOf(data, length));
        EventBus.getDefault().post(new Exchange(command, payload));
    }

    /**
     * 工作密钥的结果走 onWorkKeyResult，加密结果走 onPciResponse，校验值走 onPciData，其余走 onKeyResult。
     */
    @Subscribe
    public void onResult(PCIKEYResult result) {
        // callback is used without a null check; events arrive only while this object is
        // registered, which setCallback allows only with a non-null callback.
        switch (result.getPCIKEYInstruction()) {
            case INSTRUCTION_PCIKEYMANAGE_LOADWK:
                callback.onWorkKeyResult(result);
                break;
            case INSTRUCTION_PCIKEYMANAGE_ENCRYPTEDDATA:
                callback.onPciResponse(result.getresultstate(), result.getresponsedataLength(), result.getresponsedata());
                break;
            case INSTRUCTION_PCIKEYMANAGE_GETKEYCHECKVALUE:
                callback.onPciData(result.getresultstate(), result.getresponsedata());
                break;
            default:
                callback.onKeyResult(result);
                break;
        }
    }
}
