/*
 * Robolectric tests of the mobile-POS flows, each against a local AppServer that the test stops in
 * a finally block. They cover downloading the service package from the home page or the merchant
 * form, registering a merchant, and binding this phone. A @Before step fixes the phone's
 * ANDROID_ID, and installService() makes the package manager report the service, so the later
 * screens talk to it instead of fetching it. Each test builds activities with Robolectric, waits
 * on AppRun.await for asynchronous work, and then checks the started intents, the latest toast and
 * the state the server recorded.
 */
package com.quateza.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quateza.AppRun;
import com.quateza.CardsRun;
import com.quateza.downapp.DownloadPosActivity;
import com.quateza.dsmobleps.R;
import com.quateza.utils.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import server.AppServer;
import server.Merchant;

/**
 * The mobile-POS service: downloading it, registering the merchant and binding this phone through
 * it (DeviceManager; the service itself is a stand-in that holds no merchant, so it refuses them),
 * each answer reported to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MobilePosTest {

    /**
     * Package name the shadow package manager is given in installService().
     */
    private static final String SERVICE = "com.unionpay.mobileposservice";

    /** This phone's id, as the system gives it. */
    @Before
    public void phone() {
        // Set before every test, so the bind test can match the mobileId the server stores against
        // this exact value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /**
     * Registers a minimal PackageInfo for the service. Both packageName fields are filled, since
     * PackageInfo and its ApplicationInfo each carry their own copy.
     */
    private static void installService() {
        PackageInfo info = new PackageInfo();
        info.packageName = SERVICE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = SERVICE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Opened by the home page when the server turns the service check on (flashControl other than
     * "prohibit"): forced, the service's package is downloaded and handed to the installer.
     */
    @Test
    public void downloadsTheServiceAndHandsItToTheInstaller() throws Exception {
        AppServer server = AppRun.server();
        try {
            // Granted up front, so the flow is not held at a permission request.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
            // The seed is edited before MainActivity is built, so the home page reads "1" rather
            // than "prohibit" and starts the service check.
            server.state().seed.getAsJsonObject("tabs").addProperty("flashControl", "1");
            MainActivity main = MainActivityTest.main().get();
            // A one-element array lets the lambda hand the intent back out, since a lambda may
            // capture only effectively final locals.
            Intent[] intent = new Intent[1];
            AppRun.await("the service's download page", () -> (intent[0] = LaunchActivityTest.nextScreen(main)) != null);
            assertEquals(DownloadPosActivity.class.getName(), intent[0].getComponent().getClassName());
            assertTrue(intent[0].getBooleanExtra("extra_force", false));
            // The same path is the key into server.state().files below, so the saved file is
            // compared with exactly the bytes the server served.
            assertEquals(server.baseUrl() + "mobilepos/download/pos_hw_pm.apk", intent[0].getStringExtra("extra_url"));
            // the storage that holds the app's folder, as on the phone (AppConfig.appDir is fixed
            // when first read, in whichever test ran first; FileProvider keeps the roots it found)
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(AppConfig.appDir.substring(0, AppConfig.appDir.indexOf("/Android/data/"))));
            ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<String, Object>());
            DownloadPosActivity download = Robolectric.buildActivity(DownloadPosActivity.class, intent[0]).setup().get();
            download.findViewById(R.id.ok).performClick();
            AppRun.await("the installer", () -> shadowOf(download).peekNextStartedActivity() != null);

            Intent install = shadowOf(download).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The download is written to appDir followed directly by "pos_hw_pm", with no
            // extension.
            File apk = new File(AppConfig.appDir + "pos_hw_pm");
            assertArrayEquals(server.state().files.get("mobilepos/download/pos_hw_pm.apk"), Files.readAllBytes(apk.toPath()));
            // After handing the file to the installer, the download page closes itself.
            assertTrue(download.isFinishing());
        } finally {
            server.stop();
        }
    }

    /**
     * Opened without the service: its package, fetched from the address the service's query
     * gives, is kept in the app's own files and handed to the installer.
     */
    @Test
    public void theMerchantFormFetchesAMissingService() throws Exception {
        AppServer server = AppRun.server();
        try {
            // Prepares the account for 13800138040; the merchant looked up after a form is sent
            // uses the same number.
            CardsRun.verified(server, "13800138040");
            // Lets the shadow package manager report that this app may request package installs.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
            // Cleared again because FileProvider keeps roots cached by any test that ran earlier
            // in the same process.
            ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<String, Object>());
            // installService() is not called here, so the screen finds no service and fetches it
            // on its own; only setup() runs before the wait.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantRegisterActivity.class)
                    .putExtra("title", "开通商户").putExtra("expandCode", "EX10001");
            MerchantRegisterActivity register = Robolectric.buildActivity(MerchantRegisterActivity.class, intent).setup().get();
            AppRun.await("the installer", () -> shadowOf(register).peekNextStartedActivity() != null);

            Intent install = shadowOf(register).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // Here the package is kept under the app's external files directory, with a versioned
            // .apk name, unlike the download page's path.
            File apk = new File(register.getExternalFilesDir(null), "pos_hw_pm_v0.30.1.apk");
            assertArrayEquals(server.state().files.get("mobilepos/download/pos_hw_pm.apk"), Files.readAllBytes(apk.toPath()));
        } finally {
            server.stop();
        }
    }

    /**
     * With the service installed, the merchant form (category, region, the code) asks the server
     * for the merchant's data and the service to register it; its refusal is reported and shown.
     */
    @Test
    public void registersTheMerchantAndReportsTheServicesAnswer() throws Exception {
        AppServer server = AppRun.server();
        try {
            CardsRun.verified(server, "13800138040");
            // The service package is reported as installed, so the form registers through it
            // instead of downloading it.
            installService();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantRegisterActivity.class)
                    .putExtra("title", "开通商户").putExtra("expandCode", "EX10001");
            MerchantRegisterActivity register = Robolectric.buildActivity(MerchantRegisterActivity.class, intent).setup().get();
            register.findViewById(R.id.rl_shop).performClick();
            AppRun.await("the categories", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
            PopupWindow categories = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // Row 1 of the category list; the assertion below confirms which label it sets.
            shadowOf((ListView) categories.getContentView().findViewById(R.id.lv_listview)).performItemClick(1);
            assertEquals("餐饮美食", ((TextView) register.findViewById(R.id.tv_type)).getText().toString());
            register.findViewById(R.id.rl_region).performClick();
            // Tapping the region row starts AddressActivity for a result; that intent is taken and
            // the picker is built from it.
            Intent pick = shadowOf(register).getNextStartedActivity();
            AddressActivity address = Robolectric.buildActivity(AddressActivity.class, pick).setup().get();
            // For province, city and district in turn, the test waits until the list has rows,
            // because they fill asynchronously. It then picks the last row.
            for (int list : new int[]{R.id.lv_province, R.id.lv_city, R.id.lv_country}) {
                ListView rows = (ListView) address.findViewById(list);
                AppRun.await("regions", () -> rows.getCount() > 0);
                shadowOf(rows).performItemClick(rows.getCount() - 1);
            }
            // The picker's own result intent is delivered back as if it had returned RESULT_OK.
            shadowOf(register).receiveResult(pick, Activity.RESULT_OK, shadowOf(address).getResultIntent());
            register.findViewById(R.id.tv_getCode).performClick();
            ((TextView) register.findViewById(R.id.et_code)).setText("123456");
            register.findViewById(R.id.btn_confirm).performClick();
            // The form finishes only after the service has answered the registration.
            AppRun.await("the service's answer", register::isFinishing);

            // The toast puts a failure prefix before the service's message, while the server's
            // channel form stores the message alone.
            assertEquals("开通失败：03本机未开通移动POS服务", ShadowToast.getTextOfLatestToast());
            Merchant.Channel channel = server.state().merchant(server.state().user("13800138040")).channels.get("10001");
            assertEquals("03本机未开通移动POS服务", channel.form.get("error").getAsString());
            // The refusal leaves channel "10001" unopened, so open() finds nothing.
            assertNull(server.state().merchant(server.state().user("13800138040")).open("10001"));
        } finally {
            server.stop();
        }
    }

    /**
     * Opened for a phone not yet bound (no bindStatus): the service refuses the code and the
     * binding, the server binds this phone all the same and the barcode registration follows,
     * whose refusal by the service is reported.
     */
    @Test
    public void bindsThisPhoneThenOpensTheBarcodeRegistration() throws Exception {
        AppServer server = AppRun.server();
        try {
            CardsRun.verified(server, "13800138041");
            installService();
            // merId, phoneNo and expandcode are sent empty, so the screen treats this phone as not
            // yet bound; channelCode selects channel "20001".
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerBindDeviceActivity.class)
                    .putExtra("title", "绑定设备").putExtra("merId", "").putExtra("phoneNo", "").putExtra("expandcode", "")
                    .putExtra("channelCode", "20001");
            MerBindDeviceActivity bind = Robolectric.buildActivity(MerBindDeviceActivity.class, intent).setup().get();
            bind.findViewById(R.id.tv_getCode).performClick();
            // String.valueOf keeps the comparison working while no toast has appeared yet, since
            // getTextOfLatestToast() may return null.
            AppRun.await("the refusal", () -> "本机未开通移动POS服务".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            ((TextView) bind.findViewById(R.id.et_code)).setText("123456");
            bind.findViewById(R.id.btn_bind).performClick();
            AppRun.await("the binding", bind::isFinishing);

            Merchant merchant = server.state().merchant(server.state().user("13800138041"));
            // Despite the service's refusal, the server stores the ANDROID_ID fixed in phone() as
            // this channel's mobileId.
            assertEquals("a1b2c3d4e5f60718", merchant.channels.get("20001").mobileId);
            Intent next = shadowOf(bind).getNextStartedActivity();
            assertEquals(AutRegistryActivity.class.getName(), next.getComponent().getClassName());
            AutRegistryActivity registry = Robolectric.buildActivity(AutRegistryActivity.class, next).setup().get();
            // The private registryBean field becomes non-null once the merchant's data has loaded;
            // only then is the button pressed.
            AppRun.await("the merchant's data", () -> ReflectionHelpers.getField(registry, "registryBean") != null);
            registry.findViewById(R.id.btn_uat).performClick();
            AppRun.await("the service's answer", registry::isFinishing);
            // Unlike the merchant form's toast, this one carries the service's message without the
            // leading "03".
            assertEquals("开通失败：本机未开通移动POS服务", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }
}
