/*
 * Shows the user's collected contacts (phone, name, remark, star grade) loaded from the
 * "collect/list" request, filters them locally as the user types, and opens screens to view or add
 * an entry. Two lists share the state: collects holds everything loaded, and collectSearch holds
 * the current filter matches, while target records which of them the adapter is showing. Clicks,
 * search edits and returned results must all check target, because positions refer to whichever
 * list is on screen. The first load runs from onStart, and a swipe refresh reloads. A detail or
 * add screen reports back under request code 101 with a result code that says whether to remove or
 * insert an entry.
 */
package com.wellarel.dxmore.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.wellarel.dxmore.R;
import com.wellarel.dxmore.activity.CollectAddActivity;
import com.wellarel.dxmore.activity.CollectDetailActivity;
import com.wellarel.dxmore.entity.BaseNetBean;
import com.wellarel.dxmore.entity.CollectEntity;
import com.wellarel.dxmore.util.ToastUtil;
import com.wellarel.dxmore.view.StarRatingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 收藏
 */
public class CollectFragment extends BaseFragment implements TextWatcher {
    /**
     * These view fields are filled by ButterKnife.bind in onCreateView and stay null before that.
     */
    @BindView(R.id.rv_collect_item)
    RecyclerView recyclerView;
    @BindView(R.id.sr_collect_refresh)
    SwipeRefreshLayout collectSwipeRefreshLayout;
    @BindView(R.id.search_et)
    EditText key;
    @BindView(R.id.search_tv)
    TextView add;
    @BindView(R.id.collect_empty)
    View llCollectEmpty;
    /**
     * The adapter is created around this exact list object, so adding to it and then notifying the
     * adapter updates the screen.
     */
    private final List<CollectEntity> collects = new ArrayList<>();
    /**
     * Holds entries taken from collects that match the search text, with no duplicates; it is
     * rebuilt on each search edit.
     */
    private final List<CollectEntity> collectSearch = new ArrayList<>();
    private final String TAG = "CollectFragment";
    private CollectItemAdapter adapter;
    /**
     * Index of the clicked row in whichever list was shown; onActivityResult uses it to remove
     * that row.
     */
    private int detailPosition;
    private String keyStr = "";
    /**
     * Is 1 while the adapter shows collects and 0 while it shows collectSearch.
     */
    private int target = 1;
    /**
     * Once set, onStart never starts the initial load again, even if that load returned no
     * entries.
     */
    private Boolean hasInit = false;

    public CollectFragment() {
        // Required empty public constructor
    }

    /**
     * This use to build this Fragment.
     *
     * @return A new instance of fragment CollectFragment.
     */
    public static CollectFragment newInstance() {
        return new CollectFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collect, container, false);
        ButterKnife.bind(this, view);
        // The fragment is its own TextWatcher, so afterTextChanged runs the filtering.
        key.addTextChangedListener(this);
        adapter = new CollectItemAdapter(R.layout.collect_item, collects);
        adapter.setOnItemClickListener((adapter1, view1, position) -> {
            CollectEntity collectEntity;
            // The position refers to the list on screen, so target picks the list to read it from.
            if (target == 1) {
                collectEntity = collects.get(position);
            } else {
                collectEntity = collectSearch.get(position);
            }
            detailPosition = position;
            int id = collectEntity.getId();
            Log.i(TAG, "点击收藏: "+ position +",id"+id);
            Intent intent = new Intent(mContext, CollectDetailActivity.class);
            intent.putExtra("id", id);
            // The add button uses the same request code, so onActivityResult tells the two apart
            // only by result code.
            startActivityForResult(intent,101);
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Clearing the text first runs afterTextChanged, which switches a filtered view back to
        // the full list before the reload.
        collectSwipeRefreshLayout.setOnRefreshListener(() -> {
            key.setText("");
            initCollect();
        });
        add.setOnClickListener(view1 -> {
            Intent intent = new Intent(mContext, CollectAddActivity.class);
            intent.putExtra("phone","");
            startActivityForResult(intent,101);
        });
        return view;
    }

    /**
     * 查询收藏列表
     */
    private void initCollect() {
        Map<String, Object> params = new HashMap<>();
        // An empty key asks for the whole list; all searching is done locally in onScreenData.
        params.put("key", "");
        requestGet("collect/list", params, new DxmoreCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(BaseNetBean baseBean) {
                // The refresh spinner stops on any reply, whatever the result code.
                if (collectSwipeRefreshLayout.isRefreshing()){
                    collectSwipeRefreshLayout.setRefreshing(false);
                }
                // Both lists are emptied and the adapter is pointed back at collects before
                // parsing, so an active search view is dropped.
                collectSearch.clear();
                collects.clear();
                target = 1;
                adapter.setNewData(collects);
                if (baseBean.getCode() == 0) {
                    llCollectEmpty.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    JSONArray data = baseBean.getData().getJSONArray("collectList");
                    for (int i = 0; i < data.size(); i++) {
                        // Each array element is turned back into JSON text and parsed into a
                        // CollectEntity.
                        CollectEntity collectEntity = JSONObject.parseObject(data.getJSONObject(i).toJSONString(), CollectEntity.class);
                        collects.add(collectEntity);
                    }
                    Objects.requireNonNull(getActivity()).runOnUiThread(() -> adapter.notifyDataSetChanged());
                }else if (baseBean.getCode() == 301) {
                    llCollectEmpty.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    ToastUtil.showToastSync(mContext,"无客户数据");
                }
            }

            @Override
            public void onError() {
                // On error the lists and adapter keep what they already held.
                if (collectSwipeRefreshLayout.isRefreshing()) {
                    collectSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Binds one CollectEntity to one row of the collect_item layout.
     */
    public static class CollectItemAdapter extends BaseQuickAdapter<CollectEntity, BaseViewHolder> {

        public CollectItemAdapter(int layoutResId, @Nullable List<CollectEntity> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, CollectEntity item) {
            TextView tv_collect_phone = helper.getView(R.id.tv_collect_phone);
            TextView tv_collect_name = helper.getView(R.id.tv_collect_name);
            TextView tv_collect_remark = helper.getView(R.id.tv_collect_remark);
            StarRatingView rb_start = helper.getView(R.id.rb_start);
            tv_collect_phone.setText(item.getPhone());
            tv_collect_name.setText(item.getName());
            //备注
            tv_collect_remark.setText(String.format("备注:%s", item.getRemark()));
            //等级
            rb_start.setStarRating(item.getGrade());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 101 removes the clicked entry. For example, while filtering with detailPosition
        // 2, it removes item 2 from collectSearch, removes the same entry from collects, and
        // animates row 2 away.
        if (requestCode == 101 && resultCode == 101) {
            if (target == 1) {
                collects.remove(detailPosition);
            } else {
                CollectEntity collectEntity = collectSearch.get(detailPosition);
                collectSearch.remove(detailPosition);
                collects.remove(collectEntity);
            }
            adapter.notifyItemRemoved(detailPosition);
            // The empty view depends on collects, even while a filtered list is showing.
            if (collects.isEmpty()) {
                llCollectEmpty.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } else if (requestCode == 101 && resultCode == 103) {
            if (llCollectEmpty.getVisibility() == View.VISIBLE){
                llCollectEmpty.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            CollectEntity collectEntity = (CollectEntity) data.getSerializableExtra("collectEntity");
            // The adapter switches back to the full list and the search results are dropped before
            // the insert at index 0.
            adapter.setNewData(collects);
            collects.add(0,collectEntity);
            collectSearch.clear();
            target = 1;
            adapter.notifyItemInserted(0);
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The text is trimmed, so input made only of spaces counts as empty.
        keyStr = key.getText().toString().trim();
        if (keyStr.isEmpty()) {
            // The full list is already showing, so there is nothing to reset.
            if (target == 1) {
                return;
            }
            adapter.setNewData(collects);
            adapter.notifyDataSetChanged();
            target = 1;
        } else {
            onScreenData();
        }
    }

    /**
     * 输入框搜索内容
     */
    private void onScreenData() {
        // Cleared first, so each edit starts a fresh filter.
        collectSearch.clear();
        // The adapter is null until onCreateView runs, and if nothing is loaded the method returns
        // before changing target.
        if (adapter == null) {
            return;
        }
        if (collects.size() == 0) {
            return;
        }
        // Three passes add matches by name, then by phone, then by remark, using contains to skip
        // duplicates; the match is case-sensitive. For example, with key "13", A (name "Wang",
        // phone "1380") and B (name "13th"), the result is [B, A].
        for (int i = 0; i < collects.size(); i++) {
            if (collects.get(i).getName().contains(keyStr)) {
                if (!collectSearch.contains(collects.get(i))) {
                    collectSearch.add(collects.get(i));
                }
            }
        }
        for (int i = 0; i < collects.size(); i++) {
            if (collects.get(i).getPhone().contains(keyStr)) {
                if (!collectSearch.contains(collects.get(i))) {
                    collectSearch.add(collects.get(i));
                }
            }
        }
        for (int i = 0; i < collects.size(); i++) {
            if (collects.get(i).getRemark().contains(keyStr)) {
                if (!collectSearch.contains(collects.get(i))) {
                    collectSearch.add(collects.get(i));
                }
            }
        }
        // The filtered list is shown even when it is empty, and the empty view stays hidden.
        target = 0;
        adapter.setNewData(collectSearch);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onResume: ");
        // The load is skipped if data is already present or the initial load has already been
        // started.
        if (!collects.isEmpty() || hasInit){
            return;
        }
        hasInit = true;
        initCollect();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: ");
    }
}
