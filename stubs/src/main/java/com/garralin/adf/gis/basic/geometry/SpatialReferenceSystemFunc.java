// Stand-in for the maker's GIS engine: spatial reference functions over EPSG codes, projecting through proj4j.
package com.garralin.adf.gis.basic.geometry;

import org.locationtech.jts.geom.CoordinateSequence;
import org.locationtech.jts.geom.CoordinateSequenceFilter;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SpatialReferenceSystemFunc {

    private static final CRSFactory CRS_FACTORY = new CRSFactory();
    private static final CoordinateTransformFactory TRANSFORM_FACTORY = new CoordinateTransformFactory();
    private static final Map<Integer, CoordinateReferenceSystem> CRS_CACHE = new ConcurrentHashMap<>();

    private SpatialReferenceSystemFunc() {
    }

    /**
     * 按 EPSG 编码创建空间参考；0 或负数为未定义的空间参考
     */
    public static ISpatialReferenceSystem create(int srid) {
        return new SpatialReferenceSystem(srid);
    }

    /**
     * SRID 相同即相等
     */
    public static boolean equals(ISpatialReferenceSystem srs1, ISpatialReferenceSystem srs2) {
        return srs1.getSrid() == srs2.getSrid();
    }

    /**
     * proj4j 的坐标系定义串（+proj=...），未知编码时返回 null
     */
    public static String getProj4Definition(int srid) {
        CoordinateReferenceSystem crs = getCrs(srid);
        return crs == null ? null : crs.getParameterString();
    }

    /**
     * 把 JTS 几何的副本从 sourceSrid 投影到 targetSrid，副本的 SRID 为 targetSrid；
     * 任一 SRID 未定义或两者相同时只复制
     */
    public static Geometry project(Geometry geometry, int sourceSrid, int targetSrid) {
        Geometry copy = geometry.copy();
        if (sourceSrid > 0 && targetSrid > 0 && sourceSrid != targetSrid) {
            CoordinateReferenceSystem source = getCrs(sourceSrid);
            CoordinateReferenceSystem target = getCrs(targetSrid);
            if (source == null || target == null) {
                throw new IllegalArgumentException(String.format("不支持的空间参考：EPSG:%d -> EPSG:%d", sourceSrid, targetSrid));
            }
            CoordinateTransform transform = TRANSFORM_FACTORY.createTransform(source, target);
            copy.apply(new CoordinateSequenceFilter() {
                private final ProjCoordinate src = new ProjCoordinate();
                private final ProjCoordinate dst = new ProjCoordinate();

                @Override
                public void filter(CoordinateSequence seq, int i) {
                    src.x = seq.getX(i);
                    src.y = seq.getY(i);
                    transform.transform(src, dst);
                    seq.setOrdinate(i, 0, dst.x);
                    seq.setOrdinate(i, 1, dst.y);
                }

                @Override
                public boolean isDone() {
                    return false;
                }

                @Override
                public boolean isGeometryChanged() {
                    return true;
                }
            });
        }
        copy.setSRID(targetSrid);
        return copy;
    }

    private static CoordinateReferenceSystem getCrs(int srid) {
        return CRS_CACHE.computeIfAbsent(srid, code -> {
            try {
                return CRS_FACTORY.createFromName("EPSG:" + code);
            } catch (Exception e) {
                return null;
            }
        });
    }
}
