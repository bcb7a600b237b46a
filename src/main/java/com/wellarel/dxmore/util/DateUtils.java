/*
 * Static helpers that format the current time, parse the app's fixed text layout, and do second
 * and day arithmetic on Date values.
 */
package com.wellarel.dxmore.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：应用内时间统一用 yyyy-MM-dd HH:mm:ss 文本保存和传输。
 */
public class DateUtils {
    private static final String TAG = "DateUtils";

    public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    private static final String YYYY_MM_DD = "yyyy-MM-dd";

    /**
     * 当前时间，如 2024-03-02 09:05:30
     */
    public static String getTime() {
        // A new formatter is made on each call, since SimpleDateFormat keeps mutable state and
        // can't be shared across threads; the default time zone applies.
        return new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS, Locale.CHINA).format(new Date());
    }

    /**
     * 今天的日期，如 2024-03-02
     */
    public static String getDate() {
        return new SimpleDateFormat(YYYY_MM_DD, Locale.CHINA).format(new Date());
    }

    /**
     * 解析 getTime() 格式的时间；格式不符时记录日志并返回 null
     */
    public static Date parseDate(String date) {
        try {
            return parseDate(date, YYYY_MM_DD_HH_MM_SS);
        } catch (ParseException e) {
            Log.e(TAG, "parseDate: " + date, e);
            return null;
        }
    }

    /**
     * 按指定格式解析时间
     */
    public static Date parseDate(String date, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
    }

    /**
     * 两个时间相差的秒数（绝对值，不足一秒的部分舍去），例如相差 125500 毫秒返回 125
     */
    public static int differentMillissByMillisecond(Date date1, Date date2) {
        // The order of the arguments doesn't matter: 10:00:00 and 09:57:54.5 give 125 either way;
        // the int cast wraps for gaps of more than about 68 years.
        return (int) (Math.abs(date2.getTime() - date1.getTime()) / 1000);
    }

    /**
     * 在 date 上加减天数（amount 为负时往前）
     */
    public static Date addDays(Date date, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar rolls over month ends: 2024-01-31 plus 1 day is 2024-02-01; the default time
        // zone is used.
        calendar.add(Calendar.DAY_OF_MONTH, amount);
        return calendar.getTime();
    }
}
