/*
 * An edit screen for one saved customer entry, passed in through the intent. It fills a form of
 * name, phone, star grade and remark, and sends the edited values or a delete request to the
 * server. initData reads the entity. The first onResume copies it into the fields and the form and
 * sets the id that both requests use. Tapping quick-remark chips in a three-column grid appends
 * their labels to the remark or removes them. Their selection lives in a static list of positions
 * that the click handler and the adapter share. The screen closes with result 102 after a
 * successful edit or 101 after a successful delete.
 */
package com.wellarel.dxmore.activity;

import android.text.TextUtils;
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
import com.wellarel.dxmore.dialog.BottomCenterDialog;
import com.wellarel.dxmore.entity.BaseNetBean;
import com.wellarel.dxmore.entity.CollectEntity;
import com.wellarel.dxmore.util.ToastUtil;
import com.wellarel.dxmore.util.ValidatorUtils;
import com.wellarel.dxmore.view.StarRatingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CollectEditActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.et_name)
    EditText et_name;
    @BindView(R.id.et_phone)
    EditText et_phone;
    @BindView(R.id.rb_star)
    StarRatingView rb_star;
    @BindView(R.id.et_remark)
    EditText et_remark;
    @BindView(R.id.btn_submit)
    Button btn_submit;
    @BindView(R.id.tv_app_bar_title)
    TextView title;
    @BindView(R.id.tv_app_bar_right)
    TextView right;
    @BindView(R.id.rv_fast_remark)
    RecyclerView recyclerView;

    /**
     * Labels of the quick-remark chips, in grid order; click positions index into this list, and
     * the adapter is given the same list.
     */
    private final List<String> listRemarkItem = new ArrayList<>();
    private CollectEntity collect;
    private String phone = "";
    private String name = "";
    private String remark = "";
    private int id = 0;
    private float star = 0;
    /**
     * Static so that the static MyAdapter can read it; it holds grid positions, not labels, and is
     * shared by every instance of this screen, so initView clears it to start each screen with no
     * chip selected.
     */
    private static final List<Integer> listPosition = new ArrayList<>();

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        btn_submit.setOnClickListener(this);
        right.setOnClickListener(this);
        title.setText("编辑");
        right.setText("删除");
        right.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));

        listRemarkItem.add("未接通");
        listRemarkItem.add("暂不需要");
        listRemarkItem.add("意向客户");
        listRemarkItem.add("晚点联系");
        listRemarkItem.add("可加微信");
        listRemarkItem.add("已加微信");
        listPosition.clear();
        MyAdapter adapter = new MyAdapter(R.layout.item_fast_remark, listRemarkItem);
        // Three columns, so the six labels form two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        recyclerView.setAdapter(adapter);

        // Toggles a chip. An unselected position is recorded and its label appended to the remark;
        // a selected one is dropped and its label removed, then every item is rebound to redraw
        // its state.
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            String remark = listRemarkItem.get(position);
            if (!listPosition.contains(position)) {
                listPosition.add(position);
                // The label is appended right after the trimmed text with no separator, so "abc "
                // plus the chip 意向客户 becomes "abc意向客户".
                et_remark.setText(et_remark.getText().toString().trim() + remark);
            } else {
                // Cast to Integer so that List.remove(Object) removes the value; remove(int) would
                // treat the position as an index.
                listPosition.remove((Integer) position);
                // String.replace removes every occurrence of the label in the remark, including
                // one typed by hand.
                et_remark.setText(et_remark.getText().toString().trim().replace(remark, ""));
            }
            // Rebinds all items, not just the clicked one, so convert re-reads listPosition for
            // each chip.
            baseQuickAdapter.notifyItemRangeChanged(0, listRemarkItem.size());
        });
    }

    public static class MyAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public MyAdapter(int layoutResId, List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            RelativeLayout rl_remark = helper.getView(R.id.rl_fast_remark);
            TextView tv_remark_content = helper.getView(R.id.tv_remark_content);
            tv_remark_content.setText(item);

            ImageView tlv_recharge = helper.getView(R.id.tlv_recharge);
            // The layout position is compared with the positions recorded on click; a match draws
            // the tick icon, the framed background and the theme text colour.
            if (listPosition.contains(helper.getLayoutPosition())) {
                tlv_recharge.setVisibility(View.VISIBLE);
                rl_remark.setBackgroundResource(R.drawable.item_scorecard_frame);
                tv_remark_content.setTextColor(ContextCompat.getColor(mContext, R.color.theme));
            } else {
                tlv_recharge.setVisibility(View.GONE);
                rl_remark.setBackgroundResource(R.drawable.item_scorecard_frame_ee);
                tv_remark_content.setTextColor(ContextCompat.getColor(mContext, R.color.color333));
            }
        }
    }

    @Override
    protected void initData() {
        // The entity must be in the extras under "collect"; onResume reads its fields without a
        // null check.
        collect = (CollectEntity) getIntent().getExtras().getSerializable("collect");
    }

    /**
     * 点击
     *
     * @param view view
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_submit) {
            // Fields are re-read and trimmed on each submit, overwriting the values copied from
            // the entity.
            phone = et_phone.getText().toString().trim();
            name = et_name.getText().toString().trim();
            remark = et_remark.getText().toString().trim();
            // Checks run in order and the first failure shows a toast and stops: phone format,
            // then a non-empty name, then the grade.
            if (!ValidatorUtils.isMobile(phone)) {
                ToastUtil.showToast(mContext, "请正确填写手机号");
                return;
            }
            if (TextUtils.isEmpty(name)) {
                ToastUtil.showToast(mContext, "客户名称不能是空的");
                return;
            }
            // The cast drops any fraction, so a rating of 3.5 is sent as 3 and a rating of 0.5
            // fails the one-star minimum.
            star = (int) rb_star.getStarRating();
            if (star < 1) {
                ToastUtil.showToast(mContext, "最低星级为一星!");
                return;
            }
            if (TextUtils.isEmpty("" + star)) {
                ToastUtil.showToast(mContext, "请选择客户星级!");
                return;
            }

            HashMap<String, Object> map = new HashMap<>();
            // The id set in the first onResume; it is sent unchanged so the server edits that
            // entry.
            map.put("id", id);
            map.put("name", name);
            map.put("phone", phone);
            // Math.round on a float yields an int, so the grade goes into the map as a whole
            // number.
            map.put("grade", Math.round(star));
            map.put("remark", remark);

            requestPut("collect/edit", map, new DxmCallBack() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(BaseNetBean baseBean) {
                    // Only code 0 sets the result and closes the screen; the server message is
                    // shown as a toast on success and failure alike.
                    if (baseBean.getCode() == 0) {
                        setResult(102);
                        finish();
                    }
                    ToastUtil.showToastSync(mContext, baseBean.getMsg());
                }

                @Override
                public void onError() {
                }

                @Override
                public void onFinish() {
                }
            });
        } else if (view.getId() == R.id.tv_app_bar_right) {
            //删除确认弹框
            BottomCenterDialog dialog = new BottomCenterDialog(mContext);
            // The listener set on the returned dialog dismisses it and then sends the delete
            // request for the current id.
            dialog.showCenterDialog("操作提醒", "用户所有数据将删除", "取消", "确定")
                    .setOnClickListener(view1 -> {
                        dialog.bottomDialog.dismiss();
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("id", id);

                        requestDelete("collect/delete", map, new DxmCallBack() {

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(BaseNetBean baseBean) {
                                if (baseBean.getCode() == 0) {
                                    // Result 101 lets the caller tell a delete apart from an edit,
                                    // which returns 102.
                                    setResult(101);
                                    finish();
                                }
                                ToastUtil.showToastSync(mContext, baseBean.getMsg());
                            }

                            @Override
                            public void onError() {
                            }

                            @Override
                            public void onFinish() {
                            }
                        });
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fills the form from the entity on the first resume only (id is still 0), so edits made
        // before the screen was left and came back stay. This also sets the id that both requests
        // send.
        if (id != 0) {
            return;
        }
        id = collect.getId();
        phone = collect.getPhone();
        name = collect.getName();
        remark = collect.getRemark();
        star = collect.getGrade();

        et_phone.setText(phone);
        et_name.setText(name);
        et_remark.setText(remark);
        rb_star.setStarRating(star);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_collect_add;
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
