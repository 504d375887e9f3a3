/*
 * Defines three task log levels with display text and codes Error 0, Warning 1 and Info 2, and
 * maps a code back to a level.
 */
package com.garralin.webstore.input.constant;

import com.garralin.adf.gis.basic.IEnum;

import java.util.Optional;

/**
 * @description: 任务日志等级
 */
public enum TaskLogLevelEnum implements IEnum {
    Error("错误", 0),
    Warning("警告",1),
    Info("信息",2);

    private String description;
    private int value;

    TaskLogLevelEnum(String description, int value) {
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
     * An empty lookup yields Info, the highest code, rather than null.
     */
    public static TaskLogLevelEnum getByValue(Integer value){
        Optional<TaskLogLevelEnum> find = IEnum.getByValue(TaskLogLevelEnum.class, value);
        return find.orElse(Info);
    }

}
