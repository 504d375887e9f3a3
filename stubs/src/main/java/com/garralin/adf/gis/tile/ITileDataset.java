// Stand-in for the maker's tile engine: one tile set.
package com.garralin.adf.gis.tile;

public interface ITileDataset {

    String getName();

    TileType getType();

    TileMeta getTileMeta();

    void updateTileMeta(TileMeta tileMeta);

    /**
     * 瓦片不存在时返回 null
     */
    TileData getTile(int level, int row, int col);

    /**
     * @param overwrite 已存在时是否覆盖
     */
    boolean writeTile(TileData tileData, boolean overwrite);
}
