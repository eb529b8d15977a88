// Stand-in for an ArcSoft face-detection hit (not served): one per face that AFD_FSDKEngine
// finds; the callers only count them.
package com.arcsoft.facedetection;

/**
 * Empty here; ArcSoft's hit also carries the face's rectangle and angle.
 */
public class AFD_FSDKFace {
}
