// Stand-in for the maker's tile engine: a 3D-tiles set, read file by file.
package com.garralin.adf.gis.tile;

public interface IModel3dTileDataset extends ITileDataset {

    /**
     * 依次返回下一个文件，读完时返回 null
     */
    TileData nextTileData();
}
