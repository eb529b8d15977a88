/*
 * Builds and checks the byte frames exchanged with the device, each opening with the two
 * FRAME_MAGIC bytes. buildPacket writes the '/' layout with a length at bytes 2-3 and a trailing
 * checksum8; buildResponse writes a fixed 12-byte 'o' reply, and buildHeader a 15-byte header
 * carrying the protocol key and a checksum16. On receipt, getPayloadLength and extractPayload use
 * the length field to cut out data, while isValidLongFrame and isValidTailFrame test the two reply
 * shapes. The instance's only state read here is the key chosen by setProtocol, which must be set
 * before isValidLongFrame or buildHeader.
 */
package com.melvelia.pos.datahub.protocol;

import java.util.concurrent.atomic.AtomicInteger;

import app.emv.net.ByteUtils;
import app.emv.net.ChecksumUtils;

public class PackageUtils {

    /**
     * Command ids are two bytes, written at frame bytes 5-6 by buildPacket and buildResponse;
     * buildHeader takes a single command byte instead.
     */
    public static final byte[] RESET_COMMAND = {0x1D, 0x08};
    public static final byte[] DEVICE_NAME_COMMAND = {0x1D, (byte) 0xA0};
    public static final byte[] CMD_1D_A1 = {0x1D, (byte) 0xA1};
    public static final byte[] CMD_1D_A2 = {0x1D, (byte) 0xA2};
    public static final byte[] CMD_1D_A3 = {0x1D, (byte) 0xA3};
    public static final byte[] CMD_1D_A4 = {0x1D, (byte) 0xA4};
    public static final byte[] CMD_1D_A5 = {0x1D, (byte) 0xA5};
    public static final byte[] CMD_1D_09 = {0x1D, 0x09};
    public static final byte[] CMD_1D_A8 = {0x1D, (byte) 0xA8};
    public static final byte[] CMD_1D_A9 = {0x1D, (byte) 0xA9};
    public static final byte[] CMD_1D_E0 = {0x1D, (byte) 0xE0};
    public static final byte[] CMD_1D_E1 = {0x1D, (byte) 0xE1};
    public static final byte[] CMD_D1_21 = {(byte) 0xD1, 0x21};
    public static final byte[] CMD_D1_22 = {(byte) 0xD1, 0x22};
    public static final byte[] CMD_D1_A0 = {(byte) 0xD1, (byte) 0xA0};

    public static final byte[] CMD_E1_01 = {(byte) 0xE1, (byte) 0x01};
    public static final byte[] PAIR_COMMAND = {(byte) 0xE1, (byte) 0x03};
    public static final byte[] BYTE_COMMAND = {(byte) 0xE1, (byte) 0x04};
    public static final byte[] DATA_BLOCK_COMMAND = {(byte) 0xE1, (byte) 0x05};

    public static final byte[] CMD_E1_06 = {(byte) 0xE1, 0x06};

    public static final byte[] CMD_F1_01 = {(byte) 0xF1, 0x01};
    public static final byte[] CMD_F1_02 = {(byte) 0xF1, 0x02};

    public static final byte[] CMD_F8_01 = {(byte) 0xF8, 0x01};
    public static final byte[] CMD_F8_02 = {(byte) 0xF8, 0x02};
    public static final byte[] CMD_F8_03 = {(byte) 0xF8, 0x03};
    public static final byte[] CMD_F8_04 = {(byte) 0xF8, 0x04};
    public static final byte[] CMD_F8_05 = {(byte) 0xF8, 0x05};
    public static final byte[] CMD_F8_06 = {(byte) 0xF8, 0x06};

    public static final byte[] CMD_1C_05 = {(byte) 0x1C, 0x05};
    public static final byte[] CMD_1C_06 = {(byte) 0x1C, 0x06};
    public static final byte[] FLAG_COMMAND = {(byte) 0x1C, 0x07};

    public static final byte[] CMD_1A_21 = {(byte) 0x1A, 0x21};
    public static final byte[] CMD_1A_22 = {(byte) 0x1A, 0x22};
    public static final byte[] AUTH_COMMAND = {(byte) 0x1D, (byte) 0xA7}; // Authentication Request
    public static final byte[] KEY_DATA_COMMAND = {(byte) 0xFF, 0x0B};
    public static final byte[] MAC_ADDRESS_COMMAND = {0x2A, 0x0C}; // Mac Address
    public static final byte[] CMD_2A_0F = {0x2A, 0x0F};

    // 设备应答的指令，ProtocolDispatcher 按它分发
    public static final byte[] HW_VERSION_COMMAND = {0x1D, 0x01};
    public static final byte[] BATTERY_COMMAND = {0x1D, 0x02};
    public static final byte[] STATE_COMMAND = {0x1D, 0x03};
    public static final byte[] GET_SN_COMMAND = {0x1D, 0x04};
    public static final byte[] BT_NAME_COMMAND = {0x1D, 0x05};
    public static final byte[] BT_MAC_COMMAND = {0x1D, 0x06};
    public static final byte[] BLE_ADDRESS_NAME_COMMAND = {0x1D, 0x07};
    public static final byte[] RANDOM_COMMAND = {0x1D, 0x0A};
    public static final byte[] QRCODE_COMMAND = {0x1D, 0x0B};
    public static final byte[] MPOS_HOME_COMMAND = {0x1D, 0x0C};
    public static final byte[] MPOS_RESET_COMMAND = {0x1D, 0x0D};
    public static final byte[] UPDATE_FIRMWARE_COMMAND = {0x1D, 0x0E};

    public static final byte[] CARD_TYPE_COMMAND = {(byte) 0xD1, 0x01};
    public static final byte[] MAG_CARD_COMMAND = {(byte) 0xD1, 0x02};
    public static final byte[] IC_CARD_STATE_COMMAND = {(byte) 0xD1, 0x03};
    public static final byte[] CLOSE_CARD_COMMAND = {(byte) 0xD1, 0x04};
    public static final byte[] CARD_RESPONSE_COMMAND = {(byte) 0xD1, 0x05};
    public static final byte[] IC_TRACK_COMMAND = {(byte) 0xD1, 0x06};
    public static final byte[] RESULT_VAR_COMMAND = {(byte) 0xD1, 0x07};
    public static final byte[] RESULT_0LL_VAR_COMMAND = {(byte) 0xD1, 0x08};

    public static final byte[] LOAD_TMK_COMMAND = {0x1A, 0x01};
    public static final byte[] LOAD_WK_COMMAND = {0x1A, 0x02};
    public static final byte[] LOAD_TEK_COMMAND = {0x1A, 0x03};
    public static final byte[] LOAD_AUTH_KEY_COMMAND = {0x1A, 0x04};
    public static final byte[] KEY_CHECK_VALUE_COMMAND = {0x1A, 0x05};
    public static final byte[] ENCRYPT_DATA_COMMAND = {0x1A, 0x06};
    public static final byte[] PIN_BLOCK_COMMAND = {0x1A, 0x07};
    public static final byte[] MAC_DATA_COMMAND = {0x1A, 0x08};

    // FirmwareUpdater 发出的请求：设备用同一指令应答
    public static final byte[] START_COMMAND = BATTERY_COMMAND;
    /**
     * Each alias is the same array object as the constant it names, so identity and content
     * comparisons both match, and a START_COMMAND frame cannot be told from a BATTERY_COMMAND
     * frame by these bytes alone.
     */
    public static final byte[] PAUSE_COMMAND = HW_VERSION_COMMAND;
    public static final byte[] FINISH_COMMAND = MPOS_HOME_COMMAND;
    public static final byte[] REGION_COMMAND = QRCODE_COMMAND;
    public static final byte[] ERROR_COMMAND = BT_NAME_COMMAND;
    public static final byte[] QUERY_COMMAND = STATE_COMMAND;
    public static final byte[] UPDATE_DATA_COMMAND = UPDATE_FIRMWARE_COMMAND;
    public static final byte[] DETAIL_COMMAND = {0x1D, 0x10};
    public static final byte[] CANCEL_COMMAND = {0x1D, 0x11};
    public static final byte[] RETRY_COMMAND = {0x1D, 0x12};
    public static final byte[] SUCCESS_COMMAND = {0x1D, 0x13};



    /**
     * FRAME_END sits just before the trailing checksum in every frame built here.
     */
    public static final byte[] FRAME_MAGIC = {0x4C, 0x4B}; // L K
    public static final byte[] FRAME_END = {0x03};
    /**
     * Byte 4 holds the format: for '/' the payload starts at byte 8 and any other value puts it at
     * 10, while 'o' and 'O' pick the checksum test in isValidTailFrame.
     */
    public static final byte FORMAT_SHORT = '/';
    public static final byte FORMAT_LONG_CHECK = 'O';
    public static final byte FORMAT_LONG = 'o';

    public static final byte FORMAT_QUESTION_MARK = '?';
    public static final byte FORMAT_UNDERSCORE = '_';

    /**
     * Written by buildResponse and buildHeader as "00" when checked is true and "05" otherwise.
     */
    public static final byte[] STATUS_CODE_SUCCESS = {'0', '0'};
    public static final byte[] STATUS_CODE_FAIL = {'0', '5'};

    public static final byte STATUS_OK = 0x0;
    public static final byte STATUS_ERROR = 0x1;


    public enum ProtocolType {
        D101,
        M2
    }

    /**
     * isValidLongFrame accepts status codes "00" to "09", comparing the second character by byte
     * value.
     */
    private static final byte[] STATUS_LOW_BOUND = {'0', '0'};
    private static final byte[] STATUS_HIGH_BOUND = {'0', '9'};
    /**
     * Compared at bytes 3-4 by isValidLongFrame and written there by buildHeader.
     */
    private static final byte[] PROTOCOL_D101_KEY = {0x0, (byte) 0x94};
    private static final byte[] PROTOCOL_M2_KEY = {0x2, 0x0};


    private final static byte ZERO_BYTE = (byte) 0;
    private final static byte ONE_BYTE = (byte) 1;
    private final static byte MINUS_ONE_BYTE = (byte) 0xff;
    //maximum value in 4 bits.
    private final static int MAX_NIBBLE = 0xf;

    private final static int SHORT_LENGTH_FIELD = 4;
    private final static int CHECKSUM_LENGTH = 2;
    private final static int FRAME_MIN_SIZE = 8;
    /**
     * 2 magic + 1 format + 4 + 1 end + 2 = 10, which matches buildPacket's fixed overhead of 8
     * header bytes, the end byte and the checksum byte.
     */
    private final static int MIN_FRAME_LENGTH = FRAME_MAGIC.length + 1 + SHORT_LENGTH_FIELD + FRAME_END.length + CHECKSUM_LENGTH;

    private final static int LONG_HEADER_LENGTH = 8;
    private final static int SHORT_HEADER_LENGTH = 8;

    private final static int MAX_PAYLOAD = 512 ;

    /**
     * Null until setProtocol runs; isValidLongFrame and buildHeader dereference it.
     */
    private byte[] key;
    private final AtomicInteger counter = new AtomicInteger();

    public PackageUtils() {
    }

    /**
     * Layout: magic at 0-1, length at 2-3 high byte first (data length + 4), '/' at 4, command at
     * 5-6, the format argument at 7, data from 8, then FRAME_END and a checksum8 started at byte 2
     * and bounded by the checksum slot. With 3 data bytes the length field is 00 07 and the packet
     * is 13 bytes, FRAME_END at 11 and the checksum at 12. The field keeps only the low 16 bits,
     * so it is exact up to 65531 data bytes.
     */
    public byte[] buildPacket(byte format, byte[] command, byte[] data) {
        int dataLength = data.length;
        short halfWord = (short) (dataLength + SHORT_LENGTH_FIELD);
        byte[] length = {(byte) ((halfWord >> 8) & 0xFF), (byte) (halfWord & 0xFF)};
        byte[] packet = new byte[MIN_FRAME_LENGTH + dataLength];
        packet[0] = FRAME_MAGIC[0];
        packet[1] = FRAME_MAGIC[1];
        packet[2] = length[0];
        packet[3] = length[1];
        packet[4] = FORMAT_SHORT;
        packet[5] = command[0];
        packet[6] = command[1];
        packet[7] = format;
        System.arraycopy(data, 0, packet, LONG_HEADER_LENGTH, dataLength);
        int tail = LONG_HEADER_LENGTH + dataLength;
        packet[tail++] = FRAME_END[0];
        packet[tail] = ChecksumUtils.checksum8(packet, 2, tail);
        return packet;
    }

    /**
     * Returns bytes 8-9 of a frame of at least 10 bytes; null or shorter frames get the default
     * '0','6'.
     */
    public byte[] extractHeaderBytes(byte[] frame) {
        byte[] ret = new byte[2];
        ret[0] = '0';
        ret[1] = '6';
        if (frame != null && frame.length >= MIN_FRAME_LENGTH) {
            System.arraycopy(frame, LONG_HEADER_LENGTH ,ret,0,2);
        }
        return ret;
    }

    /**
     * Takes the value bytesToInt builds from bytes 2-3 and subtracts the 4 counted for fields
     * before the data; frames not in '/' format lose 2 more. A field of 7 gives 3 for a '/' frame
     * and 1 otherwise. Null frames and frames under 8 bytes give 0, and small fields can give a
     * negative result, which extractPayload rejects.
     */
    public int getPayloadLength(byte[] frame) {
        if (frame == null)
            return 0;

        if (frame.length < LONG_HEADER_LENGTH)
            return 0;

        int length = 0;
        length = ByteUtils.bytesToInt(frame[2], frame[3]) - SHORT_LENGTH_FIELD;
        if (frame[4] != FORMAT_SHORT) {
            length = length - CHECKSUM_LENGTH;
        }

        return length;
    }

    /**
     * Indexes are read without a length check: a frame that matches the magic needs at least 8
     * bytes, and 13 when byte 7 is 1. It also needs a zero at byte 2, the protocol key at 3-4 and
     * byte 7 of 0 or 1; a 0 passes with no further check.
     */
    public Boolean isValidLongFrame(byte[] frame) {

        Boolean result = false;

        if (frame[0] == FRAME_MAGIC[0] && frame[1] == FRAME_MAGIC[1]) {
            if (frame[2] != 0) {
                return result;
            }
            if (frame[3] != key[0] || frame[4] != key[1]) {
                return result;
            }
            if (frame[7] == ZERO_BYTE || frame[7] == ONE_BYTE) {
                // With byte 7 equal to 1, the status at 8-9 must lie in "00".."09" and checksum16
                // of the ten bytes 3-12 must equal the frame's last two bytes; status "0A" fails
                // even with a matching checksum.
                if (frame[7] == ONE_BYTE) {
                    byte[] status = {frame[8], frame[9]};
                    byte[] plainBuffer = new byte[10];
                    System.arraycopy(frame, 3, plainBuffer, 0, 10);
                    byte[] checksum = {frame[frame.length - 2], frame[frame.length - 1]};
                    if (status[0] == STATUS_LOW_BOUND[0] && status[1] >= STATUS_LOW_BOUND[1]
                            && status[1] <= STATUS_HIGH_BOUND[1] && this.verifyChecksum(plainBuffer, checksum)) {
                        result = true;
                    }
                } else {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Requires the magic and byte 4 of 'o' or 'O', then compares a checksum8 with the frame's last
     * byte; the protocol key is not consulted. A frame with matching magic needs at least 5 bytes,
     * and 11 for 'o'.
     */
    public Boolean isValidTailFrame(byte[] frame) {
        Boolean result = false;

        if (frame[0] == FRAME_MAGIC[0] && frame[1] == FRAME_MAGIC[1]) {

            if (frame[4] == FORMAT_LONG || frame[4] == FORMAT_LONG_CHECK) {
                // 'o' frames are summed over a nine-byte copy of bytes 2-10, the span between the
                // magic and the last byte of a 12-byte frame such as buildResponse makes.
                if (frame[4] == FORMAT_LONG) {
                    byte[] status = {frame[8], frame[9]};
                    byte[] plainBuffer = new byte[9];
                    System.arraycopy(frame, 2, plainBuffer, 0, 9);

                    int checkSum = ChecksumUtils.checksum8(plainBuffer, 0, plainBuffer.length);
                    if (checkSum != frame[frame.length - 1]) {
                        return result;
                    }
                }
                // 'O' frames are summed from byte 2 with the last byte's index as bound, so this
                // check follows the frame's actual length.
                if (frame[4] == FORMAT_LONG_CHECK) {
                    int checkSum = ChecksumUtils.checksum8(frame, 2, frame.length - 1);
                    if (checkSum != frame[frame.length - 1]) {
                        return result;
                    }
                }

                result = true;
            }
        }


        return result;
    }

    /**
     * Both bytes of checksum16 over all of data must equal the first two bytes of checkSum, which
     * must hold at least two.
     */
    public boolean verifyChecksum(byte[] data, byte[] checkSum) {
        byte[] newCheckSum = ChecksumUtils.checksum16(data, 0, data.length);
        return newCheckSum[0] == checkSum[0] && newCheckSum[1] == checkSum[1];
    }


    /**
     * Always returns a new array, empty for a null frame, a zero or negative length, or a length
     * running past the frame's end. A '/' frame with length field 7 needs at least 11 bytes to
     * yield its 3 payload bytes from offset 8.
     */
    public byte[] extractPayload(byte[] frame) {
        if (frame == null)
            return new byte[]{};

        int payloadLength = getPayloadLength(frame);
        if (payloadLength == 0)
            return new byte[]{};

        int offset = frame[4] == FORMAT_SHORT ? 8 : LONG_HEADER_LENGTH + 2;
        if (payloadLength < 0 || payloadLength > frame.length - offset)
            return new byte[]{};

        byte[] payload = new byte[payloadLength];


        System.arraycopy(frame, offset, payload, 0, payloadLength);


        return payload;
    }

    /**
     * A null argument makes the switch throw NullPointerException and leaves the key unchanged.
     */
    public void setProtocol(ProtocolType protocol) {
        switch (protocol) {
            case D101:
                this.key = PROTOCOL_D101_KEY;
                break;
            case M2:
                this.key = PROTOCOL_M2_KEY;
                break;
        }
    }

    /**
     * Reply with length field 00 06, so getPayloadLength gives 6 - 4 - 2 = 0 for it and
     * extractPayload returns an empty array. Its checksum8 starts at byte 2 with 11 as bound;
     * commandByte needs at least two bytes.
     */
    public byte[] buildResponse(byte[] commandByte, byte status, boolean checked) {
        byte[] plainBuffer = new byte[12];
        plainBuffer[0] = FRAME_MAGIC[0];
        plainBuffer[1] = FRAME_MAGIC[1];
        plainBuffer[2] = 0x0;
        plainBuffer[3] = 6;
        plainBuffer[4] = FORMAT_LONG;
        plainBuffer[5] = commandByte[0];
        plainBuffer[6] = commandByte[1];
        plainBuffer[7] = status;
        if (checked) {
            plainBuffer[8] = STATUS_CODE_SUCCESS[0];
            plainBuffer[9] = STATUS_CODE_SUCCESS[1];
        } else {
            plainBuffer[8] = STATUS_CODE_FAIL[0];
            plainBuffer[9] = STATUS_CODE_FAIL[1];
        }
        plainBuffer[10] = FRAME_END[0];
        int checkSum = ChecksumUtils.checksum8(plainBuffer, 2, 11);
        plainBuffer[11] = (byte) (checkSum);
        return plainBuffer;
    }

    /**
     * Puts the protocol key at 3-4, a single command byte at 8, the status code at 9-10 and a
     * checksum16, started at byte 3 and bounded by 12, at 12-13; byte 14 keeps its default zero.
     * setProtocol must have run first.
     */
    public byte[] buildHeader(byte commandByte, boolean checked) {
        byte[] plainBuffer = new byte[15];
        plainBuffer[0] = FRAME_MAGIC[0];
        plainBuffer[1] = FRAME_MAGIC[1];
        plainBuffer[2] = 0x0;
        plainBuffer[3] = key[0];
        plainBuffer[4] = key[1];
        plainBuffer[5] = 0x0;
        plainBuffer[6] = 0x4;
        plainBuffer[7] = ONE_BYTE;
        plainBuffer[8] = commandByte;
        if (checked) {
            plainBuffer[9] = STATUS_CODE_SUCCESS[0];
            plainBuffer[10] = STATUS_CODE_SUCCESS[1];
        } else {
            plainBuffer[9] = STATUS_CODE_FAIL[0];
            plainBuffer[10] = STATUS_CODE_FAIL[1];
        }
        plainBuffer[11] = FRAME_END[0];
        byte[] checkSum = ChecksumUtils.checksum16(plainBuffer, 3, 12);
        plainBuffer[12] = checkSum[0];
        plainBuffer[13] = checkSum[1];
        return plainBuffer;
    }

}
