/*
 * Shows one saved customer record. It loads the record and its call and note history from
 * "collect/detail", fills the header views and a list of history rows, and offers SMS, call,
 * copy-and-open-WX and add-note actions. The record id comes from the "id" intent extra. onResume
 * fetches whenever nothing is loaded yet, and pull-to-refresh and a 102 result from the edit
 * screen reload it. callLogs is the same list object the adapter displays, so every change to it
 * is followed by a notify call. Notes are added on an "AddResource" event and deleted from a row's
 * delete button, and both change the list in place only after the server answers with code 0.
 */
package com.wellarel.dxmore.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.wellarel.dxmore.R;
import com.wellarel.dxmore.dialog.BottomCenterDialog;
import com.wellarel.dxmore.entity.BaseNetBean;
import com.wellarel.dxmore.entity.CollectCallLogEntity;
import com.wellarel.dxmore.entity.CollectEntity;
import com.wellarel.dxmore.entity.EventEntity;
import com.wellarel.dxmore.entity.PhoneEntity;
import com.wellarel.dxmore.entity.UserInfoBean;
import com.wellarel.dxmore.util.SPUtil;
import com.wellarel.dxmore.util.ToastUtil;
import com.wellarel.dxmore.view.StarRatingView;
import com.wellarel.dxmore.wxapi.WXHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.time.DateUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollectDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Last record loaded from the server; null until the first successful load. onResume checks it
     * to decide whether to fetch, and rightClick hands it to the edit screen.
     */
    private CollectEntity collect;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.collect_grade)
    StarRatingView rbStar;//星级
    @BindView(R.id.tv_collect_remark)
    TextView tvRemark;//备注
    @BindView(R.id.tv_collect_time)
    TextView tvCollectTime;//收藏时间
    @BindView(R.id.tv_send_sms)
    TextView btnSendSMS;
    @BindView(R.id.tv_call)
    TextView btnCall;
    @BindView(R.id.tv_add_wx)
    TextView btnAddWX;

    @BindView(R.id.rv_collect_call_log_item)
    RecyclerView recyclerView;
    @BindView(R.id.tv_app_bar_right)
    TextView rightBar;
    @BindView(R.id.tv_app_bar_title)
    TextView title;
    @BindView(R.id.btn_add_resource)
    Button addResource;
    @BindView(R.id.ll_call_log_empty)
    LinearLayout LLCallEmpty;

    @BindView(R.id.sr_collect_detail)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Copied from collect in onSuccess and shown by setView; phone and name also feed the SMS,
     * call and clipboard actions, so they stay null until a load succeeds.
     */
    private String phone, name, remark;
    /**
     * Record id read from the "id" intent extra, 0 when the extra is absent; it is sent with every
     * detail and add-note request.
     */
    private int id;
    private float star;
    /**
     * History rows shown by the adapter, which holds this same list object, so it is cleared and
     * refilled rather than replaced.
     */
    List<CollectCallLogEntity> callLogs;
    CollectCallLogAdapter adapter;
    private UserInfoBean userInfo;

    @Override
    protected int initLayout() {
        return R.layout.activity_collect_detail;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        // EventBus throws when an already registered subscriber registers again, hence the check;
        // onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        btnSendSMS.setOnClickListener(this);
        btnCall.setOnClickListener(this);
        btnAddWX.setOnClickListener(this);
        addResource.setOnClickListener(this);
        // The lambda reads the id field when the pull happens, so it uses whatever id initData
        // stored.
        swipeRefreshLayout.setOnRefreshListener(()->initCollectDetail(id));
    }

    @Override
    protected void initData() {
        userInfo= SPUtil.getUserInfo(mContext);
        rightBar.setText("编辑");
        title.setText("客户详情");
        // A missing extra yields 0, which is still sent to the server as the record id.
        id = getIntent().getIntExtra("id",0);
        callLogs = new ArrayList<>();
        adapter = new CollectCallLogAdapter(R.layout.item_collect_call_log, callLogs);
        // Tapping a row only logs its position and resource id.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            Log.i("TAG", "点击通话记录: " + position+",id"+callLogs.get(position).getResourceId());
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

    }


    @Override
    public void onClick(View v) {
        // Handles the four buttons given this listener in initView; the back and edit areas go
        // through leftClick and rightClick instead.
        switch (v.getId()){
            case R.id.tv_send_sms:
                // Asks for SEND_SMS through Acp; once it is granted, this opens the system SMS
                // composer addressed to phone with an empty body instead of sending directly, and
                // a denial only shows a toast.
                AcpListener permissionListener = new AcpListener() {
                    @Override
                    public void onGranted() {
                        Uri smsToUri = Uri.parse("smsto:"+ phone);
                        Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
                        intent.putExtra("sms_body", "");
                        mContext.startActivity(intent);
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        ToastUtil.showToast(mContext,"因您拒绝此权限，无法发短信");
                    }
                };
                Acp.getInstance(mContext).request(new AcpOptions.Builder()
                                .setPermissions(Manifest.permission.SEND_SMS)
                                .build()
                        ,permissionListener
                );
                break;
            case R.id.tv_call:
                // Nothing is dialed here: a "callPhone" event carries a PhoneEntity built from
                // phone, name and the user id, marked as checked and linked to this record, plus
                // the type "fromCollectDetail". userInfo must already have been loaded by initData
                // or onResume because its id is read here.
                JSONObject postInfo = new JSONObject();
                PhoneEntity phoneEntity = new PhoneEntity(phone,name,0,userInfo.getId());
                phoneEntity.setCheck(true);
                phoneEntity.setCollect(id);
                postInfo.put("phone",phoneEntity);
                postInfo.put("type","fromCollectDetail");
                EventBus.getDefault().post(new EventEntity(0,"callPhone",postInfo));
                break;
            case R.id.tv_add_wx:
                // If the WX app is installed, the phone number is copied to the clipboard under
                // the label "Label" and that app's launcher activity is started in a new task so
                // the number can be pasted there; otherwise a toast asks the user to install it.
                IWXAPI iwxapi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
                boolean isWxAppInstalled = WXHelper.isWxAppInstalled(mContext,iwxapi);
                if (isWxAppInstalled){
                    ToastUtil.showToast(mContext,"该号码已复制到剪贴板~");
                    ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("Label", phone);
                    cm.setPrimaryClip(clipData);
                    Intent i = new Intent();
                    ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    i.setAction(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setComponent(cn);
                    startActivity(i);
                }else {
                    ToastUtil.showToast(mContext,"未发现微信，请安装后再试");
                }
                break;
            // Only opens the add-note dialog; new notes are handled when an "AddResource" event
            // reaches onEventMainThread.
            case R.id.btn_add_resource:
                BottomCenterDialog dialog = new BottomCenterDialog(mContext);
                dialog.showAddResource();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Requests "collect/detail" for the given id. On success it stops the spinner, then treats
     * code 301 as no record (toast only, views unchanged) and code 500 as a reason to close the
     * screen with the server message. Any other code copies the record's fields, rebuilds callLogs
     * from "detailList" and runs setView through runOnUiThread so the views change on the main
     * thread.
     */
    private void initCollectDetail(int id) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        requestGet("collect/detail", params,true, new DxmCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseNetBean baseNetBean) {
                // Both onSuccess and onError stop the spinner, so a pull-to-refresh stops spinning
                // on any reply.
                if (swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (baseNetBean.getCode() == 301) {//无收藏
                    ToastUtil.showToastSync(mContext, "无客户数据");
                    return;
                }
                if (baseNetBean.getCode() == 500) {
                    finish();
                    ToastUtil.showToastSync(mContext, baseNetBean.getMsg());
                    return;
                }
                JSONObject data = baseNetBean.getData();
                collect = data.getObject("collect", CollectEntity.class);
                phone = collect.getPhone();
                name = collect.getName();
                star = collect.getGrade();
                remark = collect.getRemark();
                JSONArray detailList = data.getJSONArray("detailList");
                // Refilled in place because the adapter holds this list; each element is turned
                // back into JSON text and parsed as a CollectCallLogEntity.
                callLogs.clear();
                for (int i=0;i<detailList.size();i++){
                    CollectCallLogEntity callLog =JSONObject.parseObject(detailList.getJSONObject(i).toJSONString(),CollectCallLogEntity.class);
                    callLogs.add(callLog);
                }
                runOnUiThread(() -> setView());
            }

            @Override
            public void onError() {
                if (swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @OnClick(R.id.rl_app_bar_back)
    public void leftClick() {
        finish();
    }

    /**
     * Reloads the user info each time, but fetches details only while collect is null or the
     * history is empty, so a record with no history is fetched again on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        userInfo=SPUtil.getUserInfo(mContext);
        if (collect==null ||(callLogs==null ||callLogs.isEmpty())){
            initCollectDetail(id);
        }
    }

    /**
     * Needs collect to be loaded. It fills the header views, shows the list or the empty
     * placeholder depending on whether callLogs has entries, and redraws the whole list.
     */
    private void setView() {
        tvName.setText(name);
        tvPhone.setText(phone);
        tvRemark.setText(remark);
        rbStar.setStarRating(star);
        tvCollectTime.setText(String.format("收藏于%s",collect.getCreateTime()));
        if (callLogs==null){
            callLogs=new ArrayList<>();
        }
        if (callLogs.isEmpty()){
            recyclerView.setVisibility(View.GONE);
            LLCallEmpty.setVisibility(View.VISIBLE);
        }else {
            recyclerView.setVisibility(View.VISIBLE);
            LLCallEmpty.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Binds one history row; a single Calendar is reused for all rows and set to each row's time
     * before reading fields.
     */
    public class CollectCallLogAdapter extends BaseQuickAdapter<CollectCallLogEntity, BaseViewHolder> {
        Calendar calendar;

        public CollectCallLogAdapter(int layoutResId, List<CollectCallLogEntity> data) {
            super(layoutResId, data);
            calendar = Calendar.getInstance();
        }

        @Override
        protected void convert(BaseViewHolder helper, final CollectCallLogEntity entity) {
            TextView tvDay = helper.getView(R.id.tv_day);
            TextView tvTime = helper.getView(R.id.tv_time);
            TextView tvDelete = helper.getView(R.id.delete_resource);
            TextView tvContent = helper.getView(R.id.tv_remark);
            ImageView typeImg = helper.getView(R.id.resource_type);

            // If the time text fails to parse, the current time is kept, so that row shows the
            // date and time of binding.
            Date callTime =new Date();
            try {
                callTime =DateUtils.parseDate(entity.getTime(),"yyyy-MM-dd HH:mm:ss");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            int callTimeLong =entity.getCallLong();

            calendar.setTime(callTime);
            // Calendar.MONTH starts at 0, hence the +1; both parts are padded to two digits, so
            // month index 2 and day 7 give "03/07", and hour 9 with minute 5 gives "09:05".
            String day = String.format("%s/%s",String.format(Locale.CHINA,"%02d",calendar.get(Calendar.MONTH)+1),
                    String.format(Locale.CHINA,"%02d",calendar.get(Calendar.DAY_OF_MONTH)));
            String time = String.format("%s:%s",String.format(Locale.CHINA,"%02d",calendar.get(Calendar.HOUR_OF_DAY)),
                    String.format(Locale.CHINA,"%02d",calendar.get(Calendar.MINUTE)));
            tvDay.setText(day);
            tvTime.setText(time);
            // A positive length in seconds becomes "通话" plus minutes and seconds, so 125 gives
            // "通话2分5秒"; zero or less gives "未接听" alone. Only call rows use this text.
            String timeLong = (callTimeLong>0?"通话":"未接听")+(callTimeLong>0?callTimeLong / 60 + "分" + callTimeLong % 60 + "秒":"");
            // Type 1 rows are notes with their content, the text icon and a delete button. Every
            // other type is a call row with the phone icon and duration, and the delete button is
            // hidden explicitly because row views are recycled.
            if (entity.getType()==1){
                tvContent.setText(entity.getContent());
                typeImg.setImageResource(R.mipmap.icon_text);
                tvDelete.setVisibility(View.VISIBLE);
                // Deleting asks for confirmation first; the confirm button closes the dialog and
                // sends "collect/deleteResource" with this row's resource id.
                tvDelete.setOnClickListener(view -> {
                    BottomCenterDialog dialog = new BottomCenterDialog(mContext);
                    dialog.showCenterDialog("操作提醒", "确定删除该备注吗？", "取消", "确定").setOnClickListener(v -> {
                        dialog.bottomDialog.dismiss();
                        int id = entity.getResourceId();
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("resourceId",id);
                        requestGet("collect/deleteResource", params, true, new DxmCallBack() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(BaseNetBean baseNetBean) {
                                if (baseNetBean.getCode()==0){
                                    // The row is removed locally only when the server returns code
                                    // 0; the server message is shown either way.
                                    // The index is taken when the answer comes, so a row removed or
                                    // a list reloaded meanwhile does not shift it.
                                    int ind = callLogs.indexOf(entity);
                                    if (ind >= 0) {
                                        callLogs.remove(entity);
                                        adapter.notifyItemRemoved(ind);
                                    }
                                }
                                ToastUtil.showToastSync(mContext,baseNetBean.getMsg());
                            }

                            @Override
                            public void onError() {

                            }

                            @Override
                            public void onFinish() {

                            }
                        });}
                    );
                });
            }else {
                typeImg.setImageResource(R.drawable.icon_phone);
                tvDelete.setVisibility(View.GONE);
                tvContent.setText(timeLong);
            }
        }
    }

    /**
     * Opens the edit screen with collect passed as a Serializable extra under request code 8412,
     * whose results onActivityResult handles.
     */
    @OnClick(R.id.tv_app_bar_right)
    public void rightClick() {
        Bundle collectBundle = new Bundle();
        collectBundle.putSerializable("collect", collect);
        Intent editIntent = new Intent(mContext,CollectEditActivity.class);
        editIntent.putExtras(collectBundle);
        startActivityForResult(editIntent,8412);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread and acts only on "AddResource". The "resourceDetail" text is posted
     * to "collect/addResource" with this record id. On code 0 the returned resource is inserted at
     * the top, the list is shown if the placeholder was up and it scrolls to that row; the server
     * message is shown either way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventEntity event) {
        if (event==null){
            return;
        }
        if (event.getMsg().equals("AddResource")){
            JSONObject data = event.getData();
            String content = data.getString("resourceDetail");
            HashMap<String,Object> params = new HashMap<>();
            params.put("content",content);
            params.put("collectId",id);
            requestGet("collect/addResource", params, true, new DxmCallBack() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(BaseNetBean baseNetBean) {
                    if (baseNetBean.getCode()==0){
                        JSONObject optionData = baseNetBean.getData();
                        CollectCallLogEntity callLog = optionData.getObject("resource", CollectCallLogEntity.class);
                        if (recyclerView.getVisibility()==View.GONE){
                            runOnUiThread(() -> {
                                recyclerView.setVisibility(View.VISIBLE);
                                LLCallEmpty.setVisibility(View.GONE);
                            });
                        }
                        callLogs.add(0,callLog);
                        adapter.notifyItemInserted(0);
                        recyclerView.smoothScrollToPosition(0);
                    }
                    ToastUtil.showToastSync(mContext,baseNetBean.getMsg());
                }

                @Override
                public void onError() {

                }

                @Override
                public void onFinish() {

                }
            });

        }
    }

    /**
     * For request 8412, result 102 means the record was edited, so it is reloaded; result 101 is
     * passed on to this screen's caller and this screen closes as well.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==8412&&resultCode==102){//信息有编辑就刷新界面
            initCollectDetail(id);
        }
        if (requestCode==8412&&resultCode==101){//回到客户列表界面
            setResult(101);
            finish();
        }
    }
}
