// Stand-in for the maker's GIS engine: feature types of a feature class.
package com.garralin.adf.gis.geodb;

public enum FeatureType {
    Point,
    Polyline,
    Polygon
}
