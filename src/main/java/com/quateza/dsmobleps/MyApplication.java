/*
 * Sets up process-wide services when the app starts and exposes them through static fields and
 * getters. attachBaseContext installs multidex and then stops the finalizer watchdog. onCreate
 * records the instance, creates the person database manager, and configures networking, the image
 * loader and push setup. It sets up logging only in the process named after the package. The
 * static getters return valid values only after onCreate has run. The shared list and text are
 * static, so any part of the app can read and replace them.
 */
package com.quateza.dsmobleps;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import cn.finalteam.okhttpfinal.OkHttpFinal;
import cn.finalteam.okhttpfinal.OkHttpFinalConfiguration;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.quateza.db.PersonDBManager;
import com.quateza.utils.AppConfig;
import com.quateza.utils.DensityUtils2;
import com.quateza.utils.LogUtils;
import com.quateza.utils.VersionUtils;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.emv.net.PushSetup;

public class MyApplication extends Application {
    /**
     * Created in onCreate and handed to both push setup calls, so it must exist before them.
     */
    public static PersonDBManager personDBManager;

    public static final String tag = "TestApplication";
    public static final String updateStatusAction = "com.umeng.message.example.action.UPDATE_STATUS";

    private static MyApplication instance;
    public static Context appContext;
    /**
     * Static and replaceable through setSharedList, so callers may hold a list that is no longer
     * the current one.
     */
    private static List<String> sharedList = new ArrayList<>();
    public static String sharedText = "";

    public static String sharedString=null;
    public static boolean initialized = false;
    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs here, ahead of onCreate, because classes in secondary dex files
        // cannot be loaded before it.
        super.attachBaseContext(base);
        MultiDex.install(this);
        disableFinalizerWatchdog();
    }

    @SuppressWarnings("unchecked")
    private void disableFinalizerWatchdog() {
        try {
            // Any failure, such as a runtime without this class, is caught and printed, and
            // startup goes on.
            final Class<?> aClass = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
            // stop is declared on the daemon's superclass, so it is looked up there.
            final Method stop = aClass.getSuperclass().getDeclaredMethod("stop");
            stop.setAccessible(true);
            final Field instance = aClass.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            // INSTANCE is static, so it is read with a null receiver.
            final Object o = instance.get(null);
            stop.invoke(o);
        } catch (final Throwable t) {
            t.printStackTrace();
        }
    }
    public static List<String> getSharedList() {
        return sharedList;
    }

    public static PersonDBManager getDbManager() {
        return personDBManager;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static int getVersionCode() {
        int versionCode = -1;
        try {
            // Stays -1 if VersionUtils throws, for example when called before onCreate has set
            // instance.
            versionCode = VersionUtils.getVersionCode(instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static String getAppVersionName() {
        String versionname = "";
        try {
            // Returns "" when the package lookup fails.
            versionname = getInstance().getPackageManager().getPackageInfo(getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionname;
    }



    /**
     * 开启启动任务
     */
    private void startBackgroundTask() {
        // Push starts only in the main process and on a new thread, so onCreate does not wait for
        // it.
        if (PushSetup.isMainProcess(this)) {
            // 异步初始化推送
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PushSetup.initPush(getApplicationContext(), personDBManager);

                }
            }).start();
        }
    }
    private void placeholder() {
    }

    private DiskCache createDiskCache(File dir, long maxSize) {
        // On failure null is returned and the loader builds its own size-limited cache.
        try {
            return new LruDiskCache(dir, new Md5FileNameGenerator(), maxSize);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取进程名称
     */
    private String getProcessName(Context cxt, int pid) {
        // Returns null when the process list is null or has no entry with this pid, and that null
        // fails the process-name check in onCreate.
        ActivityManager am = (ActivityManager) cxt.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        setInstance(this);
        // Created before PushSetup.initSdk and startBackgroundTask, which both receive it.
        personDBManager = new PersonDBManager(this);
        appContext = getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            // A builder with no detections replaces whatever VM policy was in force.
            StrictMode.setVmPolicy(builder.build());
        }

        OkHttpFinalConfiguration.Builder builder = new OkHttpFinalConfiguration.Builder();
         // OkHttpFinal is set up with the builder's defaults.
         OkHttpFinal.getInstance().init(builder.build());

        File file = new File(AppConfig.pictureDir);
        // The picture directory is created first, because the disk cache below opens in it.
        if (!file.exists()) {
            file.mkdirs();
        }

        // Images are cached on disk but not in memory, decoded as RGB_565, and show the
        // placeholder drawable while loading and on failure.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .showImageOnLoading(R.drawable.zhanwei_shape)
                .showImageOnFail(R.drawable.zhanwei_shape)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .build();//构建完成

        // Memory cache is 2 * 1024 * 1024 = 2,097,152 bytes, disk cache 50 * 1024 * 1024 =
        // 52,428,800 bytes. The downloader connects within 5000 ms and reads within 30000 ms. With
        // LIFO ordering the most recently requested image loads first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(instance)
                .memoryCacheExtraOptions(DensityUtils2.getScreenWidth(this), DensityUtils2.getScreenHeight(this)) // max width, max height，即保存的每个缓存文件的最大长宽
                .threadPoolSize(3) //线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2) //降低线程的优先级保证主UI线程不受太大影响
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())//将保存的时候的URI名称用MD5 加密
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // You can pass your own memory cache implementation/你可以通过自己的内存缓存实现
                .memoryCacheSize(2 * 1024 * 1024)  // 内存缓存的最大值
                .diskCacheSize(50 * 1024 * 1024)  // 50 Mb sd卡(本地)缓存的最大值
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options)//显示图片的参数
                .diskCache(createDiskCache(new File(AppConfig.pictureDir), 50 * 1024 * 1024))
                .imageDownloader(new BaseImageDownloader(instance, 5 * 1000, 30 * 1000))
                .writeDebugLogs()
                .build();//开始构建

        // Must run before any ImageLoader display call elsewhere in the app.
        ImageLoader.getInstance().init(config);//全局初始化此配置
        UMConfigure.setLogEnabled(true);
        //初始化sdk
        PushSetup.initSdk(this, personDBManager);
        startBackgroundTask();

        // Other processes return here, so anything added after this line runs only in the process
        // named after the package.
        if (!TextUtils.equals(getProcessName(this, android.os.Process.myPid()), "com.quateza.dsmobleps")) {
            return;
        }
        // Logging is enabled but not saved to file.
        LogUtils.init(this, "shuayu/log").setEnabled(true).setSaveToFile(false);

    }

    public static void setSharedList(List<String> sharedList) {
        MyApplication.sharedList = sharedList;
    }

    public static Context getAppContext() {
        // Calls getInstance, so it fails if used before onCreate has set instance.
        return MyApplication.getInstance().getBaseContext();
    }

    public static void setInstance(MyApplication instance) {
        MyApplication.instance = instance;
    }

}
