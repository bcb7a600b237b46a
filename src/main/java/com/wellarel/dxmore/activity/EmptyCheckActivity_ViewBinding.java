package com.wellarel.dxmore.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wellarel.dxmore.R;
import com.wellarel.dxmore.view.SuperExpandableListView;

/**
 * Binds EmptyCheckActivity's list, scroll view and submit button and clears them on unbind.
 */
public class EmptyCheckActivity_ViewBinding implements Unbinder {
    private EmptyCheckActivity target;

    public EmptyCheckActivity_ViewBinding(EmptyCheckActivity target) {
        // Looks up views in the window's decor view, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public EmptyCheckActivity_ViewBinding(EmptyCheckActivity target, View source) {
        this.target = target;

        target.listview = Utils.findRequiredViewAsType(source, R.id.tree_view_simple, "field 'listview'", SuperExpandableListView.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
        target.btn_submit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btn_submit'", Button.class);
    }

    @Override
    public void unbind() {
        EmptyCheckActivity target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listview = null;
        target.scrollView = null;
        target.btn_submit = null;
    }
}
