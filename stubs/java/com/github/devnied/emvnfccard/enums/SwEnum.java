// Stand-in for emvnfccard's card status words (com.github.devnied.emvnfccard, its parent POM not
// served): the status word (SW1 SW2) that ends a card's APDU response.
package com.github.devnied.emvnfccard.enums;

public enum SwEnum {

    /**
     * Only 9000 is known here, so getSW gives null for every error status; emvnfccard knows many.
     */
    SW_9000(0x90, 0x00, "Command successfully executed (OK)");

    private final int sw1;
    private final int sw2;
    private final String detail;

    SwEnum(int sw1, int sw2, String detail) {
        this.sw1 = sw1;
        this.sw2 = sw2;
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }

    /** The status word that ends response, or null when it is unknown or response is too short. */
    public static SwEnum getSW(byte[] response) {
        if (response == null || response.length < 2) {
            return null;
        }
        int sw1 = response[response.length - 2] & 0xff;
        int sw2 = response[response.length - 1] & 0xff;
        for (SwEnum sw : values()) {
            if (sw.sw1 == sw1 && sw.sw2 == sw2) {
                return sw;
            }
        }
        return null;
    }
}
