/*
 * Holds Lombok-generated accessors for spatialization settings: coordinate or geometry field
 * names, geometry type, and the target spatial reference, database and layer.
 */
package com.garralin.webstore.input.plugin.spatialization;

import com.garralin.adf.gis.geodb.FeatureType;
import lombok.Data;

@Data
public class DataSpatializationSettingParams {
    private String inputFile;

    private String xField;           // 经度字段名
    private String yField;           // 纬度字段名
    
    private String geometryField;
    
    private FeatureType featureType;           // 几何类型

    private String targetSrid;
    private String targetDatabaseKey;  // 目标数据库key

    private String targetLayerName;
}
