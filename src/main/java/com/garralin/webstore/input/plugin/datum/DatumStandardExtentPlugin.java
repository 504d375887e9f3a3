/*
 * Datum import plugin that fills each record's attributes from a metadata file in its file group
 * and takes its footprint from a matching feature in a separate extent geodatabase. initialize
 * must run first: it parses the JSON target and setting params and fixes the data path, data
 * package and storage node. scanData then loads the target dataset, whose field list getMetaData
 * uses to map metadata keys onto field names. getMetaGeometry looks up the metadata value under
 * datasetExtentField among the extent features. No raster dataset is supplied.
 */
package com.garralin.webstore.input.plugin.datum;

import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.common.gis.WorkspaceUtil;
import com.garralin.adf.dms.common.util.FileUtil;
import com.garralin.adf.dms.common.util.ListUtil;
import com.garralin.adf.dms.config.entity.DmFileData;
import com.garralin.adf.dms.config.filemodel.FileDataUnit;
import com.garralin.adf.dms.datasource.dto.datum.DatumFieldDTO;
import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;
import com.garralin.adf.gis.geodb.filter.QueryFilter;
import com.garralin.adf.gis.raster.IRasterDataset;
import com.garralin.webstore.input.plugin.meta.MetaDataReader;
import com.garralin.webstore.input.plugin.model.ExecuteResult;
import com.garralin.webstore.input.plugin.params.IImportParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

public class DatumStandardExtentPlugin extends DatumImportPluginBase {

    /**
     * Both are parsed from JSON in initialize and stay null until it runs.
     */
    private DatumStandardExtentTargetParams targetParams;
    private DatumStandardExtentSettingParams settingParams;
    @Override
    public void initialize(String sourceParamsStr, String targetParamsStr, String settingParamsStr) {
        super.initialize(sourceParamsStr, targetParamsStr, settingParamsStr);
        // Parsed with fastjson into the nested parameter classes declared at the end of this
        // class.
        this.targetParams = JSONObject.parseObject(targetParamsStr, DatumStandardExtentTargetParams.class);
        this.settingParams = JSONObject.parseObject(settingParamsStr, DatumStandardExtentSettingParams.class);
        // The source folder doubles as the data path; the file model id selects the data package
        // and the service id the storage node.
        this.dataPath = settingParams.sourceFolderPath;
        this.dataPackage = fileModelService.getDataPackage(settingParams.fileModelId);
        this.fileStorage = dataSourceManager.getDataSourceDetail(settingParams.serviceId);
        if(fileStorage == null){
            throw new RuntimeException("获取存储节点失败！");
        }
        // The source folder must start with the storage URL.
        if(!settingParams.sourceFolderPath.startsWith(fileStorage.getUrl())){
            throw new RuntimeException("数据位置与存储节点不匹配！");
        }
    }

    /**
     * 扫描数据
     */
    @Override
    public void scanData() {
        // Loaded before the base scan; needs targetParams from initialize, and getMetaData later
        // reads this dataset's fields.
        this.datumDataset =  datumDatabaseService.getDatasetDetail(targetParams.getTargetDatasetId());
        if(datumDataset == null){
            throw new RuntimeException("打开目标数据集失败！");
        }
        super.scanData();
    }

    /**
     * 准备入库
     *
     * @return
     */
    @Override
    public ExecuteResult prepareImport() {
        ExecuteResult result;
        try {
            // Any failure opening the target dataset is logged and returned as an ExecuteResult
            // built from the message instead of being thrown.
            result = openDatumDataset(targetParams.getTargetDatasetId());
        }
        catch (Exception ex){
            log.error(ex.getMessage(), ex);
            result = new ExecuteResult(ex.getMessage());
        }
        return result;
    }

    @Override
    protected Map<String, Object> getMetaData(DmFileData fileData) {
        Map<String, Object> contents = new HashMap<>(0);
        try {
            List<FileDataUnit> lstFile=  fileData.getFiles();
            // The first file whose properties contain the CKMetaFile tag is taken as the metadata
            // source.
            FileDataUnit metaFile = ListUtil.find(lstFile, f -> f.getProperties() !=null && f.getProperties().contains(FileAttribute.CKMETAFILE));
            if(metaFile == null){
                throw new RuntimeException("元数据文件不存在");
            }
            Map<String,String> meta = MetaDataReader.readMeta(metaFile.getFileSourceLocation());
            List<DatumFieldDTO> fieldList = datumDataset.getFields();
            // Each key, spaces removed, is compared case-insensitively with each field's name or
            // alias in list order; the first match stores the value under the field name, and
            // unmatched keys are dropped. For example key "Map Sheet" with value "A 1" is stored
            // as "A1" under a field named mapsheet.
            for (String key :meta.keySet()) {
                String matchKey = key.replace(" ", "");
                // A null value stays null instead of being stripped.
                String matchValue = meta.get(key) == null ?null:meta.get(key).replace(" ", "");
                for(DatumFieldDTO field :fieldList){
                    if(matchKey.equalsIgnoreCase(field.getName()) || matchKey
                            .equalsIgnoreCase(field.getAliasName())){
                        contents.put(field.getName(),matchValue);
                        break;
                    }
                }
            }
            return contents;
        } catch (Exception e) {
            // A missing metadata file lands here too; the error is written to the import log, then
            // rethrown wrapped.
            onImportDataLog("读取元数据失败！" + e.getMessage());
            throw new RuntimeException("读取元数据失败!"+e.getMessage(), e);
        }
    }

    @Override
    protected IGeometry getMetaGeometry(Map<String, Object> metadata,DmFileData fileData) {
        IGeometry extentGeometry = null;
        IFeatureCursor cursor = null;
        IFeatureWorkspace sourceWorkSpace = null;
        String value = "";
        // A missing or null metadata value leaves value empty, which still matches a feature whose
        // extent field is null or empty.
        if(metadata.containsKey(settingParams.datasetExtentField)){
            value = metadata.get(settingParams.datasetExtentField) == null?"":
                    metadata.get(settingParams.datasetExtentField).toString();
        }
        try {
            // The geodatabase is reopened on every call, and the feature class is named after the
            // extent file without its extension.
            sourceWorkSpace = WorkspaceUtil.openLocalFileGeodatabase(settingParams.extentFilePath);
            if(sourceWorkSpace == null){
                throw new RuntimeException("工作空间打开失败！" + settingParams.extentFilePath);
            }
            IFeatureClass sourceFeatureClass = sourceWorkSpace.openFeatureClass(FileUtil.getFileNameWithoutExtension(settingParams.extentFilePath));
            if(sourceFeatureClass == null){
                throw new RuntimeException("空间范围图层打开打开失败！" + settingParams.extentFilePath);
            }
            IQueryFilter queryFilter = new QueryFilter();
            // Only the key field is requested; features are scanned in cursor order until the
            // first case-insensitive string match, and no match leaves the geometry null.
            queryFilter.setSubFields(settingParams.extentField);
            cursor = sourceFeatureClass.searchFeature(queryFilter);
            int  index =  cursor.getFields().findFieldIndex(settingParams.extentField);
            IFeature feature = cursor.nextFeature();
            while (feature != null){
                String str = feature.getValue(index) == null ? "": feature.getValue(index).toString();
                if(value.equalsIgnoreCase(str)){
                    extentGeometry = feature.getGeometry();
                    break;
                }
                feature = cursor.nextFeature();
            }
        } catch (Exception e) {
            // The open failures thrown above are caught here too, so every error surfaces prefixed
            // with the searched value.
            throw new RuntimeException(value + "：空间范围读取失败！" + e.getMessage(),e);
        }
        finally {
            // The cursor is released before the workspace is closed, on success and on failure
            // alike.
            if(cursor != null) {
                cursor.release();
            }
            if(sourceWorkSpace != null) {
                sourceWorkSpace.close();
            }
        }
        return extentGeometry;
    }

    @Override
    protected IRasterDataset getRasterDataset(DmFileData fileData) {
        // This plugin supplies no raster dataset.
        return null;
    }

    @Data
    public static class DatumStandardExtentTargetParams implements IImportParams {
        private String targetDatabaseKey;
        /**
         * Identifies the dataset that scanData and prepareImport open as the import target.
         */
        public String  targetDatasetId;
        public String targetDatasetName;
    }

    @Data
    public static class DatumStandardExtentSettingParams implements IImportParams {
        /**
         * Looks up the storage node whose URL must prefix sourceFolderPath.
         */
        public String serviceId;
        public String sourceFolderPath;
        public Long fileModelId;
        /**
         * Path of the file geodatabase holding the extent features.
         */
        public String extentFilePath;
        /**
         * Attribute of the extent features compared against the metadata value.
         */
        public String extentField;
        /**
         * Metadata field name whose value selects the extent feature.
         */
        public String datasetExtentField;
    }
}
