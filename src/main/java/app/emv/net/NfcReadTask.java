/*
 * Subclasses supply only readInBackground. doInBackground is final, runs it off the main thread
 * and always returns null as the result.
 */
package app.emv.net;

import android.os.AsyncTask;

/**
 * 描述:NFC读卡异步任务，readInBackground 在后台线程读卡，onPreExecute/onPostExecute 在主线程
 */
public abstract class NfcReadTask extends AsyncTask<Void, Void, Object> {

    protected abstract void readInBackground();

    @Override
    protected final Object doInBackground(Void... params) {
        readInBackground();
        return null;
    }
}
