// Stand-in for the maker's GIS engine: a feature class, i.e. a table with a shape field.
package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.basic.geometry.IEnvelope;
import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;

public interface IFeatureClass extends ITable {

    /**
     * 几何类型无法归入点线面时为 null
     */
    FeatureType getFeatureType();

    GeometryType getGeometryType();

    String getShapeFieldName();

    ISpatialReferenceSystem getSpatialReferenceSystem();

    long featureCount(IQueryFilter filter);

    IFeatureCursor searchFeature(IQueryFilter filter);

    IFeatureCursor updateFeature(IQueryFilter filter);

    IFeatureCursor insertFeature();

    IFeature createFeature();

    void deleteFeature(IQueryFilter filter);

    void createSpatialIndex();

    /**
     * 记录的图层范围；未记录时按要素计算；没有要素时为空范围
     */
    IEnvelope getExtent();

    /**
     * 记录给定范围为图层范围
     */
    void changeExtent(IEnvelope extent);

    /**
     * 按全部要素重新计算并记录图层范围
     */
    void updateExtent();
}
