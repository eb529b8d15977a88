// Stand-in for the emulator-check library's device reader (com.lahm.library, not served): reads
// this device's system properties and runs shell commands on it.
package com.lahm.library;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class d {

    private static final d INSTANCE = new d();

    public static d a() {
        return INSTANCE;
    }

    /** The output of a shell command, or null when it cannot run. */
    public String a(String command) {
        try {
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder output = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
            }
            reader.close();
            process.waitFor();
            return output.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** A system property of this device; "" when it is not set, null when it cannot be read. */
    public String b(String name) {
        try {
            return (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, name);
        } catch (Exception e) {
            return null;
        }
    }
}
