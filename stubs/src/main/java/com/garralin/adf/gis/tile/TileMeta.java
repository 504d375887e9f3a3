// Stand-in for the maker's tile engine: a tile set's metadata (type, format, schema, levels, extent).
package com.garralin.adf.gis.tile;

import com.garralin.adf.gis.tile.meta.TileSchema;
import lombok.Data;

@Data
public class TileMeta {

    private TileType tileType;
    private String dataFormat;
    private TileSchema tileSchema;
    private Integer startLevel;
    private Integer endLevel;
    private Double xmin;
    private Double ymin;
    private Double xmax;
    private Double ymax;
}
