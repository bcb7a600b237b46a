package ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import update.UpdateAppUtils;

/**
 * Stand-in for the update screen of UpdateAppUtils 2.3 (teprinciple): the title and content of the
 * last UpdateAppUtils.update(), an update button and, unless the update is forced, a cancel button
 * (a forced update also ignores Back). Views carry the tags "update_title", "update_content",
 * "update_confirm" and "update_cancel". Update asks the app's listener first; if it does not take
 * the click, the APK link is handed to the system (ACTION_VIEW), as no download runs here.
 */
public class UpdateAppActivity extends Activity {

    private boolean force;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpdateAppUtils utils = UpdateAppUtils.getInstance();
        force = utils.getUpdateConfig() != null && utils.getUpdateConfig().getForce();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView title = text("update_title", utils.getUpdateTitle(), 18);
        TextView content = text("update_content", utils.getUpdateContent(), 14);
        Button confirm = new Button(this);
        confirm.setTag("update_confirm");
        confirm.setText("立即更新");
        confirm.setOnClickListener(v -> {
            if (!utils.clickUpdateButton()) {
                download(utils.getApkUrl());
            }
            if (!force) {
                finish();
            }
        });
        Button cancel = new Button(this);
        cancel.setTag("update_cancel");
        cancel.setText("暂不更新");
        cancel.setVisibility(force ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(v -> finish());
        root.addView(title);
        root.addView(content);
        root.addView(confirm);
        root.addView(cancel);
        setContentView(root);
        setFinishOnTouchOutside(!force);
    }

    private TextView text(String tag, CharSequence value, int sp) {
        TextView view = new TextView(this);
        view.setTag(tag);
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return view;
    }

    private void download(String apkUrl) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
        } catch (ActivityNotFoundException e) {
            Log.w("UpdateAppActivity", "nothing can open " + apkUrl);
        }
    }

    @Override
    public void onBackPressed() {
        if (!force) {
            super.onBackPressed();
        }
    }
}
