/*
 * Holds one import task row with plain getters and setters. ImpTaskDTO copies it property by
 * property, so renaming or retyping a property here changes what that copy fills.
 */
package com.garralin.webstore.input.entity;

import java.util.Date;

/**
 * One import task: its schema, parameters, status, progress counters and run times.
 */
public class ImpTask {
    private Long id;

    private String name;

    private String desc;

    /**
     * Id of the ImpSchema whose plugin and parameters the task runs with.
     */
    private Long schemaId;

    /**
     * sourceParams holds the basic parameters and settingParams the run-time ones, both as text;
     * ImpTaskDTO exposes them under the same names.
     */
    private String sourceParams;

    private String settingParams;

    private Date createTime;

    /**
     * Name of the creating user, held as text rather than as a user id.
     */
    private String createUser;

    private Integer status;

    /**
     * progTotal, progSuccess and progFail count the total, succeeded and failed data; as boxed
     * Long they may be null, so arithmetic on them must check before unboxing.
     */
    private Long progTotal;

    private Long progSuccess;

    private Long progFail;

    /**
     * Task type as text, apart from the type held on the schema.
     */
    private String taskType;

    /**
     * startTime and endTime mark the run; the DTO's elapsed time is a separate string and is not
     * stored here.
     */
    private Date startTime;

    private Date endTime;

    /**
     * Failure text of the task as a whole; units and data items carry their own in ImpTaskItemDTO.
     */
    private String failMsg;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Long getSchemaId() {
        return schemaId;
    }

    public void setSchemaId(Long schemaId) {
        this.schemaId = schemaId;
    }

    public String getSourceParams() {
        return sourceParams;
    }

    public void setSourceParams(String sourceParams) {
        this.sourceParams = sourceParams;
    }

    public String getSettingParams() {
        return settingParams;
    }

    public void setSettingParams(String settingParams) {
        this.settingParams = settingParams;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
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

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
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
