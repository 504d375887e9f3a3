// Stand-in for the maker's GIS engine: a workspace holding feature classes and tables.
package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.geodb.field.IFields;

import java.util.List;
import java.util.Map;

public interface IFeatureWorkspace {

    /**
     * 名称不区分大小写（下同）
     */
    boolean datasetExist(String name);

    /**
     * type 为 null 时返回全部数据集名称
     */
    List<String> getDatasetNames(GeoDatasetType type);

    List<IGeoDataset> getDatasets();

    /**
     * 数据集不存在时返回 null（下同）
     */
    IGeoDataset openGeoDataset(String name);

    IFeatureClass openFeatureClass(String name);

    /**
     * 要素类也可作为表打开
     */
    ITable openTable(String name);

    IMosaicDataset openMosaicDataset(String name);

    /**
     * fields 中的 OID 字段为主键，Shape 字段给出几何类型和 SRID；没有 Shape 字段时按 featureType 建名为
     * shapeFieldName 的几何字段
     */
    IFeatureClass createFeatureClass(String name, IFields fields, FeatureType featureType,
                                     String shapeFieldName, String configKeyword);

    ITable createTable(String name, IFields fields, String configKeyword);

    void excuteSql(String sql);

    /**
     * 返回第一行，无结果时返回 null
     */
    Map<String, Object> queryOne(String sql);

    void beginTransaction();

    void commitTransaction();

    void rollbackTransaction();

    boolean getInTransaction();

    void close();
}
