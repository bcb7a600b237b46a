/*
 * Drives the app's membership charge, bonus and number-optimize screens end to end, clicking real
 * activities and checking both the locally saved UserInfoBean and the server's copy of the
 * account. Each test sets server state through backend("/dev/...") calls, such as a user's fields,
 * a config value, a failing path or an order marked paid, and reads it back through api and user.
 * Pay answers are staged: PayTask.setNextResultForTest picks the next Alipay result, wechatPays
 * delivers a WeChat PayResp, and /dev/orderPaid is what makes the server count an order as paid.
 * Tests set front to the screen that started the next one before calling follow, and read a pay
 * screen's private orderNo by reflection to name the order to pay.
 */
package com.wellarel.dxmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.wellarel.dxmore.activity.BonusActivity;
import com.wellarel.dxmore.activity.BonusDetailActivity;
import com.wellarel.dxmore.activity.ChargeActivity;
import com.wellarel.dxmore.activity.EmptyCheckActivity;
import com.wellarel.dxmore.activity.HomeActivity;
import com.wellarel.dxmore.activity.ImportByTextActivity;
import com.wellarel.dxmore.activity.OptimizePhoneActivity;
import com.wellarel.dxmore.dao.AreaPhoneDao;
import com.wellarel.dxmore.dao.PhoneDao;
import com.wellarel.dxmore.entity.PhoneEntity;
import com.wellarel.dxmore.entity.UserInfoBean;
import com.wellarel.dxmore.util.SPUtil;
import com.wellarel.dxmore.view.MineCheckBox;
import com.wellarel.dxmore.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Number optimize and paid number check, bonus, membership charge, and the rules they
 * rest on: nothing is paid unless the test's own call pays it.
 */
public class ChargeTest extends AppTest {
    /**
     * The application context shared by SPUtil, the DAOs and the shadowed package manager, so
     * saved data and stored numbers seen here are the app's own.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** An unpaid charge (Alipay cancelled, WeChat absent) changes nothing; a paid one extends membership. */
    @Test
    public void chargeMembership() throws Exception {
        // The charge screen must show the logged-in account's phone.
        Activity home = loggedIn("13800000032");
        home.findViewById(R.id.btn_charge).performClick();
        Activity charge = follow();
        assertTrue(charge instanceof ChargeActivity);
        assertEquals("13800000032", text(charge, R.id.tv_pay_phone));
        RecyclerView packages = charge.findViewById(R.id.rv_recharge);
        // Packages load asynchronously. Three rows are expected, the sum starts at the first
        // package's 30, and picking row 1 shows 80.
        waitFor("packages", () -> packages.getAdapter().getItemCount() == 3);
        assertEquals("30", text(charge, R.id.tv_recharge_gold_sum));
        row(packages, 1).performClick();
        assertEquals("80", text(charge, R.id.tv_recharge_gold_sum));

        // WeChat: the real SDK finds no WeChat, nothing is paid
        charge.findViewById(R.id.ll_pay_wx).performClick();
        // Tapping the WeChat row checks its box. Charging then still makes an order, which is why
        // orderNo turns non-null, but nothing is paid.
        assertTrue(((MineCheckBox) charge.findViewById(R.id.hcb_pay_wx)).isCheck());
        charge.findViewById(R.id.btn_charge).performClick();
        waitFor("the WeChat order", () -> orderNo(charge) != null);
        // Alipay as it answers here: cancelled
        charge.findViewById(R.id.ll_pay_zfb).performClick();
        // Choosing Alipay clears the WeChat box, so only one pay way is chosen at a time.
        assertFalse(((MineCheckBox) charge.findViewById(R.id.hcb_pay_wx)).isCheck());
        charge.findViewById(R.id.btn_charge).performClick();
        // With no result staged, PayTask answers as cancelled and the app toasts 支付取消. The screen
        // stays open and type stays 0 both locally and on the server.
        waitFor("the cancel toast", () -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(charge.isFinishing());
        assertEquals(0, SPUtil.getUserInfo(app).getType());
        assertEquals(0, user(token(app)).getIntValue("type"));

        // the user pays in Alipay: the order is paid before the app asks for the result
        PayTask.setNextResultForTest("9000");
        charge.findViewById(R.id.btn_charge).performClick();
        // The order is marked paid as soon as it exists, before the staged 9000 reaches the app
        // and it asks the server for the result.
        payWhenOrdered(charge);
        waitFor("the charge screen to close", charge::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        UserInfoBean saved = SPUtil.getUserInfo(app);
        assertEquals(1, saved.getType());
        assertEquals(1, saved.getState());
        // Package 1 adds 90 days to a non-member. Only the date prefix is compared, so the time
        // part of expireTime does not matter.
        assertTrue(saved.getExpireTime().startsWith(LocalDate.now().plusDays(90).toString()));
        // The locally saved expiry must equal the server's exactly.
        assertEquals(saved.getExpireTime(), user(token(app)).getString("expireTime"));
    }

    /**
     * Membership charge by WeChat, for a member whose membership ran out: the pay result WeChat hands back reaches
     * the charge screen's result query, and only an order the server knows as paid renews.
     */
    @Test
    public void wechatPayResultRenewsAnExpiredMember() throws Exception {
        // Presets the agreement flag and token, so launch() starts as this account instead of
        // going through loggedIn.
        SPUtil.saveData(app, "agree", "Y");
        String token = account("13800000033");
        SPUtil.saveData(app, "token", token);
        // A member (type 1) whose state is 0 and whose expiry lies in the past, which makes the
        // app show the expiry dialog on start.
        backend("/dev/user?phone=13800000033&type=1&state=0&expireTime=2020-01-01%2000:00:00");
        launch();
        waitFor("the expiry dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_bottom_dialog_confirm) != null);
        // Confirming the expiry dialog opens the charge screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_bottom_dialog_confirm).performClick();
        Activity charge = follow();
        RecyclerView packages = charge.findViewById(R.id.rv_recharge);
        waitFor("packages", () -> packages.getAdapter().getItemCount() == 3);
        charge.findViewById(R.id.ll_pay_wx).performClick();
        charge.findViewById(R.id.btn_charge).performClick();
        waitFor("the WeChat order", () -> orderNo(charge) != null);

        wechatPays(0); // WeChat says paid, the server knows no payment
        // The server finds no payment for the order, so the app toasts 订单未支付, stays open, and the
        // account's state is still 0.
        waitFor("not paid", () -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(charge.isFinishing());
        assertEquals(0, user(token).getIntValue("state"));

        // Once the order is paid on the server, the same WeChat answer renews and the charge
        // screen starts home.
        backend("/dev/orderPaid?orderNo=" + orderNo(charge));
        wechatPays(0);
        // follow starts from the charge screen, since that is the screen that starts home.
        front = charge;
        Activity home = follow();
        assertTrue(home instanceof HomeActivity);
        JSONObject renewed = user(token);
        assertEquals(1, renewed.getIntValue("state"));
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.commonTabLayout)).getChildAt(0)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the Mine tab
        // The Mine tab shows the server's new expiry as its first 10 characters, the date part,
        // after the text 有效期到.
        assertEquals("有效期到 \n " + renewed.getString("expireTime").substring(0, 10), text(home, R.id.expire_time));
    }

    /** WeChat hands its pay result to the app's entry screen, as its SDK's channel sends one; the screen takes it and closes. */
    private void wechatPays(int errCode) throws Exception {
        // Builds the response WeChat sends back; errCode 0 is the SDK's success code.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // Addresses the message to this app's WXPayEntryActivity, as WeChat would, with the
        // response packed into the bundle.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "pay";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // send starts the entry activity through the context. The test opens the started intent
        // and expects that screen to finish at once after passing the result on.
        assertTrue(MMessageActV2.send(app, args));
        assertTrue(open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).isFinishing());
    }

    /** Earn bonus by the ad, spend it on member days, see both in the history. */
    @Test
    public void bonusEarnedAndSpent() throws Exception {
        // The account is made first so its bonus can be set to 95 on the server before login, and
        // the bonus screen shows 95.
        account("13800000031");
        backend("/dev/user?phone=13800000031&bonus=95");
        Activity home = loggedIn("13800000031");
        home.findViewById(R.id.btn_bonus).performClick();
        Activity bonus = follow();
        assertTrue(bonus instanceof BonusActivity);
        assertEquals("95", text(bonus, R.id.tv_bonus_current));
        // No ads watched yet, out of a daily cap of 5.
        assertEquals("(0/5)", text(bonus, R.id.tv_ad_time));
        RecyclerView items = bonus.findViewById(R.id.rv_bonus_exchange_list);
        waitFor("exchange items", () -> items.getAdapter().getItemCount() == 3);
        TextView first = row(items, 0).findViewById(R.id.btn_bonus_exchange);
        // Item 0 costs 100, as the later -100 history row shows, so 95 leaves its button disabled
        // with 积分不足.
        assertEquals("积分不足", first.getText().toString());
        assertFalse(first.isEnabled());
        bonus.findViewById(R.id.btn_share_wx_pengyouquan).performClick();
        // No WeChat is installed, so sharing to moments only toasts that WeChat does not support
        // sharing.
        assertEquals("手机上微信版本不支持分享功能", ShadowToast.getTextOfLatestToast());

        TextView look = bonus.findViewById(R.id.btn_look_ad);
        // The ad button shows 去参加 only once the ad SDK reports itself ready.
        waitFor("the ad SDK", ChargeTest::adReady);
        assertEquals("去参加", look.getText().toString());
        look.performClick();
        // One ad adds 10, so 95 becomes 105. The count goes to 1/5, and the button turns disabled
        // and shows the 30-minute wait.
        waitFor("the ad bonus", () -> "105".equals(text(bonus, R.id.tv_bonus_current)));
        assertEquals("(1/5)", text(bonus, R.id.tv_ad_time));
        assertEquals("30分钟后\n可参加", look.getText().toString());
        assertFalse(look.isEnabled());
        // The reward toast is posted after a 3-second delay, so the main looper is advanced by 3
        // seconds before checking it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("获得10个积分~", ShadowToast.getTextOfLatestToast());

        // Fetches the row again, since it was rebound after the bonus changed. With 105 ≥ 100, the
        // button now reads 兑换.
        first = row(items, 0).findViewById(R.id.btn_bonus_exchange);
        assertEquals("兑换", first.getText().toString());
        first.performClick();
        // Confirming the dialog spends 100: 105 - 100 leaves 5, and the account becomes a member
        // for one day.
        dialog().findViewById(R.id.tv_bottom_dialog_confirm).performClick();
        waitFor("the exchange", () -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5", text(bonus, R.id.tv_bonus_current));
        UserInfoBean saved = SPUtil.getUserInfo(app);
        assertEquals(1, saved.getType());
        assertTrue(saved.getExpireTime().startsWith(LocalDate.now().plusDays(1).toString()));
        assertEquals(5, user(token(app)).getIntValue("bonus"));

        bonus.findViewById(R.id.tv_app_bar_right).performClick();
        Activity detail = follow();
        assertTrue(detail instanceof BonusDetailActivity);
        RecyclerView rows = detail.findViewById(R.id.rv_balance_statement);
        // The history lists the newest first: the exchange (-100), then the ad (+10).
        waitFor("bonus history", () -> rows.getAdapter().getItemCount() == 2);
        assertEquals("兑换会员1天", text(row(rows, 0), R.id.tv_name));
        assertEquals("-100", text(row(rows, 0), R.id.tv_bonus_number));
        assertEquals("观看广告", text(row(rows, 1), R.id.tv_name));
        assertEquals("+10", text(row(rows, 1), R.id.tv_bonus_number));

        // With 2000 bonus, 20 exchanges through the API at 100 each spend it all and add 20 rows.
        // A pull to refresh must then show 22 rows.
        backend("/dev/user?phone=13800000031&bonus=2000");
        for (int i = 0; i < 20; i++) {
            api(token(app), "mine/bonusExchange", "detailId=1");
        }
        SmartRefreshLayout pull = detail.findViewById(R.id.swipe_refresh_layout);
        pull.autoRefresh();
        waitFor("22 rows", () -> rows.getAdapter().getItemCount() == 22);
        failedPullLeavesNoRows(pull, rows, "mine/bonusDetail");
    }

    /** Free options drop non-local, dialed and blacklisted numbers; the paid check keeps the chosen groups. */
    @Test
    public void optimizeAndPaidNumberCheck() throws Exception {
        // Sets the account's area, blacklists 13810010006 and records a connected call to
        // 13810010007, so each free option has a number to drop.
        String token = account("13800000017");
        api(token, "mine/area", "province=110000&city=110100");
        api(token, "task/addBlack", "phone=13810010006");
        api(token, "task/upload", "session=s1&phone=13810010007&callLong=5&connect=1");
        Activity home = loggedIn("13800000017");
        // Six numbers go in. Importing 13810010005 again adds nothing and reports one duplicate
        // cleared, so the list stays at 6.
        importText(home, "13910120000\n13910120019\n13810010005\n13810010006\n13810010007\n13922560001");
        importText(home, "13810010005");
        assertEquals("导入0条号码！\n 已自动清除1条重复号码！", ShadowToast.getTextOfLatestToast());
        assertEquals(6, phones().size());

        Activity optimize = openOptimize(home);
        assertTrue(optimize instanceof OptimizePhoneActivity);
        assertEquals("共6条号码", text(optimize, R.id.tv_pay_phone_size));
        // Six numbers cost 0.06, i.e. 0.01 per number.
        assertEquals("0.06", text(optimize, R.id.tv_optimize_money));
        // The local-number option needs the area segments stored in AreaPhoneDao, which arrive
        // asynchronously.
        waitFor("local segments", () -> !new AreaPhoneDao(app).queryAll().isEmpty());
        optimize.findViewById(R.id.ll_pay_wx).performClick();
        // WeChat is not installed, so choosing it only toasts and Alipay stays the pay way.
        assertEquals("未发现微信，请安装后再试", ShadowToast.getTextOfLatestToast());

        // Alipay cancelled: nothing is checked or removed
        optimize.findViewById(R.id.btn_optimize_payment).performClick();
        waitFor("the cancel toast", () -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(optimize.isFinishing());
        assertEquals(6, phones().size());

        // Alipay says paid before the server knows: the app asks, then the user confirms once paid
        PayTask.setNextResultForTest("9000");
        optimize.findViewById(R.id.btn_optimize_payment).performClick();
        // The app asks the server right after Alipay's 9000, finds the order unpaid, toasts, and
        // keeps a dialog whose tv_pay lets the user ask again.
        waitFor("not paid", () -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        Dialog paid = dialog();
        assertFalse(optimize.isFinishing());
        backend("/dev/orderPaid?orderNo=" + orderNo(optimize));
        // After /dev/orderPaid, asking again finds the payment, and the screen closes to start the
        // check.
        paid.findViewById(R.id.tv_pay).performClick();
        waitFor("the optimize screen to close", optimize::isFinishing);

        front = home;
        // The paid check's result screen is started from home.
        Activity check = follow();
        Map<String, MineCheckBox> boxes = groups(check);
        // Three numbers reach the paid check once non-local, blacklisted and dialed ones are
        // dropped, and they come back as one stopped, one real and one empty number. The TreeMap
        // sorts the keys, so this string is stable.
        assertEquals("[停机1条, 实号1条, 空号1条]", boxes.keySet().toString());
        // Real numbers are chosen by default and stopped ones are not. Checking 停机 keeps that
        // number too.
        assertTrue(boxes.get("实号1条").isCheck());
        assertFalse(boxes.get("停机1条").isCheck());
        boxes.get("停机1条").performClick();
        assertTrue(boxes.get("停机1条").isCheck());
        check.findViewById(R.id.btn_submit).performClick();
        assertTrue(check.isFinishing());

        Dialog result = dialog();
        assertEquals("优化成功", text(result.getWindow().getDecorView(), R.id.tv_bottom_dialog_name));
        assertTrue(text(result.getWindow().getDecorView(), R.id.tv_bottom_dialog_content).contains("清除非实号码:1条"));
        // Only the unchosen empty number is removed, on top of the three dropped by the free
        // options. 13910120019 and 13810010005 are left, in import order.
        assertEquals("[13910120019, 13810010005]", phones().toString());

        // a second paid check sends only the number added since, not those checked already
        importText(home, "13910120030");
        Activity again = openOptimize(home);
        PayTask.setNextResultForTest("9000");
        again.findViewById(R.id.btn_optimize_payment).performClick();
        payWhenOrdered(again);
        waitFor("the optimize screen to close", again::isFinishing);
        front = home;
        // Only 13910120030 was checked, and it comes back as one empty number.
        assertEquals("[空号1条]", groups(follow()).keySet().toString());

        // the check gets no answer: the user is told and the list is not left blocked
        importText(home, "13910120041");
        Activity third = openOptimize(home);
        backend("/dev/down?path=charge/EcPrepay"); // no order made: the user can pay again
        third.findViewById(R.id.btn_optimize_payment).performClick();
        // Making the order fails, so the pay button is enabled again for a retry.
        waitFor("the failed order", () -> "网络连接异常，请检查网络是否开启".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(third.findViewById(R.id.btn_optimize_payment).isEnabled());
        // Clears the failing path so the next order can be made.
        backend("/dev/down");
        // Clears earlier toasts, so the wait below can only pass on a toast from the failed check.
        ShadowToast.reset();
        // This time the order is made and paid, and the paid phone check is what fails.
        backend("/dev/down?path=charge/phoneCheck");
        PayTask.setNextResultForTest("9000");
        third.findViewById(R.id.btn_optimize_payment).performClick();
        payWhenOrdered(third);
        waitFor("the failed check", () -> "网络连接异常，请检查网络是否开启".equals(ShadowToast.getTextOfLatestToast()));
        assertNotLoading();
    }

    /**
     * The controller of the optimize screen opened last. openOptimize destroys it before opening
     * another, and tests drive its lifecycle directly.
     */
    private ActivityController<OptimizePhoneActivity> optimizeScreen;

    /**
     * Opens 优化号码 from the dial tab's settings menu (its controller kept in optimizeScreen). The
     * one opened before is destroyed first, as the system does with a closed screen, so it no
     * longer takes pay results.
     */
    private Activity openOptimize(Activity home) throws Exception {
        if (optimizeScreen != null) {
            // pause, stop and destroy in that order follow the lifecycle the system runs for a
            // screen that is gone.
            optimizeScreen.pause().stop().destroy();
        }
        front = home;
        home.findViewById(R.id.iv_handle_phone).performClick();
        // The dial tab's popup menu lists its entries in rv_problem_sets. Entry 0's
        // tv_popup_derive_mode opens the optimize screen.
        row(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rv_problem_sets), 0).findViewById(R.id.tv_popup_derive_mode).performClick();
        waitFor("the optimize screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        // Builds the screen from the very intent home started. setup takes it through create,
        // start and resume.
        optimizeScreen = Robolectric.buildActivity(OptimizePhoneActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        front = optimizeScreen.get();
        // Lets the new screen's first posted tasks run before it is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return front;
    }

    /** The optimize screen's option row with this name. */
    private static View option(Activity optimize, String name) {
        // Options are found among the list's laid-out children. The layout pass first makes them
        // exist, and only rows within the 4000-pixel height are searched.
        RecyclerView options = optimize.findViewById(R.id.rv_optimize_option);
        layout(options);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (name.equals(text(options.getChildAt(i), R.id.tv_mission_name))) {
                return options.getChildAt(i);
            }
        }
        throw new AssertionError("no option " + name);
    }

    private static boolean chosen(Activity optimize, String name) {
        // Reads the option's select_check_box state.
        return ((MineCheckBox) option(optimize, name).findViewById(R.id.select_check_box)).getCheck();
    }

    /** WeChat's answer comes after the app is back and has asked: with no payment on the server it asks again. */
    @Test
    public void wechatAnswerAfterTheQuestionAsksAgain() throws Exception {
        Activity home = loggedIn("13800000019");
        importText(home, "13910120000");
        // Installs a package named com.tencent.mm with a one-byte signature, so the app sees
        // WeChat as present and makes a WeChat order.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(new byte[]{1})};
        shadowOf(app.getPackageManager()).installPackage(wechat);
        Activity optimize = openOptimize(home);
        optimize.findViewById(R.id.ll_pay_wx).performClick();
        optimize.findViewById(R.id.btn_optimize_payment).performClick();
        waitFor("the WeChat order", () -> orderNo(optimize) != null);
        // Pausing and stopping the screen stands for WeChat coming to the front.
        optimizeScreen.pause().stop(); // WeChat in front
        optimizeScreen.restart().start().resume();
        // Back in front, the screen asks for the result after a delay, so 2 seconds are run. It
        // then shows the dialog with tv_pay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(dialog().findViewById(R.id.tv_pay) != null);

        wechatPays(0); // WeChat says paid, the server knows no payment
        waitFor("not paid", () -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        Dialog asked = dialog();
        // With the order paid on the server, asking again from the same dialog succeeds and the
        // check screen follows.
        backend("/dev/orderPaid?orderNo=" + orderNo(optimize));
        asked.findViewById(R.id.tv_pay).performClick();
        waitFor("the optimize screen to close", optimize::isFinishing);
        front = home;
        assertTrue(follow() instanceof EmptyCheckActivity);
    }

    /** 清除外地号码 needs the user's own city list: without it, it is not chosen, and no number is taken as non-local. */
    @Test
    public void localCleanupNeedsTheUsersCityList() throws Exception {
        Activity home = loggedIn("13800000020");
        importText(home, "13910120000\n13922560001");
        Activity optimize = openOptimize(home); // no area set
        // Without an area set on the account, 清除外地号码 starts unchosen.
        assertFalse(chosen(optimize, "清除外地号码"));
        // Clicking its row turns the paid check off, so the payment button runs only the free
        // options and reports 优化成功 with no order.
        option(optimize, "清除非实号码").findViewById(R.id.ll_mission).performClick();
        optimize.findViewById(R.id.btn_optimize_payment).performClick();
        assertEquals("优化成功", text(dialog().getWindow().getDecorView(), R.id.tv_bottom_dialog_name));
        // No local list exists, so neither number counts as non-local and both stay.
        assertEquals("[13910120000, 13922560001]", phones().toString());

        api(token(app), "mine/area", "province=110000&city=110100");
        // Logs in again so the app picks up the area just set on the server.
        home = loggedIn("13800000020");
        backend("/dev/down?path=task/areaList"); // the city's list can't be had
        Activity failed = openOptimize(home);
        // When the city's list fails to download, the option ends up unchosen.
        waitFor("the failed download", () -> !chosen(failed, "清除外地号码"));
        backend("/dev/down");
        optimize = openOptimize(home);
        // Once the list downloads, the stored segments belong to this city and the option is
        // chosen.
        waitFor("the city's list", () -> "110100".equals(storedCity()));
        assertTrue(chosen(optimize, "清除外地号码"));

        api(token(app), "mine/area", "province=440000&city=440300"); // another city: its own list is taken
        openOptimize(loggedIn("13800000020"));
        // A new area replaces the stored segments with the new city's.
        waitFor("the other city's list", () -> "440300".equals(storedCity()));
    }

    /** The city of the segments stored for 清除外地号码, null while none are. */
    private String storedCity() {
        List<com.wellarel.dxmore.entity.AreaPhoneEntity> rows = new AreaPhoneDao(app).queryAll();
        // Only row 0's city is read, since the stored segments are all taken as one city's.
        return rows.isEmpty() ? null : rows.get(0).getCityCode();
    }

    /** The result groups of the number check screen: name and count -> its check box (in no fixed order). */
    private static Map<String, MineCheckBox> groups(Activity check) {
        assertTrue(check instanceof EmptyCheckActivity);
        ExpandableListView groups = check.findViewById(R.id.tree_view_simple);
        layout(groups);
        // The TreeMap orders groups by key, not screen order. A key is the name plus its count
        // text, e.g. 实号 + 1条.
        Map<String, MineCheckBox> boxes = new TreeMap<>();
        for (int i = 0; i < groups.getChildCount(); i++) {
            View g = groups.getChildAt(i);
            // Only group rows laid out as children are read, and each maps to its rb_check box.
            boxes.put(text(g, R.id.tv_name) + text(g, R.id.tv_num), g.findViewById(R.id.rb_check));
        }
        return boxes;
    }

    /** The daily cap from sys.ad.max (with its extra 20) and the 30-minute gap between ads. */
    @Test
    public void adCapAndGap() throws Exception {
        // A daily cap of 1 ad.
        backend("/dev/sysConfig?key=sys.ad.max&value=1");
        Activity home = loggedIn("13800000041");
        home.findViewById(R.id.btn_bonus).performClick();
        Activity bonus = follow();
        // The screen shows the cap and the extra 20 given on reaching it.
        assertEquals("(每天最多1次，看满1次额外赠送20积分！)", text(bonus, R.id.tv_bonus_max_time));
        TextView look = bonus.findViewById(R.id.btn_look_ad);
        waitFor("the ad SDK", ChargeTest::adReady);
        look.performClick();
        // One ad gives 10, plus 20 for reaching the cap of 1: 0 + 10 + 20 = 30. The button then
        // shows 已完成.
        waitFor("the ad bonus", () -> "30".equals(text(bonus, R.id.tv_bonus_current)));
        assertEquals("已完成", look.getText().toString());
        assertFalse(look.isEnabled());
        String token = token(app);
        // The server refuses a second ad that day with code 500.
        JSONObject again = api(token, "mine/adEndAddBonus", "Ecpm=1000.0&content=x");
        assertEquals(500, again.getIntValue("code"));
        assertEquals("今日次数已用完", again.getString("msg"));
        backend("/dev/sysConfig?key=sys.ad.max&value=5");
        // Even with the cap raised to 5, a second ad within the 30-minute gap is refused.
        assertEquals("请稍后再试", api(token, "mine/adEndAddBonus", "Ecpm=1000.0&content=x").getString("msg"));
        JSONObject u = user(token);
        // Neither refused call changed anything: bonus stays 30 and ocrNum stays 1.
        assertEquals(30, u.getIntValue("bonus"));
        assertEquals(1, u.getIntValue("ocrNum"));
    }

    /** Too little bonus buys nothing; an empty history shows the empty view (301). */
    @Test
    public void bonusTooLowAndEmptyHistory() throws Exception {
        Activity home = loggedIn("13800000042");
        home.findViewById(R.id.btn_bonus).performClick();
        follow().findViewById(R.id.tv_app_bar_right).performClick();
        Activity detail = follow();
        // An empty history shows ll_empty_data and hides the refresh layout.
        waitFor("the empty history", () -> detail.findViewById(R.id.ll_empty_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.swipe_refresh_layout).getVisibility());

        String token = token(app);
        backend("/dev/user?phone=13800000042&bonus=99");
        // Item 1 costs 100, so 99 is refused with 积分不足.
        JSONObject low = api(token, "mine/bonusExchange", "detailId=1");
        assertEquals(500, low.getIntValue("code"));
        assertEquals("积分不足", low.getString("msg"));
        // An unknown item id is refused with its own message.
        assertEquals("兑换项不存在", api(token, "mine/bonusExchange", "detailId=9").getString("msg"));
        JSONObject u = user(token);
        // The refused exchanges leave bonus and type unchanged.
        assertEquals(99, u.getIntValue("bonus"));
        assertEquals(0, u.getIntValue("type"));
        // The server answers an empty bonus history with code 301.
        assertEquals(301, api(token, "mine/bonusDetail", "").getIntValue("code"));
    }

    /** Orders count only once paid on the server, a member order is credited once, a check order used once. */
    @Test
    public void ordersMustBePaidAndUsedOnce() throws Exception {
        Activity home = loggedIn("13800000043");
        home.findViewById(R.id.btn_charge).performClick();
        Activity charge = follow();
        RecyclerView packages = charge.findViewById(R.id.rv_recharge);
        waitFor("packages", () -> packages.getAdapter().getItemCount() == 3);
        // Alipay tells the app "paid" but the server has no payment: nothing changes
        PayTask.setNextResultForTest("9000");
        charge.findViewById(R.id.btn_charge).performClick();
        waitFor("not paid", () -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(charge.isFinishing());
        assertEquals(0, SPUtil.getUserInfo(app).getType());
        String token = token(app);
        assertEquals(0, user(token).getIntValue("type"));

        // The order made by the unpaid attempt stays in orderNo and is paid now.
        String member = orderNo(charge);
        backend("/dev/orderPaid?orderNo=" + member);
        // The default package (row 0) credits 30 days once paid.
        String expire = user(api(token, "charge/chargeResult", "orderNo=" + member)).getString("expireTime");
        assertTrue(expire.startsWith(LocalDate.now().plusDays(30).toString()));
        // Asking for the result again gives the same expiry, so the order is credited only once.
        assertEquals(expire, user(api(token, "charge/chargeResult", "orderNo=" + member)).getString("expireTime"));

        // A number-check order for 2 numbers, paid by payType 1.
        String ec = api(token, "charge/EcPrepay", "num=2&payType=1").getJSONObject("data").getString("orderNo");
        // An unpaid check order is refused before anything else is checked.
        assertEquals("订单未支付", check(token, ec, "13800000001,13800000002"));
        backend("/dev/orderPaid?orderNo=" + ec);
        // A membership order cannot pay for a check.
        assertEquals("订单类型错误", check(token, member, "13800000001"));
        // Three numbers exceed an order for 2.
        assertEquals("号码数量超出订单数量", check(token, ec, "13800000001,13800000002,13800000003"));
        assertEquals("检测完成", check(token, ec, "13800000001,13800000002"));
        // After one successful check, the order cannot be used again, even for fewer numbers.
        assertEquals("订单已使用", check(token, ec, "13800000001"));
        // The order is not visible to a different account.
        assertEquals("订单不存在", api(account("13800000044"), "charge/chargeResult", "orderNo=" + member).getString("msg"));
    }

    // ---- helpers ----

    private static boolean adReady() {
        return TTAdSdk.isSdkReady();
    }

    private static String text(Activity a, int id) {
        // Looks up the id within the activity's whole window.
        return text(a.getWindow().getDecorView(), id);
    }

    /** Opens the text import from home, types the numbers and imports them. */
    private void importText(Activity home, String numbers) throws Exception {
        // Import is opened from home and front set back to home after, so the caller's next follow
        // starts from home.
        front = home;
        Activity imp = open(new Intent(home, ImportByTextActivity.class));
        ((EditText) imp.findViewById(R.id.edit_text_import)).setText(numbers);
        // The wait needs a new 导入 toast different from the one before, so a toast from an earlier
        // import does not count.
        String before = ShadowToast.getTextOfLatestToast();
        imp.findViewById(R.id.btn_import).performClick();
        waitFor("the import", () -> {
            String t = ShadowToast.getTextOfLatestToast();
            return t != null && t.startsWith("导入") && !t.equals(before);
        });
        front = home;
    }

    /** The numbers in the home list (as stored), in order. */
    private List<String> phones() {
        List<String> list = new ArrayList<>();
        // userId is saved as a string, with "0" when there is none.
        int userId = Integer.parseInt((String) SPUtil.getData(app, "userId", "0"));
        for (PhoneEntity p : new PhoneDao(app).queryAllByUserId(userId)) {
            list.add(p.getPhone());
        }
        return list;
    }

    private static void layout(View v) {
        shadowOf(Looper.getMainLooper()).idle();
        // Measures at a fixed 1080 width and at most 4000 height, then lays out, so list rows
        // exist as children before they are looked up.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    /** Row i of a list, after a layout pass. */
    private static View row(View list, int i) {
        layout(list);
        // Returns null if row i was not laid out.
        return ((RecyclerView) list).getLayoutManager().findViewByPosition(i);
    }

    private static String token(Context app) {
        // Empty when no token is saved.
        return (String) SPUtil.getData(app, "token", "");
    }

    /** The order the pay screen made last (its orderNo field), null before one. */
    private static String orderNo(Activity screen) {
        try {
            // getDeclaredField looks only at the screen's own class, so an orderNo field declared
            // in a superclass is not found. Any reflection failure fails the test.
            Field f = screen.getClass().getDeclaredField("orderNo");
            f.setAccessible(true);
            return (String) f.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The user pays the order the screen has just made: runs the main looper a task at a time until
     * the screen holds a new order number, then marks that order paid on the server.
     */
    private static void payWhenOrdered(Activity screen) throws Exception {
        String before = orderNo(screen);
        // Fails the test if no new order appears within 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        // Compares by reference, so it loops until the field holds a different string object than
        // before, and from null any order ends it.
        while (orderNo(screen) == before) {
            assertTrue("no order made", System.currentTimeMillis() < end);
            // Runs the main looper one task at a time so the loop stops right after the order
            // appears, before later tasks send the pay result. When idle it sleeps briefly for
            // background work to post.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // Marks the new order paid on the server before the app asks for its result.
        backend("/dev/orderPaid?orderNo=" + orderNo(screen));
    }

    /** The account's userInfo as the server holds it. */
    private static JSONObject user(String token) throws Exception {
        // login/updateUserInfo answers with the account's current userInfo under data.
        return user(api(token, "login/updateUserInfo", ""));
    }

    private static JSONObject user(JSONObject answer) {
        return answer.getJSONObject("data").getJSONObject("userInfo");
    }

    /** charge/phoneCheck's message. */
    private static String check(String token, String orderNo, String phones) throws Exception {
        // phones is a comma-separated list, and only the answer's msg is returned.
        return api(token, "charge/phoneCheck", "orderNo=" + orderNo + "&phones=" + phones).getString("msg");
    }
}
