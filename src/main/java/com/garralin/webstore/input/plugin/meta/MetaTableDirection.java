/*
 * Names the two metadata table layouts: fields across rows or down columns.
 */
package com.garralin.webstore.input.plugin.meta;

/**
 * 元数据表格方向：水平或垂直
 **/
public enum MetaTableDirection {
    Horizontal, // 横向，excel第一行字段名，第二行字段值
    Vertical // 竖向
}
