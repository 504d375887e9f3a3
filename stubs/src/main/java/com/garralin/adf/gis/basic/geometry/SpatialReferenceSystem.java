// Stand-in for the maker's GIS engine: a spatial reference system held as its SRID (EPSG code).
package com.garralin.adf.gis.basic.geometry;

public class SpatialReferenceSystem implements ISpatialReferenceSystem {

    private final int srid;
    private final String name;

    public SpatialReferenceSystem(int srid, String name) {
        this.srid = srid;
        this.name = name;
    }

    @Override
    public int getSrid() {
        return srid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ISpatialReferenceSystem && ((ISpatialReferenceSystem) o).getSrid() == srid;
    }

    @Override
    public int hashCode() {
        return srid;
    }

    @Override
    public String toString() {
        return name;
    }
}
