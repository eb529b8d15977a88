/*
 * Configures Umeng with values read from the application's manifest meta-data, looked up afresh on
 * each call. initSdk pre-initializes with the app key and channel. initPush initializes fully,
 * adding the phone device type and the message secret. isMainProcess compares the current
 * process's name with the package name.
 */
package app.emv.net;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import com.quateza.db.PersonDBManager;
import com.umeng.commonsdk.UMConfigure;

import java.util.List;

/**
 * 友盟统计与推送的初始化。initSdk 在启动时预初始化（不采集数据），initPush 在主进程里正式初始化。
 * The app key, channel and message secret come from the manifest's meta-data UMENG_APPKEY,
 * UMENG_CHANNEL and UMENG_MESSAGE_SECRET.
 */
public class PushSetup {

    /**
     * True in the process named after the package, the one the app's screens run in.
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Finds this process's entry by pid. A missing entry or a null list counts as not
                // the main process.
                if (process.pid == Process.myPid()) {
                    return context.getPackageName().equals(process.processName);
                }
            }
        }
        return false;
    }

    public static void initSdk(Context context, PersonDBManager personDBManager) {
        UMConfigure.preInit(context, metaData(context, "UMENG_APPKEY"), metaData(context, "UMENG_CHANNEL"));
    }

    public static void initPush(Context context, PersonDBManager personDBManager) {
        UMConfigure.init(context, metaData(context, "UMENG_APPKEY"), metaData(context, "UMENG_CHANNEL"),
                UMConfigure.DEVICE_TYPE_PHONE, metaData(context, "UMENG_MESSAGE_SECRET"));
    }

    private static String metaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Missing meta-data, a missing key or an unknown package all yield null, which is then
            // passed to UMConfigure unchanged.
            return metaData == null ? null : metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
