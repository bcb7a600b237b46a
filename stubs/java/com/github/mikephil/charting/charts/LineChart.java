/*
 * Draws the whole chart by hand in one View. setData and notifyDataSetChanged turn the data into
 * axis ranges. Before each draw or tap, updateViewport turns zoom and pan into the visible ranges.
 * onDraw then sizes the content rectangle and paints grid, axes, lines, values, highlight, legend
 * and description in that order. MPAndroidChart's LineChart is instead a ViewGroup built on
 * BarLineChartBase, with separate renderers, transformers and a viewport handler.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart v3.1.0 (com.github.mikephil.charting): a line chart drawn with plain
 * Canvas lines and text — axes with labels from their ValueFormatters, one line per data set
 * scaled to the view, value texts, legend and description. A tap selects the nearest point
 * (tapping it again clears it); with zoom above 1 the chart can be dragged, and pinched while
 * scaling is enabled.
 */
public class LineChart extends View {

    private static final String NO_DATA_TEXT = "No chart data available.";
    /** A tap further than this (dp) from every point selects nothing. */
    private static final float MAX_HIGHLIGHT_DISTANCE_DP = 500f;
    /** Value texts are drawn only while at most this many points are visible. */
    private static final int MAX_VISIBLE_VALUE_COUNT = 100;

    private LineData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();

    private boolean mDrawGridBackground = false;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private OnChartValueSelectedListener mSelectionListener;
    private Highlight mHighlight;

    // 视口：缩放倍数 >= 1；平移为可滚动部分的比例 0..1
    private float mVisibleXRangeMin = 0f;
    private float mVisibleXRangeMax = 0f;
    private float mMinZoomX = 1f;
    private float mMinZoomY = 1f;
    private float mZoomX = 1f;
    private float mZoomY = 1f;
    private float mTransX = 0f;
    private float mTransY = 0f;
    // 当前可见范围（updateViewport 计算）
    private float mVisX0;
    private float mVisX1;
    private float mLeftY0;
    private float mLeftY1;
    private float mRightY0;
    private float mRightY1;

    private float mPhaseY = 1f;
    private ValueAnimator mAnimator;

    private final RectF mContent = new RectF();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final DecimalFormat mDefaultFormat = new DecimalFormat("#,##0.##");

    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;

    public LineChart(Context context) {
        super(context);
        init(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(dp(1f));
        mAxisPaint.setColor(Color.GRAY);
        mAxisPaint.setStrokeWidth(dp(1f));
        mGridPaint.setColor(0xFFDDDDDD);
        mGridPaint.setStrokeWidth(dp(0.75f));
        mFillPaint.setStyle(Paint.Style.FILL);
        mLabelPaint.setColor(Color.DKGRAY);
        mLabelPaint.setTextSize(dp(10f));
        mValuePaint.setColor(Color.BLACK);
        mValuePaint.setTextSize(dp(9f));
        mValuePaint.setTextAlign(Paint.Align.CENTER);

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                highlightAt(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return dragBy(distanceX, distanceY);
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                mZoomX = Math.max(mMinZoomX, mZoomX * factor);
                mZoomY = Math.max(mMinZoomY, mZoomY * factor);
                invalidate();
                return true;
            }
        });
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    // ---- settings ----

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
        invalidate();
    }

    /** Dragging moves the visible part while the chart is zoomed in. */
    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    /** Pinch zoom on or off. */
    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    /** At least minXRange and at most maxXRange x units are visible (0 = no limit). */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        mVisibleXRangeMin = minXRange;
        mVisibleXRangeMax = maxXRange;
        invalidate();
    }

    /** Zoom in at least this far (1 = whole range); zooms in now if below. */
    public void setScaleMinima(float scaleX, float scaleY) {
        mMinZoomX = Math.max(1f, scaleX);
        mMinZoomY = Math.max(1f, scaleY);
        mZoomX = Math.max(mZoomX, mMinZoomX);
        mZoomY = Math.max(mZoomY, mMinZoomY);
        invalidate();
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    // ---- data ----

    /** Shows data (null clears the chart) and clears the selection. */
    public void setData(LineData data) {
        mData = data;
        mHighlight = null;
        notifyDataSetChanged();
        invalidate();
    }

    /** Recomputes the axis ranges from the data; call after the data or axis limits changed. */
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        mXAxis.calculate(mData.getXMin(), mData.getXMax(), 0f, 0f);
        mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT));
        invalidate();
    }

    /** Grows the lines up from the bottom over durationMillis. */
    public void animateY(int durationMillis) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mPhaseY = 0f;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(durationMillis);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mPhaseY = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.end();
        }
    }

    // ---- viewport ----

    private boolean hasData() {
        return mData != null && mData.getEntryCount() > 0;
    }

    private void updateViewport() {
        float xMin = mXAxis.getAxisMinimum();
        float full = mXAxis.getAxisMaximum() - xMin;
        float lowest = 1f;
        float highest = Float.MAX_VALUE;
        if (mVisibleXRangeMax > 0f) {
            lowest = Math.max(lowest, full / mVisibleXRangeMax);
        }
        if (mVisibleXRangeMin > 0f) {
            highest = Math.max(1f, full / mVisibleXRangeMin);
        }
        mZoomX = Math.min(Math.max(Math.max(mZoomX, mMinZoomX), lowest), highest);
        mZoomY = Math.max(Math.max(mZoomY, mMinZoomY), 1f);
        mTransX = Math.min(Math.max(mTransX, 0f), 1f);
        mTransY = Math.min(Math.max(mTransY, 0f), 1f);

        float visX = full / mZoomX;
        mVisX0 = xMin + mTransX * (full - visX);
        mVisX1 = mVisX0 + visX;

        float leftRange = mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum();
        mLeftY0 = mAxisLeft.getAxisMinimum() + mTransY * (leftRange - leftRange / mZoomY);
        mLeftY1 = mLeftY0 + leftRange / mZoomY;
        float rightRange = mAxisRight.getAxisMaximum() - mAxisRight.getAxisMinimum();
        mRightY0 = mAxisRight.getAxisMinimum() + mTransY * (rightRange - rightRange / mZoomY);
        mRightY1 = mRightY0 + rightRange / mZoomY;
    }

    private float xToPx(float x) {
        return mContent.left + (x - mVisX0) / (mVisX1 - mVisX0) * mContent.width();
    }

    private float yToPx(float y, YAxis.AxisDependency axis) {
        float y0 = axis == YAxis.AxisDependency.LEFT ? mLeftY0 : mRightY0;
        float y1 = axis == YAxis.AxisDependency.LEFT ? mLeftY1 : mRightY1;
        return mContent.bottom - (y - y0) / (y1 - y0) * mContent.height();
    }

    private boolean dragBy(float distanceX, float distanceY) {
        if (!mDragEnabled || !hasData() || (mZoomX <= 1f && mZoomY <= 1f)) {
            return false;
        }
        float fullX = mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum();
        float visX = mVisX1 - mVisX0;
        if (fullX - visX > 0f && mContent.width() > 0f) {
            mTransX += distanceX * visX / mContent.width() / (fullX - visX);
        }
        float fullY = mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum();
        float visY = mLeftY1 - mLeftY0;
        if (fullY - visY > 0f && mContent.height() > 0f) {
            mTransY -= distanceY * visY / mContent.height() / (fullY - visY);
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        invalidate();
        return true;
    }

    private void highlightAt(float px, float py) {
        if (!hasData()) {
            return;
        }
        updateViewport();
        Highlight best = null;
        Entry bestEntry = null;
        float bestDistance = Float.MAX_VALUE;
        List<ILineDataSet> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            ILineDataSet set = sets.get(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                if (e.getX() < mVisX0 || e.getX() > mVisX1) {
                    continue;
                }
                float distance = (float) Math.hypot(xToPx(e.getX()) - px,
                        yToPx(e.getY() * mPhaseY, set.getAxisDependency()) - py);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    bestEntry = e;
                    best = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        if (best == null || bestDistance > dp(MAX_HIGHLIGHT_DISTANCE_DP) || best.equalTo(mHighlight)) {
            mHighlight = null;
            if (mSelectionListener != null) {
                mSelectionListener.onNothingSelected();
            }
        } else {
            mHighlight = best;
            if (mSelectionListener != null) {
                mSelectionListener.onValueSelected(bestEntry, best);
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasData()) {
            return super.onTouchEvent(event);
        }
        if (mScaleEnabled) {
            mScaleDetector.onTouchEvent(event);
        }
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    // ---- labels ----

    private String format(ValueFormatter formatter, float value) {
        if (formatter != null) {
            return formatter.getFormattedValue(value);
        }
        return mDefaultFormat.format(value);
    }

    /** 1, 2 or 5 times a power of ten, the smallest not below raw. */
    private static float niceInterval(float raw) {
        if (!(raw > 0f) || Float.isInfinite(raw)) {
            return 1f;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double r = raw / magnitude;
        // MPAndroidChart rounds the raw interval to one significant digit and only jumps to the
        // next power of ten when that digit is above 5. This one keeps to 1, 2, 5 or 10. For
        // example, a range of 20 over 6 labels gives a raw 3.33, which becomes 5 here but 3 in
        // MPAndroidChart.
        double nice = r <= 1 ? 1 : r <= 2 ? 2 : r <= 5 ? 5 : 10;
        return (float) (nice * magnitude);
    }

    /** Label positions of axis between min and max. */
    private static List<Float> axisValues(AxisBase axis, float min, float max) {
        List<Float> values = new ArrayList<>();
        int count = axis.getLabelCount();
        float range = max - min;
        if (axis.isForceLabelsEnabled()) {
            float step = range / (count - 1);
            for (int i = 0; i < count; i++) {
                values.add(min + i * step);
            }
            return values;
        }
        float interval = niceInterval(range / count);
        if (axis.isGranularityEnabled() && interval < axis.getGranularity()) {
            interval = axis.getGranularity();
        }
        double first = Math.ceil(min / interval) * interval;
        float epsilon = interval / 1000f;
        for (int i = 0; first + i * (double) interval <= max + epsilon; i++) {
            float v = (float) (first + i * (double) interval);
            values.add(v == 0f ? 0f : v); // no "-0"
        }
        return values;
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData()) {
            mLabelPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(NO_DATA_TEXT, getWidth() / 2f, getHeight() / 2f, mLabelPaint);
            return;
        }
        updateViewport();
        List<Float> leftValues = mAxisLeft.isEnabled() ? axisValues(mAxisLeft, mLeftY0, mLeftY1) : new ArrayList<Float>();
        List<Float> rightValues = mAxisRight.isEnabled() ? axisValues(mAxisRight, mRightY0, mRightY1) : new ArrayList<Float>();
        List<Float> xValues = new ArrayList<>();
        if (mXAxis.isEnabled()) {
            // Labels only where data can be, so formatters indexing by x stay in range.
            for (float v : axisValues(mXAxis, mVisX0, mVisX1)) {
                if (v >= mData.getXMin() && v <= mData.getXMax()) {
                    xValues.add(v);
                }
            }
        }
        computeContent(xValues, leftValues, rightValues);
        if (mContent.width() <= 0f || mContent.height() <= 0f) {
            return;
        }

        if (mDrawGridBackground) {
            mFillPaint.setColor(0xFFF0F0F0);
            canvas.drawRect(mContent, mFillPaint);
        }
        drawGrid(canvas, xValues, leftValues, rightValues);
        drawAxes(canvas, xValues, leftValues, rightValues);
        drawLines(canvas);
        drawValues(canvas);
        drawHighlight(canvas);
        drawLegend(canvas);
        drawDescription(canvas);
    }

    private float textHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    private float maxLabelWidth(AxisBase axis, List<Float> values) {
        float width = 0f;
        for (float v : values) {
            width = Math.max(width, mLabelPaint.measureText(format(axis.getValueFormatter(), v)));
        }
        return width;
    }

    private void computeContent(List<Float> xValues, List<Float> leftValues, List<Float> rightValues) {
        float base = dp(8f);
        float labelHeight = textHeight(mLabelPaint);
        float left = getPaddingLeft() + base;
        float right = getPaddingRight() + base;
        float top = getPaddingTop() + base + textHeight(mValuePaint);
        float bottom = getPaddingBottom() + base;
        if (mAxisLeft.isEnabled() && mAxisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            left += maxLabelWidth(mAxisLeft, leftValues) + dp(4f);
        }
        if (mAxisRight.isEnabled() && mAxisRight.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            right += maxLabelWidth(mAxisRight, rightValues) + dp(4f);
        }
        if (mXAxis.isEnabled()) {
            // Half the widest x label at each end, so the first and last labels stay inside the chart.
            float half = maxLabelWidth(mXAxis, xValues) / 2f;
            left = Math.max(left, getPaddingLeft() + half);
            right = Math.max(right, getPaddingRight() + half);
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom += labelHeight + dp(4f);
            } else {
                top += labelHeight + dp(4f);
            }
        }
        if (mLegend.isEnabled()) {
            bottom += labelHeight + dp(6f);
        }
        mContent.set(left, top, getWidth() - right, getHeight() - bottom);
    }

    private void drawGrid(Canvas canvas, List<Float> xValues, List<Float> leftValues, List<Float> rightValues) {
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            for (float v : xValues) {
                float x = xToPx(v);
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mGridPaint);
            }
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawGridLinesEnabled()) {
            for (float v : leftValues) {
                float y = yToPx(v, YAxis.AxisDependency.LEFT);
                canvas.drawLine(mContent.left, y, mContent.right, y, mGridPaint);
            }
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawGridLinesEnabled()) {
            for (float v : rightValues) {
                float y = yToPx(v, YAxis.AxisDependency.RIGHT);
                canvas.drawLine(mContent.left, y, mContent.right, y, mGridPaint);
            }
        }
    }

    private void drawAxes(Canvas canvas, List<Float> xValues, List<Float> leftValues, List<Float> rightValues) {
        float gap = dp(4f);
        Paint.FontMetrics fm = mLabelPaint.getFontMetrics();
        if (mXAxis.isEnabled()) {
            boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
            float axisY = bottom ? mContent.bottom : mContent.top;
            canvas.drawLine(mContent.left, axisY, mContent.right, axisY, mAxisPaint);
            float baseline = bottom ? mContent.bottom + gap - fm.ascent : mContent.top - gap - fm.descent;
            mLabelPaint.setTextAlign(Paint.Align.CENTER);
            for (float v : xValues) {
                canvas.drawText(format(mXAxis.getValueFormatter(), v), xToPx(v), baseline, mLabelPaint);
            }
        }
        float centerOffset = -(fm.ascent + fm.descent) / 2f;
        if (mAxisLeft.isEnabled()) {
            canvas.drawLine(mContent.left, mContent.top, mContent.left, mContent.bottom, mAxisPaint);
            boolean outside = mAxisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
            mLabelPaint.setTextAlign(outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = outside ? mContent.left - gap : mContent.left + gap;
            for (float v : leftValues) {
                canvas.drawText(format(mAxisLeft.getValueFormatter(), v), x,
                        yToPx(v, YAxis.AxisDependency.LEFT) + centerOffset, mLabelPaint);
            }
        }
        if (mAxisRight.isEnabled()) {
            canvas.drawLine(mContent.right, mContent.top, mContent.right, mContent.bottom, mAxisPaint);
            boolean outside = mAxisRight.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
            mLabelPaint.setTextAlign(outside ? Paint.Align.LEFT : Paint.Align.RIGHT);
            float x = outside ? mContent.right + gap : mContent.right - gap;
            for (float v : rightValues) {
                canvas.drawText(format(mAxisRight.getValueFormatter(), v), x,
                        yToPx(v, YAxis.AxisDependency.RIGHT) + centerOffset, mLabelPaint);
            }
        }
    }

    private void drawLines(Canvas canvas) {
        canvas.save();
        canvas.clipRect(mContent);
        for (ILineDataSet set : mData.getDataSets()) {
            if (set.getEntryCount() == 0) {
                continue;
            }
            mPath.reset();
            float prevX = 0f;
            float prevY = 0f;
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float x = xToPx(e.getX());
                float y = yToPx(e.getY() * mPhaseY, set.getAxisDependency());
                if (j == 0) {
                    mPath.moveTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                    float midX = prevX + (x - prevX) / 2f;
                    mPath.cubicTo(midX, prevY, midX, y, x, y);
                } else {
                    mPath.lineTo(x, y);
                }
                prevX = x;
                prevY = y;
            }
            // The stroke stays at the 1 dp set in init for every set, whereas MPAndroidChart
            // applies each set's own line width.
            mLinePaint.setColor(set.getColor());
            canvas.drawPath(mPath, mLinePaint);
            if (set.isDrawCirclesEnabled()) {
                mFillPaint.setColor(set.getColor());
                for (int j = 0; j < set.getEntryCount(); j++) {
                    Entry e = set.getEntryForIndex(j);
                    // Each point is a filled 4 dp dot in the line colour. The set's circle radius
                    // and circle hole, which MPAndroidChart uses, play no part here.
                    canvas.drawCircle(xToPx(e.getX()), yToPx(e.getY() * mPhaseY, set.getAxisDependency()),
                            dp(4f), mFillPaint);
                }
            }
        }
        canvas.restore();
    }

    private void drawValues(Canvas canvas) {
        // In MPAndroidChart, values are drawn while the data's total entry count is below the
        // limit times the x zoom, and sets with value drawing turned off are skipped. Here only
        // points inside the visible x range are counted, and every set's values are drawn.
        int visible = 0;
        for (ILineDataSet set : mData.getDataSets()) {
            for (int j = 0; j < set.getEntryCount(); j++) {
                float x = set.getEntryForIndex(j).getX();
                if (x >= mVisX0 && x <= mVisX1) {
                    visible++;
                }
            }
        }
        if (visible > MAX_VISIBLE_VALUE_COUNT) {
            return;
        }
        float lift = dp(5f);
        for (ILineDataSet set : mData.getDataSets()) {
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                if (e.getX() < mVisX0 || e.getX() > mVisX1) {
                    continue;
                }
                float y = yToPx(e.getY() * mPhaseY, set.getAxisDependency());
                if (y < mContent.top || y > mContent.bottom) {
                    continue;
                }
                canvas.drawText(format(set.getValueFormatter(), e.getY()), xToPx(e.getX()), y - lift, mValuePaint);
            }
        }
    }

    private void drawHighlight(Canvas canvas) {
        if (mHighlight == null || mHighlight.getDataSetIndex() >= mData.getDataSets().size()) {
            return;
        }
        ILineDataSet set = mData.getDataSets().get(mHighlight.getDataSetIndex());
        float x = xToPx(mHighlight.getX());
        float y = yToPx(mHighlight.getY() * mPhaseY, set.getAxisDependency());
        if (x < mContent.left || x > mContent.right) {
            return;
        }
        mLinePaint.setColor(Color.rgb(255, 187, 115));
        canvas.drawLine(x, mContent.top, x, mContent.bottom, mLinePaint);
        if (y >= mContent.top && y <= mContent.bottom) {
            canvas.drawLine(mContent.left, y, mContent.right, y, mLinePaint);
        }
    }

    private void drawLegend(Canvas canvas) {
        if (!mLegend.isEnabled()) {
            return;
        }
        float box = dp(8f);
        float x = mContent.left;
        float baseline = getHeight() - getPaddingBottom() - dp(5f);
        Paint.FontMetrics fm = mLabelPaint.getFontMetrics();
        float boxTop = baseline + (fm.ascent + fm.descent) / 2f - box / 2f;
        mLabelPaint.setTextAlign(Paint.Align.LEFT);
        for (ILineDataSet set : mData.getDataSets()) {
            mFillPaint.setColor(set.getColor());
            canvas.drawRect(x, boxTop, x + box, boxTop + box, mFillPaint);
            x += box + dp(4f);
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x, baseline, mLabelPaint);
            x += mLabelPaint.measureText(label) + dp(12f);
        }
    }

    private void drawDescription(Canvas canvas) {
        if (!mDescription.isEnabled() || mDescription.getText().isEmpty()) {
            return;
        }
        mLabelPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(mDescription.getText(), getWidth() - getPaddingRight() - dp(5f),
                getHeight() - getPaddingBottom() - dp(5f), mLabelPaint);
    }
}
