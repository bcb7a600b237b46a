/*
 * Runs the app under Robolectric against the test backend and checks what happens when a session
 * ends mid-use. Each test logs a user in and then breaks that user's session on the backend,
 * either by a reset or by expire. It then sends a request, either by opening ImportByTaskActivity
 * or through pull on a tab's refresh layout. expectReLogin waits for the bottom dialog, checks its
 * message and that the token and user info are already gone, and confirms that the dialog leads to
 * LoginActivity. The other tests check that a destroyed screen shows no late dialog and that a
 * non-JSON answer ends in a toast.
 */
package com.wellarel.dxmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellarel.dxmore.activity.ImportByTaskActivity;
import com.wellarel.dxmore.constant.Constants;
import com.wellarel.dxmore.activity.LoginActivity;
import com.wellarel.dxmore.fragment.CollectFragment;
import com.wellarel.dxmore.fragment.MineFragment;
import com.wellarel.dxmore.util.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * An answer with code 501 or 502 ends the session, from an activity and from a fragment; an
 * answer that is no JSON is reported.
 */
public class SessionEndTest extends AppTest {
    /**
     * Expected dialog text after a backend reset; EXPIRED below is expected after expire moves the
     * membership end into the past.
     */
    private static final String DEAD = "登录状态已失效,请重新登录!";
    private static final String EXPIRED = "您的账号使用时间已到期,请重新登录后充值";

    private void expectReLogin(String message) throws Exception {
        // Also waiting for the content view keeps the check from taking a dialog that has no such
        // field.
        waitFor("the re-login dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_bottom_dialog_content) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(message, text(d.getWindow().getDecorView(), R.id.tv_bottom_dialog_content));
        // The empty default means a removed token and an emptied one both pass.
        assertEquals("", SPUtil.getData(front, "token", ""));
        assertNull(SPUtil.getUserInfo(front));
        // The session must be cleared before the click, so the dialog itself must not be what
        // clears it.
        d.findViewById(R.id.tv_bottom_dialog_confirm).performClick();
        assertTrue(follow() instanceof LoginActivity);
    }

    /** Membership of the logged-in user ran out while the app is open. */
    private static void expire(String phone) throws Exception {
        // The expireTime lies in the past, so the next request finds the membership over.
        backend("/dev/user?phone=" + phone + "&type=1&state=1&expireTime=2020-01-01%2000:00:00");
    }

    /** Pulls the tab's list as the user does, which asks the backend again. */
    private void pull(Class<? extends Fragment> tab, int refreshId) throws Exception {
        // Every fragment of the given class is swiped; if none is attached, nothing happens and
        // the later wait times out.
        for (Fragment f : ((FragmentActivity) front).getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                swipeToRefresh(f.getView().findViewById(refreshId));
            }
        }
    }

    @Test
    public void activityRequestWithDeadTokenLeadsToLogin() throws Exception {
        loggedIn("13600000001");
        // Resetting after login leaves the phone with a token the test expects the backend to
        // refuse.
        backend("/dev/reset");
        open(new Intent(front, ImportByTaskActivity.class));
        expectReLogin(DEAD);
    }

    @Test
    public void activityRequestOfExpiredMemberLeadsToLogin() throws Exception {
        loggedIn("13600000003");
        expire("13600000003");
        open(new Intent(front, ImportByTaskActivity.class));
        expectReLogin(EXPIRED);
    }

    @Test
    public void closedScreenIsLetGoAndShowsNoLateDialog() throws Exception {
        loggedIn("13600000005");
        backend("/dev/reset");
        // setup runs the screen up to resumed, so its request is already sent.
        ActivityController<ImportByTaskActivity> screen = Robolectric.buildActivity(ImportByTaskActivity.class).setup();
        screen.get().finish(); // the user goes back before the answer comes
        // Destroying must drop the screen from Constants.activityHashSet, or a late answer could
        // still reach it.
        screen.pause().stop().destroy();
        assertFalse(Constants.activityHashSet.contains(screen.get()));
        // A cleared token shows that the answer arrived and was handled.
        waitFor("the answer", () -> "".equals(SPUtil.getData(front, "token", "")));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertTrue(!d.isShowing() || d.findViewById(R.id.tv_bottom_dialog_content) == null);
        }
    }

    @Test
    public void answerThatIsNoJsonIsReportedNotFatal() throws Exception {
        android.app.Activity home = loggedIn("13600000006");
        backend("/dev/down?path=task/List&page=1");
        backend("/dev/down?path=collect/list&page=1");
        open(new Intent(home, ImportByTaskActivity.class));
        waitFor("the report", () -> "网络请求失败，请检查网络是否开启".equals(ShadowToast.getTextOfLatestToast()));
        // Resetting the toasts makes the second wait need a new toast, not the first one.
        ShadowToast.reset();
        // pull searches front's fragments, so front must be home again.
        front = home;
        pull(CollectFragment.class, R.id.sr_collect_refresh);
        waitFor("the report", () -> "网络请求失败，请检查网络是否开启".equals(ShadowToast.getTextOfLatestToast()));
        // it goes the request's error way: the spinner stops
        SwipeRefreshLayout refresh = home.findViewById(R.id.sr_collect_refresh);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void fragmentRequestWithDeadTokenLeadsToLogin() throws Exception {
        loggedIn("13600000002");
        backend("/dev/reset");
        pull(MineFragment.class, R.id.sr_mine_refresh);
        expectReLogin(DEAD);
    }

    @Test
    public void fragmentRequestOfExpiredMemberLeadsToLogin() throws Exception {
        loggedIn("13600000004");
        expire("13600000004");
        pull(CollectFragment.class, R.id.sr_collect_refresh);
        expectReLogin(EXPIRED);
    }
}
