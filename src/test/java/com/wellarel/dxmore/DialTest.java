/*
 * Drives the dial tab against the backend on a simulated phone with three pieces: a SQLite
 * call-log provider registered under the system call log authority, settable SIM slots, and a
 * telephony listener fired by hand. Each test logs in with start, imports numbers through the text
 * import screen, and dials by swiping a row or with the keypad. It then plays the call with talk
 * and works the end-of-call dialog. Checks cover started intents, the local pending call records
 * and the backend's counts. Screens opened through open keep their controllers for leave, and each
 * test gets a fresh provider.
 */
package com.wellarel.dxmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.daimajia.swipe.SwipeLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.wellarel.dxmore.activity.CollectAddActivity;
import com.wellarel.dxmore.activity.CollectEditActivity;
import com.wellarel.dxmore.activity.HomeActivity;
import com.wellarel.dxmore.activity.ImportByTextActivity;
import com.wellarel.dxmore.activity.OptimizePhoneActivity;
import com.wellarel.dxmore.dao.CallLogDao;
import com.wellarel.dxmore.dao.PhoneDao;
import com.wellarel.dxmore.dialog.CallFlagDialog;
import com.wellarel.dxmore.entity.CollectEntity;
import com.wellarel.dxmore.fragment.HomeFragment;
import com.wellarel.dxmore.util.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The dial tab: number list, calls and their records, the end-of-call dialog. */
public class DialTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of the screens opened through open, in opening order; leave tears them down, and
     * controller looks screens up in it.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    private DeviceCallLog deviceLog;
    /**
     * The home screen of the current launch; a test that restarts the app replaces it.
     */
    private HomeActivity home;
    /**
     * Root view of the dial tab's fragment in home; after a restart it must be fetched again,
     * since it belongs to one activity.
     */
    private View list;

    /** The device's call log as the phone app writes it (Robolectric has no call log provider). */
    public static class DeviceCallLog extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // An in-memory database, so every provider starts with an empty calls table.
            db = SQLiteDatabase.create(null);
            // The columns carry the names of the CallLog.Calls constants that talk writes (number,
            // date, duration, type), plus name.
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, date INTEGER,"
                    + " duration INTEGER, type INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored: every query reads the one table with no grouping, and the
            // caller's selection, arguments and order apply unchanged.
            return db.query("calls", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the given uri; a failed insert returns -1, giving a
            // uri that ends in -1.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("calls", null, values)));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("calls", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("calls", values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public void shutdown() {
            // Closes the database, after which the provider cannot be queried; a new one is set up
            // before each test.
            db.close();
        }
    }

    @Before
    public void device() throws Exception {
        // Registered under CallLog.AUTHORITY, so CallLog.Calls.CONTENT_URI reaches this provider,
        // both from the app and from talk.
        deviceLog = Robolectric.setupContentProvider(DeviceCallLog.class, CallLog.AUTHORITY);
        // By default the phone has one SIM, in slot 0.
        sims(0);
    }

    /** Ends the screens of this test, as leaving the app does, so none of them hears the next test. */
    @After
    public void leave() {
        for (ActivityController<? extends Activity> a : opened) {
            // Each screen is paused, stopped and destroyed in lifecycle order, and the provider is
            // shut only after all of them.
            a.pause().stop().destroy();
        }
        deviceLog.shutdown();
    }

    /** As AppTest opens a screen, keeping its controller. */
    @Override
    @SuppressWarnings("unchecked")
    protected Activity open(Intent intent) throws Exception {
        // The class comes from the intent's explicit component, so an intent without one cannot be
        // opened here.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the new screen through create, start, resume and visible, and its controller
        // is kept for leave and controller.
        opened.add(Robolectric.buildActivity(cls, intent).setup());
        front = opened.get(opened.size() - 1).get();
        // Idling the main looper runs what the screen posted while starting, before the caller
        // looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return front;
    }

    private ActivityController<? extends Activity> controller(Activity a) {
        // Finds the controller by identity; Optional.get throws if the screen was not opened
        // through open.
        return opened.stream().filter(c -> c.get() == a).findFirst().get();
    }

    /** SIM cards in the given slots of a two-slot phone. */
    private void sims(int... slots) {
        // Each slot s gets subscription id s + 1, so sims(0, 1) gives ids 1 and 2, and sims()
        // gives no active SIM at all.
        SubscriptionInfo[] infos = new SubscriptionInfo[slots.length];
        for (int i = 0; i < slots.length; i++) {
            infos[i] = SubscriptionInfoBuilder.newBuilder().setId(slots[i] + 1).setSimSlotIndex(slots[i])
                    .buildSubscriptionInfo();
        }
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(infos);
        // The phone count stays 2 whichever slots hold a card, so a card in slot 1 alone is a
        // second slot in use.
        shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneCount(2);
    }

    private void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CALL_LOG);
    }

    /** Logs in (after mine/series with the given settings, if any) and ends on the dial tab. */
    private void start(String phone, String series) throws Exception {
        // Stores "Y" under "agree", the value the agreement panel saves on agreeing, so the launch
        // goes on as if the user had already agreed.
        SPUtil.saveData(app, "agree", "Y");
        // A new backend account's token is stored before launch, so the app starts logged in.
        SPUtil.saveData(app, "token", account(phone));
        if (series != null) {
            // The dial settings are posted before launch so that the app has them when it starts;
            // the query carries keys such as series, blank, card, ipCode and ipCode2.
            api("mine/series?pictureType=1&" + series);
        }
        launch();
        home = (HomeActivity) follow();
        // The dial tab is the HomeFragment among home's fragments; get() fails if there is none.
        list = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment).findFirst().get().getView();
    }

    /** Types the lines into the text import screen and imports them; the list then holds count numbers. */
    private void importNumbers(int count, String... lines) throws Exception {
        open(new Intent(home, ImportByTextActivity.class));
        ((EditText) front.findViewById(R.id.edit_text_import)).setText(String.join("\n", lines));
        front.findViewById(R.id.btn_import).performClick();
        // The import screen's work is done; the list is checked on home, so front points back at
        // home.
        front = home;
        // count is the list's total after the import, not the number added: importing two lines,
        // one a duplicate, into a list of four waits for "(5)条".
        waitFor("the imported list", () -> text(list, R.id.tv_task_name).equals("(" + count + ")条"));
    }

    private View row(int i) {
        RecyclerView rv = list.findViewById(R.id.rv_phone_item);
        // Idles the looper first so pending binds and layouts have run; findViewByPosition returns
        // null for a position that is not laid out.
        shadowOf(Looper.getMainLooper()).idle();
        return rv.getLayoutManager().findViewByPosition(i);
    }

    private String number(int i) {
        // The shown number may carry spaces, which are dropped so it compares with plain digits.
        return text(row(i), R.id.tv_phone).replace(" ", "");
    }

    /** Closes the row and swipes it open, which dials its number. */
    private void swipe(int i) {
        ((SwipeLayout) row(i)).close(false, true);
        // The row is closed first, so the drag always starts from a closed row even when an
        // earlier swipe left it open.
        drag(i);
    }

    /** One finger drags row i from its right edge leftwards, far past the point where it stands open. */
    private void drag(int i) {
        View r = row(i);
        int[] at = new int[2];
        r.getLocationInWindow(at);
        // The finger starts 5 pixels inside the right edge at half height, in window coordinates,
        // since the events go to home's dispatchTouchEvent.
        float x = at[0] + r.getWidth() - 5, y = at[1] + r.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves of a 25th of the width each, 10 ms apart, carry the finger 80% of the row's
        // width to the left; the up follows at 210 ms.
        for (int k = 1; k <= 20; k++) {
            x -= r.getWidth() / 25f;
            home.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        home.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The number of the ACTION_CALL the app started, "" when it started none. */
    private String dialed() {
        // getNextStartedActivity removes the intent it returns, so a second call gives "" unless
        // another call was started; two reads in a row check for a single dial.
        Intent i = shadowOf(home).getNextStartedActivity();
        if (i == null) {
            return "";
        }
        assertEquals(Intent.ACTION_CALL, i.getAction());
        // For tel:12345 the scheme-specific part is 12345, the number including any prefix the app
        // added.
        return i.getData().getSchemeSpecificPart();
    }

    /** The display draws the screen every 16 ms for the given time, which moves sliding views (Robolectric draws none). */
    private void frames(int millis) {
        View decor = home.getWindow().getDecorView();
        // The canvas is sized to the decor view and only serves as a target for draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // One 16 ms idle and one draw per step, so 2000 ms gives 125 frames.
        for (int t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The call screen covers the app, the phone goes off hook on number, the device logs the call,
     * it hangs up, and the call screen closes.
     */
    private void talk(String number, int seconds) {
        // home is paused and stopped, as when the call screen covers the app.
        controller(home).pause().stop();
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // The call's date is cut to whole seconds: 12345 ms becomes 12000.
        long date = System.currentTimeMillis() / 1000 * 1000;
        // getListener answers the listener the app registered with the telephony manager, which
        // receives the off-hook state with the number.
        shadowOf(tm).getListener().onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, number);
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.DATE, date);
        v.put(CallLog.Calls.DURATION, seconds);
        v.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        // The log row is written before the idle state is sent, so it is already there when the
        // hang-up is reported.
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
        shadowOf(tm).getListener().onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, number);
        // restart, start and resume bring home back as the call screen closes, and the idle then
        // runs what the hang-up set off.
        controller(home).restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes row i, checks it dials number, and talks. */
    private void call(int i, String number) {
        swipe(i);
        assertEquals(number, dialed());
        // Each call made through this helper talks for 30 seconds.
        talk(number, 30);
    }

    /** The end-of-call dialog, once it shows (other dialogs may have come and gone since). */
    private static Dialog flags() {
        waitFor("the end-of-call dialog", () -> shownFlags() != null);
        return shownFlags();
    }

    private static Dialog shownFlags() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest shown dialog back, skipping closed ones, so an earlier closed
        // end-of-call dialog is never returned; null when none is showing.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof CallFlagDialog && shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Taps a view of the end-of-call dialog. */
    private static void flag(int id) {
        flags().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The title of the dialog shown last, "" when it has none or is closed. */
    private static String title() {
        Dialog d = ShadowDialog.getLatestDialog();
        // No dialog shown, a closed dialog and a dialog without a name view all give "".
        View t = d == null || !d.isShowing() ? null : d.findViewById(R.id.tv_bottom_dialog_name);
        return t == null ? "" : ((android.widget.TextView) t).getText().toString();
    }

    /** Taps the dialog's view and waits for the upload it starts to fail. */
    private static void failing(int id) {
        // The toast count before the tap ensures the awaited toast is a new one, not an earlier
        // toast with the same text.
        int toasts = ShadowToast.shownToastCount();
        flag(id);
        waitFor("the failed upload", () -> ShadowToast.shownToastCount() > toasts
                && "网络连接异常，请检查网络是否开启".equals(toast()));
    }

    /** Taps row i of the popup the view opens. */
    private void menu(int anchor, int i) {
        list.findViewById(anchor).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is read from the latest popup window, and row i must already be laid out for
        // findViewHolderForAdapterPosition to return it.
        RecyclerView rv = shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rv_problem_sets);
        rv.findViewHolderForAdapterPosition(i).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String enc(String s) throws Exception {
        // UTF-8 encoding lets names such as 王经理 go into a query string.
        return URLEncoder.encode(s, "UTF-8");
    }

    /** An API call with the token (a look at the backend, or another client's work). */
    private JSONObject api(String path) {
        try {
            // Uses the token stored for the running app; the path carries its own query string,
            // and the third argument is "".
            return api((String) SPUtil.getData(app, "token", ""), path, "");
        } catch (Exception e) {
            // Checked exceptions become an AssertionError, so this can run inside waitFor
            // conditions.
            throw new AssertionError(e);
        }
    }

    /** Dials of the number in the last 3 days, as the backend counts them. */
    private int dials(String number) {
        // The number itself is the key under data.details, and num holds its count.
        return api("task/getCalledNum?phone=" + number).getJSONObject("data").getJSONObject("details")
                .getJSONObject(number).getIntValue("num");
    }

    /** Call rows kept locally, waiting for their upload. */
    private int pending() {
        // Counts the logged-in user's rows in the local CallLogDao, the calls recorded but not yet
        // uploaded.
        return new CallLogDao(app).queryAllByUserId(SPUtil.getUserInfo(app).getId()).size();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void importedNumbersShowTheirMarksAndRefresh() throws Exception {
        // A second account supplies the dialed-elsewhere count: its upload of 13912340001 counts
        // on the backend without being this user's call.
        String other = account("13800000602");
        start("13800000601", null);
        // Of the four numbers, the first is dialed once by the other account, the second collected
        // and the third blacklisted by this user, and the fourth has no mark, matching the rows in
        // order.
        api("collect/add?name=" + enc("王经理") + "&phone=13912340002&grade=3&remark=");
        api("task/addBlack?phone=13912340003");
        api(other, "task/upload?phone=13912340001&session=s1", "");
        importNumbers(4, "13912340001", "13912340002", "13912340003", "13912340004");
        assertEquals("3天内全网拨打1次", text(row(0), R.id.tv_call_num));
        assertEquals("该号码已被您收藏", text(row(1), R.id.tv_call_num));
        assertEquals("该号码已被您拉黑", text(row(2), R.id.tv_call_num));
        assertEquals("", text(row(3), R.id.tv_call_num));
        // The imported numbers are also kept for this user in the local PhoneDao.
        assertEquals(4, new PhoneDao(app).queryAllByUserId(SPUtil.getUserInfo(app).getId()).size());

        // 13912340004 is already listed, so only 13912340005 is added: 4 + 1 gives 5, and the
        // toast reports one import and one duplicate removed.
        importNumbers(5, "13912340004", "13912340005");
        assertEquals("导入1条号码！\n 已自动清除1条重复号码！", toast());

        // The other account dials the fourth number after its row was drawn, so only the refresh
        // can show the new count.
        api(other, "task/upload?phone=13912340004&session=s2", "");
        ((SmartRefreshLayout) list.findViewById(R.id.swipe_refresh_layout)).autoRefresh();
        // Two seconds of idle let the auto refresh run before its toast is awaited.
        idleFor(2);
        waitFor("the refresh", () -> "刷新成功".equals(toast()));
        assertEquals("3天内全网拨打1次", text(row(3), R.id.tv_call_num));

        grant(); // the row was bound again and again, the finger goes on past the open point: one call
        drag(3);
        assertEquals("13912340004", dialed());
        assertEquals("", dialed());
        frames(2000); // the row has closed by itself: it dials again
        drag(3);
        assertEquals("13912340004", dialed());
        assertEquals("", dialed());
    }

    @Test
    public void settingsMenuOptimizesAndClearsTheList() throws Exception {
        String other = account("13800000612");
        start("13800000611", null);
        api(other, "task/upload?phone=13912340011&session=s1", "");
        importNumbers(3, "13912340011", "13912340012", "13912340013");

        // Menu entry 0 only starts OptimizePhoneActivity with the list size in "size"; the test
        // opens that intent itself so its controller is kept.
        menu(R.id.iv_handle_phone, 0);
        Intent optimize = shadowOf(home).getNextStartedActivity();
        assertEquals(OptimizePhoneActivity.class.getName(), optimize.getComponent().getClassName());
        assertEquals(3, optimize.getIntExtra("size", 0));
        open(optimize);
        RecyclerView options = front.findViewById(R.id.rv_optimize_option);
        for (int i : new int[]{0, 1, 2, 4, 5}) { // all but 清除已拨号码
            options.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ll_mission).performClick();
        }
        // The optimize screen gives way to home, whose dialog reports one number removed:
        // 13912340011, the one the other account dialed.
        front.findViewById(R.id.btn_optimize_payment).performClick();
        front = home;
        assertEquals("清除已拨号码:1条", text(dialog().getWindow().getDecorView(), R.id.tv_bottom_dialog_content));
        assertEquals("(2)条", text(list, R.id.tv_task_name));
        assertEquals("13912340012", number(0));

        // Entry 2 clears the list after a confirm, both on screen and in PhoneDao.
        menu(R.id.iv_handle_phone, 2);
        dialog().findViewById(R.id.tv_bottom_dialog_confirm).performClick();
        assertEquals("已清除！", toast());
        assertEquals(View.VISIBLE, list.findViewById(R.id.task_empty).getVisibility());
        assertTrue(new PhoneDao(app).queryAllByUserId(SPUtil.getUserInfo(app).getId()).isEmpty());
    }

    @Test
    public void keypadDialsTheTypedNumber() throws Exception {
        // Permissions come first, so the keypad call is not refused.
        grant();
        start("13800000701", null);
        list.findViewById(R.id.key_board_call).performClick();
        Dialog pad = dialog();
        GridView keys = pad.findViewById(R.id.gv_key);
        for (char c : "139123400719".toCharArray()) {
            // Maps each digit to its grid position: '1' to '9' go to 0 to 8 and '0' goes to 10, so
            // position 9 is never tapped here.
            int key = c == '0' ? 10 : c - '1';
            keys.performItemClick(null, key, 0);
        }
        // Twelve digits are refused as a phone number; one delete leaves the eleven digits
        // 13912340071, which dial and close the pad.
        pad.findViewById(R.id.btn_call).performClick();
        assertEquals("请输入正确的手机号", toast());
        pad.findViewById(R.id.img_delete).performClick();
        pad.findViewById(R.id.btn_call).performClick();
        assertFalse(pad.isShowing());
        assertEquals("13912340071", dialed());

        talk("13912340071", 12);
        // A call from the keypad shows no end-of-call dialog.
        assertNull(shownFlags());
        // Two seconds later the call's record uploads by itself and counts once on the backend.
        idleFor(2);
        waitFor("the upload", () -> pending() == 0);
        assertEquals(1, dials("13912340071"));
    }

    @Test
    public void callIsUploadedOnceAndItsRowRemoved() throws Exception {
        grant();
        start("13800000801", null);
        // The second line carries a name, which the end-of-call dialog shows next to the number.
        importNumbers(2, "13912340081", "李四 13912340082");
        swipe(1);
        assertEquals("13912340082", dialed());
        // The dial alone already leaves one local record, before the call takes place.
        assertEquals(1, pending());
        talk("13912340082", 35);
        Dialog d = flags();
        assertEquals("13912340082", text(d.getWindow().getDecorView(), R.id.tv_phone_info));
        assertEquals("李四", text(d.getWindow().getDecorView(), R.id.tv_name_info));
        flag(R.id.btn_nextPhone); // the last number done, dialing goes on from the top
        assertEquals("13912340081", dialed());
        // Next dials 13912340081 and records it, so one pending row means 13912340082 was uploaded
        // while the new dial waits.
        waitFor("the upload", () -> pending() == 1);
        assertEquals(1, dials("13912340082"));
        assertEquals(0, dials("13912340081"));
        // The type=1 statistics count the one answered call and its 35 seconds from talk.
        JSONObject stats = api("task/statistics?type=1&time=").getJSONObject("data");
        assertEquals(1, stats.getIntValue("answerSum"));
        assertEquals(35, stats.getIntValue("callLongSum"));
    }

    @Test
    public void endOfCallDialogButtons() throws Exception {
        grant();
        PackageInfo wechat = new PackageInfo();
        // A package named com.tencent.mm is installed, so the WeChat button finds it.
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        start("13800000901", null);
        api("collect/add?name=" + enc("赵总") + "&phone=13912340094&grade=4&remark=");
        importNumbers(5, "13912340091", "13912340092", "13912340093", "13912340094", "13912340095");

        call(0, "13912340091"); // 置底: series calling is off, so nothing is dialed
        flag(R.id.fl_bottom);
        assertEquals("", dialed());
        assertEquals("13912340091", number(4));

        call(0, "13912340092"); // 拉黑: removed, the next one dialed
        flag(R.id.fl_black);
        assertEquals("13912340093", dialed());
        // The blacklist call runs in the background, so the backend list is polled until it holds
        // the number.
        waitFor("the blacklist", () -> api("task/listBlack").toJSONString().contains("13912340092"));

        // 13912340093 was already dialed by the blacklist step, so the call goes straight to talk.
        talk("13912340093", 0); // 收藏 of a new number: the add screen over the dialog
        flag(R.id.ll_collect);
        Intent add = shadowOf(home).getNextStartedActivity();
        assertEquals(CollectAddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("13912340093", add.getStringExtra("phone"));
        flag(R.id.btn_cancel); // 取消: removed, nothing dialed
        assertEquals("", dialed());
        assertEquals("13912340094", number(0));

        call(0, "13912340094"); // 收藏 of a collected number: collect/isCollect, the edit screen
        flag(R.id.ll_collect);
        // For a collected number the edit screen starts only after the backend answers, so its
        // start is awaited.
        waitFor("the edit screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(CollectEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("赵总", ((CollectEntity) edit.getSerializableExtra("collect")).getName());
        flag(R.id.rl_wechat); // 微信: number copied, WeChat opened
        assertEquals("13912340094", ((ClipboardManager) app.getSystemService(ClipboardManager.class))
                .getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"),
                shadowOf(home).getNextStartedActivity().getComponent());
        flag(R.id.btn_nextPhone);
        // Next removes 13912340094 and dials 13912340095.
        assertEquals("13912340095", dialed());
        waitFor("the uploads", () -> dials("13912340094") == 1);
        // Each of the first three calls was uploaded once, whichever button ended it.
        for (String n : new String[]{"13912340091", "13912340092", "13912340093"}) {
            assertEquals(1, dials(n));
        }
        // Two numbers are left: 13912340095, and 13912340091 moved to the bottom; the numbers
        // blacklisted, cancelled and followed by next are gone from the five.
        assertEquals("(2)条", text(list, R.id.tv_task_name));
    }

    @Test
    public void seriesCallingCountsDownAndDialsTheNext() throws Exception {
        grant();
        // series=1 turns on series calling, with blank=5 seconds before the next dial; card S
        // leaves the choice of SIM to the system.
        start("13800000911", "series=1&blank=5&card=S&ipCode=&ipCode2=");
        importNumbers(3, "13912340911", "13912340912", "13912340913");
        call(0, "13912340911");
        Dialog d = flags();
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_nextCall).getVisibility());
        // After 2 of the 5 seconds, the countdown shows 5 − 2 = 3.
        idleFor(2);
        assertEquals("3", text(d.getWindow().getDecorView(), R.id.time));
        // At 6 seconds the countdown has run out: the dialog has closed and the next number is
        // dialed.
        idleFor(4);
        assertFalse(d.isShowing());
        assertEquals("13912340912", dialed());
        talk("13912340912", 8); // 置底 with series calling on dials the number that followed
        flag(R.id.fl_bottom);
        assertEquals("13912340913", dialed());
        // 置底 moved 13912340912 behind 13912340913, to index 1 of the two left.
        assertEquals("13912340912", number(1));
        idleFor(6); // the countdown the tap stopped dials nothing
        assertEquals("", dialed());
        waitFor("the uploads", () -> dials("13912340912") == 1);
        assertEquals(1, dials("13912340911"));
    }

    @Test
    public void failedUploadKeepsTheRowUntilARetry() throws Exception {
        grant();
        start("13800001001", null);
        importNumbers(2, "13912341001", "13912341002");
        // From here uploads fail with the network error toast, so the cancelled call's record
        // stays pending and the backend counts nothing.
        backend("/dev/down?path=task/upload");
        call(0, "13912341001");
        failing(R.id.btn_cancel);
        assertEquals(1, pending());
        assertEquals(0, dials("13912341001"));
        backend("/dev/down");

        ActivityController<? extends Activity> first = controller(home); // the app is started again
        first.pause().stop().destroy();
        // Removing it from opened keeps leave from destroying it a second time.
        opened.remove(first);
        launch();
        home = (HomeActivity) follow();
        waitFor("the retry at start", () -> pending() == 0);
        assertEquals(1, dials("13912341001"));

        // The old list view belongs to the destroyed home, so the tab's view is fetched again.
        list = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment).findFirst().get().getView();
        backend("/dev/down?path=task/upload");
        call(0, "13912341002");
        failing(R.id.btn_cancel);
        assertEquals(1, pending());
        backend("/dev/down");
        home.findViewById(R.id.tv_refresh).performClick(); // 统计: 同步
        dialog().findViewById(R.id.tv_bottom_dialog_confirm).performClick();
        waitFor("the sync", () -> pending() == 0);
        assertEquals(1, dials("13912341002"));
    }

    @Test
    public void listIsSavedAsATask() throws Exception {
        start("13800001101", null);
        // The first line carries a name, which the saved task keeps.
        importNumbers(2, "张三 13912341101", "13912341102");
        menu(R.id.iv_handle_phone, 1);
        Dialog d = dialog();
        d.findViewById(R.id.tv_bottom_dialog_confirm).performClick();
        // An empty task name is refused with a toast, and the dialog stays open for input.
        assertEquals("任务名不能为空！", toast());
        ((EditText) d.findViewById(R.id.tv_bottom_dialog_input)).setText("早班");
        d.findViewById(R.id.tv_bottom_dialog_confirm).performClick();
        waitFor("the saved dialog", () -> "保存成功".equals(title()));
        // Saving empties the list to (0)条.
        assertEquals("(0)条", text(list, R.id.tv_task_name));
        JSONObject task = backendTask();
        assertEquals("早班", task.getString("name"));
        assertEquals(2, task.getIntValue("number"));
        // task/import returns the phones as number:name pairs joined by commas, with nothing after
        // the colon for the unnamed 13912341102.
        assertEquals("13912341101:张三,13912341102:", api("task/import?ID=" + task.getIntValue("id"))
                .getJSONObject("data").getString("phone"));

        menu(R.id.iv_handle_phone, 1); // an empty list is not saved
        ((EditText) dialog().findViewById(R.id.tv_bottom_dialog_input)).setText("晚班");
        dialog().findViewById(R.id.tv_bottom_dialog_confirm).performClick();
        assertEquals("没有待保存的号码！", toast());
    }

    @Test
    public void callWithTheSecondCardsPrefixIsUploaded() throws Exception {
        grant();
        sims(1);
        // card=2 with one SIM, in slot 1, dials through the second card with its prefix, ipCode2.
        start("13800001301", "series=0&blank=5&card=2&ipCode=&ipCode2=125832");
        importNumbers(1, "15955508012");
        // 125832 followed by 15955508012 gives 12583215955508012.
        call(0, "12583215955508012");
        flag(R.id.btn_cancel);
        // The upload counts under the plain number, without the prefix.
        waitFor("the upload", () -> pending() == 0);
        assertEquals(1, dials("15955508012"));
    }

    private JSONObject backendTask() throws Exception {
        // The first entry of the backend's task list, expected to be the task just saved.
        return api("task/List").getJSONObject("data").getJSONArray("taskList").getJSONObject(0);
    }

    @Test
    public void simSlotAndIpPrefixFollowTheSettings() throws Exception {
        // card=T, with ipCode 125830 for slot 0 and ipCode2 17951 for slot 1.
        start("13800001201", "series=0&blank=5&card=T&ipCode=125830&ipCode2=17951");
        importNumbers(1, "13912341201");
        String n = "13912341201";
        swipe(0); // no permission: no call
        assertEquals("因您拒绝此权限，无法进行拨打电话", toast());
        assertEquals("", dialed());
        grant();
        // sims() leaves no active SIM.
        sims();
        swipe(0);
        assertEquals("未检测到手机卡，请检查您的手机卡", toast());
        sims(1); // one SIM: the prefix of its slot
        swipe(0);
        assertEquals("17951" + n, dialed());
        sims(0);
        swipe(0);
        assertEquals("125830" + n, dialed());

        sims(0, 1); // two SIMs, "T": the slots take turns, each with its account and prefix
        TelecomManager telecom = app.getSystemService(TelecomManager.class);
        PhoneAccountHandle[] slot = new PhoneAccountHandle[2];
        for (int i = 0; i < 2; i++) {
            // One enabled call-provider account per slot, so each slot's call can carry its own
            // handle.
            slot[i] = new PhoneAccountHandle(new ComponentName("com.android.phone", "Telephony"), "sim" + i);
            telecom.registerPhoneAccount(PhoneAccount.builder(slot[i], "SIM" + (i + 1))
                    .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).setIsEnabled(true).build());
        }
        // The turns start at slot 0 here, so runs 0, 1 and 2 use slots 0, 1 and 0 (i % 2), with
        // prefixes 125830, 17951 and 125830.
        String[] expected = {"125830" + n, "17951" + n, "125830" + n};
        for (int i = 0; i < 3; i++) {
            swipe(0);
            Intent call = shadowOf(home).getNextStartedActivity();
            assertEquals(expected[i], call.getData().getSchemeSpecificPart());
            assertEquals(slot[i % 2], call.getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
        }

        // "S": the system's choice, the number as it is
        JSONObject config = JSONObject.parseObject((String) SPUtil.getData(app, "userConfig", ""));
        // The card setting is changed in the stored userConfig, and pausing and resuming home
        // makes the next swipe follow it.
        SPUtil.saveData(app, "userConfig", config.fluentPut("card", "S").toJSONString());
        controller(home).pause().resume();
        swipe(0);
        Intent call = shadowOf(home).getNextStartedActivity();
        // S dials the plain number and names no account.
        assertEquals(n, call.getData().getSchemeSpecificPart());
        assertNull(call.getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));

        // "1": slot 1 and its prefix; the device logs the prefixed number, the upload sends the plain one
        SPUtil.saveData(app, "userConfig", config.fluentPut("card", "1").toJSONString());
        controller(home).pause().resume();
        swipe(0);
        assertEquals("125830" + n, dialed());
        talk("125830" + n, 40);
        flag(R.id.btn_cancel);
        waitFor("the upload", () -> dials(n) == 1);
        // The 40 seconds are the only talk time this account uploads, so the statistics total
        // equals them.
        assertEquals(40, api("task/statistics?type=1&time=").getJSONObject("data").getIntValue("callLongSum"));
    }
}
