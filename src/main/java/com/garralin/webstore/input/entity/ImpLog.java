/*
 * Holds one log line: the task it belongs to, the referenced item, a level, the item type, a
 * timestamp and the text, with plain getters and setters.
 */
package com.garralin.webstore.input.entity;

import java.util.Date;

/**
 * One log line of a task, a unit or a data item (type says which; refId is its id).
 */
public class ImpLog {
    private Long id;

    /**
     * Kept next to refId, so lines about a unit or data item still name their task and a task's
     * whole log can be read by this id.
     */
    private Long taskId;

    private Long refId;

    /**
     * level and type are Short here, while the API view ImpTaskLogDTO carries them as Integer.
     */
    private Short level;

    private Short type;

    private Date time;

    private String content;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Long getRefId() {
        return refId;
    }

    public void setRefId(Long refId) {
        this.refId = refId;
    }

    public Short getLevel() {
        return level;
    }

    public void setLevel(Short level) {
        this.level = level;
    }

    public Short getType() {
        return type;
    }

    public void setType(Short type) {
        this.type = type;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
