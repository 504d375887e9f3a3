package com.garralin.webstore.input.plugin.tile;

import com.garralin.webstore.input.plugin.params.IImportParams;

/**
 * 通用瓦片参数
 */
public class TileGeneralSettingParams implements IImportParams {

    /**
     * 瓦片数据路径
     */
    public String tilePath;

    /**
     * 瓦片格式
     */
    public Integer tileFormat;
    /**
     * 目标数据集
     */
    public String datasetId;
}
