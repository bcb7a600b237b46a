package com.wellarel.dxmore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.wellarel.dxmore.util.SPUtil;

import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

/** Helpers for the home tabs: their fragments, screens opened for a result, and API calls as the user. */
public abstract class TabTest extends AppTest {
    /** Screens opened by {@link #forResult()}: the one that asked and the intent it sent. */
    private final Deque<Object[]> callers = new ArrayDeque<>();

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T tab(Activity home, Class<T> type) {
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + home);
    }

    /** Opens the screen the front one started (for a result); {@link #back()} returns its result. */
    protected Activity forResult() throws Exception {
        Activity from = front;
        waitFor("a screen after " + from.getClass().getSimpleName(),
                () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).peekNextStartedActivity();
        callers.push(new Object[]{from, intent});
        return follow();
    }

    /** Waits until the front screen finishes and hands its result to the screen that opened it. */
    protected Activity back() {
        Activity child = front;
        waitFor(child.getClass().getSimpleName() + " to finish", child::isFinishing);
        Object[] caller = callers.pop();
        Activity parent = (Activity) caller[0];
        shadowOf(parent).receiveResult((Intent) caller[1], shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        front = parent;
        waitFor("the result", () -> true);
        return parent;
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static View row(RecyclerView list, int position) {
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
        }
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Touches the n-th of the five stars. */
    protected static void touchStar(View stars, int n) {
        float x = stars.getWidth() * (n - 0.5f) / 5;
        float y = stars.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        assertTrue(stars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0)));
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    protected static String token() {
        return (String) SPUtil.getData(RuntimeEnvironment.getApplication(), "token", "");
    }

    /** A call to the API as the user with that token, its params given as name, value pairs. */
    protected static JSONObject api(String token, String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=')
                    .append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8.name()));
        }
        return api(token, path, form.toString());
    }

    /** Records a finished call as the app does after hanging up (task/upload). */
    protected static void upload(String token, String phone, String name, int callLong, String time) throws Exception {
        JSONObject answer = api(token, "task/upload", "phone", phone, "name", name,
                "callLong", String.valueOf(callLong), "connect", callLong > 0 ? "1" : "0", "collect", "0",
                "session", phone + time, "time", time);
        assertTrue(answer.toJSONString(), answer.getIntValue("code") == 0);
    }
}
