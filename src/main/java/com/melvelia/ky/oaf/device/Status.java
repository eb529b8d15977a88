package com.melvelia.ky.oaf.device;

import java.io.Serializable;

/**
 * Status.
 */
public class Status implements Serializable {
    /**
     * The constant OK.
     */
    public static int OK = 0;
    /**
     * The constant ERROR.
     */
    public static int ERROR = 1;

    private int status;

    /**
     * New instance.
     *
     * @param status the status
     */
    public Status(int status) {
        this.status = status;
    }

    /**
     * Gets status.
     *
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * Has success boolean.
     *
     * @return the boolean
     */
    public boolean hasSuccess() {
        // Only the value in OK counts as success, read at call time.
        return status == OK;
    }

    /**
     * Sets status.
     *
     * @param status the status
     */
    protected void setStatus(int status) {
        // Protected so subclasses such as AuthInfo can set the status after parsing their data.
        this.status = status;
    }

    /**
     * Defaults to OK, matching the no-argument case.
     */
    public Status() {
        this.status = OK;
    }



}
