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
        org.locationtech.jts.geom.Envelope env = geometry.getEnvelopeInternal();
        Envelope envelope = env.isNull()
                ? new Envelope(Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE)
                : new Envelope(env.getMinX(), env.getMinY(), env.getMaxX(), env.getMaxY());
        envelope.setSrid(geometry.getSRID());
        return envelope;
    }

    @Override
    public int getSrid() {
        return geometry.getSRID();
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
        int sourceSrid = source == null ? geometry.getSRID() : source.getSrid();
        int targetSrid = target == null ? sourceSrid : target.getSrid();
        return new JtsGeometry(SpatialReferenceSystemFunc.project(geometry, sourceSrid, targetSrid));
    }

    @Override
    public String toString() {
        return toWkt();
    }
}
