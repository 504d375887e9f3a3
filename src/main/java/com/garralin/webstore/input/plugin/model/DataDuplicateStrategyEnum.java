/*
 * Defines the two policies for a duplicate record during import, delete or skip, each paired with
 * an integer code and a description that can be looked up from the code.
 */
package com.garralin.webstore.input.plugin.model;

import com.garralin.adf.gis.basic.IEnum;

public enum DataDuplicateStrategyEnum implements IEnum {
    Delete("重复时删除", 0),
    Skip("重复时跳过", 1);

    private String description;
    private int value;

    DataDuplicateStrategyEnum(String description, int value) {
        this.description = description;
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public String getDesc() {
        return description;
    }

    /**
     * Resolves a constant from its stored code (0 or 1), and falls back to Skip when the lookup
     * finds no match.
     */
    public static DataDuplicateStrategyEnum getByValue(Integer value) {
        return IEnum.getByValue(DataDuplicateStrategyEnum.class, value).orElse(Skip);
    }


}
