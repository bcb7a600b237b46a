/*
 * Shows a string in which each non-overlapping occurrence of a given substring is drawn in the
 * theme color. setSpecifiedTextsColor first collects the start offsets of all matches, then puts
 * one foreground color span on each in a SpannableStringBuilder that becomes the text.
 */
package com.wellarel.dxmore.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.wellarel.dxmore.R;

import java.util.ArrayList;
import java.util.List;

public class MyTextView extends TextView {
    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setSpecifiedTextsColor(String allString, String specifiedTexts) {
        List<Integer> sTextsStartList = new ArrayList<>();
        // Null or empty input falls back to plain text; an empty substring would otherwise match
        // at offset 0 every time and the search would never advance.
        if (specifiedTexts == null) {
            setText(allString);//设置text
            return;
        }
        int sTextLength = specifiedTexts.length();
        if (sTextLength == 0) {
            setText(allString);//设置text
            return;
        }

        int searchStart = 0;
        String rest = allString;
        while (true) {
            int sTextStart = rest.indexOf(specifiedTexts);
            if (sTextStart != -1) {
                // Turns the offset in rest into one in allString; e.g. "ab" in "abcab" is found
                // at 0, then at 1 in "cab", which becomes 3.
                sTextStart += searchStart;
                sTextsStartList.add(sTextStart);
                // Resuming after the end of the match keeps matches from overlapping: "aa" in
                // "aaa" is found at 0, then the rest "a" has no match.
                searchStart = sTextStart + sTextLength;
                rest = allString.substring(searchStart);
                //寻找下次字符串的起始位置
            } else {
                break;
            }
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(allString);
        for (Integer sTextStart : sTextsStartList) {
            // Each span covers start to start plus length and, being exclusive at both ends, does
            // not grow when text is inserted at its edges.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme)),
                    sTextStart,
                    sTextStart + sTextLength,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(spannableStringBuilder);

    }

}
