// Stand-in for the anet network library's logger (anet.channel, not served): writes to the device
// log; seq is the request's sequence number, args are formatted into msg.
package anet.channel.util;

import android.util.Log;

public class ALog {

    public static void e(String tag, String msg, String seq, Throwable e, Object... args) {
        String text = args.length == 0 ? msg : String.format(msg, args);
        Log.e(tag, seq == null ? text : "[" + seq + "] " + text, e);
    }
}
