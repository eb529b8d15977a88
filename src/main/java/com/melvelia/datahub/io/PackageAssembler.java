/*
 * Rebuilds framed messages from the byte chunks that arrive as Packet events and posts each
 * complete frame as a Message on the default EventBus. enqueue normalises incoming chunks into a
 * FIFO queue, and processNext drains it. A frame starts when a chunk opens with the two header
 * bytes; frameLength gives its size, and chunks are copied into a buffer until that many bytes are
 * held. Frame state (buf, expectedLength, readCount) persists between events, so one frame may
 * span many Packets.
 */
package com.melvelia.datahub.io;

import com.melvelia.ky.org.scf4a.event.Message;
import com.melvelia.ky.org.scf4a.event.Packet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.LinkedList;

import app.emv.net.HexUtils;

public class PackageAssembler {

    public static final byte[] HEADER = {0x4C, 0x4B, 0x04};
    public static final byte[] FOOTER = {0x03};
    private static final byte ZERO_BYTE = 0x00;
    private byte[] buf;
    private int expectedLength = -1;
    private int readCount;
    /**
     * True while processNext drains the queue; enqueue starts draining only when it is false.
     */
    private volatile boolean isWriting = false;
    private LinkedList<Packet> queue = new LinkedList<>();

    @Subscribe
    public void enqueue(Packet receivedPackage) {

        if(receivedPackage == null){
            return;
        }

        byte[] data = receivedPackage.getData();

        // Chunks of up to 12 bytes are queued unchanged; only longer chunks are checked for the
        // split below.
        if(data.length <= 12){

            queue.add(receivedPackage);

        }else if(data.length > 12){

            if(data[0] == HEADER[0]) {

                boolean headerMatch = (data[1] == HEADER[1]);
                boolean commandMatch = (data[4] == 111);

                // split such a chunk after its first 12 bytes
                if( headerMatch & commandMatch ){

                    // For example, a 30-byte chunk becomes a 12-byte Packet followed by an 18-byte
                    // one, kept in that order in the queue.
                    byte[] packet0 = new byte[12];
                    byte[] packet1 = new byte[data.length - 12];
                    System.arraycopy(data, 0, packet0, 0, 12);
                    System.arraycopy(data, 12, packet1, 0, data.length - 12);
                    queue.add(new Packet(packet0));
                    queue.add(new Packet(packet1));

                }else{
                    queue.add(receivedPackage);
                }

            }else{
                queue.add(receivedPackage);
            }
        }
        if (!isWriting) {
            processNext();
        }
    }

    public PackageAssembler() {
    }

    private void processNext() {

        Packet read = queue.poll();
        if (read == null) {
            isWriting = false;
            return;
        }
        isWriting = true;
        byte[] chunk = read.getData();
        if (chunk == null) {
            processNext();
            return;
        }
        if (chunk.length == 0) {
            processNext();
            return;
        }
        if (chunk.length >= 10) {
            // A frame starts only from a chunk of at least 10 bytes beginning with HEADER[0] and
            // HEADER[1] while no frame is open. A header-looking chunk inside an open frame is
            // copied as data, and a non-header chunk with no open frame is dropped.
            if (chunk[0] == HEADER[0] && chunk[1] == HEADER[1] && expectedLength == -1) {
                int dataLength = frameLength(chunk);
                expectedLength = dataLength;
                readCount = 0;
                // A fresh array per frame keeps an already posted payload from being overwritten
                // by the next frame.
                buf = new byte[expectedLength];
            }
        }
        if (expectedLength != -1) {
            if (readCount + chunk.length <= expectedLength) {
                System.arraycopy(chunk, 0, buf, readCount, chunk.length);
                readCount += chunk.length;
                if (expectedLength == readCount) {
                    expectedLength = -1;
                    readCount = 0;
                    byte[] payload = buf;
                    EventBus.getDefault().post(new Message(payload));
                }
            } else {
                // The chunk overruns the frame. For example, with expectedLength 11, readCount 8
                // and a 6-byte chunk, need is 3. Those 3 bytes finish the frame, and the other 3
                // go back to the head of the queue to be read first, as the start of the next
                // frame.
                int need = expectedLength - readCount;
                System.arraycopy(chunk, 0, buf, readCount, need);
                byte[] rest = new byte[chunk.length - need];
                System.arraycopy(chunk, need, rest, 0, rest.length);
                queue.addFirst(new Packet(rest));
                expectedLength = -1;
                readCount = 0;
                byte[] payload = buf;
                EventBus.getDefault().post(new Message(payload));
            }
        }
        // Recurses once per queued chunk until poll returns null, which clears isWriting.
        processNext();
    }

    // two header bytes, two length bytes, the payload and two trailing bytes
    private int frameLength(byte[] head) {
        int length = 0;
        length += 2;
        byte dataLen0 = head[2];
        byte dataLen1 = head[3];
        // Worked example: if combineLength yields 5 for these two bytes, the frame length is 2 + 2
        // + 5 + 1 + 1 = 11 bytes.
        int len = HexUtils.combineLength(dataLen0, dataLen1);

        length += 2;
        length += len;
        length += 1;
        length += 1;
        return length;
    }

}
