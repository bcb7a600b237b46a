/*
 * Mutable bean for one points-history row, built empty and filled through setters; direct says
 * whether the amount in bonus was earned or spent.
 */
package com.wellarel.dxmore.entity;

/**
 * 积分明细，来自接口 data.bonusDetailList。
 */
public class BonusDetailEntity {
    private String name;
    private String createTime;
    /**
     * 1 获得, 0 消耗
     */
    private int direct;
    /**
     * Holds the points amount; this class puts no sign or range on it.
     */
    private int bonus;

    public BonusDetailEntity() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getDirect() {
        return direct;
    }

    public void setDirect(int direct) {
        this.direct = direct;
    }

    public int getBonus() {
        return bonus;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }
}
