package com.garralin.webstore.input.event;

import org.springframework.context.ApplicationEvent;

/**
 * Published when an import task is stopped. Unlike its siblings it carries only the task id.
 */
public class ImportTaskStoppedEvent extends ApplicationEvent {
    private final Long taskId;

    public ImportTaskStoppedEvent(Object source, Long taskId) {
        super(source);
        this.taskId = taskId;
    }

    public Long getTaskId() {
        return taskId;
    }
}
