// Stand-in for the maker's GIS engine: a workspace holding feature classes and tables.
package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.geodb.field.IFields;

import java.util.List;
import java.util.Map;

public interface IFeatureWorkspace {

    /**
     * 名称不区分大小写（下同）
     */
    default boolean datasetExist(String name) {
        return openGeoDataset(name) != null;
    }

    List<String> getDatasetNames(GeoDatasetType type);

    List<IGeoDataset> getDatasets();

    /**
     * 数据集不存在时返回 null（下同）
     */
    IGeoDataset openGeoDataset(String name);

    default IFeatureClass openFeatureClass(String name) {
        IGeoDataset dataset = openGeoDataset(name);
        return dataset instanceof IFeatureClass ? (IFeatureClass) dataset : null;
    }

    /**
     * 要素类也可作为表打开
     */
    default ITable openTable(String name) {
        return (ITable) openGeoDataset(name);
    }

    default IMosaicDataset openMosaicDataset(String name) {
        throw new UnsupportedOperationException("GIS引擎替身不支持镶嵌数据集：" + name);
    }

    /**
     * fields 中的 OID 字段为主键，Shape 字段给出几何类型和 SRID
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

    boolean getInTransaction();

    void close();
}
