package com.melvelia.ky.oaf.device;

import java.io.Serializable;

import app.emv.net.ByteUtil;
import app.emv.net.RespondUtil;

/**
 * Result update app firmware.
 */
public class ResultUpdateAppFirmware implements Serializable {
    private int respondState;

    /**
     * Gets respond code.
     *
     * @return the respond code
     */
    public String getRespondCode() {
        return respondCode;
    }

    private String respondCode;
    private byte[] content;

    /**
     * New instance.
     *
     * @param buffer    the buffer
     * @param extBuffer the ext buffer
     */
    public ResultUpdateAppFirmware(byte[] buffer, byte[] extBuffer) {

        // Only extBuffer decides the result. Failure gives respondState 2 and code "02", while
        // success gives respondState 1 and code "00".
        if (!RespondUtil
                .isSuccess(extBuffer)) {
            System.out.println("respond-->" + ByteUtil.toText
                    (extBuffer));
            System.out.println("buffer-->" + ByteUtil.toText
                    (buffer));
            respondState = 2;
            respondCode = "02";
            return;
        }

        applySuccess(buffer);
    }

    private void applySuccess(byte[] buffer) {
        respondState = 1;
        respondCode = "00";
        content = buffer;
    }

    /**
     * Get respond state int.
     *
     * @return the int
     */
    public int getRespondState() {
        return respondState;
    }

    /**
     * Get content byte [ ].
     *
     * @return the byte [ ]
     */
    public byte[] getContent() {
        return content;
    }
}
