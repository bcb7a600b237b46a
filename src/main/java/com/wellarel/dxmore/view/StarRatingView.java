/*
 * Draws five stars as paths and paints a rating value over them, from 0 to 5 with fractions
 * allowed. setStarRating clamps the rating and redraws only when it changes. onDraw paints every
 * star grey and then paints the filled part in colour through a clip rectangle. In the interactive
 * mode, touch down and move turn the x position into a whole-star rating, and touch up fires
 * performClick.
 */
package com.wellarel.dxmore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars drawn in code. Touching sets the rating to the touched star (whole stars, at least
 * 1); setStarRating also takes fractions, which are drawn as a partly filled star.
 * android:isIndicator="true" in the layout makes it display-only (touches pass to the parent).
 */
public class StarRatingView extends View {

    private static final int STAR_COUNT = 5;
    private static final int COLOR_ON = 0xFFFFB400;
    private static final int COLOR_OFF = 0xFFDDDDDD;

    /**
     * onPaint is the filled colour and offPaint the empty background. Both are solid fills.
     */
    private final Paint onPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint offPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    /**
     * starSize and starSpacing are fixed in dp from the screen density at construction: 20dp and
     * 4dp.
     */
    private final float starSize;
    private final float starSpacing;
    private final boolean indicator;

    /**
     * Stays 0 until set, so a fresh view shows five empty stars.
     */
    private float starRating;

    public StarRatingView(Context context) {
        this(context, null);
    }

    public StarRatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarRatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        starSize = 20 * density;
        starSpacing = 4 * density;
        boolean isIndicator = false;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.isIndicator});
            isIndicator = a.getBoolean(0, false);
            a.recycle();
        }
        indicator = isIndicator;
        onPaint.setStyle(Paint.Style.FILL);
        onPaint.setColor(COLOR_ON);
        offPaint.setStyle(Paint.Style.FILL);
        offPaint.setColor(COLOR_OFF);
    }

    public float getStarRating() {
        return starRating;
    }

    public void setStarRating(float starRating) {
        // 限制在 0..5
        float rating = Math.max(0f, Math.min(STAR_COUNT, starRating));
        // Skips invalidate when the clamped value is unchanged, e.g. setting 7 twice stores 5
        // once.
        if (rating != this.starRating) {
            this.starRating = rating;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five stars plus four gaps: 5×20 + 4×4 = 116dp, i.e. 232px at density 2, plus padding.
        int w = (int) Math.ceil(STAR_COUNT * starSize + (STAR_COUNT - 1) * starSpacing) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(starSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An indicator or disabled view falls back to View's own touch handling and never changes
        // the rating.
        if (indicator || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // 触摸到第几颗星就是几星，最少一星
                int index = (int) ((event.getX() - getPaddingLeft()) / (starSize + starSpacing)) + 1;
                setStarRating(Math.max(1, Math.min(STAR_COUNT, index)));
                return true;
            case MotionEvent.ACTION_UP:
                // Fires click listeners once the finger lifts, after any drag has settled the
                // rating.
                performClick();
                return true;
            default:
                // Consuming every other action, such as cancel, keeps the whole gesture here.
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centres the row of stars vertically in the padded height.
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - starSize) / 2f;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (starSize + starSpacing);
            buildStar(left, top);
            canvas.drawPath(starPath, offPaint);
            // Fill fraction of star i. For a rating of 3.4, stars 0–2 get 1, star 3 gets 0.4 and
            // star 4 gets 0.
            float fill = Math.max(0f, Math.min(1f, starRating - i));
            if (fill > 0f) {
                // 小数星级只填充一部分
                canvas.save();
                // Clips to the left fill × starSize pixels, so the colour covers only part of a
                // star; save and restore drop the clip before the next star.
                canvas.clipRect(left, top, left + starSize * fill, top + starSize);
                canvas.drawPath(starPath, onPaint);
                canvas.restore();
            }
        }
    }

    /**
     * Five-pointed star inside the square (left, top, starSize).
     */
    private void buildStar(float left, float top) {
        float cx = left + starSize / 2f;
        float cy = top + starSize / 2f;
        float outer = starSize / 2f;
        float inner = outer * 0.42f;
        starPath.reset();
        // Ten vertices at 36° steps, starting straight up at -90°. Even steps are the outer points
        // and odd steps the inner notches at 0.42 of the outer radius.
        for (int k = 0; k < 10; k++) {
            double angle = Math.toRadians(-90 + k * 36);
            float r = (k % 2 == 0) ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (k == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }
}
