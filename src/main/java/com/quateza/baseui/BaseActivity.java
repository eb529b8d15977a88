/*
 * Base activity that screens the runtime environment when a screen is created. onCreate first asks
 * g.i().a(this, null); when it returns true, it shows a toast saying the app may not run on an
 * emulator and calls finish(). It then asks EnvironmentCheck.isAbnormal about the application
 * context and kills the whole process if that returns true. The helper methods read system
 * properties by reflection, read /proc/cpuinfo through a subprocess, and score build and property
 * values against emulator patterns, but onCreate in this class calls none of them.
 */
package com.quateza.baseui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lahm.library.d;
import com.lahm.library.g;
import com.quateza.utils.EnvironmentCheck;
import com.quateza.utils.ToastUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

/**
 * @Description: Activity基类
 */
public class BaseActivity extends AppCompatActivity {
    private long lastTime;

    /**
     * Returns 0 only when ro.secure reads exactly "0". A null from getSystemProperty, which covers
     * a missing property or a failed reflection call, gives 1, as does any other value.
     */
    private int getSecureFlag() {
        String secure = getSystemProperty("ro.secure");
        if (secure == null || !"0".equals(secure)) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Runs cat as a child process and collects its standard output; if an IOException occurs the
     * method returns its initial empty result instead of throwing.
     */
    public static String readCpuInfo() {
        String result = "";
        try {
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            StringBuffer sb = new StringBuffer();
            String readLine = "";
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            while ((readLine = responseReader.readLine()) != null) {
                // Lines are joined without separators, so "a" followed by "b" becomes "ab" before
                // the result is lowercased.
                sb.append(readLine);
            }
            responseReader.close();
            result = sb.toString().toLowerCase();
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * android.os.SystemProperties is not public API, so its static get(String) is found by
     * reflection and invoked with a null receiver. Any exception, such as the class or method
     * being absent, is swallowed and the method returns null.
     */
    String getSystemProperty(String name) {
        String systemProperty = null;
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            // get 方法
            Method method = clz.getMethod("get", String.class);
            // 调用此get方法
            Object object = method.invoke(null, name);

            if (object != null) {
                systemProperty = (String) object;
            }
        } catch (Exception e) {

        }
        return systemProperty;
    }

    /**
     * 判断是否为模拟器
     */
    boolean isEmulator() {
        // Each matching probe adds one point and an ro.hardware match adds ten; the result is true
        // only above 3. For example, empty baseband, flavor and board values give 3, which is
        // false; one more hit makes 4, which is true; a hardware match alone gives 10, which is
        // true.
        int rating = 0;
        String imei = d.a().b("gsm.version.baseband");
        // The non-short-circuit | evaluates both sides, so the right side needs its own null
        // guard; TextUtils.isEmpty already treats null as empty.
        boolean operatornameAndroid = TextUtils.isEmpty(imei) | (imei != null && imei.contains("1.0.0.0"));
        if (operatornameAndroid) {
            rating++;
        }
        String fingerprint = d.a().b("ro.build.flavor");
        if (TextUtils.isEmpty(fingerprint)) {
            rating++;
        } else {
            boolean vbox86 = fingerprint.contains("vbox");
            if (fingerprint.contains("sdk_gphone") | vbox86) {
                rating++;
            }
        }
        String product = d.a().b("ro.product.board");
        if (TextUtils.isEmpty(product)) {
            rating++;
        } else if (product.contains("android") | product.contains("goldfish")) {
            rating++;
        }
        String bootloader = d.a().b("ro.board.platform");
        if (TextUtils.isEmpty(bootloader) || bootloader.contains("android")) {
            rating++;
        }
        // Adds a point when the board and platform values are both present but differ.
        if (!TextUtils.isEmpty(product) && !TextUtils.isEmpty(bootloader) && !product.equals(bootloader)) {
            rating++;
        }
        // Passes a shell command to d.a().a and adds a point when the returned text is null or
        // empty.
        if (TextUtils.isEmpty(d.a().a("cat /proc/self/cgroup"))) {
            rating++;
        }
        String serial = d.a().b("ro.hardware");
        if (TextUtils.isEmpty(serial)) {
            rating++;
        } else if (serial.toLowerCase().contains("ttvm") || serial.toLowerCase().contains("nox")) {
            rating += 10;
        }
        return rating > 3;
    }

    /**
     * Returns true when any Build field or the network operator name matches. && binds tighter
     * than ||, so the generic rule needs both BRAND and DEVICE to start with "generic". The
     * operator name is lowercased and compared to "android".
     */
    public boolean checkEmulatorBuild() {
        boolean isTest = false;
        Intent intent = new Intent();
        intent.setData(Uri.parse("tel:123456"));
        intent.setAction(Intent.ACTION_DIAL);
        intent.resolveActivity(getPackageManager());

        if (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.SERIAL.equalsIgnoreCase("unknown")
                || Build.SERIAL.equalsIgnoreCase("android")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                || "google_sdk".equals(Build.PRODUCT) || ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getNetworkOperatorName().toLowerCase().equals("android")) {
            isTest = true;
        }
        return isTest;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() does not end onCreate, so the second check still runs after a finish.
        if (g.i().a(this, null)) {
            ToastUtils.showToast(BaseActivity.this, "当前应用禁止在模拟器上运行");
            finish();
        }

        if (EnvironmentCheck.isAbnormal(getApplicationContext())) {
            // Ends the whole app process, not just this activity.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
