/*
 * Holds two byte arrays, the received data and a response code, with a timeout value; all three
 * are set once in a constructor and read back through getters.
 */
package com.melvelia.pos.datahub.protocol;

public class Exchange {
    private byte[] receiveData,respondCode;
    private int timeout;

    public Exchange(byte[] receiveData,byte[] respondCode) {
        this.receiveData = receiveData;
        this.respondCode=respondCode;
        // The two-argument form always uses the lower bound, 3000.
        timeout = 3000;
    }

    public int getTimeout() {
        return timeout;
    }

    public byte[] getReceiveData(){
        return receiveData;
    }
    public byte[] getRespondCode(){
        return respondCode;
    }

    public Exchange(byte[] receiveData, byte[] respondCode, int timeout) {
        this.receiveData = receiveData;
        this.respondCode = respondCode;
        // The timeout is clamped to the range 3000 to 0x3E418, so 1000 becomes 3000 while 5000 is
        // kept as given.
        if (timeout < 3000) {
            this.timeout = 3000;
        } else if (timeout > 0x3E418) {
            this.timeout = 0x3E418;
        } else {
            this.timeout = timeout;
        }
    }
}
