// Stand-in for the maker's tile engine: what the read-only source tile sets (Guobiao, ArcGIS, MBTiles, 3D tiles) share.
package com.garralin.adf.gis.tile;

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
}
