/*
 * Declares sixteen callback methods that an implementer receives. Only onRegion carries several
 * integer values and a string, and the other callbacks take at most two strings.
 */
package app.emv.net;

public interface ResultListener {
    void onStart();
    void onRegion(int updateType, int displayMode, int field1, int param1,  int field5 , int param2, int targetId, String data);
    void onMessage(String message);
    void onPair(String deviceName, String deviceAddress);
    void onStop();
    void onError(String errorType);
    void onReset();
    void onWarning(String warningType);
    void onFinish();
    void onDetail(String detailsType);
    void onPause();
    void onNote(String actionType);
    void onCancel();
    void onRetry();
    void onSuccess();
    void onFailure();
}
