// Stand-in for the maker's tile engine: a 3D-tiles folder; not yet implemented.
package com.garralin.adf.gis.tile.model3d;

import com.garralin.adf.gis.tile.ITileDataSource;
import com.garralin.adf.gis.tile.ITileDataset;

public class Model3dTileDataSource implements ITileDataSource {

    private final String tilePath;

    public Model3dTileDataSource(String tilePath) {
        this.tilePath = tilePath;
    }

    @Override
    public boolean connect() {
        throw new UnsupportedOperationException("Model3dTileDataSource.connect 尚未实现");
    }

    @Override
    public ITileDataset getDataset(String name) {
        throw new UnsupportedOperationException("Model3dTileDataSource.getDataset 尚未实现");
    }

    @Override
    public void close() {
        // 尚未打开任何资源
    }
}
