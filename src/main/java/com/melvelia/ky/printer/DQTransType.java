package com.melvelia.ky.printer;

/**
 * startSwiper 的交易类型，依次对应请求码 0 到 3：消费、查余额、撤销、读卡号。
 */
public enum DQTransType {
    TRANS_AMOUNT,
    QUERY_AMOUNT,
    Trans_Cancel,
    QUERY_CARDNUM
}
