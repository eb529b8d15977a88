// Stand-in for the emulator-check library's checker (com.lahm.library, not served): looks at this
// device's own properties and files for the marks an emulator leaves (the qemu kernel flag,
// emulator hardware and model names, a generic build, the qemu devices). Any mark found makes it
// an emulator.
package com.lahm.library;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class g {

    /** Hears the marks found, joined by ';' (empty on a real device). */
    public interface Callback {
        void onResult(String marks);
    }

    private static final g INSTANCE = new g();
    private static final String[] EMULATOR_HARDWARE = {"goldfish", "ranchu", "vbox86", "ttvm", "nox"};
    private static final String[] EMULATOR_MODELS = {"google_sdk", "emulator", "android sdk built for"};
    private static final String[] QEMU_FILES = {"/dev/qemu_pipe", "/dev/socket/qemud", "/system/bin/qemu-props"};

    public static g i() {
        return INSTANCE;
    }

    public boolean a(Context context, Callback callback) {
        StringBuilder marks = new StringBuilder();
        if ("1".equals(d.a().b("ro.kernel.qemu"))) {
            marks.append("ro.kernel.qemu=1;");
        }
        String hardware = String.valueOf(d.a().b("ro.hardware")).toLowerCase();
        for (String name : EMULATOR_HARDWARE) {
            if (hardware.contains(name)) {
                marks.append("ro.hardware=").append(hardware).append(';');
            }
        }
        String model = String.valueOf(Build.MODEL).toLowerCase();
        for (String name : EMULATOR_MODELS) {
            if (model.contains(name)) {
                marks.append("model=").append(model).append(';');
            }
        }
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        if (fingerprint.startsWith("generic") || fingerprint.toLowerCase().contains("vbox")) {
            marks.append("fingerprint=").append(fingerprint).append(';');
        }
        for (String path : QEMU_FILES) {
            if (new File(path).exists()) {
                marks.append(path).append(';');
            }
        }
        if (callback != null) {
            callback.onResult(marks.toString());
        }
        return marks.length() > 0;
    }
}
