/*
 * Decides whether a string is a phone number and pulls phone numbers, each with the name written
 * beside it, out of free text. checkPhone strips whitespace and a +86 or 86 prefix from a cell,
 * then tests the rest as a mobile number or against LANDLINE, and wraps the answer in a JSON
 * object. getImportedPhone splits the text into lines and finds the numbers in each with
 * PHONE_IN_TEXT. It takes the rest of the line as names and fills an insertion-ordered map from
 * digits-only number to name. The remaining helpers give the clock time and a non-negative
 * countdown.
 */
package com.wellarel.dxmore.util;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 号码校验与从文本中提取号码
 */
public class ValidatorUtils {

    /**
     * 文本中的一个号码：手机号 1[3-9]xxxxxxxxx（可带 +86/86 前缀，可按 3-4-4 用空格或 - 分隔），
     * 或带区号的座机号 0xx(x)-xxxxxxx(x)（区号后可带 - 或空格）。前后紧挨数字的不算。
     * Group 1 is a mobile number, group 2 the area code and group 3 the local part of a landline.
     */
    private static final Pattern PHONE_IN_TEXT = Pattern.compile(
            "(?<!\\d)(?:\\+?86[\\s-]?)?(1[3-9]\\d[\\s-]?\\d{4}[\\s-]?\\d{4})(?!\\d)"
                    + "|(?<!\\d)(0[1-9]\\d{1,2})[\\s-]?([2-9]\\d{6,7})(?!\\d)");

    /**
     * 完整的座机号（区号 + 号码，可带 -）
     */
    private static final Pattern LANDLINE = Pattern.compile("0[1-9]\\d{1,2}-?[2-9]\\d{6,7}");

    /**
     * 姓名两端要去掉的分隔符
     */
    private static final String NAME_TRIM = "^[\\s,，;；:：、|/\\\\_\\-.。]+|[\\s,，;；:：、|/\\\\_\\-.。]+$";

    /**
     * 11 位手机号
     */
    public static boolean isMobile(String phone) {
        return FormatUtil.isMobile(phone);
    }

    /**
     * 表格单元格是否为一个号码（手机号或带区号的座机号，可带空格、-、+86）。
     *
     * @return {"isPhone": true/false}
     */
    public static JSONObject checkPhone(String phone) {
        boolean isPhone = false;
        if (phone != null) {
            // Inner whitespace goes too, so "138 0000 0000" becomes "13800000000".
            String s = phone.trim().replaceAll("[\\s]", "");
            if (s.startsWith("+86")) {
                s = s.substring(3);
            } else if (s.startsWith("86") && s.length() == 13) {
                // A bare 86 is stripped only when 11 digits follow, e.g. "8613800000000" becomes
                // "13800000000". The length is counted while any hyphens are still in place.
                s = s.substring(2);
            }
            // The mobile test sees the digits without hyphens. LANDLINE must match the whole
            // string and allows one hyphen after the area code, e.g. "021-62345678".
            isPhone = isMobile(s.replace("-", "")) || LANDLINE.matcher(s).matches();
        }
        // A null cell gives {"isPhone": false}.
        JSONObject result = new JSONObject();
        result.put("isPhone", isPhone);
        return result;
    }

    /**
     * 只保留数字，如 "138-0000 0000" 得到 "13800000000"
     */
    public static String getRetainFigure(String text) {
        // text must not be null.
        return text.replaceAll("\\D", "");
    }

    /**
     * 从文本中提取号码，号码 → 姓名（没有姓名时为 ""），按出现顺序，重复的号码只保留第一次。
     * 号码统一为纯数字（去掉 +86、空格和 -），只交出 11 位的号码（号码列表按 3-4-4 显示）。
     * <p>
     * 逐行处理，一行中号码以外的文字作为姓名：行首是号码时（如 "13800000000 张三"、
     * "13800000000张三"），每个号码取它后面到下一个号码之前的文字；否则（如 "张三 13800000000"）
     * 取它前面的文字。
     */
    public static LinkedHashMap<String, Object> getImportedPhone(String text) {
        // Insertion order is the order of first appearance, and a later put on an existing key
        // keeps that key's position.
        LinkedHashMap<String, Object> phones = new LinkedHashMap<>();
        if (text == null) {
            return phones;
        }
        // Accepts \r\n, \n and \r line endings.
        for (String line : text.split("\\r?\\n|\\r")) {
            Matcher matcher = PHONE_IN_TEXT.matcher(line);
            List<int[]> spans = new ArrayList<>();
            List<String> numbers = new ArrayList<>();
            while (matcher.find()) {
                // A mobile match keeps its 11 digits; the +86 prefix lies outside group 1. A
                // landline joins area code and local part, e.g. "0755" + "62345678" gives 12
                // digits.
                String number = matcher.group(1) != null
                        ? getRetainFigure(matcher.group(1))
                        : matcher.group(2) + matcher.group(3);
                numbers.add(number);
                // The span covers the whole match, including any +86 prefix, so that prefix never
                // ends up in a name.
                spans.add(new int[]{matcher.start(), matcher.end()});
            }
            if (numbers.isEmpty()) {
                continue;
            }
            // True when only separators come before the first number: "13800000000 张三" gives ""
            // before the number and so takes names from after it, while "张三 13800000000" gives "张三
            // " and takes names from before it.
            boolean nameAfter = line.substring(0, spans.get(0)[0]).replaceAll(NAME_TRIM, "").isEmpty();
            for (int i = 0; i < numbers.size(); i++) {
                String name;
                if (nameAfter) {
                    // The name runs to the start of the next number, or to the end of the line for
                    // the last number.
                    int end = i + 1 < spans.size() ? spans.get(i + 1)[0] : line.length();
                    name = line.substring(spans.get(i)[1], end);
                } else {
                    // The name runs from the end of the previous number, or from the start of the
                    // line for the first number.
                    int start = i > 0 ? spans.get(i - 1)[1] : 0;
                    name = line.substring(start, spans.get(i)[0]);
                }
                name = name.replaceAll(NAME_TRIM, "");
                String number = numbers.get(i);
                // Only 11-digit numbers are kept, so a landline with a 4-digit area code such as
                // 0755-62345678 (12 digits) is dropped.
                Object old = phones.get(number);
                // A repeat only fills in a name the first occurrence lacked.
                if (number.length() == 11 && (old == null || (old.toString().isEmpty() && !name.isEmpty()))) {
                    phones.put(number, name);
                }
            }
        }
        return phones;
    }

    /**
     * 当前时间（毫秒）
     */
    public static long getTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 限流倒计时：间隔 total 秒内已过去 passed 秒，返回还需等待的秒数（不小于 0）
     */
    public static long getCountDown(int total, long passed) {
        // For example, total 60 and passed 20 gives 40, and passed 75 gives 0.
        return Math.max(total - passed, 0);
    }
}
