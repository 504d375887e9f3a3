/*
 * Holds the state of one data item inside an import task: its identity, its owning task, a status
 * code, three progress counters, failure details and start and end times. ImportTaskDataManager
 * sets status, times, counters and failMsg before and after a run, and its progress listener
 * updates the counters while the run goes on.
 */
package com.garralin.webstore.input.entity;

import java.util.Date;

public class ImpTaskData {
    private Long id;

    private String dataName;

    /**
     * Owning task; ImportTaskDataManager passes it as the task id of every log row it writes for
     * this item.
     */
    private Long taskId;

    private Long taskUnitId;

    private Long refDataId;

    /**
     * Holds a TaskStatusEnum value: Processing during a run, then FinishedSuccessed or
     * FinishedFailed.
     */
    private Integer status;

    /**
     * The success, fail and total counters are reset to 0 when a run starts and are overwritten by
     * plugin progress events and by the final result.
     */
    private Long progSuccess;

    private Long progFail;

    private Long progTotal;

    /**
     * Null on success unless the plugin result carries a message; otherwise it holds the failure
     * or stop message.
     */
    private String failMsg;

    private Integer failCode;

    private Date startTime;

    /**
     * Cleared to null when a run starts and set in the finally block, so null with Processing
     * status means the item is still running.
     */
    private Date endTime;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDataName() {
        return dataName;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Long getTaskUnitId() {
        return taskUnitId;
    }

    public void setTaskUnitId(Long taskUnitId) {
        this.taskUnitId = taskUnitId;
    }

    public Long getRefDataId() {
        return refDataId;
    }

    public void setRefDataId(Long refDataId) {
        this.refDataId = refDataId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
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

    public Long getProgTotal() {
        return progTotal;
    }

    public void setProgTotal(Long progTotal) {
        this.progTotal = progTotal;
    }

    public String getFailMsg() {
        return failMsg;
    }

    public void setFailMsg(String failMsg) {
        this.failMsg = failMsg;
    }

    public Integer getFailCode() {
        return failCode;
    }

    public void setFailCode(Integer failCode) {
        this.failCode = failCode;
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
}
