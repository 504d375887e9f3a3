/*
 * Contract for one imported data record: id, name, owning task and unit, path, and an insert that
 * persists the record itself.
 */
package com.garralin.webstore.input.plugin.data;

/**
 * @ClassName : IImportData
 * @Description : datum数据信息接口 导入任务单个导入数据通用接口
 */
public interface IImportData {

    Long getId();

    void setId(Long id);

    String getName();

    void setName(String name);

    Long getTaskId();

    void setTaskId(Long taskId);

    Long getUnitId();

    void setUnitId(Long unitId);

    String getPath();

    void setPath(String path);

    boolean insert();
}
