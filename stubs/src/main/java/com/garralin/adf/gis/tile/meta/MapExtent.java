// Stand-in for the maker's tile engine: a map extent in the tile schema's coordinates.
package com.garralin.adf.gis.tile.meta;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class MapExtent {

    private BigDecimal minX;
    private BigDecimal minY;
    private BigDecimal maxX;
    private BigDecimal maxY;

    public MapExtent(BigDecimal minX, BigDecimal minY, BigDecimal maxX, BigDecimal maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public MapExtent(Double minX, Double minY, Double maxX, Double maxY) {
        this(toDecimal(minX), toDecimal(minY), toDecimal(maxX), toDecimal(maxY));
    }

    private static BigDecimal toDecimal(Double value) {
        return value == null ? null : BigDecimal.valueOf(value);
    }
}
