/*
 * Drives the collect tab of a logged-in home screen against the backend, through the add, edit and
 * detail screens. Each test checks both what the views show and what the backend returns
 * afterwards. Each test seeds its own account, mostly through the collect and call APIs before
 * logging in, so the list starts in a known order. Screens opened for a result are taken with
 * forResult and left with back. Every asynchronous answer is awaited with waitFor on a toast, a
 * row count or a text before the next step relies on it.
 */
package com.wellarel.dxmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.wellarel.dxmore.activity.CollectAddActivity;
import com.wellarel.dxmore.dao.CallLogDao;
import com.wellarel.dxmore.entity.CallLogEntity;
import com.wellarel.dxmore.fragment.CollectFragment;
import com.wellarel.dxmore.util.SPUtil;
import com.wellarel.dxmore.view.StarRatingView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;

/** The collect tab, its add, edit and detail screens. */
public class CollectTest extends TabTest {

    /** A new user adds a customer from the empty collect tab; it shows at the top of the list. */
    @Test
    public void addACustomer() throws Exception {
        // A fresh account has no customers, so the tab's first load ends in the empty toast; the
        // wait comes first because the placeholder's visibility is only settled once that load has
        // answered.
        Activity home = loggedIn("13800000201");
        View tab = tab(home, CollectFragment.class).getView();
        waitFor("the empty list", () -> ShadowToast.showedToast("无客户数据"));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.collect_empty).getVisibility());

        // Tapping the search bar's text view brings up the add screen, which is taken as the
        // screen opened for a result.
        tab.findViewById(R.id.search_tv).performClick();
        Activity add = forResult();
        assertTrue(add instanceof CollectAddActivity);
        assertEquals("新增收藏", text(add.getWindow().getDecorView(), R.id.tv_app_bar_title));
        // this screen checks nothing itself: the backend refuses a customer without a name
        add.findViewById(R.id.btn_submit).performClick();
        waitFor("the refusal", () -> "请输入客户名称".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal leaves the add screen open, so the same form can be filled in and sent
        // again.
        assertFalse(add.isFinishing());
        type(add.getWindow().getDecorView(), R.id.et_name, "王经理");
        type(add.getWindow().getDecorView(), R.id.et_phone, "13912345678");
        StarRatingView stars = add.findViewById(R.id.rb_star);
        // The rating is compared with zero tolerance, so a touch on the fourth star has to give
        // exactly 4.
        touchStar(stars, 4);
        assertEquals(4f, stars.getStarRating(), 0f);
        // quick remarks: pick two, then drop the first again
        RecyclerView chips = add.findViewById(R.id.rv_fast_remark);
        // Each chip tapped is appended to the remark in tap order: row 2 and then row 4 give the
        // joined text checked below, and row 2 shows its mark.
        row(chips, 2).performClick();
        row(chips, 4).performClick();
        EditText remark = add.findViewById(R.id.et_remark);
        assertEquals("意向客户可加微信", remark.getText().toString());
        assertEquals(View.VISIBLE, row(chips, 2).findViewById(R.id.tlv_recharge).getVisibility());
        // Tapping row 2 again removes only its own text from the remark and hides its mark,
        // leaving the text of row 4.
        row(chips, 2).performClick();
        assertEquals("可加微信", remark.getText().toString());
        assertEquals(View.GONE, row(chips, 2).findViewById(R.id.tlv_recharge).getVisibility());

        // With name, phone and grade set, the submit goes through; back returns to the tab, which
        // by then shows the success toast and the reloaded list.
        add.findViewById(R.id.btn_submit).performClick();
        back();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        RecyclerView list = tab.findViewById(R.id.rv_collect_item);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.collect_empty).getVisibility());
        // The placeholder is gone and the list holds exactly the one new customer, at row 0.
        assertEquals(1, list.getAdapter().getItemCount());
        View item = row(list, 0);
        assertEquals("王经理", text(item, R.id.tv_collect_name));
        assertEquals("13912345678", text(item, R.id.tv_collect_phone));
        // The list row puts a label before the remark, while the backend keeps the bare remark, as
        // the saved record below shows.
        assertEquals("备注:可加微信", text(item, R.id.tv_collect_remark));
        assertEquals(4f, ((StarRatingView) item.findViewById(R.id.rb_start)).getStarRating(), 0f);

        // The first entry of the backend's own list shows that the form sent the name, the grade
        // as a whole number and the remark without its label.
        JSONObject saved = api(token(), "collect/list").getJSONObject("data")
                .getJSONArray("collectList").getJSONObject(0);
        assertEquals("王经理", saved.getString("name"));
        assertEquals(4, saved.getIntValue("grade"));
        assertEquals("可加微信", saved.getString("remark"));
    }

    /** The list shows newest first; the search filters by name, then phone, then remark; a pull reloads. */
    @Test
    public void findCustomersInTheList() throws Exception {
        // Three customers are added through the API before logging in, oldest first, so the tab's
        // first load must show them in reverse: 赵六, 张三, 李总.
        String t = account("13800000202");
        collect(t, "李总", "13911110001", 3, "意向客户");
        collect(t, "张三", "13922220002", 2, "李总介绍");
        collect(t, "赵六", "13933331111", 5, "已加微信");
        View tab = tab(loggedIn("13800000202"), CollectFragment.class).getView();
        RecyclerView list = tab.findViewById(R.id.rv_collect_item);
        waitFor("the list", () -> list.getAdapter().getItemCount() == 3);
        assertEquals("赵六,张三,李总", names(list));

        EditText key = tab.findViewById(R.id.search_et);
        // A key matches names before other fields: "李" finds 李总 by name and 张三 only through its
        // remark, so 李总 comes first although it is older.
        key.setText("李");
        assertEquals("李总,张三", names(list));
        // "1111" occurs in both 13933331111 and 13911110001, two phone matches, which keep the
        // newest-first order.
        key.setText("1111");
        assertEquals("赵六,李总", names(list));
        key.setText("微信");
        assertEquals("赵六", names(list));
        key.setText("没有");
        assertEquals("", names(list));
        // A key of spaces only counts as no key and brings back the whole list.
        key.setText("  ");
        assertEquals("赵六,张三,李总", names(list));

        // a pull clears the search and loads what was added elsewhere
        collect(token(), "钱七", "13944442222", 1, "");
        key.setText("李");
        swipeToRefresh(tab.findViewById(R.id.sr_collect_refresh));
        waitFor("the reload", () -> list.getAdapter().getItemCount() == 4);
        assertEquals("", key.getText().toString());
        assertEquals("钱七,赵六,张三,李总", names(list));
    }

    /** Edit from the detail (with the checks of the edit screen), then delete from a search result. */
    @Test
    public void editAndDeleteACustomer() throws Exception {
        // 陈一 has grade 0 and no remark, which the edit screen must refuse; 周二's phone is reused
        // later to reach the duplicate check.
        String t = account("13800000203");
        collect(t, "陈一", "13944440001", 0, "");
        collect(t, "周二", "13955550002", 3, "老客户");
        View tab = tab(loggedIn("13800000203"), CollectFragment.class).getView();
        RecyclerView list = tab.findViewById(R.id.rv_collect_item);
        waitFor("the list", () -> list.getAdapter().getItemCount() == 2);
        EditText key = tab.findViewById(R.id.search_et);
        // The search narrows the list to 陈一, so row 0 is the customer to edit, and the key is
        // still in force when the test comes back to the tab.
        key.setText("陈");
        row(list, 0).performClick();
        Activity detail = forResult();
        waitFor("the detail", () -> "陈一".equals(text(detail.getWindow().getDecorView(), R.id.tv_name)));

        detail.findViewById(R.id.tv_app_bar_right).performClick();
        Activity edit = forResult();
        View form = edit.getWindow().getDecorView();
        assertEquals("编辑", text(form, R.id.tv_app_bar_title));
        assertEquals("13944440001", text(form, R.id.et_phone));
        assertEquals(0f, ((StarRatingView) edit.findViewById(R.id.rb_star)).getStarRating(), 0f);
        edit.findViewById(R.id.btn_submit).performClick();
        // The stored grade of 0 fails the edit screen's own check before anything is sent, so the
        // toast is read at once with no wait.
        assertEquals("最低星级为一星!", ShadowToast.getTextOfLatestToast());
        touchStar(edit.findViewById(R.id.rb_star), 3);
        // A name of a single space is refused as empty, so the name is trimmed before it is
        // checked.
        type(form, R.id.et_name, " ");
        edit.findViewById(R.id.btn_submit).performClick();
        assertEquals("客户名称不能是空的", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_name, "陈总");
        // Pausing and resuming the edit screen must not load the form again over the typed name.
        Instrumentation leave = new Instrumentation(); // a look at another app: the edits stay
        leave.callActivityOnPause(edit);
        leave.callActivityOnResume(edit);
        assertEquals("陈总", text(form, R.id.et_name));
        // Ten digits fail the local phone check, with no wait needed.
        type(form, R.id.et_phone, "1394444000");
        edit.findViewById(R.id.btn_submit).performClick();
        assertEquals("请正确填写手机号", ShadowToast.getTextOfLatestToast());
        // 周二's number passes the local checks and is refused by the backend as already collected,
        // so the screen must stay open.
        type(form, R.id.et_phone, "13955550002");
        edit.findViewById(R.id.btn_submit).performClick();
        waitFor("the answer", () -> "该号码已收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        // A free number goes through; back returns to the detail, which must reload to show the
        // new name and phone and the grade of 3 set above.
        type(form, R.id.et_phone, "13944440009");
        edit.findViewById(R.id.btn_submit).performClick();
        back();
        View info = detail.getWindow().getDecorView();
        waitFor("the reload", () -> "陈总".equals(text(info, R.id.tv_name)));
        assertEquals("13944440009", text(info, R.id.tv_phone));
        assertEquals(3f, ((StarRatingView) detail.findViewById(R.id.collect_grade)).getStarRating(), 0f);

        detail.findViewById(R.id.tv_app_bar_right).performClick();
        edit = forResult();
        // On the second edit screen the right bar button deletes instead; its confirm dialog warns
        // that all the customer's data goes.
        edit.findViewById(R.id.tv_app_bar_right).performClick();
        android.app.Dialog ask = dialog();
        assertEquals("用户所有数据将删除", text(ask.getWindow().getDecorView(), R.id.tv_bottom_dialog_content));
        ask.findViewById(R.id.tv_bottom_dialog_confirm).performClick();
        // The first back leaves the edit screen, the second the detail, ending on the tab.
        back();
        back();
        // The search for 陈 is still typed, so the reloaded list shows no rows yet stays visible
        // rather than switching to the empty placeholder.
        assertEquals("", names(list));
        assertEquals(View.VISIBLE, list.getVisibility());
        key.setText("");
        assertEquals("周二", names(list));
        JSONObject left = api(token(), "collect/list").getJSONObject("data");
        assertEquals(1, left.getJSONArray("collectList").size());
        assertEquals("周二", left.getJSONArray("collectList").getJSONObject(0).getString("name"));
    }

    /** The detail lists this customer's calls and notes newest first; notes are added and deleted. */
    @Test
    public void customerDetailWithNotesAndCalls() throws Exception {
        String t = account("13800000204");
        // The customer's id is kept to match the detail's intent extra, the detail API and the
        // collect mark on the local call record.
        int id = collect(t, "吴老板", "13966660006", 4, "晚点联系");
        String day = java.time.LocalDate.now().minusDays(1).toString();
        // Three calls on the day before: this customer's number unanswered and then for 125
        // seconds, plus one call with another number that the detail must leave out.
        upload(t, "13966660006", "吴老板", 0, day + " 09:00:00");
        upload(t, "13966660006", "吴老板", 125, day + " 10:30:00");
        upload(t, "13977770007", "别人", 60, day + " 11:00:00");
        View tab = tab(loggedIn("13800000204"), CollectFragment.class).getView();
        RecyclerView list = tab.findViewById(R.id.rv_collect_item);
        waitFor("the list", () -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        Activity detail = forResult();
        assertEquals(id, detail.getIntent().getIntExtra("id", 0));
        View info = detail.getWindow().getDecorView();
        RecyclerView rows = detail.findViewById(R.id.rv_collect_call_log_item);
        // Only the two calls of this customer's number belong to the detail, so its list settles
        // at two rows.
        waitFor("the detail", () -> rows.getAdapter().getItemCount() == 2);
        assertEquals("吴老板", text(info, R.id.tv_name));
        assertEquals("晚点联系", text(info, R.id.tv_collect_remark));
        assertTrue(text(info, R.id.tv_collect_time).startsWith("收藏于" + java.time.LocalDate.now()));
        assertEquals(View.GONE, info.findViewById(R.id.ll_call_log_empty).getVisibility());
        // Detail rows show month and day with a slash: for a day written yyyy-MM-dd, substring(5)
        // drops the year and its dash, and the replace turns MM-dd into MM/dd.
        String md = day.substring(5).replace('-', '/');
        // Newest first: the 10:30 call of 125 seconds reads as 2 minutes 5 seconds, and the
        // 0-second call below it reads as not answered.
        assertEquals(md + " 10:30 通话2分5秒", rowText(rows, 0));
        assertEquals(md + " 09:00 未接听", rowText(rows, 1));
        // Call rows have no visible delete button; only notes get one.
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.delete_resource).getVisibility());

        detail.findViewById(R.id.btn_add_resource).performClick();
        android.app.Dialog note = dialog();
        // An empty note is refused, and the dialog stays open for input.
        note.findViewById(R.id.tv_bottom_dialog_confirm).performClick();
        assertEquals("资料不能为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(note.isShowing());
        ((EditText) note.findViewById(R.id.tv_bottom_dialog_input)).setText("明天下午回电");
        note.findViewById(R.id.tv_bottom_dialog_confirm).performClick();
        // The new note goes to the top of the merged list as a third row with a delete button, and
        // it is also the first detail entry on the backend.
        waitFor("the note", () -> rows.getAdapter().getItemCount() == 3);
        assertTrue(rowText(rows, 0).endsWith("明天下午回电"));
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.delete_resource).getVisibility());
        assertEquals("明天下午回电", api(token(), "collect/detail", "id", String.valueOf(id))
                .getJSONObject("data").getJSONArray("detailList").getJSONObject(0).getString("content"));

        // Deleting asks for a confirm first; afterwards the two calls remain, both in the list and
        // on the backend.
        row(rows, 0).findViewById(R.id.delete_resource).performClick();
        dialog().findViewById(R.id.tv_bottom_dialog_confirm).performClick();
        waitFor("the removal", () -> rows.getAdapter().getItemCount() == 2);
        assertEquals(md + " 10:30 通话2分5秒", rowText(rows, 0));
        assertEquals(2, api(token(), "collect/detail", "id", String.valueOf(id))
                .getJSONObject("data").getJSONArray("detailList").size());

        // WeChat is not installed; SMS asks for its permission; a call goes through the home screen
        detail.findViewById(R.id.tv_add_wx).performClick();
        assertEquals("未发现微信，请安装后再试", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.tv_send_sms).performClick();
        // Without the SMS permission, the request ends in the refusal toast.
        waitFor("the refusal", () -> "因您拒绝此权限，无法发短信".equals(ShadowToast.getTextOfLatestToast()));
        Application app = RuntimeEnvironment.getApplication();
        // The phone, call and call-log permissions are granted along with SEND_SMS, so the call
        // below is not held up at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG);
        detail.findViewById(R.id.tv_send_sms).performClick();
        waitFor("the SMS screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("smsto:13966660006", sms.getDataString());
        // One active SIM in slot 0 gives the call a card to go out on.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
        detail.findViewById(R.id.tv_call).performClick();
        waitFor("the call", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13966660006", call.getDataString());
        // The call made from the detail is recorded locally, and the first record carries the
        // customer's id as its collect mark.
        CallLogEntity dialled = new CallLogDao(app).queryAllByUserId(SPUtil.getUserInfo(app).getId()).get(0);
        assertEquals(Integer.valueOf(id), dialled.getCollect());

        backend("/dev/down?path=collect/detail&code=500"); // the server fails: the screen closes with its word
        swipeToRefresh(detail.findViewById(R.id.sr_collect_detail));
        waitFor("the failure", () -> "服务器内部错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(detail.isFinishing());
    }

    /** Adds a collect through the API, answering its id. */
    private static int collect(String token, String name, String phone, int grade, String remark) throws Exception {
        // Every field is sent as a string, the grade included; an empty remark is sent as an empty
        // value.
        JSONObject answer = api(token, "collect/add", "name", name, "phone", phone,
                "grade", String.valueOf(grade), "remark", remark);
        // Any code other than 0 fails at once with the whole answer as the message, so a refused
        // add is not mistaken later for a list fault.
        assertEquals(answer.toJSONString(), 0, answer.getIntValue("code"));
        // The new id is read from data.collect.id of the answer.
        return answer.getJSONObject("data").getJSONObject("collect").getIntValue("id");
    }

    /**
     * Joins the names of all adapter rows with commas in adapter order, for example "赵六,张三,李总",
     * and gives "" when the adapter is empty.
     */
    private static String names(RecyclerView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            s.append(i == 0 ? "" : ",").append(text(row(list, i), R.id.tv_collect_name));
        }
        return s.toString();
    }

    private static String rowText(RecyclerView rows, int position) {
        View r = row(rows, position);
        // Builds a detail row as day, time and remark joined by single spaces, for example an
        // MM/dd day, then 10:30, then the call text.
        return text(r, R.id.tv_day) + " " + text(r, R.id.tv_time) + " " + text(r, R.id.tv_remark);
    }
}
