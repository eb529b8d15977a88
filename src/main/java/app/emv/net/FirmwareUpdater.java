/*
 * Sends a firmware file to a device in 256-byte packets over the default EventBus. ResultListener
 * callbacks become Exchange events tagged with PackageUtils command codes. startUpdate checks the
 * file, counts packets and posts an 8-byte header. Each ResultUpdateAppFirmware event reaching
 * onPacketAck sends the next chunk and reports progress. The ack after the last chunk sends an end
 * marker, and the next ack reports status 0 to the DeviceCallback. The running flag gates every
 * data packet.
 */
package app.emv.net;

import com.melvelia.pos.datahub.protocol.Exchange;
import com.melvelia.pos.datahub.protocol.PackageUtils;
import com.melvelia.ky.oaf.device.ResultUpdateAppFirmware;
import com.melvelia.ky.oaf.device.UpdateProgress;
import com.melvelia.ky.oaf.device.UpdateProgressListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.text.DecimalFormat;

public class FirmwareUpdater implements ResultListener, UpdateProgressListener {

    private static FirmwareUpdater instance = null;
    /**
     * Shared by all instances; setCallback hands the current callback to it.
     */
    private static FirmwareSubscriber subscriber = null;

    private UpdateProgressListener listener = this;
    private DeviceCallback callback;
    private UpdateProgress progress;
    private DecimalFormat numberFormat;

    private CardResponse transfer;
    private File file;
    /**
     * Ceiling of file size divided by packetSize, set by startUpdate and onMessage.
     */
    private int totalPackets = 1;
    /**
     * Status reported when onMessage cannot read the file; startUpdate reports 2 instead.
     */
    private int errorCode = 1;
    private int lastPacket = -1;
    private int packetSize = 256;
    /**
     * Acks handled since the header, and also the packet number written into each data frame.
     */
    private int sentPackets = 0;
    /**
     * Set by startUpdate and cleared by onFailure. While false, sendPacket reports status 2
     * instead of posting.
     */
    private boolean running = false;
    private int version = 1;
    /**
     * Set once the end marker is sent, so the following ack reports completion instead of sending
     * data.
     */
    private boolean finished = false;

    /**
     * Each new instance replaces the one getInstance returns and takes the device's answers over
     * from it. Registration is guarded because EventBus throws when the same subscriber registers
     * twice.
     */
    public FirmwareUpdater() {
        if (instance != null)
            EventBus.getDefault().unregister(instance);
        instance = this;
        if (subscriber == null)
            subscriber = new FirmwareSubscriber();
        if (!EventBus.getDefault().isRegistered(subscriber))
            EventBus.getDefault().register(subscriber);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    public static FirmwareUpdater getInstance() {
        return instance;
    }

    public static void unregisterSubscribers() {
        EventBus.getDefault().unregister(subscriber);
        EventBus.getDefault().unregister(FirmwareUpdater.class);
    }

    /**
     * A null callback unregisters the shared subscriber and leaves the stored callback unchanged.
     * A non-null one is stored and also given to the subscriber, which is re-registered if an
     * earlier null call removed it.
     */
    public void setCallback(DeviceCallback callback) {
        if (callback == null)
            unregisterSubscribers();
        else {
            this.callback = callback;
            subscriber.setCallback(callback);

            if (!EventBus.getDefault().isRegistered(subscriber))
                EventBus.getDefault().register(subscriber);
        }
    }

    @Override // ResultListener
    public void onStart() {
        postPacket(PackageUtils.START_COMMAND, new byte[0]);
    }

    @Override // ResultListener
    public void onRegion(int t_minor0, int t_minor1, int app_type, int arch_type, int m_major, int m_minor, int u_minor, String content) {
        // The payload is 12 bytes followed by the encoded content. It starts with the low bytes of
        // t_minor0 and t_minor1. Then come two bytes each from ByteUtils.toBytes of the hex
        // strings of app_type, arch_type, m_major, m_minor and u_minor.
        byte[] content_bytes = ByteUtils.encodeString(content);
        int length = 12 + content_bytes.length;
        byte[] buffer = new byte[length];
        buffer[0] = (byte) (t_minor0 & 0xFF);
        buffer[1] = (byte) (t_minor1 & 0xFF);
        byte[] tmp0 = ByteUtils.toBytes(Integer.toHexString(app_type));
        buffer[2] = tmp0[0]; buffer[3] = tmp0[1];
        byte[] tmp1 = ByteUtils.toBytes(Integer.toHexString(arch_type));
        buffer[4] = tmp1[0]; buffer[5] = tmp1[1];
        byte[] tmp2 = ByteUtils.toBytes(Integer.toHexString(m_major));
        buffer[6] = tmp2[0]; buffer[7] = tmp2[1];
        byte[] tmp3 = ByteUtils.toBytes(Integer.toHexString(m_minor));
        buffer[8] = tmp3[0]; buffer[9] = tmp3[1];
        byte[] tmp4 = ByteUtils.toBytes(Integer.toHexString(u_minor));
        buffer[10] = tmp4[0]; buffer[11] = tmp4[1];
        int index = 12;
        for (int i = 0; i < content_bytes.length; i++)
            buffer[index++] = content_bytes[i];
        // Unlike the other commands, this one passes a count of 10000 to the Exchange.
        postPacketWithCount(PackageUtils.REGION_COMMAND, buffer, 10000);
    }

    @Override // ResultListener
    public void onPair(String key, String value) {
        byte[] type = PackageUtils.PAIR_COMMAND;
        // The layout is key length, key bytes, value length, value bytes. The length bytes come
        // from the strings' char counts, while the buffer is sized from the converted byte arrays.
        byte key_length = ByteUtils.lengthToByte(key.length());
        byte[] key_bytes = ByteUtils.stringToBytes(key);
        byte value_length = ByteUtils.lengthToByte(value.length());
        byte[] value_bytes = ByteUtils.stringToBytes(value);

        int length = 2 + key_bytes.length + value_bytes.length;
        byte[] buffer = new byte[length];
        buffer[0] = key_length;
        int index = 1;
        for (int i = 0; i < key_bytes.length; i++)
            buffer[index++] = key_bytes[i];
        buffer[index++] = value_length;
        for (int i = 0; i < value_bytes.length; i++)
            buffer[index++] = value_bytes[i];

        postPacket(type, buffer);
    }

    @Override // ResultListener
    public void onWarning(String message) {
        // getBytes() encodes with the platform default charset.
        byte[] message_bytes = message.getBytes();
        postPacket(PackageUtils.DEVICE_NAME_COMMAND, message_bytes);
    }

    @Override // ResultListener
    public void onError(String message) {
        byte[] message_bytes = message.getBytes();
        postPacket(PackageUtils.ERROR_COMMAND, message_bytes);
    }

    @Override // ResultListener
    public void onMessage(String path) {
        // Without a callback nothing is recorded. Otherwise only the file, its size and
        // totalPackets are set; no packet is sent.
        if (callback != null) {
            file = new File(path);
            transfer = new CardResponse();
            try {
                transfer.setValue(path);
                transfer.setName(file.getName());
                // The CardResponse status field carries the file size in bytes, which the packet
                // arithmetic reads back.
                transfer.setStatus(FileUtils.getFileSize(file));
            } catch (Exception e) {
                e.printStackTrace();
                callback.notifyStatus(errorCode);
                return;
            }
            // Ceiling division: a 1000-byte file gives 3 remainder 232, so 4 packets, while a
            // 512-byte file gives exactly 2.
            if (transfer.getStatus() % packetSize == 0)
                totalPackets = transfer.getStatus() / packetSize;
            else
                totalPackets = transfer.getStatus() / packetSize + 1;
            LogUtils.info("\u603b\u5305\u6570 {}", totalPackets);
        }
    }

    @Override // ResultListener
    public void onDetail(String message) {
        byte[] message_bytes = message.getBytes();
        postPacket(PackageUtils.DETAIL_COMMAND, message_bytes);
    }

    @Override // ResultListener
    public void onNote(String path) {
        startUpdate(208, path);
    }

    @Override // ResultListener
    public void onSuccess() {
        postPacket(PackageUtils.SUCCESS_COMMAND, new byte[0]);
    }

    @Override // ResultListener
    public void onFailure() {
        // Only clears running. The next sendPacket call, coming from an ack, then reports status 2
        // and resets the counter.
        running = false;
    }

    @Override // ResultListener
    public void onCancel() {
        postPacket(PackageUtils.CANCEL_COMMAND, new byte[0]);
    }

    @Override // ResultListener
    public void onPause() {
        postPacket(PackageUtils.PAUSE_COMMAND, new byte[0]);
    }

    @Override // ResultListener
    public void onRetry() {
        postPacket(PackageUtils.RETRY_COMMAND, new byte[0]);
    }

    public void onResult(ResultUpdateAppFirmware ptr) {}

    @Override // ResultListener
    public void onReset() {
        postPacket(PackageUtils.QUERY_COMMAND, new byte[0]);
    }

    @Override // ResultListener
    public void onStop() {
        postPacket(PackageUtils.RESET_COMMAND, new byte[]{1});
    }

    @Override // ResultListener
    public void onFinish() {
        postPacket(PackageUtils.FINISH_COMMAND, new byte[0]);
    }

    public void sendFinish() {
        // The end frame keeps the 0, 0, 7 prefix with marker 0xa5 where the header has 0x5a.
        // Because it goes through sendPacket, it is dropped with status 2 if running was cleared.
        byte[] buffer = {0, 0, 7, (byte) 0xa5};
        sendPacket(buffer);
    }

    @Override // UpdateProgressListener
    public void onProgress(UpdateProgress progress) {
    }

    /**
     * With totalPackets 4, the ack to the header sends packet 1, acks 2 to 4 send packets 2 to 4,
     * and ack 5 sends the end marker. Ack 6 then reports status 0 and clears the counter.
     */
    @Subscribe
    public void onPacketAck(ResultUpdateAppFirmware ptr) {
        if (finished) {
            callback.notifyStatus(0);
            finished = false;
            sentPackets = 0;
        } else {
            sentPackets ++;
            // Integer division runs before the cast, so progress moves in whole percent. Dividing
            // by totalPackets+1 counts the header ack, giving 20, 40, 60, 80 and 100 for 4
            // packets.
            double curPercent = (double) (sentPackets * 100 / (totalPackets+1));
            LogUtils.info("\u603b\u5305\uff1a"+totalPackets+"\uff0c\uff0c\u73b0\u5305\uff1a" + sentPackets + "-------->" + curPercent);
            progress = new UpdateProgress();
            numberFormat = new DecimalFormat("#.#");
            progress.setProgress(Double.parseDouble(numberFormat.format(curPercent)));
            callback.notifyProgress(progress);
            if (sentPackets > totalPackets) {
                sendFinish();
                finished = true;
                return;
            }

            byte[] data = null;
            int length = 0;

            if (sentPackets < totalPackets) {
                length = packetSize;
                data = new byte[length + 4];
            } else if (sentPackets == totalPackets) {
                // The last packet holds the remainder: for 1000 bytes, 1000 - 3*256 = 232 bytes.
                length = transfer.getStatus() - (sentPackets - 1) * packetSize;
                data = new byte[length + 4];
            }
            // Data frame layout: two bytes from ByteUtils.toBytes of the packet number, then 7 and
            // 0, then the chunk read for this packet number.
            byte[] tmps = ByteUtils.toBytes(sentPackets);
            data[0] = tmps[0]; data[1] = tmps[1];
            data[2] = 7;
            data[3] = 0;
            LogUtils.debug("\u5f53\u524d\u6570\u636e\u957f\u5ea6\uff1a" + length);
            byte[] dts = FileUtils.readChunk(transfer, sentPackets, length, packetSize);

            int index = 4;
            for (int i = 0; i < dts.length; i++)
                data[index++] = dts[i];
            sendPacket(data);
        }
    }

    public void startUpdate(int type, String path) {
        // Set first so the header passes sendPacket's gate. A missing, empty or unreadable file
        // reports status 2 and sends nothing.
        running = true;
        try {
            file = new File(path);
            if (!file.exists()) {
                callback.notifyStatus(2);
                return;
            }
            if (FileUtils.getFileSize(file) == 0) {
                callback.notifyStatus(2);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.notifyStatus(2);
            return;
        }
        transfer = new CardResponse();
        try {
            transfer.setValue(path);
            transfer.setName(file.getName());
            transfer.setStatus(FileUtils.getFileSize(file));
        } catch (Exception e) {
            e.printStackTrace();
            callback.notifyStatus(2);
            return;
        }

        // The header starts with 0, 0, 7 and marker 0x5a. The device's ack to it drives the first
        // data packet.
        byte[] buffer = new byte[8];
        byte[] head = ByteUtils.intToBytes(transfer.getStatus());
        if (transfer.getStatus() % packetSize == 0)
            totalPackets = transfer.getStatus() / packetSize;
        else
            totalPackets = transfer.getStatus() / packetSize + 1;
        buffer[0] = 0;
        buffer[1] = 0;
        buffer[2] = 7;
        buffer[3] = (byte)0x5a;

        // the file size fills the last four bytes of the header
        int index = 4;
        for (int i = 0; i < 4; i++) {
            buffer[index++] = head[i];
        }
        // Clearing the counter and flag keeps state from an earlier or aborted transfer out of
        // this one's packet numbers.
        sentPackets = 0;
        finished = false;
        sendPacket(buffer);
    }

    public void sendPacket(byte[] data) {
        // When running is false nothing is posted; the counter is cleared and status 2 reported,
        // which ends the ack loop.
        if (running) {
            postPacket(PackageUtils.UPDATE_DATA_COMMAND, data);
        } else {
            sentPackets = 0;
            callback.notifyStatus(2);
        }
    }

    private void postPacket(byte[] type, byte[] content) {
        Exchange event = new Exchange(type, content);
        EventBus.getDefault().post(event);
    }

    private void postPacketWithCount(byte[] type, byte[] content, int times) {
        // Same as postPacket but passes times through to the Exchange.
        Exchange event = new Exchange(type, content, times);
        EventBus.getDefault().post(event);
    }

}
