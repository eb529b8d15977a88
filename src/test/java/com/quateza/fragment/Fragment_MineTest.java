/*
 * Robolectric tests of the avatar change on the "mine" tab and of the image picker keeping a
 * camera request across recreation. @Before starts the AppServer, registers a user with both
 * status fields at 6 and signs in; @After stops the server. Started activities are not run by
 * Robolectric. The tests therefore take each started intent from the shadow, build that activity
 * themselves, and hand its result back with receiveResult, chaining main → picker → gallery and
 * main → cropper.
 */
package com.quateza.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.quateza.AppRun;
import com.quateza.album.PickOrTakeImageActivity;
import com.quateza.dsmobleps.MyApplication;
import com.quateza.dsmobleps.R;
import com.quateza.ui.CropImageActivity;
import com.quateza.ui.MainActivity;
import com.quateza.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import server.AppServer;
import server.User;

@RunWith(RobolectricTestRunner.class)
public class Fragment_MineTest {

    /**
     * Phone number the user is registered and signed in with.
     */
    private static final String PHONE = "13800138000";

    /**
     * The running server, stopped after each test.
     */
    private AppServer server;
    /**
     * The server's record of the test user; its status fields are set before login, and the
     * upload's result is later read from its avatar.
     */
    private User user;

    @Before
    public void signIn() throws Exception {
        server = AppRun.server();
        // Registered directly so the status fields can be changed before the login answer is
        // built. signIn then finds the user and does not register again.
        user = server.state().register(PHONE, "secret123");
        // 实名认证已通过的用户才能换头像
        user.userStatus = 6;
        user.authStatus = 6;
        // Signs in so the app's stored person and session exist before any screen opens.
        AppRun.signIn(server, PHONE, "secret123");
    }

    @After
    public void stopServer() {
        // Stops the server started in @Before, after every test.
        server.stop();
    }

    /** The home shell with its "mine" tab tapped, as the user opens it. */
    static Fragment_Mine openMine(MainActivity main) throws Exception {
        // Waits until the bottom grid's adapter holds all three tabs before tapping.
        GridView tabs = main.findViewById(R.id.gv_botttom);
        AppRun.await("tabs", () -> tabs.getAdapter() != null && tabs.getAdapter().getCount() == 3);
        // Position 2 of the bottom grid is the "mine" tab.
        tabs.performItemClick(tabs.getChildAt(2), 2, 2);
        // The page is added asynchronously under the tag "mine".
        AppRun.await("mine page", () -> main.getSupportFragmentManager().findFragmentByTag("mine") != null);
        return (Fragment_Mine) main.getSupportFragmentManager().findFragmentByTag("mine");
    }

    /**
     * A photo taken while the system recreated the picker behind the camera still comes back. The
     * picker's camera request is made here as its take-photo tap makes it: under Robolectric the
     * camera folder, fixed by the first test of the run, lies outside this test's FileProvider roots.
     */
    @Test
    public void aPhotoTakenAcrossARecreatedPickerComesBack() throws Exception {
        // Built without extras, so the picker returns at most one path.
        ActivityController<PickOrTakeImageActivity> picker = Robolectric.buildActivity(PickOrTakeImageActivity.class).setup();
        // The photo needs content, since the picker ignores an empty file.
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ReflectionHelpers.setField(picker.get(), "photoFile", photo);
        // Request code 1 is the picker's camera request.
        picker.get().startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
        // The camera intent is taken before recreation so it can be answered afterwards.
        Intent camera = shadowOf(picker.get()).getNextStartedActivityForResult().intent;
        // Recreation destroys and rebuilds the picker; photoFile comes back only through the saved
        // state.
        picker.recreate();
        shadowOf(picker.get()).receiveResult(camera, Activity.RESULT_OK, null);
        // The answer, delivered to the rebuilt picker, still returns the path of the photo set
        // before recreation.
        assertEquals(photo.getPath(), shadowOf(picker.get()).getResultIntent().getStringArrayListExtra("data").get(0));
    }

    /** A picture picked from the gallery, cropped to a square and uploaded as the avatar. */
    @Test
    public void changesTheAvatar() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment_Mine mine = openMine(main);
        // MainUtils.isFastClick drops taps under a second apart (wall clock)
        Thread.sleep(1000);
        // Tapping the avatar makes the home shell start the picker for a result.
        mine.getView().findViewById(R.id.img_logo).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PickOrTakeImageActivity.class.getName(), pick.getComponent().getClassName());

        // Built with the very intent the shell sent, so its extras apply.
        PickOrTakeImageActivity picker = Robolectric.buildActivity(PickOrTakeImageActivity.class, pick).setup().get();
        // The pick tap starts the gallery request that is answered below.
        picker.findViewById(R.id.tv_pickPhoto).performClick();
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        // An arbitrary content URI; the shadow content resolver is made to return the PNG bytes
        // for it.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // A 300×200 image, not square, so the square upload below shows the crop took effect.
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        shadowOf(picker.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        // A single selection sent as getData, as a gallery with one choice answers.
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
        // Hands the picker's result back to the shell as the system would.
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // With the picked path the shell starts the cropper next.
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // Confirming keeps the cropper's default selection.
        cropper.findViewById(R.id.btn_confirm).performClick();
        // The cropper's result goes back to the shell, which then uploads.
        shadowOf(main).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // The upload is asynchronous; its success toast marks the end.
        AppRun.await("upload", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(user.avatar.startsWith("upload/1/"));
        // The new avatar path also reaches the app's stored person.
        assertEquals(user.avatar, MyApplication.personDBManager.queryPerson().getU_avatar());
        // The server keeps the uploaded bytes under the avatar path; equal sides show the picture
        // was cropped square.
        BufferedImage uploaded = ImageIO.read(new ByteArrayInputStream(server.state().files.get(user.avatar)));
        assertEquals(uploaded.getWidth(), uploaded.getHeight());

        // the user info it loads keeps the service number for the pages that show it
        SpUtils.put(main, "service_call", "");
        // Emptying the value first means the wait below passes only once loadUserInfo has stored
        // it again.
        mine.loadUserInfo();
        AppRun.await("user info", () -> !SpUtils.getString(main, "service_call").isEmpty());
        assertEquals(server.state().seed.get("service_call").getAsString(), SpUtils.getString(main, "service_call"));
    }
}
