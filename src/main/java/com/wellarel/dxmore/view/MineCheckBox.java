package com.wellarel.dxmore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round check box drawn in code: a filled circle with a white tick when checked, a grey ring when
 * not. It starts checked unless the layout sets android:checked="false" (the option rows of
 * OptimizePhoneActivity start selected without code setting them).
 * A click flips the state before the OnClickListener runs, so the listener reads the new state.
 * The view is clickable only once a listener is set (or the layout makes it clickable); otherwise
 * taps go to the parent row, which sets the state through setCheck.
 */
public class MineCheckBox extends View {

    private static final int COLOR_CHECKED = 0xFF2F7CF6;
    private static final int COLOR_UNCHECKED = 0xFFBBBBBB;
    private static final int DEFAULT_SIZE_DP = 20;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tickPath = new Path();

    private boolean check;

    public MineCheckBox(Context context) {
        this(context, null);
    }

    public MineCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MineCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 默认选中；布局可用 android:checked="false" 改为未选中
        boolean initial = true;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.checked});
            initial = a.getBoolean(0, true);
            a.recycle();
        }
        check = initial;

        float density = getResources().getDisplayMetrics().density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(COLOR_CHECKED);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(1.5f * density);
        ringPaint.setColor(COLOR_UNCHECKED);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(2f * density);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setStrokeJoin(Paint.Join.ROUND);
        tickPaint.setColor(Color.WHITE);
    }

    public void setCheck(boolean check) {
        if (this.check != check) {
            this.check = check;
            invalidate();
        }
    }

    public boolean isCheck() {
        return check;
    }

    /**
     * Same state as {@link #isCheck()}.
     */
    public boolean getCheck() {
        return check;
    }

    @Override
    public boolean performClick() {
        // 先切换状态，再通知点击监听
        setCheck(!check);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        int w = resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int contentW = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentH = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + contentW / 2f;
        float cy = getPaddingTop() + contentH / 2f;
        float radius = Math.min(contentW, contentH) / 2f - ringPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        if (check) {
            canvas.drawCircle(cx, cy, radius, fillPaint);
            // 对勾
            tickPath.reset();
            tickPath.moveTo(cx - radius * 0.45f, cy + radius * 0.02f);
            tickPath.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
            tickPath.lineTo(cx + radius * 0.48f, cy - radius * 0.3f);
            canvas.drawPath(tickPath, tickPaint);
        } else {
            canvas.drawCircle(cx, cy, radius, ringPaint);
        }
    }
}
