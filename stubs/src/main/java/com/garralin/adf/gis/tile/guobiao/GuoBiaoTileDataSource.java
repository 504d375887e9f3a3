// Stand-in for the maker's tile engine: tiles in a Guobiao folder tree (L<level>/<row folder>/<column file>, decimal numbers after one leading letter), geographic tiling from (-180, 90).
package com.garralin.adf.gis.tile.guobiao;

import com.garralin.adf.gis.tile.FolderTileDataset;
import com.garralin.adf.gis.tile.ITileDataSource;
import com.garralin.adf.gis.tile.ITileDataset;
import com.garralin.adf.gis.tile.meta.LodInfo;
import com.garralin.adf.gis.tile.meta.TileSchema;
import lombok.extern.slf4j.Slf4j;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Slf4j
public class GuoBiaoTileDataSource implements ITileDataSource {

    /**
     * 国标经纬度瓦片：第1级两列一行，256像素，每级分辨率减半
     */
    private static final double LEVEL0_RESOLUTION = 1.40625;
    private static final int MAX_LEVEL = 22;
    /**
     * 赤道上每度的米数与每米像素数（96 DPI），用于由分辨率推算比例尺
     */
    private static final double METERS_PER_DEGREE = 111319.49079327357;
    private static final double PIXELS_PER_METER = 96 / 0.0254;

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
        return new FolderTileDataset(name, new File(tilePath), 10, createTileSchema(), null);
    }

    @Override
    public void close() {
        connected = false;
    }

    private static TileSchema createTileSchema() {
        List<LodInfo> lodInfos = new ArrayList<>();
        for (int level = 0; level <= MAX_LEVEL; level++) {
            LodInfo lodInfo = new LodInfo();
            lodInfo.setLevel(level);
            lodInfo.setResolution(LEVEL0_RESOLUTION / (1 << level));
            lodInfo.setScale(lodInfo.getResolution() * METERS_PER_DEGREE * PIXELS_PER_METER);
            lodInfos.add(lodInfo);
        }
        TileSchema tileSchema = new TileSchema();
        tileSchema.setLodInfos(lodInfos);
        tileSchema.setOriginX(-180.0);
        tileSchema.setOriginY(90.0);
        tileSchema.setWidth(256);
        tileSchema.setHeight(256);
        return tileSchema;
    }
}
