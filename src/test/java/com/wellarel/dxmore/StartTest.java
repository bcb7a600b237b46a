/*
 * Checks the launcher screen under Robolectric: the network check, the stored config, and the
 * choice of the next screen from the saved token and membership. The tests set up the network,
 * shared preferences or backend, call launch, and then inspect the dialog or the screen reached
 * through follow.
 */
package com.wellarel.dxmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.alibaba.fastjson.JSONObject;
import com.wellarel.dxmore.activity.ChargeActivity;
import com.wellarel.dxmore.activity.HomeActivity;
import com.wellarel.dxmore.activity.LoginActivity;
import com.wellarel.dxmore.util.SPUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launcher screen checks the network, loads the config and picks login or home. */
public class StartTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void withoutNetworkTheDialogClosesTheApp() throws Exception {
        // With no active network, launch shows a dialog instead of asking the backend.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        Dialog d = dialog();
        assertEquals("无网络连接", text(d.getWindow().getDecorView(), R.id.tv_bottom_dialog_name));
        d.findViewById(R.id.tv_bottom_dialog_confirm).performClick();
        // Confirming finishes the launcher, which ends the app.
        assertTrue(front.isFinishing());
    }

    @Test
    public void firstStartStoresTheConfigAndAsksForLogin() throws Exception {
        backend("/dev/sysConfig?key=sys.url.ad"); // a config without an ad picture
        launch();
        assertTrue(follow() instanceof LoginActivity);
        // The config is kept in preferences as a JSON string under "sysConfig".
        JSONObject config = JSONObject.parseObject((String) SPUtil.getData(app, "sysConfig", ""));
        assertNotNull(config.getString("sys.url.policy"));
    }

    @Test
    public void savedTokenLogsInToHome() throws Exception {
        assertTrue(loggedIn("13800000001") instanceof HomeActivity);
        assertEquals("13800000001", SPUtil.getUserInfo(app).getMobile());
    }

    @Test
    public void refusedTokenClearsTheUser() throws Exception {
        SPUtil.saveData(app, "token", "no-such-token");
        // A stored token and user, so launch tries a token login.
        SPUtil.saveData(app, "userInfo", "{\"id\":7}");
        // no answer to the token login: the user is told and can log in again
        backend("/dev/down?path=login/login");
        launch();
        assertTrue(follow() instanceof LoginActivity);
        // With no answer, the token is kept for a later try.
        assertEquals("网络连接异常，请检查网络是否开启", ShadowToast.getTextOfLatestToast());
        assertEquals("no-such-token", SPUtil.getData(app, "token", ""));

        // Without a path the failure is lifted, so the next launch gets the backend's refusal of
        // the unknown token, and token and user are cleared.
        backend("/dev/down");
        launch();
        assertTrue(follow() instanceof LoginActivity);
        assertEquals("", SPUtil.getData(app, "token", ""));
        assertEquals(null, SPUtil.getUserInfo(app));
    }

    @Test
    public void expiredMemberIsSentToCharge() throws Exception {
        SPUtil.saveData(app, "token", account("13800000002"));
        // state=0 with a past expireTime makes the token login end in the expiry dialog.
        backend("/dev/user?phone=13800000002&type=1&state=0&expireTime=2020-01-01%2000:00:00");
        launch();
        Dialog d = dialog();
        assertEquals("账号到期", text(d.getWindow().getDecorView(), R.id.tv_bottom_dialog_name));
        d.findViewById(R.id.tv_bottom_dialog_confirm).performClick();
        assertTrue(follow() instanceof ChargeActivity);
        // The flag lets ChargeActivity tell that it was opened from the login path.
        assertTrue(front.getIntent().getBooleanExtra("fromLogin", false));
    }
}
