// Stand-in for the maker's GIS engine: a feature class, i.e. a table with a shape field.
package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;

public interface IFeatureClass extends ITable {

    FeatureType getFeatureType();

    String getShapeFieldName();

    ISpatialReferenceSystem getSpatialReferenceSystem();

    void addField(IField field);

    long featureCount(IQueryFilter filter);

    IFeatureCursor searchFeature(IQueryFilter filter);

    IFeatureCursor updateFeature(IQueryFilter filter);

    IFeatureCursor insertFeature();

    IFeature createFeature();

    void deleteFeature(IQueryFilter filter);

    void createSpatialIndex();

    void updateExtent();
}
