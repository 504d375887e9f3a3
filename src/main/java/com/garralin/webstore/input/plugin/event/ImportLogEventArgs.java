/*
 * Event payload carrying one log message together with the type and id of the task item it
 * concerns.
 */
package com.garralin.webstore.input.plugin.event;

import com.garralin.webstore.input.constant.TaskItemTypeEnum;
import com.garralin.webstore.input.constant.TaskLogLevelEnum;

import java.util.EventObject;

/**
 * 日志事件参数
 */
public class ImportLogEventArgs extends EventObject {

    private String message;
    private TaskLogLevelEnum level;

    /**
     * 事件所属对象类型
     */
    private TaskItemTypeEnum itemType;

    /**
     * 事件所属对象id
     */
    private Long itemId;

    /**
     * itemId is a boxed Long and may be null; it is stored without checks.
     */
    public ImportLogEventArgs(Object source, String message, TaskItemTypeEnum itemType, Long itemId) {
        super(source);
        this.message = message;
        // Level is not a constructor parameter and there is no setter, so every instance reports
        // Info.
        this.level = TaskLogLevelEnum.Info;

        this.itemType = itemType;
        this.itemId = itemId;
    }


    public String getMessage() {
        return message;
    }

    public TaskLogLevelEnum getLevel() {
        return level;
    }


    public TaskItemTypeEnum getItemType() {
        return itemType;
    }

    public Long getItemId() {
        return itemId;
    }

}
