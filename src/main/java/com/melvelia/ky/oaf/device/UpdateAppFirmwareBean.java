package com.melvelia.ky.oaf.device;

import java.io.Serializable;

/**
 * Update app firmware bean.
 */
public class UpdateAppFirmwareBean implements Serializable {
    private int requestState;
    private byte[] content;


    /**
     * New instance.
     *
     * @param requestState the request state
     * @param content      the content
     */
    public UpdateAppFirmwareBean(int requestState, byte[] content) {
        // The array is stored as given, not copied, so later changes by the caller show through
        // getContent.
        this.requestState = requestState;
        this.content = content;
    }

    /**
     * Gets content.
     *
     * @return the content
     */
    public byte[] getContent() {
        return content;
    }

    /**
     * Gets request state.
     *
     * @return the request state
     */
    public int getRequestState() {
        return requestState;
    }
}
