package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Stand-in for Android-PickerView 4.1.x (com.bigkoo.pickerview): the submit button was pressed
 * with these selected indices (options3 is 0 with two levels); v is the submit button.
 */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
