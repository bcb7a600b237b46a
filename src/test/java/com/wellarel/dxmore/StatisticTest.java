package com.wellarel.dxmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.wellarel.dxmore.dao.CallLogDao;
import com.wellarel.dxmore.entity.CallLogEntity;
import com.wellarel.dxmore.fragment.StatisticFragment;
import com.wellarel.dxmore.util.SPUtil;
import com.wellarel.dxmore.view.UpAndDownMonthTextView;
import com.wellarel.dxmore.view.UpAndDownTextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** The statistics tab, from the calls the user uploaded (on a phone tall enough to show the chart). */
@Config(qualifiers = "w411dp-h891dp")
public class StatisticTest extends TabTest {
    private static final String TODAY = LocalDate.now().toString();
    private static final String YESTERDAY = LocalDate.now().minusDays(1).toString();

    /** Figures, chart and the day-grouped list of a user's calls; sharing without WeChat. */
    @Test
    public void showsTheUploadedCalls() throws Exception {
        String t = account("13800000301");
        upload(t, "13911112222", "王总", 125, TODAY + " 00:00:01");
        upload(t, "13911113333", "", 0, TODAY + " 00:00:02");
        upload(t, "13911114444", "李总", 60, TODAY + " 00:00:03");
        upload(t, "13911115555", "", 30, YESTERDAY + " 18:00:00");
        upload(t, "13911116666", "", 50, LocalDate.now().minusDays(40) + " 18:00:00");
        backend("/dev/down?path=task/statistics"); // the first load fails; a pull later loads them
        View tab = tab(loggedIn("13800000301"), StatisticFragment.class).getView();
        waitFor("the failure", () -> ShadowToast.showedToast("网络连接异常，请检查网络是否开启")); // other tabs toast too
        Thread.sleep(10100); // the pull's 10 s hold-off runs on the wall clock
        backend("/dev/down");
        pull(tab);
        waitFor("the figures", () -> "4".equals(text(tab, R.id.call_sum)));
        assertEquals("3", text(tab, R.id.answer_sum));
        assertEquals("3分35秒", text(tab, R.id.call_long_sum));
        assertEquals("3", text(tab, R.id.call_day));
        assertEquals("2", text(tab, R.id.answer_day));
        assertEquals("3分5秒", text(tab, R.id.call_long_day));
        assertEquals(4, JSONObject.parseObject((String) SPUtil.getData(RuntimeEnvironment.getApplication(),
                "statistic", "")).getIntValue("callSum"));

        // the chart: one point a day, the days named by the x axis formatter from map_statistics
        View chart = tab.findViewById(R.id.line_chart);
        assertEquals(View.VISIBLE, chart.getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.ll_map_empty).getVisibility());
        List<String> drawn = drawnText(chart);
        assertTrue(drawn.toString(), drawn.contains(day(29)));
        assertTrue(drawn.toString(), drawn.contains(day(20)));
        // the y axis ends one above the busiest day, with 10 as the floor
        assertTrue(drawn.toString(), drawn.contains("11"));

        // the list, grouped by day, newest first
        tab.findViewById(R.id.rb_statistic_list).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.call_log_list).getVisibility());
        ExpandableListView days = tab.findViewById(R.id.tree_view_simple);
        waitFor("the days", () -> days.getChildCount() == 2);
        assertEquals(LocalDate.now().getDayOfMonth() + " " + LocalDate.now().getMonthValue() + "月 3 2",
                group(days.getChildAt(0)));
        assertEquals(LocalDate.now().minusDays(1).getDayOfMonth() + " "
                + LocalDate.now().minusDays(1).getMonthValue() + "月 1 1", group(days.getChildAt(1)));
        days.performItemClick(days.getChildAt(0), 0, 0);
        waitFor("today's calls", () -> days.getChildCount() == 5);
        assertEquals("13911114444 李总 01:00 " + TODAY + " 00:00:03", child(days.getChildAt(1)));
        assertEquals("13911113333  00:00 " + TODAY + " 00:00:02", child(days.getChildAt(2)));
        assertEquals("13911112222 王总 02:05 " + TODAY + " 00:00:01", child(days.getChildAt(3)));

        tab.findViewById(R.id.tv_send_leader).performClick();
        assertEquals("手机上微信版本不支持分享功能", ShadowToast.getTextOfLatestToast());
        // the first load was a full one and holds off a pull for 10 s
        pull(tab);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("操作频繁，请"));
    }

    /**
     * Figures cached from an earlier start are drawn without asking; a sync reloads everything
     * (the stored call rows stay while their permissions are refused); a pull uploads those rows
     * and asks only for calls newer than the newest shown.
     */
    @Test
    public void syncReloadsAllAndPullAddsOnlyNewCalls() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String t = account("13800000302");
        upload(t, "13922221111", "", 20, YESTERDAY + " 09:00:00");
        SPUtil.saveData(app, "statistic", api(t, "task/statistics", "type", "1", "time", "").getString("data"));
        upload(t, "13922222222", "", 0, TODAY + " 00:00:05");
        View tab = tab(loggedIn("13800000302"), StatisticFragment.class).getView();
        assertEquals("1", text(tab, R.id.call_sum));

        // a call row left on the phone (its upload failed); without permissions it stays there
        int user = storeCallRow("13922223333");
        tab.findViewById(R.id.tv_refresh).performClick();
        Dialog ask = dialog();
        assertEquals("同步数据预计耗时较长", text(ask.getWindow().getDecorView(), R.id.tv_bottom_dialog_content));
        ask.findViewById(R.id.tv_bottom_dialog_confirm).performClick();
        waitFor("the refusal", () -> "因您拒绝此权限，无法进行拨打电话".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor("the full reload", () -> "2".equals(text(tab, R.id.call_sum)));
        assertEquals(1, new CallLogDao(app).queryAllByUserId(user).size());
        assertEquals("13922222222,13922221111", cachedPhones());
        tab.findViewById(R.id.tv_refresh).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("操作频繁，请"));

        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG);
        pull(tab);
        waitFor("the upload", () -> new CallLogDao(app).queryAllByUserId(user).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor("the new call", () -> "3".equals(text(tab, R.id.call_sum)));
        assertEquals("42秒", text(tab, R.id.call_long_day));
        assertEquals("13922223333,13922222222,13922221111", cachedPhones());
    }

    /**
     * A pull while a sync waits for its stored row: both are answered (the sync's in full), and no
     * call is listed twice.
     */
    @Test
    public void pullDuringASyncListsEachCallOnce() throws Exception {
        String t = account("13800000303");
        upload(t, "13933331111", "", 20, YESTERDAY + " 09:00:00");
        SPUtil.saveData(RuntimeEnvironment.getApplication(), "statistic",
                api(t, "task/statistics", "type", "1", "time", "").getString("data"));
        upload(t, "13933332222", "", 0, TODAY + " 00:00:05");
        View tab = tab(loggedIn("13800000303"), StatisticFragment.class).getView();
        storeCallRow("13933333333");
        tab.findViewById(R.id.tv_refresh).performClick();
        dialog().findViewById(R.id.tv_bottom_dialog_confirm).performClick();
        pull(tab);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotLoading();
        assertEquals("13933332222,13933331111", cachedPhones());
    }

    /** A call row left on the phone for the logged-in user (its upload failed), answering the user's id. */
    private static int storeCallRow(String phone) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        int user = SPUtil.getUserInfo(app).getId();
        CallLogEntity stored = new CallLogEntity(phone, "孙总", 42, 1, "stored-session-" + phone, 0,
                TODAY + " 00:00:09", 1, user);
        stored.setPhoneId("stored-phone-" + phone);
        new CallLogDao(app).create(stored);
        return user;
    }

    private static String cachedPhones() {
        JSONArray list = JSONObject.parseObject((String) SPUtil.getData(RuntimeEnvironment.getApplication(),
                "statistic", "")).getJSONArray("callList");
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            s.append(i == 0 ? "" : ",").append(list.getJSONObject(i).getString("phone"));
        }
        return s.toString();
    }

    /** Pulls the list down and lets go (the header's animation runs its course, not the 2 s wait after it). */
    private static void pull(View tab) {
        SmartRefreshLayout layout = tab.findViewById(R.id.sr_statistic_refresh);
        assertTrue(layout.autoRefresh());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private static String day(int daysAgo) {
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("MM-dd"));
    }

    private static List<String> drawnText(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            texts.add(drawn.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    private static String group(View row) {
        UpAndDownMonthTextView date = row.findViewById(R.id.tv_relate_group_date);
        return date.getTvUp().getText() + " " + date.getTvDown().getText() + " "
                + ((UpAndDownTextView) row.findViewById(R.id.tv_relate_group_call)).getTvUp().getText() + " "
                + ((UpAndDownTextView) row.findViewById(R.id.tv_relate_group_answer)).getTvUp().getText();
    }

    private static String child(View row) {
        return text(row, R.id.tv_relate_child_phone) + " " + text(row, R.id.tv_relate_child_name) + " "
                + text(row, R.id.tv_relate_child_long) + " " + text(row, R.id.tv_relate_child_time);
    }
}
