// Stand-in for the maker's tile engine: what the read-only source tile sets (Guobiao, ArcGIS, MBTiles, 3D tiles) share.
package com.garralin.adf.gis.tile;

import com.garralin.adf.gis.tile.meta.MapExtent;
import com.garralin.adf.gis.tile.meta.TileRange;
import com.garralin.adf.gis.tile.meta.TileTransform;

public abstract class SourceTileDataset implements ITileDataset {

    protected final String name;
    protected final TileMeta tileMeta = new TileMeta();

    protected SourceTileDataset(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public TileType getType() {
        return tileMeta.getTileType();
    }

    @Override
    public TileMeta getTileMeta() {
        return tileMeta;
    }

    @Override
    public void updateTileMeta(TileMeta tileMeta) {
        throw new UnsupportedOperationException("源瓦片数据集为只读，不能修改元数据");
    }

    @Override
    public boolean writeTile(TileData tileData, boolean overwrite) {
        throw new UnsupportedOperationException("源瓦片数据集为只读，不能写入瓦片");
    }

    /**
     * 元数据的范围取为一个级别上一块瓦片的范围
     */
    protected void setExtent(TileRange tileRange, int level) {
        MapExtent extent = TileTransform.tileToWorld(tileRange, level, tileMeta.getTileSchema());
        tileMeta.setXmin(extent.getMinX().doubleValue());
        tileMeta.setYmin(extent.getMinY().doubleValue());
        tileMeta.setXmax(extent.getMaxX().doubleValue());
        tileMeta.setYmax(extent.getMaxY().doubleValue());
    }
}
