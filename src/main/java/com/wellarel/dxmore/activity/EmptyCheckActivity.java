/*
 * Shows the result of a phone-number check as an expandable list with one group per status and one
 * child row per number. initData parses a JSON object whose values are comma-separated numbers,
 * turns each non-empty entry into a PhoneCheckEntity, and keeps them in phoneCheckEntities. The
 * adapter reads that list for display, and its group checkboxes write back into it. Submitting
 * joins the numbers of every unchecked group, posts them through EventBus as "phone_check_save",
 * and closes.
 */
package com.wellarel.dxmore.activity;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.wellarel.dxmore.R;
import com.wellarel.dxmore.entity.EventEntity;
import com.wellarel.dxmore.entity.PhoneCheckEntity;
import com.wellarel.dxmore.view.MineCheckBox;
import com.wellarel.dxmore.view.SuperExpandableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EmptyCheckActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.tree_view_simple)
    SuperExpandableListView listview;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.btn_submit)
    Button btn_submit;

    /**
     * Shared by initData, the adapter and onClick; a checkbox tap in the list changes the flag
     * that onClick later reads.
     */
    private final List<PhoneCheckEntity> phoneCheckEntities = new ArrayList<>();

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        btn_submit.setOnClickListener(this);
        // Registering requires the class to declare a @Subscribe method, which is why the empty
        // onEventMainThread exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        String result = getIntent().getExtras().getString("result");
        // OrderedField keeps the keys in the order of the JSON text, so the groups appear in that
        // order rather than in hash order.
        JSONObject jsonObject = JSONObject.parseObject(result, Feature.OrderedField);
        String name = "";
        Log.e("", jsonObject.toJSONString());
        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
            // Each value is cast to String; an empty string means no numbers for that status and
            // adds no group.
            String phones = (String) entry.getValue();
            if (phones.isEmpty()) {
                continue;
            }
            String status = entry.getKey();
            // For example "a,b,c" splits into three numbers, which gives three child rows and a
            // count of 3.
            String[] split = phones.split(",");

            List<PhoneCheckEntity.PhoneDetails> callList = new ArrayList<>();
            for (String number : split) {
                callList.add(new PhoneCheckEntity.PhoneDetails(number));
            }
            // Groups start unchecked except the "sh" group, which starts checked and so is left
            // out of the submitted list unless the user unchecks it.
            boolean checked = false;
            // A key not listed here is shown under its own name.
            switch (status) {
                case "cm":
                    name = "沉默";
                    break;
                case "fx":
                    name = "风险";
                    break;
                case "kh":
                    name = "空号";
                    break;
                case "kw":
                    name = "库无";
                    break;
                case "sh":
                    name = "实号";
                    checked = true;
                    break;
                case "tj":
                    name = "停机";
                    break;
                default:
                    name = status;
            }
            // The count shown in the group header is the number of split pieces.
            PhoneCheckEntity phoneCheckEntity = new PhoneCheckEntity(name, split.length, checked, callList);
            phoneCheckEntities.add(phoneCheckEntity);
        }

        PhoneCheckExpandableListViewAdapter adapter = new PhoneCheckExpandableListViewAdapter(phoneCheckEntities, mContext);
        listview.setAdapter(adapter);
    }

    /**
     * 点击
     *
     * @param view view
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_submit) {
            List<String> list = new ArrayList<>();
            for (PhoneCheckEntity phoneCheckEntity : phoneCheckEntities) {
                // A checked group is skipped, so only numbers from unchecked groups are sent.
                if (phoneCheckEntity.isCheck()) {
                    continue;
                }

                List<PhoneCheckEntity.PhoneDetails> callList = phoneCheckEntity.getCallList();
                for (PhoneCheckEntity.PhoneDetails phoneDetails : callList) {
                    list.add(phoneDetails.getPhone());
                }
            }
            JSONObject jsonObject = new JSONObject();
            // With unchecked groups holding "x" and "y,z", the phone value becomes "x,y,z"; with
            // none it is an empty string.
            jsonObject.put("phone", StringUtils.join(list, ","));
            // The payload goes to any subscriber of EventEntity under the tag "phone_check_save";
            // the screen then closes without waiting for a reply.
            EventBus.getDefault().post(new EventEntity(0, "phone_check_save", jsonObject));
            finish();
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_empty_check;
    }

    public class PhoneCheckExpandableListViewAdapter extends BaseExpandableListAdapter {
        private final List<PhoneCheckEntity> groupList;
        private final Context mContext;

        public PhoneCheckExpandableListViewAdapter(List<PhoneCheckEntity> groupList, Context mContext) {
            this.groupList = groupList;
            this.mContext = mContext;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            // A recycled row is reused, but a new holder is built on every call because none is
            // stored in the view's tag.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_phone_check_group, null);
            }
            GroupHolder groupHolder = new GroupHolder(convertView);
            // Reads the outer list directly; it is the same list passed to the constructor as
            // groupList.
            PhoneCheckEntity phoneCheckEntity = phoneCheckEntities.get(groupPosition);
            groupHolder.check.setCheck(phoneCheckEntity.isCheck());
            groupHolder.name.setText(phoneCheckEntity.getName());
            // The count is shown as, for example, "3条" for three numbers.
            groupHolder.num.setText(String.format(Locale.CHINA, "%d条", phoneCheckEntity.getNum()));

            if (isExpanded) {
                groupHolder.imgIcon.setImageResource(R.mipmap.icon_arrow_up);
            } else {
                groupHolder.imgIcon.setImageResource(R.mipmap.icon_arrow_down);
            }

            // The box's own state is copied into the entity, and a full redraw then shows it; this
            // flag is what onClick reads.
            groupHolder.check.setOnClickListener(view -> {
                phoneCheckEntities.get(groupPosition).setCheck(groupHolder.check.isCheck());
                notifyDataSetChanged();
            });
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_phone_check_child, null);
            }
            ChildHolder holder = new ChildHolder(convertView);
            PhoneCheckEntity phoneCheckEntity = phoneCheckEntities.get(groupPosition);
            List<PhoneCheckEntity.PhoneDetails> callList = phoneCheckEntity.getCallList();

            // childPosition runs from 0 up to getChildrenCount minus 1, the size of that group's
            // call list.
            PhoneCheckEntity.PhoneDetails phoneDetails = callList.get(childPosition);
            holder.phone.setText(phoneDetails.getPhone());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupList.get(groupPosition).getCallList().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, which matches hasStableIds returning false.
            return childPosition;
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
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupCount() {
            return groupList.size();
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        class GroupHolder {

            private final MineCheckBox check;
            private final TextView name;
            private final TextView num;
            private final ImageView imgIcon;

            public GroupHolder(View view) {
                check = view.findViewById(R.id.rb_check);
                name = view.findViewById(R.id.tv_name);
                num = view.findViewById(R.id.tv_num);
                imgIcon = view.findViewById(R.id.img_icon);
            }
        }

        class ChildHolder {

            private final TextView phone;

            public ChildHolder(View view) {
                phone = view.findViewById(R.id.tv_phone);
            }
        }
    }

    /**
     * EventBus使用注冊绑定
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventEntity event) {
    }
}
