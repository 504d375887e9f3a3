// Stand-in for the maker's GIS engine: a spatial reference system, known by its EPSG code (SRID).
package com.garralin.adf.gis.basic.geometry;

public interface ISpatialReferenceSystem {

    /**
     * EPSG 编码；0 或负数表示未定义
     */
    int getSrid();
}
