/*
 * Formats chart values as whole numbers with grouping separators: 1234567.8 becomes 1,234,568
 * where the locale groups with commas.
 */
package com.wellarel.dxmore.formatter;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

public class MyAxisValueFormatter extends ValueFormatter {

    private final DecimalFormat mFormat;

    public MyAxisValueFormatter() {
        //格式化输出数据
        mFormat = new DecimalFormat("###,###,###,##0");
    }


    @Override
    public String getFormattedValue(float value) {
        return "" + mFormat.format(value);
    }


}
