/*
 * Holds one card type code taken from the first byte of a reply; setCardType can replace it later.
 */
package com.melvelia.ky.oaf.card;

import java.io.Serializable;

/**
 * 检卡结果：1 磁条卡，2 接触 IC 卡，4 非接卡，其余见 DQSwiperController。
 */
public class CardTypeInfo implements Serializable {
    private int cardType;

    /**
     * The first byte gives the type; ProtocolDispatcher sets the final value.
     */
    public CardTypeInfo(byte[] datas) {
        // Masking reads a byte such as 0x84 as 132 rather than -124. Null or empty data gives
        // 0xff, which is not one of the listed types.
        cardType = datas == null || datas.length == 0 ? 0xff : datas[0] & 0xff;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }
}
