package com.garralin.webstore.input.plugin.frame;

/**
 * 图幅数据导入策略
 */
public enum FrameImportStrategyEnum {
    /**
     * 同时导入空间数据和元数据
     */
    Both,
    /**
     * 只使用空间数据进行导入、查重、其他处理
     */
    OnlySpatialData,
    /**
     * 只使用元数据进行元数据表的导入、查重、其他处理
     */
    OnlyMetadata;
}
