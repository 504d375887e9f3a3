// Stand-in for the maker's GIS engine: geometry types of a shape field, each with its GeoPackage type name.
package com.garralin.adf.gis.basic.geometry;

public enum GeometryType {
    Unknown("GEOMETRY"),
    Point("POINT"),
    MultiPoint("MULTIPOINT"),
    // Polylines may have several parts, as in the maker's engine, so they are stored as multi line strings.
    Polyline("MULTILINESTRING"),
    Polygon("POLYGON"),
    MultiPolygon("MULTIPOLYGON");

    private final String gpkgName;

    GeometryType(String gpkgName) {
        this.gpkgName = gpkgName;
    }

    public String getGpkgName() {
        return gpkgName;
    }

    /**
     * GeoPackage 几何类型名对应的几何类型，未识别的返回 Unknown
     */
    public static GeometryType fromGpkgName(String name) {
        switch (name.trim().toUpperCase()) {
            case "POINT":
                return Point;
            case "MULTIPOINT":
                return MultiPoint;
            case "LINESTRING":
            case "MULTILINESTRING":
                return Polyline;
            case "POLYGON":
                return Polygon;
            case "MULTIPOLYGON":
                return MultiPolygon;
            default:
                return Unknown;
        }
    }
}
