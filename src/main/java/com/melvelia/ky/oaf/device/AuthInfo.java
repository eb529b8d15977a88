package com.melvelia.ky.oaf.device;

import java.io.Serializable;

/**
 * Auth info.
 */
public class AuthInfo extends Status implements Serializable {
    private byte[] macdata;
    private byte[] authdata;

    /**
     * New instance.
     *
     * @param datas the datas
     */
    public AuthInfo(byte[] datas) {
        // Status comes from the first byte only: 0 is OK, anything else ERROR. An empty array
        // throws. macdata and authdata are never set in this class.
        super(Status.OK);
        byte temp = datas[0];
        if (temp == 0)
            setStatus(Status.OK);
        else
            setStatus(Status.ERROR);
    }

    /**
     * Gets authdata.
     *
     * @return the authdata
     */
    public byte[] getAuthdata() {
        return this.authdata;
    }

    /**
     * Get macdata byte [ ].
     *
     * @return the byte [ ]
     */
    public byte[] getMacdata() {
        return macdata;
    }
}
