/*
 * Only passes its three arrays to MposMessage; its type alone sets these results apart.
 */
package com.melvelia.pos.datahub.protocol;

/**
 * Session 的一次收发结果，即交给 ProtocolDispatcher 的 MposMessage：发出的指令、设备返回的数据和应答码，
 * 失败时后两者为空数组。
 */
public class ExchangeResult extends MposMessage {

    public ExchangeResult(byte[] sendKey, byte[] respondData, byte[] respondExtra) {
        super(sendKey, respondData, respondExtra);
    }
}
