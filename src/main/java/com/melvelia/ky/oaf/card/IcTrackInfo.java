/*
 * Turns decoded IC track bytes into a Status plus a hex text form of the same bytes; the status
 * depends only on whether any bytes arrived.
 */
package com.melvelia.ky.oaf.card;

import com.melvelia.ky.oaf.device.Status;

import java.io.Serializable;

import app.emv.net.HexUtils;

/**
 * IC 卡的等效磁道数据，已展开为十六进制字符；没有数据时为失败。
 */
public class IcTrackInfo extends Status implements Serializable {
    private String track;

    public IcTrackInfo(byte[] decodedTrack) {
        // Only the length decides: a one-byte array holding zero still counts as OK.
        super(decodedTrack.length == 0 ? ERROR : OK);
        track = HexUtils.toAscii(decodedTrack);
    }

    public String getTrack() {
        return track;
    }
}
