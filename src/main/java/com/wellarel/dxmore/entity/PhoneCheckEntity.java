/*
 * Groups phone numbers from an empty-number check; each group holds its numbers and a flag that
 * setCheck can change.
 */
package com.wellarel.dxmore.entity;

import java.util.List;

/**
 * 空号检测结果的一组（如 实号、空号），check 为是否保留该组号码。
 */
public class PhoneCheckEntity {
    private final String name;
    /**
     * 组内号码条数
     */
    private final int num;
    /**
     * Only mutable field; the others are fixed by the constructor.
     */
    private boolean check;
    private final List<PhoneDetails> callList;

    /**
     * num is taken as given and not computed from callList, so the two can differ.
     */
    public PhoneCheckEntity(String name, int num, boolean check, List<PhoneDetails> callList) {
        this.name = name;
        this.num = num;
        this.check = check;
        this.callList = callList;
    }

    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    /**
     * Returns the list passed to the constructor, not a copy.
     */
    public List<PhoneDetails> getCallList() {
        return callList;
    }

    /**
     * 组内的一个号码
     */
    public static class PhoneDetails {
        private final String phone;

        public PhoneDetails(String phone) {
            this.phone = phone;
        }

        public String getPhone() {
            return phone;
        }
    }
}
