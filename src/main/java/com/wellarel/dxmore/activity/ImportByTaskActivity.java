/*
 * Shows the saved tasks in a list and lets the user pick one, then either delete it on the server
 * or import its phone numbers. initView binds the views, registers on EventBus and wires the
 * adapter. initData then fetches the list through getTaskList. The row click handler stores the
 * choice in id and position, and onClick reads them; id 0 means nothing is picked. Import turns
 * the server's phone string into an ordered map, posts it as a task_import event and closes the
 * screen, while drawView switches between the list and an empty placeholder.
 */
package com.wellarel.dxmore.activity;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.wellarel.dxmore.R;
import com.wellarel.dxmore.adapter.TaskItemAdapter;
import com.wellarel.dxmore.entity.BaseNetBean;
import com.wellarel.dxmore.entity.EventEntity;
import com.wellarel.dxmore.entity.TaskEntity;
import com.wellarel.dxmore.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 通过任务导入号码
 */
public class ImportByTaskActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.rv_refresh_all)
    RecyclerView recyclerView;
    @BindView(R.id.tv_empty_data)
    TextView tvEmptyData;
    @BindView(R.id.ll_empty)
    LinearLayout llEmptyData;
    @BindView(R.id.ll_task_import)
    LinearLayout llTaskImport;
    @BindView(R.id.btn_task_import)
    Button btn_task_import;
    @BindView(R.id.btn_task_delete)
    Button btn_task_delete;
    @BindView(R.id.tv_app_bar_title)
    TextView title;
    private List<TaskEntity> dataBeans;
    private TaskItemAdapter adapter;
    /**
     * Server id of the selected task. 0 means no selection, and both buttons refuse to send a
     * request while it is 0.
     */
    public int id = 0;
    /**
     * Index of the selected row in dataBeans. A successful delete uses it to remove that row and
     * animate its removal.
     */
    public int position = 0;

    @Override
    protected int initLayout() {
        return R.layout.activity_task_import;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        title.setText("任务导入");
        EventBus.getDefault().register(this);
        dataBeans = new ArrayList<>();
        adapter = new TaskItemAdapter(mContext, dataBeans);
        // Single choice: the tapped row becomes checked and every other row unchecked, so the
        // whole range is refreshed, not just the tapped item. Example: with 3 rows and a tap on
        // index 1, the flags become false, true, false.
        adapter.setOnItemClickListener((view, position) -> {
            id = dataBeans.get(position).getId();
            this.position = position;
            for (int i = 0; i < dataBeans.size(); i++) {
                dataBeans.get(i).setCheck(i == position);
            }
            adapter.notifyItemRangeChanged(0, dataBeans.size());
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        btn_task_import.setOnClickListener(this);
        btn_task_delete.setOnClickListener(this);
        // The fetch runs after the buttons are wired. Until a row is tapped, either button only
        // shows a hint toast.
        getTaskList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_task_delete:
                // Guards the selection before any request is built, so the server is never asked
                // to delete id 0.
                if (id == 0) {
                    ToastUtil.showToast(mContext, "请点击选择要删除的任务");
                    return;
                }
                HashMap<String, Object> map = new HashMap<>();
                map.put("ID", id);
                requestDelete("task/delete", map, new DxmCallBack() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(BaseNetBean baseBean) {
                        // Code 0 means success. Only then is the local row dropped, which keeps
                        // the list in step with the server.
                        if (baseBean.getCode() == 0) {
                            dataBeans.remove(position);
                            // Nothing is selected until the user taps another row.
                            id = 0;
                            // The view updates go through runOnUiThread because the callback is
                            // not assumed to run on the main thread.
                            runOnUiThread(() -> {
                                adapter.notifyItemRemoved(position);
                                drawView();
                                ToastUtil.showToast(mContext, baseBean.getMsg());
                            });
                        } else {
                            ToastUtil.showToastSync(mContext, baseBean.getMsg());
                        }
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onError() {

                    }
                });
                break;
            case R.id.btn_task_import:
                if (id == 0) {
                    ToastUtil.showToast(mContext, "请点击选择要导入的任务");
                    return;
                }
                HashMap<String, Object> mapImport = new HashMap<>();
                mapImport.put("ID", id);
                requestGet("task/import", mapImport, true, new DxmCallBack() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(BaseNetBean baseBean) {
                        if (baseBean.getCode() != 0) {
                            ToastUtil.showToast(mContext, baseBean.getMsg());
                            return;
                        }
                        // The phone field is a comma-separated list of entries, each either number
                        // or number:label. Example: "138:Tom,139" gives {138=Tom, 139=""}. The
                        // LinkedHashMap keeps entry order, and a repeated number keeps its first
                        // position but takes the last label.
                        String phone = baseBean.getData().getString("phone");
                        String[] strings = phone.split(",");
                        LinkedHashMap<String, String> map = new LinkedHashMap<>();
                        for (String string : strings) {
                            String[] split = string.split(":");
                            map.put(split[0], (split.length > 1 ? split[1] : ""));
                        }
                        JSONObject object = new JSONObject();
                        object.put("phone", map);
                        EventEntity eventEntity = new EventEntity(0, "task_import", object);
                        // After 500 ms the map is posted on EventBus under the tag task_import and
                        // this screen closes. Only subscribers registered at that moment receive
                        // it.
                        new Handler().postDelayed(() -> {
                            try {
                                EventBus.getDefault().post(eventEntity);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }, 500);
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onError() {

                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Appends every returned task to dataBeans with none checked. On code 0 it redraws the empty
     * state and announces the inserted range. The server message is toasted whatever the code.
     */
    private void getTaskList() {
        requestGet("task/List", null, true, new DxmCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseNetBean baseBean) {
                if (baseBean.getCode() == 0) {
                    JSONArray taskList = baseBean.getData().getJSONArray("taskList");
                    for (int i = 0; i < taskList.size(); i++) {
                        JSONObject jsonObject = taskList.getJSONObject(i);
                        dataBeans.add(new TaskEntity(jsonObject.getIntValue("id"), jsonObject.getString("name"), jsonObject.getIntValue("number"), jsonObject.getString("remark"), false));
                    }
                    drawView();
                    runOnUiThread(() -> adapter.notifyItemRangeInserted(0, dataBeans.size()));
                }
                ToastUtil.showToastSync(mContext, baseBean.getMsg());
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * A null or empty list hides the list and the buttons and shows the placeholder text;
     * otherwise the reverse happens. Because this runs after loading and after each delete,
     * removing the last task switches the screen to the placeholder.
     */
    private void drawView() {
        if (dataBeans == null || dataBeans.isEmpty()) {
            tvEmptyData.setBackgroundResource(R.color.colorFF);
            tvEmptyData.setTextColor(ContextCompat.getColor(mContext, R.color.color999));
            tvEmptyData.setText("暂无保存的任务");
            llTaskImport.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            llEmptyData.setVisibility(View.VISIBLE);
        } else {
            llTaskImport.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            llEmptyData.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventEntity event) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in initView, so the bus keeps no reference to the destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The app bar back arrow is bound through ButterKnife, not through the View.OnClickListener
     * used for the two buttons.
     */
    @OnClick(R.id.rl_app_bar_back)
    public void onViewClicked() {
        finish();
    }
}
