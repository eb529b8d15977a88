package com.melvelia.datahub.io;

public interface PacketSink {

    /**
     * specified data which will be sent to the device
     * @param payload data
     */
    void setPayload(final byte[] payload);

    /**
     * send the specified data
     * @return true when sent successful
     */
    boolean send();

}
