/*
 * Connects a CollectAddActivity to views found under a root view. The constructor stores seven
 * views in the activity's fields and attaches a click listener to the back bar, and unbind undoes
 * both. The binding holds the activity in target until unbind is called. The clicked view is kept
 * in its own field so that its listener can still be removed after the activity's fields are set
 * to null.
 */
package com.wellarel.dxmore.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wellarel.dxmore.R;
import com.wellarel.dxmore.view.StarRatingView;

/**
 * Binds CollectAddActivity's form views and the back-arrow click. unbind clears all of them.
 */
public class CollectAddActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, so a second unbind call finds null and throws IllegalStateException.
     */
    private CollectAddActivity target;

    /**
     * Kept only so that unbind can remove the listener set on it.
     */
    private View rlAppBarBackView;

    public CollectAddActivity_ViewBinding(CollectAddActivity target) {
        // Looks up views in the window's decor view, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each findRequiredViewAsType call throws if the id is missing under source or the view has
     * another type, so a layout that drops or retypes a view fails here rather than later.
     */
    public CollectAddActivity_ViewBinding(final CollectAddActivity target, View source) {
        this.target = target;

        View view;
        target.et_phone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'et_phone'", EditText.class);
        target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", EditText.class);
        target.et_remark = Utils.findRequiredViewAsType(source, R.id.et_remark, "field 'et_remark'", EditText.class);
        target.btn_submit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btn_submit'", Button.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_fast_remark, "field 'recyclerView'", RecyclerView.class);
        target.rb_star = Utils.findRequiredViewAsType(source, R.id.rb_star, "field 'rb_star'", StarRatingView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.tv_app_bar_title, "field 'title'", TextView.class);
        // The description string names leftClick and appears in the error message if
        // rl_app_bar_back is missing.
        view = Utils.findRequiredView(source, R.id.rl_app_bar_back, "method 'leftClick'");
        rlAppBarBackView = view;
        // The debouncing listener ignores repeat clicks in quick succession.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.leftClick();
            }
        });
    }

    @Override
    public void unbind() {
        CollectAddActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.et_phone = null;
        target.et_name = null;
        target.et_remark = null;
        target.btn_submit = null;
        target.recyclerView = null;
        target.rb_star = null;
        target.title = null;

        // Removing the listener drops the anonymous class that captured target, so the view no
        // longer keeps the activity reachable.
        rlAppBarBackView.setOnClickListener(null);
        rlAppBarBackView = null;
    }
}
