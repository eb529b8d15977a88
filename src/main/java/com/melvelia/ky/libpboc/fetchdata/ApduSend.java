/*
 * Event posted by FetchDataDeal.sendApdu carrying the command string; a subscriber is expected to
 * answer with an ApduRecv.
 */
package com.melvelia.ky.libpboc.fetchdata;

public class ApduSend {
    private String apdu;

    public ApduSend(String apdu) {
        this.apdu = apdu;
    }

    public String getApdu() {
        return apdu;
    }

    public void setApdu(String apdu) {
        this.apdu = apdu;
    }
}
