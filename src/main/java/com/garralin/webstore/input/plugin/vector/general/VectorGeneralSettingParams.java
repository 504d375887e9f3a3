/*
 * Carries vector import settings: an overwrite flag, the target database key and feature dataset
 * name, and the input layer relationships.
 */
package com.garralin.webstore.input.plugin.vector.general;

import com.garralin.webstore.input.plugin.params.IImportParams;

import java.util.List;

import lombok.Data;

@Data
public class VectorGeneralSettingParams implements IImportParams {
    public boolean overwrite;
    public String targetDatabaseKey;
    public String targetFeatureDatasetName;
    public List<VectorLayerRelationship> inputDatas; //数据集结构关系
}
