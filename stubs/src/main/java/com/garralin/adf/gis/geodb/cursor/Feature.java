// Stand-in for the maker's GIS engine: a feature held in memory; the geometry is the value of the shape field.
package com.garralin.adf.gis.geodb.cursor;

import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.adf.gis.geodb.field.IFields;

public class Feature extends Row implements IFeature {

    private final int shapeIndex;

    public Feature(IFields fields, int shapeIndex) {
        super(fields);
        this.shapeIndex = shapeIndex;
    }

    public Feature(IFields fields, Object[] values, Long objectId, int shapeIndex) {
        super(fields, values, objectId);
        this.shapeIndex = shapeIndex;
    }

    @Override
    public IGeometry getGeometry() {
        return (IGeometry) getValue(shapeIndex);
    }

    @Override
    public void setGeometry(IGeometry geometry) {
        setValue(shapeIndex, geometry);
    }
}
