/*
 * Registration screen that only supplies its layout; initView and initData are empty, so nothing
 * is bound or loaded.
 */
package com.wellarel.dxmore.activity;

import com.wellarel.dxmore.R;

public class RegisterActivity extends BaseActivity {
    @Override
    protected int initLayout() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }
}
