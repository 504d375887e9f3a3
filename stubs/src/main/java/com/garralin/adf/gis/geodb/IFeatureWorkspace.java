// Stand-in for the maker's GIS engine: a workspace holding feature classes and tables.
package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.geodb.field.IFields;

import java.util.List;
import java.util.Map;

public interface IFeatureWorkspace {

    boolean datasetExist(String name);

    List<String> getDatasetNames(GeoDatasetType type);

    List<IGeoDataset> getDatasets();

    /**
     * 数据集不存在时返回 null（下同）
     */
    IGeoDataset openGeoDataset(String name);

    IFeatureClass openFeatureClass(String name);

    ITable openTable(String name);

    IMosaicDataset openMosaicDataset(String name);

    IFeatureClass createFeatureClass(String name, IFields fields, FeatureType featureType,
                                     String shapeFieldName, String configKeyword);

    void excuteSql(String sql);

    /**
     * 返回第一行，无结果时返回 null
     */
    Map<String, Object> queryOne(String sql);

    void beginTransaction();

    void commitTransaction();

    boolean getInTransaction();

    void close();
}
