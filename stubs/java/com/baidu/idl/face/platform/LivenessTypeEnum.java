// Stand-in for the Baidu face SDK's liveness actions (not served): the actions a liveness check
// may ask the user to do.
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
    /**
     * Only Mouth here; the Baidu SDK also has Eye and head movements.
     */
    Mouth
}
