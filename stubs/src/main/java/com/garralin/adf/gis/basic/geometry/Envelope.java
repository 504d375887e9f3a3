// Stand-in for the maker's GIS engine: a plain envelope; the inverted one (min > max) is empty.
package com.garralin.adf.gis.basic.geometry;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

public class Envelope implements IEnvelope {

    private static final GeometryFactory FACTORY = new GeometryFactory();

    private double xMin;
    private double yMin;
    private double xMax;
    private double yMax;

    public Envelope(double xMin, double yMin, double xMax, double yMax) {
        setRange(xMin, yMin, xMax, yMax);
    }

    /**
     * JTS 范围对应的范围，JTS 的空范围对应倒置的空范围
     */
    public static Envelope of(org.locationtech.jts.geom.Envelope env) {
        return env.isNull()
                ? new Envelope(Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE)
                : new Envelope(env.getMinX(), env.getMinY(), env.getMaxX(), env.getMaxY());
    }

    @Override
    public double getXMin() {
        return xMin;
    }

    @Override
    public double getYMin() {
        return yMin;
    }

    @Override
    public double getXMax() {
        return xMax;
    }

    @Override
    public double getYMax() {
        return yMax;
    }

    @Override
    public void setXMin(double xMin) {
        this.xMin = xMin;
    }

    @Override
    public void setYMin(double yMin) {
        this.yMin = yMin;
    }

    @Override
    public void setXMax(double xMax) {
        this.xMax = xMax;
    }

    @Override
    public void setYMax(double yMax) {
        this.yMax = yMax;
    }

    @Override
    public void setRange(double xMin, double yMin, double xMax, double yMax) {
        this.xMin = xMin;
        this.yMin = yMin;
        this.xMax = xMax;
        this.yMax = yMax;
    }

    @Override
    public boolean isEmpty() {
        // The negated form also treats NaN bounds as empty.
        return !(xMin <= xMax && yMin <= yMax);
    }

    @Override
    public IEnvelope getEnvelope() {
        return this;
    }

    private Geometry toPolygon() {
        // JTS would reorder inverted bounds into a real box, so the empty envelope is built apart.
        return isEmpty()
                ? FACTORY.createPolygon()
                : FACTORY.toGeometry(new org.locationtech.jts.geom.Envelope(xMin, xMax, yMin, yMax));
    }

    @Override
    public String toWkt() {
        return toPolygon().toText();
    }

    @Override
    public IGeometry projectToCopy(ISpatialReferenceSystem source, ISpatialReferenceSystem target) {
        return new JtsGeometry(toPolygon()).projectToCopy(source, target);
    }
}
