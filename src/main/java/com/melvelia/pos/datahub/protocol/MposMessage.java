package com.melvelia.pos.datahub.protocol;

/**
 * One answered command: the instruction that was sent, the data the device returned and its
 * two-byte respond code.
 */
public class MposMessage {
    private final byte[] instruction;
    private final byte[] receiveData;
    private final byte[] respondCode;

    public MposMessage(byte[] instruction, byte[] receiveData, byte[] respondCode) {
        this.instruction = instruction;
        this.receiveData = receiveData;
        this.respondCode = respondCode;
    }

    public byte[] getInstruction() {
        return instruction;
    }

    public byte[] getReceiveData() {
        return receiveData;
    }

    public byte[] getRespondCode() {
        return respondCode;
    }
}
