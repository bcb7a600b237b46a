package com.wellarel.dxmore.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Date cell built in code: the day of month on top (tvUp, large) and the month below (tvDown,
 * small, e.g. "3月"). Both texts are set by the caller.
 */
public class UpAndDownMonthTextView extends LinearLayout {

    private final TextView tvUp;
    private final TextView tvDown;

    public UpAndDownMonthTextView(Context context) {
        this(context, null);
    }

    public UpAndDownMonthTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpAndDownMonthTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        tvUp = new TextView(context);
        tvUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tvUp.setTextColor(0xFF333333);
        tvUp.setTypeface(Typeface.DEFAULT_BOLD);
        tvUp.setGravity(Gravity.CENTER);
        tvUp.setSingleLine(true);

        tvDown = new TextView(context);
        tvDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        tvDown.setTextColor(0xFF999999);
        tvDown.setGravity(Gravity.CENTER);
        tvDown.setSingleLine(true);

        addView(tvUp, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(tvDown, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getTvUp() {
        return tvUp;
    }

    public TextView getTvDown() {
        return tvDown;
    }
}
