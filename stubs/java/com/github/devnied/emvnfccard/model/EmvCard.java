// Stand-in for emvnfccard's card model (com.github.devnied.emvnfccard, its parent POM not served):
// what a card read by NFC gives the payment screens; the reader fills it through the setters.
package com.github.devnied.emvnfccard.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class EmvCard implements Serializable {

    private String cardNumber;
    private String aid;
    /** Tag 57: track 2 equivalent data, hex. */
    private String track2Data;
    /** Field 55: the IC data sent with the transaction, hex. */
    private String data55;
    /** Tag 5F34: the card's sequence number. */
    private String data5f34;
    private boolean nfcLocked;
    private Collection<String> atrDescription;

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getTrack2Data() {
        return track2Data;
    }

    public void setTrack2Data(String track2Data) {
        this.track2Data = track2Data;
    }

    public String getData55() {
        return data55;
    }

    public void setData55(String data55) {
        this.data55 = data55;
    }

    public String getData5f34() {
        return data5f34;
    }

    public void setData5f34(String data5f34) {
        this.data5f34 = data5f34;
    }

    public boolean isNfcLocked() {
        return nfcLocked;
    }

    public void setNfcLocked(boolean nfcLocked) {
        this.nfcLocked = nfcLocked;
    }

    public void setAtrDescription(Collection<String> atrDescription) {
        // Copied into a list, so the card stays serializable whatever collection is given.
        this.atrDescription = atrDescription == null ? null : new ArrayList<String>(atrDescription);
    }
}
