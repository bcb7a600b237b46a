/*
 * Callback for a click on a RecyclerView item, passing the clicked view and its position.
 */
package com.wellarel.dxmore.util;

import android.view.View;

/**
 * RecycleView item点击事件
 */
public interface OnItemClickListener {
    void onItemClickView(View view,int position);
}
