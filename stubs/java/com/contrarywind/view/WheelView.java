package com.contrarywind.view;

/**
 * Stand-in for Android-PickerView 4.1.x (com.contrarywind). The app only uses the divider type;
 * the stand-in picker (OptionsPickerView) draws plain lists instead of wheels.
 */
public final class WheelView {

    private WheelView() {
    }

    /** FILL: divider lines span the column; WRAP: only as wide as the selected label. */
    public enum DividerType {
        FILL, WRAP
    }
}
