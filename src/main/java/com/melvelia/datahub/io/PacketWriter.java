/*
 * Writes bytes to an OutputStream given through setOutputStream and reports each write by posting
 * WriteSuccess or WriteFailure on the default EventBus. send is synchronous: it writes the array
 * last passed to setPayload on the caller's thread and returns the outcome. handleReset,
 * sendEmptyPacket and flushEmptyPacket each start a new thread that writes a zero-length array, so
 * their events are posted later, from that thread. setOutputStream has to be called before any
 * write.
 */
package com.melvelia.datahub.io;

import com.melvelia.pos.datahub.protocol.PackageUtils;
import com.melvelia.ky.org.connect.EventWrite;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.OutputStream;

import app.emv.net.ByteUtils;
import app.emv.net.LogUtils;

public class PacketWriter implements PacketSink {

    private OutputStream outputStream;
    private byte[] payload;

    public PacketWriter() {

    }

    /**
     * Acts only when the first two bytes equal RESET_COMMAND; any other payload returns right
     * after logging. The payload needs at least two bytes, or the index check throws
     * ArrayIndexOutOfBoundsException on the caller's thread.
     */
    public void handleReset(final byte[] payload) {
        LogUtils.info("reset Mpos instruction {} ", ByteUtils.bytesToHex(payload));
        //reset
        if (payload[0] != PackageUtils.RESET_COMMAND[0]
                || payload[1] != PackageUtils.RESET_COMMAND[1]) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any Exception is caught here, so a null stream also ends as a WriteFailure event
                // instead of killing the thread silently.
                try {
                    byte[] result = new byte[]{};

                    LogUtils.debug("send data: \n{}", ByteUtils.bytesToHex(result));
                    outputStream.write(result);
                    EventBus.getDefault().post(new EventWrite.WriteSuccess());
                } catch (Exception e) {
                    LogUtils.error("write data fail");
                    EventBus.getDefault().post(new EventWrite.WriteFailure());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void sendEmptyPacket() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] result = new byte[]{};

                    LogUtils.debug("send data: \n{}", ByteUtils.bytesToHex(result));
                    outputStream.write(result);
                    EventBus.getDefault().post(new EventWrite.WriteSuccess());
                } catch (Exception e) {
                    LogUtils.error("write data fail");
                    EventBus.getDefault().post(new EventWrite.WriteFailure());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Replaces the stream for later writes; nothing here closes or flushes the previous one.
     */
    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    @Override
    public void setPayload(final byte[] payload) {
        // Keeps the caller's array reference without copying, so changes made to it before send
        // are what gets written.
        this.payload = payload;
    }

    @Override
    public boolean send() {
        // Only IOException is caught, so a null stream throws NullPointerException out of send
        // with no event posted, unlike the threaded writers.
        try {
            LogUtils.verbose("post data:" + ByteUtils.formatBytes(payload));
            outputStream.write(payload);
            EventBus.getDefault().post(new EventWrite.WriteSuccess());
            return true;
        } catch (IOException e) {
            LogUtils.errorWithCause("OutputStreamWriteL0", e);
            EventBus.getDefault().post(new EventWrite.WriteFailure());
            return false;
        }
    }

    public void flushEmptyPacket() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] result = new byte[]{};

                    LogUtils.debug("send data: \n{}", ByteUtils.bytesToHex(result));
                    outputStream.write(result);
                    EventBus.getDefault().post(new EventWrite.WriteSuccess());
                } catch (Exception e) {
                    LogUtils.error("write data fail");
                    EventBus.getDefault().post(new EventWrite.WriteFailure());
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
