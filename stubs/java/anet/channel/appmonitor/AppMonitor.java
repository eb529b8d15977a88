// Stand-in for the anet network library's stat monitor (anet.channel, not served): a committed
// stat is written to the device log.
package anet.channel.appmonitor;

import android.util.Log;

public class AppMonitor {

    private static final AppMonitor INSTANCE = new AppMonitor();

    public static AppMonitor getInstance() {
        return INSTANCE;
    }

    public void commitStat(Object stat) {
        Log.i("anet.AppMonitor", String.valueOf(stat));
    }
}
