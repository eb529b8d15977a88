/*
 * Reports a contactless card search result: the inherited status plus a cardType code drawn from
 * the constants below.
 */
package com.melvelia.ky.oaf.card;

import com.melvelia.ky.oaf.device.Status;

public class RfCardState extends Status {
    /**
     * Card type codes; setCardType does not check that a value is one of them.
     */
    public static final int MULTIPLE_CARDS = 2;
    public static final int MULTIPLE_FELICA_CARD = 7;
    public static final int NONE_CARD = 1;
    public static final int TYPEA_CPU_CARD = 3;
    public static final int TYPEA_MEMORY_CARD = 5;
    public static final int TYPEB_CPU_CARD = 4;
    public static final int TYPEB_MEMORY_CARD = 6;
    private int cardType;

    /**
     * Leaves status at whatever Status sets by default, whereas the int constructor marks it OK.
     */
    public RfCardState() {
    }

    public int getCardType() {
        return this.cardType;
    }

    public void setCardType(int i) {
        this.cardType = i;
    }

    public RfCardState(int i) {
        super(OK);
        this.cardType = i;
    }
}
