package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart v3.1.0 (com.github.mikephil.charting): a vertical axis, left or right; data
 * sets are scaled to the axis they depend on.
 */
public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    /** Labels beside the chart area or inside it. */
    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    private final AxisDependency mAxisDependency;
    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;
    private float mSpacePercentTop = 10f;
    private final float mSpacePercentBottom = 10f;

    public YAxis(AxisDependency dependency) {
        mAxisDependency = dependency;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setPosition(YAxisLabelPosition position) {
        mPosition = position;
    }

    public YAxisLabelPosition getLabelPosition() {
        return mPosition;
    }

    /** Room above the highest value, in percent of the data range (unused with a fixed maximum). */
    public void setSpaceTop(float percent) {
        mSpacePercentTop = percent;
    }

    public void calculate(float dataMin, float dataMax) {
        calculate(dataMin, dataMax, mSpacePercentTop, mSpacePercentBottom);
    }
}
