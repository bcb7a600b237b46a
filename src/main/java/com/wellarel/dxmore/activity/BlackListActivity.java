/*
 * Shows blacklisted phone numbers in a pull-to-refresh list, with a search box that filters them
 * locally and a delete button on each row. The full list is fetched from task/listBlack into
 * arrayList. Typing builds a filtered copy in arrayListScreen, and target records which of the two
 * lists the adapter currently holds. Deletion calls task/deleteBlack and then removes the row from
 * the shown list, using target to pick the index. The right app-bar button opens BlackAddActivity,
 * and a matching result triggers a full reload.
 */
package com.wellarel.dxmore.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.wellarel.dxmore.R;
import com.wellarel.dxmore.entity.BaseNetBean;
import com.wellarel.dxmore.entity.BlackPhoneBean;
import com.wellarel.dxmore.util.ToastUtil;
import com.wellarel.dxmore.view.MyTextView;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BlackListActivity extends BaseActivity implements TextWatcher, TextView.OnEditorActionListener {

    @BindView(R.id.rv_balance_statement)
    RecyclerView recyclerView;
    @BindView(R.id.tv_empty_data)
    TextView tvEmptyData;
    @BindView(R.id.ll_empty_data)
    LinearLayout llEmptyData;
    @BindView(R.id.swipe_refresh_layout)
    SmartRefreshLayout swipeRefreshLayout;
    @BindView(R.id.et_black_search)
    EditText etBlackSearch;
    @BindView(R.id.tv_app_bar_title)
    TextView title;
    @BindView(R.id.tv_app_bar_right)
    TextView rightBar;

    /**
     * Current trimmed search text; empty means no filter, and every row receives it when it is
     * rendered.
     */
    private String phone = "";
    /**
     * Full list from the server; each load replaces the object rather than refilling it, so the
     * adapter must be handed the new reference.
     */
    private List<BlackPhoneBean> arrayList = new ArrayList<>();
    /**
     * Rows of arrayList whose number contains phone; rebuilt from scratch on every non-empty
     * search.
     */
    private final List<BlackPhoneBean> arrayListScreen = new ArrayList<>();
    private MyAdapter adapter;
    private int target = 1;   //1代表没有任何搜索，0代表有搜索

    @Override
    protected int initLayout() {
        return R.layout.activity_mine_black_list;
    }

    @Override
    protected void initData() {
        getBlackPhoneList();
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        title.setText("黑名单");
        rightBar.setText("录入");
        tvEmptyData.setText("暂无黑名单号码~");
        tvEmptyData.setBackgroundResource(R.color.colorFF);
        etBlackSearch.addTextChangedListener(this);
        etBlackSearch.setOnEditorActionListener(this);
        swipeRefreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        swipeRefreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        // The header closes at once and the reload runs afterwards; refresh does not wait for the
        // request.
        swipeRefreshLayout.setOnRefreshListener(refreshlayout -> {//刷新
            refreshlayout.finishRefresh();//传入false表示刷新失败
            getBlackPhoneList();
        });
        // Load-more only closes the footer, so the list is never paged.
        swipeRefreshLayout.setOnLoadMoreListener(RefreshLayout::finishLoadMore);//传入false表示加载失败
        adapter = new MyAdapter(R.layout.item_black_phone, arrayList);

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
        // Request code 8413 is matched in onActivityResult to reload after an add.
        rightBar.setOnClickListener((v) -> startActivityForResult(new Intent(mContext, BlackAddActivity.class), 8413));
    }

    /**
     * Clears the shown rows before the request so stale numbers vanish at once. Clearing the
     * search box fires afterTextChanged: if a filter was active (target 0), that hands the adapter
     * the empty arrayList and sets target back to 1.
     */
    private void getBlackPhoneList() {
        arrayList.clear();
        adapter.notifyDataSetChanged();
        etBlackSearch.setText("");
        requestGet("task/listBlack", null, false, new DxmCallBack() {
            @Override
            public void onSuccess(BaseNetBean baseBean) {
                // Code 301 swaps the list for the empty-data panel and leaves arrayList empty.
                if (baseBean.getCode() == 301) {
                    llEmptyData.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                    return;
                }
                llEmptyData.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                arrayList = JSONArray.parseArray(baseBean.getData().getString("phoneList"), BlackPhoneBean.class);
                target = 1;
                adapter.setNewData(arrayList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onStart() {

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
    protected void onResume() {
        super.onResume();
    }

    /**
     * Case-sensitive substring match on each number: with phone "138", "13800001111" is kept and
     * "15900002222" is dropped. An empty full list returns early with arrayListScreen cleared and
     * target unchanged.
     */
    private void onScreenData() {
        arrayListScreen.clear();
        if (adapter == null) {
            return;
        }
        if (arrayList.size() == 0) {
            return;
        }
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).getPhone().contains(phone)) {
                arrayListScreen.add(arrayList.get(i));
            }
        }
        target = 0;
        adapter.setNewData(arrayListScreen);
        adapter.notifyDataSetChanged();
    }

    /**
     * The index is read before removal, from the list the adapter is showing, because
     * notifyItemRemoved needs the row's old position. In filtered mode the bean is also dropped
     * from arrayList, so clearing the search does not bring it back. The server message is toasted
     * whatever the code.
     */
    private void onTaskDelete(BlackPhoneBean dataBean) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", dataBean.getId());
        requestDelete("task/deleteBlack", map, new DxmCallBack() {
            @Override
            public void onSuccess(BaseNetBean baseBean) {
                if (baseBean.getCode() == 0) {
                    int i;
                    if (target == 1) {
                        i = arrayList.indexOf(dataBean);
                        arrayList.remove(dataBean);
                    } else {
                        i = arrayListScreen.indexOf(dataBean);
                        arrayListScreen.remove(dataBean);
                        arrayList.remove(dataBean);
                    }
                    // Adapter and visibility changes are posted to the UI thread; the empty panel
                    // follows arrayList, not the filtered list.
                    runOnUiThread(() -> {
                        adapter.notifyItemRemoved(i);
                        if (arrayList.isEmpty()) {
                            llEmptyData.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setVisibility(View.GONE);
                        }
                    });
                }
                ToastUtil.showToastSync(mContext, baseBean.getMsg());
            }

            @Override
            public void onStart() {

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
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * An empty query while already unfiltered does nothing; otherwise it restores the full list.
     * Any non-empty text refilters from arrayList, so deleting characters widens the result again.
     */
    @Override
    public void afterTextChanged(Editable s) {
        phone = etBlackSearch.getText().toString().trim();
        if (phone.isEmpty()) {
            if (target == 1) {
                return;
            }
            adapter.setNewData(arrayList);
            adapter.notifyDataSetChanged();
            target = 1;
            return;
        }
        onScreenData();
    }

    /**
     * Returning true marks every editor action as handled, so the keyboard's action key triggers
     * nothing further.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return true;
    }

    @OnClick(R.id.rl_app_bar_back)
    public void leftClick() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 201 from the add screen reloads the list.
        if (requestCode == 8413 && resultCode == 201) {
            getBlackPhoneList();
        }
    }

    private class MyAdapter extends BaseQuickAdapter<BlackPhoneBean, BaseViewHolder> {

        public MyAdapter(int layoutResId, List<BlackPhoneBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BlackPhoneBean dataBean) {
            MyTextView tvPhone = helper.getView(R.id.tv_phone);
            // The current query is passed with the number, so rows rebuilt after a search reflect
            // it.
            tvPhone.setSpecifiedTextsColor(dataBean.getPhone(), phone);
            ((TextView) helper.getView(R.id.tv_time)).setText(dataBean.getTime());
            // The listener captures this row's bean, and onTaskDelete finds it with indexOf and
            // remove rather than by position.
            helper.getView(R.id.tv_delete).setOnClickListener(v -> onTaskDelete(dataBean));
        }
    }
}
