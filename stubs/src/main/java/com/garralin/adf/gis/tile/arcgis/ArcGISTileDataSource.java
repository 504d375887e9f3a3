// Stand-in for the maker's tile engine: an ArcGIS exploded cache (conf.xml and _alllayers); not yet implemented.
package com.garralin.adf.gis.tile.arcgis;

import com.garralin.adf.gis.tile.ITileDataSource;
import com.garralin.adf.gis.tile.ITileDataset;

public class ArcGISTileDataSource implements ITileDataSource {

    private final String tilePath;

    public ArcGISTileDataSource(String tilePath) {
        this.tilePath = tilePath;
    }

    @Override
    public boolean connect() {
        throw new UnsupportedOperationException("ArcGISTileDataSource.connect 尚未实现");
    }

    @Override
    public ITileDataset getDataset(String name) {
        throw new UnsupportedOperationException("ArcGISTileDataSource.getDataset 尚未实现");
    }

    @Override
    public void close() {
        // 尚未打开任何资源
    }
}
