package com.melvelia.ky.oaf.device;

/**
 * The interface On progress listener.
 */
public interface UpdateProgressListener {
    /**
     * On progress.
     *
     * @param param the param
     */
    void onProgress(UpdateProgress param);
}
