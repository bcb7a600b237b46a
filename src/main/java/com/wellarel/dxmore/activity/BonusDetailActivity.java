/*
 * Shows the user's bonus point history as a list fetched from mine/bonusDetail, and
 * pull-to-refresh reloads it. initView binds the views and attaches the adapter to arrayList, and
 * initData then starts the first load, so the adapter exists before getBonusDetailList touches it.
 * Each load clears the list and requests the whole history. On success it swaps in the parsed
 * list, while a response code of 301 shows the empty-data panel instead. Load-more only ends its
 * animation and fetches nothing.
 */
package com.wellarel.dxmore.activity;

import android.view.View;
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
import com.wellarel.dxmore.entity.BonusDetailEntity;
import com.wellarel.dxmore.view.MyTextView;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class BonusDetailActivity extends BaseActivity {

    @BindView(R.id.rv_balance_statement)
    RecyclerView recyclerView;
    @BindView(R.id.tv_empty_data)
    TextView tvEmptyData;
    @BindView(R.id.ll_empty_data)
    LinearLayout llEmptyData;
    @BindView(R.id.swipe_refresh_layout)
    SmartRefreshLayout swipeRefreshLayout;
    @BindView(R.id.tv_app_bar_title)
    TextView title;
    private MyAdapter adapter;
    /**
     * Starts empty; after a successful load it is reassigned to the parsed list, which is also the
     * list handed to the adapter.
     */
    private List<BonusDetailEntity> arrayList = new ArrayList<>();

    @Override
    protected int initLayout() {
        return R.layout.activity_bonus_detail;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        title.setText("积分明细");
        tvEmptyData.setText("暂无积分明细~\n 积分明细只保留一个月");
        tvEmptyData.setBackgroundResource(R.color.colorFF);
        swipeRefreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        swipeRefreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        swipeRefreshLayout.setOnRefreshListener(refreshlayout -> {
            // The refresh animation is ended at once, before the request returns, so it does not
            // wait on the network.
            refreshlayout.finishRefresh();
            getBonusDetailList();
        });
        // No paging: load-more closes straight away.
        swipeRefreshLayout.setOnLoadMoreListener(RefreshLayout::finishLoadMore);
        // The adapter starts on the same list instance that getBonusDetailList clears.
        adapter = new MyAdapter(R.layout.item_bonus_detail, arrayList);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        getBonusDetailList();
    }



    private void getBonusDetailList() {
        // Clearing the shared list before the request empties the adapter's backing data, and the
        // view is told at once.
        arrayList.clear();
        adapter.notifyDataSetChanged();
        requestGet("mine/bonusDetail", null, false, new DxmCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseNetBean baseBean) {
                // 301 is handled as no data: the panel with tvEmptyData's text replaces the whole
                // refresh area, and the list stays empty from the earlier clear.
                if (baseBean.getCode() == 301) {
                    llEmptyData.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                    return;
                }
                // Any other code restores the list area in case an earlier 301 hid it.
                llEmptyData.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                // The field now points to a new list, so later clears act on it rather than on the
                // list the adapter was built with.
                arrayList = JSONArray.parseArray(baseBean.getData().getString("bonusDetailList"), BonusDetailEntity.class);
                adapter.setNewData(arrayList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError() {

            }
        });
    }

    @OnClick(R.id.rl_app_bar_back)
    public void leftClick() {
        finish();
    }

    private class MyAdapter extends BaseQuickAdapter<BonusDetailEntity, BaseViewHolder> {


        public MyAdapter(int layoutResId, List<BonusDetailEntity> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BonusDetailEntity dataBean) {
            MyTextView tvName = helper.getView(R.id.tv_name);
            tvName.setText(dataBean.getName());
            TextView tvTime = helper.getView(R.id.tv_time);
            tvTime.setText(dataBean.getCreateTime());
            TextView tvBonusNumber = helper.getView(R.id.tv_bonus_number);
            if (dataBean.getDirect() == 1) {
                tvBonusNumber.setText("+" + dataBean.getBonus());
                tvBonusNumber.setTextColor(mContext.getResources().getColor(R.color.theme));
            } else {
                tvBonusNumber.setText("-" + dataBean.getBonus());
                tvBonusNumber.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
            }
        }
    }

    /**
     * 当Activity可见时会回调
     */
    @Override
    protected void onResume() {
        // Only defers to the base class; nothing is reloaded when the screen comes back.
        super.onResume();
    }
}
