// Stand-in for the maker's GIS engine: a spatial reference system (a later round backs it with proj4j).
package com.garralin.adf.gis.basic.geometry;

public interface ISpatialReferenceSystem {
}
