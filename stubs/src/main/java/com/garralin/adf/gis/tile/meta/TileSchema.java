// Stand-in for the maker's tile engine: a tile schema (top-left origin, tile width and height in pixels, levels with resolutions).
package com.garralin.adf.gis.tile.meta;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class TileSchema {

    private static final int MAX_LEVEL = 22;

    // Typed levels rather than List<Object>, so that the world/tile transforms can read resolutions.
    private List<LodInfo> lodInfos;
    private Double originX;
    private Double originY;
    private Integer width;
    private Integer height;

    /**
     * 256像素瓦片、第0至22级、每级分辨率减半的方案（国标经纬度瓦片与Web墨卡托瓦片）
     */
    public static TileSchema halvingLevels(double originX, double originY, double level0Resolution) {
        List<LodInfo> lodInfos = new ArrayList<>();
        for (int level = 0; level <= MAX_LEVEL; level++) {
            LodInfo lodInfo = new LodInfo();
            lodInfo.setLevel(level);
            lodInfo.setResolution(level0Resolution / (1 << level));
            lodInfos.add(lodInfo);
        }
        TileSchema tileSchema = new TileSchema();
        tileSchema.setLodInfos(lodInfos);
        tileSchema.setOriginX(originX);
        tileSchema.setOriginY(originY);
        tileSchema.setWidth(256);
        tileSchema.setHeight(256);
        return tileSchema;
    }
}
