/*
 * Wraps one byte array, stored as given and returned by getData.
 */
package com.melvelia.pos.datahub.protocol;

public class Instruction {

    private byte[] data;

    public Instruction(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
