/*
 * Immutable exchange option whose values are all fixed by the constructor.
 */
package com.wellarel.dxmore.entity;

/**
 * 积分兑换项，来自接口 data.bonusExchangeList。
 */
public class BonusExchangeEntity {
    private final int id;
    private final String name;
    /**
     * 所需积分
     */
    private final int bonus;
    /**
     * 兑换的天数
     */
    private final int day;

    /**
     * Arguments run id, name, points cost, days; bonus and day are both int, so swapping them
     * still compiles.
     */
    public BonusExchangeEntity(int id, String name, int bonus, int day) {
        this.id = id;
        this.name = name;
        this.bonus = bonus;
        this.day = day;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getBonus() {
        return bonus;
    }
}
