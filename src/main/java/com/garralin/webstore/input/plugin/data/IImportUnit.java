/*
 * Contract for one import unit within a task: id, name, code, owning task, path, and an insert
 * that persists the unit itself.
 */
package com.garralin.webstore.input.plugin.data;

/**
 * @ClassName : IImportUnit
 * @Description : datum单元（file）信息接口 导入任务单个导入数据通用接口
 */
public interface IImportUnit {
    Long getId();

    void setId(Long id);

    String getName();

    void setName(String name);

    String getCode();

    void setCode(String code);

    Long getTaskId();

    void setTaskId(Long taskId);

    String getPath();

    void setPath(String path);

    boolean insert();
}
