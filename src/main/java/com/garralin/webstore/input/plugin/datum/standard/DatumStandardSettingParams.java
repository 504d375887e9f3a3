/*
 * Holds the standard-mode import settings. DatumStandardImportPlugin.initialize parses them from
 * JSON with fastjson, filling each public field from the key with the same name.
 */
package com.garralin.webstore.input.plugin.datum.standard;

import com.garralin.webstore.input.plugin.params.IImportParams;

/**
 * @desc  一站式入库参数(标准模式)
 **/
public class DatumStandardSettingParams implements IImportParams {
    public String datasetId;        // 目标基准ID
    public String serviceId;        // 存储服务ID
    public String sourceFolderPath; //数据的顶级目录

    public String metaFilePath;//标准元数据文件

    public Long fileModelId;        // 文件数据模型ID

    public String extentFilePath;//范围面状文件路径

    public String datasetExtentField;//基准空间范围字段名称

    public String extentField;//范围文件关联字段名称
}
