// Stand-in for the maker's tile engine: one level of a tile schema.
package com.garralin.adf.gis.tile.meta;

import lombok.Data;

@Data
public class LodInfo {

    private int level;
    /**
     * 每像素对应的地图单位
     */
    private double resolution;
}
