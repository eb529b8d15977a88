/*
 * Carries the single error byte that a failed card read reports, kept exactly as given.
 */
package com.melvelia.ky.oaf.card;

import java.io.Serializable;

/**
 * 读卡出错，code 为错误码（0x11：IC 卡磁道数据无法解析）。
 */
public class CheckCardError implements Serializable {
    private final byte code;

    public CheckCardError(byte code) {
        this.code = code;
    }
}
