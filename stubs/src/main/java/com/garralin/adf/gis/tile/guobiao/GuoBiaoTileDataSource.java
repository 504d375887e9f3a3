// Stand-in for the maker's tile engine: tiles in a Guobiao folder tree (L<level>/<row folder>/<column file>); not yet implemented.
package com.garralin.adf.gis.tile.guobiao;

import com.garralin.adf.gis.tile.ITileDataSource;
import com.garralin.adf.gis.tile.ITileDataset;

public class GuoBiaoTileDataSource implements ITileDataSource {

    private final String tilePath;

    public GuoBiaoTileDataSource(String tilePath) {
        this.tilePath = tilePath;
    }

    @Override
    public boolean connect() {
        throw new UnsupportedOperationException("GuoBiaoTileDataSource.connect 尚未实现");
    }

    @Override
    public ITileDataset getDataset(String name) {
        throw new UnsupportedOperationException("GuoBiaoTileDataSource.getDataset 尚未实现");
    }

    @Override
    public void close() {
        // 尚未打开任何资源
    }
}
