/*
 * Holds the target-side settings for a framed vector import as a Lombok @Data bean, so getters,
 * setters, equals, hashCode and toString are generated. It implements IImportParams, and each
 * field carries one setting: target data source key, feature dataset, spatial reference, map-frame
 * class or metadata table name.
 */
package com.garralin.webstore.input.plugin.vector.frame;

import com.garralin.webstore.input.plugin.model.LayerRelationship;
import com.garralin.webstore.input.plugin.params.IImportParams;
import lombok.Data;

import java.util.List;

@Data
public class VectorFrameTargetParams implements IImportParams {

    /**目标数据源key**/
    private String targetDatabaseKey;

    /**资料参考路径**/
    private String demoDataPath;

    /**分幅与矢量映射关系**/
    private List<LayerRelationship> layerRelationships;

    /**导入矢量的类型**/
    private List<Integer> inputVectorDataType;

    /**矢量名称统一模式**/
    private String vectorNamePattern;

    /**要素集名称**/
    private String targetFeatureDatasetName;

    /**要素集ID**/
    private String targetFeatureDatasetID;

    /**目标数据类型**/
    private String targetDataTypeKey;

    /**目标坐标系**/
    private String spatialRefTypeKey;

    /**目标图幅要素类**/
    private String targetMapFrameKey;

    /**目标元数据表名**/
    private String targetMetaTableName;
}
