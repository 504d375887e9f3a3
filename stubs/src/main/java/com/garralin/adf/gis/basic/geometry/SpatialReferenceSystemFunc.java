// Stand-in for the maker's GIS engine: spatial reference functions; not yet implemented.
package com.garralin.adf.gis.basic.geometry;

public final class SpatialReferenceSystemFunc {

    private SpatialReferenceSystemFunc() {
    }

    public static boolean equals(ISpatialReferenceSystem srs1, ISpatialReferenceSystem srs2) {
        throw new UnsupportedOperationException("SpatialReferenceSystemFunc.equals 尚未实现");
    }
}
