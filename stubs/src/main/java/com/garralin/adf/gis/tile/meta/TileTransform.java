// Stand-in for the maker's tile engine: world/tile transforms; not yet implemented.
package com.garralin.adf.gis.tile.meta;

public final class TileTransform {

    private TileTransform() {
    }

    /**
     * 计算范围在指定级别覆盖的瓦片行列
     */
    public static TileRange worldToTile(MapExtent extent, int level, TileSchema tileSchema) {
        throw new UnsupportedOperationException("TileTransform.worldToTile 尚未实现");
    }

    /**
     * 计算瓦片行列在指定级别对应的范围
     */
    public static MapExtent tileToWorld(TileRange tileRange, int level, TileSchema tileSchema) {
        throw new UnsupportedOperationException("TileTransform.tileToWorld 尚未实现");
    }
}
