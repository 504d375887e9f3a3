// Stand-in for the maker's GIS engine: a geometry backed by a JTS geometry, whose SRID is the JTS one.
package com.garralin.adf.gis.basic.geometry;

import org.locationtech.jts.geom.Geometry;

public class JtsGeometry implements IGeometry {

    private final Geometry geometry;

    public JtsGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    @Override
    public IEnvelope getEnvelope() {
        return Envelope.of(geometry.getEnvelopeInternal());
    }

    @Override
    public boolean isEmpty() {
        return geometry.isEmpty();
    }

    @Override
    public String toWkt() {
        return geometry.toText();
    }

    @Override
    public IGeometry projectToCopy(ISpatialReferenceSystem source, ISpatialReferenceSystem target) {
        return new JtsGeometry(SpatialReferenceSystemFunc.project(geometry, source.getSrid(), target.getSrid()));
    }

    @Override
    public String toString() {
        return toWkt();
    }
}
