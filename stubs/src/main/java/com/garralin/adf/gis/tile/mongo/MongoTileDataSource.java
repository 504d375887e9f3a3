// Stand-in for the maker's MongoDB tile store (no MongoDB here: tiles are to be kept in a local folder); not yet implemented.
package com.garralin.adf.gis.tile.mongo;

import com.garralin.adf.gis.tile.ITileDataSource;
import com.garralin.adf.gis.tile.ITileDataset;

public class MongoTileDataSource implements ITileDataSource {

    private final String url;
    private final String userName;
    private final String password;

    public MongoTileDataSource(String url, String userName, String password) {
        this.url = url;
        this.userName = userName;
        this.password = password;
    }

    @Override
    public boolean connect() {
        throw new UnsupportedOperationException("MongoTileDataSource.connect 尚未实现");
    }

    @Override
    public ITileDataset getDataset(String name) {
        throw new UnsupportedOperationException("MongoTileDataSource.getDataset 尚未实现");
    }

    @Override
    public void close() {
        // 尚未打开任何资源
    }
}
