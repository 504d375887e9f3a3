// Stand-in for the maker's GIS engine: a geometry (a later round backs it with a JTS Geometry).
package com.garralin.adf.gis.basic.geometry;

public interface IGeometry {

    IEnvelope getEnvelope();
}
