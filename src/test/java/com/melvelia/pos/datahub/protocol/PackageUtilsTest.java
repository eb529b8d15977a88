/*
 * Checks PackageUtils framing and PackageAssembler reassembly. A response frame ends in a checksum
 * that isValidTailFrame verifies, and extractPayload recovers a packet's data unchanged. The
 * assembler is given one frame and one acknowledgement, split and joined across reads in two
 * different ways. Each complete frame it posts to the default EventBus as a Message is captured by
 * a subscriber, in order.
 */
package com.melvelia.pos.datahub.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvelia.datahub.io.PackageAssembler;
import com.melvelia.ky.org.scf4a.event.Message;
import com.melvelia.ky.org.scf4a.event.Packet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PackageUtilsTest {

    @Test
    public void responseFrameCarriesTheXorChecksumOfItsBody() {
        PackageUtils utils = new PackageUtils();
        // A response has no data, so the frame is 12 bytes: index 7 holds the 5 passed in and
        // index 11 the checksum.
        byte[] frame = utils.buildResponse(PackageUtils.RESET_COMMAND, (byte) 5, true);

        // 00 06 'o' 1D 08 05 '0' '0' 03 XORed together
        assertEquals((byte) 0x7A, frame[11]);
        assertTrue(utils.isValidTailFrame(frame));

        // Flipping one bit of a byte the checksum covers changes the XOR, so the same frame is now
        // rejected.
        frame[9] ^= 1;
        assertFalse(utils.isValidTailFrame(frame));
    }

    public static class Frames {
        final List<byte[]> received = new ArrayList<>();

        @Subscribe
        public void onMessage(Message message) {
            // The assertions compare these with whole frames, header and checksum included.
            received.add(message.getData());
        }
    }

    @Test
    public void aFrameReadInPiecesIsReassembledAndDecodedBack() {
        PackageUtils utils = new PackageUtils();
        byte[] data = "device info and battery".getBytes();
        byte[] frame = utils.buildPacket((byte) 7, PackageUtils.HW_VERSION_COMMAND, data);
        byte[] ack = utils.buildResponse(PackageUtils.HW_VERSION_COMMAND, (byte) 7, true);
        // Payload extraction returns the bytes given to buildPacket, without framing.
        assertArrayEquals(data, utils.extractPayload(frame));

        Frames frames = new Frames();
        EventBus.getDefault().register(frames);
        try {
            PackageAssembler assembler = new PackageAssembler();
            // First round: the frame arrives as 10 bytes and then the rest, followed by one read
            // holding an acknowledgement and then a whole frame, which should give frame, ack,
            // frame.
            assembler.enqueue(new Packet(Arrays.copyOfRange(frame, 0, 10)));
            assembler.enqueue(new Packet(Arrays.copyOfRange(frame, 10, frame.length)));
            byte[] ackThenFrame = Arrays.copyOf(ack, ack.length + frame.length);
            System.arraycopy(frame, 0, ackThenFrame, ack.length, frame.length);
            assembler.enqueue(new Packet(ackThenFrame));
            // the end of a frame and the whole next one (an ACK) in one read
            assembler.enqueue(new Packet(Arrays.copyOfRange(frame, 0, 10)));
            // Copying past the frame's end fills with zeros, and the acknowledgement is then
            // written over them just after the frame's last 10-byte offset.
            byte[] tailThenAck = Arrays.copyOfRange(frame, 10, frame.length + ack.length);
            System.arraycopy(ack, 0, tailThenAck, frame.length - 10, ack.length);
            assembler.enqueue(new Packet(tailThenAck));
            // Second round ends with a whole frame in one read, so it also gives frame, ack,
            // frame.
            assembler.enqueue(new Packet(frame));
        } finally {
            // Unregistering in finally keeps a failed enqueue from leaving the subscriber on the
            // shared bus for other tests.
            EventBus.getDefault().unregister(frames);
        }
        // Counting after unregistering shows every Message was delivered before the subscriber
        // left the bus.
        assertEquals(6, frames.received.size());
        // Two rounds of three messages, checked in the order the assembler posted them.
        for (int i = 0; i < 6; i += 3) {
            assertArrayEquals(frame, frames.received.get(i));
            assertArrayEquals(ack, frames.received.get(i + 1));
            assertArrayEquals(frame, frames.received.get(i + 2));
        }
    }
}
