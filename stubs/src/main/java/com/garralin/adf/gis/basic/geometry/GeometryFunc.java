// Stand-in for the maker's GIS engine: geometry factory functions; not yet implemented.
package com.garralin.adf.gis.basic.geometry;

public final class GeometryFunc {

    private GeometryFunc() {
    }

    /**
     * 按给定坐标创建范围；xmin > xmax 的倒置范围表示空范围
     */
    public static IEnvelope createEnvelope(double xMin, double yMin, double xMax, double yMax) {
        throw new UnsupportedOperationException("GeometryFunc.createEnvelope 尚未实现");
    }

    /**
     * 由 WKT 创建几何，WKT 非法时抛出异常
     */
    public static IGeometry createGeometry(String wkt) {
        throw new UnsupportedOperationException("GeometryFunc.createGeometry 尚未实现");
    }
}
