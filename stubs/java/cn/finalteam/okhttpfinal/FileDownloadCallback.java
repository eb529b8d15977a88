/*
 * Stand-in for cn.finalteam.okhttpfinal (not served by any registry), part of a small working
 * replacement on okhttp 3.14.9: what one download reports, on the main thread.
 */
package cn.finalteam.okhttpfinal;

public class FileDownloadCallback {

    public void onStart() {
    }

    /**
     * @param progress     percent of the file written so far
     * @param networkSpeed bytes a second
     */
    public void onProgress(int progress, long networkSpeed) {
    }

    public void onDone() {
    }

    public void onFailure() {
    }
}
