/*
 * Shows one row per runtime permission or system setting the app relies on, each with a granted or
 * not-granted hint, and opens the matching system settings page when a row is tapped. initView
 * binds the rows and sets this activity as their click listener; onResume calls setPermission so
 * the hints are recomputed each time the user returns from a settings page. Runtime permissions
 * are checked through the inherited checkPermission, all-files access through
 * Environment.isExternalStorageManager and battery optimisation through PowerManager. Tapping a
 * row only opens settings; this screen requests no permission itself.
 */
package com.wellarel.dxmore.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellarel.dxmore.R;
import com.wellarel.dxmore.util.ToastUtil;
import com.wellarel.dxmore.view.PermissionItemTextView;

public class MinePermissionSetActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.tv_app_bar_title)
    TextView title;
    @BindView(R.id.call_phone)
    PermissionItemTextView callPhone;
    @BindView(R.id.read_phone_state)
    PermissionItemTextView readPhoneState;
    @BindView(R.id.read_call_log)
    PermissionItemTextView readCallLog;
    @BindView(R.id.camera)
    PermissionItemTextView camera;
    @BindView(R.id.external_storage)
    PermissionItemTextView externalStorage;
    @BindView(R.id.all_file_external_storage)
    PermissionItemTextView allFile;
    @BindView(R.id.battery_white_list)
    PermissionItemTextView batteryWhiteList;
    @BindView(R.id.send_sms)
    PermissionItemTextView sendSms;

    @OnClick(R.id.rl_app_bar_back)
    public void leftClick() {
        finish();
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_permission_set;
    }

    @Override
    protected void initView() {
        // Binding must run before the listeners are set, because the row fields are null until
        // then.
        ButterKnife.bind(this);
        title.setText("权限设置");
        callPhone.setOnClickListener(this);
        readPhoneState.setOnClickListener(this);
        readCallLog.setOnClickListener(this);
        camera.setOnClickListener(this);
        externalStorage.setOnClickListener(this);
        allFile.setOnClickListener(this);
        batteryWhiteList.setOnClickListener(this);
        sendSms.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputing here rather than in initView means a change made in system settings shows as
        // soon as the user comes back.
        setPermission();
    }

    private void setPermission(){
        // Both hint texts come from string resources, so every row shows one of exactly these two
        // values.
        String hasPermission= getResources().getString(R.string.permission_get);
        String notHasPermission = getResources().getString(R.string.permission_not);
        //存储
        if (checkPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE})) {
            externalStorage.setHintRightText(hasPermission);
        } else {
            externalStorage.setHintRightText(notHasPermission);
        }
        //打电话
        if (checkPermission(new String[]{Manifest.permission.CALL_PHONE})) {
            callPhone.setHintRightText(hasPermission);
        } else {
            callPhone.setHintRightText(notHasPermission);
        }
        //读取电话状态
        if (checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE})) {
            readPhoneState.setHintRightText(hasPermission);
        } else {
            readPhoneState.setHintRightText(notHasPermission);
        }
        //相机
        if (checkPermission(new String[]{Manifest.permission.CAMERA})) {
            camera.setHintRightText(hasPermission);
        } else {
            camera.setHintRightText(notHasPermission);
        }
        //读取通话记录
        if (checkPermission(new String[]{Manifest.permission.READ_CALL_LOG})) {
            readCallLog.setHintRightText(hasPermission);
        } else {
            readCallLog.setHintRightText(notHasPermission);
        }
        //android 11文件读取
        boolean isHasStoragePermission = true;
        //设备是否支持读取所有文件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //判断是否已授权外部存储的管理权限
            if (!Environment.isExternalStorageManager()) {
                isHasStoragePermission = false;
            }
        }
        if (isHasStoragePermission) {
            allFile.setHintRightText(hasPermission);
        } else {
            allFile.setHintRightText(notHasPermission);
        }
        // 电池白名单
        boolean isWhiteListing = false;
        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // True when this package is exempt from battery optimisation.
            isWhiteListing = powerManager.isIgnoringBatteryOptimizations(this.getPackageName());
        }
        if (isWhiteListing) {
            batteryWhiteList.setHintRightText(hasPermission);
        } else {
            batteryWhiteList.setHintRightText(notHasPermission);
        }
        //发送短信
        if (checkPermission(new String[]{Manifest.permission.SEND_SMS})) {
            sendSms.setHintRightText(hasPermission);
        } else {
            sendSms.setHintRightText(notHasPermission);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_file_external_storage:
                // 安卓11全局文件
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    // The package: URI opens the page for this app instead of the list of all
                    // apps.
                    intent.setData(Uri.parse("package:" + getApplication().getPackageName()));
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(mContext, "系统版本过低！无需设置");
                }
                break;
            case R.id.battery_white_list:
                // Asks the system directly to exempt this package from battery optimisation.
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + getApplication().getPackageName()));
                startActivity(intent);
                break;
            case R.id.call_phone:
            case R.id.read_phone_state:
            case R.id.camera:
            case R.id.read_call_log:
            case R.id.external_storage:
            case R.id.send_sms:
                // Every ordinary runtime permission row opens the app details page, where the user
                // grants permissions by hand; the intent variable declared in the battery case is
                // reused, which Java allows because all cases share one switch scope.
                intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getApplication().getPackageName()));
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
