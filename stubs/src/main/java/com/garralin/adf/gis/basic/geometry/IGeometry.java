// Stand-in for the maker's GIS engine: a geometry (backed by a JTS geometry, see JtsGeometry and Envelope).
package com.garralin.adf.gis.basic.geometry;

public interface IGeometry {

    IEnvelope getEnvelope();

    boolean isEmpty();

    String toWkt();

    /**
     * 由 source 投影到 target 的副本；SRID 未知或两者相同时返回不变的副本
     */
    IGeometry projectToCopy(ISpatialReferenceSystem source, ISpatialReferenceSystem target);
}
