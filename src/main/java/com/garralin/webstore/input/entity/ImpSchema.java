/*
 * Holds one import schema: a name and type, the id of the plugin it runs, its parameter values as
 * text, who created it and when, and a description.
 */
package com.garralin.webstore.input.entity;

import java.util.Date;

/**
 * Import schema: the plugin to run and its target parameters. System schemas have negative ids.
 */
public class ImpSchema {
    private Long id;

    private String name;

    private String type;

    /**
     * Refers to an ImpPlugin id; that plugin's className decides which class runs the schema.
     */
    private Long pluginId;

    /**
     * Parameter values held as one string; this class does not read or check their format.
     */
    private String paramValues;

    /**
     * createUser and createTime record who made the schema and when.
     */
    private String createUser;

    private Date createTime;

    private String desc;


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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getPluginId() {
        return pluginId;
    }

    public void setPluginId(Long pluginId) {
        this.pluginId = pluginId;
    }

    public String getParamValues() {
        return paramValues;
    }

    public void setParamValues(String paramValues) {
        this.paramValues = paramValues;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
