// Stand-in for the maker's GIS engine: an axis-aligned envelope, itself a geometry.
package com.garralin.adf.gis.basic.geometry;

public interface IEnvelope extends IGeometry {

    double getXMin();

    double getYMin();

    double getXMax();

    double getYMax();

    void setXMin(double xMin);

    void setYMin(double yMin);

    void setXMax(double xMax);

    void setYMax(double yMax);

    void setRange(double xMin, double yMin, double xMax, double yMax);
}
