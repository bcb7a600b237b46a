/*
 * Formatting helpers for mobile number checks, date truncation, duration text, file-name
 * timestamps and relative "time ago" labels. Each call builds its own SimpleDateFormat, so no
 * formatter state is shared between calls.
 */
package com.wellarel.dxmore.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 该类主要用于数据格式化
 */
public class FormatUtil {
    /**
     * 手机号码验证
     *
     * @param mobiles 手机号码
     * @return 符合规范返回true
     */
    public static boolean isMobile(String mobiles) {

        if (!TextUtils.isEmpty(mobiles)) {
            // matches() requires the whole string to fit: a 1, then a digit from 3 to 9, then nine
            // digits, for eleven digits in total. For example, "13800000000" passes and
            // "12800000000" fails.
            String telRegex = "[1][3456789]\\d{9}";
            return mobiles.matches(telRegex);
        } else {
            return false;
        }
    }
    /**
     * 时间格式化
     * xxxx-xx-xx xx:xx:xx   缩减至年月日
     */
    public static String formatTime(String dateTime) {
        String time = null;
        // Null input returns null, and an unparseable string also returns null after logging.
        if (dateTime == null) {
            return time;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdfo = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        try {
            date = sdf.parse(dateTime);
            time = sdfo.format(date);
        } catch(ParseException e) {
            e.printStackTrace();
        }
        return time;
    }
    /**
     * @Description 转换时间
     */
    public static String formatTimeToString(int time) {
        int hour;
        int minutes;
        int second;
        // Zero parts are left out. For example, 3725 gives 1 hour, 125 % 60... that is 3725 % 3600
        // = 125 and 125 / 60 = 2 minutes, with 3725 % 60 = 5 seconds, producing "1小时2分5秒". An
        // input of 0 or a negative value gives an empty string.
        hour = time / 3600;
        minutes = time % 3600 / 60;
        second = time % 60;
        StringBuilder builder = new StringBuilder();
        if (hour > 0) {
            builder.append(hour).append("小时");
        }
        if (minutes > 0) {
            builder.append(minutes).append("分");
        }
        if (second > 0) {
            builder.append(second).append("秒");
        }
        return builder.toString();
    }

    /**
     * 文件名格式化
     */
    public static String currentFileTimeB() {
        Date date = new Date();
        // Second-resolution timestamp, used by PhotoUtil.createImageFile as part of the file-name
        // prefix.
        SimpleDateFormat sdfo = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        return sdfo.format(date);
    }

    // 间隔时间
    public static String format(long timestamp) {
        return format(new Date(timestamp));
    }

    /**
     * Compares calendar fields rather than elapsed time. A different year always gives the full
     * date, a day gap of 2 to 7 gives "d天前", and a gap above 7 gives month and day. The now
     * Calendar is reused for the other date only after its own fields have been read.
     */
    private static String format(Date date) {
        Calendar now = Calendar.getInstance();
        int nowYear = now.get(Calendar.YEAR);
        int nowDay = now.get(Calendar.DAY_OF_YEAR);
        int nowHour = now.get(Calendar.HOUR_OF_DAY);
        int nowMinute = now.get(Calendar.MINUTE);
        int nowSecond = now.get(Calendar.SECOND);

        now.setTime(date);
        int otherYear = now.get(Calendar.YEAR);
        int otherDay = now.get(Calendar.DAY_OF_YEAR);
        int otherHour = now.get(Calendar.HOUR_OF_DAY);
        int otherMinute = now.get(Calendar.MINUTE);
        int otherSecond = now.get(Calendar.SECOND);

        if (nowYear != otherYear) {
            return new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(date);
        }

        int d = nowDay - otherDay;
        if (d > 7) {
            return new SimpleDateFormat("MM月dd日", Locale.getDefault()).format(date);
        } else if (d > 0) {
            return d == 1 ? "昨天" : d + "天前";
        }

        int h = nowHour - otherHour;
        if (h > 0) {
            // Borrows from the hour when minutes have not caught up. For example, now 10:05
            // against 9:50 gives h = 1, so the result is 60 - 50 + 5 = 15 minutes ago. Now 12:05
            // against 9:50 gives h = 3, so the result is "2小时前".
            if (nowMinute < otherMinute) {
                if (h == 1) {
                    return (60 - otherMinute + nowMinute) + "分钟前";
                } else {
                    return (h - 1) + "小时前";
                }
            } else {
                return h + "小时前";
            }
        }

        int m = nowMinute - otherMinute;
        if (m > 0) {
            // Borrows seconds the same way: a one-minute field gap with fewer current seconds
            // counts as "刚刚".
            return nowSecond < otherSecond ? (m == 1 ? "刚刚" : (m - 1) + "分钟前") : m + "分钟前";
        }

        // Reached whenever no day, hour or minute difference is positive.
        return "刚刚";
    }
}
