/*
 * Defines five task states with display text and codes 0 to 4, running from Ready through
 * Processing to the two finished outcomes, and maps a stored code back to a state.
 */
package com.garralin.webstore.input.constant;

import com.garralin.adf.gis.basic.IEnum;

import java.util.Optional;

public enum TaskStatusEnum implements IEnum {
    Ready("待执行", 0),
    Waitting("排队等待中", 1),
    Processing("执行中", 2),
    FinishedSuccessed("执行成功", 3),
    FinishedFailed("执行失败", 4);

    private String description;
    private int value;

    TaskStatusEnum(String description, int value) {
        this.description = description;
        this.value = value;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    @Override
    public String getDesc() {
        return this.description;
    }

    /**
     * An empty lookup gives Ready, code 0, never null.
     */
    public static TaskStatusEnum getByValue(Integer value){
        Optional<TaskStatusEnum> find = IEnum.getByValue(TaskStatusEnum.class, value);
        return find.orElse(Ready);
    }
}
