/*
 * Checks PersonInfoActivity against a local AppServer that @Before starts with a signed-in user
 * and @After stops. The test sets a name on the server user, opens the screen and waits for that
 * name. It then checks the masked phone number, the creation time and the copy written to the
 * local person database.
 */
package com.quateza.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.quateza.AppRun;
import com.quateza.dsmobleps.MyApplication;
import com.quateza.dsmobleps.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;
import server.User;

@RunWith(RobolectricTestRunner.class)
public class PersonInfoActivityTest {

    private AppServer server;

    @Before
    public void signIn() throws Exception {
        server = AppRun.server();
        AppRun.signIn(server, "13800138000", "secret123");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The server's profile is shown and stored. */
    @Test
    public void showsTheServersProfile() throws Exception {
        User user = server.state().user("13800138000");
        // The name is set before the activity is built so that its profile request already gets
        // it.
        user.realName = "张三";
        PersonInfoActivity activity = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.tv_name);
        AppRun.await("profile", () -> "张三".equals(name.getText().toString()));
        // The phone number is shown with its middle four digits masked.
        assertEquals("138****8000", ((TextView) activity.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals(user.createTime, ((TextView) activity.findViewById(R.id.tv_create)).getText().toString());
        // The screen stores the fetched profile through personDBManager, so the name can be read
        // back locally after the request.
        assertEquals("张三", MyApplication.personDBManager.queryPerson().getU_real_name());
    }
}
