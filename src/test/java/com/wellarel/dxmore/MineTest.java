/*
 * Exercises the Mine tab and the screens it opens, against a test backend. Each test logs in with
 * home(), opens the tab with mineTab(), taps rows with row(), and checks both the views and what
 * backend() or api() report afterwards. next() builds every followed screen with its own
 * ActivityController and keeps it in screens, so backTo() can pause and resume an earlier screen
 * as if the one above had closed. follow() and next() look for the activity started from front,
 * which is why many tests reset front by hand before a tap. The helpers at the end find fragments,
 * dialogs, row hints, tagged views, SIM setups, QR content and backend state.
 */
package com.wellarel.dxmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.wellarel.dxmore.activity.ChargeActivity;
import com.wellarel.dxmore.activity.HomeActivity;
import com.wellarel.dxmore.activity.LoginActivity;
import com.wellarel.dxmore.activity.WebViewActivity;
import com.wellarel.dxmore.dao.AreaPhoneDao;
import com.wellarel.dxmore.entity.UserConfigBean;
import com.wellarel.dxmore.fragment.HomeFragment;
import com.wellarel.dxmore.fragment.MineFragment;
import com.wellarel.dxmore.util.SPUtil;
import com.wellarel.dxmore.view.MenuStyleTextView;
import com.wellarel.dxmore.view.PermissionItemTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The Mine tab, its settings screens and the blacklist, as a new user tries them. */
public class MineTest extends AppTest {
    /**
     * The Robolectric application, used for SharedPreferences through SPUtil, for system services
     * and for shadow checks of started activities and granted permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of the activities built by next(), keyed by activity, so backTo() can drive
     * their lifecycle. Screens opened with follow() are not stored here, so backTo() needs a
     * screen that came from home() or next().
     */
    private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

    // ---- account overview ----

    @Test
    public void mineTabRefreshesTheAccountAndChecksForAnUpdate() throws Exception {
        // A fresh account shows the default state: a plain user, a name built from the phone's
        // last four digits, and the app's version name.
        View mine = mineTab(home("13800000101"));
        assertEquals("普通用户", text(mine, R.id.expire_time));
        assertEquals("用户0101", text(mine, R.id.tv_user_name));
        assertEquals("版本号:2.4.3", text(mine, R.id.version_name));

        // Gives the backend user a type, an expiry and 50 bonus, so the refresh has new values to
        // show. Only the date part of the expiry is displayed.
        backend("/dev/user?phone=13800000101&type=1&state=1&expireTime=2030-06-01%2008:00:00&bonus=50");
        swipeToRefresh(mine.findViewById(R.id.sr_mine_refresh));
        waitFor("the refreshed bonus", () -> "积分\n50".equals(text(mine, R.id.tv_bonus)));
        assertEquals("有效期到 \n 2030-06-01", text(mine, R.id.expire_time));
        assertEquals("已刷新", ShadowToast.getTextOfLatestToast());
        // a refusal or no answer at all: the user is told and the spinner stops
        SwipeRefreshLayout pull = mine.findViewById(R.id.sr_mine_refresh);
        // A code=500 answer on the named path must raise the server's message. After a bare
        // /dev/down call, the path given alone is expected to go unanswered and raise the network
        // toast. In both cases the spinner must stop.
        backend("/dev/down?path=login/updateUserInfo&code=500");
        swipeToRefresh(pull);
        waitFor("the refusal", () -> "服务器内部错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pull.isRefreshing());
        backend("/dev/down");
        backend("/dev/down?path=login/updateUserInfo");
        swipeToRefresh(pull);
        waitFor("the failure", () -> "网络连接异常，请检查网络是否开启".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pull.isRefreshing());
        backend("/dev/down");

        // With the backend's default latest version the check only toasts. Setting version code 44
        // makes the next check open the update screen, whose confirm button starts an ACTION_VIEW
        // intent for the APK download.
        mine.findViewById(R.id.tv_check_update).performClick();
        waitFor("the up-to-date answer", () -> "已经是最新版！".equals(ShadowToast.getTextOfLatestToast()));
        backend("/dev/latestVersion?code=44");
        mine.findViewById(R.id.tv_check_update).performClick();
        Activity update = follow();
        assertEquals("发现新版本 V2.4.4", tagged(update, "update_title"));
        assertTrue(tagged(update, "update_content").contains("修复已知问题"));
        update.getWindow().getDecorView().findViewWithTag("update_confirm").performClick();
        Intent download = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://api.example:8412/dxm/download/app.apk", download.getDataString());
    }

    @Test
    public void homeStartShowsThePopupUnlessAnUpdateIsOffered() throws Exception {
        // The popup config is URL-encoded JSON. With type 3 and the member page URL, a tap on the
        // popup image closes the dialog and opens ChargeActivity.
        backend("/dev/sysConfig?key=sys.url.popup&value="
                + URLEncoder.encode("{\"type\":3,\"url\":\"https://api.example:8412/dxm/page/member\"}", "UTF-8"));
        home("13800000102");
        // A one-element array lets the waitFor lambda hand out the dialog it found.
        Dialog[] shown = new Dialog[1];
        waitFor("the home popup", () -> (shown[0] = popup()) != null);
        Dialog popup = shown[0];
        popup.findViewById(R.id.iv_popup_view).performClick();
        assertFalse(popup.isShowing());
        assertTrue(follow() instanceof ChargeActivity);

        // Once a newer version is offered, the next home start opens the update screen and shows
        // no popup, even though the popup config set above still holds.
        backend("/dev/latestVersion?code=45");
        home("13800000103");
        assertEquals("发现新版本 V2.4.5", tagged(follow(), "update_title"));
        assertEquals(null, popup());
    }

    // ---- user info ----

    @Test
    public void userInfoChangesTheNicknameAndTheArea() throws Exception {
        Activity home = home("13800000111");
        View mine = mineTab(home);
        // The personal info screen's name row shows the current nickname as its hint.
        Activity info = row(mine, R.id.rl_person_info);
        MenuStyleTextView name = info.findViewById(R.id.tv_user_name);
        assertEquals("用户0111", hint(name));
        name.performClick();
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.tv_bottom_dialog_input)).setText("王经理");
        d.findViewById(R.id.tv_bottom_dialog_confirm).performClick();
        waitFor("the new nickname", () -> "王经理".equals(hint(name)));
        // The new name must reach the backend, not just the row's hint.
        assertEquals("王经理", user("13800000111").getString("name"));

        // Indexes 4 and 1 pick the province and city named by the trailing comments. The picker's
        // lists are found by their content descriptions.
        Dialog picker = cityPicker(info);
        ListView provinces = (ListView) described(picker, "options1");
        provinces.performItemClick(null, 4, 4); // 广东省
        ((ListView) described(picker, "options2")).performItemClick(null, 1, 1); // 深圳市
        ArrayList<View> ok = new ArrayList<>();
        picker.getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        assertEquals("广东省-深圳市", hint(info.findViewById(R.id.tv_center_region)));
        // Choosing a city loads that city's number segments into the local AreaPhoneDao table; the
        // test backend is expected to supply five of them.
        waitFor("the city's number segments", () -> new AreaPhoneDao(app).queryAll().size() == 5);
        assertTrue(new AreaPhoneDao(app).containsSegment("1392345"));
        JSONObject u = user("13800000111");
        // The backend stores region codes, not names.
        assertEquals("440000", u.getString("province"));
        assertEquals("440300", u.getString("city"));

        // Finishing info and resuming home must refresh the tab's name. Reopening info shows the
        // region rebuilt from the stored codes, with no dash between its parts.
        info.finish();
        backTo(home);
        assertEquals("王经理", text(mine, R.id.tv_user_name));
        Activity again = row(mine, R.id.rl_person_info);
        assertEquals("广东省深圳市", hint(again.findViewById(R.id.tv_center_region)));
    }

    // ---- safety ----

    @Test
    public void safetyBindsANewPhoneChangesThePasswordAndCancelsTheAccount() throws Exception {
        // The safety screen's phone row starts with the login phone as its hint.
        Activity safe = row(mineTab(home("13800000121")), R.id.rl_safe);
        MenuStyleTextView phoneRow = safe.findViewById(R.id.tv_change_phone);
        assertEquals("13800000121", hint(phoneRow));

        phoneRow.performClick();
        Activity bind = follow();
        // Binding a new phone means sending the code, reading it back with checkType 0, and
        // submitting. Afterwards both the row and the user info stored by SPUtil switch to the new
        // phone.
        type(bind, R.id.et_binding_phone, "13900000121");
        bind.findViewById(R.id.btn_send_code).performClick();
        type(bind, R.id.et_login_person_verification_code, sms("13900000121", 0));
        bind.findViewById(R.id.tv_login_person_enter).performClick();
        waitFor("the bound phone", bind::isFinishing);
        assertEquals("13900000121", hint(phoneRow));
        assertEquals("13900000121", SPUtil.getUserInfo(app).getMobile());

        // Resetting front to the safety screen makes follow() look for the activity started from
        // it, rather than from the closed bind screen.
        front = safe;
        safe.findViewById(R.id.tv_change_password).performClick();
        Activity pwd = follow();
        type(pwd, R.id.et_oldPassword, "000121"); // an SMS account starts with its phone's last six digits
        type(pwd, R.id.et_password, "secret88");
        type(pwd, R.id.et_password_confirm, "secret88");
        pwd.findViewById(R.id.btn_submit).performClick();
        waitFor("the changed password", pwd::isFinishing);
        String token = (String) SPUtil.getData(app, "token", "");
        // Proves the new password: a change request giving secret88 as the old password is
        // accepted with code 0.
        assertEquals(0, api(token, "mine/changePwd?oldPassword=secret88&newPasswd=secret88", "").getIntValue("code"));

        front = safe;
        // Cancelling the account returns to login and clears the stored token. The server then
        // answers 501 for the old token and 500 for a login with the new phone and password.
        safe.findViewById(R.id.tv_cancel_account).performClick();
        dialog().findViewById(R.id.tv_bottom_dialog_confirm).performClick();
        assertTrue(follow() instanceof LoginActivity);
        assertEquals("已注销！", ShadowToast.getTextOfLatestToast());
        assertEquals("", SPUtil.getData(app, "token", ""));
        assertEquals(501, api(token, "login/updateUserInfo", "").getIntValue("code"));
        assertEquals(500, login("13900000121", "secret88").getIntValue("code"));
    }

    // ---- function settings ----

    @Test
    public void functionSettingsAreSavedAndUsedByTheNextCall() throws Exception {
        // READ_PHONE_STATE and two SIMs let the card choice be checked against the filled slots.
        // CALL_PHONE and READ_CALL_LOG are granted so that the dial at the end can produce an
        // ACTION_CALL intent.
        grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG);
        sims(0, 1);
        Activity home = home("13800000131");
        Activity set = row(mineTab(home), R.id.rl_function_set);
        // The app bar's right button opens the help page, whose URL is sys.url.function in the
        // sysConfig JSON cached in SharedPreferences.
        set.findViewById(R.id.tv_app_bar_right).performClick();
        assertPage(follow(), "帮助说明", JSONObject.parseObject((String) SPUtil.getData(app, "sysConfig", "")).getString("sys.url.function"));
        front = set;
        // After the IP dial switch, gap 8, prefix 17951, picture type B and card 1 are submitted,
        // the server's userConfig holds the values checked below. Card 1 is stored as "1" and
        // picture type B as 2.
        set.findViewById(R.id.switch_dial_ip).performClick();
        type(set, R.id.et_blank, "8");
        type(set, R.id.et_ip_code, "17951");
        set.findViewById(R.id.picture_type_b).performClick();
        MenuStyleTextView card = set.findViewById(R.id.card_set);
        assertEquals("跟随系统", hint(card));
        card.performClick();
        Dialog d = dialog();
        d.findViewById(R.id.rb_dial_select_a).performClick();
        d.findViewById(R.id.tv_bottom_dialog_confirm).performClick();
        assertEquals("卡1", hint(card));
        set.findViewById(R.id.btn_submit).performClick();
        waitFor("the saved settings", set::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        JSONObject config = api((String) SPUtil.getData(app, "token", ""), "login/updateUserInfo", "")
                .getJSONObject("data").getJSONObject("userConfig");
        assertEquals("1", config.getString("card"));
        assertEquals(1, config.getIntValue("seriesCall"));
        assertEquals(8, config.getIntValue("blankTime"));
        assertEquals("17951", config.getString("ipCode"));
        assertEquals(2, config.getIntValue("pictureType"));
        // The gap is also cached locally through SPUtil, where the dialer can read it.
        assertEquals(8, SPUtil.getUserConfig(app).getBlankTime());

        backTo(home);
        // The home tab's keyboard dial uses the saved prefix: 17951 is put in front of the typed
        // number in the tel: URI.
        fragment(home, HomeFragment.class).getView().findViewById(R.id.key_board_call).performClick();
        Dialog keys = dialog();
        ((TextView) keys.findViewById(R.id.et_numbers)).setText("13500000131");
        keys.findViewById(R.id.btn_call).performClick();
        // The call intent is read from the application's shadow rather than from an activity's.
        waitFor("the call", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:1795113500000131", call.getDataString());
    }

    // ---- permission settings ----

    @Test
    public void permissionSettingsShowEachRealStateAndOpenItsSetting() throws Exception {
        // Only CALL_PHONE, CAMERA and the battery exemption are set up, so those three rows must
        // read granted and the other three not. The external dir is added so the storage state is
        // read from a device that has one.
        ShadowEnvironment.addExternalDir("sdcard");
        grant(Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        Activity perms = row(mineTab(home("13800000141")), R.id.tv_permission);
        assertEquals("已授权", hint(perms, R.id.call_phone));
        assertEquals("已授权", hint(perms, R.id.camera));
        assertEquals("已授权", hint(perms, R.id.battery_white_list));
        assertEquals("未授权", hint(perms, R.id.read_phone_state));
        assertEquals("未授权", hint(perms, R.id.send_sms));
        assertEquals("未授权", hint(perms, R.id.external_storage));

        // An ungranted permission row opens this package's details page in system settings. The
        // battery row opens the request to ignore battery optimizations.
        perms.findViewById(R.id.read_phone_state).performClick();
        Intent settings = shadowOf(perms).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.wellarel.dxmore", settings.getDataString());
        perms.findViewById(R.id.battery_white_list).performClick();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(perms).getNextStartedActivity().getAction());

        // Granting afterwards and resuming perms must update the row, so the screen has to reread
        // the permission state on resume.
        grant(Manifest.permission.READ_PHONE_STATE);
        backTo(perms);
        assertEquals("已授权", hint(perms, R.id.read_phone_state));
    }

    // ---- policy pages, attention page, customer service ----

    @Test
    public void policyAndAttentionPagesOpenInTheWebView() throws Exception {
        Activity home = home("13800000151");
        View mine = mineTab(home);
        // Each page's expected URL comes from the sysConfig JSON cached in SharedPreferences after
        // login.
        JSONObject config = JSONObject.parseObject((String) SPUtil.getData(app, "sysConfig", ""));
        assertPage(row(mine, R.id.tv_problem), "注意事项", config.getString("sys.url.attention"));

        // front goes back to home before the tap so next() finds the activity started from home,
        // not from the attention page.
        front = home;
        Activity policies = row(mine, R.id.rl_policy);
        int[] rows = {R.id.tv_agreement, R.id.tv_policy, R.id.tv_grxx, R.id.tv_dsfxx};
        String[] titles = {"用户协议", "隐私政策", "个人信息收集清单", "第三方信息共享清单"};
        String[] keys = {"sys.url.agreement", "sys.url.policy", "sys.url.grxx", "sys.url.dsfxx"};
        // The three arrays run in parallel: rows[i] must open a web page titled titles[i] that
        // loads the URL under keys[i].
        for (int i = 0; i < rows.length; i++) {
            front = policies;
            policies.findViewById(rows[i]).performClick();
            assertPage(follow(), titles[i], config.getString(keys[i]));
        }

        // With WeChat not installed, the contact row only raises a toast.
        mine.findViewById(R.id.contact_us).performClick();
        assertEquals("未发现微信，请安装后再试", ShadowToast.getTextOfLatestToast());
    }

    // ---- invite ----

    @Test
    public void inviteShowsTheOwnCodeAndQrAndTakesTheInvitersCode() throws Exception {
        // A second account supplies the inviter's code, read from the backend's record of that
        // account.
        account("13800000161");
        String inviterCode = user("13800000161").getString("inviteCode");
        Activity home = home("13800000162");
        View mine = mineTab(home);
        Activity invite = row(mine, R.id.rl_invite);
        assertEquals(user("13800000162").getString("inviteCode"), text(invite.getWindow().getDecorView(), R.id.tv_invite_code));
        String download = JSONObject.parseObject((String) SPUtil.getData(app, "sysConfig", "")).getString("sys.url.download");
        // The QR image on the invite screen must decode to the download URL from sysConfig.
        assertEquals(download, decodeQr(((ImageView) invite.findViewById(R.id.iv_invitation)).getDrawable()));

        invite.findViewById(R.id.btn_share).performClick();
        assertEquals("手机上微信版本不支持分享功能", ShadowToast.getTextOfLatestToast()); // no WeChat here

        // Another user's valid code closes the screen and is stored as beinviteCode. Reopening the
        // screen then hides the input and shows the inviter's code.
        type(invite, R.id.et_invite_code, inviterCode);
        invite.findViewById(R.id.bt_submit_invite).performClick();
        waitFor("the accepted code", invite::isFinishing);
        assertEquals("填写成功", ShadowToast.getTextOfLatestToast());
        assertEquals(inviterCode, user("13800000162").getString("beinviteCode"));

        // front goes back to home so next() waits on the activity started from the Mine tab's row.
        front = home;
        Activity again = row(mine, R.id.rl_invite);
        assertEquals(View.GONE, again.findViewById(R.id.to_input_invite).getVisibility());
        assertEquals("您已被邀请,邀请码：" + inviterCode, text(again.getWindow().getDecorView(), R.id.tv_invited));
    }

    // ---- blacklist ----

    @Test
    public void blacklistAddsPastedNumbersSearchesAndDeletes() throws Exception {
        Activity list = row(mineTab(home("13800000171")), R.id.rl_black_list);
        // A new account's blacklist is empty, which the empty-data view shows once loading ends.
        waitFor("the empty list", () -> list.findViewById(R.id.ll_empty_data).getVisibility() == View.VISIBLE);

        list.findViewById(R.id.tv_app_bar_right).performClick();
        Activity add = follow();
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "13500000171\n13500000172\n13500000171\nnot a number"));
        // The count covers all four pasted lines, including the duplicate and the line that is not
        // a number. The import keeps only the two distinct valid numbers, as the two rows show.
        add.findViewById(R.id.tv_phone_paste).performClick();
        assertEquals("共 4 条", text(add.getWindow().getDecorView(), R.id.tv_phone_size));
        add.findViewById(R.id.btn_import).performClick();
        waitFor("the added numbers", add::isFinishing);
        // Hands the add screen's result code to list by hand, since Robolectric does not deliver
        // it between separately built activities.
        shadowOf(list).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);

        RecyclerView rows = list.findViewById(R.id.rv_balance_statement);
        // Waits for both the adapter count and the laid-out children, because the row views are
        // read next.
        waitFor("two rows", () -> rows.getAdapter().getItemCount() == 2 && rows.getChildCount() == 2);
        assertEquals(2, blacklist().size());
        // Search matches part of a number: 0172 narrows the two rows to one.
        type(list, R.id.et_black_search, "0172");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("13500000172", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_phone)).getText().toString());
        // Deleting the only filtered row empties the filtered list. Clearing the search then shows
        // the one number left.
        rows.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        waitFor("the deleted row", () -> rows.getAdapter().getItemCount() == 0);
        assertEquals("已移出黑名单", ShadowToast.getTextOfLatestToast());
        type(list, R.id.et_black_search, "");
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("13500000171", blacklist().getJSONObject(0).getString("phone"));

        // Suffixes 10 through 39 give 30 numbers, sent as one comma-separated list through the
        // API. With the one left from above, the refreshed list must hold 31 rows.
        StringBuilder more = new StringBuilder();
        for (int i = 10; i < 40; i++) {
            more.append("135000002").append(i).append(',');
        }
        api((String) SPUtil.getData(app, "token", ""), "task/addBlack", "phone=" + more);
        SmartRefreshLayout pull = list.findViewById(R.id.swipe_refresh_layout);
        pull.autoRefresh();
        waitFor("31 rows", () -> rows.getAdapter().getItemCount() == 31);
        failedPullLeavesNoRows(pull, rows, "task/listBlack");
    }

    // ---- the checks the screens make ----

    @Test
    public void passwordNeedsSixCharactersTheSameTwiceAndTheOldOne() throws Exception {
        // Logs in and opens the password screen. The old password 000181 is the phone's last six
        // digits.
        Activity pwd = openSafeRow("13800000181", R.id.tv_change_password);
        View submit = pwd.findViewById(R.id.btn_submit);
        type(pwd, R.id.et_oldPassword, "000181");
        // Five-character new passwords keep submit disabled. Six enable it even when the two
        // entries differ, and the mismatch is only caught on the click.
        type(pwd, R.id.et_password, "abc12");
        type(pwd, R.id.et_password_confirm, "abc12");
        assertFalse(submit.isEnabled());
        type(pwd, R.id.et_password, "abc123");
        type(pwd, R.id.et_password_confirm, "abc124");
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertEquals("两次输入新密码不一致", ShadowToast.getTextOfLatestToast());
        // A wrong old password is refused by the server and the screen stays open. The original
        // password still logs in afterwards.
        type(pwd, R.id.et_oldPassword, "999999");
        type(pwd, R.id.et_password_confirm, "abc123");
        submit.performClick();
        waitFor("the refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pwd.isFinishing());
        assertEquals(0, login("13800000181", "000181").getIntValue("code"));
    }

    @Test
    public void bindPhoneChecksTheFormatTheCodeAndThatThePhoneIsFree() throws Exception {
        // A second account exists so that its phone can be tried as a number already in use.
        account("13800000192");
        Activity bind = openSafeRow("13800000191", R.id.tv_change_phone);
        View enter = bind.findViewById(R.id.tv_login_person_enter);
        // A number starting with 12 fails the format check before any request is made. A
        // three-character code keeps enter disabled.
        type(bind, R.id.et_binding_phone, "12800000191");
        bind.findViewById(R.id.btn_send_code).performClick();
        assertEquals("请正确填写手机号!", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_login_person_verification_code, "123");
        assertFalse(enter.isEnabled());

        type(bind, R.id.et_binding_phone, "13900000191");
        // With sendMsg unanswered, the network toast appears and no loading indicator is left
        // showing. The bare /dev/down call afterwards lets the next send go through.
        backend("/dev/down?path=login/sendMsg"); // no answer: the screen is not left blocked
        bind.findViewById(R.id.btn_send_code).performClick();
        waitFor("the failure", () -> "网络连接异常，请检查网络是否开启".equals(ShadowToast.getTextOfLatestToast()));
        assertNotLoading();
        backend("/dev/down");
        bind.findViewById(R.id.btn_send_code).performClick();
        String code = sms("13900000191", 0);
        // Types a four-character code that always differs from the real one, so enter becomes
        // enabled but the server answers with the wrong-code toast.
        type(bind, R.id.et_login_person_verification_code, code.equals("0000") ? "0001" : "0000");
        assertTrue(enter.isEnabled());
        enter.performClick();
        waitFor("the wrong code", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // The other account's phone is refused as taken, and this user's mobile stays unchanged on
        // the backend.
        type(bind, R.id.et_binding_phone, "13800000192");
        enter.performClick();
        waitFor("the taken phone", () -> "该手机号已被其他账号使用".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());
        assertEquals("13800000191", user("13800000191").getString("mobile"));

        // after the countdown a number shortened and typed again can ask for a new code
        View send = bind.findViewById(R.id.btn_send_code);
        // After 61 seconds of looper time the send button follows the number again: ten digits
        // disable it, eleven enable it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        type(bind, R.id.et_binding_phone, "1390000019");
        assertFalse(send.isEnabled());
        type(bind, R.id.et_binding_phone, "13900000193");
        assertTrue(send.isEnabled());
    }

    @Test
    public void inviteCodeNeedsEightCharactersAndAnotherUsersCode() throws Exception {
        Activity home = home("13800000201");
        Activity invite = row(mineTab(home), R.id.rl_invite);
        View submit = invite.findViewById(R.id.bt_submit_invite);
        // Seven characters fail the screen's format check. The user's own code and an unknown
        // eight-character code both pass it and are refused by the server, leaving beinviteCode
        // empty.
        type(invite, R.id.et_invite_code, "ABC1234");
        submit.performClick();
        assertEquals("邀请码格式有误！", ShadowToast.getTextOfLatestToast());
        type(invite, R.id.et_invite_code, user("13800000201").getString("inviteCode"));
        submit.performClick();
        waitFor("the own code refused", () -> "不能填写自己的邀请码".equals(ShadowToast.getTextOfLatestToast()));
        type(invite, R.id.et_invite_code, "ZZZZ2222");
        submit.performClick();
        waitFor("the unknown code refused", () -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(invite.isFinishing());
        assertEquals("", user("13800000201").getString("beinviteCode"));
    }

    @Test
    public void blacklistInputNeedsValidNumbers() throws Exception {
        Activity list = row(mineTab(home("13800000211")), R.id.rl_black_list);
        list.findViewById(R.id.tv_app_bar_right).performClick();
        Activity add = follow();
        // Empty input, input with no number in phone format, and 1001 valid numbers each raise
        // their own toast without closing the screen. The list API is then expected to answer 301
        // for this account.
        add.findViewById(R.id.btn_import).performClick();
        assertEquals("请粘贴或输入需要导入的号码~", ShadowToast.getTextOfLatestToast());
        type(add, R.id.edit_text_import, "12345\n1280000000");
        add.findViewById(R.id.btn_import).performClick();
        assertEquals("没有符合手机号格式的号码!", ShadowToast.getTextOfLatestToast());
        StringBuilder many = new StringBuilder();
        // The loop builds 1001 numbers, from 13500000000 to 13500001000, one over the 1000 limit
        // the toast states.
        for (int i = 0; i < 1001; i++) {
            many.append(13500000000L + i).append('\n');
        }
        type(add, R.id.edit_text_import, many.toString());
        add.findViewById(R.id.btn_import).performClick();
        assertEquals("一次最多录入1000条!", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(301, api((String) SPUtil.getData(app, "token", ""), "task/listBlack", "").getIntValue("code"));
    }

    @Test
    public void functionSettingsRefuseAShortGapAndAMissingCard() throws Exception {
        grant(Manifest.permission.READ_PHONE_STATE);
        // A single SIM, in slot 0 only.
        sims(0);
        Activity set = row(mineTab(home("13800000221")), R.id.rl_function_set);
        set.findViewById(R.id.switch_dial_ip).performClick();
        // With the IP switch on, a gap of 4 is refused on submit, below the 5-second minimum the
        // toast names.
        type(set, R.id.et_blank, "4");
        set.findViewById(R.id.btn_submit).performClick();
        assertEquals("连续拨打间隔不能小于5秒", ShadowToast.getTextOfLatestToast());

        set.findViewById(R.id.card_set).performClick();
        Dialog d = dialog();
        // Choosing card 2 with only slot 0 filled is refused, and the row keeps its follow-system
        // hint. The saved config keeps seriesCall 0 and card S.
        d.findViewById(R.id.rb_dial_select_b).performClick();
        d.findViewById(R.id.tv_bottom_dialog_confirm).performClick();
        assertEquals("只检测到卡槽1中有手机卡，无法设置为卡2拨打", ShadowToast.getTextOfLatestToast());
        assertEquals("跟随系统", hint(set.findViewById(R.id.card_set)));
        assertFalse(set.isFinishing());
        UserConfigBean saved = SPUtil.getUserConfig(app);
        assertEquals(0, saved.getSeriesCall());
        assertEquals("S", saved.getCard());
    }

    // ---- helpers ----

    /** Starts the app logged in, keeping HomeActivity's controller so it can be resumed later. */
    private Activity home(String phone) throws Exception {
        // Marks consent and stores the token that account() returns before launching, so the
        // launched app starts logged in.
        SPUtil.saveData(app, "agree", "Y");
        SPUtil.saveData(app, "token", account(phone));
        launch();
        return next();
    }

    /** Like follow(), keeping the controller of the screen opened. */
    private Activity next() throws Exception {
        // Captures front before waiting, because the lambda needs a reference that does not
        // change.
        Activity from = front;
        waitFor("a screen after " + from.getClass().getSimpleName(),
                () -> shadowOf(from).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent, so a later peek only sees activities started
        // after this one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Resolves the activity class from the intent's component, which must be set explicitly.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, postCreate, resume and visible. The
        // intent is passed so the screen sees its extras.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        screens.put(c.get(), c);
        front = c.get();
        // Idling the main looper lets work the new screen posted run before the screen is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return front;
    }

    /** Back on a screen kept by next(), as when the one above it closes: paused, then resumed. */
    private void backTo(Activity screen) {
        // pause() then resume() triggers onResume, where the screens are expected to reload their
        // data. The map lookup gives null for any screen not built by next().
        screens.get(screen).pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        front = screen;
    }

    /** Opens the Mine tab by its tab button and answers the fragment's view. */
    private View mineTab(Activity home) {
        // The tab layout's first child holds the tab buttons. Index 3 is the fourth tab, the Mine
        // tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.commonTabLayout)).getChildAt(0);
        tabs.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment(home, MineFragment.class).getView();
    }

    /**
     * Returns the first fragment of the given class held by the support fragment manager, failing
     * the test if there is none.
     */
    private static <T extends Fragment> T fragment(Activity home, Class<T> cls) {
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Taps a row of the screen in front (or of its fragment) and opens what it starts. */
    private Activity row(View root, int id) throws Exception {
        // The click must start an activity from front, because next() waits on front, not on the
        // activity that owns root.
        root.findViewById(id).performClick();
        return next();
    }

    private Activity openSafeRow(String phone, int id) throws Exception {
        // Logs in, opens the safety screen and taps the given row. What that tap starts is opened
        // with follow(), so it is not kept for backTo().
        Activity safe = row(mineTab(home(phone)), R.id.rl_safe);
        safe.findViewById(id).performClick();
        return follow();
    }

    /** Opens the city picker once its province list has loaded. */
    private static Dialog cityPicker(Activity info) {
        // Each try opens the picker and checks whether the province list holds six entries. While
        // it has fewer, the dialog is dismissed so the next try opens a fresh one with the loaded
        // data.
        Dialog[] shown = new Dialog[1];
        waitFor("the province list", () -> {
            info.findViewById(R.id.tv_center_region).performClick();
            shown[0] = ShadowDialog.getLatestDialog();
            boolean loaded = ((ListView) described(shown[0], "options1")).getAdapter().getCount() == 6;
            if (!loaded) {
                shown[0].dismiss();
            }
            return loaded;
        });
        return shown[0];
    }

    /** The home popup, if one is showing. */
    private static Dialog popup() {
        // Scans every dialog shown so far and picks one that is still showing and holds the popup
        // image view.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.iv_popup_view) != null) {
                return d;
            }
        }
        return null;
    }

    /**
     * Finds views by content description. found.get(0) throws if none match.
     */
    private static View described(Dialog d, String description) {
        ArrayList<View> found = new ArrayList<>();
        d.getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    /**
     * Both row types expose getHintRightTv. Any other view would throw ClassCastException.
     */
    private static String hint(View row) {
        return row instanceof MenuStyleTextView
                ? ((MenuStyleTextView) row).getHintRightTv().getText().toString()
                : ((PermissionItemTextView) row).getHintRightTv().getText().toString();
    }

    private static String hint(Activity a, int id) {
        return hint(a.findViewById(id));
    }

    private static String tagged(Activity a, String tag) {
        // Searches the whole decor view for the tag, not just the content view.
        return ((TextView) a.getWindow().getDecorView().findViewWithTag(tag)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private void grant(String... permissions) {
        // Grants through the application's shadow, so the permissions hold for every activity the
        // test checks.
        shadowOf(app).grantPermissions(permissions);
    }

    /** A two-slot phone, idle (a device reports "" as the number then), with SIM cards in the given slots. */
    private void sims(int... slots) {
        // Sets two slots and an idle call state with an empty number. Each given slot gets one
        // active subscription, with ids counting from 1, so sims(0) leaves slot 1 empty.
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setPhoneCount(2);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        android.telephony.SubscriptionInfo[] infos = new android.telephony.SubscriptionInfo[slots.length];
        for (int i = 0; i < slots.length; i++) {
            infos[i] = SubscriptionInfoBuilder.newBuilder().setId(i + 1).setSimSlotIndex(slots[i]).buildSubscriptionInfo();
        }
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE))
                .setActiveSubscriptionInfos(infos);
    }

    private static void assertPage(Activity page, String title, String url) {
        // Checks the screen type, the title and the URL the WebView last loaded. The null check
        // stops a missing config key from passing as null equals null.
        assertTrue(page instanceof WebViewActivity);
        assertEquals(title, text(page.getWindow().getDecorView(), R.id.tv_app_bar_title));
        assertNotNull(url);
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    private static String decodeQr(android.graphics.drawable.Drawable drawable) throws Exception {
        // Copies the bitmap's ARGB pixels row by row into an int array for ZXing's luminance
        // source, binarizes it and decodes it as a QR code. decode throws if no code is found.
        Bitmap b = ((BitmapDrawable) drawable).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** The SMS code the backend sent to the phone, once the app has asked for it. */
    private static String sms(String phone, int checkType) {
        // The backend call throws until a code exists for this phone and checkType, so each
        // failure counts as not yet and waitFor tries again.
        String[] code = new String[1];
        waitFor("the SMS code for " + phone, () -> {
            try {
                code[0] = backend("/dev/sms?phone=" + phone + "&checkType=" + checkType).trim();
                return true;
            } catch (Exception notYet) {
                return false;
            }
        });
        return code[0];
    }

    /** The user as the backend holds him. */
    private static JSONObject user(String phone) throws Exception {
        // Reads the backend's stored record for the phone as JSON.
        return JSONObject.parseObject(backend("/dev/user?phone=" + phone));
    }

    private static JSONObject login(String phone, String password) throws Exception {
        // Logs in by password through the API with an empty token and returns the raw response, so
        // tests can read its code.
        return api("", "login/login", "type=m&token=&phone=" + phone + "&passwd=" + password);
    }

    /** A GET to the API with the token header, as the app sends it. */
    private com.alibaba.fastjson.JSONArray blacklist() throws Exception {
        // Lists the blacklist through the API with the stored token and returns the array under
        // data.phoneList.
        return api((String) SPUtil.getData(app, "token", ""), "task/listBlack", "").getJSONObject("data").getJSONArray("phoneList");
    }
}
