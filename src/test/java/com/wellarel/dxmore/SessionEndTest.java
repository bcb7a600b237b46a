package com.wellarel.dxmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellarel.dxmore.activity.ImportByTaskActivity;
import com.wellarel.dxmore.activity.LoginActivity;
import com.wellarel.dxmore.fragment.MineFragment;
import com.wellarel.dxmore.util.SPUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** J5: an answer with code 501 ends the session, from an activity and from a fragment. */
public class SessionEndTest extends AppTest {
    private void expectReLogin() throws Exception {
        waitFor("the re-login dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_bottom_dialog_content) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("登录状态已失效,请重新登录!", text(d.getWindow().getDecorView(), R.id.tv_bottom_dialog_content));
        assertEquals("", SPUtil.getData(front, "token", ""));
        assertNull(SPUtil.getUserInfo(front));
        d.findViewById(R.id.tv_bottom_dialog_confirm).performClick();
        assertTrue(follow() instanceof LoginActivity);
    }

    @Test
    public void activityRequestWithDeadTokenLeadsToLogin() throws Exception {
        loggedIn("13600000001");
        backend("/dev/reset");
        open(new Intent(front, ImportByTaskActivity.class));
        expectReLogin();
    }

    @Test
    public void fragmentRequestWithDeadTokenLeadsToLogin() throws Exception {
        loggedIn("13600000002");
        backend("/dev/reset");
        MineFragment mine = null;
        for (Fragment f : ((FragmentActivity) front).getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) mine = (MineFragment) f;
        }
        SwipeRefreshLayout refresh = mine.getView().findViewById(R.id.sr_mine_refresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        expectReLogin();
    }
}
