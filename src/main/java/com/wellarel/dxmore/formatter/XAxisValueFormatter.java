/*
 * Maps a chart x value to a label in xStrs, which must be set through setxStrs before the chart
 * draws.
 */
package com.wellarel.dxmore.formatter;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class XAxisValueFormatter extends ValueFormatter {

    public String[] xStrs;


    public XAxisValueFormatter() {
    }


    @Override
    public String getFormattedValue(float value) {
        // Casting truncates toward zero, so 3.9 gives index 3, and any value of 30 or more is
        // capped at index 29.
        int position=(int)value;
        if (position>=30){
            position=29;
        }
        return xStrs[position];
    }

    public String[] getxStrs() {
        return xStrs;
    }

    public void setxStrs(String[] xStrs) {
        this.xStrs = xStrs;
    }
}
