package update;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import listener.OnBtnClickListener;
import model.UiConfig;
import model.UpdateConfig;
import ui.UpdateAppActivity;

/**
 * Stand-in for UpdateAppUtils 2.3 (teprinciple). Like the real library, update() opens the update
 * screen (ui.UpdateAppActivity) from the application context, which the library finds by itself
 * (the app never calls init). The request is also recorded (readable through the getters below).
 * Nothing is downloaded: the screen's update button hands apkUrl to the system (ACTION_VIEW).
 */
public class UpdateAppUtils {

    private static final String TAG = "UpdateAppUtils";

    private static UpdateAppUtils instance;

    private UiConfig uiConfig = new UiConfig();
    private UpdateConfig updateConfig = new UpdateConfig();
    private String apkUrl = "";
    private CharSequence updateTitle = "";
    private CharSequence updateContent = "";
    private OnBtnClickListener updateBtnClickListener;

    // 最近一次 update() 的内容
    private String lastApkUrl;
    private CharSequence lastUpdateTitle;
    private CharSequence lastUpdateContent;
    private UiConfig lastUiConfig;
    private UpdateConfig lastUpdateConfig;
    private int updateCount;

    private UpdateAppUtils() {
    }

    public static synchronized UpdateAppUtils getInstance() {
        if (instance == null) {
            instance = new UpdateAppUtils();
        }
        return instance;
    }

    public UpdateAppUtils uiConfig(UiConfig config) {
        this.uiConfig = config;
        return this;
    }

    public UpdateAppUtils updateConfig(UpdateConfig config) {
        this.updateConfig = config;
        return this;
    }

    public UpdateAppUtils apkUrl(String url) {
        this.apkUrl = url;
        return this;
    }

    public UpdateAppUtils updateTitle(CharSequence title) {
        this.updateTitle = title;
        return this;
    }

    public UpdateAppUtils updateContent(CharSequence content) {
        this.updateContent = content;
        return this;
    }

    /** Asked when the user taps the update button; the stand-in has no button to tap. */
    public UpdateAppUtils setUpdateBtnClickListener(OnBtnClickListener listener) {
        this.updateBtnClickListener = listener;
        return this;
    }

    /** Records this update request and opens the update screen. */
    public synchronized void update() {
        lastApkUrl = apkUrl;
        lastUpdateTitle = updateTitle;
        lastUpdateContent = updateContent;
        lastUiConfig = uiConfig;
        lastUpdateConfig = updateConfig;
        updateCount++;
        Log.i(TAG, "update requested: " + updateTitle + " (" + apkUrl + "), force "
                + updateConfig.getForce() + ", ui " + uiConfig.getUiType()
                + ", button listener " + (updateBtnClickListener != null));
        Context app = applicationContext();
        if (app != null) {
            app.startActivity(new Intent(app, UpdateAppActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** The application, as the real library gets it from its own ContentProvider. */
    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            Log.w(TAG, "no application context: " + e);
            return null;
        }
    }

    /** Asked by the update screen's button: true when the app handled the click itself. */
    public synchronized boolean clickUpdateButton() {
        return updateBtnClickListener != null && updateBtnClickListener.onClick();
    }

    // 以下供测试读取最近一次 update() 的请求

    public synchronized String getApkUrl() {
        return lastApkUrl;
    }

    public synchronized CharSequence getUpdateTitle() {
        return lastUpdateTitle;
    }

    public synchronized CharSequence getUpdateContent() {
        return lastUpdateContent;
    }

    public synchronized UiConfig getUiConfig() {
        return lastUiConfig;
    }

    public synchronized UpdateConfig getUpdateConfig() {
        return lastUpdateConfig;
    }

    /** How many times update() ran in this process. */
    public synchronized int getUpdateCount() {
        return updateCount;
    }
}
