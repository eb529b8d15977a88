/*
 * Holds the string identifiers of the payment channels a caller can select, one constant per
 * channel.
 */
package app.emv.net;

/**
 * 选择支付通道
 */
public class PayChannel {
    public static final String CHANNEL_COMMON = "p_common";
    public static final String CHANNEL_TEST = "p_test";
    public static final String CHANNEL_LESHUA = "p_leshua";
    public static final String CHANNEL_HUIFUTONG = "p_huifutong";

}
