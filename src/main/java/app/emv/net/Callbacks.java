/*
 * Groups listener interfaces for finish, error, header and data events; each extends Listener and
 * also receives an attached object alongside the event.
 */
package app.emv.net;

import anetwork.channel.aidl.f;

import java.util.List;
import java.util.Map;

public class Callbacks {

    public interface OnFinishListener extends Listener {
        void onFinish(f statisticCallback, Object attached);
    }

    public interface OnErrorListener extends Listener {
        void onError(NetTypes.RequestInfo requestInfo, Object attached);
    }

    public interface OnHeaderListener extends Listener {
        boolean onHeader(int i, Map<String, List<String>> map, Object attached);
    }

    public interface OnDataListener extends Listener {
        void onData(NetTypes.DataChunk dataChunk, Object attached);
    }
}
