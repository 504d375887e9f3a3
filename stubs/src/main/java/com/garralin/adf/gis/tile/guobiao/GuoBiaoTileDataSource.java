// Stand-in for the maker's tile engine: tiles in a Guobiao folder tree (L<level>/<row folder>/<column file>, decimal numbers after one leading letter), geographic tiling from (-180, 90).
package com.garralin.adf.gis.tile.guobiao;

import com.garralin.adf.gis.tile.FolderTileDataset;
import com.garralin.adf.gis.tile.ITileDataSource;
import com.garralin.adf.gis.tile.ITileDataset;
import com.garralin.adf.gis.tile.meta.TileSchema;
import lombok.extern.slf4j.Slf4j;

import java.io.File;

@Slf4j
public class GuoBiaoTileDataSource implements ITileDataSource {

    /**
     * 国标经纬度瓦片：第1级两列一行
     */
    private static final double LEVEL0_RESOLUTION = 1.40625;

    private final String tilePath;
    private boolean connected = false;

    public GuoBiaoTileDataSource(String tilePath) {
        this.tilePath = tilePath;
    }

    @Override
    public boolean connect() {
        connected = new File(tilePath).isDirectory();
        if (!connected) {
            log.error("国标瓦片目录不存在：" + tilePath);
        }
        return connected;
    }

    @Override
    public ITileDataset getDataset(String name) {
        if (!connected) {
            return null;
        }
        return new FolderTileDataset(name, new File(tilePath), 10, TileSchema.halvingLevels(-180.0, 90.0, LEVEL0_RESOLUTION));
    }

    @Override
    public void close() {
        connected = false;
    }
}
