/*
 * Holds call statistics for one day, given by month and day, with int call and answer values and a
 * list of per-number detail entries. It has no database annotations, so it is built in memory
 * rather than mapped to a table. The nested StatisticsDetails type gives one entry per phone with
 * its name, dial and connect values, last call time and call length.
 */
package com.wellarel.dxmore.entity;

import java.util.List;

public class StatisticCallLogEntity {
    /**
     * 月份
     */
    private int month;

    /**
     * 日期
     */
    private int day;
    /**
     * 是否呼叫
     */
    private int call;

    /**
     * Detail entries for the day; may be null when the no-argument constructor is used.
     */
    private List<StatisticsDetails> callList;

    /**
     * 是否接通
     */
    private int answer;

    public StatisticCallLogEntity() {
    }

    /**
     * Parameters come in the order month, day, call, answer, callList, which differs from the
     * field declaration order, so callers must follow this signature.
     */
    public StatisticCallLogEntity(int month, int day, int call, int answer, List<StatisticsDetails> callList) {
        this.month = month;
        this.day = day;
        this.call = call;
        this.answer = answer;
        this.callList = callList;
    }

    public int getCall() {
        return call;
    }

    public void setCall(int call) {
        this.call = call;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public List<StatisticsDetails> getCallList() {
        return callList;
    }

    public void setCallList(List<StatisticsDetails> callList) {
        this.callList = callList;
    }

    /**
     * One row of the day's list; its int fields default to 0 and its strings to null until set.
     */
    public static class StatisticsDetails {

        /**
         * 电话
         */
        private String phone;
        /**
         * 姓名
         */
        private String name;

        /**
         * 是否拨出
         */
        private int isCalled;

        /**
         * 是否接通
         */
        private int connect;

        /**
         * 最后一次时间
         */
        private String lastCallTime;

        /**
         * 呼叫时长
         */
        private int callLong;

        /**
         * Numeric id attached to the entry; it has no setter constraints and defaults to 0.
         */
        private int statisticsId;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getIsCalled() {
            return isCalled;
        }

        public void setIsCalled(int isCalled) {
            this.isCalled = isCalled;
        }

        public int getConnect() {
            return connect;
        }

        public void setConnect(int connect) {
            this.connect = connect;
        }

        public String getLastCallTime() {
            return lastCallTime;
        }

        public void setLastCallTime(String lastCallTime) {
            this.lastCallTime = lastCallTime;
        }

        public int getCallLong() {
            return callLong;
        }

        public void setCallLong(int callLong) {
            this.callLong = callLong;
        }

        public int getStatisticsId() {
            return statisticsId;
        }

        public void setStatisticsId(int statisticsId) {
            this.statisticsId = statisticsId;
        }
    }
}
