/*
 * Defines three item types, Task, TaskUnit and TaskData, with display text and codes 0, 1 and 2,
 * and converts a code back to its constant.
 */
package com.garralin.webstore.input.constant;

import com.garralin.adf.gis.basic.IEnum;

import java.util.Optional;

public enum TaskItemTypeEnum implements IEnum {
    Task("任务", 0),
    TaskUnit("任务单元", 1),
    TaskData("任务数据", 2);

    private String description;
    private int value;

    TaskItemTypeEnum(String description, int value) {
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
     * An empty lookup falls back to Task, so this method never returns null.
     */
    public static TaskItemTypeEnum getByValue(Integer value){
        Optional<TaskItemTypeEnum> find = IEnum.getByValue(TaskItemTypeEnum.class, value);
        return find.orElse(Task);
    }
}
