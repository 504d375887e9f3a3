// Stand-in for the maker's GIS engine: a plain envelope; the inverted one (min > max) is empty.
package com.garralin.adf.gis.basic.geometry;

import org.locationtech.jts.densify.Densifier;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

public class Envelope implements IEnvelope {

    private static final GeometryFactory FACTORY = new GeometryFactory();

    private double xMin;
    private double yMin;
    private double xMax;
    private double yMax;
    private int srid;

    public Envelope(double xMin, double yMin, double xMax, double yMax) {
        setRange(xMin, yMin, xMax, yMax);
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
        Envelope copy = new Envelope(xMin, yMin, xMax, yMax);
        copy.setSrid(srid);
        return copy;
    }

    @Override
    public int getSrid() {
        return srid;
    }

    public void setSrid(int srid) {
        this.srid = srid;
    }

    public Geometry toPolygon() {
        Geometry polygon = isEmpty()
                ? FACTORY.createPolygon()
                : FACTORY.toGeometry(new org.locationtech.jts.geom.Envelope(xMin, xMax, yMin, yMax));
        polygon.setSRID(srid);
        return polygon;
    }

    @Override
    public String toWkt() {
        return toPolygon().toText();
    }

    /**
     * 投影加密到每边约 16 段的范围多边形，使投影后的外包范围接近真实范围
     */
    @Override
    public IGeometry projectToCopy(ISpatialReferenceSystem source, ISpatialReferenceSystem target) {
        Geometry polygon = toPolygon();
        if (!isEmpty()) {
            double step = Math.max(xMax - xMin, yMax - yMin) / 16;
            if (step > 0) {
                polygon = Densifier.densify(polygon, step);
                polygon.setSRID(srid);
            }
        }
        return new JtsGeometry(polygon).projectToCopy(source, target);
    }

    @Override
    public String toString() {
        return String.format("[%s, %s, %s, %s]", xMin, yMin, xMax, yMax);
    }
}
