package com.wellarel.dxmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.RuntimeEnvironment;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.wellarel.dxmore.constant.Constants;
import com.wellarel.dxmore.dao.DatabaseHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app in Robolectric against the stand-in backend (stubs/server), which it starts once
 * per test JVM and resets before each test.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
    private static final String BACKEND = "https://api.example:8412";
    private static Process server;

    /** The activity in front, as followed by {@link #follow()}. */
    protected Activity front;

    @Before
    public void resetBackend() throws Exception {
        startBackend();
        backend("/dev/reset");
    }

    /**
     * The screens of a test are never destroyed, and EventBus, the database helper and the list of
     * open screens live as long as the process: start the next test without them.
     */
    @After
    public void releaseProcessState() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Field db = DatabaseHelper.class.getDeclaredField("instance");
        db.setAccessible(true);
        if (db.get(null) != null) {
            ((DatabaseHelper) db.get(null)).close();
            db.set(null, null);
        }
        Constants.activityHashSet.clear();
        Constants.CALL_FLAG = "ext";
        Constants.CALL_STATE = "standby";
        Constants.CARD = 0;
    }

    static synchronized void startBackend() throws Exception {
        if (listening()) {
            return;
        }
        new File("target/stub-server").mkdirs();
        server = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
                "stubserver.StubServer", "target/stub-server")
                .redirectErrorStream(true)
                .redirectOutput(new File("target/stub-server/server.log"))
                .start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
        long end = System.currentTimeMillis() + 20000;
        while (!listening()) {
            if (System.currentTimeMillis() > end || !server.isAlive()) {
                fail("stand-in backend did not start, see target/stub-server/server.log");
            }
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        try (Socket ignored = new Socket("127.0.0.1", 8412)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A GET to the stand-in backend (its /dev hooks or its API), answering the body. */
    protected static String backend(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BACKEND + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    /** A call to the API (/dxm/PATH, form params) as the user with that token, as the app makes it. */
    protected static com.alibaba.fastjson.JSONObject api(String token, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BACKEND + "/dxm/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("token", token);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return com.alibaba.fastjson.JSONObject.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Opens an account for the phone as its first SMS login does, answering its token. */
    protected static String account(String phone) throws Exception {
        backend("/dxm/login/sendMsg?checkType=2&phone=" + phone);
        String code = backend("/dev/sms?checkType=2&phone=" + phone).trim();
        return api("", "login/login", "type=y&token=&phone=" + phone + "&code=" + code).getJSONObject("data").getString("token");
    }

    /** Starts the app with the account's token saved, as after an earlier login: ends on HomeActivity. */
    protected Activity loggedIn(String phone) throws Exception {
        com.wellarel.dxmore.util.SPUtil.saveData(RuntimeEnvironment.getApplication(), "agree", "Y");
        com.wellarel.dxmore.util.SPUtil.saveData(RuntimeEnvironment.getApplication(), "token", account(phone));
        launch();
        return follow();
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the app as the launcher does: the MAIN/LAUNCHER activity of this package. */
    protected Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        assertTrue("no launcher activity", !found.isEmpty());
        main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        return open(main);
    }

    /** Creates, starts and resumes the activity the intent names; it is then in front. */
    @SuppressWarnings("unchecked")
    protected Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        front = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return front;
    }

    /** Waits until the activity in front starts another, then opens that one. */
    protected Activity follow() throws Exception {
        Activity from = front;
        waitFor("a screen after " + from.getClass().getSimpleName(),
                () -> shadowOf(from).peekNextStartedActivity() != null);
        return open(shadowOf(from).getNextStartedActivity());
    }

    /** The dialog shown last, once it is showing; a loading dialog before it is passed over. */
    protected static Dialog dialog() {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !loading(ShadowDialog.getLatestDialog()));
        return ShadowDialog.getLatestDialog();
    }

    private static boolean loading(Dialog d) {
        ArrayList<View> found = new ArrayList<>();
        d.getWindow().getDecorView().findViewsWithText(found, "加载中...", View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** The pull-to-refresh gesture's end: the layout reports a refresh to its listener. */
    protected static void swipeToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * The list is pulled and its request fails (the path answers HTTP 500): no row is left behind
     * that scrolling could still bind.
     */
    protected static void failedPullLeavesNoRows(SmartRefreshLayout pull, RecyclerView rows, String path) throws Exception {
        backend("/dev/down?path=" + path);
        ShadowToast.reset();
        pull.autoRefresh();
        waitFor("the failed refresh", () -> "网络连接异常，请检查网络是否开启".equals(ShadowToast.getTextOfLatestToast()));
        rows.scrollBy(0, 5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    /** No loading dialog ("加载中...") is left showing once the requests under way have ended. */
    protected static void assertNotLoading() {
        waitFor("no loading dialog left showing", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && loading(d));
        });
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
