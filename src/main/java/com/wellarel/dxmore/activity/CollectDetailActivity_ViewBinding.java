/*
 * Binds the activity's view fields to layout views by id, and wires the back and edit areas to
 * leftClick and rightClick through debouncing click listeners that ignore rapid repeat taps. Each
 * lookup uses a required-view helper whose message names the field or method, so a missing id
 * fails when binding rather than later. unbind reverses both the field assignments and the
 * listeners, and it can run only once per binding.
 */
package com.wellarel.dxmore.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wellarel.dxmore.R;
import com.wellarel.dxmore.view.StarRatingView;

public class CollectDetailActivity_ViewBinding implements Unbinder {
    private CollectDetailActivity target;

    private View backView;//左上角退出键监听
    private View rightBarView;//编辑按钮

    public CollectDetailActivity_ViewBinding(CollectDetailActivity target) {
        // Looks views up from the window's decor view, so the activity's content must be set
        // before this constructor runs.
        this(target, target.getWindow().getDecorView());
    }

    public CollectDetailActivity_ViewBinding(final CollectDetailActivity target, View source) {
        this.target = target;

        target.tvName=Utils.findRequiredViewAsType(source,R.id.tv_name,"field 'tvName'", TextView.class);
        target.tvPhone=Utils.findRequiredViewAsType(source,R.id.tv_phone,"field 'tvPhone'",TextView.class);
        target.rbStar =  Utils.findRequiredViewAsType(source, R.id.collect_grade, "field 'rbStar'", StarRatingView.class);
        target.tvRemark =Utils.findRequiredViewAsType(source,R.id.tv_collect_remark,"field 'tvRemark'",TextView.class);
        target.tvCollectTime =Utils.findRequiredViewAsType(source,R.id.tv_collect_time,"field 'tvCollectTime'", TextView.class);
        target.btnSendSMS =Utils.findRequiredViewAsType(source,R.id.tv_send_sms,"field 'btnSendSMS'", TextView.class);
        target.btnCall = Utils.findRequiredViewAsType(source, R.id.tv_call, "field 'btnCall'", TextView.class);
        target.btnAddWX =  Utils.findRequiredViewAsType(source, R.id.tv_add_wx, "field 'btnAddWX'", TextView.class);
        target.recyclerView =  Utils.findRequiredViewAsType(source, R.id.rv_collect_call_log_item, "field 'recyclerView'", RecyclerView.class);
        // This one view serves as both the rightBar field and the edit click target; it is kept in
        // rightBarView so unbind can remove its listener.
        View view = Utils.findRequiredView(source,R.id.tv_app_bar_right,"field 'rightBar' and method 'rightClick'");
        target.rightBar = Utils.castView(view,R.id.tv_app_bar_right,"field 'rightBar'", TextView.class);
        rightBarView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.rightClick();
            }
        });
        target.title = Utils.findRequiredViewAsType(source, R.id.tv_app_bar_title, "field 'title'", TextView.class);
        target.addResource = Utils.findRequiredViewAsType(source,R.id.btn_add_resource,"field 'addResource'", Button.class);
        target.LLCallEmpty = Utils.findRequiredViewAsType(source,R.id.ll_call_log_empty,"field 'LLCallEmpty'",LinearLayout.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source,R.id.sr_collect_detail,"field 'swipeRefreshLayout'",SwipeRefreshLayout.class);
        // The back area is only a click target with no field, and backView keeps it for unbind.
        view = Utils.findRequiredView(source,R.id.rl_app_bar_back,"method 'leftClick'");
        backView=view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.leftClick();
            }
        });
    }

    @Override
    public void unbind() {
        CollectDetailActivity _target=target;
        if (target==null){
            throw new IllegalStateException("Bindings already cleared.");
        }
        target=null;

        _target.tvName=null;
        _target.tvPhone=null;
        _target.rbStar=null;
        _target.tvRemark=null;
        _target.tvCollectTime=null;
        _target.btnSendSMS=null;
        _target.btnCall=null;
        _target.btnAddWX=null;
        _target.recyclerView=null;
        _target.rightBar=null;
        _target.title=null;
        _target.addResource=null;
        _target.LLCallEmpty=null;
        _target.swipeRefreshLayout = null;

        rightBarView.setOnClickListener(null);
        rightBarView=null;

        backView.setOnClickListener(null);
        backView=null;

    }
}
