/*
 * Stacks two single-line centred TextViews vertically, built in code rather than inflated. The top
 * one is bold, dark and 16sp; the bottom one is grey and 12sp. The bottom line can take its text
 * from android:text in the layout. Callers and subclasses reach the two views through the getters
 * to set text or restyle them.
 */
package com.wellarel.dxmore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Two centred lines built in code: a large value on top (tvUp) and a small grey caption below
 * (tvDown). The caption can be given in the layout with android:text.
 */
public class UpAndDownTextView extends LinearLayout {

    private final TextView tvUp;
    private final TextView tvDown;

    public UpAndDownTextView(Context context) {
        this(context, null);
    }

    public UpAndDownTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpAndDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        tvUp = new TextView(context);
        tvUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvUp.setTextColor(0xFF333333);
        tvUp.setTypeface(Typeface.DEFAULT_BOLD);
        tvUp.setGravity(Gravity.CENTER);
        // Single-line mode keeps both lines at one row each, however long the text.
        tvUp.setSingleLine(true);

        tvDown = new TextView(context);
        tvDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvDown.setTextColor(0xFF999999);
        tvDown.setGravity(Gravity.CENTER);
        tvDown.setSingleLine(true);

        // Only android:text is read. The caption stays empty when the attribute is absent, as it
        // does for views built in code.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            CharSequence caption = a.getText(0);
            a.recycle();
            if (caption != null) {
                tvDown.setText(caption);
            }
        }

        // Added in this order, so the top view sits above the caption in the vertical layout.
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
