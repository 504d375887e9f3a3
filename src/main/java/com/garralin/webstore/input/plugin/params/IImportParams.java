package com.garralin.webstore.input.plugin.params;

/**
 * 不同格式的导入任务 用来保存，不同的任务类型的差异化字段
 * 比如 导入shp的坐标系、重复数据策略、元数据模板等等
 */
public interface IImportParams {
}
