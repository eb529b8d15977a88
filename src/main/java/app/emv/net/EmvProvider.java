/*
 * Wraps one IsoDep. setIsoDep must be called before transceive, and each exchange is logged as a
 * send line before the card call and a resp line after it.
 */
package app.emv.net;

import android.nfc.tech.IsoDep;

import java.io.IOException;

/**
 * 描述:EMV上下文，经 IsoDep 与卡片收发 APDU，收发的每一条都记入读卡日志
 */
public class EmvProvider {

    private final StringBuilder log = new StringBuilder();
    private IsoDep isoDep;

    public void setIsoDep(IsoDep isoDep) {
        this.isoDep = isoDep;
    }

    /**
     * 本次读卡的日志，每条 APDU 一行 "send: " 或 "resp: " 加十六进制
     */
    public StringBuilder getLog() {
        return log;
    }

    public byte[] transceive(byte[] command) throws IOException {
        log.append("send: ").append(BytesUtil.bytesToHex(command)).append('\n');
        // If the card call throws, the send line stays in the log with no resp line after it.
        byte[] response = isoDep.transceive(command);
        log.append("resp: ").append(BytesUtil.bytesToHex(response)).append('\n');
        return response;
    }
}
