/*
 * A form that adds a contact to the user's collection. Phone and name come from intent extras, the
 * rating from the star view, and the remark can be typed or built by tapping quick-remark chips in
 * a three-column grid. The selected chip positions live in a static list that the static adapter
 * reads when drawing the chips. Submitting posts to "collect/add"; on success the returned
 * CollectEntity is sent back to the caller with result code 103 and the screen closes.
 */
package com.wellarel.dxmore.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.wellarel.dxmore.R;
import com.wellarel.dxmore.entity.BaseNetBean;
import com.wellarel.dxmore.entity.CollectEntity;
import com.wellarel.dxmore.util.ToastUtil;
import com.wellarel.dxmore.view.StarRatingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CollectAddActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.et_phone)
    EditText et_phone;
    @BindView(R.id.et_name)
    EditText et_name;
    @BindView(R.id.et_remark)
    EditText et_remark;
    @BindView(R.id.btn_submit)
    Button btn_submit;
    @BindView(R.id.rv_fast_remark)
    RecyclerView recyclerView;
    @BindView(R.id.rb_star)
    StarRatingView rb_star;
    @BindView(R.id.tv_app_bar_title)
    TextView title;
    private final List<String> listRemarkItem = new ArrayList<>();
    /**
     * Static because the static adapter must read it; for the same reason it outlives a single
     * activity instance and has to be cleared in initView.
     */
    private static final List<Integer> listPosition = new ArrayList<>();

    /**
     * Static nested class, so the selection state comes from the static listPosition rather than
     * from an activity instance.
     */
    public static class MyAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public MyAdapter(int layoutResId, List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            RelativeLayout rlFastRemark = helper.getView(R.id.rl_fast_remark);
            TextView tvRemarkContent = helper.getView(R.id.tv_remark_content);
            tvRemarkContent.setText(item);
            ImageView tlvRecharge = helper.getView(R.id.tlv_recharge);
            // Chips whose layout position is in listPosition are drawn as selected; any number of
            // chips can be selected at once.
            if (listPosition.contains(helper.getLayoutPosition())) {
                tlvRecharge.setVisibility(View.VISIBLE);
                rlFastRemark.setBackgroundResource(R.drawable.item_scorecard_frame);
                tvRemarkContent.setTextColor(ContextCompat.getColor(mContext, R.color.theme));
            } else {
                tlvRecharge.setVisibility(View.GONE);
                rlFastRemark.setBackgroundResource(R.drawable.item_scorecard_frame_ee);
                tvRemarkContent.setTextColor(ContextCompat.getColor(mContext, R.color.color333));
            }
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_collect_add;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        btn_submit.setOnClickListener(this);
        title.setText("新增收藏");
        listRemarkItem.add("未接通");
        listRemarkItem.add("暂不需要");
        listRemarkItem.add("意向客户");
        listRemarkItem.add("晚点联系");
        listRemarkItem.add("可加微信");
        listRemarkItem.add("已加微信");
        // Clears selections left from an earlier instance of this screen, since the list is static
        // and would otherwise highlight chips that are now empty.
        listPosition.clear();
        MyAdapter adapter = new MyAdapter(R.layout.item_fast_remark, listRemarkItem);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            String remark = listRemarkItem.get(position);
            // A first tap appends the chip text to the trimmed remark with no separator, and a
            // second tap removes that text with replace. For example, tapping the first then the
            // third chip gives "未接通意向客户"; tapping the first again leaves "意向客户". replace also
            // deletes matching text the user typed by hand.
            if (!listPosition.contains(position)) {
                listPosition.add(position);
                et_remark.setText(et_remark.getText().toString().trim() + remark);
            } else {
                // The cast makes this call remove(Object), which drops the value position, instead
                // of remove(int), which would drop the element at that index.
                listPosition.remove((Integer) position);
                et_remark.setText(et_remark.getText().toString().trim().replace(remark, ""));
            }
            // Every item is redrawn so the highlight matches listPosition after any tap.
            adapter1.notifyItemRangeChanged(0, listRemarkItem.size());
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String phone = intent.getStringExtra("phone");
        String name = intent.getStringExtra("name");
        // The name is set only when the extra is present, while the phone extra is always applied.
        if (name != null) {
            et_name.setText(name);
        }
        et_phone.setText(phone);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            String phone = et_phone.getText().toString().trim();
            String name = et_name.getText().toString().trim();
            String remark = et_remark.getText().toString().trim();
            float rating = rb_star.getStarRating();
            HashMap<String, Object> map = new HashMap<>();
            map.put("name", name);
            map.put("phone", phone);
            // The float rating is rounded to an integer grade, e.g. 3.5 becomes 4 and 2.4 becomes
            // 2.
            map.put("grade", Math.round(rating));
            map.put("remark", remark);
            requestPost("collect/add", map, new DxmCallBack() {
                @Override
                public void onSuccess(BaseNetBean baseBean) {
                    // A non-zero code leaves the screen open and shows the server message.
                    if (baseBean.getCode() != 0) {
                        ToastUtil.showToastSync(mContext, baseBean.getMsg());
                        return;
                    }
                    CollectEntity entity = baseBean.getData().getObject("collect", CollectEntity.class);
                    Intent intent = new Intent();
                    intent.putExtra("collectEntity", entity);
                    // The caller tells this result apart by code 103 and reads the saved entity
                    // from the "collectEntity" extra.
                    setResult(103, intent);
                    finish();
                    ToastUtil.showToastSync(mContext, "收藏成功");
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onError() {

                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @OnClick(R.id.rl_app_bar_back)
    public void leftClick() {
        finish();
    }
}
