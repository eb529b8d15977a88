/*
 * Holds the array by reference, so later changes made by the sender show up here.
 */
package com.melvelia.ky.org.scf4a.event;

/**
 * 从连接上读到的一段原始数据，可能是半帧，也可能是几帧；PackageAssembler 把它们拼成完整的帧。
 */
public class Packet {
    private final byte[] data;

    public Packet(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
