/*
 * Immutable recharge package whose values are all fixed by the constructor.
 */
package com.wellarel.dxmore.entity;

/**
 * 充值套餐，来自接口 data.chargeList。
 */
public class ChargeEntity {
    private final int id;
    private final String name;
    /**
     * 金额（元）
     */
    private final int money;
    /**
     * 套餐天数
     */
    private final int day;

    /**
     * Arguments run id, name, money in yuan, days; money and day are both int, so swapping them
     * still compiles.
     */
    public ChargeEntity(int id, String name, int money, int day) {
        this.id = id;
        this.name = name;
        this.money = money;
        this.day = day;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getMoney() {
        return money;
    }
}
