/*
 * Shows the user's call statistics: summary counters for all time and for today, a two-line chart
 * of daily calls and answers, and an expandable list of calls grouped by day. onStart draws once
 * from the JSON cached by SPUtil under "statistic", or asks for a full load when no cache exists.
 * The sync button and pull-to-refresh first re-post locally stored call logs over EventBus, then
 * call requestStatisticData, waiting 2 seconds if any logs were pending. requestStatisticData
 * stores the answer in statistic_json, map_statistic and list_statistic, saves it to the cache,
 * and runs drawView on the UI thread. drawView fills the counters, the chart and logList, which
 * the adapter reads.
 */
package com.wellarel.dxmore.fragment;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.READ_CALL_LOG;
import static android.Manifest.permission.READ_PHONE_STATE;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.wellarel.dxmore.R;
import com.wellarel.dxmore.dao.CallLogDao;
import com.wellarel.dxmore.dialog.BottomCenterDialog;
import com.wellarel.dxmore.entity.BaseNetBean;
import com.wellarel.dxmore.entity.CallLogEntity;
import com.wellarel.dxmore.entity.EventEntity;
import com.wellarel.dxmore.entity.StatisticCallLogEntity;
import com.wellarel.dxmore.entity.UserInfoBean;
import com.wellarel.dxmore.formatter.MyAxisValueFormatter;
import com.wellarel.dxmore.formatter.XAxisValueFormatter;
import com.wellarel.dxmore.util.AppUtil;
import com.wellarel.dxmore.util.DateUtils;
import com.wellarel.dxmore.util.FormatUtil;
import com.wellarel.dxmore.util.SPUtil;
import com.wellarel.dxmore.util.ToastUtil;
import com.wellarel.dxmore.util.WeChatShareUtils;
import com.wellarel.dxmore.view.SuperExpandableListView;
import com.wellarel.dxmore.view.UpAndDownMonthTextView;
import com.wellarel.dxmore.view.UpAndDownTextView;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * 统计
 */

public class StatisticFragment extends BaseFragment implements OnChartValueSelectedListener {


    /**
     * Day groups shown by the expandable list. The adapter keeps this same list reference, so
     * initCallLogList must clear and refill it in place rather than assign a new list.
     */
    private final List<StatisticCallLogEntity> logList = new ArrayList<>();


    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.line_chart)
    LineChart lineChart;
    private ClassesExpandableListViewAdapter adapter;
    @BindView(R.id.tree_view_simple)
    SuperExpandableListView listview;
    @BindView(R.id.rg_select)
    RadioGroup rg_select;

    @BindView(R.id.rb_statistic_list)
    RadioButton rb_list;

    @BindView(R.id.rb_statistic_map)
    RadioButton rb_map;

    @BindView(R.id.tv_send_leader)
    TextView TvSendLeader;
    @BindView(R.id.tv_refresh)
    TextView TvRefresh;

    /**
     * 通话数
     */
    @BindView(R.id.call_sum)
    TextView callSum;
    /**
     * 接通数
     */
    @BindView(R.id.answer_sum)
    TextView answerSum;

    /**
     * 通话时长
     */
    @BindView(R.id.call_long_sum)
    TextView callLongSum;

    /**
     * 今日拨打量
     */
    @BindView(R.id.call_day)
    TextView callDay;
    /**
     * 今日接通量
     */
    @BindView(R.id.answer_day)
    TextView answerDay;
    /**
     * 今日通话时长
     */
    @BindView(R.id.call_long_day)
    TextView callLongDay;
    /**
     * 通话图表
     */
    @BindView(R.id.call_log_chart)
    LinearLayout ll_chart;

    @BindView(R.id.call_log_list)
    LinearLayout ll_list;

    /**
     * 空 数据
     */
    @BindView(R.id.ll_call_empty)
    LinearLayout LLCallEmpty;
    @BindView(R.id.ll_map_empty)
    LinearLayout LLMapEmpty;

    /**
     * Minimum gap in seconds between two pull-to-refresh requests, measured from refreshDate.
     */
    private final int betweenSecond = 10;//s
    /**
     * Minimum gap in seconds between two syncs, measured from syncDate; a tap 45 seconds after the
     * last sync is refused with a wait of 60 - 45 = 15 seconds.
     */
    private final int betweenSecondSync = 60;//s
    @BindView(R.id.sr_statistic_refresh)
    SmartRefreshLayout swipeRefreshLayout;
    private Date refreshDate;//刷新时间（防止频繁请求）
    private Date syncDate;//同步时间（防止频繁请求）
    private UserInfoBean userInfoBean;
    /**
     * 统计数据
     */
    private JSONObject statistic_json;
    /**
     * 1 makes the next answer replace list_statistic; 0 merges the answer's new calls in front of
     * the held list. onStart and syncData set 1, refreshData sets 0.
     */
    private int requestType = 0;
    /**
     * Sent as the "time" parameter. It stays empty until refreshData sets it to the newest held
     * call's createTime, or to 30 days back when no calls are held.
     */
    private String requestTime = "";
    /**
     * 图表 统计数据
     */
    private JSONArray map_statistic;
    /**
     * 通话列表 统计 数据
     */
    private JSONArray list_statistic;
    private final String TAG = "StatisticFragment";
    /**
     * Set at the end of drawView; onStart checks it so the cached JSON is parsed and drawn only on
     * the first start that finds a cache.
     */
    private Boolean hasDraw = false;

    public StatisticFragment() {
        // Required empty public constructor
    }


    public static StatisticFragment newInstance() {
        return new StatisticFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e(TAG, "onCreate" + DateUtils.getTime());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView" + DateUtils.getTime());
        // The view is not attached here because the fragment manager attaches it to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_statistic, container, false);

        // Must run before any @BindView field is touched; every listener set below uses bound
        // views.
        ButterKnife.bind(this, view);
        // syncData runs only when no sync has happened yet or at least betweenSecondSync seconds
        // have passed; otherwise a toast gives the seconds still left.
        TvRefresh.setOnClickListener(view1 -> {
            if (syncDate != null) {
                int spaceSecond;// 时间差 秒
                // The result is compared with second-based limits, so it is treated as a whole
                // number of seconds.
                spaceSecond = DateUtils.differentMillissByMillisecond(syncDate, new Date());
                if (spaceSecond < betweenSecondSync) {
                    ToastUtil.showToast(mContext, "操作频繁，请" + (betweenSecondSync - spaceSecond) + "秒后再试！");
                } else {
                    syncData();

                }
            } else {
                syncData();

            }
        });
        // Builds a plain-text summary of today's figures and sends it to a WeChat chat. It needs a
        // WeChat that supports sharing and statistic_json already loaded by a request or the
        // cache.
        TvSendLeader.setOnClickListener(v -> {
            // The share helper is kept in a static field, so every later use reads this instance.
            WeChatShareUtils.weChatShareUtils = WeChatShareUtils.getInstance(mContext);
            if (!WeChatShareUtils.weChatShareUtils.isSupportWX()) {
                ToastUtil.showToast(mContext, "手机上微信版本不支持分享功能");
                return;
            } else if (statistic_json == null) {
                ToastUtil.showToast(mContext, "暂无统计数据，请稍后再试~");
            } else {
                StringBuilder builder = new StringBuilder();
                // userInfoBean is loaded in onStart, which always runs before the user can tap
                // this button.
                builder.append("今日统计:").append(DateUtils.getDate()).append("\n").append("账号:").append(userInfoBean.getName()).append("\n\n");
                int callDay = statistic_json.getIntValue("callDay");
                int answerDay = statistic_json.getIntValue("answerDay");
                int callLongDay = statistic_json.getIntValue("callLongDay");
                // Answer rate as a whole percent, e.g. 3 answered out of 8 called gives 37.5,
                // rounded to 38. A zero call count yields 0 instead of dividing by zero.
                int callRate = callDay == 0 ? 0 : (int) Math.round((double) answerDay / callDay * 100f);
                // Average talk time per answered call, e.g. 250 seconds over 3 answers gives 83.3,
                // rounded to 83, then formatted by FormatUtil.
                int callLongRate = answerDay == 0 ? 0 : (int) Math.round((double) callLongDay / answerDay);
                builder.append("拨打量：").append(callDay).append("\n");
                builder.append("接通量：").append(answerDay).append("\n");
                builder.append("接通率：").append(callRate).append("%").append("\n");
                builder.append("总通话时长：").append(FormatUtil.formatTimeToString(callLongDay)).append("\n");
                builder.append("平均通话时长：").append(FormatUtil.formatTimeToString(callLongRate)).append("\n");
                builder.append("\n");
                builder.append("来自电销多多").append("\n");
                WeChatShareUtils.weChatShareUtils.shareText(builder.toString(), SendMessageToWX.Req.WXSceneSession);
            }
        });

        swipeRefreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        swipeRefreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        // The same throttle as sync but with betweenSecond. finishRefresh is called at once in
        // every branch, so the spinner closes without waiting for the network answer.
        swipeRefreshLayout.setOnRefreshListener(refreshLayout -> {
            if (refreshDate != null) {
                int spaceSecond; // 时间差 秒

                spaceSecond = DateUtils.differentMillissByMillisecond(refreshDate, new Date());

                if (spaceSecond < betweenSecond) {
                    ToastUtil.showToast(mContext, "操作频繁，请" + (betweenSecond - spaceSecond) + "秒后再试！");
                } else {
                    refreshData();
                }
            } else {
                refreshData();
            }
            refreshLayout.finishRefresh();
        });
        // Paging is not used; a load-more gesture is closed immediately.
        swipeRefreshLayout.setOnLoadMoreListener(RefreshLayout::finishLoadMore);
        adapter = new ClassesExpandableListViewAdapter(logList, mContext);
        // Keeps the list as an accordion: expanding one day collapses every other group, so at
        // most one day is open.
        listview.setOnGroupExpandListener(groupPosition -> {
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                if (groupPosition != i) {
                    listview.collapseGroup(i);
                }
            }
        });
        listview.setAdapter(adapter);
        // Switches between the chart panel and the call list panel; only one of the two is visible
        // at a time.
        rg_select.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_statistic_map) {

                ll_list.setVisibility(View.GONE);
                ll_chart.setVisibility(View.VISIBLE);
            } else {
                ll_chart.setVisibility(View.GONE);
                ll_list.setVisibility(View.VISIBLE);
            }
        });
        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "onStart" + DateUtils.getTime());
        // Reloaded on every start; uploadCallLogRetry reads the user id and the share text reads
        // the name.
        userInfoBean = SPUtil.getUserInfo(mContext);
        // The JSON last saved by requestStatisticData, or an empty string when nothing has been
        // saved yet.
        String cachedStatistic = (String) SPUtil.getData(mContext, "statistic", "");
        // With no cache, both timestamps are set to now so the refresh and sync throttles start
        // counting from this first full load.
        if (cachedStatistic==null||cachedStatistic.isEmpty()) {//无本地数据 请求一次
            refreshDate = new Date();
            syncDate = new Date();
            requestType = 1;
            requestStatisticData();
        } else {
            // After the first draw, later starts keep what is on screen; new data comes only from
            // refresh or sync.
            if (!hasDraw) {
                statistic_json = JSONObject.parseObject(cachedStatistic);
                map_statistic = statistic_json.getJSONArray("map_statistics");
                list_statistic = statistic_json.getJSONArray("callList");
                drawView();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume" + DateUtils.getTime());
    }

    /**
     * Sends a GET to "task/statistics" with the current type and time. On code 0 it updates the
     * three JSON fields, saves the whole object to the cache, then redraws and shows the server
     * message on the UI thread. Any other code shows a failure toast. The start, finish and error
     * callbacks do nothing.
     */
    private void requestStatisticData() {
        Map<String, Object> params = new HashMap<>();
        // The answer is taken as this request's type, though a sync or pull may change the field.
        final int type = requestType;
        params.put("type", type);
        params.put("time", requestTime);
        requestGet("task/statistics", params, new DxmoreCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(BaseNetBean bean) {
                if (bean.getCode() == 0) {
                    statistic_json = bean.getData();
                    map_statistic = statistic_json.getJSONArray("map_statistics");
                    // A full load, or the first answer of any kind, takes the server's call list
                    // as it is.
                    if (type == 1 || list_statistic == null) {
                        list_statistic = statistic_json.getJSONArray("callList");
                    } else {
                        // Calls held already (an answer crossing another one) are not added twice.
                        JSONArray calls = statistic_json.getJSONArray("callList");
                        // removeAll compares JSON objects by equality. Prepending keeps the
                        // freshest calls at the front, where refreshData reads element 0's
                        // createTime for the next request.
                        calls.removeAll(list_statistic);
                        list_statistic.addAll(0, calls);
                        // The merged list is written back so that the cached JSON carries every
                        // held call, not only the latest batch.
                        statistic_json.put("callList", list_statistic.toJSONString());
                    }
                    // The cache is written before drawing, so a later fresh instance of this
                    // fragment can draw without a request.
                    SPUtil.saveData(mContext, "statistic", statistic_json.toJSONString());
                    // Views are touched only inside runOnUiThread. requireNonNull throws if the
                    // fragment is no longer attached to an activity when the answer arrives.
                    Objects.requireNonNull(getActivity()).runOnUiThread(() -> {
                        drawView();
                        ToastUtil.showToastSync(mContext, bean.getMsg());
                    });

                } else {
                    ToastUtil.showToastSync(mContext, "统计失败，联系客服");

                }
            }
        });
    }


    /**
     * 同步数据
     */
    private void syncData() {
        // The work runs only when the user confirms the dialog; cancelling leaves syncDate
        // unchanged, so it does not start the throttle.
        BottomCenterDialog bottomCenterDialog = new BottomCenterDialog(mContext);
        bottomCenterDialog.showCenterDialog("温馨提示", "同步数据预计耗时较长", "取消", "确定").setOnClickListener(v -> {
            bottomCenterDialog.bottomDialog.dismiss();
            // The sync throttle starts at confirmation, not when the answer arrives.
            syncDate = new Date();
            requestType = 1;
            boolean hasPendingLogs;
            // uploadCallLogRetry returns true when there is nothing to re-upload. When logs are
            // pending, their upload events have just been posted, and the statistics request is
            // delayed 2000 ms to give those uploads time to reach the server.
            hasPendingLogs = !uploadCallLogRetry();
            if (hasPendingLogs) {
                // Handler() binds to the looper of the current thread, which is the main thread
                // inside this click listener.
                new Handler().postDelayed(() -> {
                    try {
                        // Still a full load, though a pull meanwhile set the type to 0.
                        requestType = 1;
                        requestStatisticData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 2000);
            } else {
                requestStatisticData();

            }
        });
    }

    /**
     * Incremental load: only calls newer than the held list are asked for, and
     * requestStatisticData merges them in front.
     */
    private void refreshData() {
        refreshDate = new Date();
        requestType = 0;
        if (list_statistic == null || list_statistic.isEmpty()) {
            // With no calls held, asks for everything from 30 days before now, in the "yyyy-MM-dd
            // HH:mm:ss" form.
            requestTime = DateFormatUtils.format(DateUtils.addDays(refreshDate, -30), "yyyy-MM-dd HH:mm:ss");
        } else {
            // Element 0 is the newest held call, so the server is asked for calls after it.
            requestTime = list_statistic.getJSONObject(0).getString("createTime");
        }
        boolean hasPendingLogs;
        hasPendingLogs = !uploadCallLogRetry();
        if (hasPendingLogs) {
            // Same 2-second wait as in syncData when upload events were just posted.
            new Handler().postDelayed(() -> {
                try {
                    requestStatisticData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 2000);
        } else {
            requestStatisticData();

        }
    }

    /**
     * Needs statistic_json to be non-null. It fills the six counters, then builds the chart and
     * the list, and marks the fragment as drawn.
     */
    private void drawView() {
        showLoading();
        callSum.setText(statistic_json.getString("callSum"));
        answerSum.setText(statistic_json.getString("answerSum"));
        int callLongSum = statistic_json.getIntValue("callLongSum");
        // A zero total shows a fixed text instead of FormatUtil's output.
        if (callLongSum == 0) {
            this.callLongSum.setText("0秒");
        } else {
            this.callLongSum.setText(FormatUtil.formatTimeToString(callLongSum));
        }

        callDay.setText(statistic_json.getString("callDay"));
        answerDay.setText(statistic_json.getString("answerDay"));
        int callLongDay = statistic_json.getIntValue("callLongDay");
        if (callLongDay == 0) {
            this.callLongDay.setText("0秒");
        } else {
            this.callLongDay.setText(FormatUtil.formatTimeToString(callLongDay));
        }
        // The server may omit either array; empty defaults let initLineChart and initCallLogList
        // call isEmpty without a null check.
        if(map_statistic==null)
        {
            map_statistic=new JSONArray();
        }
        if(list_statistic==null)
        {
            list_statistic=new JSONArray();
        }
        initLineChart();
        initCallLogList();
        hasDraw = true;
        dismissLoading();
    }

    /**
     * 获取通话列表数据
     */
    private void initCallLogList() {
        if (list_statistic.isEmpty()) {//空数据
            scrollView.setVisibility(View.GONE);
            LLCallEmpty.setVisibility(View.VISIBLE);
        } else {

            scrollView.setVisibility(View.VISIBLE);
            LLCallEmpty.setVisibility(View.GONE);
            // The groups are rebuilt from scratch on every draw.
            logList.clear();

            Calendar calendar = Calendar.getInstance();
            // Both start at 0, which no real month (1–12 after the +1) or day matches, so the
            // first call always opens a group.
            int lastMonth = 0;
            int lastDay = 0;
            for (int i = 0; i < list_statistic.size(); i++) {
                JSONObject jsonObject = list_statistic.getJSONObject(i);
                calendar.setTime(jsonObject.getDate("createTime"));
                StatisticCallLogEntity.StatisticsDetails callDetails = new StatisticCallLogEntity.StatisticsDetails();
                callDetails.setPhone(jsonObject.getString("phone"));
                callDetails.setName(jsonObject.getString("name"));
                callDetails.setLastCallTime(jsonObject.getString("createTime"));
                callDetails.setCallLong(jsonObject.getIntValue("long"));
                callDetails.setConnect(jsonObject.getIntValue("connect"));
                // Only the neighbouring group is checked, and the year is ignored. For example,
                // calls on 3 Mar, 3 Mar and 2 Mar give groups with 2 and 1 calls, while 3 Mar, 2
                // Mar, 3 Mar give three groups.
                if (calendar.get(Calendar.MONTH) + 1 == lastMonth && calendar.get(Calendar.DATE) == lastDay) {
                    int lastGroupIndex = logList.size() - 1;
                    StatisticCallLogEntity listCallLogsBean = logList.get(lastGroupIndex);
                    listCallLogsBean.setCall(listCallLogsBean.getCall() + 1);
                    // A connect value of 1 is what counts a call as answered.
                    if (callDetails.getConnect() == 1) {
                        listCallLogsBean.setAnswer(listCallLogsBean.getAnswer() + 1);
                    }
                    listCallLogsBean.getCallList().add(callDetails);
                } else {
                    lastMonth = calendar.get(Calendar.MONTH) + 1;
                    lastDay = calendar.get(Calendar.DATE);
                    List<StatisticCallLogEntity.StatisticsDetails> callDetailsList = new ArrayList<>();
                    // Opens a new day group with this call as its only entry, counted once as a
                    // call and once as an answer if it connected.
                    StatisticCallLogEntity listCallLogsBean = new StatisticCallLogEntity(lastMonth, lastDay, 1, callDetails.getConnect() == 1 ? 1 : 0, callDetailsList);
                    callDetailsList.add(callDetails);
                    logList.add(listCallLogsBean);
                }
            }
            // The adapter reads logList directly, so a notify is enough to show the rebuilt
            // groups.
            adapter.notifyDataSetChanged();
        }


    }

    /**
     * 获取图表数据 折线图
     */
    private void initLineChart() {
        if (map_statistic.isEmpty()) {//空数据
            lineChart.setVisibility(View.GONE);
            LLMapEmpty.setVisibility(View.VISIBLE);
        } else {
            int firstCall = 0;
            int firstAnswer = 0;
            // Stops at the first day with any activity. After the loop, both values can be zero
            // only if every entry was zero.
            for (int i = 0; i < map_statistic.size(); i++) {
                JSONObject jsonObject = map_statistic.getJSONObject(i);
                firstCall = jsonObject.getIntValue("call");
                firstAnswer = jsonObject.getIntValue("answer");
                if (firstCall > 0 || firstAnswer > 0) {//至少一天有数据
                    break;
                }
            }

            if (firstCall == 0 && firstAnswer == 0) {
                lineChart.setVisibility(View.GONE);
                LLMapEmpty.setVisibility(View.VISIBLE);

            } else {
                lineChart.setVisibility(View.VISIBLE);
                LLMapEmpty.setVisibility(View.GONE);
                lineChart.setDrawGridBackground(false);
                lineChart.setDragEnabled(true);
                lineChart.setOnChartValueSelectedListener(this);

                // no description text
                Description description = lineChart.getDescription();
                description.setEnabled(false);

                lineChart.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorF7));

                // At most 10 x-values are shown at once; the rest are reached by dragging.
                lineChart.setVisibleXRange(1, 10);
                // 禁掉缩放功能
                lineChart.setScaleEnabled(false);
                // Starts zoomed in threefold on x; with scaling disabled, the user can only drag.
                lineChart.setScaleMinima(3f, 1f);

                XAxis xAxis = lineChart.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setGranularity(1f);
                // Y 轴最大值至少为 10，最小值不高于 0
                int maxCall = 10;
                int minAnswer = 0;
                xAxis.setLabelCount(10);
                XAxisValueFormatter xAxisValueFormatter = new XAxisValueFormatter();
                List<Entry> dataListCall;
                List<Entry> dataListAnswer;
                List<String> arrayList = new ArrayList<>();
                dataListCall = new ArrayList<>();
                dataListAnswer = new ArrayList<>();

                // Walks the array from its end, so the last element gets x = 0. For three entries
                // A, B, C, C is drawn at 0, B at 1 and A at 2, and the labels follow the same
                // order.
                for (int i = map_statistic.size() - 1, j = 0; j < map_statistic.size(); j++, i--) {
                    JSONObject jsonObject = map_statistic.getJSONObject(i);
                    arrayList.add(jsonObject.getString("time"));
                    int call = jsonObject.getIntValue("call");
                    int answer = jsonObject.getIntValue("answer");
                    if (call > maxCall) {
                        maxCall = call;
                    }
                    if (answer < minAnswer) {
                        minAnswer = answer;
                    }
                    dataListCall.add(new Entry(j, call));
                    dataListAnswer.add(new Entry(j, answer));
                }
                // The formatter looks up each x label by index in this array, which lines up with
                // the x values set above.
                xAxisValueFormatter.setxStrs(arrayList.toArray(new String[0]));
                xAxis.setValueFormatter(xAxisValueFormatter);
                xAxis.setDrawGridLines(false);

                YAxis leftAxis = lineChart.getAxisLeft();
                // Forces exactly 5 evenly spaced labels between the axis minimum and maximum.
                leftAxis.setLabelCount(5, true);
                leftAxis.setValueFormatter(new MyAxisValueFormatter());
                leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
                leftAxis.setSpaceTop(15f);
                // The minimum is 0 unless an answer count is negative.
                leftAxis.setAxisMinimum(minAnswer);

                // One above the highest call count, e.g. a peak of 23 gives a top of 24; with no
                // day above 10, the top is 11.
                leftAxis.setAxisMaximum(maxCall + 1);
                leftAxis.setDrawGridLines(false);

                YAxis rightAxis = lineChart.getAxisRight();
                rightAxis.setEnabled(false);
                Legend legend = lineChart.getLegend();
                legend.setEnabled(false);//关闭图例

                //设置数据
                LineDataSet set1 = new LineDataSet(dataListCall, "拨打量");
                LineDataSet set2 = new LineDataSet(dataListAnswer, "接通量");
                set1.setAxisDependency(YAxis.AxisDependency.LEFT);
                set1.setColor(Color.BLUE);
                set1.setDrawCircles(false);
                set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

                set2.setAxisDependency(YAxis.AxisDependency.LEFT);
                set2.setColor(Color.RED);
                set2.setDrawCircles(false);
                set2.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

                List<ILineDataSet> dataSets = new ArrayList<>();
                dataSets.add(set1); // add the datasets
                dataSets.add(set2); // add the datasets
                // create a data object with the datasets
                LineData data = new LineData(dataSets);
                // Point labels are printed as whole numbers, e.g. 7.0 becomes "7".
                data.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        DecimalFormat decimalFormat = new DecimalFormat("##0");// 格式化设置
                        return "" + decimalFormat.format(value);
                    }
                });
                //更新图表
                data.notifyDataChanged();
                lineChart.notifyDataSetChanged();
                lineChart.setData(data);
                lineChart.invalidate();//更新
                lineChart.animateY(1000);//设置动画
            }
        }


    }

    /**
     * Formats milliseconds as mm:ss, or h:mm:ss from one hour up. For example, 65,000 gives
     * "01:05" and 3,725,000 gives "1:02:05". Zero, negative and values of 24 hours or more give
     * "00:00".
     */
    public static String stringForTime(long timeMs) {
        if (timeMs <= 0 || timeMs >= 24 * 60 * 60 * 1000) {
            return "00:00";
        }
        long totalSeconds = timeMs / 1000;
        int seconds = (int) (totalSeconds % 60);
        int minutes = (int) ((totalSeconds / 60) % 60);
        int hours = (int) (totalSeconds / 3600);
        StringBuilder stringBuilder = new StringBuilder();
        Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * 检测本地未上传的通话记录并重新上传
     *
     * @return true 无待上传的通话记录
     */
    private boolean uploadCallLogRetry() {
        // Call logs stored on the device for the current user; each one found is posted as an
        // "uploadCall" event on the default EventBus for its subscribers to handle.
        List<CallLogEntity> callLogEntities = new CallLogDao(mContext).queryAllByUserId(userInfoBean.getId());

        if (callLogEntities.isEmpty()) {//无数据
            return true;
        } else {// 重新上传
            // Only phone state and call log access are checked, while the request below also asks
            // for CALL_PHONE.
            String[] requiredPermissions = new String[]{READ_PHONE_STATE, READ_CALL_LOG};
            boolean hasPermission = AppUtil.checkPermission(mContext, requiredPermissions);
            if (!hasPermission) {
                // The explanation dialog stays open while the system permission request runs; both
                // the grant and the deny callbacks dismiss it.
                Dialog permissionDialog = new BottomCenterDialog(mContext)
                        .onPermissionDialog("当前有通话记录未上传，申请以下权限\n\n" +
                                "获取通话记录权限，用于统计拨打的数据\n\n" +
                                "获取通话状态和移动网络信息权限，用于读取通话状态进行上传数据");
                Acp.getInstance(mContext).request(new AcpOptions.Builder().setPermissions(
                        READ_PHONE_STATE,
                        CALL_PHONE,
                        READ_CALL_LOG
                ).build(), new AcpListener() {
                    @Override
                    public void onGranted() {
                        if (permissionDialog != null) {
                            permissionDialog.dismiss();
                        }
                        // The events are posted only once permission is granted, so a denial
                        // leaves the logs on the device.
                        for (CallLogEntity callLogEntity : callLogEntities) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("callLog", callLogEntity);
                            EventEntity entity = new EventEntity(0, "uploadCall", jsonObject);
                            EventBus.getDefault().post(entity);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        if (permissionDialog != null) {
                            permissionDialog.dismiss();
                        }
                        ToastUtil.showToast(mContext, "因您拒绝此权限，无法进行拨打电话");
                    }
                });
            } else {
                for (CallLogEntity callLogEntity : callLogEntities) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("callLog", callLogEntity);
                    EventEntity entity = new EventEntity(0, "uploadCall", jsonObject);
                    EventBus.getDefault().post(entity);
                }

            }
            // Returns false whenever logs exist, even if the permission request is still open or
            // ends in denial, so callers still wait 2 seconds before requesting.
            return false;

        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.e(TAG, "onAttach" + DateUtils.getTime());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(TAG, "onDetach" + DateUtils.getTime());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e(TAG, "onViewCreated" + DateUtils.getTime());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(TAG, "onActivityCreated" + DateUtils.getTime());
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause" + DateUtils.getTime());
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "onStop" + DateUtils.getTime());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(TAG, "onDestroyView" + DateUtils.getTime());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy" + DateUtils.getTime());
    }


    /**
     * Required by the chart listener interface; selecting a point triggers nothing here.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Groups are day buckets and children are the calls of that day. It holds the fragment's
     * logList by reference and reads it on every bind, so it needs a notify after each rebuild.
     */
    public static class ClassesExpandableListViewAdapter extends BaseExpandableListAdapter {
        private final List<StatisticCallLogEntity> groupList;
        private final Context mContext;

        public ClassesExpandableListViewAdapter(List<StatisticCallLogEntity> listStatisticsBeans, Context mContext) {
            groupList = listStatisticsBeans;
            this.mContext = mContext;
        }

        @Override
        public int getGroupCount() {

            return groupList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            return groupList.get(groupPosition).getCallList().size();

        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupList.get(groupPosition).getCallList().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions and hasStableIds is false, so the list does not rely on them
            // to keep state across data changes.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Recycled rows are reused, but a new holder is built on every bind, so findViewById
            // runs each time.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_statistic_group, null);
            }
            GroupHolder holder = new GroupHolder(convertView);
            StatisticCallLogEntity bean = groupList.get(groupPosition);
            holder.tvRelateGroupDate.getTvUp().setText(String.valueOf(bean.getDay()));
            // Locale.CHINA fixes the digits used in the month label.
            holder.tvRelateGroupDate.getTvDown().setText(String.format(Locale.CHINA, "%d月", bean.getMonth()));
            holder.tvRelateGroupCall.getTvUp().setText(String.valueOf(bean.getCall()));
            holder.tvRelateGroupAnswer.getTvUp().setText(String.valueOf(bean.getAnswer()));
            // The arrow reflects the expanded state that the accordion listener in onCreateView
            // enforces.
            if (isExpanded) {
                holder.imgIcon.setImageResource(R.mipmap.icon_arrow_up);
            } else {
                holder.imgIcon.setImageResource(R.mipmap.icon_arrow_down);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_statistic_child, null);
            }
            ChildHolder holder = new ChildHolder(convertView);
            StatisticCallLogEntity.StatisticsDetails bean = groupList.get(groupPosition).getCallList().get(childPosition);
            holder.tvRelateChildPhone.setText(bean.getPhone());
            // The stored length is in seconds; stringForTime expects milliseconds, e.g. 95 seconds
            // becomes 95,000 and shows "01:35".
            int callLong = bean.getCallLong() * 1000;
            holder.tvRelateChildLong.setText(stringForTime(callLong));
            holder.tvRelateChildTime.setText(bean.getLastCallTime());
            holder.tvRelateChildName.setText(bean.getName());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable for the list to report clicks on a call row.
            return true;
        }

        /**
         * Looks up the four text views of a call row: phone, length, time and name.
         */
        static class ChildHolder {
            private final TextView tvRelateChildPhone;
            private final TextView tvRelateChildLong;
            private final TextView tvRelateChildTime;
            private final TextView tvRelateChildName;

            public ChildHolder(View itemView) {
                tvRelateChildPhone = itemView.findViewById(R.id.tv_relate_child_phone);
                tvRelateChildLong = itemView.findViewById(R.id.tv_relate_child_long);
                tvRelateChildTime = itemView.findViewById(R.id.tv_relate_child_time);
                tvRelateChildName = itemView.findViewById(R.id.tv_relate_child_name);
            }
        }

        /**
         * Looks up the date, call count, answer count and arrow views of a day group row.
         */
        static class GroupHolder {
            private final UpAndDownMonthTextView tvRelateGroupDate;
            private final UpAndDownTextView tvRelateGroupCall;
            private final UpAndDownTextView tvRelateGroupAnswer;
            private final ImageView imgIcon;

            public GroupHolder(View itemView) {


                tvRelateGroupDate = itemView.findViewById(R.id.tv_relate_group_date);
                tvRelateGroupCall = itemView.findViewById(R.id.tv_relate_group_call);
                tvRelateGroupAnswer = itemView.findViewById(R.id.tv_relate_group_answer);
                imgIcon = itemView.findViewById(R.id.img_icon);
            }

        }
    }

}
