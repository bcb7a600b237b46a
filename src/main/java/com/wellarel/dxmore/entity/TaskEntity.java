/*
 * Saved task row: id, name, count and save time are fixed at construction, plus a selection flag
 * the list flips through setCheck.
 */
package com.wellarel.dxmore.entity;

/**
 * 已保存的任务，来自接口 data.taskList；check 为列表中的选中状态。
 */
public class TaskEntity {
    private final int id;
    private final String name;
    /**
     * 号码条数
     */
    private final int num;
    /**
     * 保存时间
     */
    private final String remark;
    /**
     * The only field that changes after construction.
     */
    private boolean check;

    /**
     * num is taken as given, not counted from any list.
     */
    public TaskEntity(int id, String name, int num, String remark, boolean check) {
        this.id = id;
        this.name = name;
        this.num = num;
        this.remark = remark;
        this.check = check;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }

    public String getRemark() {
        return remark;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
