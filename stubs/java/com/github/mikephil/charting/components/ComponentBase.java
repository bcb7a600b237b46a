package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart v3.1.0 (com.github.mikephil.charting): a part of the chart that can be
 * switched off (axis, legend, description).
 */
public abstract class ComponentBase {

    protected boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
