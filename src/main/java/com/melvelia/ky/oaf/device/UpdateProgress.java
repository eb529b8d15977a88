/*
 * Mutable holder pairing a progress value with a state code; both are zero until their setters are
 * called.
 */
package com.melvelia.ky.oaf.device;

import java.io.Serializable;

public class UpdateProgress  implements Serializable {
    private  double progress;

    public double getProgress() {
        return progress;
    }

    public int getState() {
        return state;
    }

    private int state;

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void setState(int state) {
        this.state = state;
    }


}
