// Stand-in for the ArcSoft face-detection result code (not served): 0 is success.
package com.arcsoft.facedetection;

public class AFD_FSDKError {

    static final int MOK = 0;
    static final int MERR_INVALID_PARAM = 2;
    static final int MERR_BAD_STATE = 5;

    private final int code;

    public AFD_FSDKError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
