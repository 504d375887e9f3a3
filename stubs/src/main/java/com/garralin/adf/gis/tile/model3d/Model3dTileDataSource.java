// Stand-in for the maker's tile engine: a 3D-tiles folder (tileset.json and the content files it names).
package com.garralin.adf.gis.tile.model3d;

import com.garralin.adf.gis.tile.ITileDataSource;
import com.garralin.adf.gis.tile.ITileDataset;
import lombok.extern.slf4j.Slf4j;

import java.io.File;

@Slf4j
public class Model3dTileDataSource implements ITileDataSource {

    private final String tilePath;
    private boolean connected = false;

    public Model3dTileDataSource(String tilePath) {
        this.tilePath = tilePath;
    }

    @Override
    public boolean connect() {
        connected = new File(tilePath, Model3dTileDataset.TILESET_FILE).isFile();
        if (!connected) {
            log.error("三维瓦片目录中没有" + Model3dTileDataset.TILESET_FILE + "：" + tilePath);
        }
        return connected;
    }

    @Override
    public ITileDataset getDataset(String name) {
        if (!connected) {
            return null;
        }
        return new Model3dTileDataset(name, new File(tilePath).toPath());
    }

    @Override
    public void close() {
        connected = false;
    }
}
