/*
 * Keeps the signed-in user's list of numbers waiting to be dialed, shows it in a swipeable list,
 * and drives dialing through EventBus events. Opening a row posts "callPhone". Call outcomes come
 * back as events that drop the current row, post "uploadCall" and pick the next number by the
 * shared `position` field. Imports, optimisation, archiving and pull-to-refresh each change the
 * in-memory `Phones` list, the local `PhoneDao` table and the adapter together, so the three stay
 * in step. Every DAO query is scoped by `user_id`, which `onCreateView` reads from preferences
 * before anything else touches the store.
 */
package com.wellarel.dxmore.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daimajia.swipe.SwipeLayout;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.wellarel.dxmore.R;
import com.wellarel.dxmore.activity.EmptyCheckActivity;
import com.wellarel.dxmore.constant.Constants;
import com.wellarel.dxmore.dao.AreaPhoneDao;
import com.wellarel.dxmore.dao.CallLogDao;
import com.wellarel.dxmore.dao.PhoneDao;
import com.wellarel.dxmore.dialog.BottomCenterDialog;
import com.wellarel.dxmore.dialog.KeyBoardDialog;
import com.wellarel.dxmore.entity.BaseNetBean;
import com.wellarel.dxmore.entity.CallLogEntity;
import com.wellarel.dxmore.entity.EventEntity;
import com.wellarel.dxmore.entity.PhoneEntity;
import com.wellarel.dxmore.entity.UserConfigBean;
import com.wellarel.dxmore.util.AppUtil;
import com.wellarel.dxmore.util.FormatUtil;
import com.wellarel.dxmore.util.LoadingDialogUtil;
import com.wellarel.dxmore.util.PopupWindow;
import com.wellarel.dxmore.util.SPUtil;
import com.wellarel.dxmore.util.ToastUtil;
import com.wellarel.dxmore.util.ValidatorUtils;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself on the default EventBus in onCreateView and unregisters in onDestroy, so
 * `onEventMainThread` receives events for the whole life of the fragment, not just while its view
 * exists.
 */
public class HomeFragment extends BaseFragment {
    private final String TAG = "HomeFragment";

    @BindView(R.id.swipe_refresh_layout)
    SmartRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rv_phone_item)
    RecyclerView recyclerView;

    @BindView(R.id.task_empty)
    LinearLayout taskEmpty;

    @BindView(R.id.tv_task_name)
    TextView tvTaskName;
    @BindView(R.id.iv_add_phone)
    TextView ivAddPhone;
    @BindView(R.id.iv_handle_phone)
    TextView ivHandlePhone;
    @BindView(R.id.key_board_call)
    ImageView keyBoardCall;

    private PhoneDao phoneDao;
    private CallLogDao callLogDao;
    private phoneAdapter myAdapter;

    /**
     * The same list instance is handed to the adapter when it is created, and every structural
     * change below is followed by a notify call on `myAdapter`.
     */
    private List<PhoneEntity> Phones = new ArrayList<>();
    /**
     * Numbers to remove from the list once an optimisation finishes. It is created only in
     * optimizePhone, so the "phone_check_save" branch relies on an optimisation having run first.
     */
    private List<String> listDelete;
    /**
     * Per-rule removal counts keyed by the action label. showOptimizeResult prints each non-zero
     * entry as one line of the result dialog.
     */
    private Map<String, Integer> deleteDetailMap;
    /**
     * Index of the row being dialed, set when a row is swiped open. The call-outcome events remove
     * the row at this index and call the one that then sits there.
     */
    private int position = 0;
    private int user_id;
    /**
     * Reloaded in every onResume. Read only by the "toBottom" branch to decide whether the next
     * call starts automatically.
     */
    private UserConfigBean userConfig;

    /**
     * True from the start of a swipe until the row closes again, so a tap that ends a swipe does
     * not show the swipe hint.
     */
    private boolean isSlide = false;

    protected PopupWindow popupWindowTool;
    /**
     * Time of the last pull-to-refresh that was let through, in milliseconds. Pulls within 10
     * seconds of it are refused.
     */
    private long currentTime = 0;


    public HomeFragment() {
        // Required empty public constructor
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = View.inflate(getContext(), R.layout.fragment_home, null);
        ButterKnife.bind(this, view);
        phoneDao = new PhoneDao(mContext);
        callLogDao = new CallLogDao(mContext);
        // The id is stored as a string, so it is parsed here. An empty or non-numeric stored value
        // makes parseInt throw. It must be set before uploadCallLogRetry and initPhone query by
        // user.
        user_id = Integer.parseInt((String) SPUtil.getData(mContext, "userId", ""));
        // 获取上次未传的 callLog 重新传递
        uploadCallLogRetry();
        // The view can be created again while the fragment is still registered (registration lasts
        // until onDestroy), and EventBus refuses a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The adapter outlives a recreated view, so it is built once and stays bound to `Phones`.
        if (myAdapter == null)
            myAdapter = new phoneAdapter(R.layout.phone_item, Phones);

        swipeRefreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        swipeRefreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        // The header is closed at once, then requests are limited to one per 10-second window.
        // Example: the last accepted pull was at 0 ms and this pull is at 4300 ms; 4300 ≤ 10000,
        // so the toast is shown with getCountDown(10, 4) and no request is sent.
        swipeRefreshLayout.setOnRefreshListener(refreshlayout -> {
            refreshlayout.finishRefresh();
            long currentTime = ValidatorUtils.getTimeMillis();
            if (currentTime - this.currentTime <= 10000) {
                long countDown = ValidatorUtils.getCountDown(10, (currentTime - this.currentTime) / 1000);
                ToastUtil.showToast(mContext, "请求频繁，请" + countDown + "秒后再刷新");
                return;
            }
            // Only an accepted refresh restarts the window, so refused pulls do not push the wait
            // further out.
            this.currentTime = ValidatorUtils.getTimeMillis();
            refreshUserPhone();
        });
        // There is no paging; the footer is closed and nothing is loaded.
        swipeRefreshLayout.setOnLoadMoreListener(refreshlayout -> {
            refreshlayout.finishLoadMore();
        });

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(myAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 列表为空或已滚动到顶部时才允许下拉刷新
                swipeRefreshLayout.setEnabled(recyclerView.getChildCount() == 0 || recyclerView.getChildAt(0).getTop() >= 0);
            }
        });

        popupWindowTool = new PopupWindow(mContext);
        ivAddPhone.setOnClickListener(v -> popupWindowTool.showPopupWindow(v, 0, "addPhone"));
        ivHandlePhone.setOnClickListener(v -> popupWindowTool.showPopupWindow(v, Phones.size(), "set"));

        // A number typed on the keypad is not added to `Phones` or the store. It is posted as
        // "callPhone" with type "fromHand", unlike list rows, which use "fromHome". An invalid
        // entry keeps the dialog open with a toast.
        keyBoardCall.setOnClickListener(v -> {
            KeyBoardDialog dialog = new KeyBoardDialog(mContext);
            dialog.setViewListener(phone -> {
                        if (!ValidatorUtils.isMobile(phone)) {
                            ToastUtil.showToast(mContext, "请输入正确的手机号");
                            return;
                        }
                        dialog.dismiss();
                        JSONObject object = new JSONObject();
                        PhoneEntity phoneEntity = new PhoneEntity(phone, "", 0, user_id);
                        phoneEntity.setCheck(false);
                        phoneEntity.setCollect(1);
                        object.put("phone", phoneEntity);
                        object.put("type", "fromHand");
                        EventBus.getDefault().post(new EventEntity(0, "callPhone", object));
                    }
            ).show();
        });
        // Runs last, after the adapter is attached, so the insert notification reaches the list.
        initPhone();
        return view;
    }

    // 初始化列表
    private void initPhone() {
        List<PhoneEntity> list = phoneDao.queryAllByUserId(user_id);
        // A view made again for the same fragment starts from the stored list, not on top of it.
        Phones.clear();
        Phones.addAll(list);
        // For an empty store nothing is notified, and refreshPhone switches to the empty
        // placeholder.
        if (Phones != null && !Phones.isEmpty())
            myAdapter.notifyItemRangeInserted(0, Phones.size());
        refreshPhone();
    }

    /**
     * Swaps the empty placeholder and the list only when the current visibility disagrees with the
     * size, then updates the count label. Example: the last row is removed, so `taskEmpty` becomes
     * visible, the refresh layout is hidden, and the label reads "(0)条".
     */
    private void refreshPhone() {
        if (Phones == null)
            Phones = new ArrayList<>();
        if (Phones.size() == 0 && taskEmpty.getVisibility() == View.GONE) {
            taskEmpty.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        } else if (Phones.size() != 0 && taskEmpty.getVisibility() == View.VISIBLE) {
            taskEmpty.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }
        tvTaskName.setText(String.format(Locale.CHINA, "(%d)条", Phones.size()));
    }

    // 事件监听
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventEntity event) {
        // The call-outcome cases below index `Phones` by `position`. They need a non-empty list
        // and a `position` still pointing at the dialed row, otherwise get throws
        // IndexOutOfBoundsException.
        if (event == null) return;
        switch (event.getMsg()) {
            case "toBlack":  //拉黑后删除
            case "cancelCall": //取消拨号
            case "CallNext": //拨打下一个
            case "toBottom": // 置底处理
            case "TimerEnd": { // 计时器时间到 执行下一个任务
                // 获取当前的拨号记录，并上传
                JSONObject object = new JSONObject();
                // All five outcomes first upload the dialed number and drop it from the store and
                // the list. They differ only in what is dialed next.
                PhoneEntity phoneEntity = Phones.get(position);
                object.put("phone", phoneEntity);
                // Delivered only after this handler returns, so it gets a copy: object is reused below.
                EventBus.getDefault().post(new EventEntity(0, "uploadCall", (JSONObject) object.clone()));
                // 从表中删除
                phoneDao.delete(phoneEntity);
                // Removing by index shifts the following rows up, so `position` now names the next
                // number without being incremented. Example: [A,B,C] with position 1 removes B,
                // and index 1 is C.
                Phones.remove(position);
                myAdapter.notifyItemRemoved(position);
                PhoneEntity entity;
                // A cancelled call ends the sequence: nothing further is dialed.
                if (event.getMsg().equals("cancelCall")) {
                    refreshPhone();
                } else if (event.getMsg().equals("toBottom")) {
                    // 置底操作
                    phoneDao.insert(phoneEntity);
                    // The same entity goes back at the end of both the table and the list, so the
                    // number is kept but moved to the bottom.
                    Phones.add(phoneEntity);
                    myAdapter.notifyItemInserted(Phones.size() - 1);
                    refreshPhone();
                    // With one row left, the moved number is the only one, so no automatic call
                    // follows.
                    if (Phones.size() == 1) {
                        ToastUtil.showToast(mContext, "当前已是最后一个号码");
                        break;
                    }
                    if (userConfig.getSeriesCall() == Constants.SERIES_CALL_ON) {
                        // Example: [A,B,C] with position 2 removes C and appends it again, giving
                        // [A,B,C]. Since 2 ≥ size−1, it wraps to A instead of calling C again.
                        if (position >= Phones.size() - 1) {
                            position = 0;
                            entity = Phones.get(0);
                        } else {
                            entity = Phones.get(position);
                        }
                        object.put("type", "fromHome");
                        object.put("phone", entity);
                        EventBus.getDefault().post(new EventEntity(0, "callPhone", object));
                    }
                } else {
                    // "toBlack", "CallNext" and "TimerEnd" always go on to the next number; the
                    // series-call setting is checked only for "toBottom".
                    refreshPhone();
                    if (Phones.isEmpty()) {
                        ToastUtil.showToast(mContext, "已无待拨号码");
                        break;
                    }
                    // Example: [A,B] with position 1 removes B, leaving [A]. Since 1 ≥ 1, it wraps
                    // to index 0 and calls A.
                    if (position >= Phones.size()) {
                        position = 0;
                        entity = Phones.get(0);
                    } else {
                        entity = Phones.get(position);
                    }
                    object.put("type", "fromHome");
                    object.put("phone", entity);
                    EventBus.getDefault().post(new EventEntity(0, "callPhone", object));
                }
                break;
            }
            // 处理导入的手机号码
            case "task_import":
            case "import_text":
            case "image_import":
            case "district_import": {
                // All four import sources deliver the same shape: an ordered map from number to a
                // value whose string form becomes the contact name.
                LinkedHashMap<String, Object> phoneMap = event.getData().getObject("phone", LinkedHashMap.class);
                // 将phones添加到列表中
                importPhones(phoneMap);
                break;
            }

            case "optimize":
                optimizePhone(event.getData());
                break;

            case "phone_check_save":
//               选号保存列表中
                String[] split = event.getData().getString("phone").split(",");
                int count = 0;
                for (String phone : split) {
                    if (!phone.isEmpty()) {
                        count++;
                        listDelete.add(phone);
                    }
                }
                deleteDetailMap.put("清除非实号码", count);
                showOptimizeResult();
                break;

            case "taskArchive":
                // The keyboard is hidden before archiving. requireNonNull throws if the fragment
                // is no longer attached to an activity.
                FragmentActivity activity = Objects.requireNonNull(getActivity());
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                String taskName = event.getData().getString("taskName");
                taskArchive(taskName);
                break;

            case "clearPhoneList": {
                // The size is read before clear so the removal range matches the rows the adapter
                // still shows.
                int size = Phones.size();
                phoneDao.delete(Phones);
                Phones.clear();
                myAdapter.notifyItemRangeRemoved(0, size);
                refreshPhone();
                ToastUtil.showToast(mContext, "已清除！");
                break;
            }
        }
    }

    /**
     * 根据action条件处理phoneList
     *
     * @param data
     */
    private void optimizePhone(JSONObject data) {
        // Each number is counted under the first selected rule it matches, in the order collected,
        // called, blacklisted, landline, out of area. `continue` keeps it from being counted
        // twice. Example: a collected number that was also called adds to `collectCount` only. The
        // loading dialog opened here is closed on every path below.
        LoadingDialogUtil.show(getActivity(), false);
        String action = data.getString("action");
//        清理非实号码要调接口的号码
        List<String> checkPhones = new ArrayList<>();
        //       从列表中移除的号码
        listDelete = new ArrayList<>();

        deleteDetailMap = new HashMap<>();
        int cityCount = 0;
        int fixCount = 0;
        int collectCount = 0;
        int callCount = 0;
        int blackCount = 0;
        AreaPhoneDao areaPhoneDao = new AreaPhoneDao(mContext);
        for (PhoneEntity phoneEntity : Phones) {
            String phone = phoneEntity.getPhone();
//            判断action条件清理
            if (action.contains("清除已收藏号码") && phoneEntity.getCollect() != 0) {
                collectCount++;
                listDelete.add(phone);
                continue;
            }
            if (action.contains("清除已拨号码") && phoneEntity.getNum() != 0) {
                callCount++;
                listDelete.add(phone);
                continue;
            }
            if (action.contains("清除拉黑号码") && phoneEntity.getBlack() == 1) {
                blackCount++;
                listDelete.add(phone);
                continue;
            }
            if (action.contains("清除座机号码") && !FormatUtil.isMobile(phone)) {
                fixCount++;
                listDelete.add(phone);
                continue;
            }
            // The first seven characters are looked up as a number segment in the local area
            // table. A number shorter than seven characters makes substring throw.
            if (action.contains("清除外地号码") && !areaPhoneDao.containsSegment(phone.substring(0, 7))) {
                cityCount++;
                listDelete.add(phone);
                continue;
            }
            // Only numbers that matched no removal rule, were never checked before, and are mobile
            // numbers go to the remote check.
            if (action.contains("清除非实号码") && !phoneEntity.isCheck()&&FormatUtil.isMobile(phone)) {
                checkPhones.add(phone);
            }
        }
        // All five counts are stored even when zero; showOptimizeResult skips the zero ones.
        deleteDetailMap.put("清除外地号码", cityCount);
        deleteDetailMap.put("清除座机号码", fixCount);
        deleteDetailMap.put("清除已收藏号码", collectCount);
        deleteDetailMap.put("清除已拨号码", callCount);
        deleteDetailMap.put("清除拉黑号码", blackCount);

        //   清除非实号码
        if (action.contains("清除非实号码")) {
            // With the check selected but nothing left to send, the local removals are applied
            // straight away.
            if (checkPhones.isEmpty()) {
                showOptimizeResult();
                return;
            }
            String orderNo = data.getString("orderNo");
            String join = StringUtils.join(checkPhones, ",");
            HashMap<String, Object> map = new HashMap<>();
            map.put("orderNo", orderNo);
            map.put("phones", join);
            // Sends the order number and the comma-joined numbers to "charge/phoneCheck".
            requestPost("charge/phoneCheck", map, true, new DxmoreCallBack() {
                @Override
                public void onStart() {


                }

                @Override
                public void onSuccess(BaseNetBean baseBean) {
                    // The loading dialog opened in optimizePhone is closed here, or in onError.
                    LoadingDialogUtil.dismiss();
                    // On an error code no removal is applied and no result dialog appears; the
                    // local rule matches in `listDelete` wait for a later result.
                    if (baseBean.getCode() != 0) {
                        ToastUtil.showToastSync(mContext, baseBean.getMsg());
                    } else {
                        // The numbers just checked are not sent (and paid for) again.
                        for (PhoneEntity phoneEntity : Phones) {
                            if (checkPhones.contains(phoneEntity.getPhone())) {
                                phoneEntity.setCheck(true);
                                phoneDao.update(phoneEntity);
                            }
                        }
                        // The server's "result" object is passed as a JSON string to
                        // EmptyCheckActivity under request code 102.
                        Bundle bundle = new Bundle();
                        JSONObject result = baseBean.getData().getJSONObject("result");
                        bundle.putString("result", result.toJSONString());
                        Intent intent = new Intent(mContext, EmptyCheckActivity.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 102);
                    }
                }

                @Override
                public void onError() {
                    LoadingDialogUtil.dismiss();
                }

                @Override
                public void onFinish() {

                }
            });

        } else {
            // The loading dialog is closed before showOptimizeResult opens its own.
            LoadingDialogUtil.dismiss();
            showOptimizeResult();
        }

    }

    /**
     * Applies the collected removals to the table and the list, then redraws the whole list,
     * because removed rows can sit anywhere. The dialog lists each non-zero count on its own line
     * in HashMap iteration order, so the line order is not fixed. Example: two landlines and one
     * blacklisted number give two lines, "清除座机号码:2条" and "清除拉黑号码:1条". The trailing newline is cut
     * off.
     */
    private void showOptimizeResult() {
        LoadingDialogUtil.show(getActivity(), false);
        deletePhones(listDelete);
        myAdapter.notifyDataSetChanged();
        refreshPhone();
        LoadingDialogUtil.dismiss();
        BottomCenterDialog bottomCenterDialog = new BottomCenterDialog(mContext);
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, Integer> entry : deleteDetailMap.entrySet()) {
            String detailKey = entry.getKey();
            Integer detailValue = entry.getValue();
            if (detailValue == 0) continue;
            sb.append(detailKey);
            sb.append(":");
            sb.append(detailValue);
            sb.append("条");
            sb.append("\n");
        }
        bottomCenterDialog.showCenterDialogNoCancel("优化成功", sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "没有符合条件的号码", "我知道了")
                .setOnClickListener(v -> bottomCenterDialog.bottomDialog.dismiss());
    }

    private void deletePhones(List<String> listDelete) {
        if (phoneDao == null) phoneDao = new PhoneDao(mContext);
        // On API 24 and above, removeIf drops every row with the number. The older loop removes
        // only the first match and stops; the break also ends the for-each before the changed list
        // is iterated further.
        for (String phone : listDelete) {
            phoneDao.deleteByPhone(phone);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Phones.removeIf(phoneEntity -> phoneEntity.getPhone().equals(phone));
            } else {
                for (PhoneEntity phoneEntity : Phones) {
                    if (phoneEntity.getPhone().equals(phone)) {
                        Phones.remove(phoneEntity);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 未上传成功的通话记录重新上传，没有权限时先申请权限
     */
    private void uploadCallLogRetry() {
        // Posts one "uploadCall" event per stored log entry, first asking for the phone-state and
        // call-log permissions if they are missing. An empty store returns at once without any
        // permission prompt.
        List<CallLogEntity> callLogListRetry = callLogDao.queryAllByUserId(user_id);
        if (callLogListRetry.isEmpty()) return;
        Dialog dialog;
        String[] permissions = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG,
        };
        // `dialog` is assigned only on this branch; the other branch returns. That leaves it
        // definitely assigned, as the anonymous listener below requires.
        if (!AppUtil.checkPermission(mContext, permissions)) {
            dialog = new BottomCenterDialog(mContext).onPermissionDialog("当前有通话记录未上传，申请以下权限\n\n" +
                    "获取通话记录权限，用于统计拨打的数据\n\n" +
                    "获取通话状态和移动网络信息权限，用于读取通话状态进行上传数据");
        } else {
            //上传通话记录
            for (CallLogEntity callLogEntity : callLogListRetry) {
                JSONObject object = new JSONObject();
                object.put("callLog", callLogEntity);
                EventBus.getDefault().post(new EventEntity(0, "uploadCall", object));
            }
            return;
        }

        // The request also includes CALL_PHONE, which the check above does not test. The
        // explanation dialog is dismissed in both outcomes.
        Acp.getInstance(mContext).request(new AcpOptions.Builder()
                .setPermissions(Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_CALL_LOG)
                .build(), new AcpListener() {
            @Override
            public void onGranted() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                //上传通话记录
                for (CallLogEntity callLogEntity : callLogListRetry) {
                    JSONObject object = new JSONObject();
                    object.put("callLog", callLogEntity);
                    EventBus.getDefault().post(new EventEntity(0, "uploadCall", object));
                }
            }

            @Override
            public void onDenied(List<String> permissions) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                ToastUtil.showToastSync(mContext, "因您拒绝此权限，无法进行拨打电话");
            }
        });
    }


    /**
     * 号码保存到任务列表中
     *
     * @param taskName
     */
    private void taskArchive(String taskName) {
        HashMap<String, Object> params = new HashMap<>();
        List<String> phones = new ArrayList<>();
        for (PhoneEntity phoneEntity : Phones) {
            // Each entry becomes "number:name", with ':' and ',' stripped from the name so they
            // stay usable as separators. Example: a name "Li, M:2" is sent as "Li M2".
            phones.add(phoneEntity.getPhone() + ":" +
                    phoneEntity.getName().replaceAll(":", "").replaceAll(",", ""));
        }
        String join = StringUtils.join(phones, ",");
        // Every entry contains at least ':', so the joined string is empty only when `Phones` is
        // empty.
        if (join.isEmpty()) {
            ToastUtil.showToast(mContext, "没有待保存的号码！");
            return;
        }

        params.put("phone", join);
        params.put("name", taskName);
        requestPost("task/archive", params, true, new DxmoreCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseNetBean baseBean) {
                if (baseBean.getCode() == 0) {
                    // The size is read before clearing so the removal notification, posted to the
                    // UI thread, covers the rows the adapter still shows.
                    int size = Phones.size();
                    phoneDao.delete(Phones);
                    Phones.clear();
                    getActivity().runOnUiThread(() -> {
                        myAdapter.notifyItemRangeRemoved(0, size);
                        refreshPhone();
                        BottomCenterDialog bottomCenterDialog = new BottomCenterDialog(mContext);
                        bottomCenterDialog.showCenterDialogNoCancel("保存成功", "1、号码可从任务导入重新导入\n 2、任务最多保存7天，过期删除", "我知道了")
                                .setOnClickListener(v -> bottomCenterDialog.bottomDialog.dismiss());
                    });
                } else {
                    ToastUtil.showToastSync(mContext, baseBean.getMsg());
                }


            }

            @Override
            public void onError() {

            }

            @Override
            public void onFinish() {

            }
        });
    }


    /**
     * 接收导入的号码，去除列表中已存在的重复号码，向服务器查询号码详情后保存到本地数据库
     */
    private void importPhones(LinkedHashMap<String, Object> phones) {
        // Removes from the incoming map, through its iterator so the map can change during the
        // loop, every number already in the list. Each kept number is appended to `originPhones`.
        // Example: the list holds [A,B] and the import is {B,C}, so B is dropped, `duplicateNum`
        // is 1, and `originPhones` becomes [A,B,C].
        List<String> originPhones = new ArrayList<>();

        for (PhoneEntity phoneEntity : Phones) {
            originPhones.add(phoneEntity.getPhone());
        }

        Iterator<Map.Entry<String, Object>> iterator = phones.entrySet().iterator();
        int duplicateNum = 0;
        while (iterator.hasNext()) {
            Map.Entry<String, Object> next = iterator.next();
            if (originPhones.contains(next.getKey())) {
                iterator.remove();
                duplicateNum++;
            } else {
                originPhones.add(next.getKey());
            }
        }
        // The query covers the whole combined list, but only the new numbers are read back from
        // the reply.
        String join = StringUtils.join(originPhones, ",");
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", join);
        // Copied into an effectively final local so the anonymous callback can read it.
        int finalDuplicateNum = duplicateNum;
        requestGet("task/getCalledNum", params, new DxmoreCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseNetBean baseBean) {
                if (baseBean.getCode() != 0) {
                    ToastUtil.showToastSync(mContext, baseBean.getMsg());
                    return;
                }
                List<PhoneEntity> list = new ArrayList<>();
                JSONObject data = baseBean.getData();
                JSONObject details = data.getJSONObject("details");
                // Walks the filtered map, so only new numbers become entities, in the map's
                // insertion order. Each new number must have an entry under "details".
                for (Map.Entry<String, Object> entry : phones.entrySet()) {
                    String key = entry.getKey();
                    JSONObject jsonObject = details.getJSONObject(key);
                    Object value = entry.getValue();
                    PhoneEntity phoneEntity = new PhoneEntity(key, value.toString(), jsonObject.getIntValue("num"), user_id);
                    phoneEntity.setCollect(jsonObject.getIntValue("col"));
                    phoneEntity.setCheck(false);
                    phoneEntity.setBlack(jsonObject.getIntValue("black"));
                    list.add(phoneEntity);
                }
                // New rows are stored, then appended to the end of the list.
                phoneDao.insertBatch(list);
                Phones.addAll(list);
                getActivity().runOnUiThread(() -> {
                    myAdapter.notifyDataSetChanged();
                    refreshPhone();
                    ToastUtil.showToast(mContext, "导入" + list.size()+"条号码！\n 已自动清除" + finalDuplicateNum + "条重复号码！");
                });
            }

            @Override
            public void onError() {

            }

            @Override
            public void onFinish() {

            }
        });
    }


    /**
     * 获取列表phones的详情信息，更新UI
     */
    private void refreshUserPhone() {
        // Sends every listed number to "task/getCalledNum" and updates each entity in place with
        // its collected flag, call count and blacklist flag. The entities are then written back to
        // the table.
        List<String> phones = new ArrayList<>();
        for (PhoneEntity phoneEntity : Phones) {
            phones.add(phoneEntity.getPhone());
        }
        String join = StringUtils.join(phones, ",");
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", join);
        requestGet("task/getCalledNum", params, new DxmoreCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseNetBean baseBean) {
                if (baseBean.getCode() != 0) {
                    ToastUtil.showToastSync(mContext, baseBean.getMsg());
                    return;
                }
                JSONObject data = baseBean.getData();
                JSONObject details = data.getJSONObject("details");
                for (PhoneEntity phoneEntity : Phones) {
                    JSONObject phone = details.getJSONObject(phoneEntity.getPhone());
                    phoneEntity.setCollect(phone.getIntValue("col"));
                    phoneEntity.setNum(phone.getIntValue("num"));
                    phoneEntity.setBlack(phone.getIntValue("black"));
                }
                // The user's rows are deleted and the whole list is inserted again, so the stored
                // rows match the list's order and values.
                phoneDao.deleteByUser(user_id);
                phoneDao.insertBatch(Phones);
                getActivity().runOnUiThread(() -> {
                    myAdapter.notifyDataSetChanged();
                    refreshPhone();
                    ToastUtil.showToast(mContext, "刷新成功");
                });
            }

            @Override
            public void onError() {

            }

            @Override
            public void onFinish() {

            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("onDetach", "");
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        // Pairs with the guarded registration in onCreateView.
        super.onDestroy();
        // 反注册
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop: ");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings changed on other screens take effect the next time this fragment resumes.
        userConfig = SPUtil.getUserConfig(mContext);
        Log.i(TAG, "onResume: ");

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * An inner class, so row handlers can read and set the fragment's `position` and `isSlide` and
     * use `mContext`.
     */
    public class phoneAdapter extends BaseQuickAdapter<PhoneEntity, BaseViewHolder> {

        public phoneAdapter(int layoutResId, List<PhoneEntity> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, PhoneEntity item) {
            TextView tv_number = helper.getView(R.id.tv_phone);
            TextView logo = helper.getView(R.id.tv_phone_logo);
            TextView tv_log = helper.getView(R.id.tv_call_num);
            TextView tv_name = helper.getView(R.id.tv_name);
            SwipeLayout swipe_layout = helper.getView(R.id.swipe_layout);
            String phone = item.getPhone();

            // Shows the number in 3-4-4 groups. Example: "13812345678" is shown as "138 1234
            // 5678". Fewer than 11 characters makes substring throw.
            tv_number.setText(String.format("%s %s %s", phone.substring(0, 3), phone.substring(3, 7), phone.substring(7, 11)));
            // The status line takes the first that applies: blacklisted, then collected, then a
            // non-zero three-day call count, otherwise blank.
            if (item.getBlack() == 1) {
                tv_log.setText(Html.fromHtml("该号码已被您<font color='#f30f0f'>拉黑</font>"));
                logo.setBackgroundResource(R.mipmap.img_black);
            } else if (item.getCollect() != 0) {
                tv_log.setText(Html.fromHtml("该号码已被您<font color='#20acd4'>收藏</font>"));
                logo.setBackgroundResource(R.mipmap.tab_collect_select);
            } else if (item.getNum() > 0) {
                tv_log.setText(Html.fromHtml("3天内全网拨打<font color='#B83636'>" + item.getNum() + "</font>次"));
                logo.setBackgroundResource(R.drawable.icon_phone);
            } else {
                tv_log.setText("");
                logo.setBackgroundResource(R.drawable.button_phone);
            }

            tv_name.setText(item.getName());
            // Every tenth row shows its 1-based ordinal in the badge. Example: adapter position 9
            // shows "10", while position 10 shows nothing.
            if ((helper.getAdapterPosition() + 1) % 10 == 0) {
                logo.setText(String.valueOf(helper.getAdapterPosition() + 1));
            } else {
                logo.setText("");
            }
            swipe_layout.setSwipeEnabled(true);

            swipe_layout.setOnClickListener(v -> {
                if (!isSlide) {
                    ToastUtil.showToast(mContext, "左滑拨打电话");
                }
            });
            // A row view is bound again and again: it keeps only this binding's listener.
            swipe_layout.removeSwipeListener((SwipeLayout.SwipeListener) swipe_layout.getTag(R.id.swipe_layout));
            SwipeLayout.SwipeListener swipeListener = new SwipeLayout.SwipeListener() {
                // onOpen comes again with each move while the row stands open: one opening, one call.
                private boolean opened;

                @Override
                public void onStartOpen(SwipeLayout layout) {
                    if (!isSlide) isSlide = true;
                }

                @Override
                public void onOpen(SwipeLayout layout) {
                    if (opened) return;
                    opened = true;
                    // While the global call state is "calling" no new call is posted. `opened`
                    // stays set, so the toast is not repeated until the row closes.
                    if (Constants.CALL_STATE.equals("calling")) {
                        ToastUtil.showToast(mContext, "正在通话中，请稍后尝试");
                        return;
                    }
                    // The position is read when the row opens, not when it was bound, so it stays
                    // correct after earlier inserts or removals shifted the rows.
                    position = helper.getAdapterPosition();
                    PhoneEntity phoneEntity = myAdapter.getItem(position);
                    JSONObject object = new JSONObject();
                    object.put("phone", phoneEntity);
                    object.put("type", "fromHome");
                    EventBus.getDefault().post(new EventEntity(0, "callPhone", object));
                    // 拨打后延时关闭滑动菜单
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        layout.close();
                    }, 1500);
                }

                @Override
                public void onStartClose(SwipeLayout layout) {

                }

                @Override
                public void onClose(SwipeLayout layout) {
                    // Clearing both flags lets the next swipe show the hint again on tap and start
                    // a new call.
                    isSlide = false;
                    opened = false;
                }

                @Override
                public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

                }

                @Override
                public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                }
            };
            // The listener is kept in the view's tag so the next bind of this row view can remove
            // it first.
            swipe_layout.setTag(R.id.swipe_layout, swipeListener);
            swipe_layout.addSwipeListener(swipeListener);

        }
    }
}
