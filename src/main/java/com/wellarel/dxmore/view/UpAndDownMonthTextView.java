package com.wellarel.dxmore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Date cell: the day of month on top (tvUp, larger) and the month below (tvDown, e.g. "3月").
 * Both texts are set by the caller.
 */
public class UpAndDownMonthTextView extends UpAndDownTextView {

    public UpAndDownMonthTextView(Context context) {
        this(context, null);
    }

    public UpAndDownMonthTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpAndDownMonthTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getTvUp().setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        getTvDown().setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
    }
}
