/*
 * Checks the first-launch agreement panel on the login screen. The panel shows the policy page;
 * agreeing stores "Y" and frees the login controls, while opposing stores "N" and ends the
 * process. The agreement link opens its page. The expected pages are read from the sysConfig JSON
 * kept in SPUtil, so the checks follow whatever addresses the backend configured.
 */
package com.wellarel.dxmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.wellarel.dxmore.activity.LoginActivity;
import com.wellarel.dxmore.activity.WebViewActivity;
import com.wellarel.dxmore.util.SPUtil;

import org.junit.Test;

/** The agreement panel on first launch, agree and oppose, and the agreement pages. */
public class ConsentTest extends AppTest {
    /**
     * Reads one key of the system settings JSON that the app keeps in SPUtil under "sysConfig".
     */
    private String config(String key) {
        return JSONObject.parseObject((String) SPUtil.getData(front, "sysConfig", "")).getString(key);
    }

    @Test
    public void firstLaunchShowsThePolicyAndAgreeIsStored() throws Exception {
        launch();
        assertTrue(follow() instanceof LoginActivity);
        View panel = front.findViewById(R.id.rl_agreement);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(config("sys.url.policy"), shadowOf((WebView) front.findViewById(R.id.web_accompany)).getLastLoadedUrl());
        front.findViewById(R.id.tv_agree).performClick();
        assertEquals("Y", SPUtil.getData(front, "agree", ""));
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(front.findViewById(R.id.tv_login_type).isEnabled());
    }

    @Test
    @SuppressWarnings("removal")
    public void opposeStoresNoAndLeaves() throws Exception {
        launch();
        follow();
        // The security manager in place before is kept so the finally block can put it back,
        // whatever the outcome.
        SecurityManager before = System.getSecurityManager();
        // Turns System.exit into an exception carrying its status, so the test process survives
        // the app leaving; checkPermission is overridden to allow every other check.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            front.findViewById(R.id.tv_oppose).performClick();
            fail("the app did not leave");
        } catch (SecurityException e) {
            // Status 0 is a normal exit.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The refusal is stored before the exit happens.
        assertEquals("N", SPUtil.getData(front, "agree", ""));
    }

    @Test
    public void agreementLinksOpenTheirPages() throws Exception {
        launch();
        follow();
        front.findViewById(R.id.tv_user_agreement).performClick();
        assertTrue(follow() instanceof WebViewActivity);
        assertEquals("用户协议", text(front.getWindow().getDecorView(), R.id.tv_app_bar_title));
        assertEquals(config("sys.url.agreement"), shadowOf((WebView) front.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
