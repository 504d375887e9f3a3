// Stand-in for the maker's tile engine: a tile store holding tile datasets.
package com.garralin.adf.gis.tile;

public interface ITileDataSource {

    boolean connect();

    /**
     * 数据集不存在时返回 null
     */
    ITileDataset getDataset(String name);

    void close();
}
