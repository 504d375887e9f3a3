/*
 * Imports 3D model folders into a target datum dataset. Each item gets a metadata entry for its
 * data name and an extent polygon read from a separate file geodatabase layer. initialize parses
 * the settings JSON and resolves the data package and storage node. scanData loads datumDataset,
 * and getMetaData and getMetaGeometry both read its field list to find the name field.
 * getMetaGeometry also copies matching attributes of the extent feature it finds into the metadata
 * map it is given.
 */
package com.garralin.webstore.input.plugin.datum.standard;

import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.common.gis.WorkspaceUtil;
import com.garralin.adf.dms.common.util.FileUtil;
import com.garralin.adf.dms.common.util.ListUtil;
import com.garralin.adf.dms.config.entity.DmFileData;
import com.garralin.adf.dms.datasource.dto.datum.DatumFieldDTO;
import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;
import com.garralin.adf.gis.geodb.filter.QueryFilter;
import com.garralin.adf.gis.raster.IRasterDataset;
import com.garralin.webstore.input.plugin.datum.DatumImportPluginBase;
import com.garralin.webstore.input.plugin.model.ExecuteResult;
import com.garralin.webstore.input.plugin.params.IImportParams;
import lombok.Data;

import java.util.HashMap;
import java.util.Map;

public class DatumModel3DPlugin extends DatumImportPluginBase {

    /**
     * Set by initialize and read by every later method, so initialize must run first.
     */
    private DatumModel3DSettingParams settingParams;

    @Override
    public void initialize(String sourceParamsStr, String targetParamsStr, String settingParamsStr) {
        super.initialize(sourceParamsStr, targetParamsStr, settingParamsStr);

        // fastjson fills the public fields of the nested DatumModel3DSettingParams from JSON keys
        // with the same names.
        this.settingParams = JSONObject.parseObject(settingParamsStr, DatumModel3DSettingParams.class);
        dataPath = this.settingParams.sourceFolderPath;

        // dataPath, dataPackage and fileStorage are inherited fields, filled here from the
        // settings.
        dataPackage = this.fileModelService.getDataPackage(this.settingParams.fileModelId);

        fileStorage = dataSourceManager.getDataSourceDetail(this.settingParams.serviceId);

        //判断是否能获取存储服务数据文件数据
        if (fileStorage == null) {
            throw new RuntimeException("获取存储节点失败！");
        }

        //文件位置与数据源节点位置是否匹配
        if (!this.settingParams.sourceFolderPath.startsWith(fileStorage.getUrl())) {
            throw new RuntimeException("数据位置与存储节点不匹配！");
        }
    }

    @Override
    public void scanData() {
        // getMetaData and getMetaGeometry read this dataset's field list, so they depend on it
        // being assigned here.
        datumDataset = datumDatabaseService.getDatasetDetail(this.settingParams.datasetId);
        if (datumDataset == null) {
            throw new RuntimeException("打开目标数据集失败！");
        }
        super.scanData();
    }

    @Override
    public ExecuteResult prepareImport() {
        // Exceptions do not propagate; their message is wrapped in an ExecuteResult.
        try {
            return this.openDatumDataset(this.settingParams.datasetId);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            return new ExecuteResult(ex.getMessage());
        }
    }

    @Override
    protected Map<String, Object> getMetaData(DmFileData fileData) {
        //获取文件夹的匹配字段（数据名称）
        DatumFieldDTO datumField = ListUtil.find(datumDataset.getFields(), DatumFieldDTO::getDatumName);

        // The map gets one entry: the dataset field chosen by ListUtil.find, with getDatumName as
        // the test, mapped to the file's data name.
        Map<String, Object> contents = new HashMap<>(0);

        //数据名称
        contents.put(datumField.getName(), fileData.getDataName());

        return contents;
    }

    @Override
    protected IGeometry getMetaGeometry(Map<String, Object> metadata, DmFileData fileData) {
        // These are declared outside the try so that finally can release and close them, and so
        // the catch can report the filter built so far, which is empty if opening failed.
        IGeometry extentGeometry = null;
        IFeatureCursor cursor = null;
        IFeatureWorkspace sourceWorkSpace = null;
        String filter = "";
        try {
            sourceWorkSpace = WorkspaceUtil.openLocalFileGeodatabase(this.settingParams.extentFilePath);
            if (sourceWorkSpace == null) {
                throw new RuntimeException("空间范围读取失败！工作空间打开失败！" + this.settingParams.extentFilePath);
            }

            // The layer name is the path's file name without its extension, as FileUtil returns
            // it.
            IFeatureClass sourceFeatureClass = sourceWorkSpace.openFeatureClass(FileUtil.getFileNameWithoutExtension(this.settingParams.extentFilePath));
            if (sourceFeatureClass == null) {
                throw new RuntimeException("空间范围读取失败！空间范围图层打开打开失败！" + this.settingParams.extentFilePath);
            }

            String value = fileData.getDataName();
            //转义单引号
            if (value != null) {
                // Doubling single quotes keeps the name inside the SQL literal: a'b gives NAME =
                // 'a''b'.
                value = value.replace("'", "''");
            }

            //获取文件夹的匹配字段
            DatumFieldDTO datumField = ListUtil.find(datumDataset.getFields(), DatumFieldDTO::getDatumName);
            String nameField = datumField.getName();
            filter = String.format("%s = '%s'", nameField, value);

            IQueryFilter queryFilter = new QueryFilter();
            queryFilter.setWhereClause(filter);

            cursor = sourceFeatureClass.searchFeature(queryFilter);
            // Only the first matching feature is used.
            IFeature feature = cursor.nextFeature();
            if (feature != null) {
                //更新几何形状
                extentGeometry = feature.getGeometry();

                //构建元数据
                feature.getFields().forEach(field -> {
                    // A source field matches when its name or alias equals the dataset field's
                    // name or alias, ignoring case. The value is stored under the dataset field's
                    // name, so a later source field matching the same dataset field overwrites it.
                    DatumFieldDTO metaField = ListUtil.find(datumDataset.getFields(), f -> field.getName().equalsIgnoreCase(f.getName())
                            || field.getName().equalsIgnoreCase(f.getAliasName())
                            || field.getAliasName().equalsIgnoreCase(f.getName())
                            || field.getAliasName().equalsIgnoreCase(f.getAliasName()));

                    if (metaField != null) {
                        metadata.put(metaField.getName(), feature.getValue(field.getName()));
                    }
                });
            }

            onImportDataLog("获取几何图形！");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // Every failure, including the two thrown above, is replaced by this exception, which
            // carries the filter text; the cause is only logged.
            throw new RuntimeException("空间范围读取失败！未查询到几何图形！" + filter);
        } finally {
            // The cursor is released before its workspace is closed.
            if (cursor != null) {
                cursor.release();
            }
            if (sourceWorkSpace != null) {
                sourceWorkSpace.close();
            }
        }

        return extentGeometry;
    }

    @Override
    protected IRasterDataset getRasterDataset(DmFileData fileData) {
        // These imports carry no raster, so null is returned for every file.
        return null;
    }

    @Data
    public static class DatumModel3DSettingParams implements IImportParams {

        public String datasetId;        // 目标基准ID
        public String sourceFolderPath; //数据的顶级目录
        public Long fileModelId;        // 文件数据模型ID
        public String serviceId;        // 存储服务ID

        public String extentFilePath;//空间范围图层路径
    }
}
