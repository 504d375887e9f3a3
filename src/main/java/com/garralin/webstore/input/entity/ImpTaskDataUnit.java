/*
 * Holds one task unit's data as a plain mutable bean: each field is a nullable wrapper read and
 * written through its own getter and setter, with no checks, defaults or derived values.
 */
package com.garralin.webstore.input.entity;

import java.util.Date;

/**
 * One unit of an import task, grouping data items, with its own status, progress counters and run
 * times.
 */
public class ImpTaskDataUnit {
    /**
     * All fields start null, so a new unit has no id, counters or times until they are set.
     */
    private Long id;

    private Long taskId;

    private String unitName;

    private Integer status;

    /**
     * The three counters are independent fields; nothing here keeps progSuccess plus progFail
     * within progTotal, so code that updates them must keep them consistent.
     */
    private Long progTotal;

    private Long progSuccess;

    private Long progFail;

    /**
     * The getters hand back the stored Date object itself, so changing a returned Date also
     * changes this entity's time.
     */
    private Date startTime;

    private Date endTime;

    private String failMsg;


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

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getProgTotal() {
        return progTotal;
    }

    public void setProgTotal(Long progTotal) {
        this.progTotal = progTotal;
    }

    public Long getProgSuccess() {
        return progSuccess;
    }

    public void setProgSuccess(Long progSuccess) {
        this.progSuccess = progSuccess;
    }

    public Long getProgFail() {
        return progFail;
    }

    public void setProgFail(Long progFail) {
        this.progFail = progFail;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getFailMsg() {
        return failMsg;
    }

    public void setFailMsg(String failMsg) {
        this.failMsg = failMsg;
    }
}
