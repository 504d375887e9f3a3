// Stand-in for the maker's GIS engine: a spatial reference system held as its SRID (EPSG code).
package com.garralin.adf.gis.basic.geometry;

public class SpatialReferenceSystem implements ISpatialReferenceSystem {

    private final int srid;

    public SpatialReferenceSystem(int srid) {
        this.srid = srid;
    }

    @Override
    public int getSrid() {
        return srid;
    }
}
