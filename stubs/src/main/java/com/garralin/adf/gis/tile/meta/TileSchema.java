// Stand-in for the maker's tile engine: a tile schema (top-left origin, tile width and height in pixels, levels with resolutions).
package com.garralin.adf.gis.tile.meta;

import lombok.Data;

import java.util.List;

@Data
public class TileSchema {

    // Typed levels rather than List<Object>, so that the world/tile transforms can read resolutions.
    private List<LodInfo> lodInfos;
    private Double originX;
    private Double originY;
    private Integer width;
    private Integer height;
}
