// Stand-in for the maker's GIS engine: geometry factory functions over JTS.
package com.garralin.adf.gis.basic.geometry;

import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;

public final class GeometryFunc {

    private GeometryFunc() {
    }

    /**
     * 按给定坐标创建范围；xmin > xmax 的倒置范围表示空范围
     */
    public static IEnvelope createEnvelope(double xMin, double yMin, double xMax, double yMax) {
        return new Envelope(xMin, yMin, xMax, yMax);
    }

    /**
     * 由 WKT 创建几何（SRID 未知，为 0），WKT 非法时抛出异常
     */
    public static IGeometry createGeometry(String wkt) {
        try {
            return new JtsGeometry(new WKTReader().read(wkt));
        } catch (ParseException e) {
            throw new IllegalArgumentException("WKT 解析失败：" + e.getMessage(), e);
        }
    }
}
