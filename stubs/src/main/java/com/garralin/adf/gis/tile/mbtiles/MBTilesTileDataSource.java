// Stand-in for the maker's tile engine: an MBTiles file; not yet implemented.
package com.garralin.adf.gis.tile.mbtiles;

import com.garralin.adf.gis.tile.ITileDataSource;
import com.garralin.adf.gis.tile.ITileDataset;

public class MBTilesTileDataSource implements ITileDataSource {

    private final String tilePath;

    public MBTilesTileDataSource(String tilePath) {
        this.tilePath = tilePath;
    }

    @Override
    public boolean connect() {
        throw new UnsupportedOperationException("MBTilesTileDataSource.connect 尚未实现");
    }

    @Override
    public ITileDataset getDataset(String name) {
        throw new UnsupportedOperationException("MBTilesTileDataSource.getDataset 尚未实现");
    }

    @Override
    public void close() {
        // 尚未打开任何资源
    }
}
