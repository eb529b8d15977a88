/*
 * Drives a card reader through the protocol layer. Most requests are posted on the default
 * EventBus as Exchange objects carrying a command code, a payload and, where given, a reply
 * timeout in milliseconds, while data blocks and display flags go through CommandDispatcher.
 * Replies return as EventBus events to the @Subscribe methods, which hand them to the callback, so
 * setCallback needs a non-null callback before any reply comes. The static current field keeps
 * only one instance registered at a time.
 */
package app.emv.net;

import com.melvelia.ky.libpboc.EmvL2;
import com.melvelia.ky.oaf.card.CardTypeInfo;
import com.melvelia.ky.oaf.card.CloseCard;
import com.melvelia.ky.oaf.card.StartPbocOptionAttribute;
import com.melvelia.ky.oaf.card.magcardinfonew;
import com.melvelia.ky.oaf.mpos.jni.MPOSJni;
import com.melvelia.pos.datahub.protocol.CommandDispatcher;
import com.melvelia.pos.datahub.protocol.Exchange;
import com.melvelia.pos.datahub.protocol.PackageUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Arrays;

/**
 * 读卡：检卡、读磁条卡、关卡、IC 卡 APDU 和等效磁道经 Session 发给读卡器，应答由 ProtocolDispatcher
 * 转成事件后交给 CardReaderCallback。IC 卡交易（startPboc）在 EMV 内核 EmvL2 中进行，要有它的本地库。
 */
public class CardInterfaceImpl implements CardReaderDevice {
    /**
     * The instance registered on the EventBus, static so a newly chosen instance can unregister
     * the previous one.
     */
    private static CardInterfaceImpl current;
    private CardReaderCallback callback;

    /**
     * With a callback this instance receives the events, in place of the one InterfaceFactory made
     * before; a null callback stops them.
     */
    public void setCallback(CardReaderCallback callback) {
        this.callback = callback;
        EventBus bus = EventBus.getDefault();
        // Skips registering when this instance is already current, because EventBus throws if the
        // same subscriber registers twice.
        if (callback != null && current != this) {
            if (current != null) {
                bus.unregister(current);
            }
            bus.register(this);
            current = this;
        } else if (callback == null && current == this) {
            bus.unregister(this);
            current = null;
        }
    }

    /**
     * 开始交易，等待刷卡或插卡：slot 为交易类型，inputData 为金额（BCD），length 为交易类型加金额的字节数，
     * mode 为等待的秒数。读卡器检到卡后应答卡类型。
     */
    @Override
    public void exchangeApdu(int slot, byte[] inputData, int length, int mode, byte[] outputBuffer) {
        // Payload is slot, then length - 1 bytes of inputData, then mode, length + 1 bytes in all;
        // for length 7 that is index 0 slot, 1 to 6 the amount, 7 mode.
        byte[] data = new byte[length + 1];
        data[0] = (byte) slot;
        System.arraycopy(inputData, 0, data, 1, length - 1);
        data[length] = (byte) mode;
        // mode is both the wait byte and, times 1000, the reply timeout: 60 gives 60000 ms.
        EventBus.getDefault().post(new Exchange(PackageUtils.CARD_TYPE_COMMAND, data, mode * 1000));
    }

    /**
     * 发给 IC 卡的 APDU，head 为它的前两个字节；应答为 ApduResult。
     */
    public void exchangeApdu(int slot, byte[] apdu, int length, byte[] head, int headLength) {
        // Only the first headLength bytes of head and length bytes of apdu are sent; Arrays.copyOf
        // pads with zeros if a count exceeds its array.
        CommandDispatcher.getInstance().sendDataBlock((byte) slot, Arrays.copyOf(head, headLength),
                Arrays.copyOf(apdu, length));
    }

    /**
     * 读 IC 卡的等效磁道，应答为 IcTrackInfo。
     */
    public void requestIcTrack() {
        EventBus.getDefault().post(new Exchange(PackageUtils.IC_TRACK_COMMAND, new byte[0]));
    }

    /**
     * 读磁条卡数据，timeout 为秒数。
     */
    @Override
    public void sendCommand(byte[] command, int timeout) {
        // timeout is in seconds and becomes milliseconds for the Exchange.
        EventBus.getDefault().post(new Exchange(PackageUtils.MAG_CARD_COMMAND, command, timeout * 1000));
    }

    /**
     * 结束等卡，应答经 onStatus 返回（0 成功）。
     */
    @Override
    public void powerOff() {
        EventBus.getDefault().post(new Exchange(PackageUtils.CLOSE_CARD_COMMAND, new byte[0]));
    }

    /**
     * 读卡器屏幕：0 显示读卡结果，1 回到待机。
     */
    @Override
    public void setDisplayMode(int mode) {
        CommandDispatcher.getInstance().sendFlag((byte) mode);
    }

    /**
     * IC 卡交易由 EMV 内核在后台线程完成，它的结果（状态、是否要密码、卡序号、55 域）交给 onResponse；
     * 内核的本地库不可用时结果为 null。
     */
    @Override
    public void startPboc(final int timeout, final StartPbocOptionAttribute option) {
        // A new thread per call keeps the blocking kernel call off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] result = null;
                try {
                    // The kernel registers itself only when not yet on the EventBus, since a
                    // second registration of one subscriber throws.
                    MPOSJni.getInstance().registerEventBus();
                    if (!EventBus.getDefault().isRegistered(EmvL2.getInstance())) {
                        EmvL2.getInstance().register2();
                    }
                    byte[] tlv = option.getTlv();
                    result = EmvL2.startPBOC(tlv, tlv.length, option.getCardType() == 0, null);
                } catch (LinkageError e) {
                    Logger.error("EMV kernel unavailable: {}", e.toString());
                }
                // Runs on the worker thread, with whatever callback is set at that moment.
                callback.onResponse(result);
            }
        }).start();
    }

    @Subscribe
    public void onCardType(CardTypeInfo info) {
        callback.onCardTypeDetected(info);
    }

    @Subscribe
    public void onCardInfo(magcardinfonew info) {
        callback.onCardInfoReceived(info);
    }

    @Subscribe
    public void onCloseCard(CloseCard result) {
        callback.onStatus(result.getResult());
    }

    // 以下操作这个读卡器不提供

    @Override
    public void start() {
        // Each of these always throws, so callers must avoid them with this reader.
        throw new UnsupportedOperationException();
    }

    @Override
    public void close() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void selectSlot(int slot) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void reset() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void configure(int property, int value, int flag) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void storeKey(int slot, byte[] keyData) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void writeData(int type, byte[] data) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void writeDataWithLength(int type, byte[] data, int length) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void writeTag(int tag, byte[] data) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void stop() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setTimeout(int timeout) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void showMessage(String message) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBeepEnabled(boolean flag) {
        throw new UnsupportedOperationException();
    }
}
