// Stand-in for the maker's GIS engine: geometry types of a shape field.
package com.garralin.adf.gis.basic.geometry;

public enum GeometryType {
    Unknown,
    Point,
    Polyline,
    MultiPolygon
}
