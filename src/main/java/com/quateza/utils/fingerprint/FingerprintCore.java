/*
 * Runs one fingerprint authentication at a time through FingerprintManagerCompat.
 * cancellationSignal is the only state marking a run as active. startAuthenticate checks hardware
 * and enrolled fingers, stores a new signal and asks the system to authenticate. The system's
 * callbacks clear the signal through finished on success or error and forward results to
 * authCallback. cancelAuthenticate cancels and clears it directly. Several public methods only
 * forward to another under a second name.
 */
package com.quateza.utils.fingerprint;

import android.content.Context;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

/**
 * 指纹识别：开始/取消认证，结果交给 FingerprintAuthCallback（在主线程）。
 */
public class FingerprintCore {

    private final FingerprintManagerCompat fingerprintManager;
    /**
     * Read when each event fires, not at start, so a callback swapped in mid-run receives the
     * later events.
     */
    private FingerprintAuthCallback authCallback;
    /**
     * Non-null only while a run started here has not succeeded, errored or been cancelled. Failed
     * and help events leave it set.
     */
    private CancellationSignal cancellationSignal;

    public FingerprintCore(Context context) {
        fingerprintManager = FingerprintManagerCompat.from(context);
    }

    public void setAuthCallback(FingerprintAuthCallback authCallback) {
        this.authCallback = authCallback;
    }

    public void setFingerprintAuthCallback(FingerprintAuthCallback authCallback) {
        setAuthCallback(authCallback);
    }

    public boolean isHardwareDetected() {
        return fingerprintManager.isHardwareDetected();
    }

    public boolean isSupport() {
        return isHardwareDetected();
    }

    public boolean hasEnrolledFingerprints() {
        return fingerprintManager.hasEnrolledFingerprints();
    }

    public boolean isAuthenticating() {
        return cancellationSignal != null;
    }

    public boolean isListening() {
        return isAuthenticating();
    }

    /**
     * Waits for a finger; onStartAuthenticateResult tells whether it could start.
     */
    public void startAuthenticate() {
        // A second start while a run is active returns at once, without calling
        // onStartAuthenticateResult.
        if (isAuthenticating()) {
            return;
        }
        boolean possible = isHardwareDetected() && hasEnrolledFingerprints();
        if (possible) {
            // Each run's callback captures its own signal, so a late event from an earlier,
            // cancelled run can be told apart from the current one.
            final CancellationSignal signal = new CancellationSignal();
            cancellationSignal = signal;
            // With a null crypto object, success only says an enrolled finger matched; no key is
            // unlocked with it.
            fingerprintManager.authenticate(null, 0, signal, new FingerprintManagerCompat.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    // Cleared before the callback runs, so a callback that starts a new run is not
                    // turned away by isAuthenticating.
                    finished(signal);
                    if (authCallback != null) {
                        authCallback.onAuthenticateSuccess();
                    }
                }

                /** A finger that is not enrolled; the sensor keeps waiting. */
                @Override
                public void onAuthenticationFailed() {
                    if (authCallback != null) {
                        // The system passes no code for an unrecognised finger, so 0 is sent.
                        authCallback.onAuthenticateFailed(0);
                    }
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                    if (authCallback != null) {
                        authCallback.onAuthenticateHelp(helpMsgId);
                    }
                }

                /** Ends the waiting; a cancel made here is not reported. */
                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    // Read before finished. After cancelAuthenticate the field is already null, so
                    // only the signal itself shows that this error came from that cancel.
                    boolean cancelledHere = signal.isCanceled();
                    finished(signal);
                    if (authCallback != null && !cancelledHere) {
                        authCallback.onAuthenticateError(errMsgId);
                    }
                }
            }, null);
        }
        // Called on both paths: true once authenticate has been requested, false when hardware or
        // enrolled fingers are missing.
        if (authCallback != null) {
            authCallback.onStartAuthenticateResult(possible);
        }
    }

    public void startListening() {
        startAuthenticate();
    }

    public void cancelAuthenticate() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            // Clearing here, and not waiting for the system's error callback, lets a new start
            // begin at once; finished later ignores the old signal.
            cancellationSignal = null;
        }
    }

    public void stopListening() {
        cancelAuthenticate();
    }

    private void finished(CancellationSignal signal) {
        // Identity comparison keeps a late callback of an older run from clearing a newer run's
        // signal.
        if (cancellationSignal == signal) {
            cancellationSignal = null;
        }
    }

    /**
     * 指纹认证结果。Screens write one of two name sets; each method hands on to its twin, so the
     * screen's own method is reached. An error the screen has no method for counts as a failure.
     */
    public interface FingerprintAuthCallback {

        /**
         * Each pair of defaults calls its twin, so an implementation must override at least one
         * method of every pair it can receive. Overriding neither makes the two call each other
         * until the stack overflows. The same holds for onStartAuthenticateResult, which
         * FingerprintCore always calls when a callback is set.
         */
        default void onAuthenticateSuccess() {
            onAuthSucceeded();
        }

        default void onAuthSucceeded() {
            onAuthenticateSuccess();
        }

        /** A finger was not recognised. */
        default void onAuthenticateFailed(int code) {
            onAuthFailed(code);
        }

        default void onAuthFailed(int code) {
            onAuthenticateFailed(code);
        }

        /** The sensor stopped, for example after too many attempts. */
        default void onAuthenticateError(int code) {
            onAuthError(code);
        }

        default void onAuthError(int code) {
            // The error path runs onAuthenticateError, onAuthError, onAuthenticateFailed and then
            // onAuthFailed. A screen that only handles failures gets the error code there, while
            // an unrecognised finger arrives with 0.
            onAuthenticateFailed(code);
        }

        /** Whether waiting for a finger could start. */
        default void onStartAuthenticateResult(boolean started) {
            onAvailabilityChanged(started);
        }

        default void onAvailabilityChanged(boolean available) {
            onStartAuthenticateResult(available);
        }

        /** A hint while the sensor keeps waiting, such as a finger moved too fast; only one name set has it. */
        default void onAuthenticateHelp(int helpCode) {
        }
    }
}
